/*
 * Generic SQLite store for one table of list items, built on SQLiteOpenHelper. Subclasses supply
 * the table name, extra columns, item factories and the mapping between items and rows. This class
 * builds the CREATE TABLE, WHERE and ORDER BY strings and runs inserts, updates, deletes and
 * queries. Every row has a TEXT id column filled from the item's adapter id, plus a name column
 * when includeNameColumn returns true. It can also copy the database file to and from a folder on
 * external storage for backup and restore.
 */
package com.fenvolia.common8.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Pair;

import com.fenvolia.common.R;
import com.fenvolia.common.action.Action;
import com.fenvolia.common.control.ArrayListAdapterControl;
import com.fenvolia.common.entities.ArrayListAdapterItem;
import com.fenvolia.common8.Api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
public abstract class ItemDB<TArrayList extends ArrayList<TItem>, TItem extends ArrayListAdapterItem<TArrayList, TItem, TControl>, TControl extends ArrayListAdapterControl<TItem, TArrayList, TControl>> extends SQLiteOpenHelper {
    protected static final String COLUMN_ID = "id";
    protected static final String COLUMN_NAME = "name";
    // File name passed to SQLiteOpenHelper; it is reused to locate the database file and as the
    // default backup file name.
    private String databaseName;
    protected Context context;
    // Lock used only by select(String), so concurrent single-id lookups are serialized while the
    // other queries are not.
    private Object sync = new Object();

    protected ItemDB(Context context, String name, int version) {
        super(context, name, null, version);
        this.context = context;
        this.databaseName = name;
    }

    protected static String getCreateTableString(String tableName, final Action<StringBuilder> columnCreator) {
        return getCreateTableString(tableName, columnCreator, false);
    }

    protected static String getCreateTableString(String tableName, final Action<StringBuilder> columnCreator, boolean includeNameColumn) {
        return getCreateTableString(tableName, columnCreator, null, includeNameColumn);
    }

    protected static String getCreateTableString(String tableName, final Action<StringBuilder> columnCreator, Action<StringBuilder> foreignKeyAdder) {
        return getCreateTableString(tableName, columnCreator, foreignKeyAdder, false);
    }

