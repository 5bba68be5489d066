/*
 * Builds the shared now-playing screen for the player's activities. completeActivityCreation looks
 * up the playback controls, menus and lists in the content layout and attaches each one to a
 * listener field. A subclass must assign those fields before the call, because the method passes
 * on whatever references they hold at that moment. It then fills the side menu, adds three
 * quick-menu tabs, restores cached album art, and wires three sliding drawers whose open, close
 * and scroll callbacks share one dimming overlay, the scrubber's enabled state and the
 * closed-for-a-second flags. A one-shot pre-draw listener then squares the album art and resizes
 * the neighbouring layouts to suit the screen class and orientation.
 */
package com.velbelor.mprtrial;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.RecognitionListener;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.cast.Cast;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Concrete activities extend this class and call completeActivityCreation during creation. The
 * RecognitionListener callbacks are not implemented in this class, so a subclass or the parent
 * class has to supply them. Most view lookups below are used without null checks, so the layout in
 * place after customizeAesthetics returns must contain those ids.
 */
public abstract class RemixFragmentActivity extends RemixActivity implements RecognitionListener {
    
    /**
     * Directory part of the cached album-art location. completeActivityCreation joins it with
     * File.separator and ALBUM_ART_CACHE_FILE_NAME. Because it is static, every subclass reads the
     * same location.
     */
    private static String ALBUM_ART_CACHE_PATH;
    /**
     * File name that is appended to ALBUM_ART_CACHE_PATH when the cached bitmap is decoded at
     * startup.
     */
    private static String ALBUM_ART_CACHE_FILE_NAME = "remix_cached_album_art.jpg";
	/**
	 * Each Log.i, Log.w and Log.e call in this class is guarded by one of these three flags.
	 * Setting a flag to false silences that level without touching the calls themselves.
	 */
	private static boolean m_INFO = true; // debugging - INFO
	private static boolean m_WARNING = true; // debugging - WARN
	private static boolean m_ERROR = true; // debugging - ERROR
	
    /**
     * Re-fetched from the layout and given RemixClickListener only when the field already holds a
     * view at the start of completeActivityCreation.
     */
    private RelativeLayout m_rlRemixContainer;
    /**
     * The public view fields stay null until completeActivityCreation fills them. Any code that
     * reads them earlier, or after that method has aborted through its catch, sees null.
     */
    public TextView m_tvSongName;
    public TextView m_tvArtistName;
    public TextView m_tvAlbumName;
	/**
	 * Looked up next to the separate artist and album views. Nothing here dereferences it, so a
	 * layout without this id simply leaves the field null.
	 */
	public TextView m_tvArtistAlbum;
	public RelativeLayout m_rlPlayPauseContainer;
	public RelativeLayout m_rlPrev;
	public RelativeLayout m_rlNext;
	/**
	 * Elapsed and remaining time displays. Only m_tvTimeRemaining gets a click listener
	 * (TimeRemainingClickListener).
	 */
	public TextView m_tvTimeElapsed;
	public TextView m_tvTimeRemaining;
	public TextView m_tvXofY;
	public RelativeLayout m_rlShuffleToggle;
    public RelativeLayout m_rlRepeatToggle;
    /**
     * Row holding the six skip-by-seconds buttons below. They all share FineTunedTouchListener and
     * differ only in their click listeners.
     */
    public LinearLayout m_llFineTunedControls;
    public RelativeLayout m_rlPrev5sec;
    public RelativeLayout m_rlPrev30sec;
    public RelativeLayout m_rlPrev60sec;
    public RelativeLayout m_rlNext5sec;
    public RelativeLayout m_rlNext30sec;
    public RelativeLayout m_rlNext60sec;
	/**
	 * Dimming layer behind the drawers. It starts transparent and GONE, and each drawer's open
	 * callback makes it visible at argb(136,0,0,0). Taps on it go to SliderOverlayClickListener.
	 */
	private RelativeLayout m_rlSliderOverlay;
    /**
     * Song scrubber with its range fixed to 0..1000 in completeActivityCreation. It is disabled
     * while the main or quick menu is open and re-enabled when either one closes.
     */
    public SeekBar m_sbScrubber;
	public ImageView m_imgAlbumArt;
	/**
	 * Read from the "displayTotalTime" preference at the start of completeActivityCreation, with
	 * false used when the key is unset.
	 */
	private boolean m_displayTotalTime;
    
    /**
     * The now-playing drawer may be absent from a layout, so every use of it here is null-checked.
     * The main and quick menu drawers are dereferenced directly and must exist.
     */
    public RemixMultiDirectionSlidingDrawer m_sdNowPlaying; // Now Playing List slider 
    public RemixMultiDirectionSlidingDrawer m_sdMainMenu; // Remix Main Menu slider 
    public RemixMultiDirectionSlidingDrawer m_sdQuickMenu; // Quick Menu slider
    
    /**
     * Cleared when the drawer opens and again when it closes, then set true by a runnable posted
     * 1000 ms after the close. The pending runnable is not cancelled, so reopening within that
     * second is still followed by a true.
     */
    public boolean m_mainMenuClosed; // set to true once the main menu sliding drawer has stayed closed for a second
    public boolean m_quickMenuClosed; // set to true once the quick menu sliding drawer has stayed closed for a second
    
	/**
	 * Read here only to reset the volume slider when not casting, and only after a null check.
	 */
	public IMediaService mService;
	public SeekBar m_sbVolumeControl;
	/**
	 * Used for screen size, orientation and dp conversion in the layout math. If it is null, the
	 * first use throws, the outer catch takes over and the rest of the setup is skipped.
	 */
	public Utilities m_utilities;
	
	/**
	 * These three arguments are stored before customizeAesthetics runs, so anything that reads
	 * them during that call sees this call's values.
	 */
	private int m_contentLayoutId;
	private int m_regularTheme;
	private int m_useSysWallpaperTheme;
	/**
	 * Rows for the side-menu ListView, kept as a field because SimpleAdapter renders from this
	 * same list. Each map needs the keys "imgMainMenuItem" and "txtMainMenuItem", which the from
	 * array names.
	 */
	private List<Map<String, ?>> m_mainMenuData;
	
    /**
     * mTabHost shows the three quick-menu tab labels, mViewPager shows their fragments, and
     * mTabsAdapter keeps the two in step.
     */
    private TabHost mTabHost;
    private ViewPager mViewPager;
    private TabsAdapter mTabsAdapter;

