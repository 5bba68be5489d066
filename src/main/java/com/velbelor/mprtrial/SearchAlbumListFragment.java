/*
 * Shows the albums whose title contains the activity's search text, as one of the search result
 * lists. onActivityCreated registers this fragment and a new album adapter on
 * SearchresultsRBFActivity, attaches the adapter and starts loader 19. The loader queries the
 * MediaStore album table, and onLoadFinished hands the resulting cursor to the adapter. Progress
 * is shared with the sibling lists through flags on the activity: this list sets m_albumListLoaded
 * and m_foundResults, and reads the other flags to decide between jumping to the artists tab and
 * showing the no-results text. onLoaderReset and onDestroy release the cursor and the activity's
 * adapter.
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

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SearchAlbumListFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
// this is the cursor loader that retrieves and displays the albums in ALPHABETICAL ORDER
	private static boolean m_INFO = true; // force TRUE for normal operation
	/**
	 * Both flags are static, so they gate logging for every instance; m_INFO covers the lifecycle
	 * trace messages and m_ERROR the exception logs in each catch block.
	 */
	private static boolean m_ERROR = true; // force TRUE for normal operation

	/**
	 * Used both as the query projection and as the adapter's from-columns, so they stay in the
	 * same order; CursorAdapter-based adapters need a column named _id, which is why it is
	 * included.
	 */
	private String[] m_uiBindFrom = { "_id",
			MediaStore.Audio.AlbumColumns.ALBUM,
			MediaStore.Audio.AlbumColumns.ARTIST,
			MediaStore.Audio.AlbumColumns.FIRST_YEAR,
			MediaStore.Audio.AlbumColumns.NUMBER_OF_SONGS,
			MediaStore.Audio.AlbumColumns.ALBUM_ART,
			};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// method that is called when the fragment object is created
		super.onCreate(savedInstanceState);

		if (m_INFO)	Log.i("com.velbelor.mprtrial:SearchAlbumListFragment onCreate", "onCreate");

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (m_INFO)	Log.i("com.velbelor.mprtrial:SearchAlbumListFragment onActivityCreated", "onActivityCreated");


		((SearchresultsRBFActivity) getActivity()).m_albumListFragment = this; // this is the method to assign the ListFragment object to the containing activity

		// setFastScrollAlwaysVisible exists only from Honeycomb on, so older devices skip it and
		// instead get their list padding cleared.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			getListView().setFastScrollAlwaysVisible(true);
		} else {
			getListView().setPadding(0, 0, 0, 0);
		}

		((SearchresultsRBFActivity) getActivity()).m_searchAlbumsAdapter = new SimpleSearchAlbumsAdapter(getActivity(),
				R.layout.librarydatagridcontentfragment_albums_2columns_item_new, null,
				m_uiBindFrom, null, Integer.MIN_VALUE, ((MusicPlayerRemix)getActivity().getApplication()).getDefaultBackgroundColor());

		// initLoader reuses a loader already registered under this ID, for example after a
		// configuration change, and calls onCreateLoader only when none exists; the list shows
		// rows once onLoadFinished swaps a cursor into the adapter.
		getLoaderManager().initLoader(19, null, this); // 19 is the ID of the album search loader

		// if we don't set the Adapter, nothing will show & continuous loading icon is spinning
		setListAdapter(((SearchresultsRBFActivity) getActivity()).m_searchAlbumsAdapter); // this uses the containing activity's Adapter

		// Clicks go to a listener owned by the activity, so tapping an album runs activity code
		// and nothing in this fragment.
		getListView().setOnItemClickListener(((SearchresultsRBFActivity) getActivity()).AlbumItemClickListener);// Register the ListView for item click listeners

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (m_INFO)	Log.i("com.velbelor.mprtrial:SearchAlbumListFragment onCreateView", "onCreateView");

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_search_albums_list, container,false);
	}

	// INTERFACE LOADMANAGER.LOADERCALLBACKS METHODS:
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
	// method to initiate a NEW LOADERCALLBACKS object
	// (a CursorLoader in this case)
		CursorLoader cursorLoader = null;

		// The filter is a substring match on the album column: a query of rock'n becomes album
		// LIKE '%rock''n%', since sqlEscapeString wraps the text in single quotes and doubles any
		// quote inside it. The query is read from the activity when the loader is created.
		try {

			if (m_INFO) Log.i("com.velbelor.mprtrial:SearchAlbumListFragment Loader onCreateLoader", "beginning");

	        // create a WHERE expression string to use in our cursor filter/selection
			String whereStr = MediaStore.Audio.Albums.ALBUM + " LIKE "
                    + DatabaseUtils.sqlEscapeString("%" + ((SearchresultsRBFActivity) getActivity()).m_query + "%");  // escapes SQL query string with special "'" characters

	        // Rows come from the external-storage album table, sorted by its ALBUM_KEY column;
	        // selectionArgs is null because the search text is already inlined into the WHERE
	        // string.
	        cursorLoader = new CursorLoader(getActivity(),
	        	MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, // URI of the content provider
                m_uiBindFrom,   // list of columns which the cursor will return
                whereStr,  // SQL WHERE clause, without the "WHERE" itself
                null,  // selection arguments (to replace ?s in the selection clause)
                MediaStore.Audio.Albums.ALBUM_KEY); // sort order

		} catch (Exception ex) {

			// On any exception the failure is logged and null is returned in place of a loader.
			if (m_ERROR)	Log.e("com.velbelor.mprtrial:ERROR in " + getClass().getSimpleName() + " onCreateLoader", ex.getMessage(), ex);

		}

		return cursorLoader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
	// actions to do when the loading has finished (in this case, let's update the UI with the content from the retrieved cursor 'data'
		// this method takes the cursor as an argument, so the adapter will access
		// the cursor contents
		try {

			// A null cursor skips all result bookkeeping, so no flag or title on the activity
			// changes.
			if (data != null) {

				if (m_INFO)	Log.i("com.velbelor.mprtrial:SearchAlbumListFragment Loader onLoadFinished", "onLoadFinished - column count = " + data.getColumnCount() + ", row count = " + data.getCount());

				// m_noSearchResultsFound overrides the rest: the tabs are hidden, the no-results
				// text is shown, and this list is not marked as loaded.
				if (((SearchresultsRBFActivity) getActivity()).m_noSearchResultsFound) {

					((SearchresultsRBFActivity) getActivity()).mResultsTabHost.setVisibility(View.INVISIBLE);
					((SearchresultsRBFActivity) getActivity()).m_tvNoSearchResults.setVisibility(View.VISIBLE);

				} else {

					// Any album row marks the whole search as having results; this file only ever
					// sets m_foundResults to true.
					if (data.getCount() > 0) {

						((SearchresultsRBFActivity) getActivity()).m_foundResults = true;

					} else {

						// An empty album list hands the view on to the artists tab, but only if
						// nothing was found so far and the artist list has not loaded yet; zero
						// albums with m_foundResults false and m_artistListLoaded false selects
						// the artists tab.
						if (!((SearchresultsRBFActivity) getActivity()).m_foundResults) {

							if (!((SearchresultsRBFActivity) getActivity()).m_artistListLoaded) {

								((SearchresultsRBFActivity) getActivity()).mResultsTabHost.setCurrentTabByTag("artists");

							}

						}

					}

					((SearchresultsRBFActivity) getActivity()).m_albumListLoaded = true;

					// Only when all five loaded flags are true and no list found a row are the
					// tabs replaced by the no-results text; updateTitle then runs for every
					// non-null cursor, whichever branch was taken.
					if (((SearchresultsRBFActivity) getActivity()).m_songListLoaded && ((SearchresultsRBFActivity) getActivity()).m_albumListLoaded && ((SearchresultsRBFActivity) getActivity()).m_artistListLoaded && ((SearchresultsRBFActivity) getActivity()).m_genreListLoaded && ((SearchresultsRBFActivity) getActivity()).m_composerListLoaded) {

						if (!((SearchresultsRBFActivity) getActivity()).m_foundResults) {

							((SearchresultsRBFActivity) getActivity()).mResultsTabHost.setVisibility(View.INVISIBLE);
							((SearchresultsRBFActivity) getActivity()).m_tvNoSearchResults.setVisibility(View.VISIBLE);

						}

					}

				}

				((SearchresultsRBFActivity) getActivity()).updateTitle();

			} else {
				// After either branch the cursor is swapped into the adapter and the alphabet
				// indexer rebuilt from it, so a null cursor clears both.
				if (m_INFO)	Log.i("com.velbelor.mprtrial:SearchAlbumListFragment Loader onLoadFinished", "onLoadFinished - data cursor is NULL");
			}

			// updates the Adapter with the new cursor contents
			((SearchresultsRBFActivity) getActivity()).m_searchAlbumsAdapter
					.swapCursor(data);
			((SearchresultsRBFActivity) getActivity()).m_searchAlbumsAdapter.setupAlphabetIndexer(data);


		} catch (Exception ex) {

			// Any exception is logged and the callback returns; if it is thrown before the swap,
			// the adapter keeps its previous cursor.
			if (m_ERROR)	Log.e("com.velbelor.mprtrial:ERROR in " + getClass().getSimpleName() + " onLoadFinished", ex.getMessage(), ex);

		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	// invoked when the resources must be discarded (when data is reset)
		try {

			// The adapter drops its cursor and indexer here, before the loader closes the old
			// cursor, so the list never reads from a closed cursor.
			if (m_INFO) Log.i("com.velbelor.mprtrial:SearchAlbumListFragment Loader onLoaderReset", "onLoaderReset");

			((SearchresultsRBFActivity) getActivity()).m_searchAlbumsAdapter.swapCursor(null); // sets the adapter cursor to null

			((SearchresultsRBFActivity) getActivity()).m_searchAlbumsAdapter.setupAlphabetIndexer(null);

		} catch (Exception ex) {

			if (m_ERROR)	Log.e("com.velbelor.mprtrial:ERROR in " + getClass().getSimpleName() + " onLoaderReset", ex.getMessage(), ex);

		}

	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		try {

			if (m_INFO) Log.i(getClass().getSimpleName() + " onDestroy", "onDestroy");

			// The null check covers an adapter that was already cleared; the indexer is released
			// before the activity's reference is set to null.
			if (((SearchresultsRBFActivity) getActivity()).m_searchAlbumsAdapter != null) {

				((SearchresultsRBFActivity) getActivity()).m_searchAlbumsAdapter.setupAlphabetIndexer(null);

				((SearchresultsRBFActivity) getActivity()).m_searchAlbumsAdapter = null;

			}

		} catch (Exception ex) {

			// Failures during teardown, such as a missing adapter or activity, are only logged, so
			// destruction always completes.
			if (m_ERROR)	Log.e("com.velbelor.mprtrial:ERROR in " + getClass().getSimpleName() + " onDestroy", ex.getMessage(), ex);

		}

	}

};
