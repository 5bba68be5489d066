package com.velbelor.mprtrial;

import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers over the phone's music library (MediaStore), its playlists and album art, the
 * now-playing list and the bound playback service.
 */
public class MusicUtils
{
	// MusicUtils Constants
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;

	// the columns a song list is read from (see playAll)
	public static String[] m_uiBindFrom = { Audio.Media._ID, Audio.Media.TITLE, Audio.Media.ALBUM, Audio.Media.ARTIST, Audio.Media.ALBUM_ID, Audio.Media.ARTIST_ID };

	// album art of an album id, served by the media provider from the album's album_art file
	public static final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");

	// the playback service, set while at least one caller is bound to it
	private static IMediaService sService = null;
	private static HashMap<Context, ServiceBinder> sConnectionMap = new HashMap<Context, ServiceBinder>();

	public static class ServiceToken
	{
		ContextWrapper mWrappedContext;

		ServiceToken(ContextWrapper context)
		{
			mWrappedContext = context;
		}
	}

	// keeps sService in step with the connection, then hands the events on to the caller's connection
	private static class ServiceBinder implements ServiceConnection
	{
		ServiceConnection mCallback;

		ServiceBinder(ServiceConnection callback)
		{
			mCallback = callback;
		}

		public void onServiceConnected(ComponentName className, IBinder service)
		{
			sService = IMediaService.Stub.asInterface(service);
			if (mCallback != null) mCallback.onServiceConnected(className, service);
		}

		public void onServiceDisconnected(ComponentName className)
		{
			if (mCallback != null) mCallback.onServiceDisconnected(className);
			sService = null;
		}
	}

	/**
	 * Starts the playback service and binds to it; returns null when the binding fails.
	 */
	public static ServiceToken bindToService(Context context, ServiceConnection callback)
	{
		try
		{
			ContextWrapper cw = new ContextWrapper(context);
			Intent intent = new Intent().setClassName(context, "com.velbelor.mprtrial.MediaService");
			cw.startService(intent);
			ServiceBinder sb = new ServiceBinder(callback);
			if (cw.bindService(intent, sb, Context.BIND_AUTO_CREATE))
			{
				sConnectionMap.put(cw, sb);
				return new ServiceToken(cw);
			}
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MusicUtils.bindToService", "failed to bind to service");
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MusicUtils.bindToService", e.getMessage(), e);
		}
		return null;
	}

