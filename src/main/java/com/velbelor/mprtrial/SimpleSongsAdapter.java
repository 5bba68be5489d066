/*
 * Binds rows of a MediaStore audio cursor to song list items and also serves as the list's section
 * indexer. Each row shows the title, an "artist - album" line and an album art thumbnail. newView
 * inflates the current layout and tags the row with a ViewHolder. bindView fills that holder from
 * the cursor and starts an AlbumArtAsyncTask; the task's DownloadedDrawable placeholder lets a
 * later bind of the same row find it and then keep or cancel it. bindView also wires the options
 * area to highlight on touch and open a song options dialog. Section lookups go to whichever
 * alphabet or year indexer setupAlphabetIndexer last built for the hosting activity's sort order.
 */
package com.velbelor.mprtrial;

import android.app.Activity;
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
import android.provider.MediaStore;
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

public class SimpleSongsAdapter extends SimpleCursorAdapter implements SectionIndexer {
	static private boolean m_INFO = true;
	static private boolean m_ERROR = true;
	private Context m_context;
	private int m_layout;
	
	/**
	 * Read once in the constructor from the "albumArtAlbumSource" preference. When true, art is
	 * looked up by album before falling back to the song file; when false, it comes from the song
	 * file only.
	 */
	private boolean m_albumArtAlbumSource;
	
	private Handler handler = new Handler();
	/**
	 * The handler runs the delayed highlight. checkSelectionTimer holds the last runnable posted
	 * and is shared by all rows, so an up or cancel on any row removes whichever highlight was
	 * posted most recently.
	 */
	private Runnable checkSelectionTimer;
	private int m_selectionColor;
	private ReversibleAlphabetIndexer m_alphaIndexer;
	private ReversibleYearIndexer m_yearIndexer;
	/**
	 * Holds the sort order seen by the previous setupAlphabetIndexer call that had a non-null
	 * cursor. With -1 no opposite-direction check can match, so the first call builds a fresh
	 * indexer.
	 */
	private int m_lastSortOrderId = -1;		//initialise to illegal sort order id
	
	/**
	 * Holder of the row whose options were opened last; set in displayOptions.
	 */
	private ViewHolder m_selectedHolder;
	
	/**
	 * Black placeholder shown in a thumbnail while its art loads. It keeps a weak reference to the
	 * loading task, so a later bind can find that task without the drawable keeping it alive.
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
	 * Loads one thumbnail off the UI thread. songId and albumId stay -1 until doInBackground
	 * copies them from the holder, so cancelPotentialDownload treats a task that has not started
	 * as stale.
	 */
	private class AlbumArtAsyncTask extends AsyncTask<ViewHolder, Void, Bitmap> {
		private ViewHolder holder;
		private long songId = -1;
		private long albumId = -1;
		private Context context;

		public AlbumArtAsyncTask(Context c, ViewHolder h) {
	    	holder = h;
	    	context = c;
	    }

		@Override
		protected Bitmap doInBackground(ViewHolder... params) {
			Bitmap bm = null;
			holder = params[0];
			songId = holder.songId;
			albumId = holder.albumId;
			
			try {
				// Tries three sources in turn, each only if the previous one gave null: the album
				// artwork URI for albumId at the view's size, then MusicUtils.getArtwork with the
				// album id, then getArtwork with -1 in its place. Any exception leaves bm null.
				if (m_albumArtAlbumSource) {
					Uri sArtworkUri = MusicUtils.sArtworkUri;
					// get album art
					Uri uri = ContentUris.withAppendedId(sArtworkUri, albumId);
					try {
						bm = MusicUtils.getThumbnail(context, uri, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight());
					} catch (Exception e) {}
					
					// get artwork from song file if no album art
					if (bm == null) {
						bm = MusicUtils.getArtwork(context, true, songId, albumId, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight(), false);
					}
					
					// ensure we get something to display
					if (bm == null) {
						bm = MusicUtils.getArtwork(context, true, songId, -1L, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight());
					}
				}
				
				else {
					// get album art from song file
					bm = MusicUtils.getArtwork(context, true, songId, -1L, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight());
				}
			} catch (Exception e) {}

			return bm;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A null result leaves the black placeholder showing.
			if (result != null) {
				holder.imgAlbumArtThumbnail.setImageBitmap(result);
			}
		}

