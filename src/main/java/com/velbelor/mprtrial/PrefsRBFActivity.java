/*
 * Shows a list of thirteen preference categories. Tapping one opens the matching preference
 * activity. completeActivityCreation, called from onCreate, fills the list from getPrefsData
 * through a SimpleAdapter and attaches PrefItemClickListener. The row order in getPrefsData must
 * stay in step with the case numbers in the listener's switch, because the tapped position alone
 * picks the activity. While the sliding main menu m_sdMainMenu is open, a tap only closes it.
 */
package com.velbelor.mprtrial;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrefsRBFActivity extends RemixBrowsingFragmentActivity {

	private ListView m_lvPrefs;
	private SimpleAdapter m_prefsAdapter;
	
	/**
	 * Empty overrides, so these base-class callbacks do nothing on this screen.
	 */
	@Override public void updateList() { }
	@Override public void mediaServiceReady() { }
	    /**
	     * Public field set as the list's click listener in completeActivityCreation; position is
	     * the tapped row's index in the getPrefsData list.
	     */
	    public AdapterView.OnItemClickListener PrefItemClickListener = new AdapterView.OnItemClickListener() {
        
    		@Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
    		    
    			// A tap with the menu open only closes it, so one tap never both closes the menu
    			// and opens a screen.
    			if (m_sdMainMenu.isOpened()) {
            		m_sdMainMenu.animateClose();
            	}
    			else {
	    		    try {
	        		    Log.i("com.velbelor.mprtrial:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " PrefItemClickListener", "prefs list item click detected, position = " + position);
	        		    
	        		    Intent m_intent;
	
	        		    // Example: position 3, the fourth row, starts DisplayPrefsRBFActivity. A
	        		    // position outside 0–12 matches no case and starts nothing.
	        		    switch (position) {
	        		        case 0:
	        		        	// Intents are built from the shared
	        		        	// RemixActivity.m_currentContext, not from this activity.
	        		        	m_intent = new Intent(RemixActivity.m_currentContext, NotificationPrefsRBFActivity.class);
	        		        	startActivity(m_intent);
	        		        break;
	        		        case 1:
	                    		m_intent = new Intent(RemixActivity.m_currentContext, MiniPlayerPrefsRBFActivity.class);
	        		        	startActivity(m_intent);
	        		        break;
	        		        case 2:
	                    		m_intent = new Intent(RemixActivity.m_currentContext, LockScreenPrefsRBFActivity.class);
	        		        	startActivity(m_intent);
	        		        break;
	        		        case 3:
	                    		m_intent = new Intent(RemixActivity.m_currentContext, DisplayPrefsRBFActivity.class);
	        		        	startActivity(m_intent);
	        		        break;
	        		        case 4:
	                    		m_intent = new Intent(RemixActivity.m_currentContext, GesturesPrefsRBFActivity.class);
	        		        	startActivity(m_intent);
	        		        break;
	        		        case 5:
	                    		m_intent = new Intent(RemixActivity.m_currentContext, ShuffleallPrefsRBFActivity.class);
	        		        	startActivity(m_intent);
	        		        break;
	        		        case 6:
	                    		m_intent = new Intent(RemixActivity.m_currentContext, CastPrefsRBFActivity.class);
	        		        	startActivity(m_intent);
	        		        break;
	        		        case 7:
	                    		m_intent = new Intent(RemixActivity.m_currentContext, YoutubePrefsRBFActivity.class);
	        		        	startActivity(m_intent);
                    		break;
	        		        case 8:
	                    		m_intent = new Intent(RemixActivity.m_currentContext, TimersPrefsRBFActivity.class);
	        		        	startActivity(m_intent);
	        		        break;
	        		        case 9:
	        		        	m_intent = new Intent(RemixActivity.m_currentContext, LastfmPrefsRBFActivity.class);
	        		        	startActivity(m_intent);
	        		        break;
	        		        case 10:
	        		        	m_intent = new Intent(RemixActivity.m_currentContext, LyricsPrefsRBFActivity.class);
	        		        	startActivity(m_intent);
	        		        break;
	        		        case 11:
	        		        	m_intent = new Intent(RemixActivity.m_currentContext, AlbumartPrefsRBFActivity.class);
	        		        	startActivity(m_intent);
	        		        break;
	        		        case 12:
	        		        	m_intent = new Intent(RemixActivity.m_currentContext, MiscPrefsRBFActivity.class);
	        		        	startActivity(m_intent);
	        		        break;
	        		    }
	    			}
	    			catch (Exception e) {
	    			    // Any failure while starting an activity is logged and dropped, and the
	    			    // screen stays as it was. An example is an ActivityNotFoundException for a
	    			    // target the manifest lacks.
	    			    Log.e("com.velbelor.mprtrial:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (PrefItemClickListener onClick)", e.getMessage(), e);
	    			}
            	}
	        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// super.onCreate sits inside the try, so an exception from it or from
    	// completeActivityCreation is logged instead of ending onCreate with a throw.
    	try {
	    	super.onCreate(savedInstanceState);
	    	completeActivityCreation(savedInstanceState, 2130903090, 2131427350, 2131427349);
    	}
		catch (Exception e) {
		    Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate", e.getMessage(), e);
		}
    }

    @Override
    public void completeActivityCreation(Bundle savedInstanceState, int contentLayoutId, int regularTheme, int useSysWallpaperTheme) {
    	super.completeActivityCreation(savedInstanceState, contentLayoutId, regularTheme, useSysWallpaperTheme);
    	// The base setup runs first, so the prefsList view must already be in the activity's
    	// content by the time it is looked up here.
    	m_lvPrefs = ((ListView)findViewById(R.id.prefsList));
    	
    	List<Map<String, ?>> m_prefsData = getPrefsData();
    	// Each row's "txtPrefItem" string is bound into the R.id.txtPrefItem view of the row
    	// layout.
    	m_prefsAdapter = new SimpleAdapter(this, m_prefsData, 2130903183, 
    			new String[] {"txtPrefItem"}, new int[] {R.id.txtPrefItem});
    	m_lvPrefs.setAdapter(m_prefsAdapter);
    	m_lvPrefs.setOnItemClickListener(PrefItemClickListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // No extra state is saved; onCreate always calls completeActivityCreation, which rebuilds
        // the list from getPrefsData after recreation.
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Builds thirteen single-string rows whose order sets the positions the click switch reads.
     * Each row gets its own map, since SimpleAdapter reads the maps when it binds; one reused map
     * would make every row show the last string.
     */
    private List<Map<String, ?>> getPrefsData() {
	    List<Map<String, ?>> m_prefsData = new ArrayList<Map<String, ?>>();
	    Map<String, Object> m_pdDataElement = new HashMap<String, Object>();
	
		  // Row at position 0, which opens NotificationPrefsRBFActivity.
		  m_pdDataElement.put("txtPrefItem", getResources().getString(2131165684));
		  m_prefsData.add(m_pdDataElement);
		  
		  m_pdDataElement = new HashMap<String, Object>();
		  m_pdDataElement.put("txtPrefItem", getResources().getString(2131165632));
		  m_prefsData.add(m_pdDataElement);
		  
		  m_pdDataElement = new HashMap<String, Object>();
		  m_pdDataElement.put("txtPrefItem", getResources().getString(2131165601));
		  m_prefsData.add(m_pdDataElement);
		  
		  m_pdDataElement = new HashMap<String, Object>();
		  m_pdDataElement.put("txtPrefItem", getResources().getString(2131165484));
		  m_prefsData.add(m_pdDataElement);
		
		  m_pdDataElement = new HashMap<String, Object>();
		  m_pdDataElement.put("txtPrefItem", getResources().getString(2131165551));
		  m_prefsData.add(m_pdDataElement);
		  
		  m_pdDataElement = new HashMap<String, Object>();
		  m_pdDataElement.put("txtPrefItem", getResources().getString(2131165838));
		  m_prefsData.add(m_pdDataElement);
		
		  m_pdDataElement = new HashMap<String, Object>();
		  m_pdDataElement.put("txtPrefItem", getResources().getString(2131165430));
		  m_prefsData.add(m_pdDataElement);
		  
		  m_pdDataElement = new HashMap<String, Object>();
		  m_pdDataElement.put("txtPrefItem", getResources().getString(2131165957));
		  m_prefsData.add(m_pdDataElement);
		  
		  m_pdDataElement = new HashMap<String, Object>();
		  m_pdDataElement.put("txtPrefItem", getResources().getString(2131165881));
		  m_prefsData.add(m_pdDataElement);
		  
		  m_pdDataElement = new HashMap<String, Object>();
		  m_pdDataElement.put("txtPrefItem", getResources().getString(2131165579));
		  m_prefsData.add(m_pdDataElement);
		  
		  m_pdDataElement = new HashMap<String, Object>();
		  m_pdDataElement.put("txtPrefItem", getResources().getString(2131165618));
		  m_prefsData.add(m_pdDataElement);
		  
		  m_pdDataElement = new HashMap<String, Object>();
		  m_pdDataElement.put("txtPrefItem", getResources().getString(2131165275));
		  m_prefsData.add(m_pdDataElement);
		  
		  m_pdDataElement = new HashMap<String, Object>();
		  // Last row, position 12, which opens MiscPrefsRBFActivity.
		  m_pdDataElement.put("txtPrefItem", getResources().getString(2131165633));
		  m_prefsData.add(m_pdDataElement);
		  
	    return m_prefsData;
	}

}
