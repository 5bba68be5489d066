package com.velbelor.mprtrial;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.util.SparseIntArray;
import android.widget.SectionIndexer;

import java.util.Calendar;

/**
 * Section indexer over a year column covering 1900 through the current year, sorted ascending or
 * descending. The year range is fixed at construction.
 */
public class ReversibleYearIndexer extends DataSetObserver implements
        SectionIndexer {
    protected Cursor   mDataCursor;
    protected int      mColumnIndex;
    private String[]   mYearArray;
    private String[]   mYearSectionArray;
    private SparseIntArray mYearMap;
    private boolean    mDescendingSortOrder;

    public ReversibleYearIndexer(Cursor cursor,
            int columnIndex,
            boolean sortDescending) {
        mDataCursor = cursor;
        mColumnIndex = columnIndex;
        mDescendingSortOrder = sortDescending;
        
        final Calendar currentDate = Calendar.getInstance();
        int endingYear = currentDate.get(Calendar.YEAR);
        
        // One slot per year, e.g. a current year of 2000 gives 101 slots.
        int yearArrayLength = endingYear - 1900 + 1;
        mYearArray = new String[ yearArrayLength ];
        mYearSectionArray = new String[ yearArrayLength ];
        
        if ( mDescendingSortOrder == false ) {
            for( int i = 0; i < yearArrayLength; i++ ) {
                int year = 1900+i;
                mYearArray[i] = Integer.toString( year );
                //The first section gets a blank label
                if ( i != 0 ) {
                    // Labels are the last two digits with an apostrophe, e.g. 1985 becomes "'85".
                    mYearSectionArray[i] = "'" + 
                        mYearArray[ i ].substring( 2,4 );
                } else {
                    mYearSectionArray[i] = " ";
                }
            }
        } else {
            //Most recent years first
            int yearInc = 0;
            // Filled from the end so slot 0 holds the current year and the last slot holds 1900.
            for( int i = yearArrayLength-1; i >= 0; i-- ) {
                int year = 1900+yearInc;
                mYearArray[i] = Integer.toString( year );
                //The section of the earliest year gets a blank label
                if ( i != yearArrayLength-1 ) {
                    mYearSectionArray[i] = "'" + 
                        mYearArray[ i ].substring( 2,4 );
                } else {
                    mYearSectionArray[i] = " ";
                }
                yearInc++;
            }
        }
        
        //Cache of the positions found for each year
        mYearMap = new SparseIntArray( yearArrayLength );
        // The cache is only valid while this observer is registered on the current cursor.
        if (cursor != null) cursor.registerDataSetObserver(this);
    }

    @Override
    public Object[] getSections() {
        return mYearSectionArray;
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
        mYearMap.clear();
    }

    /**
     * Binary search for the first row with the section's year, or its insertion point if absent.
     * Section 0 and the guard cases return 0; indexes past the end clamp to the last section.
     */
    @Override
    public int getPositionForSection(int sIndex) {
        final SparseIntArray yearMap = mYearMap;
        final Cursor cursor = mDataCursor;
        if (cursor == null || mYearArray == null ) { // No cursor, no data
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
        // Use array closest to end if off the end of array
        final int sectionIndexUse = (sectionIndex >= mYearArray.length) ? 
                mYearArray.length - 1 : sectionIndex;

        // Save current position in data
        final int savedCursorPos = cursor.getPosition();
        
        final int startYearIndex = 0;
        final int endYearIndex = cursor.getCount();
        
        int startPos = startYearIndex;
        int endPos = endYearIndex;
        
        // The numeric year comes from mYearArray because section labels are abbreviated or blank.
        final int targetYear = Integer.valueOf(mYearArray[sectionIndexUse]);
        final int yearKey = targetYear;
        
        // MIN_VALUE marks "not cached"; a real position is never that value.
        final int cachedYearPos = yearMap.get(yearKey, Integer.MIN_VALUE);
        
        //Found a cached match use it
        if (Integer.MIN_VALUE != cachedYearPos) {
            if (cachedYearPos >= 0) {
                return cachedYearPos;
            }
            //A negative cached value is used as the upper bound of the search
            endPos = -cachedYearPos;
        }
        //Start from the previous section's cached position, if any
        if (sectionIndexUse > 0) {
            final int prevYear = Integer
                    .valueOf(mYearArray[sectionIndexUse - 1]);
            final int prevYearKey = prevYear;
            final int prevYearPos = yearMap.get(prevYearKey, Integer.MIN_VALUE);
            if (prevYearPos != Integer.MIN_VALUE) {
                // The previous section's rows precede this one's, so its position is a safe lower
                // bound.
                startPos = Math.abs(prevYearPos);
            }
        }

        int  position  = (startPos + endPos) / 2;
        
        // The range [startPos, endPos) narrows every pass; a match at the range start ends the
        // search at the first matching row.
        while (position < endPos) {
            cursor.moveToPosition(position);

            int curYear = cursor.getInt(mColumnIndex);
            
            int compVal = (curYear < targetYear) ? -1 : (curYear > targetYear) ? 1 : 0;
            if (compVal == 0) { // Found a match
                if (position < startPos + 1) {
                    break;
                }
                // Keep narrowing towards the first row with a matching year
                endPos = position;
            } else if (compVal < 0 && !mDescendingSortOrder 
                    || compVal > 0 && mDescendingSortOrder) {
                startPos = position + 1;
                // Year beyond every row: the result is getCount().
                if (startPos >= endYearIndex) {
                    position = endYearIndex;
                    break;
                }
            } else {
                endPos = position;
            }
            position = (startPos + endPos) / 2;
        }
        // Cached before restoring the cursor so the adapter's row position is left unchanged.
        yearMap.put(yearKey, position); // Cache this position for future reference
        cursor.moveToPosition(savedCursorPos); // Restore current position in data
        return position;
    }

    /**
     * Returns the section of the row's year; years outside 1900..current year map to section 0.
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

        final int year = cursor.getInt(mColumnIndex);
        cursor.moveToPosition(savedCursorPos); // Restore current position in data

        for ( int i = 0; i < mYearArray.length; i++) {
            final int targetYear = Integer.valueOf(mYearArray[i]);
            if (year == targetYear) {
                return i;
            }
        }
        return 0;
    }
    
    @Override
    public void onChanged() {
        super.onChanged();
        // Row order may have changed, so all cached positions are dropped.
        mYearMap.clear();
    }
    
    @Override
    public void onInvalidated() {
        super.onInvalidated();
        mYearMap.clear();
    }
}
