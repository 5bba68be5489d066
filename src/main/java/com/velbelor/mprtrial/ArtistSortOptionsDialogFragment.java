/*
 * Offers four artist sort orders in a dialog: A to Z, Z to A, and two orders based on artist
 * counts. A tapped row's position is passed straight to the host's
 * ArtistsRBFActivity.sortOrderSelector with true. The fragment is retained across recreation, and
 * its context is re-read from the current activity before the dialog is built.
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

public class ArtistSortOptionsDialogFragment extends DialogFragment {
    /**
     * Set by newInstance, then overwritten with getActivity() in onActivityCreated and again in
     * onCreateDialog.
     */
    private Context context;

    public final void newInstance(Context cxt) {
    	this.context = cxt;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) { 
	    super.onCreate(savedInstanceState);
	    // Retaining the instance lets the open dialog survive rotation. onDestroyView below keeps
	    // that from dismissing it.
	    setRetainInstance(true);
	        
	    Log.i("com.velbelor.mprtrial:ArtistSortOptionsDialogFragment onCreate", "beginning");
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
        // The dialog is built on every call, including after recreation with saved state.
        {
        	// The current activity is taken here because the instance may outlive the one passed
        	// to newInstance.
        	context = getActivity();
        	Log.i("com.velbelor.mprtrial:ArtistSortOptionsDialogFragment onCreateDialog", "onCreateDialog");
            List<Map<String, ?>> optionsList = this.getArtistOptionsData();
            SimpleAdapter optionsAdapter = new SimpleAdapter(
            		context,
                    optionsList,
                    R.layout.sortoptionsdialogviewitem,
                    new String[] { "imgSortOptionsItem", "txtSortOptionsItem"},
                    new int[] { R.id.imgSortOptionsItem, R.id.txtSortOptionsItem }
            	);
            // The row's position is the sort code. For example, the "Z to A" row sends 1, the same
            // value the saved "defaultArtistsSortOrder" preference would hold.
            dialog = new AlertDialog.Builder(context)
	        .setCancelable(true)
	        .setTitle(getResources().getString(R.string.sort_order))
	        .setAdapter(optionsAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try{
                    	// A host that is not an ArtistsRBFActivity, or a detached fragment with a
                    	// null context, only causes a logged exception.
                    	Log.i("com.velbelor.mprtrial:ArtistSortOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
                    	((ArtistsRBFActivity) context).sortOrderSelector(which, true);
                    } catch (Exception e) {
                    	Log.e("com.velbelor.mprtrial:ERROR in ArtistSortOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which + ", error = " + e.getMessage(), e);
                    }
                }
	        })
	        .create();
        }
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // Detaches the dismiss listener so that destroying the view during rotation does not
        // remove the retained fragment.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setOnDismissListener(null);
        }
        super.onDestroyView();
    }
    
    /**
     * The order of the rows fixes the codes 0 to 3. Reordering them changes which sort each code
     * selects, including stored preferences.
     */
    public List<Map<String, ?>> getArtistOptionsData() {
        List<Map<String, ?>> SortOptionsItems = new ArrayList<Map<String, ?>>();
        Map<String, Object> optionItem = new HashMap<String, Object>();
        optionItem.put("imgSortOptionsItem", R.drawable.ic_title_carat_down_light);
        optionItem.put("txtSortOptionsItem", getResources().getString(R.string.artist_a_to_z));
        SortOptionsItems.add(optionItem);
        // A new map for each row, since the list keeps references and reusing one map would make
        // every row show the last entry.
        optionItem = new HashMap<String, Object>();
        optionItem.put("imgSortOptionsItem", R.drawable.ic_title_carat_up_light);
        optionItem.put("txtSortOptionsItem", getResources().getString(R.string.artist_z_to_a));
        SortOptionsItems.add(optionItem);
        optionItem = new HashMap<String, Object>();
        optionItem.put("imgSortOptionsItem", R.drawable.ic_action_desktop_light);
        optionItem.put("txtSortOptionsItem", getResources().getString(R.string.sort_least_artists));
        SortOptionsItems.add(optionItem);
        optionItem = new HashMap<String, Object>();
        optionItem.put("imgSortOptionsItem", R.drawable.ic_action_laptop_light);
        optionItem.put("txtSortOptionsItem", getResources().getString(R.string.sort_most_artists));
        SortOptionsItems.add(optionItem);
        return SortOptionsItems;
    }
}
