/*
 * Each test starts with songs A, B and C, all of them both in the now-playing list and in a
 * playlist named Mix, with the main screen up. Private helpers find a playlist's row by name and
 * open its options, fill in and confirm the latest name dialog, and open Mix's songs screen.
 * Results are checked in four places: the names the playlists adapter shows, the stored play order
 * read through playlistSongs, toast texts, and the service's queue. Lists load off the main
 * thread, so row lookups and adapter checks go through eventually.
 */
package com.velbelor.mprtrial;

import static com.velbelor.mprtrial.PlaylistTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The playlist jobs, each from the main screen's quick menu (the playlists tab) or its controls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class PlaylistsTest
{
	private long[] m_songs;
	private MainActivity m_main;

	@Before
	public void setUp()
	{
		m_songs = addSongs("A", "B", "C");
		setNowPlaying(m_songs);
		MusicUtils.addPlaylist(app(), "Mix");
		MusicUtils.addToPlaylist(app(), MusicUtils.getAllSongs(app()), MusicUtils.getPlaylistIdByName(app(), "Mix"));
		m_main = startMainActivity();
	}

	// Acts on whatever dialog is latest, so it must follow a step that has just opened a playlist
	// name dialog.
	private void typeAndConfirm(String name)
	{
		AlertDialog dialog = latestDialog();
		((EditText) dialog.findViewById(R.id.etPlaylistName)).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	// Waits until the row exists, because the playlists list fills asynchronously. In these tests,
	// option row 2 starts multi-add, 3 renames and 4 deletes.
	private void playlistOption(final String playlist, int row)
	{
		eventually(() -> playlistRow(m_main, playlist));
		playlistRow(m_main, playlist).findViewById(R.id.rlPlaylistItemOptions).performClick();
		idle();
		choose(row);
	}

	private PlaylistsongsRBFActivity openMix()
	{
		eventually(() -> playlistRow(m_main, "Mix"));
		playlistRow(m_main, "Mix").findViewById(R.id.rlPlaylistItemEdit).performClick();
		final PlaylistsongsRBFActivity screen = startNext(m_main, PlaylistsongsRBFActivity.class);
		// Waits until all three songs are shown, so callers can move or remove rows by position
		// straight away.
		eventually(() -> assertEquals(3, screen.m_playlistsongsAdapter.getCount()));
		return screen;
	}

	private static DragSortListView songList(PlaylistsongsRBFActivity screen)
	{
		return (DragSortListView) ((PlaylistsongListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.playlistsongs_list_fragment)).getListView();
	}

	@Test
	public void theNewPlaylistRowCreatesANamedPlaylist()
	{
		m_main.findViewById(R.id.txtPlaylist_New).performClick();
		idle();
		typeAndConfirm("Road");
		// Names come in adapter order, with Road listed after Mix.
		eventually(() -> assertEquals("Mix Road", shown(m_main.m_playlistsAdapter, MediaStore.Audio.Playlists.NAME)));
	}

	@Test
	public void renameOffersTheOldNameAndKeepsTheSongs()
	{
		playlistOption("Mix", 3);
		// Idles 100 ms of looper time, not just pending tasks, before the rename dialog's field is
		// read.
		idleFor(100);
		assertEquals("Mix", ((EditText) latestDialog().findViewById(R.id.etPlaylistName)).getText().toString());
		typeAndConfirm("Night");
		eventually(() -> assertEquals("Night", shown(m_main.m_playlistsAdapter, MediaStore.Audio.Playlists.NAME)));
		// The renamed playlist still holds A B C under its new name.
		assertEquals("A B C", playlistSongs("Night"));
	}

	@Test
	public void deleteAsksFirstThenRemovesThePlaylist()
	{
		playlistOption("Mix", 4);
		// Delete only asks at first; the positive button confirms it.
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// An empty string means the adapter shows no playlist rows at all.
		eventually(() -> assertEquals("", shown(m_main.m_playlistsAdapter, MediaStore.Audio.Playlists.NAME)));
		assertEquals(app().getString(R.string.playlist_delete_msg_success_part2), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theAddToPlaylistOptionOfThePlayingSongAddsIt() throws Exception
	{
		MusicUtils.addPlaylist(app(), "Road");
		playingSongOption(m_main, 2);
		// the first row makes a new playlist, then come the playlists by name
		ListView rows = (ListView) latestDialog().findViewById(R.id.lvPlaylistDialog);
		// The three rows are the new-playlist row, then Mix and Road.
		assertEquals(3, rows.getCount());
		// Row 2 is Road, so the playing song A is added to it.
		tapRow(rows, 2);
		assertEquals("A", playlistSongs("Road"));

		// the screen rebuilt from state read back from a parcel, as after the app was stopped: the dialog comes back with its songs
		playingSongOption(m_main, 2);
		// The saved state is written into a Parcel and read back before the screen is rebuilt, so
		// only state that survives parceling reaches the new activity.
		Bundle saved = new Bundle();
		m_main.onSaveInstanceState(saved);
		Parcel parcel = Parcel.obtain();
		parcel.writeBundle(saved);
		parcel.setDataPosition(0);
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup(parcel.readBundle(getClass().getClassLoader())).get();
		idle();
		// The dialog fragment is found again by tag on the rebuilt screen; tapping Road adds A a
		// second time, giving A A.
		tapRow((ListView) ((DialogFragment) again.getSupportFragmentManager().findFragmentByTag("dialogfragment_playlists")).getDialog().findViewById(R.id.lvPlaylistDialog), 2);
		assertEquals("A A", playlistSongs("Road"));
	}

	@Test
	public void multiAddModeAddsEachSongTappedUntilItsExit()
	{
		MusicUtils.addPlaylist(app(), "Road");
		playlistOption("Road", 2);
		// The intermediary top bar becoming visible shows that multi-add mode is on for Road.
		assertEquals(View.VISIBLE, m_main.findViewById(R.id.topbarIntermediary).getVisibility());
		DragSortListView nowPlaying = (DragSortListView) m_main.findViewById(R.id.fragmentNowPlaying);
		// In this mode, taps on now-playing rows 1 and 2 add B and C to Road.
		tapRow(nowPlaying, 1);
		tapRow(nowPlaying, 2);
		assertEquals("B C", playlistSongs("Road"));
		assertTrue(((TextView) m_main.findViewById(R.id.playlist_multi_add)).getText().toString().contains("Road"));
		m_main.findViewById(R.id.rlPlaylistMultiAddExit).performClick();
		// Exiting resets the multi-add playlist id to -1 and hides the top bar again.
		assertEquals(-1L, ((MusicPlayerRemix) m_main.getApplication()).getPlaylistMultiAddId());
		assertEquals(View.INVISIBLE, m_main.findViewById(R.id.topbarIntermediary).getVisibility());
	}

	@Test
	public void theEditButtonOpensThePlaylistWithItsSongs()
	{
		PlaylistsongsRBFActivity screen = openMix();
		assertEquals("Mix", ((TextView) screen.findViewById(R.id.toolbar_display_title)).getText().toString());
		eventually(() -> assertEquals("A B C", shown(screen.m_playlistsongsAdapter, MediaStore.Audio.Playlists.Members.TITLE)));
	}

	@Test
	public void aDragReordersThePlaylist()
	{
		PlaylistsongsRBFActivity screen = openMix();
		// Moving C from row 2 to the top gives C A B; the store is checked right after idle, and
		// the adapter is checked once it reloads.
		songList(screen).moveItem(2, 0);
		idle();
		assertEquals("C A B", playlistSongs("Mix"));
		eventually(() -> assertEquals("C A B", shown(screen.m_playlistsongsAdapter, MediaStore.Audio.Playlists.Members.TITLE)));
	}

	@Test
	public void aSwipeRemovesTheSong()
	{
		PlaylistsongsRBFActivity screen = openMix();
		songList(screen).removeItem(1);
		idleFor(1000);
		assertEquals("A C", playlistSongs("Mix"));
		eventually(() -> assertEquals("A C", shown(screen.m_playlistsongsAdapter, MediaStore.Audio.Playlists.Members.TITLE)));
		// The swipe also shows the song-deleted toast.
		assertEquals(app().getString(R.string.playlist_song_deleted), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sortAndDisplayOptionsReorderAndSwitchTheView()
	{
		PlaylistsongsRBFActivity screen = openMix();
		screen.findViewById(R.id.sort_order_layout).performClick();
		idle();
		choose(3);  // title descending
		eventually(() -> assertEquals("C B A", shown(screen.m_playlistsongsAdapter, MediaStore.Audio.Playlists.Members.TITLE)));
		// Under a title sort the rows no longer follow play order, and the test expects dragging
		// to be off.
		assertFalse(songList(screen).isDragEnabled());
		screen.findViewById(R.id.display_view_layout).performClick();
		idle();
		choose(1);  // grid
		GridView grid = (GridView) screen.findViewById(R.id.playlistsongs_grid);
		assertEquals(View.VISIBLE, grid.getVisibility());
		// The grid shows the same three songs.
		assertEquals(3, grid.getCount());
	}

	@Test
	public void tappingAPlaylistPlaysIt() throws Exception
	{
		MusicUtils.addPlaylist(app(), "Road");
		long road = MusicUtils.getPlaylistIdByName(app(), "Road");
		// Road gets Mix's songs in title-descending order, C B A.
		MusicUtils.addToPlaylist(app(), MusicUtils.getSongListForPlaylist(app(), MusicUtils.getPlaylistIdByName(app(), "Mix"), "title DESC"), road);
		eventually(() -> playlistRow(m_main, "Road"));
		// Playlists are listed by name, so row 1 is Road; the queue must follow Road's order, and
		// C, its first song, starts playing.
		tapRow(playlistsList(m_main), 1);
		assertArrayEquals(new long[] { m_songs[2], m_songs[1], m_songs[0] }, m_main.mService.getQueue());
		assertTrue(m_main.mService.isPlaying());
		assertEquals("C", m_main.mService.getTrackName());
	}
}
