/*
 * Binds bookmark rows from a cursor into a list row, showing the song title and an "artist -
 * album" line, and loads each row's album art thumbnail on a background task. newView inflates the
 * row and caches its child views in a ViewHolder tag. bindView reads the cursor columns, resolves
 * a song id through MusicUtils and starts an AlbumArtAsyncTask. A DownloadedDrawable placeholder
 * links each ImageView to its pending task, so a recycled row can cancel or keep that load. For
 * fast scrolling it also acts as a SectionIndexer, delegating to an alphabet or a year indexer
 * that setupAlphabetIndexer swaps to match the host activity's sort order.
 */
package com.velbelor.mprtrial;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionException;

public class SimpleBookmarksListAdapter extends SimpleCursorAdapter implements SectionIndexer {
	
	/**
	 * Switches that gate the Log.i and Log.e calls in this class.
	 */
	private static boolean m_INFO 		= true;
	private static boolean m_ERROR 		= true;
	//=============================================================================================================================
	// LOCAL VARIABLES
	//=============================================================================================================================
	private Context 				m_context;
	/**
	 * Layout inflated by newView. It can be replaced through setResource, which only affects rows
	 * inflated after the change.
	 */
	private int 					m_layout;
	/**
	 * At most one of this and m_yearIndexer is non-null after setupAlphabetIndexer returns. Each
	 * branch of that method clears the other indexer, and a null cursor clears both.
	 */
	private ReversibleAlphabetIndexer m_alphaIndexer;
	private ReversibleYearIndexer 	m_yearIndexer;
	/**
	 * Sort order used for the last indexer setup, or -1 before any setup. It lets
	 * setupAlphabetIndexer tell a direction flip (0 to 1, or 2 to 3) from a plain cursor change.
	 */
	private int 					m_lastSortOrderId = -1;
	
