/*
 * Shows a cancelable list of two album display choices for the genre details screen and hands the
 * tapped row index to the host's genrealbumDisplayViewSelector. The fragment is retained across
 * configuration changes. Its dialog is rebuilt on every onCreateDialog with the current activity,
 * which replaces the context passed to newInstance before any use.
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

public class GenrealbumDisplayOptionsDialogFragment extends DialogFragment 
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
		// Retained so the fragment outlives rotation while only its dialog is recreated from
		// onCreateDialog.
		setRetainInstance(true);
		Log.i("com.velbelor.mprtrial:GenrealbumDisplayOptionsDialogFragment onCreate", "beginning");
		setCancelable(true);
		int style = DialogFragment.STYLE_NORMAL, theme = 0;
        setStyle(style, theme);
	}
	
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		// Keeps the field in step with the host. The click handler casts getActivity directly, so
		// the host must be a GenredetailsRBFActivity.
		context = this.getActivity();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog dialog = null;
		// Rebuilt on every call, including a restore, using the current activity as context.
		context = getActivity();
		{
			Log.i("com.velbelor.mprtrial:GenrealbumDisplayOptionsDialogFragment onCreateDialog", "onCreateDialog");
			// Row 0 sends 0 and row 1 sends 1 to the selector, following the order built in
			// getAlbumOptionsData.
			List<Map<String,?>> listAdapterData = getAlbumOptionsData();
			SimpleAdapter listAdapter = new SimpleAdapter(this.context, 
					listAdapterData, R.layout.display_options_list_item, new String [] {"imgDisplayOptionsItem", "txtDisplayOptionsItem"}, 
					new int [] {R.id.imgDisplayOptionsItem, R.id.txtDisplayOptionsItem});			
			dialog = new AlertDialog.Builder(this.context)
	        .setCancelable(true)
	        .setTitle(getResources().getString(R.string.album_view_dialog_title))
	        .setAdapter(listAdapter, 
	            new DialogInterface.OnClickListener() 
	            {
	            	@Override
	                public void onClick(DialogInterface dialog, int which)
	            	{
	                    try
	                    {
                    		// Passes true as the second argument, while GenrealbumListFragment
                    		// passes false when it applies the stored preference at start-up. Any
                    		// exception is logged and not rethrown.
                    		Log.i("com.velbelor.mprtrial:GenrealbumDisplayOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
		    				((GenredetailsRBFActivity)getActivity()).genrealbumDisplayViewSelector(which, true);
	            		} 
	                    catch (Exception e)
	                    {
	                    	Log.e("com.velbelor.mprtrial:ERROR in GenrealbumDisplayOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which + ", error = " + e.getMessage(), e);
	                    }
	                }
            	    }
	            ).create();
		}
		
		return dialog;
	}
	
	public void onDestroyView()
	{
		// The fragment is the dialog's dismiss listener. Clearing it on a retained instance stops
		// the view teardown during a configuration change from running the fragment's dismiss
		// handling.
		if ((getDialog() != null) && getRetainInstance()) 
		{
		    getDialog().setOnDismissListener(null);
		}
	    super.onDestroyView();
	}
	
	/**
	 * The keys match the from-array of the adapter in onCreateDialog. Drawable ids go in as
	 * Integers for the ImageView, and labels go in as resolved strings.
	 */
	public List<Map<String,?>> getAlbumOptionsData()
	{
		List<Map<String,?>> myHashData = new ArrayList<Map<String,?>> ();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("imgDisplayOptionsItem", R.drawable.ic_library_albums_light);
		map.put("txtDisplayOptionsItem", getResources().getString(R.string.album_display));
		myHashData.add(map);
		
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("imgDisplayOptionsItem", R.drawable.grid);
		map1.put("txtDisplayOptionsItem", getResources().getString(R.string.albumart_only));
		myHashData.add(map1);
		return myHashData;
	}
}
