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

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.AudioColumns;
import android.speech.RecognitionListener;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.app.MediaRouteDialogFactory;
import android.support.v7.graphics.Palette;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.youtube.player.YouTubePlayer;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;
import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONObject;
import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Being abstract, this class cannot be instantiated directly. A concrete subclass must supply any
 * RecognitionListener callbacks that neither this class nor RemixActivity implements.
 */
@SuppressWarnings({ "unused", "unchecked", "rawtypes" })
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
    /**
     * Static, so every instance shares it, and each onCreate overwrites it with the application
     * cache directory plus a separator and ".musicplayerremix".
     */
    /**
     * Directory part of the cached album-art location. completeActivityCreation joins it with
     * File.separator and ALBUM_ART_CACHE_FILE_NAME. Because it is static, every subclass reads the
     * same location.
     */
    private static String ALBUM_ART_CACHE_PATH = null;
    /**
     * The three flags all start true; nothing shown reads them.
     */
    // logging flags
    /**
     * These three flags gate the Log.i, Log.w and Log.e calls in this class; all start true.
     */
	/**
	 * Each Log.i, Log.w and Log.e call in this class is guarded by one of these three flags.
	 * Setting a flag to false silences that level without touching the calls themselves.
	 */
    /**
     * Static switches for info, warning and error logging; every Log call in this class is wrapped
     * in one of them.
     */
    /**
     * These flags gate every info, warning and error log call in this class. Being static, one
     * setting covers every instance of every subclass.
     */
    /**
     * Static switches for info, warning and error logging, shared by every instance of every
     * subclass.
     */
	/**
	 * Logging switches; every Log call in the class is gated on one of these, so setting them
	 * false silences that level.
	 */
	// Gate the Log.i calls; every logging site checks these before building its message.
  /**
   * Switches that gate all info and error logging in this class; both start true and nothing here
   * changes them.
   */
	/**
	 * Static switches that gate the Log.i and Log.e calls, shared by every instance; m_ERROR does
	 * not guard every error log.
	 */
    /**
     * Gates the Log.i calls; static and not final, so one setting covers every instance.
     */
    //*******************************************************************
    //*******************************************************************
    // Data members
    //*******************************************************************
    //*******************************************************************
    
    //*******************************************************************
    // Logging switches
    //*******************************************************************
	/**
	 * Static flags that gate all info and error logging here. Because they are static, every
	 * subclass instance shares them.
	 */
    /**
     * Static, so one switch covers every instance; each Log.i below is guarded by m_INFO and each
     * Log.e by m_ERROR, and the shown code never changes either from true.
     */
	private static boolean m_INFO = true; // debugging - INFO
    /**
     * Each switch gates one log level (Log.i, Log.w, Log.e) throughout the class; they are static
     * and non-final, so changing one affects every instance at once.
     */
	private static boolean m_WARNING = true; // debugging - WARN
    /**
     * m_ERROR gates every Log.e call here and m_INFO above gates every Log.i call; both are
     * static, so one switch covers all instances.
     */
	// Gate the Log.e calls in every catch block; turning it off hides errors without changing
	// control flow.
    /**
     * Gates the Log.e calls in every catch block; when false, failures are swallowed without any
     * trace.
     */
	private static boolean m_ERROR = true; // debugging - ERROR
    /**
     * File name that is appended to ALBUM_ART_CACHE_PATH when the cached bitmap is decoded at
     * startup.
     */
    private static String ALBUM_ART_CACHE_FILE_NAME = "remix_cached_album_art.jpg";

    /**
     * Built at the end of onCreate, and never built when an expired trial returns early.
     */
    public ServiceConnection osc;
    /**
     * Public so that subclasses and listeners can call the service; every use must allow for null,
     * as doInBackground does.
     */
    /**
     * Assigned in onServiceConnected and also handed to the application object;
     * onServiceDisconnected sets it back to null.
     */
	/**
	 * Read here only to reset the volume slider when not casting, and only after a null check.
	 */
	/**
	 * When null, showBookmarksDialog shows an alert instead of any bookmarks.
	 */
	// Bound playback service; null means not bound, which options 3, 12, 14, 16 and 21 check
	// before use.
  /**
   * Most methods here check this for null and quietly do nothing when it is missing.
   */
	/**
	 * Null until the service is bound; each method here checks it, or lets the call fail into its
	 * catch block.
	 */
    /**
     * Checked for null before every use here; onRouteSelected pauses through it and
     * UpdateCurrentPositionTask polls it, separately from the service reached through the
     * application.
     */
    public IMediaService mService = null;
	/**
	 * Used for screen size, orientation and dp conversion in the layout math. If it is null, the
	 * first use throws, the outer catch takes over and the rest of the setup is skipped.
	 */
    //*******************************************************************
    // Data objects
    //*******************************************************************
    public Utilities m_utilities;
    /**
     * None of these views or adapters is assigned in the constructor. Many handlers call
     * m_sdMainMenu and m_sdQuickMenu without a null check and rely on the exception catch if they
     * are still unset.
     */
    public ImageView m_imgAlbumArt;
    public RelativeLayout m_rlShuffleToggle, m_rlRepeatToggle;

    /**
     * Holds the most recently created position task. An AsyncTask runs only once, so each refresh
     * needs a new instance.
     */
    /**
     * At most one position task is referenced at a time: every handler that starts one cancels and
     * drops the old reference first.
     */
    /**
     * At most one task is kept: onServiceConnected cancels any previous task before starting a new
     * one.
     */
	/**
	 * Holds the latest position task so startPlayback can cancel it before starting another,
	 * keeping a single refresh chain alive.
	 */
    public UpdateCurrentPositionTask m_updateCurrentPosTask;

    /**
     * Public so other classes can show or hide the drawers; the hidden handlers below toggle the
     * other two when one closes.
     */
    public RemixMultiDirectionSlidingDrawer m_sdMainMenu; // Remix Main Menu slider 
    /**
     * The now-playing drawer may be absent from a layout, so every use of it here is null-checked.
     * The main and quick menu drawers are dereferenced directly and must exist.
     */
    public RemixMultiDirectionSlidingDrawer m_sdNowPlaying; // Now Playing List slider 
    public RemixMultiDirectionSlidingDrawer m_sdQuickMenu; // Quick Menu slider

    /**
     * The public view fields stay null until completeActivityCreation fills them. Any code that
     * reads them earlier, or after that method has aborted through its catch, sees null.
     */
	/**
	 * Looked up next to the separate artist and album views. Nothing here dereferences it, so a
	 * layout without this id simply leaves the field null.
	 */
	/**
	 * Elapsed and remaining time displays. Only m_tvTimeRemaining gets a click listener
	 * (TimeRemainingClickListener).
	 */
    public TextView m_tvSongName, m_tvArtistName, m_tvAlbumName, m_tvArtistAlbum, m_tvXofY, m_tvTimeElapsed, m_tvTimeRemaining;

    public String[] m_bookmarkSongPositionStrs;
	/**
	 * Bookmark positions in the same units as mService.duration(), because addBookmarkIndicator
	 * divides one by the other to place each tick.
	 */
    public long[] m_bookmarkSongPositions;
    /**
     * Replaced wholesale from the bookmarkschanged broadcast extras. Intent's typed getters return
     * null for a missing extra, so each array can become null.
     */
	/**
	 * Parallel arrays for the song loaded in mService: the same index holds a bookmark's row id,
	 * its song position in ms, and its display title.
	 */
    public int[] m_bookmarkIds;

    /**
     * Base colour for pressed-state tints. The touch handlers replace its alpha with 0x4C, which
     * holds exactly only when this colour is fully opaque.
     */
    /**
     * Only customizeAesthetics writes this, and only when album art matching is off: it takes the
     * backgroundColor preference or, if that is missing, the application's default color.
     */
    /**
     * Current ARGB background colour; 0xff444444 is the grey used whenever no better colour is
     * available.
     */
    /**
     * Last color passed to setBackgroundColor; the same value is also pushed to the application.
     */
    public int m_backgroundColor;

    /**
     * Two theme resource values kept per instance; which one applies depends on flags such as
     * m_sysWallpaperSet, set outside this class body.
     */
    private int m_useSysWallpaperTheme, m_regularTheme;
    /**
     * Picks the now-playing row layout. When it is true at click time, NPListToggleClickListener
     * switches to the thumbnail layout; the flag is flipped after the reload.
     */
    private boolean m_nowPlayingThumbnailView = false;
    /**
     * Flipped and saved to the "displayTotalTime" preference on every time-label click, after
     * which the position task is restarted.
     */
	/**
	 * Read from the "displayTotalTime" preference at the start of completeActivityCreation, with
	 * false used when the key is unset.
	 */
    /**
     * False shows the remaining time as a negative countdown; true shows the total duration
     * instead.
     */
    private boolean m_displayTotalTime = false;
    /**
     * Set only when the activity is first built with the system wallpaper theme. A later pass that
     * wants that theme while this is false has to restart the activity, because the theme is
     * applied when the layout is inflated.
     */
    //*******************************************************************
    // States
    //*******************************************************************
    private boolean m_sysWallpaperSet = false;
	// Flag that indicates if the Now Playing list is currently shown
    private boolean m_nowPlayingListViewShown = false;
	/**
	 * These three arguments are stored before customizeAesthetics runs, so anything that reads
	 * them during that call sees this call's values.
	 */
    /**
     * These ids go to setTheme and setContentView only when customizeAesthetics runs with
     * activityCreation true. Which theme is used depends on the branch that method takes.
     */
    private int m_contentLayoutId;
    /**
     * mTabHost shows the three quick-menu tab labels, mViewPager shows their fragments, and
     * mTabsAdapter keeps the two in step.
     */
    /**
     * Read only after null checks, so tab formatting is skipped when no TabHost is set.
     */
    private TabHost mTabHost;
    private TabsAdapter mTabsAdapter;
    private ViewPager mViewPager;
    /**
     * Cancelled and cleared in both onPause and onDestroy, so it never outlives the visible
     * screen.
     */
    /**
     * Not null while the "disable casting" dialog is showing. checkPlayServices treats that like
     * casting being disabled: it hides the button and doesn't ask again.
     */
    private Dialog m_castDisableDialog;
	/**
	 * Replaced by a new fragment on each call that finds at least one bookmark.
	 */
    private BookmarksDialogFragment m_bookmarksDialog;
    private FavesDialogFragment m_favesDialog;
    private AutolistoptionsDialogFragment m_autolistoptionsDialog;
    public AlbumartsDialogFragment m_albumartsDialog;
    private ProgressDialog m_albumartProgressDialog;
	// When true, displayAlbumArt drops incoming results entirely, including leaving any progress
	// dialog alone.
  /**
   * Set true when the search progress dialog is cancelled, and reset to false at the start of each
   * search.
   */
    private boolean m_albumArtDownloadingCancelled;
	// Shared between the share option that starts the lookup and the progress dialog's cancel
	// listener that stops it; null when no lookup is pending or after cancellation.
    private YoutubeJSONTask m_youtubeTask;
    private ImageSearchHTTPTask m_imageSearchTask;
	/**
	 * Supplied through setFavesFragmentRef; while it is null, reloadFavesList only logs.
	 */
    private FavesListFragment m_favesListFragment = null;

    /**
     * onCreate sets this to true.
     */
    /**
     * Set by onPause and consumed by bindToMediaService, which binds only while it is true and
     * then resets it. The second bind attempt in onResume therefore does nothing after onStart has
     * already bound.
     */
    /**
     * While true, queueNextRefresh posts nothing, so the position refresh chain ends after the
     * current step.
     */
    public boolean paused;

    /**
     * The intent and its action are checked for a shared image. Both are nulled once an image URI
     * is found, so that image is applied only once.
     */
    private Intent m_intent;
    /**
     * Rows of the main menu; each row's "cmdMainMenuItem" value is an Integer that picks the case
     * in MainMenuItemClickListener.
     */
	/**
	 * Rows for the side-menu ListView, kept as a field because SimpleAdapter renders from this
	 * same list. Each map needs the keys "imgMainMenuItem" and "txtMainMenuItem", which the from
	 * array names.
	 */
    private List<Map<String, ?>> m_mainMenuData;
    /**
     * Rows of the autolist; the click handler reads "txtAutolistTitle" as a String and
     * "cmdAutolistItem" as an Integer from the clicked index.
     */
    public List<Map<String, ?>> m_autolistData;
    /**
     * The wallpaperUri preference seen on the last app wallpaper pass. It starts as null, so
     * equals(null) is false and the first pass always loads a background. After that, a
     * non-creation pass reloads only when the preference has changed.
     */
    private String lastWallpaperUriStr;

    //Autolist IDs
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

    //Option command IDs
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

    /**
     * Array of command IDs kept beside the individual OPTION_CMD_ fields; it is mutable and not
     * final, unlike those fields.
     */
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

    //Loader IDs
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

    //	Cursor Adapters
    public SimpleNowPlayingAdapter m_nowPlayingAdapter;
    public SimpleFavesAdapter m_favesAdapter;
    public SimplePlaylistsAdapter m_playlistsAdapter;
    public SimpleAdapter m_autolistsAdapter;

    //	Cursor URIs
	/**
	 * Query settings for the Now Playing content provider, always assigned together in
	 * queueChanged; queueChanged always sets the where clause to null.
	 */
    public Uri m_nowPlayingDataUri;
    public String m_nowPlayingDataSortOrder;
    public String m_nowPlayingDataWhereStr;

    //	Seekbars
    /**
     * Its getMax() is the divisor that turns the bar position into the 0.0 to 1.0 fraction sent to
     * the cast device.
     */
    /**
     * Song scrubber with its range fixed to 0..1000 in completeActivityCreation. It is disabled
     * while the main or quick menu is open and re-enabled when either one closes.
     */
    public SeekBar m_sbScrubber, m_sbVolumeControl;

    //	Command State Variables
    /**
     * Cleared by the search cancel listener below; nothing in this class sets it to true.
     */
    /**
     * One-shot flag: the drop handler sets it before moving a queue item, and the next
     * queuechanged broadcast consumes it so displayCurrentSong is skipped once.
     */
    /**
     * Raised just before a cast volume change is sent from the volume bar; nothing in this class
     * lowers it again.
     */
    /**
     * Read from the "autoPlay" preference only for a fresh MainActivity; a MainActivity recreated
     * from saved state always gets false.
     */
    /**
     * Cleared in onPause; nothing else in this class reads or sets it.
     */
    /**
     * Raised just before each Cast volume change made from the volume keys; this class never
     * lowers it again.
     */
	// Set to true by removeQueue before it asks the service to drop a track.
  /**
   * Set by onSearchRequested and consumed by the next menu key-up, so the first menu key release
   * after a search request does not toggle the main menu.
   */
	/**
	 * Read and cleared in startPlayback, so one true setting starts playback at most once, and
	 * only when the intent action is not one of the view, search or new-songs actions.
	 */
    /**
     * One-shot flag: onRouteVolumeChanged persists a volume only while it is true and clears it at
     * once, so each raise saves exactly one later volume event.
     */
    private boolean m_autoPlay, m_queueRestructured, m_settingCastVolume, m_searchRequested;
    public boolean m_youTubePlayerDisplayed;
    /**
     * Zeroed whenever a scrubber drag starts; nothing in this class reads it.
     */
    public long mLastSeekEventTime;
    /**
     * Public position and duration values, together with mLastSeekEventTime and mFromTouch, are
     * left open for the scrubber listener code in subclasses to share.
     */
    // variables
    /**
     * A negative value means the position from the service is used; any value of zero or more
     * replaces that position in refreshNow.
     */
    /**
     * Track length in milliseconds; it must be above zero for the elapsed time and scrubber
     * progress to be shown, and it is also a divisor in refreshNow.
     */
  /**
   * Track length from mService.duration(), refreshed each time updateTrackInfo reads the service.
   */
    public long mPosOverride, mDuration;
    /**
     * Private last-known position, kept apart from the public mPosOverride.
     */
    /**
     * When positive, the next metachanged broadcast skips refreshNow(0, false) and resets it to 0,
     * so the skip happens only once.
     */
    /**
     * Last playback position read from the application object by refreshCurrentPos.
     */
    private long m_lastKnownPos = 0;


    /**
     * Track IDs of the current queue as a plain long array; it stays null until assigned.
     */
	/**
	 * Track ids from mService.getQueue(); an empty array if that call throws RemoteException. Its
	 * length is the Y in the X/Y display.
	 */
    public long[] m_currentPlaylist;

    public boolean mFromTouch;
    /**
     * When this is true at connect time, onServiceConnected clears it and calls queueChanged(true)
     * once.
     */
  /**
   * When true on MainActivity, updateTrackInfo shows the play count and last play date in place of
   * the artist and album.
   */
    /**
     * Set by queueChanged when it runs before mService is bound, so that skipped change can be
     * detected later; this class only ever sets it to true.
     */
    public boolean m_queueChangedPriorToService,  m_displayingPlayInfo;
    /**
     * Cleared when the drawer opens and again when it closes, then set true by a runnable posted
     * 1000 ms after the close. The pending runnable is not cancelled, so reopening within that
     * second is still followed by a true.
     */
    public boolean m_mainMenuClosed; // set to true once the main menu sliding drawer has stayed closed for a second
    public boolean m_quickMenuClosed; // set to true once the quick menu sliding drawer has stayed closed for a second
    /**
     * Shows one of two short toasts, chosen by whether the message's arg1 is above zero.
     */
    public Handler m_deleteSongFromPlaylistHandler;
	// The m_imageSearch* fields describe the album whose art is being searched; displayAlbumArt
	// passes them to the results dialog, so they must be set before results arrive.
    public long m_imageSearchAlbumId, m_imageSearchSongId;

    /**
     * Action of the launching intent; onServiceConnected compares it with SEARCHSELECTED and
     * NEWSONGS_VIEWER to choose what to load.
     */
	/**
	 * Compared in startPlayback to pick immediate playback, then set to "" so the same action does
	 * not trigger play again.
	 */
    public String m_intentAction;
    public String m_imageSearchAlbumName, m_imageSearchArtistName, m_imageSearchQueryStr;


    /**
     * Row holding the six skip-by-seconds buttons below. They all share FineTunedTouchListener and
     * differ only in their click listeners.
     */
    public LinearLayout m_llFineTunedControls;
    public RelativeLayout m_rlPlayPauseContainer, m_rlPrev, m_rlNext, m_rlPrev60sec, m_rlNext60sec, m_rlPrev30sec, m_rlNext30sec, m_rlPrev5sec, m_rlNext5sec, m_rlBookmarkIndicators;
    /**
     * Re-fetched from the layout and given RemixClickListener only when the field already holds a
     * view at the start of completeActivityCreation.
     */
	/**
	 * Dimming layer behind the drawers. It starts transparent and GONE, and each drawer's open
	 * callback makes it visible at argb(136,0,0,0). Taps on it go to SliderOverlayClickListener.
	 */
    /**
     * Used without a null check, so a null overlay throws, and the catch block then skips the rest
     * of the method.
     */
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
    /**
     * The cached cast button. It is set to null after being hidden, so the next setup pass finds
     * it again and wires it again.
     */
    /**
     * Public so a subclass can assign its button; the route callbacks pass this reference
     * unchanged to setCastButtonVisibility, so it is null until assigned.
     */
    public MediaRouteButton m_mrbCast;
    // casting
    /**
     * Cast discovery objects, built by checkPlayServices when Play Services are available.
     * mMediaRouter is public and set to null whenever casting is disabled or can't be used.
     */
    private MediaRouteSelector mMediaRouteSelector = null;
 //Google Cast
    public MediaRouter mMediaRouter;
    private MediaRouteDialogFactory mMediaRouteDialogFactory = null;
	// cast objects
    /**
     * Set from the selected route's extras in onRouteSelected and reset to null in
     * onRouteUnselected, after the receiver connection has been stopped.
     */
    private CastDevice mSelectedDevice = null;
    private Cast.Listener mCastListener = null;
	/**
	 * These are recreated on each launchReceiver call, so each new api client gets its own
	 * listener objects.
	 */
    private ConnectionCallbacks mConnectionCallbacks;
    private ConnectionFailedListener mConnectionFailedListener;
    private CastMediaRouterCallback mMediaRouterCallback = null;
    /**
     * Receives message 2 when binding fails; onPause removes any pending messages with what = 1.
     */
    private hHandler mHandler;

    /**
     * YouTube dialog, video ID and player are kept separately; m_youTubePlayerDisplayed records
     * whether the player is showing.
     */
    private YouTubePlayerDialogFragment m_youTubePlayerDialog;
    public String m_youTubeVideoId;
    public YouTubePlayer m_youTubePlayer;
    /**
     * Passed to the SearchManager in onCreate, so whatever it holds at that moment is what gets
     * registered.
     */
    public SearchManager.OnCancelListener SearchManagerOnCancelListener;
    /**
     * Receiver and the Intent kept with it, both assigned outside this class body.
     */
    /**
     * Not assigned in this class; onServiceConnected registers it for five playback and library
     * broadcast actions.
     */
    public BroadcastReceiver mStatusListener;
    private Intent m_statusListenerIntent = null;

    /**
     * The listener fields from here to the end have package-private or public access and no
     * initializer. Each stays null until a subclass or same-package code assigns it, so attaching
     * one to a view before then installs no handler.
     */
    /**
     * Listener fields start out null and are package-private so that subclasses can fill them.
     * completeActivityCreation hands each current reference to setOn*Listener. Assigning a field
     * after that call does not reach the views, which keep the value they were given, including
     * null.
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
    /**
     * These listeners are attached to the cast button when checkPlayServices wires it. They are
     * not assigned in this class.
     */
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
/**
 * Abstract: the constructor only creates listeners, so views, drawers, adapters and mService must
 * be set up elsewhere before events arrive. It also implements RecognitionListener, and none of
 * those callbacks are defined in this class.
 */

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
            // drag-sort-listview 1.0 reports no swipe direction: its removal counts as a right swipe
            @Override
            public void remove(int position)
            {
                remove(position, 1f);
            }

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
                            RelativeLayout rlBrowserNBListToggle = (RelativeLayout) ((Activity) m_currentContext).findViewById(R.id.rlBrowserNPListToggle);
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
                m_playlistsAdapter.getCursor().moveToPosition(position);
                // -1 from getPlaylistMultiAddId means multi-add mode is off.
                if (((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId() != -1)
                {
                    // The playlist id is read from the clicked row.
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
                            // The type and the JSON key are read from the clicked row.
                            m_favesAdapter.getCursor().moveToPosition(position);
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

/*
 * Sets up the shared start of the player's screens. onCreate routes volume keys to the music
 * stream, reads the launching intent, enforces a trial period kept in preferences, and builds a
 * ServiceConnection. When the media service connects, that connection syncs the volume bar,
 * registers a receiver for playback broadcasts and starts an AsyncTask that reads the playback
 * position. It then acts on the intent action: it loads new songs, plays a searched song or album,
 * or refreshes the repeat, shuffle and pause buttons. If nothing is queued it falls back to
 * dialogs that close the screen. onCreate only creates osc and never binds it, and mService stays
 * null until onServiceConnected runs.
 */
/**
 * Abstract base for the player screens; being abstract, it leaves the RecognitionListener
 * callbacks to its subclasses.
 */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The superclass runs first, before any field below is set.
            super.onCreate(savedInstanceState);

            // Makes the hardware volume keys change the music stream while this screen is in
            // front.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            paused = true;
            m_sysWallpaperSet = false;

            // For example, if getCacheDir() is C, the path becomes C, then File.separator, then
            // ".musicplayerremix".
            ALBUM_ART_CACHE_PATH = getApplication().getCacheDir() + File.separator + ".musicplayerremix";

            m_intent = getIntent();
            m_intentAction = getIntent().getAction();
            // Exact class equality, so a subclass of MainActivity does not take this branch.
            if (m_currentContext.getClass() == MainActivity.class) {
                // A null saved state means a fresh start rather than a recreation.
                if (savedInstanceState == null) {
                    m_autoPlay = ((MusicPlayerRemix) getApplication()).m_prefs.getBoolean("autoPlay", false);
                }
                else {
                    m_autoPlay = false;
                }
                ((MusicPlayerRemix) getApplication()).setMainActivity((MainActivity) m_currentContext);
            }
                // Logs the intent action, which may be null.
                if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onCreate", "intent action = " + m_intentAction);

            m_utilities = new Utilities(this);

            // Created with this activity as its argument.
            mHandler = new hHandler(this);
            m_deleteSongFromPlaylistHandler = new Handler(new Handler.Callback() {
                public boolean handleMessage(Message m) {
                    try {
                        // For example, arg1 = 3 shows the first toast, while 0 or a negative value
                        // shows the second.
                        if (m.arg1 > 0) {
                            Toast.makeText(m_currentContext, 2131165475, Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(m_currentContext, 2131165474, Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (Exception e) {
                        // Failures are only logged, and the message still counts as handled
                        // because true is returned.
                        if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " deleteSongFromPlaylistHandler handleMessage", e.getMessage(), e);
                    }
                    return true;
                }
            });

            // The cancel listener is set on the system search service.
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            searchManager.setOnCancelListener(SearchManagerOnCancelListener);

            // Trial builds: record the first start, or stop the app once the trial period is over
            if (Trial.isTrial(getPackageName())) {

                // A value of -1 means no first start has been recorded yet.
                long trialInstallDateG = ((MusicPlayerRemix) getApplication()).m_prefs.getLong("trialInstallDateG", -1);
                if (trialInstallDateG < 0) {
                    // The first run stores the current time in milliseconds as the trial start.
                    trialInstallDateG = System.currentTimeMillis();
                    SharedPreferences.Editor editor =
                            ((MusicPlayerRemix) ((RemixFragmentActivity) m_currentContext).getApplication()).m_prefs.edit();
                    editor.putLong("trialInstallDateG", trialInstallDateG);
                    // apply() writes in the background, so onCreate does not wait for the disk.
                    editor.apply();
                    // Called after every preference change in this class.
                    Utilities.requestBackup(m_currentContext);
                }
                else {
                    // For example, with start S and trial length L from Trial.trialTimeInMs(), any
                    // start later than S + L ms shows the expiry dialog; both of its buttons
                    // finish the activity.
                    if (System.currentTimeMillis() > (trialInstallDateG + Trial.trialTimeInMs())) {
                        new AlertDialog.Builder(m_currentContext)
                                .setNegativeButton(2131165908, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        ((Activity) m_currentContext).finish();
                                    }
                                })
                                .setTitle(2131165911)
                                .setMessage(2131165909)
                                .setPositiveButton(2131165910, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        try {
                                            Uri uri = Uri.parse("market://details?id=com.velbelor.musicplayerremix");
                                            Intent newIntent = new Intent(Intent.ACTION_VIEW, uri);
                                            // resolveActivity checks that something can open the
                                            // store link before starting it; otherwise a long
                                            // toast is shown instead.
                                            if (newIntent.resolveActivity(getPackageManager()) != null) {
                                                startActivity(newIntent);
                                            } else {
                                                Toast.makeText(m_currentContext, 2131165287, Toast.LENGTH_LONG).show();
                                            }
                                        } catch (Exception e) {
                                            // A failed store launch is only logged, and the
                                            // activity is still finished after it.
                                            if (m_WARNING) Log.w("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + ".completeActivityCreation", "trial expiration visit play store failed");
                                        }
                                        ((Activity) m_currentContext).finish();
                                    }
                                })
                                .setCancelable(false)
                                .show();
                        // Returning here means osc is never created, so an expired trial never
                        // gets a service.
                        return;
                    }
                }
            }
            // All service-dependent setup happens here and not in onCreate, because mService only
            // exists after the bind succeeds.
            osc = new ServiceConnection() {
                public void onServiceConnected(ComponentName classname, IBinder obj) {
                    try {
                            // Wraps the binder in the IMediaService interface.
                            mService = IMediaService.Stub.asInterface(obj);
                            ((MusicPlayerRemix) getApplication()).setMediaService(mService);
                        // When set, this flag skips the search and queue handling further down.
                        boolean loadingNewList = false;
                        if (mService != null) {
                            // m_sbVolumeControl must be assigned before the service connects;
                            // otherwise this throws, the outer catch logs it, and the rest of this
                            // method is skipped.
                            m_sbVolumeControl.setMax(mService.getStreamMaxVolume());
                            m_sbVolumeControl.setProgress(mService.getVolume());

                            try {
                                // The notification height is 50 dp converted to pixels; a
                                // RemoteException here is printed and setup goes on.
                                mService.setNotificationHeight(m_utilities.convertDpToPixel(50f));
                            }
                            catch (RemoteException re) {
                                re.printStackTrace();
                            }

                            // Only the exact ComposersRBFActivity class checks whether the
                            // composer thread is still running; if so, it shows a non-cancelable
                            // notice whose button does nothing.
                            if (m_currentContext.getClass() == ComposersRBFActivity.class) {
                                if (mService.isComposerThreadAlive()) {
                                    new AlertDialog.Builder(m_currentContext)
                                            .setTitle(2131165453)
                                            .setMessage(2131165452)
                                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {

                                                }
                                            })
                                            .setCancelable(false)
                                            .show();
                                }
                            }
                        }

                            // The receiver listens for three standard music broadcasts and two
                            // app-specific ones for album art and bookmarks.
                            IntentFilter f = new IntentFilter();
                            f.addAction("com.android.music.playstatechanged");
                            f.addAction("com.android.music.metachanged");
                            f.addAction("com.android.music.queuechanged");
                            f.addAction("com.velbelor.mprtrial.albumartchanged");
                            f.addAction("com.velbelor.mprtrial.bookmarkschanged");
                            // registerReceiver returns the last sticky broadcast that matches, or
                            // null, and that value is kept in m_statusListenerIntent.
                            m_statusListenerIntent = registerReceiver(mStatusListener, new IntentFilter(f));
                            // All three arguments are null.
                            updateTrackInfo(null, null, null);
                            // Cancels any earlier position task, so a reconnect does not leave two
                            // refresh loops running.
                            if (m_updateCurrentPosTask != null) {
                                m_updateCurrentPosTask.cancel(true);
                                m_updateCurrentPosTask = null;
                            }
                            m_updateCurrentPosTask = new UpdateCurrentPositionTask();
                            try {
                                m_updateCurrentPosTask.execute("");
                            } catch (RejectedExecutionException reEx) {
                                if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (RejectedExecutionException)", reEx.getMessage(), reEx);
                            }
                        if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ServiceConnection onServiceConnected", "mService assigned, m_queueChangedPriorToService = " + m_queueChangedPriorToService + ", m_intentAction = " + m_intentAction);
                            Uri uri = null;
                            String itemType = null;
                            // A search selection carries the item's URI as the intent data and its
                            // kind in the "itemType" extra.
                            if (mService != null && "com.velbelor.mprtrial.SEARCHSELECTED".equals(m_intentAction)) {
                                uri = getIntent().getData();
                                itemType = getIntent().getStringExtra("itemType");
                            }
                            if (mService != null && "com.velbelor.mprtrial.NEWSONGS_VIEWER".equals(m_intentAction)) {
                                if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ServiceConnection onServiceConnected", "com.velbelor.mprtrial.NEWSONGS_VIEWER");
                                // Fetches songs based on the stored "lastNewSongDateAdded" mark,
                                // which defaults to 0 the first time, and plays them as a new
                                // list.
                                SongInfo list[] = MusicUtils.getNewSongs(m_currentContext, ((MusicPlayerRemix) getApplication()).m_prefs.getLong("lastNewSongDateAdded", 0));
                                MusicUtils.playAllClearIds(m_currentContext, list, 0, -1, false, false, null);
                                SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
                                // The new mark is stored in seconds: for example, 5,000 ms from
                                // currentTimeMillis becomes 5.
                                editor.putLong("lastNewSongDateAdded", System.currentTimeMillis() / 1000);
                                editor.apply();
                                Utilities.requestBackup(m_currentContext);
                                loadingNewList = true;
                            }
                            // Search results are handled only when the new-songs list was not
                            // loaded.
                            if (!loadingNewList) {
                                if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ServiceConnection onServiceConnected", "uri = " + uri);
                                if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ServiceConnection onServiceConnected", "itemType = " + itemType);
                                // Both the URI and the item type are needed; otherwise the code
                                // falls to the queue check.
                                if (uri != null && itemType != null) {
                                    try {
                                        // The last path segment is the id: for example, a URI
                                        // ending in "/42" gives "42". Long.valueOf throws on a
                                        // non-number, and that exception ends up in the error
                                        // dialog below.
                                        String id = uri.getLastPathSegment();
                                        if (m_INFO)
                                            Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ServiceConnection onServiceConnected", "id = " + id);
                                        if (m_INFO)
                                            Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ServiceConnection onServiceConnected", "itemType = " + itemType);
                                        if (itemType.equals("Song")) {
                                            // A cursor for the one song id; it is closed below if
                                            // it is still open.
                                            Cursor c = MusicUtils.getSongDataById(m_currentContext, Long.valueOf(id));
                                            if (c != null) {
                                                if (c.getCount() > 0) {
                                                    SongInfo list[] = new SongInfo[c.getCount()];
                                                    c.moveToFirst();
                                                    for (int i = 0; i < c.getCount(); i++) {
                                                        list[i] = new SongInfo();
                                                        list[i].songId = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                                                        list[i].albumId = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
                                                        list[i].artistId = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID));
                                                        list[i].songName = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                                                        list[i].albumName = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                                                        list[i].artistName = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                                                        c.moveToNext();
                                                    }
                                                    // The songs read from the cursor are passed to
                                                    // playAllClearIds.
                                                    MusicUtils.playAllClearIds(m_currentContext, list, 0, -1, false, true, null);
                                                }
                                                // The cursor is closed whether or not it held any
                                                // rows.
                                                if (!c.isClosed()) {
                                                    c.close();
                                                }
                                            }
                                        } else if (itemType.equals("Album")) {
                                            // A null result and an empty result each throw an
                                            // exception with their own message, and that message
                                            // becomes the text of the error dialog.
                                            SongInfo list[] = MusicUtils.getSongListForAlbum(m_currentContext, Long.valueOf(id));
                                            if (list != null) {
                                                if (list.length > 0) {
                                                    if (m_INFO)
                                                        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ServiceConnection onServiceConnected", "list.length = " + list.length);
                                                    MusicUtils.playAllClearIds(m_currentContext, list, 0, -1, false, true, null);
                                                } else {
                                                    throw new Exception("Song list for selected album is empty");
                                                }
                                            } else {
                                                throw new Exception("Selected album was not found");
                                            }
                                        }
                                    } catch (Exception e) {
                                        // The dialog shows the exception's message, and its OK
                                        // button only dismisses it.
                                        if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " ServiceConnection onServiceConnected", e.getMessage(), e);
                                            new AlertDialog.Builder(m_currentContext)
                                                .setTitle(2131165810)
                                                .setMessage(e.getMessage())
                                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {

                                                    }
                                                })
                                                .setCancelable(false)
                                                .show();
                                    }
                                }
                                else {
                                    // Replays a queue change that happened before the service was
                                    // bound, and does it only once.
                                    if (m_queueChangedPriorToService) {
                                        m_queueChangedPriorToService = false;
                                        queueChanged(true);
                                    }
                                    try {
                                        // Something counts as loaded if the audio id is 0 or more,
                                        // music is playing, or a path is set. In that case the
                                        // buttons are synced and the method returns before the
                                        // empty-queue dialog. A RemoteException falls through to
                                        // that dialog.
                                        if (mService.getAudioId() >= 0 || mService.isPlaying() || mService.getPath() != null) {
                                            setRepeatButtonImage(mService, m_rlRepeatToggle);
                                            setShuffleButtonImage(mService, m_rlShuffleToggle);
                                            setPauseButtonImage();
                                            return;
                                        }
                                    } catch (RemoteException ex) {
                                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " ServiceConnection", "error - " + ex);
                                    }
                                    // Nothing is queued or playing: explain how to add music, then close
                                    new AlertDialog.Builder(m_currentContext)
                                            .setTitle(2131165678)
                                            .setMessage(2131165677)
                                            .setNeutralButton(2131165821, new DialogInterface.OnClickListener() {
                                                // The neutral button opens a second dialog, and that
                                                // dialog's OK button finishes the activity.
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    new AlertDialog.Builder(m_currentContext)
                                                            .setTitle(2131165870)
                                                            .setMessage(2131165869)
                                                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                                    ((Activity) m_currentContext).finish();
                                                                }
                                                            })
                                                            .setCancelable(false)
                                                            .show();
                                                }
                                            })
                                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                // OK finishes the activity straight away.
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    ((Activity) m_currentContext).finish();
                                                }
                                            })
                                            .setCancelable(false)
                                            .show();
                                }
                            }
                    }
                    catch (Exception e) {
                        // Any exception stops the rest of the connection setup and is only logged.
                        if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " ServiceConnection onServiceConnected", e.getMessage(), e);
                    }

                }
                // After this runs, mService is null, so a new UpdateCurrentPositionTask returns 0.
                public void onServiceDisconnected(ComponentName classname) {
                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ServiceConnection onServiceDisconnected", "onServiceDisconnected");
                    mService = null;
                }
            };
        }
        catch (Exception ex) {
            // Exceptions from onCreate are logged and swallowed, so the activity stays open even
            // if setup stopped partway.
            if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate", ex.getMessage(), ex);
        }

    }


/*
 * Builds the shared now-playing screen for the player's activities. completeActivityCreation looks
 * up the playback controls, menus and lists in the content layout and attaches each one to a
 * listener field. A subclass must assign those fields before the call, because the method passes
 * on whatever references they hold at that moment. It then fills the side menu, adds three
 * quick-menu tabs, restores cached album art, and wires three sliding drawers whose open, close
 * and scroll callbacks share one dimming overlay, the scrubber's enabled state and the
 * closed-for-a-second flags. A one-shot pre-draw listener then squares the album art and resizes
 * the neighbouring layouts to suit the screen class and orientation.
 */
