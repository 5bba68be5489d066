/*
 * Base activity for playback screens: it keeps a connection to the media service while visible,
 * mirrors hardware volume keys onto a Cast device when casting, and clears views and background
 * work on exit. The `paused` flag ties the lifecycle together: onPause sets it and unbinds, and
 * the next onStart or onResume binds again through bindToMediaService. The media route callback is
 * added in onResume and removed in onPause, so route scanning runs only while the screen is in
 * front. Position, list gestures, track info and aesthetics are refreshed on every resume from
 * values held by the application object.
 */
package com.velbelor.mprtrial;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.ServiceConnection;
import android.speech.RecognitionListener;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.google.android.gms.cast.Cast;
import com.mobeta.android.dslv.DragSortListView;

public abstract class RemixFragmentActivity extends RemixActivity implements RecognitionListener {

    /**
     * Static switches for info, warning and error logging; every Log call in this class is wrapped
     * in one of them.
     */
    private static boolean m_INFO = true;
    private static boolean m_WARNING = true;
    private static boolean m_ERROR = true;

    /**
     * Cleared in onPause; nothing else in this class reads or sets it.
     */
    private boolean m_searchRequested;
    /**
     * Last playback position read from the application object by refreshCurrentPos.
     */
    private long m_lastKnownPos;

    public LinearLayout m_llFineTunedControls;
    public SeekBar m_sbVolumeControl;

    private RelativeLayout m_rlRemixContainer;

    public AlbumartsDialogFragment m_albumartsDialog;

    private YouTubePlayerDialogFragment m_youTubePlayerDialog;


    public IMediaService mService;
    public MusicUtils.ServiceToken mToken;
    public ServiceConnection osc;
    public BroadcastReceiver mStatusListener;
    private Intent m_statusListenerIntent;

    /**
     * Set by onPause and consumed by bindToMediaService, which binds only while it is true and
     * then resets it. The second bind attempt in onResume therefore does nothing after onStart has
     * already bound.
     */
    public boolean paused;

    /**
     * Receives message 2 when binding fails; onPause removes any pending messages with what = 1.
     */
    private hHandler mHandler;

    public ImageView m_imgAlbumArt;

    private ImageSearchHTTPTask m_imageSearchTask;

    private YoutubeJSONTask m_youtubeTask;

 //Google Cast
    public MediaRouter mMediaRouter;
    private MediaRouteSelector mMediaRouteSelector;
    private CastMediaRouterCallback mMediaRouterCallback;
    /**
     * Raised just before each Cast volume change made from the volume keys; this class never
     * lowers it again.
     */
    private boolean m_settingCastVolume;
    /**
     * Cancelled and cleared in both onPause and onDestroy, so it never outlives the visible
     * screen.
     */
    private Dialog m_castDisableDialog;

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
     * under the inline id first and then the popup id. If neither exists, the null fragment throws
     * and the error is logged.
     */
    public void refreshListGestures() {
        try {
            NowPlayingListFragment nplFragment = (NowPlayingListFragment) getSupportFragmentManager().findFragmentById(R.id.frgNowPlayingList);
            if (nplFragment == null)
                nplFragment = (NowPlayingListFragment) getSupportFragmentManager().findFragmentById(R.id.frgNowPlayingListPopup);
            // Exact class comparison, so a subclass of DragSortListView would not match and its
            // swipe setting would be left alone.
            if (nplFragment.getListView().getClass() == DragSortListView.class) {
                // Swipe removal is on when the preference was never set.
                Boolean enableNPSwipe = ((MusicPlayerRemix) getApplication()).m_prefs.getBoolean("enableNPSwipe", true);
                if (m_INFO)
                    Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " refreshListGestures", "enableNPSwipe = " + enableNPSwipe);
                ((DragSortListView) nplFragment.getListView()).setRemoveEnabled(enableNPSwipe);
            }
        } catch (Exception e) {
            if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " refreshListGestures", e.getMessage(), e);
        }
    }

}
