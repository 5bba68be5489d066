/*
 * Inserts one row into each of two app content providers, song plays and cached scrobbles. It
 * reads each row back with the projection, selection and sort order the app's own queries use, and
 * checks that the columns keep their values and types.
 */
package com.velbelor.mprtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SongplaysAndCachedScrobblesProvidersTest
{
	@Test
	public void insertedRowsComeBackFromQueries()
	{
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

		ContentValues play = new ContentValues();
		play.put("SongId", 42L);
		play.put("AlbumId", 7L);
		play.put("ArtistId", 9L);
		play.put("SongName", "Song");
		play.put("AlbumName", "Album");
		play.put("ArtistName", "Artist");
		play.put("LastPlayDate", 1000L);
		play.put("PlayCount", 3);
		// A non-null URI from insert is the provider's sign that it stored the row.
		assertNotNull(resolver.insert(SongplaysContentProvider.CONTENT_URI, play));
		// the query the now playing screen makes
		Cursor plays = resolver.query(SongplaysContentProvider.CONTENT_URI,
				new String[] { "PlayCount", "SongId", "LastPlayDate" }, "SongId = 42", null, "LastPlayDate DESC");
		try
		{
			// Only one row was inserted, so the SongId = 42 selection must match exactly that row.
			assertEquals(1, plays.getCount());
			plays.moveToFirst();
			assertEquals(3, plays.getInt(plays.getColumnIndexOrThrow("PlayCount")));
			assertEquals(1000L, plays.getLong(plays.getColumnIndexOrThrow("LastPlayDate")));
		}
		finally
		{
			// Closing in finally frees the cursor even when an assertion above fails.
			plays.close();
		}

		ContentValues scrobble = new ContentValues();
		scrobble.put("ArtistName", "Artist");
		scrobble.put("SongName", "Song");
		scrobble.put("Timestamp", 1234L);
		assertNotNull(resolver.insert(CachedScrobblesContentProvider.CONTENT_URI, scrobble));
		// the query LastFM.DecacheScrobbles makes
		Cursor scrobbles = resolver.query(CachedScrobblesContentProvider.CONTENT_URI,
				new String[] { "Timestamp", "ArtistName", "SongName" }, null, null, "Timestamp ASC");
		try
		{
			// With a single row the Timestamp ASC order only has to be accepted by the provider,
			// not tested.
			assertEquals(1, scrobbles.getCount());
			scrobbles.moveToFirst();
			assertEquals("Artist", scrobbles.getString(scrobbles.getColumnIndexOrThrow("ArtistName")));
			assertEquals("Song", scrobbles.getString(scrobbles.getColumnIndexOrThrow("SongName")));
			assertEquals(1234L, scrobbles.getLong(scrobbles.getColumnIndexOrThrow("Timestamp")));
		}
		finally
		{
			scrobbles.close();
		}
	}
}
