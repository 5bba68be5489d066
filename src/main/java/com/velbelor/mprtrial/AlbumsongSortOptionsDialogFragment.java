/*
 * Lets the user pick one of four orderings for an album's song list and applies it to the hosting
 * AlbumsongsRBFActivity. The rows come from getAlbumsongSortOptionsData, whose order matches the
 * cases of the click handler's switch, so the row position doubles as the sort id. A click updates
 * the activity's sort id, sort clause and header icon, then restarts the song list's loader
 * through the activity's fragment reference. The fragment is retained across configuration changes
 * and takes its context from the current activity whenever the dialog is built.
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
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumsongSortOptionsDialogFragment extends DialogFragment {
	
	private Context context;
	
	/**
	 * This is an instance setter rather than a factory. The context stored here is replaced by the
	 * attached activity in onActivityCreated and again in onCreateDialog.
	 */
	public final void newInstance(Context context) {
        this.context = context;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        Log.i("com.velbelor.mprtrial:AlbumsongSortOptionsDialogFragment onCreate", "beginning");
        this.setCancelable(true);
        int style = DialogFragment.STYLE_NORMAL, theme = 0;
        this.setStyle(style, theme);
    }
	
	@Override
	public void onActivityCreated(Bundle icicle) {
	    super.onActivityCreated(icicle);
	    this.context = getActivity();
	}
	
	@SuppressWarnings("unused")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Nothing in the building steps is caught, so a failure there propagates out of this
		// method instead of returning null.
		Dialog dialog = null;
		// Builds on first creation and on a restore with saved state, using the activity currently attached.
		this.context = getActivity();
		{
	        	Log.i("com.velbelor.mprtrial:AlbumsongSortOptionsDialogFragment onCreateDialog", "onCreateDialog");
	        	List<Map<String, ?>> sortOptionsData = getAlbumsongSortOptionsData();
	        	SimpleAdapter listAdapter = new SimpleAdapter(this.context, sortOptionsData, R.layout.sort_options_item, new String[] {"imgSortOptionsItem", "txtSortOptionsItem"}, new int[] {R.id.imgSortOptionsItem, R.id.txtSortOptionsItem});
	        	dialog = new AlertDialog.Builder(this.context)
    			.setCancelable(true)
    			.setTitle(this.getResources().getString(R.string.txtSettingAlbumsongSortOrder))
	    		.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
	                      public void onClick(DialogInterface dialog, int which) {
	                              try {
	                            	  	// Every use of context below casts it to
	                            	  	// AlbumsongsRBFActivity. Hosted in any other activity, the
	                            	  	// first cast throws ClassCastException, which the catch
	                            	  	// logs before anything has changed.
	                            	  	Log.i("com.velbelor.mprtrial:AlbumsongSortOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);                            	                                                
	                            	  	((AlbumsongsRBFActivity)context).sortOrderSelector(which, true);
	                            	  	// The sort id and clause are assigned before
	                            	  	// restartLoader, which replaces the loader with id 10 and
	                            	  	// hands creation to the fragment's callbacks, so those
	                            	  	// callbacks can read the new values. If findViewById
	                            	  	// returns null, setImageResource throws after the clause
	                            	  	// is set, and the loader is not restarted.
	                            	  	ImageView imgSortOrder = (ImageView) ((AlbumsongsRBFActivity)context).findViewById(R.id.imgSortOrder);
	                            	  	((AlbumsongsRBFActivity)context).m_sortOrderId = which;
	                            	  	// Each case pairs a clause on the track or title_key
	                            	  	// column with the icon its row shows. For example, tapping
	                            	  	// the third row gives which = 2, which sets "title_key
	                            	  	// ASC" and the sort_abc_ascending icon.
	                            	  	switch (which) {
	                            	  		case 0:
	                            	  			((AlbumsongsRBFActivity)context).m_albumsongsSortOrder = "track ASC";
			                            	  	imgSortOrder.setImageResource(R.drawable.up);
			                            	  	break;
	                            	  		case 1:
	                            	  			((AlbumsongsRBFActivity)context).m_albumsongsSortOrder = "track DESC";
			                            	  	imgSortOrder.setImageResource(R.drawable.down);
			                            	  	break;
	                            	  		case 2:
	                            	  			((AlbumsongsRBFActivity)context).m_albumsongsSortOrder = "title_key ASC";
			                            	  	imgSortOrder.setImageResource(R.drawable.sort_abc_ascending);
			                            	  	break;
	                            	  		case 3:
	                            	  			((AlbumsongsRBFActivity)context).m_albumsongsSortOrder = "title_key DESC";
			                            	  	imgSortOrder.setImageResource(R.drawable.sort_abc_descending);
			                            	  	break;
	                            	  		// The adapter has four rows, so which only ranges from
	                            	  		// 0 to 3 and the list never reaches this case.
	                            	  		default:
	                            	  			break;
	                            	  	}
	                            	  	// 10 is the albumsongs loader id
	                            	  	((AlbumsongsRBFActivity)context).getFragmentRef().getLoaderManager().restartLoader(10, null, ((AlbumsongsRBFActivity)context).getFragmentRef());            	  
	                              }

	                           catch (Exception e) {
	                              Log.e("com.velbelor.mprtrial:ERROR in AlbumsongSortOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which + ", error = " + e.getMessage(), e);
	                           }
	                      }
	              })
	              
	              .create();
		}
		return dialog;
	}
	
	@Override
	public void onDestroyView() {
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setOnDismissListener(null);
		}
		super.onDestroyView();
    }
	
	/**
	 * Builds the four rows in the fixed order the click switch expects. Adding, removing or
	 * reordering a row needs the same change there. Resource ids here are compile-time constants,
	 * so no lookup by name can fail the way it can in the more-options list.
	 */
	public List<Map<String, ?>> getAlbumsongSortOptionsData() {
		List<Map<String, ?>> sortOptionsData = new ArrayList<Map<String, ?>>();
		
		Map<String, Object> optionsItem0 = new HashMap<String, Object>();
		optionsItem0.put("imgSortOptionsItem", R.drawable.up);
		optionsItem0.put("txtSortOptionsItem", this.getResources().getString(R.string.txtSettingTrackAsc));			
		sortOptionsData.add(optionsItem0);
		
		Map<String, Object> optionsItem1 = new HashMap<String, Object>();
		optionsItem1.put("imgSortOptionsItem", R.drawable.down);
		optionsItem1.put("txtSortOptionsItem", this.getResources().getString(R.string.txtSettingTrackDesc));			
		sortOptionsData.add(optionsItem1);
		
		Map<String, Object> optionsItem2 = new HashMap<String, Object>();
		optionsItem2.put("imgSortOptionsItem", R.drawable.sort_abc_ascending);
		optionsItem2.put("txtSortOptionsItem", this.getResources().getString(R.string.sort_name_asc));			
		sortOptionsData.add(optionsItem2);
		
		Map<String, Object> optionsItem3 = new HashMap<String, Object>();
		optionsItem3.put("imgSortOptionsItem", R.drawable.sort_abc_descending);
		optionsItem3.put("txtSortOptionsItem", this.getResources().getString(R.string.sort_name_desc));			
		sortOptionsData.add(optionsItem3);
		
		// Always holds exactly four entries and is never null.
		return sortOptionsData;
	}

}
