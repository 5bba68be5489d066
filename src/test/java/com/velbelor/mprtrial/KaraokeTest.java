/*
 * Robolectric tests of karaoke takes. One test records a take from the lyrics screen while the
 * song plays and checks the take's WAV header and its entry in the list. Another lists takes from
 * the main menu, plays one and deletes them. Others check songs with non-Latin-1 names and a
 * recording stopped right after it starts. setUp installs a fake microphone through
 * ShadowAudioRecord and tearDown removes it. shake sends accelerometer events that the lyrics
 * screen's picture reacts to only while a recording runs.
 */
package com.velbelor.mprtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.velbelor.mprtrial.stubs.WebStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class KaraokeTest
{
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	// The microphone: a steady sample 0x1234, delivered no faster than a real one records (44.1 kHz
	// mono), so that a recording left running cannot fill the disk.
	@Before
	public void setUp()
	{
		// Each read fills the buffer with one repeated sample and returns the full size asked for.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking)
			{
				// Each step writes one 16-bit little-endian sample, low byte 0x34 first; the size
				// is taken to be even.
				for (int i = offsetInBytes; i < offsetInBytes + sizeInBytes; i += 2) { audioData[i] = 0x34; audioData[i + 1] = 0x12; }
				// 88200 is 44100 samples a second times 2 bytes, so a read of 8820 bytes sleeps
				// 100 ms. An interrupt only cuts the wait short.
				try { Thread.sleep(sizeInBytes * 1000L / 88200); } catch (InterruptedException e) { }
				return sizeInBytes;
			}
		});
	}

	@After
	public void tearDown()
	{
		// Clearing the source keeps the fake microphone out of later test classes.
		ShadowAudioRecord.clearSource();
	}

	// a WAV file whose header gives its true sizes: 44.1 kHz, 16 bit, mono; the microphone's samples
	private static void assertWholeWav(File take) throws Exception
	{
		// The header has fixed offsets: RIFF tag at 0, RIFF size at 4, "WAVEfmt " at 8, sample
		// rate at 24, "data" at 36, data size at 40.
		RandomAccessFile wav = new RandomAccessFile(take, "r");
		byte[] header = new byte[44];
		wav.readFully(header);
		String text = new String(header, "US-ASCII");
		assertEquals("RIFF", text.substring(0, 4));
		assertEquals("WAVEfmt ", text.substring(8, 16));
		assertEquals("data", text.substring(36, 40));
		// readInt reads big-endian and WAV fields are little-endian, hence reverseBytes. The RIFF
		// size excludes its own tag and size field, 8 bytes.
		assertEquals(wav.length() - 8, Integer.reverseBytes(readInt(header, 4)));
		assertEquals(44100, Integer.reverseBytes(readInt(header, 24)));
		// The data size is everything after the 44-byte header.
		assertEquals(wav.length() - 44, Integer.reverseBytes(readInt(header, 40)));
		// readShort continues right after the header and reads big-endian, so the reversed first
		// sample must equal the microphone's 0x1234.
		if (wav.length() > 44) assertEquals(0x1234, Short.reverseBytes(wav.readShort()));
		wav.close();
	}

	private static int readInt(byte[] b, int at)
	{
		// Masking with 0xff stops sign extension: byte 0x80 would otherwise become 0xffffff80 and
		// spoil the upper bits.
		return ((b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
	}

	// three jolts, 150 ms apart
	private static void shake(SensorManager sensors) throws Exception
	{
		for (int i = 0; i < 3; i++)
		{
			Thread.sleep(150);
			// Each event pushes 30 along x on top of gravity's 9.8 along z.
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {30f, 0f, 9.8f}).build());
		}
	}

	private LyricsRBFActivity openLyrics(LyricsTestSupport song) throws Exception
	{
		// The lyrics are registered before the screen opens, and the wait for "river" lets the
		// fetch finish before any control is used.
		WebStandIn.putLyrics("Nina Vale", "Paper Boats", "We fold the morning into boats\nAnd let the river read them");
		final LyricsRBFActivity lyrics = song.openLyrics();
		LyricsTestSupport.idleUntil(() -> lyrics.m_tvLyrics.getText().toString().contains("river"));
		return lyrics;
	}

	@Test
	public void aTakeIsRecordedWhileTheSongPlaysAndListed() throws Exception
	{
		LyricsTestSupport song = new LyricsTestSupport(m_folder.getRoot(), "Paper Boats", "Nina Vale");
		final LyricsRBFActivity lyrics = openLyrics(song);
		View humpty = lyrics.findViewById(R.id.imgHumpty);
		SensorManager sensors = (SensorManager) lyrics.getSystemService(Context.SENSOR_SERVICE);
		shake(sensors);
		// Shaken with no recording running, the picture stays hidden.
		assertEquals(View.GONE, humpty.getVisibility());

		lyrics.findViewById(R.id.controlbar_karaokeoff).performClick();
		// The keep-screen-on flag is the sign that recording has started.
		LyricsTestSupport.idleUntil(() -> (lyrics.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue(song.m_main.mService.isPlaying());
		// shaken while recording, the picture falls down the screen
		shake(sensors);
		assertEquals(View.VISIBLE, humpty.getVisibility());

		lyrics.findViewById(R.id.controlbar_karaokeon).performClick();
		// The takes dialog appears once recording has stopped; the extra idle runs whatever it
		// posted.
		LyricsTestSupport.idleUntil(() -> lyrics.m_karaokeListDialog != null);
		shadowOf(Looper.getMainLooper()).idle();
		// A null recorder means the recording was released, and the song is paused with it.
		assertEquals(null, ((MusicPlayerRemix) lyrics.getApplication()).getAudioRecorder());
		assertFalse(song.m_main.mService.isPlaying());
		assertEquals(View.GONE, humpty.getVisibility());
		// The folder is song and artist, URL-encoded with spaces as %20 and joined by "__". Each
		// take inside adds a millisecond timestamp before that name.
		File[] takes = new File(lyrics.m_appStoragePath + "karaokes/Paper%20Boats__Nina%20Vale").listFiles();
		assertEquals(1, takes.length);
		assertTrue(takes[0].getName(), takes[0].getName().matches("\\d+__Paper%20Boats__Nina%20Vale\\.wav"));
		assertWholeWav(takes[0]);
		assertTrue(takes[0].length() > 44);
		ListView list = ((AlertDialog) lyrics.m_karaokeListDialog.getDialog()).getListView();
		assertEquals(1, list.getAdapter().getCount());
		// The row's date is the take's timestamp, taken from the file name before the first "__"
		// and formatted.
		assertEquals(Utilities.getDate(Long.parseLong(takes[0].getName().split("__")[0]), "MM/dd/yyyy hh:mm:ss aaa"), ((Map<?, ?>) list.getAdapter().getItem(0)).get("txtKaraokeDateTime"));
	}

	@Test
	public void theTakesAreListedFromTheMainMenuPlayedAndDeleted() throws Exception
	{
		LyricsTestSupport song = new LyricsTestSupport(m_folder.getRoot(), "Paper Boats", "Nina Vale");
		File dir = new File(song.m_main.m_appStoragePath + "karaokes/Paper%20Boats__Nina%20Vale");
		dir.mkdirs();
		File older = new File(dir, "1700000000000__Paper%20Boats__Nina%20Vale.wav");
		File newer = new File(dir, "1700000100000__Paper%20Boats__Nina%20Vale.wav");
		for (File take : new File[] {older, newer})
		{
			// A start followed at once by a stop writes a short take from the fake microphone
			// before the screen lists it.
			ExtAudioRecorder recorder = ExtAudioRecorder.getInstanse(false);
			recorder.setOutputFile(take.getPath());
			recorder.prepare();
			recorder.start();
			recorder.stop();
			recorder.release();
		}
		// Every data source reports 2000 ms, so a take can be prepared and played.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));

		((ListView) song.m_main.findViewById(R.id.lvMainMenu)).performItemClick(null, 7, 7);
		// Main menu row 7 opens the karaokes screen; it is built from the intent that click
		// started.
		KaraokesRBFActivity karaokes = Robolectric.buildActivity(KaraokesRBFActivity.class, shadowOf(song.m_main).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView songs = (ListView) karaokes.findViewById(R.id.lvKaraokesRemixes);
		// Two takes of one song give one row, because the list has one row for each song folder.
		assertEquals(1, songs.getAdapter().getCount());
		assertEquals("Paper Boats", ((Map<?, ?>) songs.getAdapter().getItem(0)).get("txtSongNameItem"));
		assertEquals("Nina Vale", ((Map<?, ?>) songs.getAdapter().getItem(0)).get("txtArtistNameItem"));

		// the song's takes, newest first; the first one plays, pausing the song
		songs.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		ListView takes = ((AlertDialog) karaokes.m_karaokeListDialog.getDialog()).getListView();
		assertEquals(2, takes.getAdapter().getCount());
		// Newest first: 1700000100000 is later than 1700000000000, so it is row 0.
		assertEquals(Utilities.getDate(1700000100000L, "MM/dd/yyyy hh:mm:ss aaa"), ((Map<?, ?>) takes.getAdapter().getItem(0)).get("txtKaraokeDateTime"));
		takes.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		KaraokeDetailsDialogFragment details = (KaraokeDetailsDialogFragment) karaokes.getSupportFragmentManager().findFragmentByTag("dialogfragment_karaokedetails");
		ImageView playPause = (ImageView) ((ViewGroup) details.getDialog().findViewById(R.id.rlKaraokePlayPause)).getChildAt(0);
		// The pause icon shows that the take is playing.
		assertEquals(R.drawable.btn_pause, shadowOf(playPause.getDrawable()).getCreatedFromResId());
		assertFalse(karaokes.mService.isPlaying());
		details.dismiss();

		// deleting both takes deletes the song's folder, and the song leaves the list
		songs.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		takes = ((AlertDialog) karaokes.m_karaokeListDialog.getDialog()).getListView();
		// getView builds row 0 afresh, and its delete click removes the newer take.
		takes.getAdapter().getView(0, null, takes).findViewById(R.id.rlKaraokeItemDelete).performClick();
		assertFalse(newer.exists());
		assertEquals(1, takes.getAdapter().getCount());
		takes.getAdapter().getView(0, null, takes).findViewById(R.id.rlKaraokeItemDelete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Deleting the last take removes the folder and the song's row, leaving the empty label.
		assertFalse(dir.exists());
		assertEquals(View.GONE, songs.getVisibility());
		assertEquals(View.VISIBLE, karaokes.findViewById(R.id.tvKaraokesListEmpty).getVisibility());
	}

	@Test
	public void aSongNamedWithLettersAbove255IsListedByItsNameWithItsTakes() throws Exception
	{
		// the folder as a recording names it: the UTF-8 bytes of U+0141 and U+017A escaped, U+00F3 as one byte
		LyricsTestSupport song = new LyricsTestSupport(m_folder.getRoot(), "\u0141\u00f3d\u017a", "Nina Vale");
		File dir = new File(song.m_main.m_appStoragePath + "karaokes/%C5%81%F3d%C5%BA__Nina%20Vale");
		dir.mkdirs();
		ExtAudioRecorder recorder = ExtAudioRecorder.getInstanse(false);
		recorder.setOutputFile(new File(dir, "1700000000000__%C5%81%F3d%C5%BA__Nina%20Vale.wav").getPath());
		recorder.prepare();
		recorder.start();
		recorder.stop();
		recorder.release();

		((ListView) song.m_main.findViewById(R.id.lvMainMenu)).performItemClick(null, 7, 7);
		KaraokesRBFActivity karaokes = Robolectric.buildActivity(KaraokesRBFActivity.class, shadowOf(song.m_main).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView songs = (ListView) karaokes.findViewById(R.id.lvKaraokesRemixes);
		// The name shown is decoded from the folder name back to its three letters above the ASCII
		// range.
		assertEquals("\u0141\u00f3d\u017a", ((Map<?, ?>) songs.getAdapter().getItem(0)).get("txtSongNameItem"));
		songs.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((AlertDialog) karaokes.m_karaokeListDialog.getDialog()).getListView().getAdapter().getCount());
	}

	@Test
	public void aRecordingStoppedAtOnceLeavesNoRecorderRunningAndAWholeTakeIfAny() throws Exception
	{
		LyricsTestSupport song = new LyricsTestSupport(m_folder.getRoot(), "Paper Boats", "Nina Vale");
		LyricsRBFActivity lyrics = openLyrics(song);
		lyrics.findViewById(R.id.controlbar_karaokeoff).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		lyrics.findViewById(R.id.controlbar_karaokeon).performClick();
		// the start and the stop have run, and a moment later nothing records
		final CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in submission order, so when this task counts
		// down, every task queued before it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		done.await();
		// The pause and the idle let anything posted after the stop reach the main thread.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, ((MusicPlayerRemix) lyrics.getApplication()).getAudioRecorder());
		File[] takes = new File(lyrics.m_appStoragePath + "karaokes/Paper%20Boats__Nina%20Vale").listFiles();
		// A stop this quick may leave no take, and any take left must have a header matching its
		// size.
		for (File take : takes) assertWholeWav(take);
	}
}
