package com.velbelor.mprtrial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import com.velbelor.mprtrial.stubs.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.Callable;

/** The wiki, video, share and Last.fm tests' way in: a library, the bound service and the now playing screen. */
final class WebTestSupport
{
	static MediaService m_service;

	private static long addSong(String title, String album, String artist, int seconds)
	{
		String path = "/music/" + title + ".mp3";
		ContentValues v = new ContentValues();
		v.put(MediaStore.Audio.Media.DATA, path);
		v.put(MediaStore.Audio.Media.TITLE, title);
		v.put(MediaStore.Audio.Media.ALBUM, album);
		v.put(MediaStore.Audio.Media.ARTIST, artist);
		v.put(MediaStore.Audio.Media.COMPOSER, "Composer " + artist);
		v.put(MediaStore.Audio.Media.DURATION, seconds * 1000);
		v.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
		return ContentUris.parseId(app().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v));
	}

	/** The now playing screen on a library of an album's songs (in the genre "Genre " + artist), which it starts playing. */
	static MainActivity startMain(String album, String artist, int seconds, String... titles) throws Exception
	{
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		ContentValues v = new ContentValues();
		v.put(MediaStore.Audio.Genres.NAME, "Genre " + artist);
		long genreId = ContentUris.parseId(app().getContentResolver().insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, v));
		for (String title : titles)
		{
			v = new ContentValues();
			v.put(MediaStore.Audio.Genres.Members.AUDIO_ID, addSong(title, album, artist, seconds));
			app().getContentResolver().insert(MediaStore.Audio.Genres.Members.getContentUri("external", genreId), v);
		}
		m_service = Robolectric.buildService(MediaService.class).create().get();
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), MediaService.class), m_service.onBind(new Intent()));
		while (service().isComposerThreadAlive())
			Thread.sleep(10);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return main;
	}

	static Application app()
	{
		return RuntimeEnvironment.getApplication();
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

	/** A row of the settings list that the side menu's settings button opens, and the screen it starts. */
	static <T extends Activity> T openSetting(MainActivity main, int row, Class<T> screen)
	{
		main.findViewById(R.id.rlPreferences).performClick();
		PrefsRBFActivity prefs = startedScreen(main, PrefsRBFActivity.class);
		((ListView) prefs.findViewById(R.id.prefsList)).performItemClick(null, row, row);
		return startedScreen(prefs, screen);
	}

	/** Runs the main looper until the condition holds: the web answers come on other threads. */
	static void idleUntil(Callable<Boolean> condition) throws Exception
	{
		long end = System.nanoTime() + 20000000000L;
		while (!condition.call())
		{
			if (System.nanoTime() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Installs an outside app that takes the action on the type. */
	static void addHandler(String action, String mimeType) throws Exception
	{
		IntentFilter filter = new IntentFilter(action, mimeType);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		ComponentName handler = new ComponentName("org.example.handler", "Handler" + action);
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(handler);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(handler, filter);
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
