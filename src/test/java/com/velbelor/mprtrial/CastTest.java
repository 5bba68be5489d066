/*
 * Robolectric tests of casting from start to end. setUp adds songs under a temporary folder,
 * starts the playback service and sets the Wi-Fi connection to the loopback address, so the test
 * itself can fetch the URL the receiver is given. castTo adds a cast route and picks it through
 * the screen's cast button. The tests then compare the remote player's state and served bytes with
 * the service's state and position. Work the app posts to the main thread runs only inside idleFor
 * or tap, which move the looper's clock forward.
 */
package com.velbelor.mprtrial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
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
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class CastTest
{
	// JUnit makes this folder before each test and deletes it afterwards, so each test's song
	// files start fresh.
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	private Application m_app;
	// Song ids from addSongs; the settings test opens the first one so there is a song to cast.
	private long[] m_songs;
	private IMediaService m_service;

	@Before
	public void setUp() throws Exception
	{
		// Registered before the songs are added, so MediaStore queries from here on reach this
		// provider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		m_app = RuntimeEnvironment.getApplication();
		m_songs = StartMain.addSongs(m_app, m_folder.getRoot());
		m_service = StartMain.startService(m_app);
		// the phone's Wi-Fi address, where the cast device fetches the song: this machine's loopback address
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getLoopbackAddress());
		shadowOf((WifiManager) m_app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
	}

	// Runs the main-thread tasks that fall due within ms of looper time, so a 3000 ms wait costs
	// no real time.
	private void idleFor(long ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	// A down then an up 50 ms later makes the view click. View posts that click on the up event,
	// so the 100 ms idle is what makes it run.
	private void tap(View view)
	{
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idleFor(100);
	}

	// Reads the whole body in 8 KB chunks. getInputStream throws IOException when the connection
	// is refused or the status is an error, which the first test uses to see that the server has
	// stopped.
	private static byte[] fetch(String url) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream())
		{
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; )
				body.write(buffer, 0, n);
		}
		return body.toByteArray();
	}

	/**
	 * A cast device for the app's receiver turns up on the network, which shows the screen's cast
	 * button, and the user picks it there. Returns the button.
	 */
	private MediaRouteButton castTo(RemixFragmentActivity activity)
	{
		Bundle extras = new Bundle();
		// The device goes into the route's extras, the bundle that CastDevice.getFromBundle reads
		// back from a selected route.
		new CastDevice("living-room").putInBundle(extras);
		MediaRouter.getInstance(m_app).addRoute(new MediaRouter.RouteInfo("Living room", extras,
				CastMediaControlIntent.categoryForCast(activity.getString(R.string.google_cast_app_id))));
		// The button shows only for a route whose category matches the app's receiver id.
		MediaRouteButton castButton = (MediaRouteButton) activity.findViewById(R.id.mrbCast);
		assertEquals(View.VISIBLE, castButton.getVisibility());
		castButton.performClick();
		// The route just added is the first item of the chooser dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Gives connecting, launching the receiver and loading the song time to finish on the
		// looper.
		idleFor(500);
		return castButton;
	}

	private int receiverState(RemoteMediaPlayer receiver)
	{
		return receiver.getMediaStatus().getPlayerState();
	}

	@Test
	public void castsThePlayingSongToTheChosenDeviceAndBringsItBack() throws Exception
	{
		// setup() creates, starts and resumes the screen; the idle lets it bind to the service and
		// start playing.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idleFor(1000);
		assertTrue(m_service.isPlaying());

		// the user casts: the app connects, launches its receiver and gives it the playing song
		MediaRouteButton castButton = castTo(activity);
		MusicPlayerRemix app = (MusicPlayerRemix) m_app;
		assertTrue(app.isCasting());
		RemoteMediaPlayer receiver = app.mRemoteMediaPlayer;
		// The content id is the URL the phone serves. Matching its bytes to the file at the
		// service's path shows the playing song was sent.
		String url = receiver.getMediaInfo().getContentId();
		assertArrayEquals(Files.readAllBytes(Paths.get(m_service.getPath())), fetch(url));
		assertEquals(MediaStatus.PLAYER_STATE_PLAYING, receiverState(receiver));
		// While casting, the service still reports the receiver's playing state.
		assertTrue(m_service.isPlaying());

		// the play/pause button and the position go through the receiver
		tap(activity.findViewById(R.id.rlPlayPauseContainer));
		assertEquals(MediaStatus.PLAYER_STATE_PAUSED, receiverState(receiver));
		assertFalse(m_service.isPlaying());
		tap(activity.findViewById(R.id.rlPlayPauseContainer));
		assertEquals(MediaStatus.PLAYER_STATE_PLAYING, receiverState(receiver));
		idleFor(3000);
		long castPosition = m_service.position(false);
		// The service's position equals the receiver's stream position, so while casting it comes
		// from the device.
		assertEquals(receiver.getApproximateStreamPosition(), castPosition);
		assertTrue("position " + castPosition, castPosition >= 3000);

		// at the song's end the receiver is given the next one
		long[] queue = m_service.getQueue();
		assertEquals(0, m_service.getQueuePosition());
		// Waits until 500 ms past the song's end. For example, a 10000 ms song at 3000 gives a
		// 7500 ms wait.
		idleFor(m_service.duration() - castPosition + 500);
		// The queue position was 0, so the next song is queue[1].
		assertEquals(queue[1], m_service.getAudioId());
		url = receiver.getMediaInfo().getContentId();
		assertArrayEquals(Files.readAllBytes(Paths.get(m_service.getPath())), fetch(url));
		assertEquals(MediaStatus.PLAYER_STATE_PLAYING, receiverState(receiver));
		idleFor(2000);
		castPosition = m_service.position(false);

		// stopping the cast gives the song back to the phone, from where the device had got to
		castButton.performClick();
		// With a device connected, the cast button opens a dialog whose positive button ends the
		// cast.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(100);
		assertFalse(app.isCasting());
		assertFalse(m_service.isPlaying());
		tap(activity.findViewById(R.id.rlPlayPauseContainer));
		assertTrue(m_service.isPlaying());
		long position = m_service.position(false);
		// castPosition was read 2000 ms into the second song, and only about 200 ms of idling
		// follow, so the phone must resume within a second of where the device was.
		assertTrue("position " + position + ", cast " + castPosition, position >= castPosition && position < castPosition + 1000);
		try
		{
			fetch(url);
			// Reached only if the fetch succeeds, which fails the test.
			assertTrue("the song is still served", false);
		}
		catch (IOException e)
		{
			// the file server has stopped
		}
	}

	@Test
	public void turningCastingOffInItsSettingsEndsTheCastAndHidesTheButtonUntilItIsOnAgain() throws Exception
	{
		m_service.openFile(MusicUtils.getSongPathById(m_app, m_songs[0]));
		// The settings screen has its own cast button, which castTo finds by the same id.
		CastPrefsRBFActivity settings = Robolectric.buildActivity(CastPrefsRBFActivity.class).setup().get();
		idleFor(500);
		MediaRouteButton castButton = castTo(settings);
		MusicPlayerRemix app = (MusicPlayerRemix) m_app;
		assertTrue(app.isCasting());

		CheckedTextView enable = (CheckedTextView) settings.findViewById(R.id.chktvEnableChromecast);
		assertTrue(enable.isChecked());
		enable.performClick();
		idleFor(100);
		// The default of true means this passes only if false was actually written; the check at
		// the later line uses false for the same reason.
		assertFalse(app.m_prefs.getBoolean("castingEnabled", true));
		assertFalse(app.isCasting());
		assertEquals(View.GONE, castButton.getVisibility());

		enable.performClick();
		idleFor(100);
		assertTrue(app.m_prefs.getBoolean("castingEnabled", false));
		assertEquals(View.VISIBLE, castButton.getVisibility());
	}
}
