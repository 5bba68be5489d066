/*
 * Defines the song play table and the create and upgrade statements that the database helper runs
 * on it. Each row holds a song's song, album and artist ids, its name, album and artist text (all
 * three required), a last play date and a play count, keyed by an autoincrement _id.
 */
package com.velbelor.mprtrial;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class SongplaysTable {

    private static boolean m_INFO = true;

    // Database table
    public static final String TABLE_SONGPLAYS = "tblSongplays";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_SONGID = "SongId";
    public static final String COLUMN_ALBUMID = "AlbumId";
    public static final String COLUMN_ARTISTID = "ArtistId";
    public static final String COLUMN_SONGNAME = "SongName";
    public static final String COLUMN_ALBUMNAME = "AlbumName";
    public static final String COLUMN_ARTISTNAME = "ArtistName";
    public static final String COLUMN_LASTPLAYDATE = "LastPlayDate";
    public static final String COLUMN_PLAYCOUNT = "PlayCount";

    // Database creation SQL statement
    private static final String DATABASE_CREATE =
        "CREATE TABLE IF NOT EXISTS "
        + TABLE_SONGPLAYS
        + "("
        + COLUMN_ID + " integer primary key autoincrement, "
        + COLUMN_SONGID + " integer, "
        + COLUMN_ALBUMID + " integer, "
        + COLUMN_ARTISTID + " integer, "
        + COLUMN_SONGNAME + " text not null, "
        + COLUMN_ALBUMNAME + " text not null, "
        + COLUMN_ARTISTNAME + " text not null, "
        + COLUMN_LASTPLAYDATE + " integer, "
        + COLUMN_PLAYCOUNT + " integer"
        + ");";

    /**
     * Lists all nine column names, in table order.
     */
    public static String[] availableColumns = {COLUMN_ID, COLUMN_SONGID, COLUMN_ALBUMID, COLUMN_ARTISTID, COLUMN_SONGNAME, COLUMN_ALBUMNAME, COLUMN_ARTISTNAME, COLUMN_LASTPLAYDATE, COLUMN_PLAYCOUNT};

    public static void onCreate(SQLiteDatabase database) {
       if (m_INFO) Log.i("com.velbelor.mprtrial:SongplaysTable onCreate", "onCreate");
       // IF NOT EXISTS makes this statement do nothing when the table already exists.
       database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (m_INFO) Log.i("com.velbelor.mprtrial:SongplaysTable onUpgrade", "Upgrading " + TABLE_SONGPLAYS);
        // Every upgrade drops the table and recreates it empty, whatever the old and new versions
        // are, so all recorded plays are lost.
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_SONGPLAYS);
        SongplaysTable.onCreate(database);
    }
}
