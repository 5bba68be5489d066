/*
 * Builds a help-and-support screen with two tabs and reacts to taps on the lists inside them.
 * Creation runs from onCreate into completeActivityCreation, which ties a TabHost and a ViewPager
 * to one tabs adapter, adds the FAQ and support tabs, restyles them on old platforms and reselects
 * the saved tab. onSaveInstanceState writes the current tab tag that the next creation reads back.
 * Two public click listeners turn a list position into an action: dialogs, other screens, share or
 * view intents, a video search, or an email. Both first close an open main menu instead of acting,
 * and both log failures instead of rethrowing them.
 */
package com.velbelor.mprtrial;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Only creation and state saving add behaviour here; the media-service hook and the list refresh
 * hook are overridden with empty bodies, and all shared state such as m_backgroundColor,
 * m_utilities, m_sdMainMenu and m_currentContext comes from the parent classes.
 */
public class HelpRBFActivity extends RemixBrowsingFragmentActivity {

    public SimpleAdapter m_helpAdapter;
    public SimpleAdapter m_supportAdapter;
    /**
     * Created in completeActivityCreation from this activity, the tab host and the pager, and both
     * tabs are registered through it; a new instance replaces the old one each time
     * completeActivityCreation runs, for example after a rotation recreates the activity.
     */
    public RemixFragmentActivity.TabsAdapter mDetailsTabsAdapter;
    /**
     * Assigned in completeActivityCreation and then read by modifyTabFormatting and
     * onSaveInstanceState, so saving state relies on creation having reached the findViewById call
     * that sets this field.
     */
    private TabHost mDetailsTabHost;
    /**
     * Only passed to the tabs adapter's constructor; nothing else in this class touches the pager
     * after that.
     */
    private ViewPager mDetailsViewPager;

