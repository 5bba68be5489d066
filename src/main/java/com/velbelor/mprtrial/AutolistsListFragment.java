/*
 * Builds a fixed list of ten title and subtitle entries from string resources and shows them
 * through a SimpleAdapter. The adapter and its data are stored on the host RemixFragmentActivity,
 * so the host must be that type for any of the casts here to succeed. onActivityCreated first
 * attaches whatever adapter the host already holds, then rebuilds the data and adapter, attaches
 * the new adapter, and sends item clicks to the host's AutolistItemClickListener. The cache color
 * hint is set to transparent.
 */
package com.velbelor.mprtrial;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutolistsListFragment extends ListFragment {
	/**
	 * Log switches checked before each Log.i and Log.e call in this class; both start true and
	 * nothing here changes them.
	 */
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;

	/**
	 * Only logs after the superclass setup; all list work waits for onActivityCreated, when the
	 * view from onCreateView exists for getListView.
	 */
	@Override 
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(m_INFO){Log.i("com.velbelor.mprtrial:AutolistsListFragment onCreate", "onCreate");}		
	}// public void onCreate(Bundle savedInstanceState)
	
	@Override 
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		if(m_INFO){Log.i("com.velbelor.mprtrial:AutolistsListFragment onActivityCreated", "onActivityCreated");}

		// Attaches the adapter currently held in the host's m_autolistsAdapter; that field is
		// replaced a few lines below, and the second setListAdapter call is the one that shows the
		// new data.
		setListAdapter(((RemixFragmentActivity)getActivity()).m_autolistsAdapter);
        // define the autolist data
		((RemixFragmentActivity)getActivity()).m_autolistData = GetAutolistData();
		
		// define the adapter 
		((RemixFragmentActivity)getActivity()).m_autolistsAdapter = 
				new SimpleAdapter(
						getActivity(), 
						((RemixFragmentActivity)getActivity()).m_autolistData,
						R.layout.listitem_autolists, 
						(new String[] {"txtAutolistTitle","txtAutolistSubtitle"}),
						(new int[] {R.id.txtAutolistTitle, R.id.txtAutolistSubtitle})
						);
		
		// assign the list adapter
		setListAdapter(((RemixFragmentActivity)getActivity()).m_autolistsAdapter);
		// register the item click listeners
		getListView().setOnItemClickListener(((RemixFragmentActivity)getActivity()).AutolistItemClickListener);
		// set the list view cache color hint
		getListView().setCacheColorHint(Color.TRANSPARENT);
	}// public void onActivityCreated(Bundle savedInstanceState)
 	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{		 
	    if(m_INFO){Log.i("com.velbelor.mprtrial:AutolistsListFragment onCreateView", "onCreateView");}		
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself; as a ListFragment layout, fragment_autolists needs a ListView with id
		// android.R.id.list for getListView and setListAdapter to work.
		return inflater.inflate(R.layout.fragment_autolists, container, false);
	}// public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  
	
	//builds the data for the autolist item layout
    /**
     * @return The data set.
     */
    private List<Map<String, ?>> GetAutolistData() 
    {
    	// Each entry maps the two keys the adapter binds to string resources, and also stores a
    	// cmdAutolistItem number that no view is bound to. List position and that number differ
    	// after the fourth entry: position 4 holds 9, positions 5 to 8 hold 4 to 7, and position 9
    	// holds 8.
    	List<Map<String, ?>> autolistsList = new ArrayList<Map<String, ?>>();
    	
    	// One try covers all ten entries, so if any resource lookup throws, the entries added
    	// before it are kept and the shorter list is returned.
    	try
    	{
    		Map<String, Object> autolistItem01Map = new HashMap<String, Object>();
        	autolistItem01Map.put("txtAutolistTitle", getResources().getString(R.string.autolistsItem01_text01));		
        	autolistItem01Map.put("txtAutolistSubtitle", getResources().getString(R.string.autolistsItem01_text02));		
        	autolistItem01Map.put("cmdAutolistItem", 0);
    		autolistsList.add(autolistItem01Map);
        	
    		Map<String, Object> autolistItem02Map = new HashMap<String, Object>();
    		autolistItem02Map.put("txtAutolistTitle", getResources().getString(R.string.autolistsItem02_text01));		
        	autolistItem02Map.put("txtAutolistSubtitle", getResources().getString(R.string.autolistsItem02_text02));		
        	autolistItem02Map.put("cmdAutolistItem", 1);
            autolistsList.add(autolistItem02Map);
        	
        	Map<String, Object> autolistItem03Map = new HashMap<String, Object>();
            autolistItem03Map.put("txtAutolistTitle", getResources().getString(R.string.autolistsItem03_text01));		
            autolistItem03Map.put("txtAutolistSubtitle", getResources().getString(R.string.autolistsItem03_text02));		
            autolistItem03Map.put("cmdAutolistItem", 2);
            autolistsList.add(autolistItem03Map);
        	
        	Map<String, Object> autolistItem04Map = new HashMap<String, Object>();
            autolistItem04Map.put("txtAutolistTitle", getResources().getString(R.string.autolistsItem04_text01));		
            autolistItem04Map.put("txtAutolistSubtitle", getResources().getString(R.string.autolistsItem04_text02));		
            autolistItem04Map.put("cmdAutolistItem", 3);
            autolistsList.add(autolistItem04Map);
            
            Map<String, Object> autolistItem09Map = new HashMap<String, Object>();
            autolistItem09Map.put("txtAutolistTitle", getResources().getString(R.string.autolistsItem09_text01));		
            autolistItem09Map.put("txtAutolistSubtitle", getResources().getString(R.string.autolistsItem09_text02));		
            autolistItem09Map.put("cmdAutolistItem", 9);
            autolistsList.add(autolistItem09Map);
        	
        	Map<String, Object> autolistItem05Map = new HashMap<String, Object>();
            autolistItem05Map.put("txtAutolistTitle", getResources().getString(R.string.autolistsItem05_text01));		
            autolistItem05Map.put("txtAutolistSubtitle", getResources().getString(R.string.autolistsItem05_text02));		
            autolistItem05Map.put("cmdAutolistItem", 4);
            autolistsList.add(autolistItem05Map);
        	
        	Map<String, Object> autolistItem06Map = new HashMap<String, Object>();
            autolistItem06Map.put("txtAutolistTitle", getResources().getString(R.string.autolistsItem06_text01));		
            autolistItem06Map.put("txtAutolistSubtitle", getResources().getString(R.string.autolistsItem06_text02));		
            autolistItem06Map.put("cmdAutolistItem", 5);
            autolistsList.add(autolistItem06Map);    
        	
        	Map<String, Object> autolistItem07Map = new HashMap<String, Object>();
            autolistItem07Map.put("txtAutolistTitle", getResources().getString(R.string.autolistsItem07_text01));		
            autolistItem07Map.put("txtAutolistSubtitle", getResources().getString(R.string.autolistsItem07_text02));		
            autolistItem07Map.put("cmdAutolistItem", 6);
            autolistsList.add(autolistItem07Map);
            
            Map<String, Object> autolistItem08Map = new HashMap<String, Object>();
            autolistItem08Map.put("txtAutolistTitle", getResources().getString(R.string.autolistsItem08_text01));		
            autolistItem08Map.put("txtAutolistSubtitle", getResources().getString(R.string.autolistsItem08_text02));		
            autolistItem08Map.put("cmdAutolistItem", 7);
            autolistsList.add(autolistItem08Map);

            Map<String, Object> autolistItem10Map = new HashMap<String, Object>();
            autolistItem10Map.put("txtAutolistTitle", getResources().getString(R.string.autolist_artist_title));		
            autolistItem10Map.put("txtAutolistSubtitle", getResources().getString(R.string.autolist_artist_subtitle));		
            autolistItem10Map.put("cmdAutolistItem", 8);
            autolistsList.add(autolistItem10Map);

    	}
    	catch(Exception ex)
    	{
    		if(m_ERROR){Log.e("com.velbelor.mprtrial:ERROR in AutolistsListFragment GetAutolistData", ex.getMessage(),ex);}
    	}
        // Never null; the list is empty only if the first lookup fails.
        return autolistsList;
    }// private List<Map<String, ?>> GetAutolistData()
	
}// public class AutolistsListFragment extends ListFragment
