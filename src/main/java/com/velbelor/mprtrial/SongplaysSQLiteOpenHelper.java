package com.velbelor.mprtrial;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Opens NewSongplaysDatabase.db. Changing DATABASE_VERSION triggers onUpgrade, which drops and
 * recreates the table and loses every play record.
 */
public class SongplaysSQLiteOpenHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "NewSongplaysDatabase.db";

    private static boolean m_ERROR = true;
    private static boolean m_INFO = true;

    public SongplaysSQLiteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        if (m_INFO) Log.i("com.velbelor.mprtrial:SongplaysSQLiteOpenHelper constructor", "constructor");
    }

    // Method is called during creation of the database
    @Override
    public void onCreate(SQLiteDatabase database) {
        try {
            if (m_INFO) Log.i("com.velbelor.mprtrial:SongplaysSQLiteOpenHelper onCreate", "onCreate");
            // Errors are logged and rethrown, so a failed create is tried again.
            SongplaysTable.onCreate(database);
        }
        catch(Exception e) {
            if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in SongplaysSQLiteOpenHelper onCreate", e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

    // Method is called during an upgrade of the database,
    // e.g. if you increase the database version
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        SongplaysTable.onUpgrade(database, oldVersion, newVersion);
    }
}
