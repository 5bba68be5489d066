package com.velbelor.mprtrial;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class EqualizerRBFActivity extends RemixBrowsingFragmentActivity {
    /**
     * Sizes every per-band view array. Bands beyond this are never shown or set.
     */
    private final short MAX_NUM_BANDS = 5;
    /**
     * The angle at which knob angles wrap. User zero sits at 360 - 140 = 220 degrees, and the full
     * sweep is 280 degrees.
     */
    private final int KNOB_ANGLE_OFFSET = 140;	// offset of "real" knob angles vs. user angles (since angles are measured starting with 0 degrees being on the right side of the knob, and the knob zero positions are at the bottom)
    private final int MAX_BASS_BOOST_STRENGTH = 1000;
    private final int MAX_VIRTUALIZER_STRENGTH = 1000;
    private boolean m_levelSliderTouched = false;
    private boolean m_bEggActivated = false;
    
    private ToggleButton m_tbtnEnableEqualizer;
	private Spinner m_spnPresets;
	private VerticalSeekBar m_sbEqualizers[];
	private RotaryKnobView m_rkvBassBoost;
	private RotaryKnobView m_rkvVirtualizer;
    private TextView m_tvLevels[];
    private TextView m_tvFrequencies[];
    private TextView m_tvMaxLevel;
    private TextView m_tvCenterLevel;
    private TextView m_tvMinLevel;
    private RelativeLayout m_rlEqualizers[];
    /**
     * Index 0 is the minimum and index 1 the maximum band level, both in millibels.
     */
    private short m_levelRange[];	// holds the min & max band levels allowed for this system's EQ
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    try {
	        super.onCreate(savedInstanceState);
	
	        int layoutResId = R.layout.equalizer_phone;
	        int regularTheme = 2131427350;
	        int useSysWallpaperTheme = 2131427349;
	        completeActivityCreation(savedInstanceState, layoutResId, regularTheme, useSysWallpaperTheme);
	    }
	    catch ( Exception e )
        {
            Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate", e.getMessage(), e);
        }
	}
    
    /* finishes the activity setup after the content layout is set and wires up all equalizer views and listeners */
    @Override
    public void completeActivityCreation (final Bundle savedInstanceState, final int contentLayoutId, final int regularTheme, final int useSysWallpaperTheme)
    {
    	super.completeActivityCreation(savedInstanceState, contentLayoutId, regularTheme, useSysWallpaperTheme); 
        
        m_tbtnEnableEqualizer = (ToggleButton) findViewById(R.id.enable_equalizer);
        m_tbtnEnableEqualizer.setOnCheckedChangeListener(EnableEqualizerClickListener);
        
        m_sbEqualizers = new VerticalSeekBar[MAX_NUM_BANDS];
        m_sbEqualizers[0] = (VerticalSeekBar) findViewById(R.id.equalizer0);
        m_sbEqualizers[0].setOnSeekBarChangeListener(Equalizer0ChangeListener);
        m_sbEqualizers[1] = (VerticalSeekBar) findViewById(R.id.equalizer1);
        m_sbEqualizers[1].setOnSeekBarChangeListener(Equalizer1ChangeListener);
        m_sbEqualizers[2] = (VerticalSeekBar) findViewById(R.id.equalizer2);
        m_sbEqualizers[2].setOnSeekBarChangeListener(Equalizer2ChangeListener);
        m_sbEqualizers[3] = (VerticalSeekBar) findViewById(R.id.equalizer3);
        m_sbEqualizers[3].setOnSeekBarChangeListener(Equalizer3ChangeListener);
        m_sbEqualizers[4] = (VerticalSeekBar) findViewById(R.id.equalizer4);
        m_sbEqualizers[4].setOnSeekBarChangeListener(Equalizer4ChangeListener);

        m_rkvBassBoost = (RotaryKnobView) findViewById(R.id.bass_boost);
        m_rkvBassBoost.setOnKnobChanged(BassBoostKnobChangedListener);
        m_rkvVirtualizer = (RotaryKnobView) findViewById(R.id.virtualizer);
        m_rkvVirtualizer.setOnKnobChanged(VirtualizerKnobChangedListener);
        
        m_tvMaxLevel = (TextView) findViewById(R.id.equalizer_max_level);
        m_tvCenterLevel = (TextView) findViewById(R.id.equalizer_center_level);
        m_tvMinLevel = (TextView) findViewById(R.id.equalizer_min_level);
        
        m_tvLevels = new TextView[MAX_NUM_BANDS];
        m_tvLevels[0] = (TextView) findViewById(R.id.equalizer0_level);
        m_tvLevels[1] = (TextView) findViewById(R.id.equalizer1_level);
        m_tvLevels[2] = (TextView) findViewById(R.id.equalizer2_level);
        m_tvLevels[3] = (TextView) findViewById(R.id.equalizer3_level);
        m_tvLevels[4] = (TextView) findViewById(R.id.equalizer4_level);

        m_tvFrequencies = new TextView[MAX_NUM_BANDS];
        m_tvFrequencies[0] = (TextView) findViewById(R.id.equalizer0_freq);
        m_tvFrequencies[1] = (TextView) findViewById(R.id.equalizer1_freq);
        m_tvFrequencies[2] = (TextView) findViewById(R.id.equalizer2_freq);
        m_tvFrequencies[3] = (TextView) findViewById(R.id.equalizer3_freq);
        m_tvFrequencies[4] = (TextView) findViewById(R.id.equalizer4_freq);
        
        m_rlEqualizers = new RelativeLayout[MAX_NUM_BANDS];
        m_rlEqualizers[0] = (RelativeLayout) findViewById(R.id.equalizer0_container);
        m_rlEqualizers[1] = (RelativeLayout) findViewById(R.id.equalizer1_container);
        m_rlEqualizers[2] = (RelativeLayout) findViewById(R.id.equalizer2_container);
        m_rlEqualizers[3] = (RelativeLayout) findViewById(R.id.equalizer3_container);
        m_rlEqualizers[4] = (RelativeLayout) findViewById(R.id.equalizer4_container);
        
        m_spnPresets = (Spinner) findViewById(R.id.equalizer_presets);
    	m_spnPresets.setOnItemSelectedListener(PresetsItemSelectedListener);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    
    //------------------------------------------------------------------------------------------
    // OnItemSelectedListener - occurs when a new preset is selected on the preset spinner
    
    AdapterView.OnItemSelectedListener PresetsItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            
            try
            {
    			Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " PresetsItemSelectedListener onItemSelected", "pos = " + pos);
    			
    			// Spinner position 0 is the "Custom" entry added in completeInit2, so subtracting
    			// one turns a position into a system preset index, with -1 meaning Custom.
    			selectPreset(pos - 1);
            }
            catch ( Exception e )
            {
                Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " PresetsItemSelectedListener onItemSelected - pos = " + pos, e.getMessage(), e);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    
    //------------------------------------------------------------------------------------------
    // OnCheckedChangeListener - occurs when user taps the "enable equalizer" ToggleButton
    
    CompoundButton.OnCheckedChangeListener EnableEqualizerClickListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            
			int enabledStatus;
			
			try
			{
				Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " EnableEqualizerClickListener", "isChecked = " + isChecked);
		    	// Without the equalizer object, neither the preference nor the toggle effect is
		    	// saved.
		    	if (((MusicPlayerRemix) getApplication()).m_mediaEqualizer == null)
		    	{
		    		Log.e("ERROR in com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " EnableEqualizerClickListener", "equalizer object is null");
		    	}
		    	else
		    	{
					// The preference is saved before the equalizer is switched, so it is kept even
					// if setEnabled throws.
					SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
					editor.putBoolean("enableEqualizer", isChecked);
					editor.apply();
					Utilities.requestBackup(m_currentContext);
					
					enabledStatus = ((MusicPlayerRemix) getApplication()).m_mediaEqualizer.setEnabled(isChecked);
					// While the equalizer was off, updateLevel only saved levels to prefs, so the
					// slider positions are pushed to the system equalizer when it is turned back
					// on.
					if (isChecked == true)
					{
						/* re-apply the slider levels to the system equalizer */
						short numBands = ((MusicPlayerRemix) getApplication()).m_mediaEqualizer.getNumberOfBands();
						int bandLevel;
						for (short i = 0; (i < numBands) && (i < MAX_NUM_BANDS); i++ )
						{
							// Slider progress is converted to dB, then to millibels. With a
							// minimum of -1500 mB, progress 15 gives 0 dB, which is 0 mB.
							bandLevel = convertProgressToLevel(m_sbEqualizers[i].getProgress()) * 100;
							Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " EnableEqualizerClickListener", "bandLevel[" + i + "] = " + bandLevel);
							((MusicPlayerRemix) getApplication()).m_mediaEqualizer.setBandLevel(i, (short) bandLevel);
						}
					}
					Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " EnableEqualizerClickListener", "enabledStatus = " + enabledStatus);
		    	}
			}
            catch ( Exception e )
            {
                Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " EnableMiniplayerClickListener", e.getMessage(), e);
            }
		}
	};
	
    //------------------------------------------------------------------------------------------
    // BassBoostKnobChangedListener - tracks changes made to the bass boost knob

	RotaryKnobView.RotaryKnobListener BassBoostKnobChangedListener = new RotaryKnobView.RotaryKnobListener()
	{
		@Override
		public void onKnobChanged(float delta, float newAngle)
		{
			
			int bassBoostStrength;
			float newAdjustedAngle = newAngle;
			
	    	if (((MusicPlayerRemix) getApplication()).m_mediaBassBoost == null)
	    	{
	    		Log.e("ERROR IN com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " BassBoostKnobChangedListener onKnobChanged", "bass boost object is null");
	    	}
	    	else
	    	{
	        	/* calculate the strength from the knob angle (range for strength is 0 to 1000; knob angle range is from 220 to 360 and 0 to 140) */
	        	/* since 220 to 360 and 0 to 140 is not really a contiguous range, need to increase it to go from 220 to 500 (that's why needed 360+) -- this works because zero strength is not until 220 degrees */ 
	        	if (newAngle <= KNOB_ANGLE_OFFSET)
	        	{
	        		// Angles up to 140 are the far half of the sweep, so they are moved past 360
	        		// to keep the range rising from 220 to 500.
	        		newAdjustedAngle += 360;
	        	}
	        	// Maps the unwrapped angle onto 0..1000 across a 280 degree sweep. For example,
	        	// 220 gives 0, 0 (unwrapped to 360) gives 500, and 140 (unwrapped to 500) gives
	        	// 1000. Angles between 140 and 220 are not unwrapped and come out negative.
	        	bassBoostStrength = (int) ((newAdjustedAngle - (360 - KNOB_ANGLE_OFFSET)) / 280 * MAX_BASS_BOOST_STRENGTH);
				((MusicPlayerRemix) getApplication()).m_mediaBassBoost.setStrength((short) bassBoostStrength);
				Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " BassBoostKnobChangedListener onKnobChanged", "new bassBoostStrength = " + bassBoostStrength);

				/* automatically enable the bass boost if a strength > 0 is selected */
				if (bassBoostStrength > 0)
				{
					((MusicPlayerRemix) getApplication()).m_mediaBassBoost.setEnabled(true);
				}
				else
				{
					((MusicPlayerRemix) getApplication()).m_mediaBassBoost.setEnabled(false);
				}
				
				SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
				editor.putInt("bassBoostStrength", bassBoostStrength);
				editor.apply();
				Utilities.requestBackup(m_currentContext);
			}
		}
	};

	//------------------------------------------------------------------------------------------
    // VirtualizerKnobChangedListener - tracks changes made to the virtualizer knob

	RotaryKnobView.RotaryKnobListener VirtualizerKnobChangedListener = new RotaryKnobView.RotaryKnobListener()
	{
		@Override
		public void onKnobChanged(float delta, float newAngle)
		{
			
			int virtualizerStrength;
			float newAdjustedAngle = newAngle;
			
	    	if (((MusicPlayerRemix) getApplication()).m_mediaVirtualizer == null)
	    	{
	    		Log.e("ERROR IN com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " VirtualizerKnobChangedListener onKnobChanged", "virtualizer object is null");
	    	}
	    	else
	    	{
	        	/* calculate the strength from the knob angle (range for strength is 0 to 1000; knob angle range is from 220 to 360 and 0 to 140) */
	        	/* since 220 to 360 and 0 to 140 is not really a contiguous range, need to increase it to go from 220 to 500 (that's why needed 360+) -- this works because zero strength is not until 220 degrees */ 
	        	if (newAngle <= KNOB_ANGLE_OFFSET)
	        	{
	        		newAdjustedAngle += 360;
	        	}
	        	// Same mapping as the bass boost knob. For example, 220 gives 0, 0 gives 500, and
	        	// 140 gives 1000.
	        	virtualizerStrength = (int) ((newAdjustedAngle - (360 - KNOB_ANGLE_OFFSET)) / 280 * MAX_VIRTUALIZER_STRENGTH);
				((MusicPlayerRemix) getApplication()).m_mediaVirtualizer.setStrength((short) virtualizerStrength);
				Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " VirtualizerKnobChangedListener onKnobChanged", "new virtualizerStrength = " + virtualizerStrength);
				
				/* automatically enable the virtualizer if a strength > 0 is selected */
				if (virtualizerStrength > 0)
				{
					((MusicPlayerRemix) getApplication()).m_mediaVirtualizer.setEnabled(true);
				}
				else
				{
					((MusicPlayerRemix) getApplication()).m_mediaVirtualizer.setEnabled(false);
				}
				
				SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
				editor.putInt("virtualizerStrength", virtualizerStrength);
				editor.apply();
				Utilities.requestBackup(m_currentContext);
			}
		}
	};

    //------------------------------------------------------------------------------------------
    // these are the 5 SeekBar change listeners - each one also calls selectPreset() in its onProgressChanged() method to move to the Custom preset if a user drags a level SeekBar
    
    SeekBar.OnSeekBarChangeListener Equalizer0ChangeListener = new SeekBar.OnSeekBarChangeListener()
    {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            updateLevel((short) 0, progress);
    		// Only a drag the user started sets this flag, so progress changes made by
    		// setProgressAndThumb while loading a preset do not switch the spinner back to Custom.
    		if (m_levelSliderTouched == true)
            {
                selectPreset(-1);
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar)
        {
        	// Set before any onProgressChanged of the drag, so the whole drag counts as a user
        	// edit.
        	m_levelSliderTouched = true;
        }

        public void onStopTrackingTouch(SeekBar seekBar)
        {
        	m_levelSliderTouched = false;
        }
    };

    SeekBar.OnSeekBarChangeListener Equalizer1ChangeListener = new SeekBar.OnSeekBarChangeListener()
    {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            updateLevel((short) 1, progress);
    		if (m_levelSliderTouched == true)
            {
                selectPreset(-1);
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar)
        {
        	m_levelSliderTouched = true;
        }

        public void onStopTrackingTouch(SeekBar seekBar)
        {
        	m_levelSliderTouched = false;
        }
    };

    SeekBar.OnSeekBarChangeListener Equalizer2ChangeListener = new SeekBar.OnSeekBarChangeListener()
    {

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            updateLevel((short) 2, progress);
    		if (m_levelSliderTouched == true)
            {
                selectPreset(-1);
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar)
        {
        	m_levelSliderTouched = true;
        }

        public void onStopTrackingTouch(SeekBar seekBar)
        {
        	m_levelSliderTouched = false;
        }
    };

    SeekBar.OnSeekBarChangeListener Equalizer3ChangeListener = new SeekBar.OnSeekBarChangeListener()
    {

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            updateLevel((short) 3, progress);
    		if (m_levelSliderTouched == true)
            {
                selectPreset(-1);
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar)
        {
        	m_levelSliderTouched = true;
        }

        public void onStopTrackingTouch(SeekBar seekBar)
        {
        	m_levelSliderTouched = false;
        }
    };

    SeekBar.OnSeekBarChangeListener Equalizer4ChangeListener = new SeekBar.OnSeekBarChangeListener()
    {

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            updateLevel((short) 4, progress);
    		if (m_levelSliderTouched == true)
            {
                selectPreset(-1);
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar)
        {
        	m_levelSliderTouched = true;
        }

        public void onStopTrackingTouch(SeekBar seekBar)
        {
        	m_levelSliderTouched = false;
        }
    };

    private void selectPreset(int preset)
	{
        try
        {
			Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " selectPreset", "preset = " + preset);
	    	if (((MusicPlayerRemix) getApplication()).m_mediaEqualizer == null)
	    	{
	    		Log.e("ERROR in com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " selectPreset", "equalizer object is null");
	    	}
	    	else
	    	{
				/* save the selected preset index */
				SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
				editor.putInt("eqPreset", preset);
				editor.apply();
				Utilities.requestBackup(m_currentContext);
				
				/* reload the equalizer for a system preset, otherwise show the "Custom" entry */
				if (preset >= 0)
				{
			        short numBands = ((MusicPlayerRemix) getApplication()).m_mediaEqualizer.getNumberOfBands();
			        /* if system reports there are more than 5 bands, ignore the rest (just for safety since this app is designed for 5 bands) */
			        if (numBands > 5)
			        {
			        	numBands = 5;
			        }
					// Each pass releases the current equalizer before creating its replacement on
					// the service's audio session. It then reapplies the levels and refreshes the
					// sliders.
					for (short i=0; i<numBands; i++) 
					{
						((MusicPlayerRemix) getApplication()).m_mediaEqualizer.release();
						((MusicPlayerRemix) getApplication()).createEqualizer(0, mService.getAudioSessionId());

						/* set EQ levels to setup the EQ to load the selected preset */
				    	((MusicPlayerRemix) getApplication()).setEqualizerLevels();

				    	/* update each band slider and level display after loading the new values */
						updateBandLevels();
					}
				} else {
					// A negative preset means Custom, so this shows spinner position 0.
					m_spnPresets.setSelection(preset + 1);
				}
			}
        }
        catch ( Exception e )
        {
            Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " selectPreset - preset = " + preset, e.getMessage(), e);
        }
	}
    
    private void updateBandLevels()
    {
    	int progress, level;
    	try
        {
	        short numBands = ((MusicPlayerRemix) getApplication()).m_mediaEqualizer.getNumberOfBands();
	        /* if system reports there are more than 5 bands, ignore the rest (just for safety since this app is designed for 5 bands) */
	        if (numBands > 5)
	        {
	        	numBands = 5;
	        }
			for (short i=0; (i < numBands) && (i < 5); i++) 
			{
				// getBandLevel returns millibels. Dividing by 100 gives whole dB, and integer
				// division truncates toward zero.
				level = ((MusicPlayerRemix) getApplication()).m_mediaEqualizer.getBandLevel(i) / 100;
				progress = convertLevelToProgress(level);
				Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " updateBandLevels", "level[" + i + "] = " + level);
				Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " updateBandLevels", "progress[" + i + "] = " + progress);
				m_sbEqualizers[i].setProgressAndThumb(progress);
				
				/* if level is greater than zero, include a "+" sign in front (because the ProgressBar does not offer it) */
				if (level > 0)
				{
				    // The "+#" pattern prefixes positive values with a plus sign. Zero and
				    // negatives use plain text below.
				    DecimalFormat fmt = new DecimalFormat("+#");
					m_tvLevels[i].setText(String.valueOf(fmt.format(level)));
				}
				else
				{
					m_tvLevels[i].setText(String.valueOf(level));
				}
				
				/* save new level in prefs */
				SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
				// Levels are stored in millibels, matching what setupUI divides by 100 when
				// reading them back.
				editor.putInt("eqLevel" + i, level * 100);
				editor.apply();
				Utilities.requestBackup(m_currentContext);
			}
        }
        catch ( Exception e )
        {
            Log.e("ERROR in com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " updateBandLevels", e.getMessage(), e);
        }
    		
    }
    
    private int convertProgressToLevel(int progress)
    {
    	int level = 0;
    	try 
    	{
    		/* the first element of m_levelRange[] is the minimum level in millibels */
    		level = progress + (m_levelRange[0] / 100);
	    }
		catch ( Exception e )
		{
		}
    	// Returns 0 if the conversion threw, for example when m_levelRange has not been set yet by
    	// setupUI.
    	return level;
    }

    private int convertLevelToProgress(int level)
    {
    	int progress = 0;
    	try 
    	{
    		/* the first element of m_levelRange[] is the minimum level in millibels */
    		progress = level - (m_levelRange[0] / 100);
	    }
		catch ( Exception e )
		{
		}
    	return progress;
    }
    
    private void easterEggCheck()
    {
        boolean eggCheck0 = false;
		boolean eggCheck1 = false;
		boolean eggCheck2 = false;
		boolean eggCheck3 = false;
		boolean eggCheck4 = false;
		try 
    	{
			/* check for the unlock condition (levels above the minimum level are 17, 4, 12, 8, 23 dB) */
			/* the min level TextView holds the lowest allowed level, so it is added to account for cases where minimum level is something other than -1500 millibels */
		    short numBands = ((MusicPlayerRemix) getApplication()).m_mediaEqualizer.getNumberOfBands();
		    // Relies on setupUI having written the minimum level in dB into this TextView. Text
		    // that does not parse throws and lands in the catch, which resets the look.
		    int minLevel = Integer.parseInt(m_tvMinLevel.getText().toString());
	        /* if system reports there are more than 5 bands, ignore the rest (just for safety since this app is designed for 5 bands) */
	        if (numBands > 5)
	        {
	        	numBands = 5;
	        }
		    int level;
		    for (short i = 0; (i < numBands) && (i < 5); i++) 
		    {
				level = convertProgressToLevel(m_sbEqualizers[i].getProgress());

				// Unlock requires each band to sit at an exact number of dB above the minimum.
				// Every one of the five bands must match, so a system with fewer bands never
				// activates it.
				if ((i == 0) && (level == minLevel + 17))
			    {
					eggCheck0 = true;
			    }
				if ((i == 1) && (level == minLevel + 4))
			    {
			    	eggCheck1 = true;
			    }
				if ((i == 2) && (level == minLevel + 12))
			    {
			    	eggCheck2 = true;
			    }
				if ((i == 3) && (level == minLevel + 8))
			    {
			    	eggCheck3 = true;
			    }
				if ((i == 4) && (level == minLevel + 23))
			    {
			    	eggCheck4 = true;
			    }
		    }
		    
		    if ((eggCheck0 == true) && (eggCheck1 == true) && (eggCheck2 == true) && (eggCheck3 == true) && (eggCheck4 == true))
		    {
		        m_rkvBassBoost.setImageResource(R.drawable.rkv_background_red);
		        m_rkvVirtualizer.setImageResource(R.drawable.rkv_background_red);
			    // These labels overwrite the level readouts. setupUI restores them when the unlock
			    // condition stops holding.
			    m_tvLevels[0].setText("R");
			    m_tvLevels[1].setText("E");
			    m_tvLevels[2].setText("M");
			    m_tvLevels[3].setText("I");
			    m_tvLevels[4].setText("X");
			    m_bEggActivated = true;
		    }
		    else
		    {
			    m_rkvBassBoost.setImageResource(R.drawable.rkv_background);
			    m_rkvVirtualizer.setImageResource(R.drawable.rkv_background);
		    	// setupUI only runs on a change from activated to not, so ordinary slider moves do
		    	// not reload everything.
		    	if (m_bEggActivated == true)
			    {
		    		m_bEggActivated = false;
			        setupUI();
			    }
		    }
	    }
		catch ( Exception e )
		{
			Log.e("ERROR in com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " easterEggCheck", e.getMessage(), e);
		    m_rkvBassBoost.setImageResource(R.drawable.rkv_background);
		    m_rkvVirtualizer.setImageResource(R.drawable.rkv_background);
	    	if (m_bEggActivated == true)
		    {
	    		m_bEggActivated = false;
		        setupUI();
		    }
		}

    }
    
    private void updateLevel(short band, int progress)
    {
        try
        {
			if (((MusicPlayerRemix) getApplication()).m_mediaEqualizer == null)
			{
				Log.e("ERROR IN com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " updateLevel", "equalizer object is null");
			}
			else
			{
		    	/* if level is greater than zero, include a "+" sign in front (because the ProgressBar does not offer it) */
			    DecimalFormat fmt = new DecimalFormat("+#");
		    	int level = convertProgressToLevel(progress);
				
		    	/* if EQ enabled, set all the band levels on the system EQ, otherwise just save the new band level in prefs */
		    	if (((MusicPlayerRemix) getApplication()).m_mediaEqualizer.getEnabled() == true)
		    	{
			        short numBands = ((MusicPlayerRemix) getApplication()).m_mediaEqualizer.getNumberOfBands();
					int bandLevel;
					// Every band is rewritten from its slider, not just the one that moved, so the
					// system equalizer always matches all sliders.
					for (short i = 0; (i < numBands) && (i < MAX_NUM_BANDS); i++) 
					{
						// Progress is in dB steps above the minimum. Multiplying by 100 gives
						// millibels, the unit setBandLevel takes.
						bandLevel = convertProgressToLevel(m_sbEqualizers[i].getProgress()) * 100;
						Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " updateLevel", "bandLevel[" + i + "] = " + bandLevel);
						((MusicPlayerRemix) getApplication()).m_mediaEqualizer.setBandLevel(i, (short) bandLevel);
					}
				}
				else
				{
					Log.i("com.velbelor.mprtrial:MusicPlayerRemix createEqualizer", "equalizer disabled - not setting band levels");
				}

				if (level > 0)
				{
					m_tvLevels[band].setText(String.valueOf(fmt.format(level)));
				}
				else
				{
					m_tvLevels[band].setText(String.valueOf(level));
				}
	
				/* save new level in prefs */
				SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
				// Saved from the slider's current progress in millibels, the same unit setupUI
				// reads back.
				editor.putInt("eqLevel" + band, convertProgressToLevel(m_sbEqualizers[band].getProgress()) * 100);
				editor.apply();
				Utilities.requestBackup(m_currentContext);
				
				/* check for the easter egg upon any slider change */
				easterEggCheck();
			}
		}
		catch ( Exception e )
		{
			Log.e("ERROR in com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " updateLevel - band = " + band + ", progress = " + progress, e.getMessage(), e);
    	}
    	
    }
    
	@Override
	public void updateList() {

	}

    private void setupUI()
    {
        boolean enableEqualizer;
        try
        {
			enableEqualizer = ((MusicPlayerRemix) getApplication()).m_prefs.getBoolean("enableEqualizer", false);
			m_tbtnEnableEqualizer.setChecked(enableEqualizer);
	        // Must run before any level conversion. convertProgressToLevel and
	        // convertLevelToProgress read m_levelRange and fall back to 0 while it is null.
	        m_levelRange = ((MusicPlayerRemix) getApplication()).m_mediaEqualizer.getBandLevelRange();
	        /* for reference, levelRange[0] is minLevel and levelRange[1] is maxLevel (values are in millibels; i.e. mB = dB * 100) */
	        DecimalFormat fmt = new DecimalFormat("+#");
	        int levelRange = (int) (m_levelRange[1] - m_levelRange[0]);
	        m_tvMaxLevel.setText(String.valueOf(fmt.format((short) (m_levelRange[1] / 100))));
	        m_tvMinLevel.setText(String.valueOf((short) (m_levelRange[0] / 100)));
	        // The cast applies to the sum, then dividing by 200 both averages the two ends and
	        // converts mB to dB. For example, -1500 and 1500 give 0.
	        m_tvCenterLevel.setText(String.valueOf((short) (m_levelRange[0] + m_levelRange[1]) / 200));
	        short numBands = ((MusicPlayerRemix) getApplication()).m_mediaEqualizer.getNumberOfBands();
	        /* if system reports there are more than 5 bands, ignore the rest (just for safety since this app is designed for 5 bands) */
	        if (numBands > 5)
	        {
	        	numBands = 5;
	        }
	        int freq;
	        int level;
	        int progress;
	        // Always walks all five containers, so bands the system does not provide are hidden.
	        for (short i = 0; i < 5; i++) 
	        {
	        	if (i < numBands)
	            {
	            	// getCenterFreq returns milliHertz, so dividing by 1000 gives Hz. For example,
	            	// 60000 gives 60 Hz, and 14000000 gives 14000 Hz, which is shown as 14 kHz.
	            	freq = (int) ((MusicPlayerRemix) getApplication()).m_mediaEqualizer.getCenterFreq(i) / 1000;
	            	if (freq < 1000)
	            	{
	            		m_tvFrequencies[i].setText(String.valueOf(freq) + " Hz");
	            	}
	            	else
	            	{
	            		// Integer division drops the fraction, so 3600 Hz is shown as 3 kHz.
	            		m_tvFrequencies[i].setText(String.valueOf(freq / 1000) + " kHz");
	            	}
	            	/* get the equalizer band levels from the preferences (before setMax, whose change callback saves the slider's old level) */
		        	level = ((MusicPlayerRemix) getApplication()).m_prefs.getInt("eqLevel" + i, 0) / 100;	/* retrieved value is in millibels, so convert to decibels (dB = mB / 100) */
	            	// The slider has one step per dB. A range of -1500 to 1500 mB gives a maximum
	            	// of 30.
	            	m_sbEqualizers[i].setMax(levelRange / 100);	/* one step per dB of the band level range */
	            	
	            	progress = convertLevelToProgress(level);
		        	
					m_sbEqualizers[i].setProgressAndThumb(progress);
	
					/* if level is greater than zero, include a "+" sign in front (because the ProgressBar does not offer it) */
					if (level > 0)
					{
						m_tvLevels[i].setText(String.valueOf(fmt.format(level)));
					}
					else
					{
						m_tvLevels[i].setText(String.valueOf(level));
					}
	            }
	            else
	            {
	                // INVISIBLE rather than GONE, so the remaining bands keep their layout
	                // positions.
	                m_rlEqualizers[i].setVisibility(View.INVISIBLE);
	            }
	        }
			/* reset the bass boost and virtualizer settings from the saved values in SharedPreferences
	         * both knob angles go from 220 degrees (zero strength) to 500 degrees (maximum) [which gives a range of 280 degrees]
			*/
			int bassBoostStrength;
			float newAngle;
	    	bassBoostStrength = ((MusicPlayerRemix) getApplication()).m_prefs.getInt("bassBoostStrength", 0);
			Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " mediaServiceReady", "bassBoostStrength = " + bassBoostStrength);
	    	// Inverse of the knob mapping. For example, strength 0 gives 220, strength 500 gives
	    	// 360 (wrapped to 0), and strength 1000 gives 500 (wrapped to 140).
	    	newAngle = (float) bassBoostStrength / MAX_BASS_BOOST_STRENGTH * 280 + (360 - KNOB_ANGLE_OFFSET);
	    	if (newAngle >= 360)
	    	{
	    		newAngle -= 360;
	    	}
			Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setupUI", "bass boost newAdjustedAngle = " + newAngle);
	        m_rkvBassBoost.setAngle(newAngle);

	    	int virtualizerStrength = ((MusicPlayerRemix) getApplication()).m_prefs.getInt("virtualizerStrength", 0);
			Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setupUI", "virtualizerStrength = " + virtualizerStrength);
	    	// Same inverse mapping as the bass boost knob. The wrap below keeps the angle in
	    	// 0..360.
	    	newAngle = (float) virtualizerStrength / MAX_VIRTUALIZER_STRENGTH * 280 + (360 - KNOB_ANGLE_OFFSET);
	    	if (newAngle >= 360)
	    	{
	    		newAngle -= 360;
	    	}
			Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setupUI", "virtualizer newAdjustedAngle = " + newAngle);
	        m_rkvVirtualizer.setAngle(newAngle);
		}
		catch ( Exception e )
		{
			Log.e("ERROR in com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setupUI", e.getMessage(), e);
		}
    }

	@Override
	public void mediaServiceReady() {
        boolean musicEffectsDisabled;
        
		try
		{
			if (mService != null)
			{
				/* check whether the music effects were disabled, since then the equalizer may not have been created and we'd get an error if we tried to continue */
				musicEffectsDisabled = ((MusicPlayerRemix) getApplication()).m_SpecialPrefs.getBoolean("musicEffectsDisabled", false);
				if (musicEffectsDisabled)
				{
					Log.e("ERROR IN com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " mediaServiceReady", "musicEffectsDisabled is TRUE");
					
					// Building and showing the dialog is posted to the UI thread.
					runOnUiThread(new Runnable() { 
					    @Override
					    public void run() { 
					    	new AlertDialog.Builder(m_currentContext)
	            				.setTitle(R.string.equalizer_disabled)
        						.setMessage(R.string.exception_creating_equalizer_msg)
					        	.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	                	        	public void onClick(DialogInterface dialog, int whichButton)
	                	        	{
	                	        		// Cancel leaves the effects disabled and closes the
	                	        		// screen.
	                	        		finish();
	                	        	}
	                	        })
	                	        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	                	        	public void onClick(DialogInterface dialog, int whichButton)
	                	        	{
	                					/* re-enable the music effects and recreate them */
	                					SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_SpecialPrefs.edit();
	                					// Cleared before recreating the effects, so a later start
	                					// does not ask again.
	                					editor.putBoolean("musicEffectsDisabled", false);
	                					editor.apply();
	                					try
	                					{
		                					((MusicPlayerRemix) getApplication()).createEqualizer(0, mService.getAudioSessionId());
		                					((MusicPlayerRemix) getApplication()).createBassBoost(0, mService.getAudioSessionId());
		                					((MusicPlayerRemix) getApplication()).createVirtualizer(0, mService.getAudioSessionId());
	                					} 	catch (RemoteException e) {
											e.printStackTrace();
										}
	                	        		// Runs even if recreation threw. completeInit1 shows its
	                	        		// own dialog when the equalizer is still null.
	                	        		completeInit1();
	                	        	}
	                	        })
	                			.setCancelable(false)
	                			.show();	
					    } 
					}); 
				}
				else
				{
	    			completeInit1();
	    		}	
			}
		}
		catch ( Exception e )
		{
			Log.e("ERROR in com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " mediaServiceReady", e.getMessage(), e);
		}
	}
	
    private void completeInit1()
    {
        try
		{
	    	// A null equalizer means nothing on this screen can work, so the only option offered
	    	// closes it.
	    	if (((MusicPlayerRemix) getApplication()).m_mediaEqualizer == null)
	    	{
	    		Log.e("ERROR IN com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " mediaServiceReady", "equalizer object is null");
 	    		new AlertDialog.Builder(m_currentContext)
 	    			.setTitle(R.string.equalizer_disabled)
 	    			.setMessage(R.string.exception_creating_equalizer_on_external_player)
 	    			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
 	    	        	public void onClick(DialogInterface dialog, int whichButton)
 	    	        	{
 	    	        		finish();
 	    	        	}
 	    	        })
 	    	       .setCancelable(false)
 	    	       .show();	
	    	}
	    	else
	    	{	    	
		    	completeInit2();
	    	}
		}
		catch ( Exception e )
		{
			Log.e("ERROR in com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " completeInit1", e.getMessage(), e);
		}
    }

    private void completeInit2()
    {
        try
		{
			// setupUI comes first so m_levelRange is set before setSelection fires the preset
			// listener, which converts levels.
			setupUI();
	        List<String> list = new ArrayList<String>();
	        short numPresets = ((MusicPlayerRemix) getApplication()).m_mediaEqualizer.getNumberOfPresets();
	        // "Custom" must stay at index 0, because spinner positions are preset index + 1
	        // throughout.
	        list.add("Custom");
	        for (short j=0; j<numPresets; j++) 
	        {
	        	list.add(((MusicPlayerRemix) getApplication()).m_mediaEqualizer.getPresetName(j));
	        }
	        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
	        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        m_spnPresets.setAdapter(dataAdapter);
			// The default of -1 selects Custom when no preset was saved.
			int preset = ((MusicPlayerRemix) getApplication()).m_prefs.getInt("eqPreset", -1);
			Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " mediaServiceReady", "preset = " + preset + ", numPresets = " + numPresets);
			// This may fire PresetsItemSelectedListener, which reloads the saved preset into the
			// sliders.
			m_spnPresets.setSelection(preset + 1);
			
			/* setup the easter egg if applicable */
			easterEggCheck();
		}
		catch ( Exception e )
		{
			Log.e("ERROR in com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " completeInit2", e.getMessage(), e);
		}
    }

}
