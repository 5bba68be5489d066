/*
 * Offers four sort orders for the genre song list and applies the one picked. Each row index, 0 to
 * 3, maps to a fixed ORDER BY string and sort icon. A click stores the index and string on the
 * host GenredetailsRBFActivity and updates its sort icon. It then restarts loader 13 on the song
 * list fragment registered with that activity, which queries again with the new order. The
 * fragment is retained across re-creation, and its context is set to the current activity before
 * each dialog is built.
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
import android.support.v4.app.LoaderManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// manages the Genre Songs Sort Options Dialog Fragment
public class GenresongSortOptionsDialogFragment extends DialogFragment {

	/**
	 * Overwritten with getActivity() in onActivityCreated and onCreateDialog; the click handler
	 * casts it to GenredetailsRBFActivity.
	 */
	private Context context;
	
	// sets arguments to proper member variables for rendering dialog
	public final void newInstance(Context intent)
	{
		// Only sets the context; it must be called on an existing instance, since it creates and
		// returns nothing.
		context = intent;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        // Retention keeps this fragment alive over a configuration change, and onDestroyView below
        // keeps its dialog from being dropped then.
        setRetainInstance(true);
    	Log.i( "com.velbelor.mprtrial:GenresongSortOptionsDialogFragment onCreate", "beginning");

    	setCancelable(true);						// true if user can cancel
    	setStyle(DialogFragment.STYLE_NORMAL, 0);	// default style and theme
    }

    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
        context = getActivity ();
    }
    
    
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public Dialog onCreateDialog (Bundle savedInstanceState)
	{
		// build the dialog against the current host activity, also after re-creation
		context = getActivity();
		{
			Log.i( "com.velbelor.mprtrial:GenresongSortOptionsDialogFragment onCreateDialog", "onCreateDialog");
	        // Row order in getGenresongSortOptionsData decides which value of which each row
	        // produces in the switch below.
	        final List<Map<String, ?>> sortOptions = getGenresongSortOptionsData();
	        final SimpleAdapter listAdapter = new SimpleAdapter(context, sortOptions,
	        			R.layout.sortoptionsdialogitem,	
	        			new String[] { "imgSortOptionsItem", "txtSortOptionsItem" }, 
	        			new int[] {R.id.imgSortOptionsItem, R.id.txtSortOptionsItem});
	        
		    AlertDialog alertDialog = new AlertDialog.Builder(context)
	        						  .setCancelable(true)					// user can cancel
	        						  .setTitle(getResources().getString(R.string.genresong_sort_options_label))
	        						  .setAdapter(listAdapter,          new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
			    	try{
			    		// genresongSortOrderSelector is called with true, and the order string and
			    		// icon for the same index are also set directly below; all of this runs
			    		// before the restart so the new loader sees the new order.
			    		Log.i( "com.velbelor.mprtrial:GenresongSortOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which );
	                    ((GenredetailsRBFActivity) context).genresongSortOrderSelector(which, true);
	                    // update the sort order image based on selected option
	                	ImageView imgSortOrder = (ImageView) ((GenredetailsRBFActivity) context).findViewById(R.id.imgSortOrder);
	                    ((GenredetailsRBFActivity) context).m_genresongSortOrderId = which;
	                    // For example which 2 gives YEAR DESC, TITLE_KEY ASC, newest first with
	                    // ties ordered by title key; a value outside 0 to 3 is still stored as the
	                    // id and still restarts the loader, but leaves the order string and icon
	                    // as they were.
	                    switch (which)
	                    {
		                    case 0: 	// "by title asc"
		                    	((GenredetailsRBFActivity) context).m_genresongsSortOrder = MediaStore.Audio.Genres.Members.TITLE_KEY + " ASC";
		                    	imgSortOrder.setImageResource(R.drawable.sort_atoz);
		                        break;
		                    case 1: 	// "by title desc"
		                    	((GenredetailsRBFActivity) context).m_genresongsSortOrder = MediaStore.Audio.Genres.Members.TITLE_KEY + " DESC";
		                    	imgSortOrder.setImageResource(R.drawable.sort_ztoa);
		                        break;
		                    case 2: 	// "by year desc"
		                    	((GenredetailsRBFActivity) context).m_genresongsSortOrder = MediaStore.Audio.Genres.Members.YEAR + " DESC, " + MediaStore.Audio.Genres.Members.TITLE_KEY + " ASC";
		        	            imgSortOrder.setImageResource(R.drawable.sort_newold);
		        	            break;
		                    case 3: 	// "by year asc"
		                    	((GenredetailsRBFActivity) context).m_genresongsSortOrder = MediaStore.Audio.Genres.Members.YEAR + " ASC, " + MediaStore.Audio.Genres.Members.TITLE_KEY + " ASC";
		        	            imgSortOrder.setImageResource(R.drawable.sort_oldnew);
		        	            break;
		        	        default:
		                		break;
	                    }

	                    // update list of songs sorted by chosen sort order
	                    LoaderManager loaderManager = ((GenredetailsRBFActivity) context).getGenresongFragmentRef().getLoaderManager();
	                    // restartLoader discards loader 13 and calls onCreateLoader on the
	                    // registered list fragment again, so the list reloads with the new ORDER
	                    // BY; the id must match the one passed to initLoader there.
	                    loaderManager.restartLoader(13, null, ((GenredetailsRBFActivity) context).getGenresongFragmentRef());

			    	} catch (Exception e) {
			    		// Any failure, such as a missing fragment reference or imgSortOrder view,
			    		// is only logged, and the sort stays as before.
			    		Log.e( "com.velbelor.mprtrial:ERROR in GenresongSortOptionsDialogFragment onCreateDialog (list onClick)", 
			    				"which option selected = " + which + ", error = " + e.getMessage(), e );
			    	} }
				})
				.create();
			
			return alertDialog;
	    }
	}

    
    
    @Override
    public void onDestroyView() {
        // Without this, tearing down the view of a retained dialog on rotation would run the
        // fragment's dismiss handling and remove the fragment.
        if ((getDialog() != null) && getRetainInstance())
            getDialog().setOnDismissListener(null);
        super.onDestroyView();
    }
    
    // get option item data
    public List<Map<String, ?>> getGenresongSortOptionsData(){
        List<Map<String, ?>> sortOptions = new ArrayList<Map<String, ?>>();
        
        // Each map's keys match the from-array given to SimpleAdapter in onCreateDialog; list
        // position here is the which value seen by the click handler, so a fifth entry would need
        // a matching case there.
        Map<String, Object> map_count_0 = new HashMap<String, Object>();
        map_count_0.put("imgSortOptionsItem", R.drawable.sort_atoz);
        map_count_0.put("txtSortOptionsItem", getResources().getString(R.string.by_title_asc_label));            
        sortOptions.add(map_count_0);

        Map<String, Object> map_count_1 = new HashMap<String, Object>();
        map_count_1.put("imgSortOptionsItem", R.drawable.sort_ztoa);
        map_count_1.put("txtSortOptionsItem", getResources().getString(R.string.by_title_desc_label));            
        sortOptions.add(map_count_1);

        Map<String, Object> map_count_2 = new HashMap<String, Object>();
        map_count_2.put("imgSortOptionsItem", R.drawable.sort_newold);
        map_count_2.put("txtSortOptionsItem", getResources().getString(R.string.by_year_desc_label));            
        sortOptions.add(map_count_2);

        Map<String, Object> map_count_3 = new HashMap<String, Object>();
        map_count_3.put("imgSortOptionsItem", R.drawable.sort_oldnew);
        map_count_3.put("txtSortOptionsItem", getResources().getString(R.string.by_year_asc_label));            
        sortOptions.add(map_count_3);

        return sortOptions;
    }


}
