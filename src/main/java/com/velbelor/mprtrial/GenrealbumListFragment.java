/*
 * Lists the albums that hold songs of the host activity's genre, using a cursor loader over the
 * MediaStore albums table and one adapter shared by this ListView and a GridView.
 * onActivityCreated registers with the GenredetailsRBFActivity host, loads the genre's songs into
 * its songIds, applies the stored sort and display preferences, builds the adapter and starts the
 * loader. onCreateLoader turns the songs' album ids into an IN filter, and onLoadFinished and
 * onLoaderReset swap the cursor in and out of the adapter. The host holds the shared state:
 * songIds, genreId, the sort order, the adapter and the click listener.
 */
package com.velbelor.mprtrial;

import android.annotation.TargetApi;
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
import android.widget.GridView;
import android.widget.ListView;

@TargetApi(11)
public class GenrealbumListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
	/**
	 * Static switches that gate this class's logging at the info, warning and error levels.
	 */
	private static boolean m_INFO = true, m_WARNING = true, m_ERROR = true;
	/**
	 * Serves both as the loader's projection and as the adapter's column list, so its order is the
	 * index noted beside each entry.
	 */
	private String[] m_uiBindFrom = new String[] { MediaStore.Audio.Albums._ID, // 0
			MediaStore.Audio.Albums.ALBUM, // 1
			MediaStore.Audio.Albums.ARTIST, // 2
			MediaStore.Audio.Albums.FIRST_YEAR, // 3
			MediaStore.Audio.Albums.NUMBER_OF_SONGS, //4
            MediaStore.Audio.Albums.ALBUM_ART};  // 5	
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {    	
        super.onCreate(savedInstanceState);
        
        if (m_INFO) Log.i("com.velbelor.mprtrial:GenrealbumListFragment onCreate", "onCreate");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{		
		super.onActivityCreated(savedInstanceState);
		if (m_INFO) Log.i("com.velbelor.mprtrial:GenrealbumListFragment onActivityCreated", "onActivityCreated");
		((GenredetailsRBFActivity)getActivity()).setGenrealbumFragmentRef(this);
		((GenredetailsRBFActivity)getActivity()).songIds = MusicUtils.getGenreSongsById(getActivity(), ((GenredetailsRBFActivity)getActivity()).genreId, null);
		// Both preferences default to 0, so with nothing stored, sort choice 0 and display choice
		// 0 are applied.
		int gas = ((MusicPlayerRemix)getActivity().getApplication()).m_prefs.getInt("defaultGenrealbumsSortOrder", 0);
		((GenredetailsRBFActivity)getActivity()).genrealbumSortOrderSelector(gas, false);
		gas = ((MusicPlayerRemix)getActivity().getApplication()).m_prefs.getInt("defaultGenrealbumsDisplayView", 0);
		// The selector's return value replaces the stored display choice, and that returned value,
		// not the raw preference, goes to the adapter constructor.
		gas = ((GenredetailsRBFActivity)getActivity()).genrealbumDisplayViewSelector(gas, false);
		((GenredetailsRBFActivity)getActivity()).m_genrealbumsAdapter = new SimpleGenrealbumsAdapter(getActivity(), gas, null, m_uiBindFrom, null, Integer.MIN_VALUE, ((MusicPlayerRemix)getActivity().getApplication()).getDefaultBackgroundColor());
		// 17 is the genre albums loader id
		getLoaderManager().initLoader(17, null, this);
    	// The adapter is set before the loader has delivered a cursor, so rows appear only once
    	// onLoadFinished swaps one in.
    	setListAdapter(((GenredetailsRBFActivity)getActivity()).m_genrealbumsAdapter);
    	
		// getListView needs the layout inflated in onCreateView to hold a ListView with the id
		// android.R.id.list.
		ListView listGenrealbums = getListView();
    	listGenrealbums.setOnItemClickListener(((GenredetailsRBFActivity)getActivity()).GenrealbumItemClickListener);
    	// The grid is found through the activity and bound to the same adapter and listener, so
    	// one cursor swap updates both views.
    	GridView gv = (GridView)getActivity().findViewById(R.id.gvGenrealbumDisplayView);
    	gv.setAdapter(((GenredetailsRBFActivity)getActivity()).m_genrealbumsAdapter);
    	gv.setOnItemClickListener(((GenredetailsRBFActivity)getActivity()).GenrealbumItemClickListener);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		if (m_INFO) Log.i("com.velbelor.mprtrial:GenrealbumListFragment onCreateView", "onCreateView");
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.genrealbum_list_fragment, container, false);
        return v;
	}
	
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) 
    {
        // Only one loader is used here, so the id is ignored.
    	CursorLoader cl = null;
    	// Any failure inside the block, including a failed cast of the host, is logged and leaves
    	// cl null.
    	try
    	{
            if (m_INFO) Log.i("com.velbelor.mprtrial:GenrealbumListFragment Loader onCreateLoader", "beginning");
    		// songIds was already filled in onActivityCreated; a null or empty result gets exactly
    		// one more query here before the warnings below.
    		if (((GenredetailsRBFActivity)getActivity()).songIds == null)
    		{
    			if (m_INFO) Log.i("com.velbelor.mprtrial:GenrealbumListFragment Loader onCreateLoader", "songIds is null - song list retrieval attempt #2");
    			((GenredetailsRBFActivity)getActivity()).songIds = MusicUtils.getGenreSongsById(getActivity(), ((GenredetailsRBFActivity)getActivity()).genreId, null);
    		}
    		else if (((GenredetailsRBFActivity)getActivity()).songIds.length <= 0)
    		{
    			if (m_INFO) Log.i("com.velbelor.mprtrial:GenrealbumListFragment Loader onCreateLoader", "songIds is empty - song list retrieval attempt #2");
    			((GenredetailsRBFActivity)getActivity()).songIds = MusicUtils.getGenreSongsById(getActivity(), ((GenredetailsRBFActivity)getActivity()).genreId, null);
    		}
    		if (((GenredetailsRBFActivity)getActivity()).songIds != null)
    		{
    		  if (((GenredetailsRBFActivity)getActivity()).songIds.length > 0)
    		  {
    			// Builds an IN list with one album id per song and closes the parenthesis after
    			// the last entry. Songs on albums 5, 9 and 5 give "_id IN (5,9,5)", and the
    			// repeated id still matches that album's row only once.
    			String sWhere = "_id IN (";     		
                for (int i=0; i<((GenredetailsRBFActivity)getActivity()).songIds.length; i++)
                {
    				if (i < ((GenredetailsRBFActivity)getActivity()).songIds.length-1)
    					sWhere += ((GenredetailsRBFActivity)getActivity()).songIds[i].albumId + ",";
    				else
    					sWhere += ((GenredetailsRBFActivity)getActivity()).songIds[i].albumId + ")";
    			}	
                // The host's m_genrealbumsSortOrder becomes the ORDER BY; a null value there
                // leaves the provider's default order.
                cl = new CursorLoader(getActivity(), MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, 
                		m_uiBindFrom, sWhere, null, ((GenredetailsRBFActivity)getActivity()).m_genrealbumsSortOrder);
    		  }
    		  else
                  if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in GenrealbumListFragment Loader onCreateLoader", "songIds is empty - unable to list genre songs");
    		}
    		else
              if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in GenrealbumListFragment Loader onCreateLoader", "songIds is null - unable to list genre songs");
    	} 
      	catch (Exception e)
      	{
      		if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + this.getClass().getSimpleName() + " onCreateLoader", e.getMessage(), e);
      	}
    	
    	// cl is still null here when songIds ends up null or empty, or when an exception was
    	// caught.
    	return cl;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) 
    {
    	// swapCursor leaves the previous cursor open for the loader to close. The alphabet indexer
    	// is rebuilt from the same cursor right after, so the adapter and the indexer track the
    	// same rows.
    	try
    	{
    		// A null cursor is only logged here; it is still handed to the adapter below, which
    		// then shows no rows.
    		if (data != null)
    		{
    			if (m_INFO) Log.i("com.velbelor.mprtrial:GenrealbumListFragment Loader onLoadFinished", "onLoadFinished - column count = " + data.getColumnCount() + ", row count = " + data.getCount());
    		}
    		else
    		{
    			if (m_INFO) Log.i("com.velbelor.mprtrial:GenrealbumListFragment Loader onLoadFinished", "onLoadFinished - data cursor is NULL");
    		}
    		((GenredetailsRBFActivity)getActivity()).m_genrealbumsAdapter.swapCursor(data);
    		((GenredetailsRBFActivity)getActivity()).m_genrealbumsAdapter.setupAlphabetIndexer(data);
    	}
    	catch (Exception e)
    	{
    		if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + this.getClass().getSimpleName() + " onLoadFinished", e.getMessage(), e);
    	}
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) 
    {
    	// The loader is about to close its cursor, so the adapter and its indexer drop it first
    	// and never read a closed cursor.
    	try
    	{
    		if (m_INFO) Log.i("com.velbelor.mprtrial:GenrealbumListFragment Loader onLoaderReset", "onLoaderReset");
    		((GenredetailsRBFActivity)getActivity()).m_genrealbumsAdapter.swapCursor(null);
    		((GenredetailsRBFActivity)getActivity()).m_genrealbumsAdapter.setupAlphabetIndexer(null);
    	}
    	catch (Exception e)
    	{
    		if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + this.getClass().getSimpleName() + " onLoaderReset", e.getMessage(), e);
    	}
    }
    
    @Override
    public void onDestroy()
	{	
		super.onDestroy();
		// Runs after super.onDestroy. It clears the host's alphabet indexer and then the host's
		// adapter reference, and any exception is logged and not rethrown.
		try
    	{
    		if (m_INFO) Log.i(this.getClass().getSimpleName() + " onDestroy", "onDestroy");
    		((GenredetailsRBFActivity)getActivity()).m_genrealbumsAdapter.setupAlphabetIndexer(null);
			((GenredetailsRBFActivity)getActivity()).m_genrealbumsAdapter = null;
    	}
    	catch (Exception e)
    	{
    		if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + this.getClass().getSimpleName() + " onDestroy", e.getMessage(), e);
    	}
	}	
}
