/*
 * Lists four song sort orders in a dialog; choosing one updates the hosting SongsRBFActivity's
 * sort string, sort id and sort icon, then restarts the song list's loader so the query runs again
 * in the new order. Row positions 0 to 3 mean title ascending, title descending, year newest first
 * and year oldest first, with the year orders breaking ties by title. The menu data builder and
 * the click switch must keep that same order. The fragment is retained across activity recreation,
 * and its context is reset to the current activity on each dialog build.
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

public class SongSortOptionsDialogFragment extends DialogFragment
{
	private Context context;
	
	/**
	 * Only stores the context; onActivityCreated and onCreateDialog replace it with the current
	 * activity.
	 */
	public final void newInstance(Context context)
	{
		this.context = context;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState)
	{
    	super.onCreate(savedInstanceState);
    	// Keeps this object across activity recreation; nothing is saved to the state bundle.
    	setRetainInstance(true);
    	Log.i("com.velbelor.mprtrial:SongSortOptionsDialogFragment onCreate", "beginning");
        setCancelable(true);
        int style = DialogFragment.STYLE_NORMAL, theme = 0;
        setStyle(style, theme);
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
        // The dialog is built on every call, including when state is being restored.
        context = getActivity();
            Log.i("com.velbelor.mprtrial:SongSortOptionsDialogFragment onCreateDialog", "onCreateDialog");
            
            // Rows come back in a fixed order, and the switch in the click listener reads which by
            // that same order.
            List<Map<String, ?>> menuData = getSongSortOptionsData();
            SimpleAdapter sortOptionsMenuAdapter = new SimpleAdapter(context,menuData,R.layout.sort_options_list_item,new String[] { "imgSortOptionsItem", "txtSortOptionsItem" },new int[] { R.id.imgSortOptionsItem, R.id.txtSortOptionsItem });

            // An adapter-backed AlertDialog list closes the dialog on a tap and reports the tapped
            // row's position as which.
            AlertDialog sortOptionsListDialog = new AlertDialog.Builder(context).setCancelable(true).setTitle(getResources().getString(R.string.menu_sort_by)).setAdapter(sortOptionsMenuAdapter, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    try
                    {
                        Log.i("com.velbelor.mprtrial:SongSortOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = "+which);
                        
        				((SongsRBFActivity)context).sortOrderSelector(which,true);
        				
                		// After sortOrderSelector runs, the activity's sort state is set here:
                		// first the sort id, then the query's sort string and the icon found by id
                		// in the activity's layout.
                		ImageView imgSortOrder = (ImageView) ((SongsRBFActivity)context).findViewById(R.id.img_sort_order);
        				((SongsRBFActivity)context).m_sortOrderId = which;
        				// Each case sets a MediaStore ORDER BY clause; for example, which 2 gives
        				// year DESC, title_key ASC, which puts the newest years first and breaks
        				// ties by title key. A value outside 0 to 3 still sets m_sortOrderId but
        				// leaves the string and icon as they were.
        				switch (which)
        				{
	        				case 0:
				    			((SongsRBFActivity)context).m_songsSortOrder = "title_key ASC";
				        		imgSortOrder.setImageResource(R.drawable.a_to_z);
	        					break;
	        				case 1:
	        	    			((SongsRBFActivity)context).m_songsSortOrder = "title_key DESC";
	    		        		imgSortOrder.setImageResource(R.drawable.z_to_a);
	        					break;
	        				case 2:
	        	    			((SongsRBFActivity)context).m_songsSortOrder = "year DESC, title_key ASC";
	    		        		imgSortOrder.setImageResource(R.drawable.year_desc);
	        					break;
	        				case 3:
	        	    			((SongsRBFActivity)context).m_songsSortOrder = "year ASC, title_key ASC";
	    		        		imgSortOrder.setImageResource(R.drawable.year_asc);
	        					break;
        				}
        				
						// the song list fragment whose loader queries the songs
						SongListFragment songListFragment = (SongListFragment)((SongsRBFActivity)context).getSupportFragmentManager().findFragmentById(R.id.songs_fragment_container);
						// restart the loader so the new sort order is applied
						songListFragment.getLoaderManager().restartLoader(5,null,songListFragment);
                    }
                    catch (Exception ex)
                    {
                        // Reached if the host is not a SongsRBFActivity or the container holds no
                        // SongListFragment, since a null fragment throws on getLoaderManager;
                        // nothing after the failing step runs.
                        Log.e("com.velbelor.mprtrial:ERROR in SongSortOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = "+which+", error = "+ex.getMessage(),ex);
                    }
                }
            }).create();
            
            return sortOptionsListDialog;
    }
    
    @Override
    public void onDestroyView()
	{
        // Clears the dismiss listener of the retained dialog before its view is torn down, so that
        // the teardown does not dismiss and remove this fragment.
        if (getDialog()!=null && getRetainInstance()) getDialog().setOnDismissListener(null);
        super.onDestroyView();
    }
    
    /**
     * Four rows of icon and label, with drawables taken directly by id; changing their order means
     * changing the switch in onCreateDialog to match.
     */
    public List<Map<String, ?>> getSongSortOptionsData()
	{
        List<Map<String, ?>> menu = new ArrayList<Map<String, ?>>();
        
        Map<String, Object> menuItem = new HashMap<String, Object>();
        menuItem.put("imgSortOptionsItem",R.drawable.a_to_z);
        menuItem.put("txtSortOptionsItem",getResources().getString(R.string.title_asc));
        menu.add(menuItem);

        menuItem = new HashMap<String, Object>();
        menuItem.put("imgSortOptionsItem",R.drawable.z_to_a);
        menuItem.put("txtSortOptionsItem",getResources().getString(R.string.title_desc));
        menu.add(menuItem);

        menuItem = new HashMap<String, Object>();
        menuItem.put("imgSortOptionsItem",R.drawable.year_desc);
        menuItem.put("txtSortOptionsItem",getResources().getString(R.string.year_desc));
        menu.add(menuItem);

        menuItem = new HashMap<String, Object>();
        menuItem.put("imgSortOptionsItem",R.drawable.year_asc);
        menuItem.put("txtSortOptionsItem",getResources().getString(R.string.year_asc));
        menu.add(menuItem);

        return menu;
    }

}