/**
 * Concrete activities extend this class and call completeActivityCreation during creation. The
 * RecognitionListener callbacks are not implemented in this class, so a subclass or the parent
 * class has to supply them. Most view lookups below are used without null checks, so the layout in
 * place after customizeAesthetics returns must contain those ids.
 */

	/**
	 * Call once per creation, after the subclass has set its listener fields. A non-null
	 * savedInstanceState marks a recreation: the wallpaper is rebuilt and the tab is restored from
	 * the "tab" key, otherwise the tab comes from the saved preference. The contentLayoutId and
	 * theme ids are only stored here.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void completeActivityCreation(Bundle savedInstanceState, final int contentLayoutId, int regularTheme, int useSysWallpaperTheme) {
		// One try covers the whole setup. The first exception, such as a missing required view or
		// a null fragment, is logged, and every step after it is skipped, leaving later fields
		// null and later listeners unattached.
		try {
			if (m_INFO)
				Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " completeActivityCreation", "completeActivityCreation");
			
			((MusicPlayerRemix)getApplication()).m_prefs = PreferenceManager.getDefaultSharedPreferences(this);
			
			// m_prefs is set on the application object just above. That same instance is read
			// here, by the tab long-press handlers and by the default-tab lookup further down.
			m_displayTotalTime = ((MusicPlayerRemix)getApplication()).m_prefs.getBoolean("displayTotalTime", false);
			
			m_contentLayoutId = contentLayoutId;
			m_regularTheme = regularTheme;
			m_useSysWallpaperTheme = useSysWallpaperTheme;
			
			// customize aesthetics (theme, etc.)
			boolean recreateWallpaper = false;
			// The bundle is non-null only when the activity is being recreated, for example after
			// a configuration change, so that is the only case that asks for the wallpaper to be
			// rebuilt.
			if (savedInstanceState != null)
				recreateWallpaper = true;
			// This runs before any findViewById below, so the views looked up afterwards come from
			// whatever hierarchy customizeAesthetics leaves in place.
			customizeAesthetics(true, recreateWallpaper);
			
			// key presses not handled elsewhere start a local search
			setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
			
			if (m_rlRemixContainer != null) {
				// The field was already non-null, so this swaps in the view found in the current
				// layout before the listener is attached.
				m_rlRemixContainer = (RelativeLayout)findViewById(R.id.rlRemixContainer);
				m_rlRemixContainer.setOnClickListener(RemixClickListener);
			}
			
			// PLAY/PAUSE CONTAINER AND BUTTON
			m_rlPlayPauseContainer = (RelativeLayout)findViewById(R.id.rlPlayPauseContainer);
			// The same view gets touch, click and long-click listeners. If PlayPauseTouchListener
			// returns true for an event, the platform does not go on to deliver the click or long
			// click for it.
			m_rlPlayPauseContainer.setOnTouchListener(PlayPauseTouchListener);
			m_rlPlayPauseContainer.setOnClickListener(PlayPauseClickListener);
			m_rlPlayPauseContainer.setOnLongClickListener(PlayPauseLongClickListener);
			
			// PREV BUTTON
			m_rlPrev = (RelativeLayout)findViewById(R.id.rlPrev);
			m_rlPrev.setOnTouchListener(PrevTouchListener);
			m_rlPrev.setOnClickListener(PrevClickListener);
			
			// NEXT BUTTON
			m_rlNext = (RelativeLayout)findViewById(R.id.rlNext);
			m_rlNext.setOnTouchListener(NextTouchListener);
			m_rlNext.setOnClickListener(NextClickListener);
			
			m_imgAlbumArt = (ImageView)findViewById(R.id.imgAlbumArt);
			
			m_tvTimeElapsed = (TextView)findViewById(R.id.tvTimeElapsed);
			m_tvXofY = (TextView)findViewById(R.id.tvXofY);
			m_tvTimeRemaining = (TextView)findViewById(R.id.tvTimeRemaining);
			
			// Only the remaining-time view is tappable. The elapsed-time and position views are
			// stored for display updates only.
			m_tvTimeRemaining.setOnClickListener(TimeRemainingClickListener);
			
			m_llFineTunedControls = (LinearLayout)findViewById(R.id.llFineTunedControls);
			
			// check to see if Google Play Services is installed (Google Cast will not work if it is not)
			try {
				// Kept in its own try so that a failed Play Services check is logged and the rest
				// of the screen setup still runs.
				checkPlayServices();
			} catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + ".onCreate", "Error while checking Google Play Services - " + e.getMessage(), e); }
	    	
			// ══ 'MORE' BUTTONS ════
			
	    	// 'Color Settings' button at footer of side menu
	    	RelativeLayout rlColorSettings = (RelativeLayout)findViewById(R.id.rlColorSettings);
	    	// Each side-menu footer button gets a touch listener for press feedback, a click
	    	// listener and a long-click listener, all taken from the matching fields.
	    	rlColorSettings.setOnTouchListener(ColorSettingsTouchListener);
	    	rlColorSettings.setOnClickListener(ColorSettingsClickListener);
	    	rlColorSettings.setOnLongClickListener(ColorSettingsLongClickListener);
	    	
			// 'Help' button at footer of side menu
	    	RelativeLayout rlHelp = (RelativeLayout)findViewById(R.id.rlHelp);
	    	rlHelp.setOnTouchListener(HelpTouchListener);
	    	rlHelp.setOnClickListener(HelpClickListener);
	    	rlHelp.setOnLongClickListener(HelpLongClickListener);
	    	
	    	// 'Preferences' button at footer of side menu
	    	RelativeLayout rlPreferences = (RelativeLayout)findViewById(R.id.rlPreferences);
	    	rlPreferences.setOnTouchListener(PrefsTouchListener);
	    	rlPreferences.setOnClickListener(PrefsClickListener);
	    	rlPreferences.setOnLongClickListener(PrefsLongClickListener);
	         
		    // 'Equalizer' button at footer of side menu
	    	RelativeLayout rlEqualizer = (RelativeLayout)findViewById(R.id.rlEqualizer);
	    	rlEqualizer.setOnTouchListener(EqualizerTouchListener);
	    	rlEqualizer.setOnClickListener(EqualizerClickListener);
	    	rlEqualizer.setOnLongClickListener(EqualizerLongClickListener);
	    	
	    	// 'Search' button at footer of side menu
	    	RelativeLayout rlMainMenuFooter = (RelativeLayout)findViewById(R.id.rlMainMenuFooter);
	    	// The footer container itself acts as the Search button and, unlike the buttons above,
	    	// gets no long-click listener.
	    	rlMainMenuFooter.setOnTouchListener(SearchTouchListener);
	    	rlMainMenuFooter.setOnClickListener(SearchClickListener);
	    	
	    	
	    	// ══ MISC ════
	    	
			// 'Shuffle' toggle
	    	m_rlShuffleToggle = (RelativeLayout)findViewById(R.id.rlShuffleToggle);
	    	m_rlShuffleToggle.setOnTouchListener(ShuffleToggleTouchListener);
	        m_rlShuffleToggle.setOnClickListener(ShuffleToggleClickListener);
	        
	     	// 'Repeat' toggle
	    	m_rlRepeatToggle = (RelativeLayout)findViewById(R.id.rlRepeatToggle);
	    	m_rlRepeatToggle.setOnTouchListener(RepeatToggleTouchListener);
	        m_rlRepeatToggle.setOnClickListener(RepeatToggleClickListener);
	        
			// rewind 5sec button
	    	m_rlPrev5sec = (RelativeLayout)findViewById(R.id.rlPrev5sec);
	    	// All six seek buttons share FineTunedTouchListener, so any press-state handling in it
	    	// applies to all of them, while the click listeners carry the different offsets.
	    	m_rlPrev5sec.setOnTouchListener(FineTunedTouchListener);
	    	m_rlPrev5sec.setOnClickListener(Prev5SecClickListener);
	    	
			// rewind 30sec button
	    	m_rlPrev30sec = (RelativeLayout)findViewById(R.id.rlPrev30sec);
	    	m_rlPrev30sec.setOnTouchListener(FineTunedTouchListener);
	    	m_rlPrev30sec.setOnClickListener(Prev30SecClickListener);
	    	
			// rewind 60sec button
	    	m_rlPrev60sec = (RelativeLayout)findViewById(R.id.rlPrev60sec);
	    	m_rlPrev60sec.setOnTouchListener(FineTunedTouchListener);
	    	m_rlPrev60sec.setOnClickListener(Prev60SecClickListener);
	    	
			// fast forward 5sec button
	    	m_rlNext5sec = (RelativeLayout)findViewById(R.id.rlNext5sec);
	    	m_rlNext5sec.setOnTouchListener(FineTunedTouchListener);
	    	m_rlNext5sec.setOnClickListener(Next5SecClickListener);
	    	
			// fast forward 30sec button
	    	m_rlNext30sec = (RelativeLayout)findViewById(R.id.rlNext30sec);
	    	m_rlNext30sec.setOnTouchListener(FineTunedTouchListener);
	    	m_rlNext30sec.setOnClickListener(Next30SecClickListener);
	    	
			// fast forward 60sec button
	    	m_rlNext60sec = (RelativeLayout)findViewById(R.id.rlNext60sec);
	    	m_rlNext60sec.setOnTouchListener(FineTunedTouchListener);
	    	m_rlNext60sec.setOnClickListener(Next60SecClickListener);
	    	
	    	// Now Playing List icon
	    	RelativeLayout rlNowPlayingListToggle = (RelativeLayout)findViewById(R.id.rlNowPlayingListToggle);
	    	// This toggle exists only in some layouts. The null check lets the setup go on when it
	    	// is missing.
	    	if (rlNowPlayingListToggle != null) {
	    		rlNowPlayingListToggle.setOnTouchListener(NPListToggleTouchListener);
	    		rlNowPlayingListToggle.setOnClickListener(NPListToggleClickListener);
	    	}
	    	
	    	// Now Playing List icon for the real big screens
	    	RelativeLayout rlBrowserNPListToggle = (RelativeLayout)findViewById(R.id.rlBrowserNPListToggle);
	    	// Big-screen variant of the now-playing toggle, also optional, with its own pair of
	    	// listeners.
	    	if (rlBrowserNPListToggle != null) {
	    		rlBrowserNPListToggle.setOnTouchListener(BrowserNPListToggleTouchListener);
	    		rlBrowserNPListToggle.setOnClickListener(BrowserNPListToggleClickListener);
	    	}
	    	
	    	// set up for Now Playing info/scrubber controls
	    	m_tvSongName = (TextView)findViewById(R.id.tvSongName);
	    	m_tvArtistName = (TextView)findViewById(R.id.tvArtistName);
	    	m_tvAlbumName = (TextView)findViewById(R.id.tvAlbumName);
	    	m_tvArtistAlbum = (TextView)findViewById(R.id.tvArtistAlbum);
	    	
	    	// set up for seekbar for volume control
	        m_sbVolumeControl = (SeekBar)findViewById(R.id.sbVolumeControl);
	        // On phones and tablets alike the slider's position is reset when the main menu opens,
	        // from the cast volume when casting and otherwise from mService.
	        m_sbVolumeControl.setOnSeekBarChangeListener(VolumeControlChangeListener);
	        
	    	// set up for song scrubber (seekbar)
	        m_sbScrubber = (SeekBar)findViewById(R.id.sbScrubber);
	        m_sbScrubber.setOnSeekBarChangeListener(ScrubberChangeListener);
	        // A range of 1000 gives the scrubber 1000 steps across a track, whatever the track's
	        // length.
	        m_sbScrubber.setMax(1000);
	        
			// set up the tap listeners for the playlist multi-add file picker
			// back button
			RelativeLayout rlPlaylistMultiAddBack = (RelativeLayout)findViewById(R.id.rlPlaylistMultiAddBack);
			// The back, close and title views of the playlist multi-add picker are optional, so
			// each one is wired only when the layout contains it.
			if (rlPlaylistMultiAddBack != null) {
				rlPlaylistMultiAddBack.setOnTouchListener(PlaylistMultiAddBackTouchListener);
				rlPlaylistMultiAddBack.setOnClickListener(PlaylistMultiAddBackClickListener);
			}
			
			// close button
			RelativeLayout rlPlaylistMultiAddExit = (RelativeLayout)findViewById(R.id.rlPlaylistMultiAddExit);
			if (rlPlaylistMultiAddExit != null) {
				rlPlaylistMultiAddExit.setOnTouchListener(PlaylistMultiAddExitTouchListener);
				rlPlaylistMultiAddExit.setOnClickListener(PlaylistMultiAddExitClickListener);
			}
			
			// title
			TextView tvPlaylistMultiAdd = (TextView)findViewById(R.id.playlist_multi_add);
			if (tvPlaylistMultiAdd != null) {
				tvPlaylistMultiAdd.setOnTouchListener(PlaylistMultiAddTitleTouchListener);
				tvPlaylistMultiAdd.setOnClickListener(PlaylistMultiAddTitleClickListener);
			}
	    	
			// ══ SIDE MENU ════
			
	    	// 'Side Menu' listview
	    	ListView lvMainMenu = (ListView)findViewById(R.id.lvMainMenu);
	    	// from and to are parallel arrays. The map value under from[i] is bound to the view
	    	// with id to[i] inside each side_menu_item row, so image maps to imgMainMenuItem and
	    	// text maps to txtMainMenuItem.
	    	String[] from = new String[] {"imgMainMenuItem", "txtMainMenuItem"};
	    	int[] to = new int[] { R.id.imgMainMenuItem, R.id.txtMainMenuItem};
	    	m_mainMenuData = GetMainMenuData();
	    	SimpleAdapter mainMenuAdapter = new SimpleAdapter(this, m_mainMenuData, R.layout.side_menu_item, from, to);
			lvMainMenu.setAdapter(mainMenuAdapter);
			lvMainMenu.setOnItemClickListener(MainMenuItemClickListener);
			// A transparent cache colour hint stops the list from painting a solid colour behind
			// rows while scrolling, so the themed background stays visible.
			lvMainMenu.setCacheColorHint(Color.TRANSPARENT);
			
      	  	// The now-playing list is a ListFragment declared in the layout, so it is found by id
      	  	// rather than created here.
      	  	FragmentManager fragmentManager = getSupportFragmentManager();
			
	    	// Now Playing List instance
			ListFragment lf = (ListFragment)fragmentManager.findFragmentById(R.id.fragmentNowPlaying);
			
			// Now Playing List instance for the real big screens
			if (lf == null) {
				// Big-screen layouts host the track browser under this id instead. If neither id
				// is present, lf stays null, the next line throws and the outer catch ends the
				// setup.
				lf = (ListFragment)fragmentManager.findFragmentById(R.id.fragmentTrackBrowser);
			}
	    	
	    	// transparent cache color hint for the now playing list
	    	lf.getListView().setCacheColorHint(Color.TRANSPARENT);
	    	
	    	// Taps on now-playing rows go to NPListItemClickListener on whichever of the two
	    	// fragments was found.
	    	lf.getListView().setOnItemClickListener(NPListItemClickListener);
	    	// Before the service is bound this only marks the list for loading at connect time.
	    	queueChanged(true);

	    	// set up the quick menu tabs
			mTabHost = (TabHost)findViewById(R.id.tabhost);
	        // setup() must run before tabs are added to a TabHost that was obtained through
	        // findViewById.
	        mTabHost.setup();
	        
	        mViewPager = (ViewPager)findViewById(R.id.pager);
	        
	        // TabsAdapter ties tab selection to pager pages, so switching a tab changes the
	        // visible fragment.
	        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);

	        // The order of these addTab calls fixes the tab indices 0, 1 and 2 used by getChildAt
	        // below. The tags "faves", "playlists" and "autolists" are also the values that the
	        // long-press handlers store under quickMenuDefaultView.
	        mTabsAdapter.addTab(mTabHost.newTabSpec("faves").setIndicator(getResources().getString(R.string.faves)), FavesListFragment.class, null);
	        mTabsAdapter.addTab(mTabHost.newTabSpec("playlists").setIndicator(getResources().getString(R.string.playlists)), PlaylistsFragment.class, null);
	        mTabsAdapter.addTab(mTabHost.newTabSpec("autolists").setIndicator(getResources().getString(R.string.autolists)), AutolistsListFragment.class, null);
	        
	        // add handler for long presses on tabs, to set default quick menu tab
	        mTabHost.getTabWidget().getChildAt(0).setOnLongClickListener(
	        	new View.OnLongClickListener() {
				// A long press on tab 0 stores "faves" as the default quick-menu tab, requests a
				// backup, shows a toast and gives a 25 ms vibration.
				public boolean onLongClick(View v) {
					SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
					editor.putString("quickMenuDefaultView", "faves");
					// apply() updates the in-memory preferences at once and writes them to disk in
					// the background.
					editor.apply();
					// The backup is requested after the edit is applied, so it covers the new
					// default tab.
					Utilities.requestBackup(m_currentContext);

					// inform the user that the settings have been saved
					Toast.makeText(m_currentContext, getResources().getString(R.string.default_quickmenu_tab) + " 'Faves'", Toast.LENGTH_SHORT).show();
					
					// vibrate to let the user know that something happened
					try {
						// The vibration has its own try, so a failure here is logged while the
						// preference change and the toast still take effect.
						Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
				        vibrator.vibrate(25);
					} catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " mTabHost 0 onLongClick vibrate", e.getMessage(), e); }
					// Returning false marks the long press as not consumed, so the view can still
					// treat the release as an ordinary tap.
					return false;
				}
	        });
	        
	        mTabHost.getTabWidget().getChildAt(1).setOnLongClickListener(
        		new View.OnLongClickListener() {
				// Same as the handler for tab 0, except that it stores "playlists".
				public boolean onLongClick(View v) {
					SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
					editor.putString("quickMenuDefaultView", "playlists");
					editor.apply();
					Utilities.requestBackup(m_currentContext);

					// inform the user that the settings have been saved
					Toast.makeText(m_currentContext, getResources().getString(R.string.default_quickmenu_tab) + " 'Playlists'", Toast.LENGTH_SHORT).show();
					
					// vibrate to let the user know that something happened
					try {
						Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
				        vibrator.vibrate(25);
					} catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " mTabHost 1 onLongClick vibrate", e.getMessage(), e); }
					return false;
				}
	        });
	        
	        mTabHost.getTabWidget().getChildAt(2).setOnLongClickListener(
        		new View.OnLongClickListener() {
				// Same as the handler for tab 0, except that it stores "autolists".
				public boolean onLongClick(View v) {
					SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
					editor.putString("quickMenuDefaultView", "autolists");
					editor.apply();
					Utilities.requestBackup(m_currentContext);
					
					// inform the user that the settings have been saved
					Toast.makeText(m_currentContext, getResources().getString(R.string.default_quickmenu_tab) + " 'Autolists'", Toast.LENGTH_SHORT).show();
					
					// vibrate to let the user know that something happened
					try {
						Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
				        vibrator.vibrate(25);
					} catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " mTabHost 2 onLongClick vibrate", e.getMessage(), e); }
					return false;
				}
	        });
	        
	        // Runs after all three tabs exist so that the formatting reaches every tab indicator.
	        modifyTabFormatting(false);
	        
	        if (savedInstanceState != null) {
	            // Restores the tab whose tag was saved under "tab" in the bundle.
	            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab")); //set the tab as per the saved state
	        } else {
	            // select a default tab (in case no state was saved)
	        	if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + ".completeActivityCreation", "savedInstanceState is NULL");
	        	
	        	// On a fresh start, opens the tab last chosen by long press, or "faves" when the
	        	// preference is unset.
	        	mTabHost.setCurrentTabByTag(((MusicPlayerRemix)getApplication()).m_prefs.getString("quickMenuDefaultView", "faves"));
	        }
	        
	        // restore previous current album art if applicable
			if (Intent.ACTION_MAIN.equals(getIntent().getAction())) { // if this Activity wasn't called by an outside application (in which case we won't use the previously cached album art bitmap)
				try {
					if (m_imgAlbumArt != null) {
						
						Bitmap currentAlbumArt = null;
						try {
							// decodeFile returns null rather than throwing when the file is
							// missing or cannot be decoded, so that case falls through to the
							// default artwork below.
							currentAlbumArt = BitmapFactory.decodeFile(ALBUM_ART_CACHE_PATH + File.separator + ALBUM_ART_CACHE_FILE_NAME);
						} catch (OutOfMemoryError e) {
							// album art too big
							System.gc();
							// Decoding ran out of memory, so garbage collection is requested, a
							// warning is logged, and the default artwork is used instead.
							Runtime.getRuntime().gc();
							if (currentAlbumArt != null) { if (!currentAlbumArt.isRecycled()) currentAlbumArt.recycle(); currentAlbumArt = null; }
							if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in " + m_currentContext.getClass().getSimpleName() + ".completeActivityCreation", e.getMessage());
						}
						
						if (currentAlbumArt == null) {
							// The view has usually not been laid out yet at this point, so
							// getWidth() and getHeight() may still return 0. How a zero size is
							// handled is up to MusicUtils.getDefaultArtwork.
							currentAlbumArt = MusicUtils.getDefaultArtwork(m_currentContext, true, m_imgAlbumArt.getWidth(), m_imgAlbumArt.getHeight());
	  		    		}
						
						if (currentAlbumArt != null) {
							if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + ".completeActivityCreation", "currentAlbumArt is NOT NULL");
		    	    		m_imgAlbumArt.setImageBitmap(currentAlbumArt);
	  		    		} else {
	  		    			if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + ".completeActivityCreation", "currentAlbumArt is NULL");
	  		    		}
					}
				} catch (Exception e) { if (m_WARNING) Log.w("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + ".completeActivityCreation", "currentAlbumArt restoration failed"); }
			}
			
	    	m_rlSliderOverlay = (RelativeLayout) findViewById(R.id.rlSliderOverlay);
	    	// The overlay starts out invisible. The drawer open callbacks later make it visible
	    	// and dim it.
	    	m_rlSliderOverlay.setBackgroundColor(Color.TRANSPARENT);
	    	m_rlSliderOverlay.setVisibility(View.GONE);
	    	m_rlSliderOverlay.setOnClickListener(SliderOverlayClickListener);
	    	
	    	m_sdNowPlaying = (RemixMultiDirectionSlidingDrawer)findViewById(R.id.sdNowPlaying);
	    	m_sdMainMenu = (RemixMultiDirectionSlidingDrawer)findViewById(R.id.sdMainMenu);
	    	// The main menu slides in from the right edge, which the margin calculation below
	    	// relies on.
	    	m_sdMainMenu.setRightSide(true);
	    	m_sdQuickMenu = (RemixMultiDirectionSlidingDrawer)findViewById(R.id.sdQuickMenuCompat);

	    	// main menu height needs to take up entire screen
		   	RelativeLayout.LayoutParams rllpMainMenu = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		   	m_sdMainMenu.setLayoutParams(rllpMainMenu);
		   	// main menu slider position
			RelativeLayout.LayoutParams rlpMainMenuParent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		   	// If the screen is 1080 px wide and convertDpToPixel(240) returns 720, the margin is
		   	// 360 and the menu's parent fills the right-hand 720 px. A negative result on a screen
		   	// narrower than the menu is clamped to 0 on the next line.
		   	rlpMainMenuParent.leftMargin = m_utilities.getScreenWidth() - m_utilities.convertDpToPixel(240); // displays main menu at right edge of screen
			if (rlpMainMenuParent.leftMargin < 0) rlpMainMenuParent.leftMargin = 0;
			if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onCreate", "screen width = " + m_utilities.getScreenWidth() + ", mainMenuParentLayoutParams.leftMargin = " + rlpMainMenuParent.leftMargin);
			
			((View)m_sdMainMenu.getParent()).setLayoutParams(rlpMainMenuParent);
			
			// quick menu height needs to take up entire screen on tablets
		   	if (Utilities.isTablet(m_currentContext)) {
		   		RelativeLayout.LayoutParams rllpQuickMenu = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			   	m_sdQuickMenu.setLayoutParams(rllpQuickMenu);
			   	// quick menu slider position
				RelativeLayout.LayoutParams rllpQuickMenuParent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			   	// If the screen is 1600 px wide and convertDpToPixel(480) returns 960, the right
			   	// margin is 640, which leaves the quick menu in the left-hand 960 px. A screen
			   	// narrower than that gives a negative value, which is clamped to 0.
			   	rllpQuickMenuParent.rightMargin = m_utilities.getScreenWidth() - m_utilities.convertDpToPixel(480); // limits quick menu to the left part of the screen
				if (rllpQuickMenuParent.rightMargin < 0) rllpQuickMenuParent.rightMargin = 0;
				if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onCreate", "screen width = " + m_utilities.getScreenWidth() + ", quickMenuParentLayoutParams.leftMargin = " + rllpQuickMenuParent.rightMargin);
				
				((View)m_sdQuickMenu.getParent()).setLayoutParams(rllpQuickMenuParent);
		   	}
	    	
			// quick now playing list needs to take up part of the screen on extra large devices (display real track browser/now playing list combo when in portrait mode)
		   	if (Utilities.isLargeTablet(m_currentContext)) {
		   		// getClass() == MainActivity.class matches only MainActivity itself, not its
		   		// subclasses.
		   		if (m_currentContext.getClass() == MainActivity.class) {
			   		if (!m_utilities.isDeviceInLandscape()) {
	
			   			RelativeLayout rlNowPlayingListContent = (RelativeLayout)findViewById(R.id.rlNowPlayingListContent);
						// The list gets 60% of the screen height, truncated to int. For example,
						// 1920 px tall gives 1152 px.
						RelativeLayout.LayoutParams rllpNowPlayingList = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(m_utilities.getScreenHeight() * 0.60));
						// With ratioOffset at 1, (int)(m * 1 + 0.5f) returns m unchanged for an
						// int m, so the top and bottom margins equal the 5 dp side margins.
						float ratioOffset = 1;
						rllpNowPlayingList.addRule(RelativeLayout.LEFT_OF, R.id.rlRightColumn);
						rllpNowPlayingList.addRule(RelativeLayout.RIGHT_OF, R.id.rlCommandBar);
						rllpNowPlayingList.addRule(RelativeLayout.BELOW, R.id.rlNowPlayingHeader);
						rllpNowPlayingList.setMargins(m_utilities.convertDpToPixel(5),
								(int)(m_utilities.convertDpToPixel(5) * ratioOffset + 0.5f),
								m_utilities.convertDpToPixel(5),
								(int)(m_utilities.convertDpToPixel(5) * ratioOffset + 0.5f));
				   		rlNowPlayingListContent.setLayoutParams(rllpNowPlayingList);
			    	}
		    	}
		   	}
	    	
	    	// recursively checks to see when the now playing list has completely disappeared
			final Handler nowPlayingHiddenCheckHandler = new Handler();
			final Runnable nowPlayingHiddenCheckRunner = new Runnable() {
				public void run() {
					// The runnable checks every 100 ms. Once the drawer is closed and still, it
					// calls nowPlayingSliderHidden and stops. While the drawer is still moving and
					// not open, it posts itself again. If the drawer ends up open, it stops
					// without calling anything.
					if (m_sdNowPlaying != null) {

						if (!m_sdNowPlaying.isMoving() && !m_sdNowPlaying.isOpened()) {
							nowPlayingSliderHidden();
						} else if (!m_sdNowPlaying.isOpened()) {
							nowPlayingHiddenCheckHandler.postDelayed(this, 100);
						}
					}
				}
			};
	    	
	    	if (m_sdNowPlaying != null) { // slider may be absent from the layout
		    	// set up handler for sliding drawer 'start sliding' action
				m_sdNowPlaying.setOnDrawerScrollListener(new MultiDirectionSlidingDrawer.OnDrawerScrollListener() {
	                // The arrow image is chosen by the drawer's state at the moment sliding
	                // begins: up while the drawer is closed (about to open) and down while it is
	                // open.
	                public void onScrollStarted() {
	                	try {
	                		// swap the arrow graphic to match the drawer's direction
	                		ImageView ivArrow = (ImageView)findViewById(R.id.imgNowPlayingListArrow);
	                		if (!m_sdNowPlaying.isOpened()) {
	                        	ivArrow.setImageResource(R.drawable.ic_menu_triangle_up_white);
	                        } else {
	                        	Drawable drawable = getResources().getDrawable(R.drawable.ic_menu_triangle_down_white);
	                            ivArrow.setImageDrawable(drawable);
	                        }
	                	} catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (sdNowPlayingList onScrollStarted)", e.getMessage(), e); }
	                }
	                
	                public void onScrollEnded() {
	                    // Polling starts 100 ms after a drag ends, because the drawer may still be
	                    // animating to its final position.
	                    nowPlayingHiddenCheckHandler.postDelayed(nowPlayingHiddenCheckRunner, 100);
	                }
	            });
		    	
				// set up handler for slide drawer 'open' action
				m_sdNowPlaying.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {
					public void onDrawerOpened() {
						try {
			                ImageView ivArrow = (ImageView)findViewById(R.id.imgNowPlayingListArrow);
			                if (ivArrow != null)
			                	ivArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_triangle_down_white));
			                
		            		// An alpha of 136 out of 255 is about 53% opaque black over the screen
		            		// behind the open drawer.
		            		m_rlSliderOverlay.setBackgroundColor(Color.argb(136, 0, 0, 0));
				    		m_rlSliderOverlay.setVisibility(View.VISIBLE);
		
						    // display 'current song' popup window
							displayCurrentSong();
						} catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (sdNowPlayingList onDrawerOpened)", e.getMessage(), e); }
					}
				});
		    	
				// set up handler for slide drawer 'close' action
				m_sdNowPlaying.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {
				    public void onDrawerClosed() {
				    	try {
					    	ImageView ivArrow = (ImageView)findViewById(R.id.imgNowPlayingListArrow);
							ivArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_triangle_up_white));
					    	
				    		// The polling runnable also calls this after a drag, so a single close
				    		// can reach nowPlayingSliderHidden twice.
				    		nowPlayingSliderHidden();
				    	} catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (sdNowPlaying onDrawerClosed)", e.getMessage(), e); }
				    }
				});
	    	}
	    	
	    	// recursively checks to see when main menu has completely disappeared
			final Handler mainMenuHiddenCheckHandler = new Handler();
			final Runnable mainMenuHiddenCheckRunner = new Runnable() {
				public void run() {
					// Same polling scheme as the now-playing runnable, but without a null check,
					// because the main menu drawer is required.
					if (!m_sdMainMenu.isMoving() && !m_sdMainMenu.isOpened()) {
						mainMenuSliderHidden();
					} else if (!m_sdMainMenu.isOpened()) {
						mainMenuHiddenCheckHandler.postDelayed(this, 100);
					}
				}
			};
	    	
	    	// set up handler for sliding drawer 'start sliding' action
			m_sdMainMenu.setOnDrawerScrollListener(new MultiDirectionSlidingDrawer.OnDrawerScrollListener() {
                // Besides flipping the arrow, starting to slide the main menu hides and closes the
                // now-playing and quick menu drawers, so only one drawer is shown at a time.
                public void onScrollStarted() {
                	try {
                		// swap the arrow graphic to match the drawer's direction
                		ImageView ivArrow = (ImageView)findViewById(R.id.imgMainMenuArrow);
                		if (!m_sdMainMenu.isOpened()) {
                        	ivArrow.setImageResource(R.drawable.ic_menu_triangle_left_white);
                        } else {
                        	Drawable drawable = getResources().getDrawable(R.drawable.ic_menu_triangle_right_white);
                            ivArrow.setImageDrawable(drawable);
                        }

						if (m_sdNowPlaying != null) {
							m_sdNowPlaying.setVisibility(View.INVISIBLE); // ensure now playing list slider is hidden
							m_sdNowPlaying.close();
						}
						
						m_sdQuickMenu.setVisibility(View.INVISIBLE); // ensure quick menu slider is hidden
						m_sdQuickMenu.close();
                	} catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (sdMainMenu onScrollStarted)", e.getMessage(), e); }
                }
                
                public void onScrollEnded() {
                    mainMenuHiddenCheckHandler.postDelayed(mainMenuHiddenCheckRunner, 100);
                }
            });
	    	
			// set up handler for 'open' action
			m_sdMainMenu.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {
				public void onDrawerOpened() {
					try {
		                ImageView ivArrow = (ImageView)findViewById(R.id.imgMainMenuArrow);
		                if (ivArrow != null) ivArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_triangle_right_white));
	            		m_rlSliderOverlay.setBackgroundColor(Color.argb(136, 0, 0, 0));
			    		m_rlSliderOverlay.setVisibility(View.VISIBLE);
			    		// The scrubber stays disabled while the main menu is open and is
			    		// re-enabled in onDrawerClosed.
			    		m_sbScrubber.setEnabled(false);
			    		
			    		m_mainMenuClosed = false;
			    		
			    		// reset the volume control
			    		if (((MusicPlayerRemix)getApplication()).isCasting()) {
	                		// The Cast API reports volume as a fraction from 0.0 to 1.0, which is
	                		// scaled by the slider's max. For example, 0.5 with a max of 100 gives
	                		// a progress of 50.
	                		m_sbVolumeControl.setProgress((int)(Cast.CastApi.getVolume(((MusicPlayerRemix)getApplication()).mApiClient) * m_sbVolumeControl.getMax()));
		                } else {
				    		if (mService != null)
				    			m_sbVolumeControl.setProgress(mService.getVolume());
		                }
			    		
					} catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (sdMainMenu onDrawerOpened)", e.getMessage(), e); }
				}
			});
	    	
			// set up handler for 'close' action
			m_sdMainMenu.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {
			    public void onDrawerClosed() {
			    	try {
				    	ImageView ivArrow = (ImageView)findViewById(R.id.imgMainMenuArrow);
				    	ivArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_triangle_left_white));
			    		m_sbScrubber.setEnabled(true);
			    		
			    		// mainMenuSliderHidden runs here and may run again from the polling
			    		// runnable.
			    		mainMenuSliderHidden();
			    		
			    		// mark the main menu as closed after a 1 sec pause
			    		final Handler sv = new Handler();
			    		// The flag is cleared first and becomes true only when mytimer fires 1000
			    		// ms later, so m_mainMenuClosed reads false during the first second after
			    		// a close.
			    		m_mainMenuClosed = false;
			    		final Runnable mytimer = new Runnable() {
							public void run() {
			    		        m_mainMenuClosed = true;
				    		}
			    		};
			    		sv.postDelayed(mytimer, 1000);
			    	} catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (sdMainMenu onDrawerClosed)", e.getMessage(), e); }
			    }
			});
	    	
	    	// recursively checks to see when quick menu has completely disappeared
			final Handler quickMenuHiddenCheckHandler = new Handler();
			final Runnable quickMenuHiddenCheckRunner = new Runnable() {
				public void run() {
					// Quick menu polling, the same as for the main menu: repost while moving and
					// not open, report once closed and still.
					if (!m_sdQuickMenu.isMoving() && !m_sdQuickMenu.isOpened()) {
						quickMenuSliderHidden();
					} else if (!m_sdQuickMenu.isOpened()) {
						quickMenuHiddenCheckHandler.postDelayed(this, 100);
					}
				}
			};
	    	
	    	// set up handler for sliding drawer 'start sliding' action
			m_sdQuickMenu.setOnDrawerScrollListener(new MultiDirectionSlidingDrawer.OnDrawerScrollListener() {
                // Starting to slide the quick menu hides and closes the now-playing drawer and the
                // main menu in the same way.
                public void onScrollStarted() {
                	try {
                		// swap the arrow graphic to match the drawer's direction
                		ImageView ivArrow = (ImageView)findViewById(R.id.imgQuickMenuArrow);
                		if (!m_sdQuickMenu.isOpened()) {
                        	ivArrow.setImageResource(R.drawable.ic_menu_triangle_right_white);
                        } else {
                        	Drawable drawable = getResources().getDrawable(R.drawable.ic_menu_triangle_left_white);
                            ivArrow.setImageDrawable(drawable);
                        }
                        
						if (m_sdNowPlaying != null) {
							m_sdNowPlaying.setVisibility(View.INVISIBLE); // ensure now playing list slider is hidden
							m_sdNowPlaying.close();
						}
						
						m_sdMainMenu.setVisibility(View.INVISIBLE); // ensure main menu slider is hidden
						m_sdMainMenu.close();
                	} catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (sdQuickMenuCompat onScrollStarted)", e.getMessage(), e); }
                }
                
                public void onScrollEnded() {
                    quickMenuHiddenCheckHandler.postDelayed(quickMenuHiddenCheckRunner, 100);
                }
            });
	    	
			// set up handler for 'open' action
			m_sdQuickMenu.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {
				public void onDrawerOpened() {
					try {
		                ImageView ivArrow = (ImageView)findViewById(R.id.imgQuickMenuArrow);
		                if (ivArrow != null) ivArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_triangle_left_white));
	            		m_rlSliderOverlay.setBackgroundColor(Color.argb(136, 0, 0, 0));
			    		m_rlSliderOverlay.setVisibility(View.VISIBLE);
			    		// Disabled in the same way as for the main menu, and re-enabled in
			    		// onDrawerClosed.
			    		m_sbScrubber.setEnabled(false);
			    		
			    		m_quickMenuClosed = false;
	 	    		} catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (sdQuickMenuCompat onDrawerOpened)", e.getMessage(), e); }
				}
			});
	    	
			// set up handler for 'close' action
			m_sdQuickMenu.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {
			    public void onDrawerClosed() {
			    	try {
				    	ImageView ivArrow = (ImageView)findViewById(R.id.imgQuickMenuArrow);
				    	ivArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_triangle_right_white));
			    		// The scrubber is enabled again and the quick-menu hidden handler runs
			    		// before the one-second flag timer starts.
			    		m_sbScrubber.setEnabled(true);
			    		
			    		quickMenuSliderHidden();
			    		m_quickMenuClosed = false;
			    		
			    		// mark the quick menu as closed after a 1 sec pause
			    		final Handler sv = new Handler();
			    		// As with the main menu, m_quickMenuClosed stays false for 1000 ms after
			    		// the close and then becomes true through the runnable posted below.
			    		m_quickMenuClosed = false;
			    		final Runnable mytimer = new Runnable() {
							public void run() {
			    		        m_quickMenuClosed = true;
				    		}
			    		};
			    		sv.postDelayed(mytimer, 1000);
		    		} catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (sdQuickMenuCompat onDrawerClosed)", e.getMessage(), e); }
				}
			});
			
			if (m_imgAlbumArt != null) {
				// need to know width/height of m_imgAlbumArt ImageView BEFORE a bitmap is loaded into it
				// in order to resize it properly, so using ViewTreeObserver to capture the width and height
				ViewTreeObserver vto = m_imgAlbumArt.getViewTreeObserver();
				// The pre-draw callback runs just before a frame is drawn, when the view's
				// measured size is known. It runs on each frame until it removes itself at the end
				// of the body.
				vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() { 
					@Override
					public boolean onPreDraw() { 
						try {
				            boolean deviceInLandscape = getUtilitiesRef().isDeviceInLandscape();
							boolean isTablet = Utilities.isTablet(m_currentContext);
							boolean isLargeTablet = Utilities.isLargeTablet(m_currentContext);
							
							if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + ".m_imgAlbumArt.OnPreDrawListener", "OLD m_imgAlbumArt width = " + m_imgAlbumArt.getWidth());
							if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + ".m_imgAlbumArt.OnPreDrawListener", "OLD m_imgAlbumArt height = " + m_imgAlbumArt.getHeight());
							
							if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + ".m_imgAlbumArt.OnPreDrawListener", "isTablet = " + isTablet);
							if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + ".m_imgAlbumArt.OnPreDrawListener", "isLargeTablet = " + isLargeTablet);
							if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + ".m_imgAlbumArt.OnPreDrawListener", "deviceInLandscape = " + deviceInLandscape);
							
							// resize m_imgAlbumArt to make sure that it is not too big for the existing layout,
							// keeping it square (height = width)
							int newWidthHeight;
							// For MainActivity, a large tablet in landscape gets MATCH_PARENT (-1)
							// for both sides, any other large tablet or landscape phone takes the
							// current height, and a portrait phone takes the current width. Other
							// activities always take the height. For example, a 1080×1300 portrait
							// phone view becomes a 1080-px square.
							if (m_currentContext.getClass() == MainActivity.class) {
								if (isLargeTablet && deviceInLandscape) {
									newWidthHeight = RelativeLayout.LayoutParams.MATCH_PARENT;
								} else {
									if (isLargeTablet || deviceInLandscape)
										newWidthHeight = m_imgAlbumArt.getHeight();
									else
										newWidthHeight = m_imgAlbumArt.getWidth();
								}
							} else {
								newWidthHeight = m_imgAlbumArt.getHeight();
							}
							
							if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + ".m_imgAlbumArt.OnPreDrawListener", "newWidthHeight = " + newWidthHeight);
							
							// save old layout params rules (so that the correctly sized new layout params indeed get uniformly replaced)
							int[] oldLayoutParamRules = ((RelativeLayout.LayoutParams)m_imgAlbumArt.getLayoutParams()).getRules();
							
							// The WRAP_CONTENT values are overwritten just below by the square
							// size.
							RelativeLayout.LayoutParams rsllpImgAlbumArt = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							rsllpImgAlbumArt.width = newWidthHeight;
							rsllpImgAlbumArt.height = newWidthHeight;
							
							// copy the existing layout rules to the new layout params
							rsllpImgAlbumArt.addRule(RelativeLayout.RIGHT_OF, oldLayoutParamRules[RelativeLayout.RIGHT_OF]);
							rsllpImgAlbumArt.addRule(RelativeLayout.LEFT_OF, oldLayoutParamRules[RelativeLayout.LEFT_OF]);
							rsllpImgAlbumArt.addRule(RelativeLayout.BELOW, oldLayoutParamRules[RelativeLayout.BELOW]);
							rsllpImgAlbumArt.addRule(RelativeLayout.ABOVE, oldLayoutParamRules[RelativeLayout.ABOVE]);
							rsllpImgAlbumArt.addRule(RelativeLayout.CENTER_IN_PARENT, oldLayoutParamRules[RelativeLayout.CENTER_IN_PARENT]);
							
							float ratioOffset = 1;
							// scale the vertical margins by the screen ratio on portrait phones below API 19
							if (!isLargeTablet && !deviceInLandscape && Build.VERSION.SDK_INT < 19) ratioOffset = m_utilities.screenHeightToWidthRatio();
							if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + ".m_imgAlbumArt.OnPreDrawListener", "m_utilities.convertDpToPixel(5) = " + m_utilities.convertDpToPixel(5));
							if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + ".m_imgAlbumArt.OnPreDrawListener", "ratioOffset = " + ratioOffset);
							
							rsllpImgAlbumArt.setMargins(m_utilities.convertDpToPixel(5),
									(int)(m_utilities.convertDpToPixel(5) * ratioOffset + 0.5f),
									m_utilities.convertDpToPixel(5),
									(int)(m_utilities.convertDpToPixel(5) * ratioOffset + 0.5f));
							
							// New layout params only take effect on the next layout pass, so the
							// "NEW" sizes logged just below still show the pre-layout values.
							m_imgAlbumArt.setLayoutParams(rsllpImgAlbumArt);
							
							if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + ".m_imgAlbumArt.OnPreDrawListener", "NEW m_imgAlbumArt width = " + m_imgAlbumArt.getWidth());
							if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + ".m_imgAlbumArt.OnPreDrawListener", "NEW m_imgAlbumArt height = " + m_imgAlbumArt.getHeight());
							
							// in portrait, fit the now playing popup layout to the border left beside the album art
							if (!deviceInLandscape) {
								// In portrait, newWidthHeight is always a pixel size, because
								// MATCH_PARENT is chosen only in landscape. For a 1080-px screen
								// and 900-px art, each side border is (1080 - 900) / 2 = 90 px.
								adjustNPPopupLayout(false, (int)((m_utilities.getScreenWidth() - newWidthHeight) / 2));
							} else {
								if (m_currentContext.getClass() != MainActivity.class) {
									// In landscape on an activity other than MainActivity, the
									// music controls are made as wide as the art and pinned left,
									// and the left border layout is hidden.
									RelativeLayout rlNPMusicControls = (RelativeLayout)((Activity)m_currentContext).findViewById(R.id.rlNPMusicControls);
									RelativeLayout.LayoutParams rsllpNPMusicControls = new RelativeLayout.LayoutParams(newWidthHeight, RelativeLayout.LayoutParams.MATCH_PARENT);
									rsllpNPMusicControls.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
									rlNPMusicControls.setLayoutParams(rsllpNPMusicControls);
									
									RelativeLayout rlNowPlayingLeftBorder = (RelativeLayout)((Activity)m_currentContext).findViewById(R.id.rlNowPlayingLeftBorder);
									rlNowPlayingLeftBorder.setVisibility(RelativeLayout.GONE);
								} else {
									// option menu layout and its layout params, used for both large tablets and tablets
									LinearLayout llOptionMenu1 = (LinearLayout)findViewById(R.id.llOptionMenu1);
									RelativeLayout.LayoutParams rllpOptionMenu = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
									
									// The option menu gets the art's current width and a fixed
									// height, 68 dp on large tablets and 58 dp on other tablets. A
									// phone in landscape in MainActivity reaches neither branch
									// and keeps its option menu unchanged.
									if (isLargeTablet) {

										rllpOptionMenu.width = m_imgAlbumArt.getWidth(); // make sure optionmenu has an initial width
										rllpOptionMenu.height = Utilities.convertDpToPixelStatic(m_currentContext, 68);
										
										rllpOptionMenu.addRule(RelativeLayout.RIGHT_OF, R.id.rlCommandBar);
										rllpOptionMenu.addRule(RelativeLayout.BELOW, R.id.rlNowPlayingHeader);
										
										llOptionMenu1.setLayoutParams(rllpOptionMenu);
										
										LinearLayout llOptionMenu2 = (LinearLayout)findViewById(R.id.llOptionMenu2);
										if (llOptionMenu2 != null) {
											RelativeLayout.LayoutParams rllpMenuButton = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
											// Integer division splits the height for two stacked
											// buttons. If 68 dp converts to 204 px, each button is
											// 102 px tall.
											rllpMenuButton.height = rllpOptionMenu.height / 2; // make sure there's room in Option Menu layout for both buttons
											// -1 is RelativeLayout.TRUE, so these add
											// centre-horizontal and align-top as plain boolean
											// rules.
											rllpMenuButton.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
											rllpMenuButton.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
											
											// resize 'Eq' preset options icons to match Now Playing Options Menu
											ImageView imgPresetOption = (ImageView)findViewById(R.id.imgPresetOption);
											RelativeLayout.LayoutParams rllpImageIcon = (RelativeLayout.LayoutParams)imgPresetOption.getLayoutParams();
											// The width comes from the icon's existing params,
											// while the height and alignment come from
											// rllpMenuButton.
											rllpMenuButton.width = rllpImageIcon.width;
											imgPresetOption.setLayoutParams(rllpMenuButton);
											
											imgPresetOption = (ImageView)findViewById(R.id.imgPresetOption1);
											rllpImageIcon = (RelativeLayout.LayoutParams)imgPresetOption.getLayoutParams();
											rllpMenuButton.width = rllpImageIcon.width;
											imgPresetOption.setLayoutParams(rllpMenuButton);
											
											imgPresetOption = (ImageView)findViewById(R.id.imgPresetOption2);
											rllpImageIcon = (RelativeLayout.LayoutParams)imgPresetOption.getLayoutParams();
											rllpMenuButton.width = rllpImageIcon.width;
											imgPresetOption.setLayoutParams(rllpMenuButton);
										}
								    } else if (isTablet) {
								    	// Tablet branch: the same layout as the large-tablet
								    	// branch, with a 58 dp option menu height.
								    	rllpOptionMenu.width = m_imgAlbumArt.getWidth(); // make sure optionmenu has an initial width
								    	rllpOptionMenu.height = Utilities.convertDpToPixelStatic(m_currentContext, 58);
								    	
								    	rllpOptionMenu.addRule(RelativeLayout.RIGHT_OF, R.id.rlCommandBar);
								    	rllpOptionMenu.addRule(RelativeLayout.BELOW, R.id.rlNowPlayingHeader);
										
										llOptionMenu1.setLayoutParams(rllpOptionMenu);
										
										LinearLayout llOptionMenu2 = (LinearLayout)findViewById(R.id.llOptionMenu2);
										if (llOptionMenu2 != null) {
											RelativeLayout.LayoutParams rllpMenuButton = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
											rllpMenuButton.height = rllpOptionMenu.height / 2; // make sure there's room in Option Menu layout for both buttons
											rllpMenuButton.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
											rllpMenuButton.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
											
											// resize 'Eq' preset options icons to match Now Playing Options Menu
											ImageView imgPresetOption = (ImageView)findViewById(R.id.imgPresetOption);
											RelativeLayout.LayoutParams rllpImageIcon = (RelativeLayout.LayoutParams)imgPresetOption.getLayoutParams();
											rllpMenuButton.width = rllpImageIcon.width;
											imgPresetOption.setLayoutParams(rllpMenuButton);
											
											imgPresetOption = (ImageView)findViewById(R.id.imgPresetOption1);
											rllpImageIcon = (RelativeLayout.LayoutParams)imgPresetOption.getLayoutParams();
											rllpMenuButton.width = rllpImageIcon.width;
											imgPresetOption.setLayoutParams(rllpMenuButton);
											
											imgPresetOption = (ImageView)findViewById(R.id.imgPresetOption2);
											rllpImageIcon = (RelativeLayout.LayoutParams)imgPresetOption.getLayoutParams();
											rllpMenuButton.width = rllpImageIcon.width;
											imgPresetOption.setLayoutParams(rllpMenuButton);
										}
								    }
								}
							}
							
							// remove the listener so that this code only runs once
		    				ViewTreeObserver vto = m_imgAlbumArt.getViewTreeObserver();
		    				// This line is reached only when the body above completes. After an
		    				// exception, the listener stays registered and the resizing is tried
		    				// again before the next draw.
		    				vto.removeOnPreDrawListener(this);
			    		} catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (imgAlbumArt onPreDraw)", e.getMessage(), e); }
						
						// Returning true lets the current frame draw, whereas false would cancel
						// it.
						return true;
					}
				});
			}
			
			// ensure song title is scrolling
			m_tvSongName.setSelected(true);
			
		} catch (Exception ex) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " completeActivityCreation", ex.getMessage(), ex); }
	}
	

/*
 * Base activity for playback screens: it keeps a connection to the media service while visible,
 * mirrors hardware volume keys onto a Cast device when casting, and clears views and background
 * work on exit. The `paused` flag ties the lifecycle together: onPause sets it and unbinds, and
 * the next onStart or onResume binds again through bindToMediaService. The media route callback is
 * added in onResume and removed in onPause, so route scanning runs only while the screen is in
 * front. Position, list gestures, track info and aesthetics are refreshed on every resume from
 * values held by the application object.
 */

    /**
     * Resizes the left and right border strips of the now-playing popup to nBorderWidth and full
     * height. It does nothing when the current context is a MainActivity. With the list showing,
     * the strips sit above the button bar. Otherwise they sit above the popup bottom.
     */
    private void adjustNPPopupLayout(boolean bListDisplaying, int nBorderWidth) {
        if (m_currentContext.getClass() != MainActivity.class) {
            RelativeLayout.LayoutParams npLayoutParams;
            RelativeLayout rlNowPlayingLeftBorder;
            RelativeLayout rlNowPlayingRightBorder;

            if (bListDisplaying) {
                rlNowPlayingLeftBorder = (RelativeLayout) findViewById(R.id.rlNowPlayingLeftBorder);
                rlNowPlayingRightBorder = (RelativeLayout) findViewById(R.id.rlNowPlayingRightBorder);
                if (m_INFO)
                    Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + ".adjustNPPopupLayout listDisplaying = true", "newBorderWidth = " + nBorderWidth);
                // A fresh LayoutParams is built for each border because the two strips need
                // different alignment rules; sharing one object would give both the last rule set.
                npLayoutParams = new RelativeLayout.LayoutParams(nBorderWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
                npLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
                npLayoutParams.addRule(RelativeLayout.ABOVE, R.id.llNowPlayingButtonBar);
                rlNowPlayingLeftBorder.setLayoutParams(npLayoutParams);
                npLayoutParams = new RelativeLayout.LayoutParams(nBorderWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
                npLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
                npLayoutParams.addRule(RelativeLayout.ABOVE, R.id.llNowPlayingButtonBar);
                rlNowPlayingRightBorder.setLayoutParams(npLayoutParams);
            } else {
                rlNowPlayingLeftBorder = (RelativeLayout) findViewById(R.id.rlNowPlayingLeftBorder);
                rlNowPlayingRightBorder = (RelativeLayout) findViewById(R.id.rlNowPlayingRightBorder);
                if (m_INFO)
                    Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + ".adjustNPPopupLayout listDisplaying = false", "newBorderWidth = " + nBorderWidth);
                npLayoutParams = new RelativeLayout.LayoutParams(nBorderWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
                npLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
                npLayoutParams.addRule(RelativeLayout.ABOVE, R.id.llNowPlayingPopupBottom);
                rlNowPlayingLeftBorder.setLayoutParams(npLayoutParams);
                npLayoutParams = new RelativeLayout.LayoutParams(nBorderWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
                npLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
                npLayoutParams.addRule(RelativeLayout.ABOVE, R.id.llNowPlayingPopupBottom);
                rlNowPlayingRightBorder.setLayoutParams(npLayoutParams);
            }
        }
    }

    /**
     * Steps the Cast device volume when casting and the key is pressed down. Returning true
     * consumes the key, so the phone's own volume does not change as well. In every other case the
     * event falls through to the default dispatch at the end.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        try {
            // Only ACTION_DOWN is handled; the matching ACTION_UP goes straight to super.
            if (event.getAction() == KeyEvent.ACTION_DOWN)
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_VOLUME_UP: {
                        if (((MusicPlayerRemix) getApplication()).isCasting()) {
                            // The volume is read from the Cast API at each press rather than from
                            // the seek bar, so changes made on other devices are picked up.
                            double currentVolume = Cast.CastApi.getVolume(((MusicPlayerRemix) getApplication()).mApiClient);
                            // At full volume there is nothing to raise, so the key is not consumed
                            // and takes its default handling.
                            if (currentVolume < 1.0) {
                                try {
                                    // Each press adds one fifteenth of the range, capped at 1.0.
                                    // Example: 0.5 becomes about 0.567, and with a seek bar max of
                                    // 100 the progress is set to 56. At 0.98 the result is
                                    // min(1.047, 1.0) = 1.0.
                                    double targetVolume = Math.min(currentVolume + 0.06666666666666667, 1.0);
                                    m_settingCastVolume = true;
                                    Cast.CastApi.setVolume(((MusicPlayerRemix) getApplication()).mApiClient, targetVolume);
                                    // The seek bar is moved from the target value here instead of
                                    // waiting for the device to report back.
                                    m_sbVolumeControl.setProgress((int) (targetVolume * m_sbVolumeControl.getMax()));
                                    return true;
                                } catch (Exception e) {
                                    if (m_ERROR)
                                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " dispatchKeyEvent - unable to increment casting volume", e.getMessage(), e);
                                }
                            }
                        } else {
                            // mService is null after onPause, so this check skips the sync when
                            // the activity is unbound. The key still reaches the default handling
                            // after the break.
                            if (mService != null) {
                                m_sbVolumeControl.setProgress(mService.getVolume());
                            }
                        }
                        break;
                    }
                    case KeyEvent.KEYCODE_VOLUME_DOWN: {
                        if (((MusicPlayerRemix) getApplication()).isCasting()) {
                            double currentVolume = Cast.CastApi.getVolume(((MusicPlayerRemix) getApplication()).mApiClient);
                            // At zero volume the key is not consumed, mirroring the upper bound
                            // check for volume up.
                            if (currentVolume > 0.0) {
                                try {
                                    // Lowers by one fifteenth, floored at 0.0. Example: from 0.05
                                    // the result is max(-0.017, 0.0) = 0.0.
                                    double targetVolume = Math.max(currentVolume - 0.06666666666666667, 0.0);
                                    m_settingCastVolume = true;
                                    Cast.CastApi.setVolume(((MusicPlayerRemix) getApplication()).mApiClient, targetVolume);
                                    m_sbVolumeControl.setProgress((int) (targetVolume * m_sbVolumeControl.getMax()));
                                    return true;
                                } catch (Exception e) {
                                    if (m_ERROR)
                                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " dispatchKeyEvent - unable to decrement casting volume", e.getMessage(), e);
                                }
                            }
                        } else {
                            if (mService != null) {
                                m_sbVolumeControl.setProgress(mService.getVolume());
                            }
                        }
                        break;
                    }
                }
        } catch (Exception e) {
            // Any failure, including a cast from getApplication, is logged, and the key still goes
            // to default handling.
            if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " dispatchKeyEvent", e.getMessage(), e);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Every context menu registered in this activity shows the same aesthetic options, whichever
     * view was long-pressed.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + ".onCreateContextMenu", "beginning");
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.aesthetic_options, menu);
        menu.setHeaderTitle("Aesthetic Options");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // setSelectedAestheticMenuItem decides whether it handled the item; unhandled items go to
        // the framework.
        if (setSelectedAestheticMenuItem(item)) {
            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onStop() {
        try {
            if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onStop", "onStop");
        } catch (Exception e) {
            if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onStop", e.getMessage(), e);
        }
        super.onStop();
    }

    /**
     * Binds to the media service only when `paused` is true. The flag is reset first, so repeated
     * calls before the next onPause do not bind twice. Clearing m_statusListenerIntent marks the
     * status receiver as not registered, which keeps onPause from unregistering it.
     */
    private void bindToMediaService() {
        try {
            if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " bindToMediaService", "bindToMediaService");
            if (paused) {
                paused = false;
                m_statusListenerIntent = null;
                mToken = MusicUtils.bindToService(this, osc);
                // A null token means binding failed; message 2 asks the handler to deal with it.
                if (mToken == null) {
                    // something went wrong
                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " bindToMediaService", "bindToService token is null - quitting");
                    mHandler.sendEmptyMessage(2);
                }
            }
        } catch (Exception e) {
            if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " bindToMediaService", e.getMessage(), e);
        }
    }

    /**
     * super.onStart runs inside the try, so its exceptions are logged rather than propagated.
     */
    @Override
    public void onStart() {
        try {
            super.onStart();
            if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onStart", "onStart");
            bindToMediaService();
            // Album art is restored only when this screen has an album art view and the
            // application already holds a bitmap; otherwise the view is left as it is.
            if (m_imgAlbumArt != null) {
                if (((MusicPlayerRemix) getApplication()).getCurrentAlbumArt() != null) {
                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + ".onStart", "getCurrentAlbumArt is NOT NULL");
                    m_imgAlbumArt.setImageBitmap(((MusicPlayerRemix) getApplication()).getCurrentAlbumArt());
                } else {
                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + ".onStart", "getCurrentAlbumArt is NULL");
                }
            }
        } catch (Exception e) {
            if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onStart", e.getMessage(), e);
        }
    }

    /**
     * Replaces the stored intent so that getIntent in the following onResume reads the action of
     * the newest launch.
     */
    @Override
    public void onNewIntent(Intent intent) {
        if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onNewIntent", "onNewIntent");
        setIntent(intent);
    }

    /**
     * Teardown mirrors onResume. It dismisses dialogs, stops route discovery, marks the activity
     * paused, drops pending refresh messages, unregisters the status receiver, hands the position
     * to the main activity and then unbinds. All steps share one outer try, so a failure in one
     * skips the rest.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onPause", "onPause");
            try {
                if (m_castDisableDialog != null) {
                    m_castDisableDialog.cancel();
                    m_castDisableDialog = null;
                }
            } catch (Exception e) {
                if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in " + m_currentContext.getClass().getSimpleName() + " onPause closing m_castDisableDialog", e.getMessage());
            }

            // Pairs with addCallback in onResume, so active route scanning stops while the screen
            // is hidden.
            if (mMediaRouter != null) {
                mMediaRouter.removeCallback(mMediaRouterCallback);
            }
            m_searchRequested = false;
            if (m_albumartsDialog != null) {
                m_albumartsDialog.dismiss();
                m_albumartsDialog = null;
            }
            // Setting paused here lets the next onStart or onResume rebind the service.
            paused = true;
            mHandler.removeMessages(1);
            try {
                if (mStatusListener != null) {
                    // m_statusListenerIntent marks the receiver as registered. Unregistering a
                    // receiver that is not registered throws IllegalArgumentException, which is
                    // caught just below.
                    if (m_statusListenerIntent != null) {
                        unregisterReceiver(mStatusListener);
                        m_statusListenerIntent = null;
                    }
                }
            }
            catch (IllegalArgumentException e) {
                if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onPause while unregistering receiver", e.getMessage(), e);
            }

            MainActivity mainActivity = ((MusicPlayerRemix) getApplication()).getMainActivity();
            if (mainActivity != null) {
                if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onPause", "updating main activity current pos");
                // Passes the latest position to the main activity before the service connection is
                // dropped.
                mainActivity.refreshCurrentPos();
            } else {
                if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onPause", "main activity is NULL");
            }
            MusicUtils.unbindFromService(mToken);
            // Clearing the field makes the volume key handler skip the service while unbound.
            mService = null;
        }
        catch (Exception e) {
            if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onPause", e.getMessage(), e);
        }
    }

    /**
     * Rebuilds screen state on every return to the foreground. Every step shares one try, so an
     * exception in an early step, such as the casting setup, skips the later refreshes.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            String intentAction = null;
            Intent intent = getIntent();
            if (intent != null) {
                intentAction = intent.getAction();
            }
            boolean bAlreadyDisplayingInfo;

            if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onResume", "onResume");

            // Casting counts as enabled when the preference has never been written.
            boolean castingEnabled = ((MusicPlayerRemix) getApplication()).m_prefs.getBoolean("castingEnabled", true);
            if (castingEnabled) {
                // Route scanning starts only when the router, the selector and the application's
                // remote player all exist. If any is missing, the code logs which one and calls
                // checkPlayServices instead.
                if (mMediaRouter != null && mMediaRouteSelector != null && ((MusicPlayerRemix) getApplication()).mRemoteMediaPlayer != null) {
                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onResume", "adding mMediaRouter callback");
                    mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback, MediaRouter.CALLBACK_FLAG_PERFORM_ACTIVE_SCAN);
                } else {
                    try {
                        if (mMediaRouter == null) {
                            if (m_INFO)
                                Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onResume", "mMediaRouter is NULL - calling checkPlayServices");
                        }
                        if (mMediaRouteSelector == null) {
                            if (m_INFO)
                                Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onResume", "mMediaRouteSelector is NULL - calling checkPlayServices");
                        }
                        if (((MusicPlayerRemix) getApplication()).mRemoteMediaPlayer == null) {
                            if (m_INFO)
                                Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onResume", "mRemoteMediaPlayer is NULL - calling checkPlayServices");
                        }
                        checkPlayServices();
                    } catch (Exception e) {
                        if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + ".onResume", "Error while checking Google Play Services - " + e.getMessage(), e);
                    }
                }
            } else {
                // checkPlayServices is called here as well when casting is turned off.
                checkPlayServices();
            }

            // Binds here as well as in onStart. Only the first call after onPause takes effect,
            // because it resets `paused`.
            bindToMediaService();
            customizeAesthetics(false, false);

            bAlreadyDisplayingInfo = ((MusicPlayerRemix) this.getApplicationContext()).getPlaylistMultiAddInfoDisplayed();
            // Restores whether the playlist multi-add info was showing, as recorded on the
            // application object.
            togglePlaylistMultiAdd(bAlreadyDisplayingInfo);

            if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onResume", "onResume intentAction = " + intentAction);

            boolean bDisplayingControls = ((MusicPlayerRemix) getApplication()).m_prefs.getBoolean("displayingFineTunedControls", false);
            // INVISIBLE, not GONE, is used when hidden, so the controls keep their layout space.
            if (bDisplayingControls)
                this.m_llFineTunedControls.setVisibility(View.VISIBLE);
            else
                this.m_llFineTunedControls.setVisibility(View.INVISIBLE);

            refreshCurrentPos();
            refreshListGestures();
            // Null arguments ask for a track info refresh with no explicit values.
            updateTrackInfo(null, null, null);

            setPauseButtonImage();
        }
        catch (Exception e) {
            if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onResume", e.getMessage(), e);
        }
    }

    /**
     * Releases what could outlive the activity: the Cast and YouTube dialogs, the two pending
     * tasks and the drawable callbacks in the view tree. Each dialog is closed in its own try, so
     * a failure there still lets the tasks be cancelled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onDestroy", "onDestroy");

            try {
                if (m_castDisableDialog != null) {
                    m_castDisableDialog.cancel();
                    m_castDisableDialog = null;
                }
            } catch (Exception e) {
                if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in " + m_currentContext.getClass().getSimpleName() + " onDestroy closing m_castDisableDialog", e.getMessage());
            }

            try {
                if (m_youTubePlayerDialog != null) {
                    // The fragment may hold no dialog, so the dialog is cancelled only when one
                    // exists; the reference is cleared either way.
                    if (m_youTubePlayerDialog.getDialog() != null)
                        m_youTubePlayerDialog.getDialog().cancel();
                    m_youTubePlayerDialog = null;
                }
            } catch (Exception e) {
                if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in " + m_currentContext.getClass().getSimpleName() + " onDestroy closing m_youTubePlayerDialog", e.getMessage());
            }

            if (m_imageSearchTask != null) {
                // cancel(true) asks the task to stop even if it is already running.
                m_imageSearchTask.cancel(true);
                m_imageSearchTask = null;
            }

            if (m_youtubeTask != null) {
                m_youtubeTask.cancel(true);
                m_youtubeTask = null;
            }

            // The container is unbound and the garbage collector asked to run only once; the field
            // is then cleared so a second pass would skip it.
            if (m_rlRemixContainer != null) {
                unbindDrawables(m_rlRemixContainer);
                System.gc();
                Runtime.getRuntime().gc();
                m_rlRemixContainer = null;
            }
        }
        catch (Exception e) {
            if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onDestroy", e.getMessage(), e);
        }
    }

    /**
     * Walks the view tree depth first and clears each background drawable's callback, so drawables
     * no longer refer back to their views. Children are visited before removeAllViews; removing
     * them first would leave nothing to visit. An AdapterView throws on removeAllViews; the catch
     * swallows it and ends the walk for that branch.
     */
    private void unbindDrawables(View view)
    {
        try {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
        } catch (Exception e) {
            // views that cannot be cleaned up are skipped
        }
    }

    /**
     * Reads the position from the application object and redraws once with it. A position of 0 or
     * below is stored but not drawn, so a track that has not started leaves the display untouched.
     */
    public void refreshCurrentPos() {
        try {
            m_lastKnownPos = ((MusicPlayerRemix) getApplication()).getCurrentPos();
            if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " refreshCurrentPos", "m_lastKnownPos = " + m_lastKnownPos);
            if (m_lastKnownPos > 0) {
                refreshNow(m_lastKnownPos, true);  // refresh the display once with the last known position
            }
        }
        catch (Exception e) {
            if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " refreshCurrentPos", e.getMessage(), e);
        }
    }

    /**
     * Applies the swipe-to-remove preference to the now-playing list. The fragment is looked up
     * under the drawer's id first and then the popup id. If neither exists, the null fragment throws
     * and the error is logged.
     */
    public void refreshListGestures() {
        try {
            NowPlayingListFragment nplFragment = (NowPlayingListFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentNowPlaying);
            if (nplFragment == null)
                nplFragment = (NowPlayingListFragment) getSupportFragmentManager().findFragmentById(R.id.frgNowPlayingListPopup);
            // Exact class comparison, so a subclass of DragSortListView would not match and its
            // swipe setting would be left alone.
            if (nplFragment.getListView().getClass() == DragSortListView.class) {
                // Swipe removal is on when the preference was never set.
                Boolean enableNPSwipe = ((MusicPlayerRemix) getApplication()).m_prefs.getBoolean("enableNPSwipe", true);
                if (m_INFO)
                    Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " refreshListGestures", "enableNPSwipe = " + enableNPSwipe);
                // drag-sort-listview 1.0 switches swipe removal on the list's DragSortController
                DragSortController npController = new DragSortController((DragSortListView) nplFragment.getListView(), R.id.imgDragHandle, DragSortController.ON_DOWN, DragSortController.FLING_REMOVE);
                npController.setRemoveEnabled(enableNPSwipe);
                ((DragSortListView) nplFragment.getListView()).setFloatViewManager(npController);
                nplFragment.getListView().setOnTouchListener(npController);
            }
        } catch (Exception e) {
            if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " refreshListGestures", e.getMessage(), e);
        }
    }


