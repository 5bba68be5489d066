/*
 * Lists the artists whose name contains the activity's search text, as the artist page of the
 * search results screen. onActivityCreated stores this fragment and a fresh artist adapter on
 * SearchresultsRBFActivity, binds the adapter and starts loader 20 against the MediaStore artist
 * table. onLoadFinished feeds the cursor to the adapter and updates flags that the activity shares
 * with the other result lists: it sets m_artistListLoaded and m_foundResults, and reads the rest
 * to choose between moving to the genres tab and showing the no-results message. onLoaderReset and
 * onDestroy undo the adapter binding.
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
public class SearchArtistListFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
// this is the cursor loader that retrieves and displays the artists in ALPHABETICAL ORDER
	private static boolean m_INFO = true; // force TRUE for normal operation
	/**
	 * Static switches that gate all logging in this class: m_INFO for lifecycle traces and m_ERROR
	 * for the catch-block error logs.
	 */
	private static boolean m_ERROR = true; // force TRUE for normal operation

	/**
	 * One array serves as both the cursor projection and the adapter's from-columns, so any column
	 * added here is queried and bound at the same index; _id is required by CursorAdapter-based
	 * adapters.
	 */
	private String[] m_uiBindFrom = { "_id", MediaStore.Audio.ArtistColumns.ARTIST,
			MediaStore.Audio.ArtistColumns.NUMBER_OF_ALBUMS,
			MediaStore.Audio.ArtistColumns.NUMBER_OF_TRACKS,
			};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// method that is called when the fragment object is created

		super.onCreate(savedInstanceState);

		if (m_INFO)	Log.i("com.velbelor.mprtrial:SearchArtistListFragment onCreate", "onCreate");

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (m_INFO)	Log.i("com.velbelor.mprtrial:SearchArtistListFragment onActivityCreated", "onActivityCreated");

		((SearchresultsRBFActivity) getActivity()).m_artistListFragment = this; // this is the method to assign the ListFragment object to the containing activity

		// The fast-scroll thumb and the outside-inset scroll bar style apply only from Honeycomb
		// on, where setFastScrollAlwaysVisible exists; outside-inset keeps the bar out of the
		// padded content area.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			getListView().setFastScrollAlwaysVisible(true);

			// places the scroll bar outside the padded content area
			getListView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);

		}

		// Unlike the album list, padding is cleared on every version, not just on pre-Honeycomb
		// devices.
		getListView().setPadding(0, 0, 0, 0);

		((SearchresultsRBFActivity) getActivity()).m_searchArtistsAdapter = new SimpleSearchArtistsAdapter(getActivity(),
				R.layout.librarydatagridcontentfragment_artists_1column_item_new, null,
				m_uiBindFrom, null, Integer.MIN_VALUE, ((MusicPlayerRemix)getActivity().getApplication()).getDefaultBackgroundColor());

		// An existing loader with ID 20 is reused, with its last result delivered again, instead
		// of building a new query; onCreateLoader runs only when no such loader exists.
		getLoaderManager().initLoader(20, null, this); // 20 is the ID of the artist search loader

		// if we don't set the Adapter, nothing will show & continuous loading icon is spinning
		setListAdapter(((SearchresultsRBFActivity) getActivity()).m_searchArtistsAdapter); // this uses the containing activity's Adapter

		// Item clicks are routed to the activity's ArtistItemClickListener, so the handling of a
		// chosen artist lives in the activity.
		getListView().setOnItemClickListener(((SearchresultsRBFActivity) getActivity()).ArtistItemClickListener);// Register the ListView for item click listeners


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (m_INFO)	Log.i("com.velbelor.mprtrial:SearchArtistListFragment onCreateView", "onCreateView");

		// The view is returned unattached, as the fragment manager inserts it into the container
		// itself.
		return inflater.inflate(R.layout.fragment_search_artists_list, container, false);
	} // end main onCreateView()

	// INTERFACE LOADMANAGER.LOADERCALLBACKS METHODS:
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
	// method to initiate a NEW LOADERCALLBACKS object
	// (a CursorLoader in this case)
		CursorLoader cursorLoader = null;

		// The WHERE string matches the artist column anywhere in the text: for a query of o'bri it
		// reads artist LIKE '%o''bri%', because sqlEscapeString quotes the value and doubles the
		// inner quote. The search text comes from the activity's m_query when the loader is built.
		try {

			if (m_INFO) Log.i("com.velbelor.mprtrial:SearchArtistListFragment Loader onCreateLoader", "beginning");

	        // create a WHERE expression string to use in our cursor filter/selection
			String whereStr = MediaStore.Audio.Artists.ARTIST + " LIKE "
                    + DatabaseUtils.sqlEscapeString("%" + ((SearchresultsRBFActivity) getActivity()).m_query + "%");  // escapes SQL query string with special "'" characters

	        // create the cursor loader
	        cursorLoader = new CursorLoader(getActivity(),
	        		MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, // URI of the content provider
                    m_uiBindFrom,   // list of columns which the cursor will return
                    whereStr,  // SQL WHERE clause, without the "WHERE" itself
                    null,  // selection arguments (to replace ?s in the selection clause)
                    MediaStore.Audio.Artists.ARTIST_KEY); // sort order

		} catch (Exception ex) {

			// Any exception while building the loader is logged and null is returned instead.
			if (m_ERROR)	Log.e("com.velbelor.mprtrial:ERROR in " + getClass().getSimpleName() + " onCreateLoader", ex.getMessage(), ex);

		}

        return cursorLoader;

	} // end onCreateLoader()

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
	// actions to do when the loading has finished (in this case, let's update the UI with the content from the retrieved cursor 'data'
		// this method takes the cursor as an argument, so the adapter will access
		// the cursor contents
		try {

			// With a null cursor nothing on the activity is touched, neither flags nor title.
			if (data != null) {

				if (m_INFO)	Log.i("com.velbelor.mprtrial:SearchArtistListFragment Loader onLoadFinished", "onLoadFinished - column count = " + data.getColumnCount() + ", row count = " + data.getCount());

				// m_noSearchResultsFound takes precedence: the tab host is hidden, the no-results
				// view shown, and m_artistListLoaded is left unset.
				if (((SearchresultsRBFActivity) getActivity()).m_noSearchResultsFound) {

					((SearchresultsRBFActivity) getActivity()).mResultsTabHost.setVisibility(View.INVISIBLE);
					((SearchresultsRBFActivity) getActivity()).m_tvNoSearchResults.setVisibility(View.VISIBLE);

				} else {

					// At least one artist row marks the overall search as successful;
					// m_foundResults is never cleared in this file.
					if (data.getCount() > 0){

						((SearchresultsRBFActivity) getActivity()).m_foundResults = true;

					} else {

						// An empty artist list passes the view on to the genres tab, as long as no
						// list has found anything and the genre list has not loaded; zero artists,
						// m_foundResults false and m_genreListLoaded false therefore select
						// genres.
						if (!((SearchresultsRBFActivity) getActivity()).m_foundResults) {

							if (!((SearchresultsRBFActivity) getActivity()).m_genreListLoaded) {

								((SearchresultsRBFActivity) getActivity()).mResultsTabHost.setCurrentTabByTag("genres");

							}

						}

					}

					((SearchresultsRBFActivity) getActivity()).m_artistListLoaded = true;

					// The no-results screen appears only after every one of the five lists has
					// loaded and none of them set m_foundResults; until then the tabs stay
					// visible.
					if (((SearchresultsRBFActivity) getActivity()).m_songListLoaded && ((SearchresultsRBFActivity) getActivity()).m_albumListLoaded && ((SearchresultsRBFActivity) getActivity()).m_artistListLoaded && ((SearchresultsRBFActivity) getActivity()).m_genreListLoaded && ((SearchresultsRBFActivity) getActivity()).m_composerListLoaded) {

						if (!((SearchresultsRBFActivity) getActivity()).m_foundResults) {

							((SearchresultsRBFActivity) getActivity()).mResultsTabHost.setVisibility(View.INVISIBLE);
							((SearchresultsRBFActivity) getActivity()).m_tvNoSearchResults.setVisibility(View.VISIBLE);

						}

					}

				}

				((SearchresultsRBFActivity) getActivity()).updateTitle();


			} else {
				// Whether or not the cursor was null, it is swapped into the adapter next and the
				// alphabet indexer is rebuilt from it, so null empties the list and its index.
				if (m_INFO)	Log.i("com.velbelor.mprtrial:SearchArtistListFragment Loader onLoadFinished", "onLoadFinished - data cursor is NULL");
			}

			// updates the Adapter with the new cursor contents
			((SearchresultsRBFActivity) getActivity()).m_searchArtistsAdapter
					.swapCursor(data);
			((SearchresultsRBFActivity) getActivity()).m_searchArtistsAdapter.setupAlphabetIndexer(data);

		} catch (Exception ex) {

			// An exception is only logged; if it happens before swapCursor, the adapter keeps
			// showing its old rows.
			if (m_ERROR)	Log.e("com.velbelor.mprtrial:ERROR in " + getClass().getSimpleName() + " onLoadFinished", ex.getMessage(), ex);

		}

	} // end on onLoadFinished()

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	// invoked when the resources must be discarded (when data is reset)
		try {

			// Clearing the adapter's cursor and indexer here keeps the list from touching the
			// cursor the loader is about to close.
			if (m_INFO) Log.i("com.velbelor.mprtrial:SearchArtistListFragment Loader onLoaderReset", "onLoaderReset");

			((SearchresultsRBFActivity) getActivity()).m_searchArtistsAdapter.swapCursor(null);
			((SearchresultsRBFActivity) getActivity()).m_searchArtistsAdapter.setupAlphabetIndexer(null);

		} catch (Exception ex) {

			if (m_ERROR)	Log.e("com.velbelor.mprtrial:ERROR in " + getClass().getSimpleName() + " onLoaderReset", ex.getMessage(), ex);

		}

	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		try {

			if (m_INFO) Log.i(getClass().getSimpleName() + " onDestroy", "onDestroy");

			// The adapter is released only if the activity still holds one; the indexer is cleared
			// first, then the activity's reference is set to null.
			if (((SearchresultsRBFActivity) getActivity()).m_searchArtistsAdapter != null) {

				((SearchresultsRBFActivity) getActivity()).m_searchArtistsAdapter.setupAlphabetIndexer(null);

				((SearchresultsRBFActivity) getActivity()).m_searchArtistsAdapter = null;

			}

		} catch (Exception ex) {

			// Teardown errors, such as an adapter that is already gone, are only logged, so
			// destruction always completes.
			if (m_ERROR)	Log.e("com.velbelor.mprtrial:ERROR in " + getClass().getSimpleName() + " onDestroy", ex.getMessage(), ex);

		}

	}

};
