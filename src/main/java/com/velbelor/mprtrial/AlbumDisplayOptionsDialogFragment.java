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

//***************************************************************************
/**
 * AlbumDisplayOptionsDialogFragment
 *  - This is a Dialog Fragment which allows the user to select an album
 *    display option for all albums in the list/grid views.  This supports
 *    user setting album display options for devices (smartphones, tablets, etc)
 *    which do support dialogs.
 */
//***************************************************************************
public class AlbumDisplayOptionsDialogFragment extends DialogFragment
{
    /**
     * Starts as whatever newInstance received and is replaced by the owning activity in
     * onActivityCreated, before the dialog is built.
     */
    private Context context;
    
    /**
     * Despite the name this creates nothing; it only stores the context on an existing instance,
     * and a caller must invoke it.
     */
    public final void newInstance(Context context) 
    { 
    	this.context = context;
    }
	
    //**********************************************************************************
    /*
     * onCreate
     *  - called when this fragment is first created
     *  
     * @param savedInstanceState
     */
    //**********************************************************************************	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // The fragment is retained across configuration changes, which is why onDestroyView
        // detaches the dismiss listener.
        setRetainInstance(true);
        
    	Log.i("com.velbelor.mprtrial:AlbumDisplayOptionsDialogFragment onCreate", "beginning");
                 
		setCancelable(true);
		// Passing 0 as the theme keeps the default dialog theme for the normal style.
		setStyle(DialogFragment.STYLE_NORMAL, 0); // 0 is for default theme.
    }
 
    //**********************************************************************************
    /**
     * onActivityCreated
     *  - picks up the owning activity as the dialog context
     *  
     * @param savedInstanceState
     */
    //**********************************************************************************
    
    @Override
    public void onActivityCreated (Bundle savedInstanceState) 
    {
    	super.onActivityCreated(savedInstanceState);
        // The owning activity becomes the context used for the adapter and builder in
        // onCreateDialog.
        context = getActivity();
    }
    
    //**********************************************************************************
    /*
     * onCreateDialog
     *  - this must be implemented by the current activity and will be called by the
     *    system when necessary to create & display the dialog.
     * 
     * @param savedInstanceState
     * @return a dialog object
     */
    //**********************************************************************************	
	@TargetApi(11)
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
		AlertDialog ad = null;
		
        // A dialog is built on every creation, including after state restoration, with the
        // current owning activity as its context.
        context = getActivity();
        {
        	Log.i("com.velbelor.mprtrial:AlbumDisplayOptionsDialogFragment onCreateDialog", "onCreateDialog");
        	
			// Row order here fixes the meaning of which: index 0 is list and 1 is grid.
			List<Map<String, ?>> serverData = getAlbumOptionsData();
			
			SimpleAdapter listAdapter = new SimpleAdapter(context,
				serverData,
				R.layout.remix_display_options_list_item,
				new String[] { "imgDisplayOptionsItem", "txtDisplayOptionsItem" },
				new int[] { R.id.imgDisplayOptionsItem, R.id.txtDisplayOptionsItem});	
	
			ad = new AlertDialog.Builder(context)
				.setCancelable(true)
				.setTitle(getResources().getString(R.string.albumOptionChangeTitle))
				.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
					        // The click handler assumes the host is an AlbumsRBFActivity; any
					        // other host raises a ClassCastException, which is logged, and the
					        // choice is ignored.
					        public void onClick(DialogInterface dialog, int which) 
					        {
					        	try
					        	{
					        		Log.i("com.velbelor.mprtrial:AlbumDisplayOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
					        		
					        		((AlbumsRBFActivity) getActivity()).displayViewSelector(which, true);
					        	}
					        	catch (Exception ex)
					        	{
					        		Log.e("com.velbelor.mprtrial:ERROR in AlbumDisplayOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which + ", error = " + ex.getMessage(), ex);
					        	}
					        }
					    }
				).create();
        }
    
		return ad;
	}
	
    //**********************************************************************************
    /*
     * onDestroyView
     *  - called when this dialog is destroyed
     */
    //**********************************************************************************
    @Override
    public void onDestroyView() 
    {
         // On a retained fragment the dialog's dismiss listener is cleared first, so tearing down
         // the view does not dismiss and remove the retained dialog.
         if (getDialog() != null && getRetainInstance())
             getDialog().setOnDismissListener(null);
         super.onDestroyView();
    }
    
    //**********************************************************************************
    /*
     * getAlbumOptionsData
     *  - this method returns the list of supported album options
     *  
     * @return the list of album options
     */
    //**********************************************************************************  
	public List<Map<String, ?>> getAlbumOptionsData()
	{
		// Each map's keys must match the from array given to SimpleAdapter in onCreateDialog, or
		// that column stays blank.
		List<Map<String, ?>> serverData = new ArrayList<Map<String, ?>>();
		Map<String, Object> item;

		item = new HashMap<String, Object>();
		// The drawable is stored as its resource int, which SimpleAdapter binds to the ImageView
		// as an image resource.
		item.put("imgDisplayOptionsItem", R.drawable.icon_forward_arrow_medium);
		item.put("txtDisplayOptionsItem", getResources().getString(R.string.album_list_display_view));
		serverData.add(item);
		
		item = new HashMap<String, Object>();
		item.put("imgDisplayOptionsItem", R.drawable.list_gridview_image);
		item.put("txtDisplayOptionsItem", getResources().getString(R.string.album_grid_display_view));
		serverData.add(item);

		return serverData;
	}
}
