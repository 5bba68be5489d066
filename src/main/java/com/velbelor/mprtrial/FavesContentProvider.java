/*
 * Exposes the tblFaves table of the database opened through FavesSQLiteOpenHelper behind a content
 * URI, with query, insert, update and delete, plus a static helper that rewrites stored song
 * favourites after their names change. The UriMatcher sorts each URI into the whole table or one
 * row by numeric _id; the one-row form adds an _id condition to the caller's selection. Query,
 * insert, update and delete each catch their own exceptions, log them when m_ERROR is set, and
 * return null or 0 instead of throwing. Successful writes notify the content resolver for the
 * given URI, and query registers its cursor on that URI, so observers can reload.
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

import org.json.JSONObject;

public class FavesContentProvider extends ContentProvider {

  private FavesSQLiteOpenHelper favesDatabase;
  // used for the UriMatcher
  private static final int SONGS = 10;
  private static final int SONG_ID = 20;

  private static final String AUTHORITY = "com.velbelor.mprtrial.favesprovider";
  private static final String BASE_PATH = "faves";
  /**
   * Base URI clients pass for the whole table; insert appends the new row id to it.
   */
  public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);

  private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
  static {
    // "#" matches only digits, so a SONG_ID URI always ends in a number, which the row cases place
    // directly into "_id=" clauses.
    sURIMatcher.addURI(AUTHORITY, BASE_PATH, SONGS);
    sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/#", SONG_ID);
  }


  /**
   * m_INFO gates only the logging in updateSongFaves; m_ERROR gates the error log in every catch
   * block.
   */
  private static boolean m_INFO = true;
  private static boolean m_ERROR = true;


  @Override
  public boolean onCreate() {
    // Only the helper is constructed here; each operation opens the database through
    // getWritableDatabase when it runs.
    favesDatabase = new FavesSQLiteOpenHelper(getContext());
    return false;
  }


  @Override
  public String getType(Uri uri) {
    return null;
  }


  /**
   * Returns null rather than throwing for an unknown URI, a rejected projection or a database
   * error, because the exceptions raised inside are caught below. Callers must check for null.
   */
  @Override
  public Cursor query(Uri uri, String[] projection, String selection,
      String[] selectionArgs, String sortOrder) {

    Cursor cursor = null;

    try {
 
      // Using SQLiteQueryBuilder instead of query() method
      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
 
      // Check if the caller has requested a column which does not exist
      checkColumns(projection);
 
      // Set the table
      queryBuilder.setTables("tblFaves");
 
      // For SONG_ID, the builder combines the appended _id term with any caller selection using
      // AND, so faves/5 reads at most one row.
      int uriType = sURIMatcher.match(uri);
      switch (uriType) {
      case SONGS:
        break;
        
      case SONG_ID:
        // Adding the ID to the original query
        queryBuilder.appendWhere("_id=" + uri.getLastPathSegment());
        break;
        
      default:
        throw new IllegalArgumentException("Unknown URI: " + uri);

      } //switch

      SQLiteDatabase db = favesDatabase.getWritableDatabase();
      cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
      // Make sure that potential listeners are getting notified
      cursor.setNotificationUri(getContext().getContentResolver(), uri);

    } catch (Exception e) {

      if (m_ERROR)
        Log.e("com.velbelor.mprtrial:ERROR in FavesContentProvider.query", e.getMessage(), e);

    } //try/catch

    // Still null if anything in the try block failed.
    return cursor;

  } //public Cursor query


  /**
   * Only the table URI is accepted; a row URI reaches the default case and, like any failure,
   * yields null.
   */
  @Override
  public Uri insert(Uri uri, ContentValues values) {
    Uri rtnVal = null;
    long id = 0;

    try {
      int uriType = sURIMatcher.match(uri);
      SQLiteDatabase sqlDB = favesDatabase.getWritableDatabase();

      switch (uriType) {

      case SONGS:
        // insert returns the new rowid, or -1 on failure. Observers are notified in both cases,
        // but only a real id produces a returned URI such as faves/12.
        id = sqlDB.insert("tblFaves", null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        if (id != -1)
          rtnVal = Uri.withAppendedPath(CONTENT_URI, String.valueOf(id));
        break;

      default:
        throw new IllegalArgumentException("Unknown URI: " + uri);

      } //switch

    } catch (Exception e) {

      if (m_ERROR)
        Log.e("com.velbelor.mprtrial:ERROR in FavesContentProvider.insert", e.getMessage(), e);

    } //try/catch

    return rtnVal;

  } //public Uri insert


 /**
  * Returns the number of removed rows, or 0 for an unknown URI or an error. The table URI with a
  * null selection removes every row.
  */
 @Override
 public int delete(Uri uri, String selection, String[] selectionArgs) {
   int rowsDeleted = 0;

   try {
     int uriType = sURIMatcher.match(uri);
     SQLiteDatabase sqlDB = favesDatabase.getWritableDatabase();
     String id;

     switch (uriType) {

     case SONGS:
       rowsDeleted = sqlDB.delete("tblFaves", selection, selectionArgs);
       break;

     case SONG_ID:
       id = uri.getLastPathSegment();
       // The caller's selection is wrapped in parentheses so an OR inside it cannot widen the _id
       // limit. For example, faves/7 with "FaveType = ?" becomes "_id=7 and (FaveType = ?)".
       if (TextUtils.isEmpty(selection))
         rowsDeleted = sqlDB.delete("tblFaves", "_id=" + id, null);
       else
         rowsDeleted = sqlDB.delete("tblFaves", "_id=" + id + " and (" + selection + ")", selectionArgs);
       break;

     default:
       throw new IllegalArgumentException("Unknown URI: " + uri);

     } //switch
 
     // Reached only when the switch finished without an exception, so failed deletes send no
     // notification.
     getContext().getContentResolver().notifyChange(uri, null);

   } catch (Exception e) {

     if (m_ERROR)
       Log.e("com.velbelor.mprtrial:ERROR in FavesContentProvider.delete", e.getMessage(), e);

   } //try/catch

   return rowsDeleted;

 } //delete


 /**
  * Follows the same shape as delete: the table URI updates every row matching the selection, a row
  * URI adds the _id term, and any failure returns 0 without notifying.
  */
 @Override
 public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

   int rowsUpdated = 0;

   try {

     int uriType = sURIMatcher.match(uri);
     SQLiteDatabase sqlDB = favesDatabase.getWritableDatabase();

     switch (uriType) {

     case SONGS:
       rowsUpdated = sqlDB.update("tblFaves", values, selection, selectionArgs);
       break;

     case SONG_ID:
       String id = uri.getLastPathSegment();
       if (TextUtils.isEmpty(selection))
         rowsUpdated = sqlDB.update("tblFaves", values, "_id=" + id, null);
       else
         rowsUpdated = sqlDB.update("tblFaves", values, "_id=" + id + " and (" + selection + ")", selectionArgs);
       break;

     default:
       throw new IllegalArgumentException("Unknown URI: " + uri);

     } //switch

     getContext().getContentResolver().notifyChange(uri, null);

   } catch (Exception e) {

     if (m_ERROR)
       Log.e("com.velbelor.mprtrial:ERROR in FavesContentProvider.update", e.getMessage(), e);

   } //try/catch

   return rowsUpdated;

 } //update


  /**
   * A null projection means all columns and passes. Otherwise each requested name must appear in
   * FavesTable.availableColumns; duplicates collapse in the set and do not fail the check.
   */
  private void checkColumns(String[] projection) {
    if (projection != null) {
      HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
      HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(FavesTable.availableColumns));
      // Check if all columns which are requested are available
      if (!availableColumns.containsAll(requestedColumns))
        throw new IllegalArgumentException("Unknown columns in projection");
    } //if (projection
  } //checkColumns


  /**
   * Rewrites every Song fave whose title and subtitle equal the old names, giving it new JSON,
   * title and subtitle. The query only checks that some Song fave exists; its rows are not read,
   * and the update's own WHERE clause picks the rows to change.
   */
  public static void updateSongFaves(Context context, String oldSongName, String oldAlbumName, String oldArtistName,
                                     String newSongName, String newAlbumName, String newArtistName) {

    Cursor cursor = null;

    try {

      if (FavesContentProvider.m_INFO) Log.i("com.velbelor.mprtrial:FavesContentProvider.updateSongFaves",
                                             "oldSongName = "+oldSongName);

      if (FavesContentProvider.m_INFO) Log.i("com.velbelor.mprtrial:FavesContentProvider.updateSongFaves",
                                             "oldAlbumName = "+oldAlbumName);

      if (FavesContentProvider.m_INFO) Log.i("com.velbelor.mprtrial:FavesContentProvider.updateSongFaves",
                                             "oldArtistName = "+oldArtistName);

      if (FavesContentProvider.m_INFO) Log.i("com.velbelor.mprtrial:FavesContentProvider.updateSongFaves",
                                             "newSongName = "+newSongName);

      if (FavesContentProvider.m_INFO) Log.i("com.velbelor.mprtrial:FavesContentProvider.updateSongFaves",
                                             "newAlbumName = "+newAlbumName);

      if (FavesContentProvider.m_INFO) Log.i("com.velbelor.mprtrial:FavesContentProvider.updateSongFaves",
                                             "newArtistName = "+newArtistName);

      Uri uri = FavesContentProvider.CONTENT_URI;

      String[] projection = { "FaveIdJSON",
                              "FaveSubtitle",
                              "FaveTitle",
                              "FaveSubtitle",
                              "FaveType"};


      // sqlEscapeString turns Song into a quoted SQL literal for the selection. The sort order
      // does not affect the count check that follows.
      cursor = context.getContentResolver().query(uri, // URI
                                                  projection, // projection definition
                                                  "FaveType = " + DatabaseUtils.sqlEscapeString("Song"), // selection clause
                                                  null, // no selection arguments
                                                  "FaveTitle ASC"); // sort order


      if (cursor.getCount() > 0) {

        cursor.moveToFirst();

        // JSONObject.quote adds the surrounding quotes and escapes inner quotes and backslashes.
        // For example, song A, artist B and album C give
        // {"songName":"A","artistName":"B","albumName":"C"}.
        String newFaveIdJSON = "{\"songName\":" +JSONObject.quote(newSongName)+
                               ",\"artistName\":" +JSONObject.quote(newArtistName)+
                               ",\"albumName\":" +JSONObject.quote(newAlbumName)+"}";
        String newFaveTitle = newSongName;
        // Must use the same "artist - album" form as the old subtitle built below, or existing
        // rows will not match; artist B and album C give "B - C".
        String newFaveSubtitle = newArtistName + " - " + newAlbumName;

        ContentValues values = new ContentValues();
        values.put("FaveIdJSON", newFaveIdJSON);
        values.put("FaveTitle", newFaveTitle);
        values.put("FaveSubtitle", newFaveSubtitle);

        // Matching uses bound arguments, so names with quotes need no escaping; the update hits
        // only matching rows of the Song type.
        String whereStr = "FaveType = ? AND FaveTitle = ? AND FaveSubtitle = ?";
        String[] whereArgs = { "Song", oldSongName, oldArtistName + " - " + oldAlbumName };

        // Goes through the resolver to the update method above with the table URI, so observers of
        // that URI are notified, and a provider error shows up here as 0.
        int rowsUpdated = context.getContentResolver().update(uri, values, whereStr, whereArgs);

        if (FavesContentProvider.m_INFO) Log.i("com.velbelor.mprtrial:FavesContentProvider.updateSongFaves", "rowsUpdated = "+rowsUpdated);

      } else {

        if (FavesContentProvider.m_INFO) Log.i("com.velbelor.mprtrial:FavesContentProvider.updateSongFaves", "no faves found to update");

      } //if-else (cursor.getCount() > 0)

    } catch (Exception e) {

      if (FavesContentProvider.m_ERROR) Log.e("com.velbelor.mprtrial:FavesContentProvider.updateSongFaves",
                                              e.getMessage(), e);
 
    } finally {

      // Closes the probe cursor on every path, including after a caught exception.
      if (cursor != null && !cursor.isClosed()) cursor.close();

    } //try/catch/finally

  } //public void updateSongFaves

 
} //FavesContentProvider
