/*
 * Lets the user pick a list or grid layout for an artist's albums in a two-row dialog. A tapped
 * row's position is forwarded as the display code to the host's
 * ArtistdetailsRBFActivity.artistalbumDisplayViewSelector with both flags set. The fragment is
 * retained across recreation. Its click handler reads getActivity() at click time, so it always
 * targets the current host.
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

public class ArtistalbumDisplayOptionsDialogFragment extends DialogFragment {
    /**
     * Set by newInstance, then replaced with the current activity before any dialog is built.
     */
    private Context context;

    public final void newInstance(Context cxt) {
    	this.context = cxt;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) { 
	    super.onCreate(savedInstanceState);
	    // Retention keeps the dialog open through rotation. onDestroyView stops that teardown from
	    // removing the fragment.
	    setRetainInstance(true);
	        
	    Log.i("com.velbelor.mprtrial:ArtistalbumDisplayOptionsDialogFragment onCreate", "beginning");
	    setCancelable(true);
	
	    setStyle(DialogFragment.STYLE_NORMAL, 0);
	}
	    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);    

        context = getActivity();
    }

     @TargetApi(11)
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	AlertDialog dialog = null;
        // The dialog is built against the current activity, also after recreation.
        context = getActivity();
        {
        	Log.i("com.velbelor.mprtrial:ArtistalbumDisplayOptionsDialogFragment onCreateDialog", "onCreateDialog");
            // The two rows come back in list-then-grid order, which the click handler relies on.
            List<Map<String, ?>> optionsList = this.getSongOptionsData();
            SimpleAdapter optionsAdapter = new SimpleAdapter(
            		context,
                    optionsList,
                    R.layout.ldxdialog_view_item,
                    new String[] { "imgDisplayOptionsItem", "txtDisplayOptionsItem"},
                    new int[] { R.id.imgDisplayOptionsItem, R.id.txtDisplayOptionsItem }
            	);
            // Tapping outside or pressing back dismisses the dialog without calling the selector.
            dialog = new AlertDialog.Builder(context)
	        .setCancelable(true)
	        .setTitle(getResources().getString(R.string.ldx_display_type))
	        .setAdapter(optionsAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the row position, 0 for list and 1 for grid, passed through as the
                    // display view code.
                    try{
                    	// If the fragment is detached when clicked, getActivity() is null and the
                    	// resulting exception is only logged.
                    	Log.i("com.velbelor.mprtrial:ArtistalbumDisplayOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
                    	((ArtistdetailsRBFActivity) getActivity()).artistalbumDisplayViewSelector(which, true, true);
                    } catch (Exception e) {
                    	Log.e("com.velbelor.mprtrial:ERROR in ArtistalbumDisplayOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which + ", error = " + e.getMessage(), e);
                    }
                }
	        })
	        .create();
        }
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss listener stops the rotation-driven dismissal from removing the
        // retained fragment.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setOnDismissListener(null);
        }
        super.onDestroyView();
    }
    
    /**
     * Row order fixes the codes passed to artistalbumDisplayViewSelector: index 0 is list, index 1
     * is grid.
     */
    public List<Map<String, ?>> getSongOptionsData() {
        List<Map<String, ?>> SlxDisplayOptionsItems = new ArrayList<Map<String, ?>>();
        Map<String, Object> optionItem = new HashMap<String, Object>();
        optionItem.put("imgDisplayOptionsItem", R.drawable.ic_action_list_light);
        optionItem.put("txtDisplayOptionsItem", getResources().getString(R.string.ldx_list_display));
        SlxDisplayOptionsItems.add(optionItem);
        // A new map for each row, since reusing one map would make both list entries show the grid
        // option.
        optionItem = new HashMap<String, Object>();
        optionItem.put("imgDisplayOptionsItem", R.drawable.ic_action_grid_light);
        optionItem.put("txtDisplayOptionsItem", getResources().getString(R.string.ldx_grid_display));
        SlxDisplayOptionsItems.add(optionItem);
        return SlxDisplayOptionsItems;
    }
}
