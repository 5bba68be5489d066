/*
 * Hosts the playlists screen. It inflates its layout, inserts a PlaylistsListFragment as a child
 * into the list container on first creation, and wires the "new playlist" text view to touch and
 * click listeners owned by the hosting activity. The host must be a RemixFragmentActivity for that
 * wiring. Errors in each step are logged rather than thrown.
 */
package com.velbelor.mprtrial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class PlaylistsFragment extends Fragment {

	// MP constants
	private static boolean m_INFO = true; // show info level messages in log
	private static boolean m_ERROR = true; // show error level messages in log

    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			if (m_INFO) { Log.i("com.velbelor.mprtrial:PlaylistsFragment onCreate","onCreate"); }

			// At initial creation of MainFragment, need to manually add in the ListFragment
			if (savedInstanceState == null) {
				Fragment playlistsListFragment = new PlaylistsListFragment();

				// Added only when there is no saved state, because after recreation the child
				// fragment manager restores the existing child and adding it again would duplicate
				// it.
				getChildFragmentManager().beginTransaction().add(R.id.listContainer, playlistsListFragment).commit();

			}			

		} 
		catch (Exception e) {
			if (m_ERROR) { Log.e("com.velbelor.mprtrial:ERROR in PlaylistsFragment onCreate", e.getMessage(), e);	}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;
		try {
			if (m_INFO) { Log.i("com.velbelor.mprtrial:PlaylistsFragment onCreateView","onCreateView"); }			
			
			// attachToRoot is false because the framework attaches the returned view itself.
			v = inflater.inflate(R.layout.mp_fragment_playlists, container, false);
		} 
		catch (Exception e) {
			if (m_ERROR) { Log.e("com.velbelor.mprtrial:ERROR in PlaylistsFragment onCreateView", e.getMessage(), e); }
			return null;
		}
		
		return v;	
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			// set listeners on "New Playlist" text box
    		TextView txtNewPlaylist = (TextView) getActivity().findViewById(R.id.txtPlaylist_New);
    		// The view is looked up through the activity, so it must already be in the activity's
    		// hierarchy by the time onActivityCreated runs. A missing view or a different host
    		// type ends in the logged exception.
    		txtNewPlaylist.setOnTouchListener(((RemixFragmentActivity) getActivity()).NewPlaylistTouchListener);
    		txtNewPlaylist.setOnClickListener(((RemixFragmentActivity) getActivity()).NewPlaylistClickListener);
		} catch (Exception e) {
			if (m_ERROR) { Log.e("com.velbelor.mprtrial:ERROR in PlaylistsFragment onActivityCreated", e.getMessage(), e); }
		}
	}
	
	
	
}
