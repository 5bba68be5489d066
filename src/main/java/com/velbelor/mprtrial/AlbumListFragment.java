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

//************************************************************************************
/**
 * AlbumListFragment
 *  - This is a Fragment which uses the AlbumsRBFActivity to display a list of
 *    Albums.  This class creates a list adapter and loader.  A cursor is obtained
 *    to fill in the list with the desired album information.
 */
//************************************************************************************
@TargetApi(11)
public class AlbumListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> 
{
	/**
	 * Static flags that gate logging for every instance of this fragment.
	 */
	private static boolean m_INFO = true;			// non error logging
	private static boolean m_ERROR = true; 			// error logging
	
	/**
	 * Projection of the album query; the index comments give cursor column positions, which must
	 * stay in sync if a column is added or reordered.
	 */
	private String[] m_uiBindFrom = {
				MediaStore.Audio.Albums._ID,							// 0
				MediaStore.Audio.Albums.ALBUM,							// 1
				MediaStore.Audio.Albums.ARTIST,							// 2
				MediaStore.Audio.Albums.FIRST_YEAR,						// 3
				MediaStore.Audio.Albums.NUMBER_OF_SONGS,				// 4
				MediaStore.Audio.Albums.ALBUM_ART						// 5
				};
	
	//*************************************************************
    /**
     *  onCreate
     *   - called when the album fragment is created
     *    
     */
    //*************************************************************	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        if (m_INFO)
        	Log.i("com.velbelor.mprtrial:AlbumListFragment onCreate", "onCreate");
    }
	
    //*************************************************************
    /**
     *  onActivityCreated
     *   - called when the activity which contains the album fragment (ie list)
     *     has been created
     *    
     */
    //*************************************************************
    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        super.onActivityCreated(savedInstanceState);
        
        if (m_INFO)
        	Log.i("com.velbelor.mprtrial:AlbumListFragment onActivityCreated", "onActivityCreated");
                
        // Always-visible fast scroll and inset scrollbar style need API 11, so older devices skip
        // both the list and grid settings.
        if (Build.VERSION.SDK_INT >= 11)	// PostHONEYCOMB
        {
	        // set the fast scroll bar to be always visible for the grid
	        getListView().setFastScrollAlwaysVisible(true);
	        ((AlbumsRBFActivity) getActivity()).m_gvAlbumsList.setFastScrollAlwaysVisible(true);
	        getListView().setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);  
	        ((AlbumsRBFActivity) getActivity()).m_gvAlbumsList.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET); 
        }

        // The same 10-pixel top and bottom padding goes on the list and on the grid so both views
        // line up.
        getListView().setPadding(0, 10, 0, 10);
        ((AlbumsRBFActivity) getActivity()).m_gvAlbumsList.setPadding(0, 10, 0, 10);
		
        // ***************************************************************************************
        // NOTE - the display view selector returns the layout to use for the
        // default albums display view (grid or list).
        // ***************************************************************************************
        int defaultAlbumsDisplayView = ((MusicPlayerRemix) getActivity().getApplication()).m_prefs.getInt("defaultAlbumsDisplayView", 0);
        // Passing false sets the layout without refreshing the list, since the adapter and loader
        // are not created until below.
        int uiAlbumsBindTo = ((AlbumsRBFActivity) getActivity()).displayViewSelector(defaultAlbumsDisplayView, false);	// NO LIST UPDATE ***
	    
        // establish the default album sort order selection
        int defaultAlbumsSortOrder = ((MusicPlayerRemix) getActivity().getApplication()).m_prefs.getInt("defaultAlbumsSortOrder", 0);
        ((AlbumsRBFActivity) getActivity()).sortOrderSelector(defaultAlbumsSortOrder, false);	// NO LIST UPDATE ***
            
        
        // Create an empty adapter we will use to display the loaded data.
        ((AlbumsRBFActivity) getActivity()).m_albumsAdapter = new SimpleAlbumsAdapter(getActivity(), uiAlbumsBindTo, null, m_uiBindFrom, null, Integer.MIN_VALUE, ((MusicPlayerRemix) getActivity().getApplication()).getDefaultBackgroundColor()); 
        

        // use this SPECIFIC loader ID for all controlled loaders (each RBFActivity should have a single, controlled loader)
        getLoaderManager().initLoader(6, null, this);
        
        // The adapter starts with a null cursor and is filled once onLoadFinished swaps the loaded
        // cursor in.
        setListAdapter(((AlbumsRBFActivity) getActivity()).m_albumsAdapter);

        // The list and the activity's grid share one adapter and click listener, so both show the
        // same data.
        getListView().setFastScrollEnabled(true);
        getListView().setOnItemClickListener(((AlbumsRBFActivity) getActivity()).AlbumItemClickListener);

        ((AlbumsRBFActivity) getActivity()).m_gvAlbumsList.setAdapter(((AlbumsRBFActivity) getActivity()).m_albumsAdapter);
        ((AlbumsRBFActivity) getActivity()).m_gvAlbumsList.setOnItemClickListener(((AlbumsRBFActivity) getActivity()).AlbumItemClickListener);  
    }

    //*************************************************************
    /**
     * onCreateView
     *  - called when the album fragment view is created
     *    
     */
    //*************************************************************  
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	if (m_INFO)
        	Log.i("com.velbelor.mprtrial:AlbumListFragment onCreateView", "onCreateView");
    	
        return inflater.inflate(R.layout.album_list_fragment, container, false);
    }
	
    //*************************************************************
    /**
     * onCreateLoader
     *  - create the album loader
     *    
     * @param id
     * @param args
     * @return an album loader
     */
    //*************************************************************  
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) 
    {
    	// Returns null if building the loader throws; the error is only logged.
    	CursorLoader cl = null;
    	try
    	{
    		if (m_INFO)
    			Log.i("com.velbelor.mprtrial:AlbumListFragment Loader onCreateLoader", "beginning");
	        // This is called when a new Loader needs to be created.  This
	        // fragment only has one Loader, so we don't care about the ID.
    		cl = new CursorLoader(getActivity(), MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, 
    				m_uiBindFrom, null, null, ((AlbumsRBFActivity) getActivity()).m_albumsSortOrder);
    	}
		catch (Exception ex)
		{
			if (m_ERROR)
				Log.e("com.velbelor.mprtrial:ERROR in " + this.getClass().getSimpleName() + " onCreateLoader", ex.getMessage(), ex);
		}
    	return cl;
    }

    //*************************************************************
    /**
     * onLoadFinished
     *  - when the album loading has been completed
     *    
     * @param loader
     * @param data
     */
    //*************************************************************  
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) 
    {
	    try
	    {
	    	// A null cursor is logged but still passed on, which clears the adapter.
	    	if (data != null)
	    	{
	    		if (m_INFO)
	    			Log.i("com.velbelor.mprtrial:AlbumListFragment Loader onLoadFinished", "onLoadFinished - column count = " + data.getColumnCount() + ", row count = " + data.getCount());
	    	}
	    	else
	    	{
	    		if (m_INFO)
	    			Log.i("com.velbelor.mprtrial:AlbumListFragment Loader onLoadFinished", "onLoadFinished - data cursor is NULL");
	    	}
	    	
	        // Swap the new cursor in.  (The framework will take care of closing the
	        // old cursor once we return.)
	        ((AlbumsRBFActivity) getActivity()).m_albumsAdapter.swapCursor(data);
	
	        // because data has changed we must setup the alphabet indexer for the grid rendering view
	        ((AlbumsRBFActivity) getActivity()).m_albumsAdapter.setupAlphabetIndexer(data);
	    }
	    catch (Exception ex)
	    {
	    	if (m_ERROR)
	    		Log.e("com.velbelor.mprtrial:ERROR in " + this.getClass().getSimpleName() + " onLoadFinished", ex.getMessage(), ex);
	    }
    }

    //*************************************************************
    /**
     * onLoaderReset
     *  - when the album loader is reset
     *    
     * @param loader
     */
    //*************************************************************  
    @Override
    public void onLoaderReset(Loader<Cursor> loader) 
    {
    	// Exceptions are caught because the activity or adapter may already be gone when the
    	// loader is reset.
    	try
    	{
    		if (m_INFO)
    			Log.i("com.velbelor.mprtrial:AlbumListFragment Loader onLoaderReset", "onLoaderReset");
    		
	        // This is called when the last Cursor provided to onLoadFinished()
	        // above is about to be closed.  We need to make sure we are no
	        // longer using it.
	        ((AlbumsRBFActivity) getActivity()).m_albumsAdapter.swapCursor(null);
	        
	        // also set the alphabet indexer to null for the grid rendering view
	        ((AlbumsRBFActivity) getActivity()).m_albumsAdapter.setupAlphabetIndexer(null);
    	}
		catch (Exception ex)
		{
			if (m_ERROR)
				Log.e("com.velbelor.mprtrial:ERROR in " + this.getClass().getSimpleName() + " onLoaderReset", ex.getMessage(), ex);
		}
    }
    
    //*************************************************************
    /**
     * onDestroy
     *  - called when the album fragment is destroyed
     *    
     */
    //************************************************************* 
	@Override
	public void onDestroy()
	{
		// Clearing the adapter reference lets the activity drop the cursor-backed adapter; later
		// callbacks that use it then fail inside their try blocks.
		super.onDestroy();
		
		try
		{
			if (m_INFO)
				Log.i(this.getClass().getSimpleName() + " onDestroy", "onDestroy");

	    	((AlbumsRBFActivity) getActivity()).m_albumsAdapter.setupAlphabetIndexer(null);
			((AlbumsRBFActivity) getActivity()).m_albumsAdapter = null;
		}
		catch (Exception ex)
		{
			if (m_ERROR)
				Log.e("com.velbelor.mprtrial:ERROR in " + this.getClass().getSimpleName() + " onDestroy", ex.getMessage(), ex);
		}
	}
}
