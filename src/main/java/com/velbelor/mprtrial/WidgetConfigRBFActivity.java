/*
 * Lets the user set the widgets' background color, its opacity and a dark text/controls option,
 * with a live preview swatch. Saved values are read from the application's shared preferences when
 * the activity is created. Each control's listener writes its change back at once, requests a
 * backup and asks the bound media service to refresh the widgets. The color's RGB part lives in
 * m_widgetColorWithoutOpacity and the opacity in the seek bar's progress; both go through
 * Utilities.createColorWithOpacity to produce the preview color.
 */
package com.velbelor.mprtrial;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import yuku.ambilwarna.AmbilWarnaDialog;

public class WidgetConfigRBFActivity  extends RemixBrowsingFragmentActivity {
    private RelativeLayout m_rlWidgetColorContainer;
    private RelativeLayout m_rlWidgetColor;
    private SeekBar m_sbWidgetOpacity;
    /**
     * Defaults used both when a preference key is absent and by the restore-defaults button, so
     * the two paths always agree.
     */
    private final int DEFAULT_WIDGET_COLOR_WITHOUT_OPACITY = 0;
    private final int DEFAULT_WIDGET_OPACITY_PERCENTAGE = 77;
    private CheckedTextView m_chktvDarkTextControls;
    private Button m_btnRestoreDefaults;
    /**
     * Shared by the color dialog, the opacity listener and restore defaults; after a pick it holds
     * only the RGB bits, with the alpha byte cleared.
     */
    int m_widgetColorWithoutOpacity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // The numbers are resource ids for the layout and the two themes. This calls the
            // override below, which runs the parent's setup and then wires the controls.
            completeActivityCreation(savedInstanceState, 2130903098, 2131427350, 2131427349); 

        } catch(Exception e) {
            // Any exception during creation, including from the view wiring, is logged here and
            // not rethrown.
            Log.e("com.velbelor.mprtrial:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate", e.getMessage(), e);
        }
    }   //  onCreate()

    @Override
    public void completeActivityCreation(Bundle savedInstanceState, int contentLayoutId, int regularTheme, int useSysWallpaperTheme) {
        super.completeActivityCreation(savedInstanceState, contentLayoutId, regularTheme, useSysWallpaperTheme);

        // Both settings fall back to the defaults above when the keys have never been saved.
        m_widgetColorWithoutOpacity = ((MusicPlayerRemix)getApplication()).m_prefs.getInt("widgetColorWithoutOpacity", DEFAULT_WIDGET_COLOR_WITHOUT_OPACITY);
        int widgetOpacityPercentage = ((MusicPlayerRemix)getApplication()).m_prefs.getInt("widgetOpacityPercentage", DEFAULT_WIDGET_OPACITY_PERCENTAGE);

        m_sbWidgetOpacity = (SeekBar) findViewById(R.id.config_widget_opacity_percentage);
        // The progress is set before the listener is attached, so loading the saved value does not
        // fire onProgressChanged, which would write the value back and refresh the widgets.
        m_sbWidgetOpacity.setProgress(widgetOpacityPercentage);

        m_sbWidgetOpacity.setOnSeekBarChangeListener(WidgetOpacityChangeListener);

        m_rlWidgetColorContainer = (RelativeLayout) findViewById(R.id.config_widget_color_container);
        // The touch listener only gives pressed feedback on the container; the click listener
        // opens the color picker.
        m_rlWidgetColorContainer.setOnTouchListener(WidgetColorTouchListener);
        m_rlWidgetColorContainer.setOnClickListener(WidgetColorClickListener);

        m_rlWidgetColor = (RelativeLayout) findViewById(R.id.config_widget_color);

        m_chktvDarkTextControls = (CheckedTextView) findViewById(R.id.config_enable_widget_dark_text_controls);
        // Dark text controls are off unless the preference was saved as true.
        m_chktvDarkTextControls.setChecked(((MusicPlayerRemix)getApplication()).m_prefs.getBoolean("enableWidgetDarkTextControls", false));
        m_chktvDarkTextControls.setOnClickListener(EnableDarkTextControlsClickListener);

        int widgetColorWithOpacity = Utilities.createColorWithOpacity(m_widgetColorWithoutOpacity, widgetOpacityPercentage);
        m_rlWidgetColor.setBackgroundColor(widgetColorWithOpacity);

        m_btnRestoreDefaults = (Button) findViewById(R.id.config_widget_restore_defaults);
        m_btnRestoreDefaults.setOnClickListener(RestoreDefaultsClickListener);

    }   //  completeActivityCreation()

    View.OnClickListener EnableDarkTextControlsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Log.i("com.velbelor.mprtrial:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " EnableDarkTextControlsClickListener", "toggling dark text controls");

                // A CheckedTextView does not flip its own state on click, so the handler computes
                // and sets the new state itself.
                boolean darkControlsEnabled = !m_chktvDarkTextControls.isChecked();

                m_chktvDarkTextControls.setChecked(darkControlsEnabled);

                SharedPreferences.Editor prefsEditor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
                prefsEditor.putBoolean("enableWidgetDarkTextControls", darkControlsEnabled);
                // apply() stores the change without blocking the UI thread.
                prefsEditor.apply();

                // Same save, backup and refresh order as the other handlers, so widgets are
                // refreshed only after the new value is stored.
                Utilities.requestBackup(RemixActivity.m_currentContext);

                updateWidgets();

            } catch(Exception e) {
                Log.e("com.velbelor.mprtrial:" + "ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " EnableDarkTextControlsClickListener", e.getMessage(), e);
            }
        }
    };  // EnableDarkTextControlsClickListener

    View.OnTouchListener WidgetColorTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                int action = event.getAction();

                Log.i("com.velbelor.mprtrial:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " WidgetColorTouchListener", "action = " + action);

                if(action == MotionEvent.ACTION_DOWN) {
                    // While pressed, the container takes the app's default background color as
                    // highlight.
                    v.setBackgroundColor(((MusicPlayerRemix)getApplication()).getDefaultBackgroundColor());
                } else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // Clearing the background resource removes the highlight once the finger lifts
                    // or the gesture is cancelled.
                    v.setBackgroundResource(0);
                }

            } catch(Exception e) {
                Log.e("com.velbelor.mprtrial:" + "ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " WidgetColorTouchListener", e.getMessage(), e);
            }

            // Returning false leaves the event unconsumed, so the click listener still receives
            // the tap.
            return false;
        }
    };

    View.OnClickListener WidgetColorClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                Log.i("com.velbelor.mprtrial:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " WidgetColorClickListener", "changing widget color");

                // The picker opens preset to the current RGB; nothing changes until onOk runs.
                AmbilWarnaDialog dialog = new AmbilWarnaDialog(RemixActivity.m_currentContext, m_widgetColorWithoutOpacity, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        try {
                            Log.i("com.velbelor.mprtrial:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " WidgetColorClickListener onOk", "chosen color = " + color);

                            // Masking drops the alpha byte the picker returns, e.g. 0xFF336699
                            // becomes 0x00336699, because opacity is kept separately by the seek
                            // bar.
                            m_widgetColorWithoutOpacity = color & 0x00FFFFFF;
                            // Uses the seek bar's current progress so a new color keeps the
                            // opacity already chosen.
                            int widgetColorWithOpacity = Utilities.createColorWithOpacity(m_widgetColorWithoutOpacity, m_sbWidgetOpacity.getProgress());
                            m_rlWidgetColor.setBackgroundColor(widgetColorWithOpacity);

                            SharedPreferences.Editor prefsEditor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
                            prefsEditor.putInt("widgetColorWithoutOpacity", m_widgetColorWithoutOpacity);
                            prefsEditor.apply();

                            Utilities.requestBackup(RemixActivity.m_currentContext);

                            updateWidgets();

                        } catch(Exception e) {
                            Log.e("com.velbelor.mprtrial:" + "ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " WidgetColorClickListener onOk", e.getMessage(), e);
                        }
                    }
                    // Cancelling leaves the stored color, the preview and the preferences
                    // unchanged.
                    public void onCancel(AmbilWarnaDialog dialog) {
                        Log.i("com.velbelor.mprtrial:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " WidgetColorClickListener", "no color was chosen");
                    }
                });

                dialog.show();

            } catch(Exception e) {
                Log.e("com.velbelor.mprtrial:" + "ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " WidgetColorClickListener", e.getMessage(), e);
            }

        }
    };

    View.OnClickListener RestoreDefaultsClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                Log.i("com.velbelor.mprtrial:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " RestoreDefaultsClickListener", "restoring defaults");

                // The color is reset before setProgress so that, if the progress changes,
                // onProgressChanged builds its preview from the default color rather than the old
                // one.
                m_widgetColorWithoutOpacity = DEFAULT_WIDGET_COLOR_WITHOUT_OPACITY;
                // If the progress actually changes, onProgressChanged also saves the opacity and
                // refreshes the widgets; if it is already at the default, no callback runs, which
                // is why the preview is set explicitly next.
                m_sbWidgetOpacity.setProgress(DEFAULT_WIDGET_OPACITY_PERCENTAGE);
                int widgetColorWithOpacity = Utilities.createColorWithOpacity(m_widgetColorWithoutOpacity, DEFAULT_WIDGET_OPACITY_PERCENTAGE);
                m_rlWidgetColor.setBackgroundColor(widgetColorWithOpacity);

                // setChecked does not trigger the click listener, so the preference is written
                // below instead.
                m_chktvDarkTextControls.setChecked(false);

                SharedPreferences.Editor prefsEditor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
                prefsEditor.putInt("widgetColorWithoutOpacity", m_widgetColorWithoutOpacity);
                prefsEditor.putInt("widgetOpacityPercentage", DEFAULT_WIDGET_OPACITY_PERCENTAGE);
                prefsEditor.putBoolean("enableWidgetDarkTextControls", false);
                // All three defaults are committed in a single apply.
                prefsEditor.apply();

                Utilities.requestBackup(RemixActivity.m_currentContext);

                updateWidgets();

            } catch(Exception e) {
                Log.e("com.velbelor.mprtrial:" + "ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " RestoreDefaultsClickListener", e.getMessage(), e);
            }
        }
    };

    SeekBar.OnSeekBarChangeListener WidgetOpacityChangeListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar seekBar) {}

        public void onStopTrackingTouch(SeekBar seekBar) {}

        // fromUser is ignored, so programmatic setProgress calls run this too. Each step of a drag
        // saves the value, requests a backup and refreshes the widgets, e.g. dragging from 77 to
        // 70 writes each reported value along the way.
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.i("com.velbelor.mprtrial:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " WidgetOpacityChangeListener onProgressChanged", "progress = " + progress);

            int widgetColorWithOpacity = Utilities.createColorWithOpacity(m_widgetColorWithoutOpacity, progress);
            m_rlWidgetColor.setBackgroundColor(widgetColorWithOpacity);

            SharedPreferences.Editor prefsEditor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
            prefsEditor.putInt("widgetOpacityPercentage", progress);
            prefsEditor.apply();

            Utilities.requestBackup(RemixActivity.m_currentContext);

            updateWidgets();

        }
    };

    /**
     * Left empty: this screen has no list to refresh and reaches the service only through
     * updateWidgets, which checks mService for null.
     */
    @Override
    public void updateList() {
    }

    @Override
    public void mediaServiceReady() {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Does nothing while mService is null; a RemoteException from the service call is printed and
     * not passed on.
     */
    private void updateWidgets() {
        if (mService != null)
            try {
                mService.updateWidgets();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }
}
