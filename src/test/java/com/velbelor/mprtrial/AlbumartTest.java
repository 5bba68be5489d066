/*
 * Drives the main screen's download-album-art option. The song's album has a red cover registered
 * in the media store, and ImageSearchStandIn holds three images. One test picks a search result
 * and checks the progress notification, the success toast, the artwork in the MP3 tag and the
 * cover file, and the art shown after the rescan. The other gives the default query no results and
 * checks that the user's own query lists a result while the cover stays red.
 */
package com.velbelor.mprtrial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.android.internal.os.BackgroundThread;
import com.velbelor.mprtrial.stubs.ImageSearchStandIn;
import com.velbelor.mprtrial.stubs.MediaStoreProvider;

import org.jaudiotagger.audio.AudioFileIO;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumartTest
{
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	// the row of "download album art" in the main screen's more options
	private static final int ALBUMART_ROW = 3;

	private File m_song, m_cover;

	// a plain image of one colour
	private static byte[] png(int width, int height, int color)
	{
		// The tests compare stored artwork with a fresh call of this method, so they rely on the
		// same arguments giving the same PNG bytes.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	// the playing song, on an album whose art is a red cover, and the search site's images
	@Before
	public void setUp() throws Exception
	{
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		m_song = MusictagsTestSupport.writeMp3(m_folder.newFile("song.mp3"), "Song", "Blue Album", "Some Artist");
		MusictagsTestSupport.addSong(m_song, "Song", "Blue Album", "Some Artist");
		m_cover = m_folder.newFile("cover.png");
		Files.write(m_cover.toPath(), png(200, 200, Color.RED));
		Context app = RuntimeEnvironment.getApplication();
		ContentValues v = new ContentValues();
		// The art row is keyed by the album id of the one song in the library, which ties the red
		// cover to that song's album.
		v.put("album_id", MusicUtils.getAllSongs(app)[0].albumId);
		v.put("_data", m_cover.getPath());
		app.getContentResolver().insert(Uri.parse("content://media/external/audio/albumart"), v);
		// Two near-square images, 300x300 and 310x300, and one 600x300 image; the results test
		// expects only the two near-square ones to be listed.
		ImageSearchStandIn.putImage("http://art.example.org/covers/blue.png", png(300, 300, Color.BLUE));
		ImageSearchStandIn.putImage("http://art.example.org/covers/green.png", png(310, 300, Color.GREEN));
		ImageSearchStandIn.putImage("http://photos.example.net/wide.png", png(600, 300, Color.BLACK));
		// Async tasks run on the calling thread as soon as they are executed, so search and
		// download work is done inside the call that starts it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void anImagePickedFromTheSearchIsStoredAndShown() throws Exception
	{
		// The wide image is the first result, so a two-row list whose row 0 reads 300x300 shows
		// that it was dropped and the rest kept in order.
		ImageSearchStandIn.putResults("Some Artist Blue Album", "http://photos.example.net/wide.png",
				"http://art.example.org/covers/blue.png", "http://art.example.org/covers/green.png");
		MainActivity main = MusictagsTestSupport.startMain();

		// the search lists the images near enough square, with their sizes
		AlertDialog results = MusictagsTestSupport.moreOption(main, ALBUMART_ROW);
		assertEquals(2, results.getListView().getAdapter().getCount());
		assertEquals("300x300", ((Map<?, ?>) results.getListView().getAdapter().getItem(0)).get("txtAlbumartSize"));

		// the pick: downloaded with the progress notification, stored in the song's file and the album art
		shadowOf(BackgroundThread.get().getLooper()).pause();
		// With the background looper paused just before, work queued there waits until the unpause
		// below, so the notification and file checks come before the scan step.
		shadowOf(results).clickOnItem(0);
		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The progress notification is looked up under id 3; it must name an existing channel and
		// be gone once the download succeeds.
		Notification progress = shadowOf(notifications).getNotification(3);
		assertEquals(main.getString(R.string.albumartdialogfragment_album_art_download), shadowOf(progress).getContentTitle().toString());
		assertTrue(notifications.getNotificationChannel(progress.getChannelId()) != null);
		MusictagsTestSupport.idle(100);
		assertEquals(main.getString(R.string.albumartsdialogfragment_downloadsuccess), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(notifications).getNotification(3));
		byte[] blue = png(300, 300, Color.BLUE);
		// The chosen blue image must land byte for byte as the tag's first artwork and over the
		// red cover file.
		assertArrayEquals(blue, AudioFileIO.read(m_song).getTag().getFirstArtwork().getBinaryData());
		assertArrayEquals(blue, Files.readAllBytes(m_cover.toPath()));

		// the scan of the song: the service's albumartchanged broadcast shows the new art
		shadowOf(BackgroundThread.get().getLooper()).unPause();
		MusictagsTestSupport.waitForScan();
		Bitmap shown = ((BitmapDrawable) main.m_imgAlbumArt.getDrawable()).getBitmap();
		// A blue centre pixel shows that the displayed bitmap is the new art, not the old red
		// cover.
		assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
	}

	@Test
	public void aSearchWithNoResultsOffersASearchOfOnesOwn() throws Exception
	{
		// The default query finds nothing; only the typed query has a result.
		ImageSearchStandIn.putResults("Some Artist Blue Album");
		ImageSearchStandIn.putResults("Blue Album cover", "http://art.example.org/covers/blue.png");
		MainActivity main = MusictagsTestSupport.startMain();

		AlertDialog search = MusictagsTestSupport.moreOption(main, ALBUMART_ROW);
		assertEquals(main.getString(R.string.quickSearch), shadowOf(search).getTitle().toString());
		EditText query = (EditText) search.findViewById(R.id.customalbumartsearch_dialog_query);
		// The dialog prefills the artist and then the album, which is the query that found
		// nothing.
		assertEquals("Some Artist Blue Album", query.getText().toString());
		query.setText("Blue Album cover");
		search.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		MusictagsTestSupport.idle(100);
		assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
		// No result was picked, so the cover file still holds the red image.
		assertArrayEquals(png(200, 200, Color.RED), Files.readAllBytes(m_cover.toPath()));
	}
}
