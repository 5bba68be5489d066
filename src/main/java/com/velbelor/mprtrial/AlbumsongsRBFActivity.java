/*
 * Shows the songs of one album in two tabs, a song list and an album wiki page, and wires the
 * top-menu buttons that play, shuffle, queue and re-sort that album. The launching intent supplies
 * the album id, album name and artist name, which feed both the song queries and the wiki search
 * URL. Each playback button checks mService on every click and shows a dialog instead when it is
 * null. The sort dialog reports back through sortOrderSelector, which updates
 * m_albumsongsSortOrder, restarts the loader of the list fragment registered through
 * setFragmentRef, and saves the choice.
 */
package com.velbelor.mprtrial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

public class AlbumsongsRBFActivity extends RemixBrowsingFragmentActivity {
	/**
	 * Read by updateList, which skips when it is null, and by the item click listener to reach the
	 * cursor of the shown songs.
	 */
	public SimpleAlbumsongsAdapter m_albumsongsAdapter;
    /**
     * Sort clause passed to MusicUtils.getAlbumSongsById for play-all and for item taps; it starts
     * as track ascending, which matches option 0 of sortOrderSelector.
     */
    public String 					m_albumsongsSortOrder = "track ASC";
    private AlbumsongListFragment 	m_albumsongListFragment;
    /**
     * Index 0 to 3 of the current sort option, as last passed to sortOrderSelector.
     */
    public int 						m_sortOrderId = 0;
    private AlbumsongSortOptionsDialogFragment m_albumsongSortOptionsDialog;
    /**
     * Holds -1 when the intent carries no "albumId" extra.
     */
    public long						albumId;
    public String					artistName;
    public String					albumName;
    public String					m_wikiHomeUrl;

