package com.velbelor.mprtrial;

import static com.velbelor.mprtrial.SettingsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.audiofx.Equalizer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
// a phone's screen of today: the bands get their height under the screen's bars
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class}, qualifiers = "w411dp-h891dp")
public class EqualizerTest
{
	// a spinner tells its listener of a selection only when it changes, as on a device (the screen
	// selects its preset row again from the listener)
	@Before
	public void realSpinnerSelection()
	{
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void legacySpinnerSelection()
	{
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	// the host's equalizer reports no level range: give it a device's (-15 to +15 dB)
	private static void deviceRange(MusicPlayerRemix app)
	{
		app.m_mediaEqualizer.setParameter(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(Equalizer.PARAM_LEVEL_RANGE).array(),
				ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putShort((short) -1500).putShort((short) 1500).array());
	}

	private static void touch(View view, int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	// a drag on the knob to the point at the given angle (0 straight up, clockwise)
	private static void turn(RotaryKnobView knob, double degrees)
	{
		float cx = knob.getWidth() / 2f, cy = knob.getHeight() / 2f, r = Math.min(cx, cy);
		double a = Math.toRadians(degrees - 90);
		touch(knob, MotionEvent.ACTION_DOWN, cx, 0);
		touch(knob, MotionEvent.ACTION_MOVE, cx + (float) (r * Math.cos(a)), cy + (float) (r * Math.sin(a)));
		touch(knob, MotionEvent.ACTION_UP, cx, 0);
	}

	@Test
	public void theEqualizerScreenSetsTheBandsBassBoostAndVirtualizer() throws Exception
	{
		startService(60000);
		MusicPlayerRemix app = (MusicPlayerRemix) app();
		deviceRange(app);
		EqualizerRBFActivity eq = open(main(), R.id.rlEqualizer);
		assertEquals(app.m_mediaEqualizer.getNumberOfPresets() + 1, ((Spinner) eq.findViewById(R.id.equalizer_presets)).getCount());

		((ToggleButton) eq.findViewById(R.id.enable_equalizer)).performClick();
		assertTrue(app.m_mediaEqualizer.getEnabled());
		// a touch at the top of the first band's slider sets it to the highest level
		VerticalSeekBar band = (VerticalSeekBar) eq.findViewById(R.id.equalizer0);
		touch(band, MotionEvent.ACTION_DOWN, band.getWidth() / 2f, band.getPaddingRight());
		touch(band, MotionEvent.ACTION_UP, band.getWidth() / 2f, band.getPaddingRight());
		short top = app.m_mediaEqualizer.getBandLevelRange()[1];
		assertEquals(top, app.m_mediaEqualizer.getBandLevel((short) 0));
		assertEquals(top, prefs().getInt("eqLevel0", 0));

		// half a turn of the knobs (from their zero at 220 degrees) is half strength
		turn((RotaryKnobView) eq.findViewById(R.id.bass_boost), 0);
		assertEquals(500, app.m_mediaBassBoost.getRoundedStrength(), 5);
		assertTrue(app.m_mediaBassBoost.getEnabled());
		turn((RotaryKnobView) eq.findViewById(R.id.virtualizer), 220);
		assertEquals(0, prefs().getInt("virtualizerStrength", -1));
		assertFalse(app.m_mediaVirtualizer.getEnabled());
	}

	@Test
	public void theSavedEffectsComeBackWithANewPlayer() throws Exception
	{
		prefs().edit().putBoolean("enableEqualizer", true).putInt("eqLevel1", 300).putInt("bassBoostStrength", 700).putInt("virtualizerStrength", 0).commit();
		startService(60000);
		MusicPlayerRemix app = (MusicPlayerRemix) app();
		assertTrue(app.m_mediaEqualizer.getEnabled());
		assertEquals(300, app.m_mediaEqualizer.getBandLevel((short) 1));
		assertEquals(700, app.m_mediaBassBoost.getRoundedStrength());
		assertTrue(app.m_mediaBassBoost.getEnabled());
		assertFalse(app.m_mediaVirtualizer.getEnabled());
		// and the screen shows them
		deviceRange(app);
		EqualizerRBFActivity eq = open(main(), R.id.rlEqualizer);
		assertEquals("+3", ((TextView) eq.findViewById(R.id.equalizer1_level)).getText().toString());
		assertTrue(((ToggleButton) eq.findViewById(R.id.enable_equalizer)).isChecked());
	}

	@Test
	public void aSavedPresetIsAppliedToANewEqualizer() throws Exception
	{
		prefs().edit().putBoolean("enableEqualizer", true).putInt("eqPreset", 0).commit();
		startService();
		MusicPlayerRemix app = (MusicPlayerRemix) app();
		assertEquals(0, app.m_mediaEqualizer.getCurrentPreset());
	}

	@Test
	public void theEffectsSwitchReleasesAllEffectsAndTheScreenTurnsThemBackOn() throws Exception
	{
		app().getSharedPreferences(app().getPackageName() + "_special_prefs", Context.MODE_PRIVATE).edit().putBoolean("musicEffectsDisabled", true).commit();
		startService(60000);
		MusicPlayerRemix app = (MusicPlayerRemix) app();
		assertNull(app.m_mediaEqualizer);
		assertNull(app.m_mediaBassBoost);
		assertNull(app.m_mediaVirtualizer);
		open(main(), R.id.rlEqualizer);
		// the screen asks whether to turn the effects back on
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(app.m_SpecialPrefs.getBoolean("musicEffectsDisabled", true));
		assertTrue(app.m_mediaEqualizer != null && app.m_mediaBassBoost != null && app.m_mediaVirtualizer != null);
	}
}
