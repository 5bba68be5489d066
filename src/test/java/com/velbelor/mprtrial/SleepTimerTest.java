/*
 * Drives the sleep timer from row 8 of the settings list. Switching it on schedules a wake-up
 * alarm, and firing that alarm reaches the service as a SERVICECMD start that pauses playback with
 * a toast. Switching it off removes the alarm, and the minutes field steps in tens and stops at
 * zero. Robolectric runs no started service on its own, so the tests take the queued service
 * starts and hand them to onStartCommand themselves.
 */
package com.velbelor.mprtrial;

import static com.velbelor.mprtrial.SettingsTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class SleepTimerTest
{
	// Robolectric's record of the alarms the app schedules, cancels and fires through the system
	// AlarmManager.
	private static ShadowAlarmManager alarms()
	{
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void theSleepTimerFiresAndThePlayerPausesWithTheSleepMessage() throws Exception
	{
		MediaService service = startService(3600000);
		IMediaService player = IMediaService.Stub.asInterface(service.onBind(null));
		player.play();
		TimersPrefsRBFActivity timers = openSetting(open(main(), R.id.rlPreferences), 8);
		((EditText) timers.findViewById(R.id.etSleepTimerSetting)).setText("15");
		long before = System.currentTimeMillis();
		timers.findViewById(R.id.chktvSleepTimer).performClick();

		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// Fifteen minutes is 15 × 60000 = 900000 ms after the click; the five-second slack covers
		// the time between reading the clock and the click scheduling the alarm.
		assertTrue(Math.abs(alarm.getTriggerAtMs() - before - 15 * 60000) < 5000);
		assertEquals(View.VISIBLE, timers.findViewById(R.id.rlSleepTimerValueContainer).getVisibility());

		// the alarm's broadcast reaches SleepTimerReceiver, which hands the pause to the service
		alarms().fireAlarm(alarm);
		idle();
		// Robolectric only queues each startService call, so the command is taken from that queue
		// here and delivered by hand below.
		Intent command = shadowOf(app()).getNextStartedService();
		while (!MediaService.SERVICECMD.equals(command.getAction()))  // the screens' own starts of the service come first
			command = shadowOf(app()).getNextStartedService();
		assertEquals(MediaService.class.getName(), command.getComponent().getClassName());
		service.onStartCommand(command, 0, 1);
		assertFalse(player.isPlaying());
		assertEquals(app().getString(R.string.sleepTimerMsg), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancellingTheSleepTimerRemovesItsAlarm() throws Exception
	{
		startService(60000);
		TimersPrefsRBFActivity timers = openSetting(open(main(), R.id.rlPreferences), 8);
		timers.findViewById(R.id.chktvSleepTimer).performClick();
		// The first click switches the timer on and the second switches it off, with exactly one
		// alarm between them.
		assertEquals(1, alarms().getScheduledAlarms().size());
		timers.findViewById(R.id.chktvSleepTimer).performClick();
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		// Cancelling also clears the pending intent the application keeps for the timer.
		assertNull(((MusicPlayerRemix) app()).getSleepTimerIntent());
		assertEquals(View.VISIBLE, timers.findViewById(R.id.llSleepTimerSettingContainer).getVisibility());
	}

	@Test
	public void theMinutesStepByTenAndStopAtZero() throws Exception
	{
		startService();
		TimersPrefsRBFActivity timers = openSetting(open(main(), R.id.rlPreferences), 8);
		EditText minutes = (EditText) timers.findViewById(R.id.etSleepTimerSetting);
		assertEquals("30", minutes.getText().toString());
		timers.findViewById(R.id.rlSleepTimerIncrease).performClick();
		// The step writes through to the shared preference at once: 30 + 10 = 40.
		assertEquals(40, prefs().getInt("sleepTimerSetting", -1));
		minutes.setText("5");
		timers.findViewById(R.id.rlSleepTimerDecrease).performClick();
		// 5 − 10 would give −5, but both the field and the preference stop at 0.
		assertEquals("0", minutes.getText().toString());
		assertEquals(0, prefs().getInt("sleepTimerSetting", -1));
	}

	@Test
	public void theTimerFiringWithNoServiceRunningStartsNothing()
	{
		// With the flag that marks the service as running set to false, the receiver must not
		// start the service just to pause it.
		app().getSharedPreferences(app().getPackageName() + "_special_prefs", Context.MODE_PRIVATE).edit().putBoolean("mediaServiceRunning", false).commit();
		new SleepTimerReceiver().onReceive(app(), new Intent(app(), SleepTimerReceiver.class));
		assertTrue(shadowOf(app()).getAllStartedServices().isEmpty());
	}
}
