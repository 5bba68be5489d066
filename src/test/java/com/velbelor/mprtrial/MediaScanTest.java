/*
 * Checks that RemixMediaScannerConnectionClient brings a changed audio file into the media library
 * and into playback. A file is written and tagged with jaudiotagger and then scanned. The scan
 * builds the client, gives it its MediaScannerConnection and connects, then drains the background
 * looper and the main looper so the whole scan ends before any assertion. A first scan with id -1
 * must add a library row and leave the playing song alone. A second scan, with the id of the now
 * playing song, must update that same row, the service's track name and the screen's label.
 */
package com.velbelor.mprtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.android.internal.os.BackgroundThread;
import com.velbelor.mprtrial.stubs.MediaStoreProvider;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class MediaScanTest
{
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	private Application m_app;
	private IMediaService m_service;

	@Before
	public void setUp() throws Exception
	{
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		m_app = RuntimeEnvironment.getApplication();
		StartMain.addSongs(m_app, m_folder.getRoot());
		m_service = StartMain.startService(m_app);
	}

	// forty silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, 417 bytes each), about a second
	private File writeMp3(String name) throws Exception
	{
		// One canonical form of the path is used for writing, player registration and scanning,
		// because songByPath matches DATA by exact string.
		File file = new File(m_folder.getRoot(), name).getCanonicalFile();
		byte[] frame = new byte[417];
		frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x90; frame[3] = (byte) 0x00;
		FileOutputStream out = new FileOutputStream(file);
		for (int i = 0; i < 40; i++) out.write(frame);
		out.close();
		// ShadowMediaPlayer can only play a data source registered this way; here the song is 1000
		// ms long and prepares with no delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		return file;
	}

	// a scan as the app starts one (MusictagsDialogFragment, AlbumartsDialogFragment), run to its end
	private void scan(RemixFragmentActivity activity, long songId, File file)
	{
		// An id of -1 stands for a file not yet in the library, as the first scan below uses it.
		RemixMediaScannerConnectionClient client = new RemixMediaScannerConnectionClient(activity, activity.mService, songId, file.getPath(), null);
		MediaScannerConnection connection = new MediaScannerConnection(activity, client);
		// Set before connect(), so the client already holds its connection when the scanner calls
		// back.
		client.connection = connection;
		connection.connect();
		// Draining BackgroundThread's looper runs the work the connection posted there; only then
		// can 100 ms of the main looper run what the scan posts back.
		shadowOf(BackgroundThread.getHandler().getLooper()).idle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private Cursor songByPath(File file)
	{
		// Column 0 is the row id and column 1 the title; the caller must close the cursor.
		return m_app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE },
				MediaStore.Audio.Media.DATA + " = ?", new String[] { file.getPath() }, null);
	}

	@Test
	public void aNewFileIsScannedIntoTheLibraryAndARescanRefreshesThePlayingSong() throws Exception
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A second of idling lets the activity bind to the service and start playing before
		// anything is scanned.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		long playing = m_service.getAudioId();

		// a file new to the library is scanned and found there; the song that plays stays as it was
		File file = writeMp3("new_song.mp3");
		// The title is set in the file's tag first, so a title of Fresh can only have come from
		// reading the tag.
		AudioFile audio = AudioFileIO.read(file);
		audio.getTagOrCreateAndSetDefault().setField(FieldKey.TITLE, "Fresh");
		audio.commit();
		// The file is scanned as new, with -1 and no song id.
		scan(activity, -1, file);
		Cursor song = songByPath(file);
		assertTrue(song.moveToFirst());
		assertEquals("Fresh", song.getString(1));
		long songId = song.getLong(0);
		song.close();
		assertEquals(playing, m_service.getAudioId());

		// once it plays, its tag is changed and the file scanned again: the player and the screen show the new title
		m_service.openFile(file.getPath());
		m_service.play();
		assertEquals(songId, m_service.getAudioId());
		// SongTag.setField rewrites the tag of the song with this id and returns true on success.
		assertTrue(SongTag.setField(m_app, songId, FieldKey.TITLE, "Fresher"));
		scan(activity, songId, file);
		song = songByPath(file);
		assertTrue(song.moveToFirst());
		// The rescan keeps the same row id, so the row was updated in place rather than added
		// again.
		assertEquals(songId, song.getLong(0));
		assertEquals("Fresher", song.getString(1));
		song.close();
		assertEquals("Fresher", m_service.getTrackName());
		assertEquals("\"Fresher\"", ((TextView) activity.findViewById(R.id.tvSongName)).getText().toString());
	}
}
