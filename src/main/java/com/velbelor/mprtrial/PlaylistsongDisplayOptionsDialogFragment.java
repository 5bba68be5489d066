/*
 * Offers a two-row dialog of playlist-song display options, each row pairing an icon with a label.
 * A tap passes the row position to the host PlaylistsongsRBFActivity's displayViewSelector with
 * true, while the list fragment makes the same call with false when it applies the saved
 * preference. The fragment is retained across configuration changes, its dialog is rebuilt from
 * the current activity on each onCreateDialog, and onDestroyView keeps that rebuilt dialog from
 * tearing the retained fragment down.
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

public class PlaylistsongDisplayOptionsDialogFragment extends DialogFragment {
	
	private Context context;
	/**
	 * The context stored here is replaced by the activity in onActivityCreated and again in
	 * onCreateDialog.
	 */
	public final void newInstance(Context context) {
		this.context = context;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps this fragment alive across configuration changes, so only
        // its dialog and views are recreated.
        this.setRetainInstance(true);
        Log.i("com.velbelor.mprtrial:PlaylistsongDisplayOptionsDialogFragment onCreate", "beginning");
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NORMAL, 0);
    }
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.context = getActivity();
    }
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog dialog = null;
		// Built on every call, including after a restore, against the current activity.
		context = getActivity();
		{
    		Log.i("com.velbelor.mprtrial:PlaylistsongDisplayOptionsDialogFragment onCreateDialog", "onCreateDialog");
    		// The key array and the view-id array pair up by position: the image key fills the
    		// icon view and the text key fills the label view.
    		List<Map<String,?>> songOptionsData = getPlaylistsongOptionsData();    		
    		SimpleAdapter listAdapter = new SimpleAdapter(
    	        	context,
    	            songOptionsData,
    	            R.layout.displayoptionslistitem,
    	            new String[] {"imgDisplayOptionsItem", "txtDisplayOptionsItem"},
    	            new int[] {R.id.imgDisplayOptionsItem, R.id.txtDisplayOptionsItem});
    		
    		dialog = new AlertDialog.Builder(context)
    			.setCancelable(true)
    			.setTitle(getResources().getString(R.string.display_options_menu_label))
    			.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
    				// selectedOption is the row position, following the order in
    				// getPlaylistsongOptionsData: 0 is important and 1 is local and online.
    				public void onClick(DialogInterface listDialog, int selectedOption) {
    					try {
    						Log.i("com.velbelor.mprtrial:PlaylistsongDisplayOptionsDialogFragment onCreateDialog (list onClick)", 
    							"which option selected = " + selectedOption);
    						((PlaylistsongsRBFActivity) getActivity()).displayViewSelector(selectedOption, true);
    					} catch (Exception e) {
    						Log.e("com.velbelor.mprtrial:ERROR in PlaylistsongDisplayOptionsDialogFragment onCreateDialog (list onClick)", 
    							"which option selected = " + selectedOption + ", error = " + e.getMessage(), e);
    					}
                    }
    			}).create();
 		}
		return dialog;
    }

     @Override
     public void onDestroyView() {
       // For a retained fragment, clearing the dismiss listener stops the dialog's dismissal
       // during view teardown from reaching this fragment's onDismiss, so the fragment survives
       // and onCreateDialog builds a fresh dialog.
       if (getDialog() != null && getRetainInstance()) {
         getDialog().setOnDismissListener(null);
       }
       super.onDestroyView();
     }    
     
     /**
      * The list order defines the row positions handed to displayViewSelector, so reordering rows
      * changes which view each tap selects.
      */
     public List<Map<String, ?>> getPlaylistsongOptionsData() {
    	 List<Map<String, ?>> playlistsongOptionsData = new ArrayList<Map<String, ?>>();
    	
    	 Map<String, Object> importantOption = new HashMap<String, Object>();
    	 // An Integer resource id is stored, which SimpleAdapter binds to the ImageView as an
    	 // image resource.
    	 importantOption.put("imgDisplayOptionsItem", R.drawable.important);
    	 importantOption.put("txtDisplayOptionsItem", getResources().getString(R.string.important));
    	 playlistsongOptionsData.add(importantOption);
    	 Map<String, Object> localAndOnlineOption = new HashMap<String, Object>();
    	 localAndOnlineOption.put("imgDisplayOptionsItem", R.drawable.online_local);
    	 localAndOnlineOption.put("txtDisplayOptionsItem", getResources().getString(R.string.local_and_online));
    	 playlistsongOptionsData.add(localAndOnlineOption);
    	 
    	 return playlistsongOptionsData;
     }
}
