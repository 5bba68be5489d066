package com.velbelor.mprtrial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;

import com.velbelor.mprtrial.stubs.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The wiki, video, share and Last.fm tests' way in: a library, the bound service and the now playing screen. */
final class WebTestSupport
{
	static MediaService m_service;

	static long addSong(String title, String album, String artist, String composer, String genre)
	{
		Application app = RuntimeEnvironment.getApplication();
		String path = "/music/" + title + ".mp3";
		ContentValues v = new ContentValues();
		v.put(MediaStore.Audio.Media.DATA, path);
		v.put(MediaStore.Audio.Media.TITLE, title);
		v.put(MediaStore.Audio.Media.ALBUM, album);
		v.put(MediaStore.Audio.Media.ARTIST, artist);
		v.put(MediaStore.Audio.Media.COMPOSER, composer);
		v.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(240000, 0));
		long songId = ContentUris.parseId(app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v));
		v = new ContentValues();
		v.put(MediaStore.Audio.Genres.NAME, genre);
		long genreId = ContentUris.parseId(app.getContentResolver().insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, v));
		v = new ContentValues();
		v.put(MediaStore.Audio.Genres.Members.AUDIO_ID, songId);
		app.getContentResolver().insert(MediaStore.Audio.Genres.Members.getContentUri("external", genreId), v);
		return songId;
	}

	/** The now playing screen on a library of one song, which it starts playing. */
	static MainActivity startMain(String title, String album, String artist) throws Exception
	{
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		addSong(title, album, artist, "Composer " + artist, "Genre " + artist);
		Application app = RuntimeEnvironment.getApplication();
		m_service = Robolectric.buildService(MediaService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaService.class), m_service.onBind(new Intent()));
		while (service().isComposerThreadAlive())
			Thread.sleep(10);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return main;
	}

	static IMediaService service()
	{
		return IMediaService.Stub.asInterface(m_service.onBind(new Intent()));
	}

	/** The more options button, then the extra option picked in its list. */
	static void moreOption(MainActivity main, int row)
	{
		main.findViewById(R.id.rlMoreOptions).performClick();
		idle();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(row);
		idle();
	}

	/** Builds the screen that the activity started last. */
	static <T extends Activity> T startedScreen(Activity from, Class<T> screen)
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (!intent.getComponent().getClassName().equals(screen.getName()))
			throw new AssertionError("started " + intent);
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	// runs the main looper until the background work has come back to it
	static void idle()
	{
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int quiet = 0; quiet < 10; )
		{
			if (looper.isIdle())
			{
				quiet++;
				try { Thread.sleep(5); } catch (InterruptedException e) { return; }
			}
			else
			{
				quiet = 0;
				looper.idle();
			}
		}
	}
}
