/*
 * Binds a cursor of media-store genres to list rows. Each row shows the genre's name, and a
 * background task fills in the genre's song count and album art taken from one randomly chosen
 * song. Each row caches its views in a ViewHolder tag. The thumbnail holds a placeholder drawable
 * with a weak reference to its task, so a recycled row can find and cancel the load already
 * running. A row's options area highlights after a short press delay, resets on release and opens
 * a genre options dialog on click. Fast-scroll sections come from an alphabet indexer that is
 * rebuilt when the host activity's sort order switches between ascending and descending.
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
import java.util.Random;
import java.util.concurrent.RejectedExecutionException;

public class SimpleGenresAdapter extends SimpleCursorAdapter implements SectionIndexer {
	
	/**
	 * Static switches that gate the Log.i and Log.e calls throughout the adapter.
	 */
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;
	
	private Context m_context;
    /**
     * Layout that newView inflates; setResource changes it only for views created afterwards.
     */
    private int m_layout;
    /**
     * Holder of the row whose options dialog was last opened.
     */
    private ViewHolder m_selectedHolder;
    private int m_selectionColor;
	private ReversibleAlphabetIndexer m_alphaIndexer;
	/**
	 * Sort order used to build the current indexer; -1 until setupAlphabetIndexer first runs with
	 * a cursor.
	 */
	private int m_lastSortOrderId = -1;
	/**
	 * Posts the delayed highlight runnables; a no-argument Handler needs a Looper on the thread
	 * that constructs the adapter.
	 */
	private Handler handler = new Handler();
	/**
	 * One field shared by all rows: it holds the most recent pending highlight, which is the one a
	 * release removes.
	 */
	private Runnable checkSelectionTimer;                             
	
	public SimpleGenresAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int selectionColor) {
		super(context, layout, c, from, to, flags);
		try {  
			if(m_INFO) Log.i("com.velbelor.mprtrial:SimpleGenresAdapter constructor", "selectionColor = "+selectionColor);
			m_context = context;
	        m_layout = layout;
	        m_selectionColor = selectionColor;
		} catch(Exception e) {
		}
	}
	
	/**
	 * Inflates the current m_layout and records it in the holder, so the touch handler later knows
	 * which resting background to restore; any failure returns null.
	 */
	@Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
    	View v = null;
    	try {
    		final LayoutInflater inflater = LayoutInflater.from(context);
	        v = inflater.inflate(m_layout, parent, false);
	        final ViewHolder holder = new ViewHolder();
	        holder.layoutResource = m_layout;
	        
	        holder.rlGenreItemContainer = (RelativeLayout) v.findViewById(R.id.rlGenreItemContainer);
	        holder.rlGenreItemOptions = (RelativeLayout) v.findViewById(R.id.rlGenreItemOptions);
			holder.txtGenreInfoItem = (TextView)v.findViewById(R.id.txtGenreInfoItem);
			holder.txtGenreNameItem = (TextView) v.findViewById(R.id.txtGenreNameItem);
			holder.imgAlbumArtThumbnail = (ImageView) v.findViewById(R.id.imgAlbumArtThumbnail);
	        
	        // Tagging the view lets bindView reach the cached views without another findViewById.
	        v.setTag(holder);
    	} catch(Exception e) {
    		v = null;
    	}
        return v;
    }
    
	@Override
    public void bindView(View v, Context context, Cursor cursor)
    {
		try {
			final ViewHolder holder = (ViewHolder)v.getTag();
	        
			// getColumnIndexOrThrow throws if the NAME column is missing; the outer catch then
			// logs it and leaves the row partly bound.
			holder.genreName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME));
			holder.txtGenreNameItem.setText(holder.genreName );
			
			// genreId must be set before cancelPotentialDownload runs, because a running task is
			// compared against it.
			holder.genreId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID));
			
			//start the background task loading the genre's album art and song count
			try {
				// A new task starts only when cancelPotentialDownload reports that no load for
				// this genre is still attached to the thumbnail.
				if(holder.imgAlbumArtThumbnail!=null && cancelPotentialDownload(holder)) {
					AlbumArtAsyncTask task = new AlbumArtAsyncTask(m_context, holder);
	                // The black placeholder ties the image view to its task, so a later bind of
	                // the same view can find that task through getBitmapDownloaderTask.
	                DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
	                holder.imgAlbumArtThumbnail.setImageDrawable(downloadedDrawable);
	                try {
		                // If the executor rejects the task, the row keeps the black placeholder
		                // and its info text is not updated.
		                task.execute(holder);
	                } catch(RejectedExecutionException e) {
	                	
  	                }
				}
			} catch(Exception e) {
				if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in SimpleGenresAdapter bindView","ERROR while starting album art task = "+e.getMessage(),e);
			}
			
			// Every bind sets new listeners, replacing those attached when the row showed another
			// genre.
			holder.rlGenreItemOptions.setOnClickListener(new View.OnClickListener() {
	            @Override
				public void onClick(View v) {
					try {
						if(m_INFO) Log.i("com.velbelor.mprtrial:SimpleGenresAdapter rlGenreItemOptions onClick", "Now Playing list option click detected");
						displayOptions(v, holder);
					} catch(Exception e) {
						if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in SimpleGenresAdapter rlGenreItemOptions onClick",e.getMessage(),e);
					}
				}
	        });
			
			holder.rlGenreItemOptions.setOnTouchListener(new View.OnTouchListener() {
		        @Override
		        public boolean onTouch(View v, MotionEvent event){
		            try {
		                int action = event.getAction();
		                if(m_INFO) Log.i("com.velbelor.mprtrial:SimpleGenresAdapter rlGenreItemOptions onTouch", "Now Playing list option touch - action = "+action);
		                // The highlight is delayed 75 ms, so a touch released or cancelled sooner,
		                // as when a scroll starts, never changes the colour.
		                if (action == MotionEvent.ACTION_DOWN) {
		                	checkSelectionTimer = new Runnable() {
								@Override
								public void run()
								{
									v.setBackgroundColor(m_selectionColor);
								}
							};
							handler.postDelayed(checkSelectionTimer, 75);
		                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
               			    // This drops the highlight if it has not run yet; if it has run, the
               			    // colour set below undoes it.
               			    handler.removeCallbacks(checkSelectionTimer);
		                	// The resting background depends on which row layout is in use.
		                	// The colour restored here follows the row's own layout, which a later
		                	// setResource does not change.
		                	if(holder.layoutResource == R.layout.audio_genre_item) {
	        		            v.setBackgroundColor(Color.TRANSPARENT);
	                    	} else {
	        		            v.setBackgroundColor(0x99000000);	 	
	                    	}
		                }
		            } catch(Exception e) {
						if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in SimpleGenresAdapter rlGenreItemOptions onClick",e.getMessage(),e);
		            }
		            // Returning false leaves the event unconsumed, so the click listener still
		            // fires.
		            return false;
		        }
		    });
		} catch(Exception e) {
			if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in SimpleGenresAdapter bindView",e.getMessage(),e);
		}
    }
    
    /**
     * A weak reference keeps the drawable from holding a task alive; once the task is collected,
     * get returns null and the row counts as having no task.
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
     * Returns the task behind the thumbnail's placeholder, or null when the thumbnail shows a
     * loaded bitmap or anything other than a DownloadedDrawable.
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

    /**
     * Returns true if the current task has been canceled or if there was no task in
     * progress on this image view.
     * Returns false if the task in progress deals with the same genre. The task is not
     * stopped in that case.
     */
    private static boolean cancelPotentialDownload(ViewHolder holder) {
        AlbumArtAsyncTask bitmapDownloaderTask = getBitmapDownloaderTask(holder);

        if (bitmapDownloaderTask != null) {
        	long bitmapSongId = bitmapDownloaderTask.songId;
        	long bitmapGenreId = bitmapDownloaderTask.genreId;
            if ((bitmapSongId == -1 || bitmapGenreId == -1) || (bitmapGenreId != holder.genreId)) {
            	// cancel(true) may interrupt the worker thread, and a cancelled AsyncTask gets
            	// onCancelled instead of onPostExecute, so it will not write into the reused row.
            	bitmapDownloaderTask.cancel(true);
            } else {
                // The same genre is already being loaded.
                return false;
            }
        }
        return true;
    }
    
	/**
	 * Result handed from the background thread to the UI thread; bm may be null while songCount is
	 * still valid.
	 */
	public class GenreDisplayInfo {
		public Bitmap bm;
		public int songCount;
	}
	
	/**
	 * Cached row views plus the genre currently bound; layoutResource is the layout the row was
	 * inflated from.
	 */
	static class ViewHolder {
		RelativeLayout rlGenreItemContainer;
		RelativeLayout rlGenreItemOptions;
	    TextView txtGenreInfoItem;
	    TextView txtGenreNameItem;
	    ImageView imgAlbumArtThumbnail;
	    long genreId;
	    String genreName;
	    int layoutResource;
	}
	
	private class AlbumArtAsyncTask extends AsyncTask<ViewHolder, Void, GenreDisplayInfo> {
		
		private ViewHolder holder;
		private Context context;
		/**
		 * Both start at -1; doInBackground copies genreId from the holder when the load begins.
		 */
		private long songId = -1;
		private long genreId = -1;
		
		public AlbumArtAsyncTask(Context context, ViewHolder holder) {
			this.holder = holder;
			this.context = context;
		}
		
		@Override
	    protected GenreDisplayInfo doInBackground(ViewHolder... params) {
			GenreDisplayInfo displayInfo = null;
			ViewHolder passedHolder = params[0];
			// In bindView the holder passed to execute is the same one given to the constructor.
			holder = passedHolder;
			songId = -1;
			genreId = holder.genreId;
			SongInfo[] songIds;
			try { 
				songIds = MusicUtils.getGenreSongsById(context, genreId, null);
		        if(songIds == null) return null;
		        // A genre with no songs yields null, so onPostExecute leaves the row's info text
		        // and placeholder untouched.
		        if(songIds.length <= 0) return null;
		        displayInfo = new GenreDisplayInfo();
		        displayInfo.songCount = songIds.length;    					

				// thumbnail hidden, only the song count is needed
				if (holder.imgAlbumArtThumbnail.getVisibility() != View.VISIBLE) {
					displayInfo.bm = null;
					return displayInfo;
				}

				//Get the album art of a random song of the genre
				Random generator = new Random(); 
				// nextInt(n) returns 0 to n-1; for 12 songs the index is 0–11, so each rebind may
				// show a different song's art.
				int index = generator.nextInt(songIds.length); 
				final Uri sArtworkUri = MusicUtils.sArtworkUri;
				Uri uri = ContentUris.withAppendedId(sArtworkUri, songIds[index].albumId);
				try {
					displayInfo.bm = MusicUtils.getThumbnail(context, uri, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight());
				} catch(Exception e) {
					displayInfo.bm = null;	
				}
	            
	            // Fallback chain: a thumbnail from the album artwork URI first, then artwork
	            // looked up by song and album, then by song alone with album -1.
	            if (displayInfo.bm == null) {
	            	displayInfo.bm = MusicUtils.getArtwork(context, true, songIds[index].songId, songIds[index].albumId, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight(), false);
	            }
	            if (displayInfo.bm == null) {
	            	displayInfo.bm = MusicUtils.getArtwork(context, true, songIds[index].songId, -1, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight());
	            }
			} catch (Exception e1) { }
			// An exception after the count is set still returns the count, with bm possibly null.
			return displayInfo;
		}
		
		@Override
	    protected void onProgressUpdate(Void... progress) {
		}
		
		@Override
	    protected void onPreExecute() {
		}

		
		@Override
		protected void onPostExecute(GenreDisplayInfo displayInfo) {
			// Runs on the UI thread; a null result leaves the row as it was.
			if(displayInfo!=null) {
				if(displayInfo.bm!=null) {
	            	holder.imgAlbumArtThumbnail.setImageBitmap(displayInfo.bm);
				}
	            // A count of 1 reads "1 song" and 5 reads "5 songs"; 0 cannot reach here because
	            // empty genres return null.
	            if(displayInfo.songCount!=1) {
	        		holder.txtGenreInfoItem.setText(displayInfo.songCount+" songs");
	            } else {
	        		holder.txtGenreInfoItem.setText(displayInfo.songCount+" song");            	
	            }
			}
		}
		
		@Override
		protected void onCancelled() {
		}
		
	}
	
	/**
	 * Casts the context to RemixFragmentActivity; any other context throws, and the click
	 * listener's catch logs the exception.
	 */
	private void displayOptions(View v, ViewHolder holder) {
		
		if(m_INFO) Log.i("com.velbelor.mprtrial:SimpleGenresAdapter displayOptions", "displayOptions");
		
        m_selectedHolder = holder;
        
        //get fragment manager
        FragmentManager fm = ((RemixFragmentActivity)m_context).getSupportFragmentManager();
        
        String title = holder.genreName;
        GenreMoreOptionsDialogFragment moreOptionsDialog = new GenreMoreOptionsDialogFragment();
        // newInstance is called on the fragment instance just created and passes in the genre's
        // title, id and name.
        moreOptionsDialog.newInstance(m_context, title, holder.genreId, holder.genreName);
        moreOptionsDialog.show(fm, "dialogfragment_moreoptions");
        
	}	

	/**
	 * Views already inflated keep their old layout and layoutResource when they are recycled.
	 */
	public void setResource(int resource) {
		if(m_INFO) Log.i("com.velbelor.mprtrial:SimpleGenresAdapter setResource", "resource = "+resource);
		m_layout = resource;
	}
	
	/**
	 * Without an indexer, each position maps to section 0 and getSections returns null.
	 */
	@Override
	public int getPositionForSection(int section) {
		return m_alphaIndexer != null ? m_alphaIndexer.getPositionForSection(section) : 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return m_alphaIndexer != null ? m_alphaIndexer.getSectionForPosition(position) : 0;
	}
	
	@Override
	public Object[] getSections() {
		return m_alphaIndexer != null ? m_alphaIndexer.getSections() : null;
	}
	
	/**
	 * Reads the sort order from the context cast to GenresRBFActivity: 0 builds an ascending
	 * indexer and 1 a descending one with the reverse flag set.
	 */
	public void setupAlphabetIndexer(Cursor c) {
		if(c!=null) {
	    	switch(((GenresRBFActivity)m_context).m_sortOrderId) {
				case 0: {
					// Rebuilds only when there is no indexer or the order switched; for example,
					// if the last order was 1 and it is now 0, the old indexer is detached and an
					// ascending one is built. Otherwise only the cursor is swapped.
					if(m_alphaIndexer == null || m_lastSortOrderId == 1) {
						if(m_alphaIndexer != null) {
							m_alphaIndexer.setCursor(null);
							m_alphaIndexer = null;
						}
						// Sections run from space through the digits to Z.
						m_alphaIndexer = new ReversibleAlphabetIndexer(c, c.getColumnIndex(MediaStore.Audio.Genres.NAME), " 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ",false);
					} else {
						m_alphaIndexer.setCursor(c);
					}
					break;
				}
				case 1: {
					if(m_alphaIndexer == null || m_lastSortOrderId == 0) {
						if(m_alphaIndexer != null) {
							m_alphaIndexer.setCursor(null);
							m_alphaIndexer = null;
						}
						// The same characters in reverse order, matching rows sorted in descending
						// order.
						m_alphaIndexer = new ReversibleAlphabetIndexer(c, c.getColumnIndex(MediaStore.Audio.Genres.NAME)," ZYXWVUTSRQPONMLKJIHGFEDCBA9876543210",true);
					} else {
						m_alphaIndexer.setCursor(c);
					}
					break;
				}
	    	}
	    	// Stored so the next call can tell whether the order has switched.
	    	m_lastSortOrderId = ((GenresRBFActivity)m_context).m_sortOrderId;
		} else {
			// A null cursor detaches and drops the indexer, so the section queries fall back to
			// their defaults.
			if(m_alphaIndexer != null) {
				m_alphaIndexer.setCursor(null);
				m_alphaIndexer = null;
			}
		}
	}
		
		
}
