/*
 * Lists composers from ComposersContentProvider and feeds the same cursor adapter to both this
 * list and the host activity's grid m_gvComposersList. The adapter lives in the activity's
 * m_composersAdapter field, and every callback reaches it by casting getActivity() to
 * ComposersRBFActivity. onActivityCreated applies the stored display and sort preferences, builds
 * the adapter with a null cursor, and starts loader 9. The loader then queries with the activity's
 * sort order. onLoadFinished swaps the cursor in and rebuilds the alphabet indexer, while
 * onLoaderReset and onDestroy release them again.
 */
package com.velbelor.mprtrial;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.net.Uri;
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

//requires min API 11
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ComposerListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Static switches that gate this class's info and error logging; they are shared by every
	 * instance.
	 */
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;
		
	// constraints for the cursor
	private String m_uiBindFrom[] = { 
		"_id", "ComposerName" };	
	
	@Override public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		if(m_INFO) Log.i("com.velbelor.mprtrial:ComposerListFragment onCreate","onCreate");
				
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		if(m_INFO) Log.i("com.velbelor.mprtrial:ComposerListFragment onActivityCreated","onActivityCreated");

		// Always-visible fast scroll needs API 11, so both views get it and the overlay scrollbar
		// style only on such devices.
		if (android.os.Build.VERSION.SDK_INT >= 11){
			getListView().setFastScrollAlwaysVisible(true);
			((ComposersRBFActivity)getActivity()).m_gvComposersList.setFastScrollAlwaysVisible(true);
			getListView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			((ComposersRBFActivity)getActivity()).m_gvComposersList.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		}
		// setPadding takes raw pixels, so the 10 on top and bottom is not scaled for screen
		// density.
		getListView().setPadding(0, 10, 0, 10);
		((ComposersRBFActivity)getActivity()).m_gvComposersList.setPadding(0, 10, 0, 10);
		
        // get stored display preference
		int defaultView = ((MusicPlayerRemix)getActivity().getApplication()).m_prefs.getInt("defaultComposersDisplayView", 0);
		// displayViewSelector returns the item layout used by the adapter below. The stored sort
		// must be applied before initLoader, because onCreateLoader reads m_composersSortOrder.
		// Both calls pass false, where the option dialogs pass true after a user's pick.
		int listLayout = ((ComposersRBFActivity)getActivity()).displayViewSelector(defaultView, false);
		
        // get stored sort preference
		int defaultSort = ((MusicPlayerRemix)getActivity().getApplication()).m_prefs.getInt("defaultComposersSortOrder", 0);
		((ComposersRBFActivity)getActivity()).sortOrderSelector(defaultSort, false);

		// create the adapter
		((ComposersRBFActivity)getActivity()).m_composersAdapter = new SimpleComposersAdapter(
				getActivity(), 
				listLayout, 
				null,
				m_uiBindFrom, 
				null, 
				Integer.MIN_VALUE,
				((MusicPlayerRemix)getActivity().getApplication()).getDefaultBackgroundColor());
		
		// initialize the composers loader
		LoaderManager loader = getLoaderManager();
		// Loader id 9 must stay unique among loaders in this fragment; initLoader reuses an
		// existing loader with this id after a configuration change.
		loader.initLoader(9, null, this);
		
		// display list of titles
		setListAdapter(((ComposersRBFActivity)getActivity()).m_composersAdapter);
		
		// Add fast scroll option
		getListView().setFastScrollEnabled(true);
		
		// List and grid share one click listener from the activity, so both views behave the same
		// whichever one is showing.
		getListView().setOnItemClickListener(((ComposersRBFActivity)getActivity()).ComposerItemClickListener);
		((ComposersRBFActivity)getActivity()).m_gvComposersList.setAdapter(((ComposersRBFActivity)getActivity()).m_composersAdapter);
		((ComposersRBFActivity)getActivity()).m_gvComposersList.setOnItemClickListener(((ComposersRBFActivity)getActivity()).ComposerItemClickListener);

	} // end of on activity created
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(m_INFO) Log.i("com.velbelor.mprtrial:ComposerListFragment onCreateView","onCreateView");
		View view = null;
		// The view is inflated with attachToRoot false, because the fragment manager adds the
		// returned view to the container itself.
		view = inflater.inflate(R.layout.composers_browsing_list_activity, container, false);
		return view;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		
		// Stays null if building the loader throws, because the exception is only logged.
		Loader<Cursor> loader = null;
		
		try{
		
			if(m_INFO) Log.i("com.velbelor.mprtrial:ComposerListFragment Loader onCreateLoader","beginning");
	    
	        Uri baseUri = ComposersContentProvider.CONTENT_URI;
			
			// The projection reuses m_uiBindFrom, so the adapter's bind-from columns match the
			// queried columns. There is no selection, so all composer rows are returned.
			loader = new CursorLoader(getActivity(), baseUri, m_uiBindFrom, null, null,((ComposersRBFActivity)getActivity()).m_composersSortOrder );
		
		}catch(Exception e){
			if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + getClass().getSimpleName()+" onCreateLoader",e.getMessage(),e);			
		}
			
	    return loader;

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		try{
			// A null cursor is only logged; the swap and indexer setup below still run with it.
			if(data!=null){
				if(m_INFO) Log.i("com.velbelor.mprtrial:ComposerListFragment Loader onLoadFinished","onLoadFinished - column count = "+data.getColumnCount()+", row count = "+data.getCount());
			}else {
				if(m_INFO) Log.i("com.velbelor.mprtrial:ComposerListFragment Loader onLoadFinished","onLoadFinished - data cursor is NULL");
			}
			((ComposersRBFActivity)getActivity()).m_composersAdapter.swapCursor(data);
			// setup the alphabet letters cursors
			((ComposersRBFActivity)getActivity()).m_composersAdapter.setupAlphabetIndexer(data);
		}catch(Exception e){
			if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + getClass().getSimpleName()+" onLoadFinished",e.getMessage(),e);						
		}
	}

	/**
	 * Clears the adapter's cursor and indexer so neither keeps using a cursor the loader is about
	 * to close.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {		
		try{
			if(m_INFO) Log.i("com.velbelor.mprtrial:ComposerListFragment Loader onLoaderReset","onLoaderReset");
			((ComposersRBFActivity)getActivity()).m_composersAdapter.swapCursor(null);
			// setup the alphabet letters cursors
			((ComposersRBFActivity)getActivity()).m_composersAdapter.setupAlphabetIndexer(null);
		}catch(Exception e){
			if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + getClass().getSimpleName()+" onLoaderReset",e.getMessage(),e);						
		}
	}

	// on activity destroyed 
	@Override public void onDestroy(){
		
		// After the base teardown, the indexer cursor is released and the activity's adapter
		// reference is dropped. The next onActivityCreated therefore builds a fresh adapter.
		super.onDestroy();
		
		try{

			if(m_INFO) Log.i(getClass().getSimpleName()+" onDestroy","onDestroy");

			// close composers all sections alphabet indexer cursor
			((ComposersRBFActivity)getActivity()).m_composersAdapter.setupAlphabetIndexer(null);
			((ComposersRBFActivity)getActivity()).m_composersAdapter = null;
			
		}catch(Exception e){
			if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + getClass().getSimpleName()+" onDestroy",e.getMessage(),e);
		}	
    }

}; // end of composers list fragment class
