/*
 * Opens the database file NewFavesDatabase.db at version 1 and hands table creation and upgrades
 * to FavesTable.
 */
package com.velbelor.mprtrial;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class FavesSQLiteOpenHelper extends SQLiteOpenHelper
{
	private static final String DATABASENAME = "NewFavesDatabase.db";
	private static final int DATABASE_VERSION = 1;
	
	private static boolean m_ERROR = true;
	
	public FavesSQLiteOpenHelper(Context context) 
	{
		super(context, DATABASENAME, null, DATABASE_VERSION);      
	}

	@Override
	public void onCreate(SQLiteDatabase database)
	{
		try
		{
			FavesTable.onCreate(database);
		}
		catch (Exception e)
		{
			// A failed table creation is logged and rethrown, so it is tried again.
			if (m_ERROR) Log.e(getClass().getPackage().getName() + ":ERROR in FavesSQLiteOpenHelper onCreate", e.getMessage(), e);
			// Wrapping in RuntimeException lets the failure leave onCreate, so opening the
			// database fails instead of going on without the table.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{
		// Any version change drops and recreates the table, losing all saved favourites.
		FavesTable.onUpgrade(database, oldVersion, newVersion);
	}
}
