/*
 * Shows one artist's details in three tabs over a ViewPager: the artist's songs, the artist's
 * albums and a wiki page built from the artist name. The artist id and name come from the
 * launching intent, and the shared top-panel buttons are enabled or disabled, and given icons, to
 * match the current tab. The sort and display dialog fragments call back into the public selector
 * methods. Those methods rewrite the sort strings and icons, swap adapter layouts, restart the
 * fragments' loaders and save each choice in the application preferences with a backup request.
 * The list fragments hand in their references through the setters, and this has to happen before a
 * selector runs with its change flags on, because the selectors use those references without a
 * null check.
 */
package com.velbelor.mprtrial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Inherits the shared top-panel buttons, the service binding `mService`, `m_currentContext`,
 * `m_utilities`, `m_backgroundColor` and the slide-out menu from RemixBrowsingFragmentActivity.
 * This class only wires them up and interprets them per tab.
 */
public class ArtistdetailsRBFActivity extends RemixBrowsingFragmentActivity {
	
	/**
	 * Static switch, shared by all instances, that decides whether a ClassCastException raised
	 * while restoring list or grid scroll state is logged as a warning. It is never cleared here,
	 * so those warnings are always logged.
	 */
	private static boolean m_WARNING = true;
	
	// tabbed browsing fields
	private TabHost mDetailsTabHost;
	/**
	 * Pages are kept in step with the tab host by TabsAdapter and by the tab-change listener
	 * below. Page index and tab index are expected to match: 0 is songs, 1 is albums, 2 is wiki.
	 */
	private ViewPager mDetailsViewPager;
	public TabsAdapter mDetailsTabsAdapter;

	/**
	 * Defaults to -2 when the intent carries no "artistId" extra. The play and shuffle actions
	 * pass it straight to MusicUtils.getArtistSongsById.
	 */
	public long artistId;
	public String  artistName;
	/**
	 * Built once in onCreate from the URL-encoded artist name. A null artist name still produces a
	 * string here rather than failing.
	 */
	public String  m_wikiHomeUrl;
	
	private ArtistsongListFragment m_artistsongListFragment;
	private ArtistalbumListFragment m_artistalbumListFragment;
	public SimpleArtistsongsAdapter    m_artistsongsAdapter;  
	public SimpleArtistalbumsAdapter m_artistalbumsAdapter;
	/**
	 * The initial value equals the string that case 0 of artistsongSortOrderSelector produces. The
	 * play-all action and the song item click both use this string to fetch songs in the same
	 * order as the list.
	 */
	public String    m_artistsongsSortOrder = "title_key ASC";
	/**
	 * The initial value equals the string that case 0 of artistalbumSortOrderSelector produces.
	 */
	public String    m_artistalbumsSortOrder = "album_key ASC";
	private ArtistsongSortOptionsDialogFragment  m_artistsongSortOptionsDialog;
	private ArtistalbumSortOptionsDialogFragment m_artistalbumSortOptionsDialog;
	/**
	 * Holds the last `which` passed to artistsongSortOrderSelector, including values outside 0 to
	 * 3 that leave the sort string unchanged.
	 */
	public int m_artistsongSortOrderId = 0;
	public int m_artistalbumSortOrderId = 0;

	private ArtistsongDisplayOptionsDialogFragment  m_artistsongDisplayOptionsDialog;
	private ArtistalbumDisplayOptionsDialogFragment m_artistalbumDisplayOptionsDialog;
	


