/*
 * Binds rows of an artist cursor to a list, showing each artist's name with a track and album
 * count, and opens a more-options dialog when a row's options area is tapped. newView inflates the
 * row once and caches its child views in a ViewHolder stored as the view's tag. bindView reads
 * that tag on every bind, fills it from the current cursor row and re-attaches the listeners. A
 * touch on the options area is highlighted after a short delay through one handler shared by all
 * rows. Fast-scroll sections come from an alphabet indexer over the artist column, which exists
 * only after setupAlphabetIndexer receives a non-null cursor.
 */
package com.velbelor.mprtrial;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.provider.MediaStore;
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

public class SimpleSearchArtistsAdapter extends SimpleCursorAdapter implements SectionIndexer {
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;
	/**
	 * Set to the holder of the row whose options were last opened, and written only in
	 * displayOptions.
	 */
	private ViewHolder m_selectedHolder;
	private Context m_context;
	private int m_layout;
    /**
     * Created with the constructing thread's looper, so the delayed highlight runs on that thread;
     * one handler serves every row.
     */
    private Handler handler = new Handler();
    /**
     * Holds only the most recent highlight runnable. Each ACTION_DOWN on any row replaces it, and
     * an up or cancel removes whatever it holds at that moment.
     */
    private Runnable checkSelectionTimer;
    private int m_selectionColor;
	/**
	 * Null until setupAlphabetIndexer gets a non-null cursor, and null again after it gets null;
	 * the SectionIndexer methods return defaults while it is null.
	 */
	private ReversibleAlphabetIndexer m_alphaIndexer;

