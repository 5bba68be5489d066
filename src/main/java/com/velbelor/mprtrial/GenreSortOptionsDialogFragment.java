/*
 * Shows a cancelable list of two genre sort choices, each row an icon and a label, and passes the
 * tapped row index to the host's sortOrderSelector. The fragment is retained across configuration
 * changes. Its dialog is rebuilt on each onCreateDialog against whatever activity hosts it at that
 * moment, so the context given to newInstance is replaced before it is used.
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

public class GenreSortOptionsDialogFragment extends DialogFragment 
{
	private Context context;
	
	public final void newInstance(Context appContext)
	{
		context = appContext;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Retained so the fragment survives rotation while only its dialog is recreated.
		setRetainInstance(true);
		Log.i("com.velbelor.mprtrial:GenreSortOptionsDialogFragment onCreate", "beginning");
		setCancelable(true);
		int style = DialogFragment.STYLE_NORMAL, theme = 0;
        setStyle(style, theme);
	}
	
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		// The click handler reads this field when a row is tapped and casts it to
		// GenresRBFActivity, so the host must be that type.
		context = this.getActivity();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog dialog = null;
		// Builds the dialog every time, including when restoring state, using the current
		// activity.
		context = this.getActivity();
		{
			Log.i("com.velbelor.mprtrial:GenreSortOptionsDialogFragment onCreateDialog", "onCreateDialog");
			// Row order fixes the index sent on a tap: the first row built in getGenreOptionsData
			// sends 0 and the second sends 1.
			List<Map<String,?>> listAdapterData = getGenreOptionsData();
			SimpleAdapter listAdapter = new SimpleAdapter(this.context, 
					listAdapterData, R.layout.sort_options_list_item, new String [] {"imgSortOptionsItem", "txtSortOptionsItem"}, 
					new int [] {R.id.imgSortOptionsItem, R.id.txtSortOptionsItem});			
			dialog = new AlertDialog.Builder(this.context)
	        .setCancelable(true)
	        .setTitle(getResources().getString(R.string.genre_sort_dialog_title))
	        .setAdapter(listAdapter, 
	            new DialogInterface.OnClickListener() 
	            {
	            	@Override
	                public void onClick(DialogInterface dialog, int which)
	            	{
	                    try
	                    {
                    		// which is passed through unchanged, with true as the second argument.
                    		// A failed cast or any exception from the selector is logged and not
                    		// rethrown.
                    		Log.i("com.velbelor.mprtrial:GenreSortOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
		    				((GenresRBFActivity)context).sortOrderSelector(which, true);
	            		} 
	                    catch (Exception e)
	                    {
	                    	Log.e("com.velbelor.mprtrial:ERROR in GenreSortOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which + ", error = " + e.getMessage(), e);
	                    }
	                }
            	    }
	            ).create();
		}
		
		return dialog;
	}
	
	public void onDestroyView()
	{
		// The fragment is the dialog's dismiss listener. Removing it on a retained instance keeps
		// teardown of the view during a configuration change from reaching the fragment's dismiss
		// handling.
		if ((getDialog() != null) && getRetainInstance()) 
		{
		    getDialog().setOnDismissListener(null);
		}
	    super.onDestroyView();
	}
	
	/**
	 * Built fresh on each call. The keys match the adapter's from-array, drawable ids are bound as
	 * image resources, and labels are resolved to strings now.
	 */
	public List<Map<String,?>> getGenreOptionsData()
	{
		List<Map<String,?>> myHashData = new ArrayList<Map<String,?>> ();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("imgSortOptionsItem", R.drawable.play_small);
		map.put("txtSortOptionsItem", getResources().getString(R.string.name));
		myHashData.add(map);
		
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("imgSortOptionsItem", R.drawable.sort_by_name);
		map1.put("txtSortOptionsItem", getResources().getString(R.string.nameximess));
		myHashData.add(map1);
		return myHashData;
	}
}