/*
 * Sets up the look of each screen built on this abstract activity, and its Chromecast support,
 * from preferences held in the shared MusicPlayerRemix application object. customizeAesthetics
 * picks one of three backgrounds: one matched to album art, the system wallpaper theme, or an app
 * wallpaper taken from a shared image, a saved URI or a default drawable. It then applies a
 * background color unless album art matching is on. checkPlayServices reads castingEnabled and
 * Play Services status, then either asks the user about disabling casting or wires the cast button
 * and one app-wide RemoteMediaPlayer. When activityCreation is true, customizeAesthetics calls
 * setContentView, so it must run before checkPlayServices looks up the cast button with
 * findViewById.
 */

    /**
     * Applies the theme, layout and background for this screen. activityCreation sets the theme
     * and content view; recreateWallpaper forces the cached app wallpaper to be rebuilt. Any
     * exception is logged and ignored, so the look may be only partly applied.
     */
    private void customizeAesthetics(boolean activityCreation, boolean recreateWallpaper) {
        try {
            if(m_INFO)
                Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " customizeAesthetics", "recreateWallpaper = " + recreateWallpaper);
    
            Uri wallpaperUri = null;

            // The default is true, so with no saved preferences the album art branch wins over
            // both wallpaper options.
            boolean matchAlbumArtColor = ((MusicPlayerRemix) getApplication()).m_prefs
                    .getBoolean("matchAlbumArtColor", true);

            boolean useSysWallpaper = ((MusicPlayerRemix) getApplication()).m_prefs
                    .getBoolean("useSysWallpaper", false);

            // forceRecreateWallpaper is a one-shot preference: whichever pass reads it as true
            // uses it, and it is then cleared for later passes.
            boolean forceRecreateWallpaper =  ((MusicPlayerRemix) getApplication()).m_prefs
                    .getBoolean("forceRecreateWallpaper", false);

            boolean displayWallpaperMsg = false;
            
            if(m_INFO)
                Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " customizeAesthetics", "saved forceRecreateWallpaper = " + forceRecreateWallpaper);
    
            // always force recreating of wallpaper if caller requested it
            if (forceRecreateWallpaper) {
                // reset the saved version of the forced recreate wallpaper so
                // that we don't force the next caller (besides this one)
                SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
                // The saved flag is reset, but the local value stays true for this pass. apply
                // writes the change in the background. If the saved flag is false, the
                // recreateWallpaper argument can still turn on forcing, but only locally.
                editor.putBoolean("forceRecreateWallpaper", false);
                editor.apply();
            } else if (recreateWallpaper)
                forceRecreateWallpaper = true;

            if(m_INFO)
                Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " customizeAesthetics", "useSysWallpaper = " + useSysWallpaper);
    
            // When there is no saved value, the empty default sends the app wallpaper branch to
            // the default drawable.
            String wallpaperUriStr = ((MusicPlayerRemix) getApplication()).m_prefs.getString("wallpaperUri",
                    "");
    
            if(m_INFO)
                Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " customizeAesthetics", "wallpaperUriStr = "
                    + wallpaperUriStr);

            // This inner try keeps a failure while reading a shared image from skipping the theme,
            // layout and background steps below. It also clears the application's cached wallpaper
            // first whenever forcing is on.
            try {
                // if we are forcefully recreating the wallpaper then clear
                // the current app wallpaper cached
                if (forceRecreateWallpaper)
                    ((MusicPlayerRemix) getApplication()).clearAppWallpaper();
    
                // if we were sent an image to be used as wallpaper, use that
                if (m_intentAction == Intent.ACTION_SEND && m_intent != null
                        && m_intent.getType().startsWith("image/")) {
                    // The shared image's URI comes from EXTRA_STREAM. If it is absent, the intent
                    // is kept and nothing changes.
                    wallpaperUri = (Uri) m_intent.getParcelableExtra(Intent.EXTRA_STREAM);

                    if (wallpaperUri != null) {
                        // The stored intent and the activity's own intent are both cleared, so a
                        // later pass or a getIntent call won't apply the same shared image again.
                        m_intent = null;
                        m_intentAction = null;
                        setIntent(new Intent());

                        if (wallpaperUri != null) {
                            // The URI is replaced by the one MusicUtils.getImageDataByPath returns
                            // for the shared URI's path. That path is then used to build the
                            // identifier passed to setWallpaper below.
                            wallpaperUri = MusicUtils.getImageDataByPath(
                                    m_currentContext, wallpaperUri.getPath(), false);
                            if(m_INFO)
                                Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " customizeAesthetics",
                                    "shared wallpaper content path = " + wallpaperUri.getPath());
                            
                            // A shared image overrides the system wallpaper choice for this pass.
                            // It is the only case that asks setWallpaper to show its message.
                            useSysWallpaper = false;
                            displayWallpaperMsg = true;
                        }
                    }
                }
            } catch (Exception e) {
                if(m_ERROR)
                    Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName()
                                             + " customizeAesthetics (wallpaper shared logic)",
                      e.getMessage(), e);
            }

            // The branches do not overlap, and they are checked in this order: album art first,
            // then system wallpaper, then app wallpaper. A user with both matchAlbumArtColor and
            // useSysWallpaper on gets album art.
            if (matchAlbumArtColor) {
                // on first creation set the regular theme and layout, then
                // set the background to match the album art
                if (activityCreation) {
                    // The theme must be set before setContentView; once the views are inflated, a
                    // later setTheme won't change them.
                    setTheme(m_regularTheme);
                    setContentView(m_contentLayoutId);
                }

                // This runs on every pass, not only at creation. lastWallpaperUriStr is not
                // updated in this branch.
                matchBackgroundToAlbumArt();
            } else if (useSysWallpaper) {
                // The system wallpaper theme is applied only at creation. If this activity was
                // built with the regular theme, restartActivity is called to rebuild it under the
                // wallpaper theme.
                if (activityCreation) {
                    m_sysWallpaperSet = true;
                    setTheme(m_useSysWallpaperTheme);
                    setContentView(m_contentLayoutId);
                } else if (!m_sysWallpaperSet)
                    restartActivity();
            } else {
                // App wallpaper branch: it uses the regular theme and draws its own background
                // image.
                if (activityCreation) {
                    setTheme(m_regularTheme);
                    setContentView(m_contentLayoutId);
                }

                // if this is the first time (i.e., onCreate) or if the
                // wallpaper has changed since we last looked, then reset the
                // background image to the currently saved wallpaper
                if (activityCreation
                        || !wallpaperUriStr.equals(lastWallpaperUriStr)) {
                    if (wallpaperUri != null) {
                        setWallpaper(wallpaperUri, null, "content://media"
                                + wallpaperUri.getPath(), displayWallpaperMsg);
                    } else if (!wallpaperUriStr.equals("")) {
                        // Example: the preference holds a URI and a cached bitmap exists, and
                        // forcing is off. The cached bitmap is reused. If forcing is on, or there
                        // is no cache, setWallpaper rebuilds it from the URI.
                        wallpaperUri = Uri.parse(wallpaperUriStr);

                        // Check to make sure that we have a app wallpaper cached and
                        // we haven't been asked to recreate the wallpaper
                        if (((MusicPlayerRemix) getApplication()).getAppWallpaper() == null
                                || forceRecreateWallpaper) {

                            // The rebuild goes through setWallpaper, which gets the URI and the
                            // preference string but shows no message.
                            setWallpaper(wallpaperUri, null, wallpaperUriStr, false);
                        } else {
                            // if we have a cached wallpaper, then use it
                            if(m_INFO)
                                Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " customizeAesthetics",
                                "using cached app wallpaper");
                            // Reusing the application's cached bitmap avoids decoding the image
                            // again on every screen.
                            setAppBackground(((MusicPlayerRemix) getApplication()).getAppWallpaper(), false);
                        }
                    } else {
                        // if we have a cached wallpaper, then use it,
                        // otherwise load the default wallpaper
                        if (((MusicPlayerRemix) getApplication()).getAppWallpaper() == null
                                || forceRecreateWallpaper) {

                            // An android.resource URI string for the default drawable is built
                            // only to serve as the identifier passed to setWallpaper. The drawable
                            // itself is passed directly.
                            Uri path = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                                    getApplicationContext().getPackageName() + "/drawable/default_wallpaper");

                            String imageUriStr = path.toString();
                            try {
                                // OutOfMemoryError is an Error, not an Exception, so the outer
                                // catch blocks would miss it. It is caught here so a failed
                                // default wallpaper leaves the screen running.
                                setWallpaper(null, getResources().getDrawable(R.drawable.default_wallpaper), imageUriStr, false);
                            } catch (OutOfMemoryError e) {
                                // On running out of memory, a garbage collection is requested, the
                                // user is told by toast and a warning is logged. The background is
                                // left as it was.
                                System.gc();
                                Runtime.getRuntime().gc();
                                Toast.makeText(m_currentContext, R.string.style_out_of_memory_setting_default,
                                        Toast.LENGTH_LONG).show();
                                if(m_WARNING)
                                    Log.w("com.velbelor.mprtrial:WARNING in " + m_currentContext.getClass().getSimpleName()
                                            + " customizeAesthetics (setting default wallpaper)", e.getMessage());
                            }
                        } else {
                            if(m_INFO)
                                Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " customizeAesthetics",
                                "using cached default app wallpaper");
                            // With no saved URI but a cached wallpaper and no forcing, the cached
                            // default wallpaper is reused.
                            setAppBackground(((MusicPlayerRemix) getApplication()).getAppWallpaper(), false);
                        }
                    }

                }
                
                // Recording the preference means a later non-creation pass with the same value
                // skips all wallpaper work. Example: "" at creation loads the default; a later
                // pass with "" does nothing.
                lastWallpaperUriStr = wallpaperUriStr;
            }

            // if we are not automatically setting the background color (i.e.,
            // from album art), then set it manually now
            if (!matchAlbumArtColor) {
                // This runs on every pass when album art matching is off. The color is applied
                // even in the system wallpaper or app wallpaper branch.
                m_backgroundColor = ((MusicPlayerRemix) getApplication()).m_prefs
                        .getInt("backgroundColor", 
                         ((MusicPlayerRemix) getApplication()).getDefaultAppBackgroundColor());
                setBackgroundColor(m_backgroundColor);
            }
        } catch (Exception e) {
            // Any other failure, including a null intent type in the share check, is logged here
            // and the method returns normally.
            if(m_ERROR)
                Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName()
                                         + " customizeAesthetics",
                  e.getMessage(), e);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void checkPlayServices() {
        try {
            if(m_INFO)
                Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " checkPlayServices",
                  "checkPlayServices");
            
            // Casting is enabled unless a saved preference turns it off.
            boolean castingEnabled = ((MusicPlayerRemix) getApplication()).m_prefs
                    .getBoolean("castingEnabled", true);

            // A dialog that is already showing sends control to the hide branch, so repeated calls
            // don't stack dialogs.
            if (castingEnabled && m_castDisableDialog == null) {
                // Chromecast is enabled so make sure Google Play Services is updated since
                // they are needed for Chromecast.
                final int playServicesStatus = GooglePlayServicesUtil
                        .isGooglePlayServicesAvailable(m_currentContext);
                // Anything other than SUCCESS means cast setup can't go ahead now. The status
                // decides between asking the user and quietly dropping the router.
                if (playServicesStatus != ConnectionResult.SUCCESS) {
                    // A problem the user can fix leads to a Yes/No dialog. Yes shows the Play
                    // Services error dialog so the user can resolve the problem; No turns casting
                    // off.
                    if (GooglePlayServicesUtil
                            .isUserRecoverableError(playServicesStatus)) {
                        AlertDialog.Builder castDisableDialogBuilder = new AlertDialog.Builder(
                                m_currentContext);
                        castDisableDialogBuilder.setTitle(getResources().getString(
                                R.string.action_chromecast));

                        castDisableDialogBuilder.setMessage(R.string.msg_play_store_outdated_disable_casting);

                        // No: save castingEnabled as false, call Utilities.requestBackup, show a
                        // toast, drop the router and hide the cast button.
                        castDisableDialogBuilder.setNegativeButton(
                                R.string.btn_align_labels_no,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        try {
                                            // user chose NO so disable
                                            // Chromecast
                                            SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs
                                                    .edit();
                                            editor.putBoolean("castingEnabled", false);
                                            editor.apply();
 
                                            Utilities.requestBackup(m_currentContext);
 
                                            Toast.makeText(m_currentContext,
                                                    R.string.msg_cast_prefs_disabled,
                                                    Toast.LENGTH_LONG).show();
                                            
                                            // disable any associated cast objects since they
                                            // are not needed
                                            mMediaRouter = null;
                                            if(m_INFO)
                                                Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName()
                                               + " checkPlayServices",
                                              "Making mrbCast insivible since they just disabled casting");

                                            // The button is looked up if it isn't cached, then
                                            // hidden through the application. The cache is then
                                            // cleared so re-enabling casting later wires it up
                                            // again from scratch.
                                            if (m_mrbCast == null)
                                                m_mrbCast = (MediaRouteButton) findViewById(R.id.mrbCast);
                                            if (m_mrbCast != null) {
                                                ((MusicPlayerRemix) getApplication()).setCastButtonVisibility(
                                                        m_mrbCast, View.GONE);
                                                m_mrbCast = null;
                                            }

                                            // update disable casting
                                            // checkmark in Cast Prefs window
                                            if (m_currentContext.getClass() == CastPrefsRBFActivity.class) {
                                                // Only an exact CastPrefsRBFActivity matches, not a
                                                // subclass. On that screen, the Enable Chromecast
                                                // checkbox is unticked to match the saved
                                                // preference.
                                                CheckedTextView chktvEnableChromecast = (CheckedTextView) findViewById(R.id.chktvEnableChromecast);
                                                if (chktvEnableChromecast != null)
                                                    chktvEnableChromecast.setChecked(false);
                                            }
                                        } catch (Exception e) {
                                            if(m_ERROR)
                                                Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName()
                                                         + " castDisableDialog No click",
                                          e.getMessage(), e);
                                        }

                                        // This runs after the try block, so the dialog is
                                        // dismissed and forgotten even if the steps above threw.
                                        if (m_castDisableDialog != null) {
                                            m_castDisableDialog.cancel();
                                            m_castDisableDialog = null;
                                        }
                                    }
                                });

                        // Yes: keep casting enabled, tick the preferences checkbox and show the
                        // Play Services error dialog. This handler does not configure the
                        // MediaRouter.
                        castDisableDialogBuilder.setPositiveButton(
                                R.string.btn_align_labels_yes,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        try {
                                            // check the checkbox for
                                            // "Enable Chromecast" in the
                                            // CastPrefs window since this
                                            // call will still want Chromecast
                                            // to occur.
                                            if (m_currentContext.getClass() == CastPrefsRBFActivity.class) {
                                                CheckedTextView chktvEnableChromecast = (CheckedTextView) findViewById(R.id.chktvEnableChromecast);
                                                if (chktvEnableChromecast != null)
                                                    chktvEnableChromecast.setChecked(true);
                                            }

                                            // finish dialog processing
                                            m_castDisableDialog.cancel();
                                            m_castDisableDialog = null;

                                            // The cast to Activity requires m_currentContext to be
                                            // an Activity. If it is not, a ClassCastException is
                                            // thrown and handled by the catch below.
                                            GooglePlayServicesUtil.getErrorDialog(
                                                    playServicesStatus,
                                                    (Activity) m_currentContext,
                                                    101).show();
                                        } catch (Exception e) {
                                            if(m_ERROR)
                                                Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName()
                                                         + " castDisableDialog Yes click",
                                          e.getMessage(), e);
                                            m_castDisableDialog.cancel();
                                            m_castDisableDialog = null;
                                        }
                                    }
                                });
                        // Cancelling with back or a touch outside runs neither button handler.
                        // m_castDisableDialog then stays not null, and later calls take the hide
                        // branch without asking again.
                        castDisableDialogBuilder.setCancelable(true);

                        // show returns the dialog, which is stored so both handlers and the check
                        // above can see it.
                        m_castDisableDialog = castDisableDialogBuilder.show();
                    } else {
                        // Google Play Services can't be made available on
                        // this device, so leave casting unconfigured
                        if(m_INFO)
                            Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName()
                           + " checkPlayServices",
                          "Google Play Services not supported on this device");
                        // When the problem can't be fixed, only the router is dropped. The cast
                        // button is not hidden in this branch.
                        mMediaRouter = null;
                    }
                } else {
                    // setup Chromecast
                    // Configure Cast device discovery
                    mMediaRouter = MediaRouter.getInstance(getApplicationContext());
                    // The selector limits discovery to cast devices that support the receiver app
                    // id stored in resources.
                    mMediaRouteSelector = new MediaRouteSelector.Builder().
                            addControlCategory(
                                    CastMediaControlIntent.categoryForCast(
                                            getResources().getString(R.string.google_cast_app_id))).
                            build();
                    
                    // log whether the media router was obtained
                    if(mMediaRouter == null) {
                       if(m_INFO)
                           Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName()
                           + " checkPlayServices",
                         "mMediaRouter is NULL");
                    } else if(m_INFO)
                       Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName()
                                     + " checkPlayServices",
                         "mMediaRouter is not NULL");
                    // A new callback object is created on every setup pass.
                    mMediaRouterCallback = new CastMediaRouterCallback();

                    // In case the MediaRouteButton is still null, find the
                    // mrbCast button now.
                    if (m_mrbCast == null) {
                        if(m_INFO)
                            Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName()
                           + " checkPlayServices",
                          "retrieving mrbCast object");
                        // The button is wired only when it isn't cached, so repeated calls don't
                        // attach its listeners, selector and dialog factory again.
                        m_mrbCast = (MediaRouteButton) findViewById(R.id.mrbCast);
                        if (m_mrbCast != null) {
                            if(m_INFO)
                                Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName()
                               + " checkPlayServices",
                              "m_mrbCast is NOT null");
                            ((MusicPlayerRemix) getApplication()).restoreCastButtonVisibility(m_mrbCast);
                            // The 0.9 alpha applies only on MainActivity, and only from Honeycomb
                            // on, because setAlpha needs API 11.
                            if (m_currentContext.getClass() == MainActivity.class
                                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                                m_mrbCast.setAlpha(0.9f); // setAlpha needs API 11
                            m_mrbCast.setOnTouchListener(CastTouchListener);
                            m_mrbCast.setOnLongClickListener(CastLongClickListener);

                            // The selector tells the button which routes it may offer. The dialog
                            // factory supplies its chooser and controller dialogs.
                            m_mrbCast.setRouteSelector(mMediaRouteSelector);

                            mMediaRouteDialogFactory = new MediaRouteDialogFactory();
                            m_mrbCast.setDialogFactory(mMediaRouteDialogFactory);
                        } else
                            if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName()
                            + " checkPlayServices", "m_mrbCast is null");
                    }

                    ((MusicPlayerRemix) getApplication()).mCastWaitingToPlay = false;

                    // setup remote media stuff
                    // if there is no RemoteMediaPlayer yet, create one and
                    // setup its status and metadata listeners
                    if (((MusicPlayerRemix) getApplication()).mRemoteMediaPlayer == null) {
                        ((MusicPlayerRemix) getApplication()).mRemoteMediaPlayer = new RemoteMediaPlayer();
                        ((MusicPlayerRemix) getApplication()).mRemoteMediaPlayer.setOnStatusUpdatedListener(
                            new RemoteMediaPlayer.OnStatusUpdatedListener() {
                            // The player is stored on the application and created only once, so
                            // these listeners are attached once for the whole app. They hold a
                            // reference to the activity that created them, so setPauseButtonImage
                            // always acts on that activity.
                            @Override
                            public void onStatusUpdated() {
                                try {
                                    // Without an API client there is no session, so the update is
                                    // ignored.
                                    if(((MusicPlayerRemix) getApplication()).mApiClient == null) {
                                        if(m_INFO)
                                            Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName()
                                                     + " RemoteMediaPlayer onStatusUpdated",
                                              "mApiClient is null");
                                        return;
                                    }

                                    MediaStatus mediaStatus = ((MusicPlayerRemix) getApplication()).mRemoteMediaPlayer
                                            .getMediaStatus();

                                    // A null status also ends handling, before any button or
                                    // service update.
                                    if (mediaStatus == null) {
                                        if(m_INFO)
                                            Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName()
                                              + " RemoteMediaPlayer onStatusUpdated",
                                          "mediaStatus is null");
                                        return;
                                    }

                                    if(m_INFO)
                                        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName()
                                                 + " RemoteMediaPlayer onStatusUpdated",
                                          "RemoteMediaPlayer status = "
                                         + mediaStatus.getPlayerState()
                                         + ", mCastWaitingToPlay = "
                                         + ((MusicPlayerRemix) getApplication()).mCastWaitingToPlay);

                                    // Every non-null status refreshes the pause button and tells
                                    // the media service, whatever the player state.
                                    setPauseButtonImage();

                                    if (((MusicPlayerRemix) getApplication()).getMediaService() != null)
                                        ((MusicPlayerRemix) getApplication()).getMediaService().notifyPlayStateChange();

                                    // A pending play is sent only when the receiver is IDLE or
                                    // PAUSED. Example: on BUFFERING the flag stays set; on the
                                    // next PAUSED update, play is sent and the flag cleared.
                                    if (((MusicPlayerRemix) getApplication()).mCastWaitingToPlay) { 
                                        if (mediaStatus.getPlayerState() ==
                                                    MediaStatus.PLAYER_STATE_IDLE
                                            || mediaStatus.getPlayerState() ==
                                                MediaStatus.PLAYER_STATE_PAUSED) {

                                            // if the receiver is ready to
                                            // receive the next play
                                            // command then send it
                                            ((MusicPlayerRemix) getApplication()).mCastWaitingToPlay = false;
                                            ((MusicPlayerRemix) getApplication()).mRemoteMediaPlayer.play(
                                                    ((MusicPlayerRemix) getApplication()).mApiClient);
                                            if(m_INFO)
                                                Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName()
                                               + " RemoteMediaPlayer onStatusUpdated",
                                              "sending play command to cast receiver now that it's ready to play");
                                        } 
                                    } else if (mediaStatus.getPlayerState() ==
                                                    MediaStatus.PLAYER_STATE_IDLE) {
                                        // With no play pending, IDLE is taken to mean the track
                                        // finished, so the media service's trackEnded is called,
                                        // if the service exists.
                                        if (((MusicPlayerRemix) getApplication()).getMediaService() != null)
                                        {
                                            if(m_INFO)
                                                Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName()
                                                     + " RemoteMediaPlayer onStatusUpdated",
                                              "PLAYER_STATE_IDLE calling trackEnded");
                                            ((MusicPlayerRemix) getApplication()).getMediaService().trackEnded();
                                        } else {
                                            if(m_INFO)
                                                Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName()
                                                     + " RemoteMediaPlayer onStatusUpdated",
                                              "PLAYER_STATE_IDLE mService is null");
                                        }
                                    }
                                } catch (Exception e) {
                                    // A failure inside the status listener is logged and not
                                    // passed back to RemoteMediaPlayer.
                                    if(m_ERROR)
                                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName()
                                                 + " RemoteMediaPlayer onStatusUpdated",
                                          e.getMessage(), e);
                                }
                            }
                        });

                        // log the title being cast whenever the metadata
                        // changes (i.e., song changes)
                        ((MusicPlayerRemix) getApplication()).mRemoteMediaPlayer
                                .setOnMetadataUpdatedListener(new RemoteMediaPlayer.OnMetadataUpdatedListener() {
                                    @Override
                                    public void onMetadataUpdated() {
                                        try {
                                            // The metadata listener only logs the title being
                                            // cast. It changes no state.
                                            MediaInfo mediaInfo = 
                                                    ((MusicPlayerRemix) getApplication()).mRemoteMediaPlayer.getMediaInfo();
                                            if (mediaInfo != null) {
                                                MediaMetadata metadata = mediaInfo.getMetadata();
                                                if(metadata != null) {
                                                    if(m_INFO)
                                                        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName()
                                               + " RemoteMediaPlayer onMetadataUpdated",
                                              "TITLE being casted = "
                                                    + metadata
                                                      .getString(MediaMetadata.KEY_TITLE));
                                                }
                                            }
                                        } catch (Exception e) {
                                            if(m_ERROR)
                                                Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName()
                                                         + " RemoteMediaPlayer onMetadataUpdated",
                                          e.getMessage(), e);
                                        }
                                    }
                                });
                    }
                }
                // The status is logged whether the failure paths or the setup path ran.
                if(m_INFO)
                    Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName()
                                   + " checkPlayServices",
                      "playServicesStatus = "
                                           + playServicesStatus);
            } else {
                // force the mrbCast button to be invisible since casting is
                // disabled or the disable casting dialog is already showing
                if(m_INFO)
                    Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName()
                                   + " checkPlayServices",
                      "Making mrbCast insivible since casting is disabled");
                // Casting is disabled or the dialog is showing: the router is dropped and the
                // button hidden. The cache is cleared so a later setup pass wires the button
                // again.
                mMediaRouter = null;
                if (m_mrbCast == null)
                    m_mrbCast = (MediaRouteButton) findViewById(R.id.mrbCast);
                if (m_mrbCast != null) {
                    ((MusicPlayerRemix) getApplication()).setCastButtonVisibility(m_mrbCast, View.GONE);
                    m_mrbCast = null;
                }
            }
        } catch (Exception e) {
            // Any failure during cast setup or teardown is logged here and the method returns
            // normally.
            if(m_ERROR)
                Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName()
                                         + " checkPlayServices",
                  e.getMessage(), e);
        }
    }


