/*
 * Lists the songs of one playlist, whose id is read from the host PlaylistsongsRBFActivity's
 * m_playlistId, and lets the user drag to reorder them or fling rows away. onActivityCreated gives
 * the same padding, scrolling, adapter and click listener to both this fragment's list and the
 * activity's m_gvPlaylistsongsList. It applies the saved display-view and sort-order preferences,
 * creates the shared adapter on the activity and then starts loader 16. Each load swaps its cursor
 * into that adapter and rebuilds the adapter's alphabet indexer; reset and destroy clear them
 * again.
 */
package com.velbelor.mprtrial;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PlaylistsongListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * Static switches that gate every info and error log call in this class; both start true.
	 */
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;
	/**
	 * Serves as both the query projection and the adapter's source columns; rows are per playlist
	 * membership, so one song can appear more than once with different _ID values.
	 */
	private String[] m_uiBindFrom = { 
			MediaStore.Audio.Playlists.Members._ID, // need unique IDs
			MediaStore.Audio.Playlists.Members.PLAY_ORDER, // for playlist editing
			MediaStore.Audio.Playlists.Members.AUDIO_ID,
			MediaStore.Audio.Playlists.Members.PLAYLIST_ID,
			MediaStore.Audio.Playlists.Members.TITLE,
			MediaStore.Audio.Playlists.Members.ARTIST,
			MediaStore.Audio.Playlists.Members.ALBUM,
			MediaStore.Audio.Playlists.Members.YEAR,
			MediaStore.Audio.Playlists.Members.ALBUM_ID,
			MediaStore.Audio.Playlists.Members.ARTIST_ID };
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (m_INFO) {
        	Log.i("com.velbelor.mprtrial:PlaylistsongListFragment onCreate", "onCreate");
        }
    }		

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (m_INFO) {
        	Log.i("com.velbelor.mprtrial:PlaylistsongListFragment onActivityCreated", "onActivityCreated");
        }
        // Fast-scroll-always-visible needs API 11, so the two views get it and the inset scrollbar
        // style only on newer devices.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
        	getListView().setFastScrollAlwaysVisible(true);
        	((PlaylistsongsRBFActivity) getActivity()).m_gvPlaylistsongsList.setFastScrollAlwaysVisible(true);
        	getListView().setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        	((PlaylistsongsRBFActivity) getActivity()).m_gvPlaylistsongsList.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        }
        // Both views get the same 10-pixel top and bottom padding; these are raw pixels, not
        // density-scaled units.
        getListView().setPadding(0, 10, 0, 10);
        ((PlaylistsongsRBFActivity) getActivity()).m_gvPlaylistsongsList.setPadding(0, 10, 0, 10);
        
        // An unset preference falls back to 0; the int returned by displayViewSelector becomes the
        // row layout for the adapter built below.
        int defaultPlaylistsongsDisplayView = ((MusicPlayerRemix) getActivity().getApplication()).m_prefs
				.getInt("defaultPlaylistsongsDisplayView", 0);
        int layout = ((PlaylistsongsRBFActivity) getActivity()).displayViewSelector(defaultPlaylistsongsDisplayView, false);
		
        // The sort-order preference also falls back to 0 and is applied before initLoader, because
        // starting the loader calls onCreateLoader, which reads the activity's
        // m_playlistsongsSortOrder.
        int defaultPlaylistsongsSortOrder = ((MusicPlayerRemix) getActivity().getApplication()).m_prefs
				.getInt("defaultPlaylistsongsSortOrder", 0);
		((PlaylistsongsRBFActivity) getActivity()).sortOrderSelector(defaultPlaylistsongsSortOrder, false);
		
        ((PlaylistsongsRBFActivity) getActivity()).m_playlistsongsAdapter = new SimplePlaylistsongsAdapter(
        		getActivity(), layout, null,
        		m_uiBindFrom, null, Integer.MIN_VALUE, ((MusicPlayerRemix) getActivity().getApplication()).getDefaultBackgroundColor());
        // The adapter is already on the activity at this point, so load callbacks that follow
        // initLoader find it there.
        LoaderManager loaderManager = getLoaderManager();
        // loader id 16: playlist songs
        loaderManager.initLoader(16, null, this);
        
        // One adapter instance backs both this list and the activity's m_gvPlaylistsongsList, so a
        // single cursor swap updates both views.
        setListAdapter(((PlaylistsongsRBFActivity) getActivity()).m_playlistsongsAdapter);
        getListView().setOnItemClickListener(((PlaylistsongsRBFActivity) getActivity()).PlaylistsongItemClickListener);
        // Swipe removal is on unless the preference has been set to false.
        boolean enablePlaylistSwipe = ((MusicPlayerRemix) getActivity().getApplication()).m_prefs
				.getBoolean("enablePlaylistSwipe", true);
        // drag-sort-listview 1.0 switches swipe removal on the list's DragSortController
        DragSortController playlistController = new DragSortController((DragSortListView) getListView(), R.id.img_playlistsong_drag_handle, DragSortController.ON_DOWN, DragSortController.FLING_REMOVE);
        playlistController.setRemoveEnabled(enablePlaylistSwipe);
        ((DragSortListView) getListView()).setFloatViewManager(playlistController);
        // The controller must also be the list's touch listener, or it never sees the gestures
        // that start drags and flings.
        getListView().setOnTouchListener(playlistController);
        ((DragSortListView) getListView()).setDropListener(((PlaylistsongsRBFActivity) getActivity()).PlaylistsongItemOnDrop);
        ((DragSortListView) getListView()).setDragListener(((PlaylistsongsRBFActivity) getActivity()).PlaylistsongItemOnDrag);
        ((DragSortListView) getListView()).setRemoveListener(((PlaylistsongsRBFActivity) getActivity()).PlaylistsongItemRemove);
        ((PlaylistsongsRBFActivity) getActivity()).m_gvPlaylistsongsList.setAdapter(((PlaylistsongsRBFActivity) getActivity()).m_playlistsongsAdapter);
        ((PlaylistsongsRBFActivity) getActivity()).m_gvPlaylistsongsList.setOnItemClickListener(((PlaylistsongsRBFActivity) getActivity()).PlaylistsongItemClickListener);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (m_INFO) {
			Log.i("com.velbelor.mprtrial:PlaylistsongListFragment onCreateView", "onCreateView");
		}
        // The playlistsongslist layout must supply a DragSortListView as the list, because
        // onActivityCreated casts getListView() to it with no catch.
        return inflater.inflate(R.layout.playlistsongslist, container, false);
    }
	
	@Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // This is called when a new Loader needs to be created.
		CursorLoader cursorLoader;
        try {
        	if (m_INFO) {
        		Log.i("com.velbelor.mprtrial:PlaylistsongListFragment Loader onCreateLoader", "beginning");
        	}
        	// The member URI is built from the "external" volume and the activity's m_playlistId,
        	// and with no selection clause it returns every member of that playlist.
        	cursorLoader = new CursorLoader(
            		this.getActivity(),   // Parent activity context
            		MediaStore.Audio.Playlists.Members.getContentUri("external", ((PlaylistsongsRBFActivity)this.getActivity()).m_playlistId), // URI
            		m_uiBindFrom,    // Projection to return
            		null,            // Selection clause
            		null,            // Selection arguments
            		((PlaylistsongsRBFActivity)this.getActivity()).m_playlistsongsSortOrder  // Default playlistsongs sort order
            		);
        } catch (Exception e) {
        	if (m_ERROR) {
        		Log.e("com.velbelor.mprtrial:ERROR in " + this.getClass().getSimpleName() + " onCreateLoader", e.getMessage(), e);
        	}
            // Returning null hands the loader manager no loader, so the list stays empty.
            cursorLoader = null;
        }
        return cursorLoader;
    }
	
	@Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Swap the new cursor in.  (The framework will take care of closing the
        // old cursor once we return.)
        try {
        	// The null check only chooses the log message; the swap and the indexer rebuild run
        	// for null cursors too.
        	if (data != null) {
        		if (m_INFO) { 
        			Log.i("com.velbelor.mprtrial:PlaylistsongListFragment Loader onLoadFinished", 
        				"onLoadFinished - column count = " + data.getColumnCount() + ", row count = " + data.getCount());
        		}
            } else {
            	if (m_INFO) { 
    				Log.i("com.velbelor.mprtrial:PlaylistsongListFragment Loader onLoadFinished", 
    						"onLoadFinished - data cursor is NULL");
            	}
            }
            ((PlaylistsongsRBFActivity) getActivity()).m_playlistsongsAdapter.swapCursor(data);
            ((PlaylistsongsRBFActivity) getActivity()).m_playlistsongsAdapter.setupAlphabetIndexer(data);
        } catch (Exception e) {
        	if (m_ERROR) {
        		Log.e("com.velbelor.mprtrial:ERROR in " + this.getClass().getSimpleName() + " onLoadFinished", e.getMessage(), e);
        	}
        }
    }
	
	@Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed.  We need to make sure we are no
        // longer using it.
        try {
        	// Both the cursor and the indexer built from it are dropped before the framework
        	// closes the cursor.
        	if (m_INFO) {
        		Log.i("com.velbelor.mprtrial:PlaylistsongListFragment Loader onLoaderReset", "onLoaderReset");
        	}
        	((PlaylistsongsRBFActivity) getActivity()).m_playlistsongsAdapter.swapCursor(null);
            ((PlaylistsongsRBFActivity) getActivity()).m_playlistsongsAdapter.setupAlphabetIndexer(null);
        } catch (Exception e) {
        	if (m_ERROR) {
        		Log.e("com.velbelor.mprtrial:ERROR in " + this.getClass().getSimpleName() + " onLoaderReset", e.getMessage(), e);
        	}
        }
    }
	
	@Override
	public void onDestroy() {
		// Clearing the activity's adapter field means the next instance of this fragment creates a
		// new adapter in onActivityCreated.
		super.onDestroy();
		try {
			if (m_INFO) {
				Log.i(getClass().getSimpleName() + " onDestroy", "onDestroy");
			}
			((PlaylistsongsRBFActivity) getActivity()).m_playlistsongsAdapter.setupAlphabetIndexer(null);
			((PlaylistsongsRBFActivity) getActivity()).m_playlistsongsAdapter = null;
		} catch (Exception e) {
			if (m_ERROR) {
				Log.e("com.velbelor.mprtrial:ERROR in " + this.getClass().getSimpleName() + " onDestroy", e.getMessage(), e);
			}
		}
	}
}
