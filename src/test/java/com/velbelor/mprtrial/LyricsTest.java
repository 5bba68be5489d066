/*
 * Tests of the lyrics screen, opened on a playing song through LyricsTestSupport, with WebStandIn
 * serving the lyrics pages. They check lyrics fetched, shown and saved in the song's tag, and a
 * page without lyrics reported as not found and saving nothing. They also cover a search by hand
 * from the refresh button and a retry without a bracketed part of the song name. The last test
 * keeps lyrics in a text file beside the song and reads them back from there. After each test,
 * fetchesDone waits until the AsyncTask pool and the main looper are idle.
 */
package com.velbelor.mprtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;

import com.velbelor.mprtrial.stubs.WebStandIn;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class LyricsTest
{
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	// the text as shown or saved, without the empty paragraph the screen puts after the lyrics
	private static String text(CharSequence shown)
	{
		return shown.toString().replace('\u00a0', ' ').trim();
	}

	// A fallback fetch and a retry can run side by side: a case waits for its last fetch, whose
	// result would otherwise land in the next case and save into the song of the same id there
	@After
	public void fetchesDone() throws Exception
	{
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// The wait ends only with no task running, none queued and nothing left on the main
		// looper.
		LyricsTestSupport.idleUntil(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle());
	}

	@Test
	public void theLyricsOfThePlayingSongAreFetchedShownAndSavedInItsTag() throws Exception
	{
		WebStandIn.putLyrics("Nina Vale", "Paper Boats", "We fold the morning into boats\nAnd let the <river> read them");
		LyricsTestSupport song = new LyricsTestSupport(m_folder.getRoot(), "Paper Boats", "Nina Vale");
		final LyricsRBFActivity lyrics = song.openLyrics();
		LyricsTestSupport.idleUntil(() -> lyrics.m_tvLyrics.getText().toString().contains("river"));
		// The angle brackets survive, so the lyrics are shown as text, not read as markup.
		assertEquals("We fold the morning into boats\nAnd let the <river> read them", text(lyrics.m_tvLyrics.getText()));
		assertEquals("We fold the morning into boats\nAnd let the <river> read them", text(SongTag.getLyrics(lyrics, song.m_songId)));
	}

	@Test
	public void aPageWithNoLyricsIsNotFoundAndSavesNothingThenASearchByHandFindsThem() throws Exception
	{
		// The full artist's page is empty, and the lyrics sit under the shorter artist name used
		// later in the search.
		WebStandIn.putLyrics("Ola Brandt Trio", "Quiet Hours", "");
		WebStandIn.putLyrics("Ola Brandt", "Quiet Hours", "The quiet hours are ours\nNobody counts them");
		LyricsTestSupport song = new LyricsTestSupport(m_folder.getRoot(), "Quiet Hours", "Ola Brandt Trio");
		final LyricsRBFActivity lyrics = song.openLyrics();
		LyricsTestSupport.idleUntil(() -> lyrics.m_tvLyrics.getText().length() > 0);
		assertTrue(text(lyrics.m_tvLyrics.getText()).startsWith(lyrics.getString(R.string.lyric_not_found)));
		// A not-found result leaves the tag empty.
		assertEquals("", SongTag.getLyrics(lyrics, song.m_songId));

		// refresh: nothing saved, so it offers a download or a search by hand
		final AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		lyrics.findViewById(R.id.controlbar_refreshlyrics).performClick();
		// Waiting for the latest dialog to differ from the progress dialog captured before the
		// click catches the refresh offer.
		LyricsTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != progress);
		// The neutral button leads to the search by hand.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog search = (AlertDialog) ((LyricssearchDialogFragment) lyrics.getSupportFragmentManager().findFragmentByTag("dialogfragment_lyricssearch")).getDialog();
		EditText artist = (EditText) search.findViewById(R.id.lyricsearchinitialsartistname);
		// The search is filled in with the song's own artist.
		assertEquals("Ola Brandt Trio", artist.getText().toString());
		artist.setText("Ola Brandt");
		search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LyricsTestSupport.idleUntil(() -> lyrics.m_tvLyrics.getText().toString().contains("Nobody"));
		// Lyrics found by hand are saved to the tag as well.
		assertEquals("The quiet hours are ours\nNobody counts them", text(SongTag.getLyrics(lyrics, song.m_songId)));
	}

	@Test
	public void aSongNameWithAPartInBracketsIsLookedUpWithoutItWhenTheSiteHasNoPageForIt() throws Exception
	{
		WebStandIn.putLyrics("Ida Moor", "Harbour Lights", "Lights along the harbour wall\nNone of them are mine");
		// The site has no page for "(Live)", so lyrics shown on the screen mean the name was
		// looked up again without it.
		LyricsTestSupport song = new LyricsTestSupport(m_folder.getRoot(), "Harbour Lights (Live)", "Ida Moor");
		final LyricsRBFActivity lyrics = song.openLyrics();
		LyricsTestSupport.idleUntil(() -> lyrics.m_tvLyrics.getText().length() > 0);
		assertEquals("Lights along the harbour wall\nNone of them are mine", text(lyrics.m_tvLyrics.getText()));
	}

	@Test
	public void lyricsKeptInAFileNextToTheSongAreShownFromThereNextTime() throws Exception
	{
		WebStandIn.putLyrics("Tomas Reed", "Slow Tide", "The tide is slow tonight\nIt takes its time with me");
		LyricsTestSupport song = new LyricsTestSupport(m_folder.getRoot(), "Slow Tide", "Tomas Reed");
		((MusicPlayerRemix) song.m_main.getApplication()).m_prefs.edit().putInt("lyricCachingSetting", 2).commit();
		// With lyricCachingSetting 2, fetched lyrics go to a file and not to the tag.
		final LyricsRBFActivity lyrics = song.openLyrics();
		LyricsTestSupport.idleUntil(() -> lyrics.m_tvLyrics.getText().toString().contains("tonight"));
		// The file sits in the song's folder, named by artist and title URL-encoded, joined by
		// "__" and ending in "_lyrics.txt".
		File saved = new File(m_folder.getRoot(), "Tomas%20Reed__Slow%20Tide_lyrics.txt");
		BufferedReader in = new BufferedReader(new FileReader(saved));
		assertEquals("The tide is slow tonight", in.readLine());
		in.close();
		// In this mode the tag stays empty.
		assertEquals("", SongTag.getLyrics(lyrics, song.m_songId));

		// the site changes its page; the screen opened again shows the file, fetching nothing
		WebStandIn.putLyrics("Tomas Reed", "Slow Tide", "Another verse altogether, from the site");
		final LyricsRBFActivity again = song.openLyrics();
		// A single idle with no wait for a fetch is enough, because the text comes from the file,
		// not from the site's changed page.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("The tide is slow tonight\nIt takes its time with me", text(again.m_tvLyrics.getText()));
	}
}
