/*
 * Shows a cancelable, retained dialog whose two rows offer a list layout and a grid layout for the
 * composer's songs, each row an icon plus a label. onCreateDialog turns the maps from
 * getSongOptionsData into a SimpleAdapter over R.layout.dialog_display_options_item and hands it
 * to an AlertDialog. A tap passes the row position and true to the host ComposersongsRBFActivity's
 * composersongDisplayViewSelector. The context stored by newInstance is replaced from getActivity
 * in onActivityCreated and again in onCreateDialog, so the dialog is built on whichever activity
 * currently hosts the fragment.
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

public class ComposersongDisplayOptionsDialogFragment extends DialogFragment  
{
	private Context context;
	public ComposersongDisplayOptionsDialogFragment() 
	{
	}

	public final void newInstance(Context context)
	{
		this.context = context;
	}
	
	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState); 

		// Keeping the instance across configuration changes lets the same fragment object survive
		// a rotation; onDestroyView pairs with this by detaching the dismiss listener.
		this.setRetainInstance(true);
		
		Log.i("com.velbelor.mprtrial:ComposersongDisplayOptionsDialogFragment onCreate", "beginning");
		
		this.setCancelable(true);
		
		// A theme of 0 lets setStyle pick the default theme for STYLE_NORMAL.
		int   style = DialogFragment.STYLE_NORMAL, theme = 0; 
        this.setStyle(style, theme);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
	    context = this.getActivity();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override 
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		// Builds the dialog on first creation and again when restoring from saved state, using the
		// current activity.
		{
			context = this.getActivity();
			Log.i("com.velbelor.mprtrial:ComposersongDisplayOptionsDialogFragment onCreateDialog", "onCreateDialog");
			
			List<Map<String, ?>> composersongsDisplayOptionsData = getSongOptionsData();
	
			// Keys and view ids pair by index: each row map's "imgDisplayOptionsItem" value, a
			// drawable resource id, is bound into R.id.imgDisplayOptionsItem, and its label string
			// is bound into R.id.txtDisplayOptionsItem.
			String[] txtListAdapterMapKeys = {"imgDisplayOptionsItem", "txtDisplayOptionsItem"};
			int[] txtListViewItems = {R.id.imgDisplayOptionsItem, R.id.txtDisplayOptionsItem};
			final SimpleAdapter listAdapter = new SimpleAdapter(context, composersongsDisplayOptionsData, R.layout.dialog_display_options_item, txtListAdapterMapKeys, txtListViewItems);
			
			return new AlertDialog.Builder(context)
			.setCancelable(true)
			.setTitle(getResources().getString(R.string.display_options_label))
			.setAdapter(listAdapter, new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					try
					{
						// The position is forwarded as is, so 0 means list and 1 means grid,
						// matching the order in getSongOptionsData.
						Log.i("com.velbelor.mprtrial:ComposersongDisplayOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
						((ComposersongsRBFActivity)getActivity()).composersongDisplayViewSelector(which, true);
					}
					catch (Exception e) 
				    {
						// A failure in the cast or the selector, for example a host that is not a
						// ComposersongsRBFActivity, is only logged with the tapped position and is
						// not rethrown.
						Log.e("com.velbelor.mprtrial:ERROR in ComposersongDisplayOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which + ", error = " + e.getMessage(), e);
				    }					
				}
	        })
	        .create();
		}
	}

	public void onDestroyView() 
	{
	   // With a retained instance, dropping the dismiss listener before the view is torn down
	   // keeps the dialog's dismissal during a configuration change from being reported to this
	   // fragment, which would otherwise remove it.
	   if (getDialog() != null && getRetainInstance())
	       getDialog().setOnDismissListener(null);
	   super.onDestroyView();
	}
	
	/**
	 * Row order fixes the index sent to composersongDisplayViewSelector: list first at 0, grid
	 * second at 1.
	 */
	public List<Map<String, ?>> getSongOptionsData() 
	{
		List<Map<String, ?>> composersongsDisplayOptionsData = new ArrayList<Map<String, ?>>();
		
		//GRID VIEW
	    Map<String, Object> gridMap = new HashMap<String, Object>();
	    
	    gridMap.put("imgDisplayOptionsItem", R.drawable.display_grid);
	    gridMap.put("txtDisplayOptionsItem", getResources().getString(R.string.grid_view_label));
	    
		//LIST VIEW
	    Map<String, Object> listMap = new HashMap<String, Object>();
	    
	    listMap.put("imgDisplayOptionsItem", R.drawable.display_list);
	    listMap.put("txtDisplayOptionsItem", getResources().getString(R.string.list_view_label));
	    // The grid map is built first but added second; only the add order sets the positions, so
	    // tapping the second row sends 1.
	    composersongsDisplayOptionsData.add(listMap);
	    composersongsDisplayOptionsData.add(gridMap);
		
		return composersongsDisplayOptionsData;
	}	
}
