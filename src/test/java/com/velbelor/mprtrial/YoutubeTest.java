/*
 * Checks the song's video feature against YouTubeStandIn, which is told the data key it accepts
 * and the videos it serves before the main screen starts. Each test types the player and data keys
 * into the YouTube settings screen, opens the video option and waits until the player dialog's
 * loading view is gone. The first test follows the list, the playing video, the choice saved per
 * song and the paused music; the second a saved video that starts before the search answers; the
 * third what a wrong data key, an empty player key and a turned-off inline player lead to.
 */
package com.velbelor.mprtrial;

import static com.velbelor.mprtrial.WebTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velbelor.mprtrial.stubs.YouTubeStandIn;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The song's videos: the Data API search with the keys of the YouTube settings, the list, the player. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class YoutubeTest
{
	// a thumbnail as the image host serves it: a JPEG of the given size
	private static byte[] jpeg(int width, int height) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Only the size matters to the thumbnail checks; TYPE_INT_RGB has no alpha, which the JPEG
		// writer cannot encode.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
		return out.toByteArray();
	}

	// the keys typed into the YouTube settings, opened from the now playing screen
	private static YoutubePrefsRBFActivity typeKeys(MainActivity main, String playerKey, String dataKey)
	{
		// The settings screen stays open and is returned, so later edits to its fields act on the
		// next search, as the key test relies on.
		YoutubePrefsRBFActivity prefs = openSetting(main, 7, YoutubePrefsRBFActivity.class);
		((EditText) prefs.findViewById(R.id.etYoutubePlayerKey)).setText(playerKey);
		((EditText) prefs.findViewById(R.id.etYoutubeDataKey)).setText(dataKey);
		return prefs;
	}

	// the song's video option in the more options list; the player dialog, once its search came back
	private static DialogFragment openVideos(MainActivity main) throws Exception
	{
		moreOption(main, 4);
		DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialogfragment_youtubeplayer");
		// The wait also ends when the dialog is null or has no view, so a dialog that closes
		// itself, as with an empty player key, does not stall the test.
		idleUntil(() -> dialog == null || dialog.getView() == null || dialog.getView().findViewById(R.id.rlLoading).getVisibility() == View.GONE);
		// One more step lets the work posted after loading, such as the player start, run.
		idle();
		return dialog;
	}

	private static String row(ListView list, int position, int viewId)
	{
		// getView with no view to reuse builds a fresh row for any position, without laying out or
		// scrolling the list.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(viewId)).getText().toString();
	}

	@Test
	public void theSongsVideosAreFoundAndThePickedOnePlaysWhileTheMusicWaits() throws Exception
	{
		// The accepted key matches the one typed below; the third video belongs to another song
		// and stays out of the list.
		YouTubeStandIn.setDataKey("data-key-1");
		YouTubeStandIn.addVideo("annAlpha01", "Ann - Alpha (official video)", "AnnMusic", 253, jpeg(120, 90));
		YouTubeStandIn.addVideo("alphaLive2", "Alpha, live", "Fan Tapes", 45, jpeg(120, 90));
		YouTubeStandIn.addVideo("bobGamma03", "Bob - Gamma", "BobMusic", 200, jpeg(120, 90));
		MainActivity main = startMain("First", "Ann", 240, "Alpha");
		typeKeys(main, "player-key-1", "data-key-1");
		assertTrue(service().isPlaying());

		DialogFragment dialog = openVideos(main);
		// Opening the videos pauses the music.
		assertFalse(service().isPlaying());
		ListView list = (ListView) dialog.getView().findViewById(R.id.lvYouTubeVideos);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Ann - Alpha (official video)", row(list, 0, R.id.txtYouTubeItem));
		assertEquals("AnnMusic", row(list, 0, R.id.txtYouTubeChannel));
		// Durations are minutes and zero-padded seconds: 253 s is 4 min 13 s, shown 4:13, and 45 s
		// is 0:45.
		assertEquals("4:13", row(list, 0, R.id.txtYouTubeItemDuration));
		assertEquals("Alpha, live", row(list, 1, R.id.txtYouTubeItem));
		assertEquals("0:45", row(list, 1, R.id.txtYouTubeItemDuration));
		// The row's thumbnail is the served JPEG decoded back to 120 by 90.
		Bitmap thumbnail = ((BitmapDrawable) ((ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.imgYouTubeItem)).getDrawable()).getBitmap();
		assertEquals(120, thumbnail.getWidth());
		assertEquals(90, thumbnail.getHeight());
		// the first video plays, and the list marks it
		assertTrue(main.m_youTubePlayer.isPlaying());
		// The pick is saved under artist, title and YouTubeVideoId joined by double underscores;
		// the empty default means nothing was saved.
		assertEquals("annAlpha01", PreferenceManager.getDefaultSharedPreferences(app()).getString("Ann__Alpha__YouTubeVideoId", ""));
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.rlYouTubeNowPlayingIndicator).getVisibility());

		// Picking the second row switches the player and moves the playing mark from row 0 to row
		// 1.
		list.performItemClick(null, 1, 1);
		idle();
		assertTrue(main.m_youTubePlayer.isPlaying());
		assertEquals("alphaLive2", PreferenceManager.getDefaultSharedPreferences(app()).getString("Ann__Alpha__YouTubeVideoId", ""));
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.rlYouTubeNowPlayingIndicator).getVisibility());
		assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.rlYouTubeNowPlayingIndicator).getVisibility());

		// back closes the player; the music stays paused
		main.onBackPressed();
		idle();
		assertNull(main.getSupportFragmentManager().findFragmentByTag("dialogfragment_youtubeplayer"));
		// Closing clears the player field, and the music is not resumed.
		assertNull(main.m_youTubePlayer);
		assertFalse(service().isPlaying());

		// the video picked for the song is the one the player starts with next time
		service().play();
		openVideos(main);
		assertFalse(service().isPlaying());
		assertEquals("alphaLive2", main.m_youTubeVideoId);
		assertTrue(main.m_youTubePlayer.isPlaying());
	}

	@Test
	public void aSavedVideoPlaysOnWhenTheSearchComesBack() throws Exception
	{
		YouTubeStandIn.setDataKey("data-key-3");
		YouTubeStandIn.addVideo("danDelta05", "Dan - Delta", "DanMusic", 300, jpeg(120, 90));
		MainActivity main = startMain("First", "Dan", 240, "Delta");
		typeKeys(main, "player-key-3", "data-key-3");
		// commit writes the saved id at once, before the option is picked.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("Dan__Delta__YouTubeVideoId", "danDelta05").commit();
		// the saved video starts at once and plays for half a minute before the search comes back
		main.findViewById(R.id.rlMoreOptions).performClick();
		idle();
		// Picked by hand, not through openVideos, which would wait for the search.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(4);
		// Runs only tasks already due, without moving the clock, so the player is checked before
		// the search has answered.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.m_youTubePlayer.isPlaying());
		// Thirty seconds pass while the saved video plays.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialogfragment_youtubeplayer");
		idleUntil(() -> dialog.getView().findViewById(R.id.rlLoading).getVisibility() == View.GONE);
		idle();
		// At least 30000 ms played shows the search results did not restart the saved video.
		assertTrue(main.m_youTubePlayer.getCurrentTimeMillis() >= 30000);
	}

	@Test
	public void theKeysAndThePlayerSettingDecide() throws Exception
	{
		YouTubeStandIn.setDataKey("data-key-2");
		YouTubeStandIn.addVideo("cidBeta004", "Cid - Beta", "CidMusic", 100, jpeg(120, 90));
		MainActivity main = startMain("First", "Cid", 240, "Beta");
		// a data key the API does not know: no list
		YoutubePrefsRBFActivity prefs = typeKeys(main, "player-key-2", "data-key-0");
		DialogFragment dialog = openVideos(main);
		assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.rlLoadFailed).getVisibility());
		assertNull(main.m_youTubePlayer);
		main.onBackPressed();
		idle();

		// no player key: the player cannot start
		((EditText) prefs.findViewById(R.id.etYoutubePlayerKey)).setText("");
		((EditText) prefs.findViewById(R.id.etYoutubeDataKey)).setText("data-key-2");
		// The fields of the still-open settings screen are changed in place; the search now works,
		// but the player has no key.
		openVideos(main);
		// The dialog closes itself; waiting for that also runs the toast.
		idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("dialogfragment_youtubeplayer") == null);
		assertEquals(main.getString(R.string.YouTubeInitError), ShadowToast.getTextOfLatestToast());

		// the player turned off in the settings: the YouTube app is asked to search
		prefs.findViewById(R.id.chktvInlineYoutube).performClick();
		// With the inline player unchecked, the option starts an activity instead of opening the
		// dialog.
		moreOption(main, 4);
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEARCH, search.getAction());
		assertEquals("com.google.android.youtube", search.getPackage());
		// The query is artist and title joined by a space.
		assertEquals("Cid Beta", search.getStringExtra("query"));
	}
}
