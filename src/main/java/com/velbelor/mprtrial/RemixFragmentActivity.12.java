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
package com.velbelor.mprtrial;

import android.speech.RecognitionListener;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * Declared abstract, so only subclasses are instantiated and they supply the layout that holds the
 * views looked up here.
 */
public abstract class RemixFragmentActivity extends RemixActivity implements
        RecognitionListener {

    /**
     * Gates the Log.i calls; static and not final, so one setting covers every instance.
     */
    private static boolean m_INFO = true;

    /**
     * Gates the Log.e calls in every catch block; when false, failures are swallowed without any
     * trace.
     */
    private static boolean m_ERROR = true;

    /**
     * Read only after null checks, so tab formatting is skipped when no TabHost is set.
     */
    private TabHost mTabHost;

    /**
     * Public so other classes can show or hide the drawers; the hidden handlers below toggle the
     * other two when one closes.
     */
    public RemixMultiDirectionSlidingDrawer m_sdMainMenu;
    public RemixMultiDirectionSlidingDrawer m_sdNowPlaying;
    public RemixMultiDirectionSlidingDrawer m_sdQuickMenu;

    /**
     * Used without a null check, so a null overlay throws, and the catch block then skips the rest
     * of the method.
     */
    private RelativeLayout m_rlSliderOverlay;

    /**
     * Last color passed to setBackgroundColor; the same value is also pushed to the application.
     */
    public int m_backgroundColor;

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
                    R.id.rl_play_pause);
            RelativeLayout rlPrev = (RelativeLayout)findViewById(R.id.rl_prev);
            RelativeLayout rlNext = (RelativeLayout)findViewById(R.id.rl_next);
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


}