/*
 * Abstract base activity that keeps a playback position display (elapsed text, remaining or total
 * text, and a scrubber) in step with an IMediaService, and handles appearance menu actions and
 * several dialog fragments. The position loop runs like this: UpdateCurrentPositionTask reads the
 * position off the UI thread, then onPostExecute passes it to refreshNow, which updates the views
 * and returns a delay in milliseconds. queueNextRefresh then posts message 1 to mHandler after
 * that delay. The loop depends on shared state: mService, mDuration and mPosOverride feed the
 * calculation, and paused or a null mHandler stops the scheduling. Appearance choices are written
 * to the application's m_prefs, and most of them are applied at once through setBackgroundColor or
 * by restarting the activity.
 */

    public void queueNextRefresh(long delay) {
        try {
            // Removing queued message 1 before sending keeps at most one pending refresh, so
            // repeated calls never stack parallel refresh chains.
            if (!paused && mHandler != null) {
                Message msg = mHandler.obtainMessage(1);
                mHandler.removeMessages(1);
                mHandler.sendMessageDelayed(msg, delay);
            }
        }
        catch (Exception e) {
            if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " queueNextRefresh", e.getMessage(), e);
        }
    }

    // Pause or play current song (locally).
    public void doPauseResume() {
        // Toggles on isPlaying, then restarts the position task so the display reflects the new
        // state at once instead of waiting for the next scheduled refresh.
        try {
            if (mService != null) {
                if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " doPauseResume", "service is NOT null");
                if (mService.isPlaying()) {
                    if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " doPauseResume", "about to pause");
                    mService.pause();
                }
                else {
                    if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " doPauseResume", "about to play");
                    mService.play();
                }
                if (m_updateCurrentPosTask != null) {
                    // Cancels any earlier task first so two tasks cannot both reach
                    // queueNextRefresh.
                    m_updateCurrentPosTask.cancel(true);
                    m_updateCurrentPosTask = null;
                }
                m_updateCurrentPosTask = new UpdateCurrentPositionTask();
                // execute can throw RejectedExecutionException when the executor refuses the task;
                // that case is caught and logged separately below.
                m_updateCurrentPosTask.execute("");
                setPauseButtonImage();
            }
            else {
                if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " doPauseResume", "service is null");
            }
        }
        catch (RejectedExecutionException e) {
            if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " doPauseResume (RejectedExecutionException)", e.getMessage(), e);
        }
        catch (Exception e) {
            if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " doPauseResume", e.getMessage(), e);
        }
    }

    /**
     * Returns the delay in milliseconds until the next refresh. It returns 500 if there is no
     * service and no forced recalculation, or if anything throws, for example while the views are
     * still null.
     */
    public long refreshNow(long position, boolean forceRecalc) {
        long remaining = 500;
        if (mService == null && forceRecalc == false) {
            return remaining;
        }
        try {
            long pos = (mPosOverride < 0) ? position : mPosOverride;
            if ((pos >= 0) && (mDuration > 0)) {
                ((MusicPlayerRemix) getApplication()).setCurrentPos(pos);
                m_tvTimeElapsed.setText(MusicUtils.makeTimeString(this, pos / 1000));
                // Scales progress to thousandths of the duration, multiplying before dividing in
                // long arithmetic to keep precision; for example, pos 30000 and duration 120000
                // give 250.
                int progress = (int) (1000 * pos / mDuration);
                m_sbScrubber.setProgress(progress);
            }
            else {
                // Used when the position is negative or the duration is unknown (zero or less).
                m_tvTimeElapsed.setText("--:--");
                m_sbScrubber.setProgress(0);
            }
            if (m_displayTotalTime == false) {
                m_tvTimeRemaining.setText("-" + MusicUtils.makeTimeString(this, (mDuration - pos) / 1000));
            }
            else {
                m_tvTimeRemaining.setText(MusicUtils.makeTimeString(this, mDuration / 1000));
            }
            // calculate the number of milliseconds until the next full second, so the counter can be updated at just the right
            // time
            remaining = 1000 - (pos % 1000);
            // approximate how often we would need to refresh the slider to move it smoothly
            int width = m_sbScrubber.getWidth();
            // The width is 0 before layout, so 320 is used as a fallback divisor; this also avoids
            // dividing by zero.
            if (width == 0) {
                width = 320; // default to 320 if we don't have a width yet.
            }
            // Gives milliseconds per scrubber pixel. For example, duration 240000 and width 480
            // give 500; with pos 12300 the time to the next second is 700, and since 500 ≤ 700 the
            // delay becomes 500. A 5000 ms track gives 15, which is raised to the 20 ms floor.
            long smoothrefreshtime = mDuration / width;
            if (smoothrefreshtime <= remaining) {
                remaining = (smoothrefreshtime < 20) ? 20 : smoothrefreshtime;
            }
        }
        catch (Exception e) {
            // Any failure, such as unbound views or a zero duration reaching the division, falls
            // back to a 500 ms retry.
            return 500;
        }
        return remaining;
    }

    /**
     * Colours the container and the activity from the current album art. The palette is built
     * asynchronously, so the colour is applied later inside the callback; when there is no art,
     * the default grey is applied at once.
     */
    private void matchBackgroundToAlbumArt() {
        try {
            if (((MusicPlayerRemix) getApplication()).getCurrentAlbumArt() != null) {
                Palette.generateAsync(((MusicPlayerRemix) getApplication()).getCurrentAlbumArt(), new Palette.PaletteAsyncListener() {
                    @Override
                    public void onGenerated(Palette palette) {
                        // The grey is set first so that a failure in getVibrantColor still leaves
                        // a defined colour; the grey is also getVibrantColor's own fallback.
                        m_backgroundColor = 0xff444444;
                        try {
                            m_backgroundColor = palette.getVibrantColor(0xff444444);
                        }
                        catch (Exception e) {
                            if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " Palette onGenerated 1", e.getMessage(), e);
                        }
                        try {
                            RelativeLayout rlRemixContainer = (RelativeLayout) findViewById(R.id.rlRemixContainer);
                            // The colour is applied only when this layout contains
                            // rlRemixContainer.
                            if (rlRemixContainer != null) {
                                rlRemixContainer.setBackgroundColor(m_backgroundColor);
                                setBackgroundColor(m_backgroundColor);
                            }
                        }
                        catch (Exception e) {
                            if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " Palette onGenerated 2", e.getMessage(), e);
                        }
                    }
                });
            }
            else {
                m_backgroundColor = 0xff444444;
                RelativeLayout rlRemixContainer = (RelativeLayout) findViewById(R.id.rlRemixContainer);
                if (rlRemixContainer != null) {
                    rlRemixContainer.setBackgroundColor(m_backgroundColor);
                    setBackgroundColor(m_backgroundColor);
                }
            }
        }
        catch (Exception e) {
            if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " matchBackgroundToAlbumArt", e.getMessage(), e);
        }
    }

    /**
     * Returns true for every recognised menu item, and false for an unrecognised one or when an
     * exception is thrown.
     */
    private boolean setSelectedAestheticMenuItem(MenuItem item) {
        try {
            boolean handledSticky = false;
            int itemId = item.getItemId();
            if (itemId == R.id.match_albumart) {
                // Stores the preference first, so the choice persists, then applies it right away.
                SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
                editor.putBoolean("matchAlbumArtColor", true);
                editor.apply();
                matchBackgroundToAlbumArt();
                handledSticky = true;
            }
            else if (itemId == R.id.pick_wallpaper) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                if (photoPickerIntent.resolveActivity(getPackageManager()) != null) {
                    // Request code 100 tags the picked image when it comes back through the
                    // activity result.
                    startActivityForResult(photoPickerIntent, 100);
                }
                else {
                    // No installed app can handle picking an image, so the user is told instead.
                    Toast.makeText(m_currentContext, R.string.add_image_activity_not_found_error, Toast.LENGTH_LONG).show();
                }
                handledSticky = true;
            }
            else if (itemId == R.id.use_sys_wallpaper) {
                SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
                editor.putBoolean("useSysWallpaper", true);
                // Turning on the system wallpaper turns off album-art matching; the activity is
                // then restarted to apply it.
                editor.putBoolean("matchAlbumArtColor", false);
                editor.apply();
                Utilities.requestBackup(m_currentContext);
                if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setSelectedAestheticMenuItem assign_sys_wallpaper", "intent action = " + getIntent().getAction());
                restartActivity();
                handledSticky = true;
            }
            else if (itemId == R.id.pick_background_color) {
                // The picker starts at the current background colour; only onOk changes anything.
                AmbilWarnaDialog dialog = new AmbilWarnaDialog(m_currentContext, m_backgroundColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setSelectedAestheticMenuItem", "chosen color = " + color);
                        // The chosen colour is applied immediately and also saved, so it survives
                        // restarts; cancelling leaves everything unchanged.
                        setBackgroundColor(color);
                        SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
                        editor.putInt("backgroundColor", color);
                        editor.apply();
                        Utilities.requestBackup(m_currentContext);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {
                        if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setSelectedAestheticMenuItem", "no color was chosen");
                    }
                });
                dialog.show();
                handledSticky = true;
            }
            else if (itemId == R.id.widget) {
                // Skips launching the widget configuration activity when it is already the current
                // one; the menu drawer is closed either way.
                if (m_currentContext.getClass() != WidgetConfigRBFActivity.class) {
                    Intent widgetCustomizationIntent = new Intent(m_currentContext, WidgetConfigRBFActivity.class);
                    startActivity(widgetCustomizationIntent);
                }
                m_sdMainMenu.close();
                handledSticky = true;
            }
            else if (itemId == R.id.restore_default_wallpaper) {
                restoreDefaultWallpaper();
                handledSticky = true;
            }
            else if (itemId == R.id.restore_default_menu_colors) {
                restoreDefaultMenuColors();
                handledSticky = true;
            }
            return handledSticky;
        }
        catch (Exception e) {
            if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " setSelectedAestheticMenuItem", e.getMessage(), e);
        }
        return false;
    }

    private void restartActivity() {
        try {
            // Falls back to m_intent when getIntent is null or has no action. finish runs before
            // startActivity so the old instance is replaced rather than stacked.
            Intent intent = getIntent();
            if (intent == null) intent = m_intent;
            else if (intent.getAction() == null) intent = m_intent;
            finish();
            startActivity(intent);
        }
        catch (Exception e) {
            if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + ".restartActivity", e.getMessage(), e);
        }
    }

    public void restoreDefaultWallpaper() {
        try {
            // Loading the full drawable can exhaust memory. In that case the OutOfMemoryError
            // below requests garbage collection and shows a toast instead of crashing.
            Drawable defaultWallpaper = getResources().getDrawable(R.drawable.default_wallpaper);
            // Builds an android.resource URI naming the same drawable, which setWallpaper receives
            // as a string alongside the drawable.
            Uri myUri = Uri.parse("android.resource://" + this.getApplicationContext().getPackageName() + "/drawable/default_wallpaper");
            String imageUriStr = myUri.toString();
            setWallpaper(null, defaultWallpaper, imageUriStr, true);
        }
        catch (OutOfMemoryError e) {
            System.gc();
            Runtime.getRuntime().gc();
            Toast.makeText(m_currentContext, R.string.wallpaper_too_large_too_load_error, Toast.LENGTH_LONG).show();
            if(m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in " + m_currentContext.getClass().getSimpleName() + ".restoreDefaultWallpaper", e.getMessage());
        }
    }

    public void restoreDefaultMenuColors() {
        SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
        // Resets to the application's default colour, applies it, and saves it under the same key
        // the colour picker uses.
        m_backgroundColor = ((MusicPlayerRemix) getApplication()).getDefaultAppBackgroundColor();
        setBackgroundColor(m_backgroundColor);
        editor.putInt("backgroundColor", m_backgroundColor);
        editor.apply();
        Utilities.requestBackup(m_currentContext);
    }

    /**
     * Needs a live service. Without one, only an informational alert is shown.
     */
    public void showAutolistoptionsDialog(String songpos, int requestType) {
        try {
            if (mService != null) {
                FragmentManager fm = getSupportFragmentManager();
                try {
                    if (m_autolistoptionsDialog != null) {
                        // Dismisses a dialog that is still visible before replacing it, so two
                        // option dialogs never overlap.
                        if (m_autolistoptionsDialog.isVisible()) {
                            m_autolistoptionsDialog.dismiss();
                        }
                    }
                    m_autolistoptionsDialog = new AutolistoptionsDialogFragment();
                    // newInstance is called on the instance just created, and its return value is
                    // not used.
                    m_autolistoptionsDialog.newInstance(this, songpos, requestType);
                }
                catch (Exception e) {
                    if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " showAutolistoptionsDialog", e.getMessage(), e);
                }
                // Reached even when the setup above threw and was logged; a failure in show is
                // then caught by the outer catch.
                m_autolistoptionsDialog.show(fm, "dialogfragment_autolistoptions");
            }
            else {
                // The OK button only dismisses, and setCancelable(false) means the alert can't be
                // dismissed by back or outside taps.
                new AlertDialog.Builder(m_currentContext).setTitle(R.string.alert_dialog_faves_unable_to_get_options_title)
                                                       .setMessage(R.string.alert_dialog_faves_unable_to_get_options_desc)
                                                       .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                                                           @Override
                                                           public void onClick(DialogInterface dialog, int whichButton) {
                                                           }
                                                       }).setCancelable(false).show();
            }
        }
        catch (Exception e) {
            if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " showAutolistoptionsDialog", e.getMessage(), e);
        }
    }

    /**
     * Works the same way as showAutolistoptionsDialog, but it does not dismiss an earlier faves
     * dialog before creating a new one.
     */
    private void showFavesDialog(String itemPrimary, String itemSecondary, String itemTertiary, long itemId) {
        try {
            if (mService != null) {
                FragmentManager fm = getSupportFragmentManager();
                try {
                    m_favesDialog = new FavesDialogFragment();
                    // Passes the default song-number string resource together with the item's
                    // descriptive fields and id.
                    m_favesDialog.newInstance(this, getResources().getString(R.string.album_default_song_number_value), itemPrimary, itemSecondary, itemTertiary, itemId);
                }
                catch (Exception e) {
                    if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " showFavesDialog", e.getMessage(), e);
                }
                m_favesDialog.show(fm, "dialogfragment_faves");
            }
            else {
                new AlertDialog.Builder(m_currentContext).setTitle(R.string.alert_dialog_faves_unable_to_get_options_title).setMessage(R.string.alert_dialog_faves_unable_to_get_options_desc).setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).setCancelable(false).show();
            }
        }
        catch (Exception e) {
            if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " showFavesDialog", e.getMessage(), e);
        }
    }

    public void dismissBookmarksDialog() {
        try {
            if (m_bookmarksDialog != null) {
                m_bookmarksDialog.dismiss();
                // Clearing the field makes later calls do nothing until a new bookmarks dialog is
                // assigned.
                m_bookmarksDialog = null;
            }
        }
        catch (Exception e) {
            if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " dismissBookmarksDialog", e.getMessage(), e);
        }
    }

