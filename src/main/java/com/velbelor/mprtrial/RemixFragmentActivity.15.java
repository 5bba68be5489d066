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
package com.velbelor.mprtrial;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Because the class is abstract, it need not define the RecognitionListener methods itself; any
 * concrete subclass must end up with all of them.
 */
public abstract class RemixFragmentActivity extends RemixActivity implements RecognitionListener {
    /**
     * Static, so one switch covers every instance; each Log.i below is guarded by m_INFO and each
     * Log.e by m_ERROR, and the shown code never changes either from true.
     */
    private static boolean m_INFO = true;
    private static boolean m_ERROR = true;
    /**
     * Public so a subclass can assign its button; the route callbacks pass this reference
     * unchanged to setCastButtonVisibility, so it is null until assigned.
     */
    public MediaRouteButton m_mrbCast;
    /**
     * Set from the selected route's extras in onRouteSelected and reset to null in
     * onRouteUnselected, after the receiver connection has been stopped.
     */
    private CastDevice mSelectedDevice;
    /**
     * One-shot flag: onRouteVolumeChanged persists a volume only while it is true and clears it at
     * once, so each raise saves exactly one later volume event.
     */
    private boolean m_settingCastVolume;
    /**
     * Checked for null before every use here; onRouteSelected pauses through it and
     * UpdateCurrentPositionTask polls it, separately from the service reached through the
     * application.
     */
    public IMediaService mService;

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
                        Cast.CastApi.launchApplication(((MusicPlayerRemix) getApplication()).mApiClient, getResources().getString(2131165417), false)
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
    /**
     * A non-static inner task, so it reads the activity's mService. It reads the position in the
     * background and then, on the UI thread, passes it to refreshNow and passes refreshNow's
     * result to queueNextRefresh. An AsyncTask instance runs only once, so each round needs a new
     * instance.
     */
    public class UpdateCurrentPositionTask extends AsyncTask<String, Void, Long> {
        @Override
        protected Long doInBackground(String... arg0) {
            if (mService != null) {
                try {
                    // Thread.MAX_PRIORITY is 10, so this asks for priority 9; a refusal is
                    // ignored.
                    Thread.currentThread().setPriority(Thread.MAX_PRIORITY - 1);
                } catch (Exception e1) {
                }
                try {
                    // position is called with false, as on the Cast reconnect path.
                    Long currentPos = mService.position(false);
                    return currentPos;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returns 0 when mService is null or the position call throws, so onPostExecute still
            // gets a value.
            return (long) 0;
        }

        @Override
        protected void onPostExecute(Long result) {
            try {
                // If refreshNow throws, queueNextRefresh is never called, and the stack trace is
                // printed.
                long counter = refreshNow(result, false);
                queueNextRefresh(counter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
