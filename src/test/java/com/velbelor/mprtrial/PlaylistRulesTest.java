/*
 * Each test starts with songs A to D placed both in the now-playing list and in a playlist named
 * Mix, then brings up the main screen. The tests drive the screens and then read results back from
 * the media store through MusicUtils, not only from the adapters. This way a screen that shows the
 * right rows but stores the wrong ones still fails.
 */
package com.velbelor.mprtrial;

import static com.velbelor.mprtrial.PlaylistTestSupport.*;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the playlist jobs rest on: rows keep their places after removals (play orders keep
 * gaps), a playlist name must not be empty, and a new playlist's songs go to the playlist found
 * under its name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class PlaylistRulesTest
{
	private MainActivity m_main;

	@Before
	public void setUp()
	{
		long[] songs = addSongs("A", "B", "C", "D");
		setNowPlaying(songs);
		MusicUtils.addPlaylist(app(), "Mix");
		MusicUtils.addToPlaylist(app(), MusicUtils.getAllSongs(app()), MusicUtils.getPlaylistIdByName(app(), "Mix"));
		m_main = startMainActivity();
	}

	@Test
	public void movesAfterARemovalTakeTheRowsShown()
	{
		eventually(() -> playlistRow(m_main, "Mix"));
		// The edit button starts the playlist songs screen; startNext fails unless the started
		// intent names PlaylistsongsRBFActivity.
		playlistRow(m_main, "Mix").findViewById(R.id.rlPlaylistItemEdit).performClick();
		final PlaylistsongsRBFActivity screen = startNext(m_main, PlaylistsongsRBFActivity.class);
		final DragSortListView list = (DragSortListView) ((PlaylistsongListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.playlistsongs_list_fragment)).getListView();
		eventually(() -> assertEquals(4, list.getCount()));
		// Removing B leaves its play order unused, so rows A, C and D no longer have consecutive
		// play orders.
		list.removeItem(1);
		idleFor(1000);
		eventually(() -> assertEquals("A C D", shown(screen.m_playlistsongsAdapter, MediaStore.Audio.Playlists.Members.TITLE)));
		// Position 2 is the third row shown (D), moved to the top to give D A C. After the gap,
		// the shown position and the play order no longer match, and the test expects the shown
		// rows to be the ones that move.
		list.moveItem(2, 0);
		eventually(() -> assertEquals("D A C", shown(screen.m_playlistsongsAdapter, MediaStore.Audio.Playlists.Members.TITLE)));
		// a swipe set to move the song to the top
		((MusicPlayerRemix) screen.getApplication()).m_prefs.edit().putInt("playlistSwipeRightAction", 1).commit();
		list.removeItem(2);
		idleFor(1000);
		eventually(() -> assertEquals("C D A", shown(screen.m_playlistsongsAdapter, MediaStore.Audio.Playlists.Members.TITLE)));
		// Reads the stored play order, so the media store must hold C D A, not only the adapter.
		assertEquals("C D A", playlistSongs("Mix"));
	}

	@Test
	public void anEmptyNameMakesNoPlaylist()
	{
		m_main.findViewById(R.id.txtPlaylist_New).performClick();
		idle();
		// The name field is left empty when the positive button is pressed.
		latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(app().getString(R.string.create_playlist_ERROR_noname), ShadowToast.getTextOfLatestToast());
		// Mix is still the only playlist listed, so no playlist was made under the empty name.
		assertEquals("Mix", shown(m_main.m_playlistsAdapter, MediaStore.Audio.Playlists.NAME));
	}

	@Test
	public void aNewPlaylistUnderANameThatExistsFillsThePlaylistOfThatName() throws Exception
	{
		long mix = MusicUtils.getPlaylistIdByName(app(), "Mix");
		// Option 2 opens the add-to-playlist dialog, whose row 0 asks for a new playlist's name.
		playingSongOption(m_main, 2);
		tapRow((ListView) latestDialog().findViewById(R.id.lvPlaylistDialog), 0);
		AlertDialog name = latestDialog();
		((EditText) name.findViewById(R.id.etPlaylistName)).setText("Mix");
		name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Typing the existing name Mix appends the playing song A to that playlist's A B C D
		// instead of making a second playlist.
		assertEquals("A B C D A", titles(MusicUtils.getSongListForPlaylist(app(), mix, MediaStore.Audio.Playlists.Members.PLAY_ORDER)));
	}
}
