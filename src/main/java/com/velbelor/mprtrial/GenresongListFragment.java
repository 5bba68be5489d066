/*
 * Shows the songs of the genre chosen in the hosting GenredetailsRBFActivity, loading them from
 * the MediaStore through a CursorLoader. Most state lives on that activity: the song ID array, the
 * sort order string, the adapter and the click listener. The fragment reads and writes that state
 * through casts of getActivity(). onActivityCreated fills it and starts loader 13, and
 * onCreateLoader turns the song IDs into an IN filter. onLoadFinished and onLoaderReset then swap
 * the resulting cursor into the one adapter shared by the list and a grid.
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
import android.widget.GridView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GenresongListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Serves both as the query projection in onCreateLoader and as the adapter's bind-from column
	 * list, so adding a column here changes both the data fetched and what the adapter is given.
	 */
	private String[] m_uiBindFrom = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
			MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST_ID,
			MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.DURATION };

    /**
     * Static, so the switches apply to every instance of this fragment; each one gates the Log
     * calls of its level below.
     */
    private static boolean m_INFO = true, m_WARNING = true, m_ERROR = true;		// flags to turn on/off logging at various levels
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	if (m_INFO) Log.i( "com.velbelor.mprtrial:GenresongListFragment onCreate", "onCreate");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    	// The fragment registers itself with the activity first, which lets the sort dialog later
    	// reach this fragment's LoaderManager. The song IDs and the sort order must also be set
    	// before initLoader, because onCreateLoader reads both.
    	if (m_INFO) Log.i( "com.velbelor.mprtrial:GenresongListFragment onActivityCreated", "onActivityCreated");
        
        ((GenredetailsRBFActivity) getActivity()).setGenresongFragmentRef(this);
        
        // get current song ID's in the selected genre
    	((GenredetailsRBFActivity) getActivity()).songIds = MusicUtils.getGenreSongsById(
                getActivity(), ((GenredetailsRBFActivity) getActivity()).genreId, null );
    	
    	// retrieve genresongs sort order preference
    	int genresongSortOrderId = ((MusicPlayerRemix) getActivity().getApplication()).m_prefs.getInt("defaultGenresongsSortOrder", 0);
    	((GenredetailsRBFActivity) getActivity()).genresongSortOrderSelector(genresongSortOrderId, false);

    	// retrieve genresongs display view preference
    	int genresongDisplayViewId = ((MusicPlayerRemix) getActivity().getApplication()).m_prefs.getInt("defaultGenresongsDisplayView", 0);
    	// The value returned here is handed to the adapter constructor below, so the stored
    	// display-view preference (0 when unset) is applied before the adapter is built.
    	int genresongDisplayLayout = ((GenredetailsRBFActivity ) getActivity()).genresongDisplayViewSelector(genresongDisplayViewId, false);

    	((GenredetailsRBFActivity) getActivity()).m_genresongsAdapter = new SimpleGenresongsAdapter(getActivity(), genresongDisplayLayout, 
        		null, m_uiBindFrom, null, Integer.MIN_VALUE, 
        		((MusicPlayerRemix) getActivity().getApplication()).getDefaultBackgroundColor() );
        // hook up the adapter to the Genre Songs List and respond to song clicks
        getLoaderManager().initLoader(13, null, this);
        // The adapter is built with a null cursor and gets data only when onLoadFinished swaps in
        // the loader's cursor; loader id 13, started just above, must match the id the sort dialog
        // restarts.
        setListAdapter(((GenredetailsRBFActivity) getActivity()).m_genresongsAdapter);
        getListView().setOnItemClickListener(((GenredetailsRBFActivity) getActivity()).GenresongItemClickListener);

        // hook up the adapter to the Genre Songs Grid and respond to song clicks
    	GridView gv = (GridView) getActivity().findViewById(R.id.gvGenresongDisplayView);
    	// The grid shares the list's adapter and click listener, so both views show one cursor and
    	// react to clicks alike; the activity layout must contain gvGenresongDisplayView for this
    	// cast and call.
    	gv.setAdapter(((GenredetailsRBFActivity) getActivity()).m_genresongsAdapter);
    	gv.setOnItemClickListener(((GenredetailsRBFActivity) getActivity()).GenresongItemClickListener);
    }
    

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	if (m_INFO) Log.i( "com.velbelor.mprtrial:GenresongListFragment onCreateView", "onCreateView");

        // A custom layout for a ListFragment has to contain a ListView with the id
        // android.R.id.list, since getListView() in onActivityCreated looks it up there.
        return inflater.inflate(R.layout.genresonglistfragment, container, false);
	}
	
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle b) {
    	CursorLoader cl = null;

    	try
    	{
    		if (m_INFO) Log.i( "com.velbelor.mprtrial:GenresongListFragment Loader onCreateLoader", "beginning" );
    		
            // If the IDs fetched in onActivityCreated are null or empty, they are fetched once
            // more here; a restart from the sort dialog also passes through this check.
            if (((GenredetailsRBFActivity) getActivity()).songIds == null)
            {
            	if (m_INFO) Log.i( "com.velbelor.mprtrial:GenresongListFragment Loader onCreateLoader", "songIds is null - song list retrieval attempt #2" );
                ((GenredetailsRBFActivity) getActivity()).songIds = MusicUtils.getGenreSongsById(
                        getActivity(), ((GenredetailsRBFActivity) getActivity()).genreId, null );
            } else if (((GenredetailsRBFActivity) getActivity()).songIds.length <= 0) {
            	if (m_INFO) Log.i( "com.velbelor.mprtrial:GenresongListFragment Loader onCreateLoader", "songIds is empty - song list retrieval attempt #2" );
                ((GenredetailsRBFActivity) getActivity()).songIds = MusicUtils.getGenreSongsById(
                        getActivity(), ((GenredetailsRBFActivity) getActivity()).genreId, null );
            }
            
            if (((GenredetailsRBFActivity) getActivity()).songIds != null)
            {
            	if (((GenredetailsRBFActivity) getActivity()).songIds.length > 0)
            	{
	                // Builds a SQL IN filter from the IDs: for songIds 5, 9 and 12 the loop
	                // appends "5," then "9," and closes with "12)", giving "_id IN (5,9,12)".
	                String whereStr = MediaStore.Audio.Media._ID + " IN (";
	                for (int i = 0; i < ((GenredetailsRBFActivity) getActivity()).songIds.length; i++) {
	                	if (i < ((GenredetailsRBFActivity) getActivity()).songIds.length - 1) {
	                		whereStr += ((GenredetailsRBFActivity) getActivity()).songIds[i].songId + ",";
	                	} else {
	                		whereStr += ((GenredetailsRBFActivity) getActivity()).songIds[i].songId + ")";
	                	}
	                }
                	// The sort order string on the activity becomes the ORDER BY of the query;
                	// when songIds is still null or empty, no loader is built and null is
                	// returned.
                	cl = new CursorLoader(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
                			m_uiBindFrom, whereStr, null, ((GenredetailsRBFActivity) getActivity()).m_genresongsSortOrder);
                } else {
                	if (m_WARNING) Log.w( "com.velbelor.mprtrial:WARNING in GenresongListFragment Loader onCreateLoader", "songIds is empty - unable to list genre songs" );
                }
            } else {
            	if (m_WARNING) Log.w( "com.velbelor.mprtrial:WARNING in GenresongListFragment Loader onCreateLoader", "songIds is null - unable to list genre songs" );
            }
    	} catch (Exception e) {
    		// Any exception, including a ClassCastException from a host that is not a
    		// GenredetailsRBFActivity, is only logged and leaves cl null.
    		if (m_ERROR) Log.e( "com.velbelor.mprtrial:ERROR in " + getClass().getSimpleName() + " onCreateLoader", e.getMessage(), e);
    	}
    	
        return cl;
	}
	

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    	try {
    		// A null cursor is logged but still passed on, which empties the adapter and its
    		// alphabet indexer.
    		if (data != null)
    		{
    			if (m_INFO) Log.i( "com.velbelor.mprtrial:GenresongListFragment Loader onLoadFinished", "onLoadFinished - " +
    					"column count = " + data.getColumnCount() + ", row count = " + data.getCount());
    		} else if (m_INFO) {
    			Log.i( "com.velbelor.mprtrial:GenresongListFragment Loader onLoadFinished", "onLoadFinished - data cursor is NULL" );
    		}
    		((GenredetailsRBFActivity) getActivity()).m_genresongsAdapter.swapCursor(data);
    		((GenredetailsRBFActivity) getActivity()).m_genresongsAdapter.setupAlphabetIndexer(data);
        } catch (Exception e) {
        	if (m_ERROR) Log.e( "com.velbelor.mprtrial:ERROR in " + getClass().getSimpleName() + " onLoadFinished", e.getMessage(), e);
        }
	}


	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
    	try {
    		// Dropping the cursor from both the adapter and its alphabet indexer stops them from
    		// using a cursor the loader is about to release.
    		if (m_INFO) Log.i( "com.velbelor.mprtrial:GenresongListFragment Loader onLoaderReset", "onLoaderReset" );
    		((GenredetailsRBFActivity) getActivity()).m_genresongsAdapter.swapCursor(null);
    		((GenredetailsRBFActivity) getActivity()).m_genresongsAdapter.setupAlphabetIndexer(null);
        } catch (Exception e) {
        	if (m_ERROR) Log.e( "com.velbelor.mprtrial:ERROR in " + getClass().getSimpleName() + " onLoaderReset", e.getMessage(), e);
        }
	}

	
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	try {
    		// The indexer is detached before the activity's adapter reference is set to null,
    		// while the adapter can still be reached.
    		if (m_INFO) Log.i( getClass().getSimpleName() + " onDestroy", "onDestroy");
    		
    		// disassociate the genresongs list adapter from the genresongs content alphabet indexer
    		((GenredetailsRBFActivity) getActivity()).m_genresongsAdapter.setupAlphabetIndexer(null);
    		((GenredetailsRBFActivity) getActivity()).m_genresongsAdapter = null;
    	} catch (Exception e) {
        	if (m_ERROR) Log.e( "com.velbelor.mprtrial:ERROR in " + getClass().getSimpleName() + " onDestroy", e.getMessage(), e);
    	}
    }

		
}
