/*
 * Lists the songs of one album in a ListFragment hosted by AlbumsongsRBFActivity, loading them
 * from the external media store with a CursorLoader. It reads the album id, sort clause and
 * adapter from the activity and stores the adapter back into it, so both sides share that state.
 * onActivityCreated applies the saved sort order, builds the adapter with no cursor and starts
 * loader 10. onLoadFinished and onLoaderReset swap the cursor and rebuild the alphabet indexer,
 * and onDestroy removes the adapter from the activity.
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
 * Each callback casts getActivity() to AlbumsongsRBFActivity, so the fragment works only inside
 * that activity.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AlbumsongListFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;
	/**
	 * Serves both as the loader projection and as the adapter's bound columns.
	 */
	private String[] m_uiBindFrom = { MediaStore.Audio.Media._ID,
			MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
			MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST_ID,
			MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (m_INFO) {
			Log.i("com.velbelor.mprtrial:AlbumsongListFragment onCreate", "onCreate");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (m_INFO) {
			Log.i("com.velbelor.mprtrial:AlbumsongListFragment onActivityCreated", "onActivityCreated");
		}

		((AlbumsongsRBFActivity) getActivity()).setFragmentRef(this);

		// apply the saved sort order without reloading the list
		int defaultAlbumsongsSortOrder = ((MusicPlayerRemix) getActivity()
				.getApplication()).m_prefs.getInt("defaultAlbumsongsSortOrder", 0);
		((AlbumsongsRBFActivity) getActivity()).sortOrderSelector(defaultAlbumsongsSortOrder, false);

		// initialize loader
		((AlbumsongsRBFActivity) getActivity()).m_albumsongsAdapter = new SimpleAlbumsongsAdapter(
				getActivity(), R.layout.albumsongs_row, null, m_uiBindFrom, null, Integer.MIN_VALUE,
				((MusicPlayerRemix) getActivity().getApplication()).getDefaultBackgroundColor());
		// The sort order must be applied before this call, because onCreateLoader reads
		// m_albumsongsSortOrder from the activity; the adapter starts with a null cursor and is
		// filled when the load finishes.
		getLoaderManager().initLoader(10, null, this);
		setListAdapter(((AlbumsongsRBFActivity) getActivity()).m_albumsongsAdapter);

		// register listener for album song list item clicks
		getListView().setOnItemClickListener(
				((AlbumsongsRBFActivity) getActivity()).AlbumsongItemClickListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (m_INFO) {
			Log.i("com.velbelor.mprtrial:AlbumsongListFragment onCreateView", "onCreateView");
		}
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.albumsongs, container, false);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Stays null if building the loader throws, and that null is returned to the
		// LoaderManager.
		CursorLoader loader = null;
		// The selection puts the activity's albumId straight into the text, for example album_id =
		// 42 for album 42, with no selection arguments.
		try {
			if (m_INFO) {
				Log.i("com.velbelor.mprtrial:AlbumsongListFragment Loader onCreateLoader", "beginning");
			}
			// run async query
			loader = new CursorLoader(getActivity(), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					m_uiBindFrom, // Which
																	// columns
																	// to
																	// return
					MediaStore.Audio.Media.ALBUM_ID + " = " + ((AlbumsongsRBFActivity)
							getActivity()).albumId, // Which rows to return
													// (songs of the album)
					null, // Selection arguments (none)
					((AlbumsongsRBFActivity) getActivity()).m_albumsongsSortOrder);
		} catch (Exception e) {
			if (m_ERROR) {
				Log.e("com.velbelor.mprtrial:ERROR in " + this.getClass().getSimpleName() + " onCreateLoader", e.getMessage(), e);
			}
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		try {
			// A null cursor is only logged; it is still passed to the adapter, which then has no
			// rows, and the alphabet indexer is rebuilt from the same cursor.
			if (data != null) {
				if (m_INFO) {
					Log.i("com.velbelor.mprtrial:AlbumsongListFragment Loader onLoadFinished", "onLoadFinished - column count = "
							+ data.getColumnCount() + ", row count = " + data.getCount());
				}
			} else {
				if (m_INFO) {
					Log.i("com.velbelor.mprtrial:AlbumsongListFragment Loader onLoadFinished", "onLoadFinished - data cursor is NULL");
				}
			}
			((AlbumsongsRBFActivity) getActivity()).m_albumsongsAdapter.swapCursor(data);
			((AlbumsongsRBFActivity) getActivity()).m_albumsongsAdapter.setupAlphabetIndexer(data);
		} catch (Exception e) {
			if (m_ERROR) {
				Log.e("com.velbelor.mprtrial:ERROR in " + this.getClass().getSimpleName()
						+ " onLoadFinished", e.getMessage(), e);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Removes the cursor and the indexer from the adapter once the loader's data is being
		// reset.
		try {
			if (m_INFO) {
				Log.i("com.velbelor.mprtrial:AlbumsongListFragment Loader onLoaderReset", "onLoaderReset");
			}
			((AlbumsongsRBFActivity) getActivity()).m_albumsongsAdapter.swapCursor(null);
			((AlbumsongsRBFActivity) getActivity()).m_albumsongsAdapter.setupAlphabetIndexer(null);
		} catch (Exception e) {
			if (m_ERROR) {
				Log.e("com.velbelor.mprtrial:ERROR in " + this.getClass().getSimpleName() + " onLoaderReset", e.getMessage(), e);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Clears the indexer and then sets the activity's adapter field to null, so the activity
		// keeps no adapter after the fragment is destroyed.
		super.onDestroy();
		// release album song list adapter on "fragment" destroy
		try {
			if (m_INFO) {
				Log.i(this.getClass().getSimpleName() + " onDestroy", "onDestroy");
			}
			((AlbumsongsRBFActivity) getActivity()).m_albumsongsAdapter.setupAlphabetIndexer(null);
			((AlbumsongsRBFActivity) getActivity()).m_albumsongsAdapter = null;
		} catch (Exception e) {
			if (m_ERROR) {
				Log.e("com.velbelor.mprtrial:ERROR in " + this.getClass().getSimpleName() + " onDestroy", e.getMessage(), e);
			}
		}
	}
}
