/*
 * Checks that a bookmark saved during playback puts a mark on the seek bar and adds a row under
 * the last-position row, and that picking that row seeks back to it. A main screen created
 * afterwards must show the bookmarks saved earlier.
 */
package com.velbelor.mprtrial;

import static com.velbelor.mprtrial.FavesTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class BookmarkTest
{
	@Before
	public void setUp() throws Exception
	{
		FavesTestSupport.setUp();
	}

	@Test
	public void aBookmarkSavedWhilePlayingIsMarkedOnTheSeekBarAndTheServiceJumpsBackToIt() throws Exception
	{
		MainActivity main = startPlaying(addSong("Anthem", "Blue", "Ann", 1));
		bookmarkAt(main, 30000);
		// a mark a sixth of the way along the seek bar
		RelativeLayout marks = (RelativeLayout) main.findViewById(R.id.rlBookmarkIndicators);
		assertEquals(1, marks.getChildCount());
		// The mark's left padding is its share of the layout width less 4; with the mark a sixth
		// of the way along, a 600-pixel width gives 600 / 6 - 4 = 96.
		assertEquals(marks.getWidth() / 6 - 4, marks.getChildAt(0).getPaddingLeft());
		// "View bookmarks" of the more options lists it under the last position; picking it seeks there
		m_service.seek(100000);
		idle();
		ListView bookmarks = viewBookmarks(main);
		// The resume row for the 100 s position, then the 0:30 bookmark.
		assertEquals(2, bookmarks.getCount());
		assertEquals("0:30", text(bookmarks.getAdapter().getView(1, null, bookmarks), R.id.txtBookmarkTitle));
		pick(1);
		long position = m_service.position(false);
		assertTrue("position " + position, position >= 30000 && position < 31000);
	}

	@Test
	public void aScreenStartedLaterListsTheBookmarksSavedBefore() throws Exception
	{
		MainActivity main = startPlaying(addSong("Anthem", "Blue", "Ann", 1));
		bookmarkAt(main, 30000);
		bookmarkAt(main, 60000);
		// This screen is built after both saves, so its two marks and three rows must come from
		// bookmarks loaded at start.
		MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		assertEquals(2, ((RelativeLayout) later.findViewById(R.id.rlBookmarkIndicators)).getChildCount());
		assertEquals(3, viewBookmarks(later).getCount());
		// Row 2 is the 60 s bookmark.
		pick(2);
		long position = m_service.position(false);
		assertTrue("position " + position, position >= 60000 && position < 61000);
	}
}