/*
 * Supplies two screen behaviours shared by the app's fragment activities: a bookmarks dialog for a
 * chosen song, and switching the layout in and out of playlist multi-add mode. showBookmarksDialog
 * needs a connected mService. For the song loaded in mService it reuses the parallel m_bookmark
 * arrays, and for any other song it queries BookmarksContentProvider; it then either shows a
 * BookmarksDialogFragment or a toast. togglePlaylistMultiAdd reads the multi-add playlist id kept
 * on the MusicPlayerRemix application object and shows or hides bars to match. Both methods treat
 * MainActivity specially, by comparing the class of m_currentContext, and both catch and log every
 * exception rather than rethrowing it.
 */
	
	/**
	 * Chooses a source for the bookmark arrays, then shows the dialog if at least one row exists
	 * and a toast otherwise; every exception is caught and logged.
	 */
	private void showBookmarksDialog(final String songName,final String albumName,final String artistName)
	{
		try
		{
			if (mService!=null)
			{
				FragmentManager fm = getSupportFragmentManager();
				// Becomes true only after non-empty arrays were handed to a new fragment, and
				// decides between showing the dialog and showing the toast.
				boolean bookmarkDialogSetup = false;
				final boolean songCurrentlyPlaying;
				
				int[] bookmarkIds=null;
				long[] bookmarkSongPositions=null;
				String[] bookmarkSongPositionStrs=null;
				
				// if the long click was on the currently loaded song, use the existing
				// array of bookmark song positions otherwise query the database for the bookmarks of the given song
				if (m_INFO)
				{
					Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName()+" showBookmarksDialog","songName = "+songName+", currently playing song = "+mService.getTrackName());
				}
				if (m_INFO)
				{
					Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName()+" showBookmarksDialog","albumName = "+albumName+", currently playing album = "+mService.getAlbumName());
				}
				if (m_INFO)
				{
					Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName()+" showBookmarksDialog","artistName = "+artistName+", currently playing artist = "+mService.getArtistName());
				}
				// The song counts as loaded only if all three names match after trimming and
				// ignoring case, e.g. "Intro " matches "intro"; a null name throws and ends in the
				// outer catch.
				if ((songName.trim().equalsIgnoreCase(mService.getTrackName().trim())) &&
						(albumName.trim().equalsIgnoreCase(mService.getAlbumName().trim())) &&
						(artistName.trim().equalsIgnoreCase(mService.getArtistName().trim())))
				{
					if (m_INFO)
					{
						Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName()+" showBookmarksDialog","showing bookmarks for currently loaded song");
					}
					songCurrentlyPlaying = true;
					// if the main activity is what's in view, there will be an extra "Resume last position row at the top
					if (m_currentContext.getClass()==MainActivity.class)
					{
						// create an array of bookmark ids of longer size by 1 for insertion of a -1 for
						// the last-position pointer and copy the rest after that
						if (m_bookmarkIds!=null)
						{
							bookmarkIds = new int[m_bookmarkIds.length+1];
							for (int iCurPos = 0; iCurPos < m_bookmarkIds.length; iCurPos++)
							{
								bookmarkIds[iCurPos+1] = m_bookmarkIds[iCurPos];
							}
						}
						else
						{
							bookmarkIds = new int[1];
						}
						// Row 0 gets -1 rather than a database id, marking it as the
						// resume-last-position entry.
						bookmarkIds[0] = -1;
						// create an array of song positions of longer size by 1 for insertion of
						// the last position and copy the rest after that
						if (m_bookmarkSongPositions!=null)
						{
							bookmarkSongPositions = new long[m_bookmarkSongPositions.length+1];
							for (int iCurPos = 0; iCurPos < m_bookmarkSongPositions.length; iCurPos++)
							{
								bookmarkSongPositions[iCurPos+1] = m_bookmarkSongPositions[iCurPos];
							}
						}
						else
						{
							bookmarkSongPositions = new long[1];
						}
						bookmarkSongPositions[0] = mService.getBookmark();
						// create an array of song position strings of longer size by 1 for insertion
						// of the last position and copy the rest after that
						if (m_bookmarkSongPositionStrs!=null)
						{
							bookmarkSongPositionStrs = new String[m_bookmarkSongPositionStrs.length+1];
							for (int iCurPos = 0; iCurPos < m_bookmarkSongPositionStrs.length; iCurPos++)
							{
								bookmarkSongPositionStrs[iCurPos+1] = m_bookmarkSongPositionStrs[iCurPos];
							}
						}
						else
						{
							bookmarkSongPositionStrs = new String[1];
						}
						// getBookmark is divided by 1000 before formatting, e.g. 95000 ms becomes
						// 95 seconds for the label.
						bookmarkSongPositionStrs[0] = "Resume last position ("+MusicUtils.makeTimeString(m_currentContext, mService.getBookmark()/1000L)+")";
					}
					else
					{
						// current view is not the main activity - no need to insert the extra row
						bookmarkIds = m_bookmarkIds;
						bookmarkSongPositions = m_bookmarkSongPositions;
						bookmarkSongPositionStrs = m_bookmarkSongPositionStrs;
					}
				}
				else
				{
					// if the long click was on a song that is not currently loaded, do the following:
					// query the database for all the saved bookmarks for this song and save in the bookmark array
					if (m_INFO)
					{
						Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName()+" showBookmarksDialog","showing bookmarks for a song not currently loaded");
					}
					songCurrentlyPlaying = false;
					final String[] projection = { "_id",
							"BookmarkSongPos",
							"BookmarkTitle"
					};
					String whereStr;

					// create a where constraint string
					whereStr = "BookmarkSongName = "+DatabaseUtils.sqlEscapeString(songName)+" AND "+
							"BookmarkAlbumName = "+DatabaseUtils.sqlEscapeString(albumName)+" AND "+
							"BookmarkArtistName = "+DatabaseUtils.sqlEscapeString(artistName);
					
					// Sorting by position ascending makes the dialog list bookmarks in the order
					// they occur in the song.
					final Cursor cursor = m_currentContext.getContentResolver().query(BookmarksContentProvider.CONTENT_URI,projection,whereStr ,null,"BookmarkSongPos ASC");
					if (cursor!= null)
					{
						if (cursor.getCount() > 0)
						{
							bookmarkSongPositions = new long[cursor.getCount()];
							bookmarkSongPositionStrs = new String[cursor.getCount()];
							bookmarkIds = new int[cursor.getCount()];
							int iCurPos;
							// Each pass reads the current row and then advances; the loop is
							// bounded by getCount, so it never reads past the last row.
							cursor.moveToFirst();
							for (iCurPos=0;iCurPos<cursor.getCount();iCurPos++)
							{
								bookmarkIds[iCurPos] = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
								bookmarkSongPositions[iCurPos] = cursor.getLong(cursor.getColumnIndexOrThrow("BookmarkSongPos"));
								bookmarkSongPositionStrs[iCurPos] = cursor.getString(cursor.getColumnIndexOrThrow("BookmarkTitle"));
								cursor.moveToNext();
								if (m_INFO)
								{
									Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName()+" showBookmarksDialog","bookmarkSongPositions["+iCurPos+"] = "+bookmarkSongPositions[iCurPos]);
								}
							}
							// The cursor is closed in both the non-empty and the empty branch.
							cursor.close();
						}
						else
						{
							if (m_INFO)
							{
								Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName()+" showBookmarksDialog","bookmark count is zero");
							}
							cursor.close();
						}
					}
					else
					{
						if (m_INFO)
						{
							Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName()+" showBookmarksDialog","bookmark cursor is null");
						}
					}
				}
				
				try
				{
					// if there are any bookmarks now, set up the dialog
					if ((bookmarkSongPositionStrs != null) &&  (bookmarkSongPositionStrs.length > 0))
					{
						if (m_INFO)
						{
							Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName()+" showBookmarksDialog","bookmarkSongPositions["+0+"] = "+bookmarkSongPositions[0]);
						}
						bookmarkDialogSetup = true;
						// init dialog list fragment with the bookmark ids, the song positions in ms
						// and the position titles
						m_bookmarksDialog = new BookmarksDialogFragment();
						// The fragment receives the three parallel arrays, the song identity and
						// songCurrentlyPlaying, all in the same index order built above.
						m_bookmarksDialog.newInstance(this,"Bookmarks for \""+songName+"\"",bookmarkIds,bookmarkSongPositions,bookmarkSongPositionStrs,songName,albumName,artistName,songCurrentlyPlaying);
					}
				}
				catch (Exception e)
				{
					if (m_ERROR)
					{
						Log.e("com.velbelor.mprtrial:ERROR in "+m_currentContext.getClass().getSimpleName()+" showBookmarksDialog", e.getMessage(), e);
					}
				}
				// Shown under a fixed tag through the support FragmentManager fetched at the
				// start.
				if (bookmarkDialogSetup)
				{
					// display dialog
					m_bookmarksDialog.show(fm, "dialogfragment_bookmarks");
				}
				else
				{
					// display toast saying no bookmarks are available
					Toast.makeText(m_currentContext,getResources().getString(2131165416),Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				// With no service there are no bookmarks to read; the alert cannot be cancelled
				// and its only button does nothing beyond dismissing it.
				new AlertDialog.Builder(m_currentContext)
	    		.setTitle(2131165820)
	    		.setMessage(2131165817)
	    	     .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
	    	     {

	    	         public void onClick(DialogInterface dialog, int whichButton)
	    	         {

	    	         }
	    	     })
	    	     .setCancelable(false)
	    	     .show();
			}
		}
		catch (Exception e)
		{
			if (m_ERROR)
			{
				Log.e("com.velbelor.mprtrial:ERROR in "+m_currentContext.getClass().getSimpleName()+" showBookmarksDialog", e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Switches the layout into or out of playlist multi-add mode, based on the playlist id the
	 * application currently holds; forceDisplayInfo is passed on to displayPlaylistMultiAddInfo.
	 */
	public void togglePlaylistMultiAdd(boolean forceDisplayInfo)
	{
		try
		{
			long playlistId;
			String playlistName;

			playlistId = ((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId();
			playlistName = ((MusicPlayerRemix) getApplication()).getPlaylistMultiAddName();
			// A non-negative id means multi-add mode is on; a negative id means it is off.
			if (playlistId >= 0)
			{
				// display the playlist multiadd initial info view at the top of the given view
				TextView tvPlaylistMultiAdd = (TextView)findViewById(R.id.playlist_multi_add);
				tvPlaylistMultiAdd.setTextSize(14);
				// The banner reads as a resource string followed by the playlist name in quotes.
				tvPlaylistMultiAdd.setText(getResources().getString(2131165728)+" \""+playlistName+"\"");
				// hide the top bar
				RelativeLayout rlTopBar = (RelativeLayout)findViewById(R.id.topbar);
				if (rlTopBar!=null)
					rlTopBar.setVisibility(View.INVISIBLE);
				RelativeLayout rlTopBackground = (RelativeLayout)findViewById(R.id.top_background);
				if (rlTopBackground!=null)
					rlTopBackground.setEnabled(false);
	
				// if we're in the main view, hide more stuff
				if (m_currentContext.getClass()==MainActivity.class)
				{
					// first, hide the bottom bar
					RelativeLayout rlBottomBar = (RelativeLayout)findViewById(R.id.bottombar);
					rlBottomBar.setVisibility(View.INVISIBLE);
					TextView tvSongName = (TextView)findViewById(R.id.songName);
					if (tvSongName!=null)
					{
						tvSongName.setVisibility(View.INVISIBLE);
					}
					TextView tvAlbumName = (TextView)findViewById(R.id.albumName);
					if (tvAlbumName!=null)
					{
						tvAlbumName.setVisibility(View.INVISIBLE);
					}
					TextView tvArtistName = (TextView)findViewById(R.id.artistName);
					if (tvArtistName!=null)
					{
						tvArtistName.setVisibility(View.INVISIBLE);
					}
					TextView tvArtistAlbum = (TextView)findViewById(R.id.artistAlbum);
					if (tvArtistAlbum!=null)
					{
						tvArtistAlbum.setVisibility(View.INVISIBLE);
					}
				}

				displayPlaylistMultiAddInfo(forceDisplayInfo);
				RelativeLayout rlPlaylistMultiAdd = (RelativeLayout)findViewById(R.id.topbarIntermediary);
				// The intermediary bar takes the place of the hidden top bar while the mode is on.
				rlPlaylistMultiAdd.setVisibility(View.VISIBLE);

				// The preference defaults to true, so the intro dialog appears each time the mode
				// is shown until its button is pressed.
				if (((MusicPlayerRemix) getApplication()).m_prefs.getBoolean("playlistMultiaddFirstTime",true))
				{
			   		new AlertDialog.Builder(m_currentContext)
			    		.setTitle(2131165762)
			    		.setMessage(2131165727)
			    	     .setPositiveButton(2131165694, new DialogInterface.OnClickListener()
			    	     {

			    	         public void onClick(DialogInterface dialog, int whichButton)
			    	         {

			    	        	 // Pressing the button stores false, which stops later dialogs,
			    	        	 // then requests a backup so the change is included in backed-up
			    	        	 // data.
			    	        	 SharedPreferences.Editor prefsEdit = ((MusicPlayerRemix) ((RemixFragmentActivity)m_currentContext).getApplication()).m_prefs.edit();
			        			 prefsEdit.putBoolean("playlistMultiaddFirstTime", false);
			        			 prefsEdit.apply();
			        			 Utilities.requestBackup(m_currentContext);
			    	         }
			    	     })
			    	     .setCancelable(false)
			    	     .show();
				}
			}
			else
			{
				// we're not in playlist multi-add mode
				// show the top bar
				RelativeLayout rlTopBar = (RelativeLayout)findViewById(R.id.topbar);
				// This branch reverses each change made when the mode is on: the top bar is shown
				// and re-enabled, and the intermediary bar is hidden.
				if (rlTopBar!=null)
					rlTopBar.setVisibility(View.VISIBLE);
				RelativeLayout rlTopBackground = (RelativeLayout)findViewById(R.id.top_background);
				if (rlTopBackground!=null)
					rlTopBackground.setEnabled(true);

				// make intermediary bar invisible
				RelativeLayout rlPlaylistMultiAdd = (RelativeLayout)findViewById(R.id.topbarIntermediary);
				rlPlaylistMultiAdd.setVisibility(View.INVISIBLE);
				// show more stuff
				if (m_currentContext.getClass()==MainActivity.class)
				{
					// first, show the bottom bar
					RelativeLayout rlBottomBar = (RelativeLayout)findViewById(R.id.bottombar);
					rlBottomBar.setVisibility(View.VISIBLE);
					TextView tvSongName = (TextView)findViewById(R.id.songName);
					if (tvSongName!=null)
					{
						tvSongName.setVisibility(View.VISIBLE);
					}
					TextView tvAlbumName = (TextView)findViewById(R.id.albumName);
					if (tvAlbumName!=null)
					{
						tvAlbumName.setVisibility(View.VISIBLE);
					}
					TextView tvArtistName = (TextView)findViewById(R.id.artistName);
					if (tvArtistName!=null)
					{
						tvArtistName.setVisibility(View.VISIBLE);
					}
					TextView tvArtistAlbum = (TextView)findViewById(R.id.artistAlbum);
					if (tvArtistAlbum!=null)
					{
						tvArtistAlbum.setVisibility(View.VISIBLE);
					}
				}

				// playlist multi-add mode was just toggled off, so mark its info as no longer displayed
				((MusicPlayerRemix) getApplicationContext()).setPlaylistMultiAddInfoDisplayed(false);
			}
		}
		catch (Exception e)
		{
			if (m_ERROR)
			{
				// A failure partway through leaves any visibility changes already made in place;
				// it is only logged.
				Log.e("com.velbelor.mprtrial:ERROR in "+m_currentContext.getClass().getSimpleName()+" togglePlaylistMultiAdd", e.getMessage(), e);
			}
		}
	}
	

/*
 * Defines an abstract activity base that turns a numbered context-menu option plus whatever song,
 * album, artist, genre, composer, playlist or fave ids the caller knows into the matching action.
 * optionSelector is the single entry point: each option builds a song list, opens a dialog
 * fragment, starts another activity, or calls the bound IMediaService and the queue content
 * provider, and any exception is logged rather than thrown. The share option can start a
 * background YoutubeJSONTask kept in m_youtubeTask, so the progress dialog's cancel listener can
 * stop it. displayAlbumArt is the follow-up that shows downloaded album-art results, reading the
 * m_imageSearch* fields, which must already hold the search target.
 */
	
	// The id arguments use -1L as the "not supplied" marker and name strings use null. Options
	// that build song lists take the first supplied source in a fixed order: song, album, artist,
	// genre, composer (and playlist for the queue options). For example, a call with songId -1,
	// albumId 42 and artistId 7 acts on album 42's tracks.
	public void optionSelector(int option,
			long songId, String songName, String albumName, String artistName,
			long albumId, long artistId, String genreName, long genreId,
			String composerName, long playlistId, long favesId) {
		// Every option runs inside this try, so any failure, including a null song list or missing
		// service, ends up logged by the outer catch and the menu action silently does nothing.
		try {
			SongInfo[] songIds = null;
			FragmentManager fm = getSupportFragmentManager();

			if (m_INFO) {
				Log.i("com.velbelor.mprtrial:"
						+ m_currentContext.getClass().getSimpleName()
						+ " optionSelector", "selection = " + option);
			}

			switch (option) {

			// ---------------------------------------------------------------------------------------------------
			case 1: // add to playlist
				// A single song is wrapped from the arguments without a query; the other sources
				// query MusicUtils with a sort order, here track number ascending for albums.
				if (songId != -1L) {
					// if the menu was created with the id of a single song:
					songIds = new SongInfo[1];
					songIds[0] = new SongInfo();
					songIds[0].songId = songId;
					songIds[0].albumId = albumId;
					songIds[0].artistId = artistId;
					songIds[0].songName = songName;
					songIds[0].albumName = albumName;
					songIds[0].artistName = artistName;
				} else if (albumId != -1L) {
					// if the menu was created with the id of an album:
					songIds = MusicUtils.getAlbumSongsById(m_currentContext,
							albumId, MediaStore.Audio.Media.TRACK + " ASC");
				} else if (artistId != -1L) {
					// if the menu was created with the id of an artist:
					songIds = MusicUtils.getArtistSongsById(m_currentContext,
							artistId, MediaStore.Audio.Media.ARTIST_KEY);
				} else if (genreId != -1L) {
					// if the menu was created with the id of a genre:
					songIds = MusicUtils.getGenreSongsById(m_currentContext,
							genreId, MediaStore.Audio.Media.TITLE_KEY);
				} else if (composerName != null) {
					// if the menu was created with the id of a composer:
					songIds = MusicUtils.getComposerSongsByName(
							m_currentContext, composerName,
							MediaStore.Audio.Media.TITLE_KEY);
				}

				// The playlist chooser opens only when at least one song was found; a null or
				// empty list, for instance when every id is -1 and composerName is null, does
				// nothing.
				if ((songIds != null) && (songIds.length > 0)) {
					PlaylistsDialogFragment m_playlistsSelectorDialog = new PlaylistsDialogFragment();
					m_playlistsSelectorDialog.newInstance(this, songIds);
					m_playlistsSelectorDialog.show(fm,
							"dialogfragment_playlists");
				}
				break;

			// ---------------------------------------------------------------------------------------------------
			case 2: // add to faves
				// With neither a song nor an album name the fave is saved directly with kind 2;
				// otherwise the dialog lets the user choose what to fave.
				if ((songName == null) && (albumName == null)) {
					saveFave(this, 2, songName, albumName, artistName, albumId);
				} else {
					showFavesDialog(songName, albumName, artistName, albumId);
				}
				break;

			// -----------------------------------------------------------------------------------------------------------
			case 3: // bookmark the song
				if (mService != null) {
					// The bookmark stores the service's current playback position, so it refers to
					// whatever is playing now rather than to the menu's song.
					long songPos = mService.position(false);
					saveBookmark(this, songName, albumName, artistName, songPos);
				} else {
					// Without a bound service a non-cancelable alert with a no-op OK button
					// explains why nothing happened; the same alert is reused by the queue
					// options.
					new AlertDialog.Builder(m_currentContext)
							.setTitle(R.string.songserviceTitle_noService)
							.setMessage(R.string.songservice_noService)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									})
							.setCancelable(false).show();
				}
				break;

			// ---------------------------------------------------------------------------------------------------------------
			case 4: // view lyrics
				// The quick-menu drawer is closed before leaving for another screen so it is not
				// left open on return.
				if (m_sdQuickMenu.isOpened()) {
					m_sdQuickMenu.close();
				}
				Intent lyricsWikipediaIntent = new Intent(m_currentContext,
						LyricsRBFActivity.class);
				lyricsWikipediaIntent.putExtra("songId", songId);
				lyricsWikipediaIntent.putExtra("songName", songName);
				lyricsWikipediaIntent.putExtra("albumName", albumName);
				lyricsWikipediaIntent.putExtra("artistName", artistName);
				lyricsWikipediaIntent.putExtra("albumId", albumId);
				lyricsWikipediaIntent.putExtra("artistId", artistId);
				startActivity(lyricsWikipediaIntent);
				break;

			// -----------------------------------------------------------------------------------------------------------
			case 5: // share
				// Text shared in every branch; the video link, if any, is inserted between it and
				// the closing music-note character.
				String baselineShareText = "\u266B #NowPlaying \"" + songName
						+ "\" by " + artistName + " on #MusicPlayerRemix";
				// A previously found video id is cached in preferences under
				// artist__song__YouTubeVideoId; when the key is missing the default is returned
				// and the search path below runs instead.
				String youTubeVideoId = ((MusicPlayerRemix) getApplication()).m_prefs
						.getString(artistName + "__" + songName + "__YouTubeVideoId",
								"");

				if (m_INFO) {
					Log.i("com.velbelor.mprtrial:"
							+ m_currentContext.getClass().getSimpleName()
							+ " optionSelector",
							"youTubeVideoId (OPTION_CMD_SHARE) = "
									+ youTubeVideoId);
				}

				if (!youTubeVideoId.equals("")) {
					Google youtube = new Google(m_currentContext);
					String videoUrl = youtube.youtubeVideoUrlPrefix() + "/"
							+ youTubeVideoId;
					String shareText = baselineShareText + " " + videoUrl
							+ " \u266B";
					Intent sharingIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(
							android.content.Intent.EXTRA_TEXT,
							shareText);

					// resolveActivity guards against devices with no app able to receive
					// ACTION_SEND, which would otherwise make startActivity throw.
					if (sharingIntent.resolveActivity(getPackageManager()) != null) {
						startActivity(sharingIntent);
					} else {
						Toast.makeText(m_currentContext,
								R.string.notActivityFoundSharing,
								Toast.LENGTH_LONG).show();
					}

				} else {
					// The progress dialog is cancelable only by Back; cancelling it abandons the
					// video search and still shares, just without a link.
					ProgressDialog progressDialog = ProgressDialog.show(this,
							"", getResources()
									.getString(R.string.compilingTheData),
							true);
					progressDialog.setCancelable(true); // cancel on back press
														// only
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface arg0) {
									// Stops the pending lookup so it cannot share a second time
									// after the user already shared the link-free text.
									if (m_youtubeTask != null) {
										m_youtubeTask.cancel(true);
										m_youtubeTask = null;
									}
									String shareText = baselineShareText
											+ " \u266B";
									Intent sharingIntent = new Intent(
											android.content.Intent.ACTION_SEND);
									sharingIntent.setType("text/plain");
									sharingIntent.putExtra(
											android.content.Intent.EXTRA_TEXT,
											shareText);
									if (sharingIntent
											.resolveActivity(getPackageManager()) != null) {
										m_currentContext
												.startActivity(sharingIntent);
									} else {
										Toast.makeText(
												m_currentContext,
												R.string.notActivityFoundSharing,
												Toast.LENGTH_LONG)
												.show();
									}
								}
							});
					progressDialog.show();

					// Strips a trailing parenthesised or bracketed suffix to improve search hits:
					// "Hey Jude (Remastered)" has '(' at 9, giving "Hey Jude ". Parentheses take
					// precedence over brackets, and a marker at index 0 is ignored because the
					// test is > 0.
					int parenthesesPos = songName.lastIndexOf('(');
					int bracketsPos = songName.lastIndexOf('[');
					String currentSongAdjusted;
					if (parenthesesPos > 0) {
						currentSongAdjusted = songName.trim().substring(0,
								parenthesesPos);
					} else if (bracketsPos > 0) {
						currentSongAdjusted = songName.trim().substring(0,
								bracketsPos);
					} else {
						currentSongAdjusted = songName.trim();
					}

					// Ampersands are spelled out before encoding, so "Simon & Garfunkel" is
					// searched as "Simon and Garfunkel".
					currentSongAdjusted = currentSongAdjusted.replace("&","and");

					parenthesesPos = artistName.lastIndexOf('(');
					bracketsPos = artistName.lastIndexOf('[');
					String currentArtistAdjusted;
					if (parenthesesPos > 0) {
						currentArtistAdjusted = artistName.trim().substring(0,
								parenthesesPos);
					} else if (bracketsPos > 0) {
						currentArtistAdjusted = artistName.trim().substring(0,
								bracketsPos);
					} else {
						currentArtistAdjusted = artistName.trim();
					}

					currentArtistAdjusted = currentArtistAdjusted.replace("&",
							"and");

					Google google = new Google(this);
					URLParamEncoder urlParamEncoder = new URLParamEncoder();
					// Query is "artist song", URL-encoded, asking for up to five results ordered
					// by relevance as JSON.
					String url = google.youtubeSearchVideosPrefix()
							+ urlParamEncoder.encode(currentArtistAdjusted
									+ " " + currentSongAdjusted)
							+ "&orderby=relevance"
							+ "&max-results=5" + "&v=2" + "&alt=json";

					// The task receives the share prefix, the suffix and the progress dialog, so
					// it can complete the share and close the dialog itself.
					m_youtubeTask = new YoutubeJSONTask(m_currentContext,
							baselineShareText, " \u266B", progressDialog);
					try {
						// Arguments are the URL, the method "get" and 3000 as a string.
						m_youtubeTask.execute(url, "get",
								String.valueOf(3000));
					} catch (RejectedExecutionException e) {
						if (m_ERROR) {
							Log.e("com.velbelor.mprtrial:ERROR in "
									+ m_currentContext.getClass()
											.getSimpleName()
									+ " optionSelector (RejectedExecutionException)",
									e.getMessage(), e);
						}
					}
				}
				break;

			// -----------------------------------------------------------------------------------------------------------
			case 6: // go to the album
				// The album screen needs a real id; -1 shows an alert with the invalid id in its
				// message.
				if (albumId != -1L) {
					if (m_sdQuickMenu.isOpened()) {
						m_sdQuickMenu.close();
					}
					Intent intent = new Intent(m_currentContext,
							AlbumsongsRBFActivity.class);
					intent.putExtra("albumId", albumId);
					intent.putExtra("albumName", albumName);
					intent.putExtra("artistName", artistName);
					startActivity(intent);
				} else {
					new AlertDialog.Builder(m_currentContext)
							.setTitle(2131165923)
							.setMessage("Album id (" + albumId + ") is invalid")
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									})
							.setCancelable(false).show();
				}
				break;

			// ---------------------------------------------------------------------------------------------------------------
			case 7: // go to the artist
				if (artistId != -1L) {
					if (m_sdQuickMenu.isOpened()) {
						m_sdQuickMenu.close();
					}
					Intent intent = new Intent(m_currentContext,
							ArtistdetailsRBFActivity.class);
					intent.putExtra("artistId", artistId);
					intent.putExtra("artistName", artistName);
					startActivity(intent);
				} else {
					// When the menu had no artist id, the artist is looked up by name; only if
					// that also returns -1 is the error alert shown.
					long albumArtistId = MusicUtils.getArtistIdByName(
							m_currentContext, artistName);
					if (albumArtistId != -1L) {
						if (m_sdQuickMenu.isOpened()) {
							m_sdQuickMenu.close();
						}
						Intent intent = new Intent(m_currentContext,
								ArtistdetailsRBFActivity.class);
						intent.putExtra("artistId", albumArtistId);
						intent.putExtra("artistName", artistName);
						startActivity(intent);
					} else {
						new AlertDialog.Builder(m_currentContext)
								.setTitle(2131165925)
								.setMessage(
										"Artist id (" + artistId + ") is invalid")
								.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										})
								.setCancelable(false).show();
					}
				}
				break;

			// -----------------------------------------------------------------------------------------------------------
			case 8: // view video
				if (m_sdQuickMenu.isOpened()) {
					m_sdQuickMenu.close();
				}

				// Local playback is paused only when the app is not casting, the service is bound
				// and something is playing, so cast sessions keep running.
				if (!((MusicPlayerRemix) this.getApplication()).isCasting() &&
						(mService != null) && mService.isPlaying()) {
					mService.pause();
				}

				// Cleared before opening a new player dialog so no previous player instance is
				// reused.
				m_youTubePlayer = null;

				// The inline player dialog is the default; when the preference is off, a search
				// for "artist song" is started instead.
				if (((MusicPlayerRemix) this.getApplication()).m_prefs
						.getBoolean("inlineYoutubeEnabled", true)) {
					m_youTubePlayerDialog = new YouTubePlayerDialogFragment();
					m_youTubePlayerDialog.newInstance(this, songName,
							artistName);
					m_youTubePlayerDialog.show(fm,
							"dialogfragment_youtubeplayer");
				} else {
					Google google = new Google(this);
					google.searchYoutubeVideo(artistName + " " + songName);
				}
				break;

			// -----------------------------------------------------------------------------------------------------------
			case 9: // song wiki
				if (m_sdQuickMenu.isOpened()) {
					m_sdQuickMenu.close();
				}
				SongWikiDialogFragment songWikiDialog = new SongWikiDialogFragment();
				songWikiDialog.newInstance(this, artistName, songName);
				songWikiDialog.show(fm, "dialogfragment_songwiki");
				break;

			// -----------------------------------------------------------------------------------------------------------
			case 10: // search videos of the artist
				if (m_sdQuickMenu.isOpened()) {
					m_sdQuickMenu.close();
				}
				Google google = new Google(this);
				google.searchYoutubeVideo(artistName);
				break;

			// -----------------------------------------------------------------------------------------------------------
			case 11: // song tags
				MusictagsDialogFragment musictagsDialog = new MusictagsDialogFragment();
				// The tag lookup is keyed by a query of the form artist "song" plus the song id.
				musictagsDialog.newInstance(m_currentContext, artistName
						+ " \"" + songName + "\"", songId);
				musictagsDialog.show(fm, "dialogfragment_musictags");
				break;

			// -----------------------------------------------------------------------------------------------------------
			case 12: // remove from queue
				if (mService != null) {
					// The service null check happens here, so removeQueue can assume mService is
					// bound.
					removeQueue(songId);
				} else {
					new AlertDialog.Builder(m_currentContext)
							.setTitle(R.string.songserviceTitle_noService)
							.setMessage(R.string.songservice_noService)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									})
							.setCancelable(false).show();
				}
				break;

			// ---------------------------------------------------------------------------------------------------------------
			case 13: // delete from device
				// Deletion happens only from the positive button; cancel or dismissing the dialog
				// leaves the file untouched. The title repeats artist and song so the user
				// confirms the right track.
				new AlertDialog.Builder(m_currentContext)
				.setTitle(
						getResources().getString(
								R.string.delete_tracks_question)
								+ " "
								+ artistName
								+ " - \"" + songName + "\"?")
				.setMessage(R.string.cannot_be_undone)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
							}
						})
				.setPositiveButton(R.string.delete_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								// Delete the selected song(s)
									long[] songsToDelete = new long[1];
									songsToDelete[0] = songId;
									MusicUtils.deleteTracks(
											m_currentContext,
											songsToDelete);
							}
						}).setCancelable(true).show();
				break;

			// ---------------------------------------------------------------------------------------------------------------
			case 14: // play next
			// Options 14, 16 and 21 share one path: they differ only in that 14 first removes the
			// song from the queue and 21 skips the toast.
			case 16: // add to queue
			case 21: // add to queue without a toast
				if (mService != null) {
					if (songId != -1L) {
						// if the menu was created with the id of a single song:
						songIds = new SongInfo[1];
						songIds[0] = new SongInfo();
						songIds[0].songId = songId;
						songIds[0].albumId = albumId;
						songIds[0].artistId = artistId;
						songIds[0].songName = songName;
						songIds[0].albumName = albumName;
						songIds[0].artistName = artistName;
					} else if (albumId != -1L) {
						// if the menu was created with the id of an album:
						songIds = MusicUtils.getAlbumSongsById(
								m_currentContext, albumId, MediaStore.Audio.Media.TRACK + " ASC");
					} else if (artistId != -1L) {
						// if the menu was created with the id of an artist:
						songIds = MusicUtils.getArtistSongsById(
								m_currentContext, artistId, MediaStore.Audio.Media.ARTIST_KEY);
					} else if (genreId != -1L) {
						// if the menu was created with the id of a genre:
						songIds = MusicUtils.getGenreSongsById(m_currentContext,
								genreId, MediaStore.Audio.Media.TITLE_KEY);
					} else if (composerName != null) {
						// if the menu was created with the id of a composer:
						songIds = MusicUtils.getComposerSongsByName(
								m_currentContext, composerName,
								MediaStore.Audio.Media.TITLE_KEY);
					} else if (playlistId != -1L) {
						// if the menu was created with a playlist id:
						songIds = MusicUtils.getSongListForPlaylist(
								m_currentContext, playlistId, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
					}

					// songIds.length is read here, so a null list from an all-absent source throws
					// and falls to the outer catch before anything is queued.
					if (m_INFO) {
						Log.i("com.velbelor.mprtrial:"
								+ m_currentContext.getClass()
										.getSimpleName()
								+ " optionSelector OPTION_CMD_PLAY_NEXT",
								"songIds = " + songIds.length);
					}

					// For play next the song is first removed from its current queue slot; the
					// provider copy is updated only when the service reports it removed at least
					// one entry, keeping the two in step.
					if (option == 14) {
						if (mService.removeTrack(songId) > 0) {
							NowplayingContentProvider.removeFromQueue(
									m_currentContext, songId);
						}
					}

					// Adds to the service's playlist and then mirrors the same songs into the
					// now-playing provider, using the current audio id as its position reference.
					MusicUtils.addToCurrentPlaylist(m_currentContext,
							songIds, null);
					NowplayingContentProvider
					.addToQueue(
							m_currentContext,
							songIds,
							mService.getAudioId());

					// Plural message with the count filled in, for example 12 songs gives the "12
					// tracks" form.
					String message = m_currentContext
							.getResources()
							.getQuantityString(R.plurals.NNNtrackstoqueue, songIds.length, songIds.length);
					if (option != 21) {
						Toast.makeText(m_currentContext, message, Toast.LENGTH_SHORT).show();
					}

				} else {
					new AlertDialog.Builder(m_currentContext)
							.setTitle(R.string.songserviceTitle_noService)
							.setMessage(R.string.songservice_noService)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									})
							.setCancelable(false).show();
				}
				break;

			// ---------------------------------------------------------------------------------------------------------------
			case 15: // search album art
				// The search query is "artist album"; the song id is passed along too.
				initiateAlbumArtSearch(artistName, albumName, albumId,
						artistName + " " + albumName, songId);
				break;

			// ---------------------------------------------------------------------------------------------------------------
			case 17: // play all in order
				if (m_sdQuickMenu.isOpened()) {
					m_sdQuickMenu.close();
				}

				// Same source selection as option 1, sorted by track for albums and by key for the
				// rest; the list is handed to playAllClearIds from index 0.
				if (songId != -1L) {
					// if the menu was created with the id of a single song:
					songIds = new SongInfo[1];
					songIds[0] = new SongInfo();
					songIds[0].songId = songId;
					songIds[0].albumId = albumId;
					songIds[0].artistId = artistId;
					songIds[0].songName = songName;
					songIds[0].albumName = albumName;
					songIds[0].artistName = artistName;
				} else if (albumId != -1L) {
					// if the menu was created with the id of an album:
					songIds = MusicUtils.getAlbumSongsById(m_currentContext,
							albumId, MediaStore.Audio.Media.TRACK + " ASC");
				} else if (artistId != -1L) {
					// if the menu was created with the id of an artist:
					songIds = MusicUtils.getArtistSongsById(m_currentContext,
							artistId, MediaStore.Audio.Media.ARTIST_KEY);
				} else if (genreId != -1L) {
					// if the menu was created with the id of a genre:
					songIds = MusicUtils.getGenreSongsById(m_currentContext,
							genreId, MediaStore.Audio.Media.TITLE_KEY);
				} else if (composerName != null) {
					// if the menu was created with the id of a composer:
					songIds = MusicUtils.getComposerSongsByName(
							m_currentContext, composerName,
							MediaStore.Audio.Media.TITLE_KEY);
				}
				MusicUtils.playAllClearIds(m_currentContext, songIds, 0,
						-1L, false, false, null);
				break;

			// ---------------------------------------------------------------------------------------------------------------
			case 18: // play all in random order
				if (m_sdQuickMenu.isOpened()) {
					m_sdQuickMenu.close();
				}
				// Same source selection but ordered by the database's RANDOM(), so each call gives
				// a new shuffle; a single song plays alone either way.
				if (songId != -1L) {
					// if the menu was created with the id of a single song:
					songIds = new SongInfo[1];
					songIds[0] = new SongInfo();
					songIds[0].songId = songId;
					songIds[0].albumId = albumId;
					songIds[0].artistId = artistId;
					songIds[0].songName = songName;
					songIds[0].albumName = albumName;
					songIds[0].artistName = artistName;
				} else if (albumId != -1L) {
					// if the menu was created with the id of an album:
					songIds = MusicUtils.getAlbumSongsById(m_currentContext,
							albumId, "RANDOM()");
				} else if (artistId != -1L) {
					// if the menu was created with the id of an artist:
					songIds = MusicUtils.getArtistSongsById(m_currentContext,
							artistId, "RANDOM()");
				} else if (genreId != -1L) {
					// if the menu was created with the id of a genre:
					songIds = MusicUtils.getGenreSongsById(m_currentContext,
							genreId, "RANDOM()");
				} else if (composerName != null) {
					// if the menu was created with the id of a composer:
					songIds = MusicUtils.getComposerSongsByName(
							m_currentContext, composerName, "RANDOM()");
				}
				MusicUtils.playAllClearIds(m_currentContext, songIds, 0,
						-1L, false, false, null);
				break;

			// ---------------------------------------------------------------------------------------------------------------
			case 19: // show bookmarks
				showBookmarksDialog(songName, albumName, artistName);
				break;

			// ---------------------------------------------------------------------------------------------------------------
			case 20: // remove from playlist
				// Removes the song from the given playlist, passing -1 and the handler that the
				// deletion reports back to.
				MusicUtils.deleteSongFromPlaylist(m_currentContext, songId,
						playlistId, -1,
						m_deleteSongFromPlaylistHandler);
				break;

			// ---------------------------------------------------------------------------------------------------------------
			case 22: // remove from faves
				int faveRowsDeleted;
				try {

					// favesId is the fave row's _id; a missing or wrong id deletes nothing and
					// yields the "not deleted" toast.
					String whereClause = "_id = " + favesId;
					faveRowsDeleted = m_currentContext.getContentResolver()
							.delete(FavesContentProvider.CONTENT_URI,
									whereClause, null);
					// The list refresh has its own try so a refresh failure is logged but still
					// lets the result toast show.
					try {
						refreshFavesList();
					} catch (Exception ex) {
						if (m_ERROR) {
							Log.e("com.velbelor.mprtrial:ERROR in "
									+ m_currentContext.getClass()
											.getSimpleName()
									+ " optionSelector OPTION_CMD_REMOVE_FROM_FAVES - calling refreshFavesList",
									ex.getMessage(), ex);
						}
					}
					if (faveRowsDeleted > 0) {
						Toast.makeText(m_currentContext,
								R.string.favesInfoForSongDeleted,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								m_currentContext,
								R.string.favesInfoForSongNotDeleted,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception ex) {
					if (m_ERROR) {
						Log.e("com.velbelor.mprtrial:ERROR in "
								+ m_currentContext.getClass()
										.getSimpleName()
								+ " optionSelector OPTION_CMD_REMOVE_FROM_FAVES",
								ex.getMessage(), ex);
					}
					Toast.makeText(m_currentContext,
							R.string.favesInfoForSongNotDeleted,
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			if (m_ERROR) {
				Log.e("com.velbelor.mprtrial:ERROR in "
						+ m_currentContext.getClass().getSimpleName()
						+ " optionSelector", ex.getMessage(), ex);
			}
		}
	}

	// Removes every queue entry for songId from the service and mirrors the removal in the
	// now-playing provider. Requires mService non-null, which the caller checks.
	private void removeQueue(long songId) {
		try {
			// Set before the service call, so it is true even when the removal fails.
			m_queueRestructured = true;
			int numRemoved = mService.removeTrack(songId);
			if (numRemoved > 0) {
				NowplayingContentProvider.removeFromQueue(m_currentContext,
						songId);
			} else {
				Toast.makeText(m_currentContext, R.string.removeTrackFailed,
						Toast.LENGTH_SHORT).show();
				// Thrown only to reach the shared catch and log the count; the user already saw
				// the failure toast.
				throw new Exception("Remove Queue failed - numRemoved = "
						+ numRemoved);
			}
		} catch (Exception ex) {
			if (m_ERROR) {
				Log.e("com.velbelor.mprtrial:ERROR in "
						+ m_currentContext.getClass().getSimpleName()
						+ " removeQueue", ex.getMessage(), ex);
			}
		}
	}

	// Receives the album-art search results: parallel lists of bitmaps and their per-image
	// descriptors, as handed to AlbumartsDialogFragment. Does nothing once downloading was
	// cancelled.
	public void displayAlbumArt(List<Bitmap> bitmapList,
			List<String> artistnamealbumnameAlbumIdList,
			List<String> artistnamealbumnameGenreList) {
		try {
			if (!m_albumArtDownloadingCancelled) {
				// The progress dialog is dismissed and released before any result dialog opens, so
				// the two never overlap.
				if (m_albumartProgressDialog != null) {
					if (m_albumartProgressDialog.isShowing())
						m_albumartProgressDialog.dismiss();
					m_albumartProgressDialog = null;
				}

				// Found images go to the picker dialog along with the stored search target; an
				// empty list falls through to a manual search prompt.
				if (bitmapList.size() > 0) {
					FragmentManager fm = getSupportFragmentManager();
					m_albumartsDialog = new AlbumartsDialogFragment();
					m_albumartsDialog.newInstance(m_currentContext, m_imageSearchAlbumId,
							m_imageSearchAlbumName, m_imageSearchArtistName,
							m_imageSearchSongId, bitmapList, artistnamealbumnameAlbumIdList,
							artistnamealbumnameGenreList);
					m_albumartsDialog.show(fm, "dialogfragment_albumarts");
				} else {
					// no images found: offer a manual search instead
					try {
						FragmentManager fm = getSupportFragmentManager();
						AlbumartsearchDialogFragment albumartSearchDialog = new AlbumartsearchDialogFragment();
						albumartSearchDialog.newInstance(m_currentContext,
								getResources().getString(
										R.string.quickSearch));
						albumartSearchDialog.show(fm,
								"dialogfragment_albumartsearch");
					} catch (Exception ex) {
						// If even the manual search dialog cannot be shown, a "not found" toast is
						// the only feedback.
						Toast.makeText(
								m_currentContext,
								R.string.toastTextChartsUpdate_albumArtNotFound,
								Toast.LENGTH_SHORT).show();
						if (m_ERROR) {
							Log.e("com.velbelor.mprtrial:ERROR in "
									+ m_currentContext.getClass()
											.getSimpleName()
									+ " displayAlbumArt (AlbumartsearchDialogFragment)",
									ex.getMessage(), ex);
						}
					}
				}
			}
		} catch (Exception ex) {
			if (m_ERROR) {
				Log.e("com.velbelor.mprtrial:ERROR in "
						+ m_currentContext.getClass().getSimpleName()
						+ " displayAlbumArt", ex.getMessage(), ex);
			}
		}
	}

/*
 * Shared base for the app's activities that host the sliding main, quick and now-playing panels
 * and talk to the bound IMediaService. It writes favorites and bookmarks through their content
 * providers and starts album-art image searches as a cancellable background task behind a progress
 * dialog. It also starts full-library play or shuffle, and fills the track, artist and album
 * labels from values passed in, from the service, or from the song-plays provider. The back and
 * menu keys close or toggle the panels before the default handling runs, and a search request sets
 * a flag that the next menu key-up consumes. Every handler catches and logs its own exceptions, so
 * failures end up as log entries or error dialogs rather than crashes.
 */

  /**
   * Favorites
   * 
   * @param context
   * @param dataToSave - type: 0=song, 1=album, 2=artist
   * @param trackName
   * @param albumName
   * @param artistName
   * @param albumId
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public void saveFave(Context context, int dataToSave, String trackName, String albumName, String artistName, long albumId)
  {
    // Stays null unless the insert succeeds; the final branch uses it to choose between a toast
    // and an error dialog.
    Uri uri = null;

    String faveType = "";
    String faveIdJSON = "";
    String faveTitle = "";
    String faveSubtitle = "";
    String errDetails = "unknown error";

    // Create FaveIdJSON and FaveTitle
    try
    {
      // dataToSave picks the level to save, but missing names fall back a level: type 0 saves a
      // song, else an album when albumName is set, else an artist. Type 1 saves an album when
      // trackName is set, else an artist, and type 2 saves an artist. Any other value leaves every
      // string empty.
      switch (dataToSave)
      {
        case 0:
          // Song
          if (trackName != null)
          {
            faveType = "Song";
            // JSONObject.quote escapes and wraps each value, so titles that contain quotes still
            // give valid JSON, e.g. {"songName":"X","artistName":"Y","albumName":"Z"}.
            faveIdJSON = "{" + "\"songName\":" + JSONObject.quote(trackName) + "," + "\"artistName\":" + JSONObject.quote(artistName) + "," + "\"albumName\":" + JSONObject.quote(albumName) + "}";
            faveTitle = trackName;
            faveSubtitle = artistName + " - " + albumName;
          }

          // Album
          else if (albumName != null)
          {
            faveType = "Album";
            // The album id is stored as a quoted string, e.g. 42 becomes "albumId":"42".
            faveIdJSON = "{" + "\"artistName\":" + JSONObject.quote(artistName) + "," + "\"albumName\":" + JSONObject.quote(albumName) + "," + "\"albumId\":" + JSONObject.quote(String.valueOf(albumId)) + "}";
            faveTitle = albumName;
            faveSubtitle = artistName;
          }

          // Artist
          else
          {
            faveType = "Artist";
            faveIdJSON = "{" + "\"artistName\":" + JSONObject.quote(artistName) + "}";
            faveTitle = artistName;
            faveSubtitle = "Artist";
          }
          break;

        // Album
        case 1:
          if (trackName != null)
          {
            faveType = "Album";
            faveIdJSON = "{" + "\"artistName\":" + JSONObject.quote(artistName) + "," + "\"albumName\":" + JSONObject.quote(albumName) + "," + "\"albumId\":" + JSONObject.quote(String.valueOf(albumId)) + "}";
            faveTitle = albumName;
            faveSubtitle = artistName;
          }

          // Artist
          else
          {
            faveType = "Artist";
            faveIdJSON = "{" + "\"artistName\":" + JSONObject.quote(artistName) + "}";
            faveTitle = artistName;
            faveSubtitle = "Artist";
          }
          break;

        // Artist
        case 2:
          faveType = "Artist";
          faveIdJSON = "{" + "\"artistName\":" + JSONObject.quote(artistName) + "}";
          faveTitle = artistName;
          faveSubtitle = "Artist";
          break;
      }

      int sortOrder = 0;
      
      // Get to the last item to figure out position for putting this one in Favorites list
      String[] projection =
      { "SortOrder" };

      // Sorting by SortOrder descending puts the largest value first, so the new favorite goes
      // after it: a highest value of 4 gives 5, and an empty table gives 0.
      Cursor cursor = context.getContentResolver().query(FavesContentProvider.CONTENT_URI, projection, null, null, "SortOrder" + " DESC");
      if (cursor.getCount() > 0)
      {
        cursor.moveToFirst();
        sortOrder = cursor.getInt(cursor.getColumnIndexOrThrow("SortOrder")) + 1;
      }
      
      // insert to db
      ContentValues values = new ContentValues();
      values.put("FaveType", faveType);
      values.put("FaveIdJSON", faveIdJSON);
      values.put("FaveTitle", faveTitle);
      values.put("FaveSubtitle", faveSubtitle);
      values.put("SortOrder", sortOrder);
      uri = context.getContentResolver().insert(FavesContentProvider.CONTENT_URI, values);
    }
    catch (Exception e)
    {
      // Any failure in this block, including the query, leaves uri null and keeps the exception
      // message for the dialog.
      if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + ".saveFave", e.getMessage(), e);
      errDetails = e.getMessage();
    }

    // Refresh Favorites List
    try {refreshFavesList();}
    catch (Exception e1) {if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + ".saveFave - calling refreshFavesList", e1.getMessage(), e1);}

    // The list is refreshed whether or not the insert worked. Then a short toast confirms success,
    // or a dialog that can only be closed with its OK button shows the stored error message.
    if (uri != null)
      Toast.makeText(context, "\"" + faveTitle + "\" " + getResources().getString(R.string.favesave), Toast.LENGTH_SHORT).show();
    else
      new AlertDialog.Builder(context)
          .setTitle(R.string.appname)
          .setMessage("Error Details: " + errDetails)
          .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int whichButton)
            {
            }
          })
          .setCancelable(false)
          .show();

  }

  /**
   * Bookmarks
   * 
   * @param context
   * @param trackName
   * @param albumName
   * @param artistName
   * @param trackPos
   */
  public void saveBookmark(Context context, String trackName, String albumName, String artistName, long trackPos)
  {
    Uri uri = null;
    String errDetails = "unknown error";

    try
    {
      ContentValues values = new ContentValues();
      values.put("BookmarkSongName", trackName);
      values.put("BookmarkAlbumName", albumName);
      values.put("BookmarkArtistName", artistName);
      values.put("BookmarkSongPos", trackPos);
      // The title is the position as a time string; trackPos is divided by 1000 first, e.g. 95000
      // becomes 95 before formatting.
      values.put("BookmarkTitle", MusicUtils.makeTimeString(this, trackPos / 1000));
      values.put("BookmarkSubtitle", " ");
      uri = context.getContentResolver().insert(BookmarksContentProvider.CONTENT_URI, values);
    }
    catch (Exception e)
    {
      if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + ".saveBookmark", e.getMessage(), e);
      errDetails = e.getMessage();
    }

    // The service is asked to reload bookmarks only after a successful insert; a RemoteException
    // there is printed but not shown to the user.
    if (uri != null)
    {
      // Refresh bookmarks through the media service
      try { mService.refreshBookmarks();} catch (RemoteException e) {e.printStackTrace();}
    }
    else
      new AlertDialog.Builder(context)
          .setTitle(R.string.bookmarksave)
          .setMessage("Error Details: " + errDetails)
          .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int whichButton)
            {
            }
          })
          .setCancelable(false)
          .show();

  }

  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    try
    {
      super.onSaveInstanceState(outState);
      if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onSaveInstanceState", "onSaveInstanceState");

      // The current tab tag is stored under the key "tab" only when a tab host exists; otherwise
      // nothing is added to the bundle.
      if (mTabHost != null)
      {
        outState.putString("tab", mTabHost.getCurrentTabTag());
      }
    }
    catch (Exception e)
    {
      if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onSaveInstanceState", e.getMessage(), e);
    }
  }

  // Closes the sliding panels and remembers that a search was requested
  @Override
  public boolean onSearchRequested()
  {
    try
    {
      if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onSearchRequested", "onSearchRequested");
      // Only the now-playing panel is null-checked. A missing main or quick menu throws and is
      // logged, so m_searchRequested stays unset, but the default search still starts.
      if (m_sdNowPlaying != null)
        m_sdNowPlaying.close();

      m_sdMainMenu.close();
      m_sdQuickMenu.close();
      m_searchRequested = true;
    }
    catch (Exception e)
    {
      if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onSearchRequested", e.getMessage(), e);
    }

    return super.onSearchRequested();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent)
  {
    super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    switch (requestCode)
    {
      // Request code 100 handles an image picked for the wallpaper; other codes and non-OK results
      // are ignored.
      case 100:
        if (resultCode == Activity.RESULT_OK)
        {
          try
          {
            Uri selectedImageUri = imageReturnedIntent.getData();
            
            String imageUriStr = selectedImageUri.toString();
            
            // Save image uri
            SharedPreferences.Editor edit = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
            edit.putString("wallpaperUri", imageUriStr);
            edit.putBoolean("matchAlbumArtColor", false);
            edit.putBoolean("useSysWallpaper", false);
            edit.putBoolean("forceRecreateWallpaper", true);
            edit.apply();
            
            Utilities.requestBackup(m_currentContext);

            restartActivity();
          }
          catch (Exception e)
          {
            if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onActivityResult", e.getMessage(), e);
          }
        }
        break;
    }
  }

  @Override
  public void onBackPressed()
  {
    // Each press closes one thing, in this order: the now-playing panel, the main menu, the quick
    // menu, then the YouTube dialog. The default back handling runs only when none of these
    // applies.
    boolean nowPlayingPanelOpened = false;
    try
    {
      if ((m_sdNowPlaying != null) && m_sdNowPlaying.isOpened())
      {
        nowPlayingPanelOpened = true;
        m_sdNowPlaying.animateClose();
      }

      if (!nowPlayingPanelOpened)
      {
        if (m_sdMainMenu.isOpened())
          m_sdMainMenu.animateClose();

        else if (m_sdQuickMenu.isOpened())
          m_sdQuickMenu.animateClose();

        // In case YouTube dialog is displayed dismiss it
        else if (m_youTubePlayerDisplayed)
        {
          if (m_INFO) Log.i("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onBackPressed", "dismissing YouTube dialog");
          // Fullscreen is turned off before the dialog is dismissed, and the dialog reference is
          // cleared so a later press does not dismiss it again.
          if (m_youTubePlayer != null)
            m_youTubePlayer.setFullscreen(false);
          if (m_youTubePlayerDialog != null)
          {
            m_youTubePlayerDialog.dismiss();
            m_youTubePlayerDialog = null;
          }
        }

        else
        {
          if (m_INFO) Log.i("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onBackPressed", "calling super.onBackPressed");
          super.onBackPressed();
        }
      }
    }
    catch (Exception e)
    {
      if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onBackPressed", e.getMessage(), e);
    }
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    // Starts true, so a caught exception still reports the key as handled.
    boolean handled = true;
    try
    {
      if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onKeyUp", "keyCode = " + keyCode + ", m_searchRequested = " + m_searchRequested);

      if (keyCode == KeyEvent.KEYCODE_MENU)
      {
        // With no pending search, the menu key toggles the main menu and the event is consumed.
        // With one, the flag is cleared and the key goes to the default handling.
        if (!m_searchRequested)
        {
          m_sdMainMenu.animateToggle();
          if (!m_sdMainMenu.isOpened())
            m_sdMainMenu.sliderDisplayed(-1.f); //to repaint the wallpaper
          return true;
        }
        else
          m_searchRequested = false;
      }

      handled = super.onKeyUp(keyCode, event);
    }
    catch (Exception e)
    {
      if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onKeyUp - keyCode = " + keyCode, e.getMessage(), e);
    }

    return handled;
  }

  public void initiateAlbumArtSearch(String artistName, String albumName, long albumId, String queryStr, long songid)
  {

    try
    {
      // The song id and query string are always replaced. The album id and names keep their
      // earlier values when the new ones are negative, null or empty.
      m_imageSearchSongId = songid;
      if (albumId >= 0)
        m_imageSearchAlbumId = albumId;
      if ((albumName != null) && !albumName.isEmpty())
        m_imageSearchAlbumName = albumName;
      if ((artistName != null) && !artistName.isEmpty())
        m_imageSearchArtistName = artistName;
      m_imageSearchQueryStr = queryStr;
      
      // Flag initialized to detect that user cancelled downloading - yahoo image search
      m_albumArtDownloadingCancelled = false;

      // One progress dialog is shared across searches, and a repeat search reuses it while it
      // exists. Cancelling it marks the download cancelled, stops the running task and clears the
      // dialog field, so the next search creates a new dialog.
      if (m_albumartProgressDialog == null)
      {
        m_albumartProgressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.albumart_searching), true);
        m_albumartProgressDialog.setCancelable(true);
        m_albumartProgressDialog.setCanceledOnTouchOutside(false);
        m_albumartProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
          public void onCancel(DialogInterface arg0)
          {
            // Flag initialized to detect that user cancelled downloading - yahoo image search
            m_albumArtDownloadingCancelled = true;

            if (m_imageSearchTask != null)
            {
              m_imageSearchTask.cancel(true);
              m_imageSearchTask = null;
            }

            m_albumartProgressDialog = null;
          }
        });

        m_albumartProgressDialog.show();

      }

      // Only one search task runs at a time; a task still in flight is cancelled with interruption
      // before its replacement starts.
      if (m_imageSearchTask != null)
      {
        m_imageSearchTask.cancel(true);
        m_imageSearchTask = null;
      }

      m_imageSearchTask = new ImageSearchHTTPTask(m_currentContext);
      try
      {
        // A RejectedExecutionException from execute is logged on its own without touching the
        // dialog. Any other failure reaches the outer catch, which dismisses and clears the
        // dialog.
        m_imageSearchTask.execute(Yahoo.yahooImageSearchUrl(queryStr));
      }
      catch (RejectedExecutionException e)
      {
        if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " initiateAlbumArtSearch (RejectedExecutionException)", e.getMessage(), e);
      }

    }
    catch (Exception e)
    {
      if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " initiateAlbumArtSearch", e.getMessage(), e);
      if (m_albumartProgressDialog != null)
      {
        if (m_albumartProgressDialog.isShowing())
          m_albumartProgressDialog.dismiss();
        m_albumartProgressDialog = null;
      }
    }
  }

  // Plays all music in random order, limited by the configured min/max duration in minutes
  public void shuffleAll()
  {
    try
    {
      if (mService != null)
      {
        String minDuration = ((MusicPlayerRemix)getApplication()).m_prefs.getString("shuffleallMinDuration", "");
        String maxDuration = ((MusicPlayerRemix)getApplication()).m_prefs.getString("shuffleallMaxDuration", "");

        // Durations are set in minutes and the media column is in milliseconds, so a minimum of 3
        // becomes duration>180000. A blank or non-numeric setting adds no bound.
        String whereClause = AudioColumns.IS_MUSIC + "=1";
        if (NumberUtils.isNumber(minDuration))
          whereClause += (" AND duration>" + (Integer.valueOf(minDuration) * 60 * 1000));
        if (NumberUtils.isNumber(maxDuration))
          whereClause += (" AND duration<" + (Integer.valueOf(maxDuration) * 60 * 1000));
        
        // RANDOM() as the sort order shuffles the rows in the query itself, before the cursor is
        // handed to MusicUtils.playAll.
        Cursor cursor = MusicUtils.query(this, Audio.Media.EXTERNAL_CONTENT_URI, MusicUtils.m_uiBindFrom, whereClause, null, "RANDOM()");
        if (cursor != null)
        {
          MusicUtils.playAll(this, cursor, null);
          cursor.close();
        }
      }
    }
    catch (Exception ex)
    {
      if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + "shuffleAll", "error = " + ex.getMessage(), ex);
    }
  }

  // Plays all music ordered by title
  public void playAll()
  {
    try
    {
      if (mService != null)
      {
        // Uses the same music filter as shuffleAll without the duration limits, sorted by the
        // title key instead of randomly.
        Cursor cursor = MusicUtils.query(this, Audio.Media.EXTERNAL_CONTENT_URI, MusicUtils.m_uiBindFrom, AudioColumns.IS_MUSIC + "=1", null, Audio.Media.TITLE_KEY);
        if (cursor != null)
        {
          MusicUtils.playAll(this, cursor, null);
          // The cursor is closed here only if playAll has not already closed it.
          if (!cursor.isClosed())
            cursor.close();
        }
      }
    }
    catch (Exception ex)
    {
      if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + "shuffleAll", "error = " + ex.getMessage(), ex);
    }
  }

  public void updateTrackInfo(String trackName, String albumName, String artistName)
  {
    // When all three names are given, they fill the labels directly, play-info display is switched
    // off, and the method returns. If any name is null, or setting the text throws, the values are
    // read from the service instead.
    if ((trackName != null) && (albumName != null) && (artistName != null))
    {
      try
      {
        if (m_tvSongName != null)
          m_tvSongName.setText("\"" + trackName + "\"");

        if (m_tvArtistName != null)
          m_tvArtistName.setText(artistName);

        if (m_tvAlbumName != null)
          m_tvAlbumName.setText(albumName);
        
        if (m_tvArtistAlbum != null)
          m_tvArtistAlbum.setText(artistName + " - " + albumName);
        
        m_displayingPlayInfo = false;
        return;
      }
      catch (Exception ex)
      {
        if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + ".updateTrackInfo part 1", "error = " + ex.getMessage(), ex);
      }
    }

    if (mService != null)
    {
      try
      {
        String path = mService.getPath();
        // When the service gives no path, shuffleAll starts the whole library instead of the
        // labels being filled.
        if (path == null)
        {
          if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " updateTrackInfo", "path is null - shuffling all music");
          
          shuffleAll();
        }

        else
        {
          if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " updateTrackInfo", "path = " + path);
         
          // Get artist/album
          if (m_displayingPlayInfo && (m_currentContext.getClass() == MainActivity.class))
            displayPlayInfo();
          else 
          {
            artistName = mService.getArtistName();
            // A literal <unknown> name is swapped for the localized unknown-name string before
            // display.
            if ("<unknown>".equals(artistName))
              artistName = getString(R.string.unknown_artist_name);
            if (m_tvArtistName != null)
              m_tvArtistName.setText(artistName);

            albumName = mService.getAlbumName();
            if ("<unknown>".equals(albumName))
              albumName = getString(R.string.unknown_album_name);
            if (m_tvAlbumName != null)
              m_tvAlbumName.setText(albumName);
            
            if (m_tvArtistAlbum != null)
              m_tvArtistAlbum.setText(artistName + " - " + albumName);
          }
          
          // Get track name

          if (m_tvSongName != null)
            m_tvSongName.setText("\"" + mService.getTrackName() + "\"");

          // mDuration is refreshed only on this service path, not when the names were passed in.
          mDuration = mService.duration();
        }
      }
      catch (RemoteException ex)
      {
        if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + ".updateTrackInfo", "error = " + ex.getMessage(), ex);
        // A failed service call ends the activity with finish() instead of leaving the labels
        // half-filled.
        finish();
      }
    }
  }

  /*
   * Displays the song's play count and last play date in artist and album text elements
   * 
   */
  public void displayPlayInfo()
  {
    try
    {
      if (mService != null)
      {
        // Defaults shown when the song has no row: a count of 0 and the not-available string.
        long pcount = 0;
        String lastplaydate = getResources().getString(R.string.songplays_notavailable);
        String[] cols =
          { "PlayCount", "SongId", "LastPlayDate" };
        // Rows are matched on the current audio id, with the newest LastPlayDate first, so
        // moveToFirst reads the latest play.
        String where = "SongId" + " = " + mService.getAudioId();
        String orderBy = "LastPlayDate" + " DESC";

        Cursor cursor = m_currentContext.getContentResolver().query(SongplaysContentProvider.CONTENT_URI, cols, where, null, orderBy);
        if ((cursor != null) && (cursor.getCount() > 0))
        {
          cursor.moveToFirst();
          pcount = cursor.getLong(cursor.getColumnIndexOrThrow("PlayCount"));
          // LastPlayDate is multiplied by 1000 before formatting, which treats the stored value as
          // seconds, e.g. 1000000000 becomes 1000000000000.
          lastplaydate = Utilities.getDate(cursor.getLong(cursor.getColumnIndexOrThrow("LastPlayDate")) * 1000, "MM/dd/yy kk:mm");
        }
        
        if (m_tvArtistName != null)
          m_tvArtistName.setText(getResources().getString(R.string.songplayfield) + " " + String.valueOf(pcount));
        
        if (m_tvAlbumName != null)
          m_tvAlbumName.setText(getResources().getString(R.string.songlastdateplayedfield) + " " + lastplaydate);
        
        // The combined label reads like: 12, the times-played text, then the last-played field and
        // date in parentheses, using the same count and date as the two separate labels.
        if (m_tvArtistAlbum != null)
          m_tvArtistAlbum.setText(String.valueOf(pcount) + " " + getResources().getString(R.string.songtimesplayed) + 
                                  " (" + getResources().getString(R.string.songlastdateplayedfield) + " " + lastplaydate + ")");
      }
    }
    catch (Exception e)
    {
      if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " displayPlayInfo", e.getMessage(), e);
    }
  }

