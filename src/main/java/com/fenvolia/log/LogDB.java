/*
 * Stores log entries in a single SQLite table with date, message and category text columns,
 * reached through one shared helper instance. Writers insert rows with a preformatted date string.
 * Readers get at most the 100 newest rows, ordered by that string descending.
 */
package com.fenvolia.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvolia.common.Util;

public class LogDB extends SQLiteOpenHelper {
	
	private static final String LOG_MESSAGE = "message";
	private static final String LOG_DATE = "date";
	private static final String LOG_CATEGORY = "category";
	private static final String CATEGORY_NO_CATEGORY = "No Category";
	public static final String DATABASE_NAME = "settings";
	private static final String DICTIONARY_TABLE_NAME = "log";
	private static final int DATABASE_VERSION = 5;
	
	private static final String DICTIONARY_TABLE_CREATE =
		    "CREATE TABLE " + DICTIONARY_TABLE_NAME +
		    " ("+LOG_DATE+" TEXT, "+" "+LOG_MESSAGE+" TEXT, "+" "+LOG_CATEGORY+" TEXT);";
	
	private static LogDB instance;
	/**
	 * Synchronized so that concurrent callers from jobs and activities share one instance; the
	 * Context of the first call is the one kept.
	 */
	public static synchronized LogDB getHelper(Context context)
	{
	if (instance == null)
	instance = new LogDB(context);
	return instance;
	}
	
	private LogDB(Context context) {
	super(context, DATABASE_NAME,null, DATABASE_VERSION);
	    
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DICTIONARY_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Any version change drops the table and recreates it, so stored logs are lost on upgrade.
		database.execSQL("DROP TABLE "+DICTIONARY_TABLE_NAME);
		onCreate(database);
	}
	
	public void clear()
	{
		SQLiteDatabase db=getWritableDatabase();
		db.delete(DICTIONARY_TABLE_NAME, null, null);
	}
	
	public void insertLog(String date,String message,String category)
	{
		SQLiteDatabase db=getWritableDatabase();
		ContentValues valuesUpdate=new ContentValues();
		valuesUpdate.put(LOG_DATE, date);	
		valuesUpdate.put(LOG_MESSAGE, message);	
		// A null category is stored as No Category, so rows written here never hold a null
		// category.
		if (category==null) {
			category = CATEGORY_NO_CATEGORY;
		}
		valuesUpdate.put(LOG_CATEGORY, category);	
    	db.insert(DICTIONARY_TABLE_NAME, null, valuesUpdate);

	}
	
	public void insertLog(String date,String message)
	{
		insertLog(date, message, CATEGORY_NO_CATEGORY);
	}
	
	public void deleteOldLogs()
	{
	}
	
	public Logs getLogs()
	{
		Logs logs=new Logs();
		
		Cursor cursor;
		try 
		{
			SQLiteDatabase db=getReadableDatabase();
			cursor = db.query(DICTIONARY_TABLE_NAME, null, 
			null, null, null, null, LOG_DATE+" DESC","100");
			cursor.moveToFirst();
			while (cursor.isAfterLast()==false) 
			{
				Log v=new Log();
				// Columns are read by index in CREATE order: 0 is date, 1 is message, 2 is
				// category.
				v.setDate(cursor.getString(0));
				v.setMessage(cursor.getString(1));
				String category = cursor.getString(2);
				if (category==null) {
					category = CATEGORY_NO_CATEGORY;
				}
				v.setCategory(category);
				logs.add(v);
				cursor.moveToNext();
			}
			cursor.close();
		} 
		catch (SQLiteException e) 
		{
			// On a SQLite error the failure is reported, and whatever rows were read so far are
			// returned, possibly none.
			Util.notifyException(e);
		}
		return logs;
	}
	
	public Logs getLogsByCategory(String category)
	{
		Logs logs=new Logs();
		
		Cursor cursor;
		try 
		{
			if (category==null) {
				// A null category yields an empty list without querying.
				return logs;
			}
			SQLiteDatabase db=getReadableDatabase();
			cursor = db.query(DICTIONARY_TABLE_NAME, null, 
			LOG_CATEGORY+" = ?", new String[]{category}, null, null, LOG_DATE+" DESC","100");
			cursor.moveToFirst();
			while (cursor.isAfterLast()==false) 
			{
				// Entries from this query carry only date and message; no category is set on them.
				Log v=new Log();
				v.setDate(cursor.getString(0));
				v.setMessage(cursor.getString(1));
				logs.add(v);
				cursor.moveToNext();
			}
			cursor.close();
		} 
		catch (SQLiteException e) 
		{
			Util.notifyException(e);
		}
		return logs;
	}
}
