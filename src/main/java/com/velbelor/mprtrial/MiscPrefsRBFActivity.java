/*
 * Shows a single check box for the autoPlay preference, which is off when it was never saved.
 * completeActivityCreation reads the value from the application's shared preferences to seed the
 * box and then attaches AutoPlayClickListener. Each click inverts the box, saves the new state
 * with apply() and requests a backup.
 */
package com.velbelor.mprtrial;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;

public class MiscPrefsRBFActivity extends RemixBrowsingFragmentActivity
{

	private CheckedTextView m_chktvAutoPlay;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        // Any exception from creation is logged and not rethrown.
        try
        {
	    	// always do the following
	        super.onCreate(savedInstanceState);
			int theContentView = R.layout.musicplayer_miscellaneous_preferences;
			int useRegularTheme = R.style.Theme_MusicplayerTheme;
			int useSysWallpaperTheme = R.style.Theme_Translucent;
			// complete the rest
			completeActivityCreation(savedInstanceState,theContentView,useRegularTheme,useSysWallpaperTheme);
        }
        // catch creation errors
        catch(Exception e)
        {
        	Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate",e.getMessage(),e);
        	return;
        }
    }
	
	@Override
	public void completeActivityCreation(Bundle savedInstanceState,int theContentView,int useRegularTheme,int useSysWallpaperTheme)
	{
		super.completeActivityCreation(savedInstanceState,theContentView,useRegularTheme,useSysWallpaperTheme);

		m_chktvAutoPlay = (CheckedTextView) findViewById(R.id.chkTxtAutoPlay);
		// set the checked state according to the user's settings
		m_chktvAutoPlay.setChecked(((MusicPlayerRemix)getApplication()).m_prefs.getBoolean("autoPlay",false));
		// listen for mode shift
		m_chktvAutoPlay.setOnClickListener(AutoPlayClickListener);
	}
	
	/**
	 * Nothing extra is saved, because the setting is reread from preferences on creation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
	    super.onSaveInstanceState(outState);
	}
	
	@Override
	public void mediaServiceReady()
	{
		
	}

	@Override
	public void updateList()
	{
	    
	}

	/**
	 * The listener, not the view, flips the check box, so the visible state and the stored value
	 * change together on each click.
	 */
	View.OnClickListener AutoPlayClickListener = new View.OnClickListener()
	{
	    public void onClick(View v)
	    { 
	    	try
	    	{
	    		Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " AutoPlayClickListener","toggling auto play");
	    		// set the checked state according to the toggle
	    		m_chktvAutoPlay.setChecked(!m_chktvAutoPlay.isChecked() ? true:false);
	    		// save the new setting
	    		SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
		        // Stores the state just set, keeping the preference and the box in step.
		        editor.putBoolean("autoPlay",m_chktvAutoPlay.isChecked());
		        editor.apply();
		        Utilities.requestBackup(m_currentContext);
	    	}
	    	// catch click listening exceptions
	    	catch(Exception e)
	    	{
	        	Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " AutoPlayClickListener",e.getMessage(),e);
	        	return;
	    	}
	    }
	};

}
