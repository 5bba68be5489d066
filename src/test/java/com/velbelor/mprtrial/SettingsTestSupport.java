package com.velbelor.mprtrial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.velbelor.mprtrial.stubs.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

/**
 * Shared steps of the settings, sleep timer, equalizer and colours tests: the media library
 * stand-in, the playback service bound for the screens, and opening a screen through the control
 * that starts it.
 */
final class SettingsTestSupport
{
	static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs()
	{
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	// a song of the media stand-in that the player's shadow can play
	static long addSong(String title, int durationMs)
	{
		String path = "/music/" + title + ".mp3";
		ContentValues v = new ContentValues();
		v.put(MediaStore.Audio.Media.DATA, path);
		v.put(MediaStore.Audio.Media.TITLE, title);
		v.put(MediaStore.Audio.Media.ALBUM, "Album");
		v.put(MediaStore.Audio.Media.ARTIST, "Artist");
		v.put(MediaStore.Audio.Media.DURATION, durationMs);
		v.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		return ContentUris.parseId(app().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v));
	}

	// the media stand-in (with the songs given), then the service, bound for every screen
	static MediaService startService(int... songDurationsMs)
	{
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// the songs are also the now-playing list, so the service starts with the first one loaded
		for (int i = 0; i < songDurationsMs.length; i++)
		{
			ContentValues v = new ContentValues();
			v.put(NowplayingTable.COLUMN_NOWPLAYINGSONGID, addSong("S" + i, songDurationsMs[i]));
			v.put(NowplayingTable.COLUMN_TITLE, "S" + i);
			v.put(NowplayingTable.COLUMN_ALBUM, "Album");
			v.put(NowplayingTable.COLUMN_ARTIST, "Artist");
			v.put(NowplayingTable.COLUMN_NOWPLAYINGSORTORDER, i);
			app().getContentResolver().insert(NowplayingContentProvider.CONTENT_URI, v);
		}
		MediaService service = Robolectric.buildService(MediaService.class).create().get();
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), MediaService.class), service.onBind(new Intent()));
		return service;
	}

	static ActivityController<MainActivity> mainController()
	{
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		return main;
	}

	static MainActivity main()
	{
		return mainController().get();
	}

	// the screen that the last started intent names, built from that intent
	@SuppressWarnings("unchecked")
	static <T extends Activity> T started(Activity from) throws Exception
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		T screen = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		idle();
		return screen;
	}

	static <T extends Activity> T open(Activity from, int controlId) throws Exception
	{
		from.findViewById(controlId).performClick();
		return started(from);
	}

	// a row of the settings list (PrefsRBFActivity), as a tap on it
	static <T extends Activity> T openSetting(PrefsRBFActivity prefs, int row) throws Exception
	{
		ListView list = (ListView) prefs.findViewById(R.id.prefsList);
		list.performItemClick(null, row, row);
		return started(prefs);
	}

	// an item of the colour settings popup that the side menu's colour button opens
	static boolean chooseColourMenuItem(Activity screen, int itemId)
	{
		screen.findViewById(R.id.rlColorSettings).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		MenuItem item = popup.getMenu().findItem(itemId);
		return shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
	}
}
