/*
 * Binds a cursor of song rows from the device media store to list rows, loads each row's album art
 * on a background task, and lets the list jump by section. newView inflates the layout and stores
 * a ViewHolder as the view's tag. bindView reads the row's columns into that holder, sets the
 * texts and starts an AlbumArtAsyncTask unless a load for the same song and artist is already
 * pending; it also wires the options tab's click and touch listeners. A DownloadedDrawable placed
 * in the thumbnail links the image view to its pending task, which is how a recycled row finds and
 * cancels a stale load. The SectionIndexer methods return 0 or null until setupAlphabetIndexer has
 * built an indexer for the host activity's current sort order.
 */
package com.velbelor.mprtrial;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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

public class SimpleArtistsongsAdapter extends SimpleCursorAdapter implements SectionIndexer {
	
	/**
	 * Created on the thread that builds the adapter, so the delayed highlight runnables run on
	 * that thread's looper.
	 */
	private Handler handler = new Handler();
	/**
	 * Only the most recently posted highlight runnable is kept, and it is shared by every row, so
	 * an up or cancel on any row removes only that latest one.
	 */
	private Runnable checkSelectionTimer;
	private int m_selectionColor;
	/**
	 * setupAlphabetIndexer sets this to null whenever it builds a year indexer, and sets the year
	 * indexer to null when it builds this one.
	 */
	private ReversibleAlphabetIndexer m_alphaIndexer;
	
	private ReversibleYearIndexer m_yearIndexer;

	/**
	 * Sort order seen on the previous setupAlphabetIndexer call, or -1 before the first call; it
	 * tells whether the new order flips direction on the same key.
	 */
	private int m_lastSortOrderId = -1;
	
    private static boolean m_INFO = true;
    private static boolean m_ERROR = true;
    
	private int m_layout;
	private Context m_context;
	/**
	 * Holder of the row whose options dialog was last opened.
	 */
	private ViewHolder m_selectedHolder;

	/**
	 * Per-row cache of child views and of the row's column values, kept as the row view's tag so
	 * bindView and the listeners reach them without further lookups.
	 */
	static class ViewHolder {
		int layoutResource;
	    RelativeLayout rlArtistsongItemContainer;
	    RelativeLayout rlArtistsongItemOptions;
	    TextView txtArtistsongNameItem;
	    TextView txtArtistsongDurationItem;
	    ImageView imgAlbumArtThumbnail;
	    
	    String songName;
	    String artistName;
	    String albumName;
	    long duration;
	    String durationStr;
	    long songId;
	    long albumId;
	    long artistId;
	}
	
	/**
	 * Loads one row's artwork off the UI thread and sets it on that row's thumbnail. songId and
	 * artistId stay -1 until doInBackground copies them from the holder, and
	 * cancelPotentialDownload treats -1 as grounds to cancel.
	 */
	private class AlbumArtAsyncTask extends AsyncTask<ViewHolder, Void, Bitmap> {
	    private ViewHolder holder;
	    private long songId = -1;
	    private long artistId = -1;
	    private Context context;
	    
	    public AlbumArtAsyncTask(Context c, ViewHolder h) {
	    	holder = h;
	    	context = c;
	    }
		
		protected Bitmap doInBackground(ViewHolder... params) {
			Bitmap bm = null;
			
			// The holder passed to execute replaces the one from the constructor; bindView passes
			// the same holder both ways.
			holder = params[0]; 
			songId = holder.songId;
			artistId = holder.artistId;        	
        	
        	try {
        		// Requests artwork sized to the thumbnail's current width and height; any
        		// exception leaves bm null.
        		bm = MusicUtils.getArtwork(context, true, songId, -1, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight());
        	} catch (Exception e) {
        	}
        	
        	return bm;
		}		
		
		@Override
		protected void onProgressUpdate(Void... values) {
		}		
		
		@Override
		protected void onPostExecute(Bitmap result) {
        	// Null means no artwork or a failed load, so the black placeholder stays. A cancelled
        	// AsyncTask gets onCancelled instead of this call, so a stale load never reaches a
        	// recycled row.
        	if (result != null) {
        		holder.imgAlbumArtThumbnail.setImageBitmap(result);
        	}
		}
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onCancelled() {
		}
    }
	
	/**
	 * Black placeholder that also holds its image view's loading task. The weak reference lets a
	 * later bind find and cancel that task without keeping a finished task alive.
	 */
	static class DownloadedDrawable extends ColorDrawable {
	    private final WeakReference<AlbumArtAsyncTask> bitmapDownloaderTaskReference;

	    public DownloadedDrawable(AlbumArtAsyncTask bitmapDownloaderTask) {
	        super(Color.BLACK);
	        bitmapDownloaderTaskReference =
	            new WeakReference<AlbumArtAsyncTask>(bitmapDownloaderTask);
	    }

