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
 * Dialog listing the composer display views; the position tapped is passed straight to
 * displayViewSelector, so list order must match its view indices.
 */
public class ComposerDisplayOptionsDialogFragment extends DialogFragment {
	
	private Context context;
	
	// constructor and initializers
	public final void newInstance(Context context){
		// Not a factory despite the name: it stores the context on an already created fragment and
		// must be called before the dialog is built.
		this.context = context;
	}			
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Retained so the stored context and fields survive a rotation without being rebuilt.
		setRetainInstance(true);		
		Log.i("com.velbelor.mprtrial:ComposerDisplayOptionsDialogFragment onCreate","beginning");
		setCancelable(true);
		
		int style = STYLE_NORMAL;
	    int theme = 0;
	    setStyle(style, theme);
	}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replaces the context given to newInstance with the current activity, so after a rotation
        // the dialog uses the new activity.
        this.context = getActivity();
    }
	
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB )
	public Dialog onCreateDialog(Bundle savedInstanceState){

		AlertDialog alertDialog = null;

		// build the dialog, also when it is re-created after a rotation, using the current activity
		context = getActivity();
		{
			
			Log.i("com.velbelor.mprtrial:ComposerDisplayOptionsDialogFragment onCreateDialog","onCreateDialog");
						
			List<Map<String,?>> options = getComposerOptionsData();
		
			// create the adapter from the options list
			SimpleAdapter adapter = new SimpleAdapter(
					context,
					options, 
					R.layout.selectdisplay_item,
					new String[]{"imgDisplayOptionsItem","txtDisplayOptionsItem"},
					new int[]{ R.id.imgComposersDisplayOptionsItem, R.id.txtComposersDisplayOptionsItem} );
	
			// create the dialog that lets the user pick the display view
			alertDialog = new AlertDialog.Builder(context)
					.setCancelable(true)
					.setTitle(getResources().getString(R.string.composers_display_options_dialog_title))
					.setAdapter(adapter, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							try{

								Log.i("com.velbelor.mprtrial:ComposerDisplayOptionsDialogFragment onCreateDialog (list onClick)","which option selected = "+which);
								
								// set the display and save the selection
								ComposersRBFActivity activity = (ComposersRBFActivity)getActivity();
								// Position 0 is the simple list and 1 the grid, in the order
								// getComposerOptionsData adds them; true also saves the choice.
								activity.displayViewSelector(which, true);

							}catch(Exception e){
								Log.e("com.velbelor.mprtrial:ERROR in ComposerDisplayOptionsDialogFragment onCreateDialog (list onClick)" ,"which option selected = "+which+", error = "+e.getMessage(),e);
							}
						}
					}).create(); 
		}
		
		return alertDialog;
	}
    
	@Override
	public void onDestroyView(){
		// Clearing the dismiss listener stops a retained dialog being dismissed when its view is
		// destroyed on rotation.
		if (getDialog() != null && getRetainInstance()){
			getDialog().setOnDismissListener(null);
		}
		super.onDestroyView();
	}
      
	public List<Map<String,?>> getComposerOptionsData(){
		
		// build the composer display options
		List<Map<String,?>> composerOptions = new ArrayList<Map<String,?>>();
		
		Map<String,Object> map;
	    
		// simple list option
		map = new HashMap<String,Object>(1);
		// add the drawable to the map
		map.put("imgDisplayOptionsItem", R.drawable.list64);
		// add the label to the text map
		map.put("txtDisplayOptionsItem", getResources().getString(R.string.simple_list_order));
		composerOptions.add(map);

		// grid option
		map = new HashMap<String,Object>(1);
		// add the drawable to the map
		map.put("imgDisplayOptionsItem", R.drawable.gridview64);
		// add the label to the text map
		map.put("txtDisplayOptionsItem", getResources().getString(R.string.grid_order));
		composerOptions.add(map);
		
		return composerOptions;
	}

}; // end of composers display options picker class
