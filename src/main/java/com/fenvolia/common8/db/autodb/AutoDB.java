/*
 * Maps a class of items onto one SQLite table through reflection. Fields marked with AutoDBField
 * become columns; they are found once by walking the class and its AutoDBItem superclasses, then
 * cached. The database and the table are both named after the item class's simple name, and the
 * version comes from its AutoDBClass annotation, so raising that number makes onUpgrade add
 * columns. Writes turn each field into a ContentValues entry, and reads build items from
 * getEmptyItem and fill them column by column from a cursor. The field marked IsId keys select,
 * update and delete, while backup and restore copy the whole database file to and from external
 * storage.
 */
package com.fenvolia.common8.db.autodb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.util.Pair;

import com.google.gson.Gson;
import com.fenvolia.common.App;
import com.fenvolia.common.R;
import com.fenvolia.common.Util;
import com.fenvolia.common.UtilGson;
import com.fenvolia.common.UtilList;
import com.fenvolia.common8.Api;
import com.fenvolia.common8.db.ItemDB;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.UUID;

/**
 * Subclasses supply the empty item and list factories. TItem must carry AutoDBClass, since both
 * constructors read its Version and getAnnotation returns null without it, which throws
 * NullPointerException.
 */
abstract public class AutoDB<TItem, TList extends ArrayList<TItem>> extends SQLiteOpenHelper {
    public static final int LIMIT_ALL = -1;
    private Class<TItem> clss;
    /**
     * Built lazily by getColumnFields and reused for every statement, so the column set and its
     * order stay fixed for the helper's lifetime.
     */
    private FieldsAndInfos columnFields;
    /**
     * Cached by getIdField after the first lookup; stays null while no field is marked IsId.
     */
    private FieldAndInfo idField = null;
    /**
     * Lock taken only by select; the other queries run without it.
     */
    private Object sync = new Object();
    private Context context;

    /**
     * Falls back to the application context when none was stored.
     */
    public Context getContext() {
        if (context == null) context = App.getContext();
        return context;
    }

    public AutoDB(Context context, Class<TItem> clss) {
        super(context, getDataBaseName(clss), null, clss.getAnnotation(AutoDBClass.class).Version());
        this.clss = clss;
        this.context = context;
    }

    public AutoDB(Class<TItem> clss) {
        super(App.getContext(), getDataBaseName(clss), null, clss.getAnnotation(AutoDBClass.class).Version());
        this.clss = clss;
        this.context = App.getContext();
    }

    /**
     * Also used as the table name by getTableName, so renaming the item class points at a
     * different database file and table.
     */
    private static String getDataBaseName(Class clss) {
        return clss.getSimpleName();
    }

    abstract protected TItem getEmptyItem();

    abstract protected TList getEmptyItems();

    /**
     * Path of the live database file that SQLiteOpenHelper opens under this name.
     */
    private File getAppDataBaseLocation() {
        return context.getDatabasePath(getDataBaseName(clss));
    }

    /**
     * Builds external storage, then a folder named by the app_name string, then the file name; a
     * null name falls back to the database name, so an item class Note gives a file called Note in
     * that folder.
     */
    private File getBackupLocation(String backupFileName) {
        if (backupFileName == null) backupFileName = getDataBaseName(clss);

        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        File appFolder = new File(externalStorageDirectory.getAbsoluteFile() + "/" + context.getString(R.string.app_name));
        return new File(appFolder, backupFileName);
    }

    /**
     * Checks that the file exists and starts with the SQLite header before touching anything. It
     * then closes this helper so its connection is released before the live file is overwritten;
     * the next getReadableDatabase or getWritableDatabase opens the copied file.
     */
    public void restore(String backupPath) throws IOException {
        File backupFile = new File(backupPath);

        if (!backupFile.exists())
            throw new FileNotFoundException("Backup file doesn't exist at " + backupPath);
        else if (!isValidSQLite(backupPath))
            throw new RuntimeException("File is not a valid Database.");

        close();
        copyDb(backupFile, getAppDataBaseLocation());
    }

