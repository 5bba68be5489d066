/*
 * Drives the songs browsing screen. After the inherited setup it wires the play-all, shuffle-all,
 * sort and display-view controls, and each of these first checks that mService is set, otherwise
 * showing a notice dialog. sortOrderSelector and displayViewSelector apply a chosen option: they
 * update the sort clause, the adapter's item layout and the header icons, then restart the songs
 * list fragment's loader and store the choice in the application's preferences. Tapping a song
 * reads its row from the adapter's cursor and either adds it to the pending multi-add playlist or
 * plays it alone.
 */
package com.velbelor.mprtrial;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore.Audio;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

public class SongsRBFActivity extends RemixBrowsingFragmentActivity {
    
    /**
     * Switches for info, warning and error logging; all start true and nothing in this class
     * changes them.
     */
    private static boolean m_INFO = true, m_WARNING = true, m_ERROR = true;

    /**
     * One adapter serves both the grid and the list fragment's list view; displayViewSelector
     * swaps its item layout and attaches it to both.
     */
    public SimpleSongsAdapter m_songsAdapter;
    /**
     * MediaStore sort clause, kept in step with m_sortOrderId by sortOrderSelector; the default
     * matches option 0, title ascending.
     */
    public String m_songsSortOrder="title_key ASC";
    /**
     * Index of the current sort option, 0 to 3 as handled in sortOrderSelector; any other value is
     * stored but leaves m_songsSortOrder unchanged.
     */
    public int m_sortOrderId = 0;
    public String m_uiBindFrom[] = new String[]{ "_id", "title", "artist", "album", "year", "album_id", "artist_id" };    
    
    /**
     * Replaced by a new fragment on every request, so it only ever refers to the most recent
     * display options dialog.
     */
    private SongDisplayOptionsDialogFragment m_songDisplayOptionsDialog;

    /**
     * Selection clause that keeps only rows flagged as music.
     */
    public String m_whereStr = "is_music=1";    

    private SongSortOptionsDialogFragment m_songSortOptionsDialog;
    /**
     * Grid form of the songs list, shown or hidden by displayViewSelector.
     */
    public GridView m_gvSongsList;
    
    /**
     * Runs the inherited setup with the given layout and the regular and system-wallpaper themes
     * before touching any header control or the grid.
     */
    public void completeActivityCreation(Bundle savedInstanceState, 
										 int contentLayoutId, int regularTheme, int useSysWallpaperTheme){
		super.completeActivityCreation(savedInstanceState, contentLayoutId, 
									   regularTheme, useSysWallpaperTheme);   		
		
		m_rlPlayAll.setOnClickListener(PlayAllClickListener);
		m_rlShuffleAll.setOnClickListener(ShuffleAllClickListener);
		m_rlSortOrder.setOnClickListener(SortOrderClickListener);
		m_gvSongsList = (GridView)findViewById(R.id.SongsGridView);
        // The play, shuffle and sort controls are used without a null check, but the display-view
        // control may be absent from the layout, so its listener is attached only when it exists.
        if (m_rlDisplayView != null)
            m_rlDisplayView.setOnClickListener(DisplayViewClickListener);
    }
    
    
    