		@Override
		protected void onCancelled() {
		}

	}
	
	/**
	 * Per-row cache of child views and song values, stored as the row's tag. bindView overwrites
	 * the values each time the row is reused for another cursor position.
	 */
	static class ViewHolder {
		int layoutResource;
		ImageView imgAlbumArtThumbnail;
		RelativeLayout rlSongArtistAlbumItemContainer;
		RelativeLayout rlSongItemOptions;
		TextView txtSongNameItem;
		TextView txtArtistAlbumItem;
		String songName;
		String artistName;
		String albumName;
		long albumId;
		long artistId;
		long songId;
	}

	public SimpleSongsAdapter(Context context, int layout, Cursor c, String[] from,
			int[] to, int flags, int selectionColor) {
		super(context, layout, c, from, to, flags);
		try {
			if (m_INFO) {
				Log.i("com.velbelor.mprtrial:SimpleSongsAdapter constructor", "selectionColor = " + selectionColor);
			}

			m_context = context;
			m_layout = layout;
			m_selectionColor = selectionColor;		
			// The context must be an Activity whose application is MusicPlayerRemix. Otherwise the
			// exception is swallowed after the fields above are set, and this flag stays false.
			m_albumArtAlbumSource = ((MusicPlayerRemix) ((Activity) m_context).getApplication()).m_prefs.getBoolean("albumArtAlbumSource", true);
		} catch (Exception e) {
		}
	}

