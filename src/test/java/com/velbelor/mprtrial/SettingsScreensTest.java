/*
 * Walks every row of the settings list. For each row it saves a known value, opens the row's
 * screen from the main screen's preferences, checks that the control shows the value, and changes
 * it through the control. It then checks the new value is stored under the row's key. One table
 * drives this, and showsAndSaves chooses how to read and change each control by its view type. A
 * second test opens the widget settings from the colour popup menu and checks that its
 * restore-defaults button resets both the controls and the stored values.
 */
package com.velbelor.mprtrial;

import static com.velbelor.mprtrial.SettingsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class SettingsScreensTest
{
	// row of the settings list, the control, its key, the value saved before, the value the change saves
	// (a radio row names the button of the saved value and then the one it changes to)
	private static final Object[][] SCREENS = {
		{ 0, R.id.chktvEnableExpandableNotification, "enableExpandableNotification", false, true },
		{ 1, R.id.sb_miniplayer_width, "miniplayerWidth", 60, 30 },
		{ 2, R.id.frbf_rbf_prefs_ctv_lock_screen_basic_controls, "lockScreenBasicControls2", false, true },
		{ 3, R.id.chktvFineTunedControls, "displayingFineTunedControls", true, false },
		{ 4, R.id.spnr_playlist_swipe_left_gesture, "playlistSwipeLeftAction", 0, 1 },
		{ 5, R.id.etShuffleallMaxDuration, "shuffleallMaxDuration", "4", "5" },
		{ 6, R.id.chktvEnableChromecast, "castingEnabled", false, true },
		{ 7, R.id.etYoutubeDataKey, DevKeys.PREF_YOUTUBE_DATA_DEV_KEY, "key1", "key2" },
		{ 8, R.id.etSleepTimerSetting, "sleepTimerSetting", 45, 20 },
		{ 9, R.id.lastfm_prefs_ctv_scrobbling_enabled, "scrobblingEnabled", true, false },
		{ 10, new int[] { R.id.lyriccachingsetting_file, R.id.lyriccachingsetting_disabled }, "lyricCachingSetting", 2, 0 },
		{ 11, R.id.chktvAlbumSource, "albumArtAlbumSource", false, true },
		{ 12, R.id.chkTxtAutoPlay, "autoPlay", true, false },
	};

	// The put is chosen by the boxed type of the value, with anything else stored as a string.
	// commit writes before returning, so a screen built next reads the value.
	private static void save(String key, Object value)
	{
		if (value instanceof Boolean) prefs().edit().putBoolean(key, (Boolean) value).commit();
		else if (value instanceof Integer) prefs().edit().putInt(key, (Integer) value).commit();
		else prefs().edit().putString(key, (String) value).commit();
	}

	// the control shows the saved value; the change goes through the control's own listener
	private static void showsAndSaves(Activity screen, Object control, String key, Object saved, Object changed)
	{
		String where = screen.getClass().getSimpleName() + " " + key;
		// For a radio row the control is an int[]; its first id is the button expected to be
		// checked for the saved value.
		View view = screen.findViewById((control instanceof int[]) ? ((int[]) control)[0] : (Integer) control);
		if (view instanceof CheckedTextView)
		{
			// A click toggles the row, so the table's changed value must be the opposite of the
			// saved one.
			assertEquals(where, saved, ((CheckedTextView) view).isChecked());
			view.performClick();
		}
		else if (view instanceof CompoundButton)
		{
			// The saved value's button must be checked; clicking the second button saves that
			// button's value. For row 10, the file button shows 2 and the disabled button saves 0.
			assertTrue(where, ((CompoundButton) view).isChecked());
			screen.findViewById(((int[]) control)[1]).performClick();
		}
		else if (view instanceof SeekBar)
		{
			// Seek bars and spinners hold plain ints, compared to the table's Integer values by
			// progress or selected position.
			assertEquals(where, saved, ((SeekBar) view).getProgress());
			((SeekBar) view).setProgress((Integer) changed);
		}
		else if (view instanceof Spinner)
		{
			assertEquals(where, saved, ((Spinner) view).getSelectedItemPosition());
			((Spinner) view).setSelection((Integer) changed);
		}
		else
		{
			// String.valueOf lets a key stored as an int, such as sleepTimerSetting at 45, be
			// compared and set as text.
			assertEquals(where, String.valueOf(saved), ((EditText) view).getText().toString());
			((EditText) view).setText(String.valueOf(changed));
		}
		// The screens save from listeners that run as posted work.
		idle();
		// getAll returns the stored object, so the table's value and its type must both match what
		// the screen saved.
		assertEquals(where, changed, prefs().getAll().get(key));
	}

	@Test
	public void eachSettingsScreenOpensFromTheMenuShowsTheSavedValueAndSavesAChange() throws Exception
	{
		// Every value is saved before the service and screens are built, so each screen reads it
		// when it is made.
		for (Object[] row : SCREENS)
			save((String) row[2], row[3]);
		// The widget setting is not in the settings list, so it is saved on its own here.
		prefs().edit().putBoolean("enableWidgetDarkTextControls", true).commit();
		startService();
		MainActivity main = main();
		PrefsRBFActivity prefs = open(main, R.id.rlPreferences);
		// All rows open from the same settings screen; openSetting reads each started intent in
		// turn.
		for (Object[] row : SCREENS)
			showsAndSaves(openSetting(prefs, (Integer) row[0]), row[1], (String) row[2], row[3], row[4]);

		// the widget's settings open from the colour settings menu
		chooseColourMenuItem(main, R.id.widget);
		// The popup's widget item starts the widget settings screen from main.
		showsAndSaves(started(main), R.id.config_enable_widget_dark_text_controls, "enableWidgetDarkTextControls", true, false);
	}

	@Test
	public void theWidgetSettingsRestoreTheirDefaults() throws Exception
	{
		// Values away from the defaults, so restoring them has something to change.
		prefs().edit().putInt("widgetColorWithoutOpacity", 0x123456).putInt("widgetOpacityPercentage", 20).putBoolean("enableWidgetDarkTextControls", true).commit();
		startService();
		MainActivity main = main();
		chooseColourMenuItem(main, R.id.widget);
		WidgetConfigRBFActivity widget = started(main);
		// The screen shows the saved opacity of 20 before the restore.
		assertEquals(20, ((SeekBar) widget.findViewById(R.id.config_widget_opacity_percentage)).getProgress());
		widget.findViewById(R.id.config_widget_restore_defaults).performClick();
		// After the restore the opacity is 77, the colour 0 and dark text off, both on the
		// controls and in the stored values.
		assertEquals(77, ((SeekBar) widget.findViewById(R.id.config_widget_opacity_percentage)).getProgress());
		assertEquals(0, prefs().getInt("widgetColorWithoutOpacity", -1));
		assertEquals(77, prefs().getInt("widgetOpacityPercentage", -1));
		assertFalse(((CheckedTextView) widget.findViewById(R.id.config_enable_widget_dark_text_controls)).isChecked());
		assertFalse(prefs().getBoolean("enableWidgetDarkTextControls", true));
	}
}
