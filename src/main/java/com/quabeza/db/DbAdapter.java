/*
 * Owns the app's single SQLite database with three tables: a cart, reminders kept unique by name,
 * and alarms linked to a name. It wraps generic insert, update, query and delete calls and adds a
 * few table-specific helpers. Callers share the one instance from getInstance; each method opens
 * the database through getWritableDatabase or getReadableDatabase, which runs onCreate on first
 * use. The generic insert and update methods catch and print exceptions, while the query, delete
 * and table-specific methods let them propagate.
 */
package com.quabeza.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DbAdapter extends SQLiteOpenHelper{

	/**
	 * Raising this number makes onUpgrade drop and recreate every table, losing all stored rows.
	 */
	private static final int DATABASE_VERSION = 3;
	public static final String DATABASE_NAME = "map_my_doctor";

	public static final String TABLE_CART = "cart";
	public static final String COLUMN_ID = "COLUMN_ID";
	public static final String COLUMN_TYPE = "COLUMN_type";
	public static final String COLUMN_QUANTITY = "COLUMN_QUANTITY";
	public static final String COLUMN_NUMBER_OF_DAYS = "COLUMN_NUMBER_OF_DAYS";
	
	public static final String TABLE_REMINDER = "reminder";
	public static final String COLUMN_Name = "COLUMN_Name";
	public static final String COLUMN_DAYS = "COLUMN_DAYS";
	public static final String COLUMN_START_DATE = "COLUMN_START_DATE";
	public static final String COLUMN_END_DATE = "COLUMN_END_DATE";
	public static final String COLUMN_TIME = "COLUMN_TIME";
	
	public static final String TABLE_ALARM = "ALARM";
	public static final String COLUMN_Email =  "email";
	public static final String COLUMN_coin =  "coin";
	public static final String ALARM_ID = "ALARM_ID";


	/**
	 * The cart has no primary key and stores every column as text, so several rows may share a
	 * COLUMN_ID; the id-based update and delete helpers act on all of them.
	 */
	private final String DATABASE_CREATE_CART = "CREATE TABLE "
			+ TABLE_CART + "(" + COLUMN_ID
			+ " Varchar," + COLUMN_TYPE + " Varchar,"
			+ COLUMN_QUANTITY + " Varchar,"
			+ COLUMN_NUMBER_OF_DAYS
			+ " Varchar)";
	
	/**
	 * UNIQUE(name) ON CONFLICT REPLACE means inserting a reminder with an existing name deletes
	 * the old row and inserts the new one, which receives a fresh autoincrement id.
	 */
	private final String DATABASE_CREATE_REMINDER = "CREATE TABLE "
			+ TABLE_REMINDER + "(" + COLUMN_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_Name + " Varchar,"
			+ COLUMN_DAYS + " Varchar,"
			+ COLUMN_START_DATE + " Varchar," + COLUMN_END_DATE + " Varchar," + COLUMN_TIME
			+ " Varchar, UNIQUE(" + COLUMN_Name
			+ ") ON CONFLICT REPLACE)";

	/**
	 * Column order is COLUMN_ID, ALARM_ID, COLUMN_Name; getContentList depends on ALARM_ID sitting
	 * at index 1.
	 */
	private final String DATABASE_CREATE_ALARM = "CREATE TABLE "
			+ TABLE_ALARM + "(" + COLUMN_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT," + ALARM_ID + " Varchar,"
			+ COLUMN_Name
			+ " Varchar)";
	
	private static DbAdapter mDbHelper = null;

	/** Constructor */
	private DbAdapter(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Synchronized lazy singleton: only the first call's context builds the helper, later contexts
	 * are ignored, and all callers share one database connection.
	 */
	public static synchronized DbAdapter getInstance(Context context) {
		if (mDbHelper == null) {
			mDbHelper = new DbAdapter(context);
		}
		return mDbHelper;
	}

	public void insertQuery(ContentValues contentValues, String tablename)
			throws SQLException {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// SQLiteDatabase.insert returns -1 instead of throwing on a constraint error, and that
			// result is discarded here.
			db.insert(tablename, null, contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public long insertQuery1(ContentValues contentValues, String tablename)
			throws SQLException {
		// Returns the new row id, -1 if the insert failed, or 0 if an exception was thrown first,
		// such as the database failing to open.
		long i = 0;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			i = db.insert(tablename, null, contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	public void updateQuery(ContentValues values, String tableName,
			String whereclause, String[] whereargs) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.update(tableName, values, whereclause, whereargs);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public Cursor fetchQuery(String query) {
		Cursor cursor = null;
		// The returned cursor belongs to the caller, who must close it.
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(query, null);
		// The cursor is already on the first row, so callers read it before advancing; a
		// while(moveToNext()) loop would skip that row. On an empty result moveToFirst returns
		// false and there is no row to read.
		if (cursor != null)
			cursor.moveToFirst();

		return cursor;

	}

	public Cursor fetchQuery(String query, String[] selectionArgs) {
		Cursor cursor = null;
		SQLiteDatabase db = this.getReadableDatabase();
		cursor = db.rawQuery(query, selectionArgs);
		if (cursor != null)
			cursor.moveToFirst();

		return cursor;
	}

	public void delete(String table) {
		SQLiteDatabase db = this.getWritableDatabase();
		// A null where clause removes every row in the table.
		db.delete(table, null, null);
	}

	public void delete(String table, String where, String value[]) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(table, where, value);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DATABASE_CREATE_CART);
		db.execSQL(DATABASE_CREATE_REMINDER);
		db.execSQL(DATABASE_CREATE_ALARM);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// Drops the tables whatever oldVersion is, so every upgrade path ends with empty
			// tables.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_CART);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_REMINDER);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALARM);
			onCreate(db);

	}

	public void deleteToDo(String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Removes every cart row with this id, since COLUMN_ID is not unique in the cart.
		db.delete(TABLE_CART, COLUMN_ID + " = ?",
				new String[] { String.valueOf(id) });

	}
	
	public void updateQuantity(String quanty, String id) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(COLUMN_QUANTITY, quanty);

		// Sets the quantity on each cart row whose COLUMN_ID matches; no match updates nothing.
		db.update(TABLE_CART, values, COLUMN_ID + " = ?",
				new String[] { String.valueOf(id) });

	}
	
	public void updateNumberOfDays(String days, String id) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(COLUMN_NUMBER_OF_DAYS, days);

		db.update(TABLE_CART, values, COLUMN_ID + " = ?",
				new String[] { String.valueOf(id) });

	}

	public ArrayList<Integer> getAlarmid(String name){

		ArrayList<Integer>  id = new ArrayList<>();

		String selectQuery = "SELECT  * FROM "+ TABLE_ALARM +" WHERE "+COLUMN_Name+" =  ?";
		Log.e("query",selectQuery);
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor c = db.rawQuery(selectQuery, new String[] { name });
		if (c.moveToFirst()) {
			do {

				// ALARM_ID is stored as text; getInt lets SQLite convert it to an integer.
				int alarmId = (c.getInt((c.getColumnIndex(ALARM_ID))));
				id.add(alarmId);

			}

			while (c.moveToNext());
		}
		return id;
	}

	public ArrayList<Integer> getContentList(String name){

		ArrayList<Integer> contentList = new ArrayList<>();

		String selectQuery = "SELECT  * FROM "+ TABLE_ALARM +" WHERE "+COLUMN_Name+" = ?";

		Log.e("table",selectQuery);

		SQLiteDatabase db=  getWritableDatabase();

		Cursor cursor = db.rawQuery(selectQuery, new String[] { name });
		if (cursor.moveToFirst()) {
			do {
				// Index 1 under SELECT * is ALARM_ID, so this yields the same values as
				// getAlarmid.
				int id=cursor.getInt(1);

				contentList.add(id);


			} while (cursor.moveToNext());
		}
		// Closes the singleton's shared connection; the next getReadableDatabase or
		// getWritableDatabase call reopens it.
		db.close();

		return contentList;
	}
}