	@Override
	public View newView(Context context, Cursor cur, ViewGroup parent) {
		View rowView = null;
		try {		
			LayoutInflater mInflater = LayoutInflater.from(context);
			// Uses m_layout as it is now, so setResource only affects rows inflated later;
			// layoutResource records which layout this row got.
			rowView = mInflater.inflate(m_layout, parent, false);
	
			// create viewHolder object and put content views within it - for easy reuse later
			// can't fill ViewHolder values yet since need to get values from cursor first
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.layoutResource = m_layout;
			
			viewHolder.rlSongArtistAlbumItemContainer = (RelativeLayout) rowView.findViewById(R.id.rlSongArtistAlbumItemContainer);
			viewHolder.rlSongItemOptions = (RelativeLayout) rowView.findViewById(R.id.rlSongItemOptions);
			viewHolder.txtSongNameItem = (TextView) rowView.findViewById(R.id.txtSongNameItem);
			viewHolder.txtArtistAlbumItem = (TextView) rowView.findViewById(R.id.txtArtistAlbumItem);
			viewHolder.imgAlbumArtThumbnail = (ImageView) rowView.findViewById(R.id.imgAlbumArtThumbnail);
			
			rowView.setTag(viewHolder);
		} catch (Exception e) {
			// On any failure this row is returned as null instead of a view.
			rowView = null;
		}
				
		return rowView;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {	
		try {
			// get ViewHolder back to get fast access to TextViews
			final ViewHolder holder = (ViewHolder) view.getTag();
			
			// SONG NAME
			holder.songName = cursor.getString(cursor.getColumnIndexOrThrow
					(MediaStore.Audio.Media.TITLE));
			holder.txtSongNameItem.setText(holder.songName);
			holder.txtSongNameItem.setTag("listItemTitle");
			holder.txtSongNameItem.setTextColor(-4473925);

			// ARTIST/ALBUM NAME
			holder.artistName = cursor.getString(cursor.getColumnIndexOrThrow
					(MediaStore.Audio.Media.ARTIST));
			holder.albumName = cursor.getString(cursor.getColumnIndexOrThrow
					(MediaStore.Audio.Media.ALBUM));
			// Example: artist "A" and album "B" give "A - B"; a null value shows as "null".
			String artistAlbum = holder.artistName + " - " + holder.albumName;
			holder.txtArtistAlbumItem.setText(artistAlbum);
			holder.txtArtistAlbumItem.setTag("listItemSubtitle");
			holder.txtArtistAlbumItem.setTextColor(-6710887);
						
			// longs
			holder.songId = cursor.getLong(cursor.getColumnIndexOrThrow
					(MediaStore.Audio.Media._ID));
			holder.albumId = cursor.getLong(cursor.getColumnIndexOrThrow
					(MediaStore.Audio.Media.ALBUM_ID));
			holder.artistId = cursor.getLong(cursor.getColumnIndexOrThrow
					(MediaStore.Audio.Media.ARTIST_ID));
			
			// IMAGE VIEWS
			try {
				// A new task starts only when cancelPotentialDownload finds no matching task. The
				// ids were just set from this cursor row, so a recycled row now holding another
				// song cancels its old task. The placeholder goes on before execute so the next
				// bind can find this task.
				if (holder.imgAlbumArtThumbnail != null
						&& cancelPotentialDownload(holder)) {
					AlbumArtAsyncTask albumArtTask = new AlbumArtAsyncTask(m_context, holder);
					DownloadedDrawable downloadedDrawable = new DownloadedDrawable(albumArtTask);
					holder.imgAlbumArtThumbnail.setImageDrawable(downloadedDrawable);					
					try {
						// A rejected task leaves the black placeholder without art.
						albumArtTask.execute(holder);
					} catch (RejectedExecutionException re) {}
				}
			} catch (Exception e) {
				if (m_ERROR) {
					Log.e("com.velbelor.mprtrial:ERROR in SimpleSongsAdapter bindView", "ERROR while starting album art task = " + e.getMessage(), e);
				}
			}
						
			// rlSongItemOptions onClick listener
			holder.rlSongItemOptions.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if (m_INFO) {
							Log.i("com.velbelor.mprtrial:SimpleSongsAdapter rlSongItemOptions onClick", "Now Playing list option click detected");
						}
						displayOptions(v, holder);
					} catch (Exception e) {
						if (m_ERROR) {
							Log.e("com.velbelor.mprtrial:ERROR in SimpleSongsAdapter rlSongItemOptions onClick", e.getMessage(), e);
						}
					}
				}
			});
			
			holder.rlSongItemOptions.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(final View v, MotionEvent event) {
					try {
						int action = event.getAction();
						if (m_INFO) {
							Log.i("com.velbelor.mprtrial:SimpleSongsAdapter rlSongItemOptions onTouch", "Now Playing list option touch - action = " + action);
						}
						switch (action) {
						case MotionEvent.ACTION_DOWN:
								// highlight the options area after a short delay
								checkSelectionTimer = new Runnable() {
			    					public void run() {
			    						v.setBackgroundColor(m_selectionColor);
			    					}
			    				};
			    				handler.postDelayed(checkSelectionTimer, 75);
						        break;

						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
			    				handler.removeCallbacks(checkSelectionTimer);
			    				// reset backgound color
			    				if (holder.layoutResource == R.layout.main_below_action_bar_nav_drawer) {
			    					v.setBackgroundColor(Color.TRANSPARENT);
			    				}
			    				else {
			    					v.setBackgroundColor(0x99000000);	
			    				}
						        break;

						    case MotionEvent.ACTION_MOVE:
						        break;
							}
					} catch (Exception e) {
						if (m_ERROR) {
							Log.e("com.velbelor.mprtrial:ERROR in SimpleSongsAdapter rlSongItemOptions onClick", e.getMessage(), e);
						}
					}
					
					return false; // i.e. don't consume: if true, onClick never gets called
				}
			});
		} catch (Exception e) {
			if (m_ERROR) {
				Log.e("com.velbelor.mprtrial:ERROR in SimpleSongsAdapter bindView", e.getMessage(), e);
			}

		}
		
	}
	
	// finds the album art task attached to the holder's image view, if any
	private static AlbumArtAsyncTask getBitmapDownloaderTask(ViewHolder holder) {
		if (holder != null) {
			Drawable drawable = holder.imgAlbumArtThumbnail.getDrawable();
			// Any other drawable, such as a loaded bitmap, means no task is pending. A weak
			// reference that has been cleared also yields null.
			if (drawable instanceof DownloadedDrawable) {
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}
		return null;
	}
	
	// cancels a stale album art task; returns false if the same download is already in progress
	private static boolean cancelPotentialDownload(ViewHolder holder) {		
		AlbumArtAsyncTask bitmapDownloaderTask = getBitmapDownloaderTask(holder);
		boolean execute = true;

		if (bitmapDownloaderTask != null) {
			long bitmapSongId = bitmapDownloaderTask.songId;
			long bitmapAlbumId = bitmapDownloaderTask.albumId;
			
			// Example: the old task loaded song 42, album 7, and the row is rebound to song 42,
			// album 7, so it returns false and the old task is kept. For song 50, or an old task
			// still holding -1 ids, the task is cancelled with interruption and true is returned.
			if ((!(bitmapSongId == -1 || bitmapAlbumId == -1))
					&& (bitmapSongId == holder.songId)
					&& (bitmapAlbumId == holder.albumId)
					) {
				// same download already in progress
				execute = false; // let current task display it
			} else {
				bitmapDownloaderTask.cancel(true);
			}
		} 

		return execute;
	}
	
	public void setResource(int layoutId) {
		m_layout = layoutId;
	}
	
	private void displayOptions(View v, ViewHolder holder) {
		if (m_INFO) {
			Log.i("com.velbelor.mprtrial:SimpleSongsAdapter displayOptions", "displayOptions");
		}
		m_selectedHolder = holder;
						
		// The context must be a RemixFragmentActivity; a failed cast is caught by the click
		// handler. Example title: artist A and song S give A - "S". newInstance is called on the
		// new instance to pass the song values before show.
		FragmentManager fragMan = ((RemixFragmentActivity) m_context).getSupportFragmentManager();
		String dialogTitle = holder.artistName + " - \"" + holder.songName + "\"";
		SongMoreOptionsDialogFragment songMoreOptionsDialogFragment = new SongMoreOptionsDialogFragment();
		songMoreOptionsDialogFragment.newInstance(m_context, dialogTitle, holder.songId, holder.songName, holder.albumName, holder.artistName, holder.albumId, holder.artistId);
		songMoreOptionsDialogFragment.show(fragMan, "dialogfragment_moreoptions");
	}
	
	@Override
	public int getPositionForSection(int section) {
		int positionForSection = 0;
		
		// The alphabet indexer is checked first; setupAlphabetIndexer keeps at most one of the
		// two. With neither, position 0 is returned.
		if (m_alphaIndexer != null) {
			positionForSection = m_alphaIndexer.getPositionForSection(section);
		} else if (m_yearIndexer != null) {
			positionForSection = m_yearIndexer.getPositionForSection(section);
		}
		
		return positionForSection;	
	}

	@Override
	public int getSectionForPosition(int position) {
		int sectionForPosition = 0;
		
		if (m_alphaIndexer != null) {
			sectionForPosition = m_alphaIndexer.getSectionForPosition(position);
		} else if (m_yearIndexer != null) {
			sectionForPosition = m_yearIndexer.getSectionForPosition(position);
		}
		
		return sectionForPosition;
	}

	@Override
	public Object[] getSections() {
		Object[] sectionsList = null;
		
		// With no indexer the sections are null.
		if (m_alphaIndexer != null) {
			sectionsList = m_alphaIndexer.getSections();
		} else if (m_yearIndexer != null) {
			sectionsList = m_yearIndexer.getSections();
		}
		
		return sectionsList;
	}
	

	/**
	 * Sets up the section indexer for the current sort order.
	 * The existing indexer is reused with the new cursor unless the sort
	 * direction changed, in which case its cursor is cleared and a new one
	 * is created with the current cursor.
	 */
	public void setupAlphabetIndexer(Cursor c) {
		if (c != null) {
		// The context must be a SongsRBFActivity, and there is no catch here, so a failed cast
		// reaches the caller. Sort ids other than 0 to 3 change no indexer but are still recorded
		// below.
		switch (((SongsRBFActivity) m_context).m_sortOrderId) {
		case 0:
			//alpha listing ascending
			if (m_yearIndexer != null) {
				m_yearIndexer.setCursor(null);
				m_yearIndexer = null;
			}

			// The indexer is reused with the new cursor unless the previous sort was descending
			// (1). Example: 1 then 0 builds a fresh ascending indexer, while 0 then 0 only swaps
			// the cursor. Coming from a year sort the alphabet indexer is already null, so one is
			// built.
			if (m_alphaIndexer != null
				   && (m_lastSortOrderId != 1)) {
				m_alphaIndexer.setCursor(c);
			} else {				
				if (m_alphaIndexer != null) {
					// ensure old indexer's cursor no longer referenced
					m_alphaIndexer.setCursor(null);
					m_alphaIndexer = null;
				}
				
				m_alphaIndexer = new ReversibleAlphabetIndexer(c,
    					c.getColumnIndex(MediaStore.Audio.Media.TITLE),
    					" 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ", false);
			}
			
			break;
			
		case 1:
			//alpha listing descending
			if (m_yearIndexer != null) {
				m_yearIndexer.setCursor(null);
				m_yearIndexer = null;
			}

			if (m_alphaIndexer != null
				   && (m_lastSortOrderId != 0)) {				
				m_alphaIndexer.setCursor(c);
			} else {				
				if (m_alphaIndexer != null) {
					m_alphaIndexer.setCursor(null);
					m_alphaIndexer = null;
				}
				
				// Same as case 0, but the section string is reversed and the flag is true, to
				// match the descending order.
				m_alphaIndexer = new ReversibleAlphabetIndexer(c,
    					c.getColumnIndex(MediaStore.Audio.Media.TITLE),
    					" ZYXWVUTSRQPONMLKJIHGFEDCBA9876543210", true);
			}
			
			break;
			
		case 2:
			//year listing newest year first
			if (m_alphaIndexer != null) {
				m_alphaIndexer.setCursor(null);
				m_alphaIndexer = null;
			}
			
			// Same rule for years: a previous oldest-first sort (3) forces a new newest-first
			// indexer, and any other previous sort reuses the existing one.
			if (m_yearIndexer != null
				   && (m_lastSortOrderId != 3)) {				
				m_yearIndexer.setCursor(c);
			} else {				
				if (m_yearIndexer != null) {
					m_yearIndexer.setCursor(null);
					m_yearIndexer = null;
				}
				m_yearIndexer = new ReversibleYearIndexer(c,
    					c.getColumnIndex(MediaStore.Audio.Media.YEAR),
    					true);
			}
			
			break;
			
		case 3:
			//year listing oldest year first
			if (m_alphaIndexer != null) {
				m_alphaIndexer.setCursor(null);
				m_alphaIndexer = null;
			}
			
			if (m_yearIndexer != null
				   && (m_lastSortOrderId != 2)) {				
				m_yearIndexer.setCursor(c);
			} else {				
				if (m_yearIndexer != null) {
					m_yearIndexer.setCursor(null);
					m_yearIndexer = null;
				}
				m_yearIndexer = new ReversibleYearIndexer(c,
    					c.getColumnIndex(MediaStore.Audio.Media.YEAR),
    					false);
			}
			break;
		}
		
		// Recorded only when the cursor is non-null; the null branch below clears both indexers
		// but keeps the last id.
		m_lastSortOrderId = ((SongsRBFActivity) m_context).m_sortOrderId;

		} else {
			if (m_alphaIndexer != null) {
				// ensure old indexer's cursor no longer referenced
				m_alphaIndexer.setCursor(null);
				m_alphaIndexer = null;
			}
			if (m_yearIndexer != null) {
				m_yearIndexer.setCursor(null);
				m_yearIndexer = null;
			}
		}
	}

}
