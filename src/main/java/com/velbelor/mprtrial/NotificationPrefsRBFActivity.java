/*
 * Shows three checkable notification settings and keeps each one in the application's shared
 * preferences. onCreate passes a layout and two theme styles to completeActivityCreation, which
 * lets the superclass set up the screen and then finds each CheckedTextView, sets its checked
 * state from the stored preference and attaches its click listener. Each listener flips its view,
 * writes the new value under the same key it was read from, and asks Utilities for a backup.
 * updateList and mediaServiceReady do nothing on this screen.
 */
package com.velbelor.mprtrial;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;

public class NotificationPrefsRBFActivity extends RemixBrowsingFragmentActivity {

    private CheckedTextView m_chktvAlwaysEnableMusicService;
    private CheckedTextView m_chktvEnableExpandableNotification;
    private CheckedTextView m_chktvEnableNuplay;

    /**
     * The flip comes from the view's current state, not from the preference, and that same value
     * is then stored. The saved setting therefore matches what is shown whenever the handler runs
     * to the end. An exception is only logged, so the view may already be flipped when the save
     * fails.
     */
    View.OnClickListener AlwaysEnableMusicServiceClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            try
            {
                Log.i("com.velbelor.mprtrial:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " AlwaysEnableMusicServiceClickListener", "toggling Always Enable Music Service");
                // Example: a click on an unchecked row gives newChecked = true, which both checks
                // the row and is written as true.
                boolean newChecked = !m_chktvAlwaysEnableMusicService.isChecked();
                m_chktvAlwaysEnableMusicService.setChecked(newChecked);
                SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
                editor.putBoolean("alwaysEnableMusicService", newChecked);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so the click does not wait on file I/O.
                editor.apply();
                // Runs after every change, so each backup request follows the latest stored value.
                Utilities.requestBackup(RemixActivity.m_currentContext);
            }
            catch (Exception e)
            {
                Log.e("com.velbelor.mprtrial:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " AlwaysEnableMusicServiceClickListener", e.getMessage(), e);
            }
        }
    };

    /**
     * Same flip-then-store pattern, for the "enableExpandableNotification" key. It is only
     * attached on API 16 and above.
     */
    View.OnClickListener EnableExpandableNotificationClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            try
            {
                Log.i("com.velbelor.mprtrial:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " EnableExpandableNotificationClickListener", "toggling Enable Expandable Notification");
                boolean newChecked = !m_chktvEnableExpandableNotification.isChecked();
                m_chktvEnableExpandableNotification.setChecked(newChecked);
                SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
                editor.putBoolean("enableExpandableNotification", newChecked);
                editor.apply();
                Utilities.requestBackup(RemixActivity.m_currentContext);
            }
            catch (Exception e)
            {
                Log.e("com.velbelor.mprtrial:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " EnableExpandableNotificationClickListener", e.getMessage(), e);
            }
        }
    };

    /**
     * Same flip-then-store pattern, for the "enableNuplay" key.
     */
    View.OnClickListener EnableNuplayClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            try
            {
                Log.i("com.velbelor.mprtrial:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " EnableNuplayClickListener", "toggling Enable NuPlay");
                boolean newChecked = !m_chktvEnableNuplay.isChecked();
                m_chktvEnableNuplay.setChecked(newChecked);
                SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
                editor.putBoolean("enableNuplay", newChecked);
                editor.apply();
                Utilities.requestBackup(RemixActivity.m_currentContext);
            }
            catch (Exception e)
            {
                Log.e("com.velbelor.mprtrial:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " EnableNuplayClickListener", e.getMessage(), e);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);

            // The content layout, the regular theme and the theme used when the system wallpaper
            // is the background, in the order completeActivityCreation takes them.
            int layout = R.layout.toggle_notification_prefs;
            int theme = R.style.RemixTheme_SolidColorBack;
            int background = R.style.RemixTheme_SolidColorBack_SysWallpaper;
            this.completeActivityCreation(savedInstanceState, layout, theme, background);
        }
        catch (Exception e)
        {
            Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate", e.getMessage(), e);
        }
    }

    @Override
    public void completeActivityCreation(Bundle savedInstanceState, int contentLayoutId, int regularTheme, int useSysWallpaperTheme)
    {
        // The superclass receives the content layout id, so it runs before the findViewById
        // lookups below search for the rows.
        super.completeActivityCreation(savedInstanceState, contentLayoutId, regularTheme, useSysWallpaperTheme);

        m_chktvAlwaysEnableMusicService = (CheckedTextView)findViewById(R.id.chktvAlwaysEnableMusicService);
        // Defaults to true when the key has never been written, so a fresh install shows this row
        // checked.
        m_chktvAlwaysEnableMusicService.setChecked(((MusicPlayerRemix)getApplication()).m_prefs.getBoolean("alwaysEnableMusicService", true));
        m_chktvAlwaysEnableMusicService.setOnClickListener(AlwaysEnableMusicServiceClickListener);

        m_chktvEnableExpandableNotification = (CheckedTextView)findViewById(R.id.chktvEnableExpandableNotification);
        // Expandable notifications need API 16. On older devices the row defaults to false, is
        // disabled and gets no listener, so it cannot be toggled. It still shows a stored value if
        // one exists.
        if (android.os.Build.VERSION.SDK_INT >= 16)
        {
            m_chktvEnableExpandableNotification.setChecked(((MusicPlayerRemix)getApplication()).m_prefs.getBoolean("enableExpandableNotification", true));
            m_chktvEnableExpandableNotification.setEnabled(true);
            m_chktvEnableExpandableNotification.setOnClickListener(EnableExpandableNotificationClickListener);
        }
        else
        {
            m_chktvEnableExpandableNotification.setChecked(((MusicPlayerRemix)getApplication()).m_prefs.getBoolean("enableExpandableNotification", false));
            m_chktvEnableExpandableNotification.setEnabled(false);
        }

        m_chktvEnableNuplay = (CheckedTextView)findViewById(R.id.chktvEnableNuplay);
        // Defaults to true, like the music-service row.
        m_chktvEnableNuplay.setChecked(((MusicPlayerRemix)getApplication()).m_prefs.getBoolean("enableNuplay", true));
        m_chktvEnableNuplay.setOnClickListener(EnableNuplayClickListener);
    }

    /**
     * Nothing extra is saved; completeActivityCreation reads the checked states from the
     * preferences again when the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    @Override
    public void updateList ()
    {

    }

    @Override
    public void mediaServiceReady ()
    {

    }
}
