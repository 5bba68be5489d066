/*
 * Turns a cursor of artist rows into list items showing the name, a track and album count, and a
 * thumbnail, and also acts as the list's SectionIndexer for fast scrolling. newView inflates the
 * current layout and caches child views in a ViewHolder stored as the view's tag. bindView fills
 * that holder from the cursor, starts an AlbumArtAsyncTask whose handle lives in a placeholder
 * DownloadedDrawable on the thumbnail, and wires the options area's touch and click listeners.
 * Section queries go to whichever of two indexers setupAlphabetIndexer built for the host
 * activity's sort order. The context must be an ArtistsRBFActivity for indexing and a
 * RemixFragmentActivity for the options dialog.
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

public class SimpleArtistsAdapter extends SimpleCursorAdapter implements SectionIndexer
{
	/**
	 * Logging switches checked before every Log.i and Log.e call in this class.
	 */
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;
	
	//Alphabet indexers
	private ReversibleAlphabetIndexer m_alphaIndexer;

	/**
	 * After setupAlphabetIndexer at most one of this and the alphabet indexer is non-null; the
	 * section methods try the alphabet one first.
	 */
	private ReversibleIntegerIndexer m_integerIndexer;

	/**
	 * Background colour the options area gets while it is pressed.
	 */
	private int m_selectionColor;
	/**
	 * Layout inflated by newView; setResource changes it only for views created afterwards.
	 */
	private int m_layout;
	
	private ViewHolder m_selectedHolder;
	
	/**
	 * Cast to activity types in displayOptions and setupAlphabetIndexer, so it must be the hosting
	 * activity.
	 */
	private Context m_context;
	
	// Animation handler
    private Handler handler = new Handler();
	/**
	 * Pending runnable that paints the pressed colour; one field shared by all rows and replaced
	 * on every ACTION_DOWN.
	 */
	private Runnable checkSelectionTimer;
	
	/**
	 * Sort order from the last setupAlphabetIndexer call with a non-null cursor, -1 before that;
	 * decides whether an existing indexer can be rebound or must be rebuilt.
	 */
	private int m_lastSortOrderId = -1;
	
	/**
	 * Largest per-artist track count, fetched on the first numeric sort and reused afterwards; -1
	 * means not fetched yet.
	 */
	private int m_maxNumTracks = -1;

	public SimpleArtistsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, 
			int selectionColor) 
	{
		super(context, layout, c, from, to, flags);
		try
		{
			if(m_INFO)
	    	{
		    	Log.i("com.velbelor.mprtrial:SimpleArtistsAdapter constructor", "selectionColor = " + selectionColor);
	    	}
			m_context = context;
			m_layout = layout;
			m_selectionColor = selectionColor;
		} 
		catch(Exception e)
		{
			
		}
	}// SimpleArtistsAdapter constructor
	
	/**
	 * Inflates m_layout rather than the constructor's layout argument, so a later setResource
	 * affects new rows. The ViewHolder tag spares bindView repeated findViewById calls. Returns
	 * null if inflation or lookup throws.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) 
	{		
	    try
	    {
			LayoutInflater views = LayoutInflater.from(context);
			View currentView = views.inflate(this.m_layout, parent, false);
			final ViewHolder holder = new ViewHolder();

		    // Recorded per row so the touch listener restores the resting colour that matches the
		    // layout this view was built from, even after setResource.
		    holder.layoutResource = this.m_layout;
		    holder.rlArtistItemContainer = (RelativeLayout) currentView.findViewById(R.id.rlArtistItemContainer);
		    holder.rlArtistItemOptions = (RelativeLayout) currentView.findViewById(R.id.rlArtistItemOptions);
	    	holder.txtArtistInfoItem = (TextView) currentView.findViewById(R.id.txtArtistInfoItem);
	    	holder.txtArtistNameItem = (TextView) currentView.findViewById(R.id.txtArtistNameItem);
		    holder.imgAlbumArtThumbnail = (ImageView) currentView.findViewById(R.id.imgAlbumArtThumbnail);
			currentView.setTag(holder);
			
			return currentView;
	    } 
	    catch(Exception e)
	    {
	    	return null;
	    }
	}// newView
	
	/**
	 * Recycled views arrive with a holder from newView; every holder field is overwritten from the
	 * current row, and both listeners are replaced on each bind so they capture this holder.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) 
	{
		try
		{
		    final ViewHolder holder = (ViewHolder) view.getTag();
		    
		    // Bind artist name
		    int artistNameColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
			// cancelPotentialDownload compares this name with the one cached by a running task.
			holder.artistName = cursor.getString(artistNameColumn);
		    holder.txtArtistNameItem.setText(holder.artistName);
 
		    // Set artist album and track count
		    int numberOfAlbumsColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS);
		    holder.numberOfAlbums = cursor.getString(numberOfAlbumsColumn);
		    int numberOfTracksColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_TRACKS);
		    holder.numberOfTracks = cursor.getString(numberOfTracksColumn);
		    // A row with 12 tracks and 3 albums shows "12 songs, 3 albums"; both counts are read
		    // as strings.
		    holder.txtArtistInfoItem.setText(holder.numberOfTracks + " songs, " + holder.numberOfAlbums + " albums");
		    
		    // Store artist id in holder so we can quickly access it in onClick
		    int artistIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID);
		    // Passed on to the options dialog by displayOptions.
		    holder.artistId = cursor.getLong(artistIdColumn);
		    
		    // album art
		    try 
			{
				// cancelPotentialDownload returns false when a task for the same artist is still
				// attached, so a new task is started only when none is running or the old one was
				// cancelled.
				if (holder.imgAlbumArtThumbnail != null) 
				{
					// Only start a new task if no matching one is running for this view
					if (cancelPotentialDownload(holder)) 
					{
						// Create an async task
						AlbumArtAsyncTask task = new AlbumArtAsyncTask(m_context, holder);
                        // The black placeholder holds a weak reference to the task, so a later
                        // bind of this view can find and cancel it through
                        // getBitmapDownloaderTask.
                        DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
                        holder.imgAlbumArtThumbnail.setImageDrawable(downloadedDrawable);
                        try
                        {
                        	// If the executor rejects the task, the black placeholder stays on the
                        	// thumbnail.
                        	task.execute(holder);
                        } 
                        catch(RejectedExecutionException e)
                        {
                        	
                        }
                    }// if
                }// if
            } 
            catch (Exception e) 
            {
                if(m_ERROR)
				{
					Log.e("com.velbelor.mprtrial:ERROR in SimpleArtistsAdapter bindView", 
							"ERROR while starting album art task = " + e.getMessage(),
			    			e);
				}
            }
            
            // Add item click listener
            holder.rlArtistItemOptions.setOnClickListener(new View.OnClickListener() 
            {
    			@Override
    			public void onClick(View v) 
    			{
    				try
    				{
    					if(m_INFO)
    	    			{
    	    				Log.i("com.velbelor.mprtrial:SimpleArtistsAdapter rlArtistItemOptions onClick", "Now Playing list option click detected");
    				    }   				
    					displayOptions(v, holder);
    				}
    				catch(Exception e)
    				{
    					if(m_ERROR)
    					{
    						Log.e("com.velbelor.mprtrial:ERROR in SimpleArtistsAdapter rlArtistItemOptions onClick", 
        		    				e.getMessage(),
        		    				e);
    					}
    				}
    			}
    		});// rlArtistItemOptions.setOnClickListener
            
            // Add item touch listener
            holder.rlArtistItemOptions.setOnTouchListener(new View.OnTouchListener() 
            {
    			@Override
    			public boolean onTouch(View v, MotionEvent event) 
    			{
    				// The method always returns false, leaving the event unconsumed, so the click
    				// listener still receives the tap that ends with ACTION_UP.
    				try
    				{
    					int action = event.getAction();
    					if(m_INFO)
    	    			{
    	    				Log.i("com.velbelor.mprtrial:SimpleArtistsAdapter rlArtistItemOptions onTouch", 
    	    						"Now Playing list option touch - action = " + action);
    				    }
    					
    					// Delaying the colour by 75 ms lets a touch that quickly turns into a
    					// scroll, ending in ACTION_CANCEL, remove the runnable before it paints.
    					if(action == MotionEvent.ACTION_DOWN)
    					{
    						// Apply the selection color after a short delay
    	    				checkSelectionTimer = new Runnable() 
    	    				{
    	    				    public void run() 
    	    				    {
    	    				    	v.setBackgroundColor(m_selectionColor);
    	    				    } 
    	    				};
    	    				handler.postDelayed(checkSelectionTimer, 75);
    					}
    					else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
    					{
    						// If the runnable has not run yet, removing it means the press colour
    						// never shows. Otherwise the resting colour is restored: transparent
    						// for listitem_artist_lcf, and translucent black with alpha 0x99 for
    						// any other layout.
    						handler.removeCallbacks(checkSelectionTimer);
    						// Remove color
    						if(holder.layoutResource ==  R.layout.listitem_artist_lcf)
    						{
    							v.setBackgroundColor(Color.TRANSPARENT);
    						}
    						else
    						{
    							v.setBackgroundColor(0x99000000);
    						}
    						
    					}
    				}
    				catch(Exception e)
    				{
    					if(m_ERROR)
    					{
    						Log.e("com.velbelor.mprtrial:ERROR in SimpleArtistsAdapter rlArtistItemOptions onClick", 
        		    				e.getMessage(),
        		    				e);
    					}
    				}
    				
    				// Don't consume the event
					return false;
    			}
    		});
	    }
	    catch(Exception e)
	    {
	    	if(m_ERROR)
			{
	    		Log.e("com.velbelor.mprtrial:ERROR in SimpleArtistsAdapter bindView", 
						e.getMessage(),
		    			e);
			}
	    }
	}// bindView
	
	/**
	 * Solid black placeholder that marks which task owns an ImageView. The weak reference does not
	 * keep the task alive; once it is collected, getBitmapDownloaderTask returns null.
	 */
	static class DownloadedDrawable extends ColorDrawable 
    {
        private final WeakReference<AlbumArtAsyncTask> bitmapDownloaderTaskReference;

        public DownloadedDrawable(AlbumArtAsyncTask bitmapDownloaderTask) 
        {
            super(Color.BLACK);
            bitmapDownloaderTaskReference = new
            		WeakReference<AlbumArtAsyncTask>(bitmapDownloaderTask);
        }

        public AlbumArtAsyncTask getBitmapDownloaderTask() 
        {
            return bitmapDownloaderTaskReference.get();
        }
    }// DownloadedDrawable
	
    /**
     * Returns null when the holder is null, the thumbnail's drawable is not a placeholder (for
     * example after onPostExecute set a bitmap), or the task was collected. Reads
     * imgAlbumArtThumbnail without a null check.
     */
    private static AlbumArtAsyncTask getBitmapDownloaderTask(ViewHolder holder) 
    {
	    if (holder != null) 
	    {
	    	Drawable drawable = holder.imgAlbumArtThumbnail.getDrawable();
	        if (drawable instanceof DownloadedDrawable) 
	        {
	            DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
	            return downloadedDrawable.getBitmapDownloaderTask();
	        }
	    }
	    return null;
	}// getBitmapDownloaderTask

	/*
	* Returns true if the current task has been canceled or if there
	* was no task in progress on this image view.
	* Returns false if the task in progress deals with the same artist. The
	* task is not stopped in that case.
	*/
	private static boolean cancelPotentialDownload(ViewHolder holder)
	{
	    // The attached task is cancelled and true returned when its songId is -1, its artistName
	    // is null, or that name differs from the holder's. Otherwise it keeps running and false is
	    // returned.
	    AlbumArtAsyncTask bitmapDownloaderTask = getBitmapDownloaderTask(holder);

	    boolean cancelTrigger;
	    if (bitmapDownloaderTask != null) 
	    {
	        long bitmapSongId = bitmapDownloaderTask.songId;
	        String bitmapArtistName = bitmapDownloaderTask.artistName;
	        if ((bitmapSongId == -1) || (bitmapArtistName == null) ||
	            (bitmapArtistName != holder.artistName)) 
	        {
	        	// cancel(true) may interrupt doInBackground, and AsyncTask then calls onCancelled
	        	// instead of onPostExecute, so a stale bitmap is not set on the view.
	        	bitmapDownloaderTask.cancel(true);
	        	cancelTrigger = true;
	        } 
	        else 
	        {
	            // The same artist is already being loaded. 
	        	cancelTrigger = false;
	        }
	    } 
	    else 
	    {
	        // No task associated with the ImageView
	    	cancelTrigger = true;
	    }
	    return cancelTrigger;
	}
	
	/**
	 * Per-row cache of child views plus the row's data, stored as the view's tag and shared with
	 * that row's listeners and album-art task.
	 */
	static class ViewHolder 
	{
		RelativeLayout rlArtistItemContainer;
  	    RelativeLayout rlArtistItemOptions;
		TextView txtArtistNameItem;
	    TextView txtArtistInfoItem;
	    ImageView imgAlbumArtThumbnail;
	    String artistName;
	    long artistId;
	    String numberOfAlbums;
	    String numberOfTracks;
		
		int layoutResource;
	}// ViewHolder
	
	/*
     * Load album art in the background
     */
    private class AlbumArtAsyncTask extends AsyncTask<ViewHolder, Void, Bitmap> 
    {   
   	 
    	/**
    	 * Used for the MusicUtils lookups made on the background thread.
    	 */
    	private Context context;

   	 	// Where to display the art
   	 	private ViewHolder holder;
   	 	
    	// Cached for quick retrieval
    	private long songId = -1;
    	/**
    	 * Set at the start of doInBackground and read on the UI thread by cancelPotentialDownload
    	 * to decide whether this task can keep running.
    	 */
    	private String artistName = null;
    	
    	/**
    	 * The holder is also passed to execute, and doInBackground replaces this copy with that
    	 * argument.
    	 */
    	public AlbumArtAsyncTask(Context context, ViewHolder holder) 
    	{
        	this.holder = holder;
        	this.context = context;
        }

        @Override
        protected void onPreExecute() 
        {
        }// onPreExecute
        
        @Override
        protected Bitmap doInBackground(ViewHolder... params) 
        {
        	Bitmap bm = null;
        
        	// bindView passes the same holder to the constructor and to execute, so this
        	// reassignment keeps the same target.
        	holder = params[0];
        	songId = -1;
        	artistName = holder.artistName;
			try
			{
				// A null or empty id array leaves bm null, so onPostExecute draws nothing and the
				// placeholder stays.
				long[] audioIds = MusicUtils.getArtistAlbumId(context, artistName);
				if(audioIds != null && audioIds.length > 0)
				{
					Random generator = new Random();
		        	// One id is chosen at random, so rebinding the same artist can show different
		        	// art; with 4 ids, rn is 0, 1, 2 or 3.
		        	int rn = generator.nextInt(audioIds.length);
					Uri sArtworkUri = MusicUtils.sArtworkUri;
				
	        		Uri uri = ContentUris.withAppendedId(sArtworkUri, audioIds[rn]);
            	
				
					try 
					{
						// Uses the ImageView's current size; getWidth and getHeight are 0 for a
						// view that has not been laid out yet.
						bm = MusicUtils.getThumbnail(
							this.context, 
							uri, 
	            			holder.imgAlbumArtThumbnail.getWidth(),
	            			holder.imgAlbumArtThumbnail.getHeight());
					} 
					catch (Exception e) 
					{}
				
					if(bm == null)
					{
						// Second attempt with getArtwork for the same id, made when getThumbnail
						// returned null or threw.
						bm = MusicUtils.getArtwork(
							this.context, 
		            		true, 
		            		-1, 
		            		audioIds[rn], 
		            		holder.imgAlbumArtThumbnail.getWidth(), 
		            		holder.imgAlbumArtThumbnail.getHeight(),
		            		true);
					}
				}
			}
			catch (Exception e) 
			{
			}
        	
            return bm;
        }// doInBackground
 
        @Override
        protected void onProgressUpdate(Void... values) 
        {
        }// onProgressUpdate

        @Override
        protected void onPostExecute(Bitmap result)
        {
			// A null result keeps the black placeholder. Setting a bitmap replaces the
			// DownloadedDrawable, which detaches this task from the view.
			if(result != null)
			{
				holder.imgAlbumArtThumbnail.setImageBitmap(result);
        	}
        }// onPostExecute
        
        @Override
        protected void onCancelled()
        {
        }// onCancelled
    }// AlbumArtAsyncTask
    
    /**
     * Views that already exist keep their old layout and layoutResource; only views inflated
     * afterwards use the new one.
     */
    public void setResource (int resource)
    {
    	if(m_INFO)
    	{
    		Log.i("com.velbelor.mprtrial:SimpleArtistsAdapter setResource", 
    				"resource = " + resource);
    	}
    	
    	m_layout = resource;
    }// setResource
    
    private void displayOptions(View v, final ViewHolder holder) 
    {
    	if(m_INFO)
    	{
    		Log.i("com.velbelor.mprtrial:SimpleArtistsAdapter displayOptions", 
    				"displayOptions");
    	}
    	
    	// Remembers which row opened the options dialog.
    	m_selectedHolder = holder;
    	
    	// If m_context is not a RemixFragmentActivity this cast throws, and the click listener
    	// logs the exception.
    	FragmentManager fm = ((RemixFragmentActivity)m_context).getSupportFragmentManager();
    	
		String title = holder.artistName;
    	
		ArtistMoreOptionsDialogFragment moreOptionsDialog = new ArtistMoreOptionsDialogFragment();
		// The artist name is passed both as the dialog title and as the artist argument.
		moreOptionsDialog.newInstance(m_context, title, holder.artistId, holder.artistName);
    	moreOptionsDialog.show(fm, "dialogfragment_moreoptions");
	}// displayOptions(View v)
    
	/**
	 * Delegates to whichever indexer exists; with neither, every section maps to position 0.
	 */
	@Override
	public int getPositionForSection(int section) 
	{
		if (m_alphaIndexer != null) 
		{
			return m_alphaIndexer.getPositionForSection(section);
		} 
		else if (m_integerIndexer != null) 
		{
			return m_integerIndexer.getPositionForSection(section);
		} 
		else 
		{
			return 0;
		}
	}
	
	@Override
	public int getSectionForPosition(int position) 
	{
		if (m_alphaIndexer != null) 
		{
			return m_alphaIndexer.getSectionForPosition(position);
		} 
		else if (m_integerIndexer != null) 
		{
			return m_integerIndexer.getSectionForPosition(position);
		} 
		else 
		{
			return 0;
		}// if
	}// getSectionForPosition
	
	/**
	 * Returns null when no indexer has been set up.
	 */
	@Override 
	public Object[] getSections() 
	{
		if (m_alphaIndexer != null) 
		{
			return m_alphaIndexer.getSections();
		}
		else if (m_integerIndexer != null) 
		{
			return m_integerIndexer.getSections();
		}
		else 
		{
			return null;
		}// if
	}// getSections
	
	/**
	 * Call with each new cursor. It reads m_sortOrderId from the host activity: 0 and 1 build
	 * letter indexers in A-Z and Z-A order, 2 and 3 build track-count indexers in descending and
	 * ascending order, and a null cursor drops both.
	 */
	public void setupAlphabetIndexer(Cursor c)
	{
		if(c != null)
		{
			// Setup our alphabet indexer
			int sortOrderId = ((ArtistsRBFActivity)m_context).m_sortOrderId;
			
			switch(sortOrderId)
			{
				case 0: // A-Z
				{
					// Remove other indexer
					if(m_integerIndexer != null)
					{
						// The indexer of the other kind is detached from its cursor with
						// setCursor(null) and dropped before this order's indexer is prepared.
						m_integerIndexer.setCursor(null);
						m_integerIndexer = null;
					}
					
					// See if we can reuse existing indexer
					if(m_alphaIndexer != null && m_lastSortOrderId != 1)
					{
						m_alphaIndexer.setCursor(c);
					}
					else
					{
						if(m_alphaIndexer != null)
						{
							m_alphaIndexer.setCursor(null);
							m_alphaIndexer = null;
						}
						// Rebuilt when none exists or the previous order was 1, whose section
						// string runs the other way; switching from 1 to 0 lands here. Sections
						// are a space, then the digits, then the letters.
						m_alphaIndexer = new ReversibleAlphabetIndexer(
								c, 
								c.getColumnIndex(MediaStore.Audio.Media.ARTIST), 
								" 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ", 
								false);
					}
					
					
					break;
				}// case 0
				case 1: // Z-A
				{
					// Remove other indexer
					if(m_integerIndexer != null)
					{
						m_integerIndexer.setCursor(null);
						m_integerIndexer = null;						
					}
					
					// See if we can reuse existing indexer
					if(m_alphaIndexer != null && m_lastSortOrderId != 0)
					{
						m_alphaIndexer.setCursor(c);
					}
					else
					{
						if(m_alphaIndexer != null)
						{
							m_alphaIndexer.setCursor(null);
							m_alphaIndexer = null;
						}
						// Mirror of case 0: a reversed section string with the reverse flag set,
						// rebuilt when none exists or the previous order was 0.
						m_alphaIndexer = new ReversibleAlphabetIndexer(
								c, 
								c.getColumnIndex(MediaStore.Audio.Media.ARTIST), 
								" ZYXWVUTSRQPONMLKJIHGFEDCBA9876543210", 
								true);
					}
					
					break;
				}// case 1
				case 2: // Descending
				{
					// Remove other indexer
					if(m_alphaIndexer != null)
					{
						m_alphaIndexer.setCursor(null);
						m_alphaIndexer = null;						
					}
					
					// The maximum track count is looked up only once and then reused for every
					// later numeric sort, including after the cursor changes.
					if(m_maxNumTracks < 0)
					{
						// Get max num tracks
                    	m_maxNumTracks = MusicUtils.getArtistMostTracks(m_context);				
					}
					
					// See if we can reuse existing indexer
					if(m_integerIndexer != null && m_lastSortOrderId != 3)
					{
						m_integerIndexer.setCursor(c);
					}
					else
					{
						if(m_integerIndexer != null)
						{
							m_integerIndexer.setCursor(null);
							m_integerIndexer = null;	
						}
						// Indexes the NUMBER_OF_TRACKS column with the cached maximum; the true
						// flag goes with the descending order. It is rebuilt when none exists or
						// the previous order was 3.
						m_integerIndexer = new ReversibleIntegerIndexer(
								c, 
								c.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS),
								m_maxNumTracks, 
								true);
					}
					break;
				}// case 2
				case 3: // Ascending
				{
					// Remove other indexer
					if(m_alphaIndexer != null)
					{
						m_alphaIndexer.setCursor(null);
						m_alphaIndexer = null;						
					}
					
					if(m_maxNumTracks < 0)
					{
						// Get max num tracks
                    	m_maxNumTracks = MusicUtils.getArtistMostTracks(m_context);	
					}
					
					// See if we can reuse existing indexer
					if(m_integerIndexer != null && m_lastSortOrderId != 2)
					{
						m_integerIndexer.setCursor(c);
					}
					else
					{
						if(m_integerIndexer != null)
						{
							m_integerIndexer.setCursor(null);
							m_integerIndexer = null;
						}
						// Same column and maximum as case 2, but with the flag false for the
						// ascending order; it is rebuilt when none exists or the previous order
						// was 2.
						m_integerIndexer = new ReversibleIntegerIndexer(
								c, 
								c.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS),
								m_maxNumTracks, 
								false);
					}
					break;
				}// case 3
			}// switch sort order id
			
			// Recorded even for an order id outside 0 to 3, which leaves both indexers unchanged.
			m_lastSortOrderId = ((ArtistsRBFActivity)m_context).m_sortOrderId;
		}// if cursor isn't null
		else
		{
			// With no cursor both indexers are discarded, so the section methods return 0, 0 and
			// null.
			if(m_alphaIndexer != null)
			{
				m_alphaIndexer.setCursor(null);
				m_alphaIndexer = null;
			}
			if(m_integerIndexer != null)
			{
				m_integerIndexer.setCursor(null);
				m_integerIndexer = null;
			}
		}
	}// setupAlphabetIndexer
}// SimpleArtistsAdapter
