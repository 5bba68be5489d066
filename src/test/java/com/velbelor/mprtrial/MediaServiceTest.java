/*
 * Tests MediaService through its binder alone, with no screen. setUp inserts songs A, B and C into
 * the media provider and registers each path with ShadowMediaPlayer as 60 s long. It fills the
 * now-playing provider in the same order, creates the service, binds to it, and waits until its
 * composer thread has ended. Tests move the paused main looper clock with playFor so songs can run
 * to their end. Between them they check queue order, seeking, skipping, shuffle and repeat modes,
 * queue edits, the broadcasts the screens read, play counts and start commands.
 */
package com.velbelor.mprtrial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;

import com.velbelor.mprtrial.stubs.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaServiceTest
{
	/**
	 * Both the registered length of every song and the basis of playFor spans; playFor(SONG_LENGTH
	 * + 10) carries a song 10 ms past its end.
	 */
	private static final int SONG_LENGTH = 60000;

	private Application m_context;
	private long[] m_songs;
	private IMediaService m_service;

	// a song of the media stand-in, with the media info the player's shadow plays it from
	private long addSong(String title, String artist)
	{
		ContentValues v = new ContentValues();
		// No file exists at this path; the player needs only the ShadowMediaPlayer registration
		// under the same string.
		v.put(MediaStore.Audio.Media.DATA, "/music/" + title + ".mp3");
		v.put(MediaStore.Audio.Media.TITLE, title);
		v.put(MediaStore.Audio.Media.ALBUM, "Album " + artist);
		v.put(MediaStore.Audio.Media.ARTIST, artist);
		v.put(MediaStore.Audio.Media.COMPOSER, "Composer " + artist);
		v.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/" + title + ".mp3"), new ShadowMediaPlayer.MediaInfo(SONG_LENGTH, 0));
		// Returns the id of the new row, parsed from the URI that the insert returns.
		return ContentUris.parseId(m_context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v));
	}

	@Before
	public void setUp() throws Exception
	{
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		m_context = RuntimeEnvironment.getApplication();
		// Songs A and B share artist Ann and C alone has Bob, which the wearable command test
		// relies on.
		m_songs = new long[] { addSong("A", "Ann"), addSong("B", "Ann"), addSong("C", "Bob") };
		// the now-playing list as the screens fill it
		for (int i = 0; i < m_songs.length; i++)
		{
			ContentValues v = new ContentValues();
			v.put(NowplayingTable.COLUMN_NOWPLAYINGSONGID, m_songs[i]);
			v.put(NowplayingTable.COLUMN_TITLE, "t");
			v.put(NowplayingTable.COLUMN_ALBUM, "a");
			v.put(NowplayingTable.COLUMN_ARTIST, "r");
			// Sort order i makes the service's queue equal m_songs, as
			// playsTheQueueOfTheNowPlayingList asserts.
			v.put(NowplayingTable.COLUMN_NOWPLAYINGSORTORDER, i);
			m_context.getContentResolver().insert(NowplayingContentProvider.CONTENT_URI, v);
		}
		MediaService service = Robolectric.buildService(MediaService.class).create().get();
		// For a binder from the same process, asInterface returns the Stub itself, so calls go
		// straight into the service.
		m_service = IMediaService.Stub.asInterface(service.onBind(new Intent()));
		// Tests start only once the composer thread has ended; the loop has no timeout and waits
		// as long as the thread lives.
		while (m_service.isComposerThreadAlive())
			Thread.sleep(10);
	}

	private void playFor(long ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private List<String> broadcasts()
	{
		List<String> actions = new ArrayList<String>();
		// Collects the actions of every broadcast since start or since the last
		// clearBroadcastIntents, in the order sent.
		for (Intent intent : shadowOf(m_context).getBroadcastIntents())
			actions.add(intent.getAction());
		return actions;
	}

	@Test
	public void playsTheQueueOfTheNowPlayingList() throws Exception
	{
		assertArrayEquals(m_songs, m_service.getQueue());
		m_service.play();
		assertTrue(m_service.isPlaying());
		assertEquals(m_songs[0], m_service.getAudioId());
		assertEquals("/music/A.mp3", m_service.getPath());
		assertEquals("A", m_service.getTrackName());
		assertEquals(SONG_LENGTH, m_service.duration());
		// After 60010 ms, A has finished and the service has moved to position 1 and goes on
		// playing.
		playFor(SONG_LENGTH + 10);
		assertEquals(1, m_service.getQueuePosition());
		assertEquals(m_songs[1], m_service.getAudioId());
		assertTrue(m_service.isPlaying());
	}

	@Test
	public void pausesAndSeeks() throws Exception
	{
		m_service.play();
		// seek returns the position it moved to.
		assertEquals(20000, m_service.seek(20000));
		playFor(1000);
		m_service.pause();
		assertFalse(m_service.isPlaying());
		long position = m_service.position(false);
		// One second of playing from 20000 ms leaves the position between 20000 and 21000.
		assertTrue("position " + position, position >= 20000 && position <= 21000);
		playFor(5000);
		// While paused, five seconds of idling leave the position where it was, and the bookmark
		// reports that same value.
		assertEquals(position, m_service.position(false));
		assertEquals(position, m_service.getBookmark());
	}

	@Test
	public void skipsInOrder() throws Exception
	{
		m_service.play();
		m_service.next();
		assertEquals(m_songs[1], m_service.getAudioId());
		m_service.next();
		assertEquals(m_songs[2], m_service.getAudioId());
		m_service.next();  // the end of the list, no repeat
		assertEquals(m_songs[2], m_service.getAudioId());
		m_service.prev();
		assertEquals(m_songs[1], m_service.getAudioId());
		// Jumping to a queue position plays that song straight away.
		m_service.setQueuePosition(0);
		assertEquals(m_songs[0], m_service.getAudioId());
		assertTrue(m_service.isPlaying());
	}

	@Test
	public void shufflePlaysEverySongOnceThenStops() throws Exception
	{
		m_service.setShuffleMode(1);
		m_service.play();
		HashSet<Long> played = new HashSet<Long>();
		for (int i = 0; i < m_songs.length; i++)
		{
			assertTrue(m_service.isPlaying());
			played.add(m_service.getAudioId());
			// Each pass lets one song end; after three passes each id has been seen once and
			// playback has stopped.
			playFor(SONG_LENGTH + 10);
		}
		assertEquals(m_songs.length, played.size());
		assertFalse(m_service.isPlaying());
		// skipping through the list again and again does not follow its order
		m_service.setRepeatMode(2);
		// OR-ed over 30 skips, so a single skip that leaves list order is enough to set it.
		boolean outOfOrder = false;
		for (int i = 0; i < 30; i++)
		{
			int from = m_service.getQueuePosition();
			m_service.next();
			// The in-order step wraps: from position 2 it would be (2 + 1) % 3 = 0.
			outOfOrder |= m_service.getQueuePosition() != (from + 1) % m_songs.length;
		}
		assertTrue(outOfOrder);
	}

	@Test
	public void repeatsTheSongOrTheList() throws Exception
	{
		// In mode 1, the song that has just ended starts again.
		m_service.setRepeatMode(1);
		m_service.play();
		playFor(SONG_LENGTH + 10);
		assertEquals(m_songs[0], m_service.getAudioId());
		assertTrue(m_service.isPlaying());
		// In mode 2, the end of the last song wraps back to the first.
		m_service.setRepeatMode(2);
		m_service.setQueuePosition(2);
		playFor(SONG_LENGTH + 10);
		assertEquals(m_songs[0], m_service.getAudioId());
		// In mode 0, the end of the last song stops playback.
		m_service.setRepeatMode(0);
		m_service.setQueuePosition(2);
		playFor(SONG_LENGTH + 10);
		assertFalse(m_service.isPlaying());
	}

	@Test
	public void removesAndMovesQueueItems() throws Exception
	{
		// With B playing at position 1, moving it to 0 moves the queue position with it, so 0 is
		// expected.
		m_service.setQueuePosition(1);
		m_service.moveQueueItem(1, 0);
		assertArrayEquals(new long[] { m_songs[1], m_songs[0], m_songs[2] }, m_service.getQueue());
		assertEquals(0, m_service.getQueuePosition());
		// removeTrack returns the number of entries removed.
		assertEquals(1, m_service.removeTrack(m_songs[0]));
		assertArrayEquals(new long[] { m_songs[1], m_songs[2] }, m_service.getQueue());
		// the song playing goes: the next one takes its place
		assertEquals(1, m_service.removeTrack(m_songs[1]));
		// With B removed, C is the only entry, so it takes position 0 and goes on playing.
		assertEquals(m_songs[2], m_service.getAudioId());
		assertEquals(0, m_service.getQueuePosition());
		assertTrue(m_service.isPlaying());
	}

	@Test
	public void tellsTheScreens() throws Exception
	{
		// A bookmark at 30 s for song C, stored under the names addSong gave C; the bookmarks
		// broadcast checked below carries its position when C becomes the current song.
		ContentValues bookmark = new ContentValues();
		bookmark.put("BookmarkSongName", "C");
		bookmark.put("BookmarkAlbumName", "Album Bob");
		bookmark.put("BookmarkArtistName", "Bob");
		bookmark.put("BookmarkSongPos", 30000L);
		bookmark.put("BookmarkTitle", "0:30");
		bookmark.put("BookmarkSubtitle", " ");
		m_context.getContentResolver().insert(BookmarksContentProvider.CONTENT_URI, bookmark);
		// Cleared so that only broadcasts caused by the three calls below are checked.
		shadowOf(m_context).clearBroadcastIntents();
		m_service.setQueuePosition(2);
		m_service.pause();
		m_service.moveQueueItem(0, 2);
		List<String> actions = broadcasts();
		assertTrue(actions.toString(), actions.contains("com.android.music.metachanged"));
		assertTrue(actions.toString(), actions.contains("com.android.music.playstatechanged"));
		assertTrue(actions.toString(), actions.contains("com.android.music.queuechanged"));
		assertTrue(actions.toString(), actions.contains("com.velbelor.mprtrial.albumartchanged"));
		// The last bookmarks broadcast is kept; if none was sent, the next assertion fails with a
		// NullPointerException.
		Intent bookmarks = null;
		for (Intent intent : shadowOf(m_context).getBroadcastIntents())
			if (intent.getAction().equals("com.velbelor.mprtrial.bookmarkschanged")) bookmarks = intent;
		assertArrayEquals(new long[] { 30000L }, bookmarks.getLongArrayExtra("bookmarkSongPositions"));
		assertArrayEquals(new String[] { "0:30" }, bookmarks.getStringArrayExtra("bookmarkSongPositionStrs"));
	}

	@Test
	public void recordsEachPlay() throws Exception
	{
		m_service.play();
		// play and then a jump to position 0 each count as a play of A, so the count is 2 although
		// one song is involved.
		m_service.setQueuePosition(0);
		Cursor plays = m_context.getContentResolver().query(SongplaysContentProvider.CONTENT_URI, new String[] { "PlayCount" }, "SongId = ?",
				new String[] { String.valueOf(m_songs[0]) }, null);
		assertTrue(plays.moveToFirst());
		assertEquals(2, plays.getInt(0));
		plays.close();
		// The service records in the special preferences that it is running.
		assertTrue(m_context.getSharedPreferences(m_context.getPackageName() + "_special_prefs", Context.MODE_PRIVATE).getBoolean("mediaServiceRunning", false));
	}

	@Test
	public void answersTheSleepTimerAndTheWearable() throws Exception
	{
		// A separate service instance, so its onStartCommand can be called directly alongside its
		// binder.
		MediaService service = Robolectric.buildService(MediaService.class).create().get();
		IMediaService binder = IMediaService.Stub.asInterface(service.onBind(new Intent()));
		binder.play();
		// A pause command carrying a sleepTimerMsg extra stops playback.
		service.onStartCommand(new Intent("com.velbelor.mprtrial.musicservicecommand").putExtra("command", "pause").putExtra("sleepTimerMsg", "sleep"), 0, 1);
		assertFalse(binder.isPlaying());
		// The wearable command names the artist in capitals, yet it matches Bob, so the queue
		// becomes just C and starts playing.
		service.onStartCommand(new Intent("com.velbelor.mprtrial.musicservicecommand.wearcommand").putExtra("command", "PLAY ARTIST BOB"), 0, 2);
		assertArrayEquals(new long[] { m_songs[2] }, binder.getQueue());
		assertTrue(binder.isPlaying());
		assertEquals("C", binder.getTrackName());
	}
}
