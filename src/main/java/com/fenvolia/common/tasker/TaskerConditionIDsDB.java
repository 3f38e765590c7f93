/*
 * Keeps one row per condition, keyed by plug-in instance id plus config activity class name,
 * holding the last message that condition saw. getHelper hands out one shared helper, and both
 * setLastMessage and getLastMessage are synchronized on it, so a write and a read never
 * interleave.
 */
package com.fenvolia.common.tasker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Single process-wide store of the last message per configured condition, keyed by plug-in
 * instance id and config activity.
 */
public class TaskerConditionIDsDB extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "taskerconditionids";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "conditionids";
	private static final String ID = "id";
	private static final String TYPE = "type";
	private static final String LAST_MESSAGE = "lastmessage";

	private static TaskerConditionIDsDB instance;

	public static synchronized TaskerConditionIDsDB getHelper(Context context) {
		if (instance == null)
			instance = new TaskerConditionIDsDB(context.getApplicationContext());
		return instance;
	}

	private TaskerConditionIDsDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (" + ID + " TEXT, " + TYPE + " TEXT, " + LAST_MESSAGE + " TEXT, PRIMARY KEY (" + ID + ", " + TYPE + "));");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops every stored message and recreates an empty table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	private static String getType(Class<?> configActivity) {
		// A null class becomes the empty type, so rows written with null are still found by reads
		// with null.
		return configActivity == null ? "" : configActivity.getName();
	}

	public synchronized void setLastMessage(TaskerConditionID conditionID) {
		String type = getType(conditionID.getConfigActivity());
		ContentValues values = new ContentValues();
		values.put(ID, conditionID.getPluginInstanceID());
		values.put(TYPE, type);
		values.put(LAST_MESSAGE, conditionID.getLastMessage());
		SQLiteDatabase db = getWritableDatabase();
		// Update first and insert only when zero rows matched, so repeated calls keep one row per
		// id and type.
		if (db.update(TABLE, values, ID + " = ? AND " + TYPE + " = ?", new String[]{conditionID.getPluginInstanceID(), type}) == 0)
			db.insert(TABLE, null, values);
	}

	/**
	 * Null when nothing is stored for that condition.
	 */
	public synchronized TaskerConditionID getLastMessage(String pluginInstanceID, Class<?> configActivity) {
		Cursor cursor = getReadableDatabase().query(TABLE, new String[]{LAST_MESSAGE}, ID + " = ? AND " + TYPE + " = ?", new String[]{pluginInstanceID, getType(configActivity)}, null, null, null);
		try {
			if (!cursor.moveToFirst())
				return null;
			// Id and class come from the caller's arguments; only the message is read from the
			// row.
			return new TaskerConditionID(pluginInstanceID, cursor.getString(0), configActivity);
		} finally {
			cursor.close();
		}
	}
}
