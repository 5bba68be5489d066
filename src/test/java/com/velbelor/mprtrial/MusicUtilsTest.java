/*
 * Checks the MediaStore queries, playlist helpers and time formatting of MusicUtils against
 * MediaStoreProvider. setUp inserts track 2 of album First before track 1, both by Ann, and one
 * song by Bob on album Second. Because of that insertion order, the expected orders show sorting
 * at work. titles joins song names with spaces so that whole result lists compare as one string.
 */
package com.velbelor.mprtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

import com.velbelor.mprtrial.stubs.MediaStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MusicUtilsTest
{
	private Context m_context;

	/**
	 * The composer is built from the artist, so "Composer Bob" finds only Solo.
	 */
	private long addSong(String title, String album, String artist, int track)
	{
		ContentValues v = new ContentValues();
		v.put(MediaStore.Audio.Media.DATA, "/music/" + title + ".mp3");
		v.put(MediaStore.Audio.Media.TITLE, title);
		v.put(MediaStore.Audio.Media.ALBUM, album);
		v.put(MediaStore.Audio.Media.ARTIST, artist);
		v.put(MediaStore.Audio.Media.COMPOSER, "Composer " + artist);
		v.put(MediaStore.Audio.Media.TRACK, track);
		v.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		return ContentUris.parseId(m_context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v));
	}

	private static String titles(SongInfo[] songs)
	{
		StringBuilder s = new StringBuilder();
		for (SongInfo song : songs) s.append(song.songName).append(' ');
		// trim drops the trailing space; an empty array gives an empty string.
		return s.toString().trim();
	}

	@Before
	public void setUp()
	{
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		m_context = RuntimeEnvironment.getApplication();
		addSong("Two", "First", "Ann", 2);
		addSong("One", "First", "Ann", 1);
		addSong("Solo", "Second", "Bob", 1);
	}

	@Test
	public void queriesFindTheSongsOfAnAlbumArtistAndComposerInOrder()
	{
		// The album query orders by track, so One comes before Two although Two was inserted
		// first.
		SongInfo[] album = MusicUtils.getAlbumSongsByName(m_context, "First", "Ann");
		assertEquals("One Two", titles(album));
		// An explicit track DESC order reverses the album.
		assertEquals("Two One", titles(MusicUtils.getAlbumSongsById(m_context, album[0].albumId, MediaStore.Audio.Media.TRACK + " DESC")));
		// All songs come in title order: the ids, in insertion order, would give Two One Solo.
		assertEquals("One Solo Two", titles(MusicUtils.getAllSongs(m_context)));
		assertEquals("Solo", titles(MusicUtils.getArtistSongsById(m_context, MusicUtils.getArtistIdByName(m_context, "Bob"), null)));
		assertEquals("Solo", titles(MusicUtils.getComposerSongsByName(m_context, "Composer Bob", null)));
		// An artist name with no match gives -1.
		assertEquals(-1L, MusicUtils.getArtistIdByName(m_context, "Nobody"));
		// Everything except Bob's songs, in title order.
		assertEquals("One Two", titles(MusicUtils.getSongsNotInList(m_context, MusicUtils.getArtistSongsByName(m_context, "Bob"))));
	}

	@Test
	public void playlistIsCreatedFilledReorderedRenamedAndDeleted()
	{
		MusicUtils.addPlaylist(m_context, "Mix");
		long playlistId = MusicUtils.getPlaylistIdByName(m_context, "Mix");
		// A created playlist is found again by name with an id of 0 or more.
		assertTrue(playlistId >= 0);
		MusicUtils.addToPlaylist(m_context, MusicUtils.getAllSongs(m_context), playlistId);
		String order = MediaStore.Audio.Playlists.Members.PLAY_ORDER;
		assertEquals("One Solo Two", titles(MusicUtils.getSongListForPlaylist(m_context, playlistId, order)));

		// Moving the entry at 2 to 0 puts Two first and shifts One and Solo down one place.
		MusicUtils.reorderPlaylistSongs(m_context, playlistId, 2, 0);
		assertEquals("Two One Solo", titles(MusicUtils.getSongListForPlaylist(m_context, playlistId, order)));

		MusicUtils.renamePlaylist(m_context, playlistId, "Party");
		assertEquals(playlistId, MusicUtils.getPlaylistIdByName(m_context, "Party"));
		// Deleting returns one affected row, after which the name lookup gives -1.
		assertEquals(1, MusicUtils.deletePlaylist(m_context, playlistId));
		assertEquals(-1L, MusicUtils.getPlaylistIdByName(m_context, "Party"));
	}

	@Test
	public void timeStringsShowMinutesAndHours()
	{
		// The input is in seconds: 187 is 3 min 7 s, giving "3:07", and 3661 is 1 h 1 min 1 s,
		// giving "1:01:01" once hours appear.
		assertEquals("0:05", MusicUtils.makeTimeString(m_context, 5));
		assertEquals("3:07", MusicUtils.makeTimeString(m_context, 187));
		assertEquals("1:01:01", MusicUtils.makeTimeString(m_context, 3661));
	}
}
