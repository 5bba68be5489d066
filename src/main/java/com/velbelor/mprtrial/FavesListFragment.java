/*
 * Lists saved favourites from FavesContentProvider, highest SortOrder first. When the activity is
 * created, it registers itself with the host RemixFragmentActivity, stores a new
 * SimpleFavesAdapter in that activity's m_favesAdapter, starts loader 2, and binds the adapter and
 * the activity's FaveItemClickListener to the list. The loader callbacks then swap cursors into
 * that shared adapter. Every step assumes the host is a RemixFragmentActivity, and each callback
 * logs exceptions instead of throwing them.
 */
package com.velbelor.mprtrial;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class FavesListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> 
{
	/**
	 * Static logging switches, shared by every instance.
	 */
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;

	/**
	 * Passed to the adapter as column names, with null passed where the target view ids go.
	 */
	private String[] m_uiBindFrom = { "_id", "FaveTitle", "FaveSubtitle", "FaveType", "FaveIdJSON" };
	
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
		
		try
		{
			if (m_INFO) Log.i(getClass().getPackage().getName() + ":" + this.getClass().getSimpleName() + " onActivityCreated", "onActivityCreated");
			
			((RemixFragmentActivity)getActivity()).setFavesFragmentRef(this);
			
			((RemixFragmentActivity)getActivity()).m_favesAdapter = new SimpleFavesAdapter(getActivity(), R.layout.list_item_faves, null, 
					m_uiBindFrom, null, 0, 
					((MusicPlayerRemix)getActivity().getApplication()).getDefaultBackgroundColor());
			
			// loader id for the faves query
			getLoaderManager().initLoader(2, null, this);
			
			// The adapter is created before initLoader because onLoadFinished writes into
			// m_favesAdapter, and an existing loader that already has data can report it right
			// away.
			setListAdapter(((RemixFragmentActivity)getActivity()).m_favesAdapter);
			
			getListView().setOnItemClickListener(((RemixFragmentActivity)getActivity()).FaveItemClickListener);
			
			// A cache colour hint of 0 (transparent) lets the list background show through while
			// scrolling.
			getListView().setCacheColorHint(0);
		}
		catch (Exception e)
		{
			// A failure at any step skips all the steps after it, so the list may end up without
			// an adapter or click listener.
			if (m_ERROR) Log.e(getClass().getPackage().getName() + ":ERROR in " + this.getClass().getSimpleName() + " onActivityCreated", e.getMessage(), e);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (m_INFO) Log.i(getClass().getPackage().getName() + ":" + this.getClass().getSimpleName() + " onCreateView", "onCreateView");
		
		// ListFragment's getListView, used in onActivityCreated, needs this layout to contain a
		// ListView with id android.R.id.list.
		View fragmentView = inflater.inflate(R.layout.fragment_faves, container, false);
		
		return fragmentView;
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) 
	{
		CursorLoader cursorLoader = null;
		try 
		{
			if (m_INFO) Log.i(getClass().getPackage().getName() + ":" + this.getClass().getSimpleName() + " Loader onCreateLoader", "onCreateLoader");
			
			// Descending order puts the largest SortOrder first: rows with 3, 1 and 2 show as 3,
			// 2, 1. The null selection returns every row.
			String sortOrder = "SortOrder DESC";
			cursorLoader = new CursorLoader(getActivity(), 
					FavesContentProvider.CONTENT_URI, 
					FavesTable.availableColumns, 
					null, null, 
					sortOrder);
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e(getClass().getPackage().getName() + ":ERROR in " + this.getClass().getSimpleName() + " onCreateLoader", e.getMessage(), e);
		}
		
		// Null when the loader could not be constructed.
		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) 
	{
		try 
		{
			if (m_INFO) Log.i(getClass().getPackage().getName() + ":" + this.getClass().getSimpleName() + " Loader onLoadFinished", "onLoadFinished");
			
			// Swap the new cursor in and close the old one.
			if (data != null)
	    	{
				// A closed cursor is not swapped in, so the adapter keeps showing its previous
				// cursor.
				if (!data.isClosed())
				{
					Cursor oldCursor = ((RemixFragmentActivity)getActivity()).m_favesAdapter.swapCursor(data);
					// Only an old cursor that is still open is closed.
					if (oldCursor != null && !oldCursor.isClosed())
					{
						oldCursor.close();
					}
				}
				else
				{
					if (m_INFO) Log.i(getClass().getPackage().getName() + ":" + this.getClass().getSimpleName() + " Loader onLoadFinished", "data is CLOSED");	
				}
	    	}
			else
			{
				if (m_INFO) Log.i(getClass().getPackage().getName() + ":" + this.getClass().getSimpleName() + " Loader onLoadFinished", "data is NULL");
			}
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
			
			((RemixFragmentActivity)getActivity()).m_favesAdapter.swapCursor(null);
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e(getClass().getPackage().getName() + ":ERROR in " + this.getClass().getSimpleName() + " onLoaderReset", e.getMessage(), e);
		}
	}
}
