/*
 * Shows three lock-screen options stored as booleans in the application's shared preferences and
 * passes each change on to the media service. completeActivityCreation reads the stored values:
 * basic controls and only-while-playing default to on, and mini-player controls default to off.
 * Below Android 4.0 (ICE_CREAM_SANDWICH) every option is left disabled. Each click listener flips
 * its box, saves the value, calls Utilities.requestBackup and then the matching toggle on
 * mService, but only while mService is non-null. The only-while-playing option is clickable only
 * while mini-player controls are checked.
 */
package com.velbelor.mprtrial;

import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckedTextView;

public class LockScreenPrefsRBFActivity extends RemixBrowsingFragmentActivity {
	
	/**
	 * Each box mirrors one preference key and changes only through its own click listener, which
	 * sets the new state explicitly.
	 */
	private CheckedTextView m_chktvBasicControls;
	private CheckedTextView m_chktvMiniplayerControls;
	private CheckedTextView m_chktvMiniplayerOnlyWhilePlaying;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Failures during creation are only logged.
		try {
			super.onCreate(savedInstanceState);
			final int defLayout = R.layout.lockscreenprefsrbf_activity;
			completeActivityCreation(savedInstanceState, defLayout,
					2131427350, 2131427349);
		} catch (Exception e) {
			Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate", e.getMessage(), e);
		}
	}

	@Override
	public void completeActivityCreation(Bundle savedInstanceState, int contentLayoutId,
										 int regularTheme, int useSysWallpaperTheme) {
		super.completeActivityCreation(savedInstanceState, contentLayoutId, regularTheme, useSysWallpaperTheme);
		m_chktvBasicControls = (CheckedTextView)findViewById(R.id.frbf_rbf_prefs_ctv_lock_screen_basic_controls);
		m_chktvBasicControls.setChecked(((MusicPlayerRemix)getApplication()).m_prefs.getBoolean("lockScreenBasicControls2", true));
		m_chktvBasicControls.setOnClickListener(BasicControlsClickListener);
		// Below API 14 the box still shows its stored state but cannot be clicked.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			m_chktvBasicControls.setEnabled(true);
		else
			m_chktvBasicControls.setEnabled(false);
		m_chktvMiniplayerControls = (CheckedTextView)findViewById(R.id.frbf_rbf_prefs_ctv_lock_screen_miniplayer_controls);
		m_chktvMiniplayerControls.setChecked(((MusicPlayerRemix)getApplication()).m_prefs.getBoolean("lockScreenMiniplayerControls", false));
		m_chktvMiniplayerControls.setOnClickListener(MiniplayerControlsClickListener);
		m_chktvMiniplayerOnlyWhilePlaying = (CheckedTextView)findViewById(R.id.frbf_rbf_prefs_ctv_lock_screen_miniplayer_only_while_playing);
		m_chktvMiniplayerOnlyWhilePlaying.setChecked(((MusicPlayerRemix)getApplication()).m_prefs.getBoolean("lockScreenMiniplayerOnlyWhilePlaying", true));
		m_chktvMiniplayerOnlyWhilePlaying.setOnClickListener(MiniplayerOnlyWhilePlayingClickListener);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			m_chktvMiniplayerControls.setEnabled(true);
			m_chktvMiniplayerOnlyWhilePlaying.setEnabled(m_chktvMiniplayerControls.isChecked());
		} else {
			m_chktvMiniplayerControls.setEnabled(false);
			m_chktvMiniplayerOnlyWhilePlaying.setEnabled(false);
		}
	} // completeActivityCreation
	
	@Override
	public void updateList() { } // complete abstract overrides from base class
	@Override
	public void mediaServiceReady() { }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	} // onSaveInstanceState

	// Save a preference boolean whenever the state of this control changes
	OnClickListener BasicControlsClickListener = new OnClickListener() {
		public void onClick(View v) {
			try {
				Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " BasicControlsClickListener",
						"toggling basic controls");
				// When mService is null the click is dropped entirely: the box keeps its state and
				// nothing is saved, so the screen stays in step with what the service was last
				// told.
				if (mService != null) {
					boolean enable = false;
					if (!m_chktvBasicControls.isChecked()) enable = true;
					m_chktvBasicControls.setChecked(enable);
					Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
					editor.putBoolean("lockScreenBasicControls2", enable);
					editor.apply();
					Utilities.requestBackup(m_currentContext);
					// mediaSessionToggle receives the new state that was just saved, not the
					// previous one.
					mService.mediaSessionToggle(enable);
				}
			} catch (Exception e) {
				Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " BasicControlsClickListener", e.getMessage(), e);
			}
		}
	};
	/**
	 * Besides saving the value and informing the service, this listener also enables or disables
	 * the only-while-playing box.
	 */
	OnClickListener MiniplayerControlsClickListener = new OnClickListener() {
		public void onClick(View v) {
			try {
				Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " MiniplayerControlsClickListener",
						"toggling mini-player controls");
				if (mService != null) {
					boolean enable = false;
					if (!m_chktvMiniplayerControls.isChecked()) enable = true;
					m_chktvMiniplayerControls.setChecked(enable);
					Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
					editor.putBoolean("lockScreenMiniplayerControls", enable);
					editor.apply();
					Utilities.requestBackup(m_currentContext);
					mService.miniplayerLockScreenToggle(enable);
					// "Only while playing" can be used only while mini-player controls are on. It
					// is set the same way at creation from the stored mini-player value.
					m_chktvMiniplayerOnlyWhilePlaying.setEnabled(enable);
				}
			} catch (Exception e) {
				Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " MiniplayerControlsClickListener", e.getMessage(), e);
			}
		}
	};
	/**
	 * Reachable only while mini-player controls are on, because the box is disabled otherwise.
	 */
	OnClickListener MiniplayerOnlyWhilePlayingClickListener = new OnClickListener() {
		public void onClick(View v) {
			try {
				Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " MiniplayerOnlyWhilePlayingClickListener",
						"toggling mini-player only while playing");
				if (mService != null) {
					boolean enable = false;
					if (!m_chktvMiniplayerOnlyWhilePlaying.isChecked()) enable = true;
					m_chktvMiniplayerOnlyWhilePlaying.setChecked(enable);
					Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
					editor.putBoolean("lockScreenMiniplayerOnlyWhilePlaying", enable);
					editor.apply();
					Utilities.requestBackup(m_currentContext);
					// Receives the same new state that was just written to the preferences.
					mService.miniplayerOnlyWhilePlayingToggle(enable);
				}
			} catch (Exception e) {
				Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " MiniplayerOnlyWhilePlayingClickListener", e.getMessage(), e);
			}
		}
	};

} // LockScreenPrefsRBFActivity
