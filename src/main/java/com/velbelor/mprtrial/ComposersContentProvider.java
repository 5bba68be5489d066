/*
 * Serves one SQLite table of composer names through a content URI, routing each request with a
 * UriMatcher to a whole-table or single-row form of query, insert, delete or update. Each
 * operation opens the database itself through getWritableDatabase, so the file is created or
 * upgraded on first use rather than in onCreate. Any exception inside an operation is logged and
 * swallowed, and the method returns its result variable as it stood, which starts as null or zero.
 * Writes that finish their switch notify the content resolver on the request URI, and query
 * cursors watch that same URI, so observers see changes.
 */
package com.velbelor.mprtrial;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;

public class ComposersContentProvider extends ContentProvider {
	//set to true for basic debugging information
	private static boolean m_INFO = true;
    
    //set to true for basic error information
	private static boolean m_ERROR = true;

	/**
	 * Must agree with AUTHORITY and BASE_PATH below: the matcher is built from those constants,
	 * while insert builds its returned row URIs from this one.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.velbelor.mprtrial.composersprovider/composers");

	// database
	private ComposersSQLiteOpenHelper composersDatabase;

	// Used for the UriMatcher
	private static final int COMPOSERS = 10;
	/**
	 * Matches a single-row URI such as composers/5 under the authority, where the last segment is
	 * the _id.
	 */
	private static final int COMPOSERS_ID = 20;

	private static final String AUTHORITY = "com.velbelor.mprtrial.composersprovider";

