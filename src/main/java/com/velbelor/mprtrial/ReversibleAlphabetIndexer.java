package com.velbelor.mprtrial;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.util.SparseIntArray;
import android.widget.SectionIndexer;

import java.text.Collator;

/**
 * Section indexer over a string column sorted ascending or descending; section i stands for the
 * i-th character of the alphabet given, which lists the letters in the cursor's order (e.g.
 * " 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ" ascending, " ZYXWVUTSRQPONMLKJIHGFEDCBA9876543210"
 * descending). A row belongs to the section of its first character, compared with a primary
 * strength collator, so case and accents do not count.
 */
public class ReversibleAlphabetIndexer extends DataSetObserver implements
        SectionIndexer {
    protected Cursor   mDataCursor;
    protected int      mColumnIndex;
    private String[]   mAlphabetArray;
    private SparseIntArray mAlphaMap;
    private Collator   mCollator;
    private boolean    mDescendingSortOrder;

    public ReversibleAlphabetIndexer(Cursor cursor,
            int columnIndex,
            String alphabet,
            boolean sortDescending) {
        mDataCursor = cursor;
        mColumnIndex = columnIndex;
        mDescendingSortOrder = sortDescending;

        // One section per character; the first one (a blank) holds what no letter matches.
        mAlphabetArray = new String[ alphabet.length() ];
        for( int i = 0; i < mAlphabetArray.length; i++ ) {
            mAlphabetArray[i] = Character.toString( alphabet.charAt( i ) );
        }

        mCollator = Collator.getInstance();
        mCollator.setStrength(Collator.PRIMARY);
        //Cache of the positions found for each letter
        mAlphaMap = new SparseIntArray( mAlphabetArray.length );
        // The cache is only valid while this observer is registered on the current cursor.
        if (cursor != null) cursor.registerDataSetObserver(this);
    }

    @Override
    public Object[] getSections() {
        return mAlphabetArray;
    }

    /**
     * Moves the observer to the new cursor and empties the cache, since cached positions belong to
     * the old data.
     */
    public void setCursor(Cursor cursor) {
        if (mDataCursor != null) {
            mDataCursor.unregisterDataSetObserver(this);
        }
        mDataCursor = cursor;
        if (cursor != null) {
            mDataCursor.registerDataSetObserver(this);
        }
        mAlphaMap.clear();
    }

    /**
     * Compares the first character of a value with a section letter; an empty or null value
     * counts as a blank.
     */
    private int compare(String value, String letter) {
        final String firstLetter = (value == null || value.length() == 0) ? " " : value.substring(0, 1);
        return mCollator.compare(firstLetter, letter);
    }

    /**
     * Binary search for the first row whose first letter is the section's letter, or the insertion
     * point if none matches. Section 0 and the guard cases return 0; indexes past the end clamp to
     * the last section.
     */
    @Override
    public int getPositionForSection(int sIndex) {
        final SparseIntArray alphaMap = mAlphaMap;
        final Cursor cursor = mDataCursor;
        if (cursor == null || mAlphabetArray == null ) { // No cursor, no data
            return 0;
        }
        if (cursor.isClosed()) {
            return 0;
        }
        if (mColumnIndex < 0) {
            return 0;
        }
        if (mColumnIndex >= mDataCursor.getColumnCount()) {
            //The column we are referring to is not in the cursor
            return 0;
        }
        final int sectionIndex = sIndex;
        if (sectionIndex <= 0) return 0;
        //Use array closest to end if off the end of array
        final int sectionIndexUse = (sectionIndex >= mAlphabetArray.length) ?
                mAlphabetArray.length - 1 : sectionIndex;

        // Save current position in data
        final int savedCursorPos = cursor.getPosition();

        final int endAlphaIndex = cursor.getCount();

        int startPos = 0;
        int endPos = endAlphaIndex;

        final String targetLetter = mAlphabetArray[sectionIndexUse];
        final int targetLetterKey = targetLetter.charAt(0);

        // MIN_VALUE marks "not cached"; a real position is never that value.
        final int cachedPos = alphaMap.get(targetLetterKey, Integer.MIN_VALUE);
        //Found a cached match use it
        if (Integer.MIN_VALUE != cachedPos) {
            if (cachedPos >= 0) {
                return cachedPos;
            }
            //A negative cached value is used as the upper bound of the search
            endPos = -cachedPos;
        }
        //Start from the previous section's cached position, if any
        final int prevLetterKey = mAlphabetArray[sectionIndexUse - 1].charAt(0);
        final int prevLetterPos = alphaMap.get(prevLetterKey, Integer.MIN_VALUE);
        if (prevLetterPos != Integer.MIN_VALUE) {
            // Rows of the previous section lie before this one, so its position is a lower bound.
            startPos = Math.abs(prevLetterPos);
        }

        int  position  = (startPos + endPos) / 2;

        // The range [startPos, endPos) shrinks each pass; a match at the range start ends the
        // search at the first matching row.
        while (position < endPos) {
            cursor.moveToPosition(position);

            int compVal = compare(cursor.getString(mColumnIndex), targetLetter);
            if (compVal == 0) { // Found a match
                if (position < startPos + 1) {
                    break;
                }
                // Keep narrowing towards the first row with a matching letter
                endPos = position;
            } else if (compVal < 0 && !mDescendingSortOrder
                    || compVal > 0 && mDescendingSortOrder) {
                startPos = position + 1;
                // Letter lies past every row: the result is getCount().
                if (startPos >= endAlphaIndex) {
                    position = endAlphaIndex;
                    break;
                }
            } else {
                endPos = position;
            }
            position = (startPos + endPos) / 2;
        }
        alphaMap.put(targetLetterKey, position); // Cache this position for future reference
        cursor.moveToPosition(savedCursorPos); // Restore current position in data
        return position;
    }

    /**
     * Reads the row's value and returns the section of its first letter; a value that starts with
     * no letter of the alphabet maps to section 0.
     */
    @Override
    public int getSectionForPosition(int position) {
        final Cursor cursor = mDataCursor;
        if (cursor == null) { // No cursor, no data
            return 0;
        }
        if (cursor.isClosed()) {
            return 0;
        }
        if (mColumnIndex < 0) {
            return 0;
        }
        if (mColumnIndex >= mDataCursor.getColumnCount()) {
            //The column we are referring to is not in the cursor
            return 0;
        }

        // Save current position in data
        final int savedCursorPos = cursor.getPosition();
        cursor.moveToPosition(position);

        final String curName = cursor.getString(mColumnIndex);
        cursor.moveToPosition(savedCursorPos); // Restore current position in data

        for ( int i = 0; i < mAlphabetArray.length; i++) {
            if (compare(curName, mAlphabetArray[i]) == 0) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        // Positions depend on row order, so any data change empties the cache.
        mAlphaMap.clear();
    }

    @Override
    public void onInvalidated() {
        super.onInvalidated();
        mAlphaMap.clear();
    }
}
