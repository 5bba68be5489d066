/*
 * Shows the songs of one MediaStore playlist, whose id and name arrive as intent extras, and
 * handles what the user does with them. The action-bar buttons play, shuffle or queue the whole
 * playlist, or open sort and display-option dialogs, but only while the music service is bound;
 * otherwise each shows the same error dialog. Drag-and-drop reorders songs by their stored play
 * order, and a swipe either removes a song or moves it to the top, depending on a preference. The
 * two selector methods change the shared sort clause and the list-or-grid layout, restart the list
 * fragment's loader and save the choice as a preference.
 */
package com.velbelor.mprtrial;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortListView;

public class PlaylistsongsRBFActivity extends RemixBrowsingFragmentActivity {
    /**
     * Each of these three flags gates one level of logging for the whole class; when a flag is
     * false, that level's calls are skipped.
     */
    private static boolean m_INFO = true;
    private static boolean m_WARNING = true;
    private static boolean m_ERROR = true;

    /**
     * Read from the "playlistId" extra, or -1 when the extra is missing; every query, load,
     * reorder and delete uses this id.
     */
    public long m_playlistId;
    public String m_playlistName;
    public GridView m_gvPlaylistsongsList;
    public SimplePlaylistsongsAdapter m_playlistsongsAdapter;
    /**
     * SQL ORDER BY clause shared by play-all, item taps and refreshList, so playback and the
     * on-screen order match; sortOrderSelector is the only code here that rewrites it.
     */
    public String m_playlistsongsSortOrder = MediaStore.Audio.Playlists.Members.PLAY_ORDER + " ASC";
    /**
     * Index of the chosen sort option, from 0 to 3 in sortOrderSelector's switch.
     */
    public int m_sortOrderId = 0;
    private PlaylistsongDisplayOptionsDialogFragment m_playlistsongDisplayOptionsDialog;
    private PlaylistsongSortOptionsDialogFragment m_playlistsongSortOptionsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during creation is logged and not rethrown, so the activity stays open
        // even if setup stopped partway.
        try {
            super.onCreate(savedInstanceState);

            // Extras must be read before completeActivityCreation, because that method puts
            // m_playlistName into the toolbar title.
            m_playlistId = getIntent().getLongExtra("playlistId", -1);
            m_playlistName = getIntent().getStringExtra("playlistName");
            int layout = R.layout.list_view_browse_playlist_songs;
            // The two numeric literals go into the regularTheme and useSysWallpaperTheme
            // parameters of the base class.
            completeActivityCreation(savedInstanceState, layout, 2131427350, 2131427349);
        }catch(Exception e){
            if(m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in PlaylistsongsRBFActivity onCreate",e.getMessage(),e);
        }
    }

    @Override
    public void completeActivityCreation(Bundle savedInstanceState,
                                         int contentLayoutId,
                                         int regularTheme,
                                         int useSysWallpaperTheme){
        // The base call gets the content layout, so the view lookups below only work after it
        // returns.
        super.completeActivityCreation(savedInstanceState,
                contentLayoutId,
                regularTheme,
                useSysWallpaperTheme);

        //finish setting up Activity

        TextView tvTitle = (TextView)findViewById(R.id.toolbar_display_title);
        tvTitle.setText(m_playlistName);

        m_rlPlayAll.setOnClickListener(PlayAllClickListener);
        m_rlShuffleAll.setOnClickListener(ShuffleAllClickListener);
        m_rlQueueAll.setOnClickListener(QueueAllClickListener);
        m_rlSortOrder.setOnClickListener(SortOrderClickListener);
        m_gvPlaylistsongsList = (GridView)findViewById(R.id.playlistsongs_grid);
        // The display-view button is checked for null because it may not exist in every layout;
        // the other buttons are used without a check.
        if(m_rlDisplayView!=null)m_rlDisplayView.setOnClickListener(DisplayViewClickListener);

    }


