/*
 * Opens the database file "NewBookmarksDatabase.db" at schema version 1 through Android's
 * SQLiteOpenHelper. Table creation and upgrade are handed to BookmarksTable, so the schema is
 * defined in one place.
 */
package com.velbelor.mprtrial;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class BookmarksSQLiteOpenHelper extends SQLiteOpenHelper {

	private static boolean m_INFO=true, m_ERROR=true;
	
	/**
	 * The file is created or opened only on the first getReadableDatabase or getWritableDatabase
	 * call, not here.
	 */
	public BookmarksSQLiteOpenHelper(Context context) {
		super(context, "NewBookmarksDatabase.db", null, 1);
		if (m_INFO) Log.i("com.velbelor.mprtrial:BookmarksSQLiteOpenHelper constructor","constructor");
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			if (m_INFO) Log.i("com.velbelor.mprtrial:BookmarksSQLiteOpenHelper onCreate","onCreate");
			// Exceptions during creation are logged and rethrown, so a failed create is not
			// recorded as done and is tried again.
			BookmarksTable.onCreate(db);
		}
		catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in BookmarksSQLiteOpenHelper onCreate",e.getMessage(),e); throw new RuntimeException(e); }
	}
	
	/**
	 * This runs only if the version passed to super is raised above 1; BookmarksTable then drops
	 * the table, so every stored bookmark is lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		BookmarksTable.onUpgrade(db, oldVersion, newVersion);
	}
}