    /**
     * Reads the first 16 characters and compares them with the standard SQLite header, the text
     * SQLite format 3 followed by a NUL; a missing or unreadable file, or any read error, yields
     * false.
     */
    public boolean isValidSQLite(String backupPath) {
        File f = new File(backupPath);
        if (!f.exists() || !f.canRead()) return false;
        try {
            FileReader fr = new FileReader(f);
            char[] buffer = new char[16];
            fr
                    .read(buffer, 0, 16);
            String str = String
                    .valueOf(buffer);
            fr.close();
            return str
                    .equals("SQLite format 3\000");
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public String backup() throws IOException {
        return backup(null);
    }

    /**
     * Creates the parent folder when needed, copies the live database file there and returns the
     * absolute path, which can later be passed to restore.
     */
    public String backup(String backupFileName) throws IOException {
        File backupLocation = getBackupLocation(backupFileName);
        File ddbbLocation = new File(backupLocation.getParent());
        if (!ddbbLocation.exists()) {
            ddbbLocation.mkdirs();
        }
        copyDb(getAppDataBaseLocation(), backupLocation);
        return backupLocation.getAbsolutePath();
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void copyDb(File source, File destination) throws IOException {
        FileChannel src = null, dst = null;
        try {
            src = new FileInputStream(source).getChannel();
            dst = new FileOutputStream(destination).getChannel();
            dst.transferFrom(src, 0, src.size());
            src.close();
            dst.close();
        } finally {
            if (src != null) src.close();
            if (dst != null) dst.close();
        }
    }

    /**
     * Synchronized so that concurrent first calls build the field list only once.
     */
    private synchronized FieldsAndInfos getColumnFields() {
        if (columnFields == null) {
            columnFields = getFieldAndInfos(clss);
        }
        return columnFields;
    }

    /**
     * Collects the annotated fields of the class first, then recurses into the superclass while it
     * is AutoDBItem or a subclass of it, so the subclass's columns come before inherited ones. A
     * field marked IsId becomes a FieldAndInfoId so that reading its id can generate one.
     */
    private FieldsAndInfos getFieldAndInfos(Class clss) {
        Field[] fields = clss.getDeclaredFields();
        FieldsAndInfos list = new FieldsAndInfos();
        for (Field field : fields) {
            AutoDBField annotation = field.getAnnotation(AutoDBField.class);
            if (annotation != null) {
                FieldAndInfo fieldAndInfo;
                if (annotation.IsId()) {
                    fieldAndInfo = new FieldAndInfoId(field, annotation);
                } else {
                    fieldAndInfo = new FieldAndInfo(field, annotation);
                }
                list.add(fieldAndInfo);
            }
        }

        Class<?> superclass = clss.getSuperclass();
        if (AutoDBItem.class.isAssignableFrom(superclass)) {
            list.addAll(getFieldAndInfos(superclass));
        }

        return list;
    }

    private String getId(TItem item) {
        return getIdField().getString(item);
    }

    /**
     * Takes the first field whose annotation has IsId; when none exists it reports ExceptionNoId
     * through Util.notifyException and returns null.
     */
    private FieldAndInfoId getIdField() {
        if (idField == null) {
            idField = UtilList.first(getContext(), getColumnFields(), fieldAndInfo -> fieldAndInfo.info.IsId());
        }
        if (idField == null) {
            Util.notifyException(getContext(), new ExceptionNoId());
        }
        return (FieldAndInfoId) idField;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(getCreateTableString());
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        if (Api.isMin(Build.VERSION_CODES.JELLY_BEAN)) {
            db.disableWriteAheadLogging();
        }
    }

    /**
     * Joins each column's name and SQL type with a space, and separates columns with " ,"; fields
     * String title and Integer count in a class Note give CREATE TABLE Note (title TEXT ,count
     * NUMBER);.
     */
    private String getCreateTableString() {
        StringBuilder createTable = new StringBuilder();
        createTable.append("CREATE TABLE ").append(getTableName()).append(" (");
        int count = 0;
        for (FieldAndInfo fieldAndInfo : getColumnFields()) {
            if (count > 0) {
                createTable.append(" ,");
            }
            createTable.append(fieldAndInfo.getName()).append(" ").append(fieldAndInfo.getType());
            count++;
        }
        return createTable.append(");").toString();
    }

    private String getTableName() {
        return clss.getSimpleName();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (FieldAndInfo fieldAndInfo : getColumnFields()) {
            try {
                ItemDB.onUpgradeNewColumn(db, fieldAndInfo.getName(), getTableName(), fieldAndInfo.info.Version(), oldVersion, fieldAndInfo.getType());
            } catch (SQLiteException ex) {
                // a column that already exists is only logged
                String exMessage = ex.getMessage();
                boolean shouldThrow = true;
                if (exMessage != null) {
                    boolean duplicateColumn = exMessage.contains("duplicate column name");
                    if (duplicateColumn) shouldThrow = false;
                }
                if (shouldThrow)
                    throw ex;
                else
                    Log.v("AUTODB", ex.toString());
            }
        }
    }

    protected void fillContentValues(ContentValues values, TItem item) {
        for (FieldAndInfo fieldAndInfo : getColumnFields()) {
            fieldAndInfo.fillContentValue(values, item);
        }
    }

    /**
     * Deletes all rows and returns how many were removed; the table itself stays.
     */
    public int clear() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(getTableName(), null, null);
    }

    public void delete(TItem item) {
        delete(getIdField().getString(item));
    }

    public void delete(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        FieldAndInfoId idField = getIdField();
        db.delete(getTableName(), idField.getName() + " = ?", new String[]{id});
    }

    /**
     * The where clause and the bound arguments are both built by ItemDB from the same name and
     * value pairs; returns the number of rows deleted.
     */
    public int deleteWithFilter(Pair<String, String>... filter) {
        String whereString = ItemDB.getWhereString(filter);
        String[] whereArgs = ItemDB.getWhereArgs(filter);
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(getTableName(), whereString, whereArgs);
    }

    /**
     * Deletes rows whose column value is below the limit. The column name goes into the SQL text
     * as given, while the limit is bound as a string argument.
     */
    public int deleteWhereSmallerThen(String column, long timestampMax) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(getTableName(), column + " < ?", new String[]{Long.toString(timestampMax)});
    }

    /**
     * Writes every column, id included, to the row whose id equals the item's id. Reading the id
     * through getString may first assign a new UUID when the field is null and AutoGenerateId is
     * set.
     */
    public void update(TItem item) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        fillContentValues(values, item);
        FieldAndInfoId idField = getIdField();
        db.update(getTableName(), values, idField.getName() + " = ?", new String[]{idField.getString(item)});
    }

