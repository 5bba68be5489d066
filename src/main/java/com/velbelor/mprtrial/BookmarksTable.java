/*
 * Defines the tblBookmarks schema as static helpers that BookmarksSQLiteOpenHelper calls from its
 * create and upgrade hooks. availableColumns lists the same seven column names, with _id first.
 */
package com.velbelor.mprtrial;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class BookmarksTable {

	public static String[] availableColumns = {"_id","BookmarkSongName","BookmarkAlbumName","BookmarkArtistName","BookmarkSongPos","BookmarkTitle","BookmarkSubtitle"};
		
	private static boolean m_INFO=true;
	
	public static void onCreate(SQLiteDatabase database) {
		if (m_INFO) Log.i("com.velbelor.mprtrial:BookmarksTable onCreate","onCreate");
		// IF NOT EXISTS makes a repeat call harmless; BookmarkSongPos is the only column besides
		// _id that accepts null.
		database.execSQL("CREATE TABLE IF NOT EXISTS tblBookmarks" +
				"(_id integer primary key autoincrement, " + 
				"BookmarkSongName text not null, " +
				"BookmarkAlbumName text not null," +
				"BookmarkArtistName text not null," +
				"BookmarkSongPos integer," +
				"BookmarkTitle text not null," +
				"BookmarkSubtitle text not null);");
	}
	
	/**
	 * The versions are ignored: every upgrade drops the table with all its rows and creates it
	 * again empty.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion,int newVersion) {
		if (m_INFO) Log.i("com.velbelor.mprtrial:BookmarksTable onUpgrade","Upgrading tblBookmarks");
		database.execSQL("DROP TABLE IF EXISTS tblBookmarks");
		onCreate(database);
	}
}