    /**
     * Every step runs inside one try block. A failure here, such as the base class throwing, is
     * only logged, so the activity can be left partly set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

    	try {
	        super.onCreate(savedInstanceState);

			// capture intent extras
			Intent intent = getIntent();
			// Both extras are read before completeActivityCreation runs, because that method puts
			// `artistName` into the title view and the play actions later read `artistId`.
			artistId = intent.getLongExtra("artistId", -2);
			Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + ".onCreate", "artistId = " + artistId);
			artistName = intent.getStringExtra("artistName");
			Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + ".onCreate", "artistName = " + artistName);
			m_wikiHomeUrl = "http://en.wikipedia.org/wiki/" + Uri.encode(artistName);

			int layoutId = R.layout.artistdetails;
			// Hands the layout and the two theme choices to the base class. The override below
			// then finishes the artist-specific wiring.
			completeActivityCreation(savedInstanceState, layoutId, R.style.MainTheme, R.style.MainTheme_UseWallpaper);
			
    	} catch (Exception e) {
			Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate", e.getMessage(), e);
		}
    }


	/**
	 * Wires everything that depends on the inflated layout. It runs in a fixed order: base setup,
	 * title, button listeners, tabs, long-click defaults, button state, tab formatting, tab
	 * selection, first-run tip.
	 */
	@Override 
	public void completeActivityCreation(Bundle savedInstanceState, int layoutId, int themeId, int themeWallpaperId){
		
		// Must run first, because the base class is where the layout is set and where the `m_rl*`
		// button fields used just below are filled in.
		super.completeActivityCreation(savedInstanceState, layoutId, themeId, themeWallpaperId);
		
		// initialize TextView in top panel to artist name
		TextView tvTitle = (TextView) findViewById(R.id.topPanelTextView);
		tvTitle.setText(artistName);
		
    	// INIT click listeners						
		m_rlPlayAll.setOnClickListener(PlayAllClickListener);
		m_rlShuffleAll.setOnClickListener(ShuffleAllClickListener);
		m_rlQueueAll.setOnClickListener(QueueAllClickListener);
		m_rlSortOrder.setOnClickListener(SortOrderClickListener);
		// Only the display-view button is null-checked, so the layout may leave it out while the
		// other four buttons are assumed to exist.
		if (m_rlDisplayView != null)
			m_rlDisplayView.setOnClickListener(DisplayViewClickListener);
				                         
		// INIT TABBED BROWSING
        mDetailsTabHost = (TabHost)findViewById(android.R.id.tabhost);
        // TabHost.setup() has to be called before tabs are added when the host is found by id
        // rather than hosted by a TabActivity.
        mDetailsTabHost.setup();
        mDetailsViewPager = (ViewPager)findViewById(R.id.pager);
        mDetailsTabsAdapter = new TabsAdapter(this, mDetailsTabHost, mDetailsViewPager);
        // The tags "songlist", "albumlist" and "artistwiki" are the same strings that are stored
        // as the default-tab preference and in saved state, so changing one means changing all of
        // them.
        mDetailsTabsAdapter.addTab(mDetailsTabHost.newTabSpec("songlist").setIndicator(getResources().getString(R.string.tabsong)),
                ArtistsongListFragment.class, null);
        mDetailsTabsAdapter.addTab(mDetailsTabHost.newTabSpec("albumlist").setIndicator(getResources().getString(R.string.tabalbum)),
                ArtistalbumListFragment.class, null);
        mDetailsTabsAdapter.addTab(mDetailsTabHost.newTabSpec("artistwiki").setIndicator(getResources().getString(R.string.tabartistwiki)),
                ArtistWikiFragment.class, null);
		// On every tab change this first enables or disables the top-panel buttons for the new
		// tab, then moves the pager to the same index so the shown page follows the tab.
		mDetailsTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId)  
			{  
				Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " mDetailsTabHost.onTabChanged", "tabId = " + tabId);
				// Any tag that matches neither branch falls through to the wiki setup, which
				// disables all of the action buttons.
				if(tabId == "songlist") {
					setupSonglistTab();
				} else if(tabId == "albumlist") {
					setupAlbumlistTab();
				} else {
					setupArtistwikiTab();
				}
				int position = mDetailsTabHost.getCurrentTab();
				mDetailsViewPager.setCurrentItem(position);
			}
		});
		// A long press on a tab saves that tab as the default for next time. Child indexes 0, 1
		// and 2 rely on the order in which the tabs were added above.
		mDetailsTabHost.getTabWidget().getChildAt(0).setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				//change tab preference 
				SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
				editor.putString("artistDetailsDefaultView","songlist");
				// apply() writes asynchronously. The backup request that follows asks the platform
				// to include the new preference in its next backup.
				editor.apply();
				Utilities.requestBackup(m_currentContext);
				Toast.makeText(m_currentContext, getResources().getString(R.string.new_default_tab) + " 'Song List'", Toast.LENGTH_SHORT).show();
				// The short vibration is feedback only, so any failure getting or using the
				// vibrator is logged and the preference change still stands.
				try {
					Vibrator vibr = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		            vibr.vibrate(25);
		        } catch (Exception e) {
					Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " mDetailsTabHost 0 onLongClick vibrate", e.getMessage(), e);
		        }
				// Returning false leaves the long click unconsumed.
				return false;
			}
		});
		mDetailsTabHost.getTabWidget().getChildAt(1).setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				//change tab preference 
				SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
				editor.putString("artistDetailsDefaultView","albumlist");
				editor.apply();
				Utilities.requestBackup(m_currentContext);
				Toast.makeText(m_currentContext, getResources().getString(R.string.new_default_tab) + " 'Album List'", Toast.LENGTH_SHORT).show();
				try {
					Vibrator vibr = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		            vibr.vibrate(25);
		        } catch (Exception e) {
					Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " mDetailsTabHost 1 onLongClick vibrate", e.getMessage(), e);
		        }
				return false;
			}
		});
		mDetailsTabHost.getTabWidget().getChildAt(2).setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				//change tab preference 
				SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
				editor.putString("artistDetailsDefaultView","artistwiki");
				editor.apply();
				Utilities.requestBackup(m_currentContext);
				Toast.makeText(m_currentContext, getResources().getString(R.string.new_default_tab) + " 'Artist Wiki'", Toast.LENGTH_SHORT).show();
				try {
					Vibrator vibr = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		            vibr.vibrate(25);
		        } catch (Exception e) {
					Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " mDetailsTabHost 2 onLongClick vibrate", e.getMessage(), e);
		        }
				return false;
			}
		});
		// Called directly because the first added tab is already current. Selecting it by tag
		// would not change the index, so the change listener would not fire and the buttons would
		// keep their default state.
		setupSonglistTab();
		// Passing false also shrinks tab heights. That is why it runs once here: a second call
		// with false would shrink them by 0.66 again.
		modifyTabFormatting(false);
		// A tab that was saved wins over the preference, so a rotation or re-creation keeps the
		// tab that was open instead of jumping back to the user's default.
		if (savedInstanceState != null) {
			mDetailsTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		} else {
			Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + ".completeActivityCreation", "savedInstanceState is NULL");
			// default tab view is configurable
			mDetailsTabHost.setCurrentTabByTag(((MusicPlayerRemix)getApplication()).m_prefs.getString("artistDetailsDefaultView","songlist"));
		}

		
		// DISPLAY COACHMARK / FIRST TIP IF FIRST TIME
		if (((MusicPlayerRemix)getApplication()).m_prefs.getBoolean("artistDetailTipFirstTime", true)){    			
			// Shown as a non-cancelable dialog for as long as the "artistDetailTipFirstTime"
			// preference reads true, which is also its default. Only the positive button clears
			// the flag.
			new AlertDialog.Builder(m_currentContext)
			.setTitle(R.string.new_feature)
			.setMessage(R.string.new_feature_artist_details_coachmark)
			.setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Goes through `m_currentContext` cast to RemixFragmentActivity to reach the
					// application object and its preferences from inside the dialog callback.
					SharedPreferences.Editor editor = ((MusicPlayerRemix)((RemixFragmentActivity) m_currentContext).getApplication()).m_prefs.edit();
					editor.putBoolean("artistDetailTipFirstTime", false);
					editor.apply();
					Utilities.requestBackup(m_currentContext);
				}
			}
			)
			.setCancelable(false)
			.show();
		}

	}
	
	
		
	/**
	 * Saves the current tab tag under "tab", which completeActivityCreation reads back when
	 * savedInstanceState is not null.
	 */
	@Override 
	protected void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
		outState.putString("tab", mDetailsTabHost.getCurrentTabTag());
	}

	
	// store artistsong fragment ref
	public void setArtistsongFragmentRef(ArtistsongListFragment listFragmentRef) {
		// Called from outside this class. The sort and display selectors use this reference
		// without a null check, so it must be set before they run with changeSort or changeDisplay
		// true.
		m_artistsongListFragment = listFragmentRef;
	}

	// get artistsong fragment ref
	public ArtistsongListFragment getArtistsongFragmentRef() {
		return m_artistsongListFragment;
	}

	// store artistalbum fragment ref
	public void setArtistalbumFragmentRef(ArtistalbumListFragment listFragmentRef) {
		// Same contract as the song fragment reference, for the album selectors and loader 12.
		m_artistalbumListFragment = listFragmentRef;
	}

	// get artistalbum fragment ref
	public ArtistalbumListFragment getArtistalbumFragmentRef() {
		return m_artistalbumListFragment;
	}

	/**
	 * Brings the top-panel icons in line with the saved song preferences and enables every action
	 * button. The songs tab supports all of them.
	 */
	private void setupSonglistTab() {
		// set sort order button
		int defaultSortOrder = ((MusicPlayerRemix)getApplication()).m_prefs.getInt("defaultArtistsongsSortOrder", 0);
		ImageView imgSortOrder = (ImageView) ((Activity) m_currentContext).findViewById(R.id.topPanelTertiaryActionButtonImageView);
		// Saved values 0 to 3 map to the alphabetical, reverse-alphabetical, newest and oldest
		// icons, in the same order as artistsongSortOrderSelector. Any other value leaves the
		// current icon alone.
		switch (defaultSortOrder) {
			case 0:
				imgSortOrder.setImageResource(R.drawable.rw_sort_alphabetical);
				break;
			case 1:
				imgSortOrder.setImageResource(R.drawable.rw_sort_alphabetical_desc);
				break;
			case 2:
				imgSortOrder.setImageResource(R.drawable.rw_sort_newest);
				break;
			case 3:
				imgSortOrder.setImageResource(R.drawable.rw_sort_oldest);
				break;
		}			        	
		// set display view button
		int defaultDisplayView = ((MusicPlayerRemix)getApplication()).m_prefs.getInt("defaultArtistsongsDisplayView", 0);
		ImageView imgDisplayView = (ImageView) ((Activity) m_currentContext).findViewById(R.id.topPanelQuaternaryActionButtonImageView);
		// Display value 0 is the list view and 1 is the icon grid. Other values leave the icon
		// unchanged.
		if (defaultDisplayView == 0) {
			imgDisplayView.setImageResource(R.drawable.rw_list);
		} else if (defaultDisplayView == 1) {
			imgDisplayView.setImageResource(R.drawable.rw_icons);                    	
		}			        	

		// Re-enabling is needed because leaving the wiki tab disables these same shared buttons.
		m_rlPlayAll.setEnabled(true);
		m_rlShuffleAll.setEnabled(true);
		m_rlQueueAll.setEnabled(true);        	
		m_rlSortOrder.setEnabled(true);
		if (m_rlDisplayView != null)
			m_rlDisplayView.setEnabled(true);
	}

	/**
	 * Mirrors setupSonglistTab but reads the album preference keys. The two tabs share one set of
	 * top-panel icons, so switching tabs redraws them from the other tab's saved choices.
	 */
	private void setupAlbumlistTab() {
		// set sort order button
		int defaultSortOrder = ((MusicPlayerRemix)getApplication()).m_prefs.getInt("defaultArtistalbumsSortOrder", 0);
		ImageView imgSortOrder = (ImageView) ((Activity) m_currentContext).findViewById(R.id.topPanelTertiaryActionButtonImageView);
		switch (defaultSortOrder) {
			case 0:
				imgSortOrder.setImageResource(R.drawable.rw_sort_alphabetical);
				break;
			case 1:
				imgSortOrder.setImageResource(R.drawable.rw_sort_alphabetical_desc);
				break;
			case 2:
				imgSortOrder.setImageResource(R.drawable.rw_sort_newest);
				break;
			case 3:
				imgSortOrder.setImageResource(R.drawable.rw_sort_oldest);
				break;
		}			        	
		// set display view button
		int defaultDisplayView = ((MusicPlayerRemix)getApplication()).m_prefs.getInt("defaultArtistalbumsDisplayView", 0);
		ImageView imgDisplayView = (ImageView) ((Activity) m_currentContext).findViewById(R.id.topPanelQuaternaryActionButtonImageView);
		if (defaultDisplayView == 0) {
			imgDisplayView.setImageResource(R.drawable.rw_list);
		} else if (defaultDisplayView == 1) {
			imgDisplayView.setImageResource(R.drawable.rw_icons);                    	
		}			        	

		m_rlPlayAll.setEnabled(true);
		m_rlShuffleAll.setEnabled(true);
		m_rlQueueAll.setEnabled(true);        	
		m_rlSortOrder.setEnabled(true);
		if (m_rlDisplayView != null)
			m_rlDisplayView.setEnabled(true);
	}

	/**
	 * The wiki tab has no list, so every action button is disabled. The click listeners still show
	 * a "not supported" toast if they are triggered on tab 2.
	 */
	private void setupArtistwikiTab() {
		m_rlPlayAll.setEnabled(false);
		m_rlShuffleAll.setEnabled(false);
		m_rlQueueAll.setEnabled(false);        	
		m_rlSortOrder.setEnabled(false);
		if (m_rlDisplayView != null)
			m_rlDisplayView.setEnabled(false);
	}

	/**
	 * Restyles the tab indicators only when running below API level 11. On newer versions the call
	 * does nothing.
	 */
	private void modifyTabFormatting(boolean justChangeTextColor) {
        
    	// With `justChangeTextColor` true, only the background and text color are refreshed. With
    	// false, it also shrinks the tab height and centres and unwraps the title.
    	if(Build.VERSION.SDK_INT < 11){
    		if(mDetailsTabHost != null && mDetailsTabHost.getTabWidget() != null) {
    			for (int i=0; i < mDetailsTabHost.getTabWidget().getTabCount(); i++) {
    				if(mDetailsTabHost.getTabWidget().getChildTabViewAt(i) != null) {
    					mDetailsTabHost.getTabWidget().getChildTabViewAt(i).setBackgroundColor(m_backgroundColor);
    					if (!justChangeTextColor) {
	    					ViewGroup.LayoutParams layoutParams = mDetailsTabHost.getTabWidget().getChildTabViewAt(i).getLayoutParams();
	    					// Worked example: a tab 64 units high becomes (int)(64 * 0.66) =
	    					// (int)42.24 = 42. The cast truncates toward zero.
	    					layoutParams.height = (int) (layoutParams.height * 0.66);
    					}
    					// Only the standard title view inside each indicator is touched.
    					// Indicators that lack one, or whose title is not a TextView, keep their
    					// colors.
    					View v = mDetailsTabHost.getTabWidget().getChildTabViewAt(i).findViewById(android.R.id.title);
    					if (v instanceof TextView) {
    						if (!justChangeTextColor) {
    							((TextView)v).setGravity(Gravity.CENTER);
    							((TextView)v).setSingleLine(false);
    						}
							((TextView)v).setTextColor(m_utilities.getOptimalTextColor(m_backgroundColor));
							if (!justChangeTextColor) {
								// The title fills the reduced tab height so that the centre
								// gravity set above takes effect vertically.
								v.getLayoutParams().height = ViewGroup.LayoutParams.FILL_PARENT; 
								v.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
							}
    					}
    				}
    			}
    		}
    	}
	}
	
	/**
	 * The dialog is only offered while the playback service is bound. Otherwise the user gets the
	 * shared service-bind error dialog instead.
	 */
	private void showArtistsongSortOptionsDialog() {
		try {
			if (mService != null) {
				FragmentManager fm = getSupportFragmentManager();

			    // Create and show the dialog.
			    m_artistsongSortOptionsDialog = new ArtistsongSortOptionsDialogFragment();
			    // The instance method is called on the new fragment with this activity, presumably
			    // so that the dialog can call artistsongSortOrderSelector back.
			    m_artistsongSortOptionsDialog.newInstance(this);
				// The song and album sort dialogs use the same fragment tag, so only one of them
				// is told apart by tag at a time.
				m_artistsongSortOptionsDialog.show(fm, "dialogfragment_sortoptions");
			} else {
				new AlertDialog.Builder(m_currentContext)
					.setTitle(R.string.servicebinderrormessage_title)
					.setMessage(R.string.servicebinderrormessage)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}
					)
					.setCancelable(false)
					.show();
			}
		} catch (Exception e) {
			Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " showArtistsongSortOptionsDialog", e.getMessage(), e);
		}
	}

	/**
	 * Same flow as the song sort dialog, but it builds the album sort fragment, which works with
	 * artistalbumSortOrderSelector.
	 */
	private void showArtistalbumSortOptionsDialog() {
		try {
			if (mService != null) {
				FragmentManager fm = getSupportFragmentManager();

			    // Create and show the dialog.
			    m_artistalbumSortOptionsDialog = new ArtistalbumSortOptionsDialogFragment();
			    m_artistalbumSortOptionsDialog.newInstance(this);
				m_artistalbumSortOptionsDialog.show(fm, "dialogfragment_sortoptions");
			} else {
				new AlertDialog.Builder(m_currentContext)
					.setTitle(R.string.servicebinderrormessage_title)
					.setMessage(R.string.servicebinderrormessage)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}
					)
					.setCancelable(false)
					.show();
			}
		} catch (Exception e) {
			Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " showArtistalbumSortOptionsDialog", e.getMessage(), e);
		}
	}

	/**
	 * Maps a sort choice to a query order string. It optionally updates the icon, restarts song
	 * loader 11 and saves the choice. For example, `which` 2 gives "year DESC, title_key ASC" and
	 * the "newest" icon.
	 */
	public void artistsongSortOrderSelector(int which, boolean changeSort, boolean changeDisplay) {

		// Stored before the switch, so an out-of-range `which` is still recorded even though the
		// sort string stays at its previous value.
		m_artistsongSortOrderId = which;

		ImageView imgSortOrder = (ImageView) findViewById(R.id.topPanelTertiaryActionButtonImageView);
		switch (which) {
			case 0:
				m_artistsongsSortOrder = "title_key ASC";
				if (changeDisplay) {
					imgSortOrder.setImageResource(R.drawable.rw_sort_alphabetical);
				}
				break;
			case 1: 
				m_artistsongsSortOrder = "title_key DESC";
				if (changeDisplay) {
					imgSortOrder.setImageResource(R.drawable.rw_sort_alphabetical_desc);
				}
				break;
			case 2: 
				m_artistsongsSortOrder = "year DESC, title_key ASC";
				if (changeDisplay) {
					imgSortOrder.setImageResource(R.drawable.rw_sort_newest);
				}
				break;
			case 3:
				m_artistsongsSortOrder = "year ASC, title_key ASC";
				if (changeDisplay) {
					imgSortOrder.setImageResource(R.drawable.rw_sort_oldest);
				}
				break;
		}
		// Nothing here is wrapped in try, so a null song fragment reference throws to the caller
		// when changeSort is true.
		if (changeSort) {
			// restart the song list loader
	        m_artistsongListFragment.getLoaderManager().restartLoader(11, null, m_artistsongListFragment);
	    	SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
			// The saved integer is what setupSonglistTab reads later to choose the icon, so the
			// icon order there has to stay in line with the cases here.
			editor.putInt("defaultArtistsongsSortOrder",which); 
	    	editor.apply(); 
	    	Utilities.requestBackup(m_currentContext);
		}
	}

	/**
	 * Album version of the sort selector. Cases 2 and 3 order by "minyear" and then "album_key",
	 * and loader 12 belongs to the album fragment.
	 */
	public void artistalbumSortOrderSelector(int which, boolean changeSort, boolean changeDisplay) {

		m_artistalbumSortOrderId = which;

		ImageView imgSortOrder = (ImageView) findViewById(R.id.topPanelTertiaryActionButtonImageView);
		switch (which) {
			case 0:
				m_artistalbumsSortOrder = "album_key ASC";
				if (changeDisplay) {
					imgSortOrder.setImageResource(R.drawable.rw_sort_alphabetical);
				}
				break;
			case 1: 
				m_artistalbumsSortOrder = "album_key DESC";
				if (changeDisplay) {
					imgSortOrder.setImageResource(R.drawable.rw_sort_alphabetical_desc);
				}
				break;
			case 2: 
				m_artistalbumsSortOrder = "minyear DESC, album_key ASC";
				if (changeDisplay) {
					imgSortOrder.setImageResource(R.drawable.rw_sort_newest);
				}
				break;
			case 3:
				m_artistalbumsSortOrder = "minyear ASC, album_key ASC";
				if (changeDisplay) {
					imgSortOrder.setImageResource(R.drawable.rw_sort_oldest);
				}
				break;
		}
		if (changeSort) {
			// restart the album list loader
	        m_artistalbumListFragment.getLoaderManager().restartLoader(12, null, m_artistalbumListFragment);
	    	SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
			editor.putInt("defaultArtistalbumsSortOrder",which); 
	    	editor.apply(); 
	    	Utilities.requestBackup(m_currentContext);
		}
	}

	/**
	 * The dialog is only offered while the service is bound. It works with
	 * artistsongDisplayViewSelector.
	 */
	private void showArtistsongDisplayOptionsDialog() {
		try {
			if (mService != null) {
				FragmentManager fm = getSupportFragmentManager();

			    // Create and show the dialog.
			    m_artistsongDisplayOptionsDialog = new ArtistsongDisplayOptionsDialogFragment();
			    m_artistsongDisplayOptionsDialog.newInstance(this);
				m_artistsongDisplayOptionsDialog.show(fm, "dialogfragment_displayoptions");
			} else {
				new AlertDialog.Builder(m_currentContext)
					.setTitle(R.string.servicebinderrormessage_title)
					.setMessage(R.string.servicebinderrormessage)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}
					)
					.setCancelable(false)
					.show();
			}
		} catch (Exception e) {
			Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " showArtistsongDisplayOptionsDialog", e.getMessage(), e);
		}
    }

	/**
	 * Album counterpart of the song display dialog. It uses the same
	 * "dialogfragment_displayoptions" tag.
	 */
	private void showArtistalbumDisplayOptionsDialog() {
		try {
			if (mService != null) {
				FragmentManager fm = getSupportFragmentManager();

			    // Create and show the dialog.
			    m_artistalbumDisplayOptionsDialog = new ArtistalbumDisplayOptionsDialogFragment();
			    m_artistalbumDisplayOptionsDialog.newInstance(this);
				m_artistalbumDisplayOptionsDialog.show(fm, "dialogfragment_displayoptions");
			} else {
				new AlertDialog.Builder(m_currentContext)
					.setTitle(R.string.servicebinderrormessage_title)
					.setMessage(R.string.servicebinderrormessage)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}
					)
					.setCancelable(false)
					.show();
			}
		} catch (Exception e) {
			Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " showArtistsongDisplayOptionsDialog", e.getMessage(), e);
		}
    }

	/**
	 * Switches the songs tab between list (0) and icon grid (1), keeping the scroll position where
	 * possible. It returns the row layout that was chosen, or 0 for any other `which` or if a step
	 * fails.
	 */
	public int artistsongDisplayViewSelector(int which, boolean changeDisplay, boolean updateDisplayIcon) {
	
		int layoutId = 0;
		try {
			
			ImageView imgDisplayView = (ImageView) findViewById(R.id.topPanelQuaternaryActionButtonImageView);
			// Captures scroll state from whichever of the list and the grid is visible now, before
			// visibility is flipped, so that the position can be carried across the switch.
			Parcelable listState = null;
			GridView gv = (GridView) findViewById(R.id.artistsongsicongrid);
			if (findViewById(R.id.artistsongslist).getVisibility() == View.VISIBLE) {
				listState = m_artistsongListFragment.getListView().onSaveInstanceState();
			} else if (gv.getVisibility() == View.VISIBLE) {
				listState = gv.onSaveInstanceState();
			} 	
	
	    	switch (which) {
	    	case 0:
					gv.setVisibility(View.INVISIBLE);
					findViewById(R.id.artistsongslist).setVisibility(View.VISIBLE);
	    			if (updateDisplayIcon) {
	    				imgDisplayView.setImageResource(R.drawable.rw_list);
	    			}
	    			layoutId = R.layout.songtime;
	    		break;
	    	case 1:
		    	Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " displayViewSelector", "screen width = " + m_utilities.getScreenWidth() + ", padding right = " + gv.getPaddingRight());
		    	// The grid column width follows the screen width. At 600 with no right padding it
		    	// becomes 154; at 500 it becomes 144; at 320 it becomes 114. At 540 or more with
		    	// right padding present, the width set in the layout is kept.
		    	if (m_utilities.getScreenWidth() >= 540) {
		    		if (gv.getPaddingRight() <= 0) {
	    				gv.setColumnWidth(154);		    			
		    		}
		    	} else if (m_utilities.getScreenWidth() >= 480) {
	    			gv.setColumnWidth(144);
		    	} else {
		    		gv.setColumnWidth(114);
		    	}
				findViewById(R.id.artistsongslist).setVisibility(View.INVISIBLE);
				gv.setVisibility(View.VISIBLE);
				if (updateDisplayIcon) {
					imgDisplayView.setImageResource(R.drawable.rw_icons);
				}
    			layoutId = R.layout.simpleicongridviewitem;
	    		break;
	    	}
	    	
	    	// Only when changeDisplay is true does the adapter get the new row layout. The adapter
	    	// is then attached to both views, the loader is restarted and the choice is saved;
	    	// otherwise only visibility and the icon change.
	    	if (changeDisplay) {
	    		m_artistsongsAdapter.setViewResource(layoutId);
	    		m_artistsongsAdapter.setResource(layoutId);
				// Both view and item resources are set, so that recycled and newly inflated rows
				// use the same layout.
				m_artistsongsAdapter.notifyDataSetChanged();
				gv.setAdapter(m_artistsongsAdapter);
				m_artistsongListFragment.getListView().setAdapter(m_artistsongsAdapter); 
				gv.setAdapter(m_artistsongsAdapter);
				// restart the song list loader
				m_artistsongListFragment.getLoaderManager().restartLoader(11, null, m_artistsongListFragment);
		    	SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
				editor.putInt("defaultArtistsongsDisplayView",which); 
		    	editor.apply(); 
		    	Utilities.requestBackup(m_currentContext);
	    	}
	    	
			// Restores onto whichever view is visible after the switch. State taken from the list
			// may not fit the grid, which is why a ClassCastException is expected and only warned
			// about.
			if (listState != null) {
				try {
					if (findViewById(R.id.artistsongslist).getVisibility() == View.VISIBLE) {
						m_artistsongListFragment.getListView().onRestoreInstanceState(listState);
					} else if (gv.getVisibility() == View.VISIBLE) {
						gv.onRestoreInstanceState(listState);
					} 	
				} catch (ClassCastException e) {
					if (m_WARNING) {
						Log.w("com.velbelor.mprtrial:WARNING in " + m_currentContext.getClass().getSimpleName() + " displayViewSelecto", "ClassCastException ERROR while restoring instance state");
					}
				} catch (Exception e) {
					Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " artistsongDisplayViewSelector", "ERROR while restoring instance state - " + e.getMessage(), e);
				}
			}
		
		} catch (Exception e) {
			Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " artistsongDisplayViewSelector", e.getMessage(), e);
		}			        	
		
    	return layoutId;
    }

	/**
	 * Album version of the display selector. It uses the album list, the album art grid, loader 12
	 * and the "defaultArtistalbumsDisplayView" preference.
	 */
	public int artistalbumDisplayViewSelector(int which, boolean changeDisplay, boolean updateDisplayIcon) {
		
		int layoutId = 0;
		try {
			
			ImageView imgDisplayView = (ImageView) findViewById(R.id.topPanelQuaternaryActionButtonImageView);
			Parcelable listState = null;
			GridView gv = (GridView) findViewById(R.id.artistalbumsicongrid);
			if (findViewById(R.id.artistalbumslist).getVisibility() == View.VISIBLE) {
				listState = m_artistalbumListFragment.getListView().onSaveInstanceState();
			} else if (gv.getVisibility() == View.VISIBLE) {
				listState = gv.onSaveInstanceState();
			} 	
	
	    	switch (which) {
	    	case 0:
	    		Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " artistalbumDisplayViewSelector", "which is 0");
					gv.setVisibility(View.INVISIBLE);
					findViewById(R.id.artistalbumslist).setVisibility(View.VISIBLE);
	    			if (updateDisplayIcon) {
	    				imgDisplayView.setImageResource(R.drawable.rw_list);
	    			}
	    			// Rows use the album layout in list mode. Grid mode below uses the album art
	    			// grid item layout.
	    			layoutId = R.layout.album;
	    		break;
	    	case 1:
	    		Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " artistalbumDisplayViewSelector", "which is 1");
		    	if (m_utilities.getScreenWidth() >= 540) {
		    		if (gv.getPaddingRight() <= 0) {
	    				gv.setColumnWidth(154);		    			
		    		}
		    	} else if (m_utilities.getScreenWidth() >= 480) {
	    			gv.setColumnWidth(144);
		    	} else {
		    		gv.setColumnWidth(114);
		    	}
				findViewById(R.id.artistalbumslist).setVisibility(View.INVISIBLE);
				gv.setVisibility(View.VISIBLE);
				if (updateDisplayIcon) {
					imgDisplayView.setImageResource(R.drawable.rw_icons);
				}
    			layoutId = R.layout.albumartgridviewitem;
	    		break;
	    	}
	    	
	    	// Same sequence as the song selector: change the layouts, notify the adapter, attach
	    	// it to the grid and the list, restart the loader and save the choice.
	    	if (changeDisplay) {
	    		m_artistalbumsAdapter.setViewResource(layoutId);
	    		m_artistalbumsAdapter.setResource(layoutId);
				m_artistalbumsAdapter.notifyDataSetChanged();
				gv.setAdapter(m_artistalbumsAdapter);
				m_artistalbumListFragment.getListView().setAdapter(m_artistalbumsAdapter); 
				gv.setAdapter(m_artistalbumsAdapter);
				// restart the album list loader
				m_artistalbumListFragment.getLoaderManager().restartLoader(12, null, m_artistalbumListFragment);
		    	SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
				editor.putInt("defaultArtistalbumsDisplayView",which); 
		    	editor.apply(); 
		    	Utilities.requestBackup(m_currentContext);
	    	}
	    	
			if (listState != null) {
				try {
					if (findViewById(R.id.artistalbumslist).getVisibility() == View.VISIBLE) {
						m_artistalbumListFragment.getListView().onRestoreInstanceState(listState);
					} else if (gv.getVisibility() == View.VISIBLE) {
						gv.onRestoreInstanceState(listState);
					} 	
				} catch (ClassCastException e) {
					if (m_WARNING) {
						Log.w("com.velbelor.mprtrial:WARNING in " + m_currentContext.getClass().getSimpleName() + " displayViewSelecto", "ClassCastException ERROR while restoring instance state");
					}
				} catch (Exception e) {
					Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " artistalbumDisplayViewSelector", "ERROR while restoring instance state - " + e.getMessage(), e);
				}
			}
		
		} catch (Exception e) {
			Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " artistalbumDisplayViewSelector", e.getMessage(), e);
		}			        	
		
    	return layoutId;
    }

	/**
	 * Refreshes whichever of the two adapters already exist, so it can be called before either
	 * list fragment has created its adapter.
	 */
	@Override
	public void updateList() {
		if (null != m_artistsongsAdapter) {
			m_artistsongsAdapter.notifyDataSetChanged();
		}
		if (null != m_artistalbumsAdapter) {
			m_artistalbumsAdapter.notifyDataSetChanged();
		}
    }
	
	/**
	 * Left empty: this screen does nothing extra when the media service becomes ready.
	 */
	@Override
	public void mediaServiceReady() {
	}

	
