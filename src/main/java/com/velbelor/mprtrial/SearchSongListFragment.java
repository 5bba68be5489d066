/*
 * Lists the songs whose titles match the search query held by the hosting search-results activity,
 * as one of five result lists (songs, albums, artists, genres, composers) whose loaded flags live
 * on that activity. Once the activity exists, the fragment registers itself and a new songs
 * adapter on the activity, then starts a loader that queries the MediaStore on a worker thread.
 * When the cursor arrives on the UI thread, the shared found and loaded flags are updated, the tab
 * or the no-results view is chosen, and the cursor is handed to the adapter. Loader reset and
 * fragment destruction drop the cursor and then the adapter.
 */
package com.velbelor.mprtrial;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SearchSongListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    
    /**
     * Static switches for info and error logging, shared by every instance of this fragment.
     */
    private static boolean m_INFO = true;
    private static boolean m_ERROR = true;
    
    /**
     * Projection for the query; the _ID column is included because Android cursor adapters need an
     * _id column to work.
     */
    private String[] m_uiBindFrom = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.YEAR, MediaStore.Audio.Media.ALBUM_ID, 
                MediaStore.Audio.Media.ARTIST_ID, };
    
    /**
     * Empty public constructor, which the framework needs to recreate the fragment after a
     * configuration change.
     */
    public SearchSongListFragment() {
    
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (m_INFO) {
            Log.i("com.velbelor.mprtrial:SearchSongListFragment onCreate", "onCreate");
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (m_INFO) {
            Log.i("com.velbelor.mprtrial:SearchSongListFragment onActivityCreated", "onActivityCreated");
        }
        
        ((SearchresultsRBFActivity)getActivity()).m_songListFragment = this;

        // Enable fast scroll and always show scroll bar to a list fragment
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Fast scrolling stays visible so long song lists can be jumped through, and the
            // adapter's alphabet indexer drives the section positions.
            getListView().setFastScrollAlwaysVisible(true);
            getListView().setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        }
        
        // Clear the list padding
        getListView().setPadding(0, 0, 0, 0);        
    
        ((SearchresultsRBFActivity)getActivity()).m_searchSongsAdapter = new SimpleSearchSongsAdapter(getActivity(), R.layout.searchresults_songlistrow,
                                  null,
                                  m_uiBindFrom, null,
                                  Integer.MIN_VALUE, ((MusicPlayerRemix)getActivity().getApplication()).getDefaultBackgroundColor());
       
        // The adapter must already be stored on the activity, because onLoadFinished calls
        // swapCursor on it; initLoader reuses an existing loader with this id instead of querying
        // again.
        getLoaderManager().initLoader(((RemixFragmentActivity)getActivity()).SEARCHSONGS_LOADER, null, this); 
        
        setListAdapter(((SearchresultsRBFActivity)getActivity()).m_searchSongsAdapter);
        
        // The click listener comes from the activity, so what a tap on a song does is decided
        // there, not in this fragment.
        getListView().setOnItemClickListener(((SearchresultsRBFActivity)getActivity()).SongItemClickListener); 
    }
        
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (m_INFO) {
            Log.i("com.velbelor.mprtrial:SearchSongListFragment onCreateView", "onCreateView");
        }
        // The wrapper layout is inflated without attaching it, because the framework adds the
        // returned view to the container itself.
        return (inflater.inflate(R.layout.searchresults_songlistwrapper, container, false));
    }
    
    ///////////////////////////////////////////// Loader task with results dealt with on UI thread /////////////
    
    // Called when a new Loader needs to be created
    @Override
    public Loader <Cursor> onCreateLoader(int id, Bundle args) {
        // callback method to query on a worker thread using the information from the MediaStore query
        // build the CursorLoader and return it to the LoaderManager
        Loader<Cursor> cl = null;
        try {            
            if (m_INFO) {
                Log.i("com.velbelor.mprtrial:SearchSongListFragment Loader onCreateLoader", "beginning");
            }
                        
            // sqlEscapeString wraps the pattern in single quotes and doubles any quote inside it,
            // so a query of it's becomes '%it''s%'. Only rows flagged as music whose title
            // contains the query match.
            String whereStr = MediaStore.Audio.Media.IS_MUSIC + "=1 AND " + MediaStore.Audio.Media.TITLE + " LIKE " + DatabaseUtils.sqlEscapeString("%" + ((SearchresultsRBFActivity)getActivity()).m_query + "%");
       
            // Rows are ordered by TITLE_KEY, the MediaStore's sort key for titles, which keeps the
            // order the alphabet indexer sees consistent.
            cl =  new CursorLoader(getActivity(),                     
                                   MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,     
                                   m_uiBindFrom,     // An array of which columns to return
                                   whereStr,         // WHERE clause
                                   null,             // selection arguments - none
                                   MediaStore.Audio.Media.TITLE_KEY);    // order by 
            
        } catch (Exception ex) {
            if (m_ERROR) {
                Log.e("com.velbelor.mprtrial:ERROR in " + getClass().getSimpleName() + " onCreateLoader", ex.getMessage(), ex);
            } 
        }
        // If building the loader threw, null is returned after the error is logged.
        return cl;  
    }
    
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // called when the query on the worker thread completes
        // it is called on the UI thread, so it is ok to set the UI. 
        // but don't do a lot of work here
        try {
            // A null cursor skips all flag handling but still reaches swapCursor below, which
            // empties the list.
            if (cursor != null) {  
                if (m_INFO) {
                    Log.i("com.velbelor.mprtrial:SearchSongListFragment Loader onLoadFinished", "onLoadFinished - column count = " + cursor.getColumnCount() + ", row count = " + cursor.getCount() );
                }
                
                // check to see if there are any search results to display
                // if no results are found, display the Search No Results textview
                if (((SearchresultsRBFActivity)getActivity()).m_noSearchResultsFound) {
                    ((SearchresultsRBFActivity)getActivity()).mResultsTabHost.setVisibility(View.INVISIBLE);
                    ((SearchresultsRBFActivity)getActivity()).m_tvNoSearchResults.setVisibility(View.VISIBLE);
                } else {
                    // Any row at all marks the whole search as having results, and the other
                    // lists' empty cases read that flag.
                    if (cursor.getCount() > 0) {
                        ((SearchresultsRBFActivity)getActivity()).m_foundResults = true;
                    } else {
                        // With zero songs, if no list has found anything yet and the album list
                        // has not finished, the albums tab is shown; if albums already loaded, the
                        // tab is left alone.
                        if ((!((SearchresultsRBFActivity)getActivity()).m_foundResults && !((SearchresultsRBFActivity)getActivity()).m_albumListLoaded))
                            ((SearchresultsRBFActivity)getActivity()).mResultsTabHost.setCurrentTabByTag("albums");
                    }
                    
                    ((SearchresultsRBFActivity)getActivity()).m_songListLoaded = true;
                    // The songs flag was just set, so the no-results view can appear only when
                    // this is the last of the five lists to finish. Example: songs, albums and
                    // artists empty, genres empty, composers loads last with zero rows, and then
                    // no-results shows.
                    if (((SearchresultsRBFActivity)getActivity()).m_songListLoaded && ((SearchresultsRBFActivity)getActivity()).m_albumListLoaded && ((SearchresultsRBFActivity)getActivity()).m_artistListLoaded && ((SearchresultsRBFActivity)getActivity()).m_genreListLoaded && ((SearchresultsRBFActivity)getActivity()).m_composerListLoaded) {
                        if (!((SearchresultsRBFActivity)getActivity()).m_foundResults) {
                            ((SearchresultsRBFActivity)getActivity()).mResultsTabHost.setVisibility(View.INVISIBLE);
                            ((SearchresultsRBFActivity)getActivity()).m_tvNoSearchResults.setVisibility(View.VISIBLE);
                        }
                    }
                }
                
                
                ((SearchresultsRBFActivity)getActivity()).updateTitle();              
            } else {
                if (m_INFO) {
                    Log.i("com.velbelor.mprtrial:SearchSongListFragment Loader onLoadFinished", "onLoadFinished - data cursor is NULL" );
                }
            }
            
            ((SearchresultsRBFActivity)getActivity()).m_searchSongsAdapter.swapCursor(cursor);
            ((SearchresultsRBFActivity)getActivity()).m_searchSongsAdapter.setupAlphabetIndexer(cursor);              
        } catch (Exception ex) {
            // Any failure here, including a null adapter, is logged and swallowed, so the list can
            // silently stay empty.
            if (m_ERROR) {
                Log.e("com.velbelor.mprtrial:ERROR in " + getClass().getSimpleName() + " onLoadFinished", ex.getMessage(), ex);
            } 
        }     
    }
        
    // The framework will take care of closing the
    // old cursor once we return.
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // called when the Loader being reset
        // so remove the reference that is no longer valid
        try {        
            // The framework closes the old cursor itself; swapping in null keeps the adapter from
            // reading a closed cursor.
            if (m_INFO) {
                Log.i("com.velbelor.mprtrial:SearchSongListFragment Loader onLoaderReset", "onLoaderReset");
            }
            
            // old cursor data is gone, remove the reference to it
            ((SearchresultsRBFActivity)getActivity()).m_searchSongsAdapter.swapCursor(null);
            ((SearchresultsRBFActivity)getActivity()).m_searchSongsAdapter.setupAlphabetIndexer(null);            
        } catch (Exception ex) {
            if (m_ERROR) {
                Log.e("com.velbelor.mprtrial:ERROR in " + getClass().getSimpleName() + " onLoaderReset", ex.getMessage(), ex);       
            }
        }        
    }
    
    
    /*
     * Called just before the fragment is destroyed
     */
    @Override
    public void onDestroy() {
        // super.onDestroy runs first, and the activity's adapter reference is then cleared so that
        // the next creation of this fragment builds a fresh one.
        super.onDestroy();
        
        try {
            if (m_INFO) {
                Log.i(getClass().getSimpleName() + " onDestroy", "onDestroy");
            }
            
            // release the song list adapter
            if (((SearchresultsRBFActivity)getActivity()).m_searchSongsAdapter != null) {
                ((SearchresultsRBFActivity)getActivity()).m_searchSongsAdapter.setupAlphabetIndexer(null);
                ((SearchresultsRBFActivity)getActivity()).m_searchSongsAdapter = null;
            }
            
        } catch (Exception ex) {
            // Errors during teardown, such as a missing activity, are only logged, so destruction
            // always completes.
            if (m_ERROR) {
                Log.e("com.velbelor.mprtrial:ERROR in " + getClass().getSimpleName() + " onDestroy", ex.getMessage(), ex);
            }
        }   
    }

}
