/*
 * Shows the device's audio playlists from MediaStore in a list. onActivityCreated builds the
 * adapter, stores it in the hosting RemixFragmentActivity's m_playlistsAdapter field, starts
 * loader 3 and attaches that adapter and the activity's click listener to the list. The loader
 * callbacks then query the external playlists table and swap each resulting cursor into that
 * shared adapter field. The adapter must exist before initLoader, because the callbacks reach it
 * only through the activity.
 */
package com.velbelor.mprtrial;

import android.database.Cursor;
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

public class PlaylistsListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * The same column array serves as the query projection in onCreateLoader and as the adapter's
	 * source columns, so adding a column here changes both.
	 */
	private String[] m_uiBindFrom = { MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME };
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("com.velbelor.mprtrial:PlaylistsListFragment onCreate", "onCreate");
    }		

	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i("com.velbelor.mprtrial:PlaylistsListFragment onActivityCreated", "onActivityCreated");
        // Any failure, such as a host that is not a RemixFragmentActivity, is logged, and every
        // step after the failing one is skipped; for example, a throw before setListAdapter leaves
        // the list with no adapter or click listener.
        try
        {
        	((RemixFragmentActivity) getActivity()).m_playlistsAdapter = new SimplePlaylistsAdapter(
        		getActivity(), R.layout.playlistslistitem, null,
        		m_uiBindFrom, null, 0, ((MusicPlayerRemix) getActivity().getApplication()).getDefaultBackgroundColor());
        	// loader id 3: playlists
        	getLoaderManager().initLoader(3, null, this);
        	// The adapter starts with a null cursor, so the list is empty until onLoadFinished
        	// swaps in the query result.
        	setListAdapter(((RemixFragmentActivity) getActivity()).m_playlistsAdapter);
        	getListView().setOnItemClickListener(((RemixFragmentActivity) getActivity()).PlaylistItemClickListener);
        	// A transparent cache colour hint lets the custom background colour show while the
        	// list scrolls.
        	getListView().setCacheColorHint(0);
        }
        catch (Exception e)
        {
        	Log.e("com.velbelor.mprtrial:ERROR in PlaylistsListFragment onActivityCreated", e.getMessage(), e);
        }
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("com.velbelor.mprtrial:PlaylistsListFragment onCreateView", "onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.playlistslist, container, false);
    }
	
	@Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // This is called when a new Loader needs to be created.
        CursorLoader cursorLoader;
        try {
        	Log.i("com.velbelor.mprtrial:PlaylistsListFragment Loader onCreateLoader", "beginning");
        	// The selection keeps only rows whose _ID is greater than zero, and results are sorted
        	// by playlist name.
        	String whereStr = MediaStore.Audio.Playlists._ID + " > 0";
                
        	cursorLoader = new CursorLoader(
        		this.getActivity(),   // Parent activity context
        		MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, // URI
        		m_uiBindFrom,    // Projection to return
        		whereStr,        // Selection clause
        		null,            // Selection arguments
        		MediaStore.Audio.Playlists.NAME  // Default playlists sort order
        		);
        } catch (Exception e) {
            Log.e("com.velbelor.mprtrial:ERROR in " + this.getClass().getSimpleName() + " onCreateLoader", e.getMessage(), e);
        	// On failure the loader manager receives null instead of a loader, and the list stays
        	// empty.
        	cursorLoader = null;
        }
        return cursorLoader;
    }
	
	@Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Swap the new cursor in.  (The framework will take care of closing the
        // old cursor once we return.)
        try {
        	// The null check only chooses the log message; the swap runs either way, so a null
        	// cursor empties the adapter.
        	if (data != null) {
            	Log.i("com.velbelor.mprtrial:PlaylistsListFragment Loader onLoadFinished", "onLoadFinished - column count = " + data.getColumnCount() + ", row count = " + data.getCount());
            } else {
            	Log.i("com.velbelor.mprtrial:PlaylistsListFragment Loader onLoadFinished", "onLoadFinished - data cursor is NULL");
            }
            ((RemixFragmentActivity) getActivity()).m_playlistsAdapter.swapCursor(data);
        } catch (Exception e) {
            Log.e("com.velbelor.mprtrial:ERROR in " + this.getClass().getSimpleName() + " onLoadFinished", e.getMessage(), e);
        }
    }
	
	@Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed.  We need to make sure we are no
        // longer using it.
        try {
        	// Swapping in null drops the adapter's reference before the framework closes the old
        	// cursor.
        	Log.i("com.velbelor.mprtrial:PlaylistsListFragment Loader onLoaderReset", "onLoaderReset");
            ((RemixFragmentActivity) getActivity()).m_playlistsAdapter.swapCursor(null);
        } catch (Exception e) {
            Log.e("com.velbelor.mprtrial:ERROR in " + this.getClass().getSimpleName() + " onLoaderReset", e.getMessage(), e);
        }
    }
}
