/*
 * Serves the now-playing queue, stored in one SQLite table, through the standard content-provider
 * calls. It also adds static helpers that edit the queue through a ContentResolver. The helpers
 * move songs by shifting the sort-order column of neighbouring rows with raw UPDATE statements
 * passed as the selection, which update() runs as written, and then insert, delete or rewrite the
 * target row. query() likewise runs the selection as raw SQL when it contains SELECT. The query,
 * insert, bulk insert, delete and update methods catch and log exceptions, so callers get null or
 * zero instead of a thrown error.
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
import android.widget.Toast;

import java.util.Arrays;
import java.util.HashSet;

public class NowplayingContentProvider extends ContentProvider 
{
	// NowplayingContentProvider Constants
	private static boolean m_ERROR = true;
	private static boolean m_INFO = true;

	// database
	private NowplayingSQLiteOpenHelper nowplayingDatabase;
	
	// Used for the UriMatcher
	private static final int NOWPLAYING = 10;
	private static final int NOWPLAYING_ID = 20;
	/**
	 * The authority and path here must match the strings registered with the matcher below; every
	 * static helper addresses the whole table through this URI.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.velbelor.mprtrial.nowplayingprovider/nowplaying");
	
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static 
	{
		sURIMatcher.addURI("com.velbelor.mprtrial.nowplayingprovider", "nowplaying", NOWPLAYING);
		// The # wildcard accepts digits only. The number in such a URI is later compared with the
		// song id column, not with _id.
		sURIMatcher.addURI("com.velbelor.mprtrial.nowplayingprovider", "nowplaying/#", NOWPLAYING_ID);
	}

	@Override
	public boolean onCreate() 
	{
		if (m_INFO) Log.i("com.velbelor.mprtrial:NowplayingContentProvider.onCreate", "onCreate");
		// Only the helper is built here; the database file is opened, or created through the
		// helper's onCreate, on the first getWritableDatabase call in a provider method.
		nowplayingDatabase = new NowplayingSQLiteOpenHelper(getContext());
		return false;
	}

	@Override
	public String getType(Uri uri) 
	{
		return null;
	}

	/**
	 * Returns a cursor over the table. It returns null when anything throws, including an unknown
	 * URI or a projection column outside availableColumns.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,	String sortOrder) 
	{
	    Cursor cursor = null;
        
        try
        {
	        // The test is case-sensitive and looks anywhere in the string. Any selection
	        // containing uppercase SELECT is executed as a complete statement with its args,
	        // ignoring the URI, projection and sort order, and the resulting cursor gets no
	        // notification URI.
	        if (selection != null && selection.contains("SELECT"))
	        {
		        // check if selection parameter contains a select statement and if so, bypass normal processing of this query and just run the statement as is
	            SQLiteDatabase db = nowplayingDatabase.getWritableDatabase();
				cursor = db.rawQuery(selection, selectionArgs);
	        }
	        else
	        {
	    		// Using SQLiteQueryBuilder instead of query() method
	    		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
	
	    		// Check if the caller has requested a column which does not exists
	    		checkColumns(projection);
	
	    		// Set the table
	    		queryBuilder.setTables(NowplayingTable.NOWPLAYING_TABLE);
	
	    		int uriType = sURIMatcher.match(uri);
	    		switch(uriType) 
	    		{
	    			case NOWPLAYING:
	    				break;
	    				
	    			// SQLiteQueryBuilder joins this clause to the caller's selection with AND. For
	    			// example, nowplaying/42 with selection "title = ?" returns rows where both
	    			// conditions hold.
	    			case NOWPLAYING_ID:
	    				// Adding the ID to the original query
	    				queryBuilder.appendWhere(NowplayingTable.COLUMN_NOWPLAYINGSONGID + "=" + uri.getLastPathSegment());
	    		        break;
	    				
	    			default: throw new IllegalArgumentException("Unknown URI: " + uri);
	    		}
	
	    		SQLiteDatabase db = nowplayingDatabase.getWritableDatabase();
	    		cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	    		
	    		// make sure that potential listeners are getting notified
	    		cursor.setNotificationUri(getContext().getContentResolver(), uri);
	        }
        }
        catch (Exception e)
        {
        	// The cursor is still null here, so callers receive null rather than an exception.
        	if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in NowplayingContentProvider.query", e.getMessage(), e);
        }
		return cursor;
	}

	/**
	 * Only the bare table URI is accepted. The returned URI is the relative "nowplaying/<rowid>",
	 * not one built from CONTENT_URI, or null if the row was not stored or anything threw.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) 
	{
	    Uri retUri = null;
        
        try
        {
		    int uriType = sURIMatcher.match(uri);
		    long id = 0;
		    SQLiteDatabase sqlDB = nowplayingDatabase.getWritableDatabase();
	
		    switch(uriType) 
		    {
			    case NOWPLAYING:
				    id = sqlDB.insert(NowplayingTable.NOWPLAYING_TABLE, null, values);
				    getContext().getContentResolver().notifyChange(uri, null);
	                // SQLiteDatabase.insert returns -1 when the row is rejected, for example when
	                // title, album or artist is missing, since those columns are NOT NULL.
	                if (id != -1) retUri = Uri.parse("nowplaying" + "/" + id);
				    break;
				    
	            default: throw new IllegalArgumentException("Unknown URI: " + uri);
		    }
        }
        catch (Exception e)
        {
        	if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in NowplayingContentProvider.insert", e.getMessage(), e);
        }

		return retUri;
	}
	
	/**
	 * Writes every non-null entry through one reusable prepared insert inside a single
	 * transaction. Synchronous writes and locking are switched off for the batch, and the
	 * transaction commits only if the loop finishes. Returns 0 when any bind or execute throws.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) 
	{
		DatabaseUtils.InsertHelper ih = null;
		int numInserted = 0; 
        SQLiteDatabase sqlDB = null;
        // The start time is passed to endBulkInsert, which logs the elapsed milliseconds.
        long startTime = System.currentTimeMillis();
		
		try
		{
		    int uriType = sURIMatcher.match(uri);
		    sqlDB = nowplayingDatabase.getWritableDatabase();
		    switch (uriType) 
		    {
		    case NOWPLAYING:
		    	// do the following to speed up inserts into sqlite
		    	sqlDB.execSQL("PRAGMA synchronous=OFF");
		    	sqlDB.setLockingEnabled(false);
		    	
		    	// The transaction and the changed settings are undone in endBulkInsert, which runs
		    	// in the finally block below.
		    	sqlDB.beginTransaction();
		    	
				// set up the insert helper for efficiency
				ih = new DatabaseUtils.InsertHelper(sqlDB, NowplayingTable.NOWPLAYING_TABLE);
		    	
	            break;
	            
	        default: throw new IllegalArgumentException("Unknown URI: " + uri);
		    }
	        
	        try
            {
		        // numInserted doubles as the loop index, so it also counts skipped null slots. On
		        // success it equals values.length.
		        for (numInserted = 0; numInserted < values.length; numInserted++)
		        {
		        	if (values[numInserted] != null)
		        	{
		        		// Only these seven columns are bound, so _id is assigned by the table's
		        		// autoincrement key. An exception from any bind or execute aborts the
		        		// whole batch.
		        		ih.prepareForInsert();
		        		ih.bind(ih.getColumnIndex(NowplayingTable.COLUMN_NOWPLAYINGSONGID),values[numInserted].getAsLong(NowplayingTable.COLUMN_NOWPLAYINGSONGID));
		        		ih.bind(ih.getColumnIndex(NowplayingTable.COLUMN_TITLE),values[numInserted].getAsString(NowplayingTable.COLUMN_TITLE));
		        		ih.bind(ih.getColumnIndex(NowplayingTable.COLUMN_ALBUM),values[numInserted].getAsString(NowplayingTable.COLUMN_ALBUM));
		        		ih.bind(ih.getColumnIndex(NowplayingTable.COLUMN_ARTIST),values[numInserted].getAsString(NowplayingTable.COLUMN_ARTIST));
		        		ih.bind(ih.getColumnIndex(NowplayingTable.COLUMN_ALBUM_ID),values[numInserted].getAsLong(NowplayingTable.COLUMN_ALBUM_ID));
		        		ih.bind(ih.getColumnIndex(NowplayingTable.COLUMN_ARTIST_ID),values[numInserted].getAsLong(NowplayingTable.COLUMN_ARTIST_ID));
		        		ih.bind(ih.getColumnIndex(NowplayingTable.COLUMN_NOWPLAYINGSORTORDER),values[numInserted].getAsInteger(NowplayingTable.COLUMN_NOWPLAYINGSORTORDER));
		        		ih.execute();
		        	}
		        }
		        
		        // Marking success is what lets endTransaction commit; without it every row of the
		        // batch is rolled back.
		        sqlDB.setTransactionSuccessful();
		        getContext().getContentResolver().notifyChange(uri, null);
            }
            catch (Exception e)
            {
            	if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in NowplayingContentProvider.bulkInsert", e.getMessage(), e);
            	// Zero tells callers such as addToQueue that the batch was not committed.
            	numInserted = 0;
            }
            finally
            {
            	endBulkInsert(sqlDB, ih, startTime);
            }
		}
		catch (Exception e)
        {
        	// Reached for failures raised before the inner block, such as an unknown URI.
        	if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in NowplayingContentProvider.bulkInsert", e.getMessage(), e);
        	endBulkInsert(sqlDB, ih, startTime);
        }		

        return numInserted;
	}

	/**
	 * Ends the transaction, committing only if it was marked successful. It then restores locking
	 * and synchronous=NORMAL for later writes, closes the insert helper and logs the elapsed time.
	 * Either argument may be null when setup failed early.
	 */
	private static void endBulkInsert(SQLiteDatabase sqlDB, DatabaseUtils.InsertHelper ih, long startTime) 
	{
		if (sqlDB != null)
		{
			sqlDB.endTransaction();
		    sqlDB.setLockingEnabled(true);
		    sqlDB.execSQL("PRAGMA synchronous=NORMAL");
		}
		
		if (ih != null) {
	          ih.close();
		}
		
		long endtime = System.currentTimeMillis();
		if (m_INFO) Log.i("com.velbelor.mprtrial:NowplayingContentProvider.bulkInsert", "Time to insert Members: " + String.valueOf(endtime - startTime));
    }

	/**
	 * Deletes either by free selection on the table URI or by song id on nowplaying/<n>. Returns
	 * the row count, or 0 if anything threw.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) 
	{
		int rowsDeleted = 0;
		
		try
        {
		    int uriType = sURIMatcher.match(uri);
		    SQLiteDatabase sqlDB = nowplayingDatabase.getWritableDatabase();
		    switch(uriType) 
		    {
		    	case NOWPLAYING:
		    		rowsDeleted = sqlDB.delete(NowplayingTable.NOWPLAYING_TABLE, selection, selectionArgs);
		    		break;
		    		
		    	case NOWPLAYING_ID:
		    		String id = uri.getLastPathSegment();
		    		// With no extra selection, the args are dropped. Otherwise the caller's
		    		// selection is wrapped in parentheses so an OR inside it cannot widen the
		    		// match; for example, nowplaying/7 with "a=1 or b=2" becomes
		    		// "NowPlayingSongId=7 and (a=1 or b=2)".
		    		if (TextUtils.isEmpty(selection)) 
		    		{
		    			rowsDeleted = sqlDB.delete(NowplayingTable.NOWPLAYING_TABLE,
		    					NowplayingTable.COLUMN_NOWPLAYINGSONGID + "=" + id, null);
		    		} 
		    		else 
		    		{
		    			rowsDeleted = sqlDB.delete(NowplayingTable.NOWPLAYING_TABLE,
		    					NowplayingTable.COLUMN_NOWPLAYINGSONGID + "=" + id + " and (" + selection + ")", selectionArgs);
		    	    }
		    		break;
		    		
		    		default: throw new IllegalArgumentException("Unknown URI: " + uri);
		    }
		    
		    // An unknown URI throws before this point, so no change is announced for it.
		    getContext().getContentResolver().notifyChange(uri, null);
        }
		catch (Exception e)
        {
        	if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in NowplayingContentProvider.delete", e.getMessage(), e);
        }


	    return rowsDeleted;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) 
	{
		int rowsUpdated = 0;
		
		try
        {
	        // The test is case-sensitive and looks anywhere in the string. Any selection
	        // containing uppercase UPDATE is run as a whole statement, values and the URI type are
	        // ignored, and the URI is used only for the change notification.
	        if (selection != null && selection.contains("UPDATE"))
	        {
		        // check if selection parameter contains an update statement and if so, bypass normal processing of this query and just run the statement as is
		        if (m_INFO) Log.i("com.velbelor.mprtrial:NowplayingContentProvider.update", "selection = " + selection);
		        try
		        {
			        SQLiteDatabase db = nowplayingDatabase.getWritableDatabase();
			        // The static helpers pass null args, which become an empty array here.
			        // addToQueue's rollback passes real values for its ? placeholders.
			        db.execSQL(selection, selectionArgs == null ? new String[0] : selectionArgs);
			        // execSQL reports no row count, so any statement that runs without throwing is
			        // reported as 1 row, even if it touched none. The helpers' rowsUpdated <= 0
			        // checks therefore detect only a statement that threw.
			        rowsUpdated = 1;
			        getContext().getContentResolver().notifyChange(uri, null);
		        }
		        catch (Exception e)
		        {
		        	// failures of the raw statement are logged and reported as zero rows
		        	if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in NowplayingContentProvider.update", e.getMessage(), e);
		        }
	        }
	        else
	        {
		    	int uriType = sURIMatcher.match(uri);
		    	SQLiteDatabase sqlDB = nowplayingDatabase.getWritableDatabase();
		    	switch(uriType) 
		    	{
		    		case NOWPLAYING:
		    			rowsUpdated = sqlDB.update(NowplayingTable.NOWPLAYING_TABLE, values, selection, selectionArgs);
		    			break;
		    			
		    		case NOWPLAYING_ID:
		    			String id = uri.getLastPathSegment();
		    			// The same rule as in delete applies: the caller's selection is
		    			// parenthesised and ANDed with the song id, or dropped along with its args
		    			// when empty.
		    			if (TextUtils.isEmpty(selection)) 
		    			{
		    				rowsUpdated = sqlDB.update(NowplayingTable.NOWPLAYING_TABLE, values,
		    						NowplayingTable.COLUMN_NOWPLAYINGSONGID + "=" + id, null);
		    		    } 
		    			else 
		    			{
		    				rowsUpdated = sqlDB.update(NowplayingTable.NOWPLAYING_TABLE, values,
		    						NowplayingTable.COLUMN_NOWPLAYINGSONGID + "=" + id + " and (" + selection + ")",selectionArgs);
		    		    }
		    			break;
		    			
		    		default: throw new IllegalArgumentException("Unknown URI: " + uri);
		    	}
		    	
		    	getContext().getContentResolver().notifyChange(uri, null);
	        }
        }
		catch (Exception e)
        {
        	if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in NowplayingContentProvider.update", e.getMessage(), e);
        }
		
		return rowsUpdated;
	}

	/**
	 * Throws IllegalArgumentException if the projection names any column absent from
	 * availableColumns; for example, {"title", "genre"} fails on genre. A null projection, meaning
	 * all columns, passes, and duplicate names are harmless because both sides become sets.
	 */
	private void checkColumns(String[] projection) 
	{
		String[] available = NowplayingTable.availableColumns;
		if (projection != null) 
		{
			HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
			HashSet<String> availableColumns = new HashSet<String>(java.util.Arrays.asList(available));
			// Check if all columns which are requested are available
			if (!availableColumns.containsAll(requestedColumns))
			{
				throw new IllegalArgumentException("Unknown columns in projection");
		    }
        }
	}
	
	/**
	 * Moves the row at sort order from to sort order to, then shifts the rows in between by one,
	 * using two raw UPDATE statements sent through update(). rowId must be the moving row's _id,
	 * because the second statement excludes that row by this column. Sort orders are expected to
	 * be unique, since the first statement matches on the old order alone. Failures are logged and
	 * shown as a short toast.
	 */
	public static void reorderNowPlayingList(Context context, long rowId, int from, int to) 
	{
		try
		{
			Uri uri;
			String whereStr;
	
			// update the row to its new position
			uri = CONTENT_URI;
			whereStr = "UPDATE " + NowplayingTable.NOWPLAYING_TABLE + " SET " + NowplayingTable.COLUMN_NOWPLAYINGSORTORDER + " = " + to;
			whereStr += " WHERE " + NowplayingTable.COLUMN_NOWPLAYINGSORTORDER + " = " + from;
	        int rowsUpdated = context.getContentResolver().update(uri, null, whereStr, null);
	        if (rowsUpdated <= 0)
	        {
	        	throw new Exception("update #1 rowsUpdated = 0");
	        }
	
			// update the rest of the rows
	        if (from < to)
	        {
	    		// subtract one from any rows that lie between from and to
				uri = CONTENT_URI;
				// For example, with orders 1 to 6 and the row at 2 moved to 5, the first statement
				// gives it 5 and this one lowers the old 3, 4 and 5 to 2, 3 and 4.
				whereStr = "UPDATE " + NowplayingTable.NOWPLAYING_TABLE + " SET " + NowplayingTable.COLUMN_NOWPLAYINGSORTORDER + " = " + NowplayingTable.COLUMN_NOWPLAYINGSORTORDER + " - 1";
				whereStr += " WHERE " + NowplayingTable.COLUMN_NOWPLAYINGSORTORDER + " <= " + to;
				whereStr += " AND " + NowplayingTable.COLUMN_NOWPLAYINGSORTORDER + " >= " + from;
				whereStr += " AND " + NowplayingTable.COLUMN_ID + " <> " + rowId;
	        }
	        else
	        {
	    		// add one to any rows that lie between from and to
				uri = CONTENT_URI;
				// For example, moving from 5 to 2 gives the row 2 and raises the old 2, 3 and 4 to
				// 3, 4 and 5. When from equals to, only the excluded row lies in the range.
				whereStr = "UPDATE " + NowplayingTable.NOWPLAYING_TABLE + " SET " + NowplayingTable.COLUMN_NOWPLAYINGSORTORDER + " = " + NowplayingTable.COLUMN_NOWPLAYINGSORTORDER + " + 1";
				whereStr += " WHERE " + NowplayingTable.COLUMN_NOWPLAYINGSORTORDER + " <= " + from;
				whereStr += " AND " + NowplayingTable.COLUMN_NOWPLAYINGSORTORDER + " >= " + to;
				whereStr += " AND " + NowplayingTable.COLUMN_ID + " <> " + rowId;
	        }
	        
	        rowsUpdated = context.getContentResolver().update(uri, null, whereStr, null);
	        if (rowsUpdated <= 0)
	        {
	        	throw new Exception("update #2 rowsUpdated = 0");
	        }
		}
        catch (Exception e)
        {
        	if (m_ERROR) Log.e("com.velbelor.mprtrial:NowplayingContextProvider.reorderNowPlayingList", e.getMessage(), e);
        	Toast.makeText(context, R.string.unable_to_reorder_nowplaying_list, Toast.LENGTH_SHORT).show();
        }
	}
	
	/**
	 * Deletes the song from the queue and lowers by one the sort order of every row after its
	 * position. For example, with orders 1 to 5 and the song at 3, its row goes and the old 4 and
	 * 5 become 3 and 4. Errors, including a song not in the queue, are logged and shown as a
	 * toast.
	 */
	public static void removeFromQueue(Context context, long songId) 
	{
		Cursor cursor = null;
		String[] projection;
		String sortOrder;
		long rowId;
		String whereStr;
		String where;
		
		try
		{
	        Uri uri = CONTENT_URI;
	        
	        // obtain the sort order for the current song
	        projection = new String[] { NowplayingTable.COLUMN_NOWPLAYINGSORTORDER, NowplayingTable.COLUMN_NOWPLAYINGSONGID };
	        sortOrder = NowplayingTable.COLUMN_NOWPLAYINGSORTORDER + " ASC";
	        where = NowplayingTable.COLUMN_NOWPLAYINGSONGID + " = " + songId;
	        cursor = context.getContentResolver().query(uri, projection, where, null, sortOrder);
	        if (cursor.getCount() <= 0)
	        {
	        	throw new Exception("unable to locate sort order for song id = " + songId);
	        }
	        cursor.moveToFirst();
	        // rowId receives the sort-order value. With the ascending sort, the lowest order is
	        // used if the song id is queued more than once, while the delete below removes every
	        // row carrying that id.
	        rowId = cursor.getLong(cursor.getColumnIndexOrThrow(NowplayingTable.COLUMN_NOWPLAYINGSORTORDER));
	        
	        // first delete the current row
            int rowsDeleted = context.getContentResolver().delete(CONTENT_URI, NowplayingTable.COLUMN_NOWPLAYINGSONGID + " = " + songId, null);
            if (rowsDeleted <= 0)
	        {
	        	throw new Exception("delete rowsDeleted = 0");
	        }
	        
	        // next update any songs that follow the current one to reduce their sort orders by 1
			uri = CONTENT_URI;
			whereStr = "UPDATE " + NowplayingTable.NOWPLAYING_TABLE + " SET " + NowplayingTable.COLUMN_NOWPLAYINGSORTORDER + " = " + NowplayingTable.COLUMN_NOWPLAYINGSORTORDER + " - 1";
			whereStr += " WHERE " + NowplayingTable.COLUMN_NOWPLAYINGSORTORDER + " > " + rowId;
			int rowsUpdated = context.getContentResolver().update(uri, null, whereStr, null);
	        if (rowsUpdated <= 0)
	        {
	        	throw new Exception("update rowsUpdated = 0");
	        }
		}
        catch (Exception e)
        {
        	if (m_ERROR) Log.e("com.velbelor.mprtrial:NowplayingContextProvider.removeFromQueue", e.getMessage(), e);
        	Toast.makeText(context, R.string.unable_to_remove_from_queue, Toast.LENGTH_SHORT).show();
        }
		finally
		{
			// Closing in finally also covers the paths that throw after the query.
			if (cursor != null)
			{
				if (!cursor.isClosed()) {cursor.close();}
				cursor = null;
			}
		}
		
		return;
	}

	/**
	 * Replaces the title on every queue row with this song id. sqlEscapeString wraps the name in
	 * single quotes and doubles any embedded quotes so it can be inlined into the raw UPDATE.
	 * Returns quietly if the song is not queued; failures are only logged, with no toast.
	 */
	public static void updateSongName(Context context, long songId, String songName) 
	{
		Cursor cursor = null;
        String sortOrder;
        String where;
        long currentSongId = 0;
        String[] projection;
        String whereStr = "";
		
		try
		{
	        Uri uri = CONTENT_URI;
	        
        	// look up the row of the song
        	projection = new String[] { NowplayingTable.COLUMN_NOWPLAYINGSORTORDER, NowplayingTable.COLUMN_NOWPLAYINGSONGID, NowplayingTable.COLUMN_TITLE };
        	sortOrder = NowplayingTable.COLUMN_NOWPLAYINGSORTORDER + " ASC";
        	where = NowplayingTable.COLUMN_NOWPLAYINGSONGID + " = " + songId;
        	cursor = context.getContentResolver().query(uri, projection, where, null, sortOrder);
        	// The early return still runs the finally block, which closes the cursor.
        	if (cursor.getCount() <= 0) return;
	        cursor.moveToFirst();
	        currentSongId = cursor.getLong(cursor.getColumnIndexOrThrow(NowplayingTable.COLUMN_NOWPLAYINGSONGID));
	        
			// update the title
			whereStr = "UPDATE " + NowplayingTable.NOWPLAYING_TABLE + " SET " + NowplayingTable.COLUMN_TITLE + " = " + DatabaseUtils.sqlEscapeString(songName);
			whereStr += " WHERE " + NowplayingTable.COLUMN_NOWPLAYINGSONGID + " = " + currentSongId;
	        
	        int rowsUpdated = context.getContentResolver().update(uri, null, whereStr, null);
	        if (rowsUpdated <= 0)
	        {
	        	throw new Exception("update rowsUpdated = 0");
	        }
		}
        catch (Exception e)
        {
        	if (m_ERROR) Log.e("com.velbelor.mprtrial:NowplayingContextProvider.updateSongName", e.getMessage(), e);
        }
		finally
		{
			if (cursor != null)
			{
				if (!cursor.isClosed()) {cursor.close();}
				cursor = null;
			}
		}
		
		return;
	}
	
	/**
	 * Follows the same lookup, raw UPDATE and cleanup sequence as updateSongName, writing the
	 * album column; a missing song returns quietly.
	 */
	public static void updateAlbumName(Context context, long songId, String albumName) 
	{
		Cursor cursor = null;
        String sortOrder;
        String where;
        long currentSongId = 0;
        String[] projection;
        String whereStr = "";
		
		try
		{
	        Uri uri = CONTENT_URI;
	        
        	// look up the row of the song
        	projection = new String[] { NowplayingTable.COLUMN_NOWPLAYINGSORTORDER, NowplayingTable.COLUMN_NOWPLAYINGSONGID, NowplayingTable.COLUMN_ALBUM };
        	sortOrder = NowplayingTable.COLUMN_NOWPLAYINGSORTORDER + " ASC";
        	where = NowplayingTable.COLUMN_NOWPLAYINGSONGID + " = " + songId;
        	cursor = context.getContentResolver().query(uri, projection, where, null, sortOrder);
        	if (cursor.getCount() <= 0) return;
	        cursor.moveToFirst();
	        currentSongId = cursor.getLong(cursor.getColumnIndexOrThrow(NowplayingTable.COLUMN_NOWPLAYINGSONGID));
	        
			// update the album
			whereStr = "UPDATE " + NowplayingTable.NOWPLAYING_TABLE + " SET " + NowplayingTable.COLUMN_ALBUM + " = " + DatabaseUtils.sqlEscapeString(albumName);
			whereStr += " WHERE " + NowplayingTable.COLUMN_NOWPLAYINGSONGID + " = " + currentSongId;
	        
	        int rowsUpdated = context.getContentResolver().update(uri, null, whereStr, null);
	        if (rowsUpdated <= 0)
	        {
	        	throw new Exception("update rowsUpdated = 0");
	        }
		}
        catch (Exception e)
        {
        	if (m_ERROR) Log.e("com.velbelor.mprtrial:NowplayingContextProvider.updateAlbumName", e.getMessage(), e);
        }
		finally
		{
			if (cursor != null)
			{
				if (!cursor.isClosed()) {cursor.close();}
				cursor = null;
			}
		}
		
		return;
	}

	/**
	 * Follows the same lookup, raw UPDATE and cleanup sequence as updateSongName, writing the
	 * artist column; a missing song returns quietly.
	 */
	public static void updateArtistName(Context context, long songId, String artistName) 
	{
		Cursor cursor = null;
        String sortOrder;
        String where;
        long currentSongId = 0;
        String[] projection;
        String whereStr = "";
		
		try
		{
	        Uri uri = CONTENT_URI;
	        
        	// look up the row of the song
        	projection = new String[] { NowplayingTable.COLUMN_NOWPLAYINGSORTORDER, NowplayingTable.COLUMN_NOWPLAYINGSONGID, NowplayingTable.COLUMN_ARTIST };
        	sortOrder = NowplayingTable.COLUMN_NOWPLAYINGSORTORDER + " ASC";
        	where = NowplayingTable.COLUMN_NOWPLAYINGSONGID + " = " + songId;
        	cursor = context.getContentResolver().query(uri, projection, where, null, sortOrder);
        	if (cursor.getCount() <= 0) return;
	        cursor.moveToFirst();
	        currentSongId = cursor.getLong(cursor.getColumnIndexOrThrow(NowplayingTable.COLUMN_NOWPLAYINGSONGID));
	        
			// update the artist
			whereStr = "UPDATE " + NowplayingTable.NOWPLAYING_TABLE + " SET " + NowplayingTable.COLUMN_ARTIST + " = " + DatabaseUtils.sqlEscapeString(artistName);
			whereStr += " WHERE " + NowplayingTable.COLUMN_NOWPLAYINGSONGID + " = " + currentSongId;
	        
	        int rowsUpdated = context.getContentResolver().update(uri, null, whereStr, null);
	        if (rowsUpdated <= 0)
	        {
	        	throw new Exception("update rowsUpdated = 0");
	        }
		}
        catch (Exception e)
        {
        	if (m_ERROR) Log.e("com.velbelor.mprtrial:NowplayingContextProvider.updateArtistName", e.getMessage(), e);
        }
		finally
		{
			if (cursor != null)
			{
				if (!cursor.isClosed()) {cursor.close();}
				cursor = null;
			}
		}
		
		return;
	}

	/**
	 * Insert some songs into the nowplaying list right after the given song
	 * @param songIds the songs to insert
	 * @param currentSongId the song after which they are inserted
	 */
	public static void addToQueue(Context context, SongInfo[] songIds, long currentSongId) 
	{
        Cursor cursor = null;
        String[] projection;
        String sortOrder;
        String where;
        long rowId;
        String whereStr = "";

        try
        {
	        Uri uri = CONTENT_URI;
	        
	        // obtain the sort order for the current song
	        projection = new String[] { NowplayingTable.COLUMN_NOWPLAYINGSORTORDER, NowplayingTable.COLUMN_NOWPLAYINGSONGID };
	        sortOrder = NowplayingTable.COLUMN_NOWPLAYINGSORTORDER + " ASC";
	        where = NowplayingTable.COLUMN_NOWPLAYINGSONGID + " = " + currentSongId;
	        cursor = context.getContentResolver().query(uri, projection, where, null, sortOrder);
	        if (cursor.getCount() <= 0)
	        {
	        	throw new Exception("unable to locate sort order for song id = " + currentSongId);
	        }
	        cursor.moveToFirst();
	        // rowId holds the current song's sort order, not a row id; the new songs take the
	        // positions directly after it.
	        rowId = cursor.getLong(cursor.getColumnIndexOrThrow(NowplayingTable.COLUMN_NOWPLAYINGSORTORDER));
	        
	        // update all songs that follow the current one to increase their sort orders by the number of songs in the list
			whereStr = "UPDATE " + NowplayingTable.NOWPLAYING_TABLE + " SET " + NowplayingTable.COLUMN_NOWPLAYINGSORTORDER + " = " + NowplayingTable.COLUMN_NOWPLAYINGSORTORDER + " + " + songIds.length;
			// The following rows are shifted before the insert so the new orders cannot collide
			// with existing ones.
			whereStr += " WHERE " + NowplayingTable.COLUMN_NOWPLAYINGSORTORDER + " > " + rowId;
			int rowsUpdated = context.getContentResolver().update(uri, null, whereStr, null);
	        if (rowsUpdated <= 0)
	        {
	        	throw new Exception("update rowsUpdated = 0");
	        }
	        
	        // next insert these songs into the nowplaying list
	        ContentValues[] values = new ContentValues[songIds.length];
	        for (int i = 0; i < values.length; i++)
	        {
		        // Add the song to the nowplaying list
		        values[i] = new ContentValues();
		        values[i].put(NowplayingTable.COLUMN_NOWPLAYINGSONGID, Long.valueOf(songIds[i].songId));
		        values[i].put(NowplayingTable.COLUMN_ALBUM_ID, Long.valueOf(songIds[i].albumId));
		        values[i].put(NowplayingTable.COLUMN_ARTIST_ID, Long.valueOf(songIds[i].artistId));
		        values[i].put(NowplayingTable.COLUMN_TITLE, songIds[i].songName);
		        values[i].put(NowplayingTable.COLUMN_ALBUM, songIds[i].albumName);
		        values[i].put(NowplayingTable.COLUMN_ARTIST, songIds[i].artistName);
		        // For example, with the current song at 5 and three songs queued, the later rows
		        // move up by 3 (6 becomes 9) and the new rows get 6, 7 and 8.
		        values[i].put(NowplayingTable.COLUMN_NOWPLAYINGSORTORDER, Long.valueOf(i + rowId + 1));
	        }

	        // bulkInsert returns 0 when its batch was rolled back, and also for an empty songIds
	        // array. Then only the shift above needs undoing.
	        int rowsInserted = context.getContentResolver().bulkInsert(uri, values);
	        if (rowsInserted <= 0)
	        {
	        	// restore the sort orders of the songs that follow the current one
				whereStr = "UPDATE " + NowplayingTable.NOWPLAYING_TABLE + " SET " + NowplayingTable.COLUMN_NOWPLAYINGSORTORDER + " = " + NowplayingTable.COLUMN_NOWPLAYINGSORTORDER + " - ?";
				// The undo subtracts the same count from rows now above rowId plus the count; in
				// the example above, 9 goes back to 6. The numbers are bound to the ? placeholders
				// by update()'s raw path.
				whereStr += " WHERE " + NowplayingTable.COLUMN_NOWPLAYINGSORTORDER + " > ?";
				context.getContentResolver().update(uri, null, whereStr, new String[] { String.valueOf(songIds.length), String.valueOf(rowId + songIds.length) });
	        	throw new Exception("insert rowsInserted = 0");
	        }
        }
        catch (Exception e)
        {
        	if (m_ERROR) Log.e("com.velbelor.mprtrial:NowplayingContextProvider.addToQueue", e.getMessage(), e);
        	// Every failure, whether the song lookup, the shift or the insert, ends here with a
        	// log entry and a short toast.
        	Toast.makeText(context, R.string.unable_to_add_selections_to_queue, Toast.LENGTH_SHORT).show();
        }
        finally
		{
			if (cursor != null)
			{
				if (!cursor.isClosed()) {cursor.close();}
				cursor = null;
			}
		}
		
		return;
	}
}