    /**
     * Chooses the content layout and the two theme ids and hands them to completeActivityCreation,
     * which does the real setup. Any exception from the parent's onCreate or from that setup is
     * logged and swallowed, so the activity stays open with whatever had been built before the
     * failure.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The parent's onCreate runs inside the try as well, so if it throws,
            // completeActivityCreation is skipped and only the log entry below records it.
            super.onCreate(savedInstanceState);

            //load the content layout using the regular and system wallpaper themes
            int contentLayoutId = R.layout.activity_songs_tabs;
            // This method only passes both theme ids along; which of the two is applied is decided
            // by the code that receives them, not here.
            int regularTheme = R.style.RegularTheme;
            int useSysWallpaperTheme = 2131427349;

            // The overridden completeActivityCreation calls the parent's version first, so the
            // parent's creation steps always come before the tab setup in this class.
            completeActivityCreation(savedInstanceState,contentLayoutId,regularTheme,useSysWallpaperTheme);

        } catch (Exception e) {
            // The log tag joins the package prefix, the simple class name of m_currentContext and
            // the method name, e.g. "com.velbelor.mprtrial:ERROR in HelpRBFActivity onCreate" when
            // that context is this activity.
            String className = m_currentContext.getClass().getSimpleName();
            String errorMsg = e.getMessage();
            // Passing the exception as the third argument appends its stack trace to the logged
            // message, so the source of the failure is kept even when the message text is short.
            Log.e("com.velbelor.mprtrial:ERROR in " + className + " onCreate", errorMsg, e);
        }
    }

    /**
     * This method completes all remaining tasks necessary to create the activity.
     *
     * @param savedInstanceState The Bundle containing the activity's previous state
     * @param contentLayoutId The id of the layout file to inflate
     * @param regularTheme The theme used normally
     * @param useSysWallpaperTheme The theme used with the system wallpaper
     */
    @Override
    public void completeActivityCreation(Bundle savedInstanceState, int contentLayoutId, int regularTheme, int useSysWallpaperTheme) {

        //run any RemixBrowsingFragmentActivity tasks
        super.completeActivityCreation(savedInstanceState,contentLayoutId,regularTheme, useSysWallpaperTheme);

        //set title text
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        // The title text comes from a string resource, so it follows the device locale; the lookup
        // of tvTitle above needs the content layout to contain that id, otherwise setText throws
        // and the catch in onCreate logs it.
        String actTitle = getResources().getString(R.string.faq_support);
        tvTitle.setText(actTitle);

        //create help and support tabs
        mDetailsTabHost = (TabHost)findViewById(R.id.detailstabhost);
        // A TabHost obtained through findViewById must have setup() called before any tab is added
        // to it, so this call has to stay ahead of both addTab calls below.
        mDetailsTabHost.setup();
        mDetailsViewPager = (ViewPager)findViewById(R.id.detailspager);
        // Both tabs below are registered through this adapter, so it has to be built before the
        // first addTab; it receives the activity, the host and the pager together.
        mDetailsTabsAdapter = new RemixFragmentActivity.TabsAdapter(this, mDetailsTabHost, mDetailsViewPager);

        String helpName = getResources().getString(R.string.faq);
        // A fragment class is handed over rather than an instance, so when and how the fragment is
        // created is left to the tabs adapter.
        Class helpClass = HelpListFragment.class;
        Bundle helpArgs = null;
        // The tag "help" is one of the two values onSaveInstanceState can store and
        // setCurrentTabByTag looks for on restore, so renaming it here without the saved data
        // matching stops that tab from being reselected. Args are null, so nothing beyond the
        // class and the indicator text is passed for this tab.
        mDetailsTabsAdapter.addTab(mDetailsTabHost.newTabSpec("help").setIndicator(helpName), helpClass, helpArgs);

        String supportName = getResources().getString(R.string.support);
        Class supportClass = SupportListFragment.class;
        Bundle supportArgs = null;
        // Added second, so the support tab follows the FAQ tab; the order of the two addTab calls
        // fixes the tab order. The formatting pass right after only walks tabs that exist at that
        // moment, so it must stay below both addTab calls or the later tab would keep its default
        // look.
        mDetailsTabsAdapter.addTab(mDetailsTabHost.newTabSpec("support").setIndicator(supportName), supportClass, supportArgs);

        //apply customized tab formatting
        modifyTabFormatting(false);

        // Restoring happens after both tabs exist because setCurrentTabByTag can only select a tag
        // that has already been added. Example: rotating the device while on the support tab saves
        // "support", and the recreated activity selects that tab again here.
        if (savedInstanceState != null) {
            // restore the current tab
            mDetailsTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        } else {
            // On a fresh launch there is no bundle, so the first added tab, the FAQ tab, stays
            // selected and the case is only logged at info level.
            Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + ".completeActivityCreation", "savedInstanceState is NULL");
        }
    }

    /**
     * This override will save the current tab to the stored instance state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The parent saves its own state first; the current tab tag is then stored under "tab",
        // the same key completeActivityCreation reads when the bundle comes back.
        super.onSaveInstanceState(outState);
        // save the current tab
        outState.putString("tab", mDetailsTabHost.getCurrentTabTag());
    }

    /**
     * This method will modify the formatting of the tabs.
     *
     * @param colorFormattingOnly If true, apply only color changes to existing tabs.
     */
    private void modifyTabFormatting(boolean colorFormattingOnly) {
        // Tabs are restyled only below API level 11; on newer platforms the method returns without
        // changing anything. With colorFormattingOnly false it recolours, shrinks and re-lays out
        // every tab; with true it only reapplies the background and text colours and leaves sizes
        // alone, which matters because every false pass multiplies the tab height by 0.66 again.
        if (Build.VERSION.SDK_INT < 11) {
            // Guards against a missing tab host or tab widget, for example if this ran before
            // completeActivityCreation had assigned mDetailsTabHost.
            if (mDetailsTabHost != null && mDetailsTabHost.getTabWidget() != null) {

                // Read once before the loop; after the two addTab calls in
                // completeActivityCreation it is 2, one for the FAQ tab and one for the support
                // tab.
                int tabCount = mDetailsTabHost.getTabWidget().getTabCount();

                for (int j = 0; j < tabCount; ++j) {
                    // Each child of the tab widget is one tab's indicator view, addressed by its
                    // index in tab order; a null child is skipped by the check below.
                    View tabView = mDetailsTabHost.getTabWidget().getChildTabViewAt(j);

                    if (tabView != null) {
                        // The background colour is the same m_backgroundColor later passed to
                        // getOptimalTextColor, so the text colour is always picked against the
                        // colour actually painted behind it.
                        tabView.setBackgroundColor(m_backgroundColor);

                        if (!colorFormattingOnly) {
                            //shrink tab heights by 34% on pre-Honeycomb devices
                            ViewGroup.LayoutParams layoutParams = tabView.getLayoutParams();
                            // Worked example: a tab 60 pixels high becomes (int)(60 * 0.66) = 39,
                            // since 39.6 is truncated by the cast; the fraction is dropped, so the
                            // shrink is slightly more than 34% for most heights.
                            layoutParams.height = (int) (layoutParams.height * 0.66);
                        }

                        // android.R.id.title is the platform id of the title text inside a default
                        // tab indicator; an indicator without it keeps only the new background
                        // colour.
                        final View tabTitleView = tabView.findViewById(android.R.id.title);
                        // instanceof is false for null as well, so a missing title view simply
                        // skips all text styling without a separate null check.
                        if (tabTitleView instanceof TextView) {

                            // Gravity and the single-line setting change layout, so they belong
                            // only to the full pass and are skipped when only colours are
                            // refreshed.
                            if (!colorFormattingOnly) {
                                //center the title and allow it to wrap onto multiple lines
                                ((TextView) tabTitleView).setGravity(Gravity.CENTER);
                                ((TextView) tabTitleView).setSingleLine(false);
                            }

                            //determine if text displays better with black or white font and apply that color to this tab's text
                            ((TextView)tabTitleView).setTextColor(m_utilities.getOptimalTextColor(m_backgroundColor));

                            // The title height follows the tab's height, so with CENTER gravity
                            // the text sits in the middle of the shortened tab, while the width
                            // only wraps the text itself.
                            if (!colorFormattingOnly) {
                                //let the title fill the tab's height and wrap its width
                                tabTitleView.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
                                tabTitleView.getLayoutParams().width = LinearLayout.LayoutParams.WRAP_CONTENT;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Nothing to do on this screen.
     */
    @Override
    public void mediaServiceReady() {

    }

    /**
     * Nothing to do on this screen.
     */
    @Override
    public void updateList() {

    }

    /**
     * Maps a tapped help row to an action by position: 0 change history dialog, 1 upcoming changes
     * dialog, 2 FAQ screen, 3 tutorial, 4 tips screen, 5 share text, 6 store page, 7 about screen;
     * any other position does nothing. The mapping assumes the rows appear in exactly this order,
     * so reordering the list items without changing the cases sends taps to the wrong action.
     */
    public AdapterView.OnItemClickListener HelpItemClickListener = new AdapterView.OnItemClickListener() {

        // The parent view, the row view and the row id are ignored; only the position selects what
        // happens.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // While the main menu is open, a tap only starts closing it and the row's action is
            // skipped, so the user has to tap the row again once the menu is closed.
            if (m_sdMainMenu.isOpened()) {
                m_sdMainMenu.animateClose();
            } else {
                try {
                    // Read from the static RemixActivity.m_currentContext, the same context this
                    // handler uses for each dialog, explicit intent and toast.
                    String className = RemixActivity.m_currentContext.getClass().getSimpleName();
                    // The logged value is the raw position the switch uses; tapping the third row
                    // logs "position = 2" and opens the FAQ screen.
                    Log.i("com.velbelor.mprtrial:" + className + " HelpItemClickListener", "help list item click detected, position = " + position);

                    switch (position) {
                        case 0: //What's new popup

                            // The text starts with a blank line and is built by appending version
                            // blocks, newest first; each block is a "Version x.y.z" header
                            // followed by entries that each end in a blank line, so text for a
                            // newer release belongs above the first block. The body is made of
                            // literals, unlike the dialog title and button, which come from string
                            // resources.
                            String whatsNewText = "\n";

                            //v1.6.8
                            whatsNewText += "Version 1.6.8\n\n";
                            // The words in angle brackets are literal text shown to the user; no
                            // code fills them in.
                            whatsNewText += "- (New Feature) Google Now search queries:\n\nplay <Artist>\nplay <Artist><Album>\nplay <Artist><Song>\n\n(NOTE:  The first time you perform a search, you may need to type it into Google Now and then manually assign Remix (via its icon) as the default handler for the search).\n\n";

                            //v1.6.7
                            whatsNewText += "Version 1.6.7\n\n";
                            whatsNewText += "- (Bug Fix) App would crash if album art search came up with no results (bug introduced in version 1.6.6).\n\n";

                            //v1.6.6
                            whatsNewText += "Version 1.6.6\n\n";
                            whatsNewText += "- (Bug Fix) Album art downloading was not working due to a change in the album art search service.\n\n";

                            //v1.6.5
                            whatsNewText += "Version 1.6.5\n\n";
                            whatsNewText += "- (Enhancement) When selecting 'Shuffle All' or any other shuffle function, the generated list will be truly random (no repeated songs).\n\n";
                            whatsNewText += "- (Enhancement) Add new 'Search <search term>' feature to the Android Wear app.  Any songs containing the search term will start playing.\n\n";
                            whatsNewText += "- (Bug Fix) Voice searches from Android Wear on artists/songs with words that were not capitalized would not work.\n\n";

                            //v1.6.4
                            whatsNewText += "Version 1.6.4\n\n";
                            whatsNewText += "- (Enhancement) Improve the appearance of the 4x1 widget.\n\n";

                            //v1.6.3
                            whatsNewText += "Version 1.6.3\n\n";
                            whatsNewText += "- (New Feature) Add Multi-Window support on Samsung Galaxy devices with Multi-Window.\n\n";
                            whatsNewText += "- (Bug Fix) Previous and Next buttons were not available on Android Wear when running on a Lollipop phone/tablet.\n\n";
                            whatsNewText += "- (Bug Fix) The mini-player was semi-transparent on some devices (like the Galaxy S6).\n\n";
                            whatsNewText += "- (Bug Fix) Notification text and controls were not dark enough on Lollipop devices.\n\n";
                            whatsNewText += "- (Bug Fix) YouTube inline video search was not working on Lollipop devices.\n\n";

                            //v1.6.2
                            whatsNewText += "Version 1.6.2\n\n";
                            whatsNewText += "- (Bug Fix) Viewing/editing music tags was broken in version 1.6.0.  Also reading embedded album art was not working.\n\n";

                            //v1.6.1
                            whatsNewText += "Version 1.6.1\n\n";
                            whatsNewText += "- (Enhancement) Music Player (Remix) can be assigned as the default \"Play Music\" app in the Android Wear app.  Say \"OK Google, Play Music\" to shuffle all songs.\n\n";
                            whatsNewText += "- (Enhancement) Allow Android Wear voice commands to be processed even if the app's music service is not running.\n\n";
                            whatsNewText += "- (Bug Fix) Eliminate the \"package file is invalid\" errors that were occurring on Gingerbread devices trying to install version 1.6.0.\n\n";

                            //v1.6.0
                            whatsNewText += "Version 1.6.0\n\n";
                            whatsNewText += "- (New Feature) On your Android Wear smartwatch say \"OK Google, Start Remix\" to launch the app.  Then say any of the following commands:\n\n";
                            // The spoken commands are indented with two spaces and each end in a
                            // blank line, so they show as separate indented lines under the entry
                            // above them.
                            whatsNewText += "  \"Shuffle\" - shuffle all songs\n\n";
                            whatsNewText += "  \"Play Artist\" - play current song's artist\n\n";
                            whatsNewText += "  \"Queue Artist\" - queue current song's artist\n\n";
                            whatsNewText += "  \"Play Album\" - play current song's album\n\n";
                            whatsNewText += "  \"Queue Album\" - queue current song's album\n\n";
                            whatsNewText += "  \"Favorite\" - save current song to Faves\n\n";
                            whatsNewText += "  \"Play <Artist Name>\" - play specified artist\n\n";
                            whatsNewText += "  \"Queue <Artist Name>\" - queue specified artist\n\n";
                            whatsNewText += "  \"Play <Song> By <Artist> - play specified song\n\n";
                            whatsNewText += "  \"Queue <Song> By <Artist> - queue specified song\n\n";
                            // Adjacent literals joined with + make one entry; the source line
                            // break does not reach the dialog, which shows a single paragraph.
                            whatsNewText += "- (New Feature) By default, the app will dynamically change the background and menu colors to match the current song's album art.  " +
                                            "All previous wallpaper and menu color options are still available in the aesthetics menu.\n\n";
                            whatsNewText += "- (New Feature) Triple tap the button on a headset to go back to the previous track.\n\n";
                            whatsNewText += "- (Enhancement) Android Lollipop updates.\n\n";
                            whatsNewText += "- (Bug Fix) When downloading lyrics for certain songs, garbage text was appearing before the lyrics.\n\n";
                            whatsNewText += "- (Bug Fix) Album art would sometimes stop updating on the Chromecast when switching songs.\n\n";
                            whatsNewText += "- (Bug Fix) Eliminate various causes of crashes.\n\n";

                            //v1.5.6
                            whatsNewText += "Version 1.5.6\n\n";
                            whatsNewText += "- (Enhancement) Renamed the 'Lock screen & Wearables' preference screen to 'Lock screen & Remote control'.  The previous 'Enable basic lock screen' option " +
                                            "has been renamed to 'Enable remote control' since this option really enables all remote control interfaces including the lock screen as well as Bluetooth and " +
                                            "Android Wear devices.\n\n";
                            whatsNewText += "- (Bug Fix) Artist name was not being displayed on some bluetooth devices.\n\n";
                            whatsNewText += "- (Bug Fix) App would crash on certain devices after updating album art.  Hopefully this is fixed, but not 100% sure since I can't recreate the " +
                                            "issue on my devices.\n\n";

                            //v1.5.5
                            whatsNewText += "Version 1.5.5\n\n";
                            whatsNewText += "- (Enhancement) Enable the 'basic lock screen controls' preference by default since this will also enable controls on Android Wear devices (it can be " +
                                            "disabled in Preferences if desired).  And you can now enable this option along with mini-player lockscreen controls.\n\n";
                            whatsNewText += "- (Enhancement) On the 'Mini-player' Preferences screen, add the ability to adjust the position, width, and height of the mini-player detection area at " +
                                            "the bottom of the screen.  You can immediately view the effects of your changes via a red visual overlay at the bottom of the screen.\n\n";

                            //v1.5.4
                            whatsNewText += "Version 1.5.4\n\n";
                            whatsNewText += "- (Bug Fix) When turning on the 'basic lockscreen controls' preference, the app would crash after it was reloaded " +
                                            "(bug introduced in version 1.5.3).\n\n";

                            //v1.5.3
                            whatsNewText += "Version 1.5.3\n\n";
                            whatsNewText += "- (Enhancement) When sharing the currently playing song, if the user previously viewed the song's YouTube video using the inline YouTube player, " +
                                            "use that video link in the shared text.  Otherwise search YouTube for the song's YouTube video link.\n\n";
                            whatsNewText += "- (Enhancement) On devices that can't support the inline YouTube viewing feature (i.e. devices like the Amazon Kindle that don't have Google's YouTube app), " +
                                            "when selecting 'View YouTube video' and an error occurs, ask the user if they have the official YouTube app installed.  If they say no, disable " +
                                            "inline YouTube viewing and launch the device's default YouTube player.  Inline YouTube viewing can be re-enabled in Preferences.\n\n";
                            whatsNewText += "- (Bug Fix) The artist/song info on the standard notification was being cut off on certain tablets.  Also improved the display of the album art " +
                                            "on the standard notification.\n\n";
                            whatsNewText += "- (Bug Fix) In some other countries outside the USA (like Germany), album art downloading would always fail.\n\n";
                            whatsNewText += "- (Bug Fix) App would sometimes crash while on the Now Playing screen on devices with low memory.\n\n";
                            whatsNewText += "- (Bug Fix) App would sometimes crash randomly.\n\n";
                            whatsNewText += "- (Bug Fix) App would sometimes crash if music tag editing failed and the app was closed immediately afterwards.\n\n";
                            whatsNewText += "- (Bug Fix) The borders around the album art on the Now Playing screen were not uniform on some KitKat devices.  Also the Chromecast button was not " +
                                            "perfectly aligned with the top of the album art.\n\n";

                            //v1.5.2
                            whatsNewText += "Version 1.5.2\n\n";
                            whatsNewText += "- (New Feature) Select 'Play YouTube video' on the Now Playing screen " +
                                            "(or in the '...' menu next to a song) to play the YouTube video within the app.  You can also tap on other video results and the next time " +
                                            "you choose to 'Play YouTube video', it will play the last selected video.  The video will go fullscreen when switching to landscape orientation.\n\n";
                            whatsNewText += "- (Enhancement) On the Help screen, add FAQs for which audio formats are supported and reasons why songs may not be showing up " +
                                            "in the app.  Also when no music is found on the device, add an option to the popup to display additional info concerning why the songs may not be showing up.\n\n";
                            whatsNewText += "- (Enhancement) While in playlist multi-add mode, if a Fave is tapped do not close the left-side sliding panel.  " +
                                            "This will allow you to quickly add multiple Faves to the playlist.\n\n";
                            whatsNewText += "- (Enhancement) When downloading album art for a song, do not embed the album art into all songs in the album " +
                                            "if the album name is undefined or if the album contains more than 25 songs (which could indicate that the songs in the album are being grouped " +
                                            "together because the album name was undefined).\n\n";
                            whatsNewText += "- (Enhancement) Add a Close button to the Song wiki popup.  The back button will still close this popup.\n\n";
                            whatsNewText += "- (Bug Fix) If you displayed the mini-player and immediately viewed Faves or Playlists, the background would be overly transparent (too difficult to read).\n\n";

                            //v1.5.1
                            whatsNewText += "Version 1.5.1\n\n";
                            whatsNewText += "- (Bug Fix) When enabling Playlist multi-add mode on the list browsing screens, the list would disappear on some devices.\n\n";

                            //v1.5.0
                            whatsNewText += "Version 1.5.0\n\n";
                            whatsNewText += "- (New Feature) Add Chromecast support.\n\n";
                            whatsNewText += "- (New Feature) Add 'View Wiki' option for songs available on the Now Playing screen " +
                                            "as well as in the '...' menu next to songs.  This is replacing the 'Find remixes on YouTube' option.\n\n";
                            whatsNewText += "- (New Feature) Add the ability to share an image from another app to set the Music Player (Remix) wallpaper.  This will work " +
                                            "with any app, like many wallpaper apps, that have a share function.\n\n";
                            whatsNewText += "- (Enhancement) Make it easier, especially on tablets, to close the sliding panels.  Just tap anywhere outside of the panel to close it.\n\n";
                            whatsNewText += "- (Enhancement) Improve the visual appeal of the sliding panels.  The panels will be displayed with a toned-down hue based upon the selected menu color.\n\n";
                            whatsNewText += "- (Enhancement) When in playlist multi-add mode, tapping a song/album/artist on the Faves list will add that item to the playlist.\n\n";
                            whatsNewText += "- (Enhancement) On Android 4.4+ when tag editing or file deletion fails, display an error indicating it's not possible to edit files outside of the app's directory " +
                                            "on SD cards in Android 4.4+ due to a restriction imposed by Google in Android 4.4.\n\n";
                            whatsNewText += "- (Enhancement) On Gingerbread devices, the volume control slider bar was not displayed using the Holo style.\n\n";
                            whatsNewText += "- (Bug Fix) If a music file had corrupted tags, the app was unable to edit tags, save lyrics, or save album art to the music file.\n\n";
                            whatsNewText += "- (Bug Fix) On devices with less system memory, updating tag data in a large music file could have resulted in the app crashing.\n\n";
                            whatsNewText += "- (Bug Fix) On devices running KitKat, the scrollbar on the Now Playing and music library browsing screens were displayed too far to the left.\n\n";
                            whatsNewText += "- (Bug Fix) Improve the way the mini-player is sized, especially on tablets.\n\n";
                            whatsNewText += "- (Bug Fix) On devices with high screen resolutions, switching from portrait to landscape multiple times would sometimes result in the app crashing or the wallpaper not displaying.\n\n";
                            whatsNewText += "- (Bug Fix) On certain tablets in landscape mode, the upper row of shortcuts (above the album art) would be too tiny.\n\n";
                            whatsNewText += "- (Bug Fix) If you switched tracks from the same album on the mini-player, the track info wouldn't update.\n\n";
                            whatsNewText += "- (Bug Fix) For headphones with a single button, double-clicking the button skipped to the next track, but also incorrectly toggled the pause/play state.\t\n\n";

                            //v1.4.10
                            whatsNewText += "Version 1.4.10\n\n";
                            whatsNewText += "- (New Feature) Add a configurable sleep timer on the Preferences screen " +
                                            "(accessible via the gear icon at the top of the right-side sliding panel).\n\n";
                            whatsNewText += "- (Bug Fix) After editing tags, if you opened up the left-side sliding panel and starting swipe between the views, the app would crash.\n\n";
                            whatsNewText += "- (Bug Fix) While on the album or artist song list screens, when editing tags of a song not currently in the now playing queue, an error " +
                                            "would appear at the bottom of the screen even though the tag edit was actually successful.\n\n";
                            whatsNewText += "- (Bug Fix) If you saved an album to the faves list prior to version 1.4.9 there's a chance the fave could no longer open after this release.\n\n";
                            whatsNewText += "- (Bug Fix) When displaying the music tag editor popup, the cursor was placed at the beginning of the Title field instead of at the end.\n\n";

                            //v1.4.9
                            whatsNewText += "Version 1.4.9\n\n";
                            whatsNewText += "- (New Feature) Music tag editing!  Tap '...' next to a song and select 'Edit music tags' to edit " +
                                            "the title, album, artist, album artist, genre, year, composer, track #, and disc #.\n\n";
                            whatsNewText += "- (New Feature) On-screen volume slider has been added to the right-side sliding panel.\n\n";
                            whatsNewText += "- (Enhancement) If no album art images are found when searching for artist and album name, " +
                                            "instead of displaying an error, display the custom search popup where alternate search parameters can be entered in.\n\n";
                            whatsNewText += "- (Bug Fix) If you loaded an album fave from the mini-player, only songs with the same artist as the album artist would load.  " +
                                            "The same would happen if you tried to queue an album fave.\n\n";

                            //v1.4.8
                            whatsNewText += "Version 1.4.8\n\n";
                            whatsNewText += "- (Enhancement) Add option when downloading album art to modify search parameters.  You can then type in " +
                                            "any search parameter to find the optimal album art.\n\n";
                            whatsNewText += "- (Enhancement) If you're having issues finding lyrics for a particular song, tap the refresh button " +
                                            "(bottom-right corner of Lyrics screen) and you can choose to modify search parameters.  This is helpful if the artist " +
                                            "or song name is misspelled or missing.\n\n";
                            whatsNewText += "- (Enhancement) Skip to the next song when tapping Next if in 'repeat current song' mode.  If the track ends " +
                                            "on its own, the song will repeat.\n\n";
                            whatsNewText += "- (Bug Fix) Album art downloading was not working when files used certain older versions " +
                                            "of music tags (ex. ID3v1).\n\n";
                            whatsNewText += "- (Bug Fix) If you saved an album to the Faves list via a single song from the album, tapping on " +
                                            "the Fave would only list songs with the same artist.  So for instance, compilation albums with multiple artists would not " +
                                            "have a complete track listing.\n\n";

                            //v1.4.7
                            whatsNewText += "Version 1.4.7\n\n";
                            whatsNewText += "- (Bug Fix) Album art searches were always failing due to an API change.\n\n";
                            whatsNewText += "- (Bug Fix) Downloading album art could lock up the app on certain devices.\n\n";
                            whatsNewText += "- (Bug Fix) App could crash when loading on certain devices.\n\n";
                            whatsNewText += "- (Bug Fix) On certain Android 4.3 and 4.4 devices, the music service would not close (or re-open) when tapping 'X' in the notification area.\n\n";
                            whatsNewText += "- (Bug Fix) App could crash on certain devices when pinching/zooming the lyrics.\n\n";

                            //v1.4.5
                            whatsNewText += "Version 1.4.5\n\n";
                            whatsNewText += "- (Bug Fix) If you downloaded album art, the app would crash (bug introduced in version 1.4.4).\n\n";

                            //v1.4.4
                            whatsNewText += "Version 1.4.4\n\n";
                            whatsNewText += "- (New Feature) Add a welcome screen that provides a tutorial of the Now Playing screen.  If you reach the end of the tutorial " +
                                            "or choose the 'Skip Tutorial' option, the tutorial will no longer appear when you load the app.  However you may view it at any time by visiting the app's Help screen.\n\n";
                            whatsNewText += "- (Enhancement) If you try to add a song to a playlist that already exists in the playlist, a confirmation popup will now appear " +
                                            "to verify you want to add a duplicate copy to the playlist.\n\n";
                            whatsNewText += "- (Enhancement) When long-tapping one of the customizable preset shortcuts on the Now Playing screen, display a label at the top of the screen indicating what is the current function assigned to the shortcut.\n\n";
                            whatsNewText += "- (Enhancement) When long-tapping one of the icons at the top of the right-side sliding panel, display a label indicating the function of the icon.\n\n";
                            whatsNewText += "- (Enhancement) Do not auto-play when first loading the app after it was installed.  Instead a Shuffle All list will be loaded without the music auto-playing.\n\n";
                            whatsNewText += "- (Enhancement) Add the ability to disable expandable notifications on Jellybean devices (via an option on the Notifications preferences screen).\n\n";
                            whatsNewText += "- (Bug Fix) If you had a dialog popup on the screen and switched orientation, certain functions on the popup would not function.\n\n";
                            whatsNewText += "- (Bug Fix) App could crash when a dialog popup was displayed under certain cirumstances.\n\n";
                            whatsNewText += "- (Bug Fix) If you tapped '...' next to an album on the Genre " +
                                            "Details screen, options for songs would appear, instead of options for albums.\n\n";
                            whatsNewText += "- (Bug Fix) If you left the Now Playing screen and went back to it, the scrubber bar would momentarily " +
                                            "go to 0 seconds before jumping back to the correct position.\n\n";

                            //v1.4.3
                            whatsNewText += "Version 1.4.3\n\n";
                            whatsNewText += "- (New Feature) Add 'Breath of Fresh Air' autolist (random mix of songs not recently played).\n\n";
                            whatsNewText += "- (Bug Fix) NuPlay new song notifications sometimes did not appear immediately on certain devices.\n\n";
                            whatsNewText += "- (Bug Fix) If the 'Auto play when loading app' setting was selected (on the 'Miscellaneous' Preferences screen) " +
                                            "and you switched orientations while the music was paused, the music would resume playing.\n\n";
                            whatsNewText += "- (Bug Fix) The basic lockscreen controls would sometimes still appear even after disabling them or even killing the app.\n\n";
                            whatsNewText += "- (Bug Fix) If you switched to a bookmark from the widget or notification controls and then brought up the " +
                                            "mini-player, the song/album/artist info would be blank.\n\n";
                            whatsNewText += "- (Bug Fix) Users in a restricted profile under Android 4.3+ may not have access to all apps " +
                                            "(such as a web browser), so before launching an external app (for instance to view a web page), " +
                                            "verify the user has access to that external resource.  If not, display an error.\n\n";
                            whatsNewText += "- (Bug Fix) Fixes for various causes of app crashes.\n\n";

                            //v1.4.2
                            whatsNewText += "Version 1.4.2\n\n";
                            whatsNewText += "- (New Feature) Swipe right on a song in the Now Playing list (within the app and in the mini-player) to remove " +
                                            "it from the queue.  Swipe left to queue it to play next.  Swipe right on a song in a playlist to remove it from the " +
                                            "playlist.  Swipe left to move it to the top of the playlist.  Gestures can be customized or disabled on the Preferences screen.\n\n";
                            whatsNewText += "- (Enhancement) Add an 'Edit Playlist' button next to each playlist for one-touch access to the view/edit " +
                                            "mode.  You can still tap '...' for additional options.\n\n";
                            whatsNewText += "- (Enhancement) Vibrate slightly when displaying or removing the mini-player, long-tapping the " +
                                            "Now Playing preset icons, long-tapping the pause/play tap area, or long-tapping any tab header.\n\n";
                            whatsNewText += "- (Bug Fix) Reordering songs in the Now Playing list or within a playlist appeared clunky.  Now it will " +
                                            "be silky smooth!\n\n";
                            // The NOTE belongs to the same entry string; the blank line inside it
                            // splits the entry into two visible paragraphs in the dialog.
                            whatsNewText += "- (Bug Fix) If you removed songs from a playlist, re-ordering the songs located after the deleted " +
                                            "song would fail.\n\n(NOTE:  If you have an existing playlist whose play order was previously " +
                                            "corrupted due to this bug, re-ordering songs in that playlist may still " +
                                            "fail.  However re-ordering songs in any new (or uncorrupted) playlist will function " +
                                            "properly.  If you believe you have a corrupted playlist, you should create a new playlist " +
                                            "and go into multi-add mode (tap '...' next to the playlist and select 'Playlist multi-add').  " +
                                            "Once in multi-add mode, tap the old/corrupted playlist and this will automatically copy " +
                                            "over all songs to the new playlist.  You can then delete the old playlist and start using " +
                                            "the new one).\n\n";
                            whatsNewText += "- (Bug Fix) On certain Gingerbread devices, app's notification would remain even when disabled in the app preferences.\n\n";
                            whatsNewText += "- (Bug Fix) On certain Android 4.2 devices, karaoke recordings could not be played back.\n\n";
                            whatsNewText += "- (Bug Fix) On certain devices, app could crash if you skipped tracks within 2 seconds of the end of a song.\n\n";
                            whatsNewText += "- (Bug Fix) App could crash if album art was too large while displaying the music controls notification.\n\n";
                            whatsNewText += "- (Bug Fix) Jellybean notification would sometimes momentarily show 'unknown artist - unknown album' when switching tracks.\n\n";
                            whatsNewText += "- (Bug Fix) If you quickly deleted a few karaoke sessions in a row, the app could crash.\n\n";
                            whatsNewText += "- (Bug Fix) App would sometimes lock up while reading the lyrics embedded in a music file.\n\n";
                            whatsNewText += "- (Bug Fix) When skipping songs using the widget, the pause/play icon would momentarily toggle if music was playing at the time.\n\n";
                            whatsNewText += "- (Bug Fix) When skipping songs using the mini-player, the song/artist/album info would update a fraction of a second before the album art updated.\n\n";

                            //v1.4.1
                            whatsNewText += "Version 1.4.1\n\n";
                            whatsNewText += "- (New Feature) Add Jellybean expandable notifications (Android 4.1+).\n\n";
                            whatsNewText += "- (Enhancement) Long-tapping the menu button will display the search prompt (if your device supports " +
                                            "long-tapping the menu key as a way to initiate searches).\n\n";
                            whatsNewText += "- (Bug Fix) Last.FM login was failing due to a change in the Last.FM API.\n\n";
                            whatsNewText += "- (Bug Fix) App crashed occasionally on the Galaxy S4 (and perhaps other devices) due to the equalizer (even if not enabled)." +
                                            "  And when enabled, the equalizer was not working properly.\n\n";
                            whatsNewText += "- (Bug Fix) Songs would sometimes double-skip or momentarily pause when changing tracks.\n\n";
                            whatsNewText += "- (Bug Fix) Header icons on the search results page were not formatted properly on higher-resolution " +
                                            "devices such as the Galaxy S4.\n\n";
                            whatsNewText += "- (Bug Fix) Karaoke recording was not working on some Jellybean devices.\n\n";
                            whatsNewText += "- (Bug Fix) NuSong notifications were not being issued on some Jellybean devices.\n\n";
                            whatsNewText += "- (Bug Fix) Music would stop playing after PicSpeed Wallpaper saved a wallpaper or FS Explorer modified a file.  These apps " +
                                            "were issuing a 'media mounted' event which caused Music Player (Remix) to erroneously stop playback.\n\n";
                            whatsNewText += "- (Bug Fix) If you played a song almost to completion and then switched to another list, the song play would " +
                                            "register with the new song instead of the song that almost finished playing.\n\n";
                            whatsNewText += "- (Bug Fix) App could crash if another app had the media database locked.\n\n";
                            whatsNewText += "- (Bug Fix) If the app was shut down while music was playing, the widgets would still show a pause icon " +
                                            "as if music was still playing.\n\n";
                            whatsNewText += "- (Bug Fix) Widget album art cleared out when device changed orientation if the device's launch screen supported landscape orientation.\n\n";

                            //v1.4.0
                            whatsNewText += "Version 1.4.0\n\n";
                            whatsNewText += "- (New Feature) Add the ability to search for songs, albums, artists, genres, or composers using " +
                                            "Google Voice Search.  Also when searching within the app, if you tap the Enter key after typing a search phrase, " +
                                            "a list of songs, albums, artists, genres, and composers will appear matching the search phrase.  From here you " +
                                            "can tap the item or select the '...' next to an item for additional options.\n\n";
                            whatsNewText += "- (Enhancement) Lots of karaoke improvements:\n\n";
                            // The numbered sub-items end in a single newline so they sit on
                            // consecutive lines; only the last one ends in a blank line,
                            // separating it from the next entry.
                            whatsNewText += "     1) Keep the screen on during karaoke recording sessions.\n";
                            whatsNewText += "     2) Disable shake-triggered 'Shuffle All' events during karaoke recording sessions.\n";
                            whatsNewText += "     3) Changing device orientation will no longer interrupt a karaoke recording session.\n";
                            whatsNewText += "     4) Audio quality of karaoke recordings may be improved on some devices.\n";
                            whatsNewText += "     5) Fix a bug where karaoke recordings would not play back on some devices.\n\n";
                            whatsNewText += "- (Enhancement) Redesign music controls notification (for Android 3.0 and later).\n\n";
                            whatsNewText += "- (Enhancement) A new Queue All button has been added to the bottom of the playlist, album, artist, " +
                                            "genre, and composer song list screens, which when tapped will queue up all those songs.\n\n";
                            whatsNewText += "- (Enhancement) Add a 'Queue playlist' option to the '...' menu next to a playlist.\n\n";
                            whatsNewText += "- (Enhancement) All current Shuffle All shake options will be disabled when the screen is off.  A " +
                                            "new option has been added to enable shake-triggered Shuffle All even when the screen is off.\n\n";
                            whatsNewText += "- (Enhancement) After a device reboot, display a message on the homescreen widgets indicating " +
                                            "the last played song can be resumed by tapping the Play button.\n\n";
                            whatsNewText += "- (Bug Fix) The mini-player Playlist and Faves lists would appear black when scrolling on certain " +
                                            "devices.\n\n";
                            whatsNewText += "- (Bug Fix) Under certain conditions switching songs would immediately record a song play and/or last.fm " +
                                            "scrobble even though the song just started playing.\n\n";
                            whatsNewText += "- (Bug Fix) If a song included in an autolist had its song id changed in the Android " +
                                            "media database, it would fail to play after the autolist was loaded.\n\n";
                            whatsNewText += "- (Bug Fix) If the orientation changed while the 'Add to Playlist' dialog was displayed, the app " +
                                            "would crash on certain devices.\n\n";
                            whatsNewText += "- (Bug Fix) If one of the Android AudioEffect libraries is not available on the device, the app would " +
                                            "crash on certain devices.  Instead of crashing, an error is displayed indicating the equalizer, bass boost, and/or " +
                                            "virtualizer is not available on the device. (NOTE: The AudioEffect libraries should be available on all devices " +
                                            "running Gingerbread or later.  This type of error should only occur when running a custom ROM where they didn't " +
                                            "implement the AudioEffect library completely).\n\n";
                            whatsNewText += "- (Bug Fix) The current playlist position displayed at the bottom of the screen in landscape orientation " +
                                            "was slightly off-center.\n\n";
                            whatsNewText += "- (Bug Fix) If you displayed the songs of a composer with certain characters in their name (like an apostrophe), " +
                                            "the app would crash.\n\n";

                            //v1.3.0
                            whatsNewText += "Version 1.3.0\n\n";
                            whatsNewText += "- (New Feature) Add the ability to access your Faves and Playlists from the mini-player.\n\n";
                            whatsNewText += "- (New Feature) Add preferences for Shuffle All to specify a min and max audio file duration.\n\n";
                            whatsNewText += "- (New Feature) Add an option in the preferences to initiate a Shuffle All by shaking the device. " +
                                            "(NOTE:  This is disabled by default).\n\n";
                            whatsNewText += "- (Bug Fix) On certain devices, like the Samsung Galaxy SIII, the app would sometimes lock-up when " +
                                            "deleting a song from a playlist.\n\n";
                            whatsNewText += "- (Bug Fix) Improve error handling in the media service.\n\n";
                            whatsNewText += "- (Bug Fix) On some tablets the upper row of shortcut labels would be cut off on the Now Playing screen.\n\n";
                            whatsNewText += "- (Bug Fix) On Jellybean devices, if you chose a wallpaper with the same dimensions as the device " +
                                            "the app would sometimes crash.\n\n";
                            whatsNewText += "- (Bug Fix) Implement the Playlists list (in the left-side sliding panel) as a dynamically-nested " +
                                            "fragment to prevent it from causing crashes on certain devices.\n\n";
                            whatsNewText += "- (Bug Fix) App would sometimes crash when updating album art or lyrics in a large music file.\n\n";

                            //v1.2.2
                            whatsNewText += "Version 1.2.2\n\n";
                            whatsNewText += "- (Bug Fix) On certain devices, like the Samsung Galaxy SIII, the app would lock-up when " +
                                            "performing certain options such as pausing the track.\n\n";

                            //v1.2.1
                            whatsNewText += "Version 1.2.1\n\n";
                            whatsNewText += "- (Bug Fix) Certain autolists may have failed to work properly if faulty song play data was saved.\n\n";
                            whatsNewText += "- (Bug Fix) The 'remove from queue' icon was incorrect in the Now Playing list '...' menu.\n\n";

                            //v1.2.0
                            whatsNewText += "Version 1.2.0\n\n";
                            whatsNewText += "- (New Feature) Display current song/album/artist info on bluetooth devices.\n\n";
                            whatsNewText += "- (New Feature) When browsing a genre, add the ability to list all albums within a genre, in addition to all songs in a genre.  " +
                                            "Long-tap the \"Song List\", \"Album List\", or \"Genre Wiki\" tab to select that tab as the default view.\n\n";
                            whatsNewText += "- (Enhancement) Replace the \"X\" next to each Fave with a \"...\" button.  Tapping this button will display a popup " +
                                            "with all the normal song/album/artist options.  \"Remove from faves\" will be one of the available options.\n\n";
                            whatsNewText += "- (Enhancement) Allow the mini-player to be displayed on phones while in landscape orientation.\n\n";
                            whatsNewText += "- (Enhancement) If a lyric search fails, attempt to capitalize the words in the song name.  The lyric search site is case-sensitive.\n\n";
                            whatsNewText += "- (Bug Fix) Under certain conditions, the app could crash when exiting the app.\n\n";
                            whatsNewText += "- (Bug Fix) While browsing YouTube videos for a song, if the mini-player was brought up at the exact time " +
                                            "the device's back button was pressed, the app would crash.\n\n";
                            whatsNewText += "- (Bug Fix) If you played most of a song then pressed the previous button to play it again, the play " +
                                            "count wouldn't increment.  But if you paused the song, it would finally increment the play count.\n\n";
                            whatsNewText += "- (Bug Fix) Certain unicode characters in a song or artist name would cause the lyric search to fail.\n\n";
                            whatsNewText += "- (Easter Egg #2) Hint:  Take it up to the remix level.\n\n";

                            //v1.1.0
                            whatsNewText += "Version 1.1.0\n\n";
                            whatsNewText += "- (New Feature) 5-band graphic equalizer with presets, bass boost, and virtualizer.\n\n";
                            whatsNewText += "- (New Feature) Add the ability to customize the color and opacity of the home screen widgets.  " +
                                            "To do so, open up the right-side sliding panel and tap the aesthetic options button, then select \"Customize Widgets\".\n\n";
                            whatsNewText += "- (Bug Fix) If certain popups were displayed while switching device orientation, the app would crash.\n\n";
                            whatsNewText += "- (Bug Fix) Eliminate app crashes that may have occurred rarely when loading a browsing list.\n\n";
                            whatsNewText += "- (Bug Fix) Eliminate app crashes and unexpected pausing related to Android media player issues on certain Jellybean devices " +
                                            "(NOTE: To fix this issue gapless playback has been removed for the time being).\n\n";
                            whatsNewText += "- (Bug Fix) Karaoke recording would not work on the Samsung Galaxy S3 running Jellybean.\n\n";
                            whatsNewText += "- (Bug Fix) Going to the next track would lock up the app under certain conditions.\n\n";
                            whatsNewText += "- (Bug Fix) App would sometimes crash when re-ordering songs in the mini-player.\n\n";
                            whatsNewText += "- (Easter Egg #1) Hint:  Let loose and shake things up while you sing along to your favorite songs.\n\n";

                            //v1.0.4
                            whatsNewText += "Version 1.0.4\n\n";
                            whatsNewText += "- (Bug Fix) If the Karaoke recording list or playback popups were displayed while switching " +
                                            "device orientation, the app would crash.\n\n";
                            whatsNewText += "- (Bug Fix) If lyrics were not found for certain types of songs, karaoke recordings of those " +
                                            "songs may not have appeared in the karaoke recording list.\n\n";
                            whatsNewText += "- (Bug Fix) Improve error handling related to image memory allocation.\n\n";
                            whatsNewText += "- (Bug Fix) Improve error handling related to media database access in case another app has locked the media database.\n\n";
                            whatsNewText += "- (Bug Fix) Application could lock up if the Android media system took too long to return the current song's position.\n\n";
                            whatsNewText += "- (Bug Fix) Memory usage on the Genre and Composer screens were not optimal while in list view.\n\n";

                            //v1.0.3
                            whatsNewText += "Version 1.0.3\n\n";
                            whatsNewText += "- (New Feature) Last.fm scrobbling is now available (on the Preferences screen accessible via the right-side sliding menu).  " +
                                            "During an internet outage, up to 50 scrobbles are cached and will be resent the next time the app successfully scrobbles.\n\n";
                            whatsNewText += "- (Bug Fix) Loading the Genre song list screen could crash the app under certain conditions.\n\n";
                            whatsNewText += "- (Bug Fix) Switching songs from different albums could crash the app under certain conditions.\n\n";
                            whatsNewText += "- (Bug Fix) Scrolling on the album song list screen using the fast-scroll bar when the album has a large " +
                                            "number of songs would cause the app to crash.\n\n";
                            whatsNewText += "- (Bug Fix) App would sometimes crash if you re-order an item in a list via drag & drop.\n\n";
                            whatsNewText += "- (Bug Fix) After a device reboot, the play button on the home screen widgets was invisible.\n\n";

                            //v1.0.2
                            whatsNewText += "Version 1.0.2\n\n";
                            whatsNewText += "- (New Feature) Add a configuration option on the Preferences screen to choose the priority of " +
                                            "where the album art is retrieved from.  By default, the song's album will determine the album art.  " +
                                            "Deselect the new option to always pull the album art from the individual music file.\n\n";
                            whatsNewText += "- (Enhancement) Add a refresh button to the Artist and Album Picker autolist popups.\n\n";
                            whatsNewText += "- (Bug Fix) App would sometimes crash if you re-order an item in a list via drag & drop.\n\n";
                            whatsNewText += "- (Maintenance) About screen will generate copyright year dynamically.\n\n";

                            //v1.0.1
                            whatsNewText += "Version 1.0.1\n\n";
                            whatsNewText += "- Small maintenance release specific to trial version\n\n";

                            //v1.0.0
                            whatsNewText += "Version 1.0.0\n\n";
                            // The oldest entry has no trailing blank line; the single newline
                            // appended next closes the whole text instead.
                            whatsNewText += "- Initial release";

                            whatsNewText += "\n";

                            // The dialog is built on RemixActivity.m_currentContext rather than on
                            // this activity, and an AlertDialog can only be shown on an activity
                            // context, so that static must hold a running activity at tap time; if
                            // show() throws, the catch below logs it.
                            new AlertDialog.Builder(RemixActivity.m_currentContext)
                                    .setTitle(R.string.whats_new)
                                    .setMessage(whatsNewText)
                                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                        // An empty handler is enough: the positive button
                                        // dismisses the dialog by itself, and with
                                        // setCancelable(false) it is the only way to close it,
                                        // since back presses and outside taps are ignored.
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                            // Without this break control would fall through into case 1 and open
                            // the upcoming changes dialog right after this one.
                            break;
                        case 1: //Upcoming changes

                            // Follows the same layout as the change history: a leading newline,
                            // items ending in a blank line, and one extra newline at the end.
                            String upcomingChangesText = "\n";
                            upcomingChangesText += "- Add a floating, moveable compact mini-player\n\n";
                            upcomingChangesText += "- More tablet-optimized screens (for both 7\" and 8.9\"/10\" tablets)\n\n";
                            upcomingChangesText += "- Smart playlists with advanced filtering options\n\n";
                            upcomingChangesText += "- And much more!!!\n\n";
                            upcomingChangesText += "\n";

                            // Shown the same way as the change history, non-cancelable with a
                            // single OK button that only dismisses it.
                            new AlertDialog.Builder(RemixActivity.m_currentContext)
                                    .setTitle(R.string.upcoming_changes)
                                    .setMessage(upcomingChangesText)
                                    .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                        }
                                    })
                                    .setCancelable(false)
                                    .show();

                            break;

                        case 2: //FAQs

                            // Explicit intents name their target class, so each target activity
                            // must be declared in the app manifest or startActivity throws and the
                            // catch logs it; the intent uses the shared static context while
                            // startActivity is called on this activity.
                            Intent helpIntent = new Intent(RemixActivity.m_currentContext, FaqsRBFActivity.class);
                            startActivity(helpIntent);
                            break;
                        case 3: //tutorial

                            // Like the FAQ and tips entries, the tutorial is started with a plain
                            // explicit intent that carries no extras.
                            Intent tutorialIntent = new Intent(RemixActivity.m_currentContext, TutorialFragmentActivity.class);
                            startActivity(tutorialIntent);
                            break;
                        case 4: //remix tips

                            Intent tipsIntent = new Intent(RemixActivity.m_currentContext, RemixTipsRBFActivity.class);
                            startActivity(tipsIntent);
                            break;
                        case 5: //Spread the word!

                            // The link is built from the store URL resource, followed by
                            // "com.velbelor.", followed by the package suffix resource. Both
                            // resources must keep their current form for the link to work.
                            String messageBody = "Interested in a powerful music app with many unique features?  " +
                                    "Check out Music Player (Remix) by @exampledev " +
                                    getResources().getString(R.string.play_store_url) + "com.velbelor." +
                                    getResources().getString(R.string.white_listed_package);

                            // ACTION_SEND with type text/plain lets the system offer any app that
                            // accepts shared plain text; the message built above travels in
                            // EXTRA_TEXT.
                            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, messageBody);
                            // resolveActivity returns null when no installed app handles the
                            // intent; starting it anyway would throw ActivityNotFoundException, so
                            // a toast is shown instead.
                            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                                startActivity(shareIntent);
                            } else {
                                // The same web_access_error text is used for each intent in both
                                // listeners that finds no handler.
                                String errorMsg = getResources().getString(R.string.web_access_error);
                                Toast toast = Toast.makeText(RemixActivity.m_currentContext, errorMsg, Toast.LENGTH_LONG);
                                toast.show();
                            }
                            break;
                        case 6: //Rate the app!

                            // The link is the store URL resource followed by a fixed package name,
                            // whereas case 5 builds its package part from resources; a store URL
                            // resource U gives U + "com.velbelor.musicplayerremix".
                            String url = getResources().getString(R.string.play_store_url) + "com.velbelor.musicplayerremix";
                            Uri webpage = Uri.parse(url);
                            // ACTION_VIEW on the parsed URI lets the system pick whichever
                            // installed app can open that link, checked by resolveActivity below.
                            Intent rateIntent = new Intent(Intent.ACTION_VIEW, webpage);
                            if (rateIntent.resolveActivity(getPackageManager()) != null) {
                                startActivity(rateIntent);
                            } else {
                                String errorMsg = getResources().getString(R.string.web_access_error);
                                Toast toast = Toast.makeText(RemixActivity.m_currentContext, errorMsg, Toast.LENGTH_LONG);
                                toast.show();
                            }
                            break;
                        case 7: //About button
                            // Opens the about screen with no extras, the last of the eight handled
                            // positions.
                            Intent aboutIntent = new Intent(RemixActivity.m_currentContext, AboutRBFActivity.class);
                            startActivity(aboutIntent);
                            break;
                        // Positions above 7 do nothing, so adding a row to the help list also
                        // needs a new case here.
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // Any failure inside the chosen action, such as a dialog that cannot be shown
                    // or an activity start that throws, is logged here and not rethrown, so to the
                    // user the tap simply appears to do nothing.
                    String className = RemixActivity.m_currentContext.getClass().getSimpleName();
                    String errorMsg = e.getMessage();
                    // The tag labels this handler as part of onCreate, so a log search for click
                    // failures has to match that text.
                    Log.e("com.velbelor.mprtrial:" + className + " onCreate (HelpItemClickListener onClick)", errorMsg, e);
                }
            }
        }
    };


    /**
     * Maps a tapped support row to an action by position: 0 and 1 open profile pages, 2 starts a
     * video search, 3 opens a forum page, 4 and 5 compose support and feedback emails; any other
     * position does nothing. The open-menu check and the log-and-swallow handling work as in the
     * help listener.
     */
    public AdapterView.OnItemClickListener SupportItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // As in the help listener, an open main menu absorbs the tap and no row action runs.
            if (m_sdMainMenu.isOpened()) {
                m_sdMainMenu.animateClose();
            } else {
                try {
                    String className = RemixActivity.m_currentContext.getClass().getSimpleName();
                    Log.i("com.velbelor.mprtrial:" + className + " SupportItemClickListener", "support list item click detected, position = " + position);

                    // Fetched once before the switch but used only for the email subjects in cases
                    // 4 and 5; if getAppVersion throws, the catch below logs it and no row acts,
                    // including rows that never need the version.
                    String version = Utilities.getAppVersion(RemixActivity.m_currentContext);

                    switch (position) {
                        case 0: //Follow the app on Twitter

                            // Although declared inside case 0, Java scopes this variable to the
                            // whole switch block, so cases 1 and 3 reassign and reuse it; wrapping
                            // this case in braces would break those cases.
                            Uri webpage = Uri.parse("http://www.twitter.com/exampleapp");
                            Intent cannedTwitIntent = new Intent(Intent.ACTION_VIEW, webpage);
                            // Declared without a value so each case that shows a toast assigns it
                            // first; cases 1 and 3 assign it before reading it, which keeps Java's
                            // definite-assignment rule satisfied when case 0 is skipped.
                            String errorMsg;
                            // Same guard as in the help listener: a link opens only if some
                            // installed app resolves it, otherwise the web access error toast
                            // appears.
                            if (cannedTwitIntent.resolveActivity(getPackageManager()) != null) {
                                startActivity(cannedTwitIntent);
                            } else {
                                errorMsg = getResources().getString(R.string.web_access_error);
                                Toast toast = Toast.makeText(RemixActivity.m_currentContext, errorMsg, Toast.LENGTH_LONG);
                                toast.show();
                            }
                            break;
                        case 1: //Follow the developer on Twitter

                            webpage = Uri.parse("http://www.twitter.com/exampledev");
                            Intent developerTwitIntent = new Intent(Intent.ACTION_VIEW, webpage);
                            if (developerTwitIntent.resolveActivity(getPackageManager()) != null) {
                                startActivity(developerTwitIntent);
                            } else {
                                errorMsg = getResources().getString(R.string.web_access_error);
                                Toast toast = Toast.makeText(RemixActivity.m_currentContext, errorMsg, Toast.LENGTH_LONG);
                                toast.show();
                            }

                            break;
                        case 2: //View the developer's videos

                            // Hands the search term to searchYoutubeVideo on a new Google helper
                            // built with the shared context; this case performs no resolveActivity
                            // check of its own, so what happens on a device without a suitable app
                            // depends on that helper.
                            Google google = new Google(RemixActivity.m_currentContext);
                            google.searchYoutubeVideo("exampledevsoft");
                            break;
                        case 3: //Visit Android Central forum

                            // The forum page is opened through the same view-intent and
                            // fallback-toast pattern as the two profile links above.
                            webpage = Uri.parse("http://forums.androidcentral.com/android-applications/206430-music-player-remix.html");
                            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivity(intent);
                            } else {
                                errorMsg = getResources().getString(R.string.web_access_error);
                                Toast toast = Toast.makeText(RemixActivity.m_currentContext, errorMsg, Toast.LENGTH_LONG);
                                toast.show();
                            }
                            break;
                        case 4: //Contact support

                            // The body text comes from Utilities while the subject is built here
                            // from a string resource and the version; cc and bcc are passed to
                            // sendEmail as null.
                            String supportBody = Utilities.getSupportEmailBody(RemixActivity.m_currentContext);

                            String[] supportToRecipientArray = {"support@exampledev.example"};
                            String[] cc_recipient_array = null;
                            String[] bcc_recipient_array = null;
                            // Example: a short app name X and a version of 1.6.8 give the subject
                            // "X Support - Version 1.6.8".
                            String subject = getResources().getString(R.string.app_name_short) + " Support - Version " + version;

                            Utilities.sendEmail(RemixActivity.m_currentContext, supportToRecipientArray, cc_recipient_array,
                                    bcc_recipient_array, subject, supportBody);
                            break;
                        case 5: //Leave feedback - send feedback email
                            String feedbackBody = Utilities.getFeedbackEmailBody(RemixActivity.m_currentContext);

                            String[] feedbackToRecipientArray = {"feedback@exampledev.example"};
                            // cc_recipient_array, bcc_recipient_array and subject were declared in
                            // case 4; switch scoping lets this case reuse them, but it must assign
                            // them again because case 4's assignments never ran on this path.
                            cc_recipient_array = null;
                            bcc_recipient_array = null;
                            // Same pattern as the support subject, with "Feedback" in place of
                            // "Support", so the two kinds of message can be told apart by subject
                            // alone.
                            subject = getResources().getString(R.string.app_name_short) + " Feedback - Version " + version;

                            Utilities.sendEmail(RemixActivity.m_currentContext, feedbackToRecipientArray, cc_recipient_array,
                                    bcc_recipient_array, subject, feedbackBody);
                            break;
                        // Positions above 5 are ignored, so a new support row also needs a new
                        // case here.
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // As in the help listener, any exception from the selected action, the version
                    // lookup or the email helpers ends here and is only logged.
                    String className = RemixActivity.m_currentContext.getClass().getSimpleName();
                    String errorMsg = e.getMessage();
                    Log.e("com.velbelor.mprtrial:" + className + " onCreate (SupportItemClickListener onClick)", errorMsg, e);
                }
            }
        }
    };
}
