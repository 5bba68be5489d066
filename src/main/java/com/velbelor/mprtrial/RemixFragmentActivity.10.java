/*
 * Shared base for the app's activities that host the sliding main, quick and now-playing panels
 * and talk to the bound IMediaService. It writes favorites and bookmarks through their content
 * providers and starts album-art image searches as a cancellable background task behind a progress
 * dialog. It also starts full-library play or shuffle, and fills the track, artist and album
 * labels from values passed in, from the service, or from the song-plays provider. The back and
 * menu keys close or toggle the panels before the default handling runs, and a search request sets
 * a flag that the next menu key-up consumes. Every handler catches and logs its own exceptions, so
 * failures end up as log entries or error dialogs rather than crashes.
 */
package com.velbelor.mprtrial;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.AudioColumns;
import android.speech.RecognitionListener;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.youtube.player.YouTubePlayer;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONObject;

public abstract class RemixFragmentActivity extends RemixActivity implements
    RecognitionListener
{
  /**
   * Switches that gate all info and error logging in this class; both start true and nothing here
   * changes them.
   */
  private static boolean m_INFO = true;
  private static boolean m_ERROR = true;
  /**
   * Track length from mService.duration(), refreshed each time updateTrackInfo reads the service.
   */
  public long mDuration;
  private TabHost mTabHost;
  /**
   * Set true when the search progress dialog is cancelled, and reset to false at the start of each
   * search.
   */
  private boolean m_albumArtDownloadingCancelled;
  private ProgressDialog m_albumartProgressDialog;
  public long m_imageSearchAlbumId;
  public String m_imageSearchAlbumName;
  public String m_imageSearchArtistName;
  public long m_imageSearchSongId;
  private ImageSearchHTTPTask m_imageSearchTask;
  public RemixMultiDirectionSlidingDrawer m_sdMainMenu;
  public RemixMultiDirectionSlidingDrawer m_sdNowPlaying;
  public RemixMultiDirectionSlidingDrawer m_sdQuickMenu;
  public TextView m_tvAlbumName;
  public TextView m_tvArtistAlbum;
  public TextView m_tvArtistName;
  public TextView m_tvSongName;
  /**
   * Set by onSearchRequested and consumed by the next menu key-up, so the first menu key release
   * after a search request does not toggle the main menu.
   */
  private boolean m_searchRequested;
  private YouTubePlayerDialogFragment m_youTubePlayerDialog;
  /**
   * Most methods here check this for null and quietly do nothing when it is missing.
   */
  public IMediaService mService;
  /**
   * When true on MainActivity, updateTrackInfo shows the play count and last play date in place of
   * the artist and album.
   */
  public boolean m_displayingPlayInfo;
  public String m_imageSearchQueryStr;
  public boolean m_youTubePlayerDisplayed;
  public YouTubePlayer m_youTubePlayer;

  /**
   * Favorites
   * 
   * @param context
   * @param dataToSave - type: 0=song, 1=album, 2=artist
   * @param trackName
   * @param albumName
   * @param artistName
   * @param albumId
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public void saveFave(Context context, int dataToSave, String trackName, String albumName, String artistName, long albumId)
  {
    // Stays null unless the insert succeeds; the final branch uses it to choose between a toast
    // and an error dialog.
    Uri uri = null;

    String faveType = "";
    String faveIdJSON = "";
    String faveTitle = "";
    String faveSubtitle = "";
    String errDetails = "unknown error";

    // Create FaveIdJSON and FaveTitle
    try
    {
      // dataToSave picks the level to save, but missing names fall back a level: type 0 saves a
      // song, else an album when albumName is set, else an artist. Type 1 saves an album when
      // trackName is set, else an artist, and type 2 saves an artist. Any other value leaves every
      // string empty.
      switch (dataToSave)
      {
        case 0:
          // Song
          if (trackName != null)
          {
            faveType = "Song";
            // JSONObject.quote escapes and wraps each value, so titles that contain quotes still
            // give valid JSON, e.g. {"songName":"X","artistName":"Y","albumName":"Z"}.
            faveIdJSON = "{" + "\"songName\":" + JSONObject.quote(trackName) + "," + "\"artistName\":" + JSONObject.quote(artistName) + "," + "\"albumName\":" + JSONObject.quote(albumName) + "}";
            faveTitle = trackName;
            faveSubtitle = artistName + " - " + albumName;
          }

          // Album
          else if (albumName != null)
          {
            faveType = "Album";
            // The album id is stored as a quoted string, e.g. 42 becomes "albumId":"42".
            faveIdJSON = "{" + "\"artistName\":" + JSONObject.quote(artistName) + "," + "\"albumName\":" + JSONObject.quote(albumName) + "," + "\"albumId\":" + JSONObject.quote(String.valueOf(albumId)) + "}";
            faveTitle = albumName;
            faveSubtitle = artistName;
          }

          // Artist
          else
          {
            faveType = "Artist";
            faveIdJSON = "{" + "\"artistName\":" + JSONObject.quote(artistName) + "}";
            faveTitle = artistName;
            faveSubtitle = "Artist";
          }
          break;

        // Album
        case 1:
          if (trackName != null)
          {
            faveType = "Album";
            faveIdJSON = "{" + "\"artistName\":" + JSONObject.quote(artistName) + "," + "\"albumName\":" + JSONObject.quote(albumName) + "," + "\"albumId\":" + JSONObject.quote(String.valueOf(albumId)) + "}";
            faveTitle = albumName;
            faveSubtitle = artistName;
          }

          // Artist
          else
          {
            faveType = "Artist";
            faveIdJSON = "{" + "\"artistName\":" + JSONObject.quote(artistName) + "}";
            faveTitle = artistName;
            faveSubtitle = "Artist";
          }
          break;

        // Artist
        case 2:
          faveType = "Artist";
          faveIdJSON = "{" + "\"artistName\":" + JSONObject.quote(artistName) + "}";
          faveTitle = artistName;
          faveSubtitle = "Artist";
          break;
      }

      int sortOrder = 0;
      
      // Get to the last item to figure out position for putting this one in Favorites list
      String[] projection =
      { "SortOrder" };

      // Sorting by SortOrder descending puts the largest value first, so the new favorite goes
      // after it: a highest value of 4 gives 5, and an empty table gives 0.
      Cursor cursor = context.getContentResolver().query(FavesContentProvider.CONTENT_URI, projection, null, null, "SortOrder" + " DESC");
      if (cursor.getCount() > 0)
      {
        cursor.moveToFirst();
        sortOrder = cursor.getInt(cursor.getColumnIndexOrThrow("SortOrder")) + 1;
      }
      
      // insert to db
      ContentValues values = new ContentValues();
      values.put("FaveType", faveType);
      values.put("FaveIdJSON", faveIdJSON);
      values.put("FaveTitle", faveTitle);
      values.put("FaveSubtitle", faveSubtitle);
      values.put("SortOrder", sortOrder);
      uri = context.getContentResolver().insert(FavesContentProvider.CONTENT_URI, values);
    }
    catch (Exception e)
    {
      // Any failure in this block, including the query, leaves uri null and keeps the exception
      // message for the dialog.
      if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + ".saveFave", e.getMessage(), e);
      errDetails = e.getMessage();
    }

    // Refresh Favorites List
    try {refreshFavesList();}
    catch (Exception e1) {if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + ".saveFave - calling refreshFavesList", e1.getMessage(), e1);}

    // The list is refreshed whether or not the insert worked. Then a short toast confirms success,
    // or a dialog that can only be closed with its OK button shows the stored error message.
    if (uri != null)
      Toast.makeText(context, "\"" + faveTitle + "\" " + getResources().getString(R.string.favesave), Toast.LENGTH_SHORT).show();
    else
      new AlertDialog.Builder(context)
          .setTitle(R.string.appname)
          .setMessage("Error Details: " + errDetails)
          .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int whichButton)
            {
            }
          })
          .setCancelable(false)
          .show();

  }

  /**
   * Bookmarks
   * 
   * @param context
   * @param trackName
   * @param albumName
   * @param artistName
   * @param trackPos
   */
  public void saveBookmark(Context context, String trackName, String albumName, String artistName, long trackPos)
  {
    Uri uri = null;
    String errDetails = "unknown error";

    try
    {
      ContentValues values = new ContentValues();
      values.put("BookmarkSongName", trackName);
      values.put("BookmarkAlbumName", albumName);
      values.put("BookmarkArtistName", artistName);
      values.put("BookmarkSongPos", trackPos);
      // The title is the position as a time string; trackPos is divided by 1000 first, e.g. 95000
      // becomes 95 before formatting.
      values.put("BookmarkTitle", MusicUtils.makeTimeString(this, trackPos / 1000));
      values.put("BookmarkSubtitle", " ");
      uri = context.getContentResolver().insert(BookmarksContentProvider.CONTENT_URI, values);
    }
    catch (Exception e)
    {
      if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + ".saveBookmark", e.getMessage(), e);
      errDetails = e.getMessage();
    }

    // The service is asked to reload bookmarks only after a successful insert; a RemoteException
    // there is printed but not shown to the user.
    if (uri != null)
    {
      // Refresh bookmarks through the media service
      try { mService.refreshBookmarks();} catch (RemoteException e) {e.printStackTrace();}
    }
    else
      new AlertDialog.Builder(context)
          .setTitle(R.string.bookmarksave)
          .setMessage("Error Details: " + errDetails)
          .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int whichButton)
            {
            }
          })
          .setCancelable(false)
          .show();

  }

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    try
    {
      super.onSaveInstanceState(outState);
      if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onSaveInstanceState", "onSaveInstanceState");

      // The current tab tag is stored under the key "tab" only when a tab host exists; otherwise
      // nothing is added to the bundle.
      if (mTabHost != null)
      {
        outState.putString("tab", mTabHost.getCurrentTabTag());
      }
    }
    catch (Exception e)
    {
      if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onSaveInstanceState", e.getMessage(), e);
    }
  }

  // Closes the sliding panels and remembers that a search was requested
  @Override
  public boolean onSearchRequested()
  {
    try
    {
      if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onSearchRequested", "onSearchRequested");
      // Only the now-playing panel is null-checked. A missing main or quick menu throws and is
      // logged, so m_searchRequested stays unset, but the default search still starts.
      if (m_sdNowPlaying != null)
        m_sdNowPlaying.close();

      m_sdMainMenu.close();
      m_sdQuickMenu.close();
      m_searchRequested = true;
    }
    catch (Exception e)
    {
      if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onSearchRequested", e.getMessage(), e);
    }

    return super.onSearchRequested();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent)
  {
    super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    switch (requestCode)
    {
      // Request code 100 handles an image picked for the wallpaper; other codes and non-OK results
      // are ignored.
      case 100:
        if (resultCode == Activity.RESULT_OK)
        {
          try
          {
            Uri selectedImageUri = imageReturnedIntent.getData();
            
            String imageUriStr = selectedImageUri.toString();
            
            // Save image uri
            SharedPreferences.Editor edit = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
            edit.putString("wallpaperUri", imageUriStr);
            edit.putBoolean("matchAlbumArtColor", false);
            edit.putBoolean("useSysWallpaper", false);
            edit.putBoolean("forceRecreateWallpaper", true);
            edit.apply();
            
            Utilities.requestBackup(m_currentContext);

            restartActivity();
          }
          catch (Exception e)
          {
            if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onActivityResult", e.getMessage(), e);
          }
        }
        break;
    }
  }

  @Override
  public void onBackPressed()
  {
    // Each press closes one thing, in this order: the now-playing panel, the main menu, the quick
    // menu, then the YouTube dialog. The default back handling runs only when none of these
    // applies.
    boolean nowPlayingPanelOpened = false;
    try
    {
      if ((m_sdNowPlaying != null) && m_sdNowPlaying.isOpened())
      {
        nowPlayingPanelOpened = true;
        m_sdNowPlaying.animateClose();
      }

      if (!nowPlayingPanelOpened)
      {
        if (m_sdMainMenu.isOpened())
          m_sdMainMenu.animateClose();

        else if (m_sdQuickMenu.isOpened())
          m_sdQuickMenu.animateClose();

        // In case YouTube dialog is displayed dismiss it
        else if (m_youTubePlayerDisplayed)
        {
          if (m_INFO) Log.i("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onBackPressed", "dismissing YouTube dialog");
          // Fullscreen is turned off before the dialog is dismissed, and the dialog reference is
          // cleared so a later press does not dismiss it again.
          if (m_youTubePlayer != null)
            m_youTubePlayer.setFullscreen(false);
          if (m_youTubePlayerDialog != null)
          {
            m_youTubePlayerDialog.dismiss();
            m_youTubePlayerDialog = null;
          }
        }

        else
        {
          if (m_INFO) Log.i("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onBackPressed", "calling super.onBackPressed");
          super.onBackPressed();
        }
      }
    }
    catch (Exception e)
    {
      if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onBackPressed", e.getMessage(), e);
    }
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    // Starts true, so a caught exception still reports the key as handled.
    boolean handled = true;
    try
    {
      if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onKeyUp", "keyCode = " + keyCode + ", m_searchRequested = " + m_searchRequested);

      if (keyCode == KeyEvent.KEYCODE_MENU)
      {
        // With no pending search, the menu key toggles the main menu and the event is consumed.
        // With one, the flag is cleared and the key goes to the default handling.
        if (!m_searchRequested)
        {
          m_sdMainMenu.animateToggle();
          if (!m_sdMainMenu.isOpened())
            m_sdMainMenu.sliderDisplayed(-1.f); //to repaint the wallpaper
          return true;
        }
        else
          m_searchRequested = false;
      }

      handled = super.onKeyUp(keyCode, event);
    }
    catch (Exception e)
    {
      if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onKeyUp - keyCode = " + keyCode, e.getMessage(), e);
    }

    return handled;
  }

  public void initiateAlbumArtSearch(String artistName, String albumName, long albumId, String queryStr, long songid)
  {

    try
    {
      // The song id and query string are always replaced. The album id and names keep their
      // earlier values when the new ones are negative, null or empty.
      m_imageSearchSongId = songid;
      if (albumId >= 0)
        m_imageSearchAlbumId = albumId;
      if ((albumName != null) && !albumName.isEmpty())
        m_imageSearchAlbumName = albumName;
      if ((artistName != null) && !artistName.isEmpty())
        m_imageSearchArtistName = artistName;
      m_imageSearchQueryStr = queryStr;
      
      // Flag initialized to detect that user cancelled downloading - yahoo image search
      m_albumArtDownloadingCancelled = false;

      // One progress dialog is shared across searches, and a repeat search reuses it while it
      // exists. Cancelling it marks the download cancelled, stops the running task and clears the
      // dialog field, so the next search creates a new dialog.
      if (m_albumartProgressDialog == null)
      {
        m_albumartProgressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.albumart_searching), true);
        m_albumartProgressDialog.setCancelable(true);
        m_albumartProgressDialog.setCanceledOnTouchOutside(false);
        m_albumartProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
          public void onCancel(DialogInterface arg0)
          {
            // Flag initialized to detect that user cancelled downloading - yahoo image search
            m_albumArtDownloadingCancelled = true;

            if (m_imageSearchTask != null)
            {
              m_imageSearchTask.cancel(true);
              m_imageSearchTask = null;
            }

            m_albumartProgressDialog = null;
          }
        });

        m_albumartProgressDialog.show();

      }

      // Only one search task runs at a time; a task still in flight is cancelled with interruption
      // before its replacement starts.
      if (m_imageSearchTask != null)
      {
        m_imageSearchTask.cancel(true);
        m_imageSearchTask = null;
      }

      m_imageSearchTask = new ImageSearchHTTPTask(m_currentContext);
      try
      {
        // A RejectedExecutionException from execute is logged on its own without touching the
        // dialog. Any other failure reaches the outer catch, which dismisses and clears the
        // dialog.
        m_imageSearchTask.execute(Yahoo.yahooImageSearchUrl(queryStr));
      }
      catch (RejectedExecutionException e)
      {
        if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " initiateAlbumArtSearch (RejectedExecutionException)", e.getMessage(), e);
      }

    }
    catch (Exception e)
    {
      if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " initiateAlbumArtSearch", e.getMessage(), e);
      if (m_albumartProgressDialog != null)
      {
        if (m_albumartProgressDialog.isShowing())
          m_albumartProgressDialog.dismiss();
        m_albumartProgressDialog = null;
      }
    }
  }

  // Plays all music in random order, limited by the configured min/max duration in minutes
  public void shuffleAll()
  {
    try
    {
      if (mService != null)
      {
        String minDuration = ((MusicPlayerRemix)getApplication()).m_prefs.getString("shuffleallMinDuration", "");
        String maxDuration = ((MusicPlayerRemix)getApplication()).m_prefs.getString("shuffleallMaxDuration", "");

        // Durations are set in minutes and the media column is in milliseconds, so a minimum of 3
        // becomes duration>180000. A blank or non-numeric setting adds no bound.
        String whereClause = AudioColumns.IS_MUSIC + "=1";
        if (NumberUtils.isNumber(minDuration))
          whereClause += (" AND duration>" + (Integer.valueOf(minDuration) * 60 * 1000));
        if (NumberUtils.isNumber(maxDuration))
          whereClause += (" AND duration<" + (Integer.valueOf(maxDuration) * 60 * 1000));
        
        // RANDOM() as the sort order shuffles the rows in the query itself, before the cursor is
        // handed to MusicUtils.playAll.
        Cursor cursor = MusicUtils.query(this, Audio.Media.EXTERNAL_CONTENT_URI, MusicUtils.m_uiBindFrom, whereClause, null, "RANDOM()");
        if (cursor != null)
        {
          MusicUtils.playAll(this, cursor, null);
          cursor.close();
        }
      }
    }
    catch (Exception ex)
    {
      if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + "shuffleAll", "error = " + ex.getMessage(), ex);
    }
  }

  // Plays all music ordered by title
  public void playAll()
  {
    try
    {
      if (mService != null)
      {
        // Uses the same music filter as shuffleAll without the duration limits, sorted by the
        // title key instead of randomly.
        Cursor cursor = MusicUtils.query(this, Audio.Media.EXTERNAL_CONTENT_URI, MusicUtils.m_uiBindFrom, AudioColumns.IS_MUSIC + "=1", null, Audio.Media.TITLE_KEY);
        if (cursor != null)
        {
          MusicUtils.playAll(this, cursor, null);
          // The cursor is closed here only if playAll has not already closed it.
          if (!cursor.isClosed())
            cursor.close();
        }
      }
    }
    catch (Exception ex)
    {
      if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + "shuffleAll", "error = " + ex.getMessage(), ex);
    }
  }

  public void updateTrackInfo(String trackName, String albumName, String artistName)
  {
    // When all three names are given, they fill the labels directly, play-info display is switched
    // off, and the method returns. If any name is null, or setting the text throws, the values are
    // read from the service instead.
    if ((trackName != null) && (albumName != null) && (artistName != null))
    {
      try
      {
        if (m_tvSongName != null)
          m_tvSongName.setText("\"" + trackName + "\"");

        if (m_tvArtistName != null)
          m_tvArtistName.setText(artistName);

        if (m_tvAlbumName != null)
          m_tvAlbumName.setText(albumName);
        
        if (m_tvArtistAlbum != null)
          m_tvArtistAlbum.setText(artistName + " - " + albumName);
        
        m_displayingPlayInfo = false;
        return;
      }
      catch (Exception ex)
      {
        if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + ".updateTrackInfo part 1", "error = " + ex.getMessage(), ex);
      }
    }

    if (mService != null)
    {
      try
      {
        String path = mService.getPath();
        // When the service gives no path, shuffleAll starts the whole library instead of the
        // labels being filled.
        if (path == null)
        {
          if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " updateTrackInfo", "path is null - shuffling all music");
          
          shuffleAll();
        }

        else
        {
          if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " updateTrackInfo", "path = " + path);
         
          // Get artist/album
          if (m_displayingPlayInfo && (m_currentContext.getClass() == MainActivity.class))
            displayPlayInfo();
          else 
          {
            artistName = mService.getArtistName();
            // A literal <unknown> name is swapped for the localized unknown-name string before
            // display.
            if ("<unknown>".equals(artistName))
              artistName = getString(R.string.unknown_artist_name);
            if (m_tvArtistName != null)
              m_tvArtistName.setText(artistName);

            albumName = mService.getAlbumName();
            if ("<unknown>".equals(albumName))
              albumName = getString(R.string.unknown_album_name);
            if (m_tvAlbumName != null)
              m_tvAlbumName.setText(albumName);
            
            if (m_tvArtistAlbum != null)
              m_tvArtistAlbum.setText(artistName + " - " + albumName);
          }
          
          // Get track name

          if (m_tvSongName != null)
            m_tvSongName.setText("\"" + mService.getTrackName() + "\"");

          // mDuration is refreshed only on this service path, not when the names were passed in.
          mDuration = mService.duration();
        }
      }
      catch (RemoteException ex)
      {
        if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + ".updateTrackInfo", "error = " + ex.getMessage(), ex);
        // A failed service call ends the activity with finish() instead of leaving the labels
        // half-filled.
        finish();
      }
    }
  }

  /*
   * Displays the song's play count and last play date in artist and album text elements
   * 
   */
  public void displayPlayInfo()
  {
    try
    {
      if (mService != null)
      {
        // Defaults shown when the song has no row: a count of 0 and the not-available string.
        long pcount = 0;
        String lastplaydate = getResources().getString(R.string.songplays_notavailable);
        String[] cols =
          { "PlayCount", "SongId", "LastPlayDate" };
        // Rows are matched on the current audio id, with the newest LastPlayDate first, so
        // moveToFirst reads the latest play.
        String where = "SongId" + " = " + mService.getAudioId();
        String orderBy = "LastPlayDate" + " DESC";

        Cursor cursor = m_currentContext.getContentResolver().query(SongplaysContentProvider.CONTENT_URI, cols, where, null, orderBy);
        if ((cursor != null) && (cursor.getCount() > 0))
        {
          cursor.moveToFirst();
          pcount = cursor.getLong(cursor.getColumnIndexOrThrow("PlayCount"));
          // LastPlayDate is multiplied by 1000 before formatting, which treats the stored value as
          // seconds, e.g. 1000000000 becomes 1000000000000.
          lastplaydate = Utilities.getDate(cursor.getLong(cursor.getColumnIndexOrThrow("LastPlayDate")) * 1000, "MM/dd/yy kk:mm");
        }
        
        if (m_tvArtistName != null)
          m_tvArtistName.setText(getResources().getString(R.string.songplayfield) + " " + String.valueOf(pcount));
        
        if (m_tvAlbumName != null)
          m_tvAlbumName.setText(getResources().getString(R.string.songlastdateplayedfield) + " " + lastplaydate);
        
        // The combined label reads like: 12, the times-played text, then the last-played field and
        // date in parentheses, using the same count and date as the two separate labels.
        if (m_tvArtistAlbum != null)
          m_tvArtistAlbum.setText(String.valueOf(pcount) + " " + getResources().getString(R.string.songtimesplayed) + 
                                  " (" + getResources().getString(R.string.songlastdateplayedfield) + " " + lastplaydate + ")");
      }
    }
    catch (Exception e)
    {
      if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " displayPlayInfo", e.getMessage(), e);
    }
  }
}
