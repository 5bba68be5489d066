/*
 * Holds the schema of tblFaves and the column list that queries request. An upgrade drops the
 * table and recreates it empty.
 */
package com.velbelor.mprtrial;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class FavesTable
{
	private static boolean m_INFO = true;
	
	// columns returned by queries on the faves table
	public static String[] availableColumns = { 
		"_id",
		"FaveType",
		"FaveIdJSON",
		"FaveTitle",
		"FaveSubtitle",
		"SortOrder"
	};
	
	public static void onCreate(SQLiteDatabase database)
	{
		// IF NOT EXISTS makes a repeated call harmless. The four text columns are NOT NULL, so
		// every insert must supply them, while SortOrder may be null.
		database.execSQL("CREATE TABLE IF NOT EXISTS tblFaves" + 
				"(_id integer primary key autoincrement, " + 
							"FaveType text not null, " + 
							"FaveIdJSON text not null," +
							"FaveTitle text not null," + 
							"FaveSubtitle text not null," + 
							"SortOrder integer" + ");" );
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
	{
		if (m_INFO) Log.i(FavesTable.class.getPackage().getName() + ":FavesTable onUpgrade", "Upgrading tblFaves");
		
		// Every row is lost before onCreate rebuilds the empty table.
		database.execSQL("DROP TABLE IF EXISTS tblFaves");
		
		onCreate(database);
	}
}
