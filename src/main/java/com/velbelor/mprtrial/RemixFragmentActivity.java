/*
 * Abstract base activity that gathers the shared state of a music player screen: the bound media
 * service, now-playing views and seek bars, sliding drawers, cast routing objects, a YouTube
 * player, dialogs and a large set of listener fields that concrete subclasses fill in and attach
 * to views. The only behaviour defined here is UpdateCurrentPositionTask, which forms a refresh
 * loop. It asks mService for the playback position on a background thread. It then hands that
 * value to refreshNow on the UI thread and passes the delay refreshNow returns to
 * queueNextRefresh. Everything else is fields, so any setup order lives in the code that assigns
 * them.
 */
package com.velbelor.mprtrial;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.support.v4.view.ViewPager;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.app.MediaRouteDialogFactory;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.youtube.player.YouTubePlayer;
import com.mobeta.android.dslv.DragSortListView;
import java.util.List;
import java.util.Map;

/**
 * Being abstract, this class cannot be instantiated directly. A concrete subclass must supply any
 * RecognitionListener callbacks that neither this class nor RemixActivity implements.
 */
public abstract class RemixFragmentActivity extends RemixActivity implements RecognitionListener {

    // Reads the playback position off the UI thread, then refreshes the display and schedules the next refresh
    public class UpdateCurrentPositionTask extends AsyncTask<String, Void, Long> {
        @Override
        protected Long doInBackground(String... name) {
            // mService is null until a service connection assigns it, so a task started before
            // binding reports position 0 rather than throwing.
            if ( mService == null ) {
                return 0L;
            }
            try {
                // Java thread priorities run from 1 to 10, so 9 sits just below the maximum. The
                // inner catch swallows any failure to change priority so that it cannot prevent
                // the position read below.
                try { Thread.currentThread().setPriority (9); } catch (Exception e) {}
                // The false argument is passed through unchanged; the returned long becomes the
                // result delivered to onPostExecute.
                return mService.position(false);
            } catch (Exception e) {
                    e.printStackTrace();
            }
            // Reached only after an exception, so a failed read is shown the same way as a missing
            // service, as position 0.
            return 0L;
        }
        @Override
        protected void onPostExecute(Long result) {
            long next = 0;
            try {
                // The long returned by refreshNow is the wait before the next update, for example
                // 500 leads to queueNextRefresh(500). If refreshNow throws, queueNextRefresh is
                // skipped, the catch only prints the trace, and no further refresh is queued from
                // this task.
                next = refreshNow(result,false);
                queueNextRefresh(next);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * These statics are shared by every instance of every subclass. The cache path starts as null
     * and has no value until some code assigns it.
     */
    private static String ALBUM_ART_CACHE_PATH = null;
    /**
     * The three flags all start true; nothing shown reads them.
     */
    private static boolean m_INFO = true;
    private static boolean m_WARNING = true;
    private static boolean m_ERROR = true;
    private static String ALBUM_ART_CACHE_FILE_NAME = "remix_cached_album_art.jpg";

    public ServiceConnection osc;
    /**
     * Public so that subclasses and listeners can call the service; every use must allow for null,
     * as doInBackground does.
     */
    public IMediaService mService = null;
    public Utilities m_utilities;
    public ImageView m_imgAlbumArt;
    public RelativeLayout m_rlShuffleToggle, m_rlRepeatToggle;

    /**
     * Holds the most recently created position task. An AsyncTask runs only once, so each refresh
     * needs a new instance.
     */
    public UpdateCurrentPositionTask m_updateCurrentPosTask;

    public RemixMultiDirectionSlidingDrawer m_sdMainMenu;
    public RemixMultiDirectionSlidingDrawer m_sdNowPlaying;
    public RemixMultiDirectionSlidingDrawer m_sdQuickMenu;

    public TextView m_tvSongName, m_tvArtistName, m_tvAlbumName, m_tvArtistAlbum, m_tvXofY, m_tvTimeElapsed, m_tvTimeRemaining;

    public String[] m_bookmarkSongPositionStrs;
    public long[] m_bookmarkSongPositions;
    public int[] m_bookmarkIds;

    public int m_backgroundColor;

    /**
     * Two theme resource values kept per instance; which one applies depends on flags such as
     * m_sysWallpaperSet, set outside this class body.
     */
    private int m_useSysWallpaperTheme, m_regularTheme;
    private boolean m_nowPlayingThumbnailView;
    private boolean m_displayTotalTime;
    private boolean m_sysWallpaperSet;
    private boolean m_nowPlayingListViewShown;
    private int m_contentLayoutId;
    private TabHost mTabHost;
    private TabsAdapter mTabsAdapter;
    private ViewPager mViewPager;
    private Dialog m_castDisableDialog;
    private BookmarksDialogFragment m_bookmarksDialog;
    private FavesDialogFragment m_favesDialog;
    private AutolistoptionsDialogFragment m_autolistoptionsDialog;
    public AlbumartsDialogFragment m_albumartsDialog;
    private ProgressDialog m_albumartProgressDialog;
    private boolean m_albumArtDownloadingCancelled;
    private YoutubeJSONTask m_youtubeTask;
    private ImageSearchHTTPTask m_imageSearchTask;
    private FavesListFragment m_favesListFragment;

    public boolean paused;

    private Intent m_intent;
    private List<Map<String, ?>> m_mainMenuData;
    public List<Map<String, ?>> m_autolistData;
    private String lastWallpaperUriStr;

    //Autolist IDs
    public final int AUTOLIST_NUPLAY;
    public final int AUTOLIST_FAVORITES;
    public final int AUTOLIST_CHARTTOPPERS;
    public final int AUTOLIST_DEJAVU;
    public final int AUTOLIST_OLDIESBUTGOODIES;
    public final int AUTOLIST_MEMORYLANE;
    public final int AUTOLIST_NEWEXPERIENCES;
    public final int AUTOLIST_ALBUMPICKER;
    public final int AUTOLIST_ARTISTPICKER;
    public final int AUTOLIST_FRESHAIR;

    //Option command IDs
    public final int OPTION_CMD_PLAYLIST_ADD;
    public final int OPTION_CMD_FAVES_ADD;
    public final int OPTION_CMD_BOOKMARK_ADD;
    public final int OPTION_CMD_LYRICS;
    public final int OPTION_CMD_SHARE;
    public final int OPTION_CMD_VIEWALBUM;
    public final int OPTION_CMD_VIEWARTIST;
    public final int OPTION_CMD_YOUTUBESONG;
    public final int OPTION_CMD_SONGWIKI;
    public final int OPTION_CMD_YOUTUBEARTIST;
    public final int OPTION_CMD_MUSICTAGS;
    public final int OPTION_CMD_REMOVEQUEUE;
    public final int OPTION_CMD_DELETEFILE;
    public final int OPTION_CMD_PLAY_NEXT_NP;
    public final int OPTION_CMD_ALBUMART_DOWNLOAD;
    public final int OPTION_CMD_PLAY_NEXT;
    public final int OPTION_CMD_PLAY_ALL;
    public final int OPTION_CMD_SHUFFLE_ALL;
    public final int OPTION_CMD_VIEW_BOOKMARKS;
    public final int OPTION_CMD_REMOVE_FROM_PLAYLIST;
    public final int OPTION_CMD_PLAY_NEXT_NOTOAST;
    public final int OPTION_CMD_REMOVE_FROM_FAVES;

    /**
     * Array of command IDs kept beside the individual OPTION_CMD_ fields; it is mutable and not
     * final, unlike those fields.
     */
    public int[] m_optionCmdIds;

    //Loader IDs
    public final int NOW_PLAYING_LOADER;
    public final int FAVES_LOADER;
    public final int PLAYLISTS_LOADER;
    public final int AUTOLISTS_LOADER;
    public final int SONGS_LOADER;
    public final int ALBUMS_LOADER;
    public final int ARTISTS_LOADER;
    public final int GENRES_LOADER;
    public final int COMPOSERS_LOADER;
    public final int ALBUMSONGS_LOADER;
    public final int ARTISTSONGS_LOADER;
    public final int ARTISTALBUMS_LOADER;
    public final int GENRESONGS_LOADER;
    public final int COMPOSERSONGS_LOADER;
    public final int BOOKMARKS_LOADER;
    public final int PLAYLISTSONGS_LOADER;
    public final int GENREALBUMS_LOADER;
    public final int SEARCHSONGS_LOADER;
    public final int SEARCHALBUMS_LOADER;
    public final int SEARCHARTISTS_LOADER;
    public final int SEARCHGENRES_LOADER;
    public final int SEARCHCOMPOSERS_LOADER;

    //	Cursor Adapters
    public SimpleNowPlayingAdapter m_nowPlayingAdapter;
    public SimpleFavesAdapter m_favesAdapter;
    public SimplePlaylistsAdapter m_playlistsAdapter;
    public SimpleAdapter m_autolistsAdapter;

    //	Cursor URIs
    public Uri m_nowPlayingDataUri;
    public String m_nowPlayingDataSortOrder;
    public String m_nowPlayingDataWhereStr;

    //	Seekbars
    public SeekBar m_sbScrubber, m_sbVolumeControl;

    //	Command State Variables
    private boolean m_autoPlay, m_queueRestructured, m_settingCastVolume, m_searchRequested;
    public boolean m_youTubePlayerDisplayed;
    public long mLastSeekEventTime;
    /**
     * Public position and duration values, together with mLastSeekEventTime and mFromTouch, are
     * left open for the scrubber listener code in subclasses to share.
     */
    public long mPosOverride, mDuration;
    /**
     * Private last-known position, kept apart from the public mPosOverride.
     */
    private long m_lastKnownPos;


    /**
     * Track IDs of the current queue as a plain long array; it stays null until assigned.
     */
    public long[] m_currentPlaylist;

    public boolean mFromTouch;
    public boolean m_queueChangedPriorToService,  m_displayingPlayInfo;
    public boolean m_mainMenuClosed, m_quickMenuClosed;
    public Handler m_deleteSongFromPlaylistHandler;
    public long m_imageSearchAlbumId, m_imageSearchSongId;

    public String m_intentAction;
    public String m_imageSearchAlbumName, m_imageSearchArtistName, m_imageSearchQueryStr;


    public LinearLayout m_llFineTunedControls;
    public RelativeLayout m_rlPlayPauseContainer, m_rlPrev, m_rlNext, m_rlPrev60sec, m_rlNext60sec, m_rlPrev30sec, m_rlNext30sec, m_rlPrev5sec, m_rlNext5sec, m_rlBookmarkIndicators;
    private RelativeLayout m_rlRemixContainer, m_rlSliderOverlay;
    /**
     * Token returned when binding through MusicUtils; keep it for as long as the binding is
     * needed.
     */
    public MusicUtils.ServiceToken mToken;

    /**
     * Cast routing objects: a selector, router, dialog factory and callbacks. mSelectedDevice
     * stays null until a route is chosen.
     */
    public MediaRouteButton m_mrbCast;
    private MediaRouteSelector mMediaRouteSelector;
    public MediaRouter mMediaRouter;
    private MediaRouteDialogFactory mMediaRouteDialogFactory;
    private CastDevice mSelectedDevice;
    private Cast.Listener mCastListener;
    private ConnectionCallbacks mConnectionCallbacks;
    private ConnectionFailedListener mConnectionFailedListener;
    private CastMediaRouterCallback mMediaRouterCallback;
    private hHandler mHandler;

    /**
     * YouTube dialog, video ID and player are kept separately; m_youTubePlayerDisplayed records
     * whether the player is showing.
     */
    private YouTubePlayerDialogFragment m_youTubePlayerDialog;
    public String m_youTubeVideoId;
    public YouTubePlayer m_youTubePlayer;
    public SearchManager.OnCancelListener SearchManagerOnCancelListener;
    /**
     * Receiver and the Intent kept with it, both assigned outside this class body.
     */
    public BroadcastReceiver mStatusListener;
    private Intent m_statusListenerIntent;

    /**
     * The listener fields from here to the end have package-private or public access and no
     * initializer. Each stays null until a subclass or same-package code assigns it, so attaching
     * one to a view before then installs no handler.
     */
    SeekBar.OnSeekBarChangeListener VolumeControlChangeListener;
    SeekBar.OnSeekBarChangeListener ScrubberChangeListener;

    // Item click Listeners

    AdapterView.OnItemClickListener AutolistItemClickListener;
    AdapterView.OnItemClickListener MainMenuItemClickListener;
    /**
     * The three DragSortListView listeners are public so that the now-playing list, which is built
     * elsewhere, can be wired to them.
     */
    public DragSortListView.DropListener NowPlayingItemOnDrop;
    public DragSortListView.DragListener NowPlayingItemOnDrag;
    public DragSortListView.RemoveListener NowPlayingItemRemove;
    AdapterView.OnItemClickListener NPListItemClickListener;
    public AdapterView.OnItemClickListener PlaylistItemClickListener;
    public AdapterView.OnItemClickListener FaveItemClickListener;

    // Click / touch / long-click listeners

    View.OnClickListener TimeRemainingClickListener;
    View.OnTouchListener TimeRemainingTouchListener;
    View.OnClickListener PrevClickListener;
    View.OnClickListener NextClickListener;
    View.OnClickListener RemixClickListener;
    View.OnClickListener PlayPauseClickListener;
    View.OnLongClickListener PlayPauseLongClickListener;
    View.OnTouchListener PlayPauseTouchListener;
    View.OnTouchListener PrevTouchListener;
    View.OnTouchListener NextTouchListener;
    View.OnTouchListener CastTouchListener;
    View.OnLongClickListener CastLongClickListener;
    View.OnClickListener ColorSettingsClickListener;
    View.OnTouchListener ColorSettingsTouchListener;
    View.OnLongClickListener ColorSettingsLongClickListener;
    View.OnClickListener HelpClickListener;
    View.OnTouchListener HelpTouchListener;
    View.OnLongClickListener HelpLongClickListener;
    View.OnClickListener PrefsClickListener;
    View.OnTouchListener PrefsTouchListener;
    View.OnLongClickListener PrefsLongClickListener;
    View.OnClickListener EqualizerClickListener;
    View.OnTouchListener EqualizerTouchListener;
    View.OnLongClickListener EqualizerLongClickListener;
    View.OnClickListener SearchClickListener;
    View.OnTouchListener SearchTouchListener;
    View.OnClickListener ShuffleToggleClickListener;
    View.OnTouchListener ShuffleToggleTouchListener;
    View.OnClickListener RepeatToggleClickListener;
    View.OnTouchListener RepeatToggleTouchListener;
    View.OnTouchListener FineTunedTouchListener;
    View.OnClickListener Prev5SecClickListener;
    View.OnClickListener Prev30SecClickListener;
    View.OnClickListener Prev60SecClickListener;
    View.OnClickListener Next5SecClickListener;
    View.OnClickListener Next30SecClickListener;
    View.OnClickListener Next60SecClickListener;
    View.OnClickListener NPListToggleClickListener;
    View.OnTouchListener NPListToggleTouchListener;
    View.OnClickListener SliderOverlayClickListener;
    View.OnClickListener BrowserNPListToggleClickListener;
    View.OnTouchListener BrowserNPListToggleTouchListener;
    View.OnClickListener PlaylistMultiAddBackClickListener;
    View.OnTouchListener PlaylistMultiAddBackTouchListener;
    View.OnClickListener PlaylistMultiAddExitClickListener;
    View.OnTouchListener PlaylistMultiAddExitTouchListener;
    View.OnClickListener PlaylistMultiAddTitleClickListener;
    View.OnTouchListener PlaylistMultiAddTitleTouchListener;
    View.OnClickListener NewPlaylistClickListener;
    /**
     * Final pair of listener fields, which are assigned and attached the same way as the others.
     */
    View.OnTouchListener NewPlaylistTouchListener;

}
