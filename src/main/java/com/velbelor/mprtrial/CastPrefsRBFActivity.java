/*
 * Shows a checkable row that turns casting on or off and keeps that choice in the application's
 * shared preferences under "castingEnabled". onCreate hands the layout to
 * completeActivityCreation, which seeds the checkbox from the stored value and attaches the click
 * listener. On enable, the listener checks Play Services and shows the cast button when a route is
 * available. On disable, it stops the receiver connection and hides the button. The list and
 * media-service callbacks do nothing here.
 */
package com.velbelor.mprtrial;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.MediaRouteButton;
import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;

public class CastPrefsRBFActivity extends RemixBrowsingFragmentActivity {

	private CheckedTextView m_chktvEnableChromecast;
				
	@Override
	public void updateList() {}
	
	@Override
	public void mediaServiceReady() {}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {

		try{
		    super.onCreate(savedInstanceState);
			
			// create the activity 
			int layoutID = R.layout.castprefs_browsing_activity;
			// The layout id is passed together with two theme resource ids, which the base class
			// receives as the regular theme and the system-wallpaper theme.
			completeActivityCreation(savedInstanceState,layoutID,2131427350,2131427349);
		
		}catch(Exception e){
			Log.e("com.velbelor.mprtrial:ERROR in "+m_currentContext.getClass().getSimpleName()+" onCreate",e.getMessage(),e);
		}
		
    }
	
	@Override
	public void completeActivityCreation(Bundle savedInstanceState, int contentLayoutId, int regularTheme, int useSysWallpaperTheme){
	    super.completeActivityCreation(savedInstanceState, contentLayoutId, regularTheme, useSysWallpaperTheme);
	    
        m_chktvEnableChromecast = (CheckedTextView)findViewById(R.id.chktvEnableChromecast);
        // The default of true means casting counts as enabled until the user has saved a choice.
        m_chktvEnableChromecast.setChecked(((MusicPlayerRemix)getApplication()).m_prefs.getBoolean("castingEnabled", true));
        m_chktvEnableChromecast.setOnClickListener(EnableChromecastClickListener);
	}
    	
    View.OnClickListener EnableChromecastClickListener = new View.OnClickListener(){
    	public void onClick(View v){
    		try{
    		    Log.i("com.velbelor.mprtrial:"+RemixActivity.m_currentContext.getClass().getSimpleName()+" EnableChromecastClickListener","toggling enable chromecast");
    		    
    		    // The new value comes from the view's own state, since a CheckedTextView does not
    		    // flip its check mark by itself on click.
    		    boolean newCheckedSetting = !m_chktvEnableChromecast.isChecked();
    		    m_chktvEnableChromecast.setChecked(newCheckedSetting);
    		    
                SharedPreferences.Editor ed = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
                ed.putBoolean("castingEnabled", newCheckedSetting);
                // apply() writes the preference in the background and returns at once; the backup
                // request follows the change.
                ed.apply();
                Utilities.requestBackup(RemixActivity.m_currentContext);

                if(newCheckedSetting==true){
                    checkPlayServices();
                    // A route count above one is needed before the button is shown; with a null
                    // router or a single route, the button visibility is left unchanged.
                    if (mMediaRouter != null && mMediaRouter.getRoutes().size() > 1) {
                        // The button is looked up only when it is not already held, so repeated
                        // toggles reuse the same view.
                        if(m_mrbCast==null){
                            m_mrbCast = (MediaRouteButton)findViewById(R.id.media_route_button);
                        }
                        ((MusicPlayerRemix)getApplication()).setCastButtonVisibility(m_mrbCast,View.VISIBLE);
                    }
                }else{
                    stopCastReceiverConnection();
                    Log.i("com.velbelor.mprtrial:"+RemixActivity.m_currentContext.getClass().getSimpleName()+" EnableChromecastClickListener","retrieving mrbCast object to make it invisible since casting is disabled");
                    if(m_mrbCast==null){
                        m_mrbCast = (MediaRouteButton)findViewById(R.id.media_route_button);    
                    }                            
                    // findViewById can return null when the layout has no such button, so hiding
                    // is guarded. Clearing the field afterwards forces a fresh lookup on the next
                    // enable.
                    if(m_mrbCast!=null){
                        ((MusicPlayerRemix)getApplication()).setCastButtonVisibility(m_mrbCast,View.GONE);
                        m_mrbCast = null;
                    }
                }    		    
    		}catch(Exception e){
    			Log.e("com.velbelor.mprtrial:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName()+" EnableChromecastClickListener",e.getMessage(),e);
    		}
    	}
    };	
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    }


};
