/*
 * Shows the shuffle-all shake mode and the minimum and maximum duration bounds from the
 * application's shared preferences, and writes each change back. completeActivityCreation runs
 * from onCreate after the base creation; it finds the views, attaches listeners and loads stored
 * values. Each radio listener writes its mode number when its button becomes checked. The two text
 * watchers save both fields unchecked on every edit, while onPause saves them again after a
 * min-greater-than-max check. Every save is followed by Utilities.requestBackup.
 */
package com.velbelor.mprtrial;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import org.apache.commons.lang3.math.NumberUtils;

/*
 * This class is for controlling the user preferences related to the shuffleall feature (as found in Settings activity).
 * 
 * */
public class ShuffleallPrefsRBFActivity extends RemixBrowsingFragmentActivity {

	/**
	 * The six buttons map one-to-one to the stored modes 0 to 5, and each has its own listener
	 * that writes its number.
	 */
	private RadioButton m_radShuffleallShakeDisabled;
	private RadioButton m_radShuffleallShakeAppOpen;
	private RadioButton m_radShuffleallShakeMiniplayer;
	private RadioButton m_radShuffleallShakeAppOpenMiniplayer;
	private RadioButton m_radShuffleallShakeDisplayOn;
	private RadioButton m_radShuffleallShakeAlways;
	/**
	 * Both duration fields are stored as trimmed strings under "shuffleallMinDuration" and
	 * "shuffleallMaxDuration", with an empty string read back when nothing is stored.
	 */
	private EditText m_etShuffleallMinDuration;
	private EditText m_etShuffleallMaxDuration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try
		{
			super.onCreate(savedInstanceState);
			// Any exception thrown while wiring the views is caught and logged here, which can
			// leave the screen only partly set up.
			completeActivityCreation(savedInstanceState, 2130903094, 2131427350, 2131427349);
		}
		catch (Exception e)
		{
			Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate",e.getMessage(), e);
		}
	}
	@Override
	public void completeActivityCreation(Bundle savedInstanceState, int contentLayoutId, int regularThemeId, int useSysWallpaperThemeId)
	{
		// The base call comes first because it receives the content layout id, and the
		// findViewById lookups below expect that layout's views to exist.
		super.completeActivityCreation(savedInstanceState, contentLayoutId, regularThemeId, useSysWallpaperThemeId);
		m_radShuffleallShakeDisabled = (RadioButton)findViewById(R.id.radShuffleallShakeDisabled);
		m_radShuffleallShakeAppOpen = (RadioButton)findViewById(R.id.radShuffleallShakeAppOpen);
		m_radShuffleallShakeMiniplayer = (RadioButton)findViewById(R.id.radShuffleallShakeMiniplayer);
		m_radShuffleallShakeAppOpenMiniplayer = (RadioButton)findViewById(R.id.radShuffleallShakeAppOpenMiniplayer);
		m_radShuffleallShakeDisplayOn = (RadioButton)findViewById(R.id.radShuffleallShakeDisplayOn);
		m_radShuffleallShakeAlways = (RadioButton)findViewById(R.id.radShuffleallShakeAlways);
		// Listeners are attached before the stored mode is applied. The setChecked call below
		// therefore fires the matching listener, which writes the same value again and requests a
		// backup.
		m_radShuffleallShakeDisabled.setOnCheckedChangeListener(ShakeDisabledChangeListener);
		m_radShuffleallShakeAppOpen.setOnCheckedChangeListener(ShakeAppOpenChangeListener);
		m_radShuffleallShakeMiniplayer.setOnCheckedChangeListener(ShakeMiniplayerChangeListener);
		m_radShuffleallShakeAppOpenMiniplayer.setOnCheckedChangeListener(ShakeAppOpenMiniplayerChangeListener);
		m_radShuffleallShakeDisplayOn.setOnCheckedChangeListener(ShakeDisplayOnChangeListener);
		m_radShuffleallShakeAlways.setOnCheckedChangeListener(ShakeAlwaysChangeListener);
		// Setting values: 0 = disabled, 1 = app open, 2 = miniplayer, 3 = app open or miniplayer, 4 = display on, 5 = always.
		int shuffleall_shake_setting = ((MusicPlayerRemix)getApplication()).m_prefs.getInt("shuffleallShakeSetting", 0);
		// A stored value outside 0 to 5, such as 7, matches no branch, so no button is checked and
		// nothing is written.
		if (shuffleall_shake_setting == 0)
			m_radShuffleallShakeDisabled.setChecked(true);
		else if (shuffleall_shake_setting == 1)
			m_radShuffleallShakeAppOpen.setChecked(true);
		else if (shuffleall_shake_setting == 2)
			m_radShuffleallShakeMiniplayer.setChecked(true);
		else if (shuffleall_shake_setting == 3)
			m_radShuffleallShakeAppOpenMiniplayer.setChecked(true);
		else if (shuffleall_shake_setting == 4)
			m_radShuffleallShakeDisplayOn.setChecked(true);
		else if (shuffleall_shake_setting == 5)
			m_radShuffleallShakeAlways.setChecked(true);
		// setText runs before addTextChangedListener, so loading the stored text does not trigger
		// a save. Attaching the watcher first would save on every screen load.
		m_etShuffleallMinDuration = (EditText)findViewById(R.id.etShuffleallMinDuration);
		m_etShuffleallMinDuration.setText(((MusicPlayerRemix)getApplication()).m_prefs.getString("shuffleallMinDuration", ""));
		m_etShuffleallMinDuration.addTextChangedListener(MinDurationTextChangeListener);
		m_etShuffleallMaxDuration = (EditText)findViewById(R.id.etShuffleallMaxDuration);
		m_etShuffleallMaxDuration.setText(((MusicPlayerRemix)getApplication()).m_prefs.getString("shuffleallMaxDuration", ""));
		m_etShuffleallMaxDuration.addTextChangedListener(MaxDurationTextChangeListener);
	}
	@Override
	public void updateList()
	{
	}
	@Override
	public void mediaServiceReady() {
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Nothing is saved.
	}
	/**
	 * This is the only caller that passes true, so the min-max check runs only when the screen is
	 * left. Edits made while typing are saved unchecked.
	 */
	@Override
	public void onPause() {
		super.onPause();
		updateMinMaxDurations(true);
	}
	/**
	 * Both trimmed field texts are always saved when no exception is thrown. When validate_limits
	 * is true and both fields parse, a reversed range is cleared first. Example: min "30", max
	 * "10" gives 30 > 10, so both fields are emptied, a toast is shown and empty strings are
	 * saved. If either field is empty or not numeric, the comparison is skipped and the text is
	 * saved as is.
	 */
	private void updateMinMaxDurations(boolean validate_limits)
	{
		try
		{
			if (validate_limits)
			{
				if ( NumberUtils.isNumber(m_etShuffleallMinDuration.getText().toString().trim()) &&
					NumberUtils.isNumber(m_etShuffleallMaxDuration.getText().toString().trim()))
				{
					// NumberUtils.isNumber also accepts forms such as "1.5" or "1e3", so the values
					// are compared as doubles. A form that Double.valueOf rejects throws, is caught
					// below, and in that case nothing is saved in this call.
					double sec_min_duration = Double.valueOf(m_etShuffleallMinDuration.getText().toString().trim());
					double sec_max_duration = Double.valueOf(m_etShuffleallMaxDuration.getText().toString().trim());
					if (sec_min_duration > sec_max_duration)
					{
						// The text watchers are attached, so each setText here fires a watcher
						// that saves both fields with validation off. The save below then writes
						// the final empty strings again.
						m_etShuffleallMinDuration.setText("");
						m_etShuffleallMaxDuration.setText("");
						Toast.makeText(m_currentContext, 2131165837, Toast.LENGTH_LONG).show();
					}
				}
			}
			// Now, save the resulting min and max values to prefs.
			SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
			editor.putString("shuffleallMinDuration", m_etShuffleallMinDuration.getText().toString().trim());
			editor.putString("shuffleallMaxDuration", m_etShuffleallMaxDuration.getText().toString().trim());
			// apply updates the in-memory preferences at once and writes to disk in the
			// background, so the UI thread does not wait for the write.
			editor.apply();
			Utilities.requestBackup(m_currentContext);
		}
		catch (Exception e) {
			Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " updateMinMaxDurations",e.getMessage(), e);
		}
	}
	/**
	 * Every edit passes false, so each keystroke saves the current text of both fields, even a
	 * partial number or a reversed range. The check happens later, in onPause.
	 */
	TextWatcher MinDurationTextChangeListener = new TextWatcher() {
		public void afterTextChanged(Editable s)
		{
			try
			{
				updateMinMaxDurations(false);
			}
			catch (Exception e)
			{
				Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " MinDurationTextChangeListener",e.getMessage(), e);
			}
		}
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
		}
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};
	/**
	 * Same as the min watcher, so an edit to either field saves both values.
	 */
	TextWatcher MaxDurationTextChangeListener = new TextWatcher() {
		public void afterTextChanged(Editable s)
		{
			try
			{
				updateMinMaxDurations(false);
			}
			catch (Exception e)
			{
				Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " MaxDurationTextChangeListener",e.getMessage(), e);
			}
		}
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
		}
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};
	/**
	 * The listener sets its own button to isChecked, which it already holds.
	 * CompoundButton.setChecked does nothing when the state is unchanged, so the listener does not
	 * fire again. Only a checked event writes a mode; an unchecked event only logs.
	 */
	CompoundButton.OnCheckedChangeListener ShakeDisabledChangeListener =  new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			try
			{
				Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ShakeDisabledChangeListener", "isChecked = " + isChecked);
				m_radShuffleallShakeDisabled.setChecked(isChecked);
				if (isChecked)
				{
					SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
					// Writes mode 0 (disabled), the same value the loader uses when no setting is
					// stored.
					editor.putInt("shuffleallShakeSetting", 0);
					editor.apply();
					Utilities.requestBackup(m_currentContext);
				}
			}
			catch (Exception e) {
				Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " ShakeDisabledChangeListener",e.getMessage(), e);
			}
		}
	};
	/**
	 * Same pattern as the disabled listener, writing mode 1.
	 */
	CompoundButton.OnCheckedChangeListener ShakeAppOpenChangeListener =  new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			try
			{
				Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ShakeAppOpenChangeListener", "isChecked = " + isChecked);
				m_radShuffleallShakeAppOpen.setChecked(isChecked);
				if (isChecked)
				{
					SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
					editor.putInt("shuffleallShakeSetting", 1);
					editor.apply();
					Utilities.requestBackup(m_currentContext);
				}
			}
			catch (Exception e) {
				Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " ShakeAppOpenChangeListener",e.getMessage(), e);
			}
		}
	};
	/**
	 * Same pattern, writing mode 2.
	 */
	CompoundButton.OnCheckedChangeListener ShakeMiniplayerChangeListener =  new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			try
			{
				Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ShakeMiniplayerChangeListener", "isChecked = " + isChecked);
				m_radShuffleallShakeMiniplayer.setChecked(isChecked);
				if (isChecked)
				{
					SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
					editor.putInt("shuffleallShakeSetting", 2);
					editor.apply();
					Utilities.requestBackup(m_currentContext);
				}
			}
			catch (Exception e) {
				Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " ShakeMiniplayerChangeListener",e.getMessage(), e);
			}
		}
	};
	/**
	 * Same pattern, writing mode 3.
	 */
	CompoundButton.OnCheckedChangeListener ShakeAppOpenMiniplayerChangeListener =  new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			try
			{
				Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ShakeAppOpenMiniplayerChangeListener", "isChecked = " + isChecked);
				m_radShuffleallShakeAppOpenMiniplayer.setChecked(isChecked);
				if (isChecked)
				{
					SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
					editor.putInt("shuffleallShakeSetting", 3);
					editor.apply();
					Utilities.requestBackup(m_currentContext);
				}
			}
			catch (Exception e) {
				Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " ShakeAppOpenMiniplayerChangeListener",e.getMessage(), e);
			}
		}
	};
	/**
	 * Same pattern, writing mode 4.
	 */
	CompoundButton.OnCheckedChangeListener ShakeDisplayOnChangeListener =  new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			try
			{
				Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ShakeDisplayOnChangeListener", "isChecked = " + isChecked);
				m_radShuffleallShakeDisplayOn.setChecked(isChecked);
				if (isChecked)
				{
					SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
					editor.putInt("shuffleallShakeSetting", 4);
					editor.apply();
					Utilities.requestBackup(m_currentContext);
				}
			}
			catch (Exception e) {
				Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " ShakeDisplayOnChangeListener",e.getMessage(), e);
			}
		}
	};
	CompoundButton.OnCheckedChangeListener ShakeAlwaysChangeListener =  new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			try
			{
				Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ShakeAlwaysChangeListener", "isChecked = " + isChecked);
				m_radShuffleallShakeAlways.setChecked(isChecked);
				if (isChecked)
				{
					SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
					// Mode 5 is the highest value the loader in completeActivityCreation
					// recognizes. A new mode needs both a listener and a branch there, or a stored
					// value will leave every button unchecked.
					editor.putInt("shuffleallShakeSetting", 5);
					editor.apply();
					Utilities.requestBackup(m_currentContext);
				}
			}
			catch (Exception e) {
				Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " ShakeAlwaysChangeListener",e.getMessage(), e);
			}
		}
	};
}
