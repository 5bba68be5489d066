/*
 * Shows a per-song action menu for a genre song as a list of thirteen icon-and-label rows. Each
 * click is forwarded to RemixFragmentActivity.optionSelector with a command id. The caller fills
 * the song, album and artist fields through newInstance before showing it, and setRetainInstance
 * keeps those fields when the host activity is re-created. Three parallel arrays drive the rows:
 * m_optionLabelIds and m_optionDrawableIds name string and drawable resources, and m_optionCmdIds
 * gives the command for the same index.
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
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenresongMoreOptionsDialogFragment extends DialogFragment {
	
	/**
	 * Replaced by getActivity() in onActivityCreated and onCreateDialog, so the value passed to
	 * newInstance is only used until then.
	 */
	private Context context;	// context is the hosting activity
	private String title;		// title of the dialog
	private long genresongId;
	private String genresongName;
	private String albumName;
	private String artistName;
	/**
	 * Read from the fields at click time, unlike the song ID and names, which onCreateDialog
	 * copies into locals.
	 */
	private long albumId, artistId;

	// sets arguments to proper member variables for rendering dialog
	public final void newInstance(Context intent, String theTitle, long songID, String theSongName, String theAlbumName, String theArtistName, 
			long theAlbumID, long theArtistID)
	{
		// newInstance is an ordinary instance method, not a factory: it must be called on an
		// existing fragment before the dialog is shown, or the title, names and IDs keep their
		// defaults of null and 0.
		title = theTitle;
		context = intent;
		genresongId = songID;
		genresongName = theSongName;
		albumName = theAlbumName;
		artistName = theArtistName;
		albumId = theAlbumID;
		artistId = theArtistID;

		// option command ids handled by RemixFragmentActivity.optionSelector()
		m_optionCmdIds[0] = 16;
		// Index i here pairs with row i of m_optionLabelIds and m_optionDrawableIds; for example
		// the first row, play_next, sends command 16, and the fifth, view_album, sends 6.
		m_optionCmdIds[1] = 1;
		m_optionCmdIds[2] = 2;
		m_optionCmdIds[3] = 4;
		m_optionCmdIds[4] = 6;
		m_optionCmdIds[5] = 7;
		m_optionCmdIds[6] = 19;
		m_optionCmdIds[7] = 15;
		m_optionCmdIds[8] = 8;
		m_optionCmdIds[9] = 9;
		m_optionCmdIds[10] = 10;
		m_optionCmdIds[11] = 11;
		m_optionCmdIds[12] = 13;

	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // Retaining the instance keeps the fields set by newInstance across a configuration
        // change, since they are not saved in a Bundle.
        setRetainInstance(true);
    	Log.i( "com.velbelor.mprtrial:GenresongMoreOptionsDialogFragment onCreate", "beginning");

    	setCancelable(true);						// true if user can cancel
    	setStyle(DialogFragment.STYLE_NORMAL, 0);	// default style and theme
    }

    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
        context = getActivity ();
    }
    
    
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public Dialog onCreateDialog (Bundle savedInstanceState)
	{
		// build the dialog on first creation and on re-creation; the retained instance keeps the
		// song fields, and context is refreshed to the current activity
		context = getActivity();
		{
			Log.i( "com.velbelor.mprtrial:GenresongMoreOptionsDialogFragment onCreateDialog", "this.title = " + this.title);
	        final List<Map<String, ?>> optionsData = getMoreOptionsData();
	        final SimpleAdapter listAdapter = new SimpleAdapter(context, optionsData,
	        			R.layout.moreoptionsdialogitem,	
	        			new String[] { "imgMoreOptionsItem", "txtMoreOptionsItem" }, 
	        			new int[] {R.id.imgMoreOptionsItem, R.id.txtMoreOptionsItem});
	        
	        // capture genresong variables for use in AlertDialog onClick handler
	        final long songID = genresongId;
	        // These values are fixed when the dialog is built, so a later call to newInstance does
	        // not change what an open dialog sends.
	        final String theSongName = this.genresongName;
	        final String theAlbumName = this.albumName;
	        final String theArtistName = this.artistName;

		    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context)
	        						  .setCancelable(true)					// user can cancel
	        						  .setTitle(this.title)
	        						  .setAdapter(listAdapter,          new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
			    	try{
			    		// which is the zero-based row position, so it indexes m_optionCmdIds
			    		// directly; the trailing null and -1 values are passed for every option
			    		// from this dialog.
			    		Log.i( "com.velbelor.mprtrial:GenresongMoreOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which );
						((RemixFragmentActivity) context).optionSelector(m_optionCmdIds[which], songID, theSongName, 
								theAlbumName, theArtistName, albumId, artistId, null, -1, null, -1, -1);

			    	} catch (Exception e) {
			    		// A host that is not a RemixFragmentActivity raises a ClassCastException,
			    		// which is logged here together with the chosen row.
			    		Log.e( "com.velbelor.mprtrial:ERROR in GenresongMoreOptionsDialogFragment onCreateDialog (list onClick)", 
			    				"which option selected = " + which + ", error = " + e.getMessage(), e );
			    	}
				}});

		    return alertDialogBuilder.create();
	    }
	}


    
    
    @Override
    public void onDestroyView() {
        // Clearing the dismiss listener stops the fragment's own dismiss handling from running
        // when a retained dialog's view is torn down during re-creation, so the fragment stays and
        // builds a new dialog.
        if ((getDialog() != null) && getRetainInstance())
            getDialog().setOnDismissListener(null);
        super.onDestroyView();
    }
  
    
    // create member variables for option items
    private final String[] m_optionLabelIds = {
        "play_next",
        "playlist_add",
        "faves_add",
        "lyrics",
        "view_album",
        "view_artist",
        "view_bookmarks",
        "albumart_download",
        "youtube_song",
        "song_wiki",
        "youtube_artist",
        "edit_music_tags",
        "delete_file",
    };

    /**
     * Order must match m_optionLabelIds and m_optionCmdIds, since all three are read by the same
     * index.
     */
    private final String[] m_optionDrawableIds = {
        "play_next",
        "playlist_add",
        "faves_add",
        "lyrics",
        "albums",
        "artists",
        "bookmarks",
        "albumart_download",
        "youtube_song",
        "song_wiki",
        "youtube_artist",
        "music_tags",
        "delete_file",
    };

    /**
     * Filled in newInstance; its length of 13 matches the two name arrays.
     */
    private int[] m_optionCmdIds = new int[13];
    
    // get more options data
    public List<Map<String, ?>> getMoreOptionsData(){
        String packageName = context.getPackageName();
    	List<Map<String, ?>> moreOptionsData = new ArrayList<Map<String, ?>>();  
    	int resId = 0;
         
        // The loop length comes from the drawable array, so the label array needs at least as many
        // entries.
        for (int i = 0; i < m_optionDrawableIds.length; i++) {		         
           String drawableResourceName = m_optionDrawableIds[i];
           Log.i( "com.velbelor.mprtrial:GenresongMoreOptionsDialogFragment getMoreOptionsData", "drawable id " + i + " = " + drawableResourceName );
           Map<String, Object> map = new HashMap<String, Object>();
           resId = getResources().getIdentifier(drawableResourceName, "drawable", packageName);
           map.put("imgMoreOptionsItem", resId);
           // Resources are looked up by name at run time; getIdentifier returns 0 for an unknown
           // name, and getString(0) then throws Resources.NotFoundException, so each label must
           // exist as a string resource.
           map.put("txtMoreOptionsItem", getResources().getString(getResources().getIdentifier(m_optionLabelIds[i],"string", packageName)));
           moreOptionsData.add(map);
        }
        return moreOptionsData;
    }

}