    /**
     * Adds a row without checking for an existing one. A String id column is read through
     * FieldAndInfoId.getString, so a null id gets a fresh UUID written into the item before the
     * insert.
     */
    public void insert(TItem item) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        fillContentValues(values, item);
        db.insert(getTableName(), null, values);
    }

    /**
     * Inserts the items one at a time, each as its own statement with no shared transaction.
     */
    public void insertAll(Collection<TItem> items) {
        for (TItem item : items) {
            insert(item);
        }
    }

    /**
     * getId runs first, so an item without an id is given one here, then normally finds no row and
     * takes the insert path.
     */
    public void insertOrUpdate(TItem item) {
        TItem existing = select(getId(item));
        if (existing == null) {
            insert(item);
        } else {
            update(item);
        }
    }

    /**
     * Null or empty ids return null without a query. The query runs while holding sync; if several
     * rows share the id, the loop keeps the last one, because selectFromCursor moves the cursor
     * forward on each pass.
     */
    public TItem select(String id) {
        if (Util.isEmpty(id)) return null;
        Cursor cursor = null;
        synchronized (sync) {
            try {
                FieldAndInfoId idField = getIdField();
                cursor = this.getReadableDatabase().query(getTableName(), null, idField.getName()
                                + " = ?", new String[]{id},
                        null, null, null, null);
                TItem toReturn = null;

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    toReturn = selectFromCursor(cursor);
                }
                return toReturn;
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }

    }


    /**
     * Always runs a DISTINCT query over all columns; on an SQLiteException the error is reported
     * and whatever was read so far is returned.
     */
    public TList selectAll() {
        TList items = getEmptyItems();
        Cursor cursor = null;
        try {
            cursor = this
                    .getReadableDatabase()
                    .query(true, getTableName(), null, null, null, null, null, null,
                            null);


            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                TItem object = selectFromCursor(cursor);
                items.add(object);
            }
        } catch (SQLiteException ex) {
            Util.notifyException(getContext(), ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return items;
    }

    /**
     * Returns 0 when the query fails, after reporting the exception.
     */
    public int count() {
        Cursor cursor = null;
        try {
            cursor = this
                    .getReadableDatabase()
                    .rawQuery(String.format("SELECT count(*) from "
                            + getTableName()), null);

            cursor.moveToFirst();
            return cursor.getInt(0);
        } catch (SQLiteException ex) {
            Util.notifyException(getContext(), ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return 0;
    }

    /**
     * Collects each distinct value of one column as a string, in the order the database returns
     * them; a NULL value is added as null.
     */
    public ArrayList<String> selectDistinct(String column) {
        ArrayList<String> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = this
                    .getReadableDatabase()
                    .query(true, getTableName(), new String[]{column}, null, null, null, null, null,
                            null);


            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String value = cursor.getString(cursor.getColumnIndex(column));
                items.add(value);
                cursor.moveToNext();
            }
        } catch (SQLiteException ex) {
            Util.notifyException(getContext(), ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return items;
    }

    /**
     * Wraps one column and direction, such as date with DESC, into the map form that
     * ItemDB.getOrderByString reads.
     */
    protected TList selectWithOrder(String orderProperty, String order) {
        HashMap<String, String> orderProperties = new HashMap<>();
        orderProperties.put(orderProperty, order);
        return selectWithOrder(orderProperties);
    }

    protected TList selectWithOrder(HashMap<String, String> orderProperties) {
        return selectWithFilter(false, false, orderProperties, null);
    }

    /**
     * Runs the full filtered query and keeps only the first row, or returns null when nothing
     * matches.
     */
    protected TItem selectFirstWithFilter(Pair<String, String>... filter) {
        TList filtered = selectWithFilter(filter);
        if (filtered.size() > 0) return filtered.get(0);
        return null;
    }

    protected TList selectWithFilter(Pair<String, String>... filter) {
        return selectWithFilter(false, false, filter);
    }

    protected TList selectWithFilter(boolean distinct, boolean approximate, Pair<String, String>... filter) {
        return selectWithFilter(distinct, approximate, null, filter);
    }

    protected TList selectWithFilter(boolean distinct, boolean approximate, HashMap<String, String> orderProperties, Pair<String, String>... filter) {
        return selectWithFilter(distinct, approximate, orderProperties, null, filter);
    }

    protected TList selectWithFilter(boolean distinct, boolean approximate, HashMap<String, String> orderProperties, Pair<String, Integer>[] filterInt, Pair<String, String>... filter) {
        return selectWithFilter(distinct, approximate, orderProperties, filterInt, null, filter);
    }

    /**
     * The ItemDB helpers build the query text: the distinct and approximate flags shape the where
     * string and its arguments, while the query itself is always DISTINCT. A null limit means no
     * LIMIT clause; otherwise a limit of 10 becomes the text 10.
     */
    protected TList selectWithFilter(boolean distinct, boolean approximate, HashMap<String, String> orderProperties, Pair<String, Integer>[] filterInt, Integer limit, Pair<String, String>... filter) {
        TList items = getEmptyItems();
        String whereString = ItemDB.getWhereString(distinct, approximate, filterInt, filter);
        String[] whereArgs = ItemDB.getWhereArgs(distinct, filter);
        String orderBy = ItemDB.getOrderByString(orderProperties);
        Cursor cursor = null;
        try {
            cursor = this
                    .getReadableDatabase()
                    .query(true, getTableName(), null, whereString, whereArgs,
                            null, null, orderBy, limit == null ? null : Integer.toString(limit));

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                TItem object = selectFromCursor(cursor);
                items.add(object);
            }
        } catch (SQLiteException ex) {
            Util.notifyException(getContext(), ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return items;
    }

    /**
     * Builds a fresh item from the current row and then advances the cursor, which is what ends
     * the read loops in select, selectAll and selectWithFilter. Callers must not call moveToNext
     * themselves, or rows are skipped.
     */
    public TItem selectFromCursor(Cursor cursor) {
        TItem item = getEmptyItem();
        fillItem(item, cursor);
        cursor.moveToNext();
        return item;
    }

    protected void fillItem(TItem item, Cursor cursor) {
        for (FieldAndInfo fieldAndInfo : getColumnFields()) {
            fieldAndInfo.fillValue(item, cursor);
        }
    }

    /**
     * The only source of the Gson used for JSON columns, so overriding it changes both how those
     * values are written and how they are read.
     */
    protected Gson getGson() {
        return UtilGson.getGson();
    }

    /**
     * Pairs a reflected field with its annotation and converts its value between Java and SQLite.
     * The type checks in fillValue, getType and fillContentValue must stay in step with each
     * other.
     */
    private class FieldAndInfo {
        public Field field;
        public AutoDBField info;

        public FieldAndInfo(Field f, AutoDBField i) {
            this.field = f;
            this.info = i;
        }

        /**
         * An empty Name in the annotation means the Java field name is used as the column name.
         */
        public String getName() {
            if (info.Name().equals(AutoDBField.NULL_NAME)) {
                return field.getName();
            }
            return info.Name();
        }

        /**
         * Dispatches on the exact declared type. Boxed String, Integer, Boolean and Long are read
         * natively, while String[] and every other type, primitives such as int included, are
         * parsed from JSON text.
         */
        public void fillValue(TItem item, Cursor cursor) {
            Class<?> classToUse = field.getType();
            int index = cursor.getColumnIndex(getName());
            // A NULL column leaves the field at whatever value getEmptyItem gave it.
            if (cursor.isNull(index)) return;
            Object value = null;
            if (classToUse.equals(String.class)) {
                value = cursor.getString(index);
            } else if (classToUse.equals(Integer.class)) {
                value = cursor.getInt(index);
            } else if (classToUse.equals(Boolean.class)) {
                // Only a stored 1 reads as true; 0 or any other number reads as false.
                value = cursor.getInt(index) == 1;
            } else if (classToUse.equals(Long.class)) {
                value = cursor.getLong(index);
            } else if (classToUse.equals(String[].class)) {
                String json = cursor.getString(index);
                value = getGson().fromJson(json, String[].class);
            } else {
                String json = cursor.getString(index);
                value = getGson().fromJson(json, classToUse);
            }
            try {
                // Private fields need setAccessible before field.set; on failure the error is
                // reported and the field keeps its value.
                if (!field.isAccessible()) field.setAccessible(true);
                field.set(item, value);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                Util.notifyException(getContext(), e);
            }
        }

        /**
         * Integer, Boolean and Long map to NUMBER, and everything else, JSON columns included,
         * maps to TEXT, matching how fillContentValue stores them.
         */
        public String getType() {
            Class<?> classFromField = field.getType();
            if (classFromField.equals(String.class)) {
                return "TEXT";
            } else if (classFromField.equals(Integer.class)) {
                return "NUMBER";
            } else if (classFromField.equals(Boolean.class)) {
                return "NUMBER";
            } else if (classFromField.equals(Long.class)) {
                return "NUMBER";
            } else if (classFromField.equals(String[].class)) {
                return "TEXT";
            } else {
                return "TEXT";
            }
        }

        /**
         * Mirrors fillValue type by type: String[] and all other types are stored as Gson JSON
         * text, so an array holding a and b is stored as ["a","b"].
         */
        public void fillContentValue(ContentValues values, TItem item) {
            Class<?> classToUse = field.getType();
            String name = getName();
            if (classToUse.equals(String.class)) {
                values.put(name, this.getString(item));
            } else if (classToUse.equals(Integer.class)) {
                values.put(name, this.getInteger(item));
            } else if (classToUse.equals(Boolean.class)) {
                values.put(name, this.getBoolean(item));
            } else if (classToUse.equals(Long.class)) {
                values.put(name, this.getLong(item));
            } else if (classToUse.equals(String[].class)) {
                values.put(name, this.getStringArray(item));
            } else {
                Object value = this.getValue(item, classToUse);
                String json = getGson().toJson(value);
                values.put(name, json);
            }
        }

        /**
         * Casts the raw field value without a check; tClass only selects the return type. An
         * access failure is reported and yields null.
         */
        public <T> T getValue(TItem item, Class<T> tClass) {
            try {
                if (!field.isAccessible()) field.setAccessible(true);
                return (T) field.get(item);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                Util.notifyException(getContext(), e);
                return null;
            }
        }

        public String getString(TItem item) {
            return getValue(item, String.class);
        }

        public Integer getInteger(TItem item) {
            return getValue(item, Integer.class);
        }

        public Boolean getBoolean(TItem item) {
            return getValue(item, Boolean.class);
        }

        public Long getLong(TItem item) {
            return getValue(item, Long.class);
        }

        public String getStringArray(TItem item) {
            String[] array = getValue(item, String[].class);
            return getGson().toJson(array);
        }
    }

    /**
     * Id variant whose getString fills in a random UUID when the id is null and AutoGenerateId is
     * set, writing it back into the item so later writes and lookups use the same id.
     */
    private class FieldAndInfoId extends FieldAndInfo {

        public FieldAndInfoId(Field f, AutoDBField i) {
            super(f, i);
        }

        @Override
        public String getString(TItem item) {
            String id = super.getString(item);
            if (id == null && info.AutoGenerateId()) {
                id = UUID.randomUUID().toString();
                try {
                    // No setAccessible call is needed here: super.getString went through getValue,
                    // which already made the field accessible.
                    field.set(item, id);
                } catch (IllegalAccessException e) {
                    Util.notifyException(getContext(), e);
                }
            }
            return id;
        }
    }

    /**
     * Named list type for the cached column descriptors.
     */
    @SuppressWarnings("SerializableInnerClassWithNonSerializableOuterClass")
    private class FieldsAndInfos extends ArrayList<FieldAndInfo> {
    }

}
