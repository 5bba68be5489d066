/*
 * Serves the tblBookmarks table through a content provider at CONTENT_URI. It accepts two URI
 * forms: the whole collection, or one row picked by its numeric id. When the selection text
 * contains SELECT, query runs it as raw SQL, and when it contains UPDATE, update does the same.
 * Otherwise each operation builds its statement from the matched URI and adds an _id filter for
 * the id form. Each operation catches every exception, logs it and returns null or 0. The static
 * updateTrackInfo goes through the ContentResolver: it queries first, then passes a complete
 * UPDATE statement as the selection so that update takes its raw branch.
 */
package com.velbelor.mprtrial;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;

public class BookmarksContentProvider extends ContentProvider 
{
	/**
	 * CONTENT_URI and both matcher patterns are built from these two strings, so changing either
	 * one changes every URI the provider accepts.
	 */
	private static final String AUTHORITY = "com.velbelor.mprtrial.bookmarksprovider";
	private static final String BASE_PATH = "bookmarks";
	/**
	 * These two flags gate every Log.e and Log.i call in this class, including those in the static
	 * helper.
	 */
	private static boolean m_ERROR = true;	
	private static boolean m_INFO = true;
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);
	/**
	 * The match codes only need to differ from each other and from UriMatcher.NO_MATCH.
	 */
	private static final int ID = 20;
	private static final int SIMPLE = 10;
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	/**
	 * Created in onCreate; every operation calls getWritableDatabase on it.
	 */
	private BookmarksSQLiteOpenHelper bookmarksDatabase;
	
	static 
	{
	    sURIMatcher.addURI(AUTHORITY, BASE_PATH, SIMPLE);
	    sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/#", ID);
	}
		
	@Override
	public boolean onCreate() 
	{
		if(m_INFO) Log.i("com.velbelor.mprtrial:BookmarksContentProvider.onCreate", "onCreate");
		
		this.bookmarksDatabase = new BookmarksSQLiteOpenHelper(this.getContext());
		
		return false;
	}

	@Override
	public String getType(Uri uri) 
	{
		//no corresponding MIME type for our bookmarks URIs
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) 
	{
		/* 
		   This method returns data from a database-query on a content model as specified by the 
		   URI-Parameter. The optional parameters selection and selectionArgs specify which of the
		   entries of the selected data type are of interest. In addition, projection specifies which
		   attributes of the data model are returned. The result of the method is a Cursor object. 
		   A selection containing "SELECT" is run as a raw query instead.
		*/
		
		Cursor c = null;

		try
		{
			// The check is case-sensitive, so a lowercase "select" goes to the builder path. The
			// raw path skips the URI match and checkColumns, and it ignores projection and
			// sortOrder.
			if(selection != null && selection.contains("SELECT"))
			{
				c = this.bookmarksDatabase.getWritableDatabase().rawQuery(selection, selectionArgs);
				c.setNotificationUri(getContext().getContentResolver(), uri);
			}
			else
			{
				// Using SQLiteQueryBuilder instead of query() method
				SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
		
				// check if the caller has requested a column which does not exists
			    checkColumns(projection);
			    
				// Set the table
				queryBuilder.setTables("tblBookmarks");
				// An unknown URI throws into the catch below, so the caller receives null instead
				// of an exception.
				int uriType = sURIMatcher.match(uri);
				switch (uriType) 
				{
			    	case ID:
			    		// The segment is digits because of the matcher, so this becomes, for
			    		// example, _id=7. SQLiteQueryBuilder ANDs this clause with the caller's
			    		// selection.
			    		queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
			    		
			    		break;
			    	case SIMPLE:
			        // no filter
			    		break;
			    	default:
			    		throw new IllegalArgumentException("Unknown URI: " + uri);
				}
				
				SQLiteDatabase db = this.bookmarksDatabase.getWritableDatabase();
				c = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
				
				// make sure that potential listeners are getting notified
				c.setNotificationUri(getContext().getContentResolver(), uri);
			}
		}
		catch(Exception e)
		{
			// On any failure c is returned as null, so callers must check for it before use.
			if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in BookmarksContentProvider.query", e.getMessage(), e);
		}

		// return our Cursor
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) 
	{
		Uri rVal = null;
		
		try
		{		
			int uriType = sURIMatcher.match(uri);
		    SQLiteDatabase sqlDB = this.bookmarksDatabase.getWritableDatabase();
		    long id = 0;
		    
		    switch (uriType) 
		    {
		    	case SIMPLE:
			      
		    		// notifyChange below runs whether or not the insert succeeded.
		    		id = sqlDB.insert("tblBookmarks", null, values);
		    		
		    		// notify everyone subscribing to this URI
		    		getContext().getContentResolver().notifyChange(uri, null);
		    		
		    		// if insert failed, id will be -1
		    		if(id != -1)
		    		{
		    			rVal = Uri.withAppendedPath(CONTENT_URI, String.valueOf(id));
		    		}
		    		break;
		    	
		    	default:
		    		// Insert accepts only the collection URI; an id URI ends here and the method
		    		// returns null.
		    		throw new IllegalArgumentException("Unknown URI: " + uri);
		    }
		}
		catch(Exception e)
		{
			if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in BookmarksContentProvider.insert", e.getMessage(), e);
		}
		
		return rVal;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) 
	{
		int rowsDeleted = 0;

		try
		{
		    int uriType = sURIMatcher.match(uri);
		    SQLiteDatabase sqlDB = this.bookmarksDatabase.getWritableDatabase();
		    
		    switch (uriType) 
		    {
		    	case SIMPLE:
			      
		    		rowsDeleted = sqlDB.delete("tblBookmarks", selection, selectionArgs);
		    		break;
		    	
		    	case ID:
		      
		    		String id = uri.getLastPathSegment();
		      
		    		if (TextUtils.isEmpty(selection)) 
		    		{
		    			rowsDeleted = sqlDB.delete("tblBookmarks", "_id=" + id, null);
		    		} 
		    		else 
		    		{
		    			// The parentheses keep a selection that contains OR bound inside the id
		    			// filter: "_id=7 and (a=1 or b=2)" cannot reach rows other than 7.
		    			rowsDeleted = sqlDB.delete("tblBookmarks", "_id=" + id + " and (" + selection + ")", selectionArgs);
		    		}
		    		break;
		    	
		    	default:
		    		throw new IllegalArgumentException("Unknown URI: " + uri);
		    }
		    
		    // Listeners are notified even when zero rows were deleted. The notification is skipped
		    // only when an exception was thrown.
		    getContext().getContentResolver().notifyChange(uri, null);
		}
		catch(Exception e)
		{
			if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in BookmarksContentProvider.delete", e.getMessage(), e);
		}
		
		return rowsDeleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) 
	{
		int rowsUpdated = 0;
	    
		try
		{
			// On this branch values and the URI are ignored. Because execSQL reports no row count,
			// a successful statement always returns 1, however many rows it touched.
			if(selection != null && selection.contains("UPDATE"))
			{
				if(m_INFO) Log.i("com.velbelor.mprtrial:BookmarksContentProvider.update", "selection = " + selection);
				
				try
				{
					SQLiteDatabase db = this.bookmarksDatabase.getWritableDatabase();
					db.execSQL(selection);
					
					rowsUpdated=1;
					getContext().getContentResolver().notifyChange(uri, null);
				}
				catch(Exception ignored)
				{
					// a failing raw statement is logged and reported as 0 rows updated
					if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in BookmarksContentProvider.update", ignored.getMessage(), ignored);
				}
			}
			else
			{
				int uriType = sURIMatcher.match(uri);
			    SQLiteDatabase sqlDB = this.bookmarksDatabase.getWritableDatabase();
			    
			    switch (uriType) 
			    {
			    	case SIMPLE:
				      
			    		// On the collection URI, a null selection updates every row.
			    		rowsUpdated = sqlDB.update("tblBookmarks", values, selection, selectionArgs);
			    		break;
			    	
			    	case ID:
			      
					    String id = uri.getLastPathSegment();
					      
					    if (TextUtils.isEmpty(selection)) 
					    {
					    	rowsUpdated = sqlDB.update("tblBookmarks", values, "_id=" + id, null);
					    } 
					    else 
					    {
					    	rowsUpdated = sqlDB.update("tblBookmarks", values, "_id=" + id + " and (" + selection + ")", selectionArgs);
					    }
			    		break;
			    	
			    	default:
			    		throw new IllegalArgumentException("Unknown URI: " + uri);
			    }
				    
				getContext().getContentResolver().notifyChange(uri, null);
			}
		}
		catch(Exception e)
		{
			if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in BookmarksContentProvider.update", e.getMessage(), e);
		}
		
	    return rowsUpdated;
	}

	private void checkColumns(String[] projection) 
	{
	    // A null projection passes unchecked and the query then returns all columns. Duplicate
	    // names collapse in the set, and any name missing from BookmarksTable.availableColumns
	    // throws.
	    if (projection != null) 
	    {
	    	HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
	    	HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(BookmarksTable.availableColumns));

	    	// check if all columns which are requested are available
	    	if (!availableColumns.containsAll(requestedColumns)) 
	    	{
	    		throw new IllegalArgumentException("Unknown columns in projection");
	    	}
	    }
	}
	
	
	/**
	 * Renames the song, album and artist on matching bookmarks. The lookup by old song name only
	 * decides whether to run the update, and the update itself requires all three old values to
	 * match.
	 */
	public static void updateTrackInfo(Context context, String oldSongName, String oldAlbumName, String oldArtistName, String newSongName, String newAlbumName, String newArtistName)
	{
		Cursor cursor = null;
		
		try
		{
			if(m_INFO) Log.i("com.velbelor.mprtrial:BookmarksContentProvider.updateTrackInfo", "oldSongName = " + oldSongName);
			if(m_INFO) Log.i("com.velbelor.mprtrial:BookmarksContentProvider.updateTrackInfo", "oldAlbumName = " + oldAlbumName);
			if(m_INFO) Log.i("com.velbelor.mprtrial:BookmarksContentProvider.updateTrackInfo", "oldArtistName = " + oldArtistName);
			if(m_INFO) Log.i("com.velbelor.mprtrial:BookmarksContentProvider.updateTrackInfo", "newSongName = " + newSongName);
			if(m_INFO) Log.i("com.velbelor.mprtrial:BookmarksContentProvider.updateTrackInfo", "newAlbumName = " + newAlbumName);
			if(m_INFO) Log.i("com.velbelor.mprtrial:BookmarksContentProvider.updateTrackInfo", "newArtistName = " + newArtistName);
			
			Uri uri = BookmarksContentProvider.CONTENT_URI;
			String[] projection = new String[] { "BookmarkSongName", "BookmarkAlbumName", "BookmarkArtistName" };
			// sqlEscapeString wraps the value in single quotes and doubles any embedded quote, so
			// the name goes into the SQL as a literal.
			String selection = "BookmarkSongName = " + DatabaseUtils.sqlEscapeString(oldSongName);
			String[] selectionArgs = null;
			
			// Execute query
			cursor = context.getContentResolver().query(
					uri, 
					projection, 
					selection, 
					selectionArgs, 
					"BookmarkSongName ASC");
			
			// If the provider returned null, this call throws, and the catch below logs it.
			if(cursor.getCount() > 0)
			{	
				uri = BookmarksContentProvider.CONTENT_URI;
				int rowsUpdated = 0;
				cursor.moveToFirst();

			    // The statement text contains "UPDATE", which sends the provider's update to its
			    // raw execSQL branch. That is why values is passed as null.
			    String whereStr = "UPDATE tblBookmarks SET BookmarkSongName = " + DatabaseUtils.sqlEscapeString(newSongName);
			    whereStr += ", BookmarkAlbumName = " + DatabaseUtils.sqlEscapeString(newAlbumName);
			    whereStr += ", BookmarkArtistName = " + DatabaseUtils.sqlEscapeString(newArtistName);
			    whereStr += " WHERE BookmarkSongName = " + DatabaseUtils.sqlEscapeString(oldSongName);
			    whereStr += " AND BookmarkAlbumName = " + DatabaseUtils.sqlEscapeString(oldAlbumName);
			    whereStr += " AND BookmarkArtistName = " + DatabaseUtils.sqlEscapeString(oldArtistName);
			    
			    rowsUpdated = context.getContentResolver().update(uri, null, whereStr, null);
			    
			    // Through that branch the count is 1 on success and 0 on failure, not the number
			    // of changed rows.
			    if(m_INFO) Log.i("com.velbelor.mprtrial:BookmarksContentProvider.updateTrackInfo", "rowsUpdated = " + rowsUpdated);
			}
			else
			{
				if(m_INFO) Log.i("com.velbelor.mprtrial:BookmarksContentProvider.updateTrackInfo", "no bookmarks found to update");
			}
		}
		catch(Exception e)
		{
			if(m_ERROR) Log.e("com.velbelor.mprtrial:BookmarksContentProvider.updateTrackInfo", e.getMessage(), e);
		}
		finally
		{
			// The cursor is closed on every path, including when the update or the logging throws.
			if(cursor != null && cursor.isClosed() == false)
			{
				cursor.close();
			}
		}
	}
}
