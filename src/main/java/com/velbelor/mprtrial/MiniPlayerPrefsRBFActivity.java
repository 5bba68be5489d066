/*
 * Lets the user turn the mini player on or off and set three integer preferences for it: a
 * detection strip height in dp, and a width and a left offset as percentages of screen width, with
 * a live preview. completeActivityCreation reads the stored values from the application's shared
 * preferences and seeds the check box, seek bars and labels from them, attaching each seek bar
 * listener only after its progress is set. Each listener writes its value back with apply(),
 * requests a backup, refreshes its label and calls updateOverlay, which rereads the preferences
 * and resizes the overlay strip along the bottom of its parent. The seek bars accept input only
 * while the check box is checked.
 */
package com.velbelor.mprtrial;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class MiniPlayerPrefsRBFActivity extends RemixBrowsingFragmentActivity
{
	/**
	 * Toggle for the enableMiniplayer preference; its state also decides whether the three seek
	 * bars are enabled.
	 */
	private CheckedTextView m_chktvEnableMiniplayer;
	/**
	 * Progress is the detection size minus 5, so progress 10 stands for 15dp.
	 */
	private SeekBar m_sbMiniplayerDetectionSize;
	private TextView m_tvMiniplayerDetectionSize;
	private SeekBar m_sbMiniplayerWidth;
	private TextView m_tvMiniplayerWidth;
	private SeekBar m_sbMiniplayerPosition;
	private TextView m_tvMiniplayerPosition;
	/**
	 * Preview strip whose layout params updateOverlay rebuilds from the stored preferences.
	 */
	private RelativeLayout m_rlOverlay;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        // Any exception during creation, including one from the base setup, is logged and not
        // rethrown.
        try
        {
	    	// always do the following
	        super.onCreate(savedInstanceState);
			int theContentView = R.layout.musicplayer_miniplayer_preferences;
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
		// The base setup runs before any view lookup below.
		super.completeActivityCreation(savedInstanceState,theContentView,useRegularTheme,useSysWallpaperTheme);
		// These defaults (15dp, 100%, 0%) match the ones in updateOverlay; if they differed, a
		// setting that was never saved would show labels that disagree with the preview.
		int miniplayerDetectionSize = ((MusicPlayerRemix)getApplication()).m_prefs.getInt("miniplayerDetectionSize",15);
		int MiniplayerWidth = ((MusicPlayerRemix)getApplication()).m_prefs.getInt("miniplayerWidth",100);
		int MiniplayerPosition = ((MusicPlayerRemix)getApplication()).m_prefs.getInt("miniplayerPosition",0);
		m_chktvEnableMiniplayer = (CheckedTextView) findViewById(R.id.chkTxtEnableMiniplayer);
		// set the checked state according to the user's settings
		m_chktvEnableMiniplayer.setChecked(((MusicPlayerRemix)getApplication()).m_prefs.getBoolean("enableMiniplayer",true));
		// listen for mode shift
		m_chktvEnableMiniplayer.setOnClickListener(EnableMiniplayerClickListener);
		m_sbMiniplayerDetectionSize = (SeekBar) findViewById(R.id.sb_miniplayer_detection_size);
		// the detection size starts at 5dp
		m_sbMiniplayerDetectionSize.setProgress(miniplayerDetectionSize - 5);
		// listen for progress change
		m_sbMiniplayerDetectionSize.setOnSeekBarChangeListener(MiniplayerDetectionSizeChangeListener);
		m_sbMiniplayerWidth = (SeekBar) findViewById(R.id.sb_miniplayer_width);
		m_sbMiniplayerWidth.setProgress(MiniplayerWidth);
		// listen for progress change
		m_sbMiniplayerWidth.setOnSeekBarChangeListener(MiniplayerWidthChangeListener);
		m_sbMiniplayerPosition = (SeekBar) findViewById(R.id.sb_miniplayer_position);
		m_sbMiniplayerPosition.setProgress(MiniplayerPosition);
		// listen for progress change
		m_sbMiniplayerPosition.setOnSeekBarChangeListener(MiniplayerPositionChangeListener);
		// disable the seek bars if the mini player is disabled
		m_sbMiniplayerDetectionSize.setEnabled(m_chktvEnableMiniplayer.isChecked());
		m_sbMiniplayerWidth.setEnabled(m_chktvEnableMiniplayer.isChecked());
		m_sbMiniplayerPosition.setEnabled(m_chktvEnableMiniplayer.isChecked());
		m_tvMiniplayerDetectionSize = (TextView) findViewById(R.id.tv_seekbar_miniplayer_detection_size);
		// Labels show the stored values rather than the progress, so this one reads 15dp while its
		// bar sits at 10.
		m_tvMiniplayerDetectionSize.setText(String.valueOf(miniplayerDetectionSize) + "dp");
		m_tvMiniplayerWidth = (TextView) findViewById(R.id.tv_seekbar_miniplayer_width);
		m_tvMiniplayerWidth.setText(String.valueOf(MiniplayerWidth) + "%");
		m_tvMiniplayerPosition = (TextView) findViewById(R.id.tv_seekbar_miniplayer_position);
		m_tvMiniplayerPosition.setText(String.valueOf(MiniplayerPosition) + "%");
		m_rlOverlay = (RelativeLayout) findViewById(R.id.OverlayLayout);
		// Sizes the preview once from the stored values before any user input.
		updateOverlay();
	}
	
	/**
	 * Nothing extra is saved, because every setting lives in shared preferences and is reread on
	 * creation.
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
	 * CheckedTextView does not flip itself on click, so this listener inverts the state, stores it
	 * and enables or disables the seek bars to match.
	 */
	View.OnClickListener EnableMiniplayerClickListener = new View.OnClickListener()
	{
	    public void onClick(View v)
	    { 
	    	try
	    	{
	    		Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " EnableMiniplayerClickListener","toggling basic controls");
	    		// set the checked state according to the toggle
	    		m_chktvEnableMiniplayer.setChecked(!m_chktvEnableMiniplayer.isChecked() ? true:false);
	    		// save the new setting
	    		SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
		        editor.putBoolean("enableMiniplayer",m_chktvEnableMiniplayer.isChecked());
		        editor.apply();
		        Utilities.requestBackup(m_currentContext);
			    // Disabling leaves the stored size, width and position untouched, so they apply
			    // again once the player is re-enabled.
			    m_sbMiniplayerDetectionSize.setEnabled(m_chktvEnableMiniplayer.isChecked());
			    m_sbMiniplayerWidth.setEnabled(m_chktvEnableMiniplayer.isChecked());
			    m_sbMiniplayerPosition.setEnabled(m_chktvEnableMiniplayer.isChecked());
	    	}
	    	// catch click listening exceptions
	    	catch(Exception e)
	    	{
	        	Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " EnableMiniplayerClickListener",e.getMessage(),e);
	        	return;
	    	}
	    }
	};

	/**
	 * Runs on every progress change, whether or not it comes from the user, and saves each step.
	 */
	SeekBar.OnSeekBarChangeListener MiniplayerDetectionSizeChangeListener = new SeekBar.OnSeekBarChangeListener()
	{
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " MiniplayerDetectionSizeChangeListener onProgressChanged","progress = " + progress);
	        // the detection size starts at 5dp
	        int miniplayerDetectionSize = 5 + progress;
	        // update mini player detection size
	        SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
	        editor.putInt("miniplayerDetectionSize",miniplayerDetectionSize);
	        // apply() updates the in-memory preferences at once, so updateOverlay below already
	        // reads the new value.
	        editor.apply();
	        Utilities.requestBackup(m_currentContext);
	        // update textview with user feedback
	        m_tvMiniplayerDetectionSize.setText(String.valueOf(miniplayerDetectionSize) + "dp");
	        // update the offered preview as a courtesy for the user
		    updateOverlay();
		}
		
		public void onStartTrackingTouch(SeekBar seekBar) 
		{
		}
		
		public void onStopTrackingTouch(SeekBar seekBar) 
		{
		}

	};

	SeekBar.OnSeekBarChangeListener MiniplayerWidthChangeListener = new SeekBar.OnSeekBarChangeListener()
	{
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " MiniplayerWidthChangeListener onProgressChanged","progress = " + progress);
	        // the width is a percentage of the screen width
	        int MiniplayerWidth = 0 + progress;
	        // update mini player width
	        SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
	        editor.putInt("miniplayerWidth",MiniplayerWidth);
	        editor.apply();
	        Utilities.requestBackup(m_currentContext);
	        // update textview with user feedback
	        m_tvMiniplayerWidth.setText(String.valueOf(MiniplayerWidth) + "%");
	        // update the offered preview as a courtesy for the user
		    updateOverlay();
		}
		
		public void onStartTrackingTouch(SeekBar seekBar) 
		{
		}
		
		public void onStopTrackingTouch(SeekBar seekBar) 
		{
		}
	};

	SeekBar.OnSeekBarChangeListener MiniplayerPositionChangeListener = new SeekBar.OnSeekBarChangeListener()
	{
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " MiniplayerPositionChangeListener onProgressChanged","progress = " + progress);
	        // the position is a percentage of the screen width
	        int MiniplayerPosition = 0 + progress;
	        // update mini player position
	        SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
	        editor.putInt("miniplayerPosition",MiniplayerPosition);
	        editor.apply();
	        Utilities.requestBackup(m_currentContext);
	        // update textview with user feedback
	        m_tvMiniplayerPosition.setText(String.valueOf(MiniplayerPosition) + "%");
	        // update the offered preview as a courtesy for the user
		    updateOverlay();
		}
		
		public void onStartTrackingTouch(SeekBar seekBar) 
		{
		}
		
		public void onStopTrackingTouch(SeekBar seekBar) 
		{
		}
	};
	
	/**
	 * Rebuilds the preview from the preferences, not the seek bars, so it shows exactly what was
	 * saved. Width is screen width times the percentage over 100, multiplied first so that integer
	 * division drops only the remainder: 1080 * 33 / 100 = 356px. Height is the detection size
	 * converted from dp to pixels.
	 */
	private void updateOverlay()
	{
		try
		{
			int miniplayerDetectionSize = ((MusicPlayerRemix)getApplication()).m_prefs.getInt("miniplayerDetectionSize",15);
			int miniplayerWidth = ((MusicPlayerRemix)getApplication()).m_prefs.getInt("miniplayerWidth",100);
			int miniplayerPosition = ((MusicPlayerRemix)getApplication()).m_prefs.getInt("miniplayerPosition",0);
			Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " updateOverlay","miniplayerDetectionSize = " + miniplayerDetectionSize);
			Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " updateOverlay","miniplayerWidth = " + miniplayerWidth);
			Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " updateOverlay","miniplayerPosition = " + miniplayerPosition);
	    	// set layout attributes for the record
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(m_utilities.getScreenWidth()*miniplayerWidth/100,m_utilities.convertDpToPixel(miniplayerDetectionSize));
		    // The strip sits on the bottom of its parent, and leftMargin shifts it right by the
		    // position percentage.
		    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		    params.leftMargin = m_utilities.getScreenWidth()*miniplayerPosition/100;
		    m_rlOverlay.setLayoutParams(params);
		}
		// catch errors
		catch(Exception e)
		{
		    // On failure, the previous layout params stay in place and the error is only logged.
		    Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " updateOverlay",e.getMessage(),e);
		    return;
		}		    
	}
}
