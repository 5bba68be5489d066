/*
 * Shows the composer list in one of two views, a list fragment or a grid, both fed by the same
 * SimpleComposersAdapter, and lets the user change sort order and view through dialog fragments.
 * The sort and view buttons open their dialogs only once mService is non-null; before that a
 * non-cancelable alert is shown instead. Tapping a composer either adds all of its songs to the
 * pending multi-add playlist or opens ComposersongsRBFActivity for that composer. When reloadList
 * is true, sortOrderSelector and displayViewSelector restart loader 9 of ComposerListFragment,
 * store the chosen index in the application's preferences and request a backup.
 */
package com.velbelor.mprtrial;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

public class ComposersRBFActivity extends RemixBrowsingFragmentActivity {

	//set to true for basic debugging information
	private static boolean m_INFO = true;
    
    //set to true for warning debugging information
	private static boolean m_WARNING = true;
    
	//set to true for basic error information
	private static boolean m_ERROR = true;

	//composers-related global data Variables 
	private ComposerSortOptionsDialogFragment m_composerSortOptionsDialog;
	private ComposerDisplayOptionsDialogFragment m_composerDisplayOptionsDialog;
	/**
	 * Shared by the grid and the list fragment's ListView; updateList checks it for null, but the
	 * item click and displayViewSelector with reloadList use it directly, so it must be set before
	 * those run.
	 */
	public SimpleComposersAdapter m_composersAdapter;

	/**
	 * Starts equal to what sortOrderSelector sets for index 0, since COLUMN_COMPOSERNAME is
	 * ComposerName.
	 */
	public String m_composersSortOrder = "ComposerName ASC";
	
	/**
	 * Index of the chosen sort: 0 for name ascending, 1 for descending; sortOrderSelector stores
	 * any value it is given, even one it has no case for.
	 */
	public int m_sortOrderId = 0;
    
