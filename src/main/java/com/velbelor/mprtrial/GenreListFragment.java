/*
 * Shows MediaStore genres both in its own ListView and in the host activity's grid m_gvGenresList,
 * which share one SimpleGenresAdapter stored on GenresRBFActivity. At activity creation it reads
 * the saved display view and sort order, applies them through the activity's selectors, builds the
 * adapter from displayViewSelector's result, and starts loader 8. Loader results are swapped into
 * the shared adapter and its alphabet indexer is rebuilt. onDestroy clears the indexer and the
 * activity's adapter reference.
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

/**
 * The fast-scroll and scrollbar calls that need API 11 run only behind the SDK_INT check below.
 */
@TargetApi(11)

public class GenreListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> 
{
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;
	
	/**
	 * Serves both as the query projection and as the adapter's column names; CursorAdapter
	 * requires the _id column.
	 */
	private String[] m_uiBindFrom = { "_id", "name" };

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if (m_INFO) Log.i(getClass().getPackage().getName() + ":" + this.getClass().getSimpleName() + " onCreate", "onCreate");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		if (m_INFO) Log.i(getClass().getPackage().getName() + ":" + this.getClass().getSimpleName() + " onActivityCreated", "onActivityCreated");
		
		if (Build.VERSION.SDK_INT >= 11) 
		{
			getListView().setFastScrollAlwaysVisible(true);
			((GenresRBFActivity)getActivity()).m_gvGenresList.setFastScrollAlwaysVisible(true);
			getListView().setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
			((GenresRBFActivity)getActivity()).m_gvGenresList.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
		}
		// setPadding takes pixels, so both the list and the grid get 10 px at top and bottom.
		getListView().setPadding(0, 10, 0, 10);
		((GenresRBFActivity)getActivity()).m_gvGenresList.setPadding(0, 10, 0, 10);
		
		// Defaults to 0 when no view has been saved.
		int displayView = ((MusicPlayerRemix)getActivity().getApplication()).m_prefs.getInt("defaultGenresDisplayView", 0);
		// Passing false here, rather than the true the options dialog passes, marks this as
		// restoring a preference. The return value goes to SimpleGenresAdapter as its second
		// argument.
		int showListView = ((GenresRBFActivity)getActivity()).displayViewSelector(displayView, false);
		
		// Runs before initLoader, and onCreateLoader reads the activity's m_genresSortOrder as the
		// query's sort order.
		int sortOrder = ((MusicPlayerRemix)getActivity().getApplication()).m_prefs.getInt("defaultGenresSortOrder", 0);
		((GenresRBFActivity)getActivity()).sortOrderSelector(sortOrder, false);
		
		((GenresRBFActivity)getActivity()).m_genresAdapter = new SimpleGenresAdapter(getActivity(), showListView, null, 
				m_uiBindFrom, null, Integer.MIN_VALUE, 
				((MusicPlayerRemix)getActivity().getApplication()).getDefaultBackgroundColor());

		// loader id for the genres query
		getLoaderManager().initLoader(8, null, this);
		
		// The list and the grid hold the same adapter, so a single swapCursor updates both views.
		setListAdapter(((GenresRBFActivity)getActivity()).m_genresAdapter);
		
		getListView().setFastScrollEnabled(true);

		getListView().setOnItemClickListener(((GenresRBFActivity)getActivity()).GenreItemClickListener);
		
		((GenresRBFActivity)getActivity()).m_gvGenresList.setAdapter(((GenresRBFActivity)getActivity()).m_genresAdapter);
		((GenresRBFActivity)getActivity()).m_gvGenresList.setOnItemClickListener(((GenresRBFActivity)getActivity()).GenreItemClickListener);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (m_INFO) Log.i(getClass().getPackage().getName() + ":" + this.getClass().getSimpleName() + " onCreateView", "onCreateView");
		
		View fragmentView = inflater.inflate(R.layout.fragment_genres, container, false);
		
		return fragmentView;
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) 
	{
		CursorLoader cursorLoader = null;
		try 
		{
			if (m_INFO) Log.i(getClass().getPackage().getName() + ":" + this.getClass().getSimpleName() + " Loader onCreateLoader", "beginning");
			
			// A null selection returns every genre, with only _id and name, sorted by the
			// activity's current m_genresSortOrder.
			cursorLoader = new CursorLoader(getActivity(), 
							MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
							m_uiBindFrom, 
							null, null, 
							((GenresRBFActivity)getActivity()).m_genresSortOrder);
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e(getClass().getPackage().getName() + ":ERROR in " + this.getClass().getSimpleName() + " onCreateLoader", e.getMessage(), e);
		}
		
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) 
	{
		try 
		{
			// A null cursor is logged but still swapped in below, which empties both views.
			if (data != null)
	    	{
				if (m_INFO) Log.i(getClass().getPackage().getName() + ":" + this.getClass().getSimpleName() + " Loader onLoadFinished", 
					"onLoadFinished - column count = " + data.getColumnCount() + ", row count = " + data.getCount());	
	    	}
			else
			{
				if (m_INFO) Log.i(getClass().getPackage().getName() + ":" + this.getClass().getSimpleName() + " Loader onLoadFinished", "onLoadFinished - data cursor is NULL");
			}
			
			// Swap the new cursor in. (The framework will take care of closing the old cursor once we return.)
			((GenresRBFActivity)getActivity()).m_genresAdapter.swapCursor(data);
			((GenresRBFActivity)getActivity()).m_genresAdapter.setupAlphabetIndexer(data);
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e(getClass().getPackage().getName() + ":ERROR in " + this.getClass().getSimpleName() + " onLoadFinished", e.getMessage(), e);
		}
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) 
	{
		// This is called when the last Cursor provided to onLoadFinished()
	    // above is about to be closed.  We need to make sure we are no
	    // longer using it.
		try
		{
			if (m_INFO) Log.i(getClass().getPackage().getName() + ":" + this.getClass().getSimpleName() + " Loader onLoaderReset", "onLoaderReset");
			
			((GenresRBFActivity)getActivity()).m_genresAdapter.swapCursor(null);
			((GenresRBFActivity)getActivity()).m_genresAdapter.setupAlphabetIndexer(null);
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e(getClass().getPackage().getName() + ":ERROR in " + this.getClass().getSimpleName() + " onLoaderReset", e.getMessage(), e);
		}
	}
	
	@Override
    public void onDestroy()
    {
		// If the adapter is already null, the resulting exception is caught and logged, and the
		// reference stays null.
		super.onDestroy();
		try
		{
			if (m_INFO) Log.i(this.getClass().getSimpleName() + " onDestroy", "onDestroy");
		
			((GenresRBFActivity)getActivity()).m_genresAdapter.setupAlphabetIndexer(null);
			((GenresRBFActivity)getActivity()).m_genresAdapter = null;
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e(getClass().getPackage().getName() + ":ERROR in " + this.getClass().getSimpleName() + " onDestroy", e.getMessage(), e);
		}
    }
}
