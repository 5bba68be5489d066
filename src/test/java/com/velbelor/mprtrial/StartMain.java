package com.velbelor.mprtrial;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velbelor.mprtrial.stubs.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.time.Duration;

/**
 * The start: the app on a phone that holds three songs, under Robolectric. Not a test (surefire's
 * default patterns pass it by); the README's start command runs it:
 *   mvn -B -q test -Dtest=StartMain -Dsurefire.failIfNoSpecifiedTests=false
 * It writes the songs (WAV tones, album covers) under target/start/music and puts them in the
 * media stand-in, then MusicPlayerRemix, MainActivity and MediaService start and bind and the app
 * plays. It prints what the now playing screen shows and saves it as target/start/now-playing.png;
 * the app's log goes to target/start/log.txt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class}, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain
{
	private static final File DIR = new File("target/start");
	// title, artist, album, tone (Hz), length (s)
	private static final Object[][] SONGS = {
		{ "Concert A", "The Sine Waves", "Tuning Forks", 440, 20 },
		{ "Perfect Fifth", "The Sine Waves", "Tuning Forks", 660, 25 },
		{ "Low Hum", "Square One", "Drones", 110, 30 } };

	// a mono 16-bit 8 kHz WAV file of a sine tone; returns its length in ms
	private static long writeTone(File file, int hz, int seconds) throws IOException
	{
		int rate = 8000, samples = rate * seconds;
		DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
		try
		{
			out.writeBytes("RIFF");
			out.writeInt(Integer.reverseBytes(36 + samples * 2));
			out.writeBytes("WAVEfmt ");
			out.writeInt(Integer.reverseBytes(16));
			out.writeShort(Short.reverseBytes((short) 1));
			out.writeShort(Short.reverseBytes((short) 1));
			out.writeInt(Integer.reverseBytes(rate));
			out.writeInt(Integer.reverseBytes(rate * 2));
			out.writeShort(Short.reverseBytes((short) 2));
			out.writeShort(Short.reverseBytes((short) 16));
			out.writeBytes("data");
			out.writeInt(Integer.reverseBytes(samples * 2));
			for (int i = 0; i < samples; i++)
				out.writeShort(Short.reverseBytes((short) (8000 * Math.sin(2 * Math.PI * hz * i / rate))));
		}
		finally
		{
			out.close();
		}
		return samples * 1000L / rate;
	}

	/**
	 * The songs on the phone: their files in dir, their rows in the media library, and for
	 * MediaPlayer's shadow the media info it plays each file with. Returns the rows' ids.
	 */
	static long[] addSongs(Application app, File dir) throws IOException
	{
		dir.mkdirs();
		long[] ids = new long[SONGS.length];
		for (int i = 0; i < SONGS.length; i++)
		{
			Object[] song = SONGS[i];
			File file = new File(dir, ((String) song[0]).replace(' ', '_') + ".wav").getAbsoluteFile();
			long length = writeTone(file, (Integer) song[3], (Integer) song[4]);
			ContentValues v = new ContentValues();
			v.put(MediaStore.Audio.Media.DATA, file.getPath());
			v.put(MediaStore.Audio.Media.DISPLAY_NAME, file.getName());
			v.put(MediaStore.Audio.Media.SIZE, file.length());
			v.put(MediaStore.Audio.Media.MIME_TYPE, "audio/x-wav");
			v.put(MediaStore.Audio.Media.TITLE, (String) song[0]);
			v.put(MediaStore.Audio.Media.ARTIST, (String) song[1]);
			v.put(MediaStore.Audio.Media.ALBUM, (String) song[2]);
			v.put(MediaStore.Audio.Media.DURATION, length);
			v.put(MediaStore.Audio.Media.DATE_ADDED, file.lastModified() / 1000);
			v.put(MediaStore.Audio.Media.IS_MUSIC, 1);
			ids[i] = ContentUris.parseId(app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v));
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo((int) length, 0));
		}
		return ids;
	}

	// each album's cover: a PNG of its name, registered as the album's art
	private static void addCovers(Application app, File dir) throws IOException
	{
		Cursor albums = app.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[] { "_id", "album" }, null, null, null);
		while (albums.moveToNext())
		{
			Bitmap cover = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(cover);
			canvas.drawColor(Color.HSVToColor(new float[] { albums.getLong(0) * 137 % 360, 0.6f, 0.7f }));
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			paint.setTextSize(48);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(albums.getString(1), 200, 215, paint);
			File file = new File(dir, "cover" + albums.getLong(0) + ".png").getAbsoluteFile();
			FileOutputStream out = new FileOutputStream(file);
			cover.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			ContentValues v = new ContentValues();
			v.put("album_id", albums.getLong(0));
			v.put("_data", file.getPath());
			app.getContentResolver().insert(Uri.parse("content://media/external/audio/albumart"), v);
		}
		albums.close();
	}

	/**
	 * The phone's part of the bind that the screens ask for (MusicUtils.bindToService): the
	 * service is created, and the bind hands on its binder. Returns the service's interface.
	 */
	static IMediaService startService(Application app)
	{
		IBinder binder = Robolectric.buildService(MediaService.class).create().get().onBind(new Intent());
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaService.class), binder);
		return IMediaService.Stub.asInterface(binder);
	}

	// the texts of a view, in view order
	private static String texts(View view)
	{
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		StringBuilder s = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			String t = texts(((ViewGroup) view).getChildAt(i));
			if (t.length() > 0)
				s.append(s.length() > 0 ? " | " : "").append(t);
		}
		return s.toString();
	}

	@Test
	public void start() throws Exception
	{
		DIR.mkdirs();
		PrintStream out = System.out, err = System.err, log = new PrintStream(new File(DIR, "log.txt"));
		// the app's log and Robolectric's broadcast notes go to the log file, the screen to the console
		ShadowLog.stream = log;
		System.setErr(log);
		// the app's AsyncTasks (the position display's refresh chain) run when started, so that they keep
		// up with Robolectric's clock, which does not wait for background threads
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		try
		{
			Application app = RuntimeEnvironment.getApplication();
			Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
			File music = new File(DIR, "music");
			addSongs(app, music);
			addCovers(app, music);
			startService(app);
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			// seven seconds of playing
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));

			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing())
			{
				out.println("The app shows a dialog and stops there:\n  " + shadowOf(dialog).getTitle() + "\n  " + shadowOf(dialog).getMessage());
				return;
			}

			View screen = activity.getWindow().getDecorView();
			out.println("Now playing");
			out.println("  song:     " + activity.m_tvSongName.getText());
			out.println("  artist:   " + activity.m_tvArtistName.getText());
			out.println("  album:    " + activity.m_tvAlbumName.getText());
			out.println("  position: " + activity.m_tvTimeElapsed.getText() + ", " + activity.m_tvTimeRemaining.getText() + " to go, song " + activity.m_tvXofY.getText());
			out.println("Now playing list");
			ListView list = ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentNowPlaying)).getListView();
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				out.println("  " + (i + 1) + ". " + texts(list.getAdapter().getView(i, null, list)));

			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			File png = new File(DIR, "now-playing.png");
			FileOutputStream file = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
			file.close();
			out.println("Screen (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ") saved to " + png.getPath() + "; the app's log is in " + new File(DIR, "log.txt").getPath());
		}
		finally
		{
			System.setErr(err);
			log.close();
		}
	}
}
