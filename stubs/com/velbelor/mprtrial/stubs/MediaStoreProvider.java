/*
 * Stand-in for the phone's media library: the OS's MediaStore provider (authority "media"), its
 * external audio volume. Robolectric answers "media" with a fake that has no albums, artists, genre
 * members or playlist members, so runs and tests register this one instead:
 *   Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
 * It holds what runs and tests insert (in memory), nothing else. Songs go in audio/media; albums
 * and artists are views over them (one album per album name and artist); album art is set by an
 * insert into audio/albumart (album_id, _data: the image file) and read with openFile. A scan
 * (MediaStore.scanFile, as MediaScannerConnection calls it) reads a file's tags into its song's row.
 */
package com.velbelor.mprtrial.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Unlike the platform's media provider, which keeps its database in files, this stub keeps its
 * tables in an in-memory SQLite database made in onCreate. They start empty with each provider
 * instance and are gone with it.
 */
public class MediaStoreProvider extends ContentProvider {

	private static final Uri ROOT = Uri.parse("content://media/external");

	private static final String AUDIO_COLUMNS = "_data, _display_name, _size, mime_type, title, album, artist, composer, "
			+ "duration, track, year, date_added, date_modified, is_music, album_id, artist_id, title_key, album_key, artist_key";

	// Gives a song the ids of its album (name and artist) and artist, adding them when new.
	private static final String IDS = "INSERT INTO albums (album, artist) SELECT new.album, new.artist "
			+ "WHERE NOT EXISTS (SELECT 1 FROM albums WHERE album IS new.album AND artist IS new.artist); "
			+ "INSERT INTO artists (artist) SELECT new.artist WHERE NOT EXISTS (SELECT 1 FROM artists WHERE artist IS new.artist); "
			+ "UPDATE audio_meta SET album_id = (SELECT _id FROM albums WHERE album IS new.album AND artist IS new.artist), "
			+ "artist_id = (SELECT _id FROM artists WHERE artist IS new.artist) WHERE _id = new._id; ";

	/**
	 * The keys here are plain lower-cased text. The platform's title_key, album_key and artist_key
	 * come from MediaStore.Audio.keyFor, which drops leading articles and stores collation keys,
	 * so sorting or matching on them can differ.
	 */
	private static final String[] SCHEMA = {
		"CREATE TABLE audio_meta (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, _size INTEGER, "
				+ "mime_type TEXT, title TEXT, album TEXT, artist TEXT, composer TEXT, duration INTEGER, track INTEGER, "
				+ "year INTEGER, date_added INTEGER, date_modified INTEGER, is_music INTEGER, album_id INTEGER, artist_id INTEGER)",
		"CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT, artist TEXT)",
		"CREATE TABLE artists (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT)",
		"CREATE TABLE album_art (album_id INTEGER PRIMARY KEY, _data TEXT)",
		"CREATE TABLE audio_genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)",
		"CREATE TABLE audio_genres_map (_id INTEGER PRIMARY KEY, audio_id INTEGER, genre_id INTEGER, UNIQUE (audio_id, genre_id))",
		"CREATE TABLE audio_playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT, date_added INTEGER, date_modified INTEGER)",
		"CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY, audio_id INTEGER, playlist_id INTEGER, play_order INTEGER)",
		"CREATE TRIGGER audio_insert AFTER INSERT ON audio_meta BEGIN " + IDS + "END",
		"CREATE TRIGGER audio_update AFTER UPDATE OF album, artist ON audio_meta BEGIN " + IDS + "END",
		"CREATE TRIGGER audio_delete AFTER DELETE ON audio_meta BEGIN DELETE FROM audio_genres_map WHERE audio_id = old._id; "
				+ "DELETE FROM audio_playlists_map WHERE audio_id = old._id; END",
		"CREATE TRIGGER genre_delete AFTER DELETE ON audio_genres BEGIN DELETE FROM audio_genres_map WHERE genre_id = old._id; END",
		"CREATE TRIGGER playlist_delete AFTER DELETE ON audio_playlists BEGIN DELETE FROM audio_playlists_map WHERE playlist_id = old._id; END",
		"CREATE VIEW audio AS SELECT *, lower(title) AS title_key, lower(album) AS album_key, lower(artist) AS artist_key FROM audio_meta",
		"CREATE VIEW album_info AS SELECT album_id AS _id, album_id, album, album_key, artist, artist_id, artist_key, "
				+ "count(*) AS numsongs, min(year) AS minyear, max(year) AS maxyear, "
				+ "(SELECT _data FROM album_art WHERE album_art.album_id = audio.album_id) AS album_art FROM audio GROUP BY album_id",
		"CREATE VIEW artist_info AS SELECT artist_id AS _id, artist, artist_key, count(DISTINCT album_id) AS number_of_albums, "
				+ "count(*) AS number_of_tracks FROM audio GROUP BY artist_id",
		"CREATE VIEW genre_members AS SELECT audio._id AS _id, audio_id, genre_id, " + AUDIO_COLUMNS
				+ " FROM audio_genres_map JOIN audio ON audio._id = audio_id",
		"CREATE VIEW playlist_members AS SELECT audio_playlists_map._id AS _id, audio_id, playlist_id, play_order, " + AUDIO_COLUMNS
				+ " FROM audio_playlists_map JOIN audio ON audio._id = audio_id"
	};

