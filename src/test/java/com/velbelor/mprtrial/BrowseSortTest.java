/*
 * Robolectric tests of the sort dialogs on the library and detail screens and of the fast scroll
 * sections that follow a sort. Most sorts go through sortBy, which taps the screen's sort button
 * and picks a numbered item of the dialog, after which the adapter's cursor is read back row by
 * row into a space-separated string. setUp adds the three-song library before any screen opens, so
 * every list here holds the same songs, albums, artists, genres and composers.
 */
package com.velbelor.mprtrial;

import static com.velbelor.mprtrial.BrowseTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Calendar;

/** The sort options of the browse screens, and the fast scroll sections that follow them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class BrowseSortTest
{
	@Before
	public void setUp()
	{
		BrowseTestSupport.setUp();
		addLibrary();
	}

	@Test
	public void libraryListsFollowTheSortPickedAndKeepIt() throws Exception
	{
		SongsRBFActivity songs = openFromMainMenu(1, SongsRBFActivity.class);
		// Each expected order sits at its option's index; option 2 orders by year newest first,
		// Gamma 2005, Alpha 2001, Beta 1999, and option 3 oldest first.
		String[] songOrders = { "Alpha Beta Gamma", "Gamma Beta Alpha", "Gamma Alpha Beta", "Beta Alpha Gamma" };
		// Every pick differs from the one before, and the last, option 1, differs from option 0,
		// so reopening the screen shows whether the pick was kept.
		for (int option : new int[] { 2, 3, 0, 1 })
		{
			sortBy(songs, option);
			assertEquals(songOrders[option], rows(songs.m_songsAdapter, "title"));
		}
		// the screen opens in the order picked last
		assertEquals(songOrders[1], rows(openFromMainMenu(1, SongsRBFActivity.class).m_songsAdapter, "title"));

		AlbumsRBFActivity albums = openFromMainMenu(2, AlbumsRBFActivity.class);
		String[] albumOrders = { "First Second", "Second First", "Second First", "First Second" };
		// In each loop below the picks alternate the two-item order, so no pick can pass by
		// leaving the previous order in place.
		for (int option : new int[] { 1, 3, 2, 0 })
		{
			sortBy(albums, option);
			assertEquals(albumOrders[option], rows(albums.m_albumsAdapter, "album"));
		}

		ArtistsRBFActivity artists = openFromMainMenu(3, ArtistsRBFActivity.class);
		// Option 2 puts most songs first, Ann with 2 before Bob with 1, and option 3 fewest first.
		String[] artistOrders = { "Ann Bob", "Bob Ann", "Ann Bob", "Bob Ann" };
		for (int option : new int[] { 1, 2, 3, 0 })
		{
			sortBy(artists, option);
			assertEquals(artistOrders[option], rows(artists.m_artistsAdapter, "artist"));
		}

		GenresRBFActivity genres = openFromMainMenu(4, GenresRBFActivity.class);
		// Only option 1 is checked for genres and composers; it reverses the name order that rows
		// 0 and 1 have elsewhere in these tests.
		sortBy(genres, 1);
		assertEquals("Rock Jazz", rows(genres.m_genresAdapter, "name"));

		ComposersRBFActivity composers = openFromMainMenu(5, ComposersRBFActivity.class);
		sortBy(composers, 1);
		assertEquals("Dora Carl", rows(composers.m_composersAdapter, ComposersTable.COLUMN_COMPOSERNAME));
	}

	@Test
	public void aSortDialogOpenWhileTheScreenIsRebuiltComesBackAndSorts() throws Exception
	{
		// The main menu only supplies the intent; a second songs screen is built from it under a
		// controller that can recreate it.
		Intent intent = openFromMainMenu(1, SongsRBFActivity.class).getIntent();
		ActivityController<SongsRBFActivity> songs = Robolectric.buildActivity(SongsRBFActivity.class, intent).setup();
		idle();
		songs.get().m_rlSortOrder.performClick();
		idle();
		// Recreated while the sort dialog is open, the screen must bring the dialog back; the pick
		// goes to the latest dialog and the rows are read from the rebuilt instance.
		songs.recreate();
		pickInDialog(1);
		assertEquals("Gamma Beta Alpha", rows(songs.get().m_songsAdapter, "title"));
	}

	@Test
	public void detailListsFollowTheSortPicked() throws Exception
	{
		AlbumsRBFActivity albums = openFromMainMenu(2, AlbumsRBFActivity.class);
		clickRow(list(albums, R.id.albumsListFragment), 0);
		AlbumsongsRBFActivity first = startedScreen(albums, AlbumsongsRBFActivity.class);
		// Option 0 here is track order, Beta track 1 before Alpha track 2.
		String[] albumsongOrders = { "Beta Alpha", "Alpha Beta", "Alpha Beta", "Beta Alpha" };
		for (int option : new int[] { 1, 3, 2, 0 })
		{
			sortBy(first, option);
			assertEquals(albumsongOrders[option], rows(first.m_albumsongsAdapter, "title"));
		}

		ArtistsRBFActivity artists = openFromMainMenu(3, ArtistsRBFActivity.class);
		clickRow(list(artists, R.id.artist_list), 0);
		ArtistdetailsRBFActivity ann = startedScreen(artists, ArtistdetailsRBFActivity.class);
		String[] artistsongOrders = { "Alpha Beta", "Beta Alpha", "Alpha Beta", "Beta Alpha" };
		for (int option : new int[] { 1, 2, 3, 0 })
		{
			sortBy(ann, option);
			assertEquals(artistsongOrders[option], rows(ann.m_artistsongsAdapter, "title"));
		}

		GenresRBFActivity genres = openFromMainMenu(4, GenresRBFActivity.class);
		clickRow(list(genres, R.id.list_fragment), 1);
		GenredetailsRBFActivity rock = startedScreen(genres, GenredetailsRBFActivity.class);
		String[] genresongOrders = { "Alpha Gamma", "Gamma Alpha", "Gamma Alpha", "Alpha Gamma" };
		for (int option : new int[] { 1, 3, 2, 0 })
		{
			sortBy(rock, option);
			assertEquals(genresongOrders[option], rows(rock.m_genresongsAdapter, "title"));
		}
		// the sort button sorts the list of the tab shown
		((TabHost) rock.findViewById(R.id.detailstabhost)).setCurrentTab(1);
		// Idle lets the tab switch settle before the sort button is tapped, which must now act on
		// the albums tab.
		idle();
		String[] genrealbumOrders = { "First Second", "Second First", "Second First", "First Second" };
		for (int option : new int[] { 1, 3, 2, 0 })
		{
			sortBy(rock, option);
			assertEquals(genrealbumOrders[option], rows(rock.m_genrealbumsAdapter, "album"));
		}
		// The songs tab keeps the order of its last pick, option 0, so sorting the albums tab left
		// it alone.
		assertEquals("Alpha Gamma", rows(rock.m_genresongsAdapter, "title"));

		ComposersRBFActivity composers = openFromMainMenu(5, ComposersRBFActivity.class);
		clickRow(list(composers, R.id.composers_list_fragment), 0);
		ComposersongsRBFActivity carl = startedScreen(composers, ComposersongsRBFActivity.class);
		String[] composersongOrders = { "Alpha Beta", "Beta Alpha", "Alpha Beta", "Beta Alpha" };
		for (int option : new int[] { 1, 2, 3, 0 })
		{
			sortBy(carl, option);
			assertEquals(composersongOrders[option], rows(carl.m_composersongsAdapter, "title"));
		}
	}

	@Test
	public void yearAndSongCountSectionsFollowBothDirections() throws Exception
	{
		SongsRBFActivity songs = openFromMainMenu(1, SongsRBFActivity.class);
		SimpleSongsAdapter songsAdapter = songs.m_songsAdapter;
		// Section indexes hang on the current year, so expected values are computed from it rather
		// than fixed.
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		sortBy(songs, 2);	// newest first: Gamma 2005, Alpha 2001, Beta 1999; sections from this year down to 1900
		// Position 0 is Gamma, labelled by an apostrophe and the last two digits of 2005.
		assertEquals("'05", songsAdapter.getSections()[songsAdapter.getSectionForPosition(0)]);
		// Beta sits thisYear minus 1999 sections from the first, which is the current year.
		assertEquals(thisYear - 1999, songsAdapter.getSectionForPosition(2));
		assertEquals(1, songsAdapter.getPositionForSection(thisYear - 2001));
		assertEquals(2, songsAdapter.getPositionForSection(thisYear - 2000));	// none, so the next older one
		sortBy(songs, 3);	// oldest first: Beta, Alpha, Gamma; sections from 1900 up
		assertEquals("'99", songsAdapter.getSections()[songsAdapter.getSectionForPosition(0)]);
		// Counting up from 1900, Gamma's section is 2005 minus 1900, which is 105.
		assertEquals(2005 - 1900, songsAdapter.getSectionForPosition(2));
		assertEquals(2, songsAdapter.getPositionForSection(2003 - 1900));	// none, so the next newer one

		ArtistsRBFActivity artists = openFromMainMenu(3, ArtistsRBFActivity.class);
		SimpleArtistsAdapter artistsAdapter = artists.m_artistsAdapter;
		sortBy(artists, 2);	// most songs first: Ann 2, Bob 1; sections "2", " "
		// Ann's two songs label section 0 with 2; Bob's single song is in section 1, which starts
		// at position 1.
		assertEquals("2", artistsAdapter.getSections()[artistsAdapter.getSectionForPosition(0)]);
		assertEquals(1, artistsAdapter.getSectionForPosition(1));
		assertEquals(1, artistsAdapter.getPositionForSection(1));
		sortBy(artists, 3);	// fewest songs first: Bob, Ann; sections " ", "2"
		// Reversed, Bob at position 0 takes section 0 and Ann section 1.
		assertEquals(0, artistsAdapter.getSectionForPosition(0));
		assertEquals("2", artistsAdapter.getSections()[artistsAdapter.getSectionForPosition(1)]);
		assertEquals(1, artistsAdapter.getPositionForSection(1));
	}
}
