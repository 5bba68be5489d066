/*
 * Robolectric tests of the controls the browse screens share: the display option that switches
 * lists to grids, wiki tabs, the play, shuffle and queue all buttons, the top bar tap that closes
 * the now playing drawer, row option dialogs, and album art loading. setUp fills the same
 * three-song library before any screen opens, so the playback service started by the first
 * openFromMainMenu sees it. Each test walks from the main menu through list and detail screens
 * with clickRow and startedScreen, then checks the service, the views or the drawer.
 */
package com.velbelor.mprtrial;

import static com.velbelor.mprtrial.BrowseTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

/** The display options, wiki tabs, album art and play buttons of the browse screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class BrowseScreensTest
{
	// Ids from addLibrary, kept so queue checks can name songs by index.
	private long[] m_songs;	// Alpha, Beta, Gamma

	@Before
	public void setUp()
	{
		BrowseTestSupport.setUp();
		m_songs = addLibrary();
	}

	// the display option labelled grid shows the grid, and a tap on it acts as on the list
	private static GridView showGrid(RemixBrowsingFragmentActivity screen, int gridId)
	{
		screen.m_rlDisplayView.performClick();
		pickInDialog("Grid view");
		// Each screen and tab has its own grid id, so the caller names the one the option should
		// reveal.
		GridView grid = (GridView) screen.findViewById(gridId);
		assertEquals(View.VISIBLE, grid.getVisibility());
		return grid;
	}

	@Test
	public void gridViewsShowTheListAndActOnTheTappedItem() throws Exception
	{
		// Rows follow each list's default order, songs Alpha Beta Gamma, albums First Second,
		// artists Ann Bob, genres Jazz Rock, composers Carl Dora, which is how the row numbers
		// below map to the songs and albums checked.
		SongsRBFActivity songs = openFromMainMenu(1, SongsRBFActivity.class);
		clickRow(showGrid(songs, R.id.SongsGridView), 1);
		assertEquals("Beta", service().getTrackName());

		AlbumsRBFActivity albums = openFromMainMenu(2, AlbumsRBFActivity.class);
		clickRow(showGrid(albums, R.id.gvAlbumsList), 1);
		assertEquals("Second", startedScreen(albums, AlbumsongsRBFActivity.class).albumName);

		ArtistsRBFActivity artists = openFromMainMenu(3, ArtistsRBFActivity.class);
		clickRow(list(artists, R.id.artist_list), 0);
		ArtistdetailsRBFActivity ann = startedScreen(artists, ArtistdetailsRBFActivity.class);
		clickRow(showGrid(ann, R.id.artistsongsicongrid), 1);
		assertEquals("Beta", service().getTrackName());
		((TabHost) ann.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// After the tab switch the display option is picked again, and it must reveal the albums
		// tab's grid.
		clickRow(showGrid(ann, R.id.artistalbumsicongrid), 0);
		assertEquals("First", startedScreen(ann, AlbumsongsRBFActivity.class).albumName);

		GenresRBFActivity genres = openFromMainMenu(4, GenresRBFActivity.class);
		clickRow(list(genres, R.id.list_fragment), 1);
		GenredetailsRBFActivity rock = startedScreen(genres, GenredetailsRBFActivity.class);
		// Rock holds Alpha and Gamma, so grid row 1 is Gamma.
		clickRow(showGrid(rock, R.id.gvGenresongDisplayView), 1);
		assertEquals("Gamma", service().getTrackName());
		((TabHost) rock.findViewById(R.id.detailstabhost)).setCurrentTab(1);
		clickRow(showGrid(rock, R.id.gvGenrealbumDisplayView), 1);
		assertEquals("Second", startedScreen(rock, AlbumsongsRBFActivity.class).albumName);

		ComposersRBFActivity composers = openFromMainMenu(5, ComposersRBFActivity.class);
		clickRow(list(composers, R.id.composers_list_fragment), 0);
		ComposersongsRBFActivity carl = startedScreen(composers, ComposersongsRBFActivity.class);
		clickRow(showGrid(carl, R.id.composersongs_grid), 0);
		assertEquals("Alpha", service().getTrackName());
	}

	@Test
	public void wikiTabsLoadTheirPageInTheTabShown() throws Exception
	{
		AlbumsRBFActivity albums = openFromMainMenu(2, AlbumsRBFActivity.class);
		clickRow(list(albums, R.id.albumsListFragment), 0);
		AlbumsongsRBFActivity first = startedScreen(albums, AlbumsongsRBFActivity.class);
		((TabHost) first.findViewById(R.id.detailstabhost)).setCurrentTab(1);
		// Idle after each tab switch runs the work it posted before the WebView's last url is
		// read.
		idle();
		// The album page is on tab 1 and is checked against the screen's own m_wikiHomeUrl, while
		// the genre and artist pages below are on tab 2 and named after the item.
		assertEquals(first.m_wikiHomeUrl, shadowOf((WebView) first.findViewById(R.id.webWiki)).getLastLoadedUrl());

		GenresRBFActivity genres = openFromMainMenu(4, GenresRBFActivity.class);
		clickRow(list(genres, R.id.list_fragment), 1);
		GenredetailsRBFActivity rock = startedScreen(genres, GenredetailsRBFActivity.class);
		((TabHost) rock.findViewById(R.id.detailstabhost)).setCurrentTab(2);
		idle();
		assertEquals("http://en.wikipedia.org/wiki/Rock", shadowOf((WebView) rock.findViewById(R.id.webWiki)).getLastLoadedUrl());

		ArtistsRBFActivity artists = openFromMainMenu(3, ArtistsRBFActivity.class);
		clickRow(list(artists, R.id.artist_list), 1);
		ArtistdetailsRBFActivity bob = startedScreen(artists, ArtistdetailsRBFActivity.class);
		((TabHost) bob.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		idle();
		assertEquals("http://en.wikipedia.org/wiki/Bob", shadowOf((WebView) bob.findViewById(R.id.webWiki)).getLastLoadedUrl());
	}

	@Test
	public void playShuffleAndQueueAllButtonsFillTheQueue() throws Exception
	{
		SongsRBFActivity songs = openFromMainMenu(1, SongsRBFActivity.class);
		songs.m_rlPlayAll.performClick();
		idle();
		// Play all queues every song in library order and starts on the first.
		assertArrayEquals(m_songs, service().getQueue());
		assertEquals("Alpha", service().getTrackName());

		AlbumsRBFActivity albums = openFromMainMenu(2, AlbumsRBFActivity.class);
		clickRow(list(albums, R.id.albumsListFragment), 0);
		AlbumsongsRBFActivity first = startedScreen(albums, AlbumsongsRBFActivity.class);
		first.m_rlShuffleAll.performClick();
		idle();
		// Shuffle order varies, so only the length and the sum of the two ids are compared.
		long[] queue = service().getQueue();
		assertEquals(2, queue.length);
		assertEquals(m_songs[0] + m_songs[1], queue[0] + queue[1]);
		// queue all puts the album's songs, in track order, after the song playing
		service().setQueuePosition(0);
		first.m_rlQueueAll.performClick();
		idle();
		// Worked through: the shuffled queue [x, y] with x current becomes [x, Beta, Alpha, y],
		// Beta being track 1 and Alpha track 2.
		assertArrayEquals(new long[] { queue[0], m_songs[1], m_songs[0], queue[1] }, service().getQueue());

		ComposersRBFActivity composers = openFromMainMenu(5, ComposersRBFActivity.class);
		clickRow(list(composers, R.id.composers_list_fragment), 1);
		ComposersongsRBFActivity dora = startedScreen(composers, ComposersongsRBFActivity.class);
		dora.m_rlPlayAll.performClick();
		idle();
		// Dora composed only Gamma, so play all replaces the queue with it.
		assertArrayEquals(new long[] { m_songs[2] }, service().getQueue());
		dora.m_rlQueueAll.performClick();
		idle();
		// Queue all adds Gamma after the current Gamma, so the same song may sit in the queue
		// twice.
		assertArrayEquals(new long[] { m_songs[2], m_songs[2] }, service().getQueue());
	}

	@Test
	public void aTapOnTheTopBarClosesTheOpenNowPlayingDrawer() throws Exception
	{
		SongsRBFActivity songs = openFromMainMenu(1, SongsRBFActivity.class);
		songs.m_sdNowPlaying.open();
		// A down and an up at the same point, 50 ms apart, make a tap on the top bar.
		songs.m_rlTopBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		songs.m_rlTopBar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));
		// Advancing the main looper two seconds runs work the tap posted with a delay before the
		// drawer is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(songs.m_sdNowPlaying.isOpened());
	}

	// the options button of the row opens its options dialog, whose item is picked
	private static void rowOption(android.widget.Adapter adapter, ListView list, int row, int optionsId, int option)
	{
		// The row view is built fresh from the adapter with the list as parent; optionsId is the
		// options button of that kind of row.
		adapter.getView(row, null, list).findViewById(optionsId).performClick();
		pickInDialog(option);
	}

	@Test
	public void rowOptionsPlayOrQueueTheWholeItem() throws Exception
	{
		AlbumsRBFActivity albums = openFromMainMenu(2, AlbumsRBFActivity.class);
		rowOption(albums.m_albumsAdapter, list(albums, R.id.albumsListFragment), 0, R.id.rlAlbumItemOptions, 1);	// play the album
		// Playing album First queues it in track order, Beta before Alpha.
		assertArrayEquals(new long[] { m_songs[1], m_songs[0] }, service().getQueue());

		ComposersRBFActivity composers = openFromMainMenu(5, ComposersRBFActivity.class);
		rowOption(composers.m_composersAdapter, list(composers, R.id.composers_list_fragment), 1, R.id.rlComposerItemOptions, 1);	// play Dora's songs
		assertArrayEquals(new long[] { m_songs[2] }, service().getQueue());

		GenresRBFActivity genres = openFromMainMenu(4, GenresRBFActivity.class);
		rowOption(genres.m_genresAdapter, list(genres, R.id.list_fragment), 1, R.id.rlGenreItemOptions, 0);	// Rock after the song playing
		// Gamma was queued and current from Dora's play, so Rock's Alpha and Gamma go after it.
		assertArrayEquals(new long[] { m_songs[2], m_songs[0], m_songs[2] }, service().getQueue());

		ArtistsRBFActivity artists = openFromMainMenu(3, ArtistsRBFActivity.class);
		rowOption(artists.m_artistsAdapter, list(artists, R.id.artist_list), 0, R.id.rlArtistItemOptions, 2);	// shuffle Ann's songs
		long[] queue = service().getQueue();
		assertEquals(2, queue.length);
		// Ann's two songs come in random order, hence the sum; shuffle also starts playback.
		assertEquals(m_songs[0] + m_songs[1], queue[0] + queue[1]);
		assertTrue(service().isPlaying());
	}

	@Test
	public void albumArtComesFromTheMediaStoreOrIsTheDefault() throws Exception
	{
		// A 5 by 3 PNG entered as album First's artwork can be told from the default art by its
		// size.
		File art = File.createTempFile("art", ".png");
		ImageIO.write(new BufferedImage(5, 3, BufferedImage.TYPE_INT_RGB), "png", art);
		ContentValues v = new ContentValues();
		// The album id is read from First's first song.
		v.put("album_id", MusicUtils.getAlbumSongsByName(m_app, "First", "Ann")[0].albumId);
		v.put(MediaStore.MediaColumns.DATA, art.getPath());
		m_app.getContentResolver().insert(MusicUtils.sArtworkUri, v);

		AlbumsRBFActivity albums = openFromMainMenu(2, AlbumsRBFActivity.class);
		ListView list = list(albums, R.id.albumsListFragment);
		ImageView first = (ImageView) albums.m_albumsAdapter.getView(0, null, list).findViewById(R.id.imgAlbumArtThumbnail);
		ImageView second = (ImageView) albums.m_albumsAdapter.getView(1, null, list).findViewById(R.id.imgAlbumArtThumbnail);
		// Art reaches the views after background work, so the test waits until both hold bitmaps.
		LyricsTestSupport.idleUntil(() -> first.getDrawable() instanceof BitmapDrawable && second.getDrawable() instanceof BitmapDrawable);
		Bitmap firstArt = ((BitmapDrawable) first.getDrawable()).getBitmap();
		assertEquals(5, firstArt.getWidth());
		assertEquals(3, firstArt.getHeight());
		// Album Second has no art entry, so its view must hold the default artwork, compared by
		// width and height.
		Bitmap defaultArt = MusicUtils.getDefaultArtwork(m_app, false, 0, 0);
		assertEquals(defaultArt.getWidth(), ((BitmapDrawable) second.getDrawable()).getBitmap().getWidth());
		assertEquals(defaultArt.getHeight(), ((BitmapDrawable) second.getDrawable()).getBitmap().getHeight());
	}
}
