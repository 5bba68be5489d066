/*
 * Shows a cancellable list dialog of actions for one favourite artist and passes the picked action
 * to the hosting RemixFragmentActivity through optionSelector. The creator calls newInstance on
 * the constructed fragment to store the title, artist id, artist name and fave id, and to fill the
 * command-id table; without that call the title is null and every command id stays 0.
 * getMoreOptionsData turns the parallel name tables into one row map per option, and
 * onCreateDialog binds those rows with a SimpleAdapter. The instance is retained, so these fields
 * outlive activity recreation, while context is re-read from the current activity each time the
 * dialog is built.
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

public class FaveArtistMoreOptionsDialogFragment extends DialogFragment {

  /**
   * Replaced with getActivity() in onActivityCreated and onCreateDialog, so after recreation both
   * the resource lookups and the optionSelector cast use the new activity, not the one given to
   * newInstance.
   */
  private Context context;
  private String title;
  private long faveId;
  private long artistId;
  private String artistName;
  
  /**
   * Parallel tables indexed by row position: string resource name, drawable resource name, and in
   * m_optionCmdIds the command sent. An extra option needs an entry in all three tables and a
   * larger array.
   */
  private final String[] m_optionLabelIds = {"remove_from_faves", "play_artist_next", "shuffle_artist", "playlist_add", "view_artist", "youtube_artist"};
  private final String[] m_optionDrawableIds = {"remove_queue", "play_next", "shuffleall", "playlist_add", "artists", "youtube_artist"};
  private int[] m_optionCmdIds = new int[6];


  /**
   * Initializes an already constructed fragment rather than creating one. The values go only into
   * fields, not an arguments bundle, so they depend on the retained instance set in onCreate.
   */
  public final void newInstance(Context context, String title, long artistId, String artistName, long faveId) {

    this.title = title;
    this.context = context;
    this.artistId = artistId;
    this.artistName = artistName;
    this.faveId = faveId;

    // command ids understood by RemixFragmentActivity.optionSelector
    m_optionCmdIds[0] = 22; // remove from faves
    m_optionCmdIds[1] = 16; // play artist next
    m_optionCmdIds[2] = 18; // shuffle artist
    m_optionCmdIds[3] = 1; // add to playlist
    m_optionCmdIds[4] = 7; // view artist
    m_optionCmdIds[5] = 10; // youtube artist

  } //newInstance

  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // Keeps this object, and so the fields from newInstance, through activity recreation;
    // onDestroyView relies on this flag.
    setRetainInstance(true);

    Log.i("com.velbelor.mprtrial:FaveArtistMoreOptionsDialogFragment onCreate", "beginning");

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
    // Built on first creation and again on recreation, from the fields kept by the retained
    // instance and the current activity.
    context = this.getActivity();
    {

      Log.i("com.velbelor.mprtrial:FaveArtistMoreOptionsDialogFragment onCreateDialog",
            "this.title = "+this.title);

      List<Map<String, ?>> moreOptionsData = getMoreOptionsData();
      SimpleAdapter moreOptionsAdapter = new SimpleAdapter(context, moreOptionsData,
                                                           R.layout.single_more_opt_list_item,
                                                           new String[] { "imgMoreOptionsItem", "txtMoreOptionsItem" },
                                                           new int[] { R.id.imgMoreOptionsItem, R.id.txtMoreOptionsItem });

      // Final copies for the anonymous click listener, fixed at the moment the dialog is built.
      final long adArtistId = this.artistId;
      final String adArtistName = this.artistName;
      final long adFaveId = this.faveId;
      mDialog = new AlertDialog.Builder(context)
          .setCancelable(true)
          .setTitle(this.title)
          .setAdapter(moreOptionsAdapter,
              new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              // which is the clicked row, and row i was built from index i of the tables, so
              // m_optionCmdIds[which] is its command. For example, the third row (which = 2) sends
              // 18 with the artist name, artist id and fave id, and -1 or null in the song, album,
              // playlist and folder slots.
              try {

                Log.i("com.velbelor.mprtrial:FaveArtistMoreOptionsDialogFragment onCreateDialog (list onClick)",
                                                          "which option selected = " + which);

                // Close the dialog
                dialog.dismiss();

                ((RemixFragmentActivity) context).optionSelector(m_optionCmdIds[which],
                                                                 -1, // rtnSongId
                                                                 null, // rtnSongName
                                                                 null, // rtnAlbumName
                                                                 adArtistName, // rtnArtistName
                                                                 -1, // rtnAlbumId
                                                                 adArtistId, // rtnArtistId
                                                                 null, // rtnImagePath
                                                                 -1, // rtnPlaylistId
                                                                 null, // rtnPlaylistName
                                                                 -1, // rtnFolderId
                                                                 adFaveId); // rtnFaveId

              } catch (Exception e) {

                // Covers, for example, a host that is not a RemixFragmentActivity; the error is
                // only logged, after the dialog is already dismissed.
                Log.e("com.velbelor.mprtrial:ERROR in FaveArtistMoreOptionsDialogFragment onCreateDialog (list onClick)",
                      "which option selected = " + which +
                      ", error = " + e.getMessage(), e);

              } // try/catch
            } //onClick
          }) //setAdapter
          .create();

    } //dialog build

    return mDialog;

  } //onCreateDialog


  @Override
  public void onDestroyView() {

    // DialogFragment sets itself as its dialog's dismiss listener. Clearing that listener while a
    // retained instance's view is torn down stops the teardown from dismissing the fragment, so
    // the dialog is rebuilt in the new activity.
    if (getDialog() != null && getRetainInstance())
      getDialog().setOnDismissListener(null);

    super.onDestroyView();

  } //onDestroyView


  /**
   * Builds one map per option, keyed by the from-names given to the SimpleAdapter, holding the
   * drawable id and the label text. It needs context set and the fragment attached, since it calls
   * getResources().
   */
  public List<Map<String, ?>> getMoreOptionsData() {
    List<Map<String, ?>> moreOptionsData = new ArrayList<Map<String, ?>>();
    for (int i = 0; i < m_optionDrawableIds.length; i++) {

      Log.i("com.velbelor.mprtrial:FaveArtistMoreOptionsDialogFragment getMoreOptionsData",
          "drawable id " + i + " = " + m_optionDrawableIds[i]);

      Map<String, Object> moreOptionsItems = new HashMap<String, Object>();
      // getIdentifier returns 0 when no resource of that type has the name; for the label,
      // getString then throws Resources.NotFoundException.
      moreOptionsItems.put("imgMoreOptionsItem",getResources().getIdentifier(m_optionDrawableIds[i], "drawable", context.getPackageName()));
      moreOptionsItems.put("txtMoreOptionsItem",getResources().getString(getResources().getIdentifier(m_optionLabelIds[i], "string", context.getPackageName())));
      moreOptionsData.add(moreOptionsItems);

    } //for

    return moreOptionsData;
  } //getMoreOptionsData


} //FaveArtistMoreOptionsDialogFragment
