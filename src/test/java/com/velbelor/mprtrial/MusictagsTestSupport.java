package com.velbelor.mprtrial;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.MediaStore;

import com.android.internal.os.BackgroundThread;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The tag and album art jobs' test helpers: songs as real MP3 files with ID3 tags in the media
 * library, and the main screen's more options list.
 */
public class MusictagsTestSupport
{
	// twenty silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz), then the tag's fields
	static File writeMp3(File file, String title, String album, String artist) throws Exception
	{
		byte[] frame = new byte[417];
		frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x90;
		FileOutputStream out = new FileOutputStream(file);
		for (int i = 0; i < 20; i++) out.write(frame);
		out.close();
		AudioFile audio = AudioFileIO.read(file);
		Tag tag = audio.getTagOrCreateAndSetDefault();
		tag.setField(FieldKey.TITLE, title);
		tag.setField(FieldKey.ALBUM, album);
		tag.setField(FieldKey.ARTIST, artist);
		audio.commit();
		return file;
	}

	// a song of the media library at that file, with the media info the player's shadow plays it from
	static long addSong(File file, String title, String album, String artist)
	{
		ContentValues v = new ContentValues();
		v.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
		v.put(MediaStore.Audio.Media.TITLE, title);
		v.put(MediaStore.Audio.Media.ALBUM, album);
		v.put(MediaStore.Audio.Media.ARTIST, artist);
		v.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v));
	}

	static String tag(File file, FieldKey key) throws Exception
	{
		return AudioFileIO.read(file).getTag().getFirst(key);
	}

	static void idle(long ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	// the media scans started so far have run (MediaScannerConnection scans on the background thread)
	static void waitForScan()
	{
		shadowOf(BackgroundThread.get().getLooper()).idle();
		idle(100);
	}

	// the now playing screen, bound to the service, which plays the library
	static MainActivity startMain()
	{
		Application app = RuntimeEnvironment.getApplication();
		StartMain.startService(app);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(1000);
		return main;
	}

	// the main screen's more options button, then the row of that extra option; returns the dialog it opens
	static AlertDialog moreOption(MainActivity main, int row)
	{
		main.findViewById(R.id.rlMoreOptions).performClick();
		idle(100);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
		idle(100);
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
