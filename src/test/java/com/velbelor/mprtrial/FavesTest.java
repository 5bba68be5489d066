/*
 * A Robolectric test of the whole faves path. With two songs playing from the first, the preset
 * dialog saves the song. The quick menu's faves list shows it with the subtitle "artist - album".
 * After the service moves to the next song, a tap on the row replaces the queue with that song
 * alone and plays it.
 */
package com.velbelor.mprtrial;

import static com.velbelor.mprtrial.FavesTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class FavesTest
{
	@Before
	public void setUp() throws Exception
	{
		FavesTestSupport.setUp();
	}

	@Test
	public void thePlayingSongSavedAsAFaveIsListedInTheQuickMenuAndPlaysFromThere() throws Exception
	{
		SongInfo anthem = addSong("Anthem", "Blue", "Ann", 1);
		MainActivity main = startPlaying(anthem, addSong("Ballad", "Blue", "Ann", 2));
		// the "Add to faves" preset offers the song, its album and its artist
		main.findViewById(R.id.rlPresetOption).performClick();
		idle();
		assertEquals(3, dialog().getListView().getCount());
		pick(0);
		ListView faves = favesList(main);
		assertEquals(1, faves.getCount());
		// The row is built from the adapter, so its text can be read without the list being laid
		// out.
		View row = faves.getAdapter().getView(0, null, faves);
		assertEquals("Anthem", text(row, R.id.faveTitle));
		assertEquals("Ann - Blue", text(row, R.id.faveSubtitle));
		// with the next song playing, a tap on the fave plays it alone
		m_service.next();
		faves.performItemClick(row, 0, 0);
		idle();
		assertArrayEquals(new long[] { anthem.songId }, m_service.getQueue());
		assertTrue(m_service.isPlaying());
	}
}