    // The id column always comes first, and each column helper prefixes its own comma. For
    // example, table "notes" with the name column and a creator that calls addIntColumn(sb,
    // "done") yields "CREATE TABLE notes (id TEXT,name TEXT,done INTEGER);". Foreign keys are
    // appended after every column because SQLite requires table constraints to follow the column
    // definitions.
    protected static String getCreateTableString(String tableName, final Action<StringBuilder> columnCreator, Action<StringBuilder> foreignKeyAdder, boolean includeNameColumn) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("CREATE TABLE ");
        stringBuilder.append(tableName);
        stringBuilder.append(" (");
        stringBuilder.append(COLUMN_ID);
        stringBuilder.append(" TEXT");
        if (includeNameColumn)
            addTextColumn(stringBuilder, COLUMN_NAME);
        columnCreator.run(stringBuilder);
        if (foreignKeyAdder != null) {
            foreignKeyAdder.run(stringBuilder);
        }
        stringBuilder.append(");");
        return stringBuilder.toString();
    }

    // The parameter order is newVersion then oldVersion, the reverse of
    // SQLiteOpenHelper.onUpgrade, so callers must swap them when forwarding.
    public static void onUpgradeNewTextColumn(SQLiteDatabase db, String columnName, String table, int newVersion, int oldVersion) {
        onUpgradeNewColumn(db, columnName, table, newVersion, oldVersion, "TEXT");
    }

    public static void onUpgradeNewIntColumn(SQLiteDatabase db, String columnName, String table, int newVersion, int oldVersion) {
        onUpgradeNewColumn(db, columnName, table, newVersion, oldVersion, "INTEGER");
    }

    public static void onUpgradeNewNumberColumn(SQLiteDatabase db, String columnName, String table, int newVersion, int oldVersion) {
        onUpgradeNewColumn(db, columnName, table, newVersion, oldVersion, "NUMBER");
    }

    // Runs ALTER only when oldVersion < newVersion. Passing the schema version that introduced the
    // column, e.g. 3, adds it when upgrading from 2 and skips it when upgrading from 3 or later,
    // so the same call can sit in onUpgrade permanently.
    public static void onUpgradeNewColumn(SQLiteDatabase db, String columnName, String table, int newVersion, int oldVersion, String type) {
        if (oldVersion < newVersion)
            newColumn(db, columnName, table, type);
    }

    public static void newColumn(SQLiteDatabase db, String columnName, String table, String type) {
        db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + columnName + " " + type + ";");
    }

    public static void onUpgradeNewTable(SQLiteDatabase db, String createTable, int newVersion, int oldVersion) {
        if (oldVersion < newVersion)
            db.execSQL(createTable);
    }

    protected static void addBlobColumn(StringBuilder stringBuilder, String name) {
        stringBuilder.append("," + name + " BLOB");
    }

    protected static void addTextColumn(StringBuilder stringBuilder, String name) {
        stringBuilder.append("," + name + " TEXT");
    }

    protected static void addIntColumn(StringBuilder stringBuilder, String name) {
        stringBuilder.append("," + name + " INTEGER");
    }

    // Booleans are stored as INTEGER 0/1; see getBoolean and getStringFromBoolean.
    protected static void addBoolColumn(StringBuilder stringBuilder, String name) {
        addIntColumn(stringBuilder, name);
    }

    protected static void addNumberColumn(StringBuilder stringBuilder, String name) {
        stringBuilder.append("," + name + " NUMBER");
    }

    protected static void addForeignKey(StringBuilder stringBuilder, String columnName, String foreignTable, String foreignColumn) {
        stringBuilder.append(", FOREIGN KEY(" + columnName + ") REFERENCES " + foreignTable + "(" + foreignColumn + ")");
    }

    public static String[] getWhereArgs(Pair<String, String>... filters) {
        return getWhereArgs(false, filters);
    }

    // Skips filters whose value is null, matching getWhereString, which writes IS NULL for them
    // with no placeholder, so the args line up with the ? marks in order. With like=true each
    // value is wrapped as %value% for a substring match.
    public static String[] getWhereArgs(boolean like, Pair<String, String>... filters) {
        ArrayList<String> whereArgList = new ArrayList<String>();
        if (filters != null) {
            for (Pair<String, String> keyValue : filters) {
                if (keyValue.second != null)
                    if (like) {
                        whereArgList.add("%" + keyValue.second + "%");
                    } else
                        whereArgList.add(keyValue.second);
            }
        }
        return whereArgList.toArray(new String[whereArgList.size()]);
    }

    public static String getWhereString(Pair<String, String>... filters) {
        return getWhereString(false, false, filters);
    }

    public static String getWhereString(boolean like, boolean noCase, Pair<String, String>... filters) {
        return getWhereString(like, noCase, null, filters);
    }

    // Joins conditions with AND. For example, filters (a,"x"),(b,null) with like=false give "a = ?
    // AND b IS NULL". Null arrays contribute nothing; with no conditions and noCase false the
    // result is an empty string, which a query treats as no filter.
    public static String getWhereString(boolean like, boolean noCase, Pair<String, Integer>[] unequalFilters, Pair<String, String>... filters) {
        int whereCount = 0;
        StringBuilder stringBuilder = new StringBuilder();
        if (filters != null) {
            for (Pair<String, String> filter : filters) {
                if (whereCount > 0)
                    stringBuilder.append(" AND ");
                whereCount++;
                stringBuilder.append(filter.first);
                if (filter.second != null) {
                    if (!like)
                        stringBuilder.append(" = ?");
                    else
                        stringBuilder.append(" LIKE ?");
                } else {
                    stringBuilder.append(" IS NULL");
                }
            }
        }

        // Integer filters are written inline as "column = value" rather than as placeholders, so
        // getWhereArgs does not need to see them. Entries with a null value are skipped entirely.
        if (unequalFilters != null) {
            for (Pair<String, Integer> unequalFilter : unequalFilters) {
                if (unequalFilter.second == null)
                    continue;

                if (whereCount > 0)
                    stringBuilder.append(" AND ");
                whereCount++;
                stringBuilder.append(unequalFilter.first + " = " + unequalFilter.second);
            }
        }
        // The collation is appended once, after the last condition, rather than to each
        // comparison.
        if (noCase) {
            stringBuilder.append("  COLLATE NOCASE");
        }
        return stringBuilder.toString();
    }

    // Builds "col1 dir1,col2 dir2" from column to direction entries; columns appear in the
    // HashMap's iteration order. A null map yields null, which the query methods pass on as no
    // ORDER BY.
    public static String getOrderByString(HashMap<String, String> orderBy) {
        String order = null;
        if (orderBy != null) {
            StringBuilder stringBuilder1 = new StringBuilder();
            int orderCount = 0;
            for (String orderColumn : orderBy.keySet()) {
                if (orderCount++ > 0)
                    stringBuilder1.append(",");
                stringBuilder1.append(orderColumn);
                stringBuilder1.append(" ");
                stringBuilder1.append(orderBy.get(orderColumn));
            }
            order = stringBuilder1.toString();
        }
        return order;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs every statement from getCreateTableStrings; subclasses with several tables override
        // that list rather than this method.
        for (String s : getCreateTableStrings()) {
            db.execSQL(s);
        }
    }

    protected ArrayList<String> getCreateTableStrings() {
        ArrayList<String> tableStrings = new ArrayList<String>();
        tableStrings.add(getCreateTableString());
        return tableStrings;
    }

    // Deletes all rows and returns how many were removed.
    public int clear() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(getTableName(), null, null);
    }

    // Rows are keyed by the string form of the item's adapter id.
    public void delete(TItem item) {
        delete(item.getAdapterItemId().toString());
    }

    public void delete(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(getTableName(), COLUMN_ID + " = ?", new String[]{id});
    }

    // Returns the number of rows deleted. No filters gives an empty WHERE string, which deletes
    // every row.
    public int deleteWithFilter(Pair<String, String>... filters) {
        String where = getWhereString(filters);
        String[] whereStrings = getWhereArgs(filters);
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(getTableName(), where, whereStrings);
    }

    // Writes only the name and subclass values to every row matching the filters; the id column is
    // left unchanged.
    public int updateWithFilter(TItem item, Pair<String, String>... filters) {
        String where = getWhereString(filters);
        String[] whereStrings = getWhereArgs(filters);
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        fillContentValuesWithNameIfNeeded(item, values);
        return db.update(getTableName(), values, where, whereStrings);
    }

    // Rewrites the row whose id equals the item's adapter id; nothing happens if no such row
    // exists.
    public void update(TItem item) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        fillContentValuesWithNameIfNeeded(item, values);
        db.update(getTableName(), values, COLUMN_ID + " = ?", new String[]{item.getAdapterItemId().toString()});
    }

    // The name is put first, so fillContentValues can still overwrite it if a subclass puts
    // COLUMN_NAME itself.
    public void fillContentValuesWithNameIfNeeded(TItem item, ContentValues values) {
        if (includeNameColumn())
            values.put(COLUMN_NAME, item.getName());
        fillContentValues(values, item);
    }

    // Two separate calls, a lookup then a write, not one atomic upsert.
    public void insertOrUpdate(TItem item) {
        TItem itemInDb = select(item.getAdapterItemId().toString());
        if (itemInDb == null) {
            insert(item);
        } else {
            update(item);
        }
    }

    // Only insert sets COLUMN_ID; update paths never change it.
    public void insert(TItem item) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, item.getAdapterItemId().toString());
        fillContentValuesWithNameIfNeeded(item, values);
        db.insert(getTableName(), null, values);
    }

    // One insert per item, without a wrapping transaction.
    public void insertAll(TArrayList items) {
        for (TItem item : items) {
            insert(item);
        }
    }

    // A null id returns null without touching the database.
    public TItem select(String id) {
        if (id == null)
            return null;
        synchronized (sync) {
            Cursor cursor = null;
            TItem selected = null;
            try {
                SQLiteDatabase db = this.getReadableDatabase();
                cursor = db.query(getTableName(), null, "id = ?", new String[]{id}, null, null, null, null);
                cursor.moveToFirst();
                // selectFromCursor advances the cursor, which is what ends this loop; when several
                // rows share the id, the last one wins.
                while (!cursor.isAfterLast()) {
                    selected = selectFromCursor(cursor);
                }
            } catch (SQLiteException e) {
                throw e;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return selected;
        }
    }

    // Loads every matching row and returns the first, or null when none match.
    protected TItem selectFirstWithFilter(Pair<String, String>... filters) {
        TArrayList items = selectWithFilter(filters);
        return items.size() > 0 ? items.get(0) : null;
    }

    protected TArrayList selectWithFilter(Pair<String, String>... filters) {
        return selectWithFilter(false, false, filters);
    }

    protected TArrayList selectWithFilter(boolean like, boolean noCase, Pair<String, String>... filters) {
        return selectWithFilter(like, noCase, null, filters);
    }

    protected TArrayList selectWithFilter(boolean like, boolean noCase, HashMap<String, String> orderBy, Pair<String, String>... filters) {
        return selectWithFilter(like, noCase, orderBy, null, filters);
    }

    // Where text and args come from the same filters and like flag, so placeholders and values
    // stay aligned. On SQLiteException the error is passed to notifyException and the rows read so
    // far are returned.
    protected TArrayList selectWithFilter(boolean like, boolean noCase, HashMap<String, String> orderBy, Pair<String, Integer>[] unequalFilters, Pair<String, String>... filters) {
        TArrayList items = getEmptyItems();
        String where = getWhereString(like, noCase, unequalFilters, filters);
        String[] whereStrings = getWhereArgs(like, filters);
        String orderString = getOrderByString(orderBy);
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // The first argument requests DISTINCT, so fully identical rows are returned once.
            cursor = db.query(true, getTableName(), null, where, whereStrings, null, null, orderString, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                items.add(selectFromCursor(cursor));
            }
        } catch (SQLiteException e) {
            notifyException(context, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    public TArrayList selectAll() {
        TArrayList items = getEmptyItems();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.query(true, getTableName(), null, null, null, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                items.add(selectFromCursor(cursor));
            }
        } catch (SQLiteException e) {
            notifyException(context, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    // Reads one column's distinct values as strings. This loop advances the cursor itself because
    // it does not use selectFromCursor.
    public ArrayList<String> selectDistinct(String columnName) {
        ArrayList<String> items = new ArrayList<String>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.query(true, getTableName(), new String[]{columnName}, null, null, null, null, null, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                items.add(cursor.getString(cursor.getColumnIndex(columnName)));
                cursor.moveToNext();
            }
        } catch (SQLiteException e) {
            notifyException(context, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    public TArrayList selectAllWithOrder(HashMap<String, String> orderBy) {
        return selectAllWithOrder(orderBy, null);
    }

    // A null limit means no LIMIT clause; otherwise the number is passed as text, e.g. 10 becomes
    // "10".
    public TArrayList selectAllWithOrder(HashMap<String, String> orderBy, Integer limit) {
        String orderString = getOrderByString(orderBy);
        TArrayList items = getEmptyItems();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.query(true, getTableName(), null, null, null, null, null, orderString, limit == null ? null : Integer.toString(limit));
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                items.add(selectFromCursor(cursor));
            }
        } catch (SQLiteException e) {
            notifyException(context, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    // Returns the table's row count, or 0 if the query raises SQLiteException.
    public int count() {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.rawQuery(String.format("SELECT count(*) from " + getTableName()), null);
            cursor.moveToFirst();
            return cursor.getInt(0);
        } catch (SQLiteException e) {
            notifyException(context, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    // Builds one item from the cursor's current row and then moves the cursor to the next row.
    // Every loop that calls it relies on that step to terminate.
    public TItem selectFromCursor(Cursor cursor) {
        TItem item = getEmptyItem();
        item.setId(cursor.getString(cursor.getColumnIndex(COLUMN_ID)));
        if (includeNameColumn()) {
            item.setName(cursor.getString(cursor.getColumnIndex(COLUMN_NAME)));
        }
        fillItem(item, cursor);
        cursor.moveToNext();
        return item;
    }

    // Default single-table schema: the id column, the name column if includeNameColumn returns
    // true, subclass columns, then any foreign keys.
    protected String getCreateTableString() {
        return getCreateTableString(getTableName(), new Action<StringBuilder>() {
            @Override
            public void run(StringBuilder stringBuilder) {
                addSpecificColumns(stringBuilder);
            }
        }, new Action<StringBuilder>() {
            @Override
            public void run(StringBuilder stringBuilder) {
                addForeignKeys(stringBuilder);
            }
        }, includeNameColumn());
    }

    protected abstract void addSpecificColumns(StringBuilder stringBuilder);

    // No foreign keys by default; overrides should call addForeignKey.
    protected void addForeignKeys(StringBuilder stringBuilder) {
    }

    protected abstract void fillItem(TItem item, Cursor cursor);

    // Only the integer 1 reads as true; 0 and any other value read as false.
    protected boolean getBoolean(Cursor cursor, String name) {
        return cursor.getInt(cursor.getColumnIndex(name)) == 1;
    }

    protected String getString(Cursor cursor, String name) {
        return cursor.getString(cursor.getColumnIndex(name));
    }

    protected int getInt(Cursor cursor, String name) {
        return cursor.getInt(cursor.getColumnIndex(name));
    }

    protected abstract String getTableName();

    protected abstract TArrayList getEmptyItems();

    protected abstract TItem getEmptyItem();

    protected abstract void fillContentValues(ContentValues values, TItem item);

    protected abstract void notifyException(Context context, Throwable e);

    // Controls the name column for creation, inserts, updates and reads alike, so changing it
    // requires a matching schema upgrade.
    protected boolean includeNameColumn() {
        return false;
    }

    protected void onUpgradeNewTextColumn(SQLiteDatabase db, String name, int newVersion, int oldVersion) {
        onUpgradeNewColumn(db, name, newVersion, oldVersion, "TEXT");
    }

    protected void onUpgradeNewIntColumn(SQLiteDatabase db, String name, int newVersion, int oldVersion) {
        onUpgradeNewColumn(db, name, newVersion, oldVersion, "INTEGER");
    }

    protected void onUpgradeNewNumberColumn(SQLiteDatabase db, String name, int newVersion, int oldVersion) {
        onUpgradeNewColumn(db, name, newVersion, oldVersion, "NUMBER");
    }

    // Instance variants target this helper's own table and keep the same newVersion, oldVersion
    // order as the static versions.
    protected void onUpgradeNewColumn(SQLiteDatabase db, String name, int newVersion, int oldVersion, String type) {
        onUpgradeNewColumn(db, name, getTableName(), newVersion, oldVersion, type);
    }

    // Copies the whole file in one transferFrom call, starting at position 0 and covering the
    // source's full size; an existing destination is overwritten.
    private void copyDb(File src, File dst) throws IOException {
        FileInputStream fisFrom = new FileInputStream(src);
        FileChannel fromChannel = fisFrom.getChannel();
        FileChannel toChannel = null;
        try {
            toChannel = new FileOutputStream(dst).getChannel();
            toChannel.transferFrom(fromChannel, 0, fromChannel.size());
            fromChannel.close();
            toChannel.close();
        } finally {
            if (fromChannel != null)
                fromChannel.close();
            if (toChannel != null)
                toChannel.close();
        }
    }

    public boolean canRestore() {
        return canRestore(null);
    }

    // Only checks that the backup file exists; the contents are not validated.
    public boolean canRestore(String backupName) {
        File fileLocation = getBackupLocation(backupName);
        return fileLocation.exists();
    }

    public String backup() throws IOException {
        return backup(null);
    }

    public void restore() throws IOException {
        restore(null);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        // Set write-ahead logging to false
        super.onConfigure(db);

        // With write-ahead logging off, committed data stays in the single main database file,
        // which is the only file backup and restore copy.
        if (Api.isMin(16))
            db.disableWriteAheadLogging();
    }

    // Creates the backup folder if needed, copies the live database file into it and returns the
    // backup's absolute path.
    public String backup(String backupName) throws IOException {

        File toFileLocation = getBackupLocation(backupName);
        // mkdirs' result is ignored; if it fails, copyDb raises IOException when it opens the
        // destination.
        File parentFolder = new File(toFileLocation.getParent());
        if (!parentFolder.exists())
            //noinspection ResultOfMethodCallIgnored
            parentFolder.mkdirs();

        copyDb(getAppLocation(), toFileLocation);
        return toFileLocation.getAbsolutePath();
    }

    public void restore(String backupName) throws IOException {
        File fileLocation = getBackupLocation(backupName);

        // The helper's connection is closed before the file is replaced; the next
        // getReadableDatabase or getWritableDatabase call reopens it with the restored contents.
        close();
        copyDb(fileLocation, getAppLocation());
    }

    private File getAppLocation() {
        return context.getDatabasePath(databaseName);
    }

    // Resolves to <external storage>/<app_name string>/<backupName>, using the database name when
    // backupName is null.
    private File getBackupLocation(String backupName) {
        if (backupName == null)
            backupName = databaseName;
        File sdcard = Environment.getExternalStorageDirectory();
        File appFolder = new File(sdcard.getAbsoluteFile() + "/" + context.getString(R.string.app_name));
        return new File(appFolder, backupName);
    }

    // Encodes booleans as "1" or "0", which getBooleanFromString reads back.
    protected String getStringFromBoolean(boolean b) {
        return (b ? "1" : "0");
    }

    // Null and "0" give false; any other string, including an empty one, gives true.
    protected boolean getBooleanFromString(String string) {
        return string != null && !"0".equals(string);
    }
}