// buttons	
	
    View.OnClickListener PlayAllClickListener = new View.OnClickListener() { 
		// On both the songs tab and the albums tab this plays every song by the artist in the
		// current song sort order, starting from the first song. The wiki tab only shows a toast.
		public void onClick(View v) {
			try{
		        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " PlayAllClickListener", "PlayAllClickListener onClick");
		
		        // Every button handler checks the service binding first and shows the same
		        // non-cancelable error dialog when it is missing.
		        if (mService != null) {
			        
			            if ((mDetailsTabHost.getCurrentTab() == 0)
			        	    ||(mDetailsTabHost.getCurrentTab() == 1)
			            ) {
			            	// play all artist songs
			            	SongInfo [] songIds = MusicUtils.getArtistSongsById(m_currentContext, ((ArtistdetailsRBFActivity)m_currentContext).artistId, m_artistsongsSortOrder);
			            	MusicUtils.playAllClearIds(m_currentContext, songIds, 0, -1, false, false, null);						            
	
			            } else {
			                Toast.makeText(m_currentContext, R.string.function_is_not_supported_in_this_view, Toast.LENGTH_SHORT).show();
			            }    	            	
		           
		        } else {
		    		new AlertDialog.Builder(m_currentContext)
		 			.setTitle(R.string.servicebinderrormessage_title)
		 			.setMessage(R.string.servicebinderrormessage)
	    			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		 				public void onClick(DialogInterface dialog, int whichButton) {
		 				}
		 			}
		 			)
		 			.setCancelable(false)
		 			.show();
		        }
			} catch (Exception e) {
				Log.e ("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " PlayAllClickListener onClick", e.getMessage(), e);
			}
		}
    };
    
    /**
     * Same as play-all, except that "RANDOM()" is passed as the order string, so the song array
     * comes back shuffled before playback starts at index 0.
     */
    View.OnClickListener ShuffleAllClickListener = new View.OnClickListener() { 
		public void onClick(View v) {
			try{
		        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ShuffleAllClickListener", "ShuffleAllClickListener onClick");
		        
		        if (mService != null) {
			        
			            if ((mDetailsTabHost.getCurrentTab() == 0)
			        	    ||(mDetailsTabHost.getCurrentTab() == 1)
			            ) {
			            	// play all artist songs in random order
			            	SongInfo [] songIds = MusicUtils.getArtistSongsById(m_currentContext, ((ArtistdetailsRBFActivity)m_currentContext).artistId, "RANDOM()");
			            	MusicUtils.playAllClearIds(m_currentContext, songIds, 0, -1, false, false, null);						            
	
			            } else {
			                Toast.makeText(m_currentContext, R.string.function_is_not_supported_in_this_view, Toast.LENGTH_SHORT).show();
			            }    	            	
		           
		        } else {
		    		new AlertDialog.Builder(m_currentContext)
		 			.setTitle(R.string.servicebinderrormessage_title)
		 			.setMessage(R.string.servicebinderrormessage)
	    			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		 				public void onClick(DialogInterface dialog, int whichButton) {
		 				}
		 			}
		 			)
		 			.setCancelable(false)
		 			.show();
		        }
			} catch (Exception e) {
				Log.e ("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " ShuffleAllClickListener onClick", e.getMessage(), e);
			}
		}

    };
	
	
    /**
     * On the song and album tabs this hands the artist's name and id to the shared optionSelector
     * to queue the artist's songs. The -1 and null arguments fill slots that do not apply here.
     */
    View.OnClickListener QueueAllClickListener = new View.OnClickListener() { 
		public void onClick(View v) {
			try{
		        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " QueueAllClickListener", "QueueAllClickListener onClick");        
		        
		        if (mService != null) {
			        
			            if ((mDetailsTabHost.getCurrentTab() == 0)
			        	    ||(mDetailsTabHost.getCurrentTab() == 1)
			            ) {
			            	// queue all songs of this artist
			            	((RemixFragmentActivity) m_currentContext).optionSelector(16, -1, null, null, ((ArtistdetailsRBFActivity)m_currentContext).artistName, -1, ((ArtistdetailsRBFActivity)m_currentContext).artistId, null, -1, null, -1, -1);
	
			            } else {
			                Toast.makeText(m_currentContext, R.string.function_is_not_supported_in_this_view, Toast.LENGTH_SHORT).show();
			            }    	            	
		           
		        } else {
		    		new AlertDialog.Builder(m_currentContext)
		 			.setTitle(R.string.servicebinderrormessage_title)
		 			.setMessage(R.string.servicebinderrormessage)
	    			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		 				public void onClick(DialogInterface dialog, int whichButton) {
		 				}
		 			}
		 			)
		 			.setCancelable(false)
		 			.show();
		        }
			} catch (Exception e) {
				Log.e ("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " QueueAllClickListener onClick", e.getMessage(), e);
			}
		}

    };

    /**
     * Opens the sort dialog that belongs to the current tab: songs for tab 0, albums for tab 1, a
     * toast for the wiki tab.
     */
    View.OnClickListener SortOrderClickListener = new View.OnClickListener() { 
		public void onClick(View v) {
			try{
		        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " SortOrderClickListener", "SortOrderClickListener onClick");
		
		        if (mService != null) {
		        	
			            if (mDetailsTabHost.getCurrentTab() == 0) {
			            	showArtistsongSortOptionsDialog();
			            } else if (mDetailsTabHost.getCurrentTab() == 1) {
			            	showArtistalbumSortOptionsDialog();
			            } else {
			                Toast.makeText(m_currentContext, R.string.function_is_not_supported_in_this_view, Toast.LENGTH_SHORT).show();
			            }   	        
	
		        } else {
		    		new AlertDialog.Builder(m_currentContext)
		 			.setTitle(R.string.servicebinderrormessage_title)
		 			.setMessage(R.string.servicebinderrormessage)
	    			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		 				public void onClick(DialogInterface dialog, int whichButton) {
		 				}
		 			}
		 			)
		 			.setCancelable(false)
		 			.show();
		        }
			} catch (Exception e) {
				Log.e ("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " SortOrderClickListener onClick", e.getMessage(), e);
			}
		}

    };
    
    /**
     * Attached to the song list or grid from outside this class. A tap while the slide-out menu is
     * open only closes the menu.
     */
    public AdapterView.OnItemClickListener ArtistsongItemClickListener = new AdapterView.OnItemClickListener() { 
		@Override 
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

			if (m_sdMainMenu.isOpened()) {
				m_sdMainMenu.animateClose();
			} else {
				// An empty string means success. Any branch that sets a message makes the error
				// dialog below appear.
				String errDetails = "";
				try{
					Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ArtistsongItemClickListener", "artistsongs list item click detected, position = " + position);
			    	if (m_artistsongsAdapter.getCursor() != null) {
			    		if (m_artistsongsAdapter.getCursor().getCount() > 0) {
			    			// Moves the shared adapter cursor to the tapped row, so that the `_id`
			    			// column read below is that row's song.
			    			m_artistsongsAdapter.getCursor().moveToPosition(position);
			    	    	// check whether multi-add is enabled
			    	    	if (((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId() != -1) {
			    	    		// multi-add enabled
			    	    		SongInfo [] songIds = new SongInfo[1];
			    	    		songIds[0] = new SongInfo();
			    	    		songIds[0].songId = m_artistsongsAdapter.getCursor().getLong(m_artistsongsAdapter.getCursor().getColumnIndexOrThrow("_id"));
			    				MusicUtils.addToPlaylist(m_currentContext, songIds, ((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId());
			
			    				// The true argument is handed to the base-class display helper
			    				// after each song is added in multi-add mode.
			    				displayPlaylistMultiAddInfo(true);
			    	    	} else {																			    	
			    	    		// get all songs and pass them into playAllClearIds method (pass position so know which one to start with)
								SongInfo [] songIds = MusicUtils.getArtistSongsById(m_currentContext, ((ArtistdetailsRBFActivity)m_currentContext).artistId, m_artistsongsSortOrder);
								// Passes `position` as the start index into an array fetched with
								// `m_artistsongsSortOrder`. It points at the tapped song only
								// while the list query uses the same order and the same rows.
								MusicUtils.playAllClearIds(m_currentContext, songIds, position, -1, false, false, null);
			    	    	}
			    		} else {
			    			errDetails = getResources().getString(R.string.unknown_error);
			    		}
			    	} else {
			    		errDetails = getResources().getString(R.string.artistsongslistadaptererror);
			    	}
				} catch (Exception e) {
					Log.e("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onCreate (ArtistsongItemClickListener onClick)", e.getMessage(), e);
					// A message from the exception replaces the details. If the message is null,
					// the dialog text ends in "null".
					errDetails = e.getMessage();
				}
				if (errDetails != "") {
		    		new AlertDialog.Builder(m_currentContext)
		    		.setTitle(R.string.unknown_error_title)
		    		.setMessage("Error Details: " + errDetails)
		    		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int whichButton) {
		    			}
		    		}
		    		)
		    		.setCancelable(false)
		    		.show();
				}
			}
		}
	};
    
	/**
	 * A tap opens the album's song screen. In multi-add mode it instead appends all of the album's
	 * songs, in track order, to the active playlist.
	 */
	public AdapterView.OnItemClickListener ArtistalbumItemClickListener = new AdapterView.OnItemClickListener() { 
		@Override 
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

			if (m_sdMainMenu.isOpened()) {
				m_sdMainMenu.animateClose();
			} else {
				String errDetails = "";
				try{
					Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ArtistalbumItemClickListener", "artistalbums list item click detected, position = " + position);
			    	if (m_artistalbumsAdapter.getCursor() != null) {
			    		if (m_artistalbumsAdapter.getCursor().getCount() > 0) {
			    			// The cursor is positioned first, so that the `_id` and "album"
			    			// columns read below belong to the tapped album.
			    			m_artistalbumsAdapter.getCursor().moveToPosition(position);
			    	    	// check whether multi-add is enabled
			    	    	if (((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId() != -1) {
			    	    		// multi-add enabled
			    				SongInfo [] songIds = MusicUtils.getAlbumSongsById(m_currentContext, m_artistalbumsAdapter.getCursor().getLong(m_artistalbumsAdapter.getCursor().getColumnIndexOrThrow("_id")), "track ASC");
			    				MusicUtils.addToPlaylist(m_currentContext, songIds, ((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId());
			    				displayPlaylistMultiAddInfo(true);
			    	    	} else {																			    	
			    	    		// start album activity via intent
								Intent intent = new Intent(m_currentContext, AlbumsongsRBFActivity.class);
								// The album screen gets the album id, the album title from the
								// cursor and this activity's artist name as extras.
								intent.putExtra("albumId", m_artistalbumsAdapter.getCursor().getLong(m_artistalbumsAdapter.getCursor().getColumnIndexOrThrow("_id")));
								intent.putExtra("albumName", m_artistalbumsAdapter.getCursor().getString(m_artistalbumsAdapter.getCursor().getColumnIndexOrThrow("album")));
								intent.putExtra("artistName", ((ArtistdetailsRBFActivity)m_currentContext).artistName);
						        startActivity(intent);
			    	    	}
			    		} else {
			    			errDetails = getResources().getString(R.string.albumslistadaptererror);
			    		}
			    	} else {
			    		errDetails = getResources().getString(R.string.artistslistadaptererror);
			    	}
				} catch (Exception e) {
					Log.e("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onCreate (ArtistalbumItemClickListener onClick)", e.getMessage(), e);
					errDetails = e.getMessage();
				}
				if (errDetails != "") {
		    		new AlertDialog.Builder(m_currentContext)
		    		.setTitle(R.string.unknown_error_title)
		    		.setMessage("Error Details: " + errDetails)
		    		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int whichButton) {
		    			}
		    		}
		    		)
		    		.setCancelable(false)
		    		.show();
				}
			}
		}

	};

    /**
     * Opens the display dialog for the current tab: songs for tab 0, albums for tab 1, a toast for
     * the wiki tab. It is only wired up when the layout provides the display-view button.
     */
    View.OnClickListener DisplayViewClickListener = new View.OnClickListener() { 
		public void onClick(View v) {
			try{
		        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " DisplayViewClickListener", "DisplayViewClickListener onClick");
		
		        if (mService != null) {
		        	
			            if (mDetailsTabHost.getCurrentTab() == 0) {
			            	showArtistsongDisplayOptionsDialog();
			            } else if (mDetailsTabHost.getCurrentTab() == 1) {
			            	showArtistalbumDisplayOptionsDialog();
			            } else {
			                Toast.makeText(m_currentContext, R.string.function_is_not_supported_in_this_view, Toast.LENGTH_SHORT).show();
			            }   	        
	
		        } else {
		    		new AlertDialog.Builder(m_currentContext)
		 			.setTitle(R.string.servicebinderrormessage_title)
		 			.setMessage(R.string.servicebinderrormessage)
	    			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		 				public void onClick(DialogInterface dialog, int whichButton) {
		 				}
		 			}
		 			)
		 			.setCancelable(false)
		 			.show();
		        }
			} catch (Exception e) {
				Log.e ("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " DisplayViewClickListener onClick", e.getMessage(), e);
			}
		}

    };

}
