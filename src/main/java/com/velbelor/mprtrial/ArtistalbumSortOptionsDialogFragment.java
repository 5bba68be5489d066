/*
 * Shows a dialog with four sort choices for the artist details screen and applies the chosen one.
 * A click stores the row index as the activity's sort id, calls artistalbumSortOrderSelector, sets
 * m_artistsongsSortOrder and the sort icon to match, then restarts loader 12 on the album list
 * fragment registered with the activity. The restart makes onCreateLoader run again and query with
 * the activity's current m_artistalbumsSortOrder. The row order built in
 * getArtistsongSortOptionsData must match switch cases 0 to 3, since the row index is the only
 * link between them.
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

public class ArtistalbumSortOptionsDialogFragment extends DialogFragment {
	
  private Context context;

  /**
   * Only a starting value; onActivityCreated and onCreateDialog replace it with the current
   * activity.
   */
  public final void newInstance(Context context) {
	  this.context = context;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      // Make it stand alone
      setRetainInstance(true);
      
      Log.i("com.velbelor.mprtrial:ArtistalbumSortOptionsDialogFragment onCreate", "beginning");
      setCancelable(true);
      
      setStyle(DialogFragment.STYLE_NORMAL, 0);
  }
  

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
  	super.onActivityCreated(savedInstanceState);
      
  	// A retained fragment outlives its activity, so the reference is renewed on each attach.
  	this.context = getActivity();
  }
  
  
  // non-UI cases are done in onCreate, any UI cases are done here
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
      Dialog dialog = null;
      // The dialog is built on every creation, also after a state restore, with the current activity.
      context = getActivity();
      {

    	  Log.i("com.velbelor.mprtrial:ArtistalbumSortOptionsDialogFragment onCreateDialog", "onCreateDialog");
          // Build options data
          List<Map<String, ?>> optionsData = getArtistsongSortOptionsData();
			
	 	  SimpleAdapter listAdapter = new SimpleAdapter(context,
				 	  												optionsData,
				 	  												R.layout.sortoptionsdialogviewitem,
				 	  												new String[] { "imgSortOptionsItem", "txtSortOptionsItem" },
				 	  												new int[] { R.id.imgSortOptionsItem, R.id.txtSortOptionsItem }
				 	  												);
     	  
    	  dialog = new AlertDialog.Builder(context)
          .setCancelable(true)
          .setTitle(getResources().getString(2131165872))
          .setAdapter(listAdapter, new android.content.DialogInterface.OnClickListener() {

      	  // The selector runs first, and the loader restart comes last, so the new query sees
      	  // every value set above.
      	  public void onClick(DialogInterface dialog, int which) {
      	  		try {
      	  			Log.i("com.velbelor.mprtrial:ArtistalbumSortOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
              		((ArtistdetailsRBFActivity)context).artistalbumSortOrderSelector(which, true, true);
              		
              		// If this view is absent, findViewById returns null and the first
              		// setImageResource throws; the catch logs it, and the loader is not restarted.
              		ImageView imgSortOrder = (ImageView)((ArtistdetailsRBFActivity)context).findViewById(R.id.artistdetails_sort_order);
              		
              		((ArtistdetailsRBFActivity)context).m_artistalbumSortOrderId = which;
              		
					// which is the row index; for example row 2 stores YEAR DESC then TITLE_KEY
					// ASC, so the newest year comes first and titles are alphabetical within a
					// year. A value outside 0 to 3 leaves the string and icon unchanged.
					switch (which) {
					case 0:
	    				((ArtistdetailsRBFActivity)context).m_artistsongsSortOrder = MediaStore.Audio.Media.TITLE_KEY+" ASC";
	    				imgSortOrder.setImageResource(R.drawable.sort_order_ascending);
						break;
	
					case 1:
	    				((ArtistdetailsRBFActivity)context).m_artistsongsSortOrder = MediaStore.Audio.Media.TITLE_KEY+" DESC";
	    				imgSortOrder.setImageResource(R.drawable.sort_order_descending);
						break;
						
					case 2:
	    				((ArtistdetailsRBFActivity)context).m_artistsongsSortOrder = MediaStore.Audio.Media.YEAR+" DESC, "+MediaStore.Audio.Media.TITLE_KEY+" ASC";
	    				imgSortOrder.setImageResource(R.drawable.sort_order_release_desc);
						break;
						
					case 3:
	    				((ArtistdetailsRBFActivity)context).m_artistsongsSortOrder = MediaStore.Audio.Media.YEAR+" ASC, "+MediaStore.Audio.Media.TITLE_KEY+" ASC";
	    				imgSortOrder.setImageResource(R.drawable.sort_order_release_asc);
						break;
					}	

					// We force the albums list refresh here (loader id 12).
            		LoaderManager loaderManager = ((ArtistdetailsRBFActivity)context).getArtistalbumFragmentRef().getLoaderManager();
            		// The list fragment starts its loader with id 12, and this restarts the same id.
            		loaderManager.restartLoader(12, null, ((ArtistdetailsRBFActivity)context).getArtistalbumFragmentRef());

                } catch (Exception e) {
                    // Failures in any step above, including a null fragment reference from
                    // getArtistalbumFragmentRef, end here, and the assignments already made stay
                    // in place.
                    Log.e("com.velbelor.mprtrial:ERROR in ArtistalbumSortOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which + ", error = " + e.getMessage(), e);
                }

      	  }

    	  }).create();
     }
      
      return dialog;

  }

  
  @Override 
  public void onDestroyView() { 
	  // Make sure DialogFragment's dialog does not get 
	  // automatically dismissed with its Activity 
	  if (getDialog() != null && getRetainInstance()) 
		  getDialog().setOnDismissListener(null); 
	  // Put back UI containers to make View's parent release the fragment 
	  super.onDestroyView(); 
  }

  
  /**
   * Builds the four rows in a fixed order, ascending title, descending title, newest year, oldest
   * year, and that order is what the switch in onClick relies on. The map keys must match the from
   * keys given to the SimpleAdapter.
   */
  public List<Map<String, ?>> getArtistsongSortOptionsData() {
      List<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
      Map<String, Object> itemData;

      itemData = new HashMap<String, Object>();
      itemData.put("imgSortOptionsItem", R.drawable.sort_order_ascending);
      itemData.put("txtSortOptionsItem", getResources().getString(R.string.title_asc));
      data.add(itemData);

      itemData = new HashMap<String, Object>();
      itemData.put("imgSortOptionsItem", R.drawable.sort_order_descending);
      itemData.put("txtSortOptionsItem", getResources().getString(R.string.title_desc));
      data.add(itemData);

      itemData = new HashMap<String, Object>();
      itemData.put("imgSortOptionsItem", R.drawable.sort_order_release_desc);
      itemData.put("txtSortOptionsItem", getResources().getString(R.string.year_desc));
      data.add(itemData);

      itemData = new HashMap<String, Object>();
      itemData.put("imgSortOptionsItem", R.drawable.sort_order_release_asc);
      itemData.put("txtSortOptionsItem", getResources().getString(R.string.year_asc));
      data.add(itemData);
      
      return data;
  }


}
