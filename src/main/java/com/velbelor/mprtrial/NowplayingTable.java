/*
 * Defines the now-playing table's name, columns and schema, and creates or drops the table for the
 * open helper. The provider checks projections against availableColumns and builds all its SQL
 * from these constants.
 */
package com.velbelor.mprtrial;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class NowplayingTable 
{
	// NowplayingTable Constants
	private static boolean 	m_INFO = true;	
	
	// Database table
	public static final String NOWPLAYING_TABLE = "tblNowplaying";
	
	// columns of the database table
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_NOWPLAYINGSONGID = "NowPlayingSongId";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_ALBUM = "album";
	public static final String COLUMN_ARTIST = "artist";
	public static final String COLUMN_ALBUM_ID = "album_id";
	public static final String COLUMN_ARTIST_ID = "artist_id";
	/**
	 * Holds the queue position. The provider's helpers shift it by whole numbers to insert, remove
	 * and move songs.
	 */
	public static final String COLUMN_NOWPLAYINGSORTORDER = "NowplayingSortOrder";
	
	// array of available columns
	public static String[] availableColumns = {COLUMN_ID, COLUMN_NOWPLAYINGSONGID, COLUMN_TITLE, COLUMN_ALBUM, COLUMN_ARTIST, COLUMN_ALBUM_ID, COLUMN_ARTIST_ID, COLUMN_NOWPLAYINGSORTORDER};

	// Database creation SQL statement
	private static final String DATABASE_CREATE = "CREATE TABLE IF NOT EXISTS " + NOWPLAYING_TABLE + 
		"(" + 
		COLUMN_ID + " integer primary key autoincrement, " + 
		COLUMN_NOWPLAYINGSONGID + " integer, " + 
		COLUMN_TITLE + " text not null, " + 
		COLUMN_ALBUM + " text not null, " + 
		COLUMN_ARTIST + " text not null, " + 
		COLUMN_ALBUM_ID + " integer, " +
		COLUMN_ARTIST_ID + " integer, " +
		COLUMN_NOWPLAYINGSORTORDER + " integer" + 
		");";

	/**
	 * IF NOT EXISTS lets this run against an existing table without error. Title, album and artist
	 * are NOT NULL, so inserts that lack any of them fail.
	 */
	public static void onCreate(SQLiteDatabase database) 
	{
		if (m_INFO) Log.i("com.velbelor.mprtrial:NowplayingTable onCreate", "onCreate");
		database.execSQL(DATABASE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) 
	{
		if (m_INFO) Log.i("com.velbelor.mprtrial:NowplayingTable onUpgrade", "Upgrading tblNowplaying");
		
		// Upgrades ignore both version numbers and rebuild the table empty, so every queued row is
		// lost.
		database.execSQL("DROP TABLE IF EXISTS " + NOWPLAYING_TABLE);
		onCreate(database);
	}
}
