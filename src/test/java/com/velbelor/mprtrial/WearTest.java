/*
 * Plays the watch's side of the remote. Each test feeds a message to the wearable listener
 * service, which asks to start MediaService. Those starts are delivered by hand to the one
 * MediaService built in setUp over the three songs StartMain writes, and the listener's reply to
 * the watch is read back. The commands covered are play of an album, an artist or a song, queue,
 * favorite, shuffle, search and an unknown word, along with the watch screen's inflation and the
 * command list adapter.
 */
package com.velbelor.mprtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.wearable.view.WatchViewStub;
import android.support.wearable.view.WearableListView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.velbelor.mprtrial.stubs.MediaStoreProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WearTest
{
	/**
	 * Holds the WAV files addSongs writes; JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	private Application m_app;
	/**
	 * This is the one service object every command is delivered to, and m_service is its AIDL
	 * interface for the checks.
	 */
	private MediaService m_mediaService;
	private IMediaService m_service;
	private RemixWearableListenerService m_listener;

	@Before
	public void setUp() throws Exception
	{
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		m_app = RuntimeEnvironment.getApplication();
		StartMain.addSongs(m_app, m_folder.getRoot());
		m_mediaService = Robolectric.buildService(MediaService.class).create().get();
		m_service = IMediaService.Stub.asInterface(m_mediaService.onBind(new Intent()));
		// Binds made by the app get this service's binder, so the listener and the tests reach the
		// same MediaService.
		shadowOf(m_app).setComponentNameAndServiceForBindService(new ComponentName(m_app, MediaService.class), m_mediaService.onBind(new Intent()));
		m_listener = Robolectric.buildService(RemixWearableListenerService.class).create().get();
	}

	/**
	 * The watch sends a message; the phone's part of the startService the listener asks for is to
	 * hand the intent to the running MediaService. Returns the reply the watch got.
	 */
	private MessageEvent fromWatch(String node, String path)
	{
		m_listener.onMessageReceived(new MessageEvent(path, node));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Each started-service intent must target MediaService and is delivered to it, until
		// Robolectric's queue is empty.
		for (Intent intent; (intent = shadowOf(m_app).getNextStartedService()) != null; )
		{
			assertEquals(new ComponentName(m_app, MediaService.class), intent.getComponent());
			m_mediaService.onStartCommand(intent, 0, 1);
		}
		// The looper runs again after delivery, so work the commands posted finishes before the
		// replies are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		List<MessageEvent> replies = Wearable.MessageApi.getMessagesSentTo(node);
		// Only the latest reply to the node counts; with no reply the result is null.
		return replies.isEmpty() ? null : replies.get(replies.size() - 1);
	}

	@Test
	public void aCommandFromTheWatchIsCarriedOutAndAcknowledged() throws Exception
	{
		MessageEvent reply = fromWatch("watch-1", "REMIX play album tuning forks");
		// The reply's path is the command upper-cased behind REMIXACK, and its first data byte is
		// 1 for a command carried out.
		assertEquals("REMIXACK PLAY ALBUM TUNING FORKS", reply.getPath());
		assertEquals(1, reply.getData()[0]);
		assertTrue(m_service.isPlaying());
		assertEquals("Tuning Forks", m_service.getAlbumName());
		// Concert A and Perfect Fifth make up the Tuning Forks album, hence a queue of two.
		assertEquals(2, m_service.getQueue().length);
	}

	@Test
	public void theOtherCommandWordsAndAnUnknownOne() throws Exception
	{
		fromWatch("watch-2", "REMIX play artist the sine waves");
		assertEquals("The Sine Waves", m_service.getArtistName());
		// Both songs by The Sine Waves are queued.
		assertEquals(2, m_service.getQueue().length);
		fromWatch("watch-2", "REMIX play low hum");
		assertEquals("Low Hum", m_service.getTrackName());
		fromWatch("watch-2", "REMIX queue concert a");
		assertEquals(2, m_service.getQueue().length);
		m_service.pause();
		fromWatch("watch-2", "REMIX play");
		assertTrue(m_service.isPlaying());
		fromWatch("watch-2", "REMIX favorite");
		Cursor faves = m_app.getContentResolver().query(FavesContentProvider.CONTENT_URI, new String[] { "FaveTitle" }, null, null, null);
		assertTrue(faves.moveToFirst());
		assertEquals("Low Hum", faves.getString(0));
		faves.close();
		fromWatch("watch-2", "REMIX shuffle");
		// Shuffle with no words queues all three songs.
		assertEquals(3, m_service.getQueue().length);
		fromWatch("watch-2", "REMIX search fifth");
		assertEquals("Perfect Fifth", m_service.getTrackName());
		// Of the three titles only Perfect Fifth holds the word fifth, so the search leaves a
		// queue of one.
		assertEquals(1, m_service.getQueue().length);

		// a command the list does not name is refused, and the service is not started
		MessageEvent reply = fromWatch("watch-2", "REMIX rewind");
		assertEquals("REMIXACK REWIND", reply.getPath());
		// A refused command gets a first data byte of 0, starts no service and leaves the track
		// unchanged.
		assertEquals(0, reply.getData()[0]);
		assertNull(shadowOf(m_app).getNextStartedService());
		assertEquals("Perfect Fifth", m_service.getTrackName());
	}

	@Test
	public void theWatchScreensOpenOnTheWearViews() throws Exception
	{
		ShadowLog.clear();
		WaitingActivity waiting = Robolectric.buildActivity(WaitingActivity.class).setup().get();
		WatchViewStub stub = (WatchViewStub) waiting.findViewById(R.id.watch_view_stub_waiting);
		assertEquals("Waiting for the phone...", ((TextView) stub.getChildAt(0)).getText().toString());
		// A single log line under this tag shows the stub's layout-inflated callback ran once.
		assertEquals(1, ShadowLog.getLogsForTag("com.velbelor.mprtrial:WaitingActivity onLayoutInflated").size());

		WearableListView list = new WearableListView(waiting, null);
		list.setAdapter(new RemixCommandsAdapter(waiting, new String[] { "Play", "Shuffle" }, new String[] { "play <song>", "shuffle <words>" }));
		assertEquals(2, list.getAdapter().getCount());
		// Row 1 pairs the second title with the second subtitle.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Shuffle", ((TextView) row.findViewById(R.id.tvRemixCommandTitle)).getText().toString());
		assertEquals("shuffle <words>", ((TextView) row.findViewById(R.id.tvRemixCommandSubtitle)).getText().toString());
	}
}
