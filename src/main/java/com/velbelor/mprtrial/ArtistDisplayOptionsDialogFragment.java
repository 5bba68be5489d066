/*
 * Shows a cancellable list dialog with two artist display options, each an icon and a label.
 * Tapping an entry passes its index (0 for album artist, 1 for artist) to
 * ArtistsRBFActivity.displayViewSelector, with saving of the new default allowed. The fragment is
 * retained across activity recreation and reads its context again from getActivity whenever it
 * rebuilds the dialog.
 */
package com.velbelor.mprtrial;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArtistDisplayOptionsDialogFragment extends DialogFragment
{
	
	/**
	 * Set by newInstance, then replaced with the current activity in onActivityCreated and
	 * onCreateDialog.
	 */
	private Context context;
	
    /**
     * Only stores the context; it creates no fragment and returns nothing.
     */
    public final void newInstance(Context context)
    {        
        this.context = context;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	// Keeps this fragment object alive when the host activity is recreated.
    	this.setRetainInstance(true);
		Log.i("com.velbelor.mprtrial:ArtistDisplayOptionsDialogFragment onCreate", "beginning");
		setCancelable(true);
		// Theme 0 lets the dialog fragment pick a default theme for the normal style.
		setStyle(DialogFragment.STYLE_NORMAL, 0);    	
    }
    
    @Override 
    public void onActivityCreated(Bundle savedState) 
    {
    	super.onActivityCreated(savedState);
    	context = getActivity();
    }
    
    @TargetApi(11) @Override 
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
		final SimpleAdapter listAdapter;    
    	final AlertDialog dialog;
    	
    	// The dialog is built on every call, including after recreation, using the current activity.
    	context = getActivity();
    	{
    		Log.i("com.velbelor.mprtrial:ArtistDisplayOptionsDialogFragment onCreateDialog", "onCreateDialog");
    		// The list order fixes the index passed on tap: 0 is album artist and 1 is artist.
    		List<Map<String,?>> menuItems = getArtistOptionsData();
    	    listAdapter = new SimpleAdapter(
    	    		context, 
    	    		menuItems, 
    	    		R.layout.listitem_displayoptions,
    	    		new String[]{"imgDisplayOptionsItem","txtDisplayOptionsItem"}, 
    	    		new int[]{R.id.imgDisplayOptionsItem,R.id.txtDisplayOptionsItem});
		
    	    dialog = new AlertDialog
        	    	.Builder(context)
        	    	.setCancelable(true)
        	    	.setTitle(this.getResources().getString(R.string.dialog_displayoptions))
        	    	.setAdapter(listAdapter, 
            	    		new DialogInterface.OnClickListener() 
            	    		{
                	    		public void onClick(DialogInterface dialog, int which)
                    	    	{
                    	    		try
                    	    		{
                    	    			Log.i("com.velbelor.mprtrial:ArtistDisplayOptionsDialogFragment onCreateDialog (list onClick)", 
                    	    					"which option selected = " + which);
            	    	   				((ArtistsRBFActivity)getActivity()).displayViewSelector(which, true); //allow saving "new default view"    					

                    	    		}
                    	    		catch (Exception e)
                    	    		{
                    					Log.e("com.velbelor.mprtrial:ERROR in ArtistDisplayOptionsDialogFragment onCreateDialog (list onClick)", 
                    							"which option selected = " + which + ", error = " + e.getMessage(),e);
                    	    		}
                    	    	}            	    			
            	    		}
            	    )
            	    .create();
    	}

    	return dialog;    	
    }

    @Override
    public void onDestroyView() 
    {
    	// detach the dismiss listener of the retained dialog before its view goes away
    	if ((getDialog() != null) && getRetainInstance())
    		getDialog().setOnDismissListener(null);
    	super.onDestroyView();
    }
    
    
    /**
     * Keys match the "from" array of the SimpleAdapter; each image is a drawable resource id,
     * which SimpleAdapter binds to the ImageView.
     */
    public List<Map<String,?>> getArtistOptionsData()
    {
    	List<Map<String,?>> aOptionsMap = new ArrayList<Map<String,?>>();
    	
    	Map<String,Object> item = new HashMap<String,Object>();
    	item.put("imgDisplayOptionsItem",R.drawable.headset2_icon);
    	item.put("txtDisplayOptionsItem", this.getResources().getString(R.string.albumartist_label));
        aOptionsMap.add(item); 
    	item = new HashMap<String,Object>();    	
    	item.put("imgDisplayOptionsItem",R.drawable.headset_icon);
    	item.put("txtDisplayOptionsItem", this.getResources().getString(R.string.artist_label));
        aOptionsMap.add(item);
        return aOptionsMap;
    }
}
