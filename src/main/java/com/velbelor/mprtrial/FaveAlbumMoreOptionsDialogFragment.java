/*
 * Shows the option list for one favourite album and passes the tapped row on to the hosting
 * activity. The caller must run newInstance on the fragment before showing it, because the album
 * details and the nine command ids live only in fields. setRetainInstance keeps those fields when
 * the activity is recreated. onCreateDialog rebuilds the rows on every call from the label and
 * drawable names, which are resolved to resources by name. A click closes the dialog and calls
 * optionSelector with the row's command id and the album, artist and fave ids. The song, playlist
 * and folder arguments are passed as -1 or null.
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

/**
 * Shows the option list for a favourite album and forwards the picked row, with the album's
 * details, to RemixFragmentActivity.optionSelector as a command id.
 */
public class FaveAlbumMoreOptionsDialogFragment extends DialogFragment {

  private Context context;
  private String title;
  private long faveId;
  private long albumId;
  private String albumName;
  private String artistName;
  private long artistId;
  
  /**
   * Row i uses entry i of both arrays. The label names are looked up as string resources and the
   * drawable names as drawable resources, so each name must match a resource in the package.
   */
  private final String[] m_optionLabelIds = {"remove_from_faves", "play_album_next", "play_album", "shuffle_album", "playlist_add", "view_album", "view_artist", "albumart_download", "youtube_artist"};
  private final String[] m_optionDrawableIds = {"remove_queue", "play_next", "playall", "shuffleall", "playlist_add", "albums", "artists", "albumart_download", "youtube_artist"};
  /**
   * Size 9 must match the label and drawable arrays, or a click would hit an unset 0 or throw
   * ArrayIndexOutOfBounds.
   */
  private int[] m_optionCmdIds = new int[9];


  /**
   * Despite its name, this is an instance setter rather than a factory. It must run before show,
   * because the click listener reads the album fields and m_optionCmdIds that it fills.
   */
  public final void newInstance(Context context, String title, long albumId, String albumName, String artistName, long artistId, long faveId) {

    this.title = title;
    this.context = context;
    this.albumId = albumId;
    this.albumName = albumName;
    this.artistName = artistName;
    this.artistId = artistId;
    this.faveId = faveId;

    // command ids understood by RemixFragmentActivity.optionSelector
    m_optionCmdIds[0] = 22; // remove from faves
    m_optionCmdIds[1] = 16; // play album next
    m_optionCmdIds[2] = 17; // play album
    m_optionCmdIds[3] = 18; // shuffle album
    m_optionCmdIds[4] = 1; // add to playlist
    m_optionCmdIds[5] = 6; // view album
    m_optionCmdIds[6] = 7; // view artist (looked up by name when artistId is -1)
    m_optionCmdIds[7] = 15; // album art download
    m_optionCmdIds[8] = 10; // youtube artist

  } //newInstance

  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // Retaining the instance keeps the fields set by newInstance, including the command ids,
    // through configuration changes such as rotation; nothing writes them to a bundle.
    setRetainInstance(true);

    Log.i("com.velbelor.mprtrial:FaveAlbumMoreOptionsDialogFragment onCreate", "beginning");

    setCancelable(true);
    int style = DialogFragment.STYLE_NORMAL, theme = 0;
    setStyle(style,theme);

  } //onCreate

  public void onActivityCreated(Bundle savedInstanceState) {

    super.onActivityCreated(savedInstanceState);

    // Refreshes context to the activity that now hosts the fragment, so after recreation the cast
    // in the click listener targets the live activity.
    context = this.getActivity();

  } //onActivityCreated


  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    Dialog mDialog = null;
    // Built on every call, including recreation, using the current activity as context.
    context = this.getActivity();
    {

      Log.i("com.velbelor.mprtrial:FaveAlbumMoreOptionsDialogFragment onCreateDialog",
            "this.title = "+this.title);

      List<Map<String, ?>> moreOptionsData = getMoreOptionsData();
      SimpleAdapter moreOptionsAdapter = new SimpleAdapter(context, moreOptionsData,
                                                           R.layout.single_more_opt_list_item,
                                                           new String[] { "imgMoreOptionsItem", "txtMoreOptionsItem" },
                                                           new int[] { R.id.imgMoreOptionsItem, R.id.txtMoreOptionsItem });

      // These final copies are what the anonymous click listener reads; they are taken from the
      // fields each time the dialog is built.
      final long adAlbumId = this.albumId;
      final String adAlbumName = this.albumName;
      final String adArtistName = this.artistName;
      final long adArtistId = this.artistId;
      final long adFaveId = this.faveId;
      mDialog = new AlertDialog.Builder(context)
          .setCancelable(true)
          .setTitle(this.title)
          .setAdapter(moreOptionsAdapter,
              new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              try {

                // which is the tapped row's index, so it indexes m_optionCmdIds directly. Any
                // exception from the activity cast or from optionSelector ends up in the catch
                // below and is only logged.
                Log.i("com.velbelor.mprtrial:FaveAlbumMoreOptionsDialogFragment onCreateDialog (list onClick)",
                                                          "which option selected = " + which);

                // Close the dialog
                dialog.dismiss();

                ((RemixFragmentActivity) context).optionSelector(m_optionCmdIds[which],
                                                                 -1, // rtnSongId
                                                                 null, // rtnSongName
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

                Log.e("com.velbelor.mprtrial:ERROR in FaveAlbumMoreOptionsDialogFragment onCreateDialog (list onClick)",
                      "which option selected = " + which +
                      ", error = " + e.getMessage(), e);

              } // try/catch
            } //onClick
          }) //setAdapter
          .create();

    }

    return mDialog;

  } //onCreateDialog


  @Override
  public void onDestroyView() {

    // A retained fragment keeps its dialog object. Clearing the dismiss listener before the view
    // is destroyed keeps that teardown from being handled as the user dismissing the dialog.
    if (getDialog() != null && getRetainInstance())
      getDialog().setOnDismissListener(null);

    super.onDestroyView();

  } //onDestroyView


  public List<Map<String, ?>> getMoreOptionsData() {
    List<Map<String, ?>> moreOptionsData = new ArrayList<Map<String, ?>>();
    for (int i = 0; i < m_optionDrawableIds.length; i++) {

      Log.i("com.velbelor.mprtrial:FaveAlbumMoreOptionsDialogFragment getMoreOptionsData",
          "drawable id " + i + " = " + m_optionDrawableIds[i]);

      Map<String, Object> moreOptionsItems = new HashMap<String, Object>();
      // getIdentifier returns 0 for a name with no resource, and an image of 0 shows nothing. The
      // map keys must equal the from-keys given to the SimpleAdapter.
      moreOptionsItems.put("imgMoreOptionsItem",getResources().getIdentifier(m_optionDrawableIds[i], "drawable", context.getPackageName()));
      // A label name with no string resource gives id 0, and getString(0) throws
      // Resources.NotFoundException out of onCreateDialog.
      moreOptionsItems.put("txtMoreOptionsItem",getResources().getString(getResources().getIdentifier(m_optionLabelIds[i], "string", context.getPackageName())));
      moreOptionsData.add(moreOptionsItems);

    } //for

    return moreOptionsData;
  } //getMoreOptionsData


} //FaveAlbumMoreOptionsDialogFragment
