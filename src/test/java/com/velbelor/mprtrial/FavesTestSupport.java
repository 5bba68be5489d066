package com.velbelor.mprtrial;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velbelor.mprtrial.stubs.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Songs in the media stand-in, the bound playback service and the now playing screen, as the faves and bookmark tests use them. */
class FavesTestSupport
{
	static final int SONG_LENGTH = 180000;
	static Application m_app;
	static IMediaService m_service;

	static void setUp() throws Exception
	{
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		m_app = RuntimeEnvironment.getApplication();
		MediaService service = Robolectric.buildService(MediaService.class).create().get();
		m_service = IMediaService.Stub.asInterface(service.onBind(new Intent()));
		shadowOf(m_app).setComponentNameAndServiceForBindService(new ComponentName(m_app, MediaService.class), m_service.asBinder());
		while (m_service.isComposerThreadAlive())
			Thread.sleep(10);
	}

	static SongInfo addSong(String title, String album, String artist, int track)
	{
		String path = "/music/" + title + ".mp3";
		ContentValues v = new ContentValues();
		v.put(MediaStore.Audio.Media.DATA, path);
		v.put(MediaStore.Audio.Media.TITLE, title);
		v.put(MediaStore.Audio.Media.ALBUM, album);
		v.put(MediaStore.Audio.Media.ARTIST, artist);
		v.put(MediaStore.Audio.Media.TRACK, track);
		v.put(MediaStore.Audio.Media.DURATION, SONG_LENGTH);
		v.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(SONG_LENGTH, 0));
		m_app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
		return MusicUtils.getSongByName(m_app, title, album, artist)[0];
	}

	/** The now playing screen, bound to the service, then the songs played from the first. */
	static MainActivity startPlaying(SongInfo... songs)
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		play(main, songs);
		return main;
	}

	static void play(MainActivity main, SongInfo... songs)
	{
		MusicUtils.playAllClearIds(main, songs, 0, -1, false, false, null);
		idle();
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	static AlertDialog dialog()
	{
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Picks a row of the list dialog shown last. */
	static void pick(int which)
	{
		ListView list = dialog().getListView();
		list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
		idle();
	}

	/** The "Add to faves" preset of the now playing screen, then a row of its dialog: 0 the song, 1 its album, 2 its artist. */
	static void faveThePlayingSong(MainActivity main, int which)
	{
		main.findViewById(R.id.rlPresetOption).performClick();
		idle();
		pick(which);
	}

	/** The faves tab of the quick menu. */
	static ListView favesList(MainActivity main)
	{
		for (Fragment fragment : main.getSupportFragmentManager().getFragments())
			if (fragment instanceof FavesListFragment)
				return ((FavesListFragment) fragment).getListView();
		return null;
	}

	/** Taps the options area of a row of the faves list. */
	static void faveOptions(MainActivity main, int row)
	{
		ListView list = favesList(main);
		list.getAdapter().getView(row, null, list).findViewById(R.id.faveItemOptions).performClick();
		idle();
	}

	/** The "Add bookmark" preset of the now playing screen, at a position of the song playing. */
	static void bookmarkAt(MainActivity main, long position) throws Exception
	{
		m_service.seek(position);
		idle();
		main.findViewById(R.id.rlPresetOption1).performClick();
		idle();
	}

	/** "View bookmarks" of the more options, for the song playing. */
	static ListView viewBookmarks(MainActivity main)
	{
		main.findViewById(R.id.rlMoreOptions).performClick();
		idle();
		pick(2);
		return dialog().getListView();
	}

	static String text(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static int count(Uri uri)
	{
		Cursor c = m_app.getContentResolver().query(uri, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}
}
