/*
 * Each test starts from four songs, A to D, that are stored in the now-playing table in order
 * before the service and main screen start, and with the drawer already open. A test acts on the
 * DragSortListView directly (moveItem, removeItem, a row tap) or through a row's options dialog.
 * It then checks that three views of the list agree: the service's queue, the table rows read back
 * by sort order, and the titles the adapter shows.
 */
package com.velbelor.mprtrial;

import static com.velbelor.mprtrial.PlaylistTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The now-playing list in its drawer on the main screen: a tap jumps to the song, a drag reorders,
 * a swipe removes and a song's options put it next, and the service plays the list as it then
 * stands.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class NowPlayingListTest
{
	// Media ids of A, B, C and D in that order; songs() and the assertions index into it.
	private long[] m_songs;
	private MainActivity m_main;
	private IMediaService m_service;
	private DragSortListView m_list;

	@Before
	public void setUp()
	{
		m_songs = addSongs("A", "B", "C", "D");
		setNowPlaying(m_songs);
		m_main = startMainActivity();
		m_service = m_main.mService;
		m_list = (DragSortListView) m_main.findViewById(R.id.fragmentNowPlaying);
		m_main.m_sdNowPlaying.open();
		// The rows load off the main thread, so this waits until all four are shown; the tests can
		// then address rows 0 to 3 by position.
		eventually(() -> assertEquals(4, m_list.getCount()));
	}

	// Maps song indexes to media ids, so songs(0, 3, 1, 2) gives the ids of A, D, B and C, ready
	// to compare with getQueue() or listed().
	private long[] songs(int... songs)
	{
		long[] ids = new long[songs.length];
		for (int i = 0; i < songs.length; i++) ids[i] = m_songs[songs[i]];
		return ids;
	}

	// the songs of the now-playing list by their sort order, and that order is 0, 1, 2...
	private long[] listed()
	{
		Cursor c = app().getContentResolver().query(NowplayingContentProvider.CONTENT_URI, new String[] { NowplayingTable.COLUMN_NOWPLAYINGSONGID,
				NowplayingTable.COLUMN_NOWPLAYINGSORTORDER }, null, null, NowplayingTable.COLUMN_NOWPLAYINGSORTORDER + " ASC");
		long[] ids = new long[c.getCount()];
		for (int i = 0; c.moveToNext(); i++)
		{
			// A sort order that does not equal the row's index fails the test. A gap or a
			// duplicate left by a move or removal is therefore caught here.
			assertEquals(i, c.getInt(1));
			ids[i] = c.getLong(0);
		}
		c.close();
		return ids;
	}

	@Test
	public void aTapPlaysTheSongAndClosesTheDrawer() throws Exception
	{
		tapRow(m_list, 2);
		assertEquals(m_songs[2], m_service.getAudioId());
		assertEquals(2, m_service.getQueuePosition());
		assertTrue(m_service.isPlaying());
		assertFalse(m_main.m_sdNowPlaying.isOpened());
	}

	@Test
	public void aDragReordersTheListAndTheServicePlaysTheNewOrder() throws Exception
	{
		// Shuffle is switched on before the drag so the test can check further down that the drag
		// turned it off again.
		m_service.setShuffleMode(1);
		m_service.play();
		// Moving row 3 (D) to position 1 turns A B C D into A D B C.
		m_list.moveItem(3, 1);
		idle();
		assertArrayEquals(songs(0, 3, 1, 2), m_service.getQueue());
		assertArrayEquals(songs(0, 3, 1, 2), listed());
		eventually(() -> assertEquals("A D B C", shown(m_main.m_nowPlayingAdapter, NowplayingTable.COLUMN_TITLE)));
		assertEquals(0, m_service.getShuffleMode());
		// Waits just past one song's length (60,010 ms of looper time) so playback moves on, and
		// the next song must be D, the song the drag placed second.
		idleFor(SONG_LENGTH + 10);
		assertEquals(m_songs[3], m_service.getAudioId());
	}

	@Test
	public void aSwipeRemovesTheSong() throws Exception
	{
		// Removes B; a whole second of looper time is idled, not just pending tasks, so delayed
		// work the removal posts also runs.
		m_list.removeItem(1);
		idleFor(1000);
		assertArrayEquals(songs(0, 2, 3), m_service.getQueue());
		assertArrayEquals(songs(0, 2, 3), listed());
		eventually(() -> assertEquals("A C D", shown(m_main.m_nowPlayingAdapter, NowplayingTable.COLUMN_TITLE)));
	}

	@Test
	public void aSongsOptionsPlayItNext() throws Exception
	{
		// Option 0 on row 3 puts D right after the playing song; the expected queue A D B C shows
		// A is the one playing.
		nowPlayingListOption(m_main, 3, 0);  // play next
		assertArrayEquals(songs(0, 3, 1, 2), m_service.getQueue());
		assertArrayEquals(songs(0, 3, 1, 2), listed());
	}

	@Test
	public void afterARemovalAndAMoveTheListAndTheQueueKeepOneOrder() throws Exception
	{
		// A is removed first, leaving B C D at positions 0 to 2.
		m_list.removeItem(0);
		idleFor(1000);
		eventually(() -> assertEquals(3, m_list.getCount()));
		m_service.setQueuePosition(1);  // C
		// With C playing at position 1, moving D from row 2 to the top gives D B C, and C's
		// position becomes 2.
		m_list.moveItem(2, 0);
		idle();
		assertArrayEquals(songs(3, 1, 2), m_service.getQueue());
		assertArrayEquals(songs(3, 1, 2), listed());
		// C plays on, at its new place
		assertEquals(m_songs[2], m_service.getAudioId());
		assertEquals(2, m_service.getQueuePosition());
		assertTrue(m_service.isPlaying());
	}
}
