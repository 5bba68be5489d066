/*
 * Checks the two spoken ways into the search. A voice query from the search dialog must reach the
 * same results as a typed one, and an assistant's play-from-search request must start playback at
 * once. setUp fills the library with two songs through SearchTestSupport and binds the playback
 * service, so the tests can read its queue afterwards. The voice test follows the intents hop by
 * hop: the dialog starts the recogniser, the recogniser's pending intent hands the words back, and
 * the resulting ACTION_SEARCH intent drives SearchActivity and then the results screen.
 */
package com.velbelor.mprtrial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.widget.SearchView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class, SearchTestSupport.class})
public class SearchSpokenTest
{
	private Application m_app;
	private IMediaService m_service;
	// The row id the content provider gave Blue Moon; adapter item ids and the service's queue are
	// checked against it.
	private long m_blueMoon;

	@Before
	public void setUp()
	{
		m_app = RuntimeEnvironment.getApplication();
		m_service = SearchTestSupport.setUpLibrary();
		m_blueMoon = SearchTestSupport.addSong("Blue Moon", "Night", "Ann");
		// Red Sun by Bob has no "blue" in its title, album or artist, so a result count of one
		// shows the search filters rather than listing everything.
		SearchTestSupport.addSong("Red Sun", "Days", "Bob");
	}

	@Test
	public void aSpokenQueryRunsTheSameSearch() throws Exception
	{
		// the phone's speech recogniser
		shadowOf(m_app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), new ResolveInfo());
		// The activity is built only after a recogniser is registered for ACTION_RECOGNIZE_SPEECH,
		// because the search view looks for one before it offers its voice button.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		SearchView dialog = SearchTestSupport.searchFromMainActivity(main);
		// The voice button starts the recogniser from the activity, so the started intent is read
		// from main and not from the application.
		dialog.findViewById(com.android.internal.R.id.search_voice_btn).performClick();
		Intent recognise = shadowOf(main).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognise.getAction());
		// the recogniser hands what it heard on through the search UI's pending intent
		ArrayList<String> heard = new ArrayList<String>(Arrays.asList("blue", "glue"));
		((PendingIntent) recognise.getParcelableExtra(RecognizerIntent.EXTRA_RESULTS_PENDINGINTENT)).send(m_app, 0,
				new Intent().putExtra(SearchManager.QUERY, heard.get(0)).putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
		// Sending the pending intent only queues work; idling lets the search UI turn the heard
		// words into an ACTION_SEARCH intent.
		SearchTestSupport.idle();
		// Read from the application, because the pending intent was sent with m_app as its
		// context.
		Intent search = shadowOf(m_app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEARCH, search.getAction());
		SearchresultsRBFActivity results = SearchTestSupport.showResults(SearchTestSupport.runSearchActivity(search));

		// The query is heard.get(0), "blue", and the title shows it quoted with a capital first
		// letter.
		assertEquals("'Blue' songs", results.m_tvTitle.getText().toString());
		assertEquals(1, results.m_searchSongsAdapter.getCount());
		assertEquals(m_blueMoon, results.m_searchSongsAdapter.getItemId(0));
	}

	@Test
	public void anAssistantsPlayRequestPlaysTheArtistNamed() throws Exception
	{
		// "play Ann" as the phone's assistant sends it
		Intent play = new Intent("android.media.action.MEDIA_PLAY_FROM_SEARCH").setClass(m_app, SearchActivity.class)
				.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, MediaStore.Audio.Artists.ENTRY_CONTENT_TYPE)
				.putExtra(MediaStore.EXTRA_MEDIA_ARTIST, "Ann").putExtra(SearchManager.QUERY, "Ann");
		// No search UI is involved: the intent is built directly, with its focus on artists, and
		// SearchActivity plays what it finds instead of listing it.
		SearchTestSupport.runSearchActivity(play);

		// Only Ann's song is queued, Bob's is left out, and it is the current track.
		assertArrayEquals(new long[] { m_blueMoon }, m_service.getQueue());
		assertEquals(m_blueMoon, m_service.getAudioId());
	}
}
