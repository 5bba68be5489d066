/*
 * Binds rows of a composer cursor to a list, showing each composer's name and a song count
 * computed off the main thread, and opens a more-options dialog when a row's options area is
 * tapped. newView caches the row's child views in a ViewHolder set as the view's tag. bindView
 * fills in the name at once, clears the count and starts a DetailsAsyncTask that looks up the
 * composer's songs and writes the count back into that holder. Each holder keeps its current task
 * so a later bind can cancel it. Touch highlighting and alphabet fast scroll over the composer
 * name column share adapter-wide handler and indexer fields.
 */
package com.velbelor.mprtrial;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.concurrent.RejectedExecutionException;

public class SimpleSearchComposersAdapter extends SimpleCursorAdapter implements SectionIndexer {
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;
	private ViewHolder m_selectedHolder;
	private Context m_context;
	private int m_layout;
    /**
     * Created with the constructing thread's looper; this one handler runs the delayed highlight
     * for every row.
     */
    private Handler handler = new Handler();
    /**
     * Only the latest highlight runnable is held, and any row's ACTION_DOWN overwrites it.
     */
    private Runnable checkSelectionTimer;
    private int m_selectionColor;
	/**
	 * Stays null until setupAlphabetIndexer receives a non-null cursor; until then the section
	 * methods return defaults.
	 */
	private ReversibleAlphabetIndexer m_alphaIndexer;

