package com.velbelor.mprtrial;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.util.SparseIntArray;
import android.widget.SectionIndexer;

/**
 * Section indexer over an integer column that holds values 1..integerMaxValue, sorted ascending or
 * descending; section i stands for one integer. It observes the cursor so cached positions are
 * dropped when the data changes.
 */
public class ReversibleIntegerIndexer extends DataSetObserver implements
        SectionIndexer {
    protected Cursor   mDataCursor;
    protected int      mColumnIndex;
    private String[]   mIntArray;
    private String[]   mIntSectionArray;
    private SparseIntArray mIntMap;
    private boolean    mDescendingSortOrder;

    public ReversibleIntegerIndexer(Cursor cursor,
            int columnIndex, 
            int integerMaxValue, 
            boolean sortDescending) {
        mDataCursor = cursor;
        mColumnIndex = columnIndex;
        mDescendingSortOrder = sortDescending;
        
        int endintInt = integerMaxValue;
        // One slot per integer from 1 to integerMaxValue, e.g. max 10 gives 10 slots. A max below
        // 0 makes the array allocation throw.
        int intArrayLength = endintInt - 1 + 1;
        mIntArray = new String[ intArrayLength ];
        mIntSectionArray = new String[ intArrayLength ];
        
        if ( mDescendingSortOrder == false ) {
            for( int i = 0; i < intArrayLength; i++ ) {
                int theInt = 1+i;
                mIntArray[i] = Integer.toString( theInt );
                //The first section gets a blank label
                if ( i != 0 ) {
                    mIntSectionArray[i] = mIntArray[ i ];
                } else {
                    mIntSectionArray[i] = " ";
                }
            }
        } else {
            //Larger numbers first
            int intInc = 0;
            // Filled from the end so slot 0 holds the largest value: with max 3 the array is
            // "3","2","1".
            for( int i = intArrayLength-1; i >= 0; i-- ) {
                int theInt = 1+intInc;
                mIntArray[i] = Integer.toString( theInt );
                //The section of the smallest number gets a blank label
                if ( i != intArrayLength-1 ) {
                    mIntSectionArray[i] = mIntArray[ i ];
                } else {
                    mIntSectionArray[i] = " "; 
                }
                intInc++;
            }
        }
        //Cache of the positions found for each integer
        mIntMap = new SparseIntArray( intArrayLength );
        // The cache is only valid while this observer is registered on the current cursor.
        if (cursor != null) cursor.registerDataSetObserver(this);
    }

    @Override
    public Object[] getSections() {
        return mIntSectionArray;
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
        mIntMap.clear();
    }

    /**
     * Binary search for the first row whose column equals the section's integer, or the insertion
     * point if none matches. Section 0 and all early exits return 0; indexes past the end clamp to
     * the last section.
     */
    @Override
    public int getPositionForSection(int sIndex) {
        //Obtain data properties
        final SparseIntArray intMap = mIntMap;
        final Cursor cursor = mDataCursor;
        if (cursor == null || mIntArray == null ) { // No cursor, no data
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
        final int sectionIndexUse = (sectionIndex >= mIntArray.length) ? 
                mIntArray.length - 1 : sectionIndex;

        // Save current position in data
        final int savedCursorPos = cursor.getPosition();
        
        final int startIntIndex = 0;
        final int endIntIndex = cursor.getCount();
        
        int startPos = startIntIndex;
        int endPos = endIntIndex;
        
        // Section labels differ from mIntArray only at the blank entry, so the target comes from
        // mIntArray.
        final int targetInt = Integer.valueOf(mIntArray[sectionIndexUse]);
        final int targetIntKey = targetInt;
        
        // MIN_VALUE marks "not cached"; a real position is never that value.
        final int cachedPos = intMap.get(targetIntKey, Integer.MIN_VALUE);
        //Found a cached match use it
        if (Integer.MIN_VALUE != cachedPos) {
            if (cachedPos >= 0) {
                return cachedPos;
            }
            //A negative cached value is used as the upper bound of the search
            endPos = -cachedPos;
        }
        //Start from the previous section's cached position, if any
        if (sectionIndexUse > 0) {
            final int prevInt = Integer
                    .valueOf(mIntArray[sectionIndexUse - 1]);
            final int prevIntKey = prevInt;
            final int prevIntPos = intMap.get(prevIntKey, Integer.MIN_VALUE);
            if (prevIntPos != Integer.MIN_VALUE) {
                // Rows of the previous section lie before this one, so its position is a lower
                // bound; abs covers a negative cached bound.
                startPos = Math.abs(prevIntPos);
            }
        }

        int  position  = (startPos + endPos) / 2;
        
        // The range [startPos, endPos) shrinks each pass; the loop ends when position meets endPos
        // or a match sits at the range start.
        while (position < endPos) {
            cursor.moveToPosition(position);

            int curInt = cursor.getInt(mColumnIndex);
            int compVal = (curInt < targetInt) ? -1 : (curInt > targetInt) ? 1 : 0;
            if (compVal == 0) { // Found a match
                if (position < startPos + 1) {
                    break;
                }
                // Keep narrowing towards the first row with a matching int
                endPos = position;
            } else if (compVal < 0 && !mDescendingSortOrder 
                    || compVal > 0 && mDescendingSortOrder) {
                startPos = position + 1;
                // Target lies past every row: the result is getCount().
                if (startPos >= endIntIndex) {
                    position = endIntIndex;
                    break;
                }
            } else {
                endPos = position;
            }
            position = (startPos + endPos) / 2;
        }
        // The cursor is restored afterward so the adapter's current row is unchanged by the
        // search.
        intMap.put(targetIntKey, position); // Cache this position for future reference
        cursor.moveToPosition(savedCursorPos); // Restore current position in data
        return position;
    }

    /**
     * Reads the row's value and returns the section holding that integer; values outside 1..max
     * map to section 0. position is passed to moveToPosition unchecked.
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

        final int curInt = cursor.getInt(mColumnIndex);
        cursor.moveToPosition(savedCursorPos); // Restore current position in data

        for ( int i = 0; i < mIntArray.length; i++) {
            final int targetInt = Integer.valueOf(mIntArray[i]);
            if (curInt == targetInt) {
                return i;
            }
        }
        return 0;
    }
    
    @Override
    public void onChanged() {
        super.onChanged();
        // Positions depend on row order, so any data change empties the cache.
        mIntMap.clear();
    }
    
    @Override
    public void onInvalidated() {
        super.onInvalidated();
        mIntMap.clear();
    }
}
