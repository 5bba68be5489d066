package com.velbelor.mprtrial;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

//SQLiteOpenHelper provides the functionality to use the underlying SQLite database
public class ComposersSQLiteOpenHelper extends SQLiteOpenHelper {
	//set to true for basic debugging information
	private static boolean m_INFO = false;
    
    //set to true for basic error information
	private static boolean m_ERROR = true;

	public ComposersSQLiteOpenHelper(Context context) {
		super(context, ComposersTable.DATABASE_NAME, null, ComposersTable.DATABASE_VERSION);
		if (m_INFO)Log.i("com.velbelor.mprtrial:ComposersSQLiteOpenHelper constructor", "constructor");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
	        if (m_INFO)Log.i("com.velbelor.mprtrial:ComposersSQLiteOpenHelper onCreate", "onCreate");
			// A failed create is logged and rethrown, so the database is not reported as created.
			ComposersTable.onCreate(db);
		} catch (Exception e) {
			if (m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in ComposersSQLiteOpenHelper onCreate", e.getMessage(), e);	    						
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The whole upgrade is delegated to ComposersTable, which drops the table and its rows.
		ComposersTable.onUpgrade(db, oldVersion, newVersion);
	}

}
