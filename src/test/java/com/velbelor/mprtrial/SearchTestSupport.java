package com.velbelor.mprtrial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.SearchView;

import com.velbelor.mprtrial.stubs.MediaStoreProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The search jobs' test helpers. As a shadow of SearchManager it answers what the OS's search
 * service answers and Robolectric's shadow leaves null: an activity's searchable info, read from
 * its "android.app.default_searchable" meta-data and the searchable activity's
 * "android.app.searchable" XML in the manifest, so the platform's search dialog comes up.
 */
@Implements(SearchManager.class)
public class SearchTestSupport
{
	@Implementation
	protected SearchableInfo getSearchableInfo(ComponentName launcher) throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		String target = pm.getActivityInfo(launcher, PackageManager.GET_META_DATA).metaData.getString("android.app.default_searchable");
		ComponentName searchable = new ComponentName(launcher.getPackageName(), target.startsWith(".") ? launcher.getPackageName() + target : target);
		return SearchableInfo.getActivityMetaData(app, pm.getActivityInfo(searchable, PackageManager.GET_META_DATA), 0);
	}

	// a music file of the media stand-in, with the media info the player's shadow plays it from
	static long addSong(String title, String album, String artist)
	{
		ContentValues v = new ContentValues();
		v.put(MediaStore.Audio.Media.DATA, "/music/" + title + ".mp3");
		v.put(MediaStore.Audio.Media.TITLE, title);
		v.put(MediaStore.Audio.Media.ALBUM, album);
		v.put(MediaStore.Audio.Media.ARTIST, artist);
		v.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/" + title + ".mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v));
	}

	static void idle()
	{
		// the result lists load on background threads: wait for them as the browse tests do
		BrowseTestSupport.idle();
	}

	// the media library and the bound playback service, as the screens find them
	static IMediaService setUpLibrary()
	{
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		Application app = RuntimeEnvironment.getApplication();
		MediaService service = Robolectric.buildService(MediaService.class).create().get();
		IBinder binder = service.onBind(new Intent());
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaService.class), binder);
		return IMediaService.Stub.asInterface(binder);
	}

	// the main menu's Search row on the now-playing screen, and the search dialog it brings up
	static SearchView searchFromMainActivity(MainActivity main)
	{
		main.findViewById(R.id.rlMainMenuFooter).performClick();
		idle();
		return (SearchView) ShadowDialog.getLatestDialog().findViewById(com.android.internal.R.id.search_view);
	}

	// SearchActivity run on the intent the search UI sent, then the screen it opens
	static Intent runSearchActivity(Intent intent)
	{
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		idle();
		return shadowOf(search).getNextStartedActivity();
	}

	static SearchresultsRBFActivity showResults(Intent intent)
	{
		SearchresultsRBFActivity results = Robolectric.buildActivity(SearchresultsRBFActivity.class, intent).setup().get();
		idle();
		return results;
	}
}
