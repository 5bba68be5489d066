/*
 * Shows a list of per-song actions and passes the tapped one to the hosting RemixFragmentActivity.
 * The caller first sets the song, album and artist details through newInstance. The dialog then
 * builds one row for each entry of the parallel label and drawable name arrays, and the row
 * position picks the command id sent to optionSelector. Because the fragment is retained, those
 * fields survive an activity re-creation, while the context is refreshed from the current activity
 * each time the dialog is built.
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

public class AlbumsongMoreOptionsDialogFragment extends DialogFragment {
	
	private Context context;
	private String title;
	private long albumsongId;
	private String albumsongName;
	private String albumName;
	private String artistName;
	private long albumId;
	private long artistId;
	
	// the order of the options here has to correspond to the order you do on optionSelector in RemixFragmentActivity
	private final String[] m_optionLabelIds = {"play_next", "playlist_add", "faves_add", "lyrics", "view_artist", "view_bookmarks", "albumart_download", "youtube_song", "song_wiki", "youtube_artist", "edit_music_tags", "delete_file"};
	/**
	 * Resource names are looked up at runtime. Index i here, in m_optionLabelIds and in
	 * m_optionCmdIds describes one row, so the three arrays must keep the same length and order.
	 * For example, index 4 pairs the label "view_artist" with the drawable "artists" and command
	 * 7.
	 */
	private final String[] m_optionDrawableIds = {"play_next", "playlist_add", "faves_add", "lyrics", "artists", "bookmarks", "albumart_download", "youtube_song", "song_wiki", "youtube_artist", "music_tags", "delete_file"};
	
	private int[] m_optionCmdIds = new int[12];
	
	
	/**
	 * This is an instance setter, not a factory. It must run before the dialog is shown, because
	 * onCreateDialog reads these fields and the command table filled here.
	 */
	public final void newInstance(Context context, String title, long id, String text, String album, String artist, long albumId, long artistId) {
        this.title = title;
        this.context = context;
        this.albumsongId = id;
        this.albumsongName = text;
        this.albumName = album;
        this.artistName = artist;
        this.albumId = albumId;
        this.artistId = artistId;
        
        // command ids passed to RemixFragmentActivity.optionSelector
        m_optionCmdIds[0] = 16;
        m_optionCmdIds[1] = 1;
        m_optionCmdIds[2] = 2;
        m_optionCmdIds[3] = 4;
        m_optionCmdIds[4] = 7;
        m_optionCmdIds[5] = 19;
        m_optionCmdIds[6] = 15;
        m_optionCmdIds[7] = 8; 
        m_optionCmdIds[8] = 9;
        m_optionCmdIds[9] = 10;
        m_optionCmdIds[10] = 11;
        m_optionCmdIds[11] = 13;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it the values set by newInstance, across configuration
        // changes instead of re-creating the fragment empty.
        setRetainInstance(true);
        Log.i("com.velbelor.mprtrial:AlbumsongMoreOptionsDialogFragment onCreate", "beginning");
        this.setCancelable(true);
        int style = DialogFragment.STYLE_NORMAL, theme = 0;
        this.setStyle(style, theme);
    }
	
	@Override
	public void onActivityCreated(Bundle icicle) {
	    super.onActivityCreated(icicle);
	    this.context = getActivity();
	}
	
	@SuppressWarnings("unused")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = null;
		// Builds the dialog on first creation and again on re-creation after a rotation, using
		// the current activity as the context.
		{
			// Refreshed because a retained fragment can still hold the activity it was first shown
			// in. getMoreOptionsData also uses this context for the package name.
			this.context = getActivity();
	        try {
	        	Log.i("com.velbelor.mprtrial:AlbumsongMoreOptionsDialogFragment onCreateDialog", "this.title = " + this.title);
	        	List<Map<String, ?>> moreOptionsData = getMoreOptionsData();
	        	SimpleAdapter listAdapter = new SimpleAdapter(this.context, moreOptionsData, R.layout.more_options_item, new String[] {"imgMoreOptionsItem", "txtMoreOptionsItem"}, new int[] {R.id.imgMoreOptionsItem, R.id.txtMoreOptionsItem});

	        	final long albumsongId = this.albumsongId;
	        	final String albumsongName = this.albumsongName;
	        	final String albumName = this.albumName;
	        	final String artistName = this.artistName;
	        	dialog = new AlertDialog.Builder(this.context)
    			.setCancelable(true)
    			.setTitle(this.title)
	    		.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
	                      public void onClick(DialogInterface dialog, int which) {
	                              try {
	                            	  	// which is the tapped row's position, 0 to 11, so it
	                            	  	// indexes m_optionCmdIds directly. The trailing null and
	                            	  	// -1 arguments are left unset for this song menu.
	                            	  	Log.i("com.velbelor.mprtrial:AlbumsongMoreOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);                            	                                                
	                            	  	((RemixFragmentActivity)context).optionSelector(m_optionCmdIds[which], albumsongId, albumsongName, albumName, artistName, albumId, artistId, null, -1L, null, -1L, -1L);
	                              }                              
	                           catch (Exception e) {
	                              Log.e("com.velbelor.mprtrial:ERROR in AlbumsongMoreOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which + ", error = " + e.getMessage(), e);
	                           }
	                      }
	              })
	              
	              .create();
	        }    
	        catch (Exception e) {

	    }
		}
		// Stays null if building the list or the dialog threw.
		return dialog;
	}
	
	@Override
	public void onDestroyView() {
		// Clears the listener before the base class tears down the view. This keeps the dismissal
		// that comes with destroying a retained dialog's view, as on rotation, from reaching the
		// fragment's own dismiss handling.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setOnDismissListener(null);
		}
		super.onDestroyView();
    }
	
	public List<Map<String, ?>> getMoreOptionsData() {
		List<Map<String, ?>> moreOptionsData = null;
		try {
			moreOptionsData = new ArrayList<Map<String, ?>>();
			for (int i = 0; i < this.m_optionDrawableIds.length; i++) {
				Log.i("com.velbelor.mprtrial:AlbumsongMoreOptionsDialogFragment getMoreOptionsData", "drawable id " + i + " = " + this.m_optionDrawableIds[i]);                                	     
				Map<String, Object> optionsItem = new HashMap<String, Object>();
				// getIdentifier returns 0 when no drawable with that name exists, and the adapter
				// then receives 0 as the image value.
				optionsItem.put("imgMoreOptionsItem", this.getResources().getIdentifier(this.m_optionDrawableIds[i], "drawable", this.context.getPackageName()));
				// If a label name is missing, getIdentifier gives 0 and getString throws. The
				// catch below then drops the whole list, not just that row.
				optionsItem.put("txtMoreOptionsItem", this.getResources().getString(this.getResources().getIdentifier(this.m_optionLabelIds[i], "string", this.context.getPackageName())));
				moreOptionsData.add(optionsItem);
		  }
		}
		catch (Exception e) {
		 moreOptionsData = null;
		}
		return moreOptionsData;
	}
}
