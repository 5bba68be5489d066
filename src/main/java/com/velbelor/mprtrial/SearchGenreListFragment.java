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

/**
 * Lists genres whose names contain the activity's m_query, and reports into the activity's shared
 * "results found" and "list loaded" flags.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SearchGenreListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    
    /**
     * Logging switches for this class; turning m_ERROR off also silences the catch blocks, which
     * otherwise swallow every exception.
     */
    private static boolean m_INFO = true;
    private static boolean m_ERROR = true;
    
    /**
     * These columns are both the query projection and the adapter's source columns; the adapter is
     * given no target view ids.
     */
    private String[] m_uiBindFrom = { MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME };         
    
    public SearchGenreListFragment() {
    
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (m_INFO) {
            Log.i("com.velbelor.mprtrial:SearchGenreListFragment onCreate", "onCreate");
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (m_INFO) {
            Log.i("com.velbelor.mprtrial:SearchGenreListFragment onActivityCreated", "onActivityCreated");
        }
        
        ((SearchresultsRBFActivity)getActivity()).m_genreListFragment = this;

        // Enable fast scroll and always show scroll bar to a list fragment
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getListView().setFastScrollAlwaysVisible(true);
            getListView().setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        }
        
        // Clear the list padding
        getListView().setPadding(0, 0, 0, 0);       
    
        ((SearchresultsRBFActivity)getActivity()).m_searchGenresAdapter = new SimpleSearchGenresAdapter(getActivity(), R.layout.searchresults_genrelistrow,
                                       null,
                                       m_uiBindFrom, null,
                                       Integer.MIN_VALUE, ((MusicPlayerRemix)getActivity().getApplication()).getDefaultBackgroundColor());
       
        // The loader is started before the adapter is attached, so onLoadFinished can run against
        // this adapter; it must already be stored on the activity because the callbacks reach it
        // only through that field.
        getLoaderManager().initLoader(((RemixFragmentActivity)getActivity()).SEARCHGENRES_LOADER, null, this); 
        
        setListAdapter(((SearchresultsRBFActivity)getActivity()).m_searchGenresAdapter);
        
        getListView().setOnItemClickListener(((SearchresultsRBFActivity)getActivity()).GenreItemClickListener); 
    }
        
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (m_INFO) {
            Log.i("com.velbelor.mprtrial:SearchGenreListFragment onCreateView", "onCreateView");
        }
        return (inflater.inflate(R.layout.searchresults_genrelistwrapper, container, false));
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
                Log.i("com.velbelor.mprtrial:SearchGenreListFragment Loader onCreateLoader", "beginning");
            }
                        
            // The query text is escaped and wrapped in % so it matches anywhere in the genre name;
            // sqlEscapeString quotes it, so an apostrophe in the query cannot break the WHERE
            // clause. A LIKE wildcard typed by the user (% or _) is still treated as a wildcard.
            String whereStr = MediaStore.Audio.Genres.NAME + " LIKE " + DatabaseUtils.sqlEscapeString("%" + ((SearchresultsRBFActivity)getActivity()).m_query + "%");
       
            cl =  new CursorLoader(getActivity(),                     
                                   MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,     
                                   m_uiBindFrom,     // An array of which columns to return
                                   whereStr,         // WHERE clause
                                   null,             // selection arguments - none
                                   MediaStore.Audio.Genres.NAME);    // order by 
            
        } catch (Exception ex) {
            if (m_ERROR) {
                // Exceptions are logged and swallowed, so a failure leaves this list empty rather
                // than ending the activity.
                Log.e("com.velbelor.mprtrial:ERROR in " + getClass().getSimpleName() + " onCreateLoader", ex.getMessage(), ex);
            } 
        }
        // Null is returned if building the loader threw, and the exception is only logged.
        return cl;  
    }
    
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // called when the query on the worker thread completes
        // it is called on the UI thread, so it is ok to set the UI. 
        // but don't do a lot of work here
        try {
            // A null cursor skips the result flags and the title update but is still swapped into
            // the adapter below, leaving the list empty.
            if (cursor != null) {  
                if (m_INFO) {
                    Log.i("com.velbelor.mprtrial:SearchGenreListFragment Loader onLoadFinished", "onLoadFinished - column count = " + cursor.getColumnCount() + ", row count = " + cursor.getCount() );
                }
                
                // check to see if there are any search results to display
                // if no results are found, display the Search No Results textview
                if (((SearchresultsRBFActivity)getActivity()).m_noSearchResultsFound) {
                    ((SearchresultsRBFActivity)getActivity()).mResultsTabHost.setVisibility(View.INVISIBLE);
                    ((SearchresultsRBFActivity)getActivity()).m_tvNoSearchResults.setVisibility(View.VISIBLE);            
                } else {
                    // m_foundResults is shared by all five lists, so it is only ever set to true
                    // here, never cleared; one list's hits survive another list's empty result.
                    if (cursor.getCount() > 0) {
                        ((SearchresultsRBFActivity)getActivity()).m_foundResults = true;
                    } else {
                        // An empty genre result moves to the composers tab only while nothing has
                        // been found and the composer list has not loaded yet.
                        if ((!((SearchresultsRBFActivity)getActivity()).m_foundResults && !((SearchresultsRBFActivity)getActivity()).m_composerListLoaded))
                            ((SearchresultsRBFActivity)getActivity()).mResultsTabHost.setCurrentTabByTag("composers");
                    }
                    
                    ((SearchresultsRBFActivity)getActivity()).m_genreListLoaded = true;
                    // Only when all five lists have reported does an empty overall result hide the
                    // tabs; any list still loading may yet set m_foundResults.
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
                    Log.i("com.velbelor.mprtrial:SearchGenreListFragment Loader onLoadFinished", "onLoadFinished - data cursor is NULL" );
                }
            }
            
            ((SearchresultsRBFActivity)getActivity()).m_searchGenresAdapter.swapCursor(cursor);
            ((SearchresultsRBFActivity)getActivity()).m_searchGenresAdapter.setupAlphabetIndexer(cursor);               
            
        } catch (Exception ex) {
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
            if (m_INFO) {
                Log.i("com.velbelor.mprtrial:SearchGenreListFragment Loader onLoaderReset", "onLoaderReset");
            }
            
            // old cursor data is gone, remove the reference to it
            ((SearchresultsRBFActivity)getActivity()).m_searchGenresAdapter.swapCursor(null);
            ((SearchresultsRBFActivity)getActivity()).m_searchGenresAdapter.setupAlphabetIndexer(null);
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
        // super.onDestroy runs first; getActivity() is read after it inside the try, so a cast or
        // null failure is only logged.
        super.onDestroy();
        
        try {
            if (m_INFO) {
                Log.i(getClass().getSimpleName() + " onDestroy", "onDestroy");
            }
            
            // release the genre list adapter
            if (((SearchresultsRBFActivity)getActivity()).m_searchGenresAdapter != null) {
                ((SearchresultsRBFActivity)getActivity()).m_searchGenresAdapter.setupAlphabetIndexer(null);
                ((SearchresultsRBFActivity)getActivity()).m_searchGenresAdapter = null;
            }
            
        } catch (Exception ex) {
            if (m_ERROR) {
                Log.e("com.velbelor.mprtrial:ERROR in " + getClass().getSimpleName() + " onDestroy", ex.getMessage(), ex);
            }
        }   
    }
       
}