	public static void unbindFromService(ServiceToken token)
	{
		if (token == null) return;
		ContextWrapper cw = token.mWrappedContext;
		ServiceBinder sb = sConnectionMap.remove(cw);
		if (sb == null)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MusicUtils.unbindFromService", "trying to unbind for unknown Context");
			return;
		}
		cw.unbindService(sb);
		if (sConnectionMap.isEmpty()) sService = null;
	}

	// the service's interface: the one of the given MediaService when called from inside it, else the bound one
	private static IMediaService getService(Service mediaService)
	{
		if (mediaService == null) return sService;
		return IMediaService.Stub.asInterface(mediaService.onBind(new Intent().setClassName(mediaService, "com.velbelor.mprtrial.MediaService")));
	}

	/**
	 * The index of the current song in the service's queue, -1 without a service.
	 */
	public static long getCurrentPos()
	{
		try
		{
			if (sService != null) return sService.getQueuePosition();
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MusicUtils.getCurrentPos", e.getMessage(), e);
		}
		return -1;
	}

	/**
	 * The sort order the now-playing list was last shown in, by default its queue order.
	 */
	public static String getLastSelectedSortOrder(Context context)
	{
		return context.getSharedPreferences(context.getPackageName() + "_special_prefs", Context.MODE_PRIVATE)
				.getString("nowPlayingDataSortOrder", NowplayingTable.COLUMN_NOWPLAYINGSORTORDER + " ASC");
	}

	//****************************************************************************************
	// queries

	public static Cursor query(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		try
		{
			ContentResolver resolver = context.getContentResolver();
			if (resolver == null) return null;
			return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MusicUtils.query", "uri = " + uri + ", " + e.getMessage(), e);
			return null;
		}
	}

	// one SongInfo per row of the cursor, the song id read from idColumn
	private static SongInfo[] toSongInfos(Cursor cursor, String idColumn)
	{
		SongInfo[] songs = new SongInfo[cursor.getCount()];
		for (int i = 0; i < songs.length && cursor.moveToPosition(i); i++)
		{
			songs[i] = new SongInfo();
			songs[i].songId = cursor.getLong(cursor.getColumnIndexOrThrow(idColumn));
			songs[i].albumId = cursor.getLong(cursor.getColumnIndexOrThrow(Audio.AudioColumns.ALBUM_ID));
			songs[i].artistId = cursor.getLong(cursor.getColumnIndexOrThrow(Audio.AudioColumns.ARTIST_ID));
			songs[i].songName = cursor.getString(cursor.getColumnIndexOrThrow(Audio.AudioColumns.TITLE));
			songs[i].albumName = cursor.getString(cursor.getColumnIndexOrThrow(Audio.AudioColumns.ALBUM));
			songs[i].artistName = cursor.getString(cursor.getColumnIndexOrThrow(Audio.AudioColumns.ARTIST));
		}
		return songs;
	}

	// the songs of a query, null when the query fails
	private static SongInfo[] getSongList(Context context, Uri uri, String idColumn, String where, String[] whereArgs, String sortOrder)
	{
		String[] projection = { idColumn, Audio.AudioColumns.ALBUM_ID, Audio.AudioColumns.ARTIST_ID, Audio.AudioColumns.TITLE, Audio.AudioColumns.ALBUM, Audio.AudioColumns.ARTIST };
		Cursor cursor = query(context, uri, projection, where, whereArgs, sortOrder);
		if (cursor == null) return null;
		try
		{
			return toSongInfos(cursor, idColumn);
		}
		finally
		{
			cursor.close();
		}
	}

	private static SongInfo[] getMediaSongs(Context context, String where, String[] whereArgs, String sortOrder)
	{
		return getSongList(context, Audio.Media.EXTERNAL_CONTENT_URI, Audio.Media._ID, where, whereArgs, sortOrder);
	}

	public static SongInfo[] getAllSongs(Context context)
	{
		return getMediaSongs(context, Audio.Media.IS_MUSIC + " = 1", null, Audio.Media.TITLE_KEY);
	}

	public static int getNumSongsOnDevice(Context context)
	{
		Cursor cursor = query(context, Audio.Media.EXTERNAL_CONTENT_URI, new String[] { Audio.Media._ID }, Audio.Media.IS_MUSIC + " = 1", null, null);
		if (cursor == null) return 0;
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * The songs matching the names; the album is left out of the match when null.
	 */
	public static SongInfo[] getSongByName(Context context, String songName, String albumName, String artistName)
	{
		if (albumName == null)
			return getMediaSongs(context, Audio.Media.TITLE + " = ? AND " + Audio.Media.ARTIST + " = ?", new String[] { songName, artistName }, Audio.Media.TITLE_KEY);
		return getMediaSongs(context, Audio.Media.TITLE + " = ? AND " + Audio.Media.ALBUM + " = ? AND " + Audio.Media.ARTIST + " = ?",
				new String[] { songName, albumName, artistName }, Audio.Media.TITLE_KEY);
	}

	public static SongInfo[] getAlbumSongsById(Context context, long albumId, String sortOrder)
	{
		return getMediaSongs(context, Audio.Media.ALBUM_ID + " = ?", new String[] { String.valueOf(albumId) }, sortOrder);
	}

	public static SongInfo[] getAlbumSongsByName(Context context, String albumName, String artistName)
	{
		return getMediaSongs(context, Audio.Media.ALBUM + " = ? AND " + Audio.Media.ARTIST + " = ?", new String[] { albumName, artistName }, Audio.Media.TRACK + " ASC");
	}

	public static SongInfo[] getSongListForAlbum(Context context, long albumId)
	{
		return getAlbumSongsById(context, albumId, Audio.Media.TRACK + " ASC");
	}

	public static SongInfo[] getArtistSongsById(Context context, long artistId, String sortOrder)
	{
		return getMediaSongs(context, Audio.Media.ARTIST_ID + " = ?", new String[] { String.valueOf(artistId) }, sortOrder);
	}

	public static SongInfo[] getArtistSongsByName(Context context, String artistName)
	{
		return getMediaSongs(context, Audio.Media.ARTIST + " = ?", new String[] { artistName }, Audio.Media.TITLE_KEY);
	}

	public static SongInfo[] getGenreSongsById(Context context, long genreId, String sortOrder)
	{
		return getSongList(context, Audio.Genres.Members.getContentUri("external", genreId), Audio.Genres.Members.AUDIO_ID, null, null, sortOrder);
	}

	public static SongInfo[] getComposerSongsByName(Context context, String composerName, String sortOrder)
	{
		return getMediaSongs(context, Audio.Media.COMPOSER + " = ?", new String[] { composerName }, sortOrder);
	}

	public static SongInfo[] getSongListForPlaylist(Context context, long playlistId, String sortOrder)
	{
		return getSongList(context, Audio.Playlists.Members.getContentUri("external", playlistId), Audio.Playlists.Members.AUDIO_ID, null, null, sortOrder);
	}

	/**
	 * Songs added at or after the given time (seconds since the epoch), newest first.
	 */
	public static SongInfo[] getNewSongs(Context context, long dateAdded)
	{
		return getMediaSongs(context, Audio.Media.IS_MUSIC + " = 1 AND " + Audio.Media.DATE_ADDED + " >= ?", new String[] { String.valueOf(dateAdded) }, Audio.Media.DATE_ADDED + " DESC");
	}

	/**
	 * Up to num songs picked at random.
	 */
	public static SongInfo[] getRandomSongs(Context context, int num)
	{
		SongInfo[] songs = getMediaSongs(context, Audio.Media.IS_MUSIC + " = 1", null, "RANDOM()");
		if (songs == null) return new SongInfo[0];
		return Arrays.copyOf(songs, Math.min(num, songs.length));
	}

	/**
	 * The songs on the device whose ids are not in the list.
	 */
	public static SongInfo[] getSongsNotInList(Context context, SongInfo[] list)
	{
		HashSet<Long> ids = new HashSet<Long>();
		for (SongInfo song : list) ids.add(song.songId);
		List<SongInfo> songs = new ArrayList<SongInfo>();
		SongInfo[] allSongs = getAllSongs(context);
		if (allSongs != null)
			for (SongInfo song : allSongs)
				if (!ids.contains(song.songId)) songs.add(song);
		return songs.toArray(new SongInfo[songs.size()]);
	}

	// the _id of the first row whose nameColumn equals name, -1 if none
	private static long getIdByName(Context context, Uri uri, String nameColumn, String name)
	{
		long id = -1;
		Cursor cursor = query(context, uri, new String[] { MediaStore.MediaColumns._ID }, nameColumn + " = ?", new String[] { name }, null);
		if (cursor != null)
		{
			if (cursor.moveToFirst()) id = cursor.getLong(0);
			cursor.close();
		}
		return id;
	}

	public static long getArtistIdByName(Context context, String artistName)
	{
		return getIdByName(context, Audio.Artists.EXTERNAL_CONTENT_URI, Audio.Artists.ARTIST, artistName);
	}

	public static long getGenreIdByName(Context context, String genreName)
	{
		return getIdByName(context, Audio.Genres.EXTERNAL_CONTENT_URI, Audio.Genres.NAME, genreName);
	}

	public static long getPlaylistIdByName(Context context, String playlistName)
	{
		return getIdByName(context, Audio.Playlists.EXTERNAL_CONTENT_URI, Audio.Playlists.NAME, playlistName);
	}

	/**
	 * The playlists (_id, name) by name.
	 */
	public static Cursor getPlaylists(Context context)
	{
		return query(context, Audio.Playlists.EXTERNAL_CONTENT_URI, new String[] { Audio.Playlists._ID, Audio.Playlists.NAME }, null, null, Audio.Playlists.NAME);
	}

	/**
	 * The members of a playlist (audio id, duration) in play order.
	 */
	public static Cursor getPlaylistSongInfo(Context context, long playlistId)
	{
		return query(context, Audio.Playlists.Members.getContentUri("external", playlistId),
				new String[] { Audio.Playlists.Members.AUDIO_ID, Audio.Playlists.Members.DURATION }, null, null, Audio.Playlists.Members.PLAY_ORDER);
	}

	private static Cursor getSongData(Context context, Uri uri, String where, String[] whereArgs)
	{
		return query(context, uri, m_uiBindFrom, where, whereArgs, null);
	}

	public static Cursor getSongDataById(Context context, long songId)
	{
		return getSongData(context, Audio.Media.EXTERNAL_CONTENT_URI, Audio.Media._ID + " = ?", new String[] { String.valueOf(songId) });
	}

	/**
	 * The song stored at the path, null when the library has none.
	 */
	public static Cursor getSongDataByPath(Context context, String path, boolean internal)
	{
		Cursor cursor = getSongData(context, internal ? Audio.Media.INTERNAL_CONTENT_URI : Audio.Media.EXTERNAL_CONTENT_URI, Audio.Media.DATA + " = ?", new String[] { path });
		if (cursor != null && cursor.getCount() <= 0)
		{
			cursor.close();
			cursor = null;
		}
		return cursor;
	}

	public static Cursor getSongDataBySongInfo(Context context, SongInfo songInfo)
	{
		return getSongData(context, Audio.Media.EXTERNAL_CONTENT_URI, Audio.Media.TITLE + " = ? AND " + Audio.Media.ALBUM + " = ? AND " + Audio.Media.ARTIST + " = ?",
				new String[] { songInfo.songName, songInfo.albumName, songInfo.artistName });
	}

	public static String getSongPathById(Context context, long songId)
	{
		String path = null;
		Cursor cursor = query(context, Audio.Media.EXTERNAL_CONTENT_URI, new String[] { Audio.Media.DATA }, Audio.Media._ID + " = ?", new String[] { String.valueOf(songId) }, null);
		if (cursor != null)
		{
			if (cursor.moveToFirst()) path = cursor.getString(0);
			cursor.close();
		}
		return path;
	}

	/**
	 * The content URI of the image stored at the path, null when the library has none.
	 */
	public static Uri getImageDataByPath(Context context, String path, boolean internal)
	{
		Uri uri = internal ? MediaStore.Images.Media.INTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		Uri imageUri = null;
		Cursor cursor = query(context, uri, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + " = ?", new String[] { path }, null);
		if (cursor != null)
		{
			if (cursor.moveToFirst()) imageUri = ContentUris.withAppendedId(uri, cursor.getLong(0));
			cursor.close();
		}
		return imageUri;
	}

	/**
	 * Column 0 the album's name, column 1 its artist.
	 */
	public static Cursor getAlbumInfoByAlbumId(Context context, long albumId)
	{
		return query(context, Audio.Albums.EXTERNAL_CONTENT_URI, new String[] { Audio.Albums.ALBUM, Audio.Albums.ARTIST }, Audio.Albums._ID + " = ?", new String[] { String.valueOf(albumId) }, null);
	}

	/**
	 * Column 0 the artist's name.
	 */
	public static Cursor getArtistInfoByArtistId(Context context, long artistId)
	{
		return query(context, Audio.Artists.EXTERNAL_CONTENT_URI, new String[] { Audio.Artists.ARTIST }, Audio.Artists._ID + " = ?", new String[] { String.valueOf(artistId) }, null);
	}

	public static AlbumInfo[] getAllAlbumsWithInfo(Context context)
	{
		AlbumInfo[] albums = new AlbumInfo[0];
		Cursor cursor = query(context, Audio.Albums.EXTERNAL_CONTENT_URI, new String[] { Audio.Albums._ID, Audio.Albums.ALBUM, Audio.Albums.ARTIST }, null, null, Audio.Albums.DEFAULT_SORT_ORDER);
		if (cursor != null)
		{
			albums = new AlbumInfo[cursor.getCount()];
			for (int i = 0; i < albums.length && cursor.moveToPosition(i); i++)
			{
				albums[i] = new AlbumInfo();
				albums[i].albumId = cursor.getLong(0);
				albums[i].albumName = cursor.getString(1);
				albums[i].artistName = cursor.getString(2);
			}
			cursor.close();
		}
		return albums;
	}

	public static ArtistInfo[] getAllArtistsWithInfo(Context context)
	{
		ArtistInfo[] artists = new ArtistInfo[0];
		Cursor cursor = query(context, Audio.Artists.EXTERNAL_CONTENT_URI, new String[] { Audio.Artists._ID, Audio.Artists.ARTIST }, null, null, Audio.Artists.DEFAULT_SORT_ORDER);
		if (cursor != null)
		{
			artists = new ArtistInfo[cursor.getCount()];
			for (int i = 0; i < artists.length && cursor.moveToPosition(i); i++)
			{
				artists[i] = new ArtistInfo();
				artists[i].artistId = cursor.getLong(0);
				artists[i].artistName = cursor.getString(1);
			}
			cursor.close();
		}
		return artists;
	}

	/**
	 * The ids of the artist's albums.
	 */
	public static long[] getArtistAlbumId(Context context, String artistName)
	{
		Cursor cursor = query(context, Audio.Albums.EXTERNAL_CONTENT_URI, new String[] { Audio.Albums._ID }, Audio.Albums.ARTIST + " = ?", new String[] { artistName }, null);
		if (cursor == null) return null;
		long[] albumIds = new long[cursor.getCount()];
		for (int i = 0; i < albumIds.length && cursor.moveToPosition(i); i++) albumIds[i] = cursor.getLong(0);
		cursor.close();
		return albumIds;
	}

	/**
	 * The largest number of tracks any artist has.
	 */
	public static int getArtistMostTracks(Context context)
	{
		int most = 0;
		Cursor cursor = query(context, Audio.Artists.EXTERNAL_CONTENT_URI, new String[] { Audio.Artists.NUMBER_OF_TRACKS }, null, null, Audio.Artists.NUMBER_OF_TRACKS + " DESC");
		if (cursor != null)
		{
			if (cursor.moveToFirst()) most = cursor.getInt(0);
			cursor.close();
		}
		return most;
	}

	//****************************************************************************************
	// deleting songs and playlist writes

	/**
	 * Deletes the songs from the queue, the library and the device.
	 */
	public static void deleteTracks(Context context, long[] songIds)
	{
		for (long songId : songIds)
		{
			try
			{
				String path = getSongPathById(context, songId);
				if (sService != null && sService.removeTrack(songId) > 0)
				{
					NowplayingContentProvider.removeFromQueue(context, songId);
				}
				context.getContentResolver().delete(Audio.Media.EXTERNAL_CONTENT_URI, Audio.Media._ID + " = ?", new String[] { String.valueOf(songId) });
				if (path != null && !new File(path).delete())
				{
					if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MusicUtils.deleteTracks", "failed to delete file " + path);
				}
			}
			catch (Exception e)
			{
				if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MusicUtils.deleteTracks", "songId = " + songId + ", " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Appends the songs to the end of the playlist.
	 */
	public static void addToPlaylist(Context context, SongInfo[] songs, long playlistId)
	{
		try
		{
			Uri uri = Audio.Playlists.Members.getContentUri("external", playlistId);
			int base = 0;
			Cursor cursor = query(context, uri, new String[] { Audio.Playlists.Members.PLAY_ORDER }, null, null, Audio.Playlists.Members.PLAY_ORDER + " DESC");
			if (cursor != null)
			{
				if (cursor.moveToFirst()) base = cursor.getInt(0) + 1;
				cursor.close();
			}
			ContentValues[] values = new ContentValues[songs.length];
			for (int i = 0; i < songs.length; i++)
			{
				values[i] = new ContentValues();
				values[i].put(Audio.Playlists.Members.AUDIO_ID, Long.valueOf(songs[i].songId));
				values[i].put(Audio.Playlists.Members.PLAY_ORDER, Integer.valueOf(base + i));
			}
			int rowsInserted = context.getContentResolver().bulkInsert(uri, values);
			if (m_INFO) Log.i("com.velbelor.mprtrial:MusicUtils.addToPlaylist", rowsInserted + " songs added to playlist " + playlistId);
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MusicUtils.addToPlaylist", e.getMessage(), e);
		}
	}

	public static void addPlaylist(Context context, String playlistName)
	{
		try
		{
			ContentValues values = new ContentValues();
			values.put(Audio.Playlists.NAME, playlistName);
			context.getContentResolver().insert(Audio.Playlists.EXTERNAL_CONTENT_URI, values);
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MusicUtils.addPlaylist", e.getMessage(), e);
		}
	}

	public static void renamePlaylist(Context context, long playlistId, String playlistName)
	{
		try
		{
			ContentValues values = new ContentValues();
			values.put(Audio.Playlists.NAME, playlistName);
			context.getContentResolver().update(Audio.Playlists.EXTERNAL_CONTENT_URI, values, Audio.Playlists._ID + " = ?", new String[] { String.valueOf(playlistId) });
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MusicUtils.renamePlaylist", e.getMessage(), e);
		}
	}

	/**
	 * Returns the number of playlists deleted.
	 */
	public static int deletePlaylist(Context context, long playlistId)
	{
		try
		{
			return context.getContentResolver().delete(Audio.Playlists.EXTERNAL_CONTENT_URI, Audio.Playlists._ID + " = ?", new String[] { String.valueOf(playlistId) });
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MusicUtils.deletePlaylist", e.getMessage(), e);
			return 0;
		}
	}

	// the member's position (from 0) in play order: play orders keep the gaps that removals leave
	private static int getPlaylistPosition(Context context, long playlistId, int playOrder)
	{
		Cursor cursor = query(context, Audio.Playlists.Members.getContentUri("external", playlistId), new String[] { Audio.Playlists.Members.PLAY_ORDER },
				Audio.Playlists.Members.PLAY_ORDER + " < ?", new String[] { String.valueOf(playOrder) }, null);
		if (cursor == null) return playOrder;
		int position = cursor.getCount();
		cursor.close();
		return position;
	}

	/**
	 * Moves the member at play order from to play order to (moveItem itself takes positions).
	 */
	public static void reorderPlaylistSongs(Context context, long playlistId, int from, int to)
	{
		try
		{
			if (!Audio.Playlists.Members.moveItem(context.getContentResolver(), playlistId, getPlaylistPosition(context, playlistId, from), getPlaylistPosition(context, playlistId, to)))
			{
				if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MusicUtils.reorderPlaylistSongs", "playlist " + playlistId + ": no member moved from " + from + " to " + to);
			}
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MusicUtils.reorderPlaylistSongs", e.getMessage(), e);
		}
	}

	/**
	 * Removes the song from the playlist (only its entry at playOrder unless that is -1) and sends
	 * the handler a message whose arg1 is the number of entries removed.
	 */
	public static void deleteSongFromPlaylist(Context context, long songId, long playlistId, int playOrder, Handler handler)
	{
		int rowsDeleted = 0;
		try
		{
			String where = Audio.Playlists.Members.AUDIO_ID + " = ?";
			String[] whereArgs = { String.valueOf(songId) };
			if (playOrder != -1)
			{
				where += " AND " + Audio.Playlists.Members.PLAY_ORDER + " = ?";
				whereArgs = new String[] { String.valueOf(songId), String.valueOf(playOrder) };
			}
			rowsDeleted = context.getContentResolver().delete(Audio.Playlists.Members.getContentUri("external", playlistId), where, whereArgs);
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MusicUtils.deleteSongFromPlaylist", e.getMessage(), e);
		}
		if (handler != null)
		{
			Message message = handler.obtainMessage();
			message.arg1 = rowsDeleted;
			handler.sendMessage(message);
		}
	}

	//****************************************************************************************
	// playback

	/**
	 * Replaces the now-playing list with the songs (shuffled first if asked) and plays the one at
	 * position, from seekPos (ms) when that is not negative, else from the song's last position
	 * when resume is set. mediaService is the MediaService when called from inside it, else null.
	 */
	public static boolean playAllClearIds(Context context, SongInfo[] songs, int position, long seekPos, boolean shuffle, boolean resume, Service mediaService)
	{
		try
		{
			IMediaService service = getService(mediaService);
			if (service == null || songs == null || songs.length <= 0)
			{
				if (m_INFO) Log.i("com.velbelor.mprtrial:MusicUtils.playAllClearIds", "nothing played, service = " + service + ", songs = " + (songs == null ? null : songs.length));
				return false;
			}
			List<SongInfo> list = new ArrayList<SongInfo>(Arrays.asList(songs));
			if (shuffle) Collections.shuffle(list);

			ContentValues[] values = new ContentValues[list.size()];
			for (int i = 0; i < values.length; i++)
			{
				SongInfo song = list.get(i);
				values[i] = new ContentValues();
				values[i].put(NowplayingTable.COLUMN_NOWPLAYINGSONGID, Long.valueOf(song.songId));
				values[i].put(NowplayingTable.COLUMN_ALBUM_ID, Long.valueOf(song.albumId));
				values[i].put(NowplayingTable.COLUMN_ARTIST_ID, Long.valueOf(song.artistId));
				values[i].put(NowplayingTable.COLUMN_TITLE, song.songName);
				values[i].put(NowplayingTable.COLUMN_ALBUM, song.albumName);
				values[i].put(NowplayingTable.COLUMN_ARTIST, song.artistName);
				values[i].put(NowplayingTable.COLUMN_NOWPLAYINGSORTORDER, Integer.valueOf(i));
			}
			ContentResolver resolver = context.getContentResolver();
			resolver.delete(NowplayingContentProvider.CONTENT_URI, null, null);
			int rowsInserted = resolver.bulkInsert(NowplayingContentProvider.CONTENT_URI, values);
			if (rowsInserted <= 0)
			{
				if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MusicUtils.playAllClearIds", "no songs inserted into the now-playing list");
				return false;
			}

			// the service reads its queue from the now-playing list
			service.updateCursor();
			service.setQueuePosition((position >= 0 && position < rowsInserted) ? position : 0);
			if (seekPos >= 0)
				service.seek(seekPos);
			else if (resume && service.getBookmark() > 0)
				service.seek(service.getBookmark());
			service.play();
			return true;
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MusicUtils.playAllClearIds", e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Plays the songs of a cursor holding the m_uiBindFrom columns, from its first row.
	 */
	public static boolean playAll(Context context, Cursor cursor, Service mediaService)
	{
		return playAllClearIds(context, toSongInfos(cursor, Audio.Media._ID), 0, -1, false, false, mediaService);
	}

	/**
	 * Plays the playlist in the given member sort order from position (the first song when -1).
	 */
	public static boolean playPlaylist(Context context, long playlistId, boolean shuffle, String sortOrder, int position, Service mediaService)
	{
		return playAllClearIds(context, getSongListForPlaylist(context, playlistId, sortOrder), position, -1, shuffle, false, mediaService);
	}

	/**
	 * The caller inserts the songs into the now-playing list (NowplayingContentProvider.addToQueue)
	 * right after this call, on the same thread: the service is told to read its queue again once
	 * that is done.
	 */
	public static void addToCurrentPlaylist(Context context, SongInfo[] songs, Service mediaService)
	{
		final IMediaService service = getService(mediaService);
		if (service == null)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MusicUtils.addToCurrentPlaylist", "no service");
			return;
		}
		if (m_INFO) Log.i("com.velbelor.mprtrial:MusicUtils.addToCurrentPlaylist", songs.length + " songs");
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				try
				{
					service.updateCursor();
				}
				catch (Exception e)
				{
					if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MusicUtils.addToCurrentPlaylist", e.getMessage(), e);
				}
			}
		});
	}

	//****************************************************************************************
	// time and artwork

	/**
	 * "m:ss", or "h:mm:ss" from an hour on.
	 */
	public static String makeTimeString(Context context, long secs)
	{
		if (secs >= 3600)
			return String.format(Locale.getDefault(), "%d:%02d:%02d", secs / 3600, (secs / 60) % 60, secs % 60);
		return String.format(Locale.getDefault(), "%d:%02d", secs / 60, secs % 60);
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[16384];
			for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
			return out.toByteArray();
		}
		finally
		{
			in.close();
		}
	}

	// decodes the image, subsampled to no less than width x height and then scaled to it when resize is set and the size known
	private static Bitmap decodeSized(byte[] data, boolean resize, int width, int height)
	{
		if (data == null || data.length <= 0) return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		if (resize && width > 0 && height > 0)
		{
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height) options.inSampleSize *= 2;
			options.inJustDecodeBounds = false;
		}
		Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (bm != null && resize && width > 0 && height > 0 && (bm.getWidth() != width || bm.getHeight() != height))
		{
			Bitmap scaled = Bitmap.createScaledBitmap(bm, width, height, true);
			if (scaled != bm) bm.recycle();
			bm = scaled;
		}
		return bm;
	}

	// the picture embedded in the song's file
	private static Bitmap getArtworkFromFile(Context context, long songId, boolean resize, int width, int height)
	{
		String path = getSongPathById(context, songId);
		if (path == null) return null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try
		{
			retriever.setDataSource(path);
			return decodeSized(retriever.getEmbeddedPicture(), resize, width, height);
		}
		catch (Exception e)
		{
			if (m_INFO) Log.i("com.velbelor.mprtrial:MusicUtils.getArtworkFromFile", "no artwork in " + path + ": " + e.getMessage());
			return null;
		}
		finally
		{
			try { retriever.release(); } catch (Exception e) { }
		}
	}

	/**
	 * The album art entry of the album whose id ends the uri ("album_art/<albumId>"), read from
	 * the file the album's album_art column names.
	 */
	public static Bitmap getThumbnail(Context context, Uri uri, int width, int height)
	{
		String path = null;
		Cursor cursor = query(context, Audio.Albums.EXTERNAL_CONTENT_URI, new String[] { Audio.Albums.ALBUM_ART }, Audio.Albums._ID + " = ?", new String[] { uri.getLastPathSegment() }, null);
		if (cursor != null)
		{
			if (cursor.moveToFirst()) path = cursor.getString(0);
			cursor.close();
		}
		if (path == null) return null;
		try
		{
			return decodeSized(readAll(new FileInputStream(path)), true, width, height);
		}
		catch (Exception e)
		{
			if (m_INFO) Log.i("com.velbelor.mprtrial:MusicUtils.getThumbnail", "unable to read " + path + ": " + e.getMessage());
			return null;
		}
	}

	public static Bitmap getArtwork(Context context, boolean resize, long songId, long albumId, int width, int height)
	{
		return getArtwork(context, resize, songId, albumId, width, height, true);
	}

	/**
	 * The album's art (albumId not negative), else the picture in the song's file (songId not
	 * negative), else the default artwork when allowDefault is set.
	 */
	public static Bitmap getArtwork(Context context, boolean resize, long songId, long albumId, int width, int height, boolean allowDefault)
	{
		Bitmap bm = null;
		if (albumId >= 0)
		{
			try
			{
				bm = decodeSized(readAll(context.getContentResolver().openInputStream(ContentUris.withAppendedId(sArtworkUri, albumId))), resize, width, height);
			}
			catch (Exception e)
			{
				if (m_INFO) Log.i("com.velbelor.mprtrial:MusicUtils.getArtwork", "no album art for album " + albumId + ": " + e.getMessage());
			}
		}
		if (bm == null && songId >= 0) bm = getArtworkFromFile(context, songId, resize, width, height);
		if (bm == null && allowDefault) bm = getDefaultArtwork(context, resize, width, height);
		return bm;
	}

	/**
	 * The app's default artwork, at width x height when resize is set and the size known, else at
	 * its own size.
	 */
	public static Bitmap getDefaultArtwork(Context context, boolean resize, int width, int height)
	{
		try
		{
			Drawable drawable = context.getResources().getDrawable(R.drawable.disc);
			int w = (resize && width > 0) ? width : drawable.getIntrinsicWidth();
			int h = (resize && height > 0) ? height : drawable.getIntrinsicHeight();
			if (w <= 0 || h <= 0) return null;
			Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(new Canvas(bm));
			return bm;
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MusicUtils.getDefaultArtwork", e.getMessage(), e);
			return null;
		}
	}
}