	    public AlbumArtAsyncTask getBitmapDownloaderTask() {
	        return bitmapDownloaderTaskReference.get();
	    }
	}
	
	
	/**
	 * selectionColor is the background shown on a row's options tab while it is pressed.
	 */
	public SimpleArtistsongsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int selectionColor) {
		super(context, layout, c, from, to, flags);
        
		try {
			if (m_INFO) {
				Log.i("com.velbelor.mprtrial:SimpleArtistsongsAdapter constructor", "selectionColor = " + selectionColor);
			}
			
			m_context = context;
			m_layout = layout;
			m_selectionColor = selectionColor;
		} catch (Exception e) {
		}
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v;
		
		try {
			LayoutInflater vi = LayoutInflater.from(context);
			// attachToRoot is false because the list view adds the row itself.
			v = vi.inflate(m_layout, parent, false);
			
			ViewHolder holder = new ViewHolder();
			
			holder.layoutResource = m_layout;
			holder.rlArtistsongItemContainer = (RelativeLayout) v.findViewById(R.id.rlartistsongItemContainer);
			holder.rlArtistsongItemOptions = (RelativeLayout) v.findViewById(R.id.rlArtistsongItemOptions);
			holder.txtArtistsongNameItem = (TextView) v.findViewById(R.id.txtArtistsongNameItem);
			holder.txtArtistsongDurationItem = (TextView) v.findViewById(R.id.txtArtistsongDurationItem);
			holder.imgAlbumArtThumbnail = (ImageView) v.findViewById(R.id.imgAlbumArtThumbnail);
					
			v.setTag(holder);
		} catch (Exception e) {
			// Any failure while inflating or finding views makes this method return null.
			v = null;
		}		
		
		return v;
	}
	
	@Override
	public void bindView(View v, Context context, Cursor cursor) {
		try {
			// Get the views
			final ViewHolder holder = (ViewHolder) v.getTag();

			// Set the artist song name 
			holder.songName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
			holder.txtArtistsongNameItem.setText(holder.songName);

			// Get some basic details for the album (display as part of summary)
			holder.artistName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST));
			holder.albumName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM));
			holder.duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
			
			// Convert duration to a String
			holder.durationStr = MusicUtils.makeTimeString(m_context, holder.duration / 1000);

			// Set the text views with the summarized album data
			holder.txtArtistsongDurationItem.setText("(" + holder.durationStr + ") " + holder.albumName);
			
			// Get the ids for playback
			holder.songId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
			holder.albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
			holder.artistId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID));
			
			// Set the album art in the image view
			try {
				if (holder.imgAlbumArtThumbnail != null) {
					// Starts a load only when no load for this same song and artist is pending on
					// this view; a pending load for another row is cancelled first.
					if (cancelPotentialDownload(holder)) {
						AlbumArtAsyncTask task = new AlbumArtAsyncTask(m_context, holder);
						DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
						// The placeholder is set before execute, so the view already points at its
						// task when a later bind checks it.
						holder.imgAlbumArtThumbnail.setImageDrawable(downloadedDrawable);
			        	try {
			        		// If execute throws RejectedExecutionException, the task never runs
			        		// and the black placeholder stays until the row is bound again.
			        		task.execute(holder);
			        	} catch (RejectedExecutionException e) {
							// Do nothing, simply waiting for other tasks to complete so they can be replaced by the current visible list
			        	}
					}
				}
			} catch (Exception e) {
				if (m_ERROR) {
					Log.e("com.velbelor.mprtrial:ERROR in SimpleArtistsongsAdapter bindView", "ERROR while starting album art task = " + e.getMessage(), e);
				}
	    	}
			
	        // Add listener to handle clicks on the song options drawer pull tab
	        holder.rlArtistsongItemOptions.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                try {
					    
						if (m_INFO) {
							Log.i("com.velbelor.mprtrial:SimpleArtistsongsAdapter rlArtistsongItemOptions onClick", "Now Playing list option click detected");
						}
	                	
	                	displayOptions(v, holder);	                	
	                } 
	                catch (Exception e) {
						if (m_ERROR) {
							Log.e("com.velbelor.mprtrial:ERROR in SimpleArtistsongsAdapter rlArtistsongItemOptions onClick", e.getMessage(), e);
						}
	                }
	            }
	        });
			
			// Add listener to handle touches on the song options drawer pull tab
	        holder.rlArtistsongItemOptions.setOnTouchListener(new View.OnTouchListener() {
	            public boolean onTouch(final View v, MotionEvent e) {
	            	try {
	            		int action = e.getAction();

						if (m_INFO) {
							Log.i("com.velbelor.mprtrial:SimpleArtistsongsAdapter rlArtistsongItemOptions onTouch", "Now Playing list option touch - action = " + action);
						}

	            		// The highlight waits 75 ms after touch down; an up or cancel within that
	            		// time removes it, so a quick scroll never flashes the tab.
	            		if (action == MotionEvent.ACTION_DOWN) {
							checkSelectionTimer = new Runnable() {
			            
							public void run() {
								v.setBackgroundColor(m_selectionColor);
				            }};
					        
					        handler.postDelayed(checkSelectionTimer, 75);									
	            		} else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
	            			handler.removeCallbacks(checkSelectionTimer);
	                        // Restores the resting background: transparent for the tablet layout,
	                        // otherwise black with alpha 0x99.
	                        if (holder.layoutResource ==R.layout.artistsong_listitem_intabletimes) {
	                        	v.setBackgroundColor(Color.TRANSPARENT);
	                        } else {
	                        	v.setBackgroundColor(0x99000000);
	                        }
	            		}
				    } 
				    catch (Exception e2) {
						if (m_ERROR) {
							Log.e("com.velbelor.mprtrial:ERROR in SimpleArtistsongsAdapter rlArtistsongItemOptions onClick", e2.getMessage(), e2);
						}
				    }
	            	
	                // Returning false leaves the event unconsumed, so the click listener still
	                // receives the tap.
	                return false;
	            }
	        });
		} catch (Exception e) {
			if (m_ERROR) {
				Log.e("com.velbelor.mprtrial:ERROR in SimpleArtistsongsAdapter bindView", e.getMessage(), e);
			}

		}
	}

	/**
	 * Returns null when the holder is null, when the thumbnail holds anything but a
	 * DownloadedDrawable such as loaded art, or when the task has been collected.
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
	
	private static boolean cancelPotentialDownload(ViewHolder h) {
	    AlbumArtAsyncTask bitmapDownloaderTask = getBitmapDownloaderTask(h);

	    if (bitmapDownloaderTask != null) {
	        long bitmapSongId = bitmapDownloaderTask.songId;
	        long bitmapArtistId = bitmapDownloaderTask.artistId;
	        // Cancels when the task has not yet read its ids (still -1) or was loading another
	        // song or artist. For example, a task for song 12 on a view now bound to song 40 is
	        // cancelled, and the method returns true.
	        if ((bitmapSongId == -1 || bitmapArtistId == -1) || (bitmapSongId != h.songId || bitmapArtistId != h.artistId)) {
	            bitmapDownloaderTask.cancel(true);
	        } else {
	            // The artwork for the same song is already being loaded.
	            return false;
	        }
	    }
	    // True tells bindView to start a new load; false means the pending load already matches
	    // this row.
	    return true;
	}	
	
	// Method to change the layout resource of the adapter view
	public void setResource(int resource) {
		// Only rows inflated by later newView calls use the new layout; existing rows keep their
		// views and their holder's layoutResource.
		m_layout = resource;
	}
	
	private void displayOptions(View v, ViewHolder h) {
		if (m_INFO) {
			Log.i("com.velbelor.mprtrial:SimpleArtistsongsAdapter displayOptions", "displayOptions");
		}
		
		m_selectedHolder = h;
		
	    // Get an instance of the dialog fragment and show it
	    FragmentManager fm = ((RemixFragmentActivity)m_context).getSupportFragmentManager();
	    // Builds a title such as Artist - "Song" from the holder's names.
	    String title = h.artistName + " - \"" + h.songName + "\"";
	    ArtistsongMoreOptionsDialogFragment moreOptionsDialog = new ArtistsongMoreOptionsDialogFragment();
	    moreOptionsDialog.newInstance(m_context, title, h.songId, h.songName, h.albumName, h.artistName, h.albumId);
	    moreOptionsDialog.show(fm, "dialogfragment_moreoptions"); 
		
	}
	
    @Override
    public int getPositionForSection(int section) {
    	int returnVal = 0;
    	// The alphabet indexer takes precedence; with neither indexer, every section maps to
    	// position 0.
    	if (m_alphaIndexer != null) {
    		returnVal = m_alphaIndexer.getPositionForSection(section);
    	}
    	else if (m_yearIndexer != null) {
    		returnVal = m_yearIndexer.getPositionForSection(section);
    	}
    	else
    		returnVal = 0;
    	
        return returnVal;
    }

    @Override
    public int getSectionForPosition(int position) {
    	int returnVal = 0;
    	// Falls back to section 0 for every position when no indexer exists.
    	if (m_alphaIndexer != null) {
    		returnVal = m_alphaIndexer.getSectionForPosition(position);
    	}
    	else if (m_yearIndexer != null) {
    		returnVal = m_yearIndexer.getSectionForPosition(position);
    	}
    	else
    		returnVal = 0;
    	
        return returnVal;
    }

    @Override
    public Object[] getSections() {
    	// Returns null when no indexer exists.
    	Object[] returnVal = null;
    	if (m_alphaIndexer != null) {
    		returnVal = m_alphaIndexer.getSections();
    	}
    	else if (m_yearIndexer != null) {
    		returnVal = m_yearIndexer.getSections();
    	}
    	else
    		returnVal = null;
    	
        return returnVal;
    }

    /**
     * Reads m_artistsongSortOrderId from the context, which must be an ArtistdetailsRBFActivity.
     * Orders 0 and 1 index the TITLE column, orders 2 and 3 the YEAR column, and the other type's
     * indexer is dropped. An existing indexer of the right type is reused with the new cursor
     * unless the previous order used the opposite direction on the same key. For example, going
     * from 0 to 1 builds a new indexer with the reversed section string. A null cursor drops both
     * indexers.
     */
    public void setupAlphabetIndexer(Cursor cursor) {

    	if (cursor != null) {
            switch(((ArtistdetailsRBFActivity)m_context).m_artistsongSortOrderId) {
		    case 0: // Title (A-Z)
		    	if (m_yearIndexer != null) {
		    		m_yearIndexer.setCursor(null);
		    		m_yearIndexer = null;
		    	}
		    	
		    	if ((m_alphaIndexer == null) || (m_lastSortOrderId == 1)) {
		    		if (m_alphaIndexer != null) {
		    			m_alphaIndexer.setCursor(null);
		    			m_alphaIndexer = null;
		    		}
		    		// Section labels start with a space and the digits, then run A to Z.
		    		m_alphaIndexer = new ReversibleAlphabetIndexer(cursor, 
                            cursor.getColumnIndex(MediaStore.Audio.Media.TITLE),
                            " 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ",
                            false);
		    	} else {
		    		// The direction is unchanged, so the existing indexer is kept and given the
		    		// new cursor.
		    		m_alphaIndexer.setCursor(cursor);
		    	}
		        break;

		    case 1: // Title (Z-A)
		    	if (m_yearIndexer != null) {
		    		m_yearIndexer.setCursor(null);
		    		m_yearIndexer = null;
		    	}
		    	
		    	if ((m_alphaIndexer == null) || (m_lastSortOrderId == 0)) {
		    		if (m_alphaIndexer != null) {
		    			m_alphaIndexer.setCursor(null);
		    			m_alphaIndexer = null;
		    		}
		    		// Section labels start with a space, run Z to A, then the digits in descending
		    		// order.
		    		m_alphaIndexer = new ReversibleAlphabetIndexer(cursor, 
                            cursor.getColumnIndex(MediaStore.Audio.Media.TITLE),
                            " ZYXWVUTSRQPONMLKJIHGFEDCBA9876543210",
                            true);
		    	}
		    	else {
		    		m_alphaIndexer.setCursor(cursor);
		    	}
		        break;

		    case 2: // Year (Old to New)
		    	if (m_alphaIndexer != null) {
		    		m_alphaIndexer.setCursor(null);
		    		m_alphaIndexer = null;
		    	}
		    	
		    	// Rebuilds only when there is no year indexer or the previous order was New to
		    	// Old, since the direction is fixed at construction.
		    	if ((m_yearIndexer == null) || (m_lastSortOrderId == 3)) {
		    		if (m_yearIndexer != null) {
		    			m_yearIndexer.setCursor(null);
		    			m_yearIndexer = null;
		    		}
		    		
		    		m_yearIndexer = new ReversibleYearIndexer(cursor, cursor.getColumnIndex(MediaStore.Audio.Media.YEAR), true);
		    	}
		    	else {
		    		m_yearIndexer.setCursor(cursor);
		    	}
		        break;

		    case 3: // Year (New to Old)
		    	if (m_alphaIndexer != null) {
		    		m_alphaIndexer.setCursor(null);
		    		m_alphaIndexer = null;
		    	}
		    	
		    	// Rebuilds only when there is no year indexer or the previous order was Old to
		    	// New.
		    	if ((m_yearIndexer == null) || (m_lastSortOrderId == 2)) {
		    		if (m_yearIndexer != null) {
		    			m_yearIndexer.setCursor(null);
		    			m_yearIndexer = null;
		    		}
		    		
		    		m_yearIndexer = new ReversibleYearIndexer(cursor, cursor.getColumnIndex(MediaStore.Audio.Media.YEAR), false);
		    	}
		    	else {
		    		m_yearIndexer.setCursor(cursor);
		    	}
		    	
		        break;
            }
	        
            // If this were stored before the switch, the direction checks above would compare
            // against the new order and never rebuild on a flip.
            m_lastSortOrderId = ((ArtistdetailsRBFActivity)m_context).m_artistsongSortOrderId; // Must do this after processing the new sort order above
    	} else {
    		// Each indexer is handed a null cursor before the reference is cleared.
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
