/*
 * Opens "NewCachedScrobblesDatabase.db" at schema version 1 through Android's SQLiteOpenHelper.
 * Table creation and upgrade are handed to CachedScrobblesTable.
 */
package com.velbelor.mprtrial;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class CachedScrobblesSQLiteOpenHelper extends SQLiteOpenHelper {

	private static boolean m_INFO=true, m_ERROR=true;
	
	/**
	 * No database file is touched until a readable or writable database is first requested.
	 */
	public CachedScrobblesSQLiteOpenHelper(Context context) {
		super(context, "NewCachedScrobblesDatabase.db", null, 1);
		if (m_INFO) Log.i("com.velbelor.mprtrial:CachedScrobblesSQLiteOpenHelper constructor","constructor");
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			if (m_INFO) Log.i("com.velbelor.mprtrial:CachedScrobblesSQLiteOpenHelper onCreate","onCreate");
			// A failure here is logged and rethrown, so the create is tried again.
			CachedScrobblesTable.onCreate(db);
		}
		catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in CachedScrobblesSQLiteOpenHelper onCreate",e.getMessage(),e); throw new RuntimeException(e); }
	}
	
	/**
	 * Runs only after the version above is raised; all cached scrobbles are then discarded by the
	 * drop in CachedScrobblesTable.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		CachedScrobblesTable.onUpgrade(db, oldVersion, newVersion);
	}
}
