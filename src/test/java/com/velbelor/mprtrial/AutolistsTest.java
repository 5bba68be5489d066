package com.velbelor.mprtrial;

import static com.velbelor.mprtrial.PlaylistTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

/**
 * The autolists of the quick menu's third tab, each built from the song plays and the media store
 * and played at once. The job runs on plays the service records; the rules on plays of given dates
 * (what the service records, written as it writes them).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class AutolistsTest
{
	private static final long HOUR = 3600, DAY = 86400;

	private long[] m_songs;
	private MainActivity m_main;

	@Before
	public void setUp()
	{
		m_songs = addSongs("A", "B", "C", "D", "E");
		setNowPlaying(m_songs);
		m_main = startMainActivity();
	}

	// a song's plays as the service keeps them: how many and when the last one was (s ago)
	private void played(int song, int count, long secondsAgo)
	{
		ContentValues v = new ContentValues();
		v.put(SongplaysTable.COLUMN_SONGID, m_songs[song]);
		v.put(SongplaysTable.COLUMN_SONGNAME, "ABCDE".substring(song, song + 1));
		v.put(SongplaysTable.COLUMN_ALBUMNAME, "Album");
		v.put(SongplaysTable.COLUMN_ARTISTNAME, "Ann");
		v.put(SongplaysTable.COLUMN_LASTPLAYDATE, System.currentTimeMillis() / 1000 - secondsAgo);
		v.put(SongplaysTable.COLUMN_PLAYCOUNT, count);
		app().getContentResolver().insert(SongplaysContentProvider.CONTENT_URI, v);
	}

	// runs the autolist of the row with the option of the row
	private long[] run(int autolist, int option) throws Exception
	{
		tapRow(autolistsList(m_main), autolist);
		choose(option);
		return m_main.mService.getQueue();
	}

	private long[] songs(int... songs)
	{
		long[] ids = new long[songs.length];
		for (int i = 0; i < songs.length; i++) ids[i] = m_songs[songs[i]];
		return ids;
	}

	private static HashSet<Long> set(long[] ids)
	{
		HashSet<Long> set = new HashSet<Long>();
		for (long id : ids) set.add(id);
		return set;
	}

	@Test
	public void chartToppersPlayTheSongsPlayedMostFirst() throws Exception
	{
		IMediaService service = m_main.mService;
		for (int song : new int[] { 2, 2, 2, 1, 1 })
			service.setQueuePosition(song);
		long[] queue = run(2, 0);  // top 5
		assertEquals(5, queue.length);
		assertArrayEquals(songs(2, 1), Arrays.copyOf(queue, 2));
		assertTrue(service.isPlaying());
		assertEquals("C", service.getTrackName());
	}

	@Test
	public void newArrivalsAreTheSongsAddedInThePeriodNewestFirst() throws Exception
	{
		assertArrayEquals(songs(0), run(0, 0));  // a day
		assertArrayEquals(songs(0, 1, 2), run(0, 1));  // 3 days
	}

	@Test
	public void aFavoritesMixLongerThanTheLibraryIsRefused() throws Exception
	{
		long[] before = m_main.mService.getQueue();
		assertArrayEquals(before, run(1, 1));  // top 10 of 5 songs
		assertEquals(app().getString(R.string.NoMorePlayedPlaylistSongsFoundText), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dejaVuAndFreshAirSplitThePlaysAtThePeriod() throws Exception
	{
		played(0, 1, HOUR);
		played(1, 5, 2 * DAY);
		played(2, 2, 400 * DAY);
		assertArrayEquals(songs(0), run(3, 2));  // played in the last day
		assertEquals(set(songs(1, 2)), set(run(4, 2)));  // not played in the last day, shuffled
	}

	@Test
	public void oldiesAndMemoryLaneAreTheSongsUnplayedThatLongMostPlayedFirst() throws Exception
	{
		played(0, 1, HOUR);
		played(2, 2, 400 * DAY);
		played(3, 9, 200 * DAY);
		assertArrayEquals(songs(3, 2), run(5, 1));  // not played for 6 months; D plays now
		assertArrayEquals(songs(2), run(5, 0));  // not played for a year; C plays now
		long[] before = m_main.mService.getQueue();
		assertArrayEquals(before, run(6, 0));  // none left unplayed for a year
		assertEquals(app().getString(R.string.MemoryLanePlaylistSongsFoundText), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newExperiencesAreTheSongsNeverPlayed() throws Exception
	{
		played(0, 1, HOUR);
		played(3, 2, 400 * DAY);
		assertEquals(set(songs(1, 2, 4)), set(run(7, 0)));
	}

	@Test
	public void thePickersPlayTheAlbumOrArtistPicked() throws Exception
	{
		tapRow(autolistsList(m_main), 8);
		assertEquals(5, latestDialog().getListView().getCount());  // all five albums, at random
		String album = (String) ((Map<?, ?>) latestDialog().getListView().getItemAtPosition(0)).get("txtAutolistoptionsItem");
		choose(0);
		assertEquals(1, m_main.mService.getQueue().length);
		assertEquals("Ann - \"Album " + m_main.mService.getTrackName() + "\"", album);
		tapRow(autolistsList(m_main), 9);
		assertEquals(1, latestDialog().getListView().getCount());  // the one artist
		choose(0);
		assertEquals(set(m_songs), set(m_main.mService.getQueue()));
	}
}
