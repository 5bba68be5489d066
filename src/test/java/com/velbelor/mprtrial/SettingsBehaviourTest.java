/*
 * Each test saves a setting through its own screen, reached as a user reaches it from the main
 * screen's preferences row and the settings list. It then checks what the app does with the value:
 * which songs shuffle all queues, the mini player strip's size and place, the now-playing swipe
 * action, the now-playing controls and time label, the playback notification, and auto play.
 * SettingsTestSupport fills the library and the now-playing list from the durations given to
 * startService and binds the service. The tests therefore read the player through an IMediaService
 * proxy from onBind. Most steps idle the main looper because a changed setting reaches the service
 * and the screens through posted work.
 */
package com.velbelor.mprtrial;

import static com.velbelor.mprtrial.SettingsTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** What the app does with a setting once its screen has saved it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class SettingsBehaviourTest
{
	@Test
	public void shuffleAllQueuesOnlySongsWithinTheDurationLimits() throws Exception
	{
		// The three songs last 1, 3 and 5 minutes. With limits of 2 and 4, only S1 at 180000 ms
		// falls inside, so the queue holds one song and it is S1.
		MediaService service = startService(60000, 180000, 300000);
		MainActivity main = main();
		// Row 5 of the settings list is the shuffle all limits screen; main is kept so its side
		// menu can be used afterwards.
		ShuffleallPrefsRBFActivity limits = openSetting(open(main, R.id.rlPreferences), 5);
		((EditText) limits.findViewById(R.id.etShuffleallMinDuration)).setText("2");
		((EditText) limits.findViewById(R.id.etShuffleallMaxDuration)).setText("4");

		// the side menu's first row on the now playing screen is shuffle all
		ListView menu = (ListView) main.findViewById(R.id.lvMainMenu);
		// A click at position 0 with no view, which reaches the list's item click listener as a
		// tap would.
		menu.performItemClick(null, 0, 0);
		IMediaService player = IMediaService.Stub.asInterface(service.onBind(null));
		assertEquals(1, player.getQueue().length);
		assertEquals("S1", player.getTrackName());
		assertTrue(player.isPlaying());
	}

	@Test
	public void shuffleAllLimitsWithTheMinimumOverTheMaximumAreClearedOnLeavingTheScreen() throws Exception
	{
		// No songs are given, so the library is empty and only the bound service is needed.
		startService();
		ActivityController<ShuffleallPrefsRBFActivity> screen = Robolectric.buildActivity(ShuffleallPrefsRBFActivity.class).setup();
		((EditText) screen.get().findViewById(R.id.etShuffleallMinDuration)).setText("5");
		((EditText) screen.get().findViewById(R.id.etShuffleallMaxDuration)).setText("3");
		// The field saves on each text change, so the minimum is stored before the screen is left.
		assertEquals("5", prefs().getString("shuffleallMinDuration", null));
		// Leaving the screen with the minimum over the maximum clears both limits to empty strings
		// rather than removing them.
		screen.pause();
		assertEquals("", prefs().getString("shuffleallMinDuration", null));
		assertEquals("", prefs().getString("shuffleallMaxDuration", null));
	}

	// the service's mini player strip, as the window manager holds it
	private static WindowManager.LayoutParams strip(MediaService service)
	{
		// The strip is the OverlayView among the windows the service added, and null means it has
		// been removed.
		ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
		for (View view : windows.getViews())
			if (view instanceof OverlayView) return (WindowManager.LayoutParams) view.getLayoutParams();
		return null;
	}

	@Test
	public void miniPlayerSettingsResizeMoveAndRemoveTheServiceStrip() throws Exception
	{
		MediaService service = startService(60000);
		int screenWidth = service.getResources().getDisplayMetrics().widthPixels;
		// By default the strip spans the whole screen width.
		assertEquals(screenWidth, strip(service).width);
		MiniPlayerPrefsRBFActivity screen = openSetting(open(main(), R.id.rlPreferences), 1);
		((SeekBar) screen.findViewById(R.id.sb_miniplayer_width)).setProgress(40);
		((SeekBar) screen.findViewById(R.id.sb_miniplayer_position)).setProgress(10);
		idle();
		// Width and x are percentages of the screen width in integer arithmetic; on a 320 px
		// screen that is 320*40/100 = 128 for the width and 32 for x.
		assertEquals(screenWidth * 40 / 100, strip(service).width);
		assertEquals(screenWidth * 10 / 100, strip(service).x);
		// the detection size is the bar's value plus 5dp
		((SeekBar) screen.findViewById(R.id.sb_miniplayer_detection_size)).setProgress(0);
		idle();
		// A bar value of 0 saves 5, the 5dp floor.
		assertEquals(5, prefs().getInt("miniplayerDetectionSize", -1));
		// The strip existed, so the mini player was on; this click turns it off, which removes the
		// strip and disables the sliders.
		screen.findViewById(R.id.chkTxtEnableMiniplayer).performClick();
		idle();
		assertNull(strip(service));
		assertFalse(screen.findViewById(R.id.sb_miniplayer_width).isEnabled());
	}

	@Test
	public void aNowPlayingSwipeDoesTheActionChosenInTheGestureSettings() throws Exception
	{
		// Three equal songs, so after the swipe only the order of the queue can differ.
		MediaService service = startService(60000, 60000, 60000);
		IMediaService player = IMediaService.Stub.asInterface(service.onBind(null));
		long[] queue = player.getQueue();
		MainActivity main = main();
		GesturesPrefsRBFActivity gestures = openSetting(open(main, R.id.rlPreferences), 4);
		Spinner right = (Spinner) gestures.findViewById(R.id.spnr_np_swipe_right_gesture);
		// The right swipe offers two actions, and index 1 is play next.
		assertEquals(2, right.getCount());
		right.setSelection(1);
		idle();
		queueAnnounced(player);
		// The adapter's cursor loads off the main thread, so this polls up to 500 times at 10 ms,
		// about 5 s, until it arrives.
		for (int i = 0; i < 500 && main.m_nowPlayingAdapter.getCursor() == null; i++)
		{
			Thread.sleep(10);
			idle();
		}

		// a swipe on the third row: play it next, not remove it
		main.NowPlayingItemRemove.remove(2);
		idle();
		assertArrayEquals(new long[] { queue[0], queue[2], queue[1] }, player.getQueue());
	}

	// the screens load the now-playing list and start playback when the service announces its queue
	private static void queueAnnounced(IMediaService player) throws Exception
	{
		// updateCursor makes the service announce its queue; idling lets the screens act on it.
		player.updateCursor();
		idle();
	}

	@Test
	public void displaySettingsShowTheFineTunedControlsAndTheTotalTime() throws Exception
	{
		// One song of 90000 ms, which shows as 1:30.
		startService(90000);
		ActivityController<MainActivity> main = mainController();
		// The fine-tuned controls are hidden until the display setting turns them on.
		assertEquals(View.INVISIBLE, main.get().findViewById(R.id.llFineTunedControls).getVisibility());
		DisplayPrefsRBFActivity display = openSetting(open(main.get(), R.id.rlPreferences), 3);
		display.findViewById(R.id.chktvFineTunedControls).performClick();
		display.findViewById(R.id.chktvDisplayTotalTime).performClick();
		// Pausing and resuming makes the screen read the display settings again, which shows the
		// controls.
		main.pause().resume();
		idle();
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.llFineTunedControls).getVisibility());
		// the time label is set up when a screen is made: a new one shows the song's length
		main.get().refreshNow(30000, true);
		assertTrue(((TextView) main.get().findViewById(R.id.tvTimeRemaining)).getText().toString().startsWith("-"));
		MainActivity again = main();
		again.refreshNow(30000, true);
		// A new screen uses the total-time setting and shows the song's full 90000 ms as 1:30.
		assertEquals("1:30", ((TextView) again.findViewById(R.id.tvTimeRemaining)).getText().toString());
	}

	private static Notification notification(MediaService service)
	{
		NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first posted notification, or null when none is posted.
		return shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(manager).getAllNotifications().get(0);
	}

	@Test
	public void notificationAndLockScreenSettingsShapeThePlaybackNotification() throws Exception
	{
		MediaService service = startService(60000);
		IMediaService player = IMediaService.Stub.asInterface(service.onBind(null));
		// Playing posts a MediaStyle notification that carries the media session.
		player.play();
		assertEquals(Notification.MediaStyle.class.getName(), notification(service).extras.getString(Notification.EXTRA_TEMPLATE));
		assertTrue(notification(service).extras.containsKey(Notification.EXTRA_MEDIA_SESSION));

		PrefsRBFActivity prefs = open(main(), R.id.rlPreferences);
		// the lock screen controls go with the media session
		openSetting(prefs, 2).findViewById(R.id.frbf_rbf_prefs_ctv_lock_screen_basic_controls).performClick();
		assertFalse(notification(service).extras.containsKey(Notification.EXTRA_MEDIA_SESSION));
		// Row 0 is the notification settings; the same settings list opens the next screen.
		NotificationPrefsRBFActivity notifications = openSetting(prefs, 0);
		notifications.findViewById(R.id.chktvEnableExpandableNotification).performClick();
		notifications.findViewById(R.id.chktvAlwaysEnableMusicService).performClick();
		idle();
		player.pause();
		// With both options toggled, pausing removes the notification.
		assertNull(notification(service));
		player.play();
		// Playing again posts a notification that has no MediaStyle template.
		assertNull(notification(service).extras.getString(Notification.EXTRA_TEMPLATE));
	}

	@Test
	public void autoPlayStartsTheLoadedSongWhenTheNowPlayingScreenOpens() throws Exception
	{
		MediaService service = startService(60000);
		IMediaService player = IMediaService.Stub.asInterface(service.onBind(null));
		// Row 12 is the misc settings; opening it builds one main screen while auto play is still
		// off.
		MiscPrefsRBFActivity misc = openSetting(open(main(), R.id.rlPreferences), 12);
		queueAnnounced(player);
		// With auto play off, the queue announcement leaves the player stopped.
		assertFalse(player.isPlaying());
		misc.findViewById(R.id.chkTxtAutoPlay).performClick();
		idle();
		// Auto play is read when a main screen is made, so a new one is built before the queue is
		// announced again.
		main();
		queueAnnounced(player);
		assertTrue(player.isPlaying());
	}
}