	public SimpleSearchComposersAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int selectionColor) {
        super(context, layout, c, from, to, flags);
        try
        {
			if (m_INFO) Log.i("com.velbelor.mprtrial:SimpleSearchComposersAdapter constructor", "selectionColor = " + selectionColor);
			m_context = context;
			m_layout = layout;
			m_selectionColor = selectionColor;
        }
        catch (Exception ex)
        {
        }
	}

	/**
	 * Returns null if inflation or a lookup throws; the child views are found here once so
	 * rebinding reuses them.
	 */
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = null;
		
		try
		{
	        LayoutInflater inflater = LayoutInflater.from(context);
	        v = inflater.inflate(m_layout, parent, false);
	
	        final ViewHolder holder = new ViewHolder();
	        holder.layoutResource = m_layout;
	        holder.rlComposerItemContainer = (RelativeLayout)v.findViewById(R.id.rlComposerItemInfoContainer);
	        holder.rlComposerItemOptions = (RelativeLayout)v.findViewById(R.id.rlComposerItemOptions);
	        holder.txtComposerInfoItem = (TextView)v.findViewById(R.id.txtComposerInfoItem);
	        holder.txtComposerNameItem = (TextView)v.findViewById(R.id.txtComposerNameItem);
	
	        v.setTag(holder);
		}
		catch (Exception ex)
		{
			v = null;
		}
        
        return v;
	}

	public void bindView(View view, Context context, Cursor cursor) {
		try
		{
	        final ViewHolder holder = (ViewHolder) view.getTag();
	
	        // The name is read by the column label "ComposerName", so the cursor must have that
	        // column or getColumnIndexOrThrow throws and the outer catch skips the whole bind.
	        holder.composerName = cursor.getString(cursor.getColumnIndexOrThrow("ComposerName"));
	        holder.txtComposerNameItem.setText(holder.composerName);
	        
	        try
	        {
				// A new background task starts on every bind, including each time a view is
				// recycled while scrolling. The holder's earlier task is cancelled first, so its
				// result for a previous composer cannot land on the same holder.
				if (holder.task != null) holder.task.cancel(false);
				// Clearing first stops a recycled row from showing the previous composer's count
				// until the new task finishes.
				holder.txtComposerInfoItem.setText("");
				DetailsAsyncTask task = new DetailsAsyncTask(m_context, holder);
				// Stored before execute so that a bind arriving before this task ends can find it
				// and cancel it.
				holder.task = task;
				try 
				{
					// The same holder goes to the constructor and to execute; doInBackground takes
					// it from params[0].
					task.execute(holder);
				}
				catch (RejectedExecutionException ree) 
				{
				}
	        }
	        catch (Exception ex)
	        {
	        	if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in SimpleGenresAdapter bindView", "ERROR while starting album art task = " + ex.getMessage(), ex);
	        }
	        
	        // Replaced on each bind so the closure captures this holder with its current composer
	        // name.
	        holder.rlComposerItemOptions.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v)
	            {
	                try
	                {
	                	if (m_INFO) Log.i("com.velbelor.mprtrial:SimpleSearchComposersAdapter rlComposerItemOptions onClick", "Now Playing list option click detected");
	                	displayOptions(v, holder);
	                }
	                catch(Exception ex)
	                {
	                	if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in SimpleSearchComposersAdapter rlComposerItemOptions onClick", ex.getMessage(), ex);
	                }
	            }
	        });
	        
	        holder.rlComposerItemOptions.setOnTouchListener(new View.OnTouchListener() {
	            // Returning false leaves the event unconsumed, so the click listener still fires
	            // after the highlight handling.
	            public boolean onTouch(View v, MotionEvent event)
	            {
	                try
	                {
	                	int action = event.getAction();
	                	if (m_INFO) Log.i("com.velbelor.mprtrial:SimpleSearchComposersAdapter rlComposerItemOptions onTouch", "Now Playing list option touch - action = " + action);
	                	if (action == android.view.MotionEvent.ACTION_DOWN)
	                	{
	                        checkSelectionTimer = new Runnable() {
	                            @Override
	                            public void run()
	                            {
	                            	v.setBackgroundColor(m_selectionColor);
	                            }
	                        };
	                        // The color is set only if the press lasts 75 ms; an earlier up or
	                        // cancel removes the runnable first.
	                        handler.postDelayed(checkSelectionTimer, 75);
	                	}
	                	else if ((action == android.view.MotionEvent.ACTION_UP) || (action == android.view.MotionEvent.ACTION_CANCEL))
	                	{
	                		// remove a runnable from the MessageQueue
	    	                handler.removeCallbacks(checkSelectionTimer);
	    	                // Transparent is restored only for this black-background layout; every
	    	                // other layout gets the fixed color.
	    	                if (m_layout == R.layout.list_singleitem_composer_blackbg)
	    	                {
	        	                v.setBackgroundColor(Color.TRANSPARENT);
	    	                }
	    	                else
	    	                {
	    	                	v.setBackgroundColor(0x99000000);
	    	                }
	                	}
	                }
	                catch(Exception ex)
	                {
	                	if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in SimpleSearchComposersAdapter rlComposerItemOptions onClick", ex.getMessage(), ex);
	                }
	                return false;
	            }
	        });
		}
		catch (Exception ex)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in SimpleSearchComposersAdapter bindView", ex.getMessage(), ex);
		}
	}

	private void displayOptions(View v, ViewHolder holder)
	{
		if (m_INFO) Log.i("com.velbelor.mprtrial:SimpleSearchComposersAdapter displayOptions", "displayOptions");

		m_selectedHolder = holder;
		DialogFragment dialogFragment = null;
		// Requires the adapter's context to be a RemixFragmentActivity; any other context makes
		// the cast throw inside the click handler's try.
		FragmentManager fm = ((RemixFragmentActivity)m_context).getSupportFragmentManager();
		String optionsTitle = holder.composerName;
		
		ComposerMoreOptionsDialogFragment fComposerMoreOptions = new ComposerMoreOptionsDialogFragment();
		// Configures the new dialog before show, using the composer name both as title and as the
		// name to act on.
		fComposerMoreOptions.newInstance(m_context, optionsTitle, holder.composerName);
        dialogFragment = fComposerMoreOptions;
    	dialogFragment.show(fm, "dialogfragment_moreoptions");
		
	}

	static class ViewHolder {
		RelativeLayout rlComposerItemContainer;
        TextView txtComposerNameItem;
        TextView txtComposerInfoItem;
        RelativeLayout rlComposerItemOptions;
        String composerName;
        int layoutResource;
        /**
         * The task last started for this holder, replaced on each bind.
         */
        DetailsAsyncTask task;
	}

    /**
     * Carries the song count from the background thread to onPostExecute.
     */
    public class ComposerDisplayInfo
    {
    	public int songCount;
    }

	/**
	 * doInBackground runs the lookup on AsyncTask's background executor, and the result is
	 * delivered on the main thread, where the holder's views may be changed.
	 */
	private class DetailsAsyncTask extends AsyncTask<ViewHolder, Void, ComposerDisplayInfo>
	{        
		private ViewHolder holder;
		private Context context;
		private String composerName = null;

		public DetailsAsyncTask(Context context, ViewHolder genreHolder)
		{
			super();
			this.holder = genreHolder;
			this.context = context;
		}
	
		@Override
		protected void onPreExecute()
		{
		}
	
		@Override
		protected ComposerDisplayInfo doInBackground(ViewHolder... params)
		{
			ComposerDisplayInfo displayInfo = null;
			// Replaces the constructor's holder with the execute parameter, which bindView passes
			// as the same object.
			holder = params[0];
			composerName = holder.composerName;

	    	try
	    	{
		        // The count is the length of the returned array, one per song entry.
		        SongInfo[] songIds = MusicUtils.getComposerSongsByName(context, composerName, null);

				if (songIds != null)
				{
					// A null or empty result, or any exception from the lookup, leaves displayInfo
					// null.
					if (songIds.length > 0)
					{
						displayInfo = new ComposerDisplayInfo();
						displayInfo.songCount = songIds.length;
					}
				}
	    	}
	    	catch (Exception ex)
	    	{
	    	}

			return displayInfo;
		}

		@Override
		protected void onPostExecute(ComposerDisplayInfo displayInfo)
		{
			// With a null result the info text is left as bindView cleared it, so the row
			// shows no count.
			if (displayInfo != null)
			{
	    		// Singular only for exactly one: 1 gives "1 song" and 3 gives "3 songs"; zero
	    		// never gets here because an empty lookup returns null.
	    		if (displayInfo.songCount != 1)
	    		{
	    			holder.txtComposerInfoItem.setText(displayInfo.songCount + " songs");
	    		}
	    		else
	    		{
	    			holder.txtComposerInfoItem.setText(displayInfo.songCount + " song");
	    		}
			}
		}
	
		/**
		 * AsyncTask calls this instead of onPostExecute once cancel from a later bind has taken
		 * effect, so no stale count is written.
		 */
		@Override
		protected void onCancelled()
		{
		}
	
		@Override
		protected void onProgressUpdate(Void... progress)
		{
		}
	}
	
    @Override
    public int getPositionForSection(int section)
    {
    	// Without an indexer every section maps to position 0.
    	if (m_alphaIndexer != null)
    	{
    		return m_alphaIndexer.getPositionForSection(section);
    	}
    	
    	return 0;
    }

    @Override
    public int getSectionForPosition(int position)
    {
    	if (m_alphaIndexer != null)
    	{
    		return m_alphaIndexer.getSectionForPosition(position);
    	}

    	return 0;
    }
    
    @Override
    public Object[] getSections()
    {
    	// Null tells the caller that no sections exist yet.
    	if (m_alphaIndexer != null)
    	{
    		return m_alphaIndexer.getSections();
    	}
    	
    	return null;
    }
 
    /**
     * Call after each cursor change. A non-null cursor creates the indexer once and later only
     * swaps its cursor; null detaches the indexer and drops it.
     */
    public void setupAlphabetIndexer(Cursor cursor)
    {
    	if (cursor != null)
    	{
	    	if (m_alphaIndexer == null)
	    	{
	        	if (m_alphaIndexer != null)
	        	{
	        		m_alphaIndexer.setCursor(null);
	        		m_alphaIndexer = null;
	        	}
	        	// Sections are a space, the digits and the letters, indexed on the "ComposerName"
	        	// column.
	        	m_alphaIndexer = new ReversibleAlphabetIndexer(cursor, cursor.getColumnIndex("ComposerName"),
	        			" 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ", false);
	    	}
	    	else
	    	{
	    		m_alphaIndexer.setCursor(cursor);
	    	}
    	}
    	else if (m_alphaIndexer != null)
    	{
			m_alphaIndexer.setCursor(null);
			m_alphaIndexer = null;
    	}
    }
}
