/*
 * Shows one genre, chosen by the "genreId" and "genreName" intent extras, as three tabs: its
 * songs, its albums and a wiki page, held in a TabHost kept in step with a ViewPager through
 * TabsAdapter. onCreate reads the extras and hands off to completeActivityCreation, which wires
 * the toolbar buttons, builds the tabs, picks the starting tab and may show a one-time tip. The
 * list fragments register through the set...FragmentRef methods, and the adapters sit in public
 * fields, so the sort and display selectors can change the sort clause or layout, restart the
 * fragment's loader and store the choice in the application's shared preferences. Every toolbar
 * button acts on the current tab, and the wiki tab disables them all.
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
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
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

// genre details screen: shows the genre's song list, album list and wiki page as tabs
// (GenresongListFragment, GenrealbumListFragment and GenreWikiFragment)

public class GenredetailsRBFActivity extends RemixBrowsingFragmentActivity {

	/**
	 * Static, so one value is shared by every instance; it only gates the warning logged when list
	 * scroll state fails to restore with a ClassCastException in the display selectors.
	 */
	private static boolean m_WARNING = true;
	
	/**
	 * Tab indicators; the ViewPager below holds the pages, and mDetailsTabsAdapter links the two.
	 */
	private TabHost mDetailsTabHost;
    private ViewPager mDetailsViewPager;
    public TabsAdapter mDetailsTabsAdapter;
	
    /**
     * ORDER BY clause used when this class fetches the genre's songs for play-all and item taps;
     * the initial value matches selector index 0, so the starting value and m_genresongSortOrderId
     * agree.
     */
    public String m_genresongsSortOrder = "title_key ASC";
    /**
     * Album ORDER BY clause; its initial value matches index 0 of genrealbumSortOrderSelector, as
     * does m_genrealbumSortOrderId.
     */
    public String m_genrealbumsSortOrder = "album_key ASC";
    /**
     * Index 0 to 3 of the last chosen song sort option, stored by genresongSortOrderSelector even
     * when the index matches no case.
     */
    public int m_genresongSortOrderId = 0;
    public int m_genrealbumSortOrderId = 0;
    
	/**
	 * -1 when the starting intent carries no "genreId" extra.
	 */
	public long genreId;
	public String genreName;
	/**
	 * Built once in onCreate from the encoded genre name.
	 */
	public String m_wikiHomeUrl;

	public SongInfo[] songIds;
	    
    /**
     * Each show...Dialog method creates a fresh dialog fragment and stores the newest one here.
     */
    private GenresongSortOptionsDialogFragment m_genresongSortOptionsDialog;
    private GenrealbumSortOptionsDialogFragment m_genrealbumSortOptionsDialog;
    private GenresongDisplayOptionsDialogFragment m_genresongDisplayOptionsDialog;
    private GenrealbumDisplayOptionsDialogFragment m_genrealbumDisplayOptionsDialog;
    
    /**
     * Not assigned in this class; updateList and the song item click check it for null before use.
     */
    public SimpleGenresongsAdapter m_genresongsAdapter;
    public SimpleGenrealbumsAdapter m_genrealbumsAdapter;
    
    /**
     * Null until the song list fragment calls setGenresongFragmentRef; the song selectors read its
     * ListView and LoaderManager through this field.
     */
    private GenresongListFragment m_genresongListFragment;
    private GenrealbumListFragment m_genrealbumListFragment;


	/**
	 * Any exception during creation is caught and logged, so the activity is not torn down by it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try {

			super.onCreate(savedInstanceState);
			
			// Read before completeActivityCreation runs, because that method uses genreName for
			// the title.
			genreId = (long) getIntent().getLongExtra("genreId", -1);
			genreName = (String) getIntent().getStringExtra("genreName");
			
			// Uri.encode percent-encodes spaces and reserved characters, so "Hip Hop" becomes
			// "Hip%20Hop" in the Wikipedia article address.
			m_wikiHomeUrl = "http://en.wikipedia.org/wiki/" + Uri.encode(genreName);
			
	        // Raw resource ids for the content layout and two themes; they are only passed through
	        // to completeActivityCreation.
	        int contentLayout = 2130903077;
	        int regularTheme = 2131427350;
	        int sysWallpaperTheme = 2131427349;
	        completeActivityCreation(savedInstanceState, contentLayout, regularTheme, sysWallpaperTheme);

        }
		
		catch (Exception e) {
			Log.e("com.velbelor.mprtrial:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate", e.getMessage(), e);
		}
		
	}// end onCreate method
	


	/**
	 * Runs the base class setup first, then wires this screen: the title, the toolbar listeners,
	 * the three tabs, the long-press defaults, the starting tab and the first-time tip.
	 */
	@Override
	public void completeActivityCreation(Bundle savedInstanceState, int contentLayoutId, int regularTheme, int useSysWallpaperTheme) {
		
		super.completeActivityCreation(savedInstanceState, contentLayoutId, regularTheme, useSysWallpaperTheme);
		
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(genreName);
		
		// The m_rl... toolbar rows are inherited fields; each gets one of the click listeners
		// defined below, and each listener picks its action from the current tab index.
		m_rlPlayAll.setOnClickListener(PlayAllClickListener);
		m_rlShuffleAll.setOnClickListener(ShuffleAllClickListener);
        m_rlQueueAll.setOnClickListener(QueueAllClickListener);
        m_rlSortOrder.setOnClickListener(SortOrderClickListener);
        
        // The display-view row may be absent, so it is null-checked here and in every setup...Tab
        // method.
        if ( m_rlDisplayView != null ) {
	        m_rlDisplayView.setOnClickListener(DisplayViewClickListener);
        }
        
        // When a TabHost is found with findViewById rather than hosted by a TabActivity, setup()
        // must be called before any tab is added.
        mDetailsTabHost = (TabHost)findViewById(R.id.detailstabhost);
	    mDetailsTabHost.setup();

	    mDetailsViewPager = (ViewPager)findViewById(R.id.detailsviewpager);

	    // Tabs are added in a fixed order, so song list is index 0, album list 1 and wiki 2; the
	    // click listeners test getCurrentTab() against 0 and 1, so changing this order changes
	    // what every toolbar button does.
	    mDetailsTabsAdapter = new TabsAdapter(this, mDetailsTabHost, mDetailsViewPager);
	    mDetailsTabsAdapter.addTab(mDetailsTabHost.newTabSpec("songlist").setIndicator(getResources().getString(2131165866)),
	                GenresongListFragment.class, null);
	    mDetailsTabsAdapter.addTab(mDetailsTabHost.newTabSpec("albumlist").setIndicator(getResources().getString(2131165281)),
	    			GenrealbumListFragment.class, null);
	    mDetailsTabsAdapter.addTab(mDetailsTabHost.newTabSpec("genrewiki").setIndicator(getResources().getString(2131165545)),
	                GenreWikiFragment.class, null);
        
        // On each tab change, enables or disables the toolbar for the new tab, then moves the
        // pager to the same index so the page matches the tab.
        mDetailsTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
            	
            	Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " mDetailsTabHost.onTabChanged", "tabId = " + tabId);
            	
            	// Any tag other than "songlist" or "albumlist" falls into the wiki branch.
            	if (tabId == "songlist") {
            		setupSonglistTab();
            	}
            	else if (tabId == "albumlist") {
            		setupAlbumlistTab();
            	}
            	else {
            		setupGenrewikiTab();
            	}
            	
            	int position = mDetailsTabHost.getCurrentTab();
            	mDetailsViewPager.setCurrentItem(position);
            }
        });
        
		// Long-pressing a tab indicator stores that tab's tag as "genreDetailsDefaultView", which
		// the fresh-start branch below reads; getChildAt(0) through getChildAt(2) rely on all
		// three tabs already being added.
		mDetailsTabHost.getTabWidget().getChildAt(0).setOnLongClickListener(new View.OnLongClickListener() {
    		@Override
    		public boolean onLongClick(View v) {
    			SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
        		editor.putString("genreDetailsDefaultView", "songlist");
        		editor.apply();
        		Utilities.requestBackup(m_currentContext);
        		Toast.makeText(m_currentContext, (getResources().getString(2131165535) + " 'Song List'"), Toast.LENGTH_SHORT).show();
        		// Vibration has its own try, so if it throws, the failure is only logged, after
        		// the preference is saved and the toast shown.
        		try {
        			Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        			v1.vibrate(25);
        		}
        		catch (Exception e) {
        			Log.e("com.velbelor.mprtrial:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " mDetailsTabHost 0 onLongClick vibrate", e.getMessage(), e);
        		}
    			// Returning false leaves the long click unconsumed, so the normal view handling
    			// still runs.
    			return false;
    		}
    	});
		
		mDetailsTabHost.getTabWidget().getChildAt(1).setOnLongClickListener(new View.OnLongClickListener() {
    		@Override
    		public boolean onLongClick(View v) {
    			SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
        		editor.putString("genreDetailsDefaultView", "albumlist");
        		editor.apply();
        		Utilities.requestBackup(m_currentContext);
        		Toast.makeText(m_currentContext, (getResources().getString(2131165535) + " 'Album List'"), Toast.LENGTH_SHORT).show();
        		try {
        			Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        			v1.vibrate(25);
        		}
        		catch (Exception e) {
        			Log.e("com.velbelor.mprtrial:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " mDetailsTabHost 1 onLongClick vibrate", e.getMessage(), e);
        		}
    			return false;
    		}
    	});
		
		mDetailsTabHost.getTabWidget().getChildAt(2).setOnLongClickListener(new View.OnLongClickListener() {
    		@Override
    		public boolean onLongClick(View v) {
    			SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
        		editor.putString("genreDetailsDefaultView", "genrewiki");
        		editor.apply();
        		Utilities.requestBackup(m_currentContext);
        		Toast.makeText(m_currentContext, (getResources().getString(2131165535) + " 'Genre Wiki'"), Toast.LENGTH_SHORT).show();
        		try {
        			Vibrator v1 = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        			v1.vibrate(25);
        		}
        		catch (Exception e) {
        			Log.e("com.velbelor.mprtrial:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " mDetailsTabHost 2 onLongClick vibrate", e.getMessage(), e);
        		}
    			return false;
    		}
    	});
		
		// Sets the toolbar for the song tab up front, because TabHost only fires the change
		// listener when the index really changes, and restoring to the already current song tab
		// would leave the sort and display icons unset.
		setupSonglistTab();
		// false requests the full formatting, height and title layout as well as colors; it only
		// has an effect below API 11.
		modifyTabFormatting(false);
        
        // A recreated activity returns to the tab saved in onSaveInstanceState; a fresh start uses
        // the long-press default, or the song list when none was stored.
        if (savedInstanceState != null) {
        	mDetailsTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        } else {
        	Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + ".completeActivityCreation", "savedInstanceState is NULL");
        	mDetailsTabHost.setCurrentTabByTag(((MusicPlayerRemix)getApplication()).m_prefs.getString("genreDetailsDefaultView", "songlist"));
        }
        
        // The tip appears on every start until its positive button clears the flag;
        // setCancelable(false) means the back key cannot dismiss it without the flag being
        // cleared.
        if (((MusicPlayerRemix)getApplication()).m_prefs.getBoolean("genreDetailTipFirstTime", true)) {
        	new AlertDialog.Builder(m_currentContext)
			.setTitle(2131165762)
			.setMessage(2131165536)
			.setPositiveButton(2131165694, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// m_currentContext is cast to RemixFragmentActivity only to reach the
					// application and its preferences.
					SharedPreferences.Editor editor = ((MusicPlayerRemix)((RemixFragmentActivity)m_currentContext).getApplication()).m_prefs.edit();
		        	editor.putBoolean("genreDetailTipFirstTime", false);
		        	editor.apply();
            		Utilities.requestBackup(m_currentContext);
				}
			}).setCancelable(false).show();
        }
			
	}// end completeActivityCreation method



    /**
     * Stores the current tab tag under "tab", the key completeActivityCreation reads back on
     * recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tab", mDetailsTabHost.getCurrentTabTag());
    }



    /**
     * Called with the song list fragment; until then the song selectors have no fragment to
     * reload.
     */
    public void setGenresongFragmentRef(GenresongListFragment genresongFragment) {
    	m_genresongListFragment = genresongFragment;
    }
    
    
    
    public void setGenrealbumFragmentRef(GenrealbumListFragment genrealbumFragment) {
    	m_genrealbumListFragment = genrealbumFragment;
    }
    
    
    
    /**
     * Returns null if the song list fragment has not registered yet.
     */
    public GenresongListFragment getGenresongFragmentRef() {
    	return m_genresongListFragment;
    }
    
    
    
    public GenrealbumListFragment getGenrealbumFragmentRef() {
    	return m_genrealbumListFragment;
    }
    
    
    
	/**
	 * Sets the sort and display icons from the saved song preferences rather than from
	 * m_genresongSortOrderId, then enables every toolbar button again after the wiki tab disabled
	 * them. Sort values outside 0 to 3 and display values other than 0 or 1 leave the current icon
	 * as it is.
	 */
	private void setupSonglistTab() {
		int defaultGenresongsSortOrder = ((MusicPlayerRemix)getApplication()).m_prefs.getInt("defaultGenresongsSortOrder", 0);
		ImageView imgSortOrder = (ImageView) ((Activity)m_currentContext).findViewById(R.id.imgSortOrder);
		switch (defaultGenresongsSortOrder) {
			case 0:
				imgSortOrder.setImageResource(R.drawable.sort_order_ascending);
				break;
			case 1:
				imgSortOrder.setImageResource(R.drawable.sort_order_descending);
				break;
			case 2:
				imgSortOrder.setImageResource(R.drawable.sort_order_release_desc);
				break;
			case 3:
				imgSortOrder.setImageResource(R.drawable.sort_order_release_asc);
				break;
		}
		int defaultGenresongsDisplayView = ((MusicPlayerRemix)getApplication()).m_prefs.getInt("defaultGenresongsDisplayView", 0);
    	ImageView imgDisplayView = (ImageView) ((Activity)m_currentContext).findViewById(R.id.imgDisplayView);
		if ( defaultGenresongsDisplayView == 0 ) {
			imgDisplayView.setImageResource(R.drawable.display_list);
		} else if ( defaultGenresongsDisplayView == 1 ) {
			imgDisplayView.setImageResource(R.drawable.display_grid);
		}
        
        m_rlPlayAll.setEnabled(true);
    	m_rlShuffleAll.setEnabled(true);
        m_rlQueueAll.setEnabled(true);
        m_rlSortOrder.setEnabled(true);
        if ( m_rlDisplayView != null ) {
        	m_rlDisplayView.setEnabled(true);
        }
	}
	
	
	
	/**
	 * Album tab version of setupSonglistTab; it reads the album preference keys, so each tab shows
	 * its own saved sort and display icons.
	 */
	private void setupAlbumlistTab() {
		int defaultGenrealbumsSortOrder = ((MusicPlayerRemix)getApplication()).m_prefs.getInt("defaultGenrealbumsSortOrder", 0);
    	ImageView imgSortOrder = (ImageView) ((Activity)m_currentContext).findViewById(R.id.imgSortOrder);
		switch (defaultGenrealbumsSortOrder) {
			case 0:
				imgSortOrder.setImageResource(R.drawable.sort_order_ascending);
				break;
			case 1:
				imgSortOrder.setImageResource(R.drawable.sort_order_descending);
				break;
			case 2:
				imgSortOrder.setImageResource(R.drawable.sort_order_release_desc);
				break;
			case 3:
				imgSortOrder.setImageResource(R.drawable.sort_order_release_asc);
				break;
		}
		int defaultGenrealbumsDisplayView = ((MusicPlayerRemix)getApplication()).m_prefs.getInt("defaultGenrealbumsDisplayView", 0);
    	ImageView imgDisplayView = (ImageView) ((Activity)m_currentContext).findViewById(R.id.imgDisplayView);
		if ( defaultGenrealbumsDisplayView == 0 ) {
			imgDisplayView.setImageResource(R.drawable.display_list);
		} else if ( defaultGenrealbumsDisplayView == 1 ) {
			imgDisplayView.setImageResource(R.drawable.display_grid);
		}
        
		m_rlPlayAll.setEnabled(true);
    	m_rlShuffleAll.setEnabled(true);
        m_rlQueueAll.setEnabled(true);
        m_rlSortOrder.setEnabled(true);
        if ( m_rlDisplayView != null ) {
        	m_rlDisplayView.setEnabled(true);
        }
	}
	
	
	
	/**
	 * The wiki tab has no list to act on, so every toolbar button is disabled; the click listeners
	 * also show a toast for tab 2 if one is still pressed.
	 */
	private void setupGenrewikiTab() {
        m_rlPlayAll.setEnabled(false);
    	m_rlShuffleAll.setEnabled(false);
        m_rlQueueAll.setEnabled(false);
        m_rlSortOrder.setEnabled(false);
        if ( m_rlDisplayView != null ) {
        	m_rlDisplayView.setEnabled(false);
        }
	}
    
    
    
	// modify tab formatting for SDK versions < 11	
	private void modifyTabFormatting(boolean colorFormattingOnly) {
		
		if ( Build.VERSION.SDK_INT < 11 ) {
			
			if (mDetailsTabHost != null) {
				
				if (mDetailsTabHost.getTabWidget() != null) {
				
					final int tabCount = mDetailsTabHost.getTabWidget().getTabCount();
					for (int i = 0; i < tabCount; i++) {
						
						// apply to tab background	
						View view = (View) mDetailsTabHost.getTabWidget().getChildTabViewAt(i);
						// getChildTabViewAt can return null, so a missing tab view is skipped.
						if (view != null) {
							
							view.setBackgroundColor(m_backgroundColor);
							
							if ( !colorFormattingOnly ) {
								// apply to tab height
								ViewGroup.LayoutParams params = view.getLayoutParams();
								// Scales the existing height in place; for example 72 becomes
								// (int) 47.52 = 47. The params object is changed directly, not set
								// again.
								params.height = (int) (params.height * 0.66);
							}
		
							
							// apply to tab title text
							View txtv = view.findViewById(android.R.id.title);
							if (txtv instanceof TextView) {
								
								if ( !colorFormattingOnly ) {
									TextView titleView = (TextView) txtv;
									titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
									titleView.setSingleLine(false);
								}
								
								// Text color is derived from the background by m_utilities so
								// titles stay readable on the themed color.
								final int titleTextColor = m_utilities.getOptimalTextColor(m_backgroundColor);	
								
								((TextView) txtv).setTextColor(titleTextColor);
								
								if ( !colorFormattingOnly ) {
									// Title fills the tab's height so the centered gravity set
									// above has room to take effect.
									txtv.getLayoutParams().height = ViewGroup.LayoutParams.FILL_PARENT;
									txtv.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
								}
		
							}
						}
					}
				}
			}
		}
	}
	
	
	
	/**
	 * On the song or album tab, fetches all of the genre's songs in the song sort order and plays
	 * them from index 0; both tabs run the same code, so the album tab also plays songs rather
	 * than albums and ignores the album sort order.
	 */
	View.OnClickListener PlayAllClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			try {
		    
				Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " PlayAllClickListener", "PlayAllClickListener onClick");
				
				// Every toolbar listener first checks mService; when it is null an alert is shown
				// and no list is fetched.
				if (mService != null) {
					
					if (mDetailsTabHost.getCurrentTab() == 0) {
						SongInfo[] songIds = MusicUtils.getGenreSongsById(RemixActivity.m_currentContext, ((GenredetailsRBFActivity)m_currentContext).genreId, m_genresongsSortOrder);
						MusicUtils.playAllClearIds(RemixActivity.m_currentContext, songIds, 0, -1, false, false, null);
					} else if (mDetailsTabHost.getCurrentTab() == 1) {
						SongInfo[] songIds = MusicUtils.getGenreSongsById(RemixActivity.m_currentContext, ((GenredetailsRBFActivity)m_currentContext).genreId, m_genresongsSortOrder);
						MusicUtils.playAllClearIds(RemixActivity.m_currentContext, songIds, 0, -1, false, false, null);
					} else {
						Toast.makeText(RemixActivity.m_currentContext, R.string.function_is_not_supported_in_this_view, Toast.LENGTH_SHORT).show();
					}
					
				} else {
					// can't communicate with the media playback service
					new AlertDialog.Builder(m_currentContext)
					.setTitle(2131165820)
					.setMessage(2131165817)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {}
					}).setCancelable(false).show();
				}
				
			} catch (Exception e) {
				Log.e("com.velbelor.mprtrial:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " PlayAllClickListener onClick", e.getMessage(), e);
			}
		}
	};
	
	
	
	/**
	 * Same as play-all but the query is ordered by "RANDOM()", so the shuffle comes from the row
	 * order of the query and playback starts at index 0.
	 */
	View.OnClickListener ShuffleAllClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			try {

				Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ShuffleAllClickListener", "ShuffleAllClickListener onClick");
				
				if (mService != null) {
					
					if (mDetailsTabHost.getCurrentTab() == 0) {
						SongInfo[] songIds = MusicUtils.getGenreSongsById(RemixActivity.m_currentContext, ((GenredetailsRBFActivity)m_currentContext).genreId, "RANDOM()");
						MusicUtils.playAllClearIds(RemixActivity.m_currentContext, songIds, 0, -1, false, false, null);
					} else if (mDetailsTabHost.getCurrentTab() == 1) {
						SongInfo[] songIds = MusicUtils.getGenreSongsById(RemixActivity.m_currentContext, ((GenredetailsRBFActivity)m_currentContext).genreId, "RANDOM()");
						MusicUtils.playAllClearIds(RemixActivity.m_currentContext, songIds, 0, -1, false, false, null);
					} else {
						Toast.makeText(RemixActivity.m_currentContext, R.string.function_is_not_supported_in_this_view, Toast.LENGTH_SHORT).show();
					}
					
				} else {
					// can't communicate with the media playback service
					new AlertDialog.Builder(m_currentContext)
					.setTitle(2131165820)
					.setMessage(2131165817)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {}
					}).setCancelable(false).show();
				}
				
			} catch (Exception e) {
				Log.e("com.velbelor.mprtrial:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " ShuffleAllClickListener onClick", e.getMessage(), e);
			}
		}
	};
	
	
	
	/**
	 * For the song or album tab, passes option code 16 with the genre name and id to
	 * optionSelector; the wiki tab gets a toast instead.
	 */
	View.OnClickListener QueueAllClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			try {
		    	
				Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " QueueAllClickListener", "QueueAllClickListener onClick");
				
				if (mService != null) {
					
					if (mDetailsTabHost.getCurrentTab() == 0 || mDetailsTabHost.getCurrentTab() == 1) {
						((RemixFragmentActivity)m_currentContext).optionSelector(16, -1, null,
								null, null, -1, -1, ((GenredetailsRBFActivity)m_currentContext).genreName,
								((GenredetailsRBFActivity)m_currentContext).genreId, null, -1, -1);
					} else {
						Toast.makeText(RemixActivity.m_currentContext, 2131165813, Toast.LENGTH_SHORT).show();
					}
					
				} else {
					// can't communicate with the media playback service
					new AlertDialog.Builder(m_currentContext)
					.setTitle(2131165820)
					.setMessage(2131165817)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {}
					}).setCancelable(false).show();
				}
				
			} catch (Exception e) {
				Log.e("com.velbelor.mprtrial:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " QueueAllClickListener onClick", e.getMessage(), e);
			}
		}
	};
	
	
	
	/**
	 * Opens the sort dialog of the current list tab; the chosen option comes back through
	 * genresongSortOrderSelector or genrealbumSortOrderSelector.
	 */
	View.OnClickListener SortOrderClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			try {

				Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " SortOrderClickListener", "SortOrderClickListener onClick");
				
				if (mService != null) {
					
					if (mDetailsTabHost.getCurrentTab() == 0) {
						showGenresongSortOptionsDialog();
					} else if (mDetailsTabHost.getCurrentTab() == 1) {
						showGenrealbumSortOptionsDialog();
					} else {
						Toast.makeText(RemixActivity.m_currentContext, R.string.function_is_not_supported_in_this_view, Toast.LENGTH_SHORT).show();
					}
					
				} else {
					// can't communicate with the media playback service
					new AlertDialog.Builder(m_currentContext)
					.setTitle(2131165820)
					.setMessage(2131165817)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {}
					}).setCancelable(false).show();
				}
				
			} catch (Exception e) {
				Log.e("com.velbelor.mprtrial:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " SortOrderClickListener onClick", e.getMessage(), e);
			}
		}
	};
	
	
	
	/**
	 * Opens the list/grid choice dialog of the current list tab; the choice comes back through the
	 * matching ...DisplayViewSelector.
	 */
	View.OnClickListener DisplayViewClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			try {
		    	
				Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " genresongDisplayViewClickListener", "DisplayViewClickListener onClick");
				
				if (mService != null) {
					
					if (mDetailsTabHost.getCurrentTab() == 0) {
						showGenresongDisplayOptionsDialog();
					} else if (mDetailsTabHost.getCurrentTab() == 1) {
						showGenrealbumDisplayOptionsDialog();
					} else {
						Toast.makeText(RemixActivity.m_currentContext, R.string.function_is_not_supported_in_this_view, Toast.LENGTH_SHORT).show();
					}
					
				} else {
					// can't communicate with the media playback service
					new AlertDialog.Builder(m_currentContext)
					.setTitle(2131165820)
					.setMessage(2131165817)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {}
					}).setCancelable(false).show();
				}
				
			} catch (Exception e) {
				Log.e("com.velbelor.mprtrial:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " genresongDisplayViewClickListener onClick", e.getMessage(), e);
			}
		}
	};
	
	
	
	/**
	 * Public and not attached within this class. When a playlist multi-add is active, a tap adds
	 * just that song to the playlist; otherwise the whole genre is played starting at the tapped
	 * position.
	 */
	public AdapterView.OnItemClickListener GenresongItemClickListener = new AdapterView.OnItemClickListener() {
		
	    @Override
	    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	    	
	    	// With the main menu open, a tap only closes the menu and selects nothing.
	    	if ( m_sdMainMenu.isOpened() ) {
	    		m_sdMainMenu.animateClose();
	    		return;
	    	}
	    	
	    	// Empty means success; every failure path sets a message, and a non-empty value
	    	// triggers the alert at the end.
	    	String errDetails = "";
        	try {
        		
        		Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " GenresongItemClickListener", "genresongs list item click detected, position = " + position);
        		
        		// before checking genresongsAdapter and send appropriate error msg if needed
        		// check playlistMultiAddId
        		// if != -1, handle item click as a playlist multiple item add
        		
        		if ( ((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId() != -1 ) {
        			if (m_genresongsAdapter != null) {
	        			if (m_genresongsAdapter.getCount() > 0) {
	        				SongInfo[] songIds = new SongInfo[1];
			        		songIds[0] = new SongInfo();
			        		// Moves the adapter's cursor to the tapped row and reads its _ID
			        		// column as the song id to add.
			        		m_genresongsAdapter.getCursor().moveToPosition(position);
			        		songIds[0].songId = m_genresongsAdapter.getCursor().getLong(m_genresongsAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
	        				MusicUtils.addToPlaylist(m_currentContext, songIds, ((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId());
	        				// going to optimistically just display the "add to playlist action" buttons and
	        				// worry about any error in the add-to-playlist methods
	        				displayPlaylistMultiAddInfo(true);
	        			} else {
	            			errDetails = getResources().getString(2131165682);
	            		}
        			} else {
        				errDetails = getResources().getString(2131165864);
        			}
        		} else {
        			// position indexes into the array fetched here, so the visible list must use
        			// the same m_genresongsSortOrder for the tapped song to be the one played;
        			// tapping row 3 starts at the fourth song of this array.
        			SongInfo[] songIds = MusicUtils.getGenreSongsById(RemixActivity.m_currentContext, ((GenredetailsRBFActivity)m_currentContext).genreId, m_genresongsSortOrder);
	        		MusicUtils.playAllClearIds(RemixActivity.m_currentContext, songIds, position, -1, false, false, null);
        		}
        	}
        	catch (Exception e) {
        		// The exception message becomes the alert text, so the user sees the failure as
        		// well as the log.
        		Log.e("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onCreate (GenresongItemClickListener onClick)", e.getMessage(), e);
        		errDetails = e.getMessage();
        	}
        	if ( errDetails != "" ) {
        		new AlertDialog.Builder(m_currentContext)
				.setTitle(2131165859)
				.setMessage("Error Details: " + errDetails)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {}
				}).setCancelable(false).show();
        	}
	    }
	};
	
	
	
	/**
	 * Public and not attached within this class. In multi-add mode a tap adds every track of the
	 * tapped album to the playlist; otherwise it opens that album's song screen.
	 */
	public AdapterView.OnItemClickListener GenrealbumItemClickListener = new AdapterView.OnItemClickListener() {
		
	    @Override
	    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	    	
	    	if ( m_sdMainMenu.isOpened() ) {
	    		m_sdMainMenu.animateClose();
	    		return;
	    	}
	    	
	    	String errDetails = "";
        	try {
        		Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " GenrealbumItemClickListener", "genrealbums list item click detected, position = " + position);
        		
        		// A missing cursor and an empty cursor each produce their own message instead of a
        		// crash.
        		if (m_genrealbumsAdapter.getCursor() != null) {
	        		if (m_genrealbumsAdapter.getCursor().getCount() > 0) {
	        			m_genrealbumsAdapter.getCursor().moveToPosition(position);
	        		
	        			// before firing off the albumsongs activity,
	        			// check playlistMultiAddId
	            		// if != -1, handle item click as a playlist multiple item add
	            		
	        			if ( ((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId() != -1 ) {
	        				// The album row's _ID column is used as the album id, and its songs
	        				// are fetched in track order.
	        				SongInfo[] songIds = MusicUtils.getAlbumSongsById(m_currentContext, m_genrealbumsAdapter.getCursor().getLong(m_genrealbumsAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Media._ID)), "track ASC");
		        			MusicUtils.addToPlaylist(m_currentContext, songIds, ((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId());
		        			// going to optimistically just display the "add to playlist action" buttons and
		    				// worry about any error in the add-to-playlist methods
		        			displayPlaylistMultiAddInfo(true);
	        			
	        			} else {
	        				// Passes the album id, album name and artist name from the cursor row
	        				// as extras to the album songs screen.
	        				Intent intent = new Intent(m_currentContext, AlbumsongsRBFActivity.class);
		        			intent.putExtra("albumId", m_genrealbumsAdapter.getCursor().getLong(m_genrealbumsAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));
		        			intent.putExtra("albumName", m_genrealbumsAdapter.getCursor().getString(m_genrealbumsAdapter.getCursor().getColumnIndexOrThrow(AudioColumns.ALBUM)));
		        			intent.putExtra("artistName", m_genrealbumsAdapter.getCursor().getString(m_genrealbumsAdapter.getCursor().getColumnIndexOrThrow(AudioColumns.ARTIST)));
		        			startActivity(intent);
	        			}
	        		} else {
	        			errDetails = getResources().getString(2131165669);
	        		}
        		} else {
        			errDetails = getResources().getString(2131165271);
        		}
        	}
        	catch (Exception e) {
        		Log.e("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onCreate (GenrealbumItemClickListener onClick)", e.getMessage(), e);
        		errDetails = e.getMessage();
        	}
        	if ( errDetails != "" ) {
        		new AlertDialog.Builder(m_currentContext)
				.setTitle(2131165859)
				.setMessage("Error Details: " + errDetails)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {}
				}).setCancelable(false).show();
        	}
	    }
	};
	
	

	/**
	 * A new dialog fragment is created on each call and given this activity through newInstance;
	 * mService is checked again because this method does not rely on the caller's check.
	 */
	private void showGenresongSortOptionsDialog() {
	    try {
    		// display selector dialog only when the media service is available
    		if (mService != null) {
        		FragmentManager fm = getSupportFragmentManager();
        		m_genresongSortOptionsDialog = new GenresongSortOptionsDialogFragment();
        		m_genresongSortOptionsDialog.newInstance(this);
        		// Both sort dialogs share this tag, and both display dialogs share
        		// "dialogfragment_displayoptions".
        		m_genresongSortOptionsDialog.show(fm, "dialogfragment_sortoptions");
        	} else {
    			// can't communicate with the media playback service
    			new AlertDialog.Builder(m_currentContext)
    			.setTitle(2131165820)
    			.setMessage(2131165817)
    			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {}
    			}).setCancelable(false).show();
    		}
		}
	    
		catch (Exception e) {
			Log.e("com.velbelor.mprtrial:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " showGenresongSortOptionsDialog", e.getMessage(), e);
		}
		
	}// end showGenresongSortOptionsDialog method
	
	

	/**
	 * Album version of showGenresongSortOptionsDialog, with the same service check and tag.
	 */
	private void showGenrealbumSortOptionsDialog() {
	    try {
    		// display selector dialog only when the media service is available
    		if (mService != null) {
        		FragmentManager fm = getSupportFragmentManager();
        		m_genrealbumSortOptionsDialog = new GenrealbumSortOptionsDialogFragment();
        		m_genrealbumSortOptionsDialog.newInstance(this);
        		m_genrealbumSortOptionsDialog.show(fm, "dialogfragment_sortoptions");
        	} else {
    			// can't communicate with the media playback service
    			new AlertDialog.Builder(m_currentContext)
    			.setTitle(2131165820)
    			.setMessage(2131165817)
    			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {}
    			}).setCancelable(false).show();
    		}
		}
	    
		catch (Exception e) {
			Log.e("com.velbelor.mprtrial:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " showGenrealbumSortOptionsDialog", e.getMessage(), e);
		}
		
	}// end showGenrealbumSortOptionsDialog method
	

	
	/**
	 * Shows the song list/grid dialog under the same service check as the sort dialogs.
	 */
	private void showGenresongDisplayOptionsDialog() {
	    try {
	    	// display selector dialog only when the media service is available
			if (mService != null) {
	    		FragmentManager fm = getSupportFragmentManager();
	    		m_genresongDisplayOptionsDialog = new GenresongDisplayOptionsDialogFragment();
	    		m_genresongDisplayOptionsDialog.newInstance(this);
	    		m_genresongDisplayOptionsDialog.show(fm, "dialogfragment_displayoptions");
	    	} else {
				// can't communicate with the media playback service
				new AlertDialog.Builder(m_currentContext)
				.setTitle(2131165820)
				.setMessage(2131165817)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {}
				}).setCancelable(false).show();
			}
	    }
	    
		catch (Exception e) {
			Log.e("com.velbelor.mprtrial:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " showGenresongDisplayOptionsDialog", e.getMessage(), e);
		}
		
	}// end showGenresongDisplayOptionsDialog method
	
	

	/**
	 * Album version of showGenresongDisplayOptionsDialog.
	 */
	private void showGenrealbumDisplayOptionsDialog() {
	    try {
	    	// display selector dialog only when the media service is available
			if (mService != null) {
	    		FragmentManager fm = getSupportFragmentManager();
	    		m_genrealbumDisplayOptionsDialog = new GenrealbumDisplayOptionsDialogFragment();
	    		m_genrealbumDisplayOptionsDialog.newInstance(this);
	    		m_genrealbumDisplayOptionsDialog.show(fm, "dialogfragment_displayoptions");
	    	} else {
				// can't communicate with the media playback service
				new AlertDialog.Builder(m_currentContext)
				.setTitle(2131165820)
				.setMessage(2131165817)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {}
				}).setCancelable(false).show();
			}
	    }
	    
		catch (Exception e) {
			Log.e("com.velbelor.mprtrial:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " showGenrealbumDisplayOptionsDialog", e.getMessage(), e);
		}
		
	}// end showGenrealbumDisplayOptionsDialog method
	
	

	/**
	 * Maps option index 0 to 3 to a song ORDER BY clause and icon; for example which = 2 gives
	 * "year DESC, title_key ASC", newest year first and ties by title. An index outside 0 to 3 is
	 * still stored but leaves the clause and icon unchanged. With reloadList false only the fields
	 * and icon change.
	 */
	public void genresongSortOrderSelector(int which, boolean reloadList) {
		
    	m_genresongSortOrderId = which; // which is just the index of the selected sortorder option (ie. 0 through 3)
		
    	ImageView imgSortOrder = (ImageView) findViewById(R.id.imgSortOrder);
    	
    	switch (which) {
			case 0:
				m_genresongsSortOrder = "title_key ASC";
				imgSortOrder.setImageResource(R.drawable.sort_order_ascending);
	        break;
			case 1:
				m_genresongsSortOrder = "title_key DESC";
				imgSortOrder.setImageResource(R.drawable.sort_order_descending);
	        break;
			case 2:
				m_genresongsSortOrder = "year DESC, title_key ASC";
				imgSortOrder.setImageResource(R.drawable.sort_order_release_desc);
	        break;
			case 3:
				m_genresongsSortOrder = "year ASC, title_key ASC";
				imgSortOrder.setImageResource(R.drawable.sort_order_release_asc);
	        break;
		}
    	
    	// FORCE RELOAD
    	if ( reloadList ) {
    		LoaderManager loaderManager = m_genresongListFragment.getLoaderManager();
			loaderManager.restartLoader(13, null, m_genresongListFragment);
			SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
        	editor.putInt("defaultGenresongsSortOrder", which);
        	editor.apply();
        	Utilities.requestBackup(m_currentContext);
    	}
    	
	}// end genresongSortOrderSelector method
	
	
	
	/**
	 * Album counterpart of genresongSortOrderSelector, ordering by "minyear" for the release
	 * options; for example which = 3 gives "minyear ASC, album_key ASC".
	 */
	public void genrealbumSortOrderSelector(int which, boolean reloadList) {
		
    	m_genrealbumSortOrderId = which; // which is just the index of the selected sortorder option (ie. 0 through 3)
		
    	ImageView imgSortOrder = (ImageView) findViewById(R.id.imgSortOrder);
    	
    	switch (which) {
			case 0:
				m_genrealbumsSortOrder = "album_key ASC";
				imgSortOrder.setImageResource(R.drawable.sort_order_ascending);
	        break;
			case 1:
				m_genrealbumsSortOrder = "album_key DESC";
				imgSortOrder.setImageResource(R.drawable.sort_order_descending);
	        break;
			case 2:
				m_genrealbumsSortOrder = "minyear DESC, album_key ASC";
				imgSortOrder.setImageResource(R.drawable.sort_order_release_desc);
	        break;
			case 3:
				m_genrealbumsSortOrder = "minyear ASC, album_key ASC";
				imgSortOrder.setImageResource(R.drawable.sort_order_release_asc);
	        break;
		}
    	
    	// FORCE RELOAD
    	if ( reloadList ) {
    		LoaderManager loaderManager = m_genrealbumListFragment.getLoaderManager();
			loaderManager.restartLoader(17, null, m_genrealbumListFragment);
			SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
        	editor.putInt("defaultGenrealbumsSortOrder", which);
        	editor.apply();
        	Utilities.requestBackup(m_currentContext);
    	}
    	
	}// end genrealbumSortOrderSelector method
	
	
	
	/**
	 * Switches the song tab between list (0) and grid (1) and returns the item layout id chosen
	 * for the adapter. It returns 0 when which is neither 0 nor 1, or when an exception is thrown
	 * before the id is set.
	 */
	public int genresongDisplayViewSelector(int which, boolean reloadList) {
		
		int newGenresongsAdapterResourceId = 0;
		
		try {
			
			ImageView imgDisplayView = (ImageView) findViewById(R.id.imgDisplayView);
			
			// The scroll state of whichever view is visible now is saved before the switch and
			// restored into whichever view is visible after it.
			Parcelable listState = null;
	    	GridView gv = (GridView) findViewById(R.id.gvGenresongDisplayView);
	    	// preserve listview and gridview item states
			if (findViewById(R.id.lvGenresongDisplayView).getVisibility() == View.VISIBLE) {
				listState = m_genresongListFragment.getListView().onSaveInstanceState();
			} else if (gv.getVisibility() == View.VISIBLE) {
				listState = gv.onSaveInstanceState();
			}
			// </preserve listview and gridview item states>
			
            switch (which) {
				case 0:
					// INVISIBLE rather than GONE keeps the hidden view's layout space.
					gv.setVisibility(View.INVISIBLE);
		            findViewById(R.id.lvGenresongDisplayView).setVisibility(View.VISIBLE);
		            imgDisplayView.setImageResource(R.drawable.display_list);
					newGenresongsAdapterResourceId = 2130903169;
			        break;
				case 1:
					
					Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " genresongDisplayViewSelector", "screen width = " + m_utilities.getScreenWidth() + ", padding right = " + gv.getPaddingRight());
					// Grid column width in pixels, chosen from screen width and the grid's right
					// padding: width 600 with padding 0 gives 154, while padding above 0 keeps the
					// current width; width 500 gives 114 with padding and 144 without; width 320
					// gives 114.
					if ( m_utilities.getScreenWidth() >= 540 ) {
						if ( gv.getPaddingRight() <= 0 ) {
							gv.setColumnWidth(154);
						}
					} else if ( m_utilities.getScreenWidth() >= 480 ) {
						if ( gv.getPaddingRight() > 0 ) {
							gv.setColumnWidth(114);
						} else {
							gv.setColumnWidth(144);
						}
					} else {
						gv.setColumnWidth(114);
					}

					findViewById(R.id.lvGenresongDisplayView).setVisibility(View.INVISIBLE);
					gv.setVisibility(View.VISIBLE);
		            imgDisplayView.setImageResource(R.drawable.display_grid);
					newGenresongsAdapterResourceId = 2130903127;
			        break;
			}
        
            // FORCE RELOAD
            if ( reloadList ) {
            	m_genresongsAdapter.setViewResource(newGenresongsAdapterResourceId);
	            m_genresongsAdapter.setResource(newGenresongsAdapterResourceId);
	        	m_genresongsAdapter.notifyDataSetChanged();
            	gv.setAdapter(m_genresongsAdapter);
	            m_genresongListFragment.getListView().setAdapter(m_genresongsAdapter);
	            gv.setAdapter(m_genresongsAdapter);
	            LoaderManager loaderManager = m_genresongListFragment.getLoaderManager();
				loaderManager.restartLoader(13, null, m_genresongListFragment);
				SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
	        	editor.putInt("defaultGenresongsDisplayView", which);
	        	editor.apply();
	        	Utilities.requestBackup(m_currentContext);
            }
            
        	// restore listview and gridview item states
            if (listState != null) {
            	try{	
            		if (findViewById(R.id.lvGenresongDisplayView).getVisibility() == View.VISIBLE) {
            			m_genresongListFragment.getListView().onRestoreInstanceState(listState);
            		} else if (gv.getVisibility() == View.VISIBLE) {
            			gv.onRestoreInstanceState(listState);
            		}
            	}
            	catch (ClassCastException e) {
            		if (m_WARNING) Log.w("com.velbelor.mprtrial:" + "WARNING in " + m_currentContext.getClass().getSimpleName() + " genresongDisplayViewSelector", "ClassCastException ERROR while restoring instance state");
            	}
            	catch (Exception e) {
            		Log.e("com.velbelor.mprtrial:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " genresongDisplayViewSelector", "ERROR while restoring instance state - " + e.getMessage(), e);
            	}
            }
            // </restore listview and gridview item states>
		}
		
		catch (Exception e) {
			Log.e("com.velbelor.mprtrial:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " genresongDisplayViewSelector", e.getMessage(), e);
		}
		
		return newGenresongsAdapterResourceId;
		
	}// end genresongDisplayViewSelector method
	
	
	
	/**
	 * Album tab version of genresongDisplayViewSelector, with the same column width rules, album
	 * views, album loader 17 and the "defaultGenrealbumsDisplayView" key.
	 */
	public int genrealbumDisplayViewSelector(int which, boolean reloadList) {
		
		int newGenrealbumsAdapterResourceId = 0;
		
		try {
			
			ImageView imgDisplayView = (ImageView) findViewById(R.id.imgDisplayView);

			Parcelable listState = null;
	    	GridView gv = (GridView) findViewById(R.id.gvGenrealbumDisplayView);
	    	// preserve listview and gridview item states
			if (findViewById(R.id.lvGenrealbumDisplayView).getVisibility() == View.VISIBLE) {
				listState = m_genrealbumListFragment.getListView().onSaveInstanceState();
			} else if (gv.getVisibility() == View.VISIBLE) {
				listState = gv.onSaveInstanceState();
			}
			// </preserve listview and gridview item states>

            switch (which) {
            	case 0:
					gv.setVisibility(View.INVISIBLE);
		            findViewById(R.id.lvGenrealbumDisplayView).setVisibility(View.VISIBLE);
		            imgDisplayView.setImageResource(R.drawable.display_list);
					newGenrealbumsAdapterResourceId = 2130903167;
			        break;
				case 1:
					
					Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " genrealbumDisplayViewSelector", "screen width = " + m_utilities.getScreenWidth() + ", padding right = " + gv.getPaddingRight());
					if ( m_utilities.getScreenWidth() >= 540 ) {
						if ( gv.getPaddingRight() <= 0 ) {
							gv.setColumnWidth(154);
						}
					} else if ( m_utilities.getScreenWidth() >= 480 ) {
						if ( gv.getPaddingRight() > 0 ) {
							gv.setColumnWidth(114);
						} else {
							gv.setColumnWidth(144);
						}
					} else {
						gv.setColumnWidth(114);
					}

					findViewById(R.id.lvGenrealbumDisplayView).setVisibility(View.INVISIBLE);
					gv.setVisibility(View.VISIBLE);
		            imgDisplayView.setImageResource(R.drawable.display_grid);
					newGenrealbumsAdapterResourceId = 2130903125;
			        break;
			}
        
            // FORCE RELOAD
            if ( reloadList ) {
            	m_genrealbumsAdapter.setViewResource(newGenrealbumsAdapterResourceId);
	            m_genrealbumsAdapter.setResource(newGenrealbumsAdapterResourceId);
	        	m_genrealbumsAdapter.notifyDataSetChanged();
            	gv.setAdapter(m_genrealbumsAdapter);
	            m_genrealbumListFragment.getListView().setAdapter(m_genrealbumsAdapter);
	            gv.setAdapter(m_genrealbumsAdapter);
	            LoaderManager loaderManager = m_genrealbumListFragment.getLoaderManager();
				loaderManager.restartLoader(17, null, m_genrealbumListFragment);
				SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
	        	editor.putInt("defaultGenrealbumsDisplayView", which);
	        	editor.apply();
	        	Utilities.requestBackup(m_currentContext);
            }
            
        	// restore listview and gridview item states
            if (listState != null) {
            	try{	
            		if (findViewById(R.id.lvGenrealbumDisplayView).getVisibility() == View.VISIBLE) {
            			m_genrealbumListFragment.getListView().onRestoreInstanceState(listState);
            		} else if (gv.getVisibility() == View.VISIBLE) {
            			gv.onRestoreInstanceState(listState);
            		}
            	}
            	catch (ClassCastException e) {
            		if (m_WARNING) Log.w("com.velbelor.mprtrial:" + "WARNING in " + m_currentContext.getClass().getSimpleName() + " genrealbumDisplayViewSelector", "ClassCastException ERROR while restoring instance state");
            	}
            	catch (Exception e) {
            		Log.e("com.velbelor.mprtrial:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " genrealbumDisplayViewSelector", "ERROR while restoring instance state - " + e.getMessage(), e);
            	}
            }
            // </restore listview and gridview item states>
		}
		
		catch (Exception e) {
			Log.e("com.velbelor.mprtrial:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " genrealbumDisplayViewSelector", e.getMessage(), e);
		}
		
		return newGenrealbumsAdapterResourceId;
		
	}// end genrealbumDisplayViewSelector method
	
	
	
	/**
	 * Refreshes whichever of the two adapters exists; either may still be null when this runs.
	 */
	@Override
	public void updateList() {
    	if (m_genresongsAdapter != null) m_genresongsAdapter.notifyDataSetChanged();
    					
    	if (m_genrealbumsAdapter != null) m_genrealbumsAdapter.notifyDataSetChanged();
	}



	/**
	 * Intentionally empty: this screen does nothing extra when the playback service connects, and
	 * the toolbar listeners check mService on each click instead.
	 */
	@Override
	public void mediaServiceReady() {
		
	}
	
	
	
}// end GenredetailsRBFActivity class
