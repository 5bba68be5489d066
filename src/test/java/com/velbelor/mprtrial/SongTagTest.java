/*
 * Writes a title and lyrics into a real MP3 file through SongTag, naming the song by its media
 * library row, and reads them back. A row id the library lacks yields empty lyrics.
 */
package com.velbelor.mprtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;

import com.velbelor.mprtrial.stubs.MediaStoreProvider;

import org.jaudiotagger.tag.FieldKey;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SongTagTest
{
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	// twenty silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz): 417 bytes each
	private File writeMp3() throws Exception
	{
		File file = m_folder.newFile("song.mp3");
		// At 128 kbit/s and 44.1 kHz a layer III frame holds 144 × 128000 / 44100 = 417.96 bytes,
		// so 417 without padding. The bytes after the four-byte header stay zero.
		byte[] frame = new byte[417];
		frame[0] = (byte) 0xFF; frame[1] = (byte) 0xFB; frame[2] = (byte) 0x90; frame[3] = (byte) 0x00;
		FileOutputStream out = new FileOutputStream(file);
		for (int i = 0; i < 20; i++) out.write(frame);
		out.close();
		return file;
	}

	@Test
	public void fieldsWrittenToTheSongFileAreReadBack() throws Exception
	{
		// The stub provider answers under the media authority, so the insert below goes to it and
		// yields the id SongTag is given.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		Context context = RuntimeEnvironment.getApplication();
		ContentValues v = new ContentValues();
		v.put(MediaStore.Audio.Media.DATA, writeMp3().getPath());
		v.put(MediaStore.Audio.Media.TITLE, "Song");
		v.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		long songId = ContentUris.parseId(context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v));

		assertTrue(SongTag.setField(context, songId, FieldKey.TITLE, "New Title"));
		assertTrue(SongTag.setLyrics(context, songId, "la la la"));
		assertEquals("New Title", SongTag.getField(context, songId, FieldKey.TITLE));
		assertEquals("la la la", SongTag.getLyrics(context, songId));
		// An id 100 past the only row names no song, and the lyrics come back as an empty string,
		// not null.
		assertEquals("", SongTag.getLyrics(context, songId + 100));
	}
}
