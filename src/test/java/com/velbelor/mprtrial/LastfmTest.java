/*
 * Tests of Last.fm in the app: the settings screen's login, now-playing updates, and which plays
 * are scrobbled. They also cover caching failed scrobbles in CachedScrobblesContentProvider and
 * the batch limit when the cache is resent. WebTestSupport provides the app, the playback service
 * and the main screen; LastfmStandIn plays the server and records what it receives. Playback time
 * is advanced by idling the main looper, not by waiting.
 */
package com.velbelor.mprtrial;

import static com.velbelor.mprtrial.WebTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.velbelor.mprtrial.stubs.LastfmStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Last.fm: the settings screen's login, and the service's now playing and scrobbles as it plays. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class LastfmTest
{
	// the Last.fm settings opened from the now playing screen; the account logged in with the password
	private static LastfmPrefsRBFActivity logIn(MainActivity main, String user, String password) throws Exception
	{
		// Settings row 9 is the Last.fm screen.
		LastfmPrefsRBFActivity lastfm = openSetting(main, 9, LastfmPrefsRBFActivity.class);
		((EditText) lastfm.findViewById(R.id.lastfm_prefs_et_lastfm_username)).setText(user);
		((EditText) lastfm.findViewById(R.id.lastfm_prefs_et_lastfm_password)).setText(password);
		lastfm.findViewById(R.id.lastfm_prefs_btn_lastfm_login).performClick();
		// The username field is cleared when a login attempt finishes; the refused login in
		// aWrongPasswordIsRefused waits on it too.
		idleUntil(() -> ((EditText) lastfm.findViewById(R.id.lastfm_prefs_et_lastfm_username)).getText().length() == 0);
		return lastfm;
	}

	private static String sessionKey()
	{
		// The empty default makes "no session" read as "".
		return PreferenceManager.getDefaultSharedPreferences(app()).getString("lastfmSessionKey", "");
	}

	private static void playFor(int seconds)
	{
		// idleFor moves the main looper's clock ahead and runs the delayed posts due in that time,
		// so the song plays on with no real wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static String playing() throws Exception
	{
		return service().getArtistName() + " - " + service().getTrackName();
	}

	private static List<String> cached()
	{
		List<String> rows = new ArrayList<String>();
		Cursor c = app().getContentResolver().query(CachedScrobblesContentProvider.CONTENT_URI, new String[] { "ArtistName", "SongName", "Timestamp" }, null, null, "Timestamp ASC");
		while (c.moveToNext())
			rows.add(c.getString(0) + " - " + c.getString(1) + " @" + c.getLong(2));
		c.close();
		return rows;
	}

	@Test
	public void loggedInTheServiceSendsWhatPlaysAndScrobblesWhatPlayedLongEnough() throws Exception
	{
		LastfmStandIn.addUser("ann_listens", "right horse");
		LastfmStandIn.setAvailable(true);
		// Each song lasts 600 s, so half a song is 300 s.
		MainActivity main = startMain("First", "Ann", 600, "Alpha", "Beta", "Gamma", "Delta");
		LastfmPrefsRBFActivity lastfm = logIn(main, "ann_listens", "right horse");
		assertEquals(View.VISIBLE, lastfm.findViewById(R.id.lastfm_prefs_ll_lastfm_logged_in).getVisibility());
		lastfm.findViewById(R.id.lastfm_prefs_ctv_scrobbling_enabled).performClick();

		service().next();
		String first = playing();
		idleUntil(() -> LastfmStandIn.nowPlaying("ann_listens").equals(Arrays.asList(first)));
		// Playback start time in epoch seconds; the scrobble's timestamp must fall within 60 s of
		// it.
		long start = System.currentTimeMillis() / 1000;
		// 200 s: less than half the song and less than the minimum play time, so no scrobble
		playFor(200);
		service().next();
		String second = playing();
		idleUntil(() -> LastfmStandIn.nowPlaying("ann_listens").size() == 2);
		// 250 s: less than half the song, but more than the minimum play time
		playFor(250);
		service().next();
		String third = playing();
		// A song is scrobbled when the next one starts, so the second song's scrobble arrives with
		// the third now-playing call.
		idleUntil(() -> LastfmStandIn.scrobbles("ann_listens").size() == 1 && LastfmStandIn.nowPlaying("ann_listens").size() == 3);
		assertEquals(Arrays.asList(first, second, third), LastfmStandIn.nowPlaying("ann_listens"));
		String scrobble = LastfmStandIn.scrobbles("ann_listens").get(0);
		assertTrue(scrobble, scrobble.startsWith(second + " @"));
		// Skipping the song text and " @" leaves the timestamp to parse.
		assertTrue(scrobble, Math.abs(Long.parseLong(scrobble.substring(second.length() + 2)) - start) < 60);
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception
	{
		LastfmStandIn.addUser("bob_listens", "right horse");
		LastfmStandIn.setAvailable(true);
		MainActivity main = startMain("First", "Bob", 600, "Alpha");
		LastfmPrefsRBFActivity lastfm = logIn(main, "bob_listens", "wrong horse");
		assertEquals(lastfm.getString(R.string.lblTryAgainLater), ShadowToast.getTextOfLatestToast());
		assertEquals("", sessionKey());
		assertEquals(View.VISIBLE, lastfm.findViewById(R.id.lastfm_prefs_ll_lastfm_account_info).getVisibility());
		assertEquals(View.GONE, lastfm.findViewById(R.id.lastfm_prefs_ll_lastfm_logged_in).getVisibility());
	}

	@Test
	public void aScrobbleThatFailsIsCachedAndSentAfterTheNextOne() throws Exception
	{
		LastfmStandIn.addUser("cid_listens", "right horse");
		// These songs last 100 s, so playing 101 s reaches the next one.
		MainActivity main = startMain("First", "Cid", 100, "Alpha", "Beta", "Gamma");
		logIn(main, "cid_listens", "right horse").findViewById(R.id.lastfm_prefs_ctv_scrobbling_enabled).performClick();
		service().next();
		String first = playing();
		LastfmStandIn.setAvailable(false);
		playFor(101);	// to the end, the next song
		// With the service unavailable, the finished song's scrobble waits in the cache.
		idleUntil(() -> cached().size() == 1);
		assertTrue(cached().get(0).startsWith(first + " @"));

		LastfmStandIn.setAvailable(true);
		String second = playing();
		playFor(101);
		// The new scrobble is sent before the cached one, as the order of the two asserts shows.
		idleUntil(() -> LastfmStandIn.scrobbles("cid_listens").size() == 2);
		assertTrue(LastfmStandIn.scrobbles("cid_listens").get(0).startsWith(second + " @"));
		assertTrue(LastfmStandIn.scrobbles("cid_listens").get(1).startsWith(first + " @"));
		idleUntil(() -> cached().isEmpty());
	}

	@Test
	public void theCacheAndItsResendKeepToTheMaximumBatch() throws Exception
	{
		LastfmStandIn.addUser("dee_listens", "right horse");
		LastfmStandIn.setAvailable(true);
		logIn(startMain("First", "Dee", 100, "Alpha"), "dee_listens", "right horse");
		// The cache is filled exactly to the batch size, with timestamps 1001 up to 1000 plus that
		// size.
		for (int i = 1; i <= LastFM.scrobbleMaxBatchSize(); i++)
		{
			ContentValues v = new ContentValues();
			v.put("ArtistName", "Dee");
			v.put("SongName", "Old " + i);
			v.put("Timestamp", 1000L + i);
			app().getContentResolver().insert(CachedScrobblesContentProvider.CONTENT_URI, v);
		}
		// a full cache drops its oldest scrobble for a new one
		LastfmStandIn.setAvailable(false);
		// The service is down, so this scrobble goes to the full cache. The oldest row, "Old 1
		// @1001", is dropped to make room.
		LastFM.Scrobble(app(), sessionKey(), "Dee", "New", 2000L, true);
		List<String> rows = cached();
		assertEquals(LastFM.scrobbleMaxBatchSize(), rows.size());
		assertEquals("Dee - Old 2 @1002", rows.get(0));
		assertEquals("Dee - New @2000", rows.get(rows.size() - 1));

		// a resend sends at most a batch, the oldest, and keeps only what it did not send
		ContentValues v = new ContentValues();
		v.put("ArtistName", "Dee");
		v.put("SongName", "Newer");
		v.put("Timestamp", 3000L);
		app().getContentResolver().insert(CachedScrobblesContentProvider.CONTENT_URI, v);
		LastfmStandIn.setAvailable(true);
		// The cache now holds one row over a batch; the resend sends the oldest batch, which
		// equals rows, and keeps only "Newer @3000".
		LastFM.DecacheScrobbles(app(), sessionKey());
		List<String> sent = LastfmStandIn.scrobbles("dee_listens");
		assertEquals(LastFM.scrobbleMaxBatchSize(), sent.size());
		assertEquals(rows, sent);
		assertEquals(Arrays.asList("Dee - Newer @3000"), cached());
	}
}
