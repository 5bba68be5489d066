/*
 * Binds album rows from a MediaStore cursor to list items and loads each row's album art thumbnail
 * on a background AsyncTask. While a load runs, the row's image shows a black placeholder drawable
 * that holds a weak reference to its task, so a recycled row can find and cancel an earlier load.
 * A per-row options area opens a more-options dialog and shows a delayed highlight while pressed.
 * SectionIndexer calls go to an alphabet or year indexer chosen in setupAlphabetIndexer by the
 * host activity's sort order id. Until that method runs with a cursor, sections are null and
 * positions are 0. The context must be an ArtistdetailsRBFActivity for indexing and a
 * RemixFragmentActivity for the dialog.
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

public class SimpleArtistalbumsAdapter extends SimpleCursorAdapter implements SectionIndexer
{
	/**
	 * Gate the info and error logging throughout the class; the error flag also gates the catch
	 * blocks' log calls.
	 */
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;
	private Context m_context;
	private int m_layout;
	private ReversibleAlphabetIndexer m_alphaIndexer;
	private ReversibleYearIndexer m_yearIndexer;
	/**
	 * Sort order id used by the previous setupAlphabetIndexer call. It stays -1 until the first
	 * call, so the first call builds a new indexer.
	 */
	private int m_lastSortOrderId = -1;
	/**
	 * Background colour applied to the options area once a press has lasted 75 ms.
	 */
	private int m_selectionColor;
	private Handler handler = new Handler();
	/**
	 * One shared slot for the pending highlight. Each ACTION_DOWN on any row replaces it, so
	 * removeCallbacks can only cancel the most recently posted runnable.
	 */
	private Runnable checkSelectionTimer;
	/**
	 * Records the holder of the row whose options dialog was last opened.
	 */
	private ViewHolder m_selectedHolder;
		
	public SimpleArtistalbumsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int selectionColor)
	{
        super(context, layout, c, from, to, flags);
        
        try
        {
	        if (m_INFO)
	        	Log.i("com.velbelor.mprtrial:SimpleArtistalbumsAdapter constructor", "selectionColor = " + selectionColor);

	        m_context = context;
	        m_layout = layout;
	        m_selectionColor = selectionColor;
        }
        catch (Exception e)
        {
        }
    }
	
	/**
	 * Caches one inflated row's child views and the data of the cursor row last bound to it.
	 * layoutResource keeps the layout the row was inflated with, because m_layout can change later
	 * through setResource.
	 */
	static class ViewHolder
	{
		RelativeLayout rlArtistalbumItemContainer;
		RelativeLayout rlArtistalbumItemOptions;
		TextView txtArtistalbumNameItem;
		TextView txtArtistalbumNumSongsItem;
		ImageView imgAlbumArtThumbnail;
		long albumId;
		int numSongs;
		String albumName;
        String artistName;
        int layoutResource;
	}
	
	/**
	 * Inflates the current m_layout and stores a new ViewHolder as the view's tag, which bindView
	 * reads back. Any exception makes it return null.
	 */
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		View view = null;
		
		try
		{
	        LayoutInflater inflater = LayoutInflater.from(context);
	        view = inflater.inflate(m_layout, parent, false);
	        
			ViewHolder holder = new ViewHolder();
			
			holder.layoutResource = m_layout;
			
			holder.rlArtistalbumItemContainer = (RelativeLayout) view.findViewById(R.id.rlArtistalbumItemContainer);
			holder.rlArtistalbumItemOptions = (RelativeLayout) view.findViewById(R.id.rlArtistalbumItemOptions);
			holder.txtArtistalbumNameItem = (TextView) view.findViewById(R.id.txtArtistalbumNameItem);
			holder.txtArtistalbumNumSongsItem = (TextView) view.findViewById(R.id.txtArtistalbumNumSongsItem);
			holder.imgAlbumArtThumbnail = (ImageView) view.findViewById(R.id.imgAlbumArtThumbnail);
			
			view.setTag(holder);
		}
		catch (Exception e)
		{
			view = null;
		}
        
        return view;
    }
    
    public void bindView(View view, Context context, Cursor cursor)
    {
    	try
    	{
    		final ViewHolder holder = (ViewHolder) view.getTag();
    		       
			holder.albumName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
	        holder.txtArtistalbumNameItem.setText(holder.albumName);
	        
	        // Uses the singular word only when the count is exactly 1: 1 gives "1 song", while 0
	        // or 12 give "0 songs" and "12 songs".
	        holder.numSongs = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.NUMBER_OF_SONGS));
	        if (holder.numSongs != 1)
	        	holder.txtArtistalbumNumSongsItem.setText(String.valueOf(holder.numSongs) + " songs");
	        else
	        	holder.txtArtistalbumNumSongsItem.setText(String.valueOf(holder.numSongs) + " song");

	        holder.albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID));
	        
	        // The artist name is used only to build the options dialog title.
	        holder.artistName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST));

	        try
	        {
	        	// Layouts without an album art view skip loading entirely.
	        	if (holder.imgAlbumArtThumbnail != null)
	        	{
			        // cancelPotentialDownload decides whether the image already has a load to
			        // keep. When it returns true, a new task and placeholder replace whatever the
			        // image showed.
			        if (cancelPotentialDownload(holder))
			        {
				        ArtistalbumArtAsyncTask task = new ArtistalbumArtAsyncTask(m_context, holder);
				        // The placeholder is set before execute, so a rebind that happens while
				        // the task is queued can still find this task through the image.
				        DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
				        
				        holder.imgAlbumArtThumbnail.setImageDrawable(downloadedDrawable);
				        
				        try
				        {
				        	// If the executor rejects the task, the black placeholder stays and no
				        	// art is loaded for this bind.
				        	task.execute(holder);
				        }
				        catch (RejectedExecutionException e)
				        {
							
						}
			        }
	        	}
	        }
	        catch (Exception e)
	        {
	    	  	if (m_ERROR)
	            	Log.e("com.velbelor.mprtrial:ERROR in SimpleArtistalbumsAdapter bindView", "ERROR while starting album art task = " + e.getMessage(), e);
	        }
	        
	        // Both listeners are set again on every bind, so their closures always use this holder
	        // and the row data just bound.
	        holder.rlArtistalbumItemOptions.setOnClickListener(new View.OnClickListener()
	        {
        		@Override
                public void onClick(View v)
                {
        			try
        			{
		        		if (m_INFO)
		            		Log.i("com.velbelor.mprtrial:SimpleArtistalbumsAdapter rlArtistalbumItemOptions onClick", "Now Playing list option click detected");	            		

		        		displayOptions(v, holder);
        			}
        			catch (Exception e)
        			{
        				if (m_ERROR)
        					Log.e("com.velbelor.mprtrial:ERROR in SimpleArtistalbumsAdapter rlArtistalbumItemOptions onClick", e.getMessage(), e);
        			}
                }
	        });
	        
	        holder.rlArtistalbumItemOptions.setOnTouchListener(new View.OnTouchListener()
	        {
        		@Override
                public boolean onTouch(View v, MotionEvent event)
	        	{
        			try
        			{
		        		int action = event.getAction();

		        		if (m_INFO)
		            		Log.i("com.velbelor.mprtrial:SimpleArtistalbumsAdapter rlArtistalbumItemOptions onTouch", "Now Playing list option touch - action = " + action);

	        			// The highlight is delayed 75 ms, so a touch that turns into a scroll or
	        			// ends quickly never shows the colour.
	        			if (action == MotionEvent.ACTION_DOWN)
	        			{
	        				checkSelectionTimer = new Runnable() 
        			        {
	        					@Override
        			            public void run() 
        			            {	
        			        		v.setBackgroundColor(m_selectionColor);
        			            }
        			        };
        			        
        			        handler.postDelayed(checkSelectionTimer, 75);
	        			}
	        			else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
	        			{
	        				// Removes a highlight that has not fired yet, then restores the
	        				// background the row's own layout uses. That is transparent for
	        				// artistalbum_list_item_2 and translucent black otherwise.
	        				handler.removeCallbacks(checkSelectionTimer);

	        				if (holder.layoutResource == R.layout.artistalbum_list_item_2)
	        					v.setBackgroundColor(0x00000000);
	        				else
	        					v.setBackgroundColor(0x99000000);
	        			}
        			}
        			catch (Exception e)
        			{
        				if (m_ERROR)
        					Log.e("com.velbelor.mprtrial:ERROR in SimpleArtistalbumsAdapter rlArtistalbumItemOptions onClick", e.getMessage(), e);
        			}

	        		// Returning false leaves the event unconsumed, so the click listener above
	        		// still receives the tap.
	        		return false;
	        	}
	        });
    	}
        catch (Exception e)
        {
	    	if (m_ERROR)
	    		Log.e("com.velbelor.mprtrial:ERROR in SimpleArtistalbumsAdapter bindView", e.getMessage(), e);	    	
        }
    }
    
    /**
     * Finds the task through the placeholder drawable. It returns null when the holder is null,
     * when the image shows something other than a DownloadedDrawable such as a loaded bitmap, or
     * when the weak reference has been cleared.
     */
    private static ArtistalbumArtAsyncTask getBitmapDownloaderTask(ViewHolder holder)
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
	}
	
	/**
	 * A task found on the image is cancelled when its song id or album id is still -1 or its album
	 * id differs from the holder's; otherwise the method returns false and the task is kept. It
	 * returns true when no task is found or after cancelling. Example: holder album 42 and task
	 * album 17 means cancel and return true. A cancelled task runs onCancelled instead of
	 * onPostExecute, so its bitmap is never set.
	 */
	private static boolean cancelPotentialDownload(ViewHolder holder)
	{
		ArtistalbumArtAsyncTask bitmapDownloaderTask = getBitmapDownloaderTask(holder);

		if (bitmapDownloaderTask != null)
		{
			long bitmapSongId = bitmapDownloaderTask.songId;
			long bitmapArtistalbumId = bitmapDownloaderTask.albumId;
			
			if (bitmapSongId == -1 || bitmapArtistalbumId == -1 || bitmapArtistalbumId != holder.albumId)
				bitmapDownloaderTask.cancel(true);
			else 
				return false;
		}
		
		return true;
	}
	
    /**
     * Loads art for one holder. Both ids start at -1 and are filled only when doInBackground
     * starts, so a task that is still queued shows -1 to cancelPotentialDownload.
     */
    private class ArtistalbumArtAsyncTask extends AsyncTask<ViewHolder, Void, Bitmap>
	{
		private long songId = -1;
    	private long albumId = -1;
    	private Context context;
    	private ViewHolder holder;
    	
       	public ArtistalbumArtAsyncTask(Context context, ViewHolder holder)
    	{
    		this.holder = holder;
    		this.context = context; 
    	}
    	
    	@Override
		protected void onPreExecute()
        {
        }

        @Override
		protected Bitmap doInBackground(ViewHolder... params)
        {
        	Bitmap bm = null;

        	holder = params[0]; 
			songId = -1;
			// Recording the album id here is what lets a later bind compare it against the
			// holder's current album.
			albumId = holder.albumId;
			
			try
			{			
				Uri sArtworkUri = MusicUtils.sArtworkUri;
				Uri uri = ContentUris.withAppendedId(sArtworkUri, albumId);
				
				try
				{
					// The first attempt asks for a thumbnail of the artwork URI for this album id,
					// sized to the image view's current width and height. A failure here is
					// ignored so the fallbacks below still run.
					bm = MusicUtils.getThumbnail(context, uri, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight());
				}
				catch (Exception e)
				{
					
				}
					
				// Fallbacks run in order and stop at the first non-null bitmap: first the album id
				// with song id -1, then album id -1 as well.
				if (bm == null)
					bm = MusicUtils.getArtwork(context, true, songId, albumId, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight(), false);
				
				if (bm == null)
					bm = MusicUtils.getArtwork(context, true, songId, -1L, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight());			}
			catch (Exception e)
			{
				
			}

			return bm;
        }

        @Override
		protected void onProgressUpdate(Void... values)
        {
        }

        @Override
		protected void onCancelled()
        {
        }

        @Override
		protected void onPostExecute(Bitmap result)
        { 
        	if (result != null)
        		holder.imgAlbumArtThumbnail.setImageBitmap(result);
        }    	
    }
    
    /**
     * Black placeholder that links an ImageView to its loading task. The reference is weak, so the
     * drawable does not keep a finished or discarded task alive.
     */
    static class DownloadedDrawable extends ColorDrawable
	{
		private final WeakReference<ArtistalbumArtAsyncTask> bitmapDownloaderTaskReference;

		public DownloadedDrawable(ArtistalbumArtAsyncTask bitmapDownloaderTask)
		{
			super(Color.BLACK);
			
			bitmapDownloaderTaskReference = new WeakReference<ArtistalbumArtAsyncTask>(bitmapDownloaderTask);
		}

		public ArtistalbumArtAsyncTask getBitmapDownloaderTask()
		{
			return bitmapDownloaderTaskReference.get();
		}
	}
			
    /**
     * Affects newView for later rows. Already inflated rows keep their layout and the background
     * that layout restores in the touch listener.
     */
    public void setResource(int resource)
	{
		if (m_INFO)
        	Log.i("com.velbelor.mprtrial:SimpleArtistalbumsAdapter setResource", "resource = " + resource);

        m_layout = resource;
	}
    
    /**
     * Opens the more-options dialog for the tapped row. The title joins the artist name and the
     * quoted album name, so artist A and album B give A - "B". The dialog also receives the album
     * id and both names.
     */
    private void displayOptions(View v, ViewHolder holder)
    {
    	if (m_INFO)
        	Log.i("com.velbelor.mprtrial:SimpleArtistalbumsAdapter displayOptions", "displayOptions");
  
        m_selectedHolder = holder;
        
 		FragmentManager fm = ((RemixFragmentActivity) m_context).getSupportFragmentManager();

		String title = holder.artistName + " - " + "\"" + holder.albumName + "\"";
        ArtistalbumMoreOptionsDialogFragment moreOptionsDialog = new ArtistalbumMoreOptionsDialogFragment();
		moreOptionsDialog.newInstance(m_context, title, holder.albumId, holder.albumName, holder.artistName);
        moreOptionsDialog.show(fm, "dialogfragment_moreoptions");
    }
    
    /**
     * The alphabet indexer wins when both exist, then the year indexer. With neither, the result
     * is 0.
     */
    public int getPositionForSection(int sectionIndex) 
    {
    	return m_alphaIndexer != null ? m_alphaIndexer.getPositionForSection(sectionIndex) : m_yearIndexer != null ? m_yearIndexer.getPositionForSection(sectionIndex) : 0;
    }

    public int getSectionForPosition(int position)
    {
    	return m_alphaIndexer != null ? m_alphaIndexer.getSectionForPosition(position) : m_yearIndexer != null ? m_yearIndexer.getSectionForPosition(position) : 0;
    }

    public Object[] getSections()
    {
    	return m_alphaIndexer != null ? m_alphaIndexer.getSections() : m_yearIndexer != null ? m_yearIndexer.getSections() : null;
    }
    
	/**
	 * Sort ids 0 and 1 index the ALBUM column alphabetically, ascending and descending. Ids 2 and
	 * 3 index the "minyear" column, with the boolean flag true for 2 and false for 3. The matching
	 * indexer is rebuilt when none exists or when the last id was the opposite direction of the
	 * same kind; otherwise it keeps its object and just gets the new cursor. Example: last id 0
	 * and new id 1 means the ascending alphabet indexer is dropped and a descending one is built.
	 * Any other id leaves both indexers unchanged. A null cursor detaches and drops both.
	 */
	public void setupAlphabetIndexer(Cursor cursor)
	{
		if (cursor != null)
		{
			// Choose the indexer for the current sort order ID
			switch (((ArtistdetailsRBFActivity) m_context).m_artistalbumSortOrderId)
			{
				case 0:
					if (m_yearIndexer != null)
					{
						m_yearIndexer.setCursor(null);
						m_yearIndexer = null;
					}

					  // Ascending
					if (m_alphaIndexer == null || m_lastSortOrderId == 1)
					{
						if (m_alphaIndexer != null)
						{
							m_alphaIndexer.setCursor(null);
							m_alphaIndexer = null;
						}
						// The section string starts with a space, then digits, then A to Z. The
						// descending case uses the same characters reversed and passes true.
						m_alphaIndexer = new ReversibleAlphabetIndexer(cursor, cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM), " 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ", false);
					}
					else
					{
						m_alphaIndexer.setCursor(cursor);
					}
	
					break;
				
				case 1:
					if (m_yearIndexer != null)
					{
						m_yearIndexer.setCursor(null);
						m_yearIndexer = null;
					}

					if (m_alphaIndexer == null || m_lastSortOrderId == 0)
					{
						if (m_alphaIndexer != null)
						{
							m_alphaIndexer.setCursor(null);
							m_alphaIndexer = null;
						}
						  // Descending
						m_alphaIndexer = new ReversibleAlphabetIndexer(cursor, cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM), " ZYXWVUTSRQPONMLKJIHGFEDCBA9876543210", true);
					}
					else
					{
						m_alphaIndexer.setCursor(cursor);
					}
	
					break;
				
				case 2:
					if (m_alphaIndexer != null)
					{
						m_alphaIndexer.setCursor(null);
						m_alphaIndexer = null;
					}

					if (m_yearIndexer == null || m_lastSortOrderId == 3)
					{
						if (m_yearIndexer != null)
						{
							m_yearIndexer.setCursor(null);
							m_yearIndexer = null;
						}
						m_yearIndexer = new ReversibleYearIndexer(cursor, cursor.getColumnIndex("minyear"), true);
					}
					else
					{
						m_yearIndexer.setCursor(cursor);
					}
	
					break;
				
				case 3:
					if (m_alphaIndexer != null)
					{
						m_alphaIndexer.setCursor(null);
						m_alphaIndexer = null;
					}

					if (m_yearIndexer == null || m_lastSortOrderId == 2)
					{
						if (m_yearIndexer != null)
						{
							m_yearIndexer.setCursor(null);
							m_yearIndexer = null;
						}
						m_yearIndexer = new ReversibleYearIndexer(cursor, cursor.getColumnIndex("minyear"), false);
					}
					else
					{
						m_yearIndexer.setCursor(cursor);
					}
	
					break;
			}			

			// Saved so the next call can tell whether the sort direction changed.
			m_lastSortOrderId = ((ArtistdetailsRBFActivity) m_context).m_artistalbumSortOrderId;
		}
		else
		{
			if (m_alphaIndexer != null)
			{
				m_alphaIndexer.setCursor(null);
				m_alphaIndexer = null;
			}
			
			if (m_yearIndexer != null)
			{
				m_yearIndexer.setCursor(null);
				m_yearIndexer = null;
			}
		}
	}
}
