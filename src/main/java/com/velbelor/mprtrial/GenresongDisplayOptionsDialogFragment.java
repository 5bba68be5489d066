/*
 * Shows a dialog with two display choices, each row an icon and a label built by
 * getSongOptionsData, and passes the tapped row index to the hosting GenredetailsRBFActivity
 * through genresongDisplayViewSelector(which, true). The context for the adapter and builder is
 * first supplied by newInstance, then replaced with the host activity in onActivityCreated. The
 * fragment is retained, so onDestroyView detaches the dialog's dismiss listener before the view is
 * torn down.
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

public class GenresongDisplayOptionsDialogFragment extends DialogFragment {
	
	private Context context;
	
	/**
	 * Supplies the context that onCreateDialog hands to the SimpleAdapter and the
	 * AlertDialog.Builder, so call it before show.
	 */
	public final void newInstance(Context p_context) { 	 	
		context = p_context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps this fragment across configuration changes, which is what
		// the check in onDestroyView relies on.
		setRetainInstance(true);
		Log.i("com.velbelor.mprtrial:" + "GenresongDisplayOptionsDialogFragment onCreate","beginning");
		setCancelable(true); 
        setStyle(DialogFragment.STYLE_NORMAL, 0);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// From here on the context is the current host activity rather than the one passed to
		// newInstance.
		context = getActivity();		
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog dialog = null;
		
		//Prevent dialog from re-creating itself
		if (savedInstanceState != null) {
			// When saved state exists, null is returned and no adapter or dialog is built.
			return dialog;
		}
		Log.i("com.velbelor.mprtrial:" + "GenresongDisplayOptionsDialogFragment onCreateDialog","onCreateDialog");
		
		//Set items for the dialog
		List<Map<String, ?>> data = getSongOptionsData();
		
		//Setup adapter
		SimpleAdapter adapter = new SimpleAdapter(context,
				data,
				2130903162,
				new String[] { "imgDisplayOptionsItem", "txtDisplayOptionsItem" },
				new int[] { R.id.img_display_options_item, R.id.txt_display_options_item } );
				
		dialog = new AlertDialog.Builder(context)
		.setCancelable(true)
		.setTitle(getResources().getString(2131165483))		
		.setAdapter(adapter, 
				 new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) {
				        	try {
				        		Log.i("com.velbelor.mprtrial:" + "GenresongDisplayOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
				        		// The cast assumes the host is GenredetailsRBFActivity; any other
				        		// host throws ClassCastException, which the catch below only logs.
				        		GenredetailsRBFActivity activity = (GenredetailsRBFActivity)getActivity();
				        		//Call back to the calling activity to handle click options
				        		activity.genresongDisplayViewSelector(which, true);
				        	} catch (Exception e) {
				        		Log.e("com.velbelor.mprtrial:" + "ERROR in " + "GenresongDisplayOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which + ", error = " + e.getMessage(),e);
				        	}
						}
				})				
		.create();	
		
		return dialog;	
	}

	@Override
	public void onDestroyView() {
	    //Clear the dismiss listener of a retained dialog
	    if ((getDialog() != null) && getRetainInstance()) {
	        // super.onDestroyView dismisses the dialog, and with the listener cleared that
	        // dismissal does not reach the retained fragment's own dismiss handling.
	        getDialog().setOnDismissListener(null);
	    }
	    super.onDestroyView();
	}
	
    /**
     * Row order fixes the index sent back as which: the first map is the list view (0), the second
     * the grid view (1); keys match the adapter's from array.
     */
    public List<Map<String, ?>> getSongOptionsData() {
    	List<Map<String, ?>> mySongDetailsData = new ArrayList<Map<String, ?>>();	
    	
        //Add list (regular) view options
        Map<String, Object> m1= new HashMap<String, Object>();		                
        m1.put("imgDisplayOptionsItem", R.drawable.display_list);			        
        m1.put("txtDisplayOptionsItem", getResources().getString(2131165599));			        
        mySongDetailsData.add(m1);
        
        //Add grid view options
        Map<String, Object> m2= new HashMap<String, Object>();		                
        m2.put("imgDisplayOptionsItem", R.drawable.display_grid);			        
        m2.put("txtDisplayOptionsItem", getResources().getString(2131165553));			        
        mySongDetailsData.add(m2);	            
    	
        return mySongDetailsData;
    }
		
}
