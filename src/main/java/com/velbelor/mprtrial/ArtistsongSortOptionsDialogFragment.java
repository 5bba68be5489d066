/*
 * Shows the song sort choices for the artist details screen and applies the chosen one.
 * getArtistsongSortOptionsData builds four fixed rows, and the position of the clicked row serves
 * as the sort id. On a click, the id goes to the host's artistsongSortOrderSelector and
 * m_artistsongSortOrderId. The matching ORDER BY text is then written to m_artistsongsSortOrder
 * and the matching icon is set on the menuItemSongSort image. Finally the song list fragment
 * registered on the activity restarts its loader so it queries again with the new order. The host
 * must be an ArtistdetailsRBFActivity that already holds that fragment reference.
 */
package com.velbelor.mprtrial;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class ArtistsongSortOptionsDialogFragment extends DialogFragment{
	
	private Context context;
	
    /**
     * Only stores the context. onActivityCreated and onCreateDialog overwrite it with
     * getActivity(), so the passed value is used only until then.
     */
    public final void newInstance(final Context context){
    	this.context = context;
    }
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance survives configuration changes, and onCreateDialog rebuilds the
        // dialog against the new activity.
        this.setRetainInstance(true);
        Log.i("com.velbelor.mprtrial:ArtistsongSortOptionsDialogFragment onCreate", "beginning");
        this.setCancelable(true);
        this.setStyle(DialogFragment.STYLE_NORMAL, 0);
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = this.getActivity(); 
	}

    
	@Override
	@TargetApi(11)
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Builds the dialog each time, including when restoring from saved state, against the
		// current activity.
			context = this.getActivity();
			Log.i("com.velbelor.mprtrial:ArtistsongSortOptionsDialogFragment onCreateDialog", "onCreateDialog");
			
			//create data for the sort options list
			List<Map<String, ?>> dialogData = getArtistsongSortOptionsData();
			SimpleAdapter adapter = new SimpleAdapter(
					context
					, dialogData
					, R.layout.sort_options_item
					, new String[] {"imgSortOptionsItem", "txtSortOptionsItem"}
					, new int[] {R.id.imgSortOptionsItem, R.id.txtSortOptionsItem}
			);

			//create the alert dialog
			AlertDialog dialog = new AlertDialog.Builder(context)
				.setCancelable(true)
				.setTitle(getResources().getString(R.string.artistsong_sorting))
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					// which runs from 0 to 3, following the row order of
					// getArtistsongSortOptionsData.
					public void onClick(DialogInterface dialog, int which) {
						try{
							Log.i("com.velbelor.mprtrial:ArtistsongSortOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = "+which);
							
							//update artistsong sort order
							((ArtistdetailsRBFActivity)context).artistsongSortOrderSelector(which, true, true);
							
							//update sort order image accordingly
							ImageView imageviewSortOrder = (ImageView)((ArtistdetailsRBFActivity)context).findViewById(R.id.menuItemSongSort);
							
							//update value used in the query method
							((ArtistdetailsRBFActivity)context).m_artistsongSortOrderId = which;
							
							//switch view order image
							switch(which){
								// Each case must match the row at the same position in
								// getArtistsongSortOptionsData. For example, row 2 (year_desc)
								// gives "year DESC, title_key ASC": newest years first, titles
								// ascending within a year. Any other value leaves the order text
								// and the icon unchanged.
								case 0:
									((ArtistdetailsRBFActivity)context).m_artistsongsSortOrder = MediaStore.Audio.Media.TITLE_KEY + " ASC";
									imageviewSortOrder.setImageResource(R.drawable.textfile_sort_asc);
									break;
								case 1:
									((ArtistdetailsRBFActivity)context).m_artistsongsSortOrder = MediaStore.Audio.Media.TITLE_KEY + " DESC";
									imageviewSortOrder.setImageResource(R.drawable.textfile_sort_desc);
									break;
								case 2:
									((ArtistdetailsRBFActivity)context).m_artistsongsSortOrder = MediaStore.Audio.Media.YEAR + " DESC, " + MediaStore.Audio.Media.TITLE_KEY + " ASC";
									imageviewSortOrder.setImageResource(R.drawable.numeric_sort_desc);
					                break;
								case 3:
									((ArtistdetailsRBFActivity)context).m_artistsongsSortOrder = MediaStore.Audio.Media.YEAR + " ASC, " + MediaStore.Audio.Media.TITLE_KEY + " ASC";
									imageviewSortOrder.setImageResource(R.drawable.numeric_sort_asc);
					                break;
							}
							
				            //reload the artistsongs with the new sort order - call loader manager from calling Activity
							LoaderManager loaderManager = (((ArtistdetailsRBFActivity)context).getArtistsongFragmentRef()).getLoaderManager();
							// restartLoader discards the current loader and calls onCreateLoader
							// on the registered list fragment, which reads m_artistsongsSortOrder.
							// It must therefore come after the switch has set that field.
							loaderManager.restartLoader(((ArtistdetailsRBFActivity)context).ARTISTSONGS_LOADER, null, ((ArtistdetailsRBFActivity)context).getArtistsongFragmentRef());
						}catch(Exception e){
							// A missing fragment reference or icon view throws and lands here; the
							// steps after the failing one are skipped, so the order text, icon and
							// reload may be left only partly updated.
							Log.e("com.velbelor.mprtrial:ERROR in ArtistsongSortOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = "+which+", error = "+e.getMessage(), e);
						}
					}
				})
				.create();
			return dialog;
	}
	
	
	@Override
	public void onDestroyView() {
        //keep the retained dialog from being dismissed when the view is destroyed
        if (getDialog() != null && getRetainInstance()) {
        	getDialog().setOnDismissListener(null);
        }
        super.onDestroyView();
    }
	

	/**
	 * Row order defines the sort ids used by the click listener: 0 title ascending, 1 title
	 * descending, 2 year descending, 3 year ascending. Reordering rows here needs the same change
	 * in the switch.
	 */
	public List<Map<String, ?>> getArtistsongSortOptionsData(){
		List<Map<String, ?>> dialogData = new ArrayList<Map<String, ?>>();
		Map<String, Object> dialogDataItem = new HashMap<String, Object>();
	    dialogDataItem.put("imgSortOptionsItem", R.drawable.textfile_sort_asc);
	    dialogDataItem.put("txtSortOptionsItem", getResources().getString(R.string.title_asc));
	    dialogData.add(dialogDataItem);
	    
	    Map<String, Object> dialogDataItem2 = new HashMap<String, Object>();
	    dialogDataItem2.put("imgSortOptionsItem", R.drawable.textfile_sort_desc);
	    dialogDataItem2.put("txtSortOptionsItem", getResources().getString(R.string.title_desc));
	    dialogData.add(dialogDataItem2);
	    
	    Map<String, Object> dialogDataItem3 = new HashMap<String, Object>();
	    dialogDataItem3.put("imgSortOptionsItem", R.drawable.numeric_sort_desc);
	    dialogDataItem3.put("txtSortOptionsItem", getResources().getString(R.string.year_desc));
	    dialogData.add(dialogDataItem3);
	    
	    Map<String, Object> dialogDataItem4 = new HashMap<String, Object>();
	    dialogDataItem4.put("imgSortOptionsItem", R.drawable.numeric_sort_asc);
	    dialogDataItem4.put("txtSortOptionsItem", getResources().getString(R.string.year_asc));
	    dialogData.add(dialogDataItem4);
	    
		return dialogData;
	}

}
