/*
 * Lists the songs of one composer from MediaStore's external audio table through loader 14, and
 * shows them with an adapter that the host ComposersongsRBFActivity owns. onActivityCreated
 * registers this fragment with the activity, applies the saved sort order and display view from
 * preferences, and builds the SimpleComposersongsAdapter with the layout the display selector
 * returns. It then starts the loader and attaches the one adapter and item click listener to both
 * this ListView and the activity's grid. The query reads the activity's composerName and
 * m_composersongsSortOrder each time onCreateLoader runs, so the sort dialog changes the order by
 * setting that field and restarting loader 14. Finished loads swap the cursor into the shared
 * adapter and rebuild its alphabet indexer; reset and destroy clear them.
 */
package com.velbelor.mprtrial;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.database.DatabaseUtils;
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
public class ComposersongListFragment extends ListFragment 
							implements LoaderManager.LoaderCallbacks<Cursor>
{
	/**
	 * Static logging switches shared by every instance of this fragment; with both true, each
	 * Log.i and Log.e call below runs.
	 */
	private static boolean m_INFO = true, m_ERROR = true;
	/**
	 * Serves as both the loader projection and the column list handed to the adapter, so any
	 * column the adapter reads must appear here; _ID is listed because Android cursor adapters
	 * need an _id column.
	 */
	private String[]  m_uiBindFrom = { MediaStore.Audio.Media._ID,
			 							  MediaStore.Audio.Media.TITLE,
			 							  MediaStore.Audio.AudioColumns.COMPOSER, 
			 							  MediaStore.Audio.AudioColumns.ARTIST,	
			 							  MediaStore.Audio.Media.ALBUM,
			 							  MediaStore.Audio.Media.ARTIST_ID,
			 							  MediaStore.Audio.Media.ALBUM_ID,
			 							  MediaStore.Audio.AudioColumns.YEAR,
			 							  MediaStore.Audio.Media.DURATION };
			
	public ComposersongListFragment() 
	{
	}
	
	@Override
	  public void onCreate(Bundle savedInstanceState) 
	  {
	    super.onCreate(savedInstanceState);
	    
	    if(m_INFO) Log.i("com.velbelor.mprtrial:ComposersongListFragment onCreate", "onCreate");
	  }
	   
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);  
    	
    	if(m_INFO) Log.i("com.velbelor.mprtrial:ComposersongListFragment onActivityCreated", "onActivityCreated");
    	
    	//Set reference to this fragment in main activity so that it can be used for 
    	//restarting the loader
    	((ComposersongsRBFActivity)getActivity()).setFragmentRef(ComposersongListFragment.this);
    	
    	//apply the default sort order from the preferences
    	int defaultComposersongsSortOrder = ((MusicPlayerRemix)getActivity().getApplication())
    												.m_prefs.getInt("defaultComposersongsSortOrder", 0);
		
		 ((ComposersongsRBFActivity)getActivity()).sortOrderSelector(defaultComposersongsSortOrder, false);
		
		//check and get the default composer songs display view
		int defaultComposersongsDisplayView = ((MusicPlayerRemix)getActivity().getApplication())
				.m_prefs.getInt("defaultComposersongsDisplayView", 0); 

		//setup the composersongs display view based on the default view type
		int layoutResId = ((ComposersongsRBFActivity)getActivity()).composersongDisplayViewSelector(defaultComposersongsDisplayView, false);
		
		//call SimpleComposersongsAdapter constructor
		((ComposersongsRBFActivity) getActivity()).m_composersongsAdapter 
	    	   = new SimpleComposersongsAdapter(getActivity(), layoutResId, null, m_uiBindFrom, null, Integer.MIN_VALUE,
	    			   ((MusicPlayerRemix)getActivity().getApplication()).getDefaultBackgroundColor());		

		//initialize the composersongs loader (id 14) used by this fragment		
		getLoaderManager().initLoader(14, null, ComposersongListFragment.this);
	    	
	   //set the list fragment adapter to the composersongs adapter
	   setListAdapter(((ComposersongsRBFActivity) getActivity()).m_composersongsAdapter);
	   // The ListView and the grid share one adapter and one click listener, so both show the same
	   // cursor and react to taps the same way.
	   getListView().setOnItemClickListener(((ComposersongsRBFActivity) getActivity()).ComposersongItemClickListener);
	   
	   //set the grid fragment adapter to the composersongs adapter
	   GridView gv = (GridView)getActivity().findViewById(R.id.composersongs_grid);
	   // Assumes the activity layout contains R.id.composersongs_grid; if it does not, findViewById
	   // returns null and this line throws.
	   gv.setAdapter(((ComposersongsRBFActivity)getActivity()).m_composersongsAdapter);
	   gv.setOnItemClickListener(((ComposersongsRBFActivity) getActivity()).ComposersongItemClickListener);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) 
	{
	    if(m_INFO) Log.i("com.velbelor.mprtrial:ComposersongListFragment onCreateView", "onCreateView");

		return inflater.inflate(R.layout.fragment_list,  container, false);
	}
	  
	@Override
	public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args) 
	{
		Loader<Cursor> fr = null;
		
		try
		{
			if(m_INFO) Log.i("com.velbelor.mprtrial:ComposersongListFragment Loader onCreateLoader", "beginning");
			
			//Create CursorLoader
			fr = new CursorLoader(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, m_uiBindFrom,
					MediaStore.Audio.AudioColumns.COMPOSER + " = " + DatabaseUtils.sqlEscapeString(((ComposersongsRBFActivity) getActivity()).composerName), null, ((ComposersongsRBFActivity) getActivity()).m_composersongsSortOrder);
		}
		
		catch (Exception e) 
	    {
			if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + getClass().getSimpleName()+ " onCreateLoader", e.getMessage(), e);
	    }
		
		return fr;
	}
	  
	@Override
	public void onLoadFinished(android.support.v4.content.Loader<Cursor> loader, Cursor data) 
	{
		try
		{
		    if(data != null) {if(m_INFO) Log.i("com.velbelor.mprtrial:ComposersongListFragment Loader onLoadFinished",
		      		"onLoadFinished - column count = " + data.getColumnCount() + ", row count = " + data.getCount());
		    }
		    
		    else {if(m_INFO) Log.i("com.velbelor.mprtrial:ComposersongListFragment Loader onLoadFinished",
			  						"onLoadFinished - data cursor is NULL");
		    }
		    
		    ((ComposersongsRBFActivity) getActivity()).m_composersongsAdapter.swapCursor(data);
		        
			//configure the alphabet indexer
			((ComposersongsRBFActivity) getActivity()).m_composersongsAdapter.setupAlphabetIndexer(data);
		}
		
		catch (Exception e) 
	    {
			if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + getClass().getSimpleName()+ " onLoadFinished", e.getMessage(), e);
	    }
	}
	
	@Override
	public void onLoaderReset(android.support.v4.content.Loader<Cursor> loader) 
	{
		try
		{
			// Both adapter references to the old cursor are dropped here because the loader is
			// about to close it.
			if(m_INFO) Log.i("com.velbelor.mprtrial:ComposersongListFragment Loader onLoaderReset", "onLoaderReset");
			((ComposersongsRBFActivity) getActivity()).m_composersongsAdapter.swapCursor(null);
			((ComposersongsRBFActivity) getActivity()).m_composersongsAdapter.setupAlphabetIndexer(null);
		}
		
		catch (Exception e) 
	    {
			if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + getClass().getSimpleName()+ " onLoaderReset", e.getMessage(), e);
	    }
	}
	  
	@Override
	public void onDestroy() 
	{
		super.onDestroy();

		try
		{
			// super.onDestroy has already run; the activity's adapter field is then nulled, so a
			// new adapter comes from the next onActivityCreated.
			if(m_INFO) Log.i(getClass().getSimpleName() +" onDestroy", "onDestroy");
			((ComposersongsRBFActivity) getActivity()).m_composersongsAdapter.setupAlphabetIndexer(null);
			((ComposersongsRBFActivity) getActivity()).m_composersongsAdapter = null;
		}
		
		catch (Exception e) 
	    {
			if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + getClass().getSimpleName()+ " onDestroy", e.getMessage(), e);
	    }
	}
}
