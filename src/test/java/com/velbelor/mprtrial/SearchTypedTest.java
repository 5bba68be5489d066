/*
 * Covers the typed ways through the search. A query submitted from the main screen's dialog goes
 * through SearchActivity to the results screen and on to a tapped song. The other tests cover a
 * query that matches nothing, a picked suggestion for an album or a song, and a song handed
 * straight to the now-playing screen. setUp builds a library where "blue" matches one song's title
 * and another song's album, so one query puts exactly one item in both the songs list and the
 * albums list. Each step builds the next screen from the intent the previous one started, so the
 * tests rely on SearchTestSupport running them in that order.
 */
package com.velbelor.mprtrial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class, SearchTestSupport.class})
public class SearchTypedTest
{
	// A proxy to the bound service, read after a song is chosen to check the queue and the current
	// track.
	private IMediaService m_service;
	private long m_blueMoon;

	@Before
	public void setUp()
	{
		m_service = SearchTestSupport.setUpLibrary();
		m_blueMoon = SearchTestSupport.addSong("Blue Moon", "Night", "Ann");
		// The album "Blue Days" is what gives the albums list one item for "blue", while the songs
		// list still holds only Blue Moon.
		SearchTestSupport.addSong("Red Sun", "Blue Days", "Bob");
	}

	@Test
	public void aTypedQueryListsWhatMatchesAndPlaysThePickedSong() throws Exception
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SearchView dialog = SearchTestSupport.searchFromMainActivity(main);
		// Passing true submits the query as a typed and submitted one, and the dialog starts
		// ACTION_SEARCH from main.
		dialog.setQuery("blue", true);
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEARCH, search.getAction());
		SearchresultsRBFActivity results = SearchTestSupport.showResults(SearchTestSupport.runSearchActivity(search));

		assertEquals("'Blue' songs", results.m_tvTitle.getText().toString());
		assertEquals(1, results.m_searchSongsAdapter.getCount());
		assertEquals(1, results.m_searchAlbumsAdapter.getCount());
		ListView songs = results.m_songListFragment.getListView();
		// Robolectric does no layout, so the list has no child views until populateItems makes
		// them; without it getChildAt(0) would find nothing.
		shadowOf(songs).populateItems();
		assertEquals("Blue Moon", ((TextView) songs.getChildAt(0).findViewById(R.id.txtSongNameItem)).getText().toString());
		shadowOf(songs).performItemClick(0);
		// The tapped song reaches the service only after the queued work has run.
		SearchTestSupport.idle();
		assertArrayEquals(new long[] { m_blueMoon }, m_service.getQueue());
		assertEquals(m_blueMoon, m_service.getAudioId());
	}

	@Test
	public void aQueryMatchingNothingShowsTheEmptyLists()
	{
		// The ACTION_SEARCH intent is built directly; "zzz" matches no title, album or artist.
		SearchresultsRBFActivity results = SearchTestSupport.showResults(SearchTestSupport.runSearchActivity(
				new Intent(Intent.ACTION_SEARCH).setClass(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra(SearchManager.QUERY, "zzz")));

		// all five lists came back empty: the tabs give way to the no-results text
		assertEquals(View.INVISIBLE, results.mResultsTabHost.getVisibility());
		// With every list empty, the no-results text shows in place of the tabs.
		assertEquals(View.VISIBLE, results.m_tvNoSearchResults.getVisibility());
		// The title is the query with a capital first letter, quoted, followed by the no-results
		// string: 'Zzz' plus that text.
		assertEquals("'Zzz' " + results.getString(R.string.search_no_results), results.m_tvTitle.getText().toString());
		assertEquals(0, results.m_searchSongsAdapter.getCount());
	}

	@Test
	public void aPickedSuggestionOpensItsAlbumOrPlaysItsSong() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		// The album id is given by the provider, so it is read back from the song's row, and the
		// cursor is then closed.
		Cursor song = MusicUtils.getSongDataById(app, m_blueMoon);
		song.moveToFirst();
		long albumId = song.getLong(song.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
		song.close();

		// a picked suggestion of the media library: its item's uri, and its name as the query
		Intent album = SearchTestSupport.runSearchActivity(new Intent("com.velbelor.mprtrial.SEARCHSELECTED", Uri.parse("content://media/external/audio/albums/" + albumId))
				.setClass(app, SearchActivity.class).putExtra(SearchManager.QUERY, "Night"));
		// An albums uri makes SearchActivity open AlbumsongsRBFActivity with the album's id, name
		// and artist instead of playing anything.
		assertEquals(AlbumsongsRBFActivity.class.getName(), album.getComponent().getClassName());
		assertEquals(albumId, album.getLongExtra("albumId", -1));
		assertEquals("Night", album.getStringExtra("albumName"));
		assertEquals("Ann", album.getStringExtra("artistName"));

		// A media uri plays the song at once; the activity it starts, if any, is ignored and the
		// service is checked directly.
		SearchTestSupport.runSearchActivity(new Intent("com.velbelor.mprtrial.SEARCHSELECTED", Uri.parse("content://media/external/audio/media/" + m_blueMoon))
				.setClass(app, SearchActivity.class).putExtra(SearchManager.QUERY, "Blue Moon"));
		assertArrayEquals(new long[] { m_blueMoon }, m_service.getQueue());
		assertEquals(m_blueMoon, m_service.getAudioId());
	}

	@Test
	public void aSongPickedForTheNowPlayingScreenPlaysAtOnce() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		Uri song = Uri.parse("content://media/external/audio/media/" + m_blueMoon);
		// addSong registered media info only for the file path, so the content uri is registered
		// as well, letting the player open the song from either source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, song), new ShadowMediaPlayer.MediaInfo(60000, 0));
		// a song that the search picked, handed to the now playing screen
		Robolectric.buildActivity(MainActivity.class, new Intent("com.velbelor.mprtrial.SEARCHSELECTED", song)
				.setClass(app, MainActivity.class).putExtra("itemType", "Song")).setup();
		// Playback starts from posted work, so the queue and isPlaying are read only after idling.
		SearchTestSupport.idle();
		assertArrayEquals(new long[] { m_blueMoon }, m_service.getQueue());
		assertTrue(m_service.isPlaying());
	}
}
