/*
 * Shows four checkable boxes, each loaded from the application's m_prefs and written back on every
 * tap. One click listener serves all four boxes: it flips the tapped box, applies the rule that
 * the system wallpaper turns off album art colour matching, and then saves all four values
 * together. The layout and theme ids are passed up through completeActivityCreation, and the base
 * class is called before any box is looked up.
 */
package com.velbelor.mprtrial;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;

/**
 * Display settings: the time label (total or remaining), the fine-tuned seek controls, and the
 * background (album art colour or system wallpaper). Each toggle is saved under the key that the
 * now-playing screen and customizeAesthetics read, with the same defaults.
 */
public class DisplayPrefsRBFActivity extends RemixBrowsingFragmentActivity
{
	/**
	 * Kept as fields so the shared listener can read every box's state when it saves.
	 */
	private CheckedTextView m_chktvDisplayTotalTime;
	private CheckedTextView m_chktvFineTunedControls;
	private CheckedTextView m_chktvMatchAlbumArtColor;
	private CheckedTextView m_chktvUseSysWallpaper;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			// Creation goes through completeActivityCreation so the base class receives the layout
			// and both theme ids.
			completeActivityCreation(savedInstanceState, R.layout.displayprefs, 2131427350, 2131427349);
		}
		catch (Exception e)
		{
			Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate", e.getMessage(), e);
		}
	}

	@Override
	public void completeActivityCreation(Bundle savedInstanceState, int contentLayoutId, int regularTheme, int useSysWallpaperTheme)
	{
		// Runs before the four lookups below, which find the boxes by id.
		super.completeActivityCreation(savedInstanceState, contentLayoutId, regularTheme, useSysWallpaperTheme);

		SharedPreferences prefs = ((MusicPlayerRemix) getApplication()).m_prefs;
		m_chktvDisplayTotalTime = (CheckedTextView) findViewById(R.id.chktvDisplayTotalTime);
		m_chktvDisplayTotalTime.setChecked(prefs.getBoolean("displayTotalTime", false));
		m_chktvDisplayTotalTime.setOnClickListener(DisplayClickListener);
		m_chktvFineTunedControls = (CheckedTextView) findViewById(R.id.chktvFineTunedControls);
		m_chktvFineTunedControls.setChecked(prefs.getBoolean("displayingFineTunedControls", false));
		m_chktvFineTunedControls.setOnClickListener(DisplayClickListener);
		m_chktvMatchAlbumArtColor = (CheckedTextView) findViewById(R.id.chktvMatchAlbumArtColor);
		m_chktvMatchAlbumArtColor.setChecked(prefs.getBoolean("matchAlbumArtColor", true));
		m_chktvMatchAlbumArtColor.setOnClickListener(DisplayClickListener);
		m_chktvUseSysWallpaper = (CheckedTextView) findViewById(R.id.chktvUseSysWallpaper);
		m_chktvUseSysWallpaper.setChecked(prefs.getBoolean("useSysWallpaper", false));
		m_chktvUseSysWallpaper.setOnClickListener(DisplayClickListener);
	}

	/**
	 * This screen shows no list and no service data, so both hooks do nothing.
	 */
	@Override
	public void updateList()
	{
	}

	@Override
	public void mediaServiceReady()
	{
	}

	/**
	 * Toggles the clicked box and saves all four. As with the background menu, turning the system
	 * wallpaper on turns album art colour matching off, since matching would otherwise win.
	 */
	View.OnClickListener DisplayClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			try
			{
				// Every view given this listener is a CheckedTextView, so the cast holds.
				CheckedTextView chktv = (CheckedTextView) v;
				chktv.setChecked(!chktv.isChecked());
				Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " DisplayClickListener", "view id = " + v.getId() + ", checked = " + chktv.isChecked());
				// Only one direction is enforced: ticking matching while the wallpaper is on
				// leaves both ticked. Example: wallpaper off and matching on, tap wallpaper, and
				// both saved values flip, to true and false.
				if (chktv == m_chktvUseSysWallpaper && chktv.isChecked())
					m_chktvMatchAlbumArtColor.setChecked(false);

				// Writing all four at once stores the unticked matching box in the same apply as
				// the tapped box.
				SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
				editor.putBoolean("displayTotalTime", m_chktvDisplayTotalTime.isChecked());
				editor.putBoolean("displayingFineTunedControls", m_chktvFineTunedControls.isChecked());
				editor.putBoolean("matchAlbumArtColor", m_chktvMatchAlbumArtColor.isChecked());
				editor.putBoolean("useSysWallpaper", m_chktvUseSysWallpaper.isChecked());
				// apply saves in the background, so the click returns without waiting for the
				// write.
				editor.apply();
				Utilities.requestBackup(m_currentContext);
			}
			catch (Exception e)
			{
				Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " DisplayClickListener", e.getMessage(), e);
			}
		}
	};
}
