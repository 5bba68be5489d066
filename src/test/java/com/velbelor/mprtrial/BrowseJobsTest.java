/*
 * Opens each browse screen from the main menu by its row number and checks the rows it lists and
 * what a tap queues and plays. The library is the three songs from addLibrary. The expected
 * strings record its layout: First holds Beta then Alpha in track order, Ann has Alpha and Beta,
 * Rock holds Alpha and Gamma, and Carl has Alpha and Beta.
 */
package com.velbelor.mprtrial;

import static com.velbelor.mprtrial.BrowseTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** One test per browse job: from the now playing screen's main menu to what the picked row does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class BrowseJobsTest
{
	private long[] m_songs;	// Alpha, Beta, Gamma

	@Before
	public void setUp()
	{
		BrowseTestSupport.setUp();
		m_songs = addLibrary();
	}

	@Test
	public void songsListsTheLibraryAndPlaysTheTappedSong() throws Exception
	{
		SongsRBFActivity songs = openFromMainMenu(1, SongsRBFActivity.class);
		assertEquals("Alpha Beta Gamma", rows(songs.m_songsAdapter, "title"));
		clickRow(list(songs, R.id.songs_list_fragment), 2);
		// Tapping in the songs list queues only the tapped song, not the whole list.
		assertArrayEquals(new long[] { m_songs[2] }, service().getQueue());
		assertEquals("Gamma", service().getTrackName());
		assertTrue(service().isPlaying());
	}

	@Test
	public void albumsOpenTheAlbumWhoseSongsPlayInTrackOrder() throws Exception
	{
		AlbumsRBFActivity albums = openFromMainMenu(2, AlbumsRBFActivity.class);
		assertEquals("First Second", rows(albums.m_albumsAdapter, "album"));
		clickRow(list(albums, R.id.albumsListFragment), 0);
		AlbumsongsRBFActivity album = startedScreen(albums, AlbumsongsRBFActivity.class);
		assertEquals("Beta Alpha", rows(album.m_albumsongsAdapter, "title"));
		// A tap queues the whole album in track order and starts at the tapped row, so the queue
		// position is 1 and Alpha plays.
		clickRow(album.getFragmentRef().getListView(), 1);
		assertArrayEquals(new long[] { m_songs[1], m_songs[0] }, service().getQueue());
		assertEquals(1, service().getQueuePosition());
		assertEquals("Alpha", service().getTrackName());
	}

	@Test
	public void artistsOpenTheArtistsSongsAndAlbums() throws Exception
	{
		ArtistsRBFActivity artists = openFromMainMenu(3, ArtistsRBFActivity.class);
		assertEquals("Ann Bob", rows(artists.m_artistsAdapter, "artist"));
		clickRow(list(artists, R.id.artist_list), 0);
		ArtistdetailsRBFActivity ann = startedScreen(artists, ArtistdetailsRBFActivity.class);
		assertEquals("Alpha Beta", rows(ann.m_artistsongsAdapter, "title"));
		assertEquals("First", rows(ann.m_artistalbumsAdapter, "album"));
		// Play all queues the artist's songs in list order and starts from the first.
		ann.m_rlPlayAll.performClick();
		idle();
		assertArrayEquals(new long[] { m_songs[0], m_songs[1] }, service().getQueue());
		assertEquals("Alpha", service().getTrackName());
	}

	@Test
	public void genresOpenTheGenresSongsAndAlbums() throws Exception
	{
		GenresRBFActivity genres = openFromMainMenu(4, GenresRBFActivity.class);
		assertEquals("Jazz Rock", rows(genres.m_genresAdapter, "name"));
		clickRow(list(genres, R.id.list_fragment), 1);
		GenredetailsRBFActivity rock = startedScreen(genres, GenredetailsRBFActivity.class);
		assertEquals("Alpha Gamma", rows(rock.m_genresongsAdapter, "title"));
		assertEquals("First Second", rows(rock.m_genrealbumsAdapter, "album"));
		clickRow(rock.getGenresongFragmentRef().getListView(), 1);
		// As with albums, a tap queues all of the genre's songs and plays the tapped one.
		assertArrayEquals(new long[] { m_songs[0], m_songs[2] }, service().getQueue());
		assertEquals("Gamma", service().getTrackName());
	}

	@Test
	public void anEmptyGenreOpensWithEmptyLists() throws Exception
	{
		// A genre with no songs sorts first and opens with both detail lists empty.
		addGenre("Blues");
		GenresRBFActivity genres = openFromMainMenu(4, GenresRBFActivity.class);
		assertEquals("Blues Jazz Rock", rows(genres.m_genresAdapter, "name"));
		clickRow(list(genres, R.id.list_fragment), 0);
		GenredetailsRBFActivity blues = startedScreen(genres, GenredetailsRBFActivity.class);
		assertEquals("", rows(blues.m_genresongsAdapter, "title"));
		assertEquals("", rows(blues.m_genrealbumsAdapter, "album"));
	}

	@Test
	public void composersComeFromTheLibraryAndOpenTheirSongs() throws Exception
	{
		ComposersRBFActivity composers = openFromMainMenu(5, ComposersRBFActivity.class);
		// Composer rows are read by ComposersTable's column name rather than a plain string key
		// like the other screens.
		assertEquals("Carl Dora", rows(composers.m_composersAdapter, ComposersTable.COLUMN_COMPOSERNAME));
		clickRow(list(composers, R.id.composers_list_fragment), 0);
		ComposersongsRBFActivity carl = startedScreen(composers, ComposersongsRBFActivity.class);
		assertEquals("Alpha Beta", rows(carl.m_composersongsAdapter, "title"));
		clickRow(carl.getFragmentRef().getListView(), 1);
		assertArrayEquals(new long[] { m_songs[0], m_songs[1] }, service().getQueue());
		assertEquals("Beta", service().getTrackName());
	}

	@Test
	public void fastScrollFindsTheSectionsInBothSortDirections() throws Exception
	{
		SongsRBFActivity songs = openFromMainMenu(1, SongsRBFActivity.class);
		// A to Z: " 0123456789ABC..."
		SimpleSongsAdapter adapter = songs.m_songsAdapter;
		// In the ascending sections the space is at 0, the digits at 1 to 10 and A at 11, so B is
		// 12 and C is 13; row 1, Beta, maps to B.
		assertEquals("B", adapter.getSections()[adapter.getSectionForPosition(1)]);
		assertEquals(2, adapter.getPositionForSection(13));	// C: none, so Gamma, the first row after it
		songs.m_rlSortOrder.performClick();
		pickInDialog(1);	// Z to A: " ZYX...A9876543210"
		assertEquals("Gamma Beta Alpha", rows(adapter, "title"));
		// In the descending sections the space is at 0 and Z at 1, so each letter sits at 1 + (Z −
		// letter): B at 25 and A at 26. Rows 0 and 2, Gamma and Alpha, map to G and A.
		assertEquals("G", adapter.getSections()[adapter.getSectionForPosition(0)]);
		assertEquals("A", adapter.getSections()[adapter.getSectionForPosition(2)]);
		assertEquals(1, adapter.getPositionForSection(25));	// B
	}
}