    /**
     * Calls playAll only when mService is set; otherwise shows a non-cancelable notice with a
     * single button. Any exception is logged rather than propagated out of the click.
     */
    View.OnClickListener PlayAllClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            try{
		        if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + 
			        		        " PlayAllClickListener", "PlayAllClickListener onClick");
		        if (mService != null) {
		            playAll();
		        } else {
		            new AlertDialog.Builder(m_currentContext)
		                            .setTitle(R.string.msd_serviceNotStarted_title)
		                            .setMessage(R.string.msd_serviceNotStarted)
		                            .setPositiveButton(R.string.yes, 
			                            new DialogInterface.OnClickListener() {
			                                // An empty handler is enough, because AlertDialog
			                                // dismisses itself after a button press.
			                                public void onClick(DialogInterface dialog, int whichButton) {
			                                }
			                            }
		                            )
		                            .setCancelable(false)
		                            .show();
		        }
            } catch (Exception e){
		        if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + 
					        " PlayAllClickListener onClick", e.getMessage(), e);
            }
	    }
    };
    
    /**
     * Same service guard and notice as PlayAllClickListener, but calls shuffleAll.
     */
    View.OnClickListener ShuffleAllClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            try{
		        if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + 
						        " ShuffleAllClickListener", "ShuffleAllClickListener onClick");
		        if (mService != null) {
		            shuffleAll();
		        } else {
		            new AlertDialog.Builder(m_currentContext)
		                            .setTitle(R.string.msd_serviceNotStarted_title)
		                            .setMessage(R.string.msd_serviceNotStarted)
		                            .setPositiveButton(R.string.yes, 
			                            new DialogInterface.OnClickListener() {
			                                public void onClick(DialogInterface dialog, int whichButton) {
			                                }
			                            }
		                            )
		                            .setCancelable(false)
		                            .show();
		        }
            } catch (Exception e){
		        if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + 
					        " ShuffleAllClickListener onClick", e.getMessage(), e);
            }
	    }
    };
    
    /**
     * Same service guard as the play and shuffle listeners; showSongSortOptionsDialog repeats the
     * check itself before opening the dialog.
     */
    View.OnClickListener SortOrderClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            try{
		        if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + 
			        		        " SortOrderClickListener", "SortOrderClickListener onClick");
		        if (mService != null) {
		            showSongSortOptionsDialog();
		        } else {
		            new AlertDialog.Builder(m_currentContext)
		                            .setTitle(R.string.msd_serviceNotStarted_title)
		                            .setMessage(R.string.msd_serviceNotStarted)
		                            .setPositiveButton(R.string.yes, 
			                            new DialogInterface.OnClickListener() {
			                                public void onClick(DialogInterface dialog, int whichButton) {
			                                }
			                            }
		                            )
		                            .setCancelable(false)
		                            .show();
		        }
            } catch (Exception e){
		        if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + 
					        " SortOrderClickListener onClick", e.getMessage(), e);
            }
	    }
    };    

    /**
     * Same service guard, leading to showSongDisplayOptionsDialog, which checks mService again.
     */
    View.OnClickListener DisplayViewClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            try{
		        if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + 
			        		        " DisplayViewClickListener", "DisplayViewClickListener onClick");
		        if (mService != null) {
		            showSongDisplayOptionsDialog();
		        } else {
		            new AlertDialog.Builder(m_currentContext)
		                            .setTitle(R.string.msd_serviceNotStarted_title)
		                            .setMessage(R.string.msd_serviceNotStarted)
		                            .setPositiveButton(R.string.yes, 
			                            new DialogInterface.OnClickListener() {
			                                public void onClick(DialogInterface dialog, int whichButton) {
			                                }
			                            }
		                            )
		                            .setCancelable(false)
		                            .show();
		        }
            } catch (Exception e){
		        if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + 
					        " DisplayViewClickListener onClick", e.getMessage(), e);
            }
	    }
    };

    /**
     * Passes the songs layout and the two theme styles to completeActivityCreation; a failure is
     * only logged, leaving the activity with whatever setup finished before it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);
            
            int contentLayout = R.layout.activity_songs_rbf;
            
            completeActivityCreation(savedInstanceState, contentLayout, R.style.app_main_back, R.style.app_main_back_withwall);
        } catch (Exception e){
            if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in SongsRBFActivity onCreate", e.getMessage(), e);
        }   
    }
    
    
    /**
     * Android instantiates activities through a public no-argument constructor.
     */
    public SongsRBFActivity(){
    }

    /**
     * Creates a new sort options fragment on each call, calls newInstance on it with this
     * activity, and shows it under a fixed tag through the support fragment manager.
     */
    private void showSongSortOptionsDialog(){
        try{
		        if (mService != null){
	                FragmentManager fm = getSupportFragmentManager();
	                m_songSortOptionsDialog = new SongSortOptionsDialogFragment();
	                m_songSortOptionsDialog.newInstance(this);
	                m_songSortOptionsDialog.show(fm, "dialogfragment_sortoptions");
		        } else {
		            new AlertDialog.Builder(m_currentContext)
		                            .setTitle(R.string.msd_serviceNotStarted_title)
		                            .setMessage(R.string.msd_serviceNotStarted)
		                            .setPositiveButton(R.string.yes, 
			                            new DialogInterface.OnClickListener() {
			                                public void onClick(DialogInterface dialog, int whichButton) {
			                                }
			                            }
		                            )
		                            .setCancelable(false)
		                            .show();
		        }
        } catch (Exception e){
		        if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + 
					        " showSongSortOptionsDialog", e.getMessage(), e);
        }
    }

    /**
     * Mirrors showSongSortOptionsDialog for the display options fragment, with its own tag.
     */
    private void showSongDisplayOptionsDialog(){
        try{
		        if (mService != null){
	                FragmentManager fm = getSupportFragmentManager();
	                m_songDisplayOptionsDialog = new SongDisplayOptionsDialogFragment();
	                m_songDisplayOptionsDialog.newInstance(this);

	                m_songDisplayOptionsDialog.show(fm, "dialogfragment_displayoptions");
		        } else {
		            new AlertDialog.Builder(m_currentContext)
		                            .setTitle(R.string.msd_serviceNotStarted_title)
		                            .setMessage(R.string.msd_serviceNotStarted)
		                            .setPositiveButton(R.string.yes, 
			                            new DialogInterface.OnClickListener() {
			                                public void onClick(DialogInterface dialog, int whichButton) {
			                                }
			                            }
		                            )
		                            .setCancelable(false)
		                            .show();
		        }
        } catch (Exception e){
		        if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + 
					        " showSongDisplayOptionsDialog", e.getMessage(), e);
        }
    }

    /**
     * Switches between the list (which 0) and grid (which 1) and returns that mode's item layout
     * id, or 0 for any other value or an exception before assignment. It saves the visible view's
     * scroll state, swaps visibility and icon, rebinds and reloads if asked, then restores the
     * saved state into the view now visible. Example: grid to list saves the grid's state and
     * restores it into the list view.
     */
    public int displayViewSelector(int which, boolean reloadList){
        int layoutId = 0;
        
        try{
            ImageView imgDisplayView = (ImageView)findViewById(R.id.DisplayViewImage);

            // Stays null when neither view is visible, which skips the restore step at the end.
            Parcelable listState = null;
            SongListFragment fragSongs = (SongListFragment)getSupportFragmentManager().findFragmentById(R.id.songs_list_fragment);

            // Save current scroll position
            GridView gvSongs = ((GridView)findViewById(R.id.SongsGridView));

            // The list fragment is checked first, so only the grid's state is taken when the list
            // is hidden.
            if (findViewById(R.id.songs_list_fragment).getVisibility() == View.VISIBLE){
                listState = fragSongs.getListView().onSaveInstanceState();
            } else {
                if (findViewById(R.id.SongsGridView).getVisibility() == View.VISIBLE)
                    listState = gvSongs.onSaveInstanceState();
            }
            
            switch (which){
                case 0:
                    gvSongs.setVisibility(View.INVISIBLE);
                    findViewById(R.id.songs_list_fragment).setVisibility(View.VISIBLE);
                    if (imgDisplayView != null) imgDisplayView.setImageResource(R.drawable.listview_icon);
                    layoutId = R.layout.songlistitem;
                    break;
                case 1:
                    // Set column width based on available width
                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + 
                            " displayViewSelector", "screen width = " + 
                            m_utilities.getScreenWidth() + ", padding right = " + gvSongs.getPaddingRight());
                            
                    // Width in pixels comes from screen width and the grid's right padding. At 540
                    // or more, 154 is set only with no right padding, otherwise the current width
                    // stays. From 480 to 539 it is 114 with padding and 144 without, and below 480
                    // it is 114. A 500-wide screen with zero padding gets 144.
                    if (m_utilities.getScreenWidth() >= 540){
                        if (gvSongs.getPaddingRight() <= 0){
                            gvSongs.setColumnWidth(154);
                        }
                    } else {
                        if (m_utilities.getScreenWidth() >= 480){
                            if (gvSongs.getPaddingRight() > 0){
                                gvSongs.setColumnWidth(114);
                            } else {
                                gvSongs.setColumnWidth(144);
                            }
                        } else {
                            gvSongs.setColumnWidth(114);
                        }
                    }
                    
                    findViewById(R.id.songs_list_fragment).setVisibility(View.INVISIBLE);
                    gvSongs.setVisibility(View.VISIBLE);
                    if (imgDisplayView != null) imgDisplayView.setImageResource(R.drawable.grid_icon);
                    layoutId = R.layout.gridviewitem;
                    break;
            }
            // Only when reloadList is true does the adapter get the new item layout through both
            // setters and get reattached to the grid and the list; the loader is restarted and the
            // choice saved as defaultSongsDisplayView with a backup request. With false, only
            // visibility and the icon change.
            if (reloadList){
                m_songsAdapter.setViewResource(layoutId);
                m_songsAdapter.setResource(layoutId);
                m_songsAdapter.notifyDataSetChanged();
                m_gvSongsList.setAdapter(m_songsAdapter);
                fragSongs.getListView().setAdapter(m_songsAdapter);
                
                // Loader id of the songs list
                LoaderManager lm = fragSongs.getLoaderManager();
                // restartLoader discards any existing loader with this id and starts a new one
                // through fragSongs' callbacks.
                lm.restartLoader(5, null, fragSongs);
                
                SharedPreferences.Editor ed = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
                ed.putInt("defaultSongsDisplayView", which);
                // apply writes the preference in the background, so the UI thread does not wait on
                // disk.
                ed.apply();
                Utilities.requestBackup(m_currentContext);
            }
            // The saved state may come from the other view type; a ClassCastException from that
            // mismatch is logged only as a warning, and other failures are logged as errors
            // without stopping the method.
            if (listState != null){
                try{
                    if (findViewById(R.id.songs_list_fragment).getVisibility() == View.VISIBLE){
                        fragSongs.getListView().onRestoreInstanceState(listState);
                    } else {
                        if (findViewById(R.id.SongsGridView).getVisibility() == View.VISIBLE)
                            gvSongs.onRestoreInstanceState(listState);
                    }
                } catch (java.lang.ClassCastException e){
                    if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in " + m_currentContext.getClass().getSimpleName() + 
                            " displayViewSelecto", "ClassCastException ERROR while restoring instance state");
                } catch (Exception e){
                    if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + 
                            " displayViewSelecto", "ERROR while restoring instance state - " + e.getMessage(), e);
                }
            }
        }
        catch (Exception e){
            if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + 
                    " displayViewSelecto", e.getMessage(), e);
        }
        // Callers get 0 when which was neither 0 nor 1.
        return layoutId;
    }

    /**
     * Records the option index, maps it to a sort clause and header icon, and when reloadList is
     * true restarts the songs loader and saves the index as defaultSongsSortOrder. For example,
     * which 2 gives "year DESC, title_key ASC" and the 9-0 icon. Any index other than 0 to 3 still
     * reloads and is saved, but keeps the previous clause and icon.
     */
    public void sortOrderSelector(int which, boolean reloadList){
        m_sortOrderId = which;
        ImageView imgSortOrder = (ImageView)findViewById(R.id.SortOrderImage);
        
        switch (which){
            case 0:     //  Sort Songs by Title: A-Z
                m_songsSortOrder = "title_key ASC";
                if (imgSortOrder != null) imgSortOrder.setImageResource(R.drawable.alphabet_af);
                break;
            case 1:     //  Sort Songs by Title: Z-A
                m_songsSortOrder = "title_key DESC";
                if (imgSortOrder != null) imgSortOrder.setImageResource(R.drawable.alphabet_za);
                break;
            case 2:     //  Sort Songs by Year: 9-0
                // Title breaks ties between songs from the same year.
                m_songsSortOrder = "year DESC, title_key ASC";
                if (imgSortOrder != null) imgSortOrder.setImageResource(R.drawable.numeric_90);
                break;
            case 3:     //  Sort Songs by Year: 0-9
                m_songsSortOrder = "year ASC, title_key ASC";
                if (imgSortOrder != null) imgSortOrder.setImageResource(R.drawable.numeric_09);
                break;
        }
        // Without reloadList only the clause and icon change; the list is not requeried.
        if (reloadList){
            SongListFragment fragSongs = (SongListFragment)getSupportFragmentManager().findFragmentById(R.id.songs_list_fragment);
            LoaderManager lm = fragSongs.getLoaderManager();
            lm.restartLoader(5, null, fragSongs);
            
            SharedPreferences.Editor ed = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
            ed.putInt("defaultSongsSortOrder", which);
            ed.apply();
            Utilities.requestBackup(m_currentContext);
        }
    }
    
    public void mediaServiceReady(){
        
    }

    /**
     * Redraws rows from the adapter's current data without requerying; does nothing while the
     * adapter is still null.
     */
    public void updateList(){
        if (m_songsAdapter != null)
            m_songsAdapter.notifyDataSetChanged();
    }

    
    /**
     * A tap while the main menu is open only closes the menu. Otherwise the tapped row is copied
     * from the cursor into a one-element SongInfo array and either added to the multi-add playlist
     * or played alone. A null cursor, an empty list or any exception sets errMsg, which is shown
     * in a non-cancelable error dialog.
     */
    public AdapterView.OnItemClickListener SongItemClickListener = new AdapterView.OnItemClickListener(){
        
        public void onItemClick(AdapterView<?> list, View view, int position, long id) {
            if (m_sdMainMenu.isOpened()){
                m_sdMainMenu.animateClose();
                return;
            }

            // Stays empty on success; any other value leads to the error dialog below.
            String errMsg = "";
            try{
		        if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + 
			        		        " SongItemClickListener", "songs list item click detected, position = " + position);
                    // Moves the cursor to the given position argument, then reads the tapped
                    // song from it.
                    if (m_songsAdapter.getCursor() != null){
                        if (m_songsAdapter.getCursor().getCount() > 0){
                            m_songsAdapter.getCursor().moveToPosition(position);
                            SongInfo infoSongs[] = new SongInfo[1];
                            infoSongs[0] = new SongInfo();
                            // getColumnIndexOrThrow throws when a column is missing, which lands
                            // in the catch and shows the exception message.
                            infoSongs[0].songId = m_songsAdapter.getCursor().getLong(m_songsAdapter.getCursor().getColumnIndexOrThrow(Audio.Media._ID));
                            infoSongs[0].albumId = m_songsAdapter.getCursor().getLong(m_songsAdapter.getCursor().getColumnIndexOrThrow(Audio.Media.ALBUM_ID));
                            infoSongs[0].artistId = m_songsAdapter.getCursor().getLong(m_songsAdapter.getCursor().getColumnIndexOrThrow(Audio.Media.ARTIST_ID));
                            infoSongs[0].songName = m_songsAdapter.getCursor().getString(m_songsAdapter.getCursor().getColumnIndexOrThrow(Audio.Media.TITLE));
                            infoSongs[0].albumName = m_songsAdapter.getCursor().getString(m_songsAdapter.getCursor().getColumnIndexOrThrow(Audio.Media.ALBUM));
                            infoSongs[0].artistName = m_songsAdapter.getCursor().getString(m_songsAdapter.getCursor().getColumnIndexOrThrow(Audio.Media.ARTIST));

                            // Any playlist id other than -1 routes the song to that playlist
                            // instead of starting playback, and then the multi-add info is
                            // refreshed.
                            if (((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId() != -1){
                                MusicUtils.addToPlaylist(m_currentContext, infoSongs, ((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId());
                                displayPlaylistMultiAddInfo(true);
                            } else {
                                MusicUtils.playAllClearIds(m_currentContext, infoSongs, 0, -1, false, true, null);
                            }
                        } else {
                            errMsg = getResources().getString(R.string.msd_emptySongsList);
                        }
                    } else {
                        errMsg = getResources().getString(R.string.msd_emptyCursor);
                    }
            } catch (Exception e){
		        if (m_ERROR) Log.e("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + 
					        " onCreate (SongItemClickListener onClick)", e.getMessage(), e);
                errMsg = e.getMessage();
            }
            if (errMsg != "")
	            new AlertDialog.Builder(m_currentContext)
			                .setTitle(R.string.error_playingItem)
			                .setMessage("Error Details: " + errMsg)
			                .setPositiveButton(R.string.yes, 
				                new DialogInterface.OnClickListener() {
				                    public void onClick(DialogInterface dialog, int whichButton) {
					                }
				                }
			                )
			                .setCancelable(false)
			                .show();
        }
    };

}
