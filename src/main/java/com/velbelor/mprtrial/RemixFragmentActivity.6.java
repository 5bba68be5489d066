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
package com.velbelor.mprtrial;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.speech.RecognitionListener;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.app.MediaRouteDialogFactory;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.Toast;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public abstract class RemixFragmentActivity extends RemixActivity implements
        RecognitionListener {
    
    /**
     * These flags gate every info, warning and error log call in this class. Being static, one
     * setting covers every instance of every subclass.
     */
    private static boolean m_INFO = true;
    private static boolean m_WARNING = true;
    private static boolean m_ERROR = true;
    
    /**
     * Only customizeAesthetics writes this, and only when album art matching is off: it takes the
     * backgroundColor preference or, if that is missing, the application's default color.
     */
    public int m_backgroundColor;

    /**
     * These ids go to setTheme and setContentView only when customizeAesthetics runs with
     * activityCreation true. Which theme is used depends on the branch that method takes.
     */
    private int m_contentLayoutId;
    private int m_regularTheme;
    private int m_useSysWallpaperTheme;
    /**
     * The intent and its action are checked for a shared image. Both are nulled once an image URI
     * is found, so that image is applied only once.
     */
    private Intent m_intent;
    public String m_intentAction;
    /**
     * Set only when the activity is first built with the system wallpaper theme. A later pass that
     * wants that theme while this is false has to restart the activity, because the theme is
     * applied when the layout is inflated.
     */
    private boolean m_sysWallpaperSet;

    /**
     * The wallpaperUri preference seen on the last app wallpaper pass. It starts as null, so
     * equals(null) is false and the first pass always loads a background. After that, a
     * non-creation pass reloads only when the preference has changed.
     */
    private String lastWallpaperUriStr;
    
    /**
     * Cast discovery objects, built by checkPlayServices when Play Services are available.
     * mMediaRouter is public and set to null whenever casting is disabled or can't be used.
     */
    private MediaRouteSelector mMediaRouteSelector;
    private MediaRouteDialogFactory mMediaRouteDialogFactory;
    private CastMediaRouterCallback mMediaRouterCallback;
    public MediaRouter mMediaRouter;
    
    /**
     * The cached cast button. It is set to null after being hidden, so the next setup pass finds
     * it again and wires it again.
     */
    public MediaRouteButton m_mrbCast;
    /**
     * Not null while the "disable casting" dialog is showing. checkPlayServices treats that like
     * casting being disabled: it hides the button and doesn't ask again.
     */
    private Dialog m_castDisableDialog;

    /**
     * These listeners are attached to the cast button when checkPlayServices wires it. They are
     * not assigned in this class.
     */
    View.OnTouchListener CastTouchListener;
    View.OnLongClickListener CastLongClickListener;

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

}
