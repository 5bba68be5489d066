/*
 * Robolectric tests of the rules for faves, built on FavesTestSupport. setUp adds three songs: One
 * and Two as tracks 1 and 2 of album Blue by Ann, and Solo on Red by Bob. It then starts playing
 * One. Faves are saved through the now playing screen's preset dialog. They are read back straight
 * from FavesContentProvider with faves(), newest first, or through the quick menu's list, whose
 * row options are picked with pick. The service's queue then shows what each option played.
 */
package com.velbelor.mprtrial;

import static com.velbelor.mprtrial.FavesTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class FavesRulesTest
{
	private SongInfo m_one, m_two, m_solo;
	private MainActivity m_main;

	@Before
	public void setUp() throws Exception
	{
		// Must run first: it registers the media provider and binds the service that addSong and
		// startPlaying use.
		FavesTestSupport.setUp();
		m_one = addSong("One", "Blue", "Ann", 1);
		m_two = addSong("Two", "Blue", "Ann", 2);
		m_solo = addSong("Solo", "Red", "Bob", 1);
		m_main = startPlaying(m_one);
	}

	// the faves, newest first: type, title, subtitle, the JSON that finds them
	private String[][] faves() throws Exception
	{
		// SortOrder descending puts the newest fave at row 0, which is the order the tests index
		// by.
		Cursor c = m_app.getContentResolver().query(FavesContentProvider.CONTENT_URI, null, null, null, "SortOrder DESC");
		String[][] rows = new String[c.getCount()][];
		for (int i = 0; c.moveToNext(); i++)
			rows[i] = new String[] { c.getString(c.getColumnIndex("FaveType")), c.getString(c.getColumnIndex("FaveTitle")),
					c.getString(c.getColumnIndex("FaveSubtitle")), c.getString(c.getColumnIndex("FaveIdJSON")) };
		c.close();
		return rows;
	}

	// Sorts in place and returns the same array, so shuffled queues can be compared without regard
	// to order.
	private static long[] sorted(long[] ids)
	{
		Arrays.sort(ids);
		return ids;
	}

	@Test
	public void theAlbumAndArtistRowsSaveTheAlbumWithItsIdAndTheArtist() throws Exception
	{
		// Row 1 of the dialog saves the album and row 2 the artist, so the artist fave is the
		// newer one.
		faveThePlayingSong(m_main, 1);
		faveThePlayingSong(m_main, 2);
		String[][] faves = faves();
		assertEquals("Artist Ann Artist", faves[0][0] + " " + faves[0][1] + " " + faves[0][2]);
		assertEquals("Album Blue Ann", faves[1][0] + " " + faves[1][1] + " " + faves[1][2]);
		// The album fave's JSON holds the album id as a string.
		assertEquals(String.valueOf(m_one.albumId), new JSONObject(faves[1][3]).getString("albumId"));
	}

	@Test
	public void aFaveSavedTwiceIsListedTwiceNewestFirstAndEachRowPlaysItsOwnFave() throws Exception
	{
		faveThePlayingSong(m_main, 0);
		play(m_main, m_solo);
		faveThePlayingSong(m_main, 0);
		play(m_main, m_one);
		faveThePlayingSong(m_main, 0);
		String[][] faves = faves();
		assertEquals(3, faves.length);
		// One is saved twice and both are kept, newest first: One, Solo, One.
		assertEquals("One Solo One", faves[0][1] + " " + faves[1][1] + " " + faves[2][1]);
		ListView list = favesList(m_main);
		// Row 1 is the Solo fave; clicking it makes the queue Solo alone.
		list.performItemClick(list.getChildAt(1), 1, 1);
		idle();
		assertArrayEquals(new long[] { m_solo.songId }, m_service.getQueue());
	}

	@Test
	public void theSongFaveOptionsQueueTheSongAndRemoveTheFave() throws Exception
	{
		faveThePlayingSong(m_main, 0);
		play(m_main, m_solo);
		faveOptions(m_main, 0);
		pick(1);  // play next
		// After play(), Solo played alone, so "play next" puts One right after it.
		assertArrayEquals(new long[] { m_solo.songId, m_one.songId }, m_service.getQueue());
		faveOptions(m_main, 0);
		pick(0);  // remove from faves
		assertEquals(0, faves().length);
		assertEquals(0, favesList(m_main).getCount());
	}

	@Test
	public void theAlbumFaveOptionsQueueAndPlayTheAlbumInTrackOrder() throws Exception
	{
		faveThePlayingSong(m_main, 1);
		play(m_main, m_solo);
		faveOptions(m_main, 0);
		pick(1);  // play album next
		// Ann's album follows Solo in track order: One, then Two.
		assertArrayEquals(new long[] { m_solo.songId, m_one.songId, m_two.songId }, m_service.getQueue());
		faveOptions(m_main, 0);
		pick(2);  // play album
		// "Play album" replaces the queue and starts at track 1.
		assertArrayEquals(new long[] { m_one.songId, m_two.songId }, m_service.getQueue());
		assertEquals(m_one.songId, m_service.getAudioId());
	}

	@Test
	public void theArtistFaveOptionsQueueAndShuffleTheArtistsSongs() throws Exception
	{
		faveThePlayingSong(m_main, 2);
		play(m_main, m_solo);
		faveOptions(m_main, 0);
		pick(1);  // play artist next
		long[] queue = m_service.getQueue();
		assertEquals(m_solo.songId, queue[0]);
		// The artist's two songs fill places 1 and 2 in either order, so both sides are sorted
		// before comparing.
		assertArrayEquals(sorted(new long[] { m_one.songId, m_two.songId }), sorted(Arrays.copyOfRange(queue, 1, 3)));
		faveOptions(m_main, 0);
		pick(2);  // shuffle artist
		assertArrayEquals(sorted(new long[] { m_one.songId, m_two.songId }), sorted(m_service.getQueue()));
		assertTrue(m_service.isPlaying());
	}

	@Test
	public void aFaveWhoseSongIsGoneOffersToRemoveIt() throws Exception
	{
		faveThePlayingSong(m_main, 0);
		// Only the song's MediaStore row is deleted. The fave row stays, and its options offer
		// removal through the dialog's positive button.
		m_app.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID + " = ?", new String[] { String.valueOf(m_one.songId) });
		faveOptions(m_main, 0);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, faves().length);
	}
}
