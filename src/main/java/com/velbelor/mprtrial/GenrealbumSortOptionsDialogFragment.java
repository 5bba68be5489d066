/*
 * Shows a cancelable four-row dialog for choosing how a genre's album list is sorted, and applies
 * the choice on the hosting GenredetailsRBFActivity. onCreateDialog builds the rows from
 * getgenrealbumSortOptionsData. A tap calls the activity's genrealbumSortOrderSelector, stores the
 * row index and a sort-order string on the activity, sets the sort icon to match the row, and
 * restarts loader 17 on the activity's album fragment. Row order in the data method must match the
 * switch cases in the click handler. The fragment is retained and re-reads its context from
 * getActivity.
 */
package com.velbelor.mprtrial;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenrealbumSortOptionsDialogFragment extends DialogFragment
{
	private Context context;
	
	/**
	 * Only stores the context, which onActivityCreated and onCreateDialog overwrite with the
	 * current activity anyway.
	 */
	public final void newInstance(Context context)
	{
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Retaining the instance is why onDestroyView clears the dismiss listener and why the
		// context is refreshed before the dialog is built.
		setRetainInstance(true);
		Log.i("com.velbelor.mprtrial:GenrealbumSortOptionsDialogFragment onCreate", "beginning");
		setCancelable(true);
		int style = DialogFragment.STYLE_NORMAL, theme = 0;
		setStyle(style, theme);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
	}
	
	@Override 
	@TargetApi(11)
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		Dialog dialog = null;
	    
		// Builds the dialog against the current activity, also when the retained fragment is recreated.
		context = getActivity();
		{
			Log.i("com.velbelor.mprtrial:GenrealbumSortOptionsDialogFragment onCreateDialog", "onCreateDialog");		    
			List<Map<String, ?>> genrealbumSortOptionsItemData = getgenrealbumSortOptionsData();
			SimpleAdapter listAdapter = new SimpleAdapter
						(
							context, 
							genrealbumSortOptionsItemData,
							R.layout.sort_options_list_rec_layout,
							new String[] 
							{
								"imgSortOptionsItem",
								"txtSortOptionsItem"
							},  
							new int[] 
							{
								R.id.imgSortOptionsItem,
								R.id.txtSortOptionsItem
							}
						);
			
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
			dialogBuilder.setCancelable(true);
			dialogBuilder.setTitle(getResources().getString(R.string.sort_mtg));
			dialogBuilder.setAdapter
		    (
				listAdapter, 
		    	new DialogInterface.OnClickListener() 
				{
					// which is the tapped row, 0 to 3, in the order the rows are added in
					// getgenrealbumSortOptionsData.
					public void onClick(DialogInterface dialog, int which) 
					{
						try
						{
							Log.i("com.velbelor.mprtrial:GenrealbumSortOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
							((GenredetailsRBFActivity) context).genrealbumSortOrderSelector(which, true);
					    	ImageView imgSortOrder;
					    	// If the host lacks this view, findViewById returns null and the
					    	// setImageResource in the switch throws after the id and sort string
					    	// are already stored, so the loader is not restarted.
					    	imgSortOrder = (ImageView) ((GenredetailsRBFActivity) context).findViewById(R.id.imgSortOrder);
					        ((GenredetailsRBFActivity) context).m_genrealbumSortOrderId = which;
							// Each case sets the sort string and the icon of the same row; for
							// example, row 2 gives minyear DESC, album_key ASC, ordering by that
							// year column descending and breaking ties by album key ascending. A
							// value outside 0 to 3 leaves the previous string and icon in place.
							switch (which)
							{
							case 0:
								((GenredetailsRBFActivity) context).m_genrealbumsSortOrder = 
										"album_key ASC";
								imgSortOrder.setImageResource(R.drawable.jan16);
								break;
								
							case 1:
								((GenredetailsRBFActivity) context).m_genrealbumsSortOrder = 
										"album_key DESC";
								imgSortOrder.setImageResource(R.drawable.sep15);
								break;

							case 2:
								((GenredetailsRBFActivity) context).m_genrealbumsSortOrder = 
										"minyear DESC, album_key ASC";
								imgSortOrder.setImageResource(R.drawable.nov15);
								break;
								
							case 3:
								((GenredetailsRBFActivity) context).m_genrealbumsSortOrder = 
										"minyear ASC, album_key ASC";
								imgSortOrder.setImageResource(R.drawable.sort_order_release_asc);
								break;
							}
							// 17 is the genre album loader id
							((GenredetailsRBFActivity) context).
									getGenrealbumFragmentRef().getLoaderManager().
									restartLoader(17, null, 
									((GenredetailsRBFActivity) context).getGenrealbumFragmentRef());
						}
						catch (Exception e)
						{
							// Any exception, including a failed cast when the host is not a
							// GenredetailsRBFActivity, lands here and is only logged, so the tap
							// has no further effect.
							Log.e("com.velbelor.mprtrial:ERROR in GenrealbumSortOptionsDialogFragment onCreateDialog (list onClick)", 
									"which option selected = " + which + ", error = " + e.getMessage(), e);
						}
					}
		    	}
    		);
			dialog = dialogBuilder.create();
		}
	    
		return dialog;
	}

	@Override
	public void onDestroyView()
	{
		if (getDialog() != null && getRetainInstance()) 
		{
	        // Without this, the dismiss callback of a retained fragment fires when its view is
	        // torn down on rotation and removes the fragment, so the dialog would not come back.
	        getDialog().setOnDismissListener(null);
	    }
		super.onDestroyView();
	}

	public List<Map<String, ?>> getgenrealbumSortOptionsData()
	{
    	// Builds the four rows in a fixed order whose index is the which value the click handler
    	// switches on; each row's icon is the same drawable the handler sets for that choice.
    	List<Map<String, ?>> genrealbumSortOptionsItemData = new ArrayList<Map<String, ?>>();

 	    Map<String, Object> genrealbumSortOptionsItem_1 = new HashMap<String, Object>();
 	    genrealbumSortOptionsItem_1.put("imgSortOptionsItem", R.drawable.jan16);
     	genrealbumSortOptionsItem_1.put("txtSortOptionsItem", getResources().getString(R.string.mtg));
     	genrealbumSortOptionsItemData.add(genrealbumSortOptionsItem_1);

     	Map<String, Object> genrealbumSortOptionsItem_2 = new HashMap<String, Object>();
     	genrealbumSortOptionsItem_2.put("imgSortOptionsItem", R.drawable.sep15);
     	genrealbumSortOptionsItem_2.put("txtSortOptionsItem", getResources().getString(R.string.ltm));
     	genrealbumSortOptionsItemData.add(genrealbumSortOptionsItem_2);
	     	
     	Map<String, Object> genrealbumSortOptionsItem_3 = new HashMap<String, Object>();
     	genrealbumSortOptionsItem_3.put("imgSortOptionsItem", R.drawable.nov15);
     	genrealbumSortOptionsItem_3.put("txtSortOptionsItem", getResources().getString(R.string.new_to_old));
     	genrealbumSortOptionsItemData.add(genrealbumSortOptionsItem_3);

     	Map<String, Object> genrealbumSortOptionsItem_4 = new HashMap<String, Object>();
     	genrealbumSortOptionsItem_4.put("imgSortOptionsItem", R.drawable.sort_order_release_asc);
     	genrealbumSortOptionsItem_4.put("txtSortOptionsItem", getResources().getString(R.string.old_to_new));
     	genrealbumSortOptionsItemData.add(genrealbumSortOptionsItem_4);
	     	
     	return genrealbumSortOptionsItemData;
    }
}
