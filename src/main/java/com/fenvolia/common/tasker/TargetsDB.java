package com.fenvolia.common.tasker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Single process-wide store of message targets: per target, the match status of the last message
 * seen while it was current, and the last message received.
 */
public class TargetsDB extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "targets";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "targets";
	private static final String ID = "id";
	private static final String LAST_STATUS = "laststatus";
	private static final String LAST_MESSAGE = "lastmessage";

	private static TargetsDB instance;

	public static synchronized TargetsDB getHelper(Context context) {
		if (instance == null)
			instance = new TargetsDB(context.getApplicationContext());
		return instance;
	}

	private TargetsDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (" + ID + " TEXT PRIMARY KEY, " + LAST_STATUS + " INTEGER, " + LAST_MESSAGE + " TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/**
	 * Records the newly received message on every known target.
	 */
	public synchronized void updateLastMessages(String lastMessage) {
		ContentValues values = new ContentValues();
		values.put(LAST_MESSAGE, lastMessage);
		getWritableDatabase().update(TABLE, values, null, null);
	}

	/**
	 * Stores the target's status, adding the target when it is new.
	 */
	public synchronized void setCurrentStatus(Target target) {
		ContentValues values = new ContentValues();
		values.put(ID, target.getId());
		values.put(LAST_STATUS, target.getLastStatus());
		SQLiteDatabase db = getWritableDatabase();
		if (db.update(TABLE, values, ID + " = ?", new String[]{target.getId()}) == 0)
			db.insert(TABLE, null, values);
	}

	/**
	 * Null when the target has no stored status.
	 */
	public synchronized Target getLastStatus(String targetId) {
		Cursor cursor = getReadableDatabase().query(TABLE, new String[]{ID, LAST_STATUS}, ID + " = ?", new String[]{targetId}, null, null, null);
		try {
			if (!cursor.moveToFirst())
				return null;
			Target target = new Target();
			target.setId(cursor.getString(0));
			target.setLastStatus(cursor.getInt(1));
			return target;
		} finally {
			cursor.close();
		}
	}
}
