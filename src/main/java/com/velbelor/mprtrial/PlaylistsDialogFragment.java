/*
 * Lists the device's playlists under a leading "create playlist" row and adds a given set of songs
 * to whichever playlist is tapped. The caller supplies the songs through newInstance. They are
 * also written to the saved-state bundle and read back in onCreateDialog, so a recreated dialog
 * still has them. Building the list fills m_playlistIds in cursor order, and the click listener
 * maps a tapped row back to an id by subtracting one for the leading row. Tapping the first row
 * instead opens the name dialog in create mode with the same songs.
 */
package com.velbelor.mprtrial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaylistsDialogFragment extends DialogFragment {

	// *** MP CONSTANTS *** //
	private static boolean m_ERROR = true; // show error level messages in log
	
	// *** MP CLASS VARIABLES *** //

	private ListView m_lvPlaylistDialog;
	/**
	 * Playlist ids lined up with the list rows but shifted by one, so m_playlistIds[i] belongs to
	 * row i + 1. The array stays null when there are no playlists, and then only row 0 exists.
	 */
	private long [] m_playlistIds;
	private Context context;
	private SongInfo[] songIds;
	
	
	// *** LISTENERS *** //
    AdapterView.OnItemClickListener PlaylistDialogItemClickListener  = new AdapterView.OnItemClickListener() {
    	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
    		
    		try {
				// For example, with playlists A and B the rows are [create, A, B], and tapping row
				// 2 adds the songs to m_playlistIds[1], which is B.
				if (position == 0) {
					// create a new playlist
					
					FragmentManager fm = getActivity().getSupportFragmentManager();
					// The -1 id puts the name dialog in create mode, and the songs are passed so
					// they are added to the new playlist.
					PlaylistnameDialogFragment playlistNameDialog = new PlaylistnameDialogFragment();
		    		playlistNameDialog.newInstance(getActivity(), getResources().getString(R.string.create_playlist_create_text_prompt)
		    				, -1, null, songIds);
		    		playlistNameDialog.show(fm, "dialogfragment_playlistname");
					
				}
				else {
					// add to existing playlist

					MusicUtils.addToPlaylist(context, songIds, m_playlistIds[position - 1]);
				}
				// close dialog in either case
				getDialog().dismiss();
			} 
			catch (Exception e) {
				if (m_ERROR == true) {
					Log.e("com.velbelor.mprtrial:ERROR in PlaylistDialogItemClickListener"
							, e.getMessage(), e);
				}
			}
			
    	}
    };	
	

	
	
    public final void newInstance(Context context, SongInfo[] songIds) {

    	this.context = context;
    	this.songIds = songIds;
	}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	context = getActivity();
    	
    }	
    
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	
    	// The songs are also kept in the bundle because this fragment never requests retention;
    	// this requires SongInfo to be Parcelable.
    	outState.putParcelableArray("songIds", songIds);
    }    
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog returnVal = null;

		try {
			context = getActivity();
			final Context context = this.context;
		
			if (savedInstanceState != null) {
				Parcelable[] tmp = savedInstanceState.getParcelableArray("songIds");
				// The first element's class is checked before the array is copied into a
				// SongInfo[]. An empty array leaves the current songIds untouched.
				if (tmp.length>0 && tmp[0].getClass() == SongInfo.class) {
					// A bundle read back from a parcel holds a Parcelable[], which cannot be cast.
					songIds = Arrays.copyOf(tmp, tmp.length, SongInfo[].class);
				}
			}
			
			// check that songIds is not null or zero length
			if (songIds == null) {
				// Throwing routes to the catch below, which logs the error and returns a null
				// dialog instead of showing a list with nothing to add.
				throw new Exception("songIds is null");
			}
			else if (songIds.length <= 0) {
				throw new Exception("songIds is empty");
			}
			
			AlertDialog.Builder tmp = new AlertDialog.Builder(context)
		    .setCancelable(true)
		    .setTitle(getResources().getString(R.string.add_songs_to_playlist_title));

		    
		    
		    
		    // playlists listview
		    LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		    View view = layoutInflater.inflate(R.layout.dialog_listview_1, null);
			tmp.setView(view);
			
		    m_lvPlaylistDialog = (ListView) view.findViewById(R.id.lvPlaylistDialog);
		    List<Map<String, ?>> playlistDialogData = GetPlaylistDialogData();
		    SimpleAdapter playlistDialogAdapter = new SimpleAdapter(getActivity()
				,playlistDialogData
				,R.layout.item_playlistdialog,
				new String[]{"txtPlaylistDialogTitle"},					
				new int[]{R.id.txtPlaylistDialogTitle});				    
		    m_lvPlaylistDialog.setAdapter(playlistDialogAdapter);
		    // Row clicks go to the shared listener declared above.
		    m_lvPlaylistDialog.setOnItemClickListener(PlaylistDialogItemClickListener);	

		returnVal = tmp.create();		
    	}
		catch (Exception e) {
			if (m_ERROR == true) {
				Log.e("com.velbelor.mprtrial:ERROR in PlaylistsDialogFragment.onCreateDialog"
						,e.getMessage(), e);
			}
		}
		
		return returnVal;
	}

	@Override
	public void onDestroyView() {
	    if (getDialog() != null && getRetainInstance())
	        getDialog().setOnDismissListener(null);
	    super.onDestroyView();
	}	
	
    private List<Map<String, ?>> GetPlaylistDialogData(){
    	
    	List<Map<String, ?>> returnVal = new ArrayList<Map<String, ?>>();
    	
    	// create new playlist menu item
    	Map<String, Object> m = new HashMap<String, Object>();
    	m.put("txtPlaylistDialogTitle", getResources().getString(R.string.create_playlist));
    	returnVal.add(m);
    	
    	// get playlists
    	Cursor cursor = MusicUtils.getPlaylists(context);

    	// A null cursor or zero rows leaves only the create row.
    	if (cursor != null) {
			if (cursor.getCount() > 0) {

				m_playlistIds = new long[cursor.getCount()];
				cursor.moveToFirst();
				
				// Walks exactly getCount rows starting from the first. Each pass stores the id and
				// adds the NAME as a row, which keeps both in the same order.
				for (int i=0; i<cursor.getCount(); i++) {
					
					// store ID
					m_playlistIds[i] = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID));

					// add to Map
					m = new HashMap<String, Object>();
			    	m.put("txtPlaylistDialogTitle", cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME)));
			    	returnVal.add(m);
					
					cursor.moveToNext();
				}
			}
			// The cursor is closed after reading in both the empty and the filled case.
			cursor.close();
		}
    	
    	return returnVal;
    }		

}
