/*
 * Shows three radio buttons for the lyric caching setting and keeps them in step with the stored
 * integer preference lyricCachingSetting, where 0, 1 and 2 belong to the disabled, embedded and
 * file buttons. completeActivityCreation looks up the buttons, attaches one listener to each, then
 * checks the button matching the stored value, defaulting to 1. When its button becomes checked,
 * each listener writes its value with apply and requests a backup of the preferences.
 */
package com.velbelor.mprtrial;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.RadioButton;

public class LyricsPrefsRBFActivity extends RemixBrowsingFragmentActivity
{

    /**
     * Assigned in completeActivityCreation before any listener is attached, so the listeners never
     * see them null.
     */
    private RadioButton m_radLyricCachingDisabled, m_radLyricCachingEmbedded, m_radLyricCachingFile;

    /**
     * Stores 0 when the disabled button becomes checked; an unchecked event writes nothing, so
     * only the newly selected button saves its value.
     */
    CompoundButton.OnCheckedChangeListener DisabledCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            try {
                Log.i("com.velbelor.mprtrial:"+RemixActivity.m_currentContext.getClass().getSimpleName()+" DisabledCheckedChangeListener", "isChecked = "+isChecked);
                // Sets the button to the state it just reported; CompoundButton notifies listeners
                // only on a change, so this does not call back again.
                m_radLyricCachingDisabled.setChecked(isChecked);
                if (isChecked) {
                    SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
                    editor.putInt("lyricCachingSetting", 0);
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so the listener does not block the UI thread.
                    editor.apply();
                    Utilities.requestBackup(RemixActivity.m_currentContext);
                }
            } catch (Exception e) {
                Log.e("com.velbelor.mprtrial:ERROR in "+RemixActivity.m_currentContext.getClass().getSimpleName()+" DisabledCheckedChangeListener", e.getMessage(), e);
            }
        }
    };	//  CompoundButton.OnCheckedChangeListener DisabledCheckedChangeListener

    /**
     * Same pattern as the disabled listener, storing 1 for embedded caching.
     */
    CompoundButton.OnCheckedChangeListener EmbeddedCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            try {
                Log.i("com.velbelor.mprtrial:"+RemixActivity.m_currentContext.getClass().getSimpleName()+" EmbeddedCheckedChangeListener", "isChecked = "+isChecked);
                m_radLyricCachingEmbedded.setChecked(isChecked);
                if (isChecked) {
                    SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
                    editor.putInt("lyricCachingSetting", 1);
                    editor.apply();
                    Utilities.requestBackup(RemixActivity.m_currentContext);
                }
            } catch (Exception e) {
                Log.e("com.velbelor.mprtrial:ERROR in "+RemixActivity.m_currentContext.getClass().getSimpleName()+" EmbeddedCheckedChangeListener", e.getMessage(), e);
            }
        }
    };	//  CompoundButton.OnCheckedChangeListener EmbeddedCheckedChangeListener

    /**
     * Same pattern as the disabled listener, storing 2 for file caching.
     */
    CompoundButton.OnCheckedChangeListener FileCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            try {
                Log.i("com.velbelor.mprtrial:"+RemixActivity.m_currentContext.getClass().getSimpleName()+" FileCheckedChangeListener", "isChecked = "+isChecked);
                m_radLyricCachingFile.setChecked(isChecked);
                if (isChecked) {
                    SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
                    editor.putInt("lyricCachingSetting", 2);
                    editor.apply();
                    Utilities.requestBackup(RemixActivity.m_currentContext);
                }
            } catch (Exception e) {
                Log.e("com.velbelor.mprtrial:ERROR in "+RemixActivity.m_currentContext.getClass().getSimpleName()+" FileCheckedChangeListener", e.getMessage(), e);
            }
        }
    };	//  CompoundButton.OnCheckedChangeListener FileCheckedChangeListener

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            int contentLayoutId = R.layout.lyricsprefs_screen_rbf;
            int regularTheme = R.style.MusicPlayerTheme;
            int useSysWallpaperTheme = R.style.MusicPlayerThemeBackgroundOptions;
                // Passes the layout and the two theme styles on to completeActivityCreation, which
                // wires up the radio buttons.
                completeActivityCreation(savedInstanceState, contentLayoutId, regularTheme, useSysWallpaperTheme);
        } catch (Exception e) {
            Log.e("com.velbelor.mprtrial:ERROR in "+m_currentContext.getClass().getSimpleName()+" onCreate", e.getMessage(), e);
        }
    }	//  protected void onCreate(Bundle savedInstanceState)

    @Override
    public void completeActivityCreation(Bundle savedInstanceState, int contentLayoutId, int regularTheme, int useSysWallpaperTheme) {
        // The buttons are looked up only after the base version has run with the layout id.
        super.completeActivityCreation(savedInstanceState, contentLayoutId, regularTheme, useSysWallpaperTheme);

        m_radLyricCachingDisabled = (RadioButton)findViewById(R.id.lyriccachingsetting_disabled);
        m_radLyricCachingEmbedded = (RadioButton)findViewById(R.id.lyriccachingsetting_embedded);
        m_radLyricCachingFile = (RadioButton)findViewById(R.id.lyriccachingsetting_file);

        m_radLyricCachingDisabled.setOnCheckedChangeListener(DisabledCheckedChangeListener);
        m_radLyricCachingEmbedded.setOnCheckedChangeListener(EmbeddedCheckedChangeListener);
        m_radLyricCachingFile.setOnCheckedChangeListener(FileCheckedChangeListener);

        // Listeners are already attached, so checking the stored button fires its listener, which
        // writes the same value back and requests another backup. With no stored value the
        // embedded button (1) is checked; a value outside 0 to 2 changes none of the buttons.
        int lyricCachingSetting = ((MusicPlayerRemix)getApplication()).m_prefs.getInt("lyricCachingSetting", 1);
        Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName()+" completeActivityCreation", "lyricCachingSetting = "+lyricCachingSetting);
        if (lyricCachingSetting == 0) {
            m_radLyricCachingDisabled.setChecked(true);
        }
        else if (lyricCachingSetting == 1) {
            m_radLyricCachingEmbedded.setChecked(true);
        }
        else if (lyricCachingSetting == 2) {
            m_radLyricCachingFile.setChecked(true);
        }
    }	//  public void completeActivityCreation(Bundle savedInstanceState, int contentLayoutId, int regularTheme, int useSysWallpaperTheme)

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        // Nothing extra is saved, because the selection is rebuilt from preferences in
        // completeActivityCreation.
        super.onSaveInstanceState(savedInstanceState);
    }   //  protected void onSaveInstanceState(Bundle savedInstanceState)

    @Override
    public void updateList()
    {
    }   //  public void updateList()

    @Override
    public void mediaServiceReady()
    {
    }   //  public void mediaServiceReady()
}	//  public class LyricsPrefsRBFActivity extends RemixBrowsingFragmentActivity
