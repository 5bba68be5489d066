/*
 * A dialog that lets the user choose between list and grid display for an artist's songs. It
 * builds its two rows in getSongOptionsData and shows them through a SimpleAdapter. Choosing a row
 * passes its index to artistsongDisplayViewSelector on the hosting ArtistdetailsRBFActivity.
 * Because the instance is retained, the context from newInstance is replaced by the current
 * activity once the activity is created and whenever the dialog is restored.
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

public class ArtistsongDisplayOptionsDialogFragment extends DialogFragment {
	
	private Context context;

	/**
	 * Only stores the context, and it must be called before show, since onCreateDialog uses the
	 * context when there is no saved state.
	 */
	public final void newInstance(Context c) {
		context = c;
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained fragment outlives its activity, so the context is refreshed in
		// onActivityCreated and in onCreateDialog.
		setRetainInstance(true);
		Log.i("com.velbelor.mprtrial:ArtistsongDisplayOptionsDialogFragment onCreate", "beginning");
		
		setCancelable(true);
		setStyle(STYLE_NORMAL, 0);
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		Dialog dialog = null;
		
		// The dialog is built on every creation. On a restore the retained context belongs to the
		// previous activity, so the current one is used instead.
		if (savedInstanceState != null) {
			context = getActivity();
		}
		{
			
			Log.i("com.velbelor.mprtrial:ArtistsongDisplayOptionsDialogFragment onCreateDialog", "onCreateDialog");
			
			List<Map<String, ?>> displayOptionsItems = getSongOptionsData();
			
			SimpleAdapter displayOptionsAdapter = new SimpleAdapter(context, 
					displayOptionsItems,
					R.layout.custom_dialog_displayoptions_listitem,
					new String[] {"imgDisplayOptionsItem", "txtDisplayOptionsItem"},
					new int[] {R.id.imgDisplayOptionsItem, R.id.txtDisplayOptionsItem}
			);
			
			dialog = new AlertDialog.Builder(context)
			.setCancelable(true)
			.setTitle(getResources().getString(R.string.displayoptions_dialog_title))
	    	.setAdapter(displayOptionsAdapter, new DialogInterface.OnClickListener() {
	    		// which is the row index: 0 is list and 1 is grid, in the order getSongOptionsData
	    		// adds them.
	    		public void onClick(DialogInterface dialog, int which) {
					// A host that is not an ArtistdetailsRBFActivity makes the cast throw; the
					// error is logged and no view change happens.
					try {
						Log.i("com.velbelor.mprtrial:ArtistsongDisplayOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
						((ArtistdetailsRBFActivity) getActivity()).artistsongDisplayViewSelector(which, true, true);
					} catch (Exception e) {
						Log.e("com.velbelor.mprtrial:ERROR in ArtistsongDisplayOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which + ", error = " + e.getMessage(), e);
					}
	    		}
			})
			.create();
			
		}
		
		return dialog;
	}
	
	@Override
	public void onDestroyView() {
	    // For a retained instance, the dismiss listener is cleared before the view is destroyed,
	    // so a configuration change does not count as dismissing the dialog.
	    if (getDialog() != null && getRetainInstance())
	        getDialog().setOnDismissListener(null);  
	    super.onDestroyView();
	}
	
	/**
	 * List order sets the click index, so adding or reordering rows changes which option each
	 * index selects.
	 */
	public List<Map<String, ?>> getSongOptionsData() {
        List<Map<String, ?>> displayOptionsItems = new ArrayList<Map<String, ?>>();
        Map<String, Object> song = new HashMap<String, Object>();
        song.put("imgDisplayOptionsItem", R.drawable.selector_view1);
        song.put("txtDisplayOptionsItem", getResources().getString(R.string.secondarymenuitem_displayoptions_list));
        displayOptionsItems.add(song);
        song = new HashMap<String, Object>();
        song.put("imgDisplayOptionsItem", R.drawable.selector_view2);
        song.put("txtDisplayOptionsItem", getResources().getString(R.string.secondarymenuitem_displayoptions_grid));
        displayOptionsItems.add(song);
        return displayOptionsItems;
    }
		
}