    /**
     * Listener fields start out null and are package-private so that subclasses can fill them.
     * completeActivityCreation hands each current reference to setOn*Listener. Assigning a field
     * after that call does not reach the views, which keep the value they were given, including
     * null.
     */
    SeekBar.OnSeekBarChangeListener VolumeControlChangeListener;
    SeekBar.OnSeekBarChangeListener ScrubberChangeListener;
    AdapterView.OnItemClickListener MainMenuItemClickListener;
    AdapterView.OnItemClickListener NPListItemClickListener;
    View.OnClickListener TimeRemainingClickListener;
    View.OnClickListener PrevClickListener;
    View.OnClickListener NextClickListener;
    View.OnClickListener RemixClickListener;
    View.OnClickListener PlayPauseClickListener;
    View.OnLongClickListener PlayPauseLongClickListener;
    View.OnTouchListener PlayPauseTouchListener;
    View.OnTouchListener PrevTouchListener;
    View.OnTouchListener NextTouchListener;
    View.OnClickListener ColorSettingsClickListener;
    View.OnTouchListener ColorSettingsTouchListener;
    View.OnLongClickListener ColorSettingsLongClickListener;
    View.OnClickListener HelpClickListener;
    View.OnTouchListener HelpTouchListener;
    View.OnLongClickListener HelpLongClickListener;
    View.OnClickListener PrefsClickListener;
    View.OnTouchListener PrefsTouchListener;
    View.OnLongClickListener PrefsLongClickListener;
    View.OnClickListener EqualizerClickListener;
    View.OnTouchListener EqualizerTouchListener;
    View.OnLongClickListener EqualizerLongClickListener;
    View.OnClickListener SearchClickListener;
    View.OnTouchListener SearchTouchListener;
    View.OnClickListener ShuffleToggleClickListener;
    View.OnTouchListener ShuffleToggleTouchListener;
    View.OnClickListener RepeatToggleClickListener;
    View.OnTouchListener RepeatToggleTouchListener;
    View.OnTouchListener FineTunedTouchListener;
    View.OnClickListener Prev5SecClickListener;
    View.OnClickListener Prev30SecClickListener;
    View.OnClickListener Prev60SecClickListener;
    View.OnClickListener Next5SecClickListener;
    View.OnClickListener Next30SecClickListener;
    View.OnClickListener Next60SecClickListener;
    View.OnClickListener NPListToggleClickListener;
    View.OnTouchListener NPListToggleTouchListener;
    View.OnClickListener SliderOverlayClickListener;
    View.OnClickListener BrowserNPListToggleClickListener;
    View.OnTouchListener BrowserNPListToggleTouchListener;
    View.OnClickListener PlaylistMultiAddBackClickListener;
    View.OnTouchListener PlaylistMultiAddBackTouchListener;
    View.OnClickListener PlaylistMultiAddExitClickListener;
    View.OnTouchListener PlaylistMultiAddExitTouchListener;
    View.OnClickListener PlaylistMultiAddTitleClickListener;
    View.OnTouchListener PlaylistMultiAddTitleTouchListener;

