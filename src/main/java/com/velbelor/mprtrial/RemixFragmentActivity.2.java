/*
 * Base activity for the player screens: its constructor builds every shared listener and stores
 * each one in a field inherited from RemixActivity, so views wired up later all reuse the same
 * handlers. The status BroadcastReceiver reacts to player broadcasts (track, play state, queue,
 * album art, bookmarks) by refreshing track info, buttons, scrubber, bookmark marks and the
 * now-playing list. Click and drag listeners send commands to the playback service in mService,
 * and every service-driven handler checks it for null first. Several flags (m_queueRestructured,
 * m_lastKnownPos, mFromTouch, mPosOverride) pass state between handlers, and the drawers
 * m_sdMainMenu and m_sdQuickMenu must be assigned before any touch reaches a handler that reads
 * them.
 */
package com.velbelor.mprtrial;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.RemoteException;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.speech.RecognitionListener;
import android.support.v7.app.MediaRouteDialogFactory;
import android.support.v7.media.MediaRouteSelector;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.mobeta.android.dslv.DragSortListView;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;
import org.json.JSONObject;

/**
 * Abstract: the constructor only creates listeners, so views, drawers, adapters and mService must
 * be set up elsewhere before events arrive. It also implements RecognitionListener, and none of
 * those callbacks are defined in this class.
 */
