/*
 * Binds playlist rows from a MediaStore playlists cursor for an overlay list, showing each name
 * and a subtitle with the song count and total length. It fills the rows the same way
 * SimplePlaylistsAdapter does, but gives them no edit or options controls, no listeners and no
 * touch highlight. newView caches the child views in a ViewHolder tag, and bindView refills it
 * from the current cursor row.
 */
package com.velbelor.mprtrial;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SimplePlaylistsOverlayAdapter extends SimpleCursorAdapter {

	
	private static boolean m_INFO = true;

	
	private int m_layout;

	
    /**
     * selectionColor is accepted only so the call matches SimplePlaylistsAdapter; it is logged and
     * not stored.
     */
    public SimplePlaylistsOverlayAdapter(
    		Context context, 
    		int layout, 
    		Cursor c, 
    		String[] from, 
    		int[] to, 
    		int flags,
    		int selectionColor) 
    {
    	super(context, layout, c, from, to, flags);
        
    	try 
        {
            if (m_INFO) Log.i("com.velbelor.mprtrial:SimplePlaylistsOverlayAdapter constructor", "selectionColor = " + selectionColor);
                        
            m_layout = layout;
        } 
    	catch (Exception e) 
    	{       
        }
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) 
    {
        View view = null;
        
        try 
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            // On any exception while inflating or looking up views, the method returns null.
            view = inflater.inflate(m_layout, parent, false);
            
            ViewHolder holder = new ViewHolder();
            holder.layoutResource = m_layout;
            
            holder.rlPlaylistInfo = (RelativeLayout)view.findViewById(R.id.rlPlaylistInfo);
             
            holder.txtPlaylistTitle = (TextView)view.findViewById(R.id.txtPlaylistTitle);
            holder.txtPlaylistSubtitle = (TextView)view.findViewById(R.id.txtPlaylistSubtitle);
            
            view.setTag(holder);                    	 
        } 
        catch (Exception e) 
        {
            view = null;
        }
        
        return view;
    }
    
    @Override
    public void bindView(View view, final Context context, Cursor cursor)
    {
        // Existing view holder pattern in Android
        ViewHolder holder = (ViewHolder)view.getTag();
               
        holder.playlistTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME));
        holder.txtPlaylistTitle.setText(holder.playlistTitle);
        
        holder.playlistId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID));
        
        String songDesignator;
        // The totals are reset because a recycled holder still holds the previous row's counts.
        holder.numSongs = 0;
        holder.duration = 0;
		Cursor c = MusicUtils.getPlaylistSongInfo(
				context,
						holder.playlistId);
        // A null or empty song cursor gives "0 songs" and a zero length.
        if (c != null) {
        	if (c.getCount() > 0) {
		        c.moveToFirst();
		        holder.numSongs = c.getCount();
		        for (int i = 0; i < holder.numSongs; i++) {
		            // Milliseconds are truncated to seconds for each track, so 1500 ms and 2500 ms
		            // add up to 3 seconds.
		            holder.duration += c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.DURATION)) / 1000L;
		            c.moveToNext();
		        }
		    }
			c.close();
    	}
        
		// The singular is used only for exactly one song.
		if (holder.numSongs == 1) {
			songDesignator = "song";
		}
		else {
			songDesignator = "songs";
		}
                    
        holder.txtPlaylistSubtitle.setText(holder.numSongs + " " + songDesignator + " - " + MusicUtils.makeTimeString(context, holder.duration));   
    }
    
    /**
     * Holds this row's views, its playlist name and id, and its totals, with duration in seconds.
     */
    static class ViewHolder
    {
    	int layoutResource;    	
    	
    	RelativeLayout rlPlaylistInfo;    	

    	TextView txtPlaylistTitle;
    	TextView txtPlaylistSubtitle;
    	    	    	
    	String playlistTitle;
    	long playlistId;
    	long duration;
    	long numSongs;
    }
}
