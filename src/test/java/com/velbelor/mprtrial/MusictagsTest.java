/*
 * Tests the edit-music-tags dialog opened from the main screen's more options.
 * MusictagsTestSupport writes the MP3, adds its library row, starts MainActivity and opens the
 * option. The first test changes the title and album and saves. It expects the toast, the new tags
 * in the file, the now playing label and list, and, after waitForScan, the service's album and a
 * single entry in the albums list. The second test uses a file that is not audio and expects empty
 * fields, a failure dialog, an unchanged file and an unchanged library.
 */
package com.velbelor.mprtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velbelor.mprtrial.stubs.MediaStoreProvider;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.Spec.class})
public class MusictagsTest
{
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	// the row of "edit music tags" in the main screen's more options
	private static final int MUSIC_TAGS_ROW = 9;

	@Before
	public void setUp()
	{
		// Only the provider is set up here; each test builds its own song and screen through
		// MusictagsTestSupport.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	private static String text(AlertDialog dialog, int id)
	{
		// Reads an edit field of the tags dialog by id.
		return ((EditText) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void tagsEditedInTheDialogAreSavedToTheFileAndReachTheLists() throws Exception
	{
		File file = MusictagsTestSupport.writeMp3(m_folder.newFile("song.mp3"), "Old Title", "Old Album", "Some Artist");
		long songId = MusictagsTestSupport.addSong(file, "Old Title", "Old Album", "Some Artist");
		MainActivity main = MusictagsTestSupport.startMain();
		// The added song is the one playing, so the dialog edits its file.
		assertEquals(songId, main.mService.getAudioId());

		AlertDialog tags = MusictagsTestSupport.moreOption(main, MUSIC_TAGS_ROW);
		assertEquals("Old Title", text(tags, R.id.et_titleInTag));
		assertEquals("Old Album", text(tags, R.id.et_albumInTag));
		assertEquals("Some Artist", text(tags, R.id.et_artistInTag));
		((EditText) tags.findViewById(R.id.et_titleInTag)).setText("New Title");
		((EditText) tags.findViewById(R.id.et_albumInTag)).setText("New Album");
		// The AsyncTask's background work runs at once on the calling thread, so the click saves;
		// the 100 ms idle then runs what is posted back to the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		tags.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MusictagsTestSupport.idle(100);

		assertEquals(main.getString(R.string.tags_updated), ShadowToast.getTextOfLatestToast());
		assertEquals("New Title", MusictagsTestSupport.tag(file, FieldKey.TITLE));
		assertEquals("New Album", MusictagsTestSupport.tag(file, FieldKey.ALBUM));
		// A field that was left alone keeps its value in the file.
		assertEquals("Some Artist", MusictagsTestSupport.tag(file, FieldKey.ARTIST));
		// the now playing bar and list
		assertEquals("\"New Title\"", main.m_tvSongName.getText().toString());
		// The first row of the now playing list, drawn through its adapter, shows the new title
		// before any scan.
		ListView list = ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragmentNowPlaying)).getListView();
		assertEquals("New Title", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtNowPlayingSongName)).getText().toString());
		// the media scan brings the file's tags into the library: the playing song and the albums list
		MusictagsTestSupport.waitForScan();
		assertEquals("New Album", main.mService.getAlbumName());
		// A query with no selection returns every album; a count of 1 shows the old album name was
		// replaced, not kept alongside.
		Cursor albums = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Albums.ALBUM }, null, null, null);
		assertTrue(albums.moveToFirst());
		assertEquals("New Album", albums.getString(0));
		assertEquals(1, albums.getCount());
		albums.close();
	}

	@Test
	public void aFileWhoseTagsCannotBeReadShowsEmptyFieldsAndSavesNothing() throws Exception
	{
		File file = m_folder.newFile("broken.mp3");
		// The content is plain text, so the tag reader cannot parse it.
		Files.write(file.toPath(), "not an audio file".getBytes("UTF-8"));
		MusictagsTestSupport.addSong(file, "Broken", "Some Album", "Some Artist");
		MainActivity main = MusictagsTestSupport.startMain();

		AlertDialog tags = MusictagsTestSupport.moreOption(main, MUSIC_TAGS_ROW);
		// When the tags cannot be read, the fields start empty.
		assertEquals("", text(tags, R.id.et_titleInTag));
		assertEquals("", text(tags, R.id.et_artistInTag));
		((EditText) tags.findViewById(R.id.et_titleInTag)).setText("Fixed");
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		tags.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MusictagsTestSupport.idle(100);

		// After the failed save, the newest dialog is the failure one.
		AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.saving_music_tags_failed), shadowOf(failed).getTitle().toString());
		// The file's bytes are unchanged, and the label and the library keep the old title.
		assertEquals("not an audio file", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		assertEquals("\"Broken\"", main.m_tvSongName.getText().toString());
		assertEquals("Broken", MusicUtils.getAllSongs(main)[0].songName);
	}
}