public abstract class RemixFragmentActivity  extends RemixActivity
                                             implements RecognitionListener
{
    // logging flags
    private static boolean m_INFO = true;
    /**
     * m_ERROR gates every Log.e call here and m_INFO above gates every Log.i call; both are
     * static, so one switch covers all instances.
     */
    private static boolean m_ERROR = true;

    // constants for autolist item
    public final int AUTOLIST_NUPLAY                = 0;
    /**
     * Autolist codes run from 0 through 9. They are instance fields rather than static constants,
     * so they can only be reached through an instance.
     */
    public final int AUTOLIST_FAVORITES             = 1;
    public final int AUTOLIST_CHARTTOPPERS          = 2;
    public final int AUTOLIST_DEJAVU                = 3;
    public final int AUTOLIST_OLDIESBUTGOODIES      = 4;
    public final int AUTOLIST_MEMORYLANE            = 5;
    public final int AUTOLIST_NEWEXPERIENCES        = 6;
    public final int AUTOLIST_ALBUMPICKER           = 7;
    public final int AUTOLIST_ARTISTPICKER          = 8;
    public final int AUTOLIST_FRESHAIR              = 9;

    // constants for song option commands
    public final int OPTION_CMD_PLAYLIST_ADD            = 1;
    /**
     * Song option command codes run from 1 through 22 with no gaps, and m_optionCmdIds below lists
     * all 22 in that same order. OPTION_CMD_PLAY_NEXT_NP is the command that the now-playing swipe
     * handler passes to optionSelector.
     */
    public final int OPTION_CMD_FAVES_ADD               = 2;
    public final int OPTION_CMD_BOOKMARK_ADD            = 3;
    public final int OPTION_CMD_LYRICS                  = 4;
    public final int OPTION_CMD_SHARE                   = 5;
    public final int OPTION_CMD_VIEWALBUM               = 6;
    public final int OPTION_CMD_VIEWARTIST              = 7;
    public final int OPTION_CMD_YOUTUBESONG             = 8;
    public final int OPTION_CMD_SONGWIKI                = 9;
    public final int OPTION_CMD_YOUTUBEARTIST           = 10;
    public final int OPTION_CMD_MUSICTAGS               = 11;
    public final int OPTION_CMD_REMOVEQUEUE             = 12;
    public final int OPTION_CMD_DELETEFILE              = 13;
    public final int OPTION_CMD_PLAY_NEXT_NP            = 14;
    public final int OPTION_CMD_ALBUMART_DOWNLOAD       = 15;
    public final int OPTION_CMD_PLAY_NEXT               = 16;
    public final int OPTION_CMD_PLAY_ALL                = 17;
    public final int OPTION_CMD_SHUFFLE_ALL             = 18;
    public final int OPTION_CMD_VIEW_BOOKMARKS          = 19;
    public final int OPTION_CMD_REMOVE_FROM_PLAYLIST    = 20;
    public final int OPTION_CMD_PLAY_NEXT_NOTOAST       = 21;
    public final int OPTION_CMD_REMOVE_FROM_FAVES       = 22;

    // option ids for song item
    public int[] m_optionCmdIds = {OPTION_CMD_PLAYLIST_ADD,
                                   OPTION_CMD_FAVES_ADD,
                                   OPTION_CMD_BOOKMARK_ADD,
                                   OPTION_CMD_LYRICS,
                                   OPTION_CMD_SHARE,
                                   OPTION_CMD_VIEWALBUM,
                                   OPTION_CMD_VIEWARTIST,
                                   OPTION_CMD_YOUTUBESONG,
                                   OPTION_CMD_SONGWIKI,
                                   OPTION_CMD_YOUTUBEARTIST,
                                   OPTION_CMD_MUSICTAGS,
                                   OPTION_CMD_REMOVEQUEUE,
                                   OPTION_CMD_DELETEFILE,
                                   OPTION_CMD_PLAY_NEXT_NP,
                                   OPTION_CMD_ALBUMART_DOWNLOAD,
                                   OPTION_CMD_PLAY_NEXT,
                                   OPTION_CMD_PLAY_ALL,
                                   OPTION_CMD_SHUFFLE_ALL,
                                   OPTION_CMD_VIEW_BOOKMARKS,
                                   OPTION_CMD_REMOVE_FROM_PLAYLIST,
                                   OPTION_CMD_PLAY_NEXT_NOTOAST,
                                   OPTION_CMD_REMOVE_FROM_FAVES};

    // constants for list loaders
    public final int NOW_PLAYING_LOADER         = 1;
    /**
     * Loader ids run from 1 through 17 for the browse lists; the search loaders continue the
     * numbering below, so every id stays unique.
     */
    public final int FAVES_LOADER               = 2;
    public final int PLAYLISTS_LOADER           = 3;
    public final int AUTOLISTS_LOADER           = 4;
    public final int SONGS_LOADER               = 5;
    public final int ALBUMS_LOADER              = 6;
    public final int ARTISTS_LOADER             = 7;
    public final int GENRES_LOADER              = 8;
    public final int COMPOSERS_LOADER           = 9;
    public final int ALBUMSONGS_LOADER          = 10;
    public final int ARTISTSONGS_LOADER         = 11;
    public final int ARTISTALBUMS_LOADER        = 12;
    public final int GENRESONGS_LOADER          = 13;
    public final int COMPOSERSONGS_LOADER       = 14;
    public final int BOOKMARKS_LOADER           = 15;
    public final int PLAYLISTSONGS_LOADER       = 16;
    public final int GENREALBUMS_LOADER         = 17;

    /**
     * Search loaders take 18 through 22, directly after GENREALBUMS_LOADER (17), so no id collides
     * with a browse loader.
     */
    public final int SEARCHSONGS_LOADER         = 18;
    public final int SEARCHALBUMS_LOADER        = 19;
    public final int SEARCHARTISTS_LOADER       = 20;
    public final int SEARCHGENRES_LOADER        = 21;
    public final int SEARCHCOMPOSERS_LOADER     = 22;

    // variables
    public long mDuration;
    /**
     * Picks the now-playing row layout. When it is true at click time, NPListToggleClickListener
     * switches to the thumbnail layout; the flag is flipped after the reload.
     */
    private boolean m_nowPlayingThumbnailView = false;
    /**
     * Flipped and saved to the "displayTotalTime" preference on every time-label click, after
     * which the position task is restarted.
     */
    private boolean m_displayTotalTime = false;
    private boolean m_sysWallpaperSet = false;
    /**
     * Base colour for pressed-state tints. The touch handlers replace its alpha with 0x4C, which
     * holds exactly only when this colour is fully opaque.
     */
    public int m_backgroundColor;
    private boolean m_nowPlayingListViewShown = false;
    private Intent m_statusListenerIntent = null;
    private String lastWallpaperUriStr = "";
    /**
     * Cleared by the search cancel listener below; nothing in this class sets it to true.
     */
    private boolean m_searchRequested = false;
    /**
     * One-shot flag: the drop handler sets it before moving a queue item, and the next
     * queuechanged broadcast consumes it so displayCurrentSong is skipped once.
     */
    private boolean m_queueRestructured = false;
    /**
     * When positive, the next metachanged broadcast skips refreshNow(0, false) and resets it to 0,
     * so the skip happens only once.
     */
    private long m_lastKnownPos = 0;
    /**
     * Rows of the main menu; each row's "cmdMainMenuItem" value is an Integer that picks the case
     * in MainMenuItemClickListener.
     */
    private List<Map<String, ?>> m_mainMenuData;
    /**
     * Rows of the autolist; the click handler reads "txtAutolistTitle" as a String and
     * "cmdAutolistItem" as an Integer from the clicked index.
     */
    public List<Map<String, ?>> m_autolistData;
    private FavesListFragment m_favesListFragment = null;

    /**
     * Replaced wholesale from the bookmarkschanged broadcast extras. Intent's typed getters return
     * null for a missing extra, so each array can become null.
     */
    public int[] m_bookmarkIds;
    public String[] m_bookmarkSongPositionStrs;
    public long[] m_bookmarkSongPositions;

    /**
     * None of these views or adapters is assigned in the constructor. Many handlers call
     * m_sdMainMenu and m_sdQuickMenu without a null check and rely on the exception catch if they
     * are still unset.
     */
    public ImageView m_imgAlbumArt;
    public LinearLayout m_llFineTunedControls;
    public RelativeLayout m_rlBookmarkIndicators;
    public RelativeLayout m_rlShuffleToggle;
    public RemixMultiDirectionSlidingDrawer m_sdMainMenu;
    public RemixMultiDirectionSlidingDrawer m_sdQuickMenu;
    public RemixMultiDirectionSlidingDrawer m_sdNowPlaying;
    public SimpleNowPlayingAdapter m_nowPlayingAdapter;
    public SimpleFavesAdapter m_favesAdapter;
    public SimplePlaylistsAdapter m_playlistsAdapter;

    // casting
    private MediaRouteSelector mMediaRouteSelector = null;
    private MediaRouteDialogFactory mMediaRouteDialogFactory = null;
    private CastMediaRouterCallback mMediaRouterCallback = null;
    private CastDevice mSelectedDevice = null;
    private Cast.Listener mCastListener = null;
    /**
     * Raised just before a cast volume change is sent from the volume bar; nothing in this class
     * lowers it again.
     */
    private boolean m_settingCastVolume = false;

    /**
     * Its getMax() is the divisor that turns the bar position into the 0.0 to 1.0 fraction sent to
     * the cast device.
     */
    public SeekBar m_sbVolumeControl;

    /**
     * Zeroed whenever a scrubber drag starts; nothing in this class reads it.
     */
    public long mLastSeekEventTime;
    /**
     * At most one position task is referenced at a time: every handler that starts one cancels and
     * drops the old reference first.
     */
    public UpdateCurrentPositionTask m_updateCurrentPosTask;

    /**
     * Runs before onCreate, so every listener captures the activity but reads views and mService
     * only when it fires; nothing here touches the view hierarchy.
     */
    public RemixFragmentActivity()
    {
        // These fields are inherited, and they are reset here so each new activity starts
        // unconnected, with no dialogs, no playlist and no cast route.
        mConnectionCallbacks = null;
        mConnectionFailedListener = null;
        m_castDisableDialog = null;
        m_youTubePlayerDialog = null;
        m_currentPlaylist = null;
        mService = null;
        // -1 means no seek override is active; the scrubber sets a real millisecond position here
        // only while it is seeking.
        mPosOverride = -1;
        mFromTouch = false;
        m_queueChangedPriorToService = false;
        m_displayingPlayInfo = false;
        // Both drawers start closed; the play/pause long click shows fine-tuned controls only
        // while both flags stay true.
        m_mainMenuClosed = true;
        m_quickMenuClosed = true;
        m_deleteSongFromPlaylistHandler = null;
        m_imageSearchQueryStr = "";
        m_mrbCast = null;
        mMediaRouter = null;
        m_youTubeVideoId = null;
        m_youTubePlayerDisplayed = false;
        m_youTubePlayer = null;

        // Cancelling the system search UI clears m_searchRequested, so a later search starts from
        // a cleared flag.
        SearchManagerOnCancelListener =
                new SearchManager.OnCancelListener()
                {
                    @Override
                    public void onCancel()
                    {
                        m_searchRequested = false;
                    }
                };

        // Routes player broadcasts by action string. Any exception, including a null action
        // failing on equals, lands in the outer catch and is only logged.
        mStatusListener = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Starts as "" so the catch block can still log a value when getAction itself
                // throws.
                String action = "";

                try
                {
                    action = intent.getAction();
                    if (m_INFO)
                        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " BroadcastReceiver onReceive", "action = " + action);

                    if (action.equals("com.android.music.metachanged"))
                    {
                        // On a metadata change it first marks the service ready, then refreshes
                        // the shuffle icon, track info, pause icon and layout, and only after that
                        // updates the position and the list.
                        mediaServiceReady();

                        setShuffleButtonImage(mService, m_rlShuffleToggle);
                        updateTrackInfo(null, null, null);

                        setPauseButtonImage();
                        updateXY();

                        // When m_lastKnownPos is positive, this one refreshNow is skipped and the
                        // value is reset to 0; otherwise the scrubber refreshes at once from
                        // position 0.
                        if (m_lastKnownPos > 0)
                        {
                            m_lastKnownPos = 0;
                            if (m_INFO)
                                Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " BroadcastReceiver onReceive META_CHANGED", "Skipping refreshNow");
                        }
                        else
                            refreshNow(0, false);

                        // Schedules the next periodic refresh 1 ms out, then reloads the
                        // now-playing list and shows the current song.
                        queueNextRefresh(1);
                        reloadNowPlayingList();
                        displayCurrentSong();
                    }

                    else if (action.equals("com.android.music.playstatechanged"))
                        setPauseButtonImage();

                    else if (action.equals("com.android.music.queuechanged"))
                    {
                        // queueChanged(false) always runs. The display update below is skipped
                        // once if the drop handler set m_queueRestructured, and the flag is
                        // cleared for the next broadcast.
                        queueChanged(false);

                        if (!m_queueRestructured)  // skip the display update once after the queue was reordered
                            displayCurrentSong();
                        else
                            m_queueRestructured = false;
                    }

                    // custom code for changing album art
                    else if (action.equals("com.velbelor.mprtrial.albumartchanged"))
                    {
                        // Needs both the image view and the application's current bitmap; if
                        // either is null the broadcast is ignored and the old art stays.
                        if ((m_imgAlbumArt != null) && (((MusicPlayerRemix) getApplication()).getCurrentAlbumArt()  != null))
                        {
                            m_imgAlbumArt.setImageBitmap(((MusicPlayerRemix) getApplication()).getCurrentAlbumArt());

                            try
                            {   // determine if album art color is to be used for background
                                // The "matchAlbumArtColor" preference defaults to true, so the
                                // background follows the art unless it is turned off. A failure
                                // here is caught apart from the rest, so the new art has already
                                // been set.
                                boolean matchAlbumArtColor = ((MusicPlayerRemix) getApplication()).m_prefs.getBoolean("matchAlbumArtColor", true);
                                if (matchAlbumArtColor)
                                {
                                    matchBackgroundToAlbumArt();
                                }
                            }
                            catch (Exception ex)
                            {
                                if (m_ERROR)
                                    Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " BroadcastReceiver onReceive (matchAlbumArtColor) - action = " + action, ex.getMessage(), ex);
                            }
                        }
                    }

                    else if (action.equals("com.velbelor.mprtrial.bookmarkschanged"))
                    {
                        // The three arrays arrive as parallel extras, and each one fully replaces
                        // the previous array.
                        m_bookmarkIds                  = intent.getIntArrayExtra("bookmarkIds");
                        m_bookmarkSongPositions        = intent.getLongArrayExtra("bookmarkSongPositions");
                        m_bookmarkSongPositionStrs     = intent.getStringArrayExtra("bookmarkSongPositionStrs");

                        // The container is looked up again on every broadcast through
                        // m_currentContext, which must be an Activity for the cast to succeed.
                        m_rlBookmarkIndicators = (RelativeLayout) ((Activity) m_currentContext).findViewById(R.id.rlBookmarkIndicators);

                        // A width of 0 means the layout has not been measured yet, so drawing the
                        // markers is put off until the first pre-draw pass, when the size is
                        // known.
                        if (m_rlBookmarkIndicators.getWidth() > 0)
                            addBookmarkIndicators();
                        else
                        {
                            ViewTreeObserver vto = m_rlBookmarkIndicators.getViewTreeObserver();
                            vto.addOnPreDrawListener(
                                    new ViewTreeObserver.OnPreDrawListener() {
                                        // Runs once per frame until it is removed; it draws the
                                        // markers and then unregisters itself so later frames do
                                        // not add them again.
                                        @Override
                                        public boolean onPreDraw() {
                                            try
                                            {
                                                addBookmarkIndicators();

                                                ViewTreeObserver vto = m_rlBookmarkIndicators.getViewTreeObserver();
                                                // The observer is fetched again rather than
                                                // captured, because the one obtained earlier may no
                                                // longer be alive by draw time.
                                                vto.removeOnPreDrawListener(this);
                                            }
                                            catch (Exception ex)
                                            {
                                                if (m_ERROR)
                                                    Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (imgAlbumArt onPreDraw)", ex.getMessage(), ex);
                                            }

                                            // Returning true lets the current frame draw, now with
                                            // the markers in place.
                                            return true;
                                        }
                                    }
                            );
                        }
                    }
                }
                catch (Exception ex)
                {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " BroadcastReceiver onReceive - action = " + action, ex.getMessage(), ex);
                }
            }
        };

        // Sends only user drags onward; setProgress calls made in code report fromUser false and
        // are ignored. Any exception is swallowed with no log.
        VolumeControlChangeListener = new SeekBar.OnSeekBarChangeListener()
        {
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            public void onProgressChanged(SeekBar seekBar,
                                          int progress,
                                          boolean fromUser)
            {
                try
                {
                    if (fromUser)
                    {
                        if (((MusicPlayerRemix)getApplication()).isCasting())
                        {
                            m_settingCastVolume = true;
                            // The bar position is sent as a fraction of its maximum. For example,
                            // progress 7 on a bar with max 15 gives 7/15 ≈ 0.467 cast volume.
                            Cast.CastApi.setVolume(((MusicPlayerRemix) getApplication()).mApiClient, (double) progress / m_sbVolumeControl.getMax());
                        }
                        else
                        {
                            if (mService != null)
                            {
                                // For local playback the raw bar position is passed unchanged to
                                // the service.
                                mService.setVolume(progress);
                            }
                        }
                    }
                }
                catch (Exception ex) { }
            }

            public void onStopTrackingTouch(SeekBar seekBar)   {  }
        };

        // Treats bar progress as thousandths of mDuration, seeks the service on every user change,
        // and restarts the position task only for changes made without a touch drag.
        ScrubberChangeListener = new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                // Starting a drag marks mFromTouch, so the repeated progress events during the
                // drag seek but do not restart the position task.
                mLastSeekEventTime = 0;
                mFromTouch = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Only user changes seek, and only while the service is bound; a RemoteException
                // from seek is ignored.
                if (fromUser && (mService != null))
                {
                    // Progress counts in thousandths of the track. For example, a 240000 ms track
                    // at progress 250 gives 240000 * 250 / 1000 = 60000 ms.
                    mPosOverride = mDuration * progress / 1000;
                    try
                    {
                        mService.seek(mPosOverride);
                    }
                    catch (RemoteException ex) { }

                    // A user change without a touch drag (for example from a key) is a single
                    // step, so the position display is restarted at once and the override is
                    // cleared right after.
                    if (!mFromTouch) {
                        // The old task is cancelled and dropped before a new one starts, so only
                        // one task updates the position.
                        if (m_updateCurrentPosTask != null) {
                            m_updateCurrentPosTask.cancel(true);
                            m_updateCurrentPosTask = null;
                        }

                        m_updateCurrentPosTask = new UpdateCurrentPositionTask();
                        try
                        {
                            m_updateCurrentPosTask.execute("");
                        }
                        catch (RejectedExecutionException ex)
                        {
                            if (m_ERROR)
                                Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " ScrubberChangeListener.onProgressChanged (RejectedExecutionException)", ex.getMessage(), ex);
                        }
                        catch (Exception ex)
                        {
                            if (m_ERROR)
                                Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " ScrubberChangeListener.onProgressChanged", ex.getMessage(), ex);
                        }

                        // Back to -1 so that no stale override position is left for later
                        // refreshes.
                        mPosOverride = -1;
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // The end of a drag clears both the override and mFromTouch, so the next non-touch
                // change restarts the position task again.
                mPosOverride = -1;
                mFromTouch = false;
            }
        };

        // Opens the options dialog for the clicked autolist row, but only while the service is
        // bound; a bad index or cast is caught and logged.
        AutolistItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                try
                {
                    if (mService != null)
                    {
                        // The clicked position indexes m_autolistData directly, so the list must
                        // hold the same rows in the same order as the adapter.
                        String title = (String) m_autolistData.get(position).get("txtAutolistTitle");
                        Integer cmd = (Integer) m_autolistData.get(position).get("cmdAutolistItem");
                        showAutolistoptionsDialog(title, cmd);
                    }
                }
                catch (Exception ex)
                {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onCreate (AutolistItemClickListener onClick)", ex.getMessage(), ex);
                }
            }
        };

        // Dispatches main menu rows by their "cmdMainMenuItem" code. Each browser screen opens
        // only if it is not the current one, and the menu closes after any handled code.
        MainMenuItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                try
                {
                    if (mService != null)
                    {
                        Intent intent;
                        Integer cmd = (Integer) m_mainMenuData.get(position).get("cmdMainMenuItem");
                        // Switching on the Integer unboxes it, so a row without "cmdMainMenuItem"
                        // throws and is caught and logged, and then the menu does not close.
                        switch (cmd)
                        {
                            case 0:  // shuffle all
                                shuffleAll();
                                break;
                            case 1:  // songs
                                // Comparing the exact runtime class skips the launch when the user
                                // is already on that screen, so no duplicate instance is stacked.
                                if (m_currentContext.getClass() != SongsRBFActivity.class)  // prevent multiple instances
                                {
                                    intent = new Intent(m_currentContext, SongsRBFActivity.class);
                                    startActivity(intent);
                                    // Every screen other than MainActivity finishes after the
                                    // launch, so the back stack holds at most MainActivity plus
                                    // the current browser.
                                    if (m_currentContext.getClass() != MainActivity.class)
                                        finish();
                                }
                                break;
                            case 2:  // albums
                                if (m_currentContext.getClass() != AlbumsRBFActivity.class)
                                {
                                    intent = new Intent(m_currentContext, AlbumsRBFActivity.class);
                                    startActivity(intent);
                                    if (m_currentContext.getClass() != MainActivity.class)
                                        finish();
                                }
                                break;
                            case 3:  // artists
                                if (m_currentContext.getClass() != ArtistsRBFActivity.class)
                                {
                                    intent = new Intent(m_currentContext, ArtistsRBFActivity.class);
                                    startActivity(intent);
                                    if (m_currentContext.getClass() != MainActivity.class)
                                        finish();
                                }
                                break;
                            case 4:  // genres
                                if (m_currentContext.getClass() != GenresRBFActivity.class)
                                {
                                    intent = new Intent(m_currentContext, GenresRBFActivity.class);
                                    startActivity(intent);
                                    if (m_currentContext.getClass() != MainActivity.class)
                                        finish();
                                }
                                break;
                            case 5:  // composers
                                if (m_currentContext.getClass() != ComposersRBFActivity.class)
                                {
                                    intent = new Intent(m_currentContext, ComposersRBFActivity.class);
                                    startActivity(intent);
                                    if (m_currentContext.getClass() != MainActivity.class)
                                        finish();
                                }
                                break;
                            case 6:  // bookmarks
                                if (m_currentContext.getClass() != BookmarksRBFActivity.class)
                                {
                                    intent = new Intent(m_currentContext, BookmarksRBFActivity.class);
                                    startActivity(intent);
                                    if (m_currentContext.getClass() != MainActivity.class)
                                        finish();
                                }
                                break;
                            case 7:  // karaoke
                                if (m_currentContext.getClass() != KaraokesRBFActivity.class)
                                {
                                    intent = new Intent(m_currentContext, KaraokesRBFActivity.class);
                                    startActivity(intent);
                                    if (m_currentContext.getClass() != MainActivity.class)
                                        finish();
                                }
                                break;
                            // The playback viewer opens through an implicit action with NEW_TASK
                            // and CLEAR_TOP, and the current activity is never finished.
                            case 9:  // playback viewer
                                intent = new Intent("com.velbelor.mprtrial.PLAYBACK_VIEWER");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                break;
                            // Code 8 and any other unknown value do nothing here, but still reach
                            // the close below.
                            default:
                                break;
                        }

                        // Runs after every handled code, including the cases where no screen was
                        // launched.
                        m_sdMainMenu.close();
                    }
                }
                catch (Exception ex)
                {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onCreate (MainMenuItemClickListener onClick)", ex.getMessage(), ex);
                }
            }
        };

        // Handles a finished drag in the now-playing list: it moves the item in the service,
        // mirrors the move in the content provider, turns shuffle off and refreshes the list.
        NowPlayingItemOnDrop = new DragSortListView.DropListener()
        {
            @Override
            public void drop(int from, int to)
            {
                if (mService != null)
                {
                    try
                    {
                        if (m_INFO)
                            Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " NowPlayingItemOnDrop", "after mService check");

                        // Below API 11, the drag handler sets the list divider to 0 while
                        // dragging, and it is restored to 1 here. The phone fragment id is tried
                        // first, then the tablet id.
                        if (Build.VERSION.SDK_INT < 11)
                        {
                            NowPlayingListFragment npListFragment = (NowPlayingListFragment) getSupportFragmentManager().findFragmentById(R.id.npListFragmentPhone);
                            if (npListFragment == null)
                                npListFragment = (NowPlayingListFragment) getSupportFragmentManager().findFragmentById(R.id.npListFragmentTablet);
                            npListFragment.getListView().setDividerHeight(1);
                        }

                        // A drop back on the same row changes nothing in the queue; the adapter is
                        // only told to redraw so the dragged row is shown again.
                        if (from != to)
                        {
                            // Set before the move so the queuechanged broadcast caused by the move
                            // skips its display update once.
                            m_queueRestructured = true;
                            mService.moveQueueItem(from, to);
                            Cursor cursor = m_nowPlayingAdapter.getCursor();
                            if (cursor != null && !cursor.isClosed())
                            {
                                // The cursor still has the order from before the drop, so row
                                // `from` holds the song that was dragged. For example, dragging
                                // row 2 to row 5 reads the id at row 2.
                                cursor.moveToPosition(from);
                                long selectedSongId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                                if (m_INFO)
                                    Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " NowPlayingItemOnDrop", "selected song = " + cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)));
                                NowplayingContentProvider.reorderNowPlayingList(m_currentContext, selectedSongId, from, to);
                                // Shuffle mode is set to 0 after a manual reorder, and the list is
                                // then refreshed from the reordered provider.
                                mService.setShuffleMode(0); // turn shuffle off as now playing list has been reordered
                                refreshNowPlayingList();
                            }
                        }
                        else
                            m_nowPlayingAdapter.notifyDataSetChanged();
                    }
                    catch (Exception ex)
                    {
                        if (m_ERROR)
                            Log.e("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " NowPlayingItemOnDrop", ex.getMessage(), ex);
                    }
                }
            }
        };

        // Below API 11 it sets the list divider to 0 during a drag, and the drop handler sets it
        // back to 1; from and to are not used.
        NowPlayingItemOnDrag = new DragSortListView.DragListener()
        {
            @Override
            public void drag(int from, int to)
            {
                if (mService != null)
                {
                    if (Build.VERSION.SDK_INT < 11)
                    {
                        NowPlayingListFragment npListFragment = (NowPlayingListFragment) getSupportFragmentManager().findFragmentById(R.id.npListFragmentPhone);
                        if (npListFragment == null)
                            npListFragment = (NowPlayingListFragment) getSupportFragmentManager().findFragmentById(R.id.npListFragmentTablet);
                        npListFragment.getListView().setDividerHeight(0);
                    }
                }
            }
        };

        // Handles a swipe on a now-playing row and picks the action from the swipe direction's
        // preference; the list is refreshed afterwards, even after an exception.
        NowPlayingItemRemove = new DragSortListView.RemoveListener()
        {
            @Override
            public void remove(int position, float velocityX)
            {
                try
                {
                    // This return exits before the refresh at the end, so with no bound service
                    // nothing is refreshed.
                    if (mService == null)
                        return;

                    // -1 stays when the cursor is missing or closed, and in that case no action is
                    // taken.
                    long selectedSongId = -1;
                    Cursor cursor = m_nowPlayingAdapter.getCursor();
                    if (cursor != null && !cursor.isClosed())
                    {
                        cursor.moveToPosition(position);
                        // The id comes from the "NowPlayingSongId" column of the row at the swiped
                        // position, not from the media _ID column.
                        selectedSongId = cursor.getLong(cursor.getColumnIndexOrThrow("NowPlayingSongId"));
                    }

                    if (selectedSongId != (long) -1)
                    {
                        int npSwipeAction;
                        // A positive velocityX means a right swipe, which uses
                        // "npSwipeRightAction" (default 0). Any other value uses
                        // "npSwipeLeftAction" (default 1).
                        if (velocityX > 0)
                            npSwipeAction = ((MusicPlayerRemix) getApplication()).m_prefs.getInt("npSwipeRightAction", 0);
                        else
                            npSwipeAction = ((MusicPlayerRemix) getApplication()).m_prefs.getInt("npSwipeLeftAction", 1);

                        // Action 0 removes the song from the queue and action 1 queues it to play
                        // next using the same cursor row's columns; any other value does nothing.
                        if (npSwipeAction == 0)  // ...remove song from queue
                            removeQueue(selectedSongId);
                        else if (npSwipeAction == 1) // ...play song next
                            optionSelector(OPTION_CMD_PLAY_NEXT_NP, selectedSongId, cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE)), cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM)), cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST)), cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID)), cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID)), null, -1, null, -1, -1);
                    }
                }
                catch (Exception ex)
                {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " NowPlayingItemRemove", ex.getMessage(), ex);
                }

                // Runs after both success and logged failure, so the swiped row is redrawn either
                // way.
                refreshNowPlayingList();

            }
        };

        // One click does the first matching thing: close an open main menu, else close an open
        // quick menu, else add the song to the multi-add playlist, else jump playback to it.
        NPListItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                try
                {
                    if (mService != null)
                    {
                        if (m_INFO)
                            Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " NPListItemClickListener", "now playing list item click detected, position = " + position);

                        // A click while a drawer is open only closes the drawer and never changes
                        // playback.
                        if (m_sdMainMenu.isOpened())  // close menu if it was open
                            m_sdMainMenu.animateClose();
                        else if (m_sdQuickMenu.isOpened())  // close menu if it was open
                            m_sdQuickMenu.animateClose();
                        else if (((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId() != -1)
                        {
                            // A multi-add playlist id other than -1 means multi-add mode. The song
                            // is wrapped in a one-element SongInfo array, which is what
                            // addToPlaylist takes.
                            SongInfo songIds[] = new SongInfo[1];
                            // The list position is used as the index into the service queue, so
                            // the list rows must match the queue order; a position past the end
                            // throws and is caught.
                            long[] qIdArray = mService.getQueue();

                            songIds[0] = new SongInfo();
                            songIds[0].songId = qIdArray[position];
                            MusicUtils.addToPlaylist(m_currentContext, songIds, ((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId());
                            displayPlaylistMultiAddInfo(true);
                        }
                        else
                        {
                            // Jumps the service to that queue index and then closes the
                            // now-playing drawer if this screen has one.
                            mService.setQueuePosition(position);
                            if (m_sdNowPlaying != null)
                                m_sdNowPlaying.close();
                            // On screens with a browser toggle view, the now-playing list is
                            // toggled after a jump.
                            RelativeLayout rlBrowserNBListToggle = (RelativeLayout) ((Activity) m_currentContext).findViewById(R.id.rlBrowserNBListToggle);
                            if (rlBrowserNBListToggle != null)
                                toggleNPList(rlBrowserNBListToggle);
                        }
                    }
                }
                catch (Exception ex)
                {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onCreate (NPListItemClickListener onClick)", ex.getMessage(), ex);
                }
            }
        };

        // In multi-add mode it appends the clicked playlist's songs to the target playlist;
        // otherwise it loads that playlist for playback. There is no try/catch here.
        PlaylistItemClickListener = new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                if (m_INFO)
                    Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " PlaylistItemClickListener", "playlists list item click detected, position = " + position);

                SongInfo songList[] = null;
                // -1 from getPlaylistMultiAddId means multi-add mode is off.
                if (((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId() != -1)
                {
                    // The playlist id is read from the adapter cursor's current row; the click
                    // position is only logged and does not move the cursor.
                    songList = MusicUtils.getSongListForPlaylist(m_currentContext, m_playlistsAdapter.getCursor().getLong(m_playlistsAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID)), MediaStore.Audio.Playlists.Members.DEFAULT_SORT_ORDER);
                    MusicUtils.addToPlaylist(m_currentContext, songList, ((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId());
                    displayPlaylistMultiAddInfo(true);
                }
                else
                {
                    // The remaining arguments are passed as false, the default member sort order,
                    // and -1.
                    loadPlaylist(m_playlistsAdapter.getCursor().getLong(m_playlistsAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID)), false, MediaStore.Audio.Playlists.Members.DEFAULT_SORT_ORDER, -1);
                }
            }
        };

        // Plays or multi-adds a favourite based on its stored type and JSON key. Every failure
        // path fills errDetails, which is then shown in a blocking error dialog.
        FaveItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // Stays "" on success; any text put here triggers the dialog at the end.
                String errDetails = "";

                try
                {
                    if (m_INFO)
                        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " FaveItemClickListener", "faves list item click detected, position = " + position);

                    // A null cursor and an empty cursor give different error texts; both cases
                    // skip playback.
                    if (m_favesAdapter.getCursor() != null)
                    {
                        if (m_favesAdapter.getCursor().getCount() > 0)
                        {
                            // The type and the JSON key are read from the cursor's current row,
                            // not from the clicked position.
                            String faveType = m_favesAdapter.getCursor().getString(m_favesAdapter.getCursor().getColumnIndexOrThrow("FaveType"));
                            SongInfo songList[] = null;

                            String faveIdJson = m_favesAdapter.getCursor().getString(m_favesAdapter.getCursor().getColumnIndexOrThrow("FaveIdJSON"));
                            // A missing key, such as "songName" for a Song, makes JSONObject
                            // throw, and the message becomes the error text.
                            JSONObject idJson = new JSONObject(faveIdJson);
                            long albumId = -1;
                            // A song is matched by song, album and artist name together, with no
                            // stored id.
                            if (faveType.equals("Song"))
                            {
                                String songName = idJson.getString("songName");
                                String albumName = idJson.getString("albumName");
                                String artistName = idJson.getString("artistName");
                                songList = MusicUtils.getSongByName(m_currentContext, songName, albumName, artistName);
                                if (((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId() != -1)
                                {
                                    MusicUtils.addToPlaylist(m_currentContext, songList, ((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId());
                                    displayPlaylistMultiAddInfo(true);
                                }
                                else
                                    MusicUtils.playAllClearIds(m_currentContext, songList, 0, -1, false, true, null);
                            }
                            else if (faveType.equals("Album"))
                            {
                                String albumName = idJson.getString("albumName");
                                String artistName = idJson.getString("artistName");

                                try
                                {
                                    // A missing or unparsable "albumId" is ignored and albumId
                                    // stays -1, which skips the lookup by id.
                                    String albumIdStr = idJson.getString("albumId");
                                    if ((albumIdStr != null) && (albumIdStr != ""))
                                        albumId = Long.valueOf(albumIdStr);
                                }
                                catch (Exception ex) { }

                                // Lookup by id comes first, ordered by track number ascending.
                                if (albumId >= 0)
                                    songList = MusicUtils.getAlbumSongsById(m_currentContext, albumId, MediaStore.Audio.Media.TRACK + " ASC");

                                // If the id lookup was skipped, returned null or returned no
                                // songs, the album is looked up again by album and artist name.
                                if (songList == null)
                                    songList = MusicUtils.getAlbumSongsByName(m_currentContext, albumName, artistName);
                                else if (songList.length <= 0)
                                        songList = MusicUtils.getAlbumSongsByName(m_currentContext, albumName, artistName);

                                if (((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId() != -1)
                                {
                                    MusicUtils.addToPlaylist(m_currentContext, songList, ((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId());
                                    displayPlaylistMultiAddInfo(true);
                                }
                                else
                                    MusicUtils.playAllClearIds(m_currentContext, songList, 0, -1, false, true, null);
                            }
                            else if (faveType.equals("Artist"))
                            {
                                String artistName = idJson.getString("artistName");
                                songList = MusicUtils.getArtistSongsByName(m_currentContext, artistName);
                                if (((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId() != -1)
                                {
                                    MusicUtils.addToPlaylist(m_currentContext, songList, ((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId());
                                    displayPlaylistMultiAddInfo(true);
                                }
                                else
                                    MusicUtils.playAllClearIds(m_currentContext, songList, 0, -1, false, false, null);
                            }
                            else
                                errDetails = getResources().getString(R.string.err_invalidfavoritetype) + faveType;

                            // The quick menu closes only after normal playback; in multi-add mode
                            // it stays open so more items can be added.
                            if (((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId() == -1)
                                m_sdQuickMenu.animateClose();
                        }
                        else
                            errDetails = getResources().getString(R.string.err_nofavesfound);
                    }
                    else
                        errDetails = getResources().getString(R.string.err_errordisplayingfaves);
                }
                catch (Exception ex)
                {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onCreate (FaveItemClickListener onClick)", ex.getMessage(), ex);

                    // The exception message replaces any earlier detail text; a null message
                    // leaves errDetails null.
                    errDetails = ex.getMessage();
                }

                // Any value other than the empty literal, including null from an exception, shows
                // the dialog.
                if (errDetails != "")
                {
                    // The dialog cannot be cancelled and its OK button does nothing, so it only
                    // reports the error.
                    new android.app.AlertDialog.Builder(m_currentContext)
                            .setTitle(R.string.dialog_title_error)
                            .setMessage("Error Details: " + errDetails)
                            .setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                }
                            })
                            .setCancelable(false)
                            .show();
                }
            }
        };

        // A click on the time label switches between total and remaining time, saves the choice,
        // and restarts the position task so the label changes at once.
        TimeRemainingClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if (m_INFO)
                        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " TimeRemainingClickListener", "help click detected");

                    if (mService != null)
                    {
                        // Toggled only while the service is bound, so a click with no service
                        // changes nothing.
                        m_displayTotalTime = !m_displayTotalTime;

                        SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
                        editor.putBoolean("displayTotalTime", m_displayTotalTime);
                        editor.apply();

                        // Asks for a settings backup after the preference is written.
                        Utilities.requestBackup(m_currentContext);

                        // The old task is cancelled before the new one starts; a
                        // RejectedExecutionException from execute is logged separately.
                        if (m_updateCurrentPosTask != null) {
                            m_updateCurrentPosTask.cancel(true);
                            m_updateCurrentPosTask = null;
                        }

                        m_updateCurrentPosTask = new UpdateCurrentPositionTask();
                        m_updateCurrentPosTask.execute("");
                    }
                }
                catch (RejectedExecutionException ex)
                {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (TimeRemainingClickListener onClick) (RejectedExecutionException)", ex.getMessage(), ex);
                }
                catch (Exception ex)
                {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (TimeRemainingClickListener onClick)", ex.getMessage(), ex);
                }
            }
        };

        // Gives visual press feedback only and always returns false, so the click listener still
        // receives the tap.
        TimeRemainingTouchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                try
                {
                    int action = event.getAction();
                    if (m_INFO)
                        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " TimeRemainingTouchListener", "action = " + action);

                    if (action == MotionEvent.ACTION_DOWN)
                    {
                        // 0x80000000 is black at half alpha, which darkens the label while it is
                        // pressed.
                        v.setBackgroundColor(0x80000000);
                    }
                    else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL))
                    {
                        v.setBackgroundResource(0);
                    }
                }
                catch (Exception ex) {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (TimeRemainingTouchListener onTouch)", ex.getMessage(), ex);
                }

                // Returning false lets the view's own touch handling go on and fire the click.
                return false;
            }
        };

        // Steps the service to the previous track if it is bound; any failure is logged.
        PrevClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if (mService != null)
                        mService.prev();
                }
                catch (Exception ex) {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onCreate (rlPrev onClick)", ex.getMessage(), ex);
                }
            }
        };

        // Advances the service to the next track if it is bound; any failure is logged.
        NextClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if (m_INFO)
                        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " NextClickListener", "next click detected");

                    if (mService != null)
                        mService.next();
                }
                catch (Exception ex) {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onCreate (rlNext onClick)", ex.getMessage(), ex);
                }
            }
        };

        // A tap on this container only closes the main menu when it is open, and otherwise does
        // nothing.
        RemixClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if (m_INFO)
                        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " RemixClickListener", "onClick");

                    if (m_sdMainMenu.isOpened())  // close menu if it was open
                        m_sdMainMenu.animateClose();
                }
                catch (Exception ex) {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (rlRemixContainer onClick)", ex.getMessage(), ex);
                }
            }
        };

        // All play and pause logic lives in doPauseResume; this handler only logs and catches.
        PlayPauseClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if (m_INFO)
                        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " PlayPauseClickListener", "play/pause click detected");
                    doPauseResume();
                }
                catch (Exception ex) {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (rlPlayPauseContainer onClick)", ex.getMessage(), ex);
                }
            }
        };

        // Long press shows or hides the fine-tuned seek controls and saves the state. It returns
        // true, which consumes the long press so no click follows.
        PlayPauseLongClickListener = new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                try
                {
                    if (m_INFO)
                        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " PlayPauseLongClickListener", "play/pause long click detected");
                    // It acts only when both drawers are recorded as closed; otherwise the long
                    // press is consumed and nothing happens.
                    if (m_mainMenuClosed && m_quickMenuClosed)
                    {
                        boolean newSettingVal = false;
                        // The preference, default false, is read and then inverted. For example,
                        // false shows the controls and stores true.
                        boolean displayingFineTunedControls = ((MusicPlayerRemix) getApplication()).m_prefs.getBoolean("displayingFineTunedControls", false);
                        if (!displayingFineTunedControls)
                            m_llFineTunedControls.setVisibility(View.VISIBLE);
                        else
                            m_llFineTunedControls.setVisibility(View.INVISIBLE);

                        if (!displayingFineTunedControls)
                            newSettingVal = true;

                        SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
                        editor.putBoolean("displayingFineTunedControls", newSettingVal);
                        editor.apply();

                        Utilities.requestBackup(m_currentContext);

                        // The intro dialog appears on every toggle until its button sets
                        // "fineTunedFirstTime" to false.
                        if (((MusicPlayerRemix) getApplication()).m_prefs.getBoolean("fineTunedFirstTime", true))
                        {
                            new android.app.AlertDialog.Builder(m_currentContext)
                                    .setTitle(R.string.whatsnew_dialog_title)
                                    .setMessage(R.string.finetuned_whatsnew)
                                    .setPositiveButton(R.string.dialog_button_gotit, new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int whichButton)
                                        {
                                            SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
                                            editor.putBoolean("fineTunedFirstTime", false);
                                            editor.apply();

                                            Utilities.requestBackup(m_currentContext);
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        }

                        // The 25 ms vibration has its own try so that a vibrator failure is logged
                        // without hiding the toggle that was already done.
                        try
                        {
                            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(25L);
                        }
                        catch (Exception ex)
                        {
                            if (m_ERROR)
                                Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " PlayPauseLongClickListener onLongClick vibrate", ex.getMessage(), ex);
                        }
                    }
                }
                catch (Exception ex) {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (rlPlayPauseContainer onLongClick)", ex.getMessage(), ex);
                }

                // Returning true consumes the long press even when nothing was toggled.
                return true;
            }
        };

        // Closes an open drawer on finger lift and consumes that lift; otherwise it tints the
        // first child while pressed and shows the second child.
        PlayPauseTouchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                try {
                    int action = event.getAction();

                    // Lifting the finger while a drawer is open closes it and returns true, which
                    // stops the view's own handling so no play/pause click fires. The view must be
                    // a RelativeLayout with at least two children.
                    if (m_sdMainMenu.isOpened())  // close menu if it was open
                    {
                        if (action == MotionEvent.ACTION_UP)
                        {
                            m_sdMainMenu.animateClose();
                            return true;  // consume touch event
                        }
                    }
                    else if (m_sdQuickMenu.isOpened())  // close menu if it was open
                    {
                        if (action == MotionEvent.ACTION_UP)
                        {
                            m_sdQuickMenu.animateClose();
                            return true;  // consume touch event
                        }
                    }
                    else if (action == MotionEvent.ACTION_DOWN)
                    {
                        ((RelativeLayout)v).getChildAt(0).setBackgroundColor(m_backgroundColor - 0xFF000000 + 0x4C000000);
                        ((RelativeLayout)v).getChildAt(1).setVisibility(View.VISIBLE);
                    }
                    else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL))
                    {
                        ((RelativeLayout)v).getChildAt(0).setBackgroundColor(0);
                        ((RelativeLayout)v).getChildAt(1).setVisibility(View.INVISIBLE);
                    }
                } catch (Exception ex) {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in MainActivity onCreate (rlPlayPauseContainer onTouch)", ex.getMessage(), ex);
                }

                // Returning false on all other events keeps click and long click working.
                return false;
            }
        };

        // Same drawer rule as play/pause, but it tints the view itself and shows the imgPrev image
        // while pressed.
        PrevTouchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                try {
                    int action = event.getAction();
                    // Looked up on every event; if the id is missing, imgPrev is null, and the
                    // visibility call throws and is caught.
                    ImageView imgPrev = (ImageView) findViewById(R.id.imgPrev);

                    if (m_sdMainMenu.isOpened())  // close menu if it was open
                    {
                        if (action == MotionEvent.ACTION_UP)
                        {
                            m_sdMainMenu.animateClose();
                            return true;  // consume touch event
                        }
                    }
                    else if (m_sdQuickMenu.isOpened())  // close menu if it was open
                    {
                        if (action == MotionEvent.ACTION_UP)
                        {
                            m_sdQuickMenu.animateClose();
                            return true;  // consume touch event
                        }
                    }
                    else if (action == MotionEvent.ACTION_DOWN) {
                        // The alpha byte is swapped for 0x4C while the colour stays. For example,
                        // 0xFF336699 - 0xFF000000 + 0x4C000000 gives 0x4C336699, about 30% opaque.
                        v.setBackgroundColor(m_backgroundColor - 0xFF000000 + 0x4C000000);
                        imgPrev.setVisibility(View.VISIBLE);
                    }
                    else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
                        // Releasing or cancelling removes the tint and hides the image again.
                        v.setBackgroundResource(0);
                        imgPrev.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception ex) {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in MainActivity onCreate (rlPrev onTouch)", ex.getMessage(), ex);
                }

                return false;
            }
        };

        // Mirrors the previous-button handler, using imgNext for the pressed image.
        NextTouchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                try {
                    int action = event.getAction();
                    ImageView imgNext = (ImageView) findViewById(R.id.imgNext);

                    if (m_sdMainMenu.isOpened())  // close menu if it was open
                    {
                        if (action == MotionEvent.ACTION_UP)
                        {
                            m_sdMainMenu.animateClose();
                            return true;  // consume touch event
                        }
                    }
                    else if (m_sdQuickMenu.isOpened())  // close menu if it was open
                    {
                        if (action == MotionEvent.ACTION_UP)
                        {
                            m_sdQuickMenu.animateClose();
                            return true;  // consume touch event
                        }
                    }
                    else if (action == MotionEvent.ACTION_DOWN) {
                        // Uses the same alpha swap as the previous-button tint, so an opaque
                        // 0xFF336699 becomes 0x4C336699.
                        v.setBackgroundColor(m_backgroundColor - 0xFF000000 + 0x4C000000);
                        imgNext.setVisibility(View.VISIBLE);
                    }
                    else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
                        v.setBackgroundResource(0);
                        imgNext.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception ex) {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in MainActivity onCreate (rlNext onTouch)", ex.getMessage(), ex);
                }

                return false;
            }
        };

        // Highlights the cast button while pressed and then restores a background that depends on
        // the screen; it never consumes the event.
        CastTouchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                try
                {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN)
                        v.setBackgroundColor(((MusicPlayerRemix) getApplication()).getDefaultBackgroundColor());
                    else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL))
                    {
                        // The released background is 0xEE222222 on MainActivity and 0x99000000
                        // (translucent black) on every other screen.
                        if (m_currentContext.getClass() == MainActivity.class)
                            v.setBackgroundColor(0xEE222222);
                        else
                            v.setBackgroundColor(0x99000000);
                    }
                }
                catch (Exception ex)
                {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " CastTouchListener onTouch", ex.getMessage(), ex);
                }

                return false;
            }
        };

        // Long press only shows the button's help toast and a 25 ms vibration, and returns true so
        // no click follows.
        CastLongClickListener = new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                try
                {
                    Toast.makeText(m_currentContext, R.string.infotextbox_cast, Toast.LENGTH_SHORT).show();
                    try
                    {
                        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(25L);
                    }
                    catch (Exception ex)
                    {
                        if (m_ERROR)
                            Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " CastLongClickListener vibrate", ex.getMessage(), ex);
                    }
                }
                catch (Exception ex)
                {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in MainActivity onCreate (CastLongClickListener onLongClick)", ex.getMessage(), ex);
                }

                // True consumes the long press even when the toast itself failed and was caught.
                return true;
            }
        };

        // Opens the appearance menu next to the tapped view. API 11 and above use a PopupMenu;
        // older versions fall back to a context menu.
        ColorSettingsClickListener = new View.OnClickListener()
        {
            @Override
            @TargetApi(11)
            public void onClick(View v)
            {
                try
                {
                    if (m_INFO)
                        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ColorSettingsClickListener", "color settings click detected");

                    // PopupMenu exists from API 11, which is why the method carries @TargetApi(11)
                    // and checks the version at runtime.
                    if (Build.VERSION.SDK_INT >= 11)
                    {
                        final PopupMenu popup = new PopupMenu(m_currentContext, v);
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item)
                            {
                                // The popup is dismissed before handling, and the result of
                                // setSelectedAestheticMenuItem tells the popup whether the item
                                // was handled.
                                popup.dismiss();
                                return setSelectedAestheticMenuItem(item);
                            }
                        });
                        MenuInflater inflater = popup.getMenuInflater();
                        inflater.inflate(R.menu.popup_aestheticsettings_viewsongs, popup.getMenu());

                        popup.show();
                    }
                    else
                    {
                        // The view is registered only long enough to show its context menu and
                        // then unregistered, so later long presses do not open it.
                        registerForContextMenu(v);
                        v.showContextMenu();
                        unregisterForContextMenu(v);
                    }

                }
                catch (Exception ex)
                {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (rlColorSettings onClick)", ex.getMessage(), ex);
                }
            }
        };

        // Highlights the colour settings button with the application's default background while
        // pressed, then clears it; it never consumes the event.
        ColorSettingsTouchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                try
                {
                    int action = event.getAction();
                    if (m_INFO)
                        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ColorSettingsTouchListener", "action = " + action);

                    if (action == MotionEvent.ACTION_DOWN)
                        v.setBackgroundColor(((MusicPlayerRemix) getApplication()).getDefaultBackgroundColor());
                    else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL))
                        v.setBackgroundResource(0);
                }
                catch (Exception ex)
                {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (rlColorSettings onTouch)", ex.getMessage(), ex);
                }

                return false;
            }
        };

        // Long press shows the colour settings toast and a short vibration, and returns true to
        // stop the click.
        ColorSettingsLongClickListener = new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                try
                {
                    Toast.makeText(m_currentContext, R.string.infotextbox_colorsettings, Toast.LENGTH_SHORT).show();
                    try
                    {
                        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(25L);
                    }
                    catch (Exception ex)
                    {
                        if (m_ERROR)
                            Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " ColorSettingsLongClickListener vibrate", ex.getMessage(), ex);
                    }
                }
                catch (Exception ex)
                {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in MainActivity onCreate (ColorSettingsLongClickListener onLongClick)", ex.getMessage(), ex);
                }

                return true;
            }
        };

        // Opens the help screen unless it is already showing, then closes the main menu either
        // way.
        HelpClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if (m_INFO)
                        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " HelpClickListener", "help click detected");

                    // An exact class match prevents a second help screen; every screen other than
                    // MainActivity finishes after the launch.
                    if (m_currentContext.getClass() != HelpRBFActivity.class)   // prevent opening multiple instances
                    {
                        Intent intent = new Intent(m_currentContext, HelpRBFActivity.class);
                        startActivity(intent);
                        if (m_currentContext.getClass() != MainActivity.class)
                            finish();
                    }
                    // Closed without animation, even when the help screen was not launched.
                    m_sdMainMenu.close();
                }
                catch (Exception ex)
                {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (rlHelp onClick)", ex.getMessage(), ex);
                }
            }
        };

        // Pressed highlight for the help entry; release or cancel clears the background resource.
        HelpTouchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                try
                {
                    int action = event.getAction();
                    if (m_INFO)
                        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " HelpTouchListener", "action = " + action);

                    if (action == MotionEvent.ACTION_DOWN)
                        v.setBackgroundColor(((MusicPlayerRemix) getApplication()).getDefaultBackgroundColor());
                    else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL))
                        v.setBackgroundResource(0);
                }
                catch (Exception ex)
                {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (rlHelp onTouch)", ex.getMessage(), ex);
                }

                return false;
            }
        };

        // Long press shows the help entry's toast and a 25 ms vibration and consumes the event.
        HelpLongClickListener = new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                try
                {
                    Toast.makeText(m_currentContext, R.string.infotextbox_help, Toast.LENGTH_SHORT).show();
                    try
                    {
                        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(25L);
                    }
                    catch (Exception ex)
                    {
                        if (m_ERROR)
                            Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " HelpLongClickListener vibrate", ex.getMessage(), ex);
                    }
                }
                catch (Exception ex)
                {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in MainActivity onCreate (HelpLongClickListener onLongClick)", ex.getMessage(), ex);
                }

                return true;
            }
        };

        // Opens preferences unless they are already open, finishes non-main screens, and closes
        // the main menu.
        PrefsClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if (m_INFO)
                        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " PrefsClickListener", "prefs click detected");

                    if (m_currentContext.getClass() != PrefsRBFActivity.class)  // prevent opening multiple instances
                    {
                        Intent intent = new Intent(m_currentContext, PrefsRBFActivity.class);
                        startActivity(intent);
                        if (m_currentContext.getClass() != MainActivity.class)
                            finish();
                    }
                    m_sdMainMenu.close();
                }
                catch (Exception ex)
                {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (rlPreferences onClick)", ex.getMessage(), ex);
                }
            }
        };

        // Pressed highlight for the preferences entry; it always returns false so click and long
        // click still fire.
        PrefsTouchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                try
                {
                    int action = event.getAction();
                    if (m_INFO)
                        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " PrefsTouchListener", "action = " + action);

                    if (action == MotionEvent.ACTION_DOWN)
                        v.setBackgroundColor(((MusicPlayerRemix) getApplication()).getDefaultBackgroundColor());
                    else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL))
                        v.setBackgroundResource(0);
                }
                catch (Exception ex)
                {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (rlPreferences onTouch)", ex.getMessage(), ex);
                }

                return false;
            }
        };

        // Long press shows the preferences toast and a vibration and returns true so no click
        // follows.
        PrefsLongClickListener = new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                try
                {
                    Toast.makeText(m_currentContext, R.string.infotextbox_preferences, Toast.LENGTH_SHORT).show();
                    try
                    {
                        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(25L);
                    }
                    catch (Exception ex)
                    {
                        if (m_ERROR)
                            Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " PrefsLongClickListener vibrate", ex.getMessage(), ex);
                    }
                }
                catch (Exception ex)
                {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in MainActivity onCreate (PrefsLongClickListener onLongClick)", ex.getMessage(), ex);
                }

                return true;
            }
        };


        // Opens the equalizer screen with the same duplicate check and finish rule as the other
        // menu entries.
        EqualizerClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if (m_INFO)
                        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " EqualizerClickListener", "switches click detected");

                    if (m_currentContext.getClass() != EqualizerRBFActivity.class)  // prevent opening multiple instances
                    {
                        Intent intent = new Intent(m_currentContext, EqualizerRBFActivity.class);
                        startActivity(intent);
                        if (m_currentContext.getClass() != MainActivity.class)
                            finish();
                    }
                    m_sdMainMenu.close();
                }
                catch (Exception ex)
                {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (EqualizerClickListener onClick)", ex.getMessage(), ex);
                }
            }
        };

        // Pressed highlight for the equalizer entry, cleared on release or cancel.
        EqualizerTouchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                try
                {
                    int action = event.getAction();
                    if (m_INFO)
                        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " EqualizerTouchListener", "action = " + action);

                    if (action == MotionEvent.ACTION_DOWN)
                        v.setBackgroundColor(((MusicPlayerRemix) getApplication()).getDefaultBackgroundColor());
                    else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL))
                        v.setBackgroundResource(0);
                }
                catch (Exception ex) {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (EqualizerTouchListener onTouch)", ex.getMessage(), ex);
                }

                return false;
            }
        };

        // Long press shows the equalizer toast and a vibration, then consumes the event.
        EqualizerLongClickListener = new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                try
                {
                    Toast.makeText(m_currentContext, R.string.infotextbox_equalizer, Toast.LENGTH_SHORT).show();
                    try
                    {
                        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(25L);
                    }
                    catch (Exception ex)
                    {
                        if (m_ERROR)
                            Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " EqualizerLongClickListener vibrate", ex.getMessage(), ex);
                    }
                }
                catch (Exception ex)
                {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in MainActivity onCreate (EqualizerLongClickListener onLongClick)", ex.getMessage(), ex);
                }

                return true;
            }
        };

        // Starts the activity's search UI; the search cancel listener later clears
        // m_searchRequested.
        SearchClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if (m_INFO)
                        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " SearchClickListener", "search click detected");

                    // onSearchRequested is the standard Activity hook for search; its return value
                    // is ignored here.
                    onSearchRequested();
                }
                catch (Exception ex) {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (rlMainMenuFooter onClick)", ex.getMessage(), ex);
                }
            }
        };

        // It highlights a separate footer background view rather than the touched view, and
        // restores the gray gradient drawable when released.
        SearchTouchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                try
                {
                    int action = event.getAction();
                    RelativeLayout rlMainMenuFooterBackground = (RelativeLayout) findViewById(R.id.rlMainMenuFooterBackground);

                    // MotionEvent.ACTION_CANCEL has the value 3, so the last test in the release
                    // branch matches the same events as the cancel test.
                    if (action == MotionEvent.ACTION_DOWN)
                        rlMainMenuFooterBackground.setBackgroundColor(((MusicPlayerRemix) getApplication()).getDefaultBackgroundColor());
                    else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL) || (action == 3))
                        rlMainMenuFooterBackground.setBackgroundResource(R.drawable.gradientgray);
                }
                catch (Exception ex) {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (rlMainMenuFooter onTouch)", ex.getMessage(), ex);
                }

                return false;
            }
        };

        // Toggles shuffle through the shared helper, which also receives the repeat toggle view,
        // looked up by id, so both indicators can be updated.
        ShuffleToggleClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // Looked up through m_currentContext, which must be an Activity; a missing
                    // view gives null to the helper.
                    RelativeLayout rlRepeatToggle = (RelativeLayout) ((Activity) m_currentContext).findViewById(R.id.rlRepeatToggle);
                    toggleShuffle(mService, (ViewGroup) v, rlRepeatToggle);
                }
                catch (Exception ex) {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (rlShuffleTogle onClick)", ex.getMessage(), ex);
                }
            }
        };

        // Closes an open drawer on lift and consumes it; otherwise it shows the pressed highlight.
        ShuffleToggleTouchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                try
                {
                    int action = event.getAction();
                    if (m_INFO)
                        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ShuffleToggleTouchListener", "action = " + action);

                    // Consuming the lift here stops the shuffle click, so the first tap with a
                    // drawer open only closes the drawer.
                    if (m_sdMainMenu.isOpened())  // close menu if it was open
                    {
                        if (action == MotionEvent.ACTION_UP) {
                            m_sdMainMenu.animateClose();
                            return true;  // consume touch event
                        }
                    }
                    else if (m_sdQuickMenu.isOpened())  // close menu if it was open
                    {
                        if (action == MotionEvent.ACTION_UP) {
                            m_sdQuickMenu.animateClose();
                            return true;  // consume touch event
                        }
                    }
                    else if (action == MotionEvent.ACTION_DOWN)
                        v.setBackgroundColor(((MusicPlayerRemix) getApplication()).getDefaultBackgroundColor());
                    else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL))
                        v.setBackgroundResource(0);
                } catch (Exception ex) {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (rlShuffleToggle onTouch)", ex.getMessage(), ex);
                }

                return false;
            }
        };

        // Cycles repeat through the shared helper and passes the shuffle toggle view, found by id,
        // alongside the tapped view.
        RepeatToggleClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if (m_INFO)
                        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " RepeatToggleClickListener", "repeat toggle click detected");

                    RelativeLayout rlShuffleToggle = (RelativeLayout) ((Activity) m_currentContext).findViewById(R.id.rlShuffleToggle);
                    cycleRepeat(mService, (ViewGroup) v, rlShuffleToggle);
                }
                catch (Exception ex) {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (rlRepeatToggle onClick)", ex.getMessage(), ex);
                }
            }
        };

        // Same drawer-first rule as the shuffle toggle: while a drawer is open, the lift closes it
        // and the repeat click does not fire.
        RepeatToggleTouchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                try {
                    int action = event.getAction();
                    if (m_INFO)
                        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " RepeatToggleTouchListener", "action = " + action);

                    if (m_sdMainMenu.isOpened())  // close menu if it was open
                    {
                        if (action == MotionEvent.ACTION_UP) {
                            m_sdMainMenu.animateClose();
                            return true;  // consume touch event
                        }
                    }
                    else if (m_sdQuickMenu.isOpened())  // close menu if it was open
                    {
                        if (action == MotionEvent.ACTION_UP) {
                            m_sdQuickMenu.animateClose();
                            return true;  // consume touch event
                        }
                    }
                    else if (action == MotionEvent.ACTION_DOWN)
                        v.setBackgroundColor(((MusicPlayerRemix) getApplication()).getDefaultBackgroundColor());
                    else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL))
                        v.setBackgroundResource(0);
                } catch (Exception ex) {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (rlRepeatToggle onTouch)", ex.getMessage(), ex);
                }

                return false;
            }
        };

        // Shared by the fine-tuned seek buttons: an open drawer swallows the lift, otherwise the
        // button is highlighted while pressed.
        FineTunedTouchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                try
                {
                    int action = event.getAction();
                    if (m_INFO)
                        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " FineTunedTouchListener", "action = " + action);

                    if (m_sdMainMenu.isOpened())  // close menu if it was open
                    {
                        if (action == MotionEvent.ACTION_UP)
                        {
                            m_sdMainMenu.animateClose();
                            return true;  // consume touch event
                        }
                    }
                    else if (m_sdQuickMenu.isOpened())  // close menu if it was open
                    {
                        if (action == MotionEvent.ACTION_UP)
                        {
                            m_sdQuickMenu.animateClose();
                            return true;  // consume touch event
                        }
                    }
                    else if (action == MotionEvent.ACTION_DOWN)
                        v.setBackgroundColor(((MusicPlayerRemix) getApplication()).getDefaultBackgroundColor());
                    else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL))
                        v.setBackgroundResource(0);
                } catch (Exception ex)
                {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " FineTunedTouchListener", ex.getMessage(), ex);
                }

                return false;
            }
        };

        // Rewinds 5 seconds from the current service position, clamped at the start of the track.
        Prev5SecClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if (mService != null)
                    {
                        // For example, at 3000 ms, 3000 - 5000 = -2000, which the clamp turns into
                        // a seek to 0.
                        long newPosition = mService.position(false) - 5000L;
                        if (newPosition < 0)
                            newPosition = 0;

                        mService.seek(newPosition);
                    }
                }
                catch (Exception ex)
                {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " Prev5SecClickListener", ex.getMessage(), ex);
                }
            }
        };

        // Rewinds 30 seconds with the same clamp at 0; for example, 12000 ms becomes 0 instead of
        // -18000.
        Prev30SecClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if (mService != null)
                    {
                        long newPosition = mService.position(false) - 30000L;
                        if (newPosition < 0)
                            newPosition = 0;

                        mService.seek(newPosition);
                    }
                }
                catch (Exception ex)
                {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " Prev30SecClickListener", ex.getMessage(), ex);
                }
            }
        };

        // Rewinds 60 seconds, clamped at 0.
        Prev60SecClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if (mService != null)
                    {
                        long newPosition = mService.position(false) - 60000L;
                        if (newPosition < 0)
                            newPosition = 0;

                        mService.seek(newPosition);
                    }
                }
                catch (Exception ex)
                {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " Prev60SecClickListener", ex.getMessage(), ex);
                }
            }
        };

        // Skips 5 seconds ahead, or moves to the next track when that would reach or pass
        // mDuration.
        Next5SecClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if (mService != null)
                    {
                        long newPosition = mService.position(false) + 5000L;
                        // For example, with mDuration 240000, a position of 236000 gives 241000 ≥
                        // 240000, so next() runs instead of a seek.
                        if (newPosition >= mDuration)
                            mService.next();
                        else
                            mService.seek(newPosition);
                    }
                }
                catch (Exception ex)
                {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " Next5SecClickListener", ex.getMessage(), ex);
                }
            }
        };

        // Skips 30 seconds ahead, moving to the next track at or past mDuration; this depends on
        // mDuration matching the current track.
        Next30SecClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if (mService != null)
                    {
                        long newPosition = mService.position(false) + 30000L;
                        if (newPosition >= mDuration)
                            mService.next();
                        else
                            mService.seek(newPosition);
                    }
                }
                catch (Exception ex)
                {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " Next30SecClickListener", ex.getMessage(), ex);
                }
            }
        };

        // Skips 60 seconds ahead with the same end-of-track check, so 200000 + 60000 on a 240000
        // track goes to the next track.
        Next60SecClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if (mService != null)
                    {
                        long newPosition = mService.position(false) + 60000L;
                        if (newPosition >= mDuration)
                            mService.next();
                        else
                            mService.seek(newPosition);
                    }
                }
                catch (Exception ex)
                {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " Next60SecClickListener", ex.getMessage(), ex);
                }
            }
        };

        // Swaps the now-playing rows between the thumbnail layout and the slider layout and
        // updates the toggle icon to match.
        NPListToggleClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if (m_INFO)
                        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " NPListToggleClickListener", "np list toggle click detected");

                    // The icon is the first child of the tapped view, so the view must be a
                    // RelativeLayout whose child 0 is an ImageView.
                    ImageView imgNowPlayingListToggle = (ImageView) ((RelativeLayout) v).getChildAt(0);
                    // When the flag is true, the grid icon and the thumbnail layout are chosen;
                    // when it is false, the slider icon and the plain list item layout are chosen.
                    if (m_nowPlayingThumbnailView)
                    {
                        imgNowPlayingListToggle.setImageResource(R.drawable.grid);
                        m_nowPlayingAdapter.setResource(R.layout.nplaylistitemthumbnail);
                    }
                    else
                    {
                        imgNowPlayingListToggle.setImageResource(R.drawable.slider);
                        m_nowPlayingAdapter.setResource(R.layout.nplaylistitem);
                    }

                    // The list is reloaded before the flag flips, so the adapter uses the layout
                    // just set and the flag then selects the other layout on the next tap.
                    reloadNowPlayingList();
                    m_nowPlayingThumbnailView = !m_nowPlayingThumbnailView;
                }
                catch (Exception ex) {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (rlNowPlayingListToggle onClick)", ex.getMessage(), ex);
                }
            }
        };

        // Pressed highlight for the layout toggle, but only when neither drawer is open; an open
        // drawer swallows the lift instead.
        NPListToggleTouchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                try {
                    int action = event.getAction();
                    if (m_INFO)
                        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " NPListToggleTouchListener", "action = " + action);

                    if (m_sdMainMenu.isOpened())  // close menu if it was open
                    {
                        if (action == MotionEvent.ACTION_UP) {
                            m_sdMainMenu.animateClose();
                            return true;  // consume touch event
                        }
                    }
                    else if (m_sdQuickMenu.isOpened())  // close menu if it was open
                    {
                        if (action == MotionEvent.ACTION_UP) {
                            m_sdQuickMenu.animateClose();
                            return true;  // consume touch event
                        }
                    }
                    else if (action == MotionEvent.ACTION_DOWN)
                        v.setBackgroundColor(((MusicPlayerRemix) getApplication()).getDefaultBackgroundColor());
                    else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL))
                        v.setBackgroundResource(0);
                } catch (Exception ex) {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (rlNowPlayingListToggle onTouch)", ex.getMessage(), ex);
                }

                return false;
            }
        };

        // A tap on the overlay closes every open drawer. Each drawer is checked separately, unlike
        // the else-if chains elsewhere, and the now-playing drawer may be absent.
        SliderOverlayClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if (m_sdMainMenu.isOpened())  // close menu if it was open
                        m_sdMainMenu.animateClose();

                    if (m_sdQuickMenu.isOpened())  // close menu if it was open
                        m_sdQuickMenu.animateClose();

                    // Checked for null first because some screens have no now-playing drawer.
                    if (m_sdNowPlaying != null)
                        if (m_sdNowPlaying.isOpened())  // close menu if it was open
                            m_sdNowPlaying.animateClose();
                }
                catch (Exception ex)
                {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " SliderOverlayClickListener onClick", ex.getMessage(), ex);
                }
            }
        };

        // Shows or hides the browser's now-playing list, but only while the service is bound.
        BrowserNPListToggleClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if (mService != null)
                    {
                        if (m_INFO)
                            Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " BrowserNPListToggleClickListener", "browser np list toggle click detected");

                        // The tapped view is passed on, so toggleNPList receives the same toggle
                        // container that the now-playing item click looks up by id.
                        toggleNPList(v);
                    }
                }
                catch (Exception ex) {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (rlBrowserNPListToggle onClick)", ex.getMessage(), ex);
                }
            }
        };

        // Pressed highlight for the browser list toggle; it has no drawer check, unlike the
        // player-screen toggles.
        BrowserNPListToggleTouchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                try {
                    int action = event.getAction();
                    if (m_INFO)
                        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " BrowserNPListToggleTouchListener", "action = " + action);

                    if (action == MotionEvent.ACTION_DOWN)
                        v.setBackgroundColor(((MusicPlayerRemix) getApplication()).getDefaultBackgroundColor());
                    else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL))
                        v.setBackgroundResource(0);
                } catch (Exception ex) {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (rlBrowserNPListToggle onTouch)", ex.getMessage(), ex);
                }

                return false;
            }
        };

        // listeners for playlist multi-add
        PlaylistMultiAddBackClickListener = new View.OnClickListener()
        {
            // The back button in multi-add mode finishes this activity, and multi-add mode stays
            // active for the screen below.
            @Override
            public void onClick(View v) {
                try
                {
                    if (m_INFO)
                        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " PlaylistMultiAddBackClickListener", "PlaylistMultiAddBackClickListener");

                    try
                    {
                        // A failure in finish() is logged by the inner catch; the outer catch is
                        // left for the log call above.
                        finish();
                    }
                    catch (Exception ex)
                    {
                        if (m_ERROR)
                            Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " PlaylistMultiAddBackClickListener", ex.getMessage(), ex);
                    }
                } catch (Exception ex) {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " PlaylistMultiAddBackClickListener", ex.getMessage(), ex);
                }
            }
        };

        // Highlight for the multi-add back button while pressed; it always returns false.
        PlaylistMultiAddBackTouchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try
                {
                    int action = event.getAction();

                    if (action == MotionEvent.ACTION_DOWN)
                        v.setBackgroundColor(((MusicPlayerRemix) getApplication()).getDefaultBackgroundColor());
                    else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL))
                        v.setBackgroundResource(0);
                } catch (Exception ex) {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " PlaylistMultiAddBackTouchListener", ex.getMessage(), ex);
                }

                return false;
            }
        };

        // The exit button leaves multi-add mode for the whole application, not just this screen.
        PlaylistMultiAddExitClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                try
                {
                    if (m_INFO)
                        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " PlaylistMultiAddExitClickListener", "PlaylistMultiAddExitClickListener");

                    // Resetting the id to -1 is what the playlist, fave and now-playing click
                    // handlers test, so they go back to normal playback. The name is cleared and
                    // the multi-add UI is then hidden.
                    try
                    {
                        ((MusicPlayerRemix) m_currentContext.getApplicationContext()).setPlaylistMultiAddId(-1);
                        ((MusicPlayerRemix) m_currentContext.getApplicationContext()).setPlaylistMultiAddName(null);
                        ((RemixFragmentActivity) m_currentContext).togglePlaylistMultiAdd(false);
                    }
                    catch (Exception ex)
                    {
                        if (m_ERROR)
                            Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " PlaylistMultiAddExitClickListener", ex.getMessage(), ex);
                    }
                }
                catch (Exception ex)
                {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " PlaylistMultiAddExitClickListener", ex.getMessage(), ex);
                }
            }
        };

        // Highlight for the multi-add exit button while pressed.
        PlaylistMultiAddExitTouchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try
                {
                    int action = event.getAction();

                    if (action == MotionEvent.ACTION_DOWN)
                        v.setBackgroundColor(((MusicPlayerRemix) getApplication()).getDefaultBackgroundColor());
                    else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL))
                        v.setBackgroundResource(0);
                } catch (Exception ex) {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " PlaylistMultiAddExitTouchListener", ex.getMessage(), ex);
                }

                return false;
            }
        };

        // A tap on the multi-add title shows the multi-add info with false, whereas the add
        // handlers call it with true after adding.
        PlaylistMultiAddTitleClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                try
                {
                    if (m_INFO)
                        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " PlaylistMultiAddTitleClickListener", "PlaylistMultiAddTitleClickListener");

                    // Any failure in displaying the info is logged and the tap has no other
                    // effect.
                    displayPlaylistMultiAddInfo(false);
                }
                catch (Exception ex)
                {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " PlaylistMultiAddTitleClickListener", ex.getMessage(), ex);
                }
            }
        };

        // Highlight for the multi-add title while pressed.
        PlaylistMultiAddTitleTouchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try
                {
                    int action = event.getAction();

                    if (action == MotionEvent.ACTION_DOWN)
                        v.setBackgroundColor(((MusicPlayerRemix) getApplication()).getDefaultBackgroundColor());
                    else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL))
                        v.setBackgroundResource(0);
                } catch (Exception ex) {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " PlaylistMultiAddTitleTouchListener", ex.getMessage(), ex);
                }

                return false;
            }
        };

        // Opens the playlist-name dialog through the support fragment manager, so m_currentContext
        // must be a RemixFragmentActivity.
        NewPlaylistClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                try
                {
                    if (m_INFO)
                        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " NewPlaylistClickListener", "NewPlaylistClickListener");

                    // The cast to RemixFragmentActivity sits outside the inner try, so a failed
                    // cast is logged by the outer catch.
                    android.support.v4.app.FragmentManager fm = ((RemixFragmentActivity)m_currentContext).getSupportFragmentManager();

                    try
                    {
                        PlaylistnameDialogFragment playlistNameDialog = new PlaylistnameDialogFragment();
                        // The prompt string is passed with -1 and two nulls; newInstance is called
                        // on the instance that is then shown.
                        playlistNameDialog.newInstance(m_currentContext, getResources().getString(R.string.chooseplaylistname), -1, null, null);
                        // It is shown under the tag "dialogfragment_playlistname", so the fragment
                        // can later be found by that tag.
                        playlistNameDialog.show(fm, "dialogfragment_playlistname");
                    }
                    catch (Exception ex)
                    {
                        if (m_ERROR)
                            Log.e("com.velbelor.mprtrial:ERROR in PlaylistMoreOptionsDialogFragment onCreateDialog (list onClick)", ex.getMessage(), ex);
                    }
                }
                catch (Exception ex)
                {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " NewPlaylistClickListener", ex.getMessage(), ex);
                }
            }
        };

        // The view must be a TextView, because both branches change its text colour along with the
        // background.
        NewPlaylistTouchListener = new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try
                {
                    int action = event.getAction();

                    if (action == MotionEvent.ACTION_DOWN)
                    {
                        // Pressing swaps in the default background and the thumbnail text colour.
                        v.setBackgroundColor(((MusicPlayerRemix) getApplication()).getDefaultBackgroundColor());
                        ((TextView) v).setTextColor(getResources().getColor(R.color.thumbnailcolor));
                    }
                    else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL))
                    {
                        // Release or cancel sets a near-opaque black background (0xDD000000) with
                        // black text instead of clearing the background.
                        v.setBackgroundColor(0xDD000000);
                        ((TextView) v).setTextColor(getResources().getColor(R.color.black));
                    }
                } catch (Exception ex) {
                    if (m_ERROR)
                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " NewPlaylistTouchListener", ex.getMessage(), ex);
                }

                return false;
            }
        };
    }
}
