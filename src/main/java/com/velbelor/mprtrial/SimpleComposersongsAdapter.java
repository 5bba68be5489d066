/*
 * Binds a MediaStore audio cursor to list rows that show each track's title and artist. It loads
 * album-art thumbnails on background tasks, opens a per-row options dialog, and serves fast-scroll
 * sections from either an alphabet indexer or a year indexer. newView inflates the current layout
 * and caches child views in a ViewHolder. bindView copies the row's columns into that holder and
 * starts an art task unless the image already belongs to a task for the same song and album; the
 * image's placeholder drawable weakly references its task, which is how a recycled row finds and
 * cancels stale work. setupAlphabetIndexer must be called with each new cursor so the section
 * methods follow the activity's sort order.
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

public class SimpleComposersongsAdapter extends SimpleCursorAdapter implements SectionIndexer {

	/**
	 * Logging switches; when false, the matching Log.i or Log.e calls are skipped.
	 */
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;

	private Context m_context;
	private int m_layout;
	
	private int m_selectionColor;
    
	/**
	 * Records the holder last passed to displayOptions.
	 */
	private ViewHolder m_selectedHolder;
	private ReversibleAlphabetIndexer m_alphaIndexer;
	private ReversibleYearIndexer m_yearIndexer;
	
	/**
	 * Created without a Looper argument, so it posts to the thread that built the adapter, which
	 * is where the highlight runnables run.
	 */
	private Handler handler = new Handler();
	/**
	 * Shared by all rows: each ACTION_DOWN replaces it, and ACTION_UP or ACTION_CANCEL removes
	 * whichever runnable is stored here at that moment.
	 */
	private Runnable checkSelectionTimer;

	/**
	 * Stays -1 until setupAlphabetIndexer first runs with a cursor; it decides whether an indexer
	 * can be reused or must be rebuilt.
	 */
	private int m_lastSortOrderId = -1;

	/**
	 * The context must be a RemixFragmentActivity for displayOptions and a
	 * ComposersongsRBFActivity for setupAlphabetIndexer, because both methods cast it.
	 */
	public SimpleComposersongsAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags, int selectionColor) {
		super(context, layout, c, from, to, flags);
		try {
			if ( m_INFO )
				Log.i("com.velbelor.mprtrial:SimpleComposersongsAdapter constructor", "selectionColor = " + selectionColor);
			
	        m_context = context;
	        m_layout = layout;
	        m_selectionColor = selectionColor;
		} catch (Exception e) {
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = null;
		try {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(m_layout, parent, false);
	
			ViewHolder holder = new ViewHolder();
			// Stored so the touch listener knows which background colour to restore for this row's
			// layout variant.
			holder.layoutResource = m_layout;
			holder.rlComposersongItemContainer = (RelativeLayout) view
					.findViewById(R.id.lyt_composersong_item_container);
			holder.rlComposersongItemOptions = (RelativeLayout) view
					.findViewById(R.id.txtComposersongItemOptions);
			holder.txtComposersongNameItem = (TextView) view
					.findViewById(R.id.txtComposersongNameItem);
			holder.txtComposersongDurationItem = (TextView) view
					.findViewById(R.id.txtComposersongDurationItem);
			holder.imgAlbumArtThumbnail = (ImageView) view
					.findViewById(R.id.imgAlbumArtThumbnail);
			
			view.setTag(holder);
			
		} catch (Exception e) {
			view = null;
		}
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		try {
			final ViewHolder holder = (ViewHolder) view.getTag();
			
			holder.composersongName = cursor
					.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
			holder.txtComposersongNameItem.setText(holder.composersongName);

			holder.composerName = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.COMPOSER));
			
			holder.artistName = cursor
			.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));

			holder.albumName = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
			
			holder.duration = cursor.getLong(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
			
			// Durations arrive in milliseconds and are divided to whole seconds before formatting,
			// e.g. 245000 ms becomes 245.
			holder.durationStr = MusicUtils.makeTimeString(m_context, holder.duration / 1000);
			// The second text view receives the artist name; durationStr is only kept on the
			// holder.
			holder.txtComposersongDurationItem.setText(holder.artistName);
			
			// These ids must be set before cancelPotentialDownload below, which compares them with
			// the running task's ids.
			holder.composersongId = cursor.getLong(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
			
			holder.albumId = cursor.getLong(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
			
			holder.artistId = cursor.getLong(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID));

			try {				
				// When the image already has a task for this same song and album, false is
				// returned and no new load starts. Otherwise any old task is cancelled first.
				if ( holder.imgAlbumArtThumbnail != null && cancelPotentialDownload(holder) ) {
					AlbumArtAsyncTask task = new AlbumArtAsyncTask(m_context, holder);
					DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
					// The placeholder is attached before execute so a later bind of this recycled
					// view can find the task through the drawable.
					holder.imgAlbumArtThumbnail.setImageDrawable(downloadedDrawable);
					
			        try {
			            // If the executor refuses the task, the black placeholder simply stays.
			            task.execute(holder);
			        } catch (RejectedExecutionException e) {
			        }
			        	
				}				
        	} catch (Exception e) {
        		if ( m_ERROR ) Log.e("com.velbelor.mprtrial:ERROR in SimpleComposersongsAdapter bindView", "ERROR while starting album art task = " + e.getMessage(), e);
        	}

			// Listeners are re-set on every bind so they capture the holder for the row's current
			// song.
			holder.rlComposersongItemOptions.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if ( m_INFO ) Log.i("com.velbelor.mprtrial:SimpleComposersongsAdapter rlComposersongItemOptions onClick", "Now Playing list option click detected");
						
						displayOptions(v, holder);
										
					} catch (Exception e) {
						if ( m_ERROR ) Log.e("com.velbelor.mprtrial:ERROR in SimpleComposersongsAdapter rlComposersongItemOptions onClick", e.getMessage(), e);
					}
				}
			});

			// Returns false so the event still reaches the click listener above.
			holder.rlComposersongItemOptions.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(final View v, MotionEvent event) {
					try {
						final int action = event.getAction();
						
						if ( m_INFO ) Log.i("com.velbelor.mprtrial:SimpleComposersongsAdapter rlComposersongItemOptions onTouch", "Now Playing list option touch - action = " + action);
						
						if (action == MotionEvent.ACTION_DOWN) {
							
							checkSelectionTimer = new Runnable() {
								public void run() {
									v.setBackgroundColor( m_selectionColor );
								}
			                };
	                        // The highlight appears only after 75 ms. A release sooner removes the
	                        // runnable before it runs, so quick taps never flash the colour.
	                        handler.postDelayed(checkSelectionTimer, 75);
	                        
						} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
							
							handler.removeCallbacks(checkSelectionTimer);
							
							// The resting colour depends on the layout variant: transparent for
							// the _h layout, otherwise black at alpha 0x99, which is 153 of 255.
							if ( holder.layoutResource == R.layout.composersongs_list_item_material_h )
								v.setBackgroundColor(Color.TRANSPARENT);
						    else
						    	v.setBackgroundColor(0x99000000);
                        }
						
					} catch (Exception e) {
						if ( m_ERROR ) Log.e("com.velbelor.mprtrial:ERROR in SimpleComposersongsAdapter rlComposersongItemOptions onClick", e.getMessage(), e);
					}
					return false;
				}
			});
		} catch (Exception e) {
			if ( m_ERROR ) Log.e("com.velbelor.mprtrial:ERROR in SimpleComposersongsAdapter bindView", e.getMessage(), e);
		}
	}

	/**
	 * Caches the row's views plus the values bound from the cursor, so the listeners, dialog and
	 * art task need not read the cursor again.
	 */
	static class ViewHolder {
		
		int layoutResource;
		
		RelativeLayout rlComposersongItemContainer;
		RelativeLayout rlComposersongItemOptions;
		
		TextView txtComposersongNameItem;
		TextView txtComposersongDurationItem;
		
		ImageView imgAlbumArtThumbnail;

		String composersongName;
		String durationStr;
		String composerName;
		String artistName;
		String albumName;
		
		long duration;
		
		long composersongId;
		long albumId;
		long artistId;
	}
	
	/**
	 * A black placeholder that points to its loader task only weakly, so the drawable does not
	 * keep the task alive. The getter can return null once the task is collected.
	 */
	static class DownloadedDrawable extends ColorDrawable {
		private final WeakReference<AlbumArtAsyncTask> bitmapDownloaderTaskReference;

	    public DownloadedDrawable(AlbumArtAsyncTask bitmapDownloaderTask) {
	        super(Color.BLACK);
	        bitmapDownloaderTaskReference = new WeakReference<AlbumArtAsyncTask>(bitmapDownloaderTask);
	    }

	    public AlbumArtAsyncTask getBitmapDownloaderTask() {
	        return bitmapDownloaderTaskReference.get();
	    }
	}
	
	/**
	 * Returns null once onPostExecute has replaced the placeholder with a bitmap. The image view
	 * must be non-null, which bindView checks before calling.
	 */
	private static AlbumArtAsyncTask getBitmapDownloaderTask(ViewHolder holder) {
	    if (holder != null) {
	        Drawable drawable = holder.imgAlbumArtThumbnail.getDrawable();
	        if (drawable instanceof DownloadedDrawable) {
	            DownloadedDrawable downloadedDrawable = (DownloadedDrawable)drawable;
	            return downloadedDrawable.getBitmapDownloaderTask();
	        }
	    }
	    return null;
	}
	
	private static boolean cancelPotentialDownload(ViewHolder holder) {
	    AlbumArtAsyncTask bitmapDownloaderTask = getBitmapDownloaderTask(holder);

	    if (bitmapDownloaderTask != null) {
	    	long bitmapComposersongId = bitmapDownloaderTask.composersongId;
	    	long bitmapAlbumId = bitmapDownloaderTask.albumId;
	        // A task's ids stay -1 until doInBackground starts, so a still-queued task is
	        // cancelled and replaced even for the same song. Example: task for song 42, album 7
	        // already running, holder 42/7, returns false; not yet started, ids -1, cancelled,
	        // returns true.
	        if ( bitmapComposersongId != -1 && bitmapAlbumId != -1 && bitmapComposersongId == holder.composersongId && bitmapAlbumId == holder.albumId ) {
	        	return false;

	        } else {
	        	// AsyncTask skips onPostExecute for cancelled tasks, so a cancelled load never
	        	// paints its bitmap over the new row.
	        	bitmapDownloaderTask.cancel(true);
	        }
	    }
	    return true;
	}
	
    private class AlbumArtAsyncTask extends AsyncTask<ViewHolder, Void, Bitmap> {
        
    	private ViewHolder holder;
        private long composersongId = -1;
        private long albumId = -1;
        
        private Context context;

    	public AlbumArtAsyncTask(Context context, ViewHolder holder) {
    		this.holder = holder;
    		this.context = context;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Bitmap doInBackground(ViewHolder... params) {
        	
        	Bitmap bm = null;
        	
        	// Replaces the holder from the constructor with the execute argument; bindView passes
        	// the same one.
        	holder = params[0];
        	// The ids are copied only here, so cancelPotentialDownload sees them only after
        	// background work starts.
        	this.composersongId = holder.composersongId;
        	this.albumId = holder.albumId;
        	
			try {
				// Three lookups are tried in order: a thumbnail from the album-art URI, artwork by
				// song and album, then artwork by song alone with album -1. Each uses the view's
				// current pixel size.
				Uri sArtworkUri = MusicUtils.sArtworkUri;
				Uri uri = ContentUris.withAppendedId(sArtworkUri, albumId);

				try {
					// A failure here is ignored so the next lookup still runs.
					bm = MusicUtils.getThumbnail(context, uri, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight());
				} catch (Exception e) {
				}
				if (bm == null) 
					bm = MusicUtils.getArtwork(context, true, composersongId, albumId, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight(), false);

				if (bm == null)  
					bm = MusicUtils.getArtwork(context, true, composersongId, -1, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight());
	        	
			} catch (Exception e) {
			} 
        	
        	// Null when every lookup failed or threw; the placeholder then stays.
        	return bm;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Bitmap result) {
        	// Runs only for tasks not cancelled, so the holder still shows the song this bitmap
        	// was loaded for.
        	if ( result != null ) {
        		holder.imgAlbumArtThumbnail.setImageBitmap(result);
        	}
        }
        
        @Override
        protected void onCancelled() {
        }
    }
	
	/**
	 * Only rows inflated after this call use the new layout; recycled views keep their old layout
	 * and layoutResource.
	 */
	public void setResource(int layout) {
		m_layout = layout; 
	}

	/**
	 * Title format is artist, dash, quoted song name, e.g. artist A and song B give A - "B".
	 */
	private void displayOptions(View v, ViewHolder holder) {
		
		if ( m_INFO ) Log.i("com.velbelor.mprtrial:SimpleComposersongsAdapter displayOptions", "displayOptions");
		
		m_selectedHolder = holder;
		
		FragmentManager fm = ((RemixFragmentActivity) m_context).getSupportFragmentManager();
		
		String title = holder.artistName + " - \"" + holder.composersongName + "\"";
		
		// Create the fragment and show it as a dialog.
		ComposersongMoreOptionsDialogFragment moreOptionsDialog = new ComposersongMoreOptionsDialogFragment();
		// The value returned by newInstance is not kept; the dialog shown is the instance created
		// above.
		moreOptionsDialog.newInstance(m_context, title, holder.composersongId, holder.composersongName,
				holder.albumName, holder.artistName, holder.albumId, holder.artistId);
		moreOptionsDialog.show(fm, "dialogfragment_moreoptions");
	}

	@Override
	public int getPositionForSection(int section) {
		// setupAlphabetIndexer keeps at most one indexer non-null, so the alphabet and year
		// indexers never compete. With neither set, sections fall back to 0 here and null in
		// getSections.
		return
			(m_alphaIndexer != null) ?
				m_alphaIndexer.getPositionForSection(section)
			:
				(m_yearIndexer != null) ?
					m_yearIndexer.getPositionForSection(section)
				:
					0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return
				(m_alphaIndexer != null) ?
					m_alphaIndexer.getSectionForPosition(position)
				:
					(m_yearIndexer != null) ?
						m_yearIndexer.getSectionForPosition(position)
					:
						0;
	}

	@Override
	public Object[] getSections() {
		return
				(m_alphaIndexer != null) ?
					m_alphaIndexer.getSections()
				:
					(m_yearIndexer != null) ?
						m_yearIndexer.getSections()
					:
						null;
	}

	/**
	 * Sort ids map to 0 ascending title, 1 descending title, 2 descending year, 3 ascending year.
	 * Direction is fixed when an indexer is built, so an existing one gets the new cursor unless
	 * the previous sort was the opposite direction. Example: last 0, now 1, rebuilds with the
	 * reversed alphabet; last 1, now 1, reuses. Other ids change only m_lastSortOrderId.
	 */
	public void setupAlphabetIndexer(Cursor cursor) {
		if (cursor != null) {
			switch ( ((ComposersongsRBFActivity) m_context).m_sortOrderId ) {
				case 0:
					if (m_yearIndexer != null) {
						m_yearIndexer.setCursor(null);
						m_yearIndexer = null;
					}
		
					if (m_alphaIndexer != null && m_lastSortOrderId != 1 ) {
						m_alphaIndexer.setCursor(cursor);
					} else {
						if (m_alphaIndexer != null) {
							m_alphaIndexer.setCursor(null);
							m_alphaIndexer = null;
						}
		                
						m_alphaIndexer =
								new ReversibleAlphabetIndexer(
									cursor
									, cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)
									, " 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ"
									, false
								);
					}		                
					break;
		        
				case 1: // descending alphabetical
					if (m_yearIndexer != null) {
						m_yearIndexer.setCursor(null);
						m_yearIndexer = null;
					}
		        
					if (m_alphaIndexer != null && m_lastSortOrderId != 0 ) {
						m_alphaIndexer.setCursor(cursor);
					} else {
						if (m_alphaIndexer != null) {
							m_alphaIndexer.setCursor(null);
							m_alphaIndexer = null;
						}
		        	
						// Same sections in reverse, with the reverse flag set, to match the
						// descending title order.
						m_alphaIndexer =
								new ReversibleAlphabetIndexer(
										cursor
										, cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)
										, " ZYXWVUTSRQPONMLKJIHGFEDCBA9876543210"
										, true
									);
					}
					break;
			
				case 2: // descending year
					if (m_alphaIndexer != null) {
						m_alphaIndexer.setCursor(null);
						m_alphaIndexer = null;
					}
				
					if (m_yearIndexer != null && m_lastSortOrderId != 3 )
						m_yearIndexer.setCursor(cursor);
					else {
						if (m_yearIndexer != null) {
							m_yearIndexer.setCursor(null);
							m_yearIndexer = null;
						}
			                
						m_yearIndexer =
							new ReversibleYearIndexer(
									cursor
									, cursor.getColumnIndex(MediaStore.Audio.Media.YEAR)
										, true
									);
					}
					break;
		            
				case 3: // ascending year
					if (m_alphaIndexer != null) {
						m_alphaIndexer.setCursor(null);
						m_alphaIndexer = null;
					}
		        
					if (m_yearIndexer != null && m_lastSortOrderId != 2 )
						m_yearIndexer.setCursor(cursor);
					else {
						if (m_yearIndexer != null) {
							m_yearIndexer.setCursor(null);
							m_yearIndexer = null;
						}
		                
						m_yearIndexer =
							new ReversibleYearIndexer(
									cursor
									, cursor.getColumnIndex(MediaStore.Audio.Media.YEAR)
										, false
									);
					}
					break;
			}
		
			// Saved after the switch so the next call can tell a direction flip from a plain
			// cursor change.
			m_lastSortOrderId = ((ComposersongsRBFActivity) m_context).m_sortOrderId;
		} else {
			// A null cursor detaches and drops both indexers, so section queries fall back to 0
			// and null. The last sort id is kept.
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
}
