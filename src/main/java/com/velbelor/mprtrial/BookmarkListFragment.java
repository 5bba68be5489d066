/*
 * Shows bookmarked songs from BookmarksContentProvider through a SimpleBookmarksListAdapter stored
 * on the host BookmarksRBFActivity. The same adapter and click listener are also set on the host's
 * grid view m_gvBookmarksList. onActivityCreated reads the saved display view and sort order
 * preferences and lets the host apply them. It then builds the adapter with no cursor and starts
 * loader 15. onLoadFinished swaps the loaded cursor in and rebuilds the alphabet indexer, and
 * onLoaderReset clears both. The sort order is read only when the loader is created, so changing
 * it takes a restartLoader on id 15. The host must be a BookmarksRBFActivity and the application a
 * MusicPlayerRemix.
 */
package com.velbelor.mprtrial;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BookmarkListFragment extends ListFragment
											implements LoaderManager.LoaderCallbacks<Cursor>
{
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;
	/**
	 * Serves as both the loader projection and the adapter's from-columns. _id comes first because
	 * a cursor-backed list needs that column, and the query fills it by aliasing BookmarkSongName.
	 */
	private String[] m_uiBindFrom = {"_id", "BookmarkSongName", "BookmarkAlbumName", "BookmarkArtistName"};

	@Override 
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(m_INFO){Log.i("com.velbelor.mprtrial:BookmarkListFragment onCreate", "onCreate");}		

	}// public void onCreate(Bundle savedInstanceState)
	
	@Override 
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		if(m_INFO){Log.i("com.velbelor.mprtrial:BookmarkListFragment onActivityCreated", "onActivityCreated");}

		// 0 is the list view, as the default shows; displayViewSelector, called with false,
		// returns the int passed to the adapter as its row layout.
		int defaultDisplayType = 
				((MusicPlayerRemix)getActivity().getApplication()).m_prefs.getInt("defaultBookmarksDisplayView", 0); //default to 0 for list
		int uiLayout = ((BookmarksRBFActivity)getActivity()).displayViewSelector(defaultDisplayType, false);
		
		// sortOrderSelector runs before initLoader because onCreateLoader reads the host's
		// m_bookmarksSortOrder. The adapter is built with a null cursor before the loader starts,
		// so onLoadFinished has an adapter to swap into.
		int defaultBookmarksSortOrderId = 
				((MusicPlayerRemix)getActivity().getApplication()).m_prefs.getInt("defaultBookmarksSortOrder", 0); //default to 0
		
		((BookmarksRBFActivity)getActivity()).sortOrderSelector(defaultBookmarksSortOrderId, false);
		
		((BookmarksRBFActivity)getActivity()).m_bookmarksAdapter = 
				new SimpleBookmarksListAdapter(
						getActivity(),
						uiLayout,
						null, //cursor to be populated in onLoadFinished when query complete 
						m_uiBindFrom, // populate layout views from these columns in "uiBindFrom" array
						null,
						Integer.MIN_VALUE,
						((MusicPlayerRemix)getActivity().getApplication()).getDefaultBackgroundColor()
						);
		
        // init the bookmark loader
		getLoaderManager().initLoader(15, null, this);
		
		// assign the list adapter
		setListAdapter(((BookmarksRBFActivity)getActivity()).m_bookmarksAdapter);
        // register the item click listeners
		getListView().setOnItemClickListener(((BookmarksRBFActivity)getActivity()).BookmarkItemClickListener);	
		
		((BookmarksRBFActivity)getActivity()).m_gvBookmarksList.setAdapter(((BookmarksRBFActivity)getActivity()).m_bookmarksAdapter);
		((BookmarksRBFActivity)getActivity()).m_gvBookmarksList.setOnItemClickListener(((BookmarksRBFActivity)getActivity()).BookmarkItemClickListener);
		
	}// public void onActivityCreated(Bundle savedInstanceState)
 	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{		 
	    if(m_INFO){Log.i("com.velbelor.mprtrial:BookmarkListFragment onCreateView", "onCreateView");}		
		return inflater.inflate(R.layout.fragment_bookmarks, container, false);
	}// public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  
	
	@Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) 
	{
		Loader<Cursor> cursorLoader = null;
		
		try
		{	
			// This is called when a new Loader needs to be created.
			String SELECTSQL = "SELECT DISTINCT BookmarkSongName As _id, BookmarkSongName, BookmarkAlbumName, BookmarkArtistName FROM tblBookmarks ORDER BY " +
								((BookmarksRBFActivity)getActivity()).m_bookmarksSortOrder;
			
			// The full SQL, ORDER BY included, goes in the selection argument, with no selection
			// arguments and no separate sort order. For example, with m_bookmarksSortOrder set to
			// "BookmarkSongName DESC" it ends in ORDER BY BookmarkSongName DESC. If building it
			// throws, null is returned.
			cursorLoader = new CursorLoader(getActivity(), BookmarksContentProvider.CONTENT_URI, m_uiBindFrom, SELECTSQL, null, null);	
			
		} 
		catch (Exception ex) 
		{
			if ((m_ERROR)) 
			{
				Log.e("com.velbelor.mprtrial:ERROR in " + getClass().getSimpleName() + " onCreateLoader", ex.getMessage(), ex);
			}
		}
          
        return cursorLoader;
    }
	 
	 @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) 
	 {
		 // Swaps the new cursor into the shared adapter, then rebuilds the alphabet indexer from
		 // the same cursor; a null cursor passes straight through to both calls.
		 try
		 {
			 if(data != null) 
			 {
				 if(m_INFO){Log.i("com.velbelor.mprtrial:BookmarkListFragment Loader onLoadFinished", "onLoadFinished - column count = " + data.getColumnCount() + ", row count = " + data.getCount());}
			 }
			 else
			 {
				 if(m_INFO){Log.i("com.velbelor.mprtrial:BookmarkListFragment Loader onLoadFinished", "onLoadFinished - data cursor is NULL");}
			 }

			 ((BookmarksRBFActivity)getActivity()).m_bookmarksAdapter.swapCursor(data);
			 ((BookmarksRBFActivity)getActivity()).m_bookmarksAdapter.setupAlphabetIndexer(data);
		 } 
    		catch (Exception ex)
    		{
    			if(m_ERROR){Log.e("com.velbelor.mprtrial:ERROR in " + getClass().getSimpleName() + " onLoadFinished", ex.getMessage(),ex);}
    		}         
	 }
    
	 @Override
    public void onLoaderReset(Loader<Cursor> loader) 
	 {
		 try
		 {
			// The loader's cursor is about to become invalid, so the adapter and the indexer drop
			// it here.
			if(m_INFO){Log.i("com.velbelor.mprtrial:BookmarkListFragment Loader onLoaderReset", "onLoaderReset");}
			((BookmarksRBFActivity)getActivity()).m_bookmarksAdapter.swapCursor(null);
			((BookmarksRBFActivity)getActivity()).m_bookmarksAdapter.setupAlphabetIndexer(null);
		 } 
		 catch(Exception ex)
		 {
			 if(m_ERROR){Log.e("com.velbelor.mprtrial:ERROR in " + getClass().getSimpleName() + " onLoaderReset", ex.getMessage(),ex);}
		 }          
	 }
	 
	 @Override
     public void onDestroy() 
	 {
    	// The host's adapter field is nulled after the indexer is cleared; any failure is logged,
    	// so destruction still continues.
    	super.onDestroy();
    	try
    	{
	    	if(m_INFO){Log.i(getClass().getSimpleName() + " onDestroy", "onDestroy");}
			((BookmarksRBFActivity)getActivity()).m_bookmarksAdapter.setupAlphabetIndexer(null);
	    	((BookmarksRBFActivity)getActivity()).m_bookmarksAdapter = null;
		} 
		catch (Exception ex)
		{
			if(m_ERROR){Log.e("com.velbelor.mprtrial:ERROR in " + getClass().getSimpleName() + " onDestroy", ex.getMessage(),ex);}
		}	
	 }	

}// public class BookmarkListFragment extends ListFragment
