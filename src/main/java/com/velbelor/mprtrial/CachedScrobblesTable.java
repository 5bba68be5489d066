/*
 * Defines tblCachedScrobbles, with non-null song and artist names and a nullable integer
 * Timestamp, for use by CachedScrobblesSQLiteOpenHelper.
 */
package com.velbelor.mprtrial;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class CachedScrobblesTable {

	public static String[] availableColumns = {"_id","SongName","ArtistName","Timestamp"};
		
	private static boolean m_INFO=true;
	
	public static void onCreate(SQLiteDatabase database) {
		if (m_INFO) Log.i("com.velbelor.mprtrial:CachedScrobblesTable onCreate","onCreate");
		// IF NOT EXISTS leaves an existing table and its rows untouched.
		database.execSQL("CREATE TABLE IF NOT EXISTS tblCachedScrobbles" +
				"(_id integer primary key autoincrement, " + 
				"SongName text not null, " +
				"ArtistName text not null, " +
				"Timestamp integer);");
	}
	
	/**
	 * Upgrades ignore the version numbers and rebuild the table empty.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion,int newVersion) {
		if (m_INFO) Log.i("com.velbelor.mprtrial:CachedScrobblesTable onUpgrade","Upgrading tblCachedScrobbles");
		database.execSQL("DROP TABLE IF EXISTS tblCachedScrobbles");
		onCreate(database);
	}
}
