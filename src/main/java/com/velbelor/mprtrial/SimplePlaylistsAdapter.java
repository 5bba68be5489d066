/*
 * Binds each playlist row from a MediaStore playlists cursor, showing its name and a subtitle with
 * the song count and total length, which it reads through a second cursor from
 * MusicUtils.getPlaylistSongInfo. newView inflates the row once and keeps its child views in a
 * ViewHolder tag, and bindView fills that holder again on every reuse. bindView also attaches an
 * edit control, which opens PlaylistsongsRBFActivity for the playlist, and an options control,
 * which shows PlaylistMoreOptionsDialogFragment through displayOptions. Both controls share one
 * Handler and one pending Runnable to show a delayed touch highlight.
 */
package com.velbelor.mprtrial;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SimplePlaylistsAdapter extends SimpleCursorAdapter {

	
	/**
	 * Logging switches: m_INFO gates Log.i tracing and m_ERROR gates Log.e reports inside the
	 * listeners.
	 */
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;	
	
	private int m_layout;
	private Context m_context;
	/**
	 * Colour painted on the edit or options control while a press lasts; it comes from the caller.
	 */
	private int m_selectionColor;
	
	/**
	 * Handler bound to the thread that builds the adapter, so the posted highlight runnables run
	 * there.
	 */
	private Handler handler = new Handler();
	/**
	 * Only the most recently posted highlight runnable; every edit and options touch listener in
	 * every row shares this one field.
	 */
	private Runnable checkSelectionTimer;	
	
    public SimplePlaylistsAdapter(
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
            if (m_INFO) Log.i("com.velbelor.mprtrial:SimplePlaylistsAdapter constructor", "selectionColor = " + selectionColor);
            
            // The context is kept because the listeners and displayOptions cast it to
            // RemixFragmentActivity.
            m_context = context;            
            m_layout = layout;
            m_selectionColor = selectionColor;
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
            // The row is inflated with attachToRoot false, so the list attaches it itself. On any
            // exception in this block the method returns null.
            view = inflater.inflate(m_layout, parent, false);
            
            ViewHolder holder = new ViewHolder();
            holder.layoutResource = m_layout;
            
            holder.rlPlaylistInfo = (RelativeLayout)view.findViewById(R.id.rlPlaylistInfo);
            holder.rlPlaylistItemOptions = (RelativeLayout)view.findViewById(R.id.rlPlaylistItemOptions);
            holder.rlPlaylistItemEdit = (RelativeLayout)view.findViewById(R.id.rlPlaylistItemEdit);
             
            holder.txtPlaylistTitle = (TextView)view.findViewById(R.id.txtPlaylistTitle);
            holder.txtPlaylistSubtitle = (TextView)view.findViewById(R.id.txtPlaylistSubtitle);
            
            // The holder caches the child lookups, so bindView never calls findViewById again.
            view.setTag(holder);                    	 
        } 
        catch (Exception e) 
        {
            view = null;
        }
        
        return view;
    }
    
    /**
     * Runs for every reuse of a row, so each holder field and each listener is set again from the
     * current cursor row.
     */
    @Override
    public void bindView(View view, final Context context, Cursor cursor)
    {
        // Existing view holder pattern in Android
        final ViewHolder holder = (ViewHolder)view.getTag();
        
        holder.playlistTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME));;
        holder.txtPlaylistTitle.setText(holder.playlistTitle);
        
        // The id is kept in the holder because the listeners read holder.playlistId and
        // holder.playlistTitle when they fire, which gives the row currently bound.
        holder.playlistId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID));
        
        String songDesignator;
        // Both totals are reset first, because a reused holder still carries the previous
        // playlist's values.
        holder.numSongs = 0;
        holder.duration = 0;
		Cursor c = MusicUtils.getPlaylistSongInfo(
				context,
						holder.playlistId);
        // A null or empty song cursor leaves the row at 0 songs and 0 seconds.
        if (c != null) {
        	if (c.getCount() > 0) {
		        c.moveToFirst();
		        holder.numSongs = c.getCount();
		        for (int i = 0; i < holder.numSongs; i++) {
		            // DURATION is in milliseconds, and each track is truncated to whole seconds
		            // before it is added: tracks of 1500 ms and 2500 ms give 1 + 2 = 3 seconds,
		            // not 4.
		            holder.duration += c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.DURATION)) / 1000L;
		            c.moveToNext();
		        }
		    }
			// The song cursor is closed here, because it is only needed for these totals.
			c.close();
    	}
        
		// Only exactly one song takes the singular form; 0 gives "0 songs".
		if (holder.numSongs == 1) {
			songDesignator = "song";
		}
		else {
			songDesignator = "songs";
		}
                    
        holder.txtPlaylistSubtitle.setText(holder.numSongs + " " + songDesignator + " - " + MusicUtils.makeTimeString(context, holder.duration));   
        
        if (holder.rlPlaylistItemEdit != null)
        {
        	holder.rlPlaylistItemEdit.setOnClickListener(new View.OnClickListener() {
	        	@Override
	        	public void onClick(View v) {
	        		try
		            {
		                if (m_INFO) Log.i("com.velbelor.mprtrial:SimplePlaylistsAdapter rlPlaylistItemEdit onClick", "Playlists list edit click detected");
		                
		                // close quick menu
		                ((RemixFragmentActivity)m_context).m_sdQuickMenu.close();
		                
		                // The activity gets the playlist's id and name under the keys playlistId
		                // and playlistName. If the context is not a RemixFragmentActivity, the
		                // cast throws and the catch only logs it.
		                Intent mpIntent = new Intent(m_context, PlaylistsongsRBFActivity.class);
		            	mpIntent.putExtra("playlistId", holder.playlistId);
		            	mpIntent.putExtra("playlistName", holder.playlistTitle);
		            	((RemixFragmentActivity)m_context).startActivity(mpIntent);	        		
		            }
		            catch (Exception e)
		            {
		            	if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in SimplePlaylistsAdapter rlPlaylistItemEdit onClick", e.getMessage(), e);
		            }
	        	}
        	});
        	
        	holder.rlPlaylistItemEdit.setOnTouchListener(new View.OnTouchListener() {				
				@Override
				public boolean onTouch(final View v, MotionEvent event) {
	        		try
		            {
						int action = event.getAction();
						
	                    if (m_INFO) Log.i("com.velbelor.mprtrial:SimplePlaylistsAdapter rlPlaylistItemEdit onTouch", "Playlists list edit touch - action = " + action);

						// The highlight is posted 75 ms after the press starts, so a tap that
						// lifts sooner never shows the colour.
						if (action == MotionEvent.ACTION_DOWN) {
							checkSelectionTimer = new Runnable() {
								public void run() {
									v.setBackgroundColor(m_selectionColor);
								}				
							};
							
							handler.postDelayed(checkSelectionTimer, 75);
						}
						else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)){
							// Lifting or cancelling drops the pending highlight and clears the
							// background, whether or not the colour was shown.
							handler.removeCallbacks(checkSelectionTimer);			
							v.setBackgroundColor(Color.TRANSPARENT);
						}
		            }
		            catch (Exception e)
		            {
		            	if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in SimplePlaylistsAdapter rlPlaylistItemEdit onClick", e.getMessage(), e);
		            }			
					
					// Returning false leaves the event unconsumed, so the click listener set above
					// still receives the tap.
					return false;
				}
			});
        }
        
        if (holder.rlPlaylistItemOptions != null)
        {
	        	holder.rlPlaylistItemOptions.setOnClickListener(new View.OnClickListener()
	        	{
		            @Override
		            public void onClick(View v)
		            {
		            	try
			            {
			                if (m_INFO) Log.i("com.velbelor.mprtrial:SimplePlaylistsAdapter rlPlaylistItemOptions onClick", "Playlists list option click detected");
			                
			                // v is the options control that was tapped, and holder supplies the
			                // title and id of the row bound at that moment.
			                displayOptions(v, holder);
			            }
			            catch (Exception e)
			            {
			            	if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in SimplePlaylistsAdapter rlPlaylistItemOptions onClick", e.getMessage(), e);
			            }
		            }
	        	});
	        	
	        	holder.rlPlaylistItemOptions.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(final View v, MotionEvent event) {
			        	try
			            {
			            	int action = event.getAction();
							
		                    if (m_INFO) Log.i("com.velbelor.mprtrial:SimplePlaylistsAdapter rlPlaylistItemOptions onTouch", "Playlists list option touch - action = " + action);

							if (action == MotionEvent.ACTION_DOWN) {
								checkSelectionTimer = new Runnable() {
									public void run() {
										v.setBackgroundColor(m_selectionColor);
									}				
								};
								
								handler.postDelayed(checkSelectionTimer, 75);
							}
							else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)){
								handler.removeCallbacks(checkSelectionTimer);			
								v.setBackgroundColor(Color.TRANSPARENT);
							}
			            }
			            catch (Exception e)
			            {
			            	if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in SimplePlaylistsAdapter rlPlaylistItemOptions onClick", e.getMessage(), e);
			            }

						return false;
					}
				});
        }
    }
    
    /**
     * Opens the more-options dialog for one playlist through the activity's support
     * FragmentManager, under the tag dialogfragment_moreoptions. The context must be a
     * RemixFragmentActivity.
     */
    private void displayOptions(View v, ViewHolder holder)
    {       
        if (m_INFO) Log.i("com.velbelor.mprtrial:SimplePlaylistsAdapter displayOptions", "displayOptions");
        
        FragmentManager fm = ((RemixFragmentActivity)m_context).getSupportFragmentManager();
        
        String title = holder.playlistTitle;
        
        PlaylistMoreOptionsDialogFragment moreOptionsDialog = new PlaylistMoreOptionsDialogFragment();
        moreOptionsDialog.newInstance(m_context, title, holder.playlistId);
        moreOptionsDialog.show(fm, "dialogfragment_moreoptions");
    }    
    
    /**
     * Per-row cache of child views plus the data of the playlist bound most recently; duration is
     * in seconds.
     */
    static class ViewHolder
    {
    	int layoutResource;    	
    	
    	RelativeLayout rlPlaylistInfo;    	

    	RelativeLayout rlPlaylistItemOptions;    
    	RelativeLayout rlPlaylistItemEdit;    

    	TextView txtPlaylistTitle;
    	TextView txtPlaylistSubtitle;
    	    	    	
    	String playlistTitle;
    	long playlistId;
    	long duration;
    	long numSongs;
    }
}
