/*
 * Robolectric tests of the song list's per-row options, of the browse screens on an empty library,
 * and of an album screen whose song is deleted from the media store while it is open. Each test
 * runs through BrowseTestSupport: setUp registers the media store provider and clears the service,
 * the first openFromMainMenu starts the playback service, and each later screen is built from the
 * intent its parent started. Checks read the service's queue and the adapters' cursors after idle
 * has drained the main looper and the background pools.
 */
package com.velbelor.mprtrial;

import static com.velbelor.mprtrial.BrowseTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** A song's options, an empty library and songs that leave the library. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class BrowseLibraryTest
{
	// Runs before each test, so every test gets a fresh provider and no service, and its first
	// openFromMainMenu starts a new one.
	@Before
	public void setUp()
	{
		BrowseTestSupport.setUp();
	}

	// Builds the row's view afresh from the adapter with the song list as parent, taps its options
	// button, then picks the item at that position in the dialog that opens.
	private static void songOption(SongsRBFActivity songs, int row, int option)
	{
		songs.m_songsAdapter.getView(row, null, list(songs, R.id.songs_list_fragment)).findViewById(R.id.rlSongItemOptions).performClick();
		pickInDialog(option);
	}

	@Test
	public void songOptionsQueueAddToAPlaylistShowTagsAndWikiAndDelete() throws Exception
	{
		long[] ids = addLibrary();
		MusicUtils.addPlaylist(m_app, "Mix");
		SongsRBFActivity songs = openFromMainMenu(1, SongsRBFActivity.class);
		// The tap leaves Alpha alone in the queue, which is why playing Gamma next gives Alpha
		// then Gamma.
		clickRow(list(songs, R.id.songs_list_fragment), 0);
		songOption(songs, 2, 0);	// play Gamma next
		assertArrayEquals(new long[] { ids[0], ids[2] }, service().getQueue());

		songOption(songs, 2, 1);	// add Gamma to a playlist: the first row makes a new one, then come the playlists
		ListView playlists = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvPlaylistDialog);
		// Mix is the only playlist, so position 1 picks it.
		playlists.performItemClick(null, 1, 1);
		idle();
		long mix = MusicUtils.getPlaylistIdByName(m_app, "Mix");
		assertEquals("Gamma", MusicUtils.getSongListForPlaylist(m_app, mix, MediaStore.Audio.Playlists.Members.PLAY_ORDER)[0].songName);

		songOption(songs, 2, 11);	// tags
		assertTrue(((DialogFragment) songs.getSupportFragmentManager().findFragmentByTag("dialogfragment_musictags")).getDialog().isShowing());

		songOption(songs, 2, 9);	// the song's wiki page
		SongWikiFragment wiki = (SongWikiFragment) ((DialogFragment) songs.getSupportFragmentManager().findFragmentByTag("dialogfragment_songwiki"))
				.getChildFragmentManager().getFragments().get(0);
		// The search joins artist and title, with the space sent as a plus.
		assertEquals("http://en.wikipedia.org/wiki/Special:Search?search=Bob+Gamma", shadowOf(wiki.m_webWiki).getLastLoadedUrl());

		songOption(songs, 2, 12);	// delete, once confirmed
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idle runs until the main looper and background pools settle, so the checks below see the
		// deletion handled.
		idle();
		assertEquals("Alpha Beta", rows(songs.m_songsAdapter, "title"));
		// Deleting Gamma also drops it from the queue, and its path lookup then gives null.
		assertArrayEquals(new long[] { ids[0] }, service().getQueue());
		assertEquals(null, MusicUtils.getSongPathById(m_app, ids[2]));
	}

	@Test
	public void anEmptyLibraryListsNothingAndPlaysNothing() throws Exception
	{
		SongsRBFActivity songs = openFromMainMenu(1, SongsRBFActivity.class);
		assertEquals(0, songs.m_songsAdapter.getCount());
		// With no rows, neither button may queue or start anything.
		songs.m_rlPlayAll.performClick();
		songs.m_rlShuffleAll.performClick();
		idle();
		assertEquals(0, service().getQueue().length);
		assertFalse(service().isPlaying());
		assertEquals(0, openFromMainMenu(2, AlbumsRBFActivity.class).m_albumsAdapter.getCount());
		assertEquals(0, openFromMainMenu(3, ArtistsRBFActivity.class).m_artistsAdapter.getCount());
		assertEquals(0, openFromMainMenu(5, ComposersRBFActivity.class).m_composersAdapter.getCount());
	}

	@Test
	public void aSongThatLeavesTheLibraryLeavesTheListsShown() throws Exception
	{
		long[] ids = addLibrary();
		AlbumsRBFActivity albums = openFromMainMenu(2, AlbumsRBFActivity.class);
		clickRow(list(albums, R.id.albumsListFragment), 0);
		AlbumsongsRBFActivity first = startedScreen(albums, AlbumsongsRBFActivity.class);
		// Beta is deleted through the content resolver directly, while album First's screen is
		// open.
		m_app.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID + " = ?",
				new String[] { String.valueOf(ids[1]) });
		idle();
		assertEquals("Alpha", rows(first.m_albumsongsAdapter, "title"));
		// Row 0 is now Alpha, and tapping it queues Alpha alone.
		clickRow(first.getFragmentRef().getListView(), 0);
		assertArrayEquals(new long[] { ids[0] }, service().getQueue());
		assertEquals("Alpha", service().getTrackName());
	}
}
