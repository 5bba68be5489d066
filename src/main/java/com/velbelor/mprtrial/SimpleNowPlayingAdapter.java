/*
 * Binds now-playing cursor rows to list items showing title, artist and album, an optional drag
 * handle, an optional album-art thumbnail, a now-playing indicator and an options gear. newView
 * caches the child views in a ViewHolder tag, and bindView fills the holder from the cursor and
 * sets up the row. Thumbnails load in an AlbumArtAsyncTask; a black DownloadedDrawable placeholder
 * keeps a weak reference to it so cancelPotentialDownload can keep a task already loading the same
 * song and album, or cancel a stale one when the view is recycled. Pressing the gear posts a
 * delayed highlight through the shared handler, and a click opens
 * NowPlayingMoreOptionsDialogFragment. The context must be an Activity, and a
 * RemixFragmentActivity for the handle, indicator and options.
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
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionException;

// Flags and variables beginning with "m_" are data members
public class SimpleNowPlayingAdapter extends SimpleCursorAdapter 
{ 
	/**
	 * Gates the info logs in this class; static, so shared by all instances.
	 */
	static private boolean m_INFO = true;
	static private boolean m_ERROR = true;
	private Context m_context;
	private int m_layout;
	/**
	 * Background color painted on the gear area 75 ms after a press begins.
	 */
	private int m_selectionColor;
	/**
	 * Chooses the artwork lookup in doInBackground: true tries album art first, false uses only
	 * the song's own artwork.
	 */
	private boolean m_albumArtAlbumSource;

	public SimpleNowPlayingAdapter(Context context, int layout,
			Cursor cursor, String[] from, int[] to, int flags, int selectionColor) {
		super(context, layout, cursor, from, to, flags);
		try {
			if (m_INFO) {
				Log.i("com.velbelor.mprtrial:SimpleNowPlayingAdapter constructor",
						"selectionColor = " + selectionColor);
			}

			// These fields are assigned before the casts below, so if the context is not an
			// Activity or its application is not MusicPlayerRemix the adapter still works, and
			// m_albumArtAlbumSource keeps its default false, selecting song-only artwork.
			m_context = context;
			m_layout = layout;
			m_selectionColor = selectionColor;
			// Read the album art source (album or track) from the preferences
			m_albumArtAlbumSource = ((MusicPlayerRemix) ((Activity) m_context)
					.getApplication()).m_prefs.getBoolean(
					"albumArtAlbumSource", true);
		} catch (Exception e) {
			if (m_ERROR) {
				Log.e("com.velbelor.mprtrial:ERROR in "
						+ m_context.getClass().getSimpleName()
						+ " SimpleNowPlayingAdapter", e.getMessage(), e);
			}
		}
	}

	// The newView method is used to inflate the layout resource if the convertView is null.
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) 
	{
		View view = null;
		try
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(m_layout, parent, false);

			ViewHolder holder = new ViewHolder();
			holder.layoutResource = m_layout;
			// A view id missing from the layout leaves its field null; bindView null-checks the
			// handle, thumbnail and indicator, but not the texts or the options area.
			holder.rlSongArtistAlbum = (RelativeLayout) view.findViewById(R.id.rlSongArtistAlbum);
			holder.rlNowPlayingItemOptions = (RelativeLayout) view.findViewById(R.id.rlNowPlayingItemOptions);
			holder.txtNowPlayingSongName = (TextView) view.findViewById(R.id.txtNowPlayingSongName);
			holder.txtNowPlayingArtistAlbum = (TextView) view.findViewById(R.id.txtNowPlayingArtistAlbum);
			holder.imgAlbumArtThumbnail = (ImageView) view.findViewById(R.id.imgAlbumArtThumbnail);
			holder.imgDragHandle = (ImageView) view.findViewById(R.id.imgDragHandle);
			holder.rlNowPlayingIndicator = (RelativeLayout) view.findViewById(R.id.rlNowPlayingIndicator);

			view.setTag(holder);				
		}
		catch (Exception e)
		{
			if (m_ERROR)
			{			
				Log.e("com.velbelor.mprtrial:ERROR in " + m_context.getClass().getSimpleName() + " newView", e.getMessage(), e);
			}
			// On any failure the caller receives null instead of a half-built view.
			view = null;
		}
        return view;
    }

	@Override
	public void bindView(View view, Context context, Cursor cursor) 
	{
		try {
			ViewHolder holder = (ViewHolder) view.getTag();

			// Update the holder information.
			holder.sortOrder = cursor.getLong(cursor.getColumnIndexOrThrow("NowplayingSortOrder"));
			holder.songName = cursor.getString(cursor.getColumnIndexOrThrow("title"));
			holder.txtNowPlayingSongName.setText(holder.songName);
			holder.txtNowPlayingSongName.setTag("listItemTitle");
			holder.txtNowPlayingSongName.setTextColor(0xFF303030);
			holder.artistName = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
			holder.albumName = cursor.getString(cursor.getColumnIndexOrThrow("album"));
			// E.g. artist "Artist" and album "Album" give "Artist - Album"; a null value is
			// printed as "null".
			String artistAlbum = holder.artistName + " - " + holder.albumName;
			holder.txtNowPlayingArtistAlbum.setText(artistAlbum);
			holder.txtNowPlayingArtistAlbum.setTag("listItemSubtitle");
			holder.txtNowPlayingArtistAlbum.setTextColor(0xFF505050);
			holder.songId = cursor.getLong(cursor.getColumnIndexOrThrow("NowPlayingSongId"));
			holder.albumId = cursor.getLong(cursor.getColumnIndexOrThrow("album_id"));
			holder.artistId = cursor.getLong(cursor.getColumnIndexOrThrow("artist_id"));

			// If there's a drag image, set the drag handle imageview
			// background correctly.
			if (holder.imgDragHandle != null) 
			{
				// Handle without thumbnail shows the handle with zero text padding; handle plus
				// thumbnail hides the handle and pads 10 pixels; no handle also pads 10 pixels.
				if (holder.imgAlbumArtThumbnail == null)
				{
					holder.txtNowPlayingSongName.setPadding(0, 0, 0, 0);
					holder.txtNowPlayingArtistAlbum.setPadding(0, 0, 0, 0);

					// Without a bound service the row cannot be compared to the queue, so it gets
					// the plain handle background.
					if (((RemixFragmentActivity) m_context).mService != null)
					{ 
						try
						{
							// E.g. queue position 3 and a row sort order of 3 give the indicator
							// drawable; any other sort order gets the plain handle.
							if (((RemixFragmentActivity) m_context).mService.getQueuePosition() == holder.sortOrder)
							{
								holder.imgDragHandle.setBackgroundResource(R.drawable.taglist_indicator);
							}
							else
							{
								holder.imgDragHandle.setBackgroundResource(R.drawable.taglist_handle);
							}
						}
						catch (Exception e)
						{
							if (m_ERROR)
							{			
								Log.e("com.velbelor.mprtrial:ERROR in SimpleNowPlayingAdapter bindView #1", e.getMessage(), e);
							}
						}
	
					}
					else
					{
						holder.imgDragHandle.setBackgroundResource(R.drawable.taglist_handle);
					}
	
					holder.imgDragHandle.setVisibility(View.VISIBLE);					
				}
				else
				{
					holder.imgDragHandle.setVisibility(View.GONE);					
					holder.txtNowPlayingSongName.setPadding(10, 0, 0, 0);
					holder.txtNowPlayingArtistAlbum.setPadding(10, 0, 0, 0);
				}
			}
			else
			{
				holder.txtNowPlayingSongName.setPadding(10, 0, 0, 0);
				holder.txtNowPlayingArtistAlbum.setPadding(10, 0, 0, 0);
			}

			if (holder.imgAlbumArtThumbnail != null) 
			{	
				// Returns false only when a live task for the same song and album is already
				// attached, so a rebind of the same row does not start a second load.
				if (cancelPotentialDownload(holder))
				{
					// The placeholder goes on the view before execute so a later bind of this
					// recycled view finds the task through getBitmapDownloaderTask.
					AlbumArtAsyncTask task = new AlbumArtAsyncTask(m_context, holder);
					DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
					holder.imgAlbumArtThumbnail.setImageDrawable(downloadedDrawable);

					try
					{
						// A rejected execution is ignored and leaves the black placeholder; the
						// unstarted task still has ids of -1, so the next bind cancels and
						// replaces it.
						task.execute(holder);
					} 
					catch (RejectedExecutionException r)
					{ }
				}
				
	            // Only checked when the layout has a thumbnail; any exception, such as from a
	            // missing service, is logged and leaves the indicator's visibility as it was.
	            if (holder.rlNowPlayingIndicator != null)
	            {
	            	try
	            	{
	            		if (((RemixFragmentActivity) m_context).mService.getAudioId() == holder.songId)
	            		{
	            			holder.rlNowPlayingIndicator.setVisibility(RelativeLayout.VISIBLE);
	            		}
	            		else
	            		{
	            			holder.rlNowPlayingIndicator.setVisibility(RelativeLayout.INVISIBLE);
	            		}
	            	}
	            	catch (Exception e)
	    			{
	    				if (m_ERROR)
	    				{			
	    					Log.e("com.velbelor.mprtrial:ERROR in SimpleNowPlayingAdapter bindView #2", e.getMessage(), e);
	    				}
	    			}
	
	            }
			}
			
			// Handler to present gear icon more options menu
			holder.rlNowPlayingItemOptions.setOnClickListener(new View.OnClickListener()
			{
				// Reads the holder when clicked, so the dialog describes whatever row this view is
				// bound to at that moment.
				public void onClick(View v) 
				{
		    		try
		    		{
		        		if(m_INFO)
		        		{			
		        			Log.i("com.velbelor.mprtrial:SimpleNowPlayingAdapter rlNowPlayingItemOptions onClick", "Now Playing list option click detected");
		        		}
		        		displayOptions(v, holder);
		    		}
		    		catch (Exception e)
		    		{
		    			if (m_ERROR)
		    			{			
		    				Log.e("com.velbelor.mprtrial:ERROR in SimpleNowPlayingAdapter rlNowPlayingItemOptions onClick", e.getMessage(), e);
		    			}
		    		}
				}
			});

			// Handler to change the selection color of the gear icon
			holder.rlNowPlayingItemOptions.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch (final View v, MotionEvent event) 
				{
		    		try
		    		{
		    	        int action = event.getAction();

		        		if(m_INFO)
		        		{			
		        			Log.i("com.velbelor.mprtrial:SimpleNowPlayingAdapter rlNowPlayingItemOptions onTouch", "Now Playing list option touch - action = " + action);
		        		}

		    	        if (action == MotionEvent.ACTION_DOWN)
		    	        {
		                    // The runnable lives in a single field shared by every row, so each
		                    // ACTION_DOWN replaces it and a later UP can remove only the latest
		                    // pending highlight.
		                    checkSelectionTimer = new Runnable() 
		                    {
		                        public void run() 
		                        {
		                        	v.setBackgroundColor(m_selectionColor);
		                        }
		                    };
		        	        // highlight the view after a short delay unless the touch ends first
		                    handler.postDelayed(checkSelectionTimer, 75);
		    	        } 
		    	        else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
		    	        {
		    	            // remove the pending highlight if the up event happens before
		                    // that 
		                    handler.removeCallbacks(checkSelectionTimer);
		                    // restore the view; set it unpressed
		        	        v.setBackgroundColor(0x00000000);
		    	        }
		    		}
		    		catch (Exception e)
		    		{
		    			if (m_ERROR)
		    			{			
		    				Log.e("com.velbelor.mprtrial:ERROR in SimpleNowPlayingAdapter rlNowPlayingItemOptions onClick", e.getMessage(), e);
		    			}
		    		}
					// Returning false leaves the event unconsumed, so the click listener still
					// receives the tap and opens the options.
					return false;
				}
			});
	
		}
		catch (Exception e)
		{
			if (m_ERROR)
			{			
				Log.e("com.velbelor.mprtrial:ERROR in " + m_context.getClass().getSimpleName() + " bindView", e.getMessage(), e);
			}
		}
	}

	/**
	 * Row state filled by bindView: cursor values used by the options dialog and artwork task,
	 * plus the child views cached by newView.
	 */
	static class ViewHolder
	{
		int layoutResource;
		long sortOrder;
		long songId;
		long albumId;
		long artistId;
		
		String songName;
		String artistName;
		String albumName;		
		RelativeLayout rlSongArtistAlbum;
		RelativeLayout rlNowPlayingItemOptions;
		TextView txtNowPlayingSongName;
		TextView txtNowPlayingArtistAlbum;
		ImageView imgAlbumArtThumbnail;
		ImageView imgDragHandle;
		RelativeLayout rlNowPlayingIndicator;
	}

	/**
	 * Created with the constructing thread's Looper, so the delayed highlight runs on that thread.
	 */
	private Handler handler = new Handler();
	private Runnable checkSelectionTimer;
	
	/**
	 * Black placeholder for the thumbnail; the weak reference means the drawable does not keep its
	 * task from being garbage collected.
	 */
	static class DownloadedDrawable extends ColorDrawable 
	{
		private final WeakReference<AlbumArtAsyncTask> bitmapDownloaderTaskReference;

		public DownloadedDrawable(AlbumArtAsyncTask bitmapDownloaderTask) 
		{
			super(Color.BLACK);
		    bitmapDownloaderTaskReference = new WeakReference<AlbumArtAsyncTask>(bitmapDownloaderTask);
		}

		public AlbumArtAsyncTask getBitmapDownloaderTask() 
		{
		    // Returns null once the task has been collected.
		    return bitmapDownloaderTaskReference.get();
		}
	}
	
    // Background album art task to prevent blocking the UI.
	private class AlbumArtAsyncTask extends AsyncTask<ViewHolder, Void, Bitmap> 
    {
		private ViewHolder holder;
		private Context context;
		/**
		 * Stay -1 until doInBackground copies the holder's ids, and cancelPotentialDownload treats
		 * -1 as a task to replace.
		 */
		private long songId = -1;
		private long albumId = -1;
	
	    public AlbumArtAsyncTask(Context context, ViewHolder holder)
	    {
	        this.holder = holder;
	        this.context = context;
	    }
	    
	    protected void onPreExecute() 
	    {
	    }
	
	    @Override
	    protected Bitmap doInBackground(ViewHolder... params)
	    {
	    	Bitmap bm = null;
	    	// bindView passes the same holder given to the constructor, so this assignment does
	    	// not change which view gets the result.
	    	holder = params[0];
	        songId = holder.songId;
	        albumId = holder.albumId;
	        
	        try
	        {
		        // Album source tries the album thumbnail, then artwork by song and album, then
		        // artwork by song alone, stopping at the first non-null bitmap.
		        if (m_albumArtAlbumSource)   // ALBUM ART IS USING ALBUMS AS SOURCE
		        {
		        	Uri sArtworkUri = MusicUtils.sArtworkUri;
		        	Uri uri = ContentUris.withAppendedId(sArtworkUri, albumId);
		        	try
		        	{
						bm = MusicUtils.getThumbnail(context, uri, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight());
		        	}
		        	catch (Exception e)
		        	{
		        	
		        	}
		        	if (bm == null)
		        	{
		        		// No thumbnail found, fall back to the song/album artwork
		        		bm = MusicUtils.getArtwork(context, true, songId, albumId, 
		        				holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight(), false);
		        	}
		        	if (bm == null)
		        	{
		        		// Still nothing, fall back to the artwork of the song alone
		        		bm = MusicUtils.getArtwork(context, true, songId, -1, 
		        				holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight());
		        	}
		        }
		        else   // ALBUM ART IS NOT USING ALBUMS AS SOURCE
		        {
		        	bm = MusicUtils.getArtwork(context, true, songId, -1, 
		        			holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight());
		        }
	        }
	        catch (Exception e)
	        {
	        	
	        }
	        
	        // Any exception in the lookups is swallowed, returning null or whatever bitmap was
	        // found before it.
	        return bm;
	    }
	
	    // onPostExecute sets the bitmap that was just calculated from the background task
	    // on the view
	    @Override
	    protected void onPostExecute(Bitmap result)
	    {
	    	// A null result leaves the black placeholder in place.
	    	if (result != null)
	    	{
	    		holder.imgAlbumArtThumbnail.setImageBitmap(result);
	    	}
	    }
	    
	    @Override
        protected void onProgressUpdate(Void... v)
	    {
			
	    }

	    /**
	     * AsyncTask calls this instead of onPostExecute for a cancelled task, so a cancelled load
	     * never sets its bitmap.
	     */
	    @Override
	    protected void onCancelled()
	    {
	    }
    }

    /**
     * Returns null when the holder is null, when the thumbnail no longer shows a placeholder (for
     * example after a bitmap was set), or when the task was collected.
     */
    private static AlbumArtAsyncTask getBitmapDownloaderTask(ViewHolder holder) 
    {
	    if (holder != null)
	    {
	       	Drawable drawable = holder.imgAlbumArtThumbnail.getDrawable();
	        if (drawable instanceof DownloadedDrawable)
	        {
	           	DownloadedDrawable downloadedDrawable = (DownloadedDrawable)drawable;
	            return downloadedDrawable.getBitmapDownloaderTask();
	        }
	    }
	    return null;
	}

	/**
	 * E.g. the attached task loads song 10, album 4 and the holder now has song 12: the task is
	 * cancelled and true returned; same ids return false; an unstarted task with -1 is cancelled
	 * and true returned.
	 */
	private static boolean cancelPotentialDownload(ViewHolder holder)
	{
		boolean bCancel = true;
	    AlbumArtAsyncTask bitmapDownloaderTask = getBitmapDownloaderTask(holder);

	    if (bitmapDownloaderTask != null)
	    {
	        long bitmapSongId = bitmapDownloaderTask.songId;
	        long bitmapAlbumId = bitmapDownloaderTask.albumId;
	        if ((bitmapSongId == -1) || (bitmapAlbumId == -1) || (bitmapSongId != holder.songId) || (bitmapAlbumId != holder.albumId))
	        {
	           	// True allows the background thread to be interrupted if it is already running.
	           	bitmapDownloaderTask.cancel(true);
	        }
	        else
	        {
	           	// The same album/song is already being downloaded.
	          	bCancel = false;
	        }
	    }
	    return bCancel;
	}	
	
	public void setResource(int resource)
	{
		// Affects only views inflated afterwards; each holder's layoutResource records which
		// layout its view came from.
		m_layout = resource;
	}
	
	private void displayOptions(View v, ViewHolder holder)
	{
		if(m_INFO)
		{			
			Log.i("com.velbelor.mprtrial:SimpleNowPlayingAdapter displayOptions", "displayOptions");
		}
        FragmentManager fm = ((RemixFragmentActivity) m_context).getSupportFragmentManager();
    	// E.g. artist "Artist" and song "Song" give the title Artist - "Song".
    	String title = holder.artistName + " - \"" + holder.songName + "\"";
        NowPlayingMoreOptionsDialogFragment moreOptionsDialog = new NowPlayingMoreOptionsDialogFragment();
        moreOptionsDialog.newInstance(m_context, title, holder.songId, holder.songName, holder.albumName, holder.artistName, holder.albumId, holder.artistId);
        moreOptionsDialog.show(fm, "dialogfragment_moreoptions");
	}

}