	private static final String BASE_PATH = "composers";

	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		sURIMatcher.addURI(AUTHORITY, BASE_PATH, COMPOSERS);
		// The # wildcard accepts only a numeric segment, so composers/abc matches nothing and each
		// operation reaches its default branch, which throws and ends with null or 0.
		sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/#", COMPOSERS_ID);
	}

	@Override
	public boolean onCreate() {
		if (m_INFO)Log.i("com.velbelor.mprtrial:ComposersContentProvider onCreate", "onCreate");
		composersDatabase = new ComposersSQLiteOpenHelper(getContext());
		return false;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		try {
			// Using SQLiteQueryBuilder instead of query() method
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

			// Validate the projection and set the table
			checkColumns(projection);
			// checkColumns above throws for any projection name other than _id and ComposerName,
			// and the catch below turns that into a null cursor.
			queryBuilder.setTables(ComposersTable.TABLE_COMPOSERS);
			
	        switch (sURIMatcher.match(uri)) {
	        case COMPOSERS:
	          break;
	        // For composers/7 the builder's WHERE becomes _id=7, which SQLiteQueryBuilder joins to
	        // the caller's selection with AND; the plain collection URI leaves the selection
	        // alone.
	        case COMPOSERS_ID:
	          // adding the ID to the original query
	          queryBuilder.appendWhere(ComposersTable.COLUMN_ID + "=" + uri.getLastPathSegment());
	          break;
	        default:
	          throw new IllegalArgumentException("Unknown URI: " + uri);
	        }

	        SQLiteDatabase db = composersDatabase.getWritableDatabase();
			cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		    // make sure that potential listeners are getting notified
		    cursor.setNotificationUri(getContext().getContentResolver(), uri);			
		} catch (Exception e) {
				if (m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in ComposersContentProvider.query", e.getMessage(), e);	    						
		} 
		
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri result = null;
		try {			
			// Only the collection URI can insert; a row URI such as composers/5 falls to the
			// default branch and returns null.
			int uriType = sURIMatcher.match(uri);
		    long id = 0;
		    SQLiteDatabase sqlDB = composersDatabase.getWritableDatabase();
		    switch (uriType) {
		    case COMPOSERS:
		      id = sqlDB.insert(ComposersTable.TABLE_COMPOSERS, null, values);
		      // make sure that potential listeners are getting notified
			  getContext().getContentResolver().notifyChange(uri, null);
			  // Returns the new row's Uri built on CONTENT_URI; -1 means the insert failed and
			  // yields null.
			  if (id != -1) result = Uri.withAppendedPath(CONTENT_URI, String.valueOf(id));
		      break;
		    default:
		      throw new IllegalArgumentException("Unknown URI: " + uri);
		    }
		} catch (Exception e) {
			if (m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in ComposersContentProvider.insert", e.getMessage(), e);	    						
		}
		return result;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int rowsDeleted = 0;
		try {
		    int uriType = sURIMatcher.match(uri);
	  	    if (m_INFO)Log.i("com.velbelor.mprtrial:ComposersContentProvider delete", "before getWritableDatabase");
		    SQLiteDatabase sqlDB = composersDatabase.getWritableDatabase();
	  	    if (m_INFO)Log.i("com.velbelor.mprtrial:ComposersContentProvider delete", "after getWritableDatabase");
		    switch (uriType) {
		    case COMPOSERS:
		      // A null selection here removes every row of the table; the count comes back from
		      // SQLiteDatabase.delete.
		      rowsDeleted = sqlDB.delete(ComposersTable.TABLE_COMPOSERS, selection, selectionArgs);
		      break;
		    case COMPOSERS_ID:
		      String id = uri.getLastPathSegment();
		      // With composers/3 and selection ComposerName=? the clause becomes _id=3 and
		      // (ComposerName=?), so the row id always narrows the caller's condition; with no
		      // selection the args are dropped.
		      if (TextUtils.isEmpty(selection)) {
		        rowsDeleted = sqlDB.delete(ComposersTable.TABLE_COMPOSERS, ComposersTable.COLUMN_ID + "=" + id, null);
		      } else {
		        rowsDeleted = sqlDB.delete(ComposersTable.TABLE_COMPOSERS, ComposersTable.COLUMN_ID + "=" + id + " and (" + selection + ")", selectionArgs);
		      }
		      break;
		    default:
		      throw new IllegalArgumentException("Unknown URI: " + uri);
		    }
		    // Reached only when a branch completed without throwing, so an unknown URI sends no
		    // notification.
		    getContext().getContentResolver().notifyChange(uri, null);
	    } catch (Exception e) {
				if (m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in ComposersContentProvider.delete", e.getMessage(), e);	    						
	    }		
		return rowsDeleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int rowsUpdated = 0;
		try {
			// Same routing as delete: a null selection on the collection URI updates every row,
			// and a row URI ANDs _id with any selection.
			int uriType = sURIMatcher.match(uri);
		    SQLiteDatabase sqlDB = composersDatabase.getWritableDatabase();
		    switch (uriType) {
		    case COMPOSERS:
		      rowsUpdated = sqlDB.update(ComposersTable.TABLE_COMPOSERS, values, selection, selectionArgs);
		      break;
		    case COMPOSERS_ID:
		      String id = uri.getLastPathSegment();
		      if (TextUtils.isEmpty(selection)) {
		        rowsUpdated = sqlDB.update(ComposersTable.TABLE_COMPOSERS, values, ComposersTable.COLUMN_ID + "=" + id, null);
		      } else {
		        rowsUpdated = sqlDB.update(ComposersTable.TABLE_COMPOSERS, values,ComposersTable.COLUMN_ID + "=" + id + " and (" + selection + ")", selectionArgs);
		      }
		      break;
		    default:
		      throw new IllegalArgumentException("Unknown URI: " + uri);
		    }
		    getContext().getContentResolver().notifyChange(uri, null);
	    } catch (Exception e) {
				if (m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in ComposersContentProvider.update", e.getMessage(), e);	    						
	    }
		return rowsUpdated;
	}

	/**
	 * A null projection passes and means all columns; otherwise each requested name must be _id or
	 * ComposerName, so {_id, Year} throws IllegalArgumentException. Duplicate names collapse in
	 * the set and do not fail.
	 */
	private void checkColumns(String[] projection) {
		if (projection != null) {
			HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(ComposersTable.availableColumns));
			// Check if all columns which are requested are available
			if (!availableColumns.containsAll(requestedColumns)) {
				throw new IllegalArgumentException("Unknown columns in projection");
			}
		}
	}

}