/*
 * An abstract activity base that connects the player screens to the bound IMediaService in
 * mService and keeps the Now Playing UI in step with it. queueChanged reads the queue from the
 * service and stores the Now Playing query settings. It then rebinds the list adapter, starts or
 * restarts the list fragment's loader and calls startPlayback. startPlayback opens any file URI
 * carried by the launching intent, refreshes the repeat, shuffle, track and X/Y displays, and
 * launches an UpdateCurrentPositionTask. That task reads the position off the UI thread and hands
 * it to refreshNow and queueNextRefresh, which keeps the position refresh running. While the
 * service is unbound, queueChanged only records that a change was missed; the faves list, bookmark
 * ticks, play/pause image and Now Playing panel are refreshed by separate methods.
 */
	
	/**
	 * initFlag true is for the first load of the list fragment; false forces a re-query. Every
	 * exception, including a missing list fragment, is logged and skips the steps that follow it.
	 */
	public void queueChanged(boolean initFlag) {
		try {
			if (mService != null) {
				if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " queueChanged", "getting current playlist, initFlag = "+initFlag);
				try {					
					m_currentPlaylist = mService.getQueue();
				} catch (RemoteException e) {
					m_currentPlaylist = new long[0];
				}
				
				Uri newNowPlayingDataUri = NowplayingContentProvider.CONTENT_URI;
				String newNowPlayingDataWhereStr = null;
				// The stored sort order is trimmed before use because it goes straight into the
				// query's sort clause.
				String newNowPlayingDataSortOrder = MusicUtils.getLastSelectedSortOrder(this).trim();
				if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " queueChanged", "sortOrder = ["+ newNowPlayingDataSortOrder+"]");
							
				m_nowPlayingDataUri = newNowPlayingDataUri;
				m_nowPlayingDataWhereStr = newNowPlayingDataWhereStr;
				m_nowPlayingDataSortOrder = newNowPlayingDataSortOrder;
				// The adapter is refreshed before the loader call, with the list's scroll state
				// kept.
				reloadNowPlayingList();
									
                // The list fragment sits under fragmentNowPlaying in one layout and npContentFragment
                // in another. If neither is found, the cast gives null, the loader call throws,
                // and startPlayback is skipped.
                FragmentManager ft = getSupportFragmentManager();                
                NowPlayingListFragment npListFragment = (NowPlayingListFragment)ft.findFragmentById(R.id.fragmentNowPlaying);
                if (npListFragment==null){
                	npListFragment = (NowPlayingListFragment)ft.findFragmentById(R.id.npContentFragment);
                }
				// initLoader reuses an existing loader with id 1 and its data; restartLoader drops
				// it and queries again, so a changed queue shows up.
				if (initFlag){
					if (m_INFO) Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName() + " queueChanged", "before initLoader");
					npListFragment.getLoaderManager().initLoader(1, null, npListFragment);    		
					if (m_INFO) Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName() + " queueChanged", "after initLoader");
				} else {
					if (m_INFO) Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName() + " queueChanged", "before restartLoader");
					npListFragment.getLoaderManager().restartLoader(1, null, npListFragment);	
					if (m_INFO) Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName() + " queueChanged", "after restartLoader");						
				}

				// Runs after the list work, so playback and the X/Y display start only once the
				// queue is known.
				startPlayback();
			} else {
				if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " queueChanged", "mService is null, initFlag = "+initFlag);
				m_queueChangedPriorToService = true;
			}
		} catch (Exception ex) {
			if(m_ERROR) 
				Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " queueChanged", "error = " + ex.getMessage(), ex);
		}
	}	

	/**
	 * Plays whatever the launching intent points to, refreshes the player controls, and restarts
	 * position polling. Returns early without touching anything when mService is null.
	 */
	private void startPlayback() {
		Uri uri;
		try {
			if (mService == null){
				if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " startPlayback", "mService is null");
				return;				
			} else {
				if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " startPlayback", "mService is NOT null");
			}
			// Check to see if someone is sending us a file to play
			Intent intent = getIntent();
			// Data of the launching intent; null when the activity was not started to open a
			// specific file or stream.
			uri = intent.getData();
			
			// Check if we have a valid stream to play from
			if (uri != null && uri.toString().length() > 0) {
				String filename;
				// If the passed URI represents a local file, extract the
				// filename. Otherwise, get the URI as a string.
				String scheme = uri.getScheme();
				if ("file".equals(scheme)) {
					filename = uri.getPath();
				} else {
					filename = uri.toString();
				}
				try {
					// The current track is stopped before the new file is opened.
					mService.stop();
					if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " startPlayback", "about to open " + filename);
					mService.openFile(filename);
					if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " startPlayback", "about to play " + filename);
					// Replaces the intent so a later call, such as the next queueChanged, does not
					// open the same file again.
					setIntent(new Intent());
				} catch (Exception ex) {
					Log.e("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " startPlayback", "couldn't start playback: " + ex);
				}
			} else {
				if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " startPlayback", "uri is null or zero-length, data string = " + intent.getDataString() + ", action = " + m_intentAction);
			}

			// Set up any essential title elements
	        setRepeatButtonImage(mService, m_rlRepeatToggle);
	        setShuffleButtonImage(mService, m_rlShuffleToggle);
			updateTrackInfo(null, null,null);

			// Set up the XofY display
			updateXY();
	
	        // Cancels any earlier task before starting a new one, so two refresh chains never run
	        // at once.
	        if (m_updateCurrentPosTask != null){
	        	m_updateCurrentPosTask.cancel(true);
	        	m_updateCurrentPosTask = null;
	        }
	        m_updateCurrentPosTask = new UpdateCurrentPositionTask();
	        // The string argument is ignored by doInBackground. A RejectedExecutionException from
	        // execute is caught below and leaves the task unstarted.
	        m_updateCurrentPosTask.execute("");

			// View, search and new-songs launches play at once; the action is then cleared so a
			// later call does not start play again, and new-songs also drops its intent.
			if((m_intentAction == Intent.ACTION_VIEW) || (m_intentAction == "com.velbelor.mprtrial.SEARCHSELECTED") || (m_intentAction == "com.velbelor.mprtrial.NEWSONGS_VIEWER")){
				try {
					Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " startPlayback", "ABOUT TO PLAY");
					if (m_intentAction == "com.velbelor.mprtrial.NEWSONGS_VIEWER") setIntent(new Intent());
					m_intentAction = "";
					mService.play();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else if (m_autoPlay == true){
				try {
					m_autoPlay = false;
					mService.play();
				} catch (RemoteException e) {
					e.printStackTrace();
				}				
			}
		} catch (RejectedExecutionException rejEx){
			if (m_ERROR) 
				Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " startPlayback (RejectedExecutionException)", rejEx.getMessage(), rejEx);
		} catch (Exception e) {
			if (m_ERROR) 
				Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " startPlayback", e.getMessage(), e);
		}
	}
	
	// Reset the Now Playing list so it gets data from the Content Provider anew
	public void reloadNowPlayingList(){
		// Rebinds the same adapter to the list fragment and restores the saved list state, so the
		// user's scroll position survives the refresh. Does nothing until the adapter holds an
		// open cursor.
		try	{
			Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " reloadNowPlayingList", "beginning");
			if ((m_nowPlayingAdapter != null) && (m_nowPlayingAdapter.getCursor() != null) && (!m_nowPlayingAdapter.getCursor().isClosed())){	
				FragmentManager ft = getSupportFragmentManager();                
                NowPlayingListFragment npListFragment = (NowPlayingListFragment)ft.findFragmentById(R.id.fragmentNowPlaying);
                if (npListFragment==null){
                	npListFragment = (NowPlayingListFragment)ft.findFragmentById(R.id.npContentFragment);
                }
				// The state is saved before the adapter is rebound so it can be put back after
				// setListAdapter.
				Parcelable listState = npListFragment.getListView().onSaveInstanceState();
				m_nowPlayingAdapter.notifyDataSetChanged();
				Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " reloadNowPlayingList", "after notifyDataSetChanged");
				npListFragment.setListAdapter(m_nowPlayingAdapter);
				Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " reloadNowPlayingList", "after setListAdapter");
				npListFragment.getListView().onRestoreInstanceState(listState);
				Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " reloadNowPlayingList", "after onRestoreInstanceState");
			}
		} catch (Exception e){
        	if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (rlNowPlayingListToggle onClick)", e.getMessage(), e);
		}
	}

    
	/**
	 * Lets the faves list fragment register itself, so reloadFavesList can restart that fragment's
	 * loader.
	 */
	public void setFavesFragmentRef(FavesListFragment listFrag){
		m_favesListFragment = listFrag;
	}
	    
	/**
	 * Writes "current/total" into m_tvXofY. getCurrentPos is zero-based, so index 2 in a 10-track
	 * queue shows "3/10". With no service, a null or empty queue, or an exception, the text stays
	 * "--/--".
	 */
	public void updateXY() {
		String xoroutofy = "--/--";
		try	{
			if (mService != null)
			{
				if (m_currentPlaylist != null)
				{
					if(m_currentPlaylist.length > 0)
					{
						long x_long=0;
						x_long = MusicUtils.getCurrentPos();
						long x = x_long+1;
						long y = m_currentPlaylist.length;
						xoroutofy = x+"/"+y;
					} else {
						if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " updateXY", "m_currentPlaylist is zero-length");
					}
				} else {
					if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " updateXY", "m_currentPlaylist is null");
				}
			} else {
				if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " updateXY", "mService is null");
			}		
		} catch (Exception ex) {
			if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + "updateXY", "error = " + ex.getMessage(), ex);
		}
		// Placed outside the try so the placeholder is still shown after a failure.
		if (m_tvXofY != null) m_tvXofY.setText(xoroutofy);
	}

    /**
     * Queries Now Playing again using the where clause and sort order held by the application
     * object, not the m_nowPlayingData fields, and swaps the new cursor into the adapter. A null
     * result leaves the old cursor in place.
     */
    public void refreshNowPlayingList(){
    	try {
    		
    		// Refresh their contents
    		Cursor newC = MusicUtils.query(m_currentContext, NowplayingContentProvider.CONTENT_URI, NowplayingTable.availableColumns, ((MusicPlayerRemix)getApplication()).getNowPlayingDataWhereStr(), null, ((MusicPlayerRemix)getApplication()).getNowPlayingDataSortOrder());
    		if (newC != null && !newC.isClosed()){
    			// CursorAdapter.changeCursor closes the previous cursor, so nothing else may still
    			// read from it.
    			m_nowPlayingAdapter.changeCursor(newC);
    			Cursor c2 = m_nowPlayingAdapter.getCursor();
    			if (c2 != null && !c2.isClosed()){
    				m_nowPlayingAdapter.notifyDataSetChanged();
    			}
    		}
    	} catch (Exception e){
    		if (m_ERROR) Log.e("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " refreshNowPlayingList", e.getMessage(), e);
    	}
    }
    	
    
	/**
	 * Restarts the faves fragment's loader with id 1, so it queries again; the fragment handles
	 * the callbacks.
	 */
	public void reloadFavesList(){
		try {
			if (m_favesListFragment != null){				
				if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " reloadFavesList", "m_favesListFragment is NOT null");
				m_favesListFragment.getLoaderManager().restartLoader(1, null, m_favesListFragment);				
			} else {
				if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " reloadFavesList", "m_favesListFragment is null");
			}
		} catch (Exception e){
			if (m_ERROR) Log.e("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " reloadFavesList", e.getMessage(), e);
		}
	}
	
	
	/**
	 * Swaps a new cursor of every faves row, ordered by the SortOrder column from highest to
	 * lowest, into m_favesAdapter.
	 */
	public void refreshFavesList(){
    	try {
    		
    		// Refresh their contents
    		Cursor newC = MusicUtils.query(m_currentContext, FavesContentProvider.CONTENT_URI, FavesTable.availableColumns, null, null, "SortOrder DESC");
    		if (newC != null && !newC.isClosed()){
   				m_favesAdapter.changeCursor(newC);
   				
    			Cursor c2 = m_favesAdapter.getCursor();
    			if (c2 != null && !c2.isClosed()){
    				m_favesAdapter.notifyDataSetChanged();
    			}
    		}
    	} catch (Exception e){
    		if (m_ERROR) Log.e("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " refreshFavesList", e.getMessage(), e);
    	}
   }
	
    /**
     * Plays a playlist through MusicUtils.playPlaylist and closes the quick menu if it is open.
     * Any failure, including a null playlists cursor, is collected in errDetails and shown in a
     * dialog.
     */
    public void loadPlaylist(long playlistId, boolean shuffleFlag, String sortOrder, int position){
		String errDetails = "";
		try {		
			// A null cursor means the playlists list has no data, which is reported as no
			// playlists found.
			if (m_playlistsAdapter.getCursor() != null){
                if (MusicUtils.playPlaylist(m_currentContext, playlistId, shuffleFlag, sortOrder, position, null)){
                    if (m_sdQuickMenu.isOpened()) m_sdQuickMenu.animateClose();
				} else {											
					errDetails = getResources().getString(R.string.alertMsg_actionFailed);
				}
			} else {
                errDetails = getResources().getString(R.string.alertMsg_tab2NoPlaylistsFound);
			}
		} catch (Exception ex) {
        	if (m_ERROR) Log.e("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onCreate (PlaylistItemClickListener onClick)", ex.getMessage(), ex);
			errDetails = ex.getMessage();
		}
		// Only an unchanged errDetails, meaning success, skips the dialog.
		if (errDetails != ""){
			new AlertDialog.Builder(m_currentContext)
            .setTitle(R.string.alertMsg_genericError)
            .setMessage("Error Details: " + errDetails)
            .setPositiveButton(R.string.confirmation_yes, new DialogInterface.OnClickListener() {
                // The button only dismisses the dialog, and setCancelable(false) makes it the only
                // way out.
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            })
            .setCancelable(false)
            .show();				
		}
    }

	/**
	 * Scrolls the Now Playing list to the current track, looked up in the same two places as in
	 * queueChanged. The position is cast to int for setSelection.
	 */
	private void displayCurrentSong(){
    	try {
            FragmentManager ft = getSupportFragmentManager();
            NowPlayingListFragment npListFrag = (NowPlayingListFragment)ft.findFragmentById(R.id.fragmentNowPlaying);
            if (npListFrag==null){
                npListFrag = (NowPlayingListFragment)ft.findFragmentById(R.id.npContentFragment);
            }

            npListFrag.getListView().setSelection((int)MusicUtils.getCurrentPos());
    	} catch (Exception e){
    		if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " displayCurrentSong", e.getMessage(), e);
    	}
	}
	
	/**
	 * Rebuilds the bookmark ticks from scratch, so repeated calls never stack duplicates. If the
	 * duration cannot be read it stays 0, and every tick is then placed at offset 0.
	 */
	private void addBookmarkIndicators(){
		if (m_rlBookmarkIndicators.getChildCount() > 0){
			m_rlBookmarkIndicators.removeAllViews();
		}
		if (m_bookmarkSongPositions != null){
			if (m_bookmarkSongPositions.length > 0){
				if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " addBookmarkIndicators", "bookmarkSongPositions.length = " + m_bookmarkSongPositions.length);
				// The indicators are positioned from the width of their container, so it
				// must already be laid out when this runs.
				long duration=0;
				try {
					if (mService != null){
						duration = mService.duration();
					}
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
				for (int i=0; i<m_bookmarkSongPositions.length; i++){
					addBookmarkIndicator(m_bookmarkSongPositions[i], duration);
				} 
			}
		}
	}
	
	/**
	 * Adds one tick aligned to the left and bottom of sbBar and shifts it right with left padding
	 * in proportion to bookmark time over duration.
	 */
	private void addBookmarkIndicator(long songBookmark, long songDuration){
		int bookmarkPosOffset = 0;
		try {
			ImageView newBookmarkIndicator = new ImageView(m_currentContext);
			m_rlBookmarkIndicators.addView(newBookmarkIndicator);
			newBookmarkIndicator.setImageResource(R.drawable.red_tick);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.sbBar);
			layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.sbBar);
			newBookmarkIndicator.setLayoutParams(layoutParams);
			// Example: container width 400, bookmark 30000, duration 120000 gives 400 × 0.25 − 4 =
			// 96 pixels of left padding. With a zero duration the offset stays 0.
			if(songDuration>0) bookmarkPosOffset = (int)((float)m_rlBookmarkIndicators.getWidth()*((float)songBookmark/songDuration))-4; 
			newBookmarkIndicator.setPadding(bookmarkPosOffset, 24, 0, 0);
		} catch (Exception ex){
			ex.printStackTrace();
		}
		
	}	

	// Shows the pause image while playing (locally or on the cast device), otherwise the play image
	private void setPauseButtonImage(){
		// Locally it asks mService.isPlaying(); when casting it reads the remote player's
		// MediaStatus instead. A null service or a null status leaves the image unchanged.
		try {
			boolean isCasting = ((MusicPlayerRemix)getApplication()).isCasting();
			// The play/pause image must be the container's second child; getChildAt returns null
			// when there is no such child, hence the check below.
			ImageView ivPlayPause = (ImageView)m_rlPlayPauseContainer.getChildAt(1);
			if (ivPlayPause != null){
				if (!isCasting){
					if (mService != null){
						if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setPauseButtonImage", "mService.isPlaying() = " + mService.isPlaying());
						if (mService.isPlaying()){
							ivPlayPause.setImageResource(2130837676);
						} else {
							ivPlayPause.setImageResource(2130837679);
						}
					}
				} else {
					MediaStatus mediaStatus = ((MusicPlayerRemix)getApplication()).mRemoteMediaPlayer.getMediaStatus();
					if (mediaStatus != null){
						if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setPauseButtonImage", "mediaStatus.getPlayerState() = " + mediaStatus.getPlayerState());
						// Any state other than playing, such as paused, buffering or idle, shows
						// the second image.
						if (mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING){
							ivPlayPause.setImageResource(2130837676);
						} else {
							ivPlayPause.setImageResource(2130837679);
						}
					} else {
						if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setPauseButtonImage", "mediaStatus is null");
					}
				}
			} else {
				if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setPauseButtonImage", "iv is null");
			}
		} catch (Exception e){
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " setPauseButtonImage", e.getMessage(), e);
		}
	}
		
	// Function: private void toggleNPList(View v)
	// Inputs: View v - reference to the View related to the button that triggered this call
	// Returns: N/A
	// Description: Method called to toggle the display of the Now Playing list
	private void toggleNPList(View v){
        // Each call swaps between the Now Playing list and the player controls and flips
        // m_nowPlayingListViewShown. The flag flips only after every view change has succeeded, so
        // after an exception it keeps its old value.
        try {
        	ImageView imgNPListToggle = (ImageView)((RelativeLayout)v).getChildAt(0);
        	RelativeLayout rlNowPlayingList = (RelativeLayout)((Activity)m_currentContext).findViewById(R.id.rlNowPlayingList);
            RelativeLayout rlFragmentNPListContainer = (RelativeLayout)((Activity) m_currentContext).findViewById(2131624786);
        	RelativeLayout rlNPMusicControls = (RelativeLayout)((Activity)m_currentContext).findViewById(R.id.rl_npActionBar);
        	RelativeLayout rlScrubberContainer = (RelativeLayout)((Activity) m_currentContext).findViewById(R.id.rlScrubberContainer);
        	RelativeLayout rlScrubberTopBorder = (RelativeLayout)((Activity) m_currentContext).findViewById(R.id.rlScrubberTopBorder_Landscape);
        	RelativeLayout rlNowPlayingTopBorder = (RelativeLayout)((Activity) m_currentContext).findViewById(R.id.rlNowPlayingTopBorder);
  		
			// Decide if the device is currently in landscape or portrait mode
			boolean deviceInLandscape = getUtilitiesRef().isDeviceInLandscape();
  		
        	if (m_nowPlayingListViewShown){
                // Fragment already shown, so...
                // Adjust the Now Playing popup layout
                adjustNPPopupLayout(false, (m_utilities.getScreenWidth() - (m_imgAlbumArt.getWidth()))/2);

        		rlNowPlayingList.setVisibility(View.INVISIBLE);  // Hide from view but keep its place in the layout
                rlFragmentNPListContainer.setVisibility(View.INVISIBLE);

        		rlNPMusicControls.setVisibility(View.VISIBLE);
        		rlScrubberContainer.setVisibility(View.VISIBLE);
        		m_imgAlbumArt.setVisibility(View.VISIBLE);
				
        		// For landscape mode, show these components
        		if (deviceInLandscape){
					// This border is checked for null while the other views are not, since the
					// current layout may not include it.
					if (rlScrubberTopBorder != null) rlScrubberTopBorder.setVisibility(View.VISIBLE);
        			rlNowPlayingTopBorder.setVisibility(View.VISIBLE);
				}
				
        		imgNPListToggle.setImageResource(R.drawable.toggleup);
        	} else {
                // Fragment not shown, so...
                // Adjust the Now Playing popup layout
                adjustNPPopupLayout(true, 6);

                // For portrait mode only
                if (!deviceInLandscape) {
            		// In portrait the controls and album art are hidden so the list can take their
            		// place; in landscape they stay visible and only the borders go.
            		rlNPMusicControls.setVisibility(View.INVISIBLE);
            		m_imgAlbumArt.setVisibility(View.INVISIBLE);

        		} else {  // For landscape mode, hide these components
					if (rlScrubberTopBorder != null) rlScrubberTopBorder.setVisibility(View.INVISIBLE);
        			rlNowPlayingTopBorder.setVisibility(View.INVISIBLE);
				}
        		rlScrubberContainer.setVisibility(View.INVISIBLE);

                rlNowPlayingList.setVisibility(View.VISIBLE);
                rlFragmentNPListContainer.setVisibility(View.VISIBLE);

        		imgNPListToggle.setImageResource(R.drawable.toggledown);
        	}
        	// Flipped last, so the next call takes the opposite branch.
        	m_nowPlayingListViewShown = !m_nowPlayingListViewShown;
	    } catch (Exception e){
        	if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " toggleNPList", e.getMessage(), e);
	    }
	        
	}


