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

/**
 * Sort-order picker; position 0 sorts by composer and 1 by song, matching sortOrderSelector's
 * indices.
 */
public class ComposerSortOptionsDialogFragment extends DialogFragment {
	
	private Context context;
	
	// constructor and initializers
	public final void newInstance(Context context){
		this.context = context;
	}			
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setRetainInstance(true);		
		Log.i("com.velbelor.mprtrial:ComposerSortOptionsDialogFragment onCreate","beginning");
		setCancelable(true);
		
		int style = STYLE_NORMAL;
	    int theme = 0;
	    setStyle(style, theme);
	}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Refreshed so the click handler casts the current activity, not one destroyed by
        // rotation.
        this.context = getActivity();
    }
	
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB )
	public Dialog onCreateDialog(Bundle savedInstanceState){

		AlertDialog alertDialog = null;

		// build the dialog on first creation and again when the retained fragment is recreated
		context = getActivity();
		{
			
			Log.i("com.velbelor.mprtrial:ComposerSortOptionsDialogFragment onCreateDialog","onCreateDialog");
						
			List<Map<String,?>> options = getComposerOptionsData();
		
			// create the adapter from the options list
			SimpleAdapter adapter = new SimpleAdapter(
					context,
					options, 
					R.layout.selectsort_item,
					new String[]{"imgSortOptionsItem","txtSortOptionsItem"},
					new int[]{ R.id.imgComposersSortOptionsItem, R.id.txtComposersSortOptionsItem} );
	
			// create the dialog that lets the user pick the sort order
			alertDialog = new AlertDialog.Builder(context)
					.setCancelable(true)
					.setTitle(getResources().getString(R.string.composers_sort_options_dialog_title))
					.setAdapter(adapter, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							try{

								Log.i("com.velbelor.mprtrial:ComposerSortOptionsDialogFragment onCreateDialog (list onClick)","which option selected = "+which);
								
								// set the sort order and save the selection
								ComposersRBFActivity activity = (ComposersRBFActivity)context;
								// Passing true persists the choice and reapplies the sort.
								activity.sortOrderSelector(which, true);

							}catch(Exception e){
								Log.e("com.velbelor.mprtrial:ERROR in ComposerSortOptionsDialogFragment onCreateDialog (list onClick)" ,"which option selected = "+which+", error = "+e.getMessage(),e);
							}
						}
					}).create(); 
		}
		
		return alertDialog;
	}
    
	@Override
	public void onDestroyView(){
		// Prevents the retained dialog from being dismissed when its view is torn down during
		// rotation.
		if (getDialog() != null && getRetainInstance()){
			getDialog().setOnDismissListener(null);
		}
		super.onDestroyView();
	}
      
	public List<Map<String,?>> getComposerOptionsData(){
		
		// build the composer sort options
		List<Map<String,?>> composerOptions = new ArrayList<Map<String,?>>();
		
		Map<String,Object> map;
	    
		// sort by composer option
		map = new HashMap<String,Object>(1);
		// add the drawable to the map
		map.put("imgSortOptionsItem", R.drawable.composer25);
		// add the label to the text map
		map.put("txtSortOptionsItem", getResources().getString(R.string.disp_composer));
		composerOptions.add(map);

		// sort by composer, Z to A option
		map = new HashMap<String,Object>(1);
		// add the drawable to the map
		map.put("imgSortOptionsItem", R.drawable.song25);
		// add the label to the text map
		map.put("txtSortOptionsItem", getResources().getString(R.string.composer_z_to_a));
		composerOptions.add(map);
		
		return composerOptions;
	}

}; // end of composers sort options picker class
