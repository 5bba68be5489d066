/*
 * Shows the artists either in the ListView of an ArtistListFragment or in a GridView, with one
 * shared adapter, m_artistsAdapter, behind both. Taps on the sort-order and display-view controls
 * open option dialogs, but only while mService is non-null; otherwise they show an alert with just
 * an OK button. The public displayViewSelector and sortOrderSelector apply a chosen view or sort
 * order. When setDefault is true, each restarts loader 7 on the list fragment, saves the choice in
 * SharedPreferences and requests a backup. Tapping an artist either adds all of that artist's
 * songs to the pending playlist or opens the artist details screen.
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

//Activity for browsing artists as a list or a grid

public class ArtistsRBFActivity extends RemixBrowsingFragmentActivity {
	
	/**
	 * Static switches that gate the info, warning and error logging used throughout; all three
	 * start true.
	 */
	private static boolean m_INFO = true;
	private static boolean m_WARNING = true;
	private static boolean m_ERROR = true;
	private ArtistDisplayOptionsDialogFragment m_artistDisplayOptionsDialog; 
	private ArtistSortOptionsDialogFragment m_artistSortOptionsDialog; 
	/**
	 * Shared by the list fragment's ListView and the grid, so cursor positions match in both
	 * views; displayViewSelector changes which item layout it inflates.
	 */
	public SimpleArtistsAdapter m_artistsAdapter;
	public GridView m_gvArtistsList;
	/**
	 * SQL ORDER BY clause set by sortOrderSelector; the initial value is the same as selection 0,
	 * A to Z.
	 */
	public String m_artistsSortOrder = "artist_key ASC";
	/**
	 * Holds the last selection index passed to sortOrderSelector, even one outside 0 to 3.
	 */
	public int m_sortOrderId = 0;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	
    	int contentLayoutID, regularThemeID, sysWallpaperThemeID;
    	
    	try {
			// Any exception from creation is only logged, not rethrown, so the activity stays open
			// with whatever setup finished before the failure.
			super.onCreate(savedInstanceState);
			
			contentLayoutID = R.layout.fragment_artistsnew;
	    	regularThemeID = 2131427350;
	    	sysWallpaperThemeID = 2131427349;
		
	    	// Hands the layout and both theme ids to the overriding completeActivityCreation
	    	// below, which runs the superclass setup first.
	    	completeActivityCreation(savedInstanceState, contentLayoutID, regularThemeID, sysWallpaperThemeID);
	    	
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in ArtistsRBFActivity onCreate", e.getMessage(), e);
		}
	}

	@Override
	public void completeActivityCreation(Bundle savedInstanceState, int contentLayoutID, int regularTheme, int useSysWallpaperTheme) {
		
		super.completeActivityCreation(savedInstanceState, contentLayoutID, regularTheme, useSysWallpaperTheme);
		
		// m_rlSortOrder is used without a null check, so it must already be set when
		// super.completeActivityCreation returns.
		m_rlSortOrder.setOnClickListener(SortOrderClickListener);
    	
    	// Cached here because displayViewSelector uses this field when it rebinds the adapter.
    	m_gvArtistsList = (GridView) findViewById(R.id.gvArtists);
    	
    	// The display-view control is optional, so the listener is attached only when it exists.
    	if (m_rlDisplayView != null) {
    		m_rlDisplayView.setOnClickListener(DisplayViewClickListener);
    	}
    	
	}
    
    View.OnClickListener SortOrderClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " SortOrderClickListener", "SortOrderClickListener onClick");
				
				// Without a bound media service no dialog is opened; the user gets an error alert
				// instead.
				if (mService != null) {
					showArtistsSortOptionsDialog();
				} else {
					new AlertDialog.Builder(m_currentContext)
			    	.setTitle(R.string.app_name)
			    	.setMessage(R.string.mediaserviceerror_text)
					.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			            // The OK button has no action; it only closes the alert.
			            public void onClick(DialogInterface dialog, int whichButton) {
			            }
					})
					.setCancelable(false)
			    	.show();
				}
			} catch (Exception e) {
				if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " SortOrderClickListener onClick", e.getMessage(), e);
			}
		}
	};
	
	View.OnClickListener DisplayViewClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " DisplayViewClickListener", "DisplayViewClickListener onClick");
				
				if (mService != null) {
					showArtistDisplayOptionsDialog();
				} else {
					new AlertDialog.Builder(m_currentContext)
			    	.setTitle(R.string.app_name)
			    	.setMessage(R.string.mediaserviceerror_text)
					.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			            }
					})
					.setCancelable(false)
			    	.show();
				}
			} catch (Exception e) {
				if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " DisplayViewClickListener onClick", e.getMessage(), e);
			}
		}
	};
	
	/**
	 * Checks mService again, so it behaves the same even when called without the listener's check.
	 */
	private void showArtistsSortOptionsDialog() {
		try {
	    	if (mService != null) {
	    		FragmentManager fm = getSupportFragmentManager();
	    		m_artistSortOptionsDialog = new ArtistSortOptionsDialogFragment();
	    		// newInstance is called on the new fragment object and passes this activity in as
	    		// its context; it does not create a fragment.
	    		m_artistSortOptionsDialog.newInstance(this);
	    		m_artistSortOptionsDialog.show(fm, "dialogfragment_sortoptions");
	    	} else {
	    		new AlertDialog.Builder(m_currentContext)
		    	.setTitle(R.string.app_name)
		    	.setMessage(R.string.mediaserviceerror_text)
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            }
				})
				.setCancelable(false)
		    	.show();
	    	}
	    } catch (Exception e) {
	    	if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " showArtistsSortOptionsDialog", e.getMessage(), e);
    	}
	}
	
	private void showArtistDisplayOptionsDialog() {
		try {
	    	if (mService != null) {
	    		FragmentManager fm = getSupportFragmentManager();
	    		m_artistDisplayOptionsDialog = new ArtistDisplayOptionsDialogFragment();
	    		m_artistDisplayOptionsDialog.newInstance(this);
	    		m_artistDisplayOptionsDialog.show(fm, "dialogfragment_displayoptions");
	    	} else {
	    		new AlertDialog.Builder(m_currentContext)
		    	.setTitle(R.string.app_name)
		    	.setMessage(R.string.mediaserviceerror_text)
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		            }
				})
				.setCancelable(false)
		    	.show();
	    	}
	    } catch (Exception e) {
	    	if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " showArtistDisplayOptionsDialog", e.getMessage(), e);
    	}
	}
	
	/**
	 * Returns the item layout chosen for the option, or 0 for an unknown option. It saves the
	 * scroll state of the visible view, swaps visibility, and rebinds and persists only if
	 * setDefault is true. It then restores the saved state into whichever view is visible now.
	 */
	public int displayViewSelector(int option, boolean setDefault) {
		int artistList = 0;
		
		try {
			
			ImageView imgDisplayView = (ImageView) findViewById(R.id.imgDisplayView);
			
			Parcelable state = null;
			
			ArtistListFragment artistsListFragment = (ArtistListFragment) getSupportFragmentManager().findFragmentById(R.id.artist_list);
			GridView gvArtistsList = (GridView) findViewById(R.id.gvArtists);
			
			// State is captured before any visibility changes, so it belongs to the view that was
			// showing before the switch.
			if (findViewById(R.id.artist_list).getVisibility() == View.VISIBLE) {
				state = artistsListFragment.getListView().onSaveInstanceState();
			} else if (findViewById(R.id.gvArtists).getVisibility() == View.VISIBLE) {
				state = gvArtistsList.onSaveInstanceState();
			}
            
			//set visibility as needed while determining which view for list adapter
		
			switch (option) {
			case 0 :
				//list view selected (selector_view1)
				gvArtistsList.setVisibility(View.INVISIBLE);
				findViewById(R.id.artist_list).setVisibility(View.VISIBLE);
				artistList = R.layout.artist_list_item_single;
				if (imgDisplayView != null) imgDisplayView.setImageResource(R.drawable.selector_view1);
				break;
			case 1 :
				//grid view selected (selector_view2)
				
				//column width depends on screen width and grid padding
				if (m_utilities.getScreenWidth() >= 540) {
					if (gvArtistsList.getPaddingRight() <= 0) {
						gvArtistsList.setColumnWidth(154);
					}
				} else if (m_utilities.getScreenWidth() >= 480) {	
					if (gvArtistsList.getPaddingRight() > 0) {
						gvArtistsList.setColumnWidth(114);
					} else {
						gvArtistsList.setColumnWidth(144);
					}
				} else {
					gvArtistsList.setColumnWidth(114);
				}
				
				findViewById(R.id.artist_list).setVisibility(View.INVISIBLE);
				gvArtistsList.setVisibility(View.VISIBLE);
				artistList = R.layout.artist_grid_item_single;
				if (imgDisplayView != null) imgDisplayView.setImageResource(R.drawable.selector_view2);
				break;
			// An unknown option leaves visibility and icons as they are, and artistList stays 0.
			default :
				break;
			}
			
			//next reload the list with the new layout
			if (setDefault) {
				// Both resources are set to the same layout before the change is announced.
				m_artistsAdapter.setViewResource(artistList);
				m_artistsAdapter.setResource(artistList);
				m_artistsAdapter.notifyDataSetChanged();
				// The same adapter goes onto both views, so whichever one is visible shows the new
				// layout.
				m_gvArtistsList.setAdapter(m_artistsAdapter);
				// Restarting loader 7 makes the list fragment query the artists again, so rows are
				// rebuilt with the new layout.
				artistsListFragment.getListView().setAdapter(m_artistsAdapter);
				//7 is the artists loader id
				artistsListFragment.getLoaderManager().restartLoader(7, null, artistsListFragment);
				
				//save as default display view preference
				SharedPreferences prefs = ((MusicPlayerRemix) getApplication()).m_prefs;
				SharedPreferences.Editor editor = prefs.edit();
				// Saves the option index (0 for list, 1 for grid) under
				// "defaultArtistsDisplayView"; apply() writes it asynchronously.
				editor.putInt("defaultArtistsDisplayView", option);
				editor.apply();
                
				// Called after the preference is saved so the backup includes the new choice.
				Utilities.requestBackup(m_currentContext);
				
			}
			
			// state is null when neither view was visible, and then nothing is restored.
			if (state != null) {
				
				try {
					
					//restore visual instance state depending on active view (list/grid)
					if (findViewById(R.id.artist_list).getVisibility() == View.VISIBLE) {
						// After a switch, the saved state may come from the other kind of view,
						// which is why a ClassCastException is caught below and logged only as a
						// warning.
						artistsListFragment.getListView().onRestoreInstanceState(state);
					} else if (findViewById(R.id.gvArtists).getVisibility() == View.VISIBLE) {
						gvArtistsList.onRestoreInstanceState(state);
					}
					
				} catch (ClassCastException e) {
					if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in " + m_currentContext.getClass().getSimpleName() + " displayViewSelecto", "ClassCastException ERROR while restoring instance state");
				} catch (Exception e) {
					if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " displayViewSelecto", "ERROR while restoring instance state - " + e.getMessage(), e);
				}
			}
			
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " displayViewSelecto", e.getMessage(), e);
		}
		
		// Also returns 0 if an exception was thrown before a case set artistList.
		return artistList;
	}
	
	/**
	 * Maps selection 0 to 3 onto an ORDER BY clause and a matching icon. Restarting the loader and
	 * saving the preference happen only when setDefault is true.
	 */
	public void sortOrderSelector(int selection, boolean setDefault) {
		
		// Stored before the switch, so an unknown selection is recorded while m_artistsSortOrder
		// keeps its previous clause.
		m_sortOrderId = selection;
		
		ImageView imgSortOrder = (ImageView) findViewById(R.id.imgSortOrder);
		
		switch (selection) {
		case 0 :
			//A to Z
			m_artistsSortOrder = "artist_key ASC";
			if (imgSortOrder != null) imgSortOrder.setImageResource(R.drawable.selector_sort0);
			break;
		case 1 :
			//Z to A
			m_artistsSortOrder = "artist_key DESC";
			if (imgSortOrder != null) imgSortOrder.setImageResource(R.drawable.selector_sort1);
			break;
		case 2 :
			//Songs - Highest to lowest
			m_artistsSortOrder = "number_of_tracks DESC, artist_key ASC";
			if (imgSortOrder != null) imgSortOrder.setImageResource(R.drawable.selector_sort2);
			break;
		case 3 :
			//Songs - Lowest to highest
			m_artistsSortOrder = "number_of_tracks ASC, artist_key ASC";
			if (imgSortOrder != null) imgSortOrder.setImageResource(R.drawable.selector_sort3);
			break;
		default :
			break;
		}
		
		//next reload the list with the new sort order
		if (setDefault) {
			// Unlike displayViewSelector, this path does not catch exceptions, so a missing
			// fragment throws to the caller.
			ArtistListFragment artistsListFragment = (ArtistListFragment) getSupportFragmentManager().findFragmentById(R.id.artist_list);
			//7 is the artists loader id
			artistsListFragment.getLoaderManager().restartLoader(7, null, artistsListFragment);
			
			//save as default sortOrder preference
			SharedPreferences prefs = ((MusicPlayerRemix) getApplication()).m_prefs;
			SharedPreferences.Editor editor = prefs.edit();
			// Saves the selection index under "defaultArtistsSortOrder".
			editor.putInt("defaultArtistsSortOrder", selection);
			editor.apply();
			
			Utilities.requestBackup(m_currentContext);
		}
		
	}
	
	/**
     * Notifies the artists adapter that its data has changed
     */
    @Override
    public void updateList() {
	    	
		// The adapter may not be set yet, so a refresh before then does nothing.
		if (m_artistsAdapter != null) {
			
			m_artistsAdapter.notifyDataSetChanged();
			
		}
    }
    
    /**
     * Item click handler for the artists, used through the shared adapter's cursor.
     */
    public AdapterView.OnItemClickListener ArtistItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			
			// If the main menu is open, the tap only closes it and the item is ignored.
			if (m_sdMainMenu.isOpened()) {
				m_sdMainMenu.animateClose();
			} else {
			
				// Stays empty on success; any text put here is shown in an error alert after the
				// try block.
				String errDetails = "";
				
				try {
	
					if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ArtistItemClickListener", "artists list item click detected, position = " + position);
					
					if (m_artistsAdapter.getCursor() != null) {
						
						if (m_artistsAdapter.getCursor().getCount() > 0) {
							
							// Points the shared cursor at the tapped row so the reads below take
							// that artist's _id and name.
							m_artistsAdapter.getCursor().moveToPosition(position);
							
							// A value of -1 means no playlist multi-add is in progress, so the tap
							// opens the details screen instead.
							if (((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId() != -1) {
								
								//look up all tracks for the selected artist Id
								
								SongInfo[] ids = MusicUtils.getArtistSongsById(m_currentContext, m_artistsAdapter.getCursor().getLong(m_artistsAdapter.getCursor().getColumnIndexOrThrow("_id")), "artist_key");
								
								// Adds every song found for the artist to the playlist whose id is
								// held by the application object.
								MusicUtils.addToPlaylist(m_currentContext, ids, ((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId());
								
								displayPlaylistMultiAddInfo(true);
								
							} else {
								// Passes the artist's id and display name to the details activity.
								Intent intent = new Intent(m_currentContext, ArtistdetailsRBFActivity.class);
								intent.putExtra("artistId", m_artistsAdapter.getCursor().getLong(m_artistsAdapter.getCursor().getColumnIndexOrThrow("_id")));
								intent.putExtra("artistName", m_artistsAdapter.getCursor().getString(m_artistsAdapter.getCursor().getColumnIndexOrThrow("artist")));
								startActivity(intent);
							}
								
						} else {
							// A cursor with no rows gives a "no items" message.
							errDetails = getResources().getString(R.string.no_items_found);
						}
					} else {
						errDetails = getResources().getString(R.string.no_cursor);
					}
				} catch (Exception e) {
					if (m_ERROR) Log.e("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onCreate (ArtistItemClickListener onClick)", e.getMessage(), e);
					// If the exception has no message, errDetails becomes null and the alert reads
					// "Error Details: null".
					errDetails = e.getMessage();
				}
				
				if (errDetails != "") {
		    		new AlertDialog.Builder(m_currentContext)
			    	.setTitle(R.string.activity_title_artists)
					.setMessage("Error Details: " + errDetails)
					.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			            }
					})
					.setCancelable(false)
			    	.show();
		    	}
			
			}
		}
	};
	
	/**
	 * Does nothing here; the sort and display controls check mService each time they are tapped
	 * instead.
	 */
	@Override
	public void mediaServiceReady() {
    }
	
}
