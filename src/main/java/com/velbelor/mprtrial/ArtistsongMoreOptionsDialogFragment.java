/*
 * Shows a list dialog of per-song actions and forwards the chosen action to the host activity.
 * newInstance must be called before the dialog is shown: it stores the song and album details and
 * fills m_optionCmdIds from the activity's command constants, the third array that pairs by index
 * with the label and drawable names. onCreateDialog builds rows from those names through
 * getMoreOptionsData. Its click listener passes the command for the clicked row, with the stored
 * details, to optionSelector. The fragment is retained across configuration changes, so the fields
 * set by newInstance stay on the same object while context is refreshed from the current activity.
 */
package com.velbelor.mprtrial;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArtistsongMoreOptionsDialogFragment extends DialogFragment{
	
	/**
	 * Set by newInstance, then replaced with getActivity() in onActivityCreated and
	 * onCreateDialog, so after a rotation it points at the current activity rather than the one
	 * originally passed in.
	 */
	private Context context;
	private String title, artistsongName, albumName, artistName;
	/**
	 * Song and album details captured by newInstance; onCreateDialog copies them into final locals
	 * for the click listener.
	 */
	private long artistsongId, albumId;
	/**
	 * Labels, drawables and command ids are matched by index, so all three arrays must keep the
	 * same length and order; for example index 4 shows the "view_album" label with the "albums"
	 * drawable and sends OPTION_CMD_VIEWALBUM.
	 */
	private final String[] m_optionLabelIds = new String[]{"play_next", "playlist_add", "faves_add", "lyrics", "view_album", "view_bookmarks", "albumart_download", "youtube_song", "song_wiki", "youtube_artist", "edit_music_tags", "delete_file"};
	private final String[] m_optionDrawableIds = new String[]{"play_next", "playlist_add", "faves_add", "lyrics", "albums", "bookmarks", "albumart_download", "youtube_song", "song_wiki", "youtube_artist", "music_tags", "delete_file"};
	/**
	 * Entries stay 0 until newInstance fills them; index i sends the command for row i of the two
	 * arrays above.
	 */
	private int[] m_optionCmdIds = new int[12];

    /**
     * Returns nothing and configures this existing instance. The context must be a
     * RemixFragmentActivity, or the casts below throw ClassCastException.
     */
    public final void newInstance(final Context context, String title, long artistsongId, String artistsongName, String albumName, String artistName, long albumId){
    	this.context = context;
    	this.title = title;
    	this.artistsongId = artistsongId;
    	this.artistsongName = artistsongName;
    	this.albumName = albumName;
    	this.artistName = artistName;
    	this.albumId = albumId;
		//map each list position to the activity's option command
		m_optionCmdIds[0] = ((RemixFragmentActivity)context).OPTION_CMD_PLAY_NEXT;
		m_optionCmdIds[1] = ((RemixFragmentActivity)context).OPTION_CMD_PLAYLIST_ADD;
		m_optionCmdIds[2] = ((RemixFragmentActivity)context).OPTION_CMD_FAVES_ADD;
		m_optionCmdIds[3] = ((RemixFragmentActivity)context).OPTION_CMD_LYRICS;
		m_optionCmdIds[4] = ((RemixFragmentActivity)context).OPTION_CMD_VIEWALBUM;
		m_optionCmdIds[5] = ((RemixFragmentActivity)context).OPTION_CMD_VIEW_BOOKMARKS;
		m_optionCmdIds[6] = ((RemixFragmentActivity)context).OPTION_CMD_ALBUMART_DOWNLOAD;
		m_optionCmdIds[7] = ((RemixFragmentActivity)context).OPTION_CMD_YOUTUBESONG;
		m_optionCmdIds[8] = ((RemixFragmentActivity)context).OPTION_CMD_SONGWIKI;
		m_optionCmdIds[9] = ((RemixFragmentActivity)context).OPTION_CMD_YOUTUBEARTIST;
		m_optionCmdIds[10] = ((RemixFragmentActivity)context).OPTION_CMD_MUSICTAGS;
		m_optionCmdIds[11] = ((RemixFragmentActivity)context).OPTION_CMD_DELETEFILE;
    }
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the fields set by newInstance across a configuration
        // change, because none of them are written to the Bundle.
        this.setRetainInstance(true);
        Log.i("com.velbelor.mprtrial:ArtistsongMoreOptionsDialogFragment onCreate", "beginning");
        this.setCancelable(true);
        // A theme of 0 leaves the theme choice to the chosen style.
        this.setStyle(DialogFragment.STYLE_NORMAL, 0);
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = this.getActivity(); 
	}

    
	@Override
	@TargetApi(11)
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// With no context the base class dialog is returned, a plain dialog with no option list.
		if(context != null){
			// Refreshed because a retained fragment can still hold the activity from before a
			// configuration change.
			context = this.getActivity();
			Log.i("com.velbelor.mprtrial:ArtistsongMoreOptionsDialogFragment onCreateDialog", "this.title = " + this.title);
			
			//create data for the options list
			List<Map<String, ?>> dialogData = getMoreOptionsData();
			SimpleAdapter adapter = new SimpleAdapter(
					context
					, dialogData
					, R.layout.more_options_item
					, new String[] {"imgMoreOptionsItem", "txtMoreOptionsItem"}
					, new int[] {R.id.imgMoreOptionsItem, R.id.txtMoreOptionsItem}
			);
			// Copied into final locals so the anonymous click listener can capture them.
			final long artistsongId = this.artistsongId;
			final String artistsongName = this.artistsongName;
			final String albumName = this.albumName;
			final String artistName = this.artistName;
			final long albumId = this.albumId;
			
			//create the alert dialog
			AlertDialog dialog = new AlertDialog.Builder(context)
				.setCancelable(true)
				.setTitle(this.title)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					// which is the clicked row position and indexes m_optionCmdIds directly. The
					// trailing parameters of optionSelector are given -1 or null.
					public void onClick(DialogInterface dialog, int which) {
						try{
							Log.i("com.velbelor.mprtrial:ArtistsongMoreOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = "+which);
							//fire the callforward
							((RemixFragmentActivity)context).optionSelector(m_optionCmdIds[which], artistsongId, artistsongName, albumName, artistName, albumId, -1, null, -1, null, -1, -1);
						}catch(Exception e){
							Log.e("com.velbelor.mprtrial:ERROR in ArtistsongMoreOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = "+which+", error = "+e.getMessage(), e);
						}
					}
				})
				.create();
			return dialog;
		}
		return super.onCreateDialog(savedInstanceState);
	}
	
	
	@Override
	public void onDestroyView() {
        //keep the retained dialog from being dismissed when the view is destroyed
        if (getDialog() != null && getRetainInstance()) {
        	getDialog().setOnDismissListener(null);
        }
        super.onDestroyView();
    }
	
	
	/**
	 * Builds one row map per drawable name and resolves names to resource ids at runtime with
	 * getIdentifier. An unknown drawable name yields id 0; an unknown string name makes getString
	 * throw Resources.NotFoundException. The row count follows m_optionDrawableIds, so
	 * m_optionLabelIds must be at least as long. Reads context, so newInstance or
	 * onActivityCreated must have run first.
	 */
	public List<Map<String, ?>> getMoreOptionsData(){
		List<Map<String, ?>> dialogData = new ArrayList<Map<String, ?>>();
		for (int i = 0; i < m_optionDrawableIds.length; i++) {
			Log.i("com.velbelor.mprtrial:ArtistsongMoreOptionsDialogFragment getMoreOptionsData", "drawable id "+i+" = "+m_optionDrawableIds[i]);
		    Map<String, Object> dialogDataItem = new HashMap<String, Object>();
		    dialogDataItem.put("imgMoreOptionsItem", getResources().getIdentifier(m_optionDrawableIds[i], "drawable", context.getPackageName()));
		    dialogDataItem.put("txtMoreOptionsItem", getResources().getString(getResources().getIdentifier(m_optionLabelIds[i], "string", context.getPackageName())));
		    dialogData.add(dialogDataItem);
		}
		return dialogData;
	}
	
}
