/*
 * Shows the results of a media search in five swipeable tabs: songs, albums, artists, genres and
 * composers. Each tab has a search list fragment and adapter, which are public fields on this
 * activity. Creation reads the trimmed "query" extra and a saved "noSearchResultsFound" flag, then
 * builds the TabHost and ViewPager pair through a TabsAdapter and keeps tab and page in step. The
 * title bar is looked up only once mediaServiceReady runs handleIntent, which also restores the
 * saved tab. A click in any list either adds the chosen items to the application's multi-add
 * playlist (when its id is not -1), or starts playback or opens a detail activity.
 */
package com.velbelor.mprtrial;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import org.apache.commons.lang3.text.WordUtils;

/**
 * Overrides completeActivityCreation, updateList and mediaServiceReady from the base browsing
 * activity; the five public item click listeners and adapters are fields that other code can
 * attach to the result lists.
 */
public class SearchresultsRBFActivity extends RemixBrowsingFragmentActivity
{
	/**
	 * Static log switches shared by every instance; each Log call in this class checks one of them
	 * first.
	 */
	private static boolean m_INFO  = true;
	private static boolean m_ERROR = true;
	
	/**
	 * Captured once in completeActivityCreation and read only there, for the "query" extra.
	 */
	private Intent m_intent;
	
	/**
	 * Stays null when the intent carries no "query" extra; otherwise holds the text with
	 * surrounding whitespace removed, and updateTitle capitalizes it for display.
	 */
	public String m_query = null;
	/**
	 * Read by updateTitle; nothing in this code sets it, so it stays false unless code outside
	 * these methods writes it.
	 */
	public boolean m_foundResults = false;
	
	/**
	 * Kept because the tab restore happens later, in handleIntent, not during creation.
	 */
	private Bundle m_savedInstanceState;
	/**
	 * Public slots for the five result fragments; this code never assigns or reads them.
	 */
	public SearchSongListFragment m_songListFragment;
	public SearchAlbumListFragment m_albumListFragment;
	public SearchArtistListFragment m_artistListFragment;
	public SearchGenreListFragment m_genreListFragment;
	public SearchComposerListFragment m_composerListFragment;
	/**
	 * updateTitle treats the search as empty only when all five of these are true and
	 * m_foundResults is still false; this code only reads them.
	 */
	public boolean m_songListLoaded = false;
	public boolean m_albumListLoaded = false;
	public boolean m_artistListLoaded = false;
	public boolean m_genreListLoaded = false;
	public boolean m_composerListLoaded = false;
	
	/**
	 * Boxed Boolean that is auto-unboxed in updateTitle and putBoolean. It is saved across
	 * recreation, and this code only ever sets it to true, so once set the "no results" title
	 * sticks.
	 */
	public Boolean m_noSearchResultsFound = false;
	
	/**
	 * Null until handleIntent finds R.id.TitleBar; before that, updateTitle only logs.
	 */
	public TextView m_tvTitle;
	public TextView m_tvNoSearchResults;
	
	public TabHost mResultsTabHost;
    private RemixFragmentActivity.TabsAdapter mResultsTabsAdapter;
    public ViewPager mResultsViewPager;
    
    /**
     * Each item click listener reads the cursor of its matching adapter here, so the adapter must
     * be assigned before the list can be clicked.
     */
    public SimpleSearchSongsAdapter m_searchSongsAdapter;
    public SimpleSearchAlbumsAdapter m_searchAlbumsAdapter;
    public SimpleSearchArtistsAdapter m_searchArtistsAdapter;
    public SimpleSearchGenresAdapter m_searchGenresAdapter;
    public SimpleSearchComposersAdapter m_searchComposersAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// These three integer ids are passed unchanged to completeActivityCreation, which hands
		// them to the base class.
		int activityContentLayoutId = 2130903093;
		int normalActivityThemeId = 2131427350;
        int wallpaperActivityThemeId = 2131427349;
		