	/**
	 * Call once per creation, after the subclass has set its listener fields. A non-null
	 * savedInstanceState marks a recreation: the wallpaper is rebuilt and the tab is restored from
	 * the "tab" key, otherwise the tab comes from the saved preference. The contentLayoutId and
	 * theme ids are only stored here.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void completeActivityCreation(Bundle savedInstanceState, final int contentLayoutId, int regularTheme, int useSysWallpaperTheme) {
		// One try covers the whole setup. The first exception, such as a missing required view or
		// a null fragment, is logged, and every step after it is skipped, leaving later fields
		// null and later listeners unattached.
		try {
			if (m_INFO)
				Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " completeActivityCreation", "completeActivityCreation");
			
			((MusicPlayerRemix)getApplication()).m_prefs = PreferenceManager.getDefaultSharedPreferences(this);
			
			// m_prefs is set on the application object just above. That same instance is read
			// here, by the tab long-press handlers and by the default-tab lookup further down.
			m_displayTotalTime = ((MusicPlayerRemix)getApplication()).m_prefs.getBoolean("displayTotalTime", false);
			
			m_contentLayoutId = contentLayoutId;
			m_regularTheme = regularTheme;
			m_useSysWallpaperTheme = useSysWallpaperTheme;
			
			// customize aesthetics (theme, etc.)
			boolean recreateWallpaper = false;
			// The bundle is non-null only when the activity is being recreated, for example after
			// a configuration change, so that is the only case that asks for the wallpaper to be
			// rebuilt.
			if (savedInstanceState != null)
				recreateWallpaper = true;
			// This runs before any findViewById below, so the views looked up afterwards come from
			// whatever hierarchy customizeAesthetics leaves in place.
			customizeAesthetics(true, recreateWallpaper);
			
			// key presses not handled elsewhere start a local search
			setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
			
			if (m_rlRemixContainer != null) {
				// The field was already non-null, so this swaps in the view found in the current
				// layout before the listener is attached.
				m_rlRemixContainer = (RelativeLayout)findViewById(R.id.rlRemixContainer);
				m_rlRemixContainer.setOnClickListener(RemixClickListener);
			}
			
			// PLAY/PAUSE CONTAINER AND BUTTON
			m_rlPlayPauseContainer = (RelativeLayout)findViewById(R.id.rlPlayPauseContainer);
			// The same view gets touch, click and long-click listeners. If PlayPauseTouchListener
			// returns true for an event, the platform does not go on to deliver the click or long
			// click for it.
			m_rlPlayPauseContainer.setOnTouchListener(PlayPauseTouchListener);
			m_rlPlayPauseContainer.setOnClickListener(PlayPauseClickListener);
			m_rlPlayPauseContainer.setOnLongClickListener(PlayPauseLongClickListener);
			
			// PREV BUTTON
			m_rlPrev = (RelativeLayout)findViewById(R.id.rlPrev);
			m_rlPrev.setOnTouchListener(PrevTouchListener);
			m_rlPrev.setOnClickListener(PrevClickListener);
			
			// NEXT BUTTON
			m_rlNext = (RelativeLayout)findViewById(R.id.rlNext);
			m_rlNext.setOnTouchListener(NextTouchListener);
			m_rlNext.setOnClickListener(NextClickListener);
			
			m_imgAlbumArt = (ImageView)findViewById(R.id.imgAlbumArt);
			
			m_tvTimeElapsed = (TextView)findViewById(R.id.tvTimeElapsed);
			m_tvXofY = (TextView)findViewById(R.id.tvXofY);
			m_tvTimeRemaining = (TextView)findViewById(R.id.tvTimeRemaining);
			
			// Only the remaining-time view is tappable. The elapsed-time and position views are
			// stored for display updates only.
			m_tvTimeRemaining.setOnClickListener(TimeRemainingClickListener);
			
			m_llFineTunedControls = (LinearLayout)findViewById(R.id.llFineTunedControls);
			
			// check to see if Google Play Services is installed (Google Cast will not work if it is not)
			try {
				// Kept in its own try so that a failed Play Services check is logged and the rest
				// of the screen setup still runs.
				checkPlayServices();
			} catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + ".onCreate", "Error while checking Google Play Services - " + e.getMessage(), e); }
	    	
			// ══ 'MORE' BUTTONS ════
			
	    	// 'Color Settings' button at footer of side menu
	    	RelativeLayout rlColorSettings = (RelativeLayout)findViewById(R.id.rlColorSettings);
	    	// Each side-menu footer button gets a touch listener for press feedback, a click
	    	// listener and a long-click listener, all taken from the matching fields.
	    	rlColorSettings.setOnTouchListener(ColorSettingsTouchListener);
	    	rlColorSettings.setOnClickListener(ColorSettingsClickListener);
	    	rlColorSettings.setOnLongClickListener(ColorSettingsLongClickListener);
	    	
			// 'Help' button at footer of side menu
	    	RelativeLayout rlHelp = (RelativeLayout)findViewById(R.id.rlHelp);
	    	rlHelp.setOnTouchListener(HelpTouchListener);
	    	rlHelp.setOnClickListener(HelpClickListener);
	    	rlHelp.setOnLongClickListener(HelpLongClickListener);
	    	
	    	// 'Preferences' button at footer of side menu
	    	RelativeLayout rlPreferences = (RelativeLayout)findViewById(R.id.rlPreferences);
	    	rlPreferences.setOnTouchListener(PrefsTouchListener);
	    	rlPreferences.setOnClickListener(PrefsClickListener);
	    	rlPreferences.setOnLongClickListener(PrefsLongClickListener);
	         
		    // 'Equalizer' button at footer of side menu
	    	RelativeLayout rlEqualizer = (RelativeLayout)findViewById(R.id.rlEqualizer);
	    	rlEqualizer.setOnTouchListener(EqualizerTouchListener);
	    	rlEqualizer.setOnClickListener(EqualizerClickListener);
	    	rlEqualizer.setOnLongClickListener(EqualizerLongClickListener);
	    	
	    	// 'Search' button at footer of side menu
	    	RelativeLayout rlMainMenuFooter = (RelativeLayout)findViewById(R.id.rlMainMenuFooter);
	    	// The footer container itself acts as the Search button and, unlike the buttons above,
	    	// gets no long-click listener.
	    	rlMainMenuFooter.setOnTouchListener(SearchTouchListener);
	    	rlMainMenuFooter.setOnClickListener(SearchClickListener);
	    	
	    	
	    	// ══ MISC ════
	    	
			// 'Shuffle' toggle
	    	m_rlShuffleToggle = (RelativeLayout)findViewById(R.id.rlShuffleToggle);
	    	m_rlShuffleToggle.setOnTouchListener(ShuffleToggleTouchListener);
	        m_rlShuffleToggle.setOnClickListener(ShuffleToggleClickListener);
	        
	     	// 'Repeat' toggle
	    	m_rlRepeatToggle = (RelativeLayout)findViewById(R.id.rlRepeatToggle);
	    	m_rlRepeatToggle.setOnTouchListener(RepeatToggleTouchListener);
	        m_rlRepeatToggle.setOnClickListener(RepeatToggleClickListener);
	        
			// rewind 5sec button
	    	m_rlPrev5sec = (RelativeLayout)findViewById(R.id.rlPrev5sec);
	    	// All six seek buttons share FineTunedTouchListener, so any press-state handling in it
	    	// applies to all of them, while the click listeners carry the different offsets.
	    	m_rlPrev5sec.setOnTouchListener(FineTunedTouchListener);
	    	m_rlPrev5sec.setOnClickListener(Prev5SecClickListener);
	    	
			// rewind 30sec button
	    	m_rlPrev30sec = (RelativeLayout)findViewById(R.id.rlPrev30sec);
	    	m_rlPrev30sec.setOnTouchListener(FineTunedTouchListener);
	    	m_rlPrev30sec.setOnClickListener(Prev30SecClickListener);
	    	
			// rewind 60sec button
	    	m_rlPrev60sec = (RelativeLayout)findViewById(R.id.rlPrev60sec);
	    	m_rlPrev60sec.setOnTouchListener(FineTunedTouchListener);
	    	m_rlPrev60sec.setOnClickListener(Prev60SecClickListener);
	    	
			// fast forward 5sec button
	    	m_rlNext5sec = (RelativeLayout)findViewById(R.id.rlNext5sec);
	    	m_rlNext5sec.setOnTouchListener(FineTunedTouchListener);
	    	m_rlNext5sec.setOnClickListener(Next5SecClickListener);
	    	
			// fast forward 30sec button
	    	m_rlNext30sec = (RelativeLayout)findViewById(R.id.rlNext30sec);
	    	m_rlNext30sec.setOnTouchListener(FineTunedTouchListener);
	    	m_rlNext30sec.setOnClickListener(Next30SecClickListener);
	    	
			// fast forward 60sec button
	    	m_rlNext60sec = (RelativeLayout)findViewById(R.id.rlNext60sec);
	    	m_rlNext60sec.setOnTouchListener(FineTunedTouchListener);
	    	m_rlNext60sec.setOnClickListener(Next60SecClickListener);
	    	
	    	// Now Playing List icon
	    	RelativeLayout rlNowPlayingListToggle = (RelativeLayout)findViewById(R.id.rlNowPlayingListToggle);
	    	// This toggle exists only in some layouts. The null check lets the setup go on when it
	    	// is missing.
	    	if (rlNowPlayingListToggle != null) {
	    		rlNowPlayingListToggle.setOnTouchListener(NPListToggleTouchListener);
	    		rlNowPlayingListToggle.setOnClickListener(NPListToggleClickListener);
	    	}
	    	
	    	// Now Playing List icon for the real big screens
	    	RelativeLayout rlBrowserNPListToggle = (RelativeLayout)findViewById(R.id.rlBrowserNPListToggle);
	    	// Big-screen variant of the now-playing toggle, also optional, with its own pair of
	    	// listeners.
	    	if (rlBrowserNPListToggle != null) {
	    		rlBrowserNPListToggle.setOnTouchListener(BrowserNPListToggleTouchListener);
	    		rlBrowserNPListToggle.setOnClickListener(BrowserNPListToggleClickListener);
	    	}
	    	
	    	// set up for Now Playing info/scrubber controls
	    	m_tvSongName = (TextView)findViewById(R.id.tvSongName);
	    	m_tvArtistName = (TextView)findViewById(R.id.tvArtistName);
	    	m_tvAlbumName = (TextView)findViewById(R.id.tvAlbumName);
	    	m_tvArtistAlbum = (TextView)findViewById(R.id.tvArtistAlbum);
	    	
	    	// set up for seekbar for volume control
	        m_sbVolumeControl = (SeekBar)findViewById(R.id.sbVolumeControl);
	        // On phones and tablets alike the slider's position is reset when the main menu opens,
	        // from the cast volume when casting and otherwise from mService.
	        m_sbVolumeControl.setOnSeekBarChangeListener(VolumeControlChangeListener);
	        
	    	// set up for song scrubber (seekbar)
	        m_sbScrubber = (SeekBar)findViewById(R.id.sbScrubber);
	        m_sbScrubber.setOnSeekBarChangeListener(ScrubberChangeListener);
	        // A range of 1000 gives the scrubber 1000 steps across a track, whatever the track's
	        // length.
	        m_sbScrubber.setMax(1000);
	        
			// set up the tap listeners for the playlist multi-add file picker
			// back button
			RelativeLayout rlPlaylistMultiAddBack = (RelativeLayout)findViewById(R.id.rlPlaylistMultiAddBack);
			// The back, close and title views of the playlist multi-add picker are optional, so
			// each one is wired only when the layout contains it.
			if (rlPlaylistMultiAddBack != null) {
				rlPlaylistMultiAddBack.setOnTouchListener(PlaylistMultiAddBackTouchListener);
				rlPlaylistMultiAddBack.setOnClickListener(PlaylistMultiAddBackClickListener);
			}
			
			// close button
			RelativeLayout rlPlaylistMultiAddExit = (RelativeLayout)findViewById(R.id.rlPlaylistMultiAddExit);
			if (rlPlaylistMultiAddExit != null) {
				rlPlaylistMultiAddExit.setOnTouchListener(PlaylistMultiAddExitTouchListener);
				rlPlaylistMultiAddExit.setOnClickListener(PlaylistMultiAddExitClickListener);
			}
			
			// title
			TextView tvPlaylistMultiAdd = (TextView)findViewById(R.id.tvPlaylistMultiAdd);
			if (tvPlaylistMultiAdd != null) {
				tvPlaylistMultiAdd.setOnTouchListener(PlaylistMultiAddTitleTouchListener);
				tvPlaylistMultiAdd.setOnClickListener(PlaylistMultiAddTitleClickListener);
			}
	    	
			// ══ SIDE MENU ════
			
	    	// 'Side Menu' listview
	    	ListView lvMainMenu = (ListView)findViewById(R.id.lvMainMenu);
	    	// from and to are parallel arrays. The map value under from[i] is bound to the view
	    	// with id to[i] inside each side_menu_item row, so image maps to imgMainMenuItem and
	    	// text maps to txtMainMenuItem.
	    	String[] from = new String[] {"imgMainMenuItem", "txtMainMenuItem"};
	    	int[] to = new int[] { R.id.imgMainMenuItem, R.id.txtMainMenuItem};
	    	m_mainMenuData = GetMainMenuData();
	    	SimpleAdapter mainMenuAdapter = new SimpleAdapter(this, m_mainMenuData, R.layout.side_menu_item, from, to);
			lvMainMenu.setAdapter(mainMenuAdapter);
			lvMainMenu.setOnItemClickListener(MainMenuItemClickListener);
			// A transparent cache colour hint stops the list from painting a solid colour behind
			// rows while scrolling, so the themed background stays visible.
			lvMainMenu.setCacheColorHint(Color.TRANSPARENT);
			
      	  	// The now-playing list is a ListFragment declared in the layout, so it is found by id
      	  	// rather than created here.
      	  	FragmentManager fragmentManager = getSupportFragmentManager();
			
	    	// Now Playing List instance
			ListFragment lf = (ListFragment)fragmentManager.findFragmentById(R.id.fragmentNowPlaying);
			
			// Now Playing List instance for the real big screens
			if (lf == null) {
				// Big-screen layouts host the track browser under this id instead. If neither id
				// is present, lf stays null, the next line throws and the outer catch ends the
				// setup.
				lf = (ListFragment)fragmentManager.findFragmentById(R.id.fragmentTrackBrowser);
			}
	    	
	    	// transparent cache color hint for the now playing list
	    	lf.getListView().setCacheColorHint(Color.TRANSPARENT);
	    	
	    	// Taps on now-playing rows go to NPListItemClickListener on whichever of the two
	    	// fragments was found.
	    	lf.getListView().setOnItemClickListener(NPListItemClickListener);

	    	// set up the quick menu tabs
			mTabHost = (TabHost)findViewById(R.id.tabhost);
	        // setup() must run before tabs are added to a TabHost that was obtained through
	        // findViewById.
	        mTabHost.setup();
	        
	        mViewPager = (ViewPager)findViewById(R.id.pager);
	        
	        // TabsAdapter ties tab selection to pager pages, so switching a tab changes the
	        // visible fragment.
	        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);

	        // The order of these addTab calls fixes the tab indices 0, 1 and 2 used by getChildAt
	        // below. The tags "faves", "playlists" and "autolists" are also the values that the
	        // long-press handlers store under quickMenuDefaultView.
	        mTabsAdapter.addTab(mTabHost.newTabSpec("faves").setIndicator(getResources().getString(R.string.faves)), FavesListFragment.class, null);
	        mTabsAdapter.addTab(mTabHost.newTabSpec("playlists").setIndicator(getResources().getString(R.string.playlists)), PlaylistsFragment.class, null);
	        mTabsAdapter.addTab(mTabHost.newTabSpec("autolists").setIndicator(getResources().getString(R.string.autolists)), AutolistsListFragment.class, null);
	        
	        // add handler for long presses on tabs, to set default quick menu tab
	        mTabHost.getTabWidget().getChildAt(0).setOnLongClickListener(
	        	new View.OnLongClickListener() {
				// A long press on tab 0 stores "faves" as the default quick-menu tab, requests a
				// backup, shows a toast and gives a 25 ms vibration.
				public boolean onLongClick(View v) {
					SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
					editor.putString("quickMenuDefaultView", "faves");
					// apply() updates the in-memory preferences at once and writes them to disk in
					// the background.
					editor.apply();
					// The backup is requested after the edit is applied, so it covers the new
					// default tab.
					Utilities.requestBackup(m_currentContext);

					// inform the user that the settings have been saved
					Toast.makeText(m_currentContext, getResources().getString(R.string.default_quickmenu_tab) + " 'Faves'", Toast.LENGTH_SHORT).show();
					
					// vibrate to let the user know that something happened
					try {
						// The vibration has its own try, so a failure here is logged while the
						// preference change and the toast still take effect.
						Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
				        vibrator.vibrate(25);
					} catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " mTabHost 0 onLongClick vibrate", e.getMessage(), e); }
					// Returning false marks the long press as not consumed, so the view can still
					// treat the release as an ordinary tap.
					return false;
				}
	        });
	        
	        mTabHost.getTabWidget().getChildAt(1).setOnLongClickListener(
        		new View.OnLongClickListener() {
				// Same as the handler for tab 0, except that it stores "playlists".
				public boolean onLongClick(View v) {
					SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
					editor.putString("quickMenuDefaultView", "playlists");
					editor.apply();
					Utilities.requestBackup(m_currentContext);

					// inform the user that the settings have been saved
					Toast.makeText(m_currentContext, getResources().getString(R.string.default_quickmenu_tab) + " 'Playlists'", Toast.LENGTH_SHORT).show();
					
					// vibrate to let the user know that something happened
					try {
						Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
				        vibrator.vibrate(25);
					} catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " mTabHost 1 onLongClick vibrate", e.getMessage(), e); }
					return false;
				}
	        });
	        
	        mTabHost.getTabWidget().getChildAt(2).setOnLongClickListener(
        		new View.OnLongClickListener() {
				// Same as the handler for tab 0, except that it stores "autolists".
				public boolean onLongClick(View v) {
					SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
					editor.putString("quickMenuDefaultView", "autolists");
					editor.apply();
					Utilities.requestBackup(m_currentContext);
					
					// inform the user that the settings have been saved
					Toast.makeText(m_currentContext, getResources().getString(R.string.default_quickmenu_tab) + " 'Autolists'", Toast.LENGTH_SHORT).show();
					
					// vibrate to let the user know that something happened
					try {
						Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
				        vibrator.vibrate(25);
					} catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " mTabHost 2 onLongClick vibrate", e.getMessage(), e); }
					return false;
				}
	        });
	        
	        // Runs after all three tabs exist so that the formatting reaches every tab indicator.
	        modifyTabFormatting(false);
	        
	        if (savedInstanceState != null) {
	            // Restores the tab whose tag was saved under "tab" in the bundle.
	            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab")); //set the tab as per the saved state
	        } else {
	            // select a default tab (in case no state was saved)
	        	if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + ".completeActivityCreation", "savedInstanceState is NULL");
	        	
	        	// On a fresh start, opens the tab last chosen by long press, or "faves" when the
	        	// preference is unset.
	        	mTabHost.setCurrentTabByTag(((MusicPlayerRemix)getApplication()).m_prefs.getString("quickMenuDefaultView", "faves"));
	        }
	        
	        // restore previous current album art if applicable
			if (Intent.ACTION_MAIN.equals(getIntent().getAction())) { // if this Activity wasn't called by an outside application (in which case we won't use the previously cached album art bitmap)
				try {
					if (m_imgAlbumArt != null) {
						
						Bitmap currentAlbumArt = null;
						try {
							// decodeFile returns null rather than throwing when the file is
							// missing or cannot be decoded, so that case falls through to the
							// default artwork below.
							currentAlbumArt = BitmapFactory.decodeFile(ALBUM_ART_CACHE_PATH + File.separator + ALBUM_ART_CACHE_FILE_NAME);
						} catch (OutOfMemoryError e) {
							// album art too big
							System.gc();
							// Decoding ran out of memory, so garbage collection is requested, a
							// warning is logged, and the default artwork is used instead.
							Runtime.getRuntime().gc();
							if (currentAlbumArt != null) { if (!currentAlbumArt.isRecycled()) currentAlbumArt.recycle(); currentAlbumArt = null; }
							if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in " + m_currentContext.getClass().getSimpleName() + ".completeActivityCreation", e.getMessage());
						}
						
						if (currentAlbumArt == null) {
							// The view has usually not been laid out yet at this point, so
							// getWidth() and getHeight() may still return 0. How a zero size is
							// handled is up to MusicUtils.getDefaultArtwork.
							currentAlbumArt = MusicUtils.getDefaultArtwork(m_currentContext, true, m_imgAlbumArt.getWidth(), m_imgAlbumArt.getHeight());
	  		    		}
						
						if (currentAlbumArt != null) {
							if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + ".completeActivityCreation", "currentAlbumArt is NOT NULL");
		    	    		m_imgAlbumArt.setImageBitmap(currentAlbumArt);
	  		    		} else {
	  		    			if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + ".completeActivityCreation", "currentAlbumArt is NULL");
	  		    		}
					}
				} catch (Exception e) { if (m_WARNING) Log.w("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + ".completeActivityCreation", "currentAlbumArt restoration failed"); }
			}
			
	    	m_rlSliderOverlay = (RelativeLayout) findViewById(R.id.rlSliderOverlay);
	    	// The overlay starts out invisible. The drawer open callbacks later make it visible
	    	// and dim it.
	    	m_rlSliderOverlay.setBackgroundColor(Color.TRANSPARENT);
	    	m_rlSliderOverlay.setVisibility(View.GONE);
	    	m_rlSliderOverlay.setOnClickListener(SliderOverlayClickListener);
	    	
	    	m_sdNowPlaying = (RemixMultiDirectionSlidingDrawer)findViewById(R.id.sdNowPlaying);
	    	m_sdMainMenu = (RemixMultiDirectionSlidingDrawer)findViewById(R.id.sdMainMenu);
	    	// The main menu slides in from the right edge, which the margin calculation below
	    	// relies on.
	    	m_sdMainMenu.setRightSide(true);
	    	m_sdQuickMenu = (RemixMultiDirectionSlidingDrawer)findViewById(R.id.sdQuickMenuCompat);

	    	// main menu height needs to take up entire screen
		   	RelativeLayout.LayoutParams rllpMainMenu = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		   	m_sdMainMenu.setLayoutParams(rllpMainMenu);
		   	// main menu slider position
			RelativeLayout.LayoutParams rlpMainMenuParent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		   	// If the screen is 1080 px wide and convertDpToPixel(240) returns 720, the margin is
		   	// 360 and the menu's parent fills the right-hand 720 px. A negative result on a screen
		   	// narrower than the menu is clamped to 0 on the next line.
		   	rlpMainMenuParent.leftMargin = m_utilities.getScreenWidth() - m_utilities.convertDpToPixel(240); // displays main menu at right edge of screen
			if (rlpMainMenuParent.leftMargin < 0) rlpMainMenuParent.leftMargin = 0;
			if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onCreate", "screen width = " + m_utilities.getScreenWidth() + ", mainMenuParentLayoutParams.leftMargin = " + rlpMainMenuParent.leftMargin);
			
			((View)m_sdMainMenu.getParent()).setLayoutParams(rlpMainMenuParent);
			
			// quick menu height needs to take up entire screen on tablets
		   	if (Utilities.isTablet(m_currentContext)) {
		   		RelativeLayout.LayoutParams rllpQuickMenu = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			   	m_sdQuickMenu.setLayoutParams(rllpQuickMenu);
			   	// quick menu slider position
				RelativeLayout.LayoutParams rllpQuickMenuParent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			   	// If the screen is 1600 px wide and convertDpToPixel(480) returns 960, the right
			   	// margin is 640, which leaves the quick menu in the left-hand 960 px. A screen
			   	// narrower than that gives a negative value, which is clamped to 0.
			   	rllpQuickMenuParent.rightMargin = m_utilities.getScreenWidth() - m_utilities.convertDpToPixel(480); // limits quick menu to the left part of the screen
				if (rllpQuickMenuParent.rightMargin < 0) rllpQuickMenuParent.rightMargin = 0;
				if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onCreate", "screen width = " + m_utilities.getScreenWidth() + ", quickMenuParentLayoutParams.leftMargin = " + rllpQuickMenuParent.rightMargin);
				
				((View)m_sdQuickMenu.getParent()).setLayoutParams(rllpQuickMenuParent);
		   	}
	    	
			// quick now playing list needs to take up part of the screen on extra large devices (display real track browser/now playing list combo when in portrait mode)
		   	if (Utilities.isLargeTablet(m_currentContext)) {
		   		// getClass() == MainActivity.class matches only MainActivity itself, not its
		   		// subclasses.
		   		if (m_currentContext.getClass() == MainActivity.class) {
			   		if (!m_utilities.isDeviceInLandscape()) {
	
			   			RelativeLayout rlNowPlayingListContent = (RelativeLayout)findViewById(R.id.rlNowPlayingListContent);
						// The list gets 60% of the screen height, truncated to int. For example,
						// 1920 px tall gives 1152 px.
						RelativeLayout.LayoutParams rllpNowPlayingList = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(m_utilities.getScreenHeight() * 0.60));
						// With ratioOffset at 1, (int)(m * 1 + 0.5f) returns m unchanged for an
						// int m, so the top and bottom margins equal the 5 dp side margins.
						float ratioOffset = 1;
						rllpNowPlayingList.addRule(RelativeLayout.LEFT_OF, R.id.rlRightColumn);
						rllpNowPlayingList.addRule(RelativeLayout.RIGHT_OF, R.id.rlCommandBar);
						rllpNowPlayingList.addRule(RelativeLayout.BELOW, R.id.rlNowPlayingHeader);
						rllpNowPlayingList.setMargins(m_utilities.convertDpToPixel(5),
								(int)(m_utilities.convertDpToPixel(5) * ratioOffset + 0.5f),
								m_utilities.convertDpToPixel(5),
								(int)(m_utilities.convertDpToPixel(5) * ratioOffset + 0.5f));
				   		rlNowPlayingListContent.setLayoutParams(rllpNowPlayingList);
			    	}
		    	}
		   	}
	    	
	    	// recursively checks to see when the now playing list has completely disappeared
			final Handler nowPlayingHiddenCheckHandler = new Handler();
			final Runnable nowPlayingHiddenCheckRunner = new Runnable() {
				public void run() {
					// The runnable checks every 100 ms. Once the drawer is closed and still, it
					// calls nowPlayingSliderHidden and stops. While the drawer is still moving and
					// not open, it posts itself again. If the drawer ends up open, it stops
					// without calling anything.
					if (m_sdNowPlaying != null) {

						if (!m_sdNowPlaying.isMoving() && !m_sdNowPlaying.isOpened()) {
							nowPlayingSliderHidden();
						} else if (!m_sdNowPlaying.isOpened()) {
							nowPlayingHiddenCheckHandler.postDelayed(this, 100);
						}
					}
				}
			};
	    	
	    	if (m_sdNowPlaying != null) { // slider may be absent from the layout
		    	// set up handler for sliding drawer 'start sliding' action
				m_sdNowPlaying.setOnDrawerScrollListener(new MultiDirectionSlidingDrawer.OnDrawerScrollListener() {
	                // The arrow image is chosen by the drawer's state at the moment sliding
	                // begins: up while the drawer is closed (about to open) and down while it is
	                // open.
	                public void onScrollStarted() {
	                	try {
	                		// swap the arrow graphic to match the drawer's direction
	                		ImageView ivArrow = (ImageView)findViewById(R.id.imgNowPlayingListArrow);
	                		if (!m_sdNowPlaying.isOpened()) {
	                        	ivArrow.setImageResource(R.drawable.ic_menu_triangle_up_white);
	                        } else {
	                        	Drawable drawable = getResources().getDrawable(R.drawable.ic_menu_triangle_down_white);
	                            ivArrow.setImageDrawable(drawable);
	                        }
	                	} catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (sdNowPlayingList onScrollStarted)", e.getMessage(), e); }
	                }
	                
	                public void onScrollEnded() {
	                    // Polling starts 100 ms after a drag ends, because the drawer may still be
	                    // animating to its final position.
	                    nowPlayingHiddenCheckHandler.postDelayed(nowPlayingHiddenCheckRunner, 100);
	                }
	            });
		    	
				// set up handler for slide drawer 'open' action
				m_sdNowPlaying.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {
					public void onDrawerOpened() {
						try {
			                ImageView ivArrow = (ImageView)findViewById(R.id.imgNowPlayingListArrow);
			                if (ivArrow != null)
			                	ivArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_triangle_down_white));
			                
		            		// An alpha of 136 out of 255 is about 53% opaque black over the screen
		            		// behind the open drawer.
		            		m_rlSliderOverlay.setBackgroundColor(Color.argb(136, 0, 0, 0));
				    		m_rlSliderOverlay.setVisibility(View.VISIBLE);
		
						    // display 'current song' popup window
							displayCurrentSong();
						} catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (sdNowPlayingList onDrawerOpened)", e.getMessage(), e); }
					}
				});
		    	
				// set up handler for slide drawer 'close' action
				m_sdNowPlaying.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {
				    public void onDrawerClosed() {
				    	try {
					    	ImageView ivArrow = (ImageView)findViewById(R.id.imgNowPlayingListArrow);
							ivArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_triangle_up_white));
					    	
				    		// The polling runnable also calls this after a drag, so a single close
				    		// can reach nowPlayingSliderHidden twice.
				    		nowPlayingSliderHidden();
				    	} catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (sdNowPlaying onDrawerClosed)", e.getMessage(), e); }
				    }
				});
	    	}
	    	
	    	// recursively checks to see when main menu has completely disappeared
			final Handler mainMenuHiddenCheckHandler = new Handler();
			final Runnable mainMenuHiddenCheckRunner = new Runnable() {
				public void run() {
					// Same polling scheme as the now-playing runnable, but without a null check,
					// because the main menu drawer is required.
					if (!m_sdMainMenu.isMoving() && !m_sdMainMenu.isOpened()) {
						mainMenuSliderHidden();
					} else if (!m_sdMainMenu.isOpened()) {
						mainMenuHiddenCheckHandler.postDelayed(this, 100);
					}
				}
			};
	    	
	    	// set up handler for sliding drawer 'start sliding' action
			m_sdMainMenu.setOnDrawerScrollListener(new MultiDirectionSlidingDrawer.OnDrawerScrollListener() {
                // Besides flipping the arrow, starting to slide the main menu hides and closes the
                // now-playing and quick menu drawers, so only one drawer is shown at a time.
                public void onScrollStarted() {
                	try {
                		// swap the arrow graphic to match the drawer's direction
                		ImageView ivArrow = (ImageView)findViewById(R.id.imgMainMenuArrow);
                		if (!m_sdMainMenu.isOpened()) {
                        	ivArrow.setImageResource(R.drawable.ic_menu_triangle_left_white);
                        } else {
                        	Drawable drawable = getResources().getDrawable(R.drawable.ic_menu_triangle_right_white);
                            ivArrow.setImageDrawable(drawable);
                        }

						if (m_sdNowPlaying != null) {
							m_sdNowPlaying.setVisibility(View.INVISIBLE); // ensure now playing list slider is hidden
							m_sdNowPlaying.close();
						}
						
						m_sdQuickMenu.setVisibility(View.INVISIBLE); // ensure quick menu slider is hidden
						m_sdQuickMenu.close();
                	} catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (sdMainMenu onScrollStarted)", e.getMessage(), e); }
                }
                
                public void onScrollEnded() {
                    mainMenuHiddenCheckHandler.postDelayed(mainMenuHiddenCheckRunner, 100);
                }
            });
	    	
			// set up handler for 'open' action
			m_sdMainMenu.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {
				public void onDrawerOpened() {
					try {
		                ImageView ivArrow = (ImageView)findViewById(R.id.imgMainMenuArrow);
		                if (ivArrow != null) ivArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_triangle_right_white));
	            		m_rlSliderOverlay.setBackgroundColor(Color.argb(136, 0, 0, 0));
			    		m_rlSliderOverlay.setVisibility(View.VISIBLE);
			    		// The scrubber stays disabled while the main menu is open and is
			    		// re-enabled in onDrawerClosed.
			    		m_sbScrubber.setEnabled(false);
			    		
			    		m_mainMenuClosed = false;
			    		
			    		// reset the volume control
			    		if (((MusicPlayerRemix)getApplication()).isCasting()) {
	                		// The Cast API reports volume as a fraction from 0.0 to 1.0, which is
	                		// scaled by the slider's max. For example, 0.5 with a max of 100 gives
	                		// a progress of 50.
	                		m_sbVolumeControl.setProgress((int)(Cast.CastApi.getVolume(((MusicPlayerRemix)getApplication()).mApiClient) * m_sbVolumeControl.getMax()));
		                } else {
				    		if (mService != null)
				    			m_sbVolumeControl.setProgress(mService.getVolume());
		                }
			    		
					} catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (sdMainMenu onDrawerOpened)", e.getMessage(), e); }
				}
			});
	    	
			// set up handler for 'close' action
			m_sdMainMenu.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {
			    public void onDrawerClosed() {
			    	try {
				    	ImageView ivArrow = (ImageView)findViewById(R.id.imgMainMenuArrow);
				    	ivArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_triangle_left_white));
			    		m_sbScrubber.setEnabled(true);
			    		
			    		// mainMenuSliderHidden runs here and may run again from the polling
			    		// runnable.
			    		mainMenuSliderHidden();
			    		
			    		// mark the main menu as closed after a 1 sec pause
			    		final Handler sv = new Handler();
			    		// The flag is cleared first and becomes true only when mytimer fires 1000
			    		// ms later, so m_mainMenuClosed reads false during the first second after
			    		// a close.
			    		m_mainMenuClosed = false;
			    		final Runnable mytimer = new Runnable() {
							public void run() {
			    		        m_mainMenuClosed = true;
				    		}
			    		};
			    		sv.postDelayed(mytimer, 1000);
			    	} catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (sdMainMenu onDrawerClosed)", e.getMessage(), e); }
			    }
			});
	    	
	    	// recursively checks to see when quick menu has completely disappeared
			final Handler quickMenuHiddenCheckHandler = new Handler();
			final Runnable quickMenuHiddenCheckRunner = new Runnable() {
				public void run() {
					// Quick menu polling, the same as for the main menu: repost while moving and
					// not open, report once closed and still.
					if (!m_sdQuickMenu.isMoving() && !m_sdQuickMenu.isOpened()) {
						quickMenuSliderHidden();
					} else if (!m_sdQuickMenu.isOpened()) {
						quickMenuHiddenCheckHandler.postDelayed(this, 100);
					}
				}
			};
	    	
	    	// set up handler for sliding drawer 'start sliding' action
			m_sdQuickMenu.setOnDrawerScrollListener(new MultiDirectionSlidingDrawer.OnDrawerScrollListener() {
                // Starting to slide the quick menu hides and closes the now-playing drawer and the
                // main menu in the same way.
                public void onScrollStarted() {
                	try {
                		// swap the arrow graphic to match the drawer's direction
                		ImageView ivArrow = (ImageView)findViewById(R.id.imgQuickMenuArrow);
                		if (!m_sdQuickMenu.isOpened()) {
                        	ivArrow.setImageResource(R.drawable.ic_menu_triangle_right_white);
                        } else {
                        	Drawable drawable = getResources().getDrawable(R.drawable.ic_menu_triangle_left_white);
                            ivArrow.setImageDrawable(drawable);
                        }
                        
						if (m_sdNowPlaying != null) {
							m_sdNowPlaying.setVisibility(View.INVISIBLE); // ensure now playing list slider is hidden
							m_sdNowPlaying.close();
						}
						
						m_sdMainMenu.setVisibility(View.INVISIBLE); // ensure main menu slider is hidden
						m_sdMainMenu.close();
                	} catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (sdQuickMenuCompat onScrollStarted)", e.getMessage(), e); }
                }
                
                public void onScrollEnded() {
                    quickMenuHiddenCheckHandler.postDelayed(quickMenuHiddenCheckRunner, 100);
                }
            });
	    	
			// set up handler for 'open' action
			m_sdQuickMenu.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {
				public void onDrawerOpened() {
					try {
		                ImageView ivArrow = (ImageView)findViewById(R.id.imgQuickMenuArrow);
		                if (ivArrow != null) ivArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_triangle_left_white));
	            		m_rlSliderOverlay.setBackgroundColor(Color.argb(136, 0, 0, 0));
			    		m_rlSliderOverlay.setVisibility(View.VISIBLE);
			    		// Disabled in the same way as for the main menu, and re-enabled in
			    		// onDrawerClosed.
			    		m_sbScrubber.setEnabled(false);
			    		
			    		m_quickMenuClosed = false;
	 	    		} catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (sdQuickMenuCompat onDrawerOpened)", e.getMessage(), e); }
				}
			});
	    	
			// set up handler for 'close' action
			m_sdQuickMenu.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {
			    public void onDrawerClosed() {
			    	try {
				    	ImageView ivArrow = (ImageView)findViewById(R.id.imgQuickMenuArrow);
				    	ivArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_triangle_right_white));
			    		// The scrubber is enabled again and the quick-menu hidden handler runs
			    		// before the one-second flag timer starts.
			    		m_sbScrubber.setEnabled(true);
			    		
			    		quickMenuSliderHidden();
			    		m_quickMenuClosed = false;
			    		
			    		// mark the quick menu as closed after a 1 sec pause
			    		final Handler sv = new Handler();
			    		// As with the main menu, m_quickMenuClosed stays false for 1000 ms after
			    		// the close and then becomes true through the runnable posted below.
			    		m_quickMenuClosed = false;
			    		final Runnable mytimer = new Runnable() {
							public void run() {
			    		        m_quickMenuClosed = true;
				    		}
			    		};
			    		sv.postDelayed(mytimer, 1000);
		    		} catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (sdQuickMenuCompat onDrawerClosed)", e.getMessage(), e); }
				}
			});
			
			if (m_imgAlbumArt != null) {
				// need to know width/height of m_imgAlbumArt ImageView BEFORE a bitmap is loaded into it
				// in order to resize it properly, so using ViewTreeObserver to capture the width and height
				ViewTreeObserver vto = m_imgAlbumArt.getViewTreeObserver();
				// The pre-draw callback runs just before a frame is drawn, when the view's
				// measured size is known. It runs on each frame until it removes itself at the end
				// of the body.
				vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() { 
					@Override
					public boolean onPreDraw() { 
						try {
				            boolean deviceInLandscape = getUtilitiesRef().isDeviceInLandscape();
							boolean isTablet = Utilities.isTablet(m_currentContext);
							boolean isLargeTablet = Utilities.isLargeTablet(m_currentContext);
							
							if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + ".m_imgAlbumArt.OnPreDrawListener", "OLD m_imgAlbumArt width = " + m_imgAlbumArt.getWidth());
							if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + ".m_imgAlbumArt.OnPreDrawListener", "OLD m_imgAlbumArt height = " + m_imgAlbumArt.getHeight());
							
							if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + ".m_imgAlbumArt.OnPreDrawListener", "isTablet = " + isTablet);
							if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + ".m_imgAlbumArt.OnPreDrawListener", "isLargeTablet = " + isLargeTablet);
							if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + ".m_imgAlbumArt.OnPreDrawListener", "deviceInLandscape = " + deviceInLandscape);
							
							// resize m_imgAlbumArt to make sure that it is not too big for the existing layout,
							// keeping it square (height = width)
							int newWidthHeight;
							// For MainActivity, a large tablet in landscape gets MATCH_PARENT (-1)
							// for both sides, any other large tablet or landscape phone takes the
							// current height, and a portrait phone takes the current width. Other
							// activities always take the height. For example, a 1080×1300 portrait
							// phone view becomes a 1080-px square.
							if (m_currentContext.getClass() == MainActivity.class) {
								if (isLargeTablet && deviceInLandscape) {
									newWidthHeight = RelativeLayout.LayoutParams.MATCH_PARENT;
								} else {
									if (isLargeTablet || deviceInLandscape)
										newWidthHeight = m_imgAlbumArt.getHeight();
									else
										newWidthHeight = m_imgAlbumArt.getWidth();
								}
							} else {
								newWidthHeight = m_imgAlbumArt.getHeight();
							}
							
							if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + ".m_imgAlbumArt.OnPreDrawListener", "newWidthHeight = " + newWidthHeight);
							
							// save old layout params rules (so that the correctly sized new layout params indeed get uniformly replaced)
							int[] oldLayoutParamRules = ((RelativeLayout.LayoutParams)m_imgAlbumArt.getLayoutParams()).getRules();
							
							// The WRAP_CONTENT values are overwritten just below by the square
							// size.
							RelativeLayout.LayoutParams rsllpImgAlbumArt = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							rsllpImgAlbumArt.width = newWidthHeight;
							rsllpImgAlbumArt.height = newWidthHeight;
							
							// copy the existing layout rules to the new layout params
							rsllpImgAlbumArt.addRule(RelativeLayout.RIGHT_OF, oldLayoutParamRules[RelativeLayout.RIGHT_OF]);
							rsllpImgAlbumArt.addRule(RelativeLayout.LEFT_OF, oldLayoutParamRules[RelativeLayout.LEFT_OF]);
							rsllpImgAlbumArt.addRule(RelativeLayout.BELOW, oldLayoutParamRules[RelativeLayout.BELOW]);
							rsllpImgAlbumArt.addRule(RelativeLayout.ABOVE, oldLayoutParamRules[RelativeLayout.ABOVE]);
							rsllpImgAlbumArt.addRule(RelativeLayout.CENTER_IN_PARENT, oldLayoutParamRules[RelativeLayout.CENTER_IN_PARENT]);
							
							float ratioOffset = 1;
							// scale the vertical margins by the screen ratio on portrait phones below API 19
							if (!isLargeTablet && !deviceInLandscape && Build.VERSION.SDK_INT < 19) ratioOffset = m_utilities.screenHeightToWidthRatio();
							if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + ".m_imgAlbumArt.OnPreDrawListener", "m_utilities.convertDpToPixel(5) = " + m_utilities.convertDpToPixel(5));
							if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + ".m_imgAlbumArt.OnPreDrawListener", "ratioOffset = " + ratioOffset);
							
							rsllpImgAlbumArt.setMargins(m_utilities.convertDpToPixel(5),
									(int)(m_utilities.convertDpToPixel(5) * ratioOffset + 0.5f),
									m_utilities.convertDpToPixel(5),
									(int)(m_utilities.convertDpToPixel(5) * ratioOffset + 0.5f));
							
							// New layout params only take effect on the next layout pass, so the
							// "NEW" sizes logged just below still show the pre-layout values.
							m_imgAlbumArt.setLayoutParams(rsllpImgAlbumArt);
							
							if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + ".m_imgAlbumArt.OnPreDrawListener", "NEW m_imgAlbumArt width = " + m_imgAlbumArt.getWidth());
							if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + ".m_imgAlbumArt.OnPreDrawListener", "NEW m_imgAlbumArt height = " + m_imgAlbumArt.getHeight());
							
							// in portrait, fit the now playing popup layout to the border left beside the album art
							if (!deviceInLandscape) {
								// In portrait, newWidthHeight is always a pixel size, because
								// MATCH_PARENT is chosen only in landscape. For a 1080-px screen
								// and 900-px art, each side border is (1080 - 900) / 2 = 90 px.
								adjustNPPopupLayout(false, (int)((m_utilities.getScreenWidth() - newWidthHeight) / 2));
							} else {
								if (m_currentContext.getClass() != MainActivity.class) {
									// In landscape on an activity other than MainActivity, the
									// music controls are made as wide as the art and pinned left,
									// and the left border layout is hidden.
									RelativeLayout rlNPMusicControls = (RelativeLayout)((Activity)m_currentContext).findViewById(R.id.rlNPMusicControls);
									RelativeLayout.LayoutParams rsllpNPMusicControls = new RelativeLayout.LayoutParams(newWidthHeight, RelativeLayout.LayoutParams.MATCH_PARENT);
									rsllpNPMusicControls.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
									rlNPMusicControls.setLayoutParams(rsllpNPMusicControls);
									
									RelativeLayout rlNowPlayingLeftBorder = (RelativeLayout)((Activity)m_currentContext).findViewById(R.id.rlNowPlayingLeftBorder);
									rlNowPlayingLeftBorder.setVisibility(RelativeLayout.GONE);
								} else {
									// option menu layout and its layout params, used for both large tablets and tablets
									LinearLayout llOptionMenu1 = (LinearLayout)findViewById(R.id.llOptionMenu1);
									RelativeLayout.LayoutParams rllpOptionMenu = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
									
									// The option menu gets the art's current width and a fixed
									// height, 68 dp on large tablets and 58 dp on other tablets. A
									// phone in landscape in MainActivity reaches neither branch
									// and keeps its option menu unchanged.
									if (isLargeTablet) {

										rllpOptionMenu.width = m_imgAlbumArt.getWidth(); // make sure optionmenu has an initial width
										rllpOptionMenu.height = Utilities.convertDpToPixelStatic(m_currentContext, 68);
										
										rllpOptionMenu.addRule(RelativeLayout.RIGHT_OF, R.id.rlCommandBar);
										rllpOptionMenu.addRule(RelativeLayout.BELOW, R.id.rlNowPlayingHeader);
										
										llOptionMenu1.setLayoutParams(rllpOptionMenu);
										
										LinearLayout llOptionMenu2 = (LinearLayout)findViewById(R.id.llOptionMenu2);
										if (llOptionMenu2 != null) {
											RelativeLayout.LayoutParams rllpMenuButton = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
											// Integer division splits the height for two stacked
											// buttons. If 68 dp converts to 204 px, each button is
											// 102 px tall.
											rllpMenuButton.height = rllpOptionMenu.height / 2; // make sure there's room in Option Menu layout for both buttons
											// -1 is RelativeLayout.TRUE, so these add
											// centre-horizontal and align-top as plain boolean
											// rules.
											rllpMenuButton.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
											rllpMenuButton.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
											
											// resize 'Eq' preset options icons to match Now Playing Options Menu
											ImageView imgPresetOption = (ImageView)findViewById(R.id.imgPresetOption);
											RelativeLayout.LayoutParams rllpImageIcon = (RelativeLayout.LayoutParams)imgPresetOption.getLayoutParams();
											// The width comes from the icon's existing params,
											// while the height and alignment come from
											// rllpMenuButton.
											rllpMenuButton.width = rllpImageIcon.width;
											imgPresetOption.setLayoutParams(rllpMenuButton);
											
											imgPresetOption = (ImageView)findViewById(R.id.imgPresetOption1);
											rllpImageIcon = (RelativeLayout.LayoutParams)imgPresetOption.getLayoutParams();
											rllpMenuButton.width = rllpImageIcon.width;
											imgPresetOption.setLayoutParams(rllpMenuButton);
											
											imgPresetOption = (ImageView)findViewById(R.id.imgPresetOption2);
											rllpImageIcon = (RelativeLayout.LayoutParams)imgPresetOption.getLayoutParams();
											rllpMenuButton.width = rllpImageIcon.width;
											imgPresetOption.setLayoutParams(rllpMenuButton);
										}
								    } else if (isTablet) {
								    	// Tablet branch: the same layout as the large-tablet
								    	// branch, with a 58 dp option menu height.
								    	rllpOptionMenu.width = m_imgAlbumArt.getWidth(); // make sure optionmenu has an initial width
								    	rllpOptionMenu.height = Utilities.convertDpToPixelStatic(m_currentContext, 58);
								    	
								    	rllpOptionMenu.addRule(RelativeLayout.RIGHT_OF, R.id.rlCommandBar);
								    	rllpOptionMenu.addRule(RelativeLayout.BELOW, R.id.rlNowPlayingHeader);
										
										llOptionMenu1.setLayoutParams(rllpOptionMenu);
										
										LinearLayout llOptionMenu2 = (LinearLayout)findViewById(R.id.llOptionMenu2);
										if (llOptionMenu2 != null) {
											RelativeLayout.LayoutParams rllpMenuButton = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
											rllpMenuButton.height = rllpOptionMenu.height / 2; // make sure there's room in Option Menu layout for both buttons
											rllpMenuButton.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
											rllpMenuButton.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
											
											// resize 'Eq' preset options icons to match Now Playing Options Menu
											ImageView imgPresetOption = (ImageView)findViewById(R.id.imgPresetOption);
											RelativeLayout.LayoutParams rllpImageIcon = (RelativeLayout.LayoutParams)imgPresetOption.getLayoutParams();
											rllpMenuButton.width = rllpImageIcon.width;
											imgPresetOption.setLayoutParams(rllpMenuButton);
											
											imgPresetOption = (ImageView)findViewById(R.id.imgPresetOption1);
											rllpImageIcon = (RelativeLayout.LayoutParams)imgPresetOption.getLayoutParams();
											rllpMenuButton.width = rllpImageIcon.width;
											imgPresetOption.setLayoutParams(rllpMenuButton);
											
											imgPresetOption = (ImageView)findViewById(R.id.imgPresetOption2);
											rllpImageIcon = (RelativeLayout.LayoutParams)imgPresetOption.getLayoutParams();
											rllpMenuButton.width = rllpImageIcon.width;
											imgPresetOption.setLayoutParams(rllpMenuButton);
										}
								    }
								}
							}
							
							// remove the listener so that this code only runs once
		    				ViewTreeObserver vto = m_imgAlbumArt.getViewTreeObserver();
		    				// This line is reached only when the body above completes. After an
		    				// exception, the listener stays registered and the resizing is tried
		    				// again before the next draw.
		    				vto.removeOnPreDrawListener(this);
			    		} catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (imgAlbumArt onPreDraw)", e.getMessage(), e); }
						
						// Returning true lets the current frame draw, whereas false would cancel
						// it.
						return true;
					}
				});
			}
			
			// ensure song title is scrolling
			m_tvSongName.setSelected(true);
			
		} catch (Exception ex) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " completeActivityCreation", ex.getMessage(), ex); }
	}
	
}
