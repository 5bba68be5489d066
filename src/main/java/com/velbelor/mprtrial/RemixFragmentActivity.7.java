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
package com.velbelor.mprtrial;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.speech.RecognitionListener;
import android.support.v4.app.FragmentManager;
import android.support.v7.graphics.Palette;
import android.util.Log;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import java.util.concurrent.RejectedExecutionException;

import yuku.ambilwarna.AmbilWarnaDialog;

public abstract class RemixFragmentActivity extends RemixActivity implements RecognitionListener {

    /**
     * Static switches for info, warning and error logging, shared by every instance of every
     * subclass.
     */
    private static boolean m_INFO = true;
    private static boolean m_WARNING = true;
    private static boolean m_ERROR = true;

    /**
     * While true, queueNextRefresh posts nothing, so the position refresh chain ends after the
     * current step.
     */
    public boolean paused;
    private hHandler mHandler;
    /**
     * False shows the remaining time as a negative countdown; true shows the total duration
     * instead.
     */
    private boolean m_displayTotalTime;

    /**
     * A negative value means the position from the service is used; any value of zero or more
     * replaces that position in refreshNow.
     */
    public long mPosOverride;
    /**
     * Track length in milliseconds; it must be above zero for the elapsed time and scrubber
     * progress to be shown, and it is also a divisor in refreshNow.
     */
    public long mDuration;
    public IMediaService mService;
    public RemixMultiDirectionSlidingDrawer m_sdMainMenu;
    public TextView m_tvTimeElapsed;
    private FavesDialogFragment m_favesDialog;
    private Intent m_intent;
    public TextView m_tvTimeRemaining;
    public SeekBar m_sbScrubber;
    /**
     * Current ARGB background colour; 0xff444444 is the grey used whenever no better colour is
     * available.
     */
    public int m_backgroundColor;

    public UpdateCurrentPositionTask m_updateCurrentPosTask;
    private AutolistoptionsDialogFragment m_autolistoptionsDialog;
    private BookmarksDialogFragment m_bookmarksDialog;

    /**
     * Reads the playback position on a worker thread so the service call stays off the UI thread,
     * then refreshes and reschedules on the UI thread.
     */
    public class UpdateCurrentPositionTask extends AsyncTask<String, Void, Long> {
        @Override
        protected Long doInBackground(String... iParams) {
            if (mService != null) {
                try {
                    // Raises the worker thread's priority to just below Thread.MAX_PRIORITY (10);
                    // a failure here is ignored because the position read can go ahead without it.
                    Thread.currentThread().setPriority(9);
                }
                catch (Exception e) {}
                try {
                    // Any exception from the service falls through to the 0 below, so the display
                    // then treats playback as being at the start.
                    return Long.valueOf(mService.position(false));
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return Long.valueOf(0);
        }

        @Override
        protected void onPostExecute(Long result) {
            try {
                // forceRecalc is false, so if mService became null while the task ran, refreshNow
                // returns 500 without touching the views.
                long next = refreshNow(result, false);
                queueNextRefresh(next);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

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
}
