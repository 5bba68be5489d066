/*
 * Binds composer rows from a cursor into list items, showing each composer's name and loading a
 * thumbnail and song count in the background. newView inflates the row and caches its subviews in
 * a ViewHolder. bindView fills that holder and starts an AlbumArtAsyncTask. A black
 * DownloadedDrawable placeholder in the ImageView points weakly at that task, so a recycled row
 * can find the earlier task and keep or cancel it. The options area is highlighted after a short
 * press and opens a dialog on click. SectionIndexer calls go to a ReversibleAlphabetIndexer that
 * setupAlphabetIndexer rebuilds from the hosting activity's sort order.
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
import java.util.Random;
import java.util.concurrent.RejectedExecutionException;

public class SimpleComposersAdapter extends SimpleCursorAdapter implements SectionIndexer {

	/**
	 * Static flags that gate info and error logging for every instance at once.
	 */
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;
	private Context m_context;
    /**
     * Layout inflated by newView; each holder also records the layout its row was built from.
     */
    private int m_layout;
	private ReversibleAlphabetIndexer m_alphaIndexer;
	/**
	 * Sort order used by the last setupAlphabetIndexer call with a cursor; -1 before any such
	 * call.
	 */
	private int m_lastSortOrderId = -1;
	/**
	 * Subviews are found once per inflated row. composerName is refreshed on every bind and read
	 * by the background task and the options handlers.
	 */
	static class ViewHolder {
		String composerName;
		int layoutResource;
		TextView txtComposerNameItem;
		TextView txtComposerInfoItem;
		ImageView imgAlbumArtThumbnail;
		RelativeLayout rlComposerItemContainer;
		RelativeLayout rlComposerItemOptions;
	}
	   
	/**
	 * Holder of the row whose options dialog was opened most recently.
	 */
	private ViewHolder m_selectedHolder;
	private int m_selectionColor;
	/**
	 * Created on the thread that builds the adapter and runs the delayed highlight runnable there.
	 */
	private Handler handler = new android.os.Handler();
	/**
	 * One field for all rows: it keeps only the runnable from the latest ACTION_DOWN, which a
	 * later up or cancel removes.
	 */
	private Runnable checkSelectionTimer;

	public SimpleComposersAdapter(Context context, int layout, Cursor c, String[] from,
    		int[] to, int flags, int selectionColor) {
        super(context, layout, c, from, to, flags);
    	try {
    		if (m_INFO) Log.i("com.velbelor.mprtrial:SimpleComposersAdapter constructor", "selectionColor = " + selectionColor);
    		m_context = context;
    		m_layout = layout;
	    	m_selectionColor = selectionColor;
    	} // try
    	catch (Exception e) {
        } // catch
    } // constructor
        
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Returns null if inflation or any lookup throws.
        View view = null;
    	try {
	        final LayoutInflater inflater = LayoutInflater.from(context);
	        view = inflater.inflate(m_layout, parent, false);
	        
	        ViewHolder holder = new ViewHolder();
	        // Stored so the touch handler picks the reset colour that matches this row's own
	        // layout, even after setResource changes m_layout.
	        holder.layoutResource = m_layout;
	        holder.rlComposerItemContainer = (RelativeLayout) view.findViewById(R.id.rlComposerItemContainer);
	        holder.rlComposerItemOptions = (RelativeLayout) view.findViewById(R.id.rlComposerItemOptions);
	        holder.txtComposerInfoItem = (TextView) view.findViewById(R.id.txtComposerInfoItem);
	        holder.txtComposerNameItem = (TextView) view.findViewById(R.id.txtComposerNameItem);
	        holder.imgAlbumArtThumbnail = (ImageView) view.findViewById(R.id.imgAlbumArtThumbnail);
	    	view.setTag(holder);
			
    	} // try
    	catch (Exception e) {
    		view = null;
        } // catch
	    
        return view;
    } // newView
    
    @Override
    public void bindView(View view, Context context, Cursor cursor){
    	
    	try {
	        // The tag is the ViewHolder that newView attached to this row.
	        final ViewHolder holder = (ViewHolder) view.getTag();

	        // set the composer name
	        holder.composerName = cursor.getString(cursor.getColumnIndexOrThrow("ComposerName"));
		    holder.txtComposerNameItem.setText(holder.composerName);

			try	{				        
				if (holder.imgAlbumArtThumbnail != null) {
					// A new task starts only when cancelPotentialDownload reports that no pending
					// task can be kept for this row.
					if (cancelPotentialDownload(holder)) {
						AlbumArtAsyncTask task = new AlbumArtAsyncTask(m_context, holder);
						// The placeholder is set before execute so a rebind of this ImageView
						// finds the new task through its drawable.
						DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
						holder.imgAlbumArtThumbnail.setImageDrawable(downloadedDrawable);
						try {
							// If the executor rejects the task, the row keeps the black
							// placeholder and its info text stays unchanged.
							task.execute(holder);
						} // try
						catch (RejectedExecutionException e) {
						} // catch
					} // if
				} // if
	        } //try
	        catch (Exception e) {
        		if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in SimpleComposersAdapter bindView", "ERROR while starting album art task = " + e.getMessage(), e);
	        } // catch

            // The listeners are replaced on every bind so they capture the holder for the row's
            // current composer.
            holder.rlComposerItemOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	try {
                		if (m_INFO) Log.i("com.velbelor.mprtrial:SimpleComposersAdapter rlComposerItemOptions onClick", "Now Playing list option click detected");
                		displayOptions(v, holder);
                	} // try
                	catch (Exception e) {
                		if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in SimpleComposersAdapter rlComposerItemOptions onClick", e.getMessage(), e);
                	} // catch
                } // onClick
            });		         

            holder.rlComposerItemOptions.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, MotionEvent event) {
                	try {
                		int action = event.getAction();
		                if (m_INFO) Log.i("com.velbelor.mprtrial:SimpleComposersAdapter rlComposerItemOptions onTouch", "Now Playing list option touch - action = " + action);

		                // The highlight waits 75 ms. For example, a finger lifted at 50 ms removes
		                // the pending runnable before it runs, so only the reset colour is
		                // applied.
		                if (action == MotionEvent.ACTION_DOWN) {
		                	// Apply the background color after a tap and hold for 75ms
		                	checkSelectionTimer = new Runnable() { public void run() {
		                		v.setBackgroundColor(m_selectionColor);
				            } }; // Runnable()
		                	handler.postDelayed(checkSelectionTimer, 75);
		                } // if
		                else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
		                	handler.removeCallbacks(checkSelectionTimer);
		                	// Reset colour: transparent for the large layout, translucent black
		                	// for any other layout.
		                	if (holder.layoutResource == R.layout.composers_list_item_large)
		                		v.setBackgroundColor(0x00000000);
		                	else
		                		v.setBackgroundColor(0x99000000);
		                } // else if 
                	} // try
                	catch (Exception e) {
                		if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in SimpleComposersAdapter rlComposerItemOptions onClick", e.getMessage(), e);
                	} // catch
                	// Returning false leaves the event unconsumed, so the click listener still
                	// receives onClick.
                	return false;
                } // onTouch
            }); // OnTouchListener()

    	} // try
    	catch (Exception e) {
    		if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in SimpleComposersAdapter bindView", e.getMessage(), e);    	
    	} // catch 
    } // bindView

	/**
	 * Returns true when a new task should start. That happens when the ImageView holds no live
	 * task, or when the task it holds is cancelled. A task is kept only if it has a song id other
	 * than -1 and its composerName is the same String instance as the holder's.
	 */
	private static boolean cancelPotentialDownload(ViewHolder holder) {
        boolean cancelNeeded = true;
        AlbumArtAsyncTask bitmapDownloaderTask = getBitmapDownloaderTask(holder);

        if (bitmapDownloaderTask != null)
        {
            long bitmapSongId = bitmapDownloaderTask.songId;
            String bitmapComposerName = bitmapDownloaderTask.composerName;
            if (bitmapSongId != -1 && bitmapComposerName != null && bitmapComposerName == holder.composerName)
            {
                cancelNeeded = false;
            }
            else 
            {
                // Cancels with interruption allowed; afterwards onCancelled runs instead of
                // onPostExecute.
                bitmapDownloaderTask.cancel(true);
            }
        }
        return cancelNeeded;
    } // cancelPotentialDownload

    /**
     * Returns null for a null holder, for a drawable that is not the placeholder (for example once
     * a bitmap was set), or after the weak reference was cleared.
     */
    private static AlbumArtAsyncTask getBitmapDownloaderTask(ViewHolder holder) {
           AlbumArtAsyncTask bda = null;
           if (holder != null)
           {
               Drawable drawable = holder.imgAlbumArtThumbnail.getDrawable();
               if (drawable instanceof DownloadedDrawable)
               {
                   DownloadedDrawable downloadedDrawable = (DownloadedDrawable)drawable;
                   bda = downloadedDrawable.getBitmapDownloaderTask();
               } // if
           } // if
           return bda;
    } // getBitmapDownloaderTask
    
    /**
     * Handed from the background work to onPostExecute. bm is null when no art was found or the
     * thumbnail was not visible.
     */
    public class ComposerDisplayInfo {
    	public Bitmap bm;
    	public int songCount;
    } // ComposerDisplayInfo
    
    private class AlbumArtAsyncTask extends AsyncTask<ViewHolder, Void, ComposerDisplayInfo> {
    	
    	/**
    	 * songId and composerName are read from the UI thread by cancelPotentialDownload to decide
    	 * whether this task can be kept.
    	 */
    	private long songId = -1;
	    private String composerName = null;
	    private ViewHolder holder;
	    private Context context;
	    
        /**
         * The holder passed here is replaced by params[0] in doInBackground; bindView passes the
         * same holder both ways.
         */
        public AlbumArtAsyncTask(Context _context, ViewHolder _holder) {
        	holder = _holder;
        	context = _context;
        } // constructor
 
        @Override
        protected ComposerDisplayInfo doInBackground(ViewHolder... params) {  
            
        	ComposerDisplayInfo displayInfo = null;
            
            // what should we show?
            holder = params[0];
        	songId = -1;
            // The name is captured once at the start, so a later rebind of the holder does not
            // change which composer is queried.
            composerName = 	holder.composerName;
        	SongInfo [] songIds;
	        int ix = 0;
        	try {
		        songIds = MusicUtils.getComposerSongsByName(
		        		context, composerName, null);

			    // A null or empty song list yields a null result, and onPostExecute then leaves
			    // the row untouched.
			    if (songIds == null) return displayInfo;
			    int songsCount = songIds.length;
			    if (songsCount <=0 ) return displayInfo;
	    		displayInfo = new ComposerDisplayInfo();
	    		displayInfo.songCount = songsCount;
			    
			    // A hidden thumbnail still gets its song count reported, but no artwork is loaded.
			    if (holder.imgAlbumArtThumbnail.getVisibility() != View.VISIBLE) {
			    	displayInfo.bm = null;
		    		return displayInfo;
	    		} // if

		        Bitmap bm = null;
		        // Use the album art of a randomly chosen song
		        Random generator = new Random();
		        // Index in the range 0 to songsCount-1. With 5 songs it is 0 to 4, so the picture
		        // can differ between binds.
		        ix = generator.nextInt(songsCount);
		        Uri sArtworkUri = MusicUtils.sArtworkUri;
		        // Artwork URI is the shared base URI with the chosen song's album id appended.
		        Uri uri = ContentUris.withAppendedId(sArtworkUri, songIds[ix].albumId);
		        try {
			        // First attempt: a thumbnail sized to the ImageView's current width and
			        // height. An exception is treated as no image.
			        bm = MusicUtils.getThumbnail(context, uri, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight());
		        }
		        catch (Exception ex) {
		        	bm = null;
		        }

		        try {
			        if (bm == null) {
			        	// Fallback using both the song and album ids of the chosen song.
			        	bm = MusicUtils.getArtwork(context, true, songIds[ix].songId, songIds[ix].albumId, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight(), false);
				        displayInfo.bm = bm;
			        }
			        if (bm == null) {
				        // Last fallback passes album id -1 and keeps only the song id. Exceptions
				        // here are ignored so the song count is still returned.
				        bm = MusicUtils.getArtwork(context, true, songIds[ix].songId, -1, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight());
			        } // if
		        }
		        catch (Exception e) {
		        }

	            displayInfo.bm = bm;
        	} // try
        	catch (Exception e) {
        		if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in SimpleComposersAdapter AlbumArtAsyncTask doInBackground", "ERROR while loading composer info = " + e.getMessage(), e);
        	} // catch
        	
        	return displayInfo;

        } // doInBackground
    
        @Override
        protected void onPreExecute() {
        }
    
        @Override    
        protected void onProgressUpdate(Void... progress) {
        }
        
        @Override
        protected void onPostExecute(ComposerDisplayInfo result) {
	        // Runs on the UI thread. The image is replaced only when a bitmap was found; otherwise
	        // the black placeholder remains.
	        if (result != null) {
	        	if (result.bm != null) {
	        		holder.imgAlbumArtThumbnail.setImageBitmap(result.bm);
	        	} // if
	            
	            // Zero counts never reach this point because doInBackground returns null for them.
	            // A count of 1 gives "1 song" and 3 gives "3 songs".
	            if (result.songCount != 1)
				    holder.txtComposerInfoItem.setText(result.songCount + " songs");
	            else
				    holder.txtComposerInfoItem.setText(result.songCount + " song");
	        } // if
        } // onPostExecute
        
        @Override
        protected void onCancelled() {        
        }
        
    } // AlbumArtAsyncTask

    // A custom Drawable that will be attached to the imageView while the AlbumArtAsyncTask is fetching the Album Art.
    static class DownloadedDrawable extends ColorDrawable {
        /**
         * Weak, so the placeholder drawable does not keep a finished or abandoned task alive.
         */
        private final WeakReference<AlbumArtAsyncTask> bitmapDownloaderTaskReference;

        public DownloadedDrawable(AlbumArtAsyncTask bitmapDownloaderTask) {
            // Solid black shown while the artwork loads.
            super(Color.BLACK);
            bitmapDownloaderTaskReference = new WeakReference<AlbumArtAsyncTask>(bitmapDownloaderTask);
        }

        public AlbumArtAsyncTask getBitmapDownloaderTask() {
            return bitmapDownloaderTaskReference.get();
        }
    } // DownloadedDrawable

    /**
     * Affects only views inflated later; rows already built keep the layout recorded in their
     * holder.
     */
    public void setResource(int resource) {
		if (m_INFO) Log.i("com.velbelor.mprtrial:SimpleComposersAdapter setResource","resource = " + resource);
		
		m_layout = resource;
    } // setResource        

	private void displayOptions(View v, ViewHolder holder) {
		if (m_INFO) Log.i("com.velbelor.mprtrial:SimpleComposersAdapter displayOptions","displayOptions");

		m_selectedHolder = holder;
		// The context must be a RemixFragmentActivity. Otherwise the cast throws, and the click
		// handler catches and logs the exception.
		FragmentManager fm = ((RemixFragmentActivity) m_context).getSupportFragmentManager();
		
		String title = holder.composerName;
        ComposerMoreOptionsDialogFragment moreOptionsDialog = new ComposerMoreOptionsDialogFragment();
        // The composer name serves as both the dialog title and the composer passed to the dialog.
        moreOptionsDialog.newInstance(m_context, title, holder.composerName);
        moreOptionsDialog.show(fm, "dialogfragment_moreoptions");
	} // displayOptions

	@Override
	public int getPositionForSection(int section) {

		// With no indexer, every section maps to position 0; the two methods below likewise return
		// 0 and null.
		return (m_alphaIndexer != null ? m_alphaIndexer.getPositionForSection(section) : 0);

	} // getPositionForSection - SectionIndexer interface

	@Override
	public int getSectionForPosition(int position) {

		return (m_alphaIndexer != null ? m_alphaIndexer.getSectionForPosition(position) : 0);

	} // getSectionForPosition - SectionIndexer interface

	@Override
	public Object[] getSections() {

		return (m_alphaIndexer != null ? m_alphaIndexer.getSections() : null);

	} // getSections - SectionIndexer interface
	
    /**
     * Reads the sort order from the context, which must be a ComposersRBFActivity. A null cursor
     * discards the indexer. Sort ids other than 0 and 1 leave the indexer as it is but are still
     * recorded.
     */
    public void setupAlphabetIndexer(Cursor cursor) {
        if (cursor != null) {
        	switch (((ComposersRBFActivity) m_context).m_sortOrderId ){
        	case 0 :
        		{
        			// name ascending
        			if (m_alphaIndexer != null && m_lastSortOrderId != 1) {
                		// The existing ascending indexer is reused by swapping its cursor. It is
                		// rebuilt only when none exists or the previous order was descending (1).
                		m_alphaIndexer.setCursor(cursor);
        			}
        			else {
        				if (m_alphaIndexer != null) {
        					m_alphaIndexer.setCursor(null);
                    		m_alphaIndexer = null;
        				} // if
                		// The ascending alphabet runs space, digits, then letters, and the false
                		// flag selects the normal direction.
                		m_alphaIndexer = new ReversibleAlphabetIndexer(cursor, 
                        	cursor.getColumnIndex("ComposerName"), 
                        	" 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ",
                        	false);
        			} // else
            		break;
        		} // case 0
            case 1 :
            {
            	// name descending
    			if (m_alphaIndexer != null && m_lastSortOrderId != 0) {
            		// The existing indexer is reused unless the previous order was ascending (0),
            		// which would leave it indexing the wrong direction.
            		m_alphaIndexer.setCursor(cursor);
                }
    			else {
    				if (m_alphaIndexer != null) {
    					m_alphaIndexer.setCursor(null);
                		m_alphaIndexer = null;
    				} // if
            		// The reversed alphabet with the true flag matches rows sorted by name in
            		// descending order.
            		m_alphaIndexer = new ReversibleAlphabetIndexer(cursor, 
                    	cursor.getColumnIndex("ComposerName"), 
                    	" ZYXWVUTSRQPONMLKJIHGFEDCBA9876543210",
                    	true);
    			} // else
				break;
        		} // case 1
			} // switch
			// Recorded so the next call can tell whether the direction changed and a rebuild is
			// needed.
			m_lastSortOrderId = (((ComposersRBFActivity) m_context).m_sortOrderId);
		} // if
		else {
			if (m_alphaIndexer != null) {
				// The old indexer's cursor is detached before the indexer is dropped, so the
				// SectionIndexer methods fall back to their defaults.
				m_alphaIndexer.setCursor(null);
        		m_alphaIndexer = null;
			} // if
        } // else
    } // setupAlphabetIndexer

} // class SimpleComposersAdapter
