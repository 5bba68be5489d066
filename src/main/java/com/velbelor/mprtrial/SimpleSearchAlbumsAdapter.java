/*
 * Binds album search results from a cursor into list items, caching each row's views and album
 * values in a ViewHolder kept as the view tag. Each row's options area shows a delayed press
 * highlight and, on click, opens an album options dialog built from that row's id and names. An
 * alphabet indexer over the album column backs the SectionIndexer methods. setupAlphabetIndexer
 * creates that indexer from the first non-null cursor and afterwards only swaps cursors, until a
 * null cursor discards it.
 */
package com.velbelor.mprtrial;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

public class SimpleSearchAlbumsAdapter extends SimpleCursorAdapter
		implements SectionIndexer {

	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;

	/**
	 * One handler and one pending highlight runnable serve all rows, so each ACTION_DOWN replaces
	 * the runnable that a later UP or CANCEL removes.
	 */
	private Handler handler = new Handler();
	private Runnable checkSelectionTimer;
	private Context m_context;
	private int m_layout;
	private int m_selectionColor;

	private ViewHolder m_selectedHolder;

	private ReversibleAlphabetIndexer m_alphaIndexer;

	public SimpleSearchAlbumsAdapter(Context context, int layout, Cursor cursor,
			String[] from, int[] to, int flags, int selectionColor) {
		super(context, layout, cursor, from, to, flags);

		try {
			if (m_INFO)
				Log.i("com.velbelor.mprtrial:SimpleSearchAlbumsAdapter constructor",
						"selectionColor = " + selectionColor);

			m_context = context;
			m_layout = layout;

			m_selectionColor = selectionColor;
		} catch (Exception e) {
		}
	}

	/**
	 * Inflates m_layout without attaching it and caches the four child views in the tag; any
	 * failure returns null.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View albumItemView = null;

		try {
			LayoutInflater layoutInflater = LayoutInflater.from(context);

			albumItemView = layoutInflater.inflate(m_layout, parent, false);

			ViewHolder viewHolder = new ViewHolder();

			viewHolder.layoutResource = m_layout;

			viewHolder.rlAlbumItemContainer = (RelativeLayout) albumItemView
					.findViewById(R.id.rl_album_itemcontainer);
			viewHolder.rlAlbumItemOptions = (RelativeLayout) albumItemView
					.findViewById(R.id.rl_album_item_options);
			viewHolder.txtAlbumNameItem = (TextView) albumItemView
					.findViewById(R.id.txt_album_name_item);
			viewHolder.txtArtistNameItem = (TextView) albumItemView
					.findViewById(R.id.txt_album_artist_item);

			albumItemView.setTag(viewHolder);
		} catch (Exception e) {
			albumItemView = null;
		}

		return albumItemView;
	}

	/**
	 * Reads album, artist and _id from the current cursor row; a missing column throws from
	 * getColumnIndexOrThrow, and the outer catch logs it, leaving the row only partly bound.
	 */
	@Override
	public void bindView(View albumItemView, Context context, Cursor cursor) {

		try {
			final ViewHolder viewHolder = (ViewHolder) albumItemView.getTag();

			viewHolder.albumName = cursor.getString(cursor
					.getColumnIndexOrThrow("album"));

			viewHolder.txtAlbumNameItem.setText(viewHolder.albumName);

			viewHolder.artistName = cursor.getString(cursor
					.getColumnIndexOrThrow("artist"));

			viewHolder.txtArtistNameItem.setText(viewHolder.artistName);

			// The _id column is taken as the album id handed to the options dialog.
			viewHolder.albumId = cursor.getLong(cursor
					.getColumnIndexOrThrow("_id"));

			viewHolder.rlAlbumItemOptions
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							try {
								if (m_INFO)
									Log.i("com.velbelor.mprtrial:SimpleSearchAlbumsAdapter rlAlbumItemOptions onClick",
											"Now Playing list option click detected");

								displayOptions(view, viewHolder);
							} catch (Exception e) {
								if (m_ERROR)
									Log.e("com.velbelor.mprtrial:ERROR in SimpleSearchAlbumsAdapter rlAlbumItemOptions onClick",
											e.getMessage(), e);
							}
						}
					});

			viewHolder.rlAlbumItemOptions
					.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(final View view,
								MotionEvent event) {

							try {
								final int action = event.getAction();

								if (m_INFO)
									Log.i("com.velbelor.mprtrial:SimpleSearchAlbumsAdapter rlAlbumItemOptions onTouch",
											"Now Playing list option touch - action = "
													+ action);

								if (action == MotionEvent.ACTION_DOWN) {
									// highlight only if the press lasts a moment
									checkSelectionTimer = new Runnable() {
										public void run() {
											view.setBackgroundColor(m_selectionColor);
										}
									};

									// A tap shorter than 75 ms removes the runnable before it
									// runs, so no highlight appears.
									handler.postDelayed(checkSelectionTimer,
											75L);
								} else if (action == MotionEvent.ACTION_UP
										|| action == MotionEvent.ACTION_CANCEL) {
									handler.removeCallbacks(checkSelectionTimer);

									// Compares the adapter's m_layout, which no method here
									// changes after construction: transparent for the two-column
									// album item, translucent black (0x99000000) for any other
									// layout.
									if (m_layout == R.layout.librarydatagridcontentfragment_albums_2columns_item_new) {
										view.setBackgroundColor(Color.TRANSPARENT);
									} else {
										view.setBackgroundColor(0x99000000);
									}
								}
							} catch (Exception e) {
								if (m_ERROR)
									Log.e("com.velbelor.mprtrial:ERROR in SimpleSearchAlbumsAdapter rlAlbumItemOptions onClick",
											e.getMessage(), e);
							}
							// Not consuming the event lets the click listener still run.
							return false;
						}
					});
		} catch (Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.mprtrial:ERROR in SimpleSearchAlbumsAdapter bindView",
						e.getMessage(), e);
		}
	}

	static class ViewHolder {
		RelativeLayout rlAlbumItemContainer;
		RelativeLayout rlAlbumItemOptions;
		TextView txtAlbumNameItem;
		TextView txtArtistNameItem;
		int layoutResource;

		String albumName;
		String artistName;
		long albumId;
	}

	/**
	 * Requires m_context to be a RemixFragmentActivity; the title reads Artist - "Album", and -1L
	 * is passed as the dialog's last argument.
	 */
	private void displayOptions(View v, ViewHolder m_viewHolder) {
		if (m_INFO)
			Log.i("com.velbelor.mprtrial:SimpleSearchAlbumsAdapter displayOptions",
					"displayOptions");

		m_selectedHolder = m_viewHolder;

		FragmentManager fragmentManager = ((RemixFragmentActivity) m_context)
				.getSupportFragmentManager();

		String titlebartext = m_viewHolder.artistName + " - \""
				+ m_viewHolder.albumName + "\"";

		AlbumMoreOptionsDialogFragment moreOptionsDialogFragment = new AlbumMoreOptionsDialogFragment();

		moreOptionsDialogFragment.newInstance(m_context, titlebartext,
				m_viewHolder.albumId, m_viewHolder.albumName,
				m_viewHolder.artistName, -1L);

		moreOptionsDialogFragment.show(fragmentManager,
				"dialogfragment_moreoptions");
	}

	/**
	 * With no indexer the list reports no sections: every lookup gives 0 and getSections gives
	 * null.
	 */
	@Override
	public int getPositionForSection(int sectionIndex) {
		return m_alphaIndexer != null ? m_alphaIndexer
				.getPositionForSection(sectionIndex) : 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return m_alphaIndexer != null ? m_alphaIndexer
				.getSectionForPosition(position) : 0;
	}

	@Override
	public Object[] getSections() {
		return m_alphaIndexer != null ? m_alphaIndexer.getSections() : null;
	}

	/**
	 * Creates the indexer only when none exists, indexing the album column against a space, the
	 * digits and A to Z in ascending order; later non-null cursors just replace its cursor, and a
	 * null cursor detaches and drops it so the next cursor rebuilds it.
	 */
	public void setupAlphabetIndexer(Cursor cursor) {
		if (cursor != null) {
			if (m_alphaIndexer == null) {
				if (m_alphaIndexer != null) {
					m_alphaIndexer.setCursor(null);
					m_alphaIndexer = null;
				}

				m_alphaIndexer = new ReversibleAlphabetIndexer(
						cursor,
						cursor.getColumnIndex("album"),
						" 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ", false);
			} else
				m_alphaIndexer.setCursor(cursor);
		} else {
			if (m_alphaIndexer != null) {
				m_alphaIndexer.setCursor(null);
				m_alphaIndexer = null;
			}
		}
	}
}