	private TabHost mDetailsTabHost;
	private ViewPager mDetailsViewPager;
	public TabsAdapter mDetailsTabsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		try 
		{
			super.onCreate(savedInstanceState);
			// The -1 default marks a missing album id; the song queries still receive it
			// unchanged.
			albumId = this.getIntent().getLongExtra("albumId",-1);
			albumName = this.getIntent().getStringExtra("albumName");
			artistName = this.getIntent().getStringExtra("artistName");
			// Both names are URI-encoded and joined with "+", so artist "A B" and album "C" give a
			// search term of A%20B+C+album.
			m_wikiHomeUrl = "http://en.wikipedia.org/wiki/Special:Search?search="+Uri.encode(artistName)+"+"+Uri.encode(albumName)+"+album";
			int contentLayoutId = R.layout.activity_albumsongs;
			int regularThemeId = R.style.remixTheme;
			int useSysWallpaperThemeId = R.style.remixTheme_UseSysWallpaper;
    		// This call is dispatched to the override below, which calls the base version first
    		// and then builds the tabs and listeners.
    		completeActivityCreation(savedInstanceState, contentLayoutId, regularThemeId, useSysWallpaperThemeId);

		}
    	catch(Exception e)
    	{
    		Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate", e.getMessage(),e);
    	}
	}

    @Override
    public void completeActivityCreation(Bundle savedInstanceState, int contentLayoutId, int regularThemeId, int useSysWallpaperThemeId)
    {
    	// Runs before any view lookup below, which needs the layout passed in contentLayoutId.
    	super.completeActivityCreation(savedInstanceState, contentLayoutId, regularThemeId, useSysWallpaperThemeId);
		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);		
		tvTitle.setText(albumName);
		

		//############ TOP MENU VIEWS #############//
		//*****  play all
		m_rlPlayAll.setOnClickListener(PlayAllClickListener);
		
		//*****  shuffle all
		m_rlShuffleAll.setOnClickListener(ShuffleAllClickListener);
		
		//*****  queue all
		m_rlQueueAll.setOnClickListener(QueueAllClickListener);

		//*****  sort order
		m_rlSortOrder.setOnClickListener(SortOrderClickListener);
		
		//############ VIEW SELECTION TAB HOST #############//
		mDetailsTabHost = (TabHost)findViewById(R.id.detailstabhost);
		// A TabHost that is not hosted by a TabActivity must have setup() called before tabs are
		// added.
		mDetailsTabHost.setup();
		
		mDetailsViewPager = (ViewPager)findViewById(R.id.detailspager);
		// The adapter keeps the tab host and the view pager in step.
		mDetailsTabsAdapter = new TabsAdapter(this, mDetailsTabHost, mDetailsViewPager);

		// The tags "songlist" and "albumwiki" are the values stored under
		// "albumDetailsDefaultView" and used to pick the opening tab.
		mDetailsTabsAdapter.addTab(mDetailsTabHost.newTabSpec("songlist").setIndicator(this.getResources().getString(R.string.songs_label)),
				AlbumsongListFragment.class, null);
		mDetailsTabsAdapter.addTab(mDetailsTabHost.newTabSpec("albumwiki").setIndicator(this.getResources().getString(R.string.albumwiki_label)),
				AlbumWikiFragment.class, null);	 
	
		// Child 0 is the song list tab because it was added first; a long press saves it as the
		// default view, requests a backup, shows a toast and vibrates for 25 ms.
		mDetailsTabHost.getTabWidget().getChildAt(0).setOnLongClickListener(new View.OnLongClickListener() 
		{
			@Override
			public boolean onLongClick(View v) 
			{
				SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
				editor.putString("albumDetailsDefaultView", "songlist");
		  	    editor.apply();
				Utilities.requestBackup(m_currentContext);
				Toast.makeText(m_currentContext, getResources().getString(R.string.defaultview_toast) + " 'Song List'", Toast.LENGTH_SHORT).show();
				// The vibration sits in its own try so a failure there only logs, after the
				// preference is already saved.
				try {
					Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
            		vibrator.vibrate(25);
				}
				catch (Exception e) {
					Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " mDetailsTabHost 0 onLongClick vibrate", e.getMessage(),e);
				}
				// Returning false leaves the long click unconsumed.
				return false;
			}
		});
		
		// Child 1 is the wiki tab; a long press makes it the default view in the same way.
		mDetailsTabHost.getTabWidget().getChildAt(1).setOnLongClickListener(new View.OnLongClickListener() 
		{
			@Override
			public boolean onLongClick(View v) 
			{
				SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
				editor.putString("albumDetailsDefaultView", "albumwiki");
		  	    editor.apply();
				Utilities.requestBackup(m_currentContext);
				Toast.makeText(m_currentContext, getResources().getString(R.string.defaultview_toast) + " 'Album Wiki'", Toast.LENGTH_SHORT).show();
				try {
					Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
            		vibrator.vibrate(25);
				}
				catch (Exception e) {
					Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " mDetailsTabHost 1 onLongClick vibrate", e.getMessage(),e);
				}
				return false;
			}
		});

    	// Passing false applies the full formatting rather than only the colours; the method does
    	// nothing from API 11 on.
    	modifyTabFormatting(false);
    	
		// A tab saved by onSaveInstanceState takes priority; a fresh start opens the saved default
		// view, or "songlist" when none is stored.
		if(savedInstanceState != null)
			mDetailsTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		else
		{
	    	Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName()+".completeActivityCreation", "savedInstanceState is NULL");
	    	mDetailsTabHost.setCurrentTabByTag(((MusicPlayerRemix)getApplication()).m_prefs.getString("albumDetailsDefaultView", "songlist"));
		}
		
    	//############ INITIAL TIP DIALOG REQUEST IF NEEDED #############//
		if(((MusicPlayerRemix)getApplication()).m_prefs.getBoolean("albumDetailTipFirstTime", true))
    	{
	        new AlertDialog
	    	.Builder(m_currentContext)
	    	.setTitle(R.string.tip_label)
	    	.setMessage(R.string.albumdetailtip_text)
	 		.setPositiveButton(R.string.ok_btnlabel,
	 	    	new DialogInterface.OnClickListener() {
	 		    	public void onClick(DialogInterface dialog, int whichButton) {
	 		    		// m_currentContext is cast to reach the application and its shared
	 		    		// preferences.
	 		    		SharedPreferences.Editor editor = ((MusicPlayerRemix)((RemixFragmentActivity)m_currentContext).getApplication()).m_prefs.edit();
	 		    		editor.putBoolean("albumDetailTipFirstTime", false);
	 		    	    editor.apply();	
	 		    		Utilities.requestBackup(m_currentContext);
	 		    	}
	 			}
	    	)
	    	.setCancelable(false)
	        .show();
    	}

    }    
    
	@Override
    protected void onSaveInstanceState(Bundle outState) 
    {
        super.onSaveInstanceState(outState);
        // Read back under the same "tab" key when the activity is recreated.
        outState.putString("tab", mDetailsTabHost.getCurrentTabTag()); //save the tab selected
    }        
    
	/**
	 * No work is needed when the service becomes ready, because every button tests mService on
	 * each click.
	 */
	@Override
	public void mediaServiceReady()
	{
	}
	
	/**
	 * Stores the list fragment whose loader sortOrderSelector restarts; that restart needs this
	 * set first.
	 */
	public void setFragmentRef(AlbumsongListFragment fragment)
	{
		m_albumsongListFragment = fragment;
	}
	
	public AlbumsongListFragment getFragmentRef()
	{
		return m_albumsongListFragment;
	}
	

	/**
	 * Redraws the list from the adapter's current data, if an adapter is set.
	 */
	@Override
	public void updateList()
	{
		if(m_albumsongsAdapter != null)
			m_albumsongsAdapter.notifyDataSetChanged();
	}

    /**
     * Loads the album's songs in the current sort order and starts playback at index 0.
     */
    View.OnClickListener PlayAllClickListener = new View.OnClickListener() 
    {
		@Override
		public void onClick(View v) 
		{
			try
			{
				Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " PlayAllClickListener", "PlayAllClickListener onClick");
				// With no playback service, only an informational dialog appears, and its OK
				// button does nothing more.
				if(mService != null) 
				{    			
	    			SongInfo[] songs = MusicUtils.getAlbumSongsById(
	    					m_currentContext,
	    					((AlbumsongsRBFActivity)m_currentContext).albumId,
	    					m_albumsongsSortOrder);
	    			MusicUtils.playAllClearIds(m_currentContext, songs, 0, -1, false, false, null);	

				}
				else
				{
					new AlertDialog.Builder(m_currentContext)
					.setTitle(R.string.alert_displaytitle)
					.setMessage(R.string.playback_service_unavailable_msg)
					.setPositiveButton(R.string.ok_btnlabel,
					    new DialogInterface.OnClickListener()
					    {
					    	public void onClick(DialogInterface dialog, int whichButton)
					    	{
					    	}
					    }
					)
					.setCancelable(false)
					.show();
				}			
			}
			catch(Exception e)
			{
				Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " PlayAllClickListener onClick", e.getMessage(), e);
			}			
		}
    };
	     
	     
    View.OnClickListener ShuffleAllClickListener = new View.OnClickListener() 
    {
		@Override
		public void onClick(View v) 
		{
			try
			{
				Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ShuffleAllClickListener", "ShuffleAllClickListener onClick");
				// Same flow as play-all, but the sort clause is changed.
				if(mService != null) 
				{    			
	    			// Passing SQLite's RANDOM() as the sort clause gives a new song order on each
	    			// tap, and playback starts at index 0 of that order.
	    			SongInfo[] songs = MusicUtils.getAlbumSongsById(
	    					m_currentContext,
	    					((AlbumsongsRBFActivity)m_currentContext).albumId,
	    					"RANDOM()");
	    			MusicUtils.playAllClearIds(m_currentContext, songs, 0, -1, false, false, null);	
				}
				else
				{
					new AlertDialog.Builder(m_currentContext)
					.setTitle(R.string.alert_displaytitle)
					.setMessage(R.string.playback_service_unavailable_msg)
					.setPositiveButton(R.string.ok_btnlabel,
					    new DialogInterface.OnClickListener()
					    {
					    	public void onClick(DialogInterface dialog, int whichButton)
					    	{
					    	}
					    }
					)
					.setCancelable(false)
					.show();
				}			
			}
			catch(Exception e)
			{
				Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " ShuffleAllClickListener onClick", e.getMessage(), e);
			}			
		}
    };
	     
	     
    View.OnClickListener QueueAllClickListener = new View.OnClickListener() 
    {
		@Override
		public void onClick(View v) 
		{
			try
			{
				Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " QueueAllClickListener", "QueueAllClickListener onClick");
				if(mService != null) 
				{   
					// Tabs 0 and 1 queue the whole album; any other tab shows the song-list-only
					// message.
					if((mDetailsTabHost.getCurrentTab() == 0) || (mDetailsTabHost.getCurrentTab() == 1))
					{
		    			((RemixFragmentActivity)m_currentContext).optionSelector(
		    					16, //queue all
		    					-1, //artistId
		    					null, //artistName 
		    					((AlbumsongsRBFActivity)m_currentContext).albumName,
		    					null,
		    					((AlbumsongsRBFActivity)m_currentContext).albumId,
		    					-1, //playlistId
		    					null, //playlistName
		    					-1,		    					
		    					null,
		    					-1, //compilationId
		    					-1); //genreId
					}
					else
						Toast.makeText(m_currentContext, R.string.songlistonly_msg, Toast.LENGTH_SHORT).show();
				}
				else
				{
					new AlertDialog.Builder(m_currentContext)
					.setTitle(R.string.alert_displaytitle)
					.setMessage(R.string.playback_service_unavailable_msg)
					.setPositiveButton(R.string.ok_btnlabel,
					    new DialogInterface.OnClickListener()
					    {
					    	public void onClick(DialogInterface dialog, int whichButton)
					    	{
					    	}
					    }
					)
					.setCancelable(false)
					.show();
				}			
			}
			catch(Exception e)
			{
				Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " QueueAllClickListener onClick", e.getMessage(), e);
			}			
		}
    };
	     
	     
    View.OnClickListener SortOrderClickListener = new View.OnClickListener() 
    {
		@Override
		public void onClick(View v) 
		{
			try
			{
				Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() 
						+ " SortOrderClickListener", "SortOrderClickListener onClick");
				// The sort dialog opens only while the service is connected.
				if(mService != null) 
					showAlbumsongSortOptionsDialog();
				else
				{
					new AlertDialog.Builder(m_currentContext)
					.setTitle(R.string.alert_displaytitle)
					.setMessage(R.string.playback_service_unavailable_msg)
					.setPositiveButton(R.string.ok_btnlabel,
					    new DialogInterface.OnClickListener()
					    {
					    	public void onClick(DialogInterface dialog, int whichButton)
					    	{
					    	}
					    }
					)
					.setCancelable(false)
					.show();
				}			
			}
			catch(Exception e)
			{
				Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " SortOrderClickListener onClick", e.getMessage(), e);
			}
		}
    };

    public AdapterView.OnItemClickListener AlbumsongItemClickListener = new AdapterView.OnItemClickListener() 
    {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
		{
			// While the main menu is open, a tap only closes it and no song is played or added.
			if(m_sdMainMenu.isOpened())
				m_sdMainMenu.animateClose();
			else
			{
				// Stays empty on success; any text put here triggers the error dialog after the
				// try block.
				String errDetails = "";
				try
				{
					Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " AlbumsongItemClickListener", 
							"albumsongs list item click detected, position = " + position);
					if(m_albumsongsAdapter.getCursor() != null)
					{
						if(m_albumsongsAdapter.getCursor().getCount() > 0)
						{
							//a playlist multi-add is in progress: add the clicked song to that playlist
							if(((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId() != -1)
							{
								// A one-element array, because addToPlaylist takes an array of
								// songs.
								SongInfo[] songs = {new SongInfo()};
								// Reads the song id from the cursor row at the tapped position.
								m_albumsongsAdapter.getCursor().moveToPosition(position);
								songs[0].songId = m_albumsongsAdapter.getCursor().getLong(
										m_albumsongsAdapter.getCursor().getColumnIndexOrThrow("_id"));
								MusicUtils.addToPlaylist(m_currentContext, songs, ((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId());
								displayPlaylistMultiAddInfo(true);
							}
							else
							{
				    			// Reloads the album in m_albumsongsSortOrder and starts at the
				    			// tapped index, so tapping position 2 starts playback at songs[2].
				    			SongInfo[] songs = MusicUtils.getAlbumSongsById(
				    					m_currentContext,
				    					((AlbumsongsRBFActivity)m_currentContext).albumId,
				    					m_albumsongsSortOrder);
				    			MusicUtils.playAllClearIds(m_currentContext, songs, position, -1, false, false, null);
							}
						}
						else
							errDetails = getResources().getString(R.string.nosongs_msg);
					}
					else
						errDetails = getResources().getString(R.string.cursor_null_msg);
				}
				catch(Exception e)
				{
					// The exception message becomes the error detail shown to the user.
					Log.e("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onCreate (AlbumsongItemClickListener onClick)", e.getMessage(), e);
					errDetails = e.getMessage();
				}
				if(errDetails != "")
				{
					new AlertDialog.Builder(m_currentContext)
					.setTitle(R.string.error_displaytitle)
					.setMessage("Error Details: " + errDetails)
					.setPositiveButton(R.string.ok_btnlabel,
					    new DialogInterface.OnClickListener()
					    {
					    	public void onClick(DialogInterface dialog, int whichButton)
					    	{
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
     * Builds a new dialog fragment on each call, hands it this activity through newInstance, and
     * shows it under the tag "dialogfragment_sortoptions".
     */
    private void showAlbumsongSortOptionsDialog()
    {
    	try 
    	{
        	if (mService != null) 
        	{
        		FragmentManager fm = getSupportFragmentManager();
        		m_albumsongSortOptionsDialog = new AlbumsongSortOptionsDialogFragment();
        		m_albumsongSortOptionsDialog.newInstance(this);
        		m_albumsongSortOptionsDialog.show(fm, "dialogfragment_sortoptions");
        	} 
        	else 
        	{
    			new AlertDialog.Builder(m_currentContext)
    			.setTitle(R.string.alert_displaytitle)
    			.setMessage(R.string.playback_service_unavailable_msg)
    			.setPositiveButton(R.string.ok_btnlabel,
    		    	new DialogInterface.OnClickListener() 
    		    	{
    			    	public void onClick(DialogInterface dialog, int whichButton)
    			    	{
    			    	}
    				}
    	    	)
    	    	.setCancelable(false)
    	        .show();
        	}     		
    	} 
    	catch (Exception e) 
    	{
    		Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " showAlbumsongSortOptionsDialog", e.getMessage(),e);
    	}
    }
    

    /**
     * Maps the option to a sort clause and an icon; with okToSavePref false only the fields and
     * the icon change, and with true the list also reloads and the choice is saved.
     */
    public void sortOrderSelector(int selectedOption, boolean okToSavePref)
    {
    	m_sortOrderId = selectedOption;
    	// The icon view may be absent from the layout, so each case checks it for null.
    	ImageView imgSortOrder = (ImageView) findViewById(R.id.imgSortOrder);
    	
		// A value outside 0 to 3 still sets m_sortOrderId but leaves the clause and the icon
		// unchanged.
		switch (selectedOption) 
		{			
			case 0:  
				// The literal "track" is the same column name as MediaStore.Audio.Media.TRACK,
				// which case 1 uses.
				m_albumsongsSortOrder = "track ASC"; 
				if(imgSortOrder != null)
					imgSortOrder.setImageResource(R.drawable.trackascending2_icon);
				break;
			case 1:  
				m_albumsongsSortOrder = MediaStore.Audio.Media.TRACK + " DESC";
				if(imgSortOrder != null)
					imgSortOrder.setImageResource(R.drawable.trackdescending2_icon);
				break;
			case 2:  
				// TITLE_KEY is MediaStore's normalised title key, so titles sort by that key
				// rather than by their raw text.
				m_albumsongsSortOrder = MediaStore.Audio.Media.TITLE_KEY + " ASC"; 
				if(imgSortOrder != null)
					imgSortOrder.setImageResource(R.drawable.az_icon);
				break;
			case 3:  
				m_albumsongsSortOrder = MediaStore.Audio.Media.TITLE_KEY + " DESC"; 
				if(imgSortOrder != null)
					imgSortOrder.setImageResource(R.drawable.za_icon);
				break;
		}	
		if(okToSavePref == true)
		{
			// Restarting loader 10 with the fragment as its callbacks reruns the album-songs query
			// under the new clause.
			m_albumsongListFragment.getLoaderManager().restartLoader(10, null, m_albumsongListFragment); //album songs loader
	 	    SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
	 	    
	 	    // The stored index is the same 0 to 3 option number.
	 	    editor.putInt("defaultAlbumsongsSortOrder", selectedOption);
	 	    editor.apply();
	 	    Utilities.requestBackup(m_currentContext);		
		}	
    }

    
	private void modifyTabFormatting(boolean changeColorsOnly)
	{
		// Only devices below API 11 are restyled; later ones keep the default tab look.
		if(Build.VERSION.SDK_INT < 11)
		{
			if((mDetailsTabHost == null) || (mDetailsTabHost.getTabWidget() == null))
				return;
			int numTabs = mDetailsTabHost.getTabWidget().getTabCount();
	
			for(int i=0; i < numTabs; i++)
			{
				View tab = null;
		        tab = mDetailsTabHost.getTabWidget().getChildTabViewAt(i);
				if(tab != null)
				{
					// The background colour is applied on every call; the size and layout changes
					// below apply only when changeColorsOnly is false.
					tab.setBackgroundColor(m_backgroundColor);
					if (changeColorsOnly == false)
					{
						ViewGroup.LayoutParams params = tab.getLayoutParams();
						// Shrinks the tab to 66% of its height, truncated, so a height of 60
						// becomes 39.
						params.height = (int)(params.height * 0.66);
					}
					View tabText = tab.findViewById(android.R.id.title);
					if(tabText instanceof TextView)
					{
						if(changeColorsOnly == false)
						{
							((TextView)tabText).setGravity(Gravity.CENTER);
							((TextView)tabText).setSingleLine(false);
						}
						((TextView)tabText).setTextColor(m_utilities.getOptimalTextColor(m_backgroundColor));
						if(changeColorsOnly == false)
						{
							tabText.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
							tabText.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
						}
					}
				}
			}           
		}
    }    		
}
