/*
 * Shows a cancelable two-row dialog of genre display options and passes the tapped position to
 * GenresRBFActivity.displayViewSelector. The instance is retained across rotation. Each call to
 * onCreateDialog builds a fresh dialog against the current activity.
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

public class GenreDisplayOptionsDialogFragment extends DialogFragment
{
	/**
	 * Overwritten with getActivity in onActivityCreated and onCreateDialog, so the value given to
	 * newInstance never reaches the built dialog.
	 */
	private Context context;
	
	public final void newInstance(Context ctx) 
	{
		this.context = ctx;
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        // allow this dialog fragment to remain across device rotations
        setRetainInstance(true);
        
        Log.i(getClass().getPackage().getName() + ":" + this.getClass().getSimpleName() + " onCreate", "beginning");
        
        setCancelable(true);
    	
        // Theme 0 leaves the theme choice to the framework for STYLE_NORMAL.
        int style = DialogFragment.STYLE_NORMAL, theme = 0;
        setStyle(style, theme);
    }
    
    @Override
     public void onActivityCreated(Bundle savedInstanceState)
 	{
 		super.onActivityCreated(savedInstanceState);
 		
 		context = getActivity();
 	}

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
 	@Override
     public Dialog onCreateDialog(Bundle savedInstanceState)
     {
     	Dialog dialog = null;
         // A new dialog is built on every call, including after rotation, using the current
         // activity.
         context = getActivity();
         {
         	Log.i(getClass().getPackage().getName() + ":" + this.getClass().getSimpleName() + " onCreateDialog", "onCreateDialog");
         	
         	// Position 0 is the settings row and position 1 is the genres row; this position
         	// arrives as which in onClick.
         	List<Map<String, ?>> genreOptionsData = getGenreOptionsData();
         	SimpleAdapter  dialogAdapter = new SimpleAdapter(context, genreOptionsData, R.layout.list_item_display_options, 
         			new String[] { "imgDisplayOptionsItem", "txtDisplayOptionsItem" },
     				new int[] { R.id.imgDisplayOptionsItem, R.id.txtDisplayOptionsItem });

 	        AlertDialog.Builder builder = new AlertDialog.Builder(context)
     	    .setCancelable(true)
     	    .setTitle(getResources().getString(R.string.genre_display_options_dialog_title))
     	    .setAdapter(dialogAdapter, new DialogInterface.OnClickListener() 
 	    	{
 	        	@Override
 	        	public void onClick(DialogInterface dialog, int which) 
 	        	{
 	        		try 
 	        		{
 	        			// GenreListFragment calls the same selector with false when applying the
 	        			// saved preference, while this passes true for a choice the user made.
 	        			Log.i("com.velbelor.mprtrial:GenreDisplayOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
 	        			
 	        			((GenresRBFActivity)getActivity()).displayViewSelector(which, true);
 	        		}
 	        		catch (Exception e)
 	        		{
 	        			// Failures, including a host that is not a GenresRBFActivity, are logged
 	        			// with the exception and not rethrown.
 	        			Log.e("com.velbelor.mprtrial:ERROR in GenreDisplayOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which + ", error = " + e.getMessage(), e);
 	        		}
 	            }
 	        });
 	        dialog = builder.create();
         }
         return dialog;
     }
 
 	// keep a retained dialog from being dismissed when its view is destroyed
     @Override
 	public void onDestroyView() 
 	{
 		if (getDialog() != null && getRetainInstance())
 		{
 			getDialog().setOnDismissListener(null);
 		}
 		super.onDestroyView();
 	}
     
     /**
      * Two fixed rows whose text comes from string resources, so the fragment must be attached
      * when this runs or getResources throws.
      */
     public List<Map<String, ?>> getGenreOptionsData()
 	{
 		List<Map<String, ?>> genreOptionsData = new ArrayList<Map<String, ?>>();
 		
 		Map<String, Object> dataItem = new HashMap<String, Object>();
 		dataItem.put("imgDisplayOptionsItem", R.drawable.settingsicon);
 		dataItem.put("txtDisplayOptionsItem", getResources().getString(R.string.select_genres_display_options_string));
 		genreOptionsData.add(dataItem);
 		
 		dataItem = new HashMap<String, Object>();
 		dataItem.put("imgDisplayOptionsItem", R.drawable.genresicon);
 		dataItem.put("txtDisplayOptionsItem", getResources().getString(R.string.genres_base_layout_tag));
 		genreOptionsData.add(dataItem);
 		
 		return genreOptionsData;
 	}
}
