/*
 * Shows a retained, cancelable dialog listing two song display options, View Library then Sort
 * songs. The tapped index is handed to the hosting SongsRBFActivity's displayViewSelector. The
 * list is rebuilt from getSongOptionsData each time the dialog is created. context is refreshed
 * from getActivity, so the current activity is used after a restore.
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

public class SongDisplayOptionsDialogFragment extends DialogFragment {

	private Context context;

	/**
	 * Only stores the context; onActivityCreated and onCreateDialog replace it with the attached
	 * activity, so it matters only before attachment.
	 */
	public final void newInstance(Context c) {
		context = c;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setRetainInstance(true);
		
		Log.i("com.velbelor.mprtrial:SongDisplayOptionsDialogFragment onCreate", "beginning");
		
		this.setCancelable(true);
		setStyle(DialogFragment.STYLE_NORMAL, 0);	
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog dialog = null;
				
		// The dialog is built on every creation, including after a restore, with the current activity.
		{
			context = getActivity();
			Log.i("com.velbelor.mprtrial:SongDisplayOptionsDialogFragment onCreateDialog", "onCreateDialog");

			List<Map<String, ?>> data = getSongOptionsData();
						
			SimpleAdapter optionsAdapter = new SimpleAdapter(context, data,
				    R.layout.display_options_item_rbf,
				    new String[] {"imgDisplayOptionsItem", "txtDisplayOptionsItem"},
				    new int[] {R.id.imgDisplayOptionsItem, R.id.txtDisplayOptionsItem});
			
			dialog = new AlertDialog.Builder(context)
			.setCancelable(true)
			.setTitle(getResources().getString(R.string.dialog_title_song_display_options_rbf))
			.setAdapter(optionsAdapter,
					new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {	
						Log.i("com.velbelor.mprtrial:SongDisplayOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
																	
						((SongsRBFActivity) getActivity()).displayViewSelector(which, true);
						
					} catch (Exception e) {
						Log.e("com.velbelor.mprtrial:ERROR in SongDisplayOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which + ", error = " + e.getMessage(), e);
					}
				}
			})
			.create();
		
		}

		return dialog;
	}
	

	@Override
	public void onDestroyView() {
	    // With a retained instance, the dialog is torn down along with the view. Clearing the
	    // dismiss listener first keeps that teardown from reaching the fragment's own dismiss
	    // handling.
	    if (getDialog() != null && getRetainInstance()) {
	        getDialog().setOnDismissListener(null);
	    }
	    super.onDestroyView();
	}
	

	/**
	 * @return data for adapter which drives list of menu items for song display options
	 * e.g. Sort songs, View Library, etc.
	 */
	public List<Map<String, ?>> getSongOptionsData() {
        List<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
        
        Map<String, Object> m = new HashMap<String, Object>();
        // Each map's keys match the from array in onCreateDialog. The image value is a drawable
        // resource id, which SimpleAdapter binds to the ImageView. The order of the maps in the
        // list sets the index passed to the click handler.
        m.put("imgDisplayOptionsItem", R.drawable.simpleperson);
        m.put("txtDisplayOptionsItem", getResources().getString(R.string.view_library_optionsText));
        data.add(m);
        
        m = new HashMap<String, Object>();
        m.put("imgDisplayOptionsItem", R.drawable.sort_holo_light);
        m.put("txtDisplayOptionsItem", getResources().getString(R.string.sort_songs_optionsText));
        data.add(m);
                
        return data;
    }
}
