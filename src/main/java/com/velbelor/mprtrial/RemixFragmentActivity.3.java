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
package com.velbelor.mprtrial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.speech.RecognitionListener;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.File;
import java.util.concurrent.RejectedExecutionException;

/**
 * Abstract base for the player screens; being abstract, it leaves the RecognitionListener
 * callbacks to its subclasses.
 */
public abstract class RemixFragmentActivity extends RemixActivity implements RecognitionListener {

    /**
     * Static, so every instance shares it, and each onCreate overwrites it with the application
     * cache directory plus a separator and ".musicplayerremix".
     */
    private static String ALBUM_ART_CACHE_PATH;

    /**
     * These three flags gate the Log.i, Log.w and Log.e calls in this class; all start true.
     */
    private static boolean m_INFO = true;
    private static boolean m_WARNING = true;
    private static boolean m_ERROR = true;

    /**
     * Action of the launching intent; onServiceConnected compares it with SEARCHSELECTED and
     * NEWSONGS_VIEWER to choose what to load.
     */
    public String m_intentAction;

    private Intent m_intent;

    /**
     * When this is true at connect time, onServiceConnected clears it and calls queueChanged(true)
     * once.
     */
    public boolean m_queueChangedPriorToService;
    /**
     * Read from the "autoPlay" preference only for a fresh MainActivity; a MainActivity recreated
     * from saved state always gets false.
     */
    private boolean m_autoPlay;

    private hHandler mHandler;
    public Utilities m_utilities;

    /**
     * Shows one of two short toasts, chosen by whether the message's arg1 is above zero.
     */
    public Handler m_deleteSongFromPlaylistHandler;

    public SeekBar m_sbVolumeControl;
    public RelativeLayout m_rlRepeatToggle;
    public RelativeLayout m_rlShuffleToggle;

    /**
     * onCreate sets this to true.
     */
    public boolean paused;

    private boolean m_sysWallpaperSet;

    private Intent m_statusListenerIntent;

    /**
     * Assigned in onServiceConnected and also handed to the application object;
     * onServiceDisconnected sets it back to null.
     */
    public IMediaService mService;

    /**
     * Not assigned in this class; onServiceConnected registers it for five playback and library
     * broadcast actions.
     */
    public BroadcastReceiver mStatusListener;

    /**
     * Reads the service's playback position off the main thread, then hands it on the main thread
     * to refreshNow, whose result goes to queueNextRefresh.
     */
    public class UpdateCurrentPositionTask extends AsyncTask <String, Void, Long> {

        protected Long doInBackground(String... params) {
            if (mService != null) {
                try {
                    // Priority is raised to one below the maximum; a failure here is ignored and
                    // the position is still read.
                    Thread.currentThread().setPriority(Thread.MAX_PRIORITY-1);
                } catch (Exception priorityError) {
                }
                try {
                    // Any exception from the service call is printed and falls through to the zero
                    // result below.
                    return mService.position(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Zero is returned when there is no service or the call failed, so onPostExecute still
            // runs and refreshes.
            return Long.valueOf(0);
        }

        protected void onPostExecute(Long result) {
            try {
                // refreshNow turns the position into the value queueNextRefresh takes, so the
                // refresh cycle continues from there; exceptions are printed and the cycle stops.
                queueNextRefresh(refreshNow(result, false));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * At most one task is kept: onServiceConnected cancels any previous task before starting a new
     * one.
     */
    public UpdateCurrentPositionTask m_updateCurrentPosTask;

    /**
     * Built at the end of onCreate, and never built when an expired trial returns early.
     */
    public ServiceConnection osc;

    /**
     * Passed to the SearchManager in onCreate, so whatever it holds at that moment is what gets
     * registered.
     */
    public SearchManager.OnCancelListener SearchManagerOnCancelListener;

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
                                            .setPositiveButton(2131165818, new DialogInterface.OnClickListener() {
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
                                                .setPositiveButton(2131165818, new DialogInterface.OnClickListener() {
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
                                                            .setPositiveButton(2131165818, new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                                    ((Activity) m_currentContext).finish();
                                                                }
                                                            })
                                                            .setCancelable(false)
                                                            .show();
                                                }
                                            })
                                            .setPositiveButton(2131165818, new DialogInterface.OnClickListener() {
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

}
