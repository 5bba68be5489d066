/*
 * Binds playlist song rows from a cursor into list items, caching each row's child views and
 * column values in a ViewHolder stored as the view tag. bindView fills the texts and shows or
 * hides the drag handle from the sort order that setupAlphabetIndexer last recorded. It also
 * starts a background album art load for the row and wires an options area whose press highlight
 * is delayed and whose click opens a song options dialog. setupAlphabetIndexer should run with
 * each new cursor before rows rebind, so the section index and drag handle match the activity's
 * current sort order.
 */
package com.velbelor.mprtrial;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionException;

public class SimplePlaylistsongsAdapter extends SimpleCursorAdapter
		implements SectionIndexer {

	/**
	 * Static switches that gate the info and error logging throughout the adapter.
	 */
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;

	/**
	 * Created on the thread that builds the adapter, so the highlight runnables posted to it run
	 * on that thread's looper.
	 */
	private Handler handler = new Handler();
	/**
	 * A single field shared by every row: each ACTION_DOWN overwrites it, so a later UP or CANCEL
	 * removes only the most recently posted runnable.
	 */
	private Runnable checkSelectionTimer;
	private Context m_context;
	private int m_layout;
	private int m_selectionColor;

	/**
	 * Sort order seen by the last setupAlphabetIndexer call with a non-null cursor; it stays -1
	 * until then, which bindView treats like any order other than 0 and so hides the drag handle.
	 */
	private int m_lastSortOrderId = -1;

	private ViewHolder m_selectedHolder;

	/**
	 * The SectionIndexer methods consult the alphabet indexer first and fall back to the year
	 * indexer.
	 */
	private ReversibleAlphabetIndexer m_alphaIndexer;
	private ReversibleYearIndexer m_yearIndexer;

	public SimplePlaylistsongsAdapter(Context context, int layout,
			Cursor cursor, String[] from, int[] to, int flags,
			int selectionColor) {
		super(context, layout, cursor, from, to, flags);

		try {
			if (m_INFO)
				Log.i("com.velbelor.mprtrial:SimplePlaylistsongsAdapter constructor",
						"selectionColor = " + selectionColor);

			// Kept for inflating rows, for starting art tasks and for the activity casts in
			// displayOptions and setupAlphabetIndexer.
			m_context = context;
			m_layout = layout;

			m_selectionColor = selectionColor;
		} catch (Exception e) {
		}
	}

	/**
	 * Inflates the current m_layout without attaching it to the parent and looks up each row child
	 * once, so bindView can reuse them through the tag; any failure returns null instead of a
	 * view.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View playlistsongItemView = null;

		try {
			LayoutInflater layoutInflater = LayoutInflater.from(context);

			playlistsongItemView = layoutInflater.inflate(m_layout, parent,
					false);

			ViewHolder viewHolder = new ViewHolder();

			// Recorded per row because setResource can change m_layout later; the touch handler
			// uses this value to choose the resting background.
			viewHolder.layoutResource = m_layout;

			viewHolder.rlPlaylistsongArtistAlbumItemContainer = (RelativeLayout) playlistsongItemView
					.findViewById(R.id.rl_playlistsong_artist_album_itemcontainer);
			viewHolder.rlPlaylistsongItemOptions = (RelativeLayout) playlistsongItemView
					.findViewById(R.id.rl_playlistsong_item_options);
			viewHolder.txtPlaylistsongNameItem = (TextView) playlistsongItemView
					.findViewById(R.id.txt_playlistsong_name_item);
			viewHolder.txtArtistAlbumItem = (TextView) playlistsongItemView
					.findViewById(R.id.txt_artist_album_item);
			viewHolder.imgAlbumArtThumbnail = (ImageView) playlistsongItemView
					.findViewById(R.id.img_album_art_thumbnail);
			viewHolder.imgDragHandle = (ImageView) playlistsongItemView
					.findViewById(R.id.img_playlistsong_drag_handle);

			playlistsongItemView.setTag(viewHolder);
		} catch (Exception e) {
			playlistsongItemView = null;
		}

		return playlistsongItemView;
	}

	/**
	 * Copies the cursor's current row into the holder and views; a missing column makes
	 * getColumnIndexOrThrow throw, which the outer catch logs, leaving the row only partly bound.
	 */
	@Override
	public void bindView(View playlistsongItemView, Context context, Cursor cursor) {

		try {
			final ViewHolder viewHolder = (ViewHolder) playlistsongItemView
					.getTag();

			viewHolder.playlistsongName = cursor.getString(cursor
					.getColumnIndexOrThrow("title"));

			viewHolder.txtPlaylistsongNameItem.setText(viewHolder.playlistsongName);
			viewHolder.txtPlaylistsongNameItem.setTag("listItemTitle");
			viewHolder.txtPlaylistsongNameItem.setTextColor(0xFFBBBBBB);

			viewHolder.artistName = cursor.getString(cursor
					.getColumnIndexOrThrow("artist"));

			viewHolder.albumName = cursor.getString(cursor
					.getColumnIndexOrThrow("album"));

			String artistAlbumName = viewHolder.artistName + " - "
					+ viewHolder.albumName;

			viewHolder.txtArtistAlbumItem.setText(artistAlbumName);
			viewHolder.txtArtistAlbumItem.setTag("listItemSubtitle");
			viewHolder.txtArtistAlbumItem.setTextColor(0xFF999999);

			viewHolder.playlistsongId = cursor.getLong(cursor
					.getColumnIndexOrThrow("audio_id"));

			viewHolder.albumId = cursor.getLong(cursor
					.getColumnIndexOrThrow("album_id"));

			viewHolder.artistId = cursor.getLong(cursor
					.getColumnIndexOrThrow("artist_id"));

			viewHolder.playlistId = cursor.getLong(cursor
					.getColumnIndexOrThrow("playlist_id"));

			// Layouts without a drag handle always get a 10 px left inset on both texts; with a
			// handle, the visible handle replaces that inset.
			if (viewHolder.imgDragHandle != null) {
				// the drag handle is only shown for sort order 0
				if (m_lastSortOrderId == 0) {
					viewHolder.imgDragHandle.setVisibility(View.VISIBLE);

					viewHolder.txtPlaylistsongNameItem.setPadding(0, 0, 0, 0);
					viewHolder.txtArtistAlbumItem.setPadding(0, 0, 0, 0);
				} else {
					viewHolder.imgDragHandle.setVisibility(View.GONE);

					viewHolder.txtPlaylistsongNameItem.setPadding(10, 0, 0, 0);
					viewHolder.txtArtistAlbumItem.setPadding(10, 0, 0, 0);
				}
			} else {
				viewHolder.txtPlaylistsongNameItem.setPadding(10, 0, 0, 0);
				viewHolder.txtArtistAlbumItem.setPadding(10, 0, 0, 0);
			}

			// A new art task starts only when the image holds no live task for this same song and
			// album; a matching task already in flight is left to finish.
			try {
				if ((viewHolder.imgAlbumArtThumbnail != null)
						&& cancelPotentialDownload(viewHolder)) {
					AlbumArtAsyncTask albumArtAsyncTask = new AlbumArtAsyncTask(
							m_context, viewHolder);

					// The black placeholder carries a weak reference to its task, so a later bind
					// of this recycled row can find the earlier load and cancel it through
					// cancelPotentialDownload.
					DownloadedDrawable downloadedDrawable = new DownloadedDrawable(
							albumArtAsyncTask);
					viewHolder.imgAlbumArtThumbnail
							.setImageDrawable(downloadedDrawable);

					try {
						// The holder is passed again so doInBackground can copy the song and album
						// ids when it actually runs.
						albumArtAsyncTask.execute(viewHolder);
					} catch (RejectedExecutionException rejEx) {
						// the executor refused the task; the placeholder stays
					}
				}
			} catch (Exception e) {
				if (m_ERROR)
					Log.e("com.velbelor.mprtrial:ERROR in SimplePlaylistsongsAdapter bindView",
							"ERROR while starting album art task = "
									+ e.getMessage(), e);
			}

			// A fresh listener is set on each bind; it captures the holder whose fields were just
			// refreshed, so the dialog receives the song now shown.
			viewHolder.rlPlaylistsongItemOptions
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							try {
								if (m_INFO)
									Log.i("com.velbelor.mprtrial:SimplePlaylistsongsAdapter rlPlaylistsongItemOptions onClick",
											"Now Playing list option click detected");

								displayOptions(view, viewHolder);
							} catch (Exception e) {
								if (m_ERROR)
									Log.e("com.velbelor.mprtrial:ERROR in SimplePlaylistsongsAdapter rlPlaylistsongItemOptions onClick",
											e.getMessage(), e);
							}
						}
					});

			viewHolder.rlPlaylistsongItemOptions
					.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(final View view,
								MotionEvent event) {

							try {
								final int action = event.getAction();

								if (m_INFO)
									Log.i("com.velbelor.mprtrial:SimplePlaylistsongsAdapter rlPlaylistsongItemOptions onTouch",
											"Now Playing list option touch - action = "
													+ action);

								if (action == MotionEvent.ACTION_DOWN) {
									// highlight only if the press lasts a moment
									checkSelectionTimer = new Runnable() {
										public void run() {
											view.setBackgroundColor(m_selectionColor);
										}
									};

									// If UP or CANCEL arrives within 75 ms the runnable is removed
									// before it runs, so a quick tap never paints the selection
									// color.
									handler.postDelayed(checkSelectionTimer,
											75L);
								} else if (action == MotionEvent.ACTION_UP
										|| action == MotionEvent.ACTION_CANCEL) {
									handler.removeCallbacks(checkSelectionTimer);

									// Resting background depends on the layout the row was
									// inflated with: transparent for list_view_playlist_songs,
									// translucent black (0x99000000) for any other layout.
									if (viewHolder.layoutResource == R.layout.list_view_playlist_songs) {
										view.setBackgroundColor(Color.TRANSPARENT);
									} else {
										view.setBackgroundColor(0x99000000);
									}
								}
							} catch (Exception e) {
								if (m_ERROR)
									Log.e("com.velbelor.mprtrial:ERROR in SimplePlaylistsongsAdapter rlPlaylistsongItemOptions onClick",
											e.getMessage(), e);
							}
							// Returning false leaves the event unconsumed, so the click listener
							// still fires and opens the options.
							return false;
						}
					});
		} catch (Exception e) {
			if (m_ERROR)
				Log.e("com.velbelor.mprtrial:ERROR in SimplePlaylistsongsAdapter bindView",
						e.getMessage(), e);
		}
	}

	/**
	 * Returns the task referenced by the row's current placeholder, or null when the holder is
	 * null, the image shows something other than a placeholder (such as a loaded bitmap), or the
	 * weak reference was cleared.
	 */
	private static AlbumArtAsyncTask getBitmapDownloaderTask(
			ViewHolder m_viewHolder) {

		AlbumArtAsyncTask albumArtAsyncTask = null;

		if (m_viewHolder != null) {
			Drawable drawable = m_viewHolder.imgAlbumArtThumbnail.getDrawable();

			if (drawable instanceof DownloadedDrawable) {
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
				albumArtAsyncTask = downloadedDrawable
						.getBitmapDownloaderTask();
			}
		}

		return albumArtAsyncTask;
	}

	/**
	 * Black color placeholder shown while art loads; the weak reference keeps the image view from
	 * holding the task alive.
	 */
	static class DownloadedDrawable extends ColorDrawable {

		private final WeakReference<AlbumArtAsyncTask> bitmapDownloaderTaskReference;

		public DownloadedDrawable(AlbumArtAsyncTask bitmapDownloaderTask) {
			super(Color.BLACK);
			bitmapDownloaderTaskReference = new WeakReference<AlbumArtAsyncTask>(
					bitmapDownloaderTask);
		}

		public AlbumArtAsyncTask getBitmapDownloaderTask() {
			return bitmapDownloaderTaskReference.get();
		}
	}

	/**
	 * Cancels a pending artwork task that belongs to another song. Returns
	 * false when the task already loading is for this song.
	 */
	private static boolean cancelPotentialDownload(ViewHolder m_viewHolder) {
		boolean mustCancel = true;

		AlbumArtAsyncTask currentAlbumArtAsyncTask = getBitmapDownloaderTask(m_viewHolder);

		// Example: a queued task that has not yet reached doInBackground still has ids -1, so it
		// is cancelled and replaced; a running task for song 12, album 5 rebound to song 12, album
		// 5 returns false and no second task starts.
		if (currentAlbumArtAsyncTask != null) {
			long currentPlaylistsongId = currentAlbumArtAsyncTask.playlistsongId;
			long currentAlbumId = currentAlbumArtAsyncTask.albumId;
			if ((currentPlaylistsongId == -1) || (currentAlbumId == -1)
					|| (currentPlaylistsongId != m_viewHolder.playlistsongId)
					|| (currentAlbumId != m_viewHolder.albumId))
				currentAlbumArtAsyncTask.cancel(true);
			else
				mustCancel = false;
		}

		return mustCancel;
	}

	static class ViewHolder {
		RelativeLayout rlPlaylistsongArtistAlbumItemContainer;
		RelativeLayout rlPlaylistsongItemOptions;
		TextView txtPlaylistsongNameItem;
		TextView txtArtistAlbumItem;
		ImageView imgAlbumArtThumbnail;
		ImageView imgDragHandle;
		int layoutResource;

		String playlistsongName;
		String artistName;
		String albumName;
		long playlistsongId;
		long artistId;
		long albumId;
		long playlistId;
	}

	private class AlbumArtAsyncTask extends AsyncTask<ViewHolder, Void, Bitmap> {
		private ViewHolder holder;
		/**
		 * Both ids stay -1 until doInBackground copies them from the holder, which
		 * cancelPotentialDownload treats as a mismatch.
		 */
		private long playlistsongId = -1;
		private long albumId = -1;
		private Context context;

		public AlbumArtAsyncTask(Context context, ViewHolder holder) {
			this.holder = holder;
			this.context = context;
		}

		/**
		 * Tries three sources in order, stopping at the first non-null bitmap: the thumbnail at
		 * the artwork URI with the album id appended, then the song's artwork with its album id,
		 * then the song's artwork with album -1. Sizes come from the image view's current width
		 * and height, and every failure is swallowed, so the result is null when no source yields
		 * art.
		 */
		@Override
		protected Bitmap doInBackground(ViewHolder... params) {
			Bitmap bm = null;

			holder = params[0];
			playlistsongId = holder.playlistsongId;
			albumId = holder.albumId;

			try {
				Uri sArtworkUri = MusicUtils.sArtworkUri;

				Uri uri = ContentUris.withAppendedId(sArtworkUri, albumId);

				try {
					bm = MusicUtils.getThumbnail(context, uri,
							holder.imgAlbumArtThumbnail.getWidth(),
							holder.imgAlbumArtThumbnail.getHeight());
				} catch (Exception e) {
				}

				if (bm == null) {
					bm = MusicUtils.getArtwork(context, true, playlistsongId, albumId, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight(), false);
				}

				if (bm == null) {
					bm = MusicUtils.getArtwork(context, true, playlistsongId, -1L, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight());
				}
			} catch (Exception e) {
			}

			return bm;
		}

		/**
		 * AsyncTask skips onPostExecute for a cancelled task, so a superseded load never draws; a
		 * null result leaves the black placeholder showing.
		 */
		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				holder.imgAlbumArtThumbnail.setImageBitmap(result);
			}
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Requires m_context to be a RemixFragmentActivity, otherwise the cast throws and the click
	 * handler logs it; the title reads Artist - "Song", and the holder's ids and names go to the
	 * dialog.
	 */
	private void displayOptions(View v, ViewHolder m_viewHolder) {
		if (m_INFO)
			Log.i("com.velbelor.mprtrial:SimplePlaylistsongsAdapter displayOptions",
					"displayOptions");

		m_selectedHolder = m_viewHolder;

		FragmentManager fragmentManager = ((RemixFragmentActivity) m_context)
				.getSupportFragmentManager();

		String titlebartext = m_viewHolder.artistName + " - \""
				+ m_viewHolder.playlistsongName + "\"";

		PlaylistsongMoreOptionsDialogFragment moreOptionsDialogFragment = new PlaylistsongMoreOptionsDialogFragment();

		moreOptionsDialogFragment.newInstance(m_context, titlebartext,
				m_viewHolder.playlistsongId, m_viewHolder.playlistsongName,
				m_viewHolder.albumName, m_viewHolder.artistName,
				m_viewHolder.albumId, m_viewHolder.artistId,
				m_viewHolder.playlistId);

		moreOptionsDialogFragment.show(fragmentManager,
				"dialogfragment_moreoptions");
	}

	/**
	 * Each SectionIndexer method tries the alphabet indexer, then the year indexer, and returns 0
	 * or null when neither exists, leaving the list with no sections.
	 */
	@Override
	public int getPositionForSection(int sectionIndex) {
		return m_alphaIndexer != null ? m_alphaIndexer
				.getPositionForSection(sectionIndex) : m_yearIndexer != null ? m_yearIndexer
						.getPositionForSection(sectionIndex) : 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return m_alphaIndexer != null ? m_alphaIndexer
				.getSectionForPosition(position) : m_yearIndexer != null ? m_yearIndexer
						.getSectionForPosition(position) : 0;
	}

	@Override
	public Object[] getSections() {
		return m_alphaIndexer != null ? m_alphaIndexer.getSections()
				: m_yearIndexer != null ? m_yearIndexer.getSections() : null;
	}

	/**
	 * Rebuilds the section index for the sort order read from m_context, which must be a
	 * PlaylistsongsRBFActivity: orders 0 and 1 drop every indexer, 2 indexes titles ascending, and
	 * 3 indexes them against the reversed alphabet with the reverse flag set.
	 */
	public void setupAlphabetIndexer(Cursor cursor) {
		if (cursor != null) {
			// A sort id outside 0 to 3 matches no case and keeps whatever indexers exist, yet it
			// still becomes m_lastSortOrderId below.
			switch (((PlaylistsongsRBFActivity) m_context).m_sortOrderId) {
				case 0:
					if (m_yearIndexer != null) {
						m_yearIndexer.setCursor(null);
						m_yearIndexer = null;
					}

					if (m_alphaIndexer != null) {
						m_alphaIndexer.setCursor(null);
						m_alphaIndexer = null;
					}
					break;

				case 1:
					if (m_yearIndexer != null) {
						m_yearIndexer.setCursor(null);
						m_yearIndexer = null;
					}

					if (m_alphaIndexer != null) {
						m_alphaIndexer.setCursor(null);
						m_alphaIndexer = null;
					}
					break;

				case 2:
					if (m_yearIndexer != null) {
						m_yearIndexer.setCursor(null);
						m_yearIndexer = null;
					}

					// Rebuild when there is no indexer or the previous order was not 2. Otherwise the
					// existing indexer is kept and only its cursor is swapped.
					if ((m_alphaIndexer == null)
							|| (m_lastSortOrderId != 2)) {
						if (m_alphaIndexer != null) {
							m_alphaIndexer.setCursor(null);
							m_alphaIndexer = null;
						}

						m_alphaIndexer = new ReversibleAlphabetIndexer(
								cursor,
								cursor.getColumnIndex("title"),
								" 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ", false);
					} else
						m_alphaIndexer.setCursor(cursor);
					break;

				case 3:
					if (m_yearIndexer != null) {
						m_yearIndexer.setCursor(null);
						m_yearIndexer = null;
					}

					// Same rule as case 2, with any previous order other than 3 forcing the rebuild.
					if ((m_alphaIndexer == null)
							|| (m_lastSortOrderId != 3)) {
						if (m_alphaIndexer != null) {
							m_alphaIndexer.setCursor(null);
							m_alphaIndexer = null;
						}

						m_alphaIndexer = new ReversibleAlphabetIndexer(
								cursor,
								cursor.getColumnIndex("title"),
								" ZYXWVUTSRQPONMLKJIHGFEDCBA9876543210", true);
					} else
						m_alphaIndexer.setCursor(cursor);
					break;
			}

			// Recorded after the switch so the rebuild checks above compare against the previous
			// order; bindView also reads it for the drag handle, so rows should rebind after this
			// call.
			m_lastSortOrderId = ((PlaylistsongsRBFActivity) m_context).m_sortOrderId;
		} else {
			// A null cursor clears both indexers but leaves m_lastSortOrderId unchanged.
			if (m_alphaIndexer != null) {
				m_alphaIndexer.setCursor(null);
				m_alphaIndexer = null;
			}

			if (m_yearIndexer != null) {
				m_yearIndexer.setCursor(null);
				m_yearIndexer = null;
			}
		}
	}

	/**
	 * Affects only views inflated afterwards; rows already created keep their old layoutResource
	 * and, with it, their touch background.
	 */
	public void setResource(int layout) {
		m_layout = layout;
	}
}
