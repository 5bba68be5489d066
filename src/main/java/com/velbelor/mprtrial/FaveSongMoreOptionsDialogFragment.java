/*
 * Offers a cancellable list of thirteen actions for one favourite song and passes the chosen one,
 * with the song's ids and names, to RemixFragmentActivity.optionSelector. newInstance, called on
 * the constructed fragment, stores the song, album, artist and fave details and fills the
 * command-id table; until it runs, every command id is 0. Each time the dialog is built, the rows
 * come from getMoreOptionsData, which resolves drawable and string resources by name in table
 * order, so a row's position is also its index into the command table. The retained instance
 * carries the fields across recreation, while context is refreshed from the current activity.
 */
package com.velbelor.mprtrial;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaveSongMoreOptionsDialogFragment extends DialogFragment {

  /**
   * Overwritten with getActivity() in onActivityCreated and onCreateDialog. The click handler
   * reads this field at click time and casts it to RemixFragmentActivity.
   */
  private Context context;
  private String title;
  private long faveId;
  private long songId;
  private String songName;
  private String albumName;
  private String artistName;
  private long albumId;
  private long artistId;
  
  /**
   * Three parallel tables of thirteen entries each: label string name, drawable name, and the
   * command in m_optionCmdIds at the same index. They must keep the same length and order, because
   * getMoreOptionsData walks the drawable table's length and the click indexes the command table
   * by row.
   */
  private final String[] m_optionLabelIds = {"remove_from_faves", "play_next", "playlist_add", "lyrics", "view_album", "view_artist", "view_bookmarks", "albumart_download", "youtube_song", "song_wiki", "youtube_artist", "edit_music_tags", "delete_file"};
  private final String[] m_optionDrawableIds = {"remove_queue", "play_next", "playlist_add", "lyrics", "albums", "artists", "bookmarks", "albumart_download", "youtube_song", "song_wiki", "youtube_artist", "music_tags", "delete_file"};
  private int[] m_optionCmdIds = new int[13];


  /**
   * Sets up an existing instance instead of returning a new one. Every value is held only in
   * fields, which the retained instance keeps across recreation.
   */
  public final void newInstance(Context context, String title, long songId, String songName, String albumName, String artistName, long albumId, long artistId, long faveId) {

    this.title = title;
    this.context = context;
    this.songId = songId;
    this.songName = songName;
    this.albumName = albumName;
    this.artistName = artistName;
    this.albumId = albumId;
    this.artistId = artistId;
    this.faveId = faveId;

    // command ids understood by RemixFragmentActivity.optionSelector
    m_optionCmdIds[0] = 22; // remove from faves
    m_optionCmdIds[1] = 16; // play next
    m_optionCmdIds[2] = 1; // add to playlist
    m_optionCmdIds[3] = 4; // lyrics
    m_optionCmdIds[4] = 6; // view album
    m_optionCmdIds[5] = 7; // view artist
    m_optionCmdIds[6] = 19; // view bookmarks
    m_optionCmdIds[7] = 15; // album art download
    m_optionCmdIds[8] = 8; // youtube song
    m_optionCmdIds[9] = 9; // song wiki
    m_optionCmdIds[10] = 10; // youtube artist
    m_optionCmdIds[11] = 11; // edit music tags
    m_optionCmdIds[12] = 13; // delete file

  } //newInstance

  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // Needed so the fields set by newInstance survive activity recreation; onDestroyView checks
    // this flag.
    setRetainInstance(true);

    Log.i("com.velbelor.mprtrial:FaveSongMoreOptionsDialogFragment onCreate", "beginning");

    setCancelable(true);
    int style = DialogFragment.STYLE_NORMAL, theme = 0;
    setStyle(style,theme);

  } //onCreate

  public void onActivityCreated(Bundle savedInstanceState) {

    super.onActivityCreated(savedInstanceState);

    context = this.getActivity();

  } //onActivityCreated


  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    Dialog mDialog = null;
    // Always builds the dialog, including when restoring, from the retained fields.
    context = this.getActivity();
    {

      Log.i("com.velbelor.mprtrial:FaveSongMoreOptionsDialogFragment onCreateDialog",
            "this.title = "+this.title);

      List<Map<String, ?>> moreOptionsData = getMoreOptionsData();
      SimpleAdapter moreOptionsAdapter = new SimpleAdapter(context, moreOptionsData,
                                                           R.layout.single_more_opt_list_item,
                                                           new String[] { "imgMoreOptionsItem", "txtMoreOptionsItem" },
                                                           new int[] { R.id.imgMoreOptionsItem, R.id.txtMoreOptionsItem });

      // Snapshots for the listener; later changes to the fields do not reach a dialog that is
      // already built.
      final long adSongId = this.songId;
      final String adSongName = this.songName;
      final String adAlbumName = this.albumName;
      final String adArtistName = this.artistName;
      final long adAlbumId = this.albumId;
      final long adArtistId = this.artistId;
      final long adFaveId = this.faveId;
      mDialog = new AlertDialog.Builder(context)
          .setCancelable(true)
          .setTitle(this.title)
          .setAdapter(moreOptionsAdapter,
              new DialogInterface.OnClickListener() {
            // For example, tapping the fifth row gives which = 4, so command 6 goes out with all
            // seven captured song, album, artist and fave values. The image path, playlist and
            // folder slots get null or -1.
            public void onClick(DialogInterface dialog, int which) {
              try {

                // The dismiss guard casts the DialogInterface to Dialog, which holds for one built
                // by AlertDialog.Builder, and skips dismiss when the dialog is no longer showing.
                Log.i("com.velbelor.mprtrial:FaveSongMoreOptionsDialogFragment onCreateDialog (list onClick)",
                                                          "which option selected = " + which);

                // Close the dialog
                if (dialog != null && ((Dialog) dialog).isShowing())
                  dialog.dismiss();

                ((RemixFragmentActivity) context).optionSelector(m_optionCmdIds[which],
                                                                 adSongId, // rtnSongId
                                                                 adSongName, // rtnSongName
                                                                 adAlbumName, // rtnAlbumName
                                                                 adArtistName, // rtnArtistName
                                                                 adAlbumId, // rtnAlbumId
                                                                 adArtistId, // rtnArtistId
                                                                 null, // rtnImagePath
                                                                 -1, // rtnPlaylistId
                                                                 null, // rtnPlaylistName
                                                                 -1, // rtnFolderId
                                                                 adFaveId); // rtnFaveId

              } catch (Exception e) {

                // Any failure in the lookup or the call, such as a host that is not a
                // RemixFragmentActivity, is logged and swallowed.
                Log.e("com.velbelor.mprtrial:ERROR in FaveSongMoreOptionsDialogFragment onCreateDialog (list onClick)",
                      "which option selected = " + which +
                      ", error = " + e.getMessage(), e);

              } // try/catch
            } //onClick
          }) //setAdapter
          .create();

    } //build dialog

    return mDialog;

  } //onCreateDialog


  @Override
  public void onDestroyView() {

    // With a retained instance, detaching DialogFragment's own dismiss listener before the view
    // goes keeps the teardown's dismissal from removing the fragment.
    if (getDialog() != null && getRetainInstance())
      getDialog().setOnDismissListener(null);

    super.onDestroyView();

  } //onDestroyView


  /**
   * Returns the rows in table order, each map holding the drawable id under imgMoreOptionsItem and
   * the resolved label under txtMoreOptionsItem. It reads context and getResources(), so it only
   * works once the fragment is attached and context is set.
   */
  public List<Map<String, ?>> getMoreOptionsData() {
    List<Map<String, ?>> moreOptionsData = new ArrayList<Map<String, ?>>();
    for (int i = 0; i < m_optionDrawableIds.length; i++) {

      Log.i("com.velbelor.mprtrial:FaveSongMoreOptionsDialogFragment getMoreOptionsData",
          "drawable id " + i + " = " + m_optionDrawableIds[i]);

      Map<String, Object> moreOptionsItems = new HashMap<String, Object>();
      moreOptionsItems.put("imgMoreOptionsItem",getResources().getIdentifier(m_optionDrawableIds[i], "drawable", context.getPackageName()));
      // A label name with no string resource gives id 0, and getString(0) throws, aborting dialog
      // creation.
      moreOptionsItems.put("txtMoreOptionsItem",getResources().getString(getResources().getIdentifier(m_optionLabelIds[i], "string", context.getPackageName())));
      moreOptionsData.add(moreOptionsItems);

    } //for

    return moreOptionsData;
  } //getMoreOptionsData


} //FaveSongMoreOptionsDialogFragment
