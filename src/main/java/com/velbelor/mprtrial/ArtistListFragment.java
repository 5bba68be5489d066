/*
 * Shows the device's artists from the media store in a list, and shares one adapter with the
 * hosting activity's grid view m_gvArtistsList, so both views show the same cursor.
 * onActivityCreated reads the saved display and sort preferences, applies them through the
 * activity, builds the adapter with no cursor and then starts loader 7. The loader queries with
 * the activity's m_artistsSortOrder. Each finished load swaps the new cursor into the shared
 * adapter and rebuilds its alphabet indexer. A reset or onDestroy clears them. sortOrderSelector
 * runs before initLoader, so any sort order it sets is in place when onCreateLoader reads it.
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

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ArtistListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Static flags that gate all info and error logging in this class.
     */
    private static boolean m_INFO = true;
    private static boolean m_ERROR = true;
    /**
     * Serves both as the query projection and as the adapter's source columns. _ID must be present
     * because a CursorAdapter needs an "_id" column.
     */
    private String[] m_uiBindFrom = {MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Artists.NUMBER_OF_ALBUMS, MediaStore.Audio.Artists.NUMBER_OF_TRACKS};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (m_INFO) {Log.i("com.velbelor.mprtrial:ArtistListFragment onCreate", "onCreate");}
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (m_INFO) {Log.i("com.velbelor.mprtrial:ArtistListFragment onActivityCreated", "onActivityCreated");}
        // setFastScrollAlwaysVisible only exists from API 11, so both views are configured only on
        // those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	getListView().setFastScrollAlwaysVisible(true);
        	((ArtistsRBFActivity) getActivity()).m_gvArtistsList.setFastScrollAlwaysVisible(true);
        	getListView().setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        	((ArtistsRBFActivity) getActivity()).m_gvArtistsList.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        }
        // Both views get the same padding so switching between them does not shift the content.
        getListView().setPadding(0, 10, 0, 10);
        ((ArtistsRBFActivity) getActivity()).m_gvArtistsList.setPadding(0, 10, 0, 10);
        // A missing preference gives 0. displayViewSelector turns the stored code into the layout
        // resource for each row, and false is passed for its second argument.
        int displayView = ((MusicPlayerRemix) getActivity().getApplication()).m_prefs.getInt("defaultArtistsDisplayView", 0);
        int displayLayout = ((ArtistsRBFActivity) getActivity()).displayViewSelector(displayView, false);
        // The sort code comes from the same index space as the rows of
        // ArtistSortOptionsDialogFragment, which pass their row position to sortOrderSelector.
        int sortOption = ((MusicPlayerRemix) getActivity().getApplication()).m_prefs.getInt("defaultArtistsSortOrder", 0);
        ((ArtistsRBFActivity) getActivity()).sortOrderSelector(sortOption, false);
        ((ArtistsRBFActivity) getActivity()).m_artistsAdapter = new SimpleArtistsAdapter(getActivity(), 
                displayLayout,
                null, 
                m_uiBindFrom,
                null, 
                Integer.MIN_VALUE,
                ((MusicPlayerRemix) getActivity().getApplication()).getDefaultBackgroundColor());

        // artist list loader id
        getLoaderManager().initLoader(7, null, this);
        // The adapter stays empty until onLoadFinished swaps in a cursor. Setting it on the grid
        // as well keeps both views fed from one data source.
        setListAdapter(((ArtistsRBFActivity) getActivity()).m_artistsAdapter);
        getListView().setFastScrollEnabled(true);
        getListView().setOnItemClickListener(((ArtistsRBFActivity) getActivity()).ArtistItemClickListener);
        ((ArtistsRBFActivity) getActivity()).m_gvArtistsList.setAdapter(((ArtistsRBFActivity) getActivity()).m_artistsAdapter);
        ((ArtistsRBFActivity) getActivity()).m_gvArtistsList.setOnItemClickListener(((ArtistsRBFActivity) getActivity()).ArtistItemClickListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	if (m_INFO) {Log.i("com.velbelor.mprtrial:ArtistListFragment onCreateView", "onCreateView");}
        return inflater.inflate(R.layout.artistslistfragment, container, false);
    }

    /**
     * Queries every external artist with no selection, using the activity's current sort order.
     * Any exception is logged and null is returned in place of a loader.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    	CursorLoader loader = null;
        try{
	        if (m_INFO) {Log.i("com.velbelor.mprtrial:ArtistListFragment Loader onCreateLoader", "beginning");}
			loader = new CursorLoader(getActivity(),
	                MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
	                m_uiBindFrom,
	                null, 
					null,
			        ((ArtistsRBFActivity) getActivity()).m_artistsSortOrder 
			    ); 
		    return loader;
		} catch (Exception e) {
	        if (m_ERROR) {Log.e("com.velbelor.mprtrial:ERROR in " + this.getClass().getSimpleName() + " onCreateLoader", e.getMessage(), e);}
	        return null;
		}
    }

    /**
     * swapCursor leaves the old cursor open for the loader to close. A null result is logged and
     * still passed on, which empties the list and its indexer.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    	try{
    		if (data != null){
    			if (m_INFO) {Log.i("com.velbelor.mprtrial:ArtistListFragment Loader onLoadFinished", "onLoadFinished - column count = " + data.getColumnCount() + ", row count = " + data.getCount());}
    		}
    		else {if (m_INFO) {Log.i("com.velbelor.mprtrial:ArtistListFragment Loader onLoadFinished", "onLoadFinished - data cursor is NULL");}}
    		((ArtistsRBFActivity) getActivity()).m_artistsAdapter.swapCursor(data);
    		((ArtistsRBFActivity) getActivity()).m_artistsAdapter.setupAlphabetIndexer(data);
    	} catch (Exception e) {
	        if (m_ERROR) {Log.e("com.velbelor.mprtrial:ERROR in " + this.getClass().getSimpleName() + " onLoadFinished", e.getMessage(), e);}
    	}
    }

    /**
     * Drops the adapter's cursor and indexer references before the loader closes the data they
     * point at.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    	try{
    		if (m_INFO) {Log.i("com.velbelor.mprtrial:ArtistListFragment Loader onLoaderReset", "onLoaderReset");}
    		((ArtistsRBFActivity) getActivity()).m_artistsAdapter.swapCursor(null);
    		((ArtistsRBFActivity) getActivity()).m_artistsAdapter.setupAlphabetIndexer(null);
    	} catch (Exception e) {
    		if (m_ERROR) {Log.e("com.velbelor.mprtrial:ERROR in " + this.getClass().getSimpleName() + " onLoaderReset", e.getMessage(), e);}
    	}
    }

    /**
     * super runs first. If the activity is already gone, the null cast fails and the error is only
     * logged, so the shared adapter is left in place.
     */
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	try {
    		if (m_INFO) {Log.i(this.getClass().getSimpleName() + " onDestroy", "onDestroy");}
    		((ArtistsRBFActivity) getActivity()).m_artistsAdapter.setupAlphabetIndexer(null);
    		((ArtistsRBFActivity) getActivity()).m_artistsAdapter = null;
    	} catch (Exception e) {
    		if (m_ERROR) {Log.e("com.velbelor.mprtrial:ERROR in " + this.getClass().getSimpleName() + " onDestroy", e.getMessage(), e);}
    	}
    }
}
