package com.velbelor.mprtrial;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReversibleAlphabetIndexerTest
{
	private static MatrixCursor titles(String... names)
	{
		MatrixCursor c = new MatrixCursor(new String[] {"_id", "title"});
		for (int i = 0; i < names.length; i++) c.addRow(new Object[] {i, names[i]});
		return c;
	}

	@Test
	public void sectionsFollowTheSortOrderBothWays()
	{
		// ascending, as the adapters build it for an A to Z sort
		MatrixCursor asc = titles("10cc", "Abba", "beatles", "Beck", "Cream", "Eagles", "Zappa");
		ReversibleAlphabetIndexer indexer = new ReversibleAlphabetIndexer(asc, asc.getColumnIndex("title"),
				" 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ", false);
		Object[] sections = indexer.getSections();
		assertEquals("B", sections[12]);
		assertEquals(1, indexer.getPositionForSection(11));	// A
		assertEquals(2, indexer.getPositionForSection(12));	// B: case does not count
		assertEquals(4, indexer.getPositionForSection(13));	// C
		assertEquals(5, indexer.getPositionForSection(14));	// D: none, so the first row after it
		assertEquals(6, indexer.getPositionForSection(36));	// Z
		assertEquals(0, indexer.getPositionForSection(2));	// 1
		assertEquals(12, indexer.getSectionForPosition(3));
		assertEquals(2, indexer.getSectionForPosition(0));
		assertEquals(36, indexer.getSectionForPosition(6));

		// descending, for a Z to A sort
		MatrixCursor desc = titles("Zappa", "Eagles", "Cream", "Beck", "beatles", "Abba", "10cc");
		indexer = new ReversibleAlphabetIndexer(desc, desc.getColumnIndex("title"),
				" ZYXWVUTSRQPONMLKJIHGFEDCBA9876543210", true);
		sections = indexer.getSections();
		assertEquals("B", sections[25]);
		assertEquals(0, indexer.getPositionForSection(1));	// Z
		assertEquals(2, indexer.getPositionForSection(24));	// C
		assertEquals(2, indexer.getPositionForSection(23));	// D: none, so the first row after it
		assertEquals(3, indexer.getPositionForSection(25));	// B
		assertEquals(5, indexer.getPositionForSection(26));	// A
		assertEquals(6, indexer.getPositionForSection(35));	// 1
		assertEquals(25, indexer.getSectionForPosition(4));
		assertEquals(35, indexer.getSectionForPosition(6));

		// a new cursor drops the positions found in the old one
		MatrixCursor fewer = titles("Zappa", "Beck", "Abba");
		indexer.setCursor(fewer);
		assertEquals(1, indexer.getPositionForSection(25));	// B
		assertEquals(2, indexer.getPositionForSection(26));	// A
	}
}
