package com.velbelor.mprtrial;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.velbelor.mprtrial.stubs.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * What the playlist, autolist and now-playing tests share: songs in the media stand-in (each on its
 * own album, one artist, added 25 hours apart, newest first), the now-playing list the user left,
 * the playback service bound, and the main screen.
 */
final class PlaylistTestSupport
{
	static final int SONG_LENGTH = 60000;

	static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	/** Registers the media stand-in and adds the songs; returns their ids. */
	static long[] addSongs(String... titles)
	{
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		long[] ids = new long[titles.length];
		for (int i = 0; i < titles.length; i++)
		{
			String path = "/music/" + titles[i] + ".mp3";
			ContentValues v = new ContentValues();
			v.put(MediaStore.Audio.Media.DATA, path);
			v.put(MediaStore.Audio.Media.TITLE, titles[i]);
			v.put(MediaStore.Audio.Media.ALBUM, "Album " + titles[i]);
			v.put(MediaStore.Audio.Media.ARTIST, "Ann");
			v.put(MediaStore.Audio.Media.DURATION, SONG_LENGTH);
			v.put(MediaStore.Audio.Media.IS_MUSIC, 1);
			v.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000 - i * 90000L);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(SONG_LENGTH, 0));
			ids[i] = ContentUris.parseId(app().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v));
		}
		return ids;
	}

	/** The now-playing list as the screens leave it, before the service starts. */
	static void setNowPlaying(long... songIds)
	{
		for (int i = 0; i < songIds.length; i++)
		{
			ContentValues v = new ContentValues();
			v.put(NowplayingTable.COLUMN_NOWPLAYINGSONGID, songIds[i]);
			v.put(NowplayingTable.COLUMN_TITLE, title(songIds[i]));
			v.put(NowplayingTable.COLUMN_ALBUM, "Album " + title(songIds[i]));
			v.put(NowplayingTable.COLUMN_ARTIST, "Ann");
			v.put(NowplayingTable.COLUMN_NOWPLAYINGSORTORDER, i);
			app().getContentResolver().insert(NowplayingContentProvider.CONTENT_URI, v);
		}
	}

	private static String title(long songId)
	{
		Cursor c = MusicUtils.getSongDataById(app(), songId);
		c.moveToFirst();
		String title = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
		c.close();
		return title;
	}

	/** The playback service bound for the screens, then the main screen up. */
	static MainActivity startMainActivity()
	{
		MediaService service = Robolectric.buildService(MediaService.class).create().get();
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), MediaService.class), service.onBind(new Intent()));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return activity;
	}

	static <T extends Activity> T startNext(Activity from, Class<T> screen)
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (!intent.getComponent().getClassName().equals(screen.getName()))
			throw new AssertionError("started " + intent);
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void idleFor(long ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * Runs the check until it holds, for at most five seconds: the lists reload on the loaders'
	 * own threads after the data changes.
	 */
	static void eventually(Runnable check)
	{
		long end = System.currentTimeMillis() + 5000;
		while (true)
		{
			idle();
			try
			{
				check.run();
				return;
			}
			catch (AssertionError e)
			{
				if (System.currentTimeMillis() > end) throw e;
			}
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}

	static AlertDialog latestDialog()
	{
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** Picks a row of the latest list dialog, then lets what it starts run. */
	static void choose(int row)
	{
		shadowOf(latestDialog()).clickOnItem(row);
		idle();
	}

	/**
	 * The options of a row of the main screen's now playing list, then one of them: 0 play next,
	 * 2 add to playlist, 3 add to faves, 4 lyrics.
	 */
	static void nowPlayingListOption(MainActivity main, int position, int row)
	{
		ListView list = (ListView) main.findViewById(R.id.fragmentNowPlaying);
		main.m_sdNowPlaying.open();
		eventually(() -> assertTrue(list.getCount() > position));
		list.setSelection(position);
		idle();
		list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.rlNowPlayingItemOptions).performClick();
		idle();
		choose(row);
	}

	/** An option of the song loaded in the service, on its row of the now playing list. */
	static void playingSongOption(MainActivity main, int row) throws Exception
	{
		nowPlayingListOption(main, main.mService.getQueuePosition(), row);
	}

	/** A tap on a list row as the list makes it (the adapter gives the row's id). */
	static void tapRow(ListView list, int position)
	{
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
		idle();
	}

	/** The column's values of the rows an adapter shows, in order. */
	static String shown(CursorAdapter adapter, String column)
	{
		StringBuilder s = new StringBuilder();
		Cursor c = adapter.getCursor();
		for (int i = 0; c != null && c.moveToPosition(i); i++)
			s.append(s.length() > 0 ? " " : "").append(c.getString(c.getColumnIndexOrThrow(column)));
		return s.toString();
	}

	static String titles(SongInfo[] songs)
	{
		StringBuilder s = new StringBuilder();
		for (SongInfo song : songs)
			s.append(s.length() > 0 ? " " : "").append(song.songName);
		return s.toString();
	}

	static String playlistSongs(String playlistName)
	{
		return titles(MusicUtils.getSongListForPlaylist(app(), MusicUtils.getPlaylistIdByName(app(), playlistName), MediaStore.Audio.Playlists.Members.PLAY_ORDER));
	}

	/** The quick menu's autolists, its third tab. */
	static ListView autolistsList(MainActivity activity)
	{
		((TabHost) activity.findViewById(R.id.tabhost)).getTabWidget().getChildAt(2).performClick();
		idle();
		return ((ListFragment) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":2")).getListView();
	}

	/** The quick menu's playlists list. */
	static ListView playlistsList(MainActivity activity)
	{
		return (ListView) activity.findViewById(R.id.listContainer).findViewById(android.R.id.list);
	}

	/** The row of the quick menu's playlists list that shows the playlist. */
	static View playlistRow(MainActivity activity, String name)
	{
		ListView list = playlistsList(activity);
		for (int i = 0; i < list.getChildCount(); i++)
			if (((TextView) list.getChildAt(i).findViewById(R.id.txtPlaylistTitle)).getText().toString().equals(name))
				return list.getChildAt(i);
		throw new AssertionError("no row for " + name);
	}
}
