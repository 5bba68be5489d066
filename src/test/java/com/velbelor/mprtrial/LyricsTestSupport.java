package com.velbelor.mprtrial;

import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * A song (a real, silent MP3 file, so its tag holds lyrics) playing in the service, the now playing
 * screen over it, and the song's lyrics screen opened from its lyrics preset.
 */
class LyricsTestSupport
{
	final long m_songId;
	final File m_songFile;
	final MainActivity m_main;

	LyricsTestSupport(File folder, String title, String artist) throws Exception
	{
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		Application app = RuntimeEnvironment.getApplication();
		// twenty silent MPEG-1 layer III frames
		m_songFile = new File(folder, title + ".mp3");
		byte[] frame = new byte[417];
		frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x90;
		FileOutputStream out = new FileOutputStream(m_songFile);
		for (int i = 0; i < 20; i++) out.write(frame);
		out.close();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(m_songFile.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ContentValues v = new ContentValues();
		v.put(MediaStore.Audio.Media.DATA, m_songFile.getPath());
		v.put(MediaStore.Audio.Media.TITLE, title);
		v.put(MediaStore.Audio.Media.ALBUM, "Album");
		v.put(MediaStore.Audio.Media.ARTIST, artist);
		v.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		m_songId = ContentUris.parseId(app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v));
		v = new ContentValues();
		v.put(NowplayingTable.COLUMN_NOWPLAYINGSONGID, m_songId);
		v.put(NowplayingTable.COLUMN_TITLE, title);
		v.put(NowplayingTable.COLUMN_ALBUM, "Album");
		v.put(NowplayingTable.COLUMN_ARTIST, artist);
		v.put(NowplayingTable.COLUMN_NOWPLAYINGSORTORDER, 0);
		app.getContentResolver().insert(NowplayingContentProvider.CONTENT_URI, v);

		MediaService service = Robolectric.buildService(MediaService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaService.class), service.onBind(new Intent()));
		m_main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		m_main.mService.play();
	}

	/** The lyrics option of the playing song in the now playing list, and the screen it starts. */
	LyricsRBFActivity openLyrics() throws Exception
	{
		PlaylistTestSupport.playingSongOption(m_main, 4);
		Intent intent = shadowOf(m_main).getNextStartedActivity();
		return Robolectric.buildActivity(LyricsRBFActivity.class, intent).setup().get();
	}

	/** Runs the main looper until the condition holds: pages and recordings come on other threads. */
	static void idleUntil(Callable<Boolean> condition) throws Exception
	{
		long end = System.nanoTime() + 60000000000L;
		while (!condition.call())
		{
			if (System.nanoTime() > end) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
