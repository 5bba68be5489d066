/*
 * Routes content resolver calls on tblCachedScrobbles to a SQLite database reached through a
 * CachedScrobblesSQLiteOpenHelper built in onCreate. A static UriMatcher sorts each URI into the
 * whole table (SIMPLE) or one row by numeric id (ID). Query, update and delete accept both kinds,
 * while insert accepts only the table. Each change notifies observers of the URI it was called
 * with, and query registers its cursor on its URI so open cursors hear of those changes.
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

/**
 * Content provider over tblCachedScrobbles, the Last.fm scrobbles kept until they can be sent.
 * Every operation catches its exceptions and returns null or 0 instead of throwing.
 */
public class CachedScrobblesContentProvider extends ContentProvider
{
	private static final String AUTHORITY = "com.velbelor.mprtrial.cachedscrobblesprovider";
	private static final String BASE_PATH = "cachedscrobbles";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);
	/**
	 * Codes returned by sURIMatcher.match; any other URI gets NO_MATCH (-1) and falls into a
	 * default branch that throws.
	 */
	private static final int SIMPLE = 10;
	private static final int ID = 20;
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private static boolean m_ERROR = true;

	private CachedScrobblesSQLiteOpenHelper cachedScrobblesDatabase;

	static
	{
		sURIMatcher.addURI(AUTHORITY, BASE_PATH, SIMPLE);
		// # matches digits only, so an ID URI such as cachedscrobbles/5 always ends in a number,
		// which is what lets the id be pasted straight into a where clause.
		sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/#", ID);
	}

	@Override
	public boolean onCreate()
	{
		// Only the helper is built here; each operation below asks it for the writable database.
		this.cachedScrobblesDatabase = new CachedScrobblesSQLiteOpenHelper(this.getContext());
		return false;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		Cursor c = null;

		try
		{
			SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

			// check if the caller has requested a column which does not exist
			checkColumns(projection);

			queryBuilder.setTables("tblCachedScrobbles");
			// For an ID URI the builder ANDs the row restriction with the caller's selection, e.g.
			// cachedscrobbles/5 queries WHERE (_id=5) AND (selection).
			switch (sURIMatcher.match(uri))
			{
				case ID:
					queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
					break;
				case SIMPLE:
					break;
				default:
					throw new IllegalArgumentException("Unknown URI: " + uri);
			}

			c = queryBuilder.query(this.cachedScrobblesDatabase.getWritableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}
		catch(Exception e)
		{
			if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in CachedScrobblesContentProvider.query", e.getMessage(), e);
		}

		// Null here covers an unknown column, an unknown URI and a database error alike.
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		Uri rVal = null;

		try
		{
			switch (sURIMatcher.match(uri))
			{
				case SIMPLE:
					long id = this.cachedScrobblesDatabase.getWritableDatabase().insert("tblCachedScrobbles", null, values);
					getContext().getContentResolver().notifyChange(uri, null);
					// if insert failed, id will be -1
					if(id != -1)
					{
						// With id 7 this yields cachedscrobbles/7, an ID URI that query, update
						// and delete accept.
						rVal = Uri.withAppendedPath(CONTENT_URI, String.valueOf(id));
					}
					break;
				default:
					// An ID URI is refused for insert, so the caller gets null.
					throw new IllegalArgumentException("Unknown URI: " + uri);
			}
		}
		catch(Exception e)
		{
			if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in CachedScrobblesContentProvider.insert", e.getMessage(), e);
		}

		return rVal;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		int rowsDeleted = 0;

		try
		{
			SQLiteDatabase sqlDB = this.cachedScrobblesDatabase.getWritableDatabase();
			switch (sURIMatcher.match(uri))
			{
				case SIMPLE:
					// A null selection deletes every row in the table.
					rowsDeleted = sqlDB.delete("tblCachedScrobbles", selection, selectionArgs);
					break;
				case ID:
					rowsDeleted = sqlDB.delete("tblCachedScrobbles", idSelection(uri, selection), selectionArgs);
					break;
				default:
					throw new IllegalArgumentException("Unknown URI: " + uri);
			}
			// Notifies even when no row matched; an unknown URI throws before reaching here, so
			// nothing is notified.
			getContext().getContentResolver().notifyChange(uri, null);
		}
		catch(Exception e)
		{
			if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in CachedScrobblesContentProvider.delete", e.getMessage(), e);
		}

		// A failure also returns 0, the same as a selection that matched nothing.
		return rowsDeleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		int rowsUpdated = 0;

		try
		{
			SQLiteDatabase sqlDB = this.cachedScrobblesDatabase.getWritableDatabase();
			switch (sURIMatcher.match(uri))
			{
				case SIMPLE:
					rowsUpdated = sqlDB.update("tblCachedScrobbles", values, selection, selectionArgs);
					break;
				case ID:
					rowsUpdated = sqlDB.update("tblCachedScrobbles", values, idSelection(uri, selection), selectionArgs);
					break;
				default:
					throw new IllegalArgumentException("Unknown URI: " + uri);
			}
			getContext().getContentResolver().notifyChange(uri, null);
		}
		catch(Exception e)
		{
			if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in CachedScrobblesContentProvider.update", e.getMessage(), e);
		}

		return rowsUpdated;
	}

	/**
	 * The row id of cachedscrobbles/<number>, ANDed with the caller's selection when there is one.
	 */
	private static String idSelection(Uri uri, String selection)
	{
		// The id is inlined rather than bound as ?, so selectionArgs still line up with the
		// caller's own placeholders.
		String idWhere = "_id=" + uri.getLastPathSegment();
		// Example: cachedscrobbles/5 with selection x=? gives _id=5 and (x=?); the parentheses
		// keep an OR inside the caller's selection from escaping the id limit.
		return TextUtils.isEmpty(selection) ? idWhere : idWhere + " and (" + selection + ")";
	}

	private void checkColumns(String[] projection)
	{
		// A null projection asks for every column, so there is nothing to check.
		if (projection != null)
		{
			// Comparing sets ignores order and repeats, and an empty projection passes because an
			// empty set is contained in any set.
			HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(CachedScrobblesTable.availableColumns));
			if (!availableColumns.containsAll(requestedColumns))
			{
				throw new IllegalArgumentException("Unknown columns in projection");
			}
		}
	}
}