    /**
     * Plays the whole playlist in the current sort order; -1 in the last argument stands where an
     * item tap passes its position.
     */
    View.OnClickListener PlayAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " PlayAllClickListener", "PlayAllClickListener onClick");
                if (mService != null) {
                    loadPlaylist(m_playlistId, false, m_playlistsongsSortOrder, -1);
                } else {
                    // The same non-cancelable error dialog appears in every action here whenever
                    // mService is null; its OK handler does nothing except close it.
                    new AlertDialog.Builder(m_currentContext)
                            .setTitle(R.string.mpd_runtimeerror)
                            .setMessage(R.string.mpd_runtimeerror_sdcard_unavailable)
                            .setPositiveButton(R.string.mpd_okay, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
            }catch(Exception e){
                if(m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " PlayAllClickListener onClick",e.getMessage(),e);
            }
        }
    };

    /**
     * Shuffle reuses loadPlaylist with "RANDOM()" as the ORDER BY clause, so the database does the
     * shuffling and m_playlistsongsSortOrder stays as it was.
     */
    View.OnClickListener ShuffleAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ShuffleAllClickListener", "ShuffleAllClickListener onClick");
                if (mService != null) {
                    loadPlaylist(m_playlistId, false, "RANDOM()", -1);
                } else {
                    new AlertDialog.Builder(m_currentContext)
                            .setTitle(R.string.mpd_runtimeerror)
                            .setMessage(R.string.mpd_runtimeerror_sdcard_unavailable)
                            .setPositiveButton(R.string.mpd_okay, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
            }catch(Exception e){
                if(m_ERROR)
                    Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " ShuffleAllClickListener onClick",e.getMessage(),e);
            }
        }
    };

    /**
     * Sends this playlist's id to the shared optionSelector of the base activity; the numeric
     * first argument selects the action there.
     */
    View.OnClickListener QueueAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                if(m_INFO)Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " QueueAllClickListener", "QueueAllClickListener onClick");
                if (mService != null) {
                    ((RemixFragmentActivity)m_currentContext).optionSelector(16, -1, null, null, null, -1, -1, null, -1, null, ((PlaylistsongsRBFActivity)m_currentContext).m_playlistId, -1);
                } else {
                    new AlertDialog.Builder(m_currentContext)
                            .setTitle(R.string.mpd_runtimeerror)
                            .setMessage(R.string.mpd_runtimeerror_sdcard_unavailable)
                            .setPositiveButton(R.string.mpd_okay, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
            }catch(Exception e){
                if(m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " QueueAllClickListener onClick",e.getMessage(),e);
            }
        }
    };

    /**
     * Opens the sort dialog, which reports its choice back through sortOrderSelector.
     */
    View.OnClickListener SortOrderClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            try {
                if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " SortOrderClickListener", "SortOrderClickListener onClick");
                if (mService != null) {
                    showPlaylistsongSortOptionsDialog();
                } else {
                    new AlertDialog.Builder(m_currentContext)
                            .setTitle(R.string.mpd_runtimeerror)
                            .setMessage(R.string.mpd_runtimeerror_sdcard_unavailable)
                            .setPositiveButton(R.string.mpd_okay, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
            }catch(Exception e){
                if(m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " SortOrderClickListener onClick",e.getMessage(),e);
            }
        }
    };

    /**
     * Opens the display-options dialog, which reports back through displayViewSelector.
     */
    View.OnClickListener DisplayViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                if(m_INFO)Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " DisplayViewClickListener", "DisplayViewClickListener onClick");
                if (mService != null) {
                    showPlaylistsongDisplayOptionsDialog();
                } else {
                    new AlertDialog.Builder(m_currentContext)
                            .setTitle(R.string.mpd_runtimeerror)
                            .setMessage(R.string.mpd_runtimeerror_sdcard_unavailable)
                            .setPositiveButton(R.string.mpd_okay, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
            }catch(Exception e){
                if(m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " DisplayViewClickListener onClick",e.getMessage(),e);
            }
        }
    };

    /**
     * Called when a dragged row is released, with from and to given as positions in the list as it
     * is shown.
     */
    public DragSortListView.DropListener PlaylistsongItemOnDrop = new DragSortListView.DropListener(){
        @Override
        public void drop(int from, int to) {
            if(m_INFO)Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " PlaylistsongItemOnDrop", "from = " + from + ", to = " + to);
            // On API levels below 11 the drag listener sets the divider height to 0; this puts it
            // back to 1 once the row is dropped.
            if(Build.VERSION.SDK_INT < 11) {
                PlaylistsongListFragment fragment =
                        ((PlaylistsongListFragment) getSupportFragmentManager().findFragmentById(R.id.playlistsongs_list_fragment));
                fragment.getListView().setDividerHeight(1);
            }
            // A drop at the same position changes no data, so the adapter only redraws.
            if(from != to) {
                Cursor c = m_playlistsongsAdapter.getCursor();

                int playlistFromPlayOrder;
                int playlistToPlayOrder;

                if(c != null && !c.isClosed()) {
                    // Screen positions are turned into stored play orders because the list may be
                    // sorted by title or in reverse. For example, with PLAY_ORDER DESC and play
                    // orders 9, 8, 7 on screen, dragging from position 0 to position 2 reorders
                    // play order 9 to 7.
                    c.moveToPosition(from); //move cursor to specific position, specially for shuffled content
                    playlistFromPlayOrder = c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.PLAY_ORDER));

                    c.moveToPosition(to); //move cursor to specific position, specially for shuffled content
                    playlistToPlayOrder = c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.PLAY_ORDER));

                    MusicUtils.reorderPlaylistSongs(m_currentContext, m_playlistId, playlistFromPlayOrder, playlistToPlayOrder);

                    // The reorder changes the database, so the list is queried again rather than
                    // only redrawn.
                    refreshList(); //update displayed contents of the adapter
                }
            }else{
                m_playlistsongsAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Fires while a row is dragged; it only hides the dividers on API levels below 11, and the
     * drop listener restores them.
     */
    public DragSortListView.DragListener PlaylistsongItemOnDrag = new DragSortListView.DragListener(){
        @Override
        public void drag(int from, int to) {
            if(m_INFO)Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " PlaylistsongItemOnDrag", "from = " + from + ", to = " + to);
            if(Build.VERSION.SDK_INT < 11) {
                PlaylistsongListFragment fragment =
                        ((PlaylistsongListFragment) getSupportFragmentManager().findFragmentById(R.id.playlistsongs_list_fragment));
                fragment.getListView().setDividerHeight(0);
            }
        }
    };

    public DragSortListView.RemoveListener PlaylistsongItemRemove = new DragSortListView.RemoveListener() {
        // drag-sort-listview 1.0 reports no swipe direction: its removal counts as a right swipe
        @Override
        public void remove(int which) {
            remove(which, 1f);
        }

        // Reads the song's audio id and play order at the swiped position, then chooses an action
        // from the preference for that swipe direction: 0 deletes the song from the playlist, 1
        // moves it to the top, and any other value just reloads the list so the swiped row comes
        // back.
        public void remove(int which, float velocityX) {
            long songId = -1;
            int playOrder = -1;
            try {
                Cursor c = m_playlistsongsAdapter.getCursor();
                if (c != null && !c.isClosed()) {
                    c.moveToPosition(which); //move cursor to specific position, specially for shuffled content
                    songId = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID));
                    playOrder = c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.PLAY_ORDER));
                }
                int playlistSwipeAction;
                // A positive velocity counts as a right swipe, and its preference defaults to 0
                // (remove); a left swipe defaults to 1 (move to top).
                if(velocityX > 0){ //swipe to the right
                    playlistSwipeAction = ((MusicPlayerRemix)PlaylistsongsRBFActivity.this.getApplication()).m_prefs.getInt("playlistSwipeRightAction", 0);
                }else{
                    playlistSwipeAction = ((MusicPlayerRemix)PlaylistsongsRBFActivity.this.getApplication()).m_prefs.getInt("playlistSwipeLeftAction", 1);
                }
                if(playlistSwipeAction == 0){ //remove song from playlist
                    // songId and playOrder stay at -1 if the cursor was null or closed; the
                    // handler field is passed so the base class can react once the delete
                    // finishes.
                    MusicUtils.deleteSongFromPlaylist(m_currentContext, songId, m_playlistId, playOrder, m_deleteSongFromPlaylistHandler);
                }else if(playlistSwipeAction == 1){ //move song to top of playlist
                    // The top row cannot move any higher, so position 0 falls through to a refresh
                    // that cancels the swipe.
                    if (which != 0) {
                        int playlistFromPlayOrder;
                        int playlistToPlayOrder;

                        // The cursor still sits at position "which" from the read above, so this
                        // gets the swiped row's play order before moving to row 0.
                        playlistFromPlayOrder = c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.PLAY_ORDER));

                        c.moveToPosition(0); //move cursor to specific position, specially for shuffled content
                        // The target is the play order of the first row on screen, which is the
                        // lowest stored order only under the default ascending sort; with a title
                        // sort it is whichever song shows first.
                        playlistToPlayOrder = c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.PLAY_ORDER));

                        MusicUtils.reorderPlaylistSongs(m_currentContext, m_playlistId, playlistFromPlayOrder, playlistToPlayOrder);

                        Toast.makeText(m_currentContext, R.string.playlist_swipe_top, Toast.LENGTH_LONG).show();
                    }else{
                        //refresh list - cancel swipe
                        refreshList();
                    }
                }else{
                    //refresh list - cancel swipe
                    refreshList();
                }
            } catch (Exception e) {
                if (m_ERROR)
                    Log.e("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " PlaylistsongItemRemove", e.getMessage(), e);
            }
        }
    };

    public AdapterView.OnItemClickListener PlaylistsongItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) { //when song from playlist selected
            // When the main menu drawer is open, a tap only closes it and neither plays nor adds
            // anything.
            if(m_sdMainMenu.isOpened()){
                m_sdMainMenu.animateClose();
            }else {
                // Collects a message for the error dialog below; it stays empty when the tap
                // succeeds.
                String errDetails = "";
                try {
                    if(m_INFO)Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " PlaylistsongItemClickListener", "playlistsongs list item click detected, position = " + position);

                    // A multi-add id other than -1 means the user is collecting songs for another
                    // playlist, so the tap adds the song there instead of starting playback.
                    if (((MusicPlayerRemix)PlaylistsongsRBFActivity.this.getApplication()).getPlaylistMultiAddId() !=  -1){ //playlist multi add in process
                        if(m_playlistsongsAdapter != null){
                            if(m_playlistsongsAdapter.getCount() > 0) { //play list not empty
                                SongInfo[] songs = {new SongInfo()};
                                // The adapter's cursor is moved to the tapped row so that its
                                // AUDIO_ID, not the member row id, is what gets added.
                                m_playlistsongsAdapter.getCursor().moveToPosition(position);
                                songs[0].songId = m_playlistsongsAdapter.getCursor().getLong(m_playlistsongsAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Playlists.Members.AUDIO_ID));
                                MusicUtils.addToPlaylist(m_currentContext, songs, ((MusicPlayerRemix)PlaylistsongsRBFActivity.this.getApplication()).getPlaylistMultiAddId()); //adds selected song to the multi add playlist list
                                // Refreshes the on-screen multi-add status after the song has been
                                // added.
                                displayPlaylistMultiAddInfo(true);
                            }else{
                                errDetails = PlaylistsongsRBFActivity.this.getResources().getString(R.string.PLSA_text_playlist_empty);
                            }
                        }else{
                            errDetails = PlaylistsongsRBFActivity.this.getResources().getString(R.string.PSRef_error);
                        }
                    }else{
                        // Starts playback of the whole playlist in the current sort order,
                        // beginning at the tapped position.
                        loadPlaylist(m_playlistId, false, m_playlistsongsSortOrder, position);
                    }
                } catch (Exception e) {
                    if(m_ERROR)Log.e("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onCreate (PlaylistsongItemClickListener onClick)", e.getMessage(), e);
                    // An exception's message replaces any earlier detail, so the dialog below
                    // shows it.
                    errDetails = e.getMessage();
                }
                if(errDetails != ""){
                    new AlertDialog.Builder(m_currentContext)
                            .setTitle(R.string.PSRef_error_title)
                            .setMessage("Error Details: " + errDetails)
                            .setPositiveButton(R.string.mpd_okay, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
            }
        }
    };

    /**
     * A new dialog fragment is made on every call and registered with the fragment manager under a
     * fixed tag; newInstance is called on the new object and receives this activity.
     */
    private void showPlaylistsongSortOptionsDialog(){
        FragmentManager fm;
        try {
            // Checks the service again, even though every caller here already checked it, so this
            // method also works when called from elsewhere.
            if (mService != null) {
                fm = getSupportFragmentManager();
                m_playlistsongSortOptionsDialog= new PlaylistsongSortOptionsDialogFragment();
                m_playlistsongSortOptionsDialog.newInstance(this);
                m_playlistsongSortOptionsDialog.show(fm, "dialogfragment_sortoptions");
            } else {
                new AlertDialog.Builder(m_currentContext)
                        .setTitle(R.string.mpd_runtimeerror)
                        .setMessage(R.string.mpd_runtimeerror_sdcard_unavailable)
                        .setPositiveButton(R.string.mpd_okay, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        }catch(Exception e){
            if(m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " showPlaylistsongSortOptionsDialog",e.getMessage(),e);
        }
    }

    /**
     * Same pattern as the sort dialog, with a display-options fragment and its own tag.
     */
    private void showPlaylistsongDisplayOptionsDialog(){
        FragmentManager fm;
        try {
            if (mService != null) {
                fm = getSupportFragmentManager();
                m_playlistsongDisplayOptionsDialog= new PlaylistsongDisplayOptionsDialogFragment();
                m_playlistsongDisplayOptionsDialog.newInstance(this);
                m_playlistsongDisplayOptionsDialog.show(fm, "dialogfragment_displayoptions");
            } else {
                new AlertDialog.Builder(m_currentContext)
                        .setTitle(R.string.mpd_runtimeerror)
                        .setMessage(R.string.mpd_runtimeerror_sdcard_unavailable)
                        .setPositiveButton(R.string.mpd_okay, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        }catch(Exception e){
            if(m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " showPlaylistsongDisplayOptionsDialog",e.getMessage(),e);
        }
    }

    /**
     * Queries the playlist members again on the "external" volume with the current sort clause and
     * hands the new cursor to the adapter; used after reorders and cancelled swipes, and errors
     * are only logged.
     */
    private void refreshList(){
        try {
            String[] ui_bind_from;

			// The projection holds every member column that the adapter and the drop and swipe
			// handlers read, including PLAY_ORDER and AUDIO_ID.
			ui_bind_from = new String[]{
									MediaStore.Audio.Playlists.Members._ID,
									MediaStore.Audio.Playlists.Members.PLAY_ORDER,
									MediaStore.Audio.Playlists.Members.AUDIO_ID,
									MediaStore.Audio.Playlists.Members.PLAYLIST_ID,
									MediaStore.Audio.Playlists.Members.TITLE,
									MediaStore.Audio.Playlists.Members.ARTIST,
									MediaStore.Audio.Playlists.Members.ALBUM,
									MediaStore.Audio.Playlists.Members.YEAR,
									MediaStore.Audio.Playlists.Members.ALBUM_ID,
									MediaStore.Audio.Playlists.Members.ARTIST_ID};

            Cursor newC = MusicUtils.query(m_currentContext,
                    MediaStore.Audio.Playlists.Members.getContentUri("external", m_playlistId),
                    ui_bind_from,
                    null,
                    null,
                    m_playlistsongsSortOrder);

            // A null or closed result leaves the adapter's current cursor in place.
            if (newC != null && !newC.isClosed()) {
                m_playlistsongsAdapter.changeCursor(newC);

                Cursor c2 = m_playlistsongsAdapter.getCursor();
                if (c2 != null && !c2.isClosed()) {
                    m_playlistsongsAdapter.notifyDataSetChanged();
                }
            }
        }catch(Exception e){
            if(m_ERROR)Log.e("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName()  + " refreshList",e.getMessage(),e);
        }
    }

    /**
     * Switches between list mode (0) and grid mode (1) and returns the row layout id for that
     * mode, or 0 when which is neither value or setup fails. With reloadList set, it also rebinds
     * the adapter, restarts the loader and saves the choice.
     */
    public int displayViewSelector(int which, boolean reloadList){
        ImageView imgDisplayView;
        int layout = 0;
        try {
            imgDisplayView = (ImageView) findViewById(R.id.display_view_img);
            Parcelable listState = null;
            PlaylistsongListFragment fragment = null;
            GridView gv = null;
            fragment = ((PlaylistsongListFragment)getSupportFragmentManager().findFragmentById(R.id.playlistsongs_list_fragment));
            gv = (GridView) findViewById(R.id.playlistsongs_grid);
            // Whichever view is visible now has its scroll state saved, so the position can be
            // restored after the switch.
            if(findViewById(R.id.playlistsongs_list_fragment).getVisibility() == View.VISIBLE) {
                listState = fragment.getListView().onSaveInstanceState();
            }else if(findViewById(R.id.playlistsongs_grid).getVisibility() == View.VISIBLE) {
                listState = gv.onSaveInstanceState();
            }
            switch (which) {
                case 0:
                    // INVISIBLE rather than GONE keeps the hidden view's place in the layout.
                    gv.setVisibility(View.INVISIBLE);
                    findViewById(R.id.playlistsongs_list_fragment).setVisibility(View.VISIBLE);
                    if (imgDisplayView != null) {
                        imgDisplayView.setImageResource(R.drawable.ic_grid);
                    }
                    layout = R.layout.list_view_playlist_songs;
                    break;
                case 1:
                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " displayViewSelector", "screen width = " + m_utilities.getScreenWidth() + ", padding right = " + gv.getPaddingRight());
                    // Column width depends on screen width and on whether right padding for the
                    // scrollbar exists. For example, width 500 with padding 0 gives 144, width 500
                    // with padding gives 114, width 600 with padding keeps the current width, and
                    // any width below 480 gives 114.
                    if (m_utilities.getScreenWidth() >= 540){
                        if(gv.getPaddingRight() > 0){
                            //padding for scrollbar already included
                        }else{
                            gv.setColumnWidth(154);
                        }
                    }else if (m_utilities.getScreenWidth() >= 480) {
                        if(gv.getPaddingRight() > 0){
                            gv.setColumnWidth(114);
                        }else{
                            gv.setColumnWidth(144);
                        }
                    } else {
                        gv.setColumnWidth(114);
                    }
                    findViewById(R.id.playlistsongs_list_fragment).setVisibility(View.INVISIBLE);
                    gv.setVisibility(View.VISIBLE);
                    if (imgDisplayView != null) {
                        imgDisplayView.setImageResource(R.drawable.ic_list);
                    }
                    layout = R.layout.grid_view_playlist_songs;
                    break;
            }
            if(reloadList) {
                // Both layout setters get the same id so that new and reused rows are inflated
                // alike.
                m_playlistsongsAdapter.setViewResource(layout);
                m_playlistsongsAdapter.setResource(layout);
                m_playlistsongsAdapter.notifyDataSetChanged();
                // The one adapter is attached to both the grid and the fragment's list, so either
                // view can be shown without setting up the data again.
                m_gvPlaylistsongsList.setAdapter(m_playlistsongsAdapter);
                fragment.getListView().setAdapter(m_playlistsongsAdapter);
                LoaderManager loaderManager = fragment.getLoaderManager();
                // Loader id 16 is the same one that sortOrderSelector restarts, so both changes
                // reload through the list fragment's callbacks.
                loaderManager.restartLoader(16, null, fragment);

                SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
                // Saved under "defaultPlaylistsongsDisplayView"; apply() writes in the background,
                // and a backup is requested after the change.
                editor.putInt("defaultPlaylistsongsDisplayView", which);
                editor.apply();

                Utilities.requestBackup(m_currentContext);
            }
            // The saved state is restored into the view that is visible now. When the mode
            // changed, that state came from the other kind of view, so a ClassCastException is
            // possible and is only logged as a warning.
            if(listState != null) {
                try {
                    if(findViewById(R.id.playlistsongs_list_fragment).getVisibility() == View.VISIBLE) {
                        fragment.getListView().onRestoreInstanceState(listState);
                    }else if(findViewById(R.id.playlistsongs_grid).getVisibility() == View.VISIBLE) {
                        gv.onRestoreInstanceState(listState);
                    }
                } catch (ClassCastException e){
                    if(m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in " + m_currentContext.getClass().getSimpleName() + " displayViewSelecto", "ClassCastException ERROR while restoring instance state");
                } catch (Exception e) {
                    if(m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " displayViewSelecto", "ERROR while restoring instance state - " + e.getMessage(), e);
                }
            }
        } catch (Exception e) {
            if(m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " displayViewSelecto",e.getMessage(),e);
        }
        return layout;
    }

    /**
     * m_sortOrderId is updated even when which matches no case; in that case the sort clause and
     * icon keep their previous values.
     */
    public void sortOrderSelector(int which, boolean reloadList){
        ImageView imgSortOrder;

        m_sortOrderId = which;

        imgSortOrder = (ImageView) findViewById(R.id.sort_order_img);
        switch(which){
            case 0:
                // Cases 0 and 1 sort by stored play order up or down, and cases 2 and 3 sort by
                // title up or down; each case also sets the matching icon if the image view
                // exists.
                m_playlistsongsSortOrder = MediaStore.Audio.Playlists.Members.PLAY_ORDER + " ASC";
                if (imgSortOrder != null) {
                    imgSortOrder.setImageResource(R.drawable.ic_arrow_downward);
                }
                break;
            case 1:
                m_playlistsongsSortOrder = MediaStore.Audio.Playlists.Members.PLAY_ORDER + " DESC";
                if (imgSortOrder != null) {
                    imgSortOrder.setImageResource(R.drawable.ic_arrow_upward);
                }
                break;

            case 2:
                m_playlistsongsSortOrder = MediaStore.Audio.Playlists.Members.TITLE + " ASC";
                if (imgSortOrder != null) {
                    imgSortOrder.setImageResource(R.drawable.ic_abc);
                }
                break;
            case 3:
                m_playlistsongsSortOrder = MediaStore.Audio.Playlists.Members.TITLE + " DESC";
                if (imgSortOrder != null) {
                    imgSortOrder.setImageResource(R.drawable.ic_cba);
                }
                break;
        }
        // Only the loader is restarted here, and it is expected to read the new
        // m_playlistsongsSortOrder; refreshList is not called.
        if(reloadList){
            PlaylistsongListFragment fragment = ((PlaylistsongListFragment)getSupportFragmentManager().findFragmentById(R.id.playlistsongs_list_fragment));
            LoaderManager loaderManager = fragment.getLoaderManager();
            loaderManager.restartLoader(16, null, fragment);

            SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
            // Saved under "defaultPlaylistsongsSortOrder" and followed by a backup request, in the
            // same way displayViewSelector saves its choice.
            editor.putInt("defaultPlaylistsongsSortOrder", which);
            editor.apply();

            Utilities.requestBackup(m_currentContext);
        }
    }

    @Override
    public void mediaServiceReady() {
    }

    @Override
    public void updateList() {
        // Only redraws with the adapter's current cursor; it does not query again, unlike
        // refreshList.
        if (m_playlistsongsAdapter != null) {
            m_playlistsongsAdapter.notifyDataSetChanged();
        }
    }

}
