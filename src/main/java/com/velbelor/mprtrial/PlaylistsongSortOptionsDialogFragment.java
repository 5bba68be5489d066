/*
 * Shows a cancelable list dialog with four sort choices for the playlist-songs screen and applies
 * the one tapped to the hosting PlaylistsongsRBFActivity. getPlaylistsongSortOptionsData supplies
 * the rows, and a SimpleAdapter binds them. The click handler stores the chosen order clause and
 * position in the activity and swaps the sort icon. It also enables dragging on the list
 * fragment's DragSortListView only for play_order ASC, then restarts loader 16 on that fragment.
 * Because the instance is retained, context is re-read from getActivity() whenever the fragment is
 * attached or the dialog is rebuilt.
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

import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaylistsongSortOptionsDialogFragment extends DialogFragment {
	/**
	 * Host the click handler casts to PlaylistsongsRBFActivity; if the fragment is attached to any
	 * other activity, every click fails in the catch below.
	 */
	private Context context;

	/**
	 * Only stores the context; onActivityCreated and onCreateDialog overwrite it with
	 * getActivity(), so the value passed here lasts only until then.
	 */
	public final void newInstance(Context context) {
		this.context = context;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Retain this fragment across configuration changes.
	    setRetainInstance(true);
	    Log.i("com.velbelor.mprtrial:PlaylistsongSortOptionsDialogFragment onCreate", "beginning");
	    setCancelable(true);
	    // 0 for both is DialogFragment.STYLE_NORMAL with no explicit theme, so the dialog uses the
	    // default style.
	    int style = 0, theme = 0;
	    setStyle(style, theme);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    context = getActivity();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog m_dialog = null;
		// A dialog is built on every creation, including a restore after a configuration change,
		// using the activity the fragment is currently attached to.
		context = getActivity();
		    
		    Log.i("com.velbelor.mprtrial:PlaylistsongSortOptionsDialogFragment onCreateDialog", "onCreateDialog");
		    
			List<Map<String, ?>> m_sortOptionsData = getPlaylistsongSortOptionsData();
	    	// Each row map's "imgSortOptionsItem" drawable id goes to the image view and
	    	// "txtSortOptionsItem" goes to the text view.
	    	SimpleAdapter m_sortOptionsAdapter = new SimpleAdapter(context, m_sortOptionsData, 
	    			R.layout.sortoptionsdialogviewitem, new String[] {"imgSortOptionsItem", 
	    			"txtSortOptionsItem"}, new int[] {R.id.imgSortOptionsItem, R.id.txtSortOptionsItem});
	    	m_dialog = new AlertDialog.Builder(context)
	    		.setCancelable(true)
	    		.setTitle(getResources().getString(2131165872))
	    		.setAdapter(m_sortOptionsAdapter, new DialogInterface.OnClickListener() {
	    			@Override
	    			public void onClick(DialogInterface dialog, int which) {
	    				try {
	    					Log.i("com.velbelor.mprtrial:PlaylistsongSortOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
	    					((PlaylistsongsRBFActivity)context).sortOrderSelector(which, true);
	    					ImageView imgSortOrder = ((ImageView)((PlaylistsongsRBFActivity)context).findViewById(R.id.sort_order_img));
	                		((PlaylistsongsRBFActivity)context).m_sortOrderId = which;
	    					PlaylistsongListFragment m_frag = ((PlaylistsongListFragment)((PlaylistsongsRBFActivity)context).getSupportFragmentManager().findFragmentById(R.id.playlistsongs_list_fragment));
	    					// Example: tapping the third row gives which = 2, so the order becomes
	    					// "title ASC", the ascending icon is shown and dragging is turned off.
	    					// A value outside 0–3 changes nothing here, but the loader is still
	    					// restarted.
	    					switch (which) {
	    						case 0:
	                        		((PlaylistsongsRBFActivity)context).m_playlistsongsSortOrder = 
	                        			"play_order ASC";
	                        		imgSortOrder.setImageResource(2130837686);
	                        		((DragSortListView)m_frag.getListView()).setDragEnabled(true);
	                        	break;
	                        	case 1:
	                        		((PlaylistsongsRBFActivity)context).m_playlistsongsSortOrder = 
	                        			"play_order DESC";
	                        		imgSortOrder.setImageResource(2130837687);
	                        		((DragSortListView)m_frag.getListView()).setDragEnabled(false);
	                        	break;
	                        	case 2:
	                        		((PlaylistsongsRBFActivity)context).m_playlistsongsSortOrder = 
	                        			"title ASC";
	                        		imgSortOrder.setImageResource(R.drawable.sort_order_ascending);
	                        		((DragSortListView)m_frag.getListView()).setDragEnabled(false);
	                        	break;
	                        	case 3:
	                        		((PlaylistsongsRBFActivity)context).m_playlistsongsSortOrder = 
	                        			"title DESC";
	                        		imgSortOrder.setImageResource(R.drawable.sort_order_descending);
	                        		((DragSortListView)m_frag.getListView()).setDragEnabled(false);
	                        	break;
	    					}
	    					// apply the changed info
	    					PlaylistsongListFragment pFrag = ((PlaylistsongListFragment)((PlaylistsongsRBFActivity) context).getSupportFragmentManager().findFragmentById(R.id.playlistsongs_list_fragment));
	    					// restartLoader discards loader 16's current data and calls pFrag's
	    					// loader callbacks again, so the list is queried anew after the fields
	    					// above change.
	    					pFrag.getLoaderManager().restartLoader(16, null, pFrag);
	    				}
	    				catch (Exception e) {
	    				    Log.e("com.velbelor.mprtrial:ERROR in PlaylistsongSortOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = "+which+", error = " + e.getMessage(), e);
	    				}
	    			}
	    		})
	    		.create();
		
    	return m_dialog;
    }
    
	@Override
	public void onDestroyView() {
	  // A DialogFragment registers itself as its dialog's dismiss listener. Clearing it while the
	  // retained instance's view is torn down keeps that teardown from reaching the fragment's
	  // dismiss handling.
	  if (getDialog() != null && getRetainInstance()) {
	    getDialog().setOnDismissListener(null);
	  }
	  super.onDestroyView();
	}
	
	/**
	 * Builds four rows in the order the switch in onCreateDialog expects. Each image matches the
	 * icon that case sets on sort_order_img.
	 */
	public List<Map<String, ?>> getPlaylistsongSortOptionsData() {
		List<Map<String, ?>> m_sortOptionsData = new ArrayList<Map<String, ?>>();
    	
	    
		// Each row gets its own map because the adapter keeps the maps it is given; reusing one
		// map would make every row show the last values put in it.
		Map<String, Object> m_sotDataElement = new HashMap<String, Object>();
		m_sotDataElement.put("imgSortOptionsItem", 2130837686);
		m_sotDataElement.put("txtSortOptionsItem", getResources().getString(2131165717));
		m_sortOptionsData.add(m_sotDataElement);
	    
	    m_sotDataElement = new HashMap<String, Object>();
	    m_sotDataElement.put("imgSortOptionsItem", 2130837687);
		m_sotDataElement.put("txtSortOptionsItem", getResources().getString(2131165719));
		m_sortOptionsData.add(m_sotDataElement);
	    
	    m_sotDataElement = new HashMap<String, Object>();
	    m_sotDataElement.put("imgSortOptionsItem", R.drawable.sort_order_ascending);
		m_sotDataElement.put("txtSortOptionsItem", getResources().getString(R.string.title_asc));
		m_sortOptionsData.add(m_sotDataElement);
	    
	    m_sotDataElement = new HashMap<String, Object>();
	    m_sotDataElement.put("imgSortOptionsItem", R.drawable.sort_order_descending);
		m_sotDataElement.put("txtSortOptionsItem", getResources().getString(R.string.title_desc));
		m_sortOptionsData.add(m_sotDataElement);
	    
		return m_sortOptionsData;
    }

}
