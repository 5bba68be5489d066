/*
 * Offers a dialog of twelve actions for a single playlist song. Three parallel arrays of label
 * names, drawable names and command ids are matched by row position, and getMoreOptionsData
 * resolves the names into icon and label rows. A tap forwards the command id for that row,
 * together with the song, album, artist and playlist values given to newInstance, to
 * RemixFragmentActivity.optionSelector. The instance is retained, so those values survive
 * configuration changes, and newInstance must run before the dialog is shown.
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

public class PlaylistsongMoreOptionsDialogFragment extends DialogFragment {
	
	private Context context;
	private String title;
	private long playlistsongId;
	private String playlistsongName;
	private String albumName;
	private String artistName;
	private long albumId;
	private long artistId;
	private long playlistId;
	/**
	 * These are string resource names looked up by name at run time, in the same row order as
	 * m_optionDrawableIds and m_optionCmdIds.
	 */
	private final String[] m_optionLabelIds = {"remove_from_playlist", "faves_add", "lyrics", 
			"view_album", "view_artist", "view_bookmarks",
			"albumart_download", "youtube_song", "song_wiki", "youtube_artist", "edit_music_tags", "delete_file"};
	private final String[] m_optionDrawableIds = {"close", "faves_add", "lyrics", 
			"albums", "artists", "bookmarks",
			"albumart_download", "youtube_song", "song_wiki", "youtube_artist", "music_tags", "delete_file"};
	/**
	 * The array is sized from the label array, twelve entries, and holds zeros until newInstance
	 * fills it.
	 */
	private int[] m_optionCmdIds = new int[m_optionLabelIds.length]; 
	
	/**
	 * Stores the song data and fills the command table. For example, row 0 (remove_from_playlist)
	 * sends 20 and row 11 (delete_file) sends 13.
	 */
	public final void newInstance(Context context, String title, 
		long playlistsongId, String playlistsongName,
		String albumName, String artistName,
		long albumId, long artistId, long playlistId) {
		this.title = title;
		this.context = context;
		this.playlistsongId = playlistsongId;
		this.playlistsongName = playlistsongName;
		this.albumName = albumName;
		this.artistName = artistName;
		this.albumId = albumId;
		this.artistId = artistId;
		this.playlistId = playlistId;
		// command ids handed to RemixFragmentActivity.optionSelector, in option order
		this.m_optionCmdIds[0] = 20;
		this.m_optionCmdIds[1] = 2;
		this.m_optionCmdIds[2] = 4;
		this.m_optionCmdIds[3] = 6;
		this.m_optionCmdIds[4] = 7;
		this.m_optionCmdIds[5] = 19;
		this.m_optionCmdIds[6] = 15;
		this.m_optionCmdIds[7] = 8;
		this.m_optionCmdIds[8] = 9;
		this.m_optionCmdIds[9] = 10;
		this.m_optionCmdIds[10] = 11;
		this.m_optionCmdIds[11] = 13;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRetainInstance(true);
        Log.i("com.velbelor.mprtrial:PlaylistsongMoreOptionsDialogFragment onCreate", "beginning");
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NORMAL, 0);
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		// A failure here is logged with its message only, because no exception object is passed to
		// the log call.
		try
		{
			super.onActivityCreated(savedInstanceState);
			this.context = getActivity();
		}
		catch (Exception e)
		{
			Log.e("com.velbelor.mprtrial:ERROR in PlaylistsongMoreOptionsDialogFragment onActivityCreated", e.getMessage());
		}
    }
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog dialog = null;
		// The context is reset to the current activity, and getMoreOptionsData below needs it for
		// the package name.
		this.context = getActivity();
		{
    		Log.i("com.velbelor.mprtrial:PlaylistsongMoreOptionsDialogFragment onCreateDialog", "this.title = " + this.title);
    		List<Map<String,?>> moreOptionsData = getMoreOptionsData();    		
    		SimpleAdapter listAdapter = new SimpleAdapter(
    	        	context,
    	            moreOptionsData,
    	            R.layout.moreoptionslistitem,
    	            new String[] {"imgMoreOptionsItem", "txtMoreOptionsItem"},
    	            new int[] {R.id.imgMoreOptionsItem, R.id.txtMoreOptionsItem});
    		// The anonymous listener can only capture final locals, so the fields are copied here
    		// at build time.
    		final long playlistsongId = this.playlistsongId;
    		final String playlistsongName = this.playlistsongName;
    		final String albumName = this.albumName;
    		final String artistName = this.artistName;
    		final long albumId = this.albumId;
    		final long artistId = this.artistId;
    		final long playlistId = this.playlistId;
    		
    		dialog = new AlertDialog.Builder(context)
    			.setCancelable(true)
    			.setTitle(this.title)
    			.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
    				// The row position indexes m_optionCmdIds, and the remaining optionSelector
    				// slots this dialog fills with fixed null and -1L values. The context cast is
    				// read from the field at click time.
    				public void onClick(DialogInterface listDialog, int selectedOption) {
    					try {
    						Log.i("com.velbelor.mprtrial:PlaylistsongMoreOptionsDialogFragment onCreateDialog (list onClick)", 
    							"which option selected = " + selectedOption);
    						((RemixFragmentActivity)context).optionSelector(
    							m_optionCmdIds[selectedOption], 
    							playlistsongId, playlistsongName, 
    							albumName, artistName, 
    							albumId, artistId, null,
    							-1L, null, playlistId, -1L);
    					} catch (Exception e) {
    						Log.e("com.velbelor.mprtrial:ERROR in PlaylistsongMoreOptionsDialogFragment onCreateDialog (list onClick)", 
    							"which option selected = " + selectedOption + ", error = " + e.getMessage(), e);
    					}
                    }
    			}).create();
 		}
		return dialog;
    }

     @Override
     public void onDestroyView() {
       if (getDialog() != null && getRetainInstance()) {
         getDialog().setOnDismissListener(null);
       }
       super.onDestroyView();
     }    
     
     public List<Map<String, ?>> getMoreOptionsData() {
    	 List<Map<String, ?>> moreOptionsData = new ArrayList<Map<String, ?>>();
    	 
    	 // add options in order
    	 for(int i=0;i<m_optionDrawableIds.length;i++) {
    		// Logs the drawable name for each row as it is added.
    		Log.i("com.velbelor.mprtrial:PlaylistsongMoreOptionsDialogFragment getMoreOptionsData", "drawable id " + i + " = " + m_optionDrawableIds[i]);
    		
    	 	Map<String, Object> moreOption = new HashMap<String, Object>();
    	 	// getIdentifier returns 0 when no resource has the given name, and getString(0) then
    	 	// throws, which aborts building the dialog.
    	 	moreOption.put("imgMoreOptionsItem", getResources().getIdentifier(m_optionDrawableIds[i], "drawable", context.getPackageName()));
    	 	moreOption.put("txtMoreOptionsItem", getResources().getString(getResources().getIdentifier(m_optionLabelIds[i], "string", context.getPackageName())));
    	 	moreOptionsData.add(moreOption);
    	 }
    	 
    	 return moreOptionsData;
     }
}
