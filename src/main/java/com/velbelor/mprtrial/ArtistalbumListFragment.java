/*
 * Shows the albums of the artist held by the host activity, in a list view and a grid view that
 * share one adapter. Setup in onActivityCreated registers the fragment with the activity, applies
 * the saved sort and display preferences, builds the adapter on the activity, binds it to both
 * views and starts loader 12. The loader queries MediaStore for the artist's albums in the
 * activity's current sort order, and each result is swapped into that shared adapter with a fresh
 * alphabet indexer. The host must be an ArtistdetailsRBFActivity and the application a
 * MusicPlayerRemix, or the casts throw.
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
public class ArtistalbumListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * Static, so these switches gate info and error logging for every instance of this fragment.
	 */
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;
	
	// These are the album columns that we will retrieve
	private String[] m_uiBindFrom = { MediaStore.Audio.Artists.Albums._ID, 
  			 							  MediaStore.Audio.Artists.Albums.ALBUM, 
  			 							  MediaStore.Audio.Artists.Albums.ARTIST, 
  			 							  MediaStore.Audio.Artists.Albums.FIRST_YEAR, 
  			 							  MediaStore.Audio.Artists.Albums.NUMBER_OF_SONGS,
  			 							  MediaStore.Audio.Artists.Albums.ALBUM_ART };
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (m_INFO) Log.i("com.velbelor.mprtrial:ArtistalbumListFragment onCreate", "onCreate");
	}
	
	/**
	 * Order matters: the sort selector runs before initLoader because onCreateLoader reads the
	 * activity's m_artistalbumsSortOrder, and the adapter must exist first because initLoader can
	 * deliver an existing loader's data to onLoadFinished at once.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (m_INFO) Log.i("com.velbelor.mprtrial:ArtistalbumListFragment onActivityCreated", "onActivityCreated");

		((ArtistdetailsRBFActivity) getActivity()).setArtistalbumFragmentRef(this);
		
		// A missing preference yields 0, the first sort choice.
		int sortorder = ((MusicPlayerRemix)(getActivity().getApplication())).m_prefs.getInt("defaultArtistalbumsSortOrder", 0);
		((ArtistdetailsRBFActivity)getActivity()).artistalbumSortOrderSelector(sortorder, false, false);
		
		// The display view selector turns the stored choice into the row layout that the adapter
		// is built with.
		int displayview = ((MusicPlayerRemix)(getActivity().getApplication())).m_prefs.getInt("defaultArtistalbumsDisplayView", 0);
		int layout = ((ArtistdetailsRBFActivity)getActivity()).artistalbumDisplayViewSelector(displayview, false, false);

		((ArtistdetailsRBFActivity) getActivity()).m_artistalbumsAdapter 
			= new SimpleArtistalbumsAdapter(getActivity(), 
				      		  				layout, 
				      		  				null,
				      		  				m_uiBindFrom,
				      		  				null, 
				      		  				Integer.MIN_VALUE, 
				      		  				((MusicPlayerRemix)getActivity().getApplication()).getDefaultBackgroundColor());
		
		// Start loader (id 12) that will query the cursor and call back when results are ready
		getLoaderManager().initLoader(12, null, this);

		// assign the default adapter to the list view
		setListAdapter(((ArtistdetailsRBFActivity) getActivity()).m_artistalbumsAdapter);
		// The list and the grid get the same adapter and the same click listener, so one loaded
		// cursor feeds both and clicks behave alike in either view.
		getListView().setOnItemClickListener(((ArtistdetailsRBFActivity) getActivity()).ArtistalbumItemClickListener);
		
        // The grid is found through the activity, not this fragment's view; if the current layout
        // lacks it, findViewById returns null and setAdapter throws.
        GridView gv = (GridView) getActivity().findViewById(R.id.artistalbumsicongrid);
		gv.setAdapter(((ArtistdetailsRBFActivity) getActivity()).m_artistalbumsAdapter);
		gv.setOnItemClickListener(((ArtistdetailsRBFActivity) getActivity()).ArtistalbumItemClickListener);
		
	} 

	/**
	 * attachToRoot is false because the fragment manager adds the returned view to the container
	 * itself.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (m_INFO) Log.i("com.velbelor.mprtrial:ArtistalbumListFragment onCreateView", "onCreateView");
	    // Inflate the layout for this fragment
	    return inflater.inflate(2130903132, container, false);
	  }

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The id argument is ignored, so any id gets this same query; with a null selection it
		// returns every album row for the activity's artistId.
		Loader<Cursor> mLoader;
		try {
			if (m_INFO) Log.i("com.velbelor.mprtrial:ArtistalbumListFragment Loader onCreateLoader", "beginning");

			// Creates and returns a new CursorLoader over the albums of the current artist
			mLoader = new CursorLoader(getActivity(),
	  			 								MediaStore.Audio.Artists.Albums.getContentUri("external", ((ArtistdetailsRBFActivity) getActivity()).artistId),
	  			 								m_uiBindFrom, 
	  			 								null,
	  			 								null, 
	  			 								((ArtistdetailsRBFActivity) getActivity()).m_artistalbumsSortOrder);
		} catch (Exception e) {
			// On any failure the loader is null and the list stays empty.
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in "+getClass().getSimpleName()+" onCreateLoader", e.getMessage(), e);
			mLoader = null;
		}
		return mLoader;
	}

	/** Swap in the new Cursor. */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// A null cursor is still passed on, which empties the adapter and its indexer; an
		// exception is logged and the adapter keeps whatever it showed before.
		try {
			if (data != null) {
				if (m_INFO) Log.i("com.velbelor.mprtrial:ArtistalbumListFragment Loader onLoadFinished", "onLoadFinished - column count = " + data.getColumnCount() + ", row count = " + data.getCount());
			} else if (m_INFO) Log.i("com.velbelor.mprtrial:ArtistalbumListFragment Loader onLoadFinished", "onLoadFinished - data cursor is NULL");
			((ArtistdetailsRBFActivity) getActivity()).m_artistalbumsAdapter.swapCursor(data);
			((ArtistdetailsRBFActivity) getActivity()).m_artistalbumsAdapter.setupAlphabetIndexer(data);
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in "+getClass().getSimpleName()+" onLoadFinished", e.getMessage(), e);
		}
	}
 
	/** Remove the cursor not to leak memory. */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Clearing the adapter here stops it from reading the cursor that the loader is about to
		// close.
		try {
			if (m_INFO) Log.i("com.velbelor.mprtrial:ArtistalbumListFragment Loader onLoaderReset", "onLoaderReset");
			((ArtistdetailsRBFActivity) getActivity()).m_artistalbumsAdapter.swapCursor(null);
			((ArtistdetailsRBFActivity) getActivity()).m_artistalbumsAdapter.setupAlphabetIndexer(null);
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in "+getClass().getSimpleName()+" onLoaderReset", e.getMessage(), e);
		}
	}
	
	/**
	 * Drops the indexer and the activity's adapter reference; any exception, such as one from an
	 * already-null adapter, is only logged.
	 */
	public void onDestroy() {
		super.onDestroy();
		
		try {
			if (m_INFO) Log.i(getClass().getSimpleName()+" onDestroy", "onDestroy");
			((ArtistdetailsRBFActivity) getActivity()).m_artistalbumsAdapter.setupAlphabetIndexer(null);
			((ArtistdetailsRBFActivity) getActivity()).m_artistalbumsAdapter = null;
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in "+getClass().getSimpleName()+" onDestroy", e.getMessage(), e);
		}
	}

}
