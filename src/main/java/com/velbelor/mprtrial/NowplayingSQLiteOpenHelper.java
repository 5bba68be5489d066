/*
 * Opens the SQLite file that holds the now-playing table and hands table creation and upgrades to
 * NowplayingTable. The provider builds one instance and gets its database handles from it.
 */
package com.velbelor.mprtrial;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class NowplayingSQLiteOpenHelper extends SQLiteOpenHelper 
{
	// NowplayingSQLiteOpenHelper Constants
	private static boolean 	m_ERROR = true, m_INFO = true;	

	private static final String DATABASE_NAME = "NewNowplayingDatabase.db";
	/**
	 * Raising this number makes the next open call onUpgrade, which drops and recreates the table
	 * and discards queued rows.
	 */
	private static final int DATABASE_VERSION = 1;

	public NowplayingSQLiteOpenHelper(Context context) 
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		if (m_INFO) Log.i("com.velbelor.mprtrial:NowplayingSQLiteOpenHelper constructor", "constructor");
	}

	@Override
	public void onCreate(SQLiteDatabase database) 
	{
	    try
	    {
	    	if (m_INFO) Log.i("com.velbelor.mprtrial:NowplayingSQLiteOpenHelper onCreate", "onCreate");
	    	NowplayingTable.onCreate(database);
	    }
	    catch (Exception e)
	    {
	    	if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in NowplayingSQLiteOpenHelper onCreate", e.getMessage(), e);
	    	// Rethrowing makes the open fail instead of returning a database without the table.
	    	throw new RuntimeException(e);
	    }
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		NowplayingTable.onUpgrade(db, oldVersion, newVersion);
	}
}
