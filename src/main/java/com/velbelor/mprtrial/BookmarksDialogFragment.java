/*
 * Shows a list dialog of one track's bookmarks, and tapping a row moves playback to that
 * bookmark's stored position. newInstance must be called on the fragment before the dialog is
 * built, since onCreateDialog reads the arrays it stores. The fragment is retained across
 * rotation, so those fields survive. getBookmarksPopupData pairs titles with positions by index
 * into row maps for the adapter, which also gets the ids. A click seeks the service if the song is
 * playing; otherwise it looks up the song by name, album and artist and starts it at the position.
 */
package com.velbelor.mprtrial;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookmarksDialogFragment extends DialogFragment 
{
    private Context context;
    private String title;
    private int[] bookmarkIds;
    private Dialog m_alertDialog;
    private String[] bookmarkTitles;
    private String songName, albumName, artistName;
    private long[] bookmarkSongPositions;
    private boolean songCurrentlyPlaying;
    
    /**
     * Stores the array references as given. The ids, titles and positions arrays are read by the
     * same index, so they must line up.
     */
    public final void newInstance(Context context, String _title, int[] _bookmarkIds, long[] _bookmarkSongPositions, String[] _bookmarkTitles, String _songName, String _albumName, String _artistName, boolean _songCurrentlyPlaying) 
    {
    	this.title = _title;
    	this.context = context;
    	this.songName = _songName;
    	this.albumName = _albumName;
    	this.artistName = _artistName;
    	this.bookmarkTitles = _bookmarkTitles;
    	
    	this.bookmarkIds = _bookmarkIds;
    	
    	this.songCurrentlyPlaying = _songCurrentlyPlaying;
    	this.bookmarkSongPositions = _bookmarkSongPositions;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        //---retain this fragment if phone is rotated---        
        this.setRetainInstance(true);
        Log.i("com.velbelor.mprtrial:BookmarksDialogFragment onCreate", "beginning");

        this.setCancelable(true);
        int style = DialogFragment.STYLE_NORMAL; 
        // A theme of 0 lets DialogFragment pick the default theme for the style.
        int theme = 0;
        this.setStyle(style, theme);        
    }
    
	@Override
	 public void onActivityCreated(Bundle savedInstanceState) 
	 {
        super.onActivityCreated(savedInstanceState);
        
        // A retained fragment outlives its activity, so the context is refreshed to the new one
        // here.
        this.context = this.getActivity();
	 }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB) 
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
    	Dialog rVal = null;

            context = getActivity();
            {
            	Log.i("com.velbelor.mprtrial:BookmarksDialogFragment onCreateDialog", "this.title = " + this.title);
            	
            	List<Map<String, ?>> bookmarksPopupData = this.getBookmarksPopupData();
            	List<Integer> ids = new ArrayList<Integer>();
            	
            	// A null bookmarkIds throws here, and nothing in this method catches it.
            	for(int i=0; i < this.bookmarkIds.length; i++)
            	{
            		ids.add(i, this.bookmarkIds[i]);
            	}
            	
        		SimpleBookmarksAdapter listAdapter = new SimpleBookmarksAdapter(
        				this.context, 
        				bookmarksPopupData,
        				R.layout.bookmarkelement,
				            new String[] {"txtBookmarkTitle"}, 
				            new int[] {R.id.txtBookmarkTitle},
				            ids,
				            ((MusicPlayerRemix)this.getActivity().getApplication()).getDefaultBackgroundColor()
        				);
            	
            	// the click listener works with the values as they are when the dialog is built
            	final Context context = this.context;
            	final String songName = this.songName;
            	final String albumName = this.albumName;
            	final String artistName = this.artistName;
            	// The which index below selects a row map from bookmarksPopupData, which is in the
            	// same order as bookmarkTitles.
            	final boolean songCurrentlyPlaying = this.songCurrentlyPlaying;

			    this.m_alertDialog = new AlertDialog.Builder(context)
        		.setCancelable(true)
        		.setTitle(this.title)
        		.setAdapter(listAdapter
        		, new DialogInterface.OnClickListener() 
        		{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						try
						{
			    			Log.i("com.velbelor.mprtrial:BookmarksDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
			    			
			    			//close the quick menu if open     
			        		if(((RemixFragmentActivity)getActivity()).m_sdQuickMenu.isOpened())
			        		{
			        			((RemixFragmentActivity)getActivity()).m_sdQuickMenu.close();
			        		}
			        		
			        		if(songCurrentlyPlaying == true)
							{
								((RemixFragmentActivity)getActivity()).mService.seek((Long) bookmarksPopupData.get(which).get("bookmarkSongPos"));                					
							}
							else                				
							{
								// The first matching song, index 0, is started at the bookmark's
								// position instead of at its beginning.
								SongInfo[] songIds = MusicUtils.getSongByName(context, songName, albumName, artistName);
								MusicUtils.playAllClearIds(context, songIds, 0, (Long) bookmarksPopupData.get(which).get("bookmarkSongPos"), false, true, null);
							}
			        		
					        if (dialog != null && ((Dialog) dialog).isShowing())
					        {
					        	dialog.dismiss();
					        }
						}
						catch(Exception e)
						{
							// Only the row index is logged; the exception itself is not passed on.
							Log.e("com.velbelor.mprtrial:ERROR in BookmarksDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
						}
					}
				})
        		.create();
			    
			    rVal = this.m_alertDialog;
		    }

			return rVal;    	
    }

    
    @Override
    public void onDestroyView() 
    {
        if (getDialog() != null && getRetainInstance()) 
        {
            // Clearing the dismiss listener keeps the dialog's teardown during rotation from being
            // treated as a user dismissal of the retained fragment.
            getDialog().setOnDismissListener(null);
        }

        super.onDestroyView();
    }
    
	 public List<Map<String, ?>> getBookmarksPopupData() 
	 {
		 List<Map<String, ?>> rVal = new ArrayList<Map<String, ?>>();
		 
		 try
		 {	
			// The row count comes from the titles array. If positions is shorter, the index error
			// is caught and the rows built so far are returned; for example, 3 titles with 2
			// positions give 2 rows.
			for(int i=0; i < this.bookmarkTitles.length; i++)
			{
				Map<String, Object> m = new HashMap<String, Object>();
			
	    		m.put("txtBookmarkTitle", this.bookmarkTitles[i]);	
	    		// a row keeps its position, so the rows left after a delete still jump to their own
	    		m.put("bookmarkSongPos", this.bookmarkSongPositions[i]);
	    		rVal.add(m);
			}			
		 }
		 catch(Exception e)
		 {
			 Log.e("com.velbelor.mprtrial:ERROR in BookmarksDialogFragment.getBookmarksPopupData", e.getMessage(), e);
		 }
	 		
		 return rVal;
	 }
}
