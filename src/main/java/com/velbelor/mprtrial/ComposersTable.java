package com.velbelor.mprtrial;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

//used by SQLiteOpenHelper to help access and manage the database
public class ComposersTable {
	
	//set to true for basic debugging information
	private static boolean m_INFO = false;
      
	public static final String COLUMN_COMPOSERNAME = "ComposerName";
	public static final String COLUMN_ID = "_id";
	
	public static final String DATABASE_NAME = "NewComposersDatabase.db";
	/**
	 * Raising this runs onUpgrade, which deletes all stored composers.
	 */
	public static final int DATABASE_VERSION = 1;
	public static final String TABLE_COMPOSERS = "tblComposers";
	
	// Database creation statement
	private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_COMPOSERS + "(" 
	        + COLUMN_ID + " integer primary key autoincrement, " 
			+ COLUMN_COMPOSERNAME + " text not null"
			+ ");";
	
	    // a String array holding the columns
	    public static String[] availableColumns = { COLUMN_ID, COLUMN_COMPOSERNAME};
	
	
	// Method to run when creating Database
	public static void onCreate(SQLiteDatabase database) {
        if (m_INFO)Log.i("com.velbelor.mprtrial:ComposersTable onCreate", "onCreate");
		// IF NOT EXISTS lets this run again after the drop in onUpgrade, or on an existing table,
		// without failing.
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
        if (m_INFO)Log.i("com.velbelor.mprtrial:ComposersTable onUpgrade", "Upgrading " + TABLE_COMPOSERS);
		// All rows are discarded whatever oldVersion and newVersion are, and then the table is
		// recreated empty.
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_COMPOSERS);
		onCreate(database);
	}
	
}
