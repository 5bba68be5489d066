/*
 * Lists the composers whose name contains the activity's search text, read from the app's
 * ComposersContentProvider rather than MediaStore. onActivityCreated stores this fragment and a
 * new composer adapter on SearchresultsRBFActivity, binds the adapter and starts loader 22. When
 * the load ends, onLoadFinished passes the cursor to the adapter and updates the activity's shared
 * flags: it sets m_composerListLoaded and m_foundResults, and checks the rest to decide between
 * moving to the songs tab and showing the no-results view. onLoaderReset and onDestroy detach the
 * cursor and the activity's adapter.
 */
package com.velbelor.mprtrial;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.database.DatabaseUtils;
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
public class SearchComposerListFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
	// this is the cursor loader that retrieves and displays the composers
	// in ALPHABETICAL ORDER
	private static boolean m_INFO = true; // force TRUE for normal operation
	/**
	 * Static logging switches for the whole class: m_INFO controls trace messages, m_ERROR the
	 * error logs in the catch blocks.
	 */
	private static boolean m_ERROR = true; // force TRUE for normal operation

	/**
	 * Serves as the projection and as the adapter's from-columns; ComposerName must be a column of
	 * ComposersContentProvider, and _id is needed by CursorAdapter-based adapters.
	 */
	private String[] m_uiBindFrom = { "_id",
			"ComposerName", };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// method that is called when the fragment object is created
		super.onCreate(savedInstanceState);

		if (m_INFO)	Log.i("com.velbelor.mprtrial:SearchComposerListFragment onCreate", "onCreate");

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (m_INFO)	Log.i("com.velbelor.mprtrial:SearchComposerListFragment onActivityCreated", "onActivityCreated");

		((SearchresultsRBFActivity) getActivity()).m_composerListFragment = this; // this is the method to assign the ListFragment object to the containing activity

		// setFastScrollAlwaysVisible and the outside-inset scroll bar are applied only on
		// Honeycomb and later, where the first call exists.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			getListView().setFastScrollAlwaysVisible(true);

			// places the scroll bar outside the padded content area
			getListView().setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);

		}

		// Padding is cleared on all versions, so the list content runs to the view edges.
		getListView().setPadding(0, 0, 0, 0);

		((SearchresultsRBFActivity) getActivity()).m_searchComposersAdapter = new SimpleSearchComposersAdapter(getActivity(),
				R.layout.librarydatagridcontentfragment_composers_1column_item_new, null,
				m_uiBindFrom, null, Integer.MIN_VALUE, ((MusicPlayerRemix)getActivity().getApplication()).getDefaultBackgroundColor());

		// Loader 22 is reused if this fragment's LoaderManager already has it, for example after a
		// rotation, and onCreateLoader is skipped in that case.
		getLoaderManager().initLoader(22, null, this); // 22 is the ID of the composer search loader

		// if we don't set the Adapter, nothing will show & continuous loading icon is spinning
		setListAdapter(((SearchresultsRBFActivity) getActivity()).m_searchComposersAdapter); // this uses the containing activity's Adapter

		// Composer taps go to a listener owned by the activity, so the handling of a selection
		// lives in the activity.
		getListView().setOnItemClickListener(((SearchresultsRBFActivity) getActivity()).ComposerItemClickListener);// Register the ListView for item click listeners

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (m_INFO)	Log.i("com.velbelor.mprtrial:SearchComposerListFragment onCreateView", "onCreateView");

		// The inflated view is not attached here, because the fragment manager adds it to the
		// container.
		return inflater.inflate(R.layout.fragment_search_composers_list, container, false);
	}

	// INTERFACE LOADMANAGER.LOADERCALLBACKS METHODS:
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
	// method to initiate a NEW LOADERCALLBACKS object
	// (a CursorLoader in this case)
		CursorLoader cursorLoader = null;

		// The filter is a plain substring match on ComposerName: a query of d'a yields
		// ComposerName LIKE '%d''a%', since sqlEscapeString quotes the value and doubles quotes
		// inside it. The sort is a plain ascending order on the same column, not a MediaStore key.
		try {

			if (m_INFO) Log.i("com.velbelor.mprtrial:SearchComposerListFragment Loader onCreateLoader", "beginning");

        	// create a WHERE expression string to use in our cursor
					// filter/selection
					String whereStr = "ComposerName LIKE "
						+ DatabaseUtils.sqlEscapeString("%" + ((SearchresultsRBFActivity) getActivity()).m_query + "%"); // escapes SQL query string with special "'" characters

					// create the cursor loader
					cursorLoader = new CursorLoader(getActivity(),
							ComposersContentProvider.CONTENT_URI, // URI of the content provider
							m_uiBindFrom, // list of columns which the cursor will return
							whereStr, // SQL WHERE clause, without the "WHERE" itself
							null , // selection arguments (to replace ?s in the selection clause)
							"ComposerName ASC"); // sort order

		} catch (Exception ex) {

			// If building the loader throws, the error is logged and null is returned.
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

			// For a null cursor the activity's flags and title are left alone; only the adapter is
			// cleared below.
			if (null != data) {

				if (m_INFO)	Log.i("com.velbelor.mprtrial:SearchComposerListFragment Loader onLoadFinished", "onLoadFinished - column count = " + data.getColumnCount() + ", row count = " + data.getCount());

				// When the activity already knows the search found nothing, the tabs are hidden,
				// the no-results text shown, and m_composerListLoaded is not set.
				if (((SearchresultsRBFActivity) getActivity()).m_noSearchResultsFound) {

					((SearchresultsRBFActivity) getActivity()).mResultsTabHost.setVisibility(View.INVISIBLE);
					((SearchresultsRBFActivity) getActivity()).m_tvNoSearchResults.setVisibility(View.VISIBLE);

				} else {


					// A single composer row marks the search as having results; this file never
					// resets m_foundResults.
					if (data.getCount() > 0){

						((SearchresultsRBFActivity) getActivity()).m_foundResults = true;

					} else {

						// An empty composer list falls back to the songs tab when nothing has been
						// found yet and the song list has not loaded; zero composers,
						// m_foundResults false and m_songListLoaded false selects songs.
						if (!((SearchresultsRBFActivity) getActivity()).m_foundResults) {

							if (!((SearchresultsRBFActivity) getActivity()).m_songListLoaded) {

								((SearchresultsRBFActivity) getActivity()).mResultsTabHost.setCurrentTabByTag("songs");

							}

						}

					}

					((SearchresultsRBFActivity) getActivity()).m_composerListLoaded = true;

					// The tabs give way to the no-results text only once all five lists are marked
					// loaded and none of them found a row.
					if (((SearchresultsRBFActivity) getActivity()).m_songListLoaded && ((SearchresultsRBFActivity) getActivity()).m_albumListLoaded && ((SearchresultsRBFActivity) getActivity()).m_artistListLoaded && ((SearchresultsRBFActivity) getActivity()).m_genreListLoaded && ((SearchresultsRBFActivity) getActivity()).m_composerListLoaded) {

						if (!((SearchresultsRBFActivity) getActivity()).m_foundResults) {

							((SearchresultsRBFActivity) getActivity()).mResultsTabHost.setVisibility(View.INVISIBLE);
							((SearchresultsRBFActivity) getActivity()).m_tvNoSearchResults.setVisibility(View.VISIBLE);

						}

					}

				}

				((SearchresultsRBFActivity) getActivity()).updateTitle();

			} else {
				// After either branch the cursor goes into the adapter and the alphabet indexer is
				// rebuilt from it, so a null cursor leaves an empty list with no index.
				if (m_INFO)	Log.i("com.velbelor.mprtrial:SearchComposerListFragment Loader onLoadFinished", "onLoadFinished - data cursor is NULL");
			}

			// updates the Adapter with the new cursor contents
			((SearchresultsRBFActivity) getActivity()).m_searchComposersAdapter
					.swapCursor(data);
			((SearchresultsRBFActivity) getActivity()).m_searchComposersAdapter.setupAlphabetIndexer(data);

		} catch (Exception ex) {

			// An exception is only logged; one thrown before the swap leaves the adapter on its
			// previous cursor.
			if (m_ERROR)	Log.e("com.velbelor.mprtrial:ERROR in " + getClass().getSimpleName() + " onLoadFinished", ex.getMessage(), ex);

		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	// invoked when the resources must be discarded (when data is reset)
		try {

			// The adapter lets go of its cursor and indexer before the loader closes that cursor,
			// so the list never reads a closed one.
			if (m_INFO) Log.i("com.velbelor.mprtrial:SearchComposerListFragment Loader onLoaderReset", "onLoaderReset");

			((SearchresultsRBFActivity) getActivity()).m_searchComposersAdapter.swapCursor(null);
			((SearchresultsRBFActivity) getActivity()).m_searchComposersAdapter.setupAlphabetIndexer(null);

		} catch (Exception ex) {

			if (m_ERROR)	Log.e("com.velbelor.mprtrial:ERROR in " + getClass().getSimpleName() + " onLoaderReset", ex.getMessage(), ex);

		}

	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		try {

			if (m_INFO) Log.i(getClass().getSimpleName() + " onDestroy", "onDestroy");

			// The adapter is cleared only if the activity still holds one: first its indexer, then
			// the activity's reference.
			if (((SearchresultsRBFActivity) getActivity()).m_searchComposersAdapter != null) {

				((SearchresultsRBFActivity) getActivity()).m_searchComposersAdapter.setupAlphabetIndexer(null);

				((SearchresultsRBFActivity) getActivity()).m_searchComposersAdapter = null;

			}

		} catch (Exception ex) {

			// Teardown exceptions are only logged, so onDestroy never throws.
			if (m_ERROR)	Log.e("com.velbelor.mprtrial:ERROR in " + getClass().getSimpleName() + " onDestroy", ex.getMessage(), ex);

		}

	}


};
