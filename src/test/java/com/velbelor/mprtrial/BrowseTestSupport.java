package com.velbelor.mprtrial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velbelor.mprtrial.stubs.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/** The media library, the bound playback service and the screens' controls, as the browse tests drive them. */
class BrowseTestSupport
{
	static Application m_app;
	static MediaService m_service;

	static void setUp()
	{
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		m_app = RuntimeEnvironment.getApplication();
		m_service = null;
	}

	static long addSong(String title, String album, String artist, String composer, int year, int track)
	{
		String path = "/music/" + title + ".mp3";
		ContentValues v = new ContentValues();
		v.put(MediaStore.Audio.Media.DATA, path);
		v.put(MediaStore.Audio.Media.TITLE, title);
		v.put(MediaStore.Audio.Media.ALBUM, album);
		v.put(MediaStore.Audio.Media.ARTIST, artist);
		v.put(MediaStore.Audio.Media.COMPOSER, composer);
		v.put(MediaStore.Audio.Media.YEAR, year);
		v.put(MediaStore.Audio.Media.TRACK, track);
		v.put(MediaStore.Audio.Media.DURATION, 60000);
		v.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
		return ContentUris.parseId(m_app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v));
	}

	static long addGenre(String name, long... songIds)
	{
		ContentValues v = new ContentValues();
		v.put(MediaStore.Audio.Genres.NAME, name);
		long genreId = ContentUris.parseId(m_app.getContentResolver().insert(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, v));
		for (long songId : songIds)
		{
			v = new ContentValues();
			v.put(MediaStore.Audio.Genres.Members.AUDIO_ID, songId);
			m_app.getContentResolver().insert(MediaStore.Audio.Genres.Members.getContentUri("external", genreId), v);
		}
		return genreId;
	}

	/**
	 * Alpha (2001) and Beta (1999) on Ann's album First (Beta is track 1), Gamma (2005) on Bob's
	 * album Second; composers Carl and Dora; genres Rock (Alpha, Gamma) and Jazz (Beta). Returns the
	 * song ids in that order.
	 */
	static long[] addLibrary()
	{
		long[] songs = { addSong("Alpha", "First", "Ann", "Carl", 2001, 2), addSong("Beta", "First", "Ann", "Carl", 1999, 1),
				addSong("Gamma", "Second", "Bob", "Dora", 2005, 1) };
		addGenre("Rock", songs[0], songs[2]);
		addGenre("Jazz", songs[1]);
		return songs;
	}

	// the playback service, created once the songs are in (it fills the composers from them)
	static void startService() throws Exception
	{
		m_service = Robolectric.buildService(MediaService.class).create().get();
		shadowOf(m_app).setComponentNameAndServiceForBindService(new ComponentName(m_app, MediaService.class), m_service.onBind(new Intent()));
		while (service().isComposerThreadAlive())
			Thread.sleep(10);
	}

	static IMediaService service()
	{
		return IMediaService.Stub.asInterface(m_service.onBind(new Intent()));
	}

	/** Starts the now playing screen, picks the main menu row of the command and builds the screen it starts. */
	static <T extends Activity> T openFromMainMenu(int cmd, Class<T> screen) throws Exception
	{
		if (m_service == null) startService();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		ListView menu = (ListView) main.findViewById(R.id.lvMainMenu);
		for (int i = 0; i < menu.getCount(); i++)
			if (Integer.valueOf(cmd).equals(((Map<?, ?>) menu.getItemAtPosition(i)).get("cmdMainMenuItem")))
				menu.performItemClick(null, i, i);
		return startedScreen(main, screen);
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

	static ListView list(FragmentActivity activity, int fragmentId)
	{
		return ((ListFragment) activity.getSupportFragmentManager().findFragmentById(fragmentId)).getListView();
	}

	/** Taps the row as the list does: the adapter's getItemId puts its cursor on the row first. */
	static void clickRow(AdapterView<?> list, int position)
	{
		long id = list.getAdapter().getItemId(position);
		list.performItemClick(null, position, id);
		idle();
	}

	/** Taps the screen's sort button and picks the option. */
	static void sortBy(RemixBrowsingFragmentActivity screen, int option)
	{
		screen.m_rlSortOrder.performClick();
		pickInDialog(option);
	}

	/** Picks the item of the dialog shown last. */
	static void pickInDialog(int item)
	{
		idle();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		idle();
	}

	/** Picks the item of the dialog shown last whose label starts so. */
	static void pickInDialog(String label)
	{
		idle();
		Adapter items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++)
			for (Object value : ((Map<?, ?>) items.getItem(i)).values())
				if (value instanceof String && ((String) value).startsWith(label))
				{
					pickInDialog(i);
					return;
				}
		throw new AssertionError("no item " + label);
	}

	/** The column's values down the adapter's rows, space separated. */
	static String rows(Adapter adapter, String column)
	{
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			Cursor c = (Cursor) adapter.getItem(i);
			s.append(c.getString(c.getColumnIndexOrThrow(column))).append(' ');
		}
		return s.toString().trim();
	}

	// the pools that the loaders' queries and the album art tasks run on
	private static ThreadPoolExecutor[] backgroundPools()
	{
		try
		{
			Field loaderPool = Class.forName("android.support.v4.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
			loaderPool.setAccessible(true);
			return new ThreadPoolExecutor[] { (ThreadPoolExecutor) loaderPool.get(null), (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR };
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	// runs the main looper until no background work is left to come back to it
	static void idle()
	{
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		ThreadPoolExecutor[] pools = backgroundPools();
		for (int quiet = 0; quiet < 3; )
		{
			looper.idle();
			boolean busy = !looper.isIdle();
			for (ThreadPoolExecutor pool : pools)
				busy |= pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
			quiet = busy ? 0 : quiet + 1;
			try { Thread.sleep(busy ? 1 : 5); } catch (InterruptedException e) { return; }
		}
	}
}