/*
 * Shared base for activities that host three sliding drawers (main menu, quick menu and now
 * playing) above an overlay, plus an optional tab bar. When a drawer closes, the matching
 * ...SliderHidden method makes the overlay transparent and hides it, clears the highlight on that
 * drawer's handle, re-anchors its border image, and shows the other drawers again.
 * setBackgroundColor stores a new color on this activity and on the application, paints the
 * playback buttons and menu panes, then calls modifyTabFormatting in color-only mode. Each method
 * catches its own exceptions and logs them when m_ERROR is set, so a failing step skips only the
 * rest of that method.
 */
/**
 * Declared abstract, so only subclasses are instantiated and they supply the layout that holds the
 * views looked up here.
 */

    /**
     * Unlike the other two handlers, this one null-checks each view it looks up, so a missing
     * handle or border leaves the layout unchanged instead of throwing.
     */
    private void nowPlayingSliderHidden() {
        try {

            ImageView ivNowPlayingTopBorder;

            RelativeLayout rlNowPlayingHandle = (RelativeLayout)findViewById(
                    R.id.now_playing_slider_drawer_handle);
            if (rlNowPlayingHandle != null) {
                // Sets alpha to 0 before hiding, so the overlay shows no tint if it is later made
                // visible without being recolored.
                m_rlSliderOverlay.setBackgroundColor(0x00000000);
                m_rlSliderOverlay.setVisibility(8);//GONE=8, see
                // RelativeLayout.GONE
                RelativeLayout rlNowPlayingHandleVisible =
                        (RelativeLayout)rlNowPlayingHandle.getChildAt(0);

                if (rlNowPlayingHandleVisible != null) {
                    // Resource id 0 removes the handle's background drawable.
                    rlNowPlayingHandleVisible.setBackgroundResource(0);
                    ivNowPlayingTopBorder = (ImageView)findViewById(
                            R.id.iv_now_playing_menu_top_border);
                    if (ivNowPlayingTopBorder != null) {
                        // New params replace the border's old ones completely, so any margins or
                        // rules it had from the layout file are dropped.
                        RelativeLayout.LayoutParams layoutParams =
                                new RelativeLayout.LayoutParams(
                                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
                                RelativeLayout.TRUE);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
                                RelativeLayout.TRUE);
                        // A value of 0 removes the rule, so the top anchor from the open state
                        // cannot conflict with the bottom anchor set just above.
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                        ivNowPlayingTopBorder.setLayoutParams(layoutParams);
                    }

                }
            }
        } catch (Exception e) {

            if (m_ERROR) {
                Log.e("com.velbelor.mprtrial:"
                        + "ERROR in " + m_currentContext.getClass().getSimpleName() + " "
                        + "nowPlayingSliderHidden", e.getMessage(), e);
            }
        }
    }

    /**
     * If the handle or border view is missing, findViewById returns null and the next call throws.
     * The catch then logs it, and the other drawers are not made visible again.
     */
    private void mainMenuSliderHidden() {
        try {

            m_rlSliderOverlay.setBackgroundColor(0x00000000);
            m_rlSliderOverlay.setVisibility(8);//GONE=8, see
            // RelativeLayout.GONE
            RelativeLayout rlMainMenuHandle = (RelativeLayout)findViewById(
                    R.id.main_menu_slider_drawer_handle);
            rlMainMenuHandle.setBackgroundResource(0);
            ImageView ivMainMenuLeftBorder = (ImageView)findViewById(
                    R.id.iv_main_menu_left_border);
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(
                    RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                    RelativeLayout.TRUE);
            // Clearing ALIGN_PARENT_LEFT lets ALIGN_PARENT_RIGHT take effect, so the border moves
            // to the right edge of its parent.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            ivMainMenuLeftBorder.setLayoutParams(layoutParams);

            // The now-playing drawer may be absent in some subclasses, but the quick menu is
            // assumed to exist.
            if (m_sdNowPlaying != null) {
                m_sdNowPlaying.setVisibility(View.VISIBLE);
            }
            m_sdQuickMenu.setVisibility(View.VISIBLE);
        } catch (Exception e) {

            if (m_ERROR) {
                Log.e("com.velbelor.mprtrial:"
                        + "ERROR in " + m_currentContext.getClass().getSimpleName() + " "
                        + "mainMenuSliderHidden", e.getMessage(), e);
            }
        }
    }

    /**
     * Mirrors mainMenuSliderHidden, except that the highlight is cleared on the handle's first
     * child, not on the handle itself.
     */
    private void quickMenuSliderHidden() {
        try {

            m_rlSliderOverlay.setBackgroundColor(0x00000000);
            m_rlSliderOverlay.setVisibility(8);//GONE=8, see
            // RelativeLayout.GONE
            RelativeLayout rlQuickMenu = (RelativeLayout)findViewById(
                    R.id.quick_menu_slider_drawer_handle);
            RelativeLayout rlQuickMenuHandleVisible =
                    (RelativeLayout)rlQuickMenu.getChildAt(0);
            rlQuickMenuHandleVisible.setBackgroundResource(0);
            ImageView ivQuickMenuRightBorder = (ImageView)findViewById(
                    R.id.iv_quick_menu_right_border);
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
             layoutParams.addRule(
                    RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                    RelativeLayout.TRUE);
            // Same anchoring as the main-menu border: vertically centered, pinned right, left rule
            // removed.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            ivQuickMenuRightBorder.setLayoutParams(layoutParams);

            if (m_sdNowPlaying != null) {
                m_sdNowPlaying.setVisibility(View.VISIBLE);
            }
            m_sdMainMenu.setVisibility(View.VISIBLE);
        } catch (Exception e) {

            if (m_ERROR) {
                Log.e("com.velbelor.mprtrial:"
                        + "ERROR in " + m_currentContext.getClass().getSimpleName() + " "
                        + "quickMenuSliderHidden", e.getMessage(), e);
            }
        }
    }

    /**
     * On API levels below 11, a false argument shrinks each tab to two thirds of its height. Calls
     * with false are not idempotent: a 64 px tab becomes (int)42.24 = 42, then 27 on a second
     * call. Color-only calls just reset the title color.
     */
    private void modifyTabFormatting(boolean colorFormattingOnly) {
        if (android.os.Build.VERSION.SDK_INT < 11) {
            if (mTabHost != null && mTabHost.getTabWidget() != null) {
                View view;
                int numTabs = mTabHost.getTabWidget().getTabCount();
                for (int tab = 0; tab < numTabs; tab++) {
                    view = mTabHost.getTabWidget().getChildTabViewAt(tab);
                    if (view != null) {
                        if (!colorFormattingOnly) {
                            ViewGroup.LayoutParams layoutParams =
                                    view.getLayoutParams();
                            // The cast truncates toward zero, so 100 becomes 66, not 66.
                            layoutParams.height = (int)(layoutParams.height *
                                    .66);
                        }
                        // The stock tab indicator's title view may not be a TextView in custom
                        // indicators; the instanceof check skips those.
                        View textView = view.findViewById(android.R.id.title);
                        if (textView instanceof TextView) {
                            if (!colorFormattingOnly) {
                                ((TextView)textView).setGravity(
                                        Gravity.CENTER_VERTICAL |
                                        Gravity.CENTER_HORIZONTAL);
                                ((TextView)textView).setSingleLine(false);
                            }
                            ((TextView)textView).setTextColor(0xffdddddd);
                            if (!colorFormattingOnly) {
                                textView.getLayoutParams().height =
                                        android.view.ViewGroup.LayoutParams
                                                .FILL_PARENT;
                                textView.getLayoutParams().width =
                                        android.view.ViewGroup.LayoutParams
                                                .WRAP_CONTENT;
                            }
                        }

                    }
                }
            }
        }

        // Runs on every API level, unlike the block above.
        RelativeLayout rlQuickMenuTabHeader = (RelativeLayout)findViewById(
                R.id.rl_quick_menu_tab_header);
        if (rlQuickMenuTabHeader != null) {
            if (mTabHost != null && mTabHost.getTabWidget() != null) {
                View view;
                int numTabs = mTabHost.getTabWidget().getTabCount();
                // Each non-null tab overwrites the header height, so the last tab's height wins.
                // Tabs of equal height give the same result.
                for (int tab = 0; tab < numTabs; tab++) {
                    view = mTabHost.getTabWidget().getChildTabViewAt(tab);
                    if (view != null) {
                        rlQuickMenuTabHeader.getLayoutParams().height =
                                view.getLayoutParams().height;
                    }
                }
            }
        } else {
            if (m_INFO) {
                Log.i("com.velbelor.mprtrial:"
                        + m_currentContext.getClass().getSimpleName() + " "
                        + "modifyTabFormatting", "quick menu tab header is " +
                        "null");
            }
        }
    }

    /**
     * Called with an ARGB int. The application keeps the shared copy, and the menu shade is
     * derived from that copy, not from the argument directly.
     */
    private void setBackgroundColor(int color) {
        try {
            if (m_INFO) {
                Log.i("com.velbelor.mprtrial:"
                        + m_currentContext.getClass().getSimpleName() + " "
                        + "setBackgroundColor", "color = " + color);
            }

            m_backgroundColor = color;
            ((MusicPlayerRemix)getApplication()).setBackgroundColor(color);
            // Reads the value back from the application just after setting it, so the menu color
            // follows whatever the application stored.
            int menuBackgroundColor =
                    ((MusicPlayerRemix)getApplication()).
                            calculateMenuBackgroundColor(((MusicPlayerRemix)this.
                                    getApplication()).getBackgroundColor());

            RelativeLayout rlPlayPause = (RelativeLayout)findViewById(
                    R.id.rlPlayPauseContainer);
            RelativeLayout rlPrev = (RelativeLayout)findViewById(R.id.rlPrev);
            RelativeLayout rlNext = (RelativeLayout)findViewById(R.id.rlNext);
            RelativeLayout rlNowPlayingListContent = (RelativeLayout)
                    findViewById(R.id.fl_now_playing_list_content);
            RelativeLayout rlMainMenuContent = (RelativeLayout)findViewById(
                    R.id.fl_main_menu_content);
            RelativeLayout rlMainMenuHeaderDivider = (RelativeLayout)findViewById(
                    R.id.fl_main_menu_header_divider);
            RelativeLayout rlQuickMenuContent = (RelativeLayout)findViewById(
                    R.id.fl_quick_menu_content);
            if (rlPlayPause != null) {
                // The low 24 bits of 0xff000000 are zero, so the subtraction only changes the
                // alpha byte. An opaque 0xff336699 becomes 0x00336699, with the same RGB and alpha
                // 0.
                rlPlayPause.setBackgroundColor(color - 0xff000000);
            }
            if (rlPrev != null) {
                rlPrev.setBackgroundColor(color - 0xff000000);
            }
            if (rlNext != null) {
                rlNext.setBackgroundColor(color - 0xff000000);
            }
            // All four panes share one derived shade, and each is null-checked because not every
            // subclass layout contains it.
            if (rlNowPlayingListContent != null) {
                rlNowPlayingListContent.setBackgroundColor(
                        menuBackgroundColor);
            }
            if (rlMainMenuContent != null) {
                rlMainMenuContent.setBackgroundColor(
                        menuBackgroundColor);
            }
            if (rlMainMenuHeaderDivider != null) {
                rlMainMenuHeaderDivider.setBackgroundColor(
                        menuBackgroundColor);
            }
            if (rlQuickMenuContent != null) {
                rlQuickMenuContent.setBackgroundColor(
                        menuBackgroundColor);
            }
            // true keeps tab sizes untouched, so repeated color changes do not shrink the tabs
            // again.
            modifyTabFormatting(true);
        } catch (Exception e) {
            if (m_ERROR) {
                Log.e("com.velbelor.mprtrial:"
                        + "ERROR in " + m_currentContext.getClass().getSimpleName() + " "
                        + "setBackgroundColor", e.getMessage(), e);
            }
        }
    }



/*
 * Builds the app's own background from a chosen image: setWallpaper decodes an image from a
 * content URI or converts a supplied Drawable through drawableToBitmap. It then crops the image to
 * the screen's aspect ratio, scales it to the screen size, stores it on the application object,
 * saves the URI in shared preferences and hands it to setAppBackground. setAppBackground wraps the
 * bitmap in a BitmapDrawable and puts it behind the container layout. Every allocation step is
 * guarded against OutOfMemoryError by freeing what it can, forcing garbage collection and retrying
 * with a smaller sample or target size. Failures are reported with toasts and log lines rather
 * than thrown, and screen dimensions come from m_utilities, which must be set before setWallpaper
 * runs.
 */
/**
 * Abstract, so concrete subclasses must supply whatever RecognitionListener callbacks no ancestor
 * implements; the wallpaper helpers below are private and can only be reached from inside this
 * class.
 */
    

    //*******************************************************************
    //*******************************************************************
    // Methods
    //*******************************************************************
    //*******************************************************************

    //*******************************************************************
    //*******************************************************************
    // Wallpaper methods
    //*******************************************************************
    //*******************************************************************

    private void setWallpaper(Uri imageUri, Drawable imageDraw, String imageUriStr, boolean displaySuccessMsg)
    {
        // imageUri takes priority: when it is non-null imageDraw is ignored, otherwise imageDraw
        // is converted. imageUriStr is only written to preferences, never parsed, and
        // displaySuccessMsg is passed straight through to setAppBackground. Anything not handled
        // by an inner block lands in the final catch and is only logged, so the caller never sees
        // a failure.
        try
        {
            // Decode the wallpaper, crop it to the screen's aspect ratio and
            // scale it to the screen's size
            Bitmap bitmap = null;
            Bitmap newBitmap = null;
            Bitmap scaledWallpaperBitmap = null;
            // All crop geometry is in source-bitmap pixels: newX/newY is the top-left corner of
            // the crop rectangle and newWidth/newHeight is its size.
            int origWidth = 0;
            int origHeight = 0;
            float screenRatioX = 0;
            float screenRatioY = 0;
            int newWidth = 0;
            int newHeight = 0;
            int newX = 0;
            int newY = 0;

            // Cleared on every call and never set to true anywhere in this method, so after it
            // runs the flag always reads false.
            m_sysWallpaperSet = false;

            if (imageUri != null)
            {
                if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "wallpaperUri is defined - path = " + imageUri.getEncodedPath());
                
                bitmap = null;

                // Any non-OOM exception during decoding, such as the URI failing to open, skips
                // the remaining attempts and shows an error toast; bitmap then stays null, so the
                // null check further down shows a second toast.
                try
                {
                    bitmap = null;
                    BitmapFactory.Options bfOptions = new BitmapFactory.Options();
                    bfOptions.inDither = false;                     //Disable Dithering mode
                    bfOptions.inPurgeable = true;                   //Tell to gc that whether it needs free memory, the Bitmap can be cleared
                    bfOptions.inInputShareable = true;              //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
                    // A 32 KB scratch buffer for the decoder; a fresh options object and buffer
                    // are created for every attempt.
                    bfOptions.inTempStorage = new byte[32 * 1024];

                    try
                    {
                        // The stream is opened again for every attempt because a decode consumes
                        // it. decodeStream returns null rather than throwing when the data cannot
                        // be decoded, which is why each attempt is followed by a null check
                        // instead of relying on the catch alone.
                        InputStream imageStream = getContentResolver().openInputStream(imageUri);
                        bitmap = BitmapFactory.decodeStream(imageStream, null, bfOptions);
                    }
                    catch (OutOfMemoryError ome)
                    {
                        // Try to free up memory
                        System.gc();
                        Runtime.getRuntime().gc();

                        if (bitmap != null)
                        {
                            if (! bitmap.isRecycled()) bitmap.recycle();
                        }
                        bitmap = null;
                        
                        if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in " + m_currentContext.getClass().getSimpleName() + ".setWallpaper 1a","out of memory while decoding at full size");
                    }
                    // Reached both after an OOM and after a plain decode failure, so an
                    // undecodable file is also retried at the smaller sample sizes.
                    if (bitmap == null)
                    {
                        if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in " + m_currentContext.getClass().getSimpleName() + ".setWallpaper 1a","decoding wallpaper failed at full size");

                        // Decode only 1/2 the original image
                        bfOptions = new BitmapFactory.Options();
                        // inSampleSize 2 halves each dimension, leaving a quarter of the pixels.
                        // For example, a 4000x3000 image decodes as 2000x1500, about 12 MB in
                        // ARGB_8888 instead of 48 MB.
                        bfOptions.inSampleSize = 2;
                        bfOptions.inDither = false;                     //Disable Dithering mode
                        bfOptions.inPurgeable = true;                   //Tell to gc that whether it needs free memory, the Bitmap can be cleared
                        bfOptions.inInputShareable = true;              //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
                        bfOptions.inTempStorage = new byte[32 * 1024];

                        try
                        {
                            InputStream imageStream = getContentResolver().openInputStream(imageUri);
                            bitmap = BitmapFactory.decodeStream(imageStream, null, bfOptions);
                        }
                        catch (OutOfMemoryError ome)
                        {
                            // Try to free up memory
                            System.gc();
                            Runtime.getRuntime().gc();

                            if (bitmap != null)
                            {
                                if (! bitmap.isRecycled()) bitmap.recycle();
                            }
                            bitmap = null;
                            
                            if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in " + m_currentContext.getClass().getSimpleName() + ".setWallpaper 1a","out of memory while decoding at half size");
                        }
                    }
                    if (bitmap == null)
                    {
                        if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in " + m_currentContext.getClass().getSimpleName() + ".setWallpaper 1a","decoding wallpaper failed at half size");

                        // Decode only 1/4 the original image
                        bfOptions = new BitmapFactory.Options();
                        // inSampleSize 4 quarters each dimension, so the same 4000x3000 image
                        // becomes 1000x750, about 3 MB. This is the last attempt; if it fails
                        // bitmap stays null and the method ends with an error toast.
                        bfOptions.inSampleSize = 4;
                        bfOptions.inDither = false;                     //Disable Dithering mode
                        bfOptions.inPurgeable = true;                   //Tell to gc that whether it needs free memory, the Bitmap can be cleared
                        bfOptions.inInputShareable = true;              //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
                        bfOptions.inTempStorage = new byte[32 * 1024];

                        try
                        {
                            InputStream imageStream = getContentResolver().openInputStream(imageUri);
                            bitmap = BitmapFactory.decodeStream(imageStream, null, bfOptions);
                        }
                        catch (OutOfMemoryError ome)
                        {
                            // Try to free up memory
                            System.gc();
                            Runtime.getRuntime().gc();

                            if (bitmap != null)
                            {
                                if (! bitmap.isRecycled()) bitmap.recycle();
                            }
                            bitmap = null;

                            if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in " + m_currentContext.getClass().getSimpleName() + ".setWallpaper 1a","out of memory while decoding at quarter size");
                        }
                        if (bitmap == null)
                        {
                            if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in " + m_currentContext.getClass().getSimpleName() + ".setWallpaper 1a","decoding wallpaper failed at quarter size");
                        }
                    }
                }
                catch (Exception ex)
                {
                    if (m_ERROR) Log.e("ERROR in com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "Error while decoding wallpaper - " + ex.getMessage(), ex);
                    Toast.makeText(m_currentContext, 2131165934, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                // Without a URI the supplied Drawable is used; drawableToBitmap returns null on
                // any failure, which falls through to the error toast at the end.
                if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "wallpaperUri is NOT defined");

                // Convert the supplied wallpaper drawable to a bitmap so that
                // it can be cropped and scaled below
                bitmap = drawableToBitmap(imageDraw);
            }
            
            // Everything below works on whichever bitmap was obtained, at any sample size. Because
            // the crop is proportional and the result is scaled to the screen, a subsampled decode
            // lowers quality but not framing.
            if (bitmap != null)
            {
                newBitmap = null;
                
                // Determine the wallpaper's size and the screen's aspect ratios
                origWidth = bitmap.getWidth();
                origHeight = bitmap.getHeight();
                // Both ratios come from the screen, not the image: on a 1080x1920 portrait screen
                // screenRatioX = 0.5625 and screenRatioY = 1.7777778.
                screenRatioX = (float) m_utilities.getScreenWidth()/(float) m_utilities.getScreenHeight();
                screenRatioY = (float) m_utilities.getScreenHeight()/(float) m_utilities.getScreenWidth();

                if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "origWidth = " + origWidth);
                if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "origHeight = " + origHeight);
                if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "screenRatioX = " + screenRatioX);
                if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "screenRatioY = " + screenRatioY);

                // A square image (width equal to height) takes the portrait branch.
                if (origWidth > origHeight)
                {
                    // Wallpaper is a landscape
                    newHeight = origHeight;
                    // Keeps the full height and takes a centred strip whose width matches the
                    // screen ratio; the product is truncated by the int cast. For example, a
                    // 4000x3000 image on a 1080x1920 screen gives newWidth = (int)(3000 x 0.5625)
                    // = 1687 and newX = 2000 - 843 = 1157.
                    newWidth = (int) (origHeight * screenRatioX);
                    newX = origWidth/2 - newWidth/2;
                    newY = 0;

                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "newWidth > newHeight:  newHeight 1 = " + newHeight);
                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "newWidth > newHeight:  newWidth 1 = " + newWidth);
                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "newWidth > newHeight:  newX 1 = " + newX);
                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "newWidth > newHeight:  newY 1 = " + newY);

                    // A negative offset means the strip is wider than the image. For example, a
                    // 3000x2000 image on a 1920x1080 screen gives newWidth = 3555 and newX = 1500
                    // - 1777 = -277. The crop then switches to full width: newHeight = (int)(3000
                    // x 0.5625) = 1687 and newY = 1000 - 843 = 157.
                    if (newX < 0 || newY < 0)
                    {
                        // Cropped wallpaper is outside of bitmap
                        // Let's try one more time for portrait-style
                        // cropping
                        newWidth = origWidth;
                        newHeight = (int) (origWidth * screenRatioY);
                        newX = 0;
                        newY = origHeight/2 - newHeight/2;
                    }

                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "newWidth > newHeight:  newHeight 2 = " + newHeight);
                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "newWidth > newHeight:  newWidth 2 = " + newWidth);
                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "newWidth > newHeight:  newX 2 = " + newX);
                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "newWidth > newHeight:  newY 2 = " + newY);
                }
                else
                {
                    // Wallpaper is a portrait
                    newWidth = origWidth;
                    // Keeps the full width and takes a centred band whose height matches the
                    // screen ratio. For example, a 1000x3000 image on a 1080x1920 screen gives
                    // newHeight = (int)(1000 x 1.7777778) = 1777 and newY = 1500 - 888 = 612.
                    newHeight = (int) (origWidth * screenRatioY);
                    newX = 0;
                    newY = origHeight/2 - newHeight/2;

                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "newWidth <= newHeight:  newHeight 1 = " + newHeight);
                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "newWidth <= newHeight:  newWidth 1 = " + newWidth);
                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "newWidth <= newHeight:  newX 1 = " + newX);
                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "newWidth <= newHeight:  newY 1 = " + newY);

                    // Example of this fallback: a 2000x2200 image on a 1080x1920 screen needs
                    // newHeight = 3555, so newY = 1100 - 1777 = -677. The crop then keeps the full
                    // height, with newWidth = (int)(2200 x 0.5625) = 1237 and newX = 1000 - 618 =
                    // 382.
                    if (newX < 0 || newY < 0)
                    {
                        // Cropped wallpaper is outside of bitmap
                        // Let's try one more time for landscape-style
                        // cropping
                        newHeight = origHeight;
                        newWidth = (int) (origHeight * screenRatioX);
                        newX = origWidth/2 - newWidth/2;
                        newY = 0;
                    }
                    
                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "newWidth <= newHeight:  newHeight 2 = " + newHeight);
                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "newWidth <= newHeight:  newWidth 2 = " + newWidth);
                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "newWidth <= newHeight:  newX 2 = " + newX);
                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "newWidth <= newHeight:  newY 2 = " + newY);
                }

                try
                {
                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "cropping wallpaper");

                    newBitmap = null;
                    // Only when the image already has the screen's exact aspect ratio, after
                    // truncation, does the crop cover all of it; the same bitmap is then reused
                    // and nothing is recycled.
                    if (origWidth == newWidth && origHeight == newHeight)
                    {
                        // No need for cropping since the crop area covers
                        // the whole wallpaper
                        newBitmap = bitmap;
                    }
                    else
                    {
                        // Crop the wallpaper
                        newBitmap = Bitmap.createBitmap(bitmap, newX, newY, newWidth, newHeight);

                        // createBitmap may hand back the source itself, so the source is recycled
                        // only when a distinct bitmap came back; from here on only newBitmap holds
                        // the image.
                        if (newBitmap != bitmap)
                        {
                            if (bitmap != null)
                            {
                                if (! bitmap.isRecycled()) bitmap.recycle();
                            }
                            bitmap = null;
                        }
                    }
                }
                catch (OutOfMemoryError ome)
                {
                    // Try to free up memory
                    System.gc();
                    Runtime.getRuntime().gc();

                    if (newBitmap != null)
                    {
                        if (! newBitmap.isRecycled()) newBitmap.recycle();
                    }
                    newBitmap = null;

                    if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in " + m_currentContext.getClass().getSimpleName() + ".setWallpaper 2", "wallpaper cropping at full-size failed");

                    // Try cropping 1/2 the size of the original area
                    if (newBitmap == null)
                    {
                        try
                        {
                            // The second try asks for a region with the same top-left corner but
                            // half the crop width and height. It still lies inside the source
                            // because the full crop rectangle did, and the later scale to screen
                            // size enlarges it again.
                            if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "cropping wallpaper at half-size");

                            newBitmap = null;
                            if (origWidth == newWidth && origHeight == newHeight)
                            {
                                // No need for cropping since the crop area
                                // covers the whole wallpaper
                                newBitmap = bitmap;
                            }
                            else
                            {
                                newBitmap = Bitmap.createBitmap(bitmap, newX, newY, newWidth/2, newHeight/2);

                                // The source is recycled as soon as a distinct region exists,
                                // matching the full-size path.
                                if (newBitmap != bitmap && bitmap != null)
                                {
                                    if (! bitmap.isRecycled()) bitmap.recycle();
                                }
                            }
                        }
                        catch (OutOfMemoryError ome2)
                        {
                            // On a second OOM the source is recycled too, so no bitmap survives
                            // and newBitmap ends up null.
                            if (bitmap != null)
                            {
                                if (! bitmap.isRecycled()) bitmap.recycle();
                            }
        
                            // Try to free up memory
                            System.gc();
                            Runtime.getRuntime().gc();
        
                            if (newBitmap != null)
                            {
                                if (! newBitmap.isRecycled()) newBitmap.recycle();
                            }
                            newBitmap = null;

                            if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in " + m_currentContext.getClass().getSimpleName() + ".setWallpaper 2", "wallpaper cropping at half-size failed");
                        }
                    }
                }
                if (newBitmap != null)
                {
                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "scaling wallpaer");

                    scaledWallpaperBitmap = null;
                    try
                    {
                        // The final argument true turns on filtering for a smoother resize. The
                        // target is the exact screen size, so the crop is distorted only by the
                        // truncation in the crop arithmetic.
                        scaledWallpaperBitmap = Bitmap.createScaledBitmap(newBitmap, m_utilities.getScreenWidth(), m_utilities.getScreenHeight(), true);
                    }
                    catch (OutOfMemoryError ome)
                    {
                        // Try to free up memory
                        System.gc();
                        Runtime.getRuntime().gc();

                        if (scaledWallpaperBitmap != null)
                        {
                            if (! scaledWallpaperBitmap.isRecycled()) scaledWallpaperBitmap.recycle();
                        }
                        scaledWallpaperBitmap = null;

                        if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in " + m_currentContext.getClass().getSimpleName() + ".setWallpaper 3", "wallpaper scaling at full-size failed");

                        // Try scaling at 1/2 of screen size
                        if (scaledWallpaperBitmap == null)
                        {
                            try
                            {
                                // The fallback target is half the screen in each dimension, for
                                // example 540x960 on a 1080x1920 screen; as a view background the
                                // drawable is stretched to fill the layout when drawn.
                                scaledWallpaperBitmap = Bitmap.createScaledBitmap(newBitmap, m_utilities.getScreenWidth()/2, m_utilities.getScreenHeight()/2, true);
                            }
                            catch (OutOfMemoryError ome2)
                            {
                                // After this second failure the cropped bitmap is recycled as well
                                // and a toast reports the error. scaledWallpaperBitmap stays null,
                                // so nothing is stored and no preferences are written.
                                if (scaledWallpaperBitmap != newBitmap)
                                {
                                    if (newBitmap != null)
                                    {
                                        if (! newBitmap.isRecycled()) newBitmap.recycle();
                                    }
                                }
                                newBitmap = null;

                                // Try to free up memory
                                System.gc();
                                Runtime.getRuntime().gc();

                                if (scaledWallpaperBitmap != null)
                                {
                                    if (! scaledWallpaperBitmap.isRecycled()) scaledWallpaperBitmap.recycle();
                                }
                                scaledWallpaperBitmap = null;

                                Toast.makeText(m_currentContext, 2131165934, Toast.LENGTH_LONG).show();
                                if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in " + m_currentContext.getClass().getSimpleName() + ".setWallpaper 3", "wallpaper scaling at half-size failed");
                            }
                        }
                    }

                    // Only a successfully scaled bitmap is stored on the application object and
                    // persisted. The value is then read back from the application object and
                    // passed to setAppBackground.
                    if (scaledWallpaperBitmap != null)
                    {
                        ((MusicPlayerRemix)getApplication()).setAppWallpaper(scaledWallpaperBitmap);
    
                        // Release the cropped bitmap if it's no longer needed
                        if (scaledWallpaperBitmap != newBitmap && newBitmap != null)
                        {
                            if (! newBitmap.isRecycled()) newBitmap.recycle();
                        }
                        newBitmap = null;
                        
                        // Save the wallpaper URI to preferences
                        SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
                        // imageUriStr is stored exactly as passed in, with no check that it
                        // matches imageUri. The three edits go out together through apply(), which
                        // updates the in-memory prefs at once and writes to disk in the
                        // background.
                        editor.putString("wallpaperUri", imageUriStr);
                        editor.putBoolean("matchAlbumArtColor", false);    // every time the wallpaper is set it turns off "match album art background color"
                        editor.putBoolean("useSysWallpaper", false);
                        editor.apply();

                        // Request that all prefs be backed up
                        Utilities.requestBackup(m_currentContext);
    
                        if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setWallpaper", "saved wallpaper to prefs, imageUriStr = " + imageUriStr);
    
                        // displaySuccessMsg only decides whether setAppBackground shows the
                        // success toast; its error toasts appear regardless.
                        setAppBackground(((MusicPlayerRemix)getApplication()).getAppWallpaper(), displaySuccessMsg);
                    }
                }
                else
                {
                    // Reached when both crop attempts ran out of memory.
                    Toast.makeText(m_currentContext, 2131165934, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                // Reached when every decode attempt failed or drawableToBitmap returned null.
                Toast.makeText(m_currentContext, 2131165934, Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception ex)
        {
            // Catches anything the inner blocks let through, such as an IllegalArgumentException
            // from createBitmap or a ClassCastException if the application object is not of the
            // cast type; it only logs, with no toast.
            if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " setWallpaper", ex.getMessage(), ex);
        }
    }

    
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setAppBackground(Bitmap bm, boolean displaySuccessMsg)
    {
        BitmapDrawable bd = null;

        // Convert the bitmap to a bitmap drawable
        try
        {
            // A failure here shows an error toast and leaves bd null, so the background is left
            // unchanged.
            bd = new BitmapDrawable(getResources(), bm);
        }
        catch (Exception ex)
        {
            Toast.makeText(m_currentContext, 2131165933, Toast.LENGTH_LONG).show();
            if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " setAppBackground while setting bitmap drawable", ex.getMessage(), ex);
        }

        // Set the bitmap drawable as the background
        RelativeLayout rlRemixContainer = (RelativeLayout) findViewById(R.id.remix_container);

        if (bd != null)
        {
            try
            {
                // setBackground exists only from API 16 (Jelly Bean); setBackgroundDrawable is the
                // older name for the same operation.
                if (Build.VERSION.SDK_INT >= 16)
                {
                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setAppBackground", "API >= 16");
                    // If remix_container is not in the current layout, rlRemixContainer is null
                    // and this call throws; the catch below turns that into an error toast.
                    rlRemixContainer.setBackground(bd);
                }
                else
                {
                    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setAppBackground", "API < 16");
                    rlRemixContainer.setBackgroundDrawable(bd);
                }

                if (displaySuccessMsg) Toast.makeText(m_currentContext, getResources().getString(2131165935), Toast.LENGTH_SHORT).show();
            }
            catch (Exception ex)
            {
                Toast.makeText(m_currentContext, 2131165933, Toast.LENGTH_LONG).show();
                if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " setAppBackground while setting background", ex.getMessage(), ex);
            }
        }
     }
    
    
    /**
     * Returns a copy of the drawable's bitmap when it already wraps one (setWallpaper recycles what it
     * gets, and a resource's bitmap is shared), otherwise renders it into a new ARGB_8888 bitmap of
     * its intrinsic size. On any failure it shows a toast and returns null.
     */
    private Bitmap drawableToBitmap(Drawable drawable)
    {
        Bitmap bitmap = null;

        try
        {
            if (drawable instanceof BitmapDrawable)
            {
                bitmap = ((BitmapDrawable) drawable).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
            }
            else
            {
                try
                {
                    // Drawables without an intrinsic size, such as a plain colour, report -1 here;
                    // createBitmap then throws IllegalArgumentException, which the outer catch
                    // turns into a toast and a null result. A null drawable also fails here, with
                    // a NullPointerException.
                    bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                }
                catch (OutOfMemoryError ome)
                {
                    // Try to free up memory
                    System.gc();
                    Runtime.getRuntime().gc();
        
                    if (bitmap != null)
                    {
                        if (! bitmap.isRecycled()) bitmap.recycle();
                    }
                    bitmap = null;

                    Toast.makeText(m_currentContext, 2131165934, Toast.LENGTH_LONG).show();
                }
            
                if (bitmap != null)
                {
                    Canvas canvas = new Canvas(bitmap);
                    // Bounds must be set before draw, otherwise the drawable paints into its
                    // current bounds, which may be empty; here they match the new bitmap exactly.
                    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    drawable.draw(canvas);
                }
            }
        }
        catch (Exception ex)
        {
            Toast.makeText(m_currentContext, 2131165933, Toast.LENGTH_LONG).show();
            if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " drawableToBitmap", ex.getMessage(), ex);
        }

        // Callers must check for null; setWallpaper does so before cropping.
        return bitmap;
    }

