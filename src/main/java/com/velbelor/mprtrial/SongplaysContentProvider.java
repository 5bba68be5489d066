/*
 * Two URI shapes are handled: the whole table (songplays) and one row (songplays/<number>). query,
 * update and delete accept both, while insert accepts only the whole table. Every write calls
 * notifyChange on the URI it was given, and query registers its cursor on that same URI, so open
 * cursors hear about later writes. Projections are checked against SongplaysTable.availableColumns
 * before any query runs.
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
 * Content provider over table tblSongplays, the play history (play count, last play date) that the
 * autolists and the now playing screen read. Every operation catches its exceptions and returns
 * null or 0 instead of throwing to the caller.
 */
public class SongplaysContentProvider extends ContentProvider {

  /**
   * Created in onCreate; every operation asks it for the database again through
   * getWritableDatabase.
   */
  private SongplaysSQLiteOpenHelper songplaysDatabase;
  // used for the UriMatcher
  private static final int SONGPLAYS = 10;
  private static final int SONGPLAY_ID = 20;

  private static final String AUTHORITY = "com.velbelor.mprtrial.songplaysprovider";
  private static final String BASE_PATH = "songplays";
  public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_PATH);

  private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
  static {
    sURIMatcher.addURI(AUTHORITY, BASE_PATH, SONGPLAYS);
    // "#" matches only a numeric segment, so songplays/42 maps to SONGPLAY_ID while songplays/abc
    // is unknown and ends in the logged exception, giving null or 0.
    sURIMatcher.addURI(AUTHORITY, BASE_PATH + "/#", SONGPLAY_ID);
  }

  private static boolean m_ERROR = true;


  @Override
  public boolean onCreate() {
    songplaysDatabase = new SongplaysSQLiteOpenHelper(getContext());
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

      SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

      // Check if the caller has requested a column which does not exist
      checkColumns(projection);

      // Reaching this line means checkColumns did not throw, so every requested column is in the
      // table.
      queryBuilder.setTables(SongplaysTable.TABLE_SONGPLAYS);

      switch (sURIMatcher.match(uri)) {
      case SONGPLAYS:
        break;

      case SONGPLAY_ID:
        // The builder ANDs this id test with the caller's selection; the matcher only lets a
        // numeric segment through.
        queryBuilder.appendWhere(SongplaysTable.COLUMN_ID + "=" + uri.getLastPathSegment());
        break;

      default:
        throw new IllegalArgumentException("Unknown URI: " + uri);

      } //switch

      // The writable handle also serves reads, so one connection covers queries and writes.
      SQLiteDatabase db = songplaysDatabase.getWritableDatabase();
      cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
      // The cursor is registered on the request URI, so the notifyChange calls of insert, update
      // and delete reach open cursors.
      cursor.setNotificationUri(getContext().getContentResolver(), uri);

    } catch (Exception e) {

      if (m_ERROR)
        Log.e("com.velbelor.mprtrial:ERROR in SongplaysContentProvider.query", e.getMessage(), e);

    } //try/catch

    return cursor;

  } //public Cursor query


  @Override
  public Uri insert(Uri uri, ContentValues values) {
    Uri rtnVal = null;

    try {
      switch (sURIMatcher.match(uri)) {

      case SONGPLAYS:
        // SQLiteDatabase.insert returns -1 on failure; observers are still notified then, but null
        // is returned.
        long id = songplaysDatabase.getWritableDatabase().insert(SongplaysTable.TABLE_SONGPLAYS, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        // A new row id of 7 yields CONTENT_URI + "/7".
        if (id != -1)
          rtnVal = Uri.withAppendedPath(CONTENT_URI, String.valueOf(id));
        break;

      default:
        // Inserting through a row URI such as songplays/7 lands here.
        throw new IllegalArgumentException("Unknown URI: " + uri);

      } //switch

    } catch (Exception e) {

      if (m_ERROR)
        Log.e("com.velbelor.mprtrial:ERROR in SongplaysContentProvider.insert", e.getMessage(), e);

    } //try/catch

    return rtnVal;

  } //public Uri insert


  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    int rowsDeleted = 0;

    try {
      SQLiteDatabase sqlDB = songplaysDatabase.getWritableDatabase();

      switch (sURIMatcher.match(uri)) {

      case SONGPLAYS:
        rowsDeleted = sqlDB.delete(SongplaysTable.TABLE_SONGPLAYS, selection, selectionArgs);
        break;

      case SONGPLAY_ID:
        rowsDeleted = sqlDB.delete(SongplaysTable.TABLE_SONGPLAYS, idSelection(uri, selection), selectionArgs);
        break;

      default:
        throw new IllegalArgumentException("Unknown URI: " + uri);

      } //switch

      // Observers are notified after any matched URI, even when no row was deleted.
      getContext().getContentResolver().notifyChange(uri, null);

    } catch (Exception e) {

      if (m_ERROR)
        Log.e("com.velbelor.mprtrial:ERROR in SongplaysContentProvider.delete", e.getMessage(), e);

    } //try/catch

    return rowsDeleted;

  } //delete


  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    int rowsUpdated = 0;

    try {
      SQLiteDatabase sqlDB = songplaysDatabase.getWritableDatabase();

      switch (sURIMatcher.match(uri)) {

      case SONGPLAYS:
        rowsUpdated = sqlDB.update(SongplaysTable.TABLE_SONGPLAYS, values, selection, selectionArgs);
        break;

      case SONGPLAY_ID:
        rowsUpdated = sqlDB.update(SongplaysTable.TABLE_SONGPLAYS, values, idSelection(uri, selection), selectionArgs);
        break;

      default:
        throw new IllegalArgumentException("Unknown URI: " + uri);

      } //switch

      // Observers are notified even when zero rows changed.
      getContext().getContentResolver().notifyChange(uri, null);

    } catch (Exception e) {

      if (m_ERROR)
        Log.e("com.velbelor.mprtrial:ERROR in SongplaysContentProvider.update", e.getMessage(), e);

    } //try/catch

    return rowsUpdated;

  } //update


  /**
   * The row id of songplays/<number>, ANDed with the caller's selection when there is one.
   */
  private static String idSelection(Uri uri, String selection) {
    // songplays/5 with selection "a > 2" gives COLUMN_ID + "=5 and (a > 2)"; the parentheses keep
    // an OR in the caller's selection from escaping the id test.
    String idWhere = SongplaysTable.COLUMN_ID + "=" + uri.getLastPathSegment();
    return TextUtils.isEmpty(selection) ? idWhere : idWhere + " and (" + selection + ")";
  } //idSelection


  private void checkColumns(String[] projection) {
    if (projection != null) {
      // A null projection, meaning every column, skips the check; sets make duplicate or reordered
      // names pass as long as each name exists.
      HashSet<String> requestedColumns = new HashSet<String>(Arrays.asList(projection));
      HashSet<String> availableColumns = new HashSet<String>(Arrays.asList(SongplaysTable.availableColumns));
      if (!availableColumns.containsAll(requestedColumns))
        throw new IllegalArgumentException("Unknown columns in projection");
    } //if (projection
  } //checkColumns


} //SongplaysContentProvider
