/*
 * Inserts two now-playing rows through the ContentResolver, one with a title and one with a null
 * title, and checks that the query returns only the first. The test reads each insert's result to
 * tell the two apart: a Uri means the row was kept, null means it was refused.
 */
package com.velbelor.mprtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NowplayingContentProviderTest
{
	/**
	 * Every field is fixed except song id and title, so a null title is the only thing that can
	 * make the second insert differ.
	 */
	private static ContentValues row(long songId, String title)
	{
		ContentValues values = new ContentValues();
		values.put(NowplayingTable.COLUMN_NOWPLAYINGSONGID, songId);
		values.put(NowplayingTable.COLUMN_TITLE, title);
		values.put(NowplayingTable.COLUMN_ALBUM, "Album");
		values.put(NowplayingTable.COLUMN_ARTIST, "Artist");
		values.put(NowplayingTable.COLUMN_ALBUM_ID, 7L);
		values.put(NowplayingTable.COLUMN_ARTIST_ID, 9L);
		values.put(NowplayingTable.COLUMN_NOWPLAYINGSORTORDER, 1);
		return values;
	}

	@Test
	public void insertedRowComesBackAndRejectedRowDoesNot()
	{
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

		assertNotNull(resolver.insert(NowplayingContentProvider.CONTENT_URI, row(42L, "Song")));
		// the table's title is "not null": the provider refuses the row
		assertNull(resolver.insert(NowplayingContentProvider.CONTENT_URI, row(43L, null)));

		Cursor cursor = resolver.query(NowplayingContentProvider.CONTENT_URI,
				new String[] { NowplayingTable.COLUMN_NOWPLAYINGSONGID, NowplayingTable.COLUMN_TITLE }, null, null, null);
		try
		{
			// A count of one shows the refused insert left no partial row behind.
			assertEquals(1, cursor.getCount());
			cursor.moveToFirst();
			assertEquals(42L, cursor.getLong(0));
			assertEquals("Song", cursor.getString(1));
		}
		finally
		{
			// Closed in finally so the cursor is released even when an assertion fails.
			cursor.close();
		}
	}
}