	public SimpleSearchArtistsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int selectionColor) {
        super(context, layout, c, from, to, flags);
        try
        {
			if (m_INFO) Log.i("com.velbelor.mprtrial:SimpleSearchArtistsAdapter constructor", "selectionColor = " + selectionColor);
			m_context = context;
			m_layout = layout;
			m_selectionColor = selectionColor;
        }
        catch (Exception ex)
        {
        }
	}

	/**
	 * Returns null if inflation or the lookups throw. The four child views are found once per
	 * inflated row, so bindView, which runs on every recycle, needs no findViewById.
	 */
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = null;
		
		try
		{
	        LayoutInflater inflater = LayoutInflater.from(context);
	        v = inflater.inflate(m_layout, parent, false);
	
	        final ViewHolder holder = new ViewHolder();
	        holder.layoutResource = m_layout;
	        holder.rlArtistItemContainer = (RelativeLayout)v.findViewById(R.id.rlArtistItemInfoContainer);
	        holder.rlArtistItemOptions = (RelativeLayout)v.findViewById(R.id.rlArtistItemOptions);
	        holder.txtArtistInfoItem = (TextView)v.findViewById(R.id.txtArtistInfoItem);
	        holder.txtArtistNameItem = (TextView)v.findViewById(R.id.txtArtistNameItem);
	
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
	        // Relies on the tag set in newView; a view without a ViewHolder tag fails the cast,
	        // and the outer catch logs it and skips the row.
	        final ViewHolder holder = (ViewHolder) view.getTag();
	
	        holder.artistName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST));
	        holder.txtArtistNameItem.setText(holder.artistName);
	        
	        // Both counts are read as strings and joined into the info line, so 12 tracks and 3
	        // albums give "12 songs, 3 albums".
	        holder.numberOfAlbums = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_ALBUMS));
	        holder.numberOfTracks = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.NUMBER_OF_TRACKS));
	        holder.txtArtistInfoItem.setText(holder.numberOfTracks + " songs, " + holder.numberOfAlbums + " albums");
	        // The id is kept on the holder so the options dialog gets the artist from this bind.
	        holder.artistId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists._ID));

	        // Listeners are replaced on every bind, so each closure captures the holder as it is
	        // now filled for this row.
	        holder.rlArtistItemOptions.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v)
	            {
	                try
	                {
	                	if (m_INFO) Log.i("com.velbelor.mprtrial:SimpleSearchArtistsAdapter rlArtistItemOptions onClick", "Now Playing list option click detected");
	                	displayOptions(v, holder);
	                }
	                catch(Exception ex)
	                {
	                	if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in SimpleSearchArtistsAdapter rlArtistItemOptions onClick", ex.getMessage(), ex);
	                }
	            }
	        });
	        
	        holder.rlArtistItemOptions.setOnTouchListener(new View.OnTouchListener() {
	            // Returning false leaves the event unconsumed, so the click listener above still
	            // receives the tap after this highlight handling.
	            public boolean onTouch(View v, MotionEvent event)
	            {
	                try
	                {
	                	int action = event.getAction();
	                	if (m_INFO) Log.i("com.velbelor.mprtrial:SimpleSearchArtistsAdapter rlArtistItemOptions onTouch", "Now Playing list option touch - action = " + action);
	                	if (action == android.view.MotionEvent.ACTION_DOWN)
	                	{
	                        checkSelectionTimer = new Runnable() {
	                            @Override
	                            public void run()
	                            {
	                            	v.setBackgroundColor(m_selectionColor);
	                            }
	                        };
	                        // The highlight appears only if the press lasts 75 ms; an up or cancel
	                        // before then removes the runnable, so the color is never set.
	                        handler.postDelayed(checkSelectionTimer, 75);
	                	}
	                	else if ((action == android.view.MotionEvent.ACTION_UP) || (action == android.view.MotionEvent.ACTION_CANCEL))
	                	{
	                		// remove a runnable from the MessageQueue
	    	                handler.removeCallbacks(checkSelectionTimer);
	    	                // The resting background depends on the layout the adapter was built
	    	                // with: transparent for this black-background layout, and the fixed
	    	                // color below for any other.
	    	                if (m_layout == R.layout.list_singleitem_blackbg)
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
	                	if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in SimpleSearchArtistsAdapter rlArtistItemOptions onClick", ex.getMessage(), ex);
	                }
	                return false;
	            }
	        });
		}
		catch (Exception ex)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in SimpleSearchArtistsAdapter bindView", ex.getMessage(), ex);
		}
	}

	private void displayOptions(View v, ViewHolder holder)
	{
		if (m_INFO) Log.i("com.velbelor.mprtrial:SimpleSearchArtistsAdapter displayOptions", "displayOptions");

		m_selectedHolder = holder;
		DialogFragment dialogFragment = null;
		// The context is cast to RemixFragmentActivity to reach its support fragment manager; with
		// any other context the cast throws, and the click handler's catch logs it.
		FragmentManager fm = ((RemixFragmentActivity)m_context).getSupportFragmentManager();

		String optionsTitle = holder.artistName;
		ArtistMoreOptionsDialogFragment fArtistMoreOptions = new ArtistMoreOptionsDialogFragment();
		// The dialog is set up through this call on the new instance before show, with the artist
		// name used both as title and as name.
		fArtistMoreOptions.newInstance(m_context, optionsTitle, holder.artistId, holder.artistName);
        dialogFragment = fArtistMoreOptions;
    	dialogFragment.show(fm, "dialogfragment_moreoptions");
		
	}

	static class ViewHolder {
		RelativeLayout rlArtistItemContainer;
        TextView txtArtistNameItem;
        TextView txtArtistInfoItem;
        RelativeLayout rlArtistItemOptions;
        String numberOfAlbums;
        String numberOfTracks;
        long artistId;
        String artistName;
        int layoutResource;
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
     * Call after each cursor change. A non-null cursor creates the indexer on first use and
     * otherwise swaps its cursor; a null cursor detaches the indexer and drops it.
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
	        	// Sections are a space, the ten digits and the 26 letters, indexed on the artist
	        	// column found by name.
	        	m_alphaIndexer = new ReversibleAlphabetIndexer(cursor, cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST),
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
