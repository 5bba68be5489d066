/*
 * Shows a list dialog of options for one automatic playlist mode, chosen by cmd, and when a row is
 * tapped builds a song list, loads it into the now playing provider and starts playback through
 * MusicUtils. newInstance must set title, context and cmd before the fragment is shown, because
 * onCreateDialog calls buildDialog, which calls getAutolistoptionsPopupData to fill the rows. For
 * the album and artist picker modes that method also fills and shuffles m_albumPickerItems or
 * m_artistPickerItems, and the row click handler later reads them by row position. The fragment is
 * retained, so these fields survive activity recreation, while context is replaced with the
 * current activity in onActivityCreated and onCreateDialog.
 */
package com.velbelor.mprtrial;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutolistoptionsDialogFragment extends DialogFragment {

  /**
   * Dialog title, also passed back to the activity when a refresh button is pressed.
   */
  private String title;
  /**
   * Cast to RemixFragmentActivity wherever it is used, so it must be that activity; its AUTOLIST_
   * constants are what cmd is compared against.
   */
  private Context context;
  /**
   * Selects the mode; matched against the activity's AUTOLIST_ values in both the row builder and
   * the click handler, so both chains must cover the same modes.
   */
  private int cmd;

  /**
   * Filled only in album picker mode; its order after shuffling must match the displayed rows,
   * because the click handler indexes it with the tapped position.
   */
  private List<AlbumInfo> m_albumPickerItems = null;
  /**
   * Filled only in artist picker mode, with the same position-matching rule as the album list.
   */
  private List<ArtistInfo> m_artistPickerItems = null;

  /**
   * An instance setter, not a factory: it stores the state the dialog needs and must run before
   * the fragment is shown, since onCreateDialog reads title and cmd.
   */
  public final void newInstance(Context context, String title, int cmd) {
    this.title = title;
    this.context = context;
    this.cmd = cmd;
  }

  /**
   * Positive button handler for artist picker mode; it calls the activity's
   * showAutolistoptionsDialog again with the same title and cmd, and any exception, including a
   * failed cast of context, is only logged.
   */
  public DialogInterface.OnClickListener refreshArtistPicker = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
      try {
        ((RemixFragmentActivity) context).showAutolistoptionsDialog(title, cmd);
      }
      catch (Exception error) {
        Log.e("com.velbelor.mprtrial:ERROR in AutolistoptionsDialogFragment.refreshArtistPicker onClick", error.getMessage(), error);
      }
    }
  };

  /**
   * Same behaviour as refreshArtistPicker, attached to the button in album picker mode.
   */
  private DialogInterface.OnClickListener refreshAlbumPicker = new DialogInterface.OnClickListener() {
    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
      try {
        ((RemixFragmentActivity) context).showAutolistoptionsDialog(title, cmd);
      }
      catch (Exception error) {
        Log.e("com.velbelor.mprtrial:ERROR in AutolistoptionsDialogFragment.refreshAlbumPicker onClick", error.getMessage(), error);
      }
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps this instance, and so title, cmd and the picker lists, across activity recreation
    // instead of rebuilding it from arguments.
    setRetainInstance(true);

    Log.i("com.velbelor.mprtrial:AutolistoptionsDialogFragment onCreate", "beginning");

    this.setCancelable(true);
    // A theme of 0 lets DialogFragment pick the default theme for STYLE_NORMAL.
    this.setStyle(android.support.v4.app.DialogFragment.STYLE_NORMAL, 0);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    try {
      super.onActivityCreated(savedInstanceState);

      // Replaces any stale activity reference kept by the retained instance with the newly
      // attached activity.
      context = getActivity();
    }
    catch (Exception error) {
      Log.e("com.velbelor.mprtrial:ERROR in AutolistoptionsDialogFragment onActivityCreated", error.getMessage(), error);
    }
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = null;

    // The dialog is built on every call, including after a recreation, with the current activity
    // as its context.
    context = getActivity();
    Log.i("com.velbelor.mprtrial:AutolistoptionsDialogFragment onCreateDialog", "this.title = " + this.title);

    // buildDialog returns null if building fails, and that null is returned here unchanged.
    dialog = buildDialog();

    return dialog;
  }

  @Override
  public void onDestroyView() {
    // DialogFragment listens for its dialog's dismissal to remove itself; clearing the listener on
    // a retained instance keeps the teardown of the view from removing the fragment during
    // recreation.
    if ((getDialog() != null) && getRetainInstance())
      getDialog().setOnDismissListener(null);

    super.onDestroyView();
  }

  /**
   * Builds the AlertDialog from the popup rows and attaches the click handler that runs the chosen
   * mode; any exception is logged and null is returned.
   */
  public AlertDialog buildDialog() {
    try {
      // Get the data for popup menu
      List<Map<String, ?>> data = getAutolistoptionsPopupData();
      // Creating a simple adapter for the ListView
      SimpleAdapter adapter = new SimpleAdapter(this.context,
        data, R.layout.autolistoptionslistitem,
        new String[] { "txtAutolistoptionsItem" }, new int[] {  R.id.txtAutolistoptionsItem  });

      // Final copies let the anonymous listener capture the context and mode this dialog was built
      // with.
      final Context context_ = this.context;
      final int cmd_ = this.cmd;
      AlertDialog.Builder builder = new AlertDialog.Builder(context_);
      // Only the two picker modes get a refresh button; every other mode shows just the list.
      if (cmd_ == ((RemixFragmentActivity) context_).AUTOLIST_ARTISTPICKER)
        builder.setPositiveButton(R.string.refresh, refreshArtistPicker);
      else if (cmd_ == ((RemixFragmentActivity) context_).AUTOLIST_ALBUMPICKER)
        builder.setPositiveButton(R.string.refresh, refreshAlbumPicker);

      builder.setCancelable(true);
      builder.setTitle(this.title);
      // The which argument is the tapped row position, 0 to 5 for the fixed option modes, and each
      // branch below maps it to a window or count in the same order as the row resources.
      builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          try {
            // autolistlaunched triggers the final dismiss and quick menu close; dialogDismissed
            // stops a second dismiss when a branch already closed the dialog.
            boolean autolistlaunched = false;
            boolean dialogDismissed = false;
            SongInfo[] songIds = null;
            Log.i("com.velbelor.mprtrial:AutolistoptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
            if (cmd_ == ((RemixFragmentActivity) context_).AUTOLIST_NUPLAY) {
              long lastNewSongDateAdded = 0;
              // Builds a cutoff in epoch seconds; for which == 2, with now at 1,000,000,000 s, the
              // cutoff is 1,000,000,000 - 604,800 = 999,395,200.
              if (which == 0)
                lastNewSongDateAdded = (System.currentTimeMillis() / 1000) - (1 * 86400);    //1 day
              else if (which == 1)
                lastNewSongDateAdded = (System.currentTimeMillis() / 1000) - (3 * 86400);    //3 days
              else if (which == 2)
                lastNewSongDateAdded = (System.currentTimeMillis() / 1000) - (7 * 86400);    //1 week
              else if (which == 3)
                lastNewSongDateAdded = (System.currentTimeMillis() / 1000) - (30 * 86400);   //1 month  (30 days)
              else if (which == 4)
                lastNewSongDateAdded = (System.currentTimeMillis() / 1000) - (180 * 86400);  //6 months (180 days)
              else if (which == 5)
                lastNewSongDateAdded = (System.currentTimeMillis() / 1000) - (365 * 86400);  //1 year   (365 days)

              // A null or empty result shows the no songs toast and leaves autolistlaunched false.
              songIds = MusicUtils.getNewSongs(context_, lastNewSongDateAdded);
              if (songIds == null) {
                Toast.makeText(context_, getResources().getString(R.string.autolistNoSongsFound), Toast.LENGTH_SHORT).show();
              }
              else if (songIds.length <= 0) {
                Toast.makeText(context_, getResources().getString(R.string.autolistNoSongsFound), Toast.LENGTH_SHORT).show();
              }
              else {
                autolistlaunched = true;

                MusicUtils.playAllClearIds(context_, songIds, 0, -1, false, false, null);
              }
            }
            else if ((cmd_ == ((RemixFragmentActivity) context_).AUTOLIST_FAVORITES) ||
                    (cmd_ == ((RemixFragmentActivity) context_).AUTOLIST_CHARTTOPPERS)) {
              // These modes close the dialog before doing their queries; setting the local dialog
              // to null also makes the final dismiss check skip it.
              if (dialog != null) {
                if (((Dialog) dialog).isShowing())
                  dialog.dismiss();
                dialog = null;
              }
              dialogDismissed = true;

              // Maps the row to a song count, 5 to 50; an unexpected position leaves num at 0.
              int num = 0;
              if (which == 0)
                num = 5;
              else if (which == 1)
                num = 10;
              else if (which == 2)
                num = 15;
              else if (which == 3)
                num = 20;
              else if (which == 4)
                num = 25;
              else if (which == 5)
                num = 50;

              // The requested count must not exceed the number of songs on the device, otherwise
              // only a toast is shown.
              if (num > MusicUtils.getNumSongsOnDevice(context_)) {
                Toast.makeText(context_, getResources().getString(R.string.NoMorePlayedPlaylistSongsFoundText), Toast.LENGTH_SHORT).show();
              }
              else {
                // The array has exactly num slots, filled first from play history and then from
                // random songs.
                songIds = new SongInfo[num];

                String[] songsProjection = {
                        "PlayCount",
                        "SongId",
                        "AlbumId",
                        "ArtistId",
                        "SongName",
                        "AlbumName",
                        "ArtistName"
                };
                // Excludes history rows whose SongId is -1; ordering by PlayCount DESC puts the
                // most played songs first.
                String where = "SongId <> -1";
                String sortOrder = "PlayCount DESC";
                Cursor cursor = context_.getContentResolver().query(
                        SongplaysContentProvider.CONTENT_URI,
                        songsProjection,
                        where,
                        null,
                        sortOrder
                );
                int lenToProcess = 0;
                if (cursor != null) {
                  if (cursor.getCount() > 0) {
                    // Cursors start before the first row, so the move is needed before reading
                    // values.
                    cursor.moveToFirst();

                    // Takes the smaller of the requested count and the row count; for num 20 and
                    // 12 rows, 12 slots come from history.
                    if (songIds.length > cursor.getCount())
                      lenToProcess = cursor.getCount();
                    else
                      lenToProcess = songIds.length;

                    for (int cursorIndex = 0; cursorIndex < lenToProcess; cursorIndex++) {
                      songIds[cursorIndex] = new SongInfo();
                      songIds[cursorIndex].songId = cursor.getLong(cursor.getColumnIndexOrThrow("SongId"));
                      songIds[cursorIndex].albumId = cursor.getLong(cursor.getColumnIndexOrThrow("AlbumId"));
                      songIds[cursorIndex].artistId = cursor.getLong(cursor.getColumnIndexOrThrow("ArtistId"));
                      songIds[cursorIndex].songName = cursor.getString(cursor.getColumnIndexOrThrow("SongName"));
                      songIds[cursorIndex].albumName = cursor.getString(cursor.getColumnIndexOrThrow("AlbumName"));
                      songIds[cursorIndex].artistName = cursor.getString(cursor.getColumnIndexOrThrow("ArtistName"));

                      cursor.moveToNext();
                    }
                  }
                  // The cursor is closed here in both the empty and non-empty cases.
                  if (!cursor.isClosed()) {
                    cursor.close();
                  }
                }

                // With 20 requested and 12 from history, extra is 8 and random songs fill slots 12
                // to 19.
                if (lenToProcess < num) {
                  // Fill the remaining spots with random songs
                  int extra = num - lenToProcess;
                  SongInfo[] songIdsExtra = MusicUtils.getRandomSongs(context_, extra);

                  // Copies only as many songs as getRandomSongs returned, starting at the first
                  // slot after the history songs.
                  for (int i1 = 0; i1 < songIdsExtra.length; i1++) {
                    songIds[lenToProcess + i1] = songIdsExtra[i1];
                  }
                }
                autolistlaunched = true;

                // The fifth argument is true only in favorites mode and false for chart toppers.
                MusicUtils.playAllClearIds(context_, songIds, 0, -1, ((RemixFragmentActivity) context_).AUTOLIST_FAVORITES == cmd_, false, null);
              }
            }
            else if (cmd_ == ((RemixFragmentActivity) context_).AUTOLIST_DEJAVU) {
              if (dialog != null) {
                if (((Dialog) dialog).isShowing())
                  dialog.dismiss();
                dialog = null;
              }
              dialogDismissed = true;

              songIds = null;

              // Maps the row to a look-back window in seconds, from 6 hours for which 0 to 2 weeks
              // for which 5.
              long secondsFromNow = 0;
              if (which == 0)
                secondsFromNow = 21600;    //6 hours
              else if (which == 1)
                secondsFromNow = 43200;    //12 hours
              else if (which == 2)
                secondsFromNow = 86400;    //1 day
              else if (which == 3)
                secondsFromNow = 259200;   //3 days
              else if (which == 4)
                secondsFromNow = 604800;   //1 week
              else if (which == 5)
                secondsFromNow = 1209600;  //2 weeks

              String[] projection = {
                      "LastPlayDate",
                      "SongId",
                      "AlbumId",
                      "ArtistId",
                      "SongName",
                      "AlbumName",
                      "ArtistName"
              };
              // Holds milliseconds despite its name; the where clause below divides it by 1000.
              long currentSecsFromEpoch = System.currentTimeMillis();
              // Keeps songs last played inside the window; for which 0 and now at 1,000,000,000 s
              // it selects LastPlayDate >= 999,978,400.
              String where = "LastPlayDate >= " + ((currentSecsFromEpoch / 1000) - secondsFromNow) + " AND SongId <> -1";
              String sortOrder = "LastPlayDate DESC";
              Cursor cursor = context_.getContentResolver().query(
                      SongplaysContentProvider.CONTENT_URI,
                      projection,
                      where,
                      null,
                      sortOrder
              );
              if (cursor != null) {
                if (cursor.getCount() > 0) {
                  // Sized to the row count, so songIds stays null when no history row matches,
                  // which selects the toast branch below.
                  songIds = new SongInfo[cursor.getCount()];

                  cursor.moveToFirst();
                  for (int cursorIndex = 0; cursorIndex < cursor.getCount(); cursorIndex++) {
                    songIds[cursorIndex] = new SongInfo();
                    songIds[cursorIndex].songId = cursor.getLong(cursor.getColumnIndexOrThrow("SongId"));
                    songIds[cursorIndex].albumId = cursor.getLong(cursor.getColumnIndexOrThrow("AlbumId"));
                    songIds[cursorIndex].artistId = cursor.getLong(cursor.getColumnIndexOrThrow("ArtistId"));
                    songIds[cursorIndex].songName = cursor.getString(cursor.getColumnIndexOrThrow("SongName"));
                    songIds[cursorIndex].albumName = cursor.getString(cursor.getColumnIndexOrThrow("AlbumName"));
                    songIds[cursorIndex].artistName = cursor.getString(cursor.getColumnIndexOrThrow("ArtistName"));

                    cursor.moveToNext();
                  }
                }
                if (!cursor.isClosed()) {
                  cursor.close();
                }
              }

              if (songIds != null) {
                // Deletes every now playing row (null selection) before inserting the new list;
                // the deleted count is only logged.
                int rowsDeleted = context_.getContentResolver().delete(NowplayingContentProvider.CONTENT_URI, null, null);

                ContentValues[] valuesArray = new ContentValues[songIds.length];
                Log.i("com.velbelor.mprtrial:AutolistoptionsDialogFragment onCreateDialog (list onClick)", "DEJAVU songIds.length = " + songIds.length + ", rowsDeleted = " + rowsDeleted);

                for (int i = 0; i < songIds.length; i++) {
                  valuesArray[i] = new ContentValues();
                  valuesArray[i].put("NowPlayingSongId", songIds[i].songId);
                  // The row index becomes the sort order, keeping the queue in the cursor's
                  // LastPlayDate DESC order.
                  valuesArray[i].put("NowplayingSortOrder", i);
                  valuesArray[i].put("title", songIds[i].songName);
                  valuesArray[i].put("album", songIds[i].albumName);
                  valuesArray[i].put("artist", songIds[i].artistName);
                  valuesArray[i].put("album_id", songIds[i].albumId);
                  valuesArray[i].put("artist_id", songIds[i].artistId);
                }

                int rowsInserted = context_.getContentResolver().bulkInsert(NowplayingContentProvider.CONTENT_URI, valuesArray);
                // Playback starts only when at least one row was inserted; otherwise the now
                // playing error toast shows.
                if (rowsInserted > 0) {
                  autolistlaunched = true;

                  // The comparison is always true inside this branch, so the fifth argument is
                  // true here.
                  MusicUtils.playAllClearIds(context_, songIds, 0, -1, ((RemixFragmentActivity) context_).AUTOLIST_DEJAVU == cmd_, false, null);
                }
                else {
                  Toast.makeText(context_, getResources().getString(R.string.errorNowplayingAsync), Toast.LENGTH_SHORT).show();
                }
              }
              else {
                // Reached when no song was played inside the chosen window.
                Toast.makeText(context_, getResources().getString(R.string.DejavuPlaylistSongsFoundText), Toast.LENGTH_SHORT).show();
              }
            }
            else if (cmd_ == ((RemixFragmentActivity) context_).AUTOLIST_FRESHAIR) {
              if (dialog != null) {
                if (((Dialog) dialog).isShowing())
                  dialog.dismiss();
                dialog = null;
              }
              dialogDismissed = true;

              songIds = null;

              long secondsFromNow = 0;
              if (which == 0)
                secondsFromNow = 21600;    //6 hours
              else if (which == 1)
                secondsFromNow = 43200;    //12 hours
              else if (which == 2)
                secondsFromNow = 86400;    //1 day
              else if (which == 3)
                secondsFromNow = 259200;   //3 days
              else if (which == 4)
                secondsFromNow = 604800;   //1 week
              else if (which == 5)
                secondsFromNow = 1209600;  //2 weeks

              long currentSecsFromEpoch = System.currentTimeMillis();

              String[] freshairProjection = {
                      "LastPlayDate",
                      "SongId",
                      "AlbumId",
                      "ArtistId",
                      "SongName",
                      "AlbumName",
                      "ArtistName"
              };
              // The opposite of the DEJAVU filter: songs whose last play is older than the cutoff,
              // oldest first.
              String freshairWhere = "LastPlayDate < " + ((currentSecsFromEpoch / 1000) - secondsFromNow) + " AND SongId <> -1";
              String freshairSortOrder = "LastPlayDate ASC";
              Cursor freshaircursor = context_.getContentResolver().query(
                      SongplaysContentProvider.CONTENT_URI,
                      freshairProjection,
                      freshairWhere,
                      null,
                      freshairSortOrder
              );
              if (freshaircursor != null) {
                if (freshaircursor.getCount() > 0) {
                  songIds = new SongInfo[freshaircursor.getCount()];

                  freshaircursor.moveToFirst();
                  for (int cursorIndex = 0; cursorIndex < freshaircursor.getCount(); cursorIndex++) {
                    songIds[cursorIndex] = new SongInfo();
                    songIds[cursorIndex].songId = freshaircursor.getLong(freshaircursor.getColumnIndexOrThrow("SongId"));
                    songIds[cursorIndex].albumId = freshaircursor.getLong(freshaircursor.getColumnIndexOrThrow("AlbumId"));
                    songIds[cursorIndex].artistId = freshaircursor.getLong(freshaircursor.getColumnIndexOrThrow("ArtistId"));
                    songIds[cursorIndex].songName = freshaircursor.getString(freshaircursor.getColumnIndexOrThrow("SongName"));
                    songIds[cursorIndex].albumName = freshaircursor.getString(freshaircursor.getColumnIndexOrThrow("AlbumName"));
                    songIds[cursorIndex].artistName = freshaircursor.getString(freshaircursor.getColumnIndexOrThrow("ArtistName"));

                    freshaircursor.moveToNext();
                  }
                }
                if (!freshaircursor.isClosed()) {
                  freshaircursor.close();
                }
              }

              // Same reset, insert and play sequence as DEJAVU, using the songs not played within
              // the window.
              if (songIds != null) {
                int rowsDeleted = context_.getContentResolver().delete(NowplayingContentProvider.CONTENT_URI, null, null);

                ContentValues[] freshValuesArray = new ContentValues[songIds.length];
                Log.i("com.velbelor.mprtrial:AutolistoptionsDialogFragment onCreateDialog (list onClick)", "FRESHAIR songIds.length = " + songIds.length + ", rowsDeleted = " + rowsDeleted);

                for (int k = 0; k < songIds.length; k++) {
                  freshValuesArray[k] = new ContentValues();
                  freshValuesArray[k].put("NowPlayingSongId", songIds[k].songId);
                  freshValuesArray[k].put("NowplayingSortOrder", k);
                  freshValuesArray[k].put("title", songIds[k].songName);
                  freshValuesArray[k].put("album", songIds[k].albumName);
                  freshValuesArray[k].put("artist", songIds[k].artistName);
                  freshValuesArray[k].put("album_id", songIds[k].albumId);
                  freshValuesArray[k].put("artist_id", songIds[k].artistId);
                }

                int rowsInserted = context_.getContentResolver().bulkInsert(NowplayingContentProvider.CONTENT_URI, freshValuesArray);
                if (rowsInserted > 0) {
                  autolistlaunched = true;

                  MusicUtils.playAllClearIds(context_, songIds, 0, -1, ((RemixFragmentActivity) context_).AUTOLIST_FRESHAIR == cmd_, false, null);
                }
                else {
                  Toast.makeText(context_, getResources().getString(R.string.errorNowplayingAsync), Toast.LENGTH_SHORT).show();
                }
              }
              else {
                Toast.makeText(context_, getResources().getString(R.string.FreshairPlaylistSongsFoundText), Toast.LENGTH_SHORT).show();
              }
            }
            else if ((cmd_ == ((RemixFragmentActivity) context_).AUTOLIST_OLDIESBUTGOODIES) ||
                    (cmd_ == ((RemixFragmentActivity) context_).AUTOLIST_MEMORYLANE)) {
              if (dialog != null) {
                if (((Dialog) dialog).isShowing())
                  dialog.dismiss();
                dialog = null;
              }
              dialogDismissed = true;

              songIds = null;

              // Windows shrink as the row index grows, from 365 days at which 0 to 7 days at which
              // 5; the largest, 31,536,000 seconds, fits in an int.
              int timeInterval = 0;
              if (which == 0)
                timeInterval = (365 * 86400);  //1 year   (365 days)
              else if (which == 1)
                timeInterval = (182 * 86400);  //6 months (182 days)
              else if (which == 2)
                timeInterval = (90 * 86400);   //3 months (90 days)
              else if (which == 3)
                timeInterval = (30 * 86400);   //1 month  (30 days)
              else if (which == 4)
                timeInterval = (14 * 86400);   //2 weeks  (14 days)
              else if (which == 5)
                timeInterval = (7 * 86400);    //1 week   (7 days)

              long currentSecsFromEpoch = System.currentTimeMillis();

              String[] memoryProjection = {
                      "LastPlayDate",
                      "PlayCount",
                      "SongId",
                      "AlbumId",
                      "ArtistId",
                      "SongName",
                      "AlbumName",
                      "ArtistName"
              };
              // Keeps songs whose last play is at least the window ago, ordered by PlayCount DESC
              // so the most played older songs come first.
              String memoryWhere = "LastPlayDate <= " + ((currentSecsFromEpoch / 1000) - timeInterval) + " AND SongId <> -1";
              String memorySortOrder = "PlayCount DESC";
              Cursor memorycursor = context_.getContentResolver().query(
                      SongplaysContentProvider.CONTENT_URI,
                      memoryProjection,
                      memoryWhere,
                      null,
                      memorySortOrder
              );
              if (memorycursor != null) {
                if (memorycursor.getCount() > 0) {
                  songIds = new SongInfo[memorycursor.getCount()];

                  memorycursor.moveToFirst();
                  for (int cursorIndex = 0; cursorIndex < memorycursor.getCount(); cursorIndex++) {
                    songIds[cursorIndex] = new SongInfo();
                    songIds[cursorIndex].songId = memorycursor.getLong(memorycursor.getColumnIndexOrThrow("SongId"));
                    songIds[cursorIndex].albumId = memorycursor.getLong(memorycursor.getColumnIndexOrThrow("AlbumId"));
                    songIds[cursorIndex].artistId = memorycursor.getLong(memorycursor.getColumnIndexOrThrow("ArtistId"));
                    songIds[cursorIndex].songName = memorycursor.getString(memorycursor.getColumnIndexOrThrow("SongName"));
                    songIds[cursorIndex].albumName = memorycursor.getString(memorycursor.getColumnIndexOrThrow("AlbumName"));
                    songIds[cursorIndex].artistName = memorycursor.getString(memorycursor.getColumnIndexOrThrow("ArtistName"));

                    memorycursor.moveToNext();
                  }
                }
                if (!memorycursor.isClosed()) {
                  memorycursor.close();
                }
              }

              if (songIds != null) {
                // Clears the now playing table before the bulk insert, as in the other history
                // modes.
                context_.getContentResolver().delete(NowplayingContentProvider.CONTENT_URI, null, null);

                ContentValues[] memoryValuesArray = new ContentValues[songIds.length];
                Log.i("com.velbelor.mprtrial:AutolistoptionsDialogFragment onCreateDialog (list onClick)", "OLDIESBUTGOODIES/MEMORYLANE songIds.length = " + songIds.length);

                for (int m = 0; m < songIds.length; m++) {
                  memoryValuesArray[m] = new ContentValues();
                  memoryValuesArray[m].put("NowPlayingSongId", songIds[m].songId);
                  memoryValuesArray[m].put("NowplayingSortOrder", m);
                  memoryValuesArray[m].put("title", songIds[m].songName);
                  memoryValuesArray[m].put("album", songIds[m].albumName);
                  memoryValuesArray[m].put("artist", songIds[m].artistName);
                  memoryValuesArray[m].put("album_id", songIds[m].albumId);
                  memoryValuesArray[m].put("artist_id", songIds[m].artistId);
                }

                int rowsInserted = context_.getContentResolver().bulkInsert(NowplayingContentProvider.CONTENT_URI, memoryValuesArray);
                if (rowsInserted > 0) {
                  autolistlaunched = true;

                  // The fifth argument is true only for memory lane, false for oldies but goodies.
                  MusicUtils.playAllClearIds(context_, songIds, 0, -1, ((RemixFragmentActivity) context_).AUTOLIST_MEMORYLANE == cmd_, false, null);
                }
                else {
                  Toast.makeText(context_, getResources().getString(R.string.errorNowplayingAsync), Toast.LENGTH_SHORT).show();
                }
              }
              else {
                // The empty-result toast text depends on which of the two modes shares this
                // branch.
                if (cmd_ == ((RemixFragmentActivity) context_).AUTOLIST_OLDIESBUTGOODIES)
                  Toast.makeText(context_, getResources().getString(R.string.OldiesButGoodiesPlaylistSongsFoundText), Toast.LENGTH_SHORT).show();
                else if (cmd_ == ((RemixFragmentActivity) context_).AUTOLIST_MEMORYLANE)
                  Toast.makeText(context_, getResources().getString(R.string.MemoryLanePlaylistSongsFoundText), Toast.LENGTH_SHORT).show();
              }
            }
            else if (cmd_ == ((RemixFragmentActivity) context_).AUTOLIST_NEWEXPERIENCES) {
              if (dialog != null) {
                if (((Dialog) dialog).isShowing())
                  dialog.dismiss();
                dialog = null;
              }
              dialogDismissed = true;

              // Same row-to-count mapping as favorites, from 5 to 50 songs.
              int num = 0;
              if (which == 0)
                num = 5;
              else if (which == 1)
                num = 10;
              else if (which == 2)
                num = 15;
              else if (which == 3)
                num = 20;
              else if (which == 4)
                num = 25;
              else if (which == 5)
                num = 50;

              // Collect the songs that have already been played
              String[] playedProjection = {
                      "SongId",
                      "AlbumId",
                      "ArtistId",
                      "SongName",
                      "AlbumName",
                      "ArtistName"
              };
              // Reads every history row with a valid SongId; these are treated as already played
              // and excluded below.
              String playedWhere = "SongId <> -1";
              String playedSortOrder = "SongId ASC";
              Cursor playedcursor = context_.getContentResolver().query(
                      SongplaysContentProvider.CONTENT_URI,
                      playedProjection,
                      playedWhere,
                      null,
                      playedSortOrder
              );
              if (playedcursor != null) {
                if (playedcursor.getCount() > 0) {
                  songIds = new SongInfo[playedcursor.getCount()];

                  playedcursor.moveToFirst();
                  for (int cursorIndex = 0; cursorIndex < playedcursor.getCount(); cursorIndex++) {
                    songIds[cursorIndex] = new SongInfo();
                    songIds[cursorIndex].songId = playedcursor.getLong(playedcursor.getColumnIndexOrThrow("SongId"));
                    songIds[cursorIndex].albumId = playedcursor.getLong(playedcursor.getColumnIndexOrThrow("AlbumId"));
                    songIds[cursorIndex].artistId = playedcursor.getLong(playedcursor.getColumnIndexOrThrow("ArtistId"));
                    songIds[cursorIndex].songName = playedcursor.getString(playedcursor.getColumnIndexOrThrow("SongName"));
                    songIds[cursorIndex].albumName = playedcursor.getString(playedcursor.getColumnIndexOrThrow("AlbumName"));
                    songIds[cursorIndex].artistName = playedcursor.getString(playedcursor.getColumnIndexOrThrow("ArtistName"));

                    playedcursor.moveToNext();
                  }
                }
                if (!playedcursor.isClosed()) {
                  playedcursor.close();
                }
              }

              List<SongInfo> unplayedSongIds = new ArrayList<SongInfo>();

              SongInfo[] unplayedsongs;
              // With no history every song is a candidate; otherwise MusicUtils.getSongsNotInList
              // supplies the songs missing from the played list.
              if (songIds == null) {
                unplayedsongs = MusicUtils.getAllSongs(context_);
              }
              else if (songIds.length <= 0) {
                unplayedsongs = MusicUtils.getAllSongs(context_);
              }
              else {
                unplayedsongs = MusicUtils.getSongsNotInList(context_, songIds);
              }

              for (int i = 0; i < unplayedsongs.length; i++)
                unplayedSongIds.add(unplayedsongs[i]);

              // Shuffling makes the first numValuesToProcess entries a random pick from the
              // candidates.
              Collections.shuffle(unplayedSongIds);

              //DELETE ALL NOWPLAYING SONGS
              context_.getContentResolver().delete(NowplayingContentProvider.CONTENT_URI, null, null);

              // Caps the count at the candidates available; asking for 10 with 4 unplayed songs
              // queues 4.
              int numValuesToProcess = num;
              if (numValuesToProcess > unplayedSongIds.size())
                numValuesToProcess = unplayedSongIds.size();

              Log.i("com.velbelor.mprtrial:AutolistoptionsDialogFragment onCreateDialog (list onClick)", "NEWEXPERIENCES numValues = " + numValuesToProcess);

              ContentValues[] valuesArray = new ContentValues[numValuesToProcess];
              for (int i = 0; i < numValuesToProcess; i++) {
                valuesArray[i] = new ContentValues();
                valuesArray[i].put("NowPlayingSongId", unplayedSongIds.get(i).songId);
                valuesArray[i].put("NowplayingSortOrder", i);

                valuesArray[i].put("title", unplayedSongIds.get(i).songName);
                valuesArray[i].put("album", unplayedSongIds.get(i).albumName);
                valuesArray[i].put("artist", unplayedSongIds.get(i).artistName);
                valuesArray[i].put("album_id", unplayedSongIds.get(i).albumId);
                valuesArray[i].put("artist_id", unplayedSongIds.get(i).artistId);
              }

              int rowsInserted = context_.getContentResolver().bulkInsert(NowplayingContentProvider.CONTENT_URI, valuesArray);
              Log.i("com.velbelor.mprtrial:AutolistoptionsDialogFragment onCreateDialog (list onClick)", "NEWEXPERIENCES rowsInserted = " + rowsInserted);

              // Builds the array passed to playback from the same first entries that were
              // inserted, in the same order.
              SongInfo[] songIds1 = new SongInfo[numValuesToProcess];
              for (int i = 0; i < numValuesToProcess; i++) {
                songIds1[i] = unplayedSongIds.get(i);
              }
              Log.i("com.velbelor.mprtrial:AutolistoptionsDialogFragment onCreateDialog (list onClick)", "NEWEXPERIENCES songIds.length = " + songIds1.length);
              // Playback starts only when the insert reported rows; otherwise the error toast
              // shows.
              if (rowsInserted > 0) {
                autolistlaunched = true;

                MusicUtils.playAllClearIds(context_, songIds1, 0, -1, false, false, null);
              }
              else {
                Toast.makeText(context_, getResources().getString(R.string.errorNowplayingAsync), Toast.LENGTH_SHORT).show();
              }
            }
            else if (cmd_ == ((RemixFragmentActivity) context_).AUTOLIST_ALBUMPICKER) {
              // Marked as launched before lookup, so the dialog is dismissed and the menu closed
              // after playback starts.
              autolistlaunched = true;

              // which indexes the shuffled list, whose first entries are the rows shown, so the
              // tapped row and the chosen album match; songs are requested by album id with
              // album_key as the sort argument.
              songIds = MusicUtils.getAlbumSongsById(context_, m_albumPickerItems.get(which).albumId, "album_key");
              MusicUtils.playAllClearIds(context_, songIds, 0, -1, false, false, null);
            }
            else if (cmd_ == ((RemixFragmentActivity) context_).AUTOLIST_ARTISTPICKER) {
              autolistlaunched = true;

              // Same position mapping as the album picker, using the artist id and artist_key.
              songIds = MusicUtils.getArtistSongsById(context_, m_artistPickerItems.get(which).artistId, "artist_key");
              MusicUtils.playAllClearIds(context_, songIds, 0, -1, false, false, null);
            }

            // Runs for every mode that started playback; modes ending in a toast leave the quick
            // menu as it is.
            if (autolistlaunched) {
              //Hide dialog after autolist has been chosen/launched
              if (!dialogDismissed && (dialog != null) && ((Dialog) dialog).isShowing()) {
                dialog.dismiss();
              }

              ((RemixFragmentActivity) context_).m_sdQuickMenu.animateClose();
            }
          }
          catch (Exception onClickError) {
            // Any failure in the handler is logged with the tapped position and never reaches the
            // dialog.
            Log.e("com.velbelor.mprtrial:ERROR in AutolistoptionsDialogFragment onCreateDialog (list onClick)",
                    "which option selected = " + which + ", Error Details: " + onClickError.getMessage(), onClickError);
          }
        }
      });

      // Reached only when every step above succeeded; otherwise the catch below logs and null is
      // returned.
      return builder.create();
    }
    catch (Exception error) {
      Log.e("com.velbelor.mprtrial:ERROR in AutolistoptionsDialogFragment.buildDialog", error.getMessage(), error);
    }

    return null;
  }

  /**
   * Builds the adapter rows, each a map with one txtAutolistoptionsItem entry; for an unrecognised
   * cmd the list is empty.
   */
  private List<Map<String, ?>> getAutolistoptionsPopupData() {
    // A non-null key means six fixed option strings loaded from resources; the picker modes leave
    // it null and build rows from library data.
    String key = null;

    List<Map<String, ?>> data = new ArrayList<Map<String, ?>>();

    // Six rows at most, which matches the six positions the click handler expects for the fixed
    // option modes.
    int maxcount = 6;

    if (cmd == ((RemixFragmentActivity) context).AUTOLIST_NUPLAY) {
      key = "autolist_nuplay_option";
    }
    else if (cmd == ((RemixFragmentActivity) context).AUTOLIST_FAVORITES) {
      key = "autolist_favorites_option";
    }
    else if (cmd == ((RemixFragmentActivity) context).AUTOLIST_CHARTTOPPERS) {
      key = "autolist_charttoppers_option";
    }
    else if (cmd == ((RemixFragmentActivity) context).AUTOLIST_DEJAVU) {
      key = "autolist_dejavu_option";
    }
    else if (cmd == ((RemixFragmentActivity) context).AUTOLIST_FRESHAIR) {
      key = "autolist_freshair_option";
    }
    else if (cmd == ((RemixFragmentActivity) context).AUTOLIST_OLDIESBUTGOODIES) {
      key = "autolist_oldiesbutgoodies_option";
    }
    else if (cmd == ((RemixFragmentActivity) context).AUTOLIST_MEMORYLANE) {
      key = "autolist_memorylane_option";
    }
    else if (cmd == ((RemixFragmentActivity) context).AUTOLIST_NEWEXPERIENCES) {
      key = "autolist_newexperiences_option";
    }
    else if (cmd == ((RemixFragmentActivity) context).AUTOLIST_ALBUMPICKER) {
      key = null;

      // The full album list is copied into a new list on every build, so a refresh gives a new
      // random selection.
      AlbumInfo[] fullalbumlist = MusicUtils.getAllAlbumsWithInfo(context);

      m_albumPickerItems = new ArrayList<AlbumInfo>();
      for (int i = 0; i < fullalbumlist.length; i++) {
        m_albumPickerItems.add(fullalbumlist[i]);
      }

      // A library with fewer than six albums gets one row per album.
      if (m_albumPickerItems.size() < maxcount) {
        maxcount = m_albumPickerItems.size();
      }
      // Shuffled before the rows are built, so the rows and later get(which) lookups use the same
      // order.
      Collections.shuffle(m_albumPickerItems);

      for (int i = 0; i < maxcount; i++) {
        Map<String, Object> m = new HashMap<String, Object>();
        // Each row reads as the artist name, a dash, then the album name in double quotes.
        m.put("txtAutolistoptionsItem", (Object) (m_albumPickerItems.get(i).artistName + " - " + "\"" + m_albumPickerItems.get(i).albumName + "\""));

        data.add(m);
      }
    }
    else if (cmd == ((RemixFragmentActivity) context).AUTOLIST_ARTISTPICKER) {
      key = null;

      ArtistInfo[] fullartistlist = MusicUtils.getAllArtistsWithInfo(context);

      m_artistPickerItems = new ArrayList<ArtistInfo>();
      for (int i = 0; i < fullartistlist.length; i++) {
        m_artistPickerItems.add(fullartistlist[i]);
      }

      if (m_artistPickerItems.size() < maxcount) {
        maxcount = m_artistPickerItems.size();
      }
      // Same shuffle-then-display order as the album picker, so row positions match list indexes.
      Collections.shuffle(m_artistPickerItems);

      for (int i = 0; i < maxcount; i++) {
        Map<String, Object> m = new HashMap<String, Object>();
        // Artist rows show only the artist name.
        m.put("txtAutolistoptionsItem", (Object) (m_artistPickerItems.get(i).artistName));

        data.add(m);
      }
    }

    if (key != null) {
      // Positions run from 1 to 6, so the key autolist_nuplay_option gives resource names
      // autolist_nuplay_option1 to autolist_nuplay_option6.
      for (int i = 1; i <= maxcount; i++) {
        Map<String, Object> m = new HashMap<String, Object>();
        // Looks up each string resource by name in this package and loads its text for the row.
        m.put("txtAutolistoptionsItem", (Object) getResources().getString(getResources().getIdentifier(key + String.valueOf(i), "string", context.getPackageName())));
        data.add(m);
      }
    }

    return data;
  }
}
