/*
 * Checks the main screen against a running MediaService. setUp adds songs to the media provider
 * through StartMain and starts the service. Each test then builds MainActivity and advances the
 * main looper so binding and the first screen updates can run. One test drives play, pause and
 * next through touch events and reads both the service and the labels. The other stores a
 * first-start time older than the trial period and expects the expiry dialog, no binding, and the
 * activity finishing from the dialog's negative button.
 */
package com.velbelor.mprtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velbelor.mprtrial.stubs.MediaStoreProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class MainActivityTest
{
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	private Application m_app;
	private IMediaService m_service;

	@Before
	public void setUp() throws Exception
	{
		// Registered before any song is added, so content resolver calls for MediaStore URIs in
		// this test reach MediaStoreProvider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		m_app = RuntimeEnvironment.getApplication();
		StartMain.addSongs(m_app, m_folder.getRoot());
		// This is the service's own interface, so assertions read the player directly; the first
		// test compares it with activity.mService to show that both reach the same player.
		m_service = StartMain.startService(m_app);
	}

	// Advances the paused main looper's clock by ms, running messages that fall due within that
	// span, delayed ones included.
	private void idleFor(long ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	// a finger's tap: down and up, which the view's touch listener sees before its click listener
	private void tap(View view)
	{
		// Both events share one down time, and the up comes 50 ms after it; the 100 ms idle
		// afterwards runs whatever the listeners posted to the main looper.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idleFor(100);
	}

	private String text(MainActivity activity, int id)
	{
		// Reads a label's current text; it assumes the id names a TextView in the activity's
		// layout.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void theNowPlayingScreenComesUpBoundAndItsButtonsDriveThePlayer() throws Exception
	{
		// setup() takes the activity through create, start and resume; the second of idling lets
		// the bind and the service's first callbacks complete.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idleFor(1000);

		// bound to the service, which plays the library shuffled (the now-playing list was empty)
		assertSame(activity, ((MusicPlayerRemix) activity.getApplication()).getMainActivity());
		assertEquals(m_service.getAudioId(), activity.mService.getAudioId());
		assertEquals(3, m_service.getQueue().length);
		assertTrue(m_service.isPlaying());
		// The song label shows the track name wrapped in double quotes.
		assertEquals("\"" + m_service.getTrackName() + "\"", text(activity, R.id.tvSongName));
		assertEquals(m_service.getArtistName(), text(activity, R.id.tvArtistName));
		assertEquals(activity.getString(R.string.bookmark_add), text(activity, R.id.tvPresetOption1));

		// One container toggles playback, so two taps go from playing to paused and back, checked
		// on the service.
		tap(activity.findViewById(R.id.rlPlayPauseContainer));
		assertFalse(m_service.isPlaying());
		tap(activity.findViewById(R.id.rlPlayPauseContainer));
		assertTrue(m_service.isPlaying());

		// The queue is captured before the skip, since its second entry is what next must play;
		// queue position 1 shows that playback began at position 0.
		long[] queue = m_service.getQueue();
		tap(activity.findViewById(R.id.rlNext));
		assertEquals(1, m_service.getQueuePosition());
		assertEquals(queue[1], m_service.getAudioId());
		assertEquals("\"" + m_service.getTrackName() + "\"", text(activity, R.id.tvSongName));
	}

	@Test
	public void aStartPastTheTrialPeriodShowsTheTrialDialogAndEnds() throws Exception
	{
		// the first start was recorded a day more than the trial period ago
		PreferenceManager.getDefaultSharedPreferences(m_app).edit().putLong("trialInstallDateG", System.currentTimeMillis() - Trial.trialTimeInMs() - 24 * 3600 * 1000L).commit();

		// The preference has to be in place before setup(), because the dialog is already showing
		// once setup and a second of idling are done.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idleFor(1000);

		// Returns the most recent AlertDialog shown, here the trial one.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.trial_expired_title), shadowOf(dialog).getTitle().toString());
		// nothing plays and the screen is not connected to the service
		assertNull(activity.mService);
		// The service from setUp is still not playing, so the expired start never reached it.
		assertFalse(m_service.isPlaying());
		// Clicking the negative button and idling briefly leaves the activity finishing.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleFor(100);
		assertTrue(activity.isFinishing());
	}
}
