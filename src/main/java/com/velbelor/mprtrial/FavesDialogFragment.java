/*
 * Shows a cancelable list dialog offering the song, album and artist names it was given, and hands
 * the tapped position to the host activity's saveFave. The caller must run newInstance first,
 * because onCreateDialog reads those fields to build the rows in getFavesPopupData and copies them
 * into finals for the click listener. The instance is retained across rotation, and the context is
 * re-read from getActivity in onActivityCreated and onCreateDialog, so the rebuilt dialog uses the
 * live activity.
 */
package com.velbelor.mprtrial;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavesDialogFragment extends DialogFragment
{
	/**
	 * Set only by newInstance and never saved to a Bundle, so these values outlast activity
	 * recreation only because the instance is retained.
	 */
	private String title;
	private Context context;
	private String songName;
	private String albumName;
	private String artistName;
	private long albumId;
	
	/**
	 * Returns nothing and creates no instance; it fills the fields of this existing fragment and
	 * must be called before the dialog is shown.
	 */
	public final void newInstance(Context context, String title, String songName, String albumName, String artistName, long albumId) 
	{
		this.title = title;
		this.context = context;
		this.songName = songName;
		this.albumName = albumName;
		this.artistName = artistName;
		this.albumId = albumId;
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // allow this dialog fragment to remain across device rotations
        setRetainInstance(true);

        Log.i(getClass().getPackage().getName() + ":" + this.getClass().getSimpleName() + " onCreate", "beginning");
        
        setCancelable(true);
    	
        // Theme 0 leaves the theme choice to the framework for STYLE_NORMAL.
        int style = DialogFragment.STYLE_NORMAL, theme = 0;
        setStyle(style, theme);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// Replaces the context passed to newInstance with the current activity.
		context = getActivity();
	}
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
    	Dialog dialog = null;
        // The dialog is built again each time it is needed, using the current activity, so a
        // retained instance shows it again after recreation.
        context = getActivity();
        {
        	Log.i(getClass().getPackage().getName() + ":" + this.getClass().getSimpleName() + " onCreateDialog", "this.title = " + title);
        	
        	// Rows come in the order song, album, artist, and null names are skipped, so the click
        	// position depends on which names exist: with songName null, the album row is position
        	// 0.
        	List<Map<String, ?>> favesPopupData = getFavesPopupData();
            // The adapter binds the image key to R.id.imgFavesPopupItem and the text key to
            // R.id.txtFavesPopupItem in each row layout.
            SimpleAdapter  dialogAdapter = new SimpleAdapter(context, favesPopupData, 
            		R.layout.list_item_faves_popup, 
            		new String[] { "imgFavesPopupItem", "txtFavesPopupItem" },
    				new int[] { R.id.imgFavesPopupItem, R.id.txtFavesPopupItem });
           
            // the click listener works with the values as they are when the dialog is created
            final Context context = this.context;
            final String songName = this.songName;
            final String albumName = this.albumName;
            final String artistName = this.artistName;
            final long albumId = this.albumId;
            
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
		    .setCancelable(true)
		    .setTitle(title)
		    .setAdapter(dialogAdapter, new DialogInterface.OnClickListener() 
	    	{
	        	@Override
	        	public void onClick(DialogInterface dialog, int which) 
	        	{
	        		try 
	        		{
	        			Log.i("com.velbelor.mprtrial:FavesDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
	        			
	    				// retrieve correct artist name if needed
			    		String displayArtistName = artistName;
			    		// Position 1 is the album row only when songName is non-null, and the
			    		// check below requires songName and albumName both non-null, so the lookup
			    		// runs only for the album row.
			    		if (which == 1)
			    		{
			    			// The album lookup runs only for a non-negative albumId; otherwise the
			    			// passed artist name is used unchanged.
			    			if (songName != null && albumName != null && albumId >= 0)
			    			{
			    				Cursor cursor = MusicUtils.getAlbumInfoByAlbumId(context, albumId);
			    				if (cursor != null && cursor.getCount() > 0)
				    			{
			    					cursor.moveToFirst();
				    				// use the artist from the album info, falling back to the given artist name
				    				displayArtistName = cursor.getString(1);
				    				// An empty string falls back just like null, so saveFave never
				    				// gets an empty artist from the cursor.
				    				if (displayArtistName == null || displayArtistName.isEmpty())
				    				{
				    					displayArtistName = artistName;
				    				}
				    			}
			    				// The cursor is closed whether or not it returned rows.
			    				if (cursor != null)
			    				{
			    					cursor.close();
			    				}
			    			}
			    		}
	        			
			    		((RemixFragmentActivity) context).saveFave(context, which, songName, albumName, displayArtistName, albumId);
			    		
	    				// dismiss the dialog
		    			if (dialog != null && ((Dialog)dialog).isShowing()) 
		    			{
		    				// Dismissal comes only after saveFave returns; if saveFave or the
		    				// activity cast throws, the catch below logs and the dialog is not
		    				// dismissed here.
		    				dialog.dismiss();
		    			}
	        		}
	        		catch (Exception e)
	        		{
	        			// Only the position is logged; the exception itself is not passed to the
	        			// log.
	        			Log.e("com.velbelor.mprtrial:ERROR in FavesDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
	        		}
	            }
	        });
	        // The cursor opened above is closed once it has been read.
	        dialog = builder.create();
        }
        return dialog;
    }
    
    // keep a retained dialog from being dismissed when its view is destroyed
    @Override
    public void onDestroyView() 
    {
        if (getDialog() != null && getRetainInstance())
        {
           getDialog().setOnDismissListener(null);
        }
        super.onDestroyView();
    }
    
    /**
     * Builds one map per non-null name, each with an icon resource under the image key and the
     * name under the text key; if all three names are null the list is empty and the dialog shows
     * no rows.
     */
    public List<Map<String, ?>> getFavesPopupData()
	{
		List<Map<String, ?>> favesPopupData = new ArrayList<Map<String, ?>>();

		Map<String, Object> dataItem;
		if (songName != null)
		{
			dataItem = new HashMap<String, Object>();
			dataItem.put("imgFavesPopupItem", R.drawable.filenameicon);
			dataItem.put("txtFavesPopupItem", songName);
			favesPopupData.add(dataItem);
		}
		if (albumName != null)
		{
			dataItem = new HashMap<String, Object>();
			dataItem.put("imgFavesPopupItem", R.drawable.albumsicon);
			dataItem.put("txtFavesPopupItem", albumName);
			favesPopupData.add(dataItem);
		}
		if (artistName != null)
		{
			dataItem = new HashMap<String, Object>();
			dataItem.put("imgFavesPopupItem", R.drawable.artistsicon);
			dataItem.put("txtFavesPopupItem", artistName);
			favesPopupData.add(dataItem);
		}

		return favesPopupData;
	}
}
