/*
 * Loads the device's songs from the media store through a CursorLoader, shows them in this list
 * and shares one adapter with a grid view held by the hosting activity. In onActivityCreated it
 * gives both views the same scroll and padding settings, applies the saved display view and sort
 * order, puts a new adapter on the activity, starts loader 5, and attaches that adapter and the
 * activity's click listener to both views. The query reads its projection, selection and sort
 * order from activity fields, so a change to them shows only after the loader restarts. Loader
 * callbacks swap each cursor into the adapter and rebuild its alphabet indexer. onDestroy clears
 * the indexer and drops the activity's adapter reference.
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
import android.widget.Adapter;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SongListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
	
	// debugging
	private static boolean m_INFO = true;
	/**
	 * Each flag gates one kind of logging: m_INFO gates the Log.i tracing, and this one gates the
	 * Log.e calls in the catch blocks.
	 */
	private static boolean m_ERROR = true;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
		if (m_INFO) Log.i( "com.velbelor.mprtrial:SongListFragment onCreate", "onCreate" );
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState)
	{
        super.onActivityCreated(savedInstanceState);

		if (m_INFO) Log.i( "com.velbelor.mprtrial:SongListFragment onActivityCreated", "onActivityCreated" );

		// The class-level TargetApi only quiets lint, so this runtime check keeps the fast scroll
		// call, which needs API 11, from running on older systems; the padding below applies on
		// every version.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
		{
			getListView().setFastScrollAlwaysVisible(true);
			((SongsRBFActivity)getActivity()).m_gvSongsList.setFastScrollAlwaysVisible(true);
			getListView().setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
			((SongsRBFActivity)getActivity()).m_gvSongsList.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
		}
		
		// setPadding takes pixels, so both views get 10 raw pixels top and bottom.
		getListView().setPadding(0, 10, 0, 10);
		((SongsRBFActivity)getActivity()).m_gvSongsList.setPadding(0, 10, 0, 10);

		// the selector maps the saved display view to the item layout to use
		int displayView = ((MusicPlayerRemix)getActivity().getApplication()).m_prefs.getInt("defaultSongsDisplayView", 0);
    	displayView = ((SongsRBFActivity)getActivity()).displayViewSelector(displayView,false);

    	// Read and applied before initLoader below, because onCreateLoader builds its query from
    	// the activity's fields.
    	int sortOrder = ((MusicPlayerRemix)getActivity().getApplication()).m_prefs.getInt("defaultSongsSortOrder", 0);
		((SongsRBFActivity)getActivity()).sortOrderSelector(sortOrder,false);
    	
		((SongsRBFActivity)getActivity()).m_songsAdapter = new SimpleSongsAdapter(getActivity(),displayView,null,((SongsRBFActivity)getActivity()).m_uiBindFrom,null,Adapter.NO_SELECTION,((MusicPlayerRemix)getActivity().getApplication()).getDefaultBackgroundColor());
		
		// initialize the CursorLoader
		getLoaderManager().initLoader(5, null, this);

		// The list and the grid get the same adapter and listener, so each cursor swap in the
		// loader callbacks updates both.
		setListAdapter(((SongsRBFActivity)getActivity()).m_songsAdapter);
		getListView().setOnItemClickListener(((SongsRBFActivity)getActivity()).SongItemClickListener);
		((SongsRBFActivity)getActivity()).m_gvSongsList.setAdapter(((SongsRBFActivity)getActivity()).m_songsAdapter);
		((SongsRBFActivity)getActivity()).m_gvSongsList.setOnItemClickListener(((SongsRBFActivity)getActivity()).SongItemClickListener);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (m_INFO) Log.i( "com.velbelor.mprtrial:SongListFragment onCreateView", "onCreateView" );

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.song_list_scroll_view, container, false); // Inflate the layout for this fragment
	}

	/**
	 * Builds loader id 5 as a query on external audio media, using the activity's m_uiBindFrom
	 * projection, its m_whereStr selection with no arguments, and m_songsSortOrder; the sort
	 * dialog restarts the same id, so this runs again with the current fields.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		// This is called when a new Loader needs to be created.  
		
		CursorLoader songsCursorLoader = null;

		try
		{
			if (m_INFO) Log.i( "com.velbelor.mprtrial:SongListFragment Loader onCreateLoader", "beginning" );

			// get all the songs and their info
			songsCursorLoader = new CursorLoader(getActivity(),MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ((SongsRBFActivity)getActivity()).m_uiBindFrom,((SongsRBFActivity)getActivity()).m_whereStr,null,((SongsRBFActivity)getActivity()).m_songsSortOrder);
		}
		catch (Exception ex)
		{
			if (m_ERROR) Log.e( "com.velbelor.mprtrial:ERROR in "+getClass().getSimpleName()+" onCreateLoader", ex.getMessage(), ex );
		}

		// Null when the constructor threw, since the exception is only logged.
		return songsCursorLoader;
	}

	/**
	 * Swaps the result into the adapter, then rebuilds the alphabet indexer from that same cursor;
	 * a null cursor is logged and still passed through.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		// Swap the new cursor in. (The framework will take care of closing the old cursor once we return.)

		try
		{
			if (null!=data)
			{
				if (m_INFO) Log.i( "com.velbelor.mprtrial:SongListFragment Loader onLoadFinished", "onLoadFinished - column count = "+data.getColumnCount()+", row count = "+data.getCount() );
			}
			else
			{
				if (m_INFO) Log.i( "com.velbelor.mprtrial:SongListFragment Loader onLoadFinished", "onLoadFinished - data cursor is NULL" );
			}
			((SongsRBFActivity)getActivity()).m_songsAdapter.swapCursor(data);
			((SongsRBFActivity)getActivity()).m_songsAdapter.setupAlphabetIndexer(data);
		}
		catch (Exception ex)
		{
			if (m_ERROR) Log.e( "com.velbelor.mprtrial:ERROR in "+getClass().getSimpleName()+" onLoadFinished", ex.getMessage(), ex );
		}
	}

	/**
	 * Called when the loader's cursor is about to go away, so the adapter and its indexer are both
	 * pointed at null to stop using it.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		try
		{
			if (m_INFO) Log.i( "com.velbelor.mprtrial:SongListFragment Loader onLoaderReset", "onLoaderReset" );
			((SongsRBFActivity)getActivity()).m_songsAdapter.swapCursor(null);
			((SongsRBFActivity)getActivity()).m_songsAdapter.setupAlphabetIndexer(null);
		}
		catch (Exception ex)
		{
			if (m_ERROR) Log.e( "com.velbelor.mprtrial:ERROR in "+getClass().getSimpleName()+" onLoaderReset", ex.getMessage(), ex );
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// The cleanup runs after super.onDestroy and is wrapped so that any failure is only
		// logged; the indexer is cleared before the activity's adapter reference is dropped.
		try
		{
			if (m_INFO) Log.i( getClass().getSimpleName()+" onDestroy", "onDestroy" );
			((SongsRBFActivity)getActivity()).m_songsAdapter.setupAlphabetIndexer(null);
			((SongsRBFActivity)getActivity()).m_songsAdapter = null;
		}
		catch (Exception ex)
		{
			if (m_ERROR) Log.e( "com.velbelor.mprtrial:ERROR in "+getClass().getSimpleName()+" onDestroy", ex.getMessage(), ex );
		}
	}

}