	//xml GUI objects 
	public GridView m_gvComposersList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
		super.onCreate(savedInstanceState);
		// Hands the base class the composer layout and two themes; a failure in either call is
		// only logged, so it can leave the click listeners unset.
		completeActivityCreation(savedInstanceState, R.layout.composer_main, R.style.FullscreenTheme, R.style.FullscreenThemeSysWallpaper);
		} catch (Exception e) {
			if (m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in ComposersRBFActivity onCreate", e.getMessage(), e);	    						
		} 
	}

	@Override
	public void completeActivityCreation(Bundle savedInstanceState, int contentLayoutId, int regularTheme, int useSysWallpaperTheme) {
		// The base call receives contentLayoutId and runs first, so the findViewById lookups below
		// see the composer layout; m_rlDisplayView is null-checked, while m_rlSortOrder is used
		// directly and must exist.
		super.completeActivityCreation(savedInstanceState, contentLayoutId, regularTheme, useSysWallpaperTheme);
								
		m_rlSortOrder.setOnClickListener(SortOrderClickListener);
		m_gvComposersList = (GridView) findViewById(R.id.gvComposersList);		
		if (m_rlDisplayView != null) m_rlDisplayView.setOnClickListener(DisplayViewClickListener);
	}	
	
	public void mediaServiceReady() {
	}
	
	public void updateList() {
		// Redraws rows from the adapter's current cursor without requerying.
		if (m_composersAdapter != null) m_composersAdapter.notifyDataSetChanged();
	}

	View.OnClickListener SortOrderClickListener = new View.OnClickListener() {
		public void onClick(View v) {		
			try {
	        if (m_INFO)Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " SortOrderClickListener", "SortOrderClickListener onClick");
			// The service check happens here and again in showComposersSortOptionsDialog; the
			// alert is not cancelable, so only its OK button, whose handler does nothing,
			// dismisses it.
			if (mService != null) showComposersSortOptionsDialog();
			else
	    	   	new	AlertDialog.Builder(m_currentContext).setTitle(R.string.alert_dialog_media_service_under_initialization).setMessage(R.string.uninitialized_long).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int whichButton) {
	    			}
	    		}).setCancelable(false).show();
			} catch (Exception e) {
				if (m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " SortOrderClickListener onClick", e.getMessage(), e);	    						
			} 
		}
	};

	private void showComposersSortOptionsDialog() {
		try {
			if (mService != null) {
				FragmentManager fm = getSupportFragmentManager();
				// A fresh dialog fragment is built on every call and handed this activity through
				// newInstance before show attaches it under its tag.
				m_composerSortOptionsDialog = new ComposerSortOptionsDialogFragment();
				m_composerSortOptionsDialog.newInstance(this);
				m_composerSortOptionsDialog.show(fm, "dialogfragment_sortoptions");
			} else
	    	   	new	AlertDialog.Builder(m_currentContext).setTitle(R.string.alert_dialog_media_service_under_initialization).setMessage(R.string.uninitialized_long).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int whichButton) {
	    			}
	    		}).setCancelable(false).show();
		} catch (Exception e) {
			if (m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " showComposersSortOptionsDialog", e.getMessage(), e);	    						
		} 		
	}

	View.OnClickListener DisplayViewClickListener = new View.OnClickListener() {
		public void onClick(View v) {		
			try {
	        if (m_INFO)Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " DisplayViewClickListener", "DisplayViewClickListener onClick");
			if (mService != null) showComposerDisplayOptionsDialog();
			else
	    	   	new	AlertDialog.Builder(m_currentContext).setTitle(R.string.alert_dialog_media_service_under_initialization).setMessage(R.string.uninitialized_long).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int whichButton) {
	    			}
	    		}).setCancelable(false).show();
			} catch (Exception e) {
				if (m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " DisplayViewClickListener onClick", e.getMessage(), e);	    						
			} 
		}
	};

	private void showComposerDisplayOptionsDialog() {
		try {
			if (mService != null) {
				FragmentManager fm = getSupportFragmentManager();
				// Mirrors showComposersSortOptionsDialog with the display-options fragment and its
				// own tag.
				m_composerDisplayOptionsDialog = new ComposerDisplayOptionsDialogFragment();
				m_composerDisplayOptionsDialog.newInstance(this);
				m_composerDisplayOptionsDialog.show(fm, "dialogfragment_displayoptions");
			} else
	    	   	new	AlertDialog.Builder(m_currentContext).setTitle(R.string.alert_dialog_media_service_under_initialization).setMessage(R.string.uninitialized_long).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int whichButton) {
	    			}
	    		}).setCancelable(false).show();
		} catch (Exception e) {
			if (m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " showComposerDisplayOptionsDialog", e.getMessage(), e);	    						
		} 			
	}

    public AdapterView.OnItemClickListener ComposerItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
			// While the main sliding menu is open a tap only closes it, and the item is not acted
			// on.
			if (m_sdMainMenu.isOpened()) m_sdMainMenu.animateClose();
			else {
				// Stays empty on success; the cursor checks or a caught exception fill it, and any
				// other value triggers the error alert below.
				String errDetails = "";
				try{
				if (m_INFO)Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ComposerItemClickListener", "composers list item click detected, position = " + position);
				// The adapter cursor is moved to the tapped position before it is read.
				if (m_composersAdapter.getCursor() != null) {
					if(m_composersAdapter.getCursor().getCount() > 0) {
						// Moves the shared cursor to the tapped row so the ComposerName read below
						// belongs to that item.
						m_composersAdapter.getCursor().moveToPosition(position);
						// Any id other than -1 sends all of this composer's songs, ordered by
						// title_key, to that playlist and refreshes the multi-add display; -1
						// opens the composer's song list instead, passing the name as the
						// composerName extra.
						if (((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId() != -1) {
							SongInfo[] songList = MusicUtils.getComposerSongsByName(m_currentContext, 
									  m_composersAdapter.getCursor().getString(m_composersAdapter.getCursor().getColumnIndexOrThrow(ComposersTable.COLUMN_COMPOSERNAME)), 
									  "title_key ASC");
								MusicUtils.addToPlaylist(m_currentContext, songList, ((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId());
								displayPlaylistMultiAddInfo(true);
        				} else {
        					Intent i = new Intent(m_currentContext, ComposersongsRBFActivity.class);
        					i.putExtra("composerName", m_composersAdapter.getCursor().getString(m_composersAdapter.getCursor().getColumnIndexOrThrow(ComposersTable.COLUMN_COMPOSERNAME)));
        					startActivity(i);	
        				}
					} else errDetails = getResources().getString(R.string.zero_playlists_retrieved);
				} else errDetails = getResources().getString(R.string.playlists_cursor_null);
				} catch (Exception e) {
					if (m_ERROR)Log.e("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onCreate (ComposerItemClickListener onClick)", e.getMessage(), e);
					errDetails = e.getMessage();
			    } 
				if (errDetails != "")
		    	   	new	AlertDialog.Builder(m_currentContext).setTitle(R.string.unexpected_error_occured).setMessage("Error Details: " + errDetails).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int whichButton) {
		    			}
		    		}).setCancelable(false).show();
			}		
	    }
	};

    public void sortOrderSelector(int which, boolean reloadList) {
        // For example which = 1 gives ComposerName DESC and the artist_desc icon; a value other
        // than 0 or 1 keeps the previous order string and icon but still updates m_sortOrderId.
        m_sortOrderId = which;	
        ImageView imgSortOrder = (ImageView)findViewById(R.id.sort_order_img);
		switch (which) {
				case 0:
					m_composersSortOrder = ComposersTable.COLUMN_COMPOSERNAME + " ASC";
					if (imgSortOrder != null) imgSortOrder.setImageResource(R.drawable.artist);
					break;
		  		case 1:
		  			m_composersSortOrder = ComposersTable.COLUMN_COMPOSERNAME + " DESC";  		    	
					if (imgSortOrder != null) imgSortOrder.setImageResource(R.drawable.artist_desc);
					break;				
	
		}
		// Only with reloadList is loader 9 restarted so the fragment requeries with the new order,
		// and only then is the choice saved as defaultComposersSortOrder and a backup requested;
		// without it just the fields and icon change.
		if (reloadList) { 
			ComposerListFragment m_composerListFragment = (ComposerListFragment)getSupportFragmentManager().findFragmentById(R.id.composers_list_fragment);
			m_composerListFragment.getLoaderManager().restartLoader(9, null, m_composerListFragment);
			SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
		    editor.putInt("defaultComposersSortOrder", which);
		    editor.apply();
		    Utilities.requestBackup(m_currentContext);
		}
	}

    /**
     * Returns the row layout for the chosen view, or 0 when which is neither 0 nor 1 or an
     * exception is caught.
     */
    public int displayViewSelector(int which, boolean reloadList) {
        int layoutResId = 0;
        try {
            ImageView imgDisplayView = (ImageView)findViewById(R.id.display_view_img);
            // save the scroll state of whichever view is currently shown
            Parcelable listState=null;
            ComposerListFragment oldListFragment = (ComposerListFragment)
                    getSupportFragmentManager().findFragmentById(R.id.composers_list_fragment);
            GridView oldGridView = (GridView) this.findViewById(R.id.gvComposersList);
			// The scroll state of whichever view is visible before the switch is saved first, so
			// it can be put back once the views trade visibility.
			if (this.findViewById(R.id.composers_list_fragment).getVisibility() == View.VISIBLE) 
            	listState = oldListFragment.getListView().onSaveInstanceState();
			else
				if (this.findViewById(R.id.gvComposersList).getVisibility() == View.VISIBLE) 
					listState = oldGridView.onSaveInstanceState();
    	    switch (which) {
				case 0:
					oldGridView.setVisibility(View.INVISIBLE);
					findViewById(R.id.composers_list_fragment).setVisibility(View.VISIBLE);
					if (imgDisplayView != null) imgDisplayView.setImageResource(R.drawable.disc);
					layoutResId = R.layout.composer_view;
					break;
		  		case 1:
					// Grid column width depends on screen width and right padding: at 600 it
					// becomes 154 only when right padding is 0 or less and is otherwise left as it
					// was; at 500 it is 114 with padding and 144 without; below 480 it is 114.
					if(m_utilities.getScreenWidth() >= 540) {
						if (oldGridView.getPaddingRight() <= 0) oldGridView.setColumnWidth(154);
					} else 
							if(m_utilities.getScreenWidth() >= 480) {
								if (oldGridView.getPaddingRight() > 0) oldGridView.setColumnWidth(114);
									else oldGridView.setColumnWidth(144);
							} else oldGridView.setColumnWidth(114);
		  			findViewById(R.id.composers_list_fragment).setVisibility(View.INVISIBLE);
		  			oldGridView.setVisibility(View.VISIBLE);
					if (imgDisplayView != null) imgDisplayView.setImageResource(R.drawable.ic_action_view_as_grid);
					layoutResId = R.layout.composer_multicolumn_view;
					break;
	
			}
    	    if (reloadList) {
            ComposerListFragment m_composerListFragment = (ComposerListFragment)getSupportFragmentManager().findFragmentById(R.id.composers_list_fragment);
    	    // The same adapter is switched to the new row layout and set on both the grid and the
    	    // list, so both inflate rows with it before loader 9 requeries.
    	    m_composersAdapter.setViewResource(layoutResId);
    	    m_composersAdapter.setResource(layoutResId);
    	    m_composersAdapter.notifyDataSetChanged();
    		m_gvComposersList.setAdapter(m_composersAdapter);
    	    m_composerListFragment.getListView().setAdapter(m_composersAdapter);
            m_composerListFragment.getLoaderManager().restartLoader(9, null, m_composerListFragment);
	    	// The choice is saved as defaultComposersDisplayView and a backup is requested.
	    	SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
			editor.putInt("defaultComposersDisplayView", which);
			editor.apply();
			Utilities.requestBackup(m_currentContext);
    	    }
            // The saved state goes to whichever view is visible now, so state from the list can be
            // given to the grid or the other way round; a ClassCastException there is logged as a
            // warning and the switch still completes.
            if (listState != null) {
            try {
            	if (this.findViewById(R.id.composers_list_fragment).getVisibility() == View.VISIBLE) 
            		oldListFragment.getListView().onRestoreInstanceState(listState);
            	else
            		if (this.findViewById(R.id.gvComposersList).getVisibility() == View.VISIBLE) oldGridView.onRestoreInstanceState(listState);
            } catch (ClassCastException e) {
            	if (m_WARNING)Log.w("com.velbelor.mprtrial:WARNING in " + m_currentContext.getClass().getSimpleName() + " displayViewSelecto", "ClassCastException ERROR while restoring instance state");
            } catch (Exception e) {
            	if (m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " displayViewSelecto", "ERROR while restoring instance state - " + e.getMessage(), e);
            }
            }
        } catch (Exception e) {
			if (m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " displayViewSelecto", e.getMessage(), e);	    						
		} 		
        return layoutResId;
	}
    
}