		completeActivityCreation(savedInstanceState, activityContentLayoutId, normalActivityThemeId, wallpaperActivityThemeId);
	}
	
	@Override
	public void completeActivityCreation(Bundle savedInstanceState, int activityContentLayoutId, int normalActivityThemeId, int wallpaperActivityThemeId)
	{
		// The base class runs first so that the content view exists before findViewById is called
		// below. Any exception after that is logged and swallowed, so the activity stays open with
		// whatever part of the setup completed.
		super.completeActivityCreation(savedInstanceState, activityContentLayoutId, normalActivityThemeId, wallpaperActivityThemeId);
		
		try
		{
			m_savedInstanceState = savedInstanceState;
		
			m_intent = getIntent();
		
			// Get search text passed in with the intent (if any)...
		
			String query = m_intent.getStringExtra("query");
			// Without this check, a missing extra would throw on trim; m_query then simply remains
			// null.
			if (query != null)
			{
				m_query = query.trim();
			}
		
			// Only the flag is restored here; the selected tab is restored by handleIntent once
			// the tabs exist and the media service is ready.
			if (m_savedInstanceState != null)
			{
				m_noSearchResultsFound = m_savedInstanceState.getBoolean("noSearchResultsFound");
			}
		
			if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " completeActivityCreation", "m_query = " + m_query);
		
			m_tvNoSearchResults = (TextView) findViewById(R.id.TVNoSearchResults);
		
			mResultsTabHost = (TabHost) findViewById(R.id.MainTabHost);
		    // A TabHost found by id, rather than hosted by a TabActivity, needs setup() before any
		    // tab can be added.
		    mResultsTabHost.setup();

		    mResultsViewPager = (ViewPager) findViewById(R.id.MainTabPager);

		    mResultsTabsAdapter = new RemixFragmentActivity.TabsAdapter(this, mResultsTabHost, mResultsViewPager);

		    // Tabs are added in the order songs, albums, artists, genres, composers, giving
		    // indices 0 to 4. The tag strings double as title text, so a query of "abba" on the
		    // albums tab shows 'Abba' albums.
		    mResultsTabsAdapter.addTab(mResultsTabHost.newTabSpec("songs").setIndicator(null, getResources().getDrawable(2130837724)), SearchSongListFragment.class, null);
		    mResultsTabsAdapter.addTab(mResultsTabHost.newTabSpec("albums").setIndicator(null, getResources().getDrawable(2130837556)), SearchAlbumListFragment.class, null);
		    mResultsTabsAdapter.addTab(mResultsTabHost.newTabSpec("artists").setIndicator(null, getResources().getDrawable(2130837563)), SearchArtistListFragment.class, null);
		    mResultsTabsAdapter.addTab(mResultsTabHost.newTabSpec("genres").setIndicator(null, getResources().getDrawable(2130837624)), SearchGenreListFragment.class, null);
		    mResultsTabsAdapter.addTab(mResultsTabHost.newTabSpec("composers").setIndicator(null, getResources().getDrawable(2130837604)), SearchComposerListFragment.class, null);
		    
		    // Maps the tab index straight to the pager page index, which only works because the
		    // tabs and pages are added in the same order. It then refreshes the title so that it
		    // names the new tab.
		    mResultsTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
		    {
		      @Override
		      public void onTabChanged(String tabId)
		      {
		    	  if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " mResultsTabHost.onTabChanged", "tabId = " + tabId);
		    	  
		    	  int position = mResultsTabHost.getCurrentTab();

				  mResultsViewPager.setCurrentItem(position);

				  updateTitle();
		      }
		    });

		    // Gives each tab indicator 8 dp of padding on all sides, converted to pixels for the
		    // screen density by m_utilities.
		    for (int index = 0; index < mResultsTabHost.getTabWidget().getChildCount(); index++)
		    {
		    	int nPadding = m_utilities.convertDpToPixel(8.0f);
		    	mResultsTabHost.getTabWidget().getChildAt(index).setPadding(nPadding, nPadding, nPadding, nPadding);
		    }
		    
		    // Passing false applies full formatting rather than colors only; the method has an
		    // effect only below API 11.
		    modifyTabFormatting(false);
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " completeActivityCreation", e.getMessage(), e);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		try
		{
			// Stores the current tag ("songs", "albums" and so on) so that handleIntent can
			// reselect it by tag after recreation. If the tab host is null, the exception is
			// logged and neither value is saved.
			outState.putString("tab", mResultsTabHost.getCurrentTabTag());
			
			outState.putBoolean("noSearchResultsFound", m_noSearchResultsFound);
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onSaveInstanceState", e.getMessage(), e);
		}
	}
	
	/**
	 * Does nothing for this activity; the override only satisfies the base class.
	 */
	@Override
	public void updateList()
	{
	}
	
	/**
	 * Builds the title as the capitalized query in quotes followed by either a string resource (no
	 * results) or the current tab tag. For example, "the beatles" gives 'The Beatles' followed by
	 * that text. The method does nothing but log until handleIntent has set m_tvTitle.
	 */
	public void updateTitle()
	{
		try
		{
			if (m_tvTitle != null)
			{
				if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " updateTitle", "m_tvTitle is not NULL - m_foundResults = " + m_foundResults);
				
				// The saved flag alone is enough. Otherwise all five lists must report loaded with
				// m_foundResults still false; if even one list is still loading, the tab tag is
				// shown instead.
				if ((m_noSearchResultsFound) || (!m_foundResults && m_songListLoaded && m_albumListLoaded && m_artistListLoaded && m_genreListLoaded && m_composerListLoaded))
				{
					// Latching the flag keeps later calls, such as those on tab changes, on the
					// no-results text, and onSaveInstanceState carries it across recreation.
					m_noSearchResultsFound = true;
					m_tvTitle.setText("'" + WordUtils.capitalizeFully(m_query) + "' " + getResources().getString(2131165808));
				}
				else
				{	
					m_tvTitle.setText("'" + WordUtils.capitalizeFully(m_query) + "' " + mResultsTabHost.getCurrentTabTag());
				}
			}
			else
			{
				if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " updateTitle", "m_tvTitle is NULL");
			}
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " updateTitle", e.getMessage(), e);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void modifyTabFormatting(boolean colorFormattingOnly)
    {
    	// Skipped entirely on API 11 and above, and when the tab host or its widget is missing.
    	if (Build.VERSION.SDK_INT < 11 && mResultsTabHost != null && mResultsTabHost.getTabWidget() != null)
    	{
    		int tabCount = mResultsTabHost.getTabWidget().getTabCount();

    		for (int lcv = 0; lcv < tabCount; lcv++)
    		{
    			View v = mResultsTabHost.getTabWidget().getChildTabViewAt(lcv);

    			if (v != null)
    			{    			
    				// Each tab view takes m_backgroundColor, the background color held by the base
    				// class.
    				v.setBackgroundColor(m_backgroundColor);
    			
    				if (!colorFormattingOnly)
    				{
    					// Scales the pixel height to 66 percent with truncation, so 60 becomes 39.
    					// A second call with false would shrink the tab again, and this class
    					// calls the method only once.
    					v.getLayoutParams().height = (int) (v.getLayoutParams().height * 0.66);  // reduce height of tab background...
    				}
    			
    				View tv = v.findViewById(android.R.id.title);
    			
    				if (tv instanceof TextView)
    				{
    					if (!colorFormattingOnly)
    					{
    						((TextView) tv).setGravity(Gravity.CENTER);
    						((TextView) tv).setSingleLine(false);
    					}
    				
    					((TextView) tv).setTextColor(m_utilities.getOptimalTextColor(m_backgroundColor));

    					if (!colorFormattingOnly)
    					{
    						// The title fills the tab's height and wraps its width, which together
    						// with CENTER gravity and multi-line text keeps the label centered in
    						// the shortened tab.
    						tv.getLayoutParams().height = ViewGroup.LayoutParams.FILL_PARENT;
    						tv.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
    					}
    				}
    			}
    		}
    	}
    }
	
	private void handleIntent()
	{
		try
		{
			if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " handleIntent", "handleIntent");
			
			// The title view is looked up here rather than at creation, so the title only appears
			// once the media service is ready.
			m_tvTitle = (TextView) findViewById(R.id.TitleBar);
			updateTitle();
			
			if (m_savedInstanceState != null)
			{
				// A saved tag selects the tab by name. When this changes the current tab, the
				// TabHost calls onTabChanged, which moves the pager and refreshes the title again.
				// A null tag or a tag matching the current tab leaves things as they are.
				mResultsTabHost.setCurrentTabByTag(m_savedInstanceState.getString("tab"));
			}
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + "SearchresultsRBFActivity" + " handleIntent", e.getMessage(), e);
			// The dialog cannot be cancelled, and its only button just dismisses it.
			new AlertDialog.Builder(m_currentContext).setTitle(2131165809).setMessage(e.getMessage()).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
				}

			}).setCancelable(false).show();
		}
	}
	
	@Override
	public void mediaServiceReady()
	{
		// Acts as the deferred second half of setup: the title and tab restore wait for this call.
		if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " mediaServiceReady", "mediaServiceReady");
		
		handleIntent();
	}
	
	/**
	 * While the main menu is open, a click only closes it. Otherwise the clicked row becomes a
	 * one-element SongInfo array that is either added to the multi-add playlist or played.
	 */
	public AdapterView.OnItemClickListener SongItemClickListener = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			if (m_sdMainMenu.isOpened())
			{
				m_sdMainMenu.animateClose();
			}
			else
			{
				String errDetails = "";
			
				try
				{
					if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " SongItemClickListener", "songs list item click detected, position = " + position);

					// A null cursor and an empty cursor each set a different string resource as
					// the error text. Any exception sets its own message instead, and a dialog
					// follows whenever errDetails has been changed from the empty string.
					if (m_searchSongsAdapter.getCursor() != null)
					{
						if (m_searchSongsAdapter.getCursor().getCount() > 0)
						{
							// Uses the list position as the cursor row, which relies on the list
							// showing cursor rows one to one.
							m_searchSongsAdapter.getCursor().moveToPosition(position);
							SongInfo selectedSongsInfoArray[] = new SongInfo[1];
						
							selectedSongsInfoArray[0] = new SongInfo();
							// The fields are read from the row at the clicked position.
							// "album_id" and "artist_id" are read by
							// literal column name, so the adapter's query must include them or
							// getColumnIndexOrThrow throws.
							selectedSongsInfoArray[0].songId = m_searchSongsAdapter.getCursor().getLong(m_searchSongsAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
							selectedSongsInfoArray[0].albumId = m_searchSongsAdapter.getCursor().getLong(m_searchSongsAdapter.getCursor().getColumnIndexOrThrow("album_id"));
							selectedSongsInfoArray[0].artistId = m_searchSongsAdapter.getCursor().getLong(m_searchSongsAdapter.getCursor().getColumnIndexOrThrow("artist_id"));
							selectedSongsInfoArray[0].songName = m_searchSongsAdapter.getCursor().getString(m_searchSongsAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
							selectedSongsInfoArray[0].albumName = m_searchSongsAdapter.getCursor().getString(m_searchSongsAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
							selectedSongsInfoArray[0].artistName = m_searchSongsAdapter.getCursor().getString(m_searchSongsAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));

							// An id of -1 from the application means no multi-add playlist is
							// active, so the song is played instead.
							if (((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId() != -1)
				    		{
				        		MusicUtils.addToPlaylist(m_currentContext, selectedSongsInfoArray, ((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId());
						    
				        		// Called only after the song has been added, to show the multi-add
				        		// status.
				        		displayPlaylistMultiAddInfo(true);
				        	}
				        	else
				        	{
				        		MusicUtils.playAllClearIds(m_currentContext, selectedSongsInfoArray, 0, -1, false, true, null);
				        	}
						}
						else
						{
							errDetails = getResources().getString(2131165682);
						}
					}
					else
					{
						errDetails = getResources().getString(2131165864);
					}
				
				}
				catch (Exception e)
				{
					if (m_ERROR) Log.e("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onCreate (SongItemClickListener onClick)", e.getMessage(), e);
					errDetails = e.getMessage();
				}
			
				if (errDetails != "")
				{
					// Shown once per failed click, with the stored detail text after the "Error
					// Details: " prefix.
					new AlertDialog.Builder(m_currentContext).setTitle(2131165859)
					.setMessage("Error Details: " + errDetails)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
						}
					}).setCancelable(false).show();
				}
			}
		}
	};

    /**
     * Works like the song listener, except that a multi-add adds all of the album's songs. Without
     * a multi-add it opens AlbumsongsRBFActivity for the clicked album.
     */
    public AdapterView.OnItemClickListener AlbumItemClickListener = new AdapterView.OnItemClickListener()
    {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			if (m_sdMainMenu.isOpened())
			{
				m_sdMainMenu.animateClose();
			}
			else
			{				
				String errDetails = "";
			
				try
				{
					if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " AlbumItemClickListener", "albums list item click detected, position = " + position);

					if (m_searchAlbumsAdapter.getCursor() != null)
					{
						if (m_searchAlbumsAdapter.getCursor().getCount() > 0)
						{
							m_searchAlbumsAdapter.getCursor().moveToPosition(position);
							if (((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId() != -1)
							{
								// The album's songs are fetched by album _ID, sorted by track
								// number in ascending order, before being added to the playlist.
								SongInfo selectedSongsInfoArray[] = MusicUtils.getAlbumSongsById(m_currentContext, m_searchAlbumsAdapter.getCursor().getLong(m_searchAlbumsAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Albums._ID)), MediaStore.Audio.Media.TRACK + " ASC");
	        		
								MusicUtils.addToPlaylist(m_currentContext, selectedSongsInfoArray, ((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId());

								displayPlaylistMultiAddInfo(true);
							}
							else
							{				
								final Intent intent = new Intent(RemixActivity.m_currentContext, AlbumsongsRBFActivity.class);
				
								// The album id, album name and artist name from the clicked row
								// travel as the "albumId", "albumName" and "artistName" extras.
								intent.putExtra("albumId", m_searchAlbumsAdapter.getCursor().getLong(m_searchAlbumsAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Albums._ID)));
								intent.putExtra("albumName", m_searchAlbumsAdapter.getCursor().getString(m_searchAlbumsAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM)));
								intent.putExtra("artistName", m_searchAlbumsAdapter.getCursor().getString(m_searchAlbumsAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST)));
						
								startActivity(intent);
							}
						}
						else
						{
							errDetails = getResources().getString(2131165669);
						}					
					}
					else
					{
						errDetails = getResources().getString(2131165271);
					}
				}
				catch (Exception e)
				{
					if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (AlbumItemClickListener onClick)", e.getMessage(), e);
					errDetails = e.getMessage();
				}

				if (errDetails != "")
				{
					new AlertDialog.Builder(m_currentContext).setTitle(2131165268)
						.setMessage("Error Details: " + errDetails)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
							}

						}).setCancelable(false).show();
				}
			}
		}
    };
    
    
    /**
     * Same flow as the album listener, but keyed by artist. A multi-add adds every song by the
     * artist; otherwise ArtistdetailsRBFActivity opens.
     */
    public AdapterView.OnItemClickListener ArtistItemClickListener = new AdapterView.OnItemClickListener()
    {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			if (m_sdMainMenu.isOpened())
			{
				m_sdMainMenu.animateClose();
			}
			else
			{
				String errDetails = "";
			
				try
				{
					if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ArtistItemClickListener", "artists list item click detected, position = " + position);
				
					if (m_searchArtistsAdapter.getCursor() != null)
					{
						if (m_searchArtistsAdapter.getCursor().getCount() > 0)
						{
							m_searchArtistsAdapter.getCursor().moveToPosition(position);
							if (((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId() != -1)
							{
								// Songs are fetched by artist _ID and ordered by ARTIST_KEY with
								// no direction given, which SQLite treats as ascending.
								SongInfo selectedSongsInfoArray[] = MusicUtils.getArtistSongsById(m_currentContext, m_searchArtistsAdapter.getCursor().getLong(m_searchArtistsAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Artists._ID)), MediaStore.Audio.Media.ARTIST_KEY);
	        		
								MusicUtils.addToPlaylist(m_currentContext, selectedSongsInfoArray, ((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId());
							
								displayPlaylistMultiAddInfo(true);
							}
							else
							{				
								final Intent intent = new Intent(RemixActivity.m_currentContext, ArtistdetailsRBFActivity.class);
				
								// Only the id and name are passed, as the "artistId" and
								// "artistName" extras.
								intent.putExtra("artistId", m_searchArtistsAdapter.getCursor().getLong(m_searchArtistsAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Artists._ID)));
								intent.putExtra("artistName", m_searchArtistsAdapter.getCursor().getString(m_searchArtistsAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST)));
						
								startActivity(intent);
							}
						}
						else
						{
							errDetails = getResources().getString(2131165671);
						}					
					}
					else
					{
						errDetails = getResources().getString(2131165305);
					}
				}
				catch (Exception e)
				{
					if (m_ERROR) Log.e("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onCreate (ArtistItemClickListener onClick)", e.getMessage(), e);
					errDetails = e.getMessage();
				}

				if (errDetails != "")
				{
					new AlertDialog.Builder(m_currentContext).setTitle(2131165302)
						.setMessage("Error Details: " + errDetails)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
							}

						}).setCancelable(false).show();
				}
			}
		}
    };
    
    /**
     * Same flow keyed by genre. A multi-add adds the genre's songs sorted by TITLE_KEY in
     * ascending order; otherwise GenredetailsRBFActivity opens with "genreId" and "genreName".
     */
    public AdapterView.OnItemClickListener GenreItemClickListener = new AdapterView.OnItemClickListener()
    {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			if (m_sdMainMenu.isOpened())
			{
				m_sdMainMenu.animateClose();
			}
			else
			{
				String errDetails = "";
			
				try
				{
					if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " GenreItemClickListener", "genres list item click detected, position = " + position);
				
					if (m_searchGenresAdapter.getCursor() != null)
					{
						if (m_searchGenresAdapter.getCursor().getCount() > 0)
						{
							m_searchGenresAdapter.getCursor().moveToPosition(position);
							if (((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId() != -1)
							{
								// The genre is looked up by the cursor's Genres _ID column.
								SongInfo selectedSongsInfoArray[] = MusicUtils.getGenreSongsById(m_currentContext, m_searchGenresAdapter.getCursor().getLong(m_searchGenresAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Genres._ID)), MediaStore.Audio.Media.TITLE_KEY + " ASC");
	        		
								MusicUtils.addToPlaylist(m_currentContext, selectedSongsInfoArray, ((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId());
								
								displayPlaylistMultiAddInfo(true);
							}
							else
							{				
				
								final Intent intent = new Intent(RemixActivity.m_currentContext, GenredetailsRBFActivity.class);
				
								intent.putExtra("genreId", m_searchGenresAdapter.getCursor().getLong(m_searchGenresAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Genres._ID)));
								intent.putExtra("genreName", m_searchGenresAdapter.getCursor().getString(m_searchGenresAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME)));
						
								startActivity(intent);
							}
						}
						else
						{
							errDetails = getResources().getString(2131165675);
						}					
					}
					else
					{
						errDetails = getResources().getString(2131165540);
					}
				}
				catch (Exception e)
				{
					if (m_ERROR) Log.e("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onCreate (GenreItemClickListener onClick)", e.getMessage(), e);
					errDetails = e.getMessage();
				}

				if (errDetails != "")
				{
					new AlertDialog.Builder(m_currentContext).setTitle(2131165537)
						.setMessage("Error Details: " + errDetails)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
							}

						}).setCancelable(false).show();
				}
			}
		}
    };
    
    
    /**
     * Composers are keyed by name rather than by id. Both branches read the literal "ComposerName"
     * column, so the adapter's cursor must provide it, or getColumnIndexOrThrow throws and its
     * message is shown in the dialog.
     */
    public AdapterView.OnItemClickListener ComposerItemClickListener = new AdapterView.OnItemClickListener()
    {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			if (m_sdMainMenu.isOpened())
			{
				m_sdMainMenu.animateClose();
			}
			else
			{
				String errDetails = "";
			
				try
				{
					if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ComposerItemClickListener", "composers list item click detected, position = " + position);
				
					if (m_searchComposersAdapter.getCursor() != null)
					{
						if (m_searchComposersAdapter.getCursor().getCount() > 0)
						{
							m_searchComposersAdapter.getCursor().moveToPosition(position);
							if (((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId() != -1)
							{
								// Songs are gathered by composer name and sorted by TITLE_KEY in
								// ascending order before being added to the playlist.
								SongInfo selectedSongsInfoArray[] = MusicUtils.getComposerSongsByName(m_currentContext, m_searchComposersAdapter.getCursor().getString(m_searchComposersAdapter.getCursor().getColumnIndexOrThrow("ComposerName")), MediaStore.Audio.Media.TITLE_KEY + " ASC");
	        		
								MusicUtils.addToPlaylist(m_currentContext, selectedSongsInfoArray, ((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId());
								
								displayPlaylistMultiAddInfo(true);
							}
							else
							{				
				
								final Intent intent = new Intent(RemixActivity.m_currentContext, ComposersongsRBFActivity.class);

								// ComposersongsRBFActivity receives only the "composerName" extra,
								// with no id.
								intent.putExtra("composerName", m_searchComposersAdapter.getCursor().getString(m_searchComposersAdapter.getCursor().getColumnIndexOrThrow("ComposerName")));					
						
								startActivity(intent);
							}
						}
						else
						{
							errDetails = getResources().getString(2131165673);
						}					
					}
					else
					{
						errDetails = getResources().getString(2131165449);
					}
				}
				catch (Exception e)
				{
					if (m_ERROR) Log.e("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onCreate (ComposerItemClickListener onClick)", e.getMessage(), e);
					errDetails = e.getMessage();
				}

				if (errDetails != "")
				{
					new AlertDialog.Builder(m_currentContext).setTitle(2131165446)
						.setMessage("Error Details: " + errDetails)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
							}

						}).setCancelable(false).show();
				}
			}
		}
    };
}