	//=============================================================================================================================
	// BEGIN - Constructors
	//=============================================================================================================================
	@SuppressWarnings("static-access")
	public SimpleBookmarksListAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int selectionColor) 
	{
		super(context,layout,c,from,to,flags);
		try
		{
			if(m_INFO) Log.i("com.velbelor.mprtrial:SimpleBookmarksAdapter constructor", "selectionColor = " + selectionColor);
			// Kept for two uses: it is the context handed to each album art task, and it is cast
			// to BookmarksRBFActivity to read the sort order.
			m_context = context;
			m_layout = layout;
		}catch(Exception e){}
	}
		
	//=============================================================================================================================
	// END - Constructors
	//=============================================================================================================================
	//=============================================================================================================================
	// BEGIN - Methods inherited from SimpleCursorAdapter
	//=============================================================================================================================
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) 
	{
		// Inflates the row and caches its child views in a ViewHolder used by bindView.
		LayoutInflater inflater;
		View rowView;
		TextView txtSongNameItem;
		TextView txtArtistAlbumItem;
		RelativeLayout rlSongArtistAlbumItemContainer;
		ImageView imgAlbumArtThumbnail;
		ViewHolder viewHolder;
		try
		{
			inflater = LayoutInflater.from(context);
			rowView = inflater.inflate(m_layout, parent, false);
						
			viewHolder = new ViewHolder();
			viewHolder.layoutResource = m_layout;
			rlSongArtistAlbumItemContainer = (RelativeLayout)rowView.findViewById(R.id.rlSongArtistAlbumItemContainer);
			viewHolder.rlSongArtistAlbumItemContainer = rlSongArtistAlbumItemContainer;
			txtSongNameItem = (TextView)rowView.findViewById(R.id.txtSongNameItem);
			viewHolder.txtSongNameItem = txtSongNameItem;
			txtArtistAlbumItem = (TextView)rowView.findViewById(R.id.txtArtistAlbumItem);
			viewHolder.txtArtistAlbumItem = txtArtistAlbumItem;
			imgAlbumArtThumbnail = (ImageView)rowView.findViewById(R.id.imgAlbumArtThumbnail);
			viewHolder.imgAlbumArtThumbnail = imgAlbumArtThumbnail;
			
		    // The tag lets bindView reach the child views without another findViewById on every
		    // bind.
		    rowView.setTag(viewHolder);
			
		}catch(Exception e)
		{
			// If inflation or lookup throws, null is returned instead of a partly built row.
			rowView = null;
		}

		return rowView;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) 
	{
		ViewHolder viewHolder;
		SongInfo[] songInfo;
		String artistAlbum;
		
		try
		{
			// Expects a view built by newView. A view without a ViewHolder tag throws here, and
			// the outer catch only logs it, leaving the row unbound.
			viewHolder = (ViewHolder) view.getTag();
			// getColumnIndexOrThrow throws IllegalArgumentException when the bookmark cursor lacks
			// the column. That exception also ends in the outer catch.
			viewHolder.songName = cursor.getString(cursor.getColumnIndexOrThrow("BookmarkSongName"));
			viewHolder.txtSongNameItem .setText(viewHolder.songName);
			viewHolder.artistName = cursor.getString(cursor.getColumnIndexOrThrow("BookmarkArtistName"));
			viewHolder.albumName = cursor.getString(cursor.getColumnIndexOrThrow("BookmarkAlbumName"));
			// String concatenation turns a null artist or album into the text "null". For example,
			// a null album gives "Artist - null".
			artistAlbum = viewHolder.artistName + " - " + viewHolder.albumName;
			viewHolder.txtArtistAlbumItem.setText(artistAlbum);
			songInfo = MusicUtils.getSongByName(context, viewHolder.songName, viewHolder.albumName, viewHolder.artistName);
			
			// The id must be reset and resolved before cancelPotentialDownload runs, because that
			// check compares the running task's id with this new value.
			viewHolder.bookmarkId = -1;
			if(songInfo != null && songInfo.length > 0)
			{
				// Only the first matching song is used, and its songId becomes the id passed to
				// MusicUtils.getArtwork.
				viewHolder.bookmarkId = songInfo[0].songId;
			}
			//Begin - Image View specific code
			
			try
			{
				
				// Cancels a pending task if it was previously bound to this holder-view,
				// otherwise simply return.(Asynchronous loading of album art)
				
				if (viewHolder.imgAlbumArtThumbnail != null) 
				{
				    // Returns false only when a task for this same resolved id is already running,
				    // so that load is kept and no second task starts.
				    if (cancelPotentialDownload(viewHolder)) 
				    {
				        AlbumArtAsyncTask asyncTask = new AlbumArtAsyncTask(m_context, viewHolder);
				        // The black placeholder holds a weak reference to the new task. Later
				        // binds of this row find the task through the placeholder.
				        DownloadedDrawable downloadedDrawable = new DownloadedDrawable(asyncTask);
				        viewHolder.imgAlbumArtThumbnail.setImageDrawable(downloadedDrawable);
				        try
				        {
				        	// When the executor rejects the task, the exception is swallowed and
				        	// the row keeps the black placeholder.
				        	asyncTask.execute(viewHolder);
				        }catch(RejectedExecutionException ex)
				        {
				        }
				    }
				}
			}catch(Exception e)
			{
				if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in SimpleBookmarksAdapter bindView", "ERROR while starting album art task = " + e.getMessage(),e);
			}
			
		//End - Image View specific code
		}catch(Exception e)
		{
			if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in SimpleBookmarksAdapter bindView", e.getMessage(),e);
		}
		
	}
	
	// Static function to get async task from a ViewHolder
	@SuppressWarnings("unused")
	private static AlbumArtAsyncTask getBitmapDownloaderTask(ViewHolder viewHolder) 
	{
		// Yields the task only while the ImageView still shows a DownloadedDrawable. It yields
		// null once a bitmap has replaced the placeholder, or once the weak reference has been
		// cleared.
		AlbumArtAsyncTask retVal;
		Drawable drwbl;
		DownloadedDrawable downloadedDrawable;
		AlbumArtAsyncTask bitmapDownloaderTask;
		
		retVal = null;
		
		if (viewHolder != null) 
		{
			drwbl = viewHolder.imgAlbumArtThumbnail.getDrawable();
			if (drwbl instanceof DownloadedDrawable) 
			{
				downloadedDrawable = (DownloadedDrawable)drwbl;
				bitmapDownloaderTask = downloadedDrawable.getBitmapDownloaderTask();
				retVal = bitmapDownloaderTask;
			}
		}
		
		return retVal;
	}
	
	@SuppressWarnings("unused")
	private static boolean cancelPotentialDownload(ViewHolder viewHolder) 
	{
		boolean retVal;
		AlbumArtAsyncTask asyncTask;
		long bookmarkId;
		
		// Defaults to true, which tells bindView to start a new task.
		retVal = true;
		asyncTask = getBitmapDownloaderTask(viewHolder);
		if (asyncTask != null) 
		{
			// The task sets this id only in doInBackground, so it reads -1 until then. As a
			// result, a task that is queued but not yet running is always cancelled and replaced.
			bookmarkId = asyncTask.bookmarkId;
			// Example: a row shows song 42 and is rebound to song 57 while loading; the ids
			// differ, so the old task is cancelled and true is returned. If it is rebound to 42
			// again, false is returned. Unresolved songs (-1) never count as a match.
			if (bookmarkId != -1 && bookmarkId == viewHolder.bookmarkId)
			{
				// Art for the same bookmark is already being loaded.
				retVal = false;
			} else 
			{
				// Cancel previous task
				asyncTask.cancel(true);
			}
		}

		return retVal;
	}
	
	// This static subclass is used to implement a "custom" Drawable that will be
	// attached to imageView while the AlbumArtAsyncTask is downloading the image.
	static class DownloadedDrawable extends ColorDrawable 
	{
	    /**
	     * The weak reference keeps the placeholder from holding the task alive after it finishes.
	     */
	    private final WeakReference<AlbumArtAsyncTask> bitmapDownloaderTaskReference;

	    public DownloadedDrawable(AlbumArtAsyncTask bitmapDownloaderTask) 
	    {
	        super(Color.BLACK);
	        bitmapDownloaderTaskReference =
	          new WeakReference<AlbumArtAsyncTask>(bitmapDownloaderTask);
	    }

	    public AlbumArtAsyncTask getBitmapDownloaderTask() 
	    {
	        return bitmapDownloaderTaskReference.get();
	    }
	}
	
	private class AlbumArtAsyncTask extends AsyncTask<ViewHolder, Void, Bitmap> 
	{
		private ViewHolder holder;
		/**
		 * Stays -1 until doInBackground copies the holder's id. cancelPotentialDownload reads this
		 * field.
		 */
		private long bookmarkId = -1;
		private Context context;
		
		public AlbumArtAsyncTask(Context context, ViewHolder holder)
		{
			this.holder = holder;
			this.context = context;
		}
		
	    protected Bitmap doInBackground(ViewHolder... views) 
	    {
	    	Bitmap bm;
	    	
	    	bm = null;
	    	
	    	// bindView passes the same holder given to the constructor, so this reassignment keeps
	    	// the same target.
	    	holder = views[0];
	    	bookmarkId = holder.bookmarkId;
	    	try
	    	{
	    		// Any exception from the artwork lookup is swallowed, which yields a null bitmap.
	    		bm = MusicUtils.getArtwork(context, true, bookmarkId, -1, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight());
	    	}catch(Exception e){}
	    	
	    	return bm;
	    }

	    protected void onProgressUpdate(Void... progress) 
	    {

	    }

	    /**
	     * Runs on the UI thread. AsyncTask routes a cancelled task to onCancelled instead, so only
	     * a task that was not cancelled writes the bitmap. A null result leaves the placeholder in
	     * place.
	     */
	    protected void onPostExecute(Bitmap result) 
	    {
	        if (result != null) 
	        {
	        	holder.imgAlbumArtThumbnail.setImageBitmap(result);
	        }
	    }

	    protected void onCancelled() 
	    {

	    }

	    protected void onPreExecute() 
	    {

	    }
	}
	static class ViewHolder 
	{
		/**
		 * Song id resolved during the last bind, or -1 when no song matched.
		 */
		long bookmarkId;
		TextView txtSongNameItem;
	    TextView txtArtistAlbumItem;
	    ImageView imgAlbumArtThumbnail;
	    RelativeLayout rlSongArtistAlbumItemContainer;

	    /**
	     * Records the layout this row was inflated with. It can differ from m_layout after a call
	     * to setResource.
	     */
	    int layoutResource;
	    
	    String songName;
	    String artistName;
	    String albumName;
	}
	public void setResource(int resource)
	{
		m_layout = resource;
	}
	//=============================================================================================================================
	// END - Methods inherited from SimpleCursorAdapter
	//=============================================================================================================================
	//=============================================================================================================================
	// BEGIN - Methods Inherited from SectionIndexer
	//=============================================================================================================================
	@Override
	public int getPositionForSection(int sectionIndex) 
	{
		int retVal;
		
		
		// The alphabet indexer takes precedence. With neither indexer present, position 0 is
		// returned here and getSections returns null.
		if(m_alphaIndexer != null)
		{
			retVal = m_alphaIndexer.getPositionForSection(sectionIndex);
			
		}else if(m_yearIndexer != null)
		{
			retVal = m_yearIndexer.getPositionForSection(sectionIndex);
			
		}else
		{
			retVal = 0;
			
		}
		
		return retVal;		
	}

	@Override
	public int getSectionForPosition(int position) 
	{
		int retVal;
		
		
		if(m_alphaIndexer != null)
		{
			retVal = m_alphaIndexer.getSectionForPosition(position);
			
		}else if(m_yearIndexer != null)
		{
			retVal  = m_yearIndexer.getSectionForPosition(position);
			
		}else
		{
			retVal = 0;
			
		}
		
		return retVal;
	}

	@Override
	public Object[] getSections() 
	{
		Object[] retVal;

		if(m_alphaIndexer != null)
		{
			retVal  = m_alphaIndexer.getSections();
			
		}else if(m_yearIndexer != null)
		{
			retVal  = m_yearIndexer.getSections();
			
		}else
		{
			retVal = null;
		}
		
		return retVal;
	}
	
	// Sort order ids: 0 = song name A-Z, 1 = song name Z-A, 2 = year recent first, 3 = year old first
	public void setupAlphabetIndexer(Cursor bookmarksCursor) 
	{
		// Precondition: m_context must be a BookmarksRBFActivity, otherwise the cast below throws
		// ClassCastException. Sort orders other than 0 to 3 leave both indexers as they are.
		if (bookmarksCursor != null) 
		{
			switch(((BookmarksRBFActivity)(m_context)).m_sortOrderId)
			{case 0:
				if(m_yearIndexer != null)
				{
					m_yearIndexer.setCursor(null);
					m_yearIndexer = null;
				}
				// Each indexer is built with a fixed direction, so an existing indexer is reused
				// only when the previous order was not the reverse one. Example: moving from 0 to
				// 0 reuses the indexer with the new cursor, while moving from 1 to 0 rebuilds it.
				if(m_alphaIndexer != null && m_lastSortOrderId != 1)
				{
					m_alphaIndexer.setCursor(bookmarksCursor);
				}else
				{
					if(m_alphaIndexer != null) 
					{
						m_alphaIndexer.setCursor(null);
						m_alphaIndexer = null;
					}
					// The section string runs from space to digits to letters in ascending order,
					// matching an A-Z sort on BookmarkSongName.
					m_alphaIndexer = new ReversibleAlphabetIndexer(bookmarksCursor,
						bookmarksCursor.getColumnIndex("BookmarkSongName"),
						" 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ", false);
				}
				break;
			case 1:
				if(m_yearIndexer != null)
				{
					m_yearIndexer.setCursor(null);
					m_yearIndexer = null;
				}
				if(m_alphaIndexer != null && m_lastSortOrderId != 0)
				{
					m_alphaIndexer.setCursor(bookmarksCursor);
				}else						
				{
					if(m_alphaIndexer != null) 
					{
						m_alphaIndexer.setCursor(null);
						m_alphaIndexer = null;
					}
					// The section string is the ascending one reversed, with the flag set to true,
					// for the Z-A order.
					m_alphaIndexer = new ReversibleAlphabetIndexer(bookmarksCursor,
						bookmarksCursor.getColumnIndex("BookmarkSongName"),
						" ZYXWVUTSRQPONMLKJIHGFEDCBA9876543210", true);
				}
				break;
			case 2:
				if(m_alphaIndexer != null)
				{
					m_alphaIndexer.setCursor(null);
					m_alphaIndexer = null;
				}
				if(m_yearIndexer != null && m_lastSortOrderId != 3)
				{
					m_yearIndexer.setCursor(bookmarksCursor);
				}else
				{
					if(m_yearIndexer != null)
					{
						m_yearIndexer.setCursor(null);
						m_yearIndexer = null;
					}
					// Year sections come from the MediaStore YEAR column. The flag is true for
					// order 2 (recent first) and false for order 3 (old first).
					m_yearIndexer = new ReversibleYearIndexer(bookmarksCursor,
						bookmarksCursor.getColumnIndex(MediaStore.Audio.Media.YEAR),
						true);
				}
				break;
			case 3:
				if(m_alphaIndexer != null)
				{
					m_alphaIndexer.setCursor(null);
					m_alphaIndexer = null;
				}
				if(m_yearIndexer != null && m_lastSortOrderId != 2)
				{
					m_yearIndexer.setCursor(bookmarksCursor);
				}else
				{
					if(m_yearIndexer != null) 
					{
						m_yearIndexer.setCursor(null);
						m_yearIndexer = null;
					}
					m_yearIndexer = new ReversibleYearIndexer(bookmarksCursor,
						bookmarksCursor.getColumnIndex(MediaStore.Audio.Media.YEAR),
						false);
				}
				break;
			default:
				break;
			}
			// Recorded after every switch, including the default branch, so the next call can
			// detect a direction flip.
			m_lastSortOrderId = ((BookmarksRBFActivity)(m_context)).m_sortOrderId;
		} else 
		{
			// A null cursor detaches and drops both indexers, leaving the adapter with no
			// sections.
			if(m_alphaIndexer != null) 
			{
					m_alphaIndexer.setCursor(null);
					m_alphaIndexer = null;
			}
			if(m_yearIndexer != null) 
			{
				m_yearIndexer.setCursor(null);
				m_yearIndexer = null;
		}
		}
	}
	//=============================================================================================================================
	// END - Methods Inherited from SectionIndexer
	//=============================================================================================================================
}
