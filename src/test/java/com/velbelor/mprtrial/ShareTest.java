package com.velbelor.mprtrial;

import static com.velbelor.mprtrial.WebTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.velbelor.mprtrial.stubs.YouTubeStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Sharing the playing song: the text, with the link of the video the search finds for it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class ShareTest
{
	// the share preset of the now playing screen, on the song the service plays; the text shared
	private static String share(MainActivity main) throws Exception
	{
		main.findViewById(R.id.rlPresetOption2).performClick();
		idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("text/plain", intent.getType());
		return intent.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void theSharedTextCarriesTheLinkOfTheVideoFound() throws Exception
	{
		YouTubeStandIn.addVideo("danaDelta1", "Dana - Delta", "DanaMusic", 200, new byte[0]);
		YouTubeStandIn.addVideo("deltaCover", "Delta (cover)", "Someone", 180, new byte[0]);
		addHandler(Intent.ACTION_SEND, "text/plain");
		MainActivity main = startMain("First", "Dana", 240, "Delta");
		assertEquals("\u266B #NowPlaying \"Delta\" by Dana on #MusicPlayerRemix youtu.be/danaDelta1 \u266B", share(main));
	}

	@Test
	public void withoutAVideoTheTextAloneAndASavedVideoWithoutASearch() throws Exception
	{
		YouTubeStandIn.addVideo("zedOmega06", "Zed - Omega", "ZedMusic", 200, new byte[0]);
		addHandler(Intent.ACTION_SEND, "text/plain");
		MainActivity main = startMain("First", "Eve", 240, "Epsilon");
		assertEquals("\u266B #NowPlaying \"Epsilon\" by Eve on #MusicPlayerRemix \u266B", share(main));
		// the video the player last showed for the song (it keeps its id)
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("Eve__Epsilon__YouTubeVideoId", "eveSaved05").commit();
		assertEquals("\u266B #NowPlaying \"Epsilon\" by Eve on #MusicPlayerRemix youtu.be/eveSaved05 \u266B", share(main));
	}
}
