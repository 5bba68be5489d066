/*
 * Checks bookmark edge cases while two one-song albums play. A position bookmarked twice is stored
 * and marked twice. A bookmark beyond the song's end lets the next song start. Deleting a bookmark
 * removes its row, its stored entry and its seek bar mark, and the row left behind still seeks to
 * its own position. The last position is offered first. The bookmarks screen lists only bookmarked
 * songs, sorts them both ways, plays from a bookmark and switches to a grid.
 */
package com.velbelor.mprtrial;

import static com.velbelor.mprtrial.FavesTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class BookmarkRulesTest
{
	private SongInfo m_anthem, m_ballad;
	private MainActivity m_main;
	private RelativeLayout m_marks;

	@Before
	public void setUp() throws Exception
	{
		FavesTestSupport.setUp();
		m_anthem = addSong("Anthem", "Blue", "Ann", 1);
		m_ballad = addSong("Ballad", "Red", "Bob", 1);
		m_main = startPlaying(m_anthem, m_ballad);
		m_marks = (RelativeLayout) m_main.findViewById(R.id.rlBookmarkIndicators);
	}

	@Test
	public void aBookmarkSavedTwiceIsKeptAndMarkedTwice() throws Exception
	{
		bookmarkAt(m_main, 30000);
		bookmarkAt(m_main, 30000);
		assertEquals(2, count(BookmarksContentProvider.CONTENT_URI));
		assertEquals(2, m_marks.getChildCount());
		// Three rows: the resume-last-position row at index 0, then the two duplicate bookmarks.
		assertEquals(3, viewBookmarks(m_main).getCount());
	}

	@Test
	public void aBookmarkPastTheSongsEndPlaysToTheEndAndTheNextSongFollows() throws Exception
	{
		// a bookmark kept from a longer version of the song
		m_main.saveBookmark(m_main, "Anthem", "Blue", "Ann", 500000);
		// Row 1 is the only bookmark; 500000 ms is past Anthem's end, so playing it finishes
		// Anthem, and the service goes on playing Ballad.
		idle();
		viewBookmarks(m_main);
		pick(1);
		assertEquals(m_ballad.songId, m_service.getAudioId());
		assertTrue(m_service.isPlaying());
	}

	@Test
	public void deletingABookmarkTakesItsRowAndItsMarkAwayAndTheRowsLeftJumpToTheirOwn() throws Exception
	{
		bookmarkAt(m_main, 30000);
		bookmarkAt(m_main, 60000);
		ListView bookmarks = viewBookmarks(m_main);
		// Row 1 is the 0:30 bookmark under the resume row; its delete control is clicked on a
		// freshly built row view.
		bookmarks.getAdapter().getView(1, null, bookmarks).findViewById(R.id.rlBookmarkItemDelete).performClick();
		idle();
		assertEquals(2, bookmarks.getCount());
		// After the delete, the 1:00 bookmark has moved up into row 1.
		assertEquals("1:00", text(bookmarks.getAdapter().getView(1, null, bookmarks), R.id.txtBookmarkTitle));
		assertEquals(1, count(BookmarksContentProvider.CONTENT_URI));
		assertEquals(1, m_main.m_bookmarkSongPositions.length);
		// Dropping the milliseconds lets a saved value a little past the minute pass, for example
		// 60437 / 1000 * 1000 = 60000.
		assertEquals(60000, m_main.m_bookmarkSongPositions[0] / 1000 * 1000);
		assertEquals(1, m_marks.getChildCount());
		// the row left in its place jumps to its own bookmark
		pick(1);
		long position = m_service.position(false);
		// The position is accepted anywhere in the second after the target, allowing for playback
		// between the seek and the read.
		assertTrue("position " + position, position >= 60000 && position < 61000);
	}

	@Test
	public void theLastPositionOfASongIsOfferedFirst() throws Exception
	{
		// Seeking to 45 s and then leaving the song and coming back is what the resume row later
		// shows as Anthem's last position.
		m_service.seek(45000);
		idle();
		m_service.next();
		m_service.prev();
		idle();
		ListView bookmarks = viewBookmarks(m_main);
		assertEquals("Resume last position (0:45)", text(bookmarks.getAdapter().getView(0, null, bookmarks), R.id.txtBookmarkTitle));
		pick(0);
		long position = m_service.position(false);
		assertTrue("position " + position, position >= 45000 && position < 46000);
	}

	@Test
	public void theBookmarksScreenListsTheBookmarkedSongsSortedAndPlaysOneFromItsBookmark() throws Exception
	{
		bookmarkAt(m_main, 30000);
		m_service.next();
		bookmarkAt(m_main, 10000);
		play(m_main, addSong("Coda", "Green", "Cy", 1));
		// the main menu's bookmarks row opens the bookmarks screen
		ListView menu = (ListView) m_main.findViewById(R.id.lvMainMenu);
		// The bookmarks row is found by its cmdMainMenuItem value, not by position;
		// Integer.valueOf(6).equals is false for rows whose value is null.
		for (int i = 0; i < menu.getCount(); i++)
			if (Integer.valueOf(6).equals(((Map<?, ?>) menu.getItemAtPosition(i)).get("cmdMainMenuItem")))
				menu.performItemClick(null, i, i);
		Intent intent = shadowOf(m_main).getNextStartedActivity();
		BookmarksRBFActivity screen = Robolectric.buildActivity(BookmarksRBFActivity.class, intent).setup().get();
		idle();
		ListView songs = ((BookmarkListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_bookmarkslist)).getListView();
		// Coda is playing but has no bookmark, so only the two bookmarked songs are listed.
		assertEquals("Anthem Ballad", text(songs.getChildAt(0), R.id.txtSongNameItem) + " " + text(songs.getChildAt(1), R.id.txtSongNameItem));
		// Z to A
		screen.findViewById(R.id.sort_order_layout).performClick();
		idle();
		pick(1);
		assertEquals("Ballad Anthem", text(songs.getChildAt(0), R.id.txtSongNameItem) + " " + text(songs.getChildAt(1), R.id.txtSongNameItem));
		// a song's bookmarks, one of which plays the song from there
		songs.performItemClick(songs.getChildAt(1), 1, 1);
		// After the Z to A sort, row 1 is Anthem; row 0 of its bookmark list is its 30 s bookmark.
		idle();
		pick(0);
		assertEquals(m_anthem.songId, m_service.getAudioId());
		long position = m_service.position(false);
		assertTrue("position " + position, position >= 30000 && position < 31000);
		// the grid view
		screen.findViewById(R.id.display_view_layout).performClick();
		idle();
		pick(1);
		GridView grid = (GridView) screen.findViewById(R.id.gvBookmarksList);
		assertEquals(View.VISIBLE, grid.getVisibility());
		// One cell for each bookmarked song.
		assertEquals(2, grid.getCount());
	}
}
