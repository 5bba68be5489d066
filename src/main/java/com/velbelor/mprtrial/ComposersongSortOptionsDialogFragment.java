/*
 * Shows a retained, cancelable dialog of four sort orders for the composer's songs. A tap calls
 * the host ComposersongsRBFActivity's sortOrderSelector, then sets the activity's m_sortOrderId
 * and its MediaStore ORDER BY string m_composersongsSortOrder directly. It also swaps the sort
 * icon in the activity's layout and restarts loader 14 on the fragment registered through
 * getFragmentRef, so the list reloads in the new order. The switch cases must match the row order
 * from getComposersongSortOptionsData: 0 title ascending, 1 title descending, 2 year descending, 3
 * year ascending.
 */
package com.velbelor.mprtrial;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComposersongSortOptionsDialogFragment extends DialogFragment  
{
	private Context context;
	public ComposersongSortOptionsDialogFragment() 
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

		// Retained like the other option dialogs, so the fragment object survives a configuration
		// change.
		this.setRetainInstance(true);
		
		Log.i("com.velbelor.mprtrial:ComposersongSortOptionsDialogFragment onCreate", "beginning");
		
		this.setCancelable(true);
		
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
		context = getActivity();
		{
			Log.i("com.velbelor.mprtrial:ComposersongSortOptionsDialogFragment onCreateDialog", "onCreateDialog");
			
			List<Map<String, ?>> composersongSortOptionsData = getComposersongSortOptionsData();
	
			String[] txtListAdapterMapKeys = {"imgSortOptionsItem", "txtSortOptionsItem"};
			int[] txtListViewItems = {R.id.imgSortOptionsItem, R.id.txtSortOptionsItem};
			final SimpleAdapter listAdapter = new SimpleAdapter(context, composersongSortOptionsData, R.layout.dialog_sort_options_item, txtListAdapterMapKeys, txtListViewItems);
			
			return new AlertDialog.Builder(context)
			.setCancelable(true)
			.setTitle(getResources().getString(R.string.options_menu_sort_label))
			
			.setAdapter(listAdapter, new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					try
					{
						Log.i("com.velbelor.mprtrial:ComposersongSortOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
						
						((ComposersongsRBFActivity)context).sortOrderSelector(which, true);
						
						// Looked up in the activity's current layout. If the view is absent this
						// is null, setImageResource throws into the catch below, and the loader
						// restart after the switch does not run.
						ImageView imgSortOrder = (ImageView)((ComposersongsRBFActivity)context).findViewById(R.id.prefImgSortOrder);
						
						((ComposersongsRBFActivity)context).m_sortOrderId = which;
						
						// The sort string must be set before the restart below, since the list
						// fragment's onCreateLoader reads m_composersongsSortOrder when loader 14
						// is rebuilt. Title orders use TITLE_KEY, MediaStore's normalized title
						// sort key. Year orders add TITLE_KEY ASC as a tie-breaker, so case 2
						// lists the newest year first, with songs of the same year from A to Z.
						switch(which)
						{
							//title ascending
							case 0:
							{
								((ComposersongsRBFActivity)context).m_composersongsSortOrder = MediaStore.Audio.Media.TITLE_KEY + " ASC";
								imgSortOrder.setImageResource(R.drawable.azabc);
								break;
							}
							
							//title descending
							case 1:
							{
								((ComposersongsRBFActivity)context).m_composersongsSortOrder = MediaStore.Audio.Media.TITLE_KEY + " DESC";
								imgSortOrder.setImageResource(R.drawable.zyxcba);
								break;
							}
							
							//year descending
							case 2:
							{
								((ComposersongsRBFActivity)context).m_composersongsSortOrder = MediaStore.Audio.Media.YEAR + " DESC, " + MediaStore.Audio.Media.TITLE_KEY + " ASC";
								imgSortOrder.setImageResource(R.drawable.year_down);
								break;
							}
							
							//year ascending
							case 3:
							{
								((ComposersongsRBFActivity)context).m_composersongsSortOrder = MediaStore.Audio.Media.YEAR + " ASC, " + MediaStore.Audio.Media.TITLE_KEY + " ASC";
								imgSortOrder.setImageResource(R.drawable.year_up);
								break;
							}
							
							// Any other position leaves the sort string and icon as they were but
							// still restarts the loader, and m_sortOrderId has already taken the
							// new value.
							default: break;
						}
						
						//restart the composersongs loader (id 14) with the new sort order
						((ComposersongsRBFActivity)context).getFragmentRef().getLoaderManager()
						.restartLoader(14, null, ((ComposersongsRBFActivity)context).getFragmentRef());
					}
										
					catch (Exception e) 
				    {
						// Any failure, such as a null fragment reference or a missing sort icon,
						// is logged with the tapped position and is not rethrown; steps already
						// done stay done.
						Log.e("com.velbelor.mprtrial:ERROR in ComposersongSortOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which + ", error = " + e.getMessage(), e);
				    }					
				}
	        })
	        
	        .create();
		}
	}

	public void onDestroyView() 
	{
	   if (getDialog() != null && getRetainInstance())
	       getDialog().setOnDismissListener(null);
	   super.onDestroyView();
	}
	
	/**
	 * Rows are added in the order the tap handler's switch expects, so each position here selects
	 * the case with the same number.
	 */
	public List<Map<String, ?>> getComposersongSortOptionsData() 
	{
		//fill in the sort options menu data.	
		List<Map<String, ?>> composersongSortOptionsData = new ArrayList<Map<String, ?>>();
		
		//TITLE ASCENDING 
	    Map<String, Object> abcd = new HashMap<String, Object>();
	    abcd.put("imgSortOptionsItem", R.drawable.azabc);
	    abcd.put("txtSortOptionsItem", getResources().getString(R.string.ascending_label));
	    composersongSortOptionsData.add(abcd);
		
		//TITLE DESCENDING
	    Map<String, Object> dcba = new HashMap<String, Object>();
	    dcba.put("imgSortOptionsItem", R.drawable.zyxcba);
	    dcba.put("txtSortOptionsItem", getResources().getString(R.string.descending_label));
	    composersongSortOptionsData.add(dcba);
		
		//YEAR DESCENDING
	    Map<String, Object> yearDown = new HashMap<String, Object>();
	    yearDown.put("imgSortOptionsItem", R.drawable.year_down);
	    yearDown.put("txtSortOptionsItem", getResources().getString(R.string.year_descending_label));
	    composersongSortOptionsData.add(yearDown);

		//YEAR ASCENDING
	    Map<String, Object> yearUp = new HashMap<String, Object>();
	    yearUp.put("imgSortOptionsItem", R.drawable.year_up);
	    yearUp.put("txtSortOptionsItem", getResources().getString(R.string.year_ascending_label));
	    composersongSortOptionsData.add(yearUp);
		
		return composersongSortOptionsData;
	}
}