/*
 * Shared base for the app's screens. It builds the main menu rows, keeps the media service's
 * shuffle and repeat modes consistent with their button icons, receives speech recognition
 * callbacks, and opens and tears down a Cast receiver connection. Shuffle and repeat changes go to
 * the service first, and the icons are then redrawn from what the service reports back. Cast state
 * is split between this activity (selected device, listeners) and the application object (api
 * client, waiting flags). Every disconnect or failed connection funnels into
 * stopCastReceiverConnection, so both sides are reset together.
 */
/**
 * Abstract because each concrete screen must supply mediaServiceReady. It inherits
 * m_currentContext and setPauseButtonImage from RemixActivity.
 */

	/**
	 * Returns one map per menu row with keys imgMainMenuItem, txtMainMenuItem (text already
	 * resolved from resources) and cmdMainMenuItem (the command code). List order is row order.
	 * Outside MainActivity the command-9 row comes first, followed by commands 0 to 7, giving nine
	 * rows; on MainActivity there are eight.
	 */
	public List<Map<String, ?>> GetMainMenuData(){
		List<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
		Map<String, Object> datum;
		
		// the home entry is only offered outside the main screen
		if (m_currentContext.getClass() != MainActivity.class){
			// A fresh map is made for every row; reusing one map would make all rows share the
			// last values put into it.
			datum = new HashMap<String, Object>();
			datum.put("imgMainMenuItem", 2130837627);
			datum.put("txtMainMenuItem", getResources().getString(2131165552));
			datum.put("cmdMainMenuItem", 9);
			data.add(datum);
		}
		
		datum = new HashMap<String, Object>();
		datum.put("imgMainMenuItem", 2130837722);
		datum.put("txtMainMenuItem", getResources().getString(2131165831));
		datum.put("cmdMainMenuItem", 0);
		data.add(datum);
		
		datum = new HashMap<String, Object>();
		datum.put("imgMainMenuItem", 2130837725);
		datum.put("txtMainMenuItem", getResources().getString(2131165867));
		datum.put("cmdMainMenuItem", 1);
		data.add(datum);
		
		datum = new HashMap<String, Object>();
		datum.put("imgMainMenuItem", 2130837557);
		datum.put("txtMainMenuItem", getResources().getString(2131165282));
		datum.put("cmdMainMenuItem", 2);
		data.add(datum);
		
		datum = new HashMap<String, Object>();
		datum.put("imgMainMenuItem", 2130837564);
		datum.put("txtMainMenuItem", getResources().getString(2131165309));
		datum.put("cmdMainMenuItem", 3);
		data.add(datum);
		
		datum = new HashMap<String, Object>();
		datum.put("imgMainMenuItem", 2130837624);
		datum.put("txtMainMenuItem", getResources().getString(2131165542));
		datum.put("cmdMainMenuItem", 4);
		data.add(datum);
		
		datum = new HashMap<String, Object>();
		datum.put("imgMainMenuItem", 2130837604);
		datum.put("txtMainMenuItem", getResources().getString(2131165450));
		datum.put("cmdMainMenuItem", 5);
		data.add(datum);
		
		datum = new HashMap<String, Object>();
		datum.put("imgMainMenuItem", 2130837573);
		datum.put("txtMainMenuItem", getResources().getString(2131165415));
		datum.put("cmdMainMenuItem", 6);
		data.add(datum);
		
		datum = new HashMap<String, Object>();
		datum.put("imgMainMenuItem", 2130837664);
		datum.put("txtMainMenuItem", getResources().getString(2131165664));
		datum.put("cmdMainMenuItem", 7);
		data.add(datum);
		
		return data;
	}
	
	public Utilities getUtilitiesRef(){return m_utilities;}
	
	/**
	 * Reads the mode back from the service and sets the icon on the first child of repeatButton,
	 * which must be an ImageView. A different child type throws, and the exception is only logged.
	 * A null service leaves the icon unchanged.
	 */
	public void setRepeatButtonImage(IMediaService iMediaService, ViewGroup repeatButton){
		try
		{
			if (iMediaService != null){
				// 1 = repeat current, 2 = repeat all, anything else = no repeat
				switch (iMediaService.getRepeatMode())
				{
					case 1:
						((ImageView)repeatButton.getChildAt(0)).setImageResource(2130837708);
						break;
					case 2:
						((ImageView)repeatButton.getChildAt(0)).setImageResource(2130837707);
						break;
					default:
						((ImageView)repeatButton.getChildAt(0)).setImageResource(2130837706);
						break;
				}
			}			
		}
		catch (Exception e) 
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " setRepeatButtonImage", e.getMessage(), e);
		}
	}
	
	/**
	 * Mode 0 gets one icon, and every other value, including 2, gets the other icon.
	 */
	public void setShuffleButtonImage(IMediaService iMediaService, ViewGroup shuffleButton){
		try
		{
			if (iMediaService != null){
				switch (iMediaService.getShuffleMode())
				{
					case 0:
						((ImageView)shuffleButton.getChildAt(0)).setImageResource(2130837719);
						break;
					default:
						((ImageView)shuffleButton.getChildAt(0)).setImageResource(2130837720);
						break;
				}
			}			
		}
		catch (Exception e) 
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " setShuffleButtonImage", e.getMessage(), e);
		}
	}
	
	/**
	 * Flips shuffle: 0 becomes 1, while 1 or 2 become 0. An unexpected mode is logged and left as
	 * it is, but the icon is still refreshed from the service.
	 */
	public void toggleShuffle(IMediaService iMediaService, ViewGroup shuffleButton, ViewGroup repeatButton){
		try
		{
			int shuffle;
			if (iMediaService != null){
				shuffle = iMediaService.getShuffleMode();
				if (shuffle == 0) {
					iMediaService.setShuffleMode(1);
					// shuffling and repeating the current track exclude each other
					if (iMediaService.getRepeatMode() == 1) {
						// Example: with repeat 1 and shuffle 0, the result is shuffle 1 and repeat
						// 2. The repeat icon is redrawn here because its mode changed as well.
						iMediaService.setRepeatMode(2);
						setRepeatButtonImage(iMediaService, repeatButton);			
					}
				} else if (shuffle == 1
						|| shuffle == 2) {
					iMediaService.setShuffleMode(0);
				} else {
					if (m_ERROR) Log.e("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " toggleShuffle", "Invalid shuffle mode: " + shuffle);
				}
				setShuffleButtonImage(iMediaService, shuffleButton);			
			}
		} 
		catch (Exception e) 
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " toggleShuffle", e.getMessage(), e);
		}
	}	
	
	/**
	 * Steps the repeat mode through 0, then 2, then 1, then back to 0. Any value other than 0 or
	 * 2, including an unexpected one, resets to 0.
	 */
	public void cycleRepeat(IMediaService iMediaService, ViewGroup repeatButton, ViewGroup shuffleButton) {
		try
		{
			int mode;
			if (iMediaService != null){
				mode = iMediaService.getRepeatMode();
				if (mode == 0) {
					iMediaService.setRepeatMode(2);
				} else if (mode == 2) {
					iMediaService.setRepeatMode(1);
					// Entering repeat-current turns shuffle off, the mirror of the rule in
					// toggleShuffle. Starting at repeat 0 with shuffle on, three presses go 2
					// (shuffle still on), then 1 (shuffle off), then 0.
					if (iMediaService.getShuffleMode() != 0) {
						iMediaService.setShuffleMode(0);
						setShuffleButtonImage(iMediaService, shuffleButton);			
					}
				} else {
					iMediaService.setRepeatMode(0);
				}
				setRepeatButtonImage(iMediaService, repeatButton);			
			}
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " cycleRepeat", e.getMessage(), e);
		}
	}	 
	
	// RecognitionListener methods
	
	@Override
	public void onBeginningOfSpeech() {
		if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " RecognitionService onBeginningOfSpeech", "onBeginningOfSpeech");
	}

	/**
	 * Raw audio, errors, final results and level changes are ignored at this level. A subclass
	 * that needs them must override these methods.
	 */
	@Override
	public void onBufferReceived(byte[] buffer) {
	}

	@Override
	public void onEndOfSpeech() {
		if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " RecognitionService onEndOfSpeech", "onEndOfSpeech");
	}

	@Override
	public void onError(int error) {
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
		if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " RecognitionService onEvent", "onEvent eventType = " + eventType);
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
		if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " RecognitionService onPartialResults", "onPartialResults");
	}

	@Override
	public void onReadyForSpeech(Bundle params) {
		if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " RecognitionService onReadyForSpeech", "onReadyForSpeech");
	}

	@Override
	public void onResults(Bundle results) {
	}

	@Override
	public void onRmsChanged(float rmsdB) {
	}	
	
	/**
	 * Tears down casting on both sides. The media service stops its receiver connection if the
	 * service exists, the selected device is forgotten, and the application-wide reconnect flag is
	 * cleared; then the pause button is refreshed. The same path serves receiver disconnects and
	 * failed connections.
	 */
	public void stopCastReceiverConnection(){
		
		try 
		{
		    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " stopCastReceiverConnection", "stopCastReceiverConnection");
			if (((MusicPlayerRemix) getApplication()).getMediaService() != null) {
				((MusicPlayerRemix) getApplication()).getMediaService().stopCastReceiverConnection();
			}
			mSelectedDevice = null;
			((MusicPlayerRemix) getApplication()).mWaitingForCastReconnect = false;
			setPauseButtonImage();			
		} 
		catch (Exception e) 
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " stopCastReceiverConnection", e.getMessage(), e);
		}
		
	}

	/**
	 * Starts a Cast connection to the device held in mSelectedDevice. The outcome arrives later in
	 * ConnectionCallbacks or ConnectionFailedListener. The client is stored on the application
	 * object, so other activities reach the same instance.
	 */
	private void launchReceiver() {
		
		try {
		    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " launchReceiver", "launchReceiver");
			((MusicPlayerRemix) getApplication()).mCastWaitingToPlay = false;
			mCastListener = new Cast.Listener() {

				@Override
				public void onApplicationDisconnected(int errorCode) {
					if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " mCastListener onApplicationDisconnected", "Application has disconnected");
					
					// When the receiver application disconnects, the same teardown runs as for an
					// explicit stop.
					stopCastReceiverConnection();
					
				}

			};
			
			mConnectionCallbacks = new ConnectionCallbacks();
			mConnectionFailedListener = new ConnectionFailedListener();
			Cast.CastOptions.Builder apiOptionsBuilder = Cast.CastOptions
					.builder(mSelectedDevice, mCastListener);
			
			((MusicPlayerRemix) getApplication()).mApiClient = new GoogleApiClient.Builder(this)
					.addApi(Cast.API, apiOptionsBuilder.build())
					.addConnectionCallbacks(mConnectionCallbacks)
					.addOnConnectionFailedListener(mConnectionFailedListener)
					.build();

			((MusicPlayerRemix) getApplication()).mApiClient.connect();

			// GoogleApiClient.connect returns before the connection completes, so this log does
			// not mean casting is ready.
			if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " launchReceiver", "after mApiClient.connect");
		} 
		catch (Exception e) 
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " launchReceiver", e.getMessage(), e);
		}
	}

	/**
	 * Shows a toast for each recognised failure code and starts the resolution flow for the two
	 * codes that offer one. It then always tears the Cast connection down.
	 */
	private class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
		@Override
		public void onConnectionFailed(ConnectionResult result) {
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onConnectionFailed", "error code = " + result.getErrorCode());
						
			if (result.getErrorCode() == ConnectionResult.CANCELED) {
				Toast.makeText(m_currentContext, 2131165418,
						Toast.LENGTH_SHORT).show();	
			} else if (result.getErrorCode() == ConnectionResult.DEVELOPER_ERROR) {
				Toast.makeText(m_currentContext, R.string.DEVELOPER_ERROR,
						Toast.LENGTH_SHORT).show();	
			} else if (result.getErrorCode() == ConnectionResult.INTERNAL_ERROR) {
				Toast.makeText(m_currentContext, R.string.INTERNAL_ERROR,
						Toast.LENGTH_SHORT).show();	
			} else if (result.getErrorCode() == ConnectionResult.INVALID_ACCOUNT) {
				Toast.makeText(m_currentContext, R.string.INVALID_ACCOUNT,
						Toast.LENGTH_SHORT).show();	
			} else if (result.getErrorCode() == ConnectionResult.LICENSE_CHECK_FAILED) {
				Toast.makeText(m_currentContext, R.string.LICENSE_CHECK_FAILED,
						Toast.LENGTH_SHORT).show();	
			} else if (result.getErrorCode() == ConnectionResult.NETWORK_ERROR) {
				Toast.makeText(m_currentContext, R.string.NETWORK_ERROR,
						Toast.LENGTH_SHORT).show();	
			} else if (result.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED) {
				Toast.makeText(m_currentContext, R.string.RESOLUTION_REQUIRED,
						Toast.LENGTH_SHORT).show();	
				try {
					// The error code doubles as the request code, so a result handler has to look
					// for that value. m_currentContext must be an Activity, otherwise the cast
					// throws before any resolution starts.
					result.startResolutionForResult(((Activity) m_currentContext), result.getErrorCode());
				} catch (IntentSender.SendIntentException e) {
					e.printStackTrace();
				}
			} else if (result.getErrorCode() == ConnectionResult.SERVICE_DISABLED) {
				Toast.makeText(m_currentContext, R.string.SERVICE_DISABLED,
						Toast.LENGTH_SHORT).show();	
			} else if (result.getErrorCode() == ConnectionResult.SERVICE_INVALID) {
				Toast.makeText(m_currentContext, R.string.SERVICE_INVALID,
						Toast.LENGTH_SHORT).show();	
			} else if (result.getErrorCode() == ConnectionResult.SERVICE_MISSING) {
				Toast.makeText(m_currentContext, R.string.SERVICE_MISSING,
						Toast.LENGTH_SHORT).show();	
			} else if (result.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED) {
				Toast.makeText(m_currentContext, R.string.SIGN_IN_REQUIRED,
						Toast.LENGTH_SHORT).show();	
				try {
					result.startResolutionForResult(((Activity) m_currentContext), result.getErrorCode());
				} catch (IntentSender.SendIntentException e) {
					e.printStackTrace();
				}
			}
			
			// Runs for every code, including unlisted ones that showed no toast and those that
			// just started a resolution. A later attempt therefore begins with no selected device
			// and cleared flags.
			stopCastReceiverConnection();
		}
	}
	
	/**
	 * m_nowPlayingAdapter must already be set by the subclass; a null adapter throws here.
	 */
	public void updateNowPlayingList(){
		m_nowPlayingAdapter.notifyDataSetChanged();
	}
	
	/**
	 * The only abstract member, so every concrete screen must implement it.
	 */
	public abstract void mediaServiceReady();

/*
 * Provides an abstract activity base that connects Google Cast route selection to the app's media
 * service, plus a tab/pager adapter and a background position reader for subclasses. A MediaRouter
 * callback stores the chosen CastDevice, pauses local playback and calls launchReceiver. The
 * GoogleApiClient connection callbacks then either launch the receiver application or, after a
 * suspension, reattach the message channel and recast the current track. Cast state is shared
 * through the Application object (MusicPlayerRemix): mApiClient, mRemoteMediaPlayer and the
 * mWaitingForCastReconnect flag, which onConnectionSuspended sets and onConnected clears.
 * TabsAdapter keeps a TabHost and a ViewPager on the same index, and UpdateCurrentPositionTask
 * reads the playback position off the main thread before handing it to refreshNow and
 * queueNextRefresh.
 */
/**
 * Because the class is abstract, it need not define the RecognitionListener methods itself; any
 * concrete subclass must end up with all of them.
 */

    /**
     * Tracks the Cast API client's lifecycle: a suspension marks the session as waiting, so the
     * next onConnected reattaches and recasts instead of launching the receiver again.
     */
    private class ConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {

        @Override
        public void onConnectionSuspended(int cause) {
            // The reconnect flag is set for every cause, so any suspension sends the next
            // onConnected down the reattach branch; only the two listed causes also show a toast.
            if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onConnectionSuspended"
                    , "cause = " + cause);
            ((MusicPlayerRemix) getApplication()).mWaitingForCastReconnect = true;
            // Both known causes show the same string resource; any other cause value is only
            // logged.
            if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST)
                Toast.makeText(m_currentContext, 2131165429, Toast.LENGTH_SHORT).show();
            if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED)
                Toast.makeText(m_currentContext, 2131165429, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onConnected(Bundle connectionHint) {
            if (m_INFO)
                Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ConnectionCallbacks onConnected"
                        , "onConnected");
            // Without a client there is nothing to attach to; returning here also leaves
            // mWaitingForCastReconnect unchanged, so a later onConnected still takes the reconnect
            // branch.
            if (((MusicPlayerRemix) getApplication()).mApiClient == null) {
                if (m_INFO)
                    Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ConnectionCallbacks onConnected"
                            , "mApiClient is null");
                return;
            }
            try {
                // The flag is cleared before any work, so if recasting below throws, the next
                // connection takes the launch path rather than retrying the reconnect.
                if (((MusicPlayerRemix) getApplication()).mWaitingForCastReconnect) {
                    ((MusicPlayerRemix) getApplication()).mWaitingForCastReconnect = false;
                    // A null hint counts as the receiver still running; only an explicit
                    // EXTRA_APP_NO_LONGER_RUNNING tears the session down instead of reattaching.
                    if ((connectionHint != null)
                            && connectionHint.getBoolean(Cast.EXTRA_APP_NO_LONGER_RUNNING)) {
                        if (m_INFO)
                            Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ConnectionCallbacks onConnected"
                                    , "Receiver is no longer running");
                        stopCastReceiverConnection();
                    } else {
                        try {
                            if (m_INFO)
                                Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ConnectionCallbacks onConnected"
                                        , "Attempting to recast music");
                            // On a resumed connection the message channel has to be registered
                            // again before music is sent; both application fields are checked, and
                            // the step is skipped if either is null.
                            if ((((MusicPlayerRemix) getApplication()).mRemoteMediaPlayer != null)
                                    && (((MusicPlayerRemix) getApplication()).mApiClient != null)) {
                                // Set the message receiver
                                Cast.CastApi.setMessageReceivedCallbacks(((MusicPlayerRemix) getApplication()).mApiClient
                                        , ((MusicPlayerRemix) getApplication()).mRemoteMediaPlayer.getNamespace()
                                        , ((MusicPlayerRemix) getApplication()).mRemoteMediaPlayer);
                                // Recasts the track the media service currently holds, starting
                                // from its current position; this path passes false to position()
                                // while the fresh-launch path passes true.
                                if (((MusicPlayerRemix) getApplication()).getMediaService() != null) {
                                    ((MusicPlayerRemix) getApplication()).getMediaService().castMusic(((MusicPlayerRemix) getApplication()).getMediaService().getFullPath()
                                            , true, ((MusicPlayerRemix) getApplication()).getMediaService().position(false));
                                }
                            }
                        } catch (IOException e) {
                            if (m_ERROR)
                                Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " ApplicationConnectionResult onResult (IOException while creating channel)"
                                        , "error details = " + e.getMessage(), e);
                        } catch (Exception e) {
                            if (m_ERROR)
                                Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " ApplicationConnectionResult onResult (Exception while creating channel)"
                                        , "error details = " + e.getMessage(), e);
                        }
                    }
                } else {
            /*
             * Start the receiver application
             */
                    if (((MusicPlayerRemix) getApplication()).mApiClient != null) {
                        if (m_INFO)
                            Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ConnectionCallbacks onConnected"
                                    , "launching application");
                        // The application ID comes from a string resource; false is the
                        // relaunchIfRunning argument, so a receiver that is already running is
                        // joined rather than restarted.
                        Cast.CastApi.launchApplication(((MusicPlayerRemix) getApplication()).mApiClient, getResources().getString(R.string.google_cast_app_id), false)
                                .setResultCallback(
                                        new ResultCallback<Cast.ApplicationConnectionResult>() {
                                            @Override
                                            public void onResult(
                                                    Cast.ApplicationConnectionResult result) {
                                                // The callback can arrive long after onConnected
                                                // returned, so everything below reads the
                                                // application's fields again instead of relying on
                                                // earlier checks.
                                                Status status = result.getStatus();
                                                if (m_INFO)
                                                    Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ApplicationConnectionResult onResult"
                                                            , "status code = " + status.getStatusCode());

                                                // The metadata, session ID, status and launch flag
                                                // are only logged; on success the channel is
                                                // attached and casting begins.
                                                if (status.isSuccess()) {
                                                    ApplicationMetadata applicationMetadata = result.getApplicationMetadata();
                                                    String sessionId = result.getSessionId();
                                                    String applicationStatus = result.getApplicationStatus();
                                                    boolean wasLaunched = result.getWasLaunched();
                                                    if (m_INFO)
                                                        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ApplicationConnectionResult onResult"
                                                                , "application name: "
                                                                        + applicationMetadata.getName()
                                                                        + ", status: " + applicationStatus + ", sessionId: "
                                                                        + sessionId + ", wasLaunched: " + wasLaunched);
                                                    // The player and the client are checked separately
                                                    // here so the log shows which one was missing; if
                                                    // either is null, nothing is cast and the connection
                                                    // stays open.
                                                    try {
                                                        // Set the message receiver
                                                        if (((MusicPlayerRemix) getApplication()).mRemoteMediaPlayer != null) {
                                                            if (((MusicPlayerRemix) getApplication()).mApiClient != null) {
                                                                if (m_INFO)
                                                                    Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ApplicationConnectionResult onResult"
                                                                            , "before setMessageReceivedCallbacks");
                                                                // Registers mRemoteMediaPlayer as the handler for
                                                                // messages on its own namespace for this client;
                                                                // this happens before castMusic sends the current
                                                                // track.
                                                                Cast.CastApi.setMessageReceivedCallbacks(((MusicPlayerRemix) getApplication()).mApiClient,
                                                                        ((MusicPlayerRemix) getApplication()).mRemoteMediaPlayer.getNamespace(),
                                                                        ((MusicPlayerRemix) getApplication()).mRemoteMediaPlayer);
                                                                if (((MusicPlayerRemix) getApplication()).getMediaService() != null) {
                                                                    if (m_INFO)
                                                                        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ApplicationConnectionResult onResult"
                                                                                , "before castMusic");
                                                                    ((MusicPlayerRemix) getApplication()).getMediaService().castMusic(((MusicPlayerRemix) getApplication()).getMediaService().getFullPath()
                                                                            , true, ((MusicPlayerRemix) getApplication()).getMediaService().position(true));
                                                                } else {
                                                                    if (m_INFO)
                                                                        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ApplicationConnectionResult onResult"
                                                                                , "((MusicPlayerRemix) getApplication()).getMediaService() is null");
                                                                }
                                                            } else {
                                                                if (m_INFO)
                                                                    Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ApplicationConnectionResult onResult"
                                                                            , "mApiClient is null");
                                                            }
                                                        } else {
                                                            if (m_INFO)
                                                                Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ApplicationConnectionResult onResult"
                                                                        , "mRemoteMediaPlayer is null");
                                                        }
                                                    } catch (IOException e) {
                                                        if (m_ERROR)
                                                            Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " ApplicationConnectionResult onResult (IOException while creating channel)"
                                                                    , "error details = " + e.getMessage(), e);
                                                    } catch (Exception e) {
                                                        if (m_ERROR)
                                                            Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " ApplicationConnectionResult onResult (Exception while creating channel)"
                                                                    , "error details = " + e.getMessage(), e);
                                                    }
                                                } else {
                                                    // A failed launch closes the receiver connection
                                                    // through stopCastReceiverConnection, so no
                                                    // half-open session is left behind.
                                                    if (m_ERROR)
                                                        Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " ApplicationConnectionResult onResult"
                                                                , "receiver application could not launch");
                                                    stopCastReceiverConnection();
                                                }
                                            }
                                        });

                    }
                }
            } catch (Exception e) {
                if (m_ERROR)
                    Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onConnected"
                            , "error details = " + e.getMessage(), e);
            }
        }
    }
    /**
     * Reacts to MediaRouter events: selecting a route starts casting, unselecting it stops
     * casting, route count changes show or hide the cast button, and requested volume changes are
     * saved.
     */
    private class CastMediaRouterCallback extends MediaRouter.Callback {
        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
            try {
                if (m_INFO)
                    Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onRouteSelected"
                            , "Route name = " + info.getName());
                // The CastDevice travels in the route's extras bundle.
                mSelectedDevice = CastDevice.getFromBundle(info.getExtras());
                // Local playback is paused before launchReceiver is called; if mService is null or
                // nothing is playing, the pause is skipped.
                if (mService != null && mService.isPlaying()) {
                    if (m_INFO)
                        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onRouteSelected"
                                , "pausing music before casting");
                    mService.pause();
                }
                launchReceiver();
            } catch (Exception e) {
                if (m_ERROR)
                    Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onRouteSelected"
                            , e.getMessage(), e);
            }
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
            try {
                if (m_INFO)
                    Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onRouteUnselected"
                            , "Route name = " + info.getName());
                // The receiver connection is stopped before the device reference is cleared; an
                // exception in either step is only logged.
                stopCastReceiverConnection();
                mSelectedDevice = null;
            } catch (Exception e) {
                if (m_ERROR)
                    Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onRouteUnselected"
                            , e.getMessage(), e);
            }
        }

        @Override
        public void onProviderAdded(MediaRouter router, MediaRouter.ProviderInfo info) {
            if (m_INFO)
                Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onProviderAdded"
                        , "Package name = " + info.getPackageName());
        }

        @Override
        public void onProviderChanged(MediaRouter router, MediaRouter.ProviderInfo info) {
            if (m_INFO)
                Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onProviderChanged"
                        , "Package name = " + info.getPackageName());
        }

        @Override
        public void onProviderRemoved(MediaRouter router, MediaRouter.ProviderInfo info) {
            if (m_INFO)
                Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onProviderRemoved"
                        , "Package name = " + info.getPackageName());
        }

        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo info) {
            if (m_INFO)
                Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onRouteAdded"
                        , "Route name = " + info.getName() + " router.getRoutes().size() = " + router.getRoutes().size());
            // Show the cast button once a route besides the default one is available
            if (router.getRoutes().size() > 1)
                ((MusicPlayerRemix) getApplication()).setCastButtonVisibility(m_mrbCast, View.VISIBLE);
        }

        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo info) {
            if (m_INFO)
                Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onRouteChanged"
                        , "Route name = " + info.getName());
        }

        @Override
        public void onRoutePresentationDisplayChanged(MediaRouter router, MediaRouter.RouteInfo info) {
            if (m_INFO)
                Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onRoutePresentationDisplayChanged"
                        , "Route name = " + info.getName());
        }

        @Override
        public void onRouteRemoved(MediaRouter router, MediaRouter.RouteInfo info) {
            if (m_INFO)
                Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onRouteRemoved"
                        , "Route name = " + info.getName() + " router.getRoutes().size() = " + router.getRoutes().size());
            // Mirror of onRouteAdded: when the count falls back to 1 (the default route only) or
            // below, the button is hidden with GONE.
            if (router.getRoutes().size() <= 1)
                ((MusicPlayerRemix) getApplication()).setCastButtonVisibility(m_mrbCast, View.GONE);
        }

        @Override
        public void onRouteVolumeChanged(MediaRouter router, MediaRouter.RouteInfo info) {
            try {
                if (m_INFO)
                    Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onRouteVolumeChanged"
                            , "Route name = " + info.getName() + ", volume = " + info.getVolume()
                                    + ", m_settingCastVolume = " + m_settingCastVolume);
                // Only persist volume changes that this activity requested
                if (m_settingCastVolume) {
                    m_settingCastVolume = false;
                    // Normalises the volume to the range 0 to 1. Example: volume 7 with volumeMax
                    // 20 gives 7f / 20 = 0.35. The float cast avoids integer division, which would
                    // give 0; a volumeMax of 0 would give Infinity or NaN rather than throwing.
                    float newCastingVolume = (float) info.getVolume() / info.getVolumeMax();
                    if (m_INFO)
                        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onRouteVolumeChanged"
                                , "saving new cast volume = " + newCastingVolume);
                    // The value is stored under "savedCastVolume" with apply(), which writes in
                    // the background, and a backup is then requested through
                    // Utilities.requestBackup.
                    SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
                    editor.putFloat("savedCastVolume", newCastingVolume);
                    editor.apply();
                    Utilities.requestBackup(m_currentContext);
                }
            } catch (Exception e) {
                if (m_ERROR)
                    Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " CastMediaRouterCallback onRouteVolumeChanged"
                            , e.getMessage(), e);
            }
        }
    }
    /**
     * Keeps a TabHost and a ViewPager in step: a tab change moves the pager to the same index, and
     * a page swipe selects the same tab. Each tab records a fragment class and arguments, and the
     * pager builds each fragment on demand through getItem.
     */
    public static class TabsAdapter extends FragmentPagerAdapter
            implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
        private final Context mContext;
        private final TabHost mTabHost;
        private final ViewPager mViewPager;
        private final ArrayList<TabInfo> mTabs = new ArrayList<>();

        /**
         * Holds what getItem needs to build a page: the fragment class, instantiated by name, and
         * its argument bundle.
         */
        static final class TabInfo {
            private final String tag;
            private final Class<?> clss;
            private final Bundle args;

            TabInfo(String _tag, Class<?> _class, Bundle _args) {
                tag = _tag;
                clss = _class;
                args = _args;
            }
        }

        /**
         * TabHost requires content for every tab; this factory supplies an empty zero-size view so
         * that the visible content comes only from the ViewPager.
         */
        static class DummyTabFactory implements TabHost.TabContentFactory {
            private final Context mContext;

            public DummyTabFactory(Context context) {
                mContext = context;
            }

            @Override
            public View createTabContent(String tag) {
                View v = null;
                try {
                    v = new View(mContext);
                    v.setMinimumWidth(0);
                    v.setMinimumHeight(0);
                } catch (Exception e) {
                    // If building the view throws, null is returned to TabHost.
                    v = null;
                }
                return v;
            }
        }

        /**
         * The adapter registers itself as the tab listener, the pager adapter and the page
         * listener; an exception in any step is swallowed, which can leave the remaining steps
         * undone.
         */
        public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
            super(activity.getSupportFragmentManager());
            mContext = activity;
            mTabHost = tabHost;
            mViewPager = pager;
            try {
                mTabHost.setOnTabChangedListener(this);
                mViewPager.setAdapter(this);
                mViewPager.setOnPageChangeListener(this);
            } catch (Exception e) {
            }
        }

        /**
         * The tab is added to mTabs and to the TabHost in the same order, so a tab's index in
         * mTabs is its TabHost index. Example: the third call stores its class at index 2 and adds
         * tab 2. notifyDataSetChanged then tells the pager that getCount has grown.
         */
        public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
            try {
                tabSpec.setContent(new DummyTabFactory(mContext));
                String tag = tabSpec.getTag();

                TabInfo info = new TabInfo(tag, clss, args);
                mTabs.add(info);
                mTabHost.addTab(tabSpec);
                notifyDataSetChanged();
            } catch (Exception e) {
            }
        }

        @Override
        public int getCount() {
            int nbTabs = 0;
            try {
                nbTabs = mTabs.size();
            } catch (Exception e) {
            }
            return nbTabs;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment theFrag = null;
            try {
                TabInfo info = mTabs.get(position);
                theFrag = Fragment.instantiate(mContext, info.clss.getName(), info.args);
            } catch (Exception e) {
            }
            return theFrag;
        }

        @Override
        public void onTabChanged(String tabId) {
            try {
                int position = mTabHost.getCurrentTab();
                mViewPager.setCurrentItem(position);
            } catch (Exception e) {
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keep the tab widget from stealing focus while the tab is switched
            TabWidget widget = mTabHost.getTabWidget();
            int oldFocusability = widget.getDescendantFocusability();
            widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            mTabHost.setCurrentTab(position);
            widget.setDescendantFocusability(oldFocusability);

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

/*
 * Keeps a playback-position display current by reading the service position on a background thread
 * and then passing it to refreshNow and queueNextRefresh on the UI thread. A handler holds the
 * activity weakly. On message 1 it cancels any running position task and starts a new one. On
 * message 2 it shows a dialog that cannot be dismissed, whose OK button finishes the activity.
 */

	static class hHandler extends Handler {

		/**
		 * The weak reference lets a finished activity be collected while messages are still
		 * pending.
		 */
		private final WeakReference<RemixFragmentActivity> mTarget;

		hHandler(RemixFragmentActivity target) {
			mTarget = new WeakReference<RemixFragmentActivity>(target);
		}

		@Override
		public void handleMessage(Message msg) {
			final RemixFragmentActivity target = mTarget.get();
			// The activity may already have been collected
			if (target == null) {
				return;
			}
			switch (msg.what) {
				case 1:
					if (target.m_updateCurrentPosTask != null) {
						// Cancelling first keeps at most one position task running.
						target.m_updateCurrentPosTask.cancel(true);
						target.m_updateCurrentPosTask = null;
					}
					target.m_updateCurrentPosTask = target.new UpdateCurrentPositionTask();
					try {
						target.m_updateCurrentPosTask.execute("");
					} catch (RejectedExecutionException re) {
						if (m_ERROR) {
							Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " hHandler HandleMessage (RejectedExecutionException)", re.getMessage(), re);
						}
					}
					break;

				case 2:
					AlertDialog.Builder builder = new AlertDialog.Builder(target)
							.setTitle(R.string.unplayable_file)
							.setMessage(R.string.unplayable_file_message)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									target.finish();
								}
							}).setCancelable(false);
					builder.show();
					break;
			}
		}
	}


}