	// Per URI kind: the view it is read from, the table it is written to, then the columns that the
	// URI's numbers select, in path order.
	private static final String[][] TABLES = {
		{ "audio", "audio_meta" }, { "audio", "audio_meta", "_id" },
		{ "album_info", null }, { "album_info", null, "_id" },
		{ "artist_info", null }, { "artist_info", null, "_id" }, { "album_info", null, "artist_id" },
		{ "audio_genres", "audio_genres" }, { "audio_genres", "audio_genres", "_id" },
		{ "genre_members", "audio_genres_map", "genre_id" },
		{ "audio_playlists", "audio_playlists" }, { "audio_playlists", "audio_playlists", "_id" },
		{ "playlist_members", "audio_playlists_map", "playlist_id" }, { "playlist_members", "audio_playlists_map", "playlist_id", "_id" },
		{ "album_art", "album_art" }, { "album_art", "album_art", "album_id" }
	};

	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		String[] paths = { "media", "media/#", "albums", "albums/#", "artists", "artists/#", "artists/#/albums",
				"genres", "genres/#", "genres/#/members", "playlists", "playlists/#", "playlists/#/members",
				"playlists/#/members/#", "albumart", "albumart/#" };
		for (int i = 0; i < paths.length; i++)
			sURIMatcher.addURI("media", "external/audio/" + paths[i], i);
	}

	private SQLiteDatabase m_db;

	@Override
	public boolean onCreate() {
		m_db = SQLiteDatabase.create(null);
		for (String sql : SCHEMA)
			m_db.execSQL(sql);
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// This stub always answers null, while the platform's provider answers each media URI with
		// its MIME type.
		return null;
	}

	private static String[] tables(Uri uri) {
		int match = sURIMatcher.match(uri);
		if (match < 0)
			throw new IllegalArgumentException("Unknown URI: " + uri);
		return TABLES[match];
	}

	// The URI's numbers, as the values of the columns its kind names.
	private static List<String> ids(Uri uri) {
		List<String> ids = new ArrayList<String>();
		for (String segment : uri.getPathSegments())
			if (segment.matches("\\d+"))
				ids.add(segment);
		return ids;
	}

	// The URI's own condition, then the caller's selection as given; args collects both's values.
	private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
		String[] t = tables(uri);
		List<String> ids = ids(uri);
		StringBuilder where = new StringBuilder();
		for (int i = 2; i < t.length; i++) {
			where.append(where.length() > 0 ? " AND " : "").append(t[i]).append(" = ?");
			args.add(ids.get(i - 2));
		}
		if (selection != null && selection.length() > 0)
			where.append(where.length() > 0 ? " AND (" + selection + ")" : selection);
		if (selectionArgs != null)
			args.addAll(Arrays.asList(selectionArgs));
		return where.length() > 0 ? where.toString() : null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> args = new ArrayList<String>();
		String where = where(uri, selection, selectionArgs, args);
		Cursor c = m_db.query(tables(uri)[0], projection, where, args.toArray(new String[0]), null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), ROOT);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String[] t = tables(uri);
		List<String> ids = ids(uri);
		values = new ContentValues(values);
		for (int i = 2; i < t.length; i++)
			values.put(t[i], ids.get(i - 2));
		long id = m_db.insertWithOnConflict(t[1], null, values, SQLiteDatabase.CONFLICT_REPLACE);
		if (id < 0)
			return null;
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count;
		if (uri.getQueryParameter("move") != null) {
			List<String> ids = ids(uri);
			count = move(Long.parseLong(ids.get(0)), Integer.parseInt(ids.get(1)), values.getAsInteger("play_order"));
		} else {
			List<String> args = new ArrayList<String>();
			String where = where(uri, selection, selectionArgs, args);
			count = m_db.update(tables(uri)[1], values, where, args.toArray(new String[0]));
		}
		if (count > 0)
			getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	// Playlists.Members.moveItem: the member at position from (in play order, from 0) goes to
	// position to; the members between shift by one and keep their play orders.
	private int move(long playlistId, int from, int to) {
		String playlist = String.valueOf(playlistId);
		m_db.beginTransaction();
		try {
			long fromOrder = playOrderAt(playlist, from);
			long toOrder = playOrderAt(playlist, to);
			if (fromOrder < 0 || toOrder < 0)
				return 0;
			String[] args = { playlist, String.valueOf(fromOrder), String.valueOf(toOrder) };
			m_db.execSQL("UPDATE audio_playlists_map SET play_order = -1 WHERE playlist_id = ? AND play_order = ?",
					new String[] { playlist, args[1] });
			if (from < to)
				m_db.execSQL("UPDATE audio_playlists_map SET play_order = play_order - 1 WHERE playlist_id = ? "
						+ "AND play_order > ? AND play_order <= ?", args);
			else
				m_db.execSQL("UPDATE audio_playlists_map SET play_order = play_order + 1 WHERE playlist_id = ? "
						+ "AND play_order < ? AND play_order >= ?", args);
			m_db.execSQL("UPDATE audio_playlists_map SET play_order = ? WHERE playlist_id = ? AND play_order = -1",
					new String[] { args[2], playlist });
			m_db.setTransactionSuccessful();
			return 1;
		} finally {
			m_db.endTransaction();
		}
	}

	private long playOrderAt(String playlist, int position) {
		Cursor c = m_db.query("audio_playlists_map", new String[] { "play_order" }, "playlist_id = ?",
				new String[] { playlist }, null, null, "play_order", position + ",1");
		try {
			return c.moveToFirst() ? c.getLong(0) : -1;
		} finally {
			c.close();
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		List<String> args = new ArrayList<String>();
		String where = where(uri, selection, selectionArgs, args);
		// Only rows are removed here. The platform's provider also deletes a song's file when its
		// row is deleted.
		int count = m_db.delete(tables(uri)[1], where, args.toArray(new String[0]));
		if (count > 0)
			getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	// MediaStore.scanFile (MediaScannerConnection's scans): the file's tags become its song's row,
	// a new row for a file the library does not hold; answers the row's URI.
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method))
			return super.call(method, arg, extras);
		// Only six tags, the size and the modification time are read. The platform's scanner also
		// fills in the duration, MIME type, display name and date added.
		ContentValues values = new ContentValues();
		try {
			Tag tag = AudioFileIO.read(new File(arg)).getTag();
			FieldKey[] keys = { FieldKey.TITLE, FieldKey.ALBUM, FieldKey.ARTIST, FieldKey.COMPOSER, FieldKey.YEAR, FieldKey.TRACK };
			String[] columns = { "title", "album", "artist", "composer", "year", "track" };
			for (int i = 0; tag != null && i < keys.length; i++)
				if (tag.getFirst(keys[i]).length() > 0)
					values.put(columns[i], tag.getFirst(keys[i]));
		} catch (Exception e) {
			Log.w("com.velbelor.mprtrial:MediaStoreProvider call", "no tags read from " + arg + ": " + e.getMessage());
		}
		values.put("_size", new File(arg).length());
		values.put("date_modified", new File(arg).lastModified() / 1000);
		Uri media = Uri.parse("content://media/external/audio/media");
		Uri uri;
		Cursor c = m_db.query("audio_meta", new String[] { "_id" }, "_data = ?", new String[] { arg }, null, null, null);
		try {
			if (c.moveToFirst()) {
				uri = ContentUris.withAppendedId(media, c.getLong(0));
				update(uri, values, null, null);
			} else {
				values.put("_data", arg);
				values.put("is_music", 1);
				uri = insert(media, values);
			}
		} finally {
			c.close();
		}
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, uri);
		return out;
	}

	// audio/albumart/<albumId>: the album's image file, if one was set.
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// Only art stored by an insert into albumart is found. The platform's provider can also
		// extract a cover that is embedded in the album's audio files.
		Cursor c = query(uri, new String[] { "_data" }, null, null, null);
		try {
			if (!c.moveToFirst() || c.getString(0) == null)
				throw new FileNotFoundException("No album art for " + uri);
			return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
		} finally {
			c.close();
		}
	}
}
