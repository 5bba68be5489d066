/*
 * Checks which Wikipedia page each detail screen's wiki tab and the song wiki dialog load, reading
 * the last URL the shadow WebView was given. Screens are reached through the shared helpers: the
 * more options list for the album, artist and song wiki, and the main menu followed by the first
 * row of the opened list for genre and composer. The album test also walks the page's back,
 * forward and home buttons over a history it pushes into the shadow itself.
 */
package com.velbelor.mprtrial;

import static com.velbelor.mprtrial.WebTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** The wiki tabs of the album, artist, genre and composer screens and the song wiki dialog load the page built for their item. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class WikiTest
{
	// Search URLs are this prefix plus percent-encoded terms joined by +: a space becomes %20, &
	// becomes %26, parentheses stay as they are.
	private static final String SEARCH = "http://en.wikipedia.org/wiki/Special:Search?search=";

	// the screen's wiki tab, shown; its page
	private static ShadowWebView wikiTab(Activity screen, int tabHost, int tab)
	{
		((TabHost) screen.findViewById(tabHost)).getTabWidget().getChildTabViewAt(tab).performClick();
		// Idling lets the work posted by the tab change run before the URL is read.
		idle();
		return shadowOf((WebView) screen.findViewById(R.id.webWiki));
	}

	// the main menu's row of the command, then the first row of the list it opens
	private static <T extends Activity> T openFromMainMenu(MainActivity main, int cmd, Class<? extends FragmentActivity> list, int listId, Class<T> screen)
	{
		ListView menu = (ListView) main.findViewById(R.id.lvMainMenu);
		for (int i = 0; i < menu.getCount(); i++)
			if (Integer.valueOf(cmd).equals(((Map<?, ?>) menu.getItemAtPosition(i)).get("cmdMainMenuItem")))
				menu.performItemClick(null, i, i);
		ListView rows = ((ListFragment) startedScreen(main, list).getSupportFragmentManager().findFragmentById(listId)).getListView();
		// The row's own adapter id is passed, as a real tap would, for listeners that go by id.
		rows.performItemClick(null, 0, rows.getAdapter().getItemId(0));
		idle();
		// The detail screen is started from the screen RemixActivity.m_currentContext holds, so it
		// is looked up there, not on the main screen.
		return startedScreen((Activity) RemixActivity.m_currentContext, screen);
	}

	@Test
	public void theAlbumWikiSearchesTheAlbumAndItsButtonsBrowse() throws Exception
	{
		MainActivity main = startMain("First Light", "Ann & Co", 240, "Alpha");
		moreOption(main, 0);	// view album
		AlbumsongsRBFActivity album = startedScreen(main, AlbumsongsRBFActivity.class);
		ShadowWebView page = wikiTab(album, R.id.detailstabhost, 1);
		WebView web = (WebView) album.findViewById(R.id.webWiki);
		// The terms are artist, album title and the word album, in that order.
		String home = SEARCH + "Ann%20%26%20Co+First%20Light+album";
		assertEquals(home, page.getLastLoadedUrl());

		// the renderer shows the page, then a link on it
		page.pushEntryToHistory(home);
		page.pushEntryToHistory("http://en.wikipedia.org/wiki/First_Light");
		album.findViewById(R.id.web_back).performClick();
		assertEquals(home, web.getOriginalUrl());
		album.findViewById(R.id.web_forward).performClick();
		assertEquals("http://en.wikipedia.org/wiki/First_Light", web.getOriginalUrl());
		web.loadUrl("http://en.wikipedia.org/wiki/Other");
		// Home loads the search URL again even after another page was loaded.
		album.findViewById(R.id.web_home).performClick();
		assertEquals(home, page.getLastLoadedUrl());
	}

	@Test
	public void theArtistWikiAndTheSongWikiDialogLoadTheirPages() throws Exception
	{
		MainActivity main = startMain("First", "Ann & Co", 240, "Hey You (Live)");
		moreOption(main, 1);	// view artist
		// The artist tab loads a direct article URL, not a search, and is the third tab under the
		// platform's tabhost id.
		assertEquals("http://en.wikipedia.org/wiki/Ann%20%26%20Co", wikiTab(startedScreen(main, ArtistdetailsRBFActivity.class), android.R.id.tabhost, 2).getLastLoadedUrl());

		moreOption(main, 5);	// song wiki
		DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialogfragment_songwiki");
		// The dialog searches artist and song title, without the album.
		assertEquals(SEARCH + "Ann%20%26%20Co+Hey%20You%20(Live)", shadowOf((WebView) dialog.getView().findViewById(R.id.webWiki)).getLastLoadedUrl());
		dialog.getView().findViewById(R.id.btnSongWikiClose).performClick();
		idle();
		// Close removes the fragment once the looper has run.
		assertNull(main.getSupportFragmentManager().findFragmentByTag("dialogfragment_songwiki"));
	}

	@Test
	public void theGenreAndComposerWikisLoadTheirPages() throws Exception
	{
		MainActivity main = startMain("First", "Ann", 240, "Alpha");
		// Genre is the main menu's command 4 and composer 5; each detail screen has its own tab
		// host id and wiki tab index.
		GenredetailsRBFActivity genre = openFromMainMenu(main, 4, GenresRBFActivity.class, R.id.list_fragment, GenredetailsRBFActivity.class);
		assertEquals("http://en.wikipedia.org/wiki/Genre%20Ann", wikiTab(genre, R.id.detailstabhost, 2).getLastLoadedUrl());
		ComposersongsRBFActivity composer = openFromMainMenu(main, 5, ComposersRBFActivity.class, R.id.composers_list_fragment, ComposersongsRBFActivity.class);
		assertEquals("http://en.wikipedia.org/wiki/Composer%20Ann", wikiTab(composer, R.id.details_tabhost, 1).getLastLoadedUrl());
	}
}
