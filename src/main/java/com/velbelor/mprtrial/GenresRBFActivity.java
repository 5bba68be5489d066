package com.velbelor.mprtrial;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

public class GenresRBFActivity extends RemixBrowsingFragmentActivity {

	private static boolean m_INFO = true;			//log info messages
	private static boolean m_WARNING = true;		//log warning errors
	private static boolean m_ERROR = true;			//log errors	
	
	// instance (non-static) members
    public GridView m_gvGenresList;
	public SimpleGenresAdapter m_genresAdapter;
	public String m_genresSortOrder = "name ASC";
	public int m_sortOrderId = 0;

	// instance variables for dialogs
	private GenreSortOptionsDialogFragment m_genreSortOptionsDialog;
	private GenreDisplayOptionsDialogFragment m_genreDisplayOptionsDialog;	
	
	/**
	 * Handle the activity creation process
	 */		
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	try {
	        super.onCreate(savedInstanceState);
	
	        int contentLayoutId = 2130903074;
	        int regularTheme = 2131427350;
	        int useSysWallpaperTheme = 2131427349;
			
	        completeActivityCreation(savedInstanceState, contentLayoutId, regularTheme, useSysWallpaperTheme);
    	}
    	catch (Exception e) {
        	if (m_ERROR) Log.e("com.velbelor.mprtrial:" + "ERROR in " + "GenresRBFActivity onCreate",e.getMessage(),e);
    	}
    } 

	/**
	 * Ensures initialization is complete, called by onCreate
	 */		
	@Override
	public void completeActivityCreation(Bundle savedInstanceState, int contentLayoutId, int regularTheme, int useSysWallpaperTheme) {

       	super.completeActivityCreation(savedInstanceState, contentLayoutId, regularTheme, useSysWallpaperTheme);
        
       	//Add click listeners 
        m_rlSortOrder.setOnClickListener(SortOrderClickListener);
		m_gvGenresList = (GridView) findViewById(R.id.gv_list);	
        if (m_rlDisplayView != null) {
        	m_rlDisplayView.setOnClickListener(DisplayViewClickListener);
        }
        
	}
	
	/**
	 * Listener for when an item in any list is clicked.
	 * If a list has been setup for multi-add, each click
	 * will add all songs represented by the item to the list	 
	 */			
    public AdapterView.OnItemClickListener GenreItemClickListener = new AdapterView.OnItemClickListener() {
    	
    	@Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    		// While the main menu is open a click on a genre only closes the menu and does nothing
    		// else.
    		if (m_sdMainMenu.isOpened()) {	
    			m_sdMainMenu.animateClose();
    		} else {
    			String errDetails = "";
	    		Intent intent = null;	    		
	    		try {
		    		if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " GenreItemClickListener","genres list item click detected, position = " + position);
		    		
		    		//Fail-safe, don't know when cursor will be null
		    		if (m_genresAdapter.getCursor()!=null) {
						if (m_genresAdapter.getCursor().getCount() > 0) {
							//Check if multi-add to playlist is active
							if (((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId() != -1) {
								// Moves the adapter cursor to the clicked position and reads the
								// _ID of that row.
								m_genresAdapter.getCursor().moveToPosition(position);
								SongInfo[] songIDs = MusicUtils.getGenreSongsById(m_currentContext, 
										m_genresAdapter.getCursor().getLong(m_genresAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Genres._ID)),
										"title_key ASC");
				    			MusicUtils.addToPlaylist(m_currentContext, songIDs, ((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId());
				   	    		//Let user know that items were added	    		
				   	    		displayPlaylistMultiAddInfo(true);
								} else {
									intent = new Intent(m_currentContext, GenredetailsRBFActivity.class);			
									intent.putExtra("genreId", m_genresAdapter.getCursor().getLong(m_genresAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Genres._ID)));
									intent.putExtra("genreName", m_genresAdapter.getCursor().getString(m_genresAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME)));							
									startActivity(intent);
								}
			    			} else errDetails = getResources().getString(2131165675); 
			    		} else errDetails = getResources().getString(2131165540);    		
	    		} catch (Exception e) {
	    			if (m_ERROR) Log.e("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onCreate (GenreItemClickListener onClick)",e.getMessage(),e);    			
	    			errDetails = e.getMessage();
	    		}
	    		
	    		//If there was an error, let user know
	    		if (errDetails != "") {
	    			new AlertDialog.Builder(m_currentContext)
	    				.setTitle(2131165537)
	    				.setMessage("Error Details: " + errDetails) 
	    				.setPositiveButton(R.string.ok,
	    				        new DialogInterface.OnClickListener() {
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
	 * Listener for click event on Display View area
	 */		
	View.OnClickListener DisplayViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " DisplayViewClickListener","DisplayViewClickListener onClick");
				// Without a media service connection the options dialog is not opened and an
				// informational alert is shown instead.
				if (mService == null) { //Dialog is only shown when connected to the media service
	    			new AlertDialog.Builder(m_currentContext)
	    				.setTitle(2131165820)
	    				.setMessage(2131165817) 
	    				.setPositiveButton(R.string.ok,
	    				        new DialogInterface.OnClickListener() {
	    				            public void onClick(DialogInterface dialog, int whichButton) {		            
	    				            }
	    				 })
	    				 .setCancelable(false)		           
	    				 .show(); 
				} else showGenreDisplayOptionsDialog();
			}
			catch (Exception e) {
				if (m_ERROR) Log.e("com.velbelor.mprtrial:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " DisplayViewClickListener onClick",e.getMessage(),e);
			}			
		}
	};    
	
	/**
	 * Listener for click event on Sort Order setting
	 */		
	View.OnClickListener SortOrderClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " SortOrderClickListener","SortOrderClickListener onClick");
				if (mService == null) { //Dialog is only shown when connected to the media service
	    			new AlertDialog.Builder(m_currentContext)
	    				.setTitle(2131165820)
	    				.setMessage(2131165817) 
	    				.setPositiveButton(R.string.ok,
	    				        new DialogInterface.OnClickListener() {
	    				            public void onClick(DialogInterface dialog, int whichButton) {		            
	    				            }
	    				 })
	    				 .setCancelable(false)		           
	    				 .show(); 
				} else showGenresSortOptionsDialog();
			}
			catch (Exception e) {
				if (m_ERROR) Log.e("com.velbelor.mprtrial:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " SortOrderClickListener onClick",e.getMessage(),e);
			}			
		}
	};
	
	/**
	 * Pop up sort options menu/dialog
	 */		
	private void showGenresSortOptionsDialog() {
		try {
			if (mService != null) { //Dialog is only shown when connected to the media service
				FragmentManager fm = getSupportFragmentManager();
				m_genreSortOptionsDialog = new GenreSortOptionsDialogFragment();
				// newInstance here only hands this activity to an already created fragment; it
				// does not build a new one.
				m_genreSortOptionsDialog.newInstance(this);
				// Show the dialog.
				m_genreSortOptionsDialog.show(fm, "dialogfragment_sortoptions");	
			} else { 
				new AlertDialog.Builder(m_currentContext)
					.setTitle(2131165820)
					.setMessage(2131165817) 
					.setPositiveButton(R.string.ok,
					        new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int whichButton) {
					            }
					 })
					 .setCancelable(false)
					 .show();	
			}
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.mprtrial:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " showGenresSortOptionsDialog",e.getMessage(),e);
		}
	}
	
	/**
	 * Pop up display view options menu/dialog
	 */		
	private void showGenreDisplayOptionsDialog() {
		try {
			if (mService != null) { //Dialog is only shown when connected to the media service
				FragmentManager fm = getSupportFragmentManager();
				m_genreDisplayOptionsDialog = new GenreDisplayOptionsDialogFragment();
				m_genreDisplayOptionsDialog.newInstance(this);
				// Show the dialog.
				m_genreDisplayOptionsDialog.show(fm, "dialogfragment_displayoptions");	
			} else { 
				new AlertDialog.Builder(m_currentContext)
					.setTitle(2131165820)
					.setMessage(2131165817) 
					.setPositiveButton(R.string.ok,
					        new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int whichButton) {
					            }
					 })
					 .setCancelable(false)
					 .show();	
			}
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.mprtrial:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " showGenreDisplayOptionsDialog",e.getMessage(),e);
		}
	}
	
	/**
	 * Function to change display view between List and Tiles
	 * @param listId - selected id
	 * @param restartLoader - if the list should be reloaded
	 */			
	public int displayViewSelector(int listId, boolean restartLoader) {
		int resource = 0;
		try {
			ImageView imgDisplayView = (ImageView) findViewById(R.id.img_display_view);			
			Parcelable state = null;
			GenreListFragment genreFragment = (GenreListFragment) getSupportFragmentManager().findFragmentById(R.id.list_fragment);
			GridView gv = (GridView) findViewById(R.id.gv_list);
			//Keep a reference to current scrolling pos
			if (findViewById(R.id.list_fragment).getVisibility() == View.VISIBLE) {
				state = genreFragment.getListView().onSaveInstanceState();
			} else if (findViewById(R.id.gv_list).getVisibility() == View.VISIBLE) {
				state = gv.onSaveInstanceState();
			}
			switch(listId) {
				// Returns the item layout resource for the chosen view, and 0 for any id other
				// than 0 or 1, in which case visibility and images stay unchanged.
				case 0:
					//Regular ListView
					//Hide genres gridview
					gv.setVisibility(View.INVISIBLE);
					//Show genres fragment
					findViewById(R.id.list_fragment).setVisibility(View.VISIBLE);
					//Change display view image
					if (imgDisplayView != null) {
						imgDisplayView.setImageResource(R.drawable.display_list);
					}				
					resource = 2130903168;
					break;
				case 1:
					//GridView
					//Set column width
					if (m_utilities.getScreenWidth() >= 540) {
						if (gv.getPaddingRight() > 0) {
							//Do nothing
						} else {
							gv.setColumnWidth(154);
						}
					} else if (m_utilities.getScreenWidth() >= 480) {
						if (gv.getPaddingRight() > 0) {
							gv.setColumnWidth(114);
						} else {
							gv.setColumnWidth(144);
						}
					} else {
						gv.setColumnWidth(114);
					}					
					//Hide genres fragment
					findViewById(R.id.list_fragment).setVisibility(View.INVISIBLE);
					//Show genres gridview
					gv.setVisibility(View.VISIBLE);
					//Change display view image
					if (imgDisplayView != null) {
						imgDisplayView.setImageResource(R.drawable.display_grid);
					}
					resource = 2130903126;
					break;
				default:
					break;	
			}
			// The same adapter is set on both the grid and the fragment's list, so the new item
			// layout must be set before either view is rebound and the loader restarted.
			if (restartLoader) {	
				//Restart or create the loader manager for genres
			       m_genresAdapter.setViewResource(resource);
			       m_genresAdapter.setResource(resource);
			       m_genresAdapter.notifyDataSetChanged();
			       m_gvGenresList.setAdapter(m_genresAdapter);       
			       genreFragment.getListView().setAdapter(m_genresAdapter);

				LoaderManager loaderManager = genreFragment.getLoaderManager();
				// Loader id 8 is the one the genre fragment answers; restarting it requeries with
				// the current m_genresSortOrder.
				loaderManager.restartLoader(8, null, genreFragment);
				//Store the setting in preferences
				SharedPreferences.Editor prefEditor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
				// Stores the chosen view id so it can be reapplied later; saved only when the
				// loader is restarted, so calls with restartLoader false leave the preference
				// unchanged.
				prefEditor.putInt("defaultGenresDisplayView", listId);
				prefEditor.apply();
				Utilities.requestBackup(m_currentContext);
			}
			//Restore to already set scrolling pos
			if (state != null) {
				try {
					if (findViewById(R.id.list_fragment).getVisibility() == View.VISIBLE) {
						genreFragment.getListView().onRestoreInstanceState(state);
					} else if (findViewById(R.id.gv_list).getVisibility() == View.VISIBLE) {
						gv.onRestoreInstanceState(state);
					}
				} catch (ClassCastException e) {
					if (m_WARNING) Log.w("com.velbelor.mprtrial:" + "WARNING in " + m_currentContext.getClass().getSimpleName() + " displayViewSelecto", "ClassCastException ERROR while restoring instance state");
				}
				catch (Exception e) {
					if (m_ERROR) Log.e("com.velbelor.mprtrial:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " displayViewSelecto","ERROR while restoring instance state - " + e.getMessage(),e);
				}
			}
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.mprtrial:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " displayViewSelecto",e.getMessage(),e);
		}
		return resource;
	}	 
	
	/**
	 * Function to change sort order between A-Z and Z-A
	 * @param listId - selected id
	 * @param restartLoader - if loader should be restarted
	 */			
	public void sortOrderSelector(int listId, boolean restartLoader) {
		// The id is kept even when it is neither 0 nor 1, while the sort order string and arrow
		// image then keep their previous values.
		m_sortOrderId = listId;		
		ImageView imgSortOrder = (ImageView) findViewById(R.id.img_sort_arrow);
		switch(listId) {
			case 0:
				//alphabetically A-Z
				m_genresSortOrder = MediaStore.Audio.Genres.NAME + " ASC";
				if (imgSortOrder != null) {
					imgSortOrder.setImageResource(R.drawable.sort_order_ascending);
				}
				break;
			case 1:
				//alphabetically Z-A
				m_genresSortOrder = MediaStore.Audio.Genres.NAME + " DESC";
				if (imgSortOrder != null) {
					imgSortOrder.setImageResource(R.drawable.sort_order_descending);
				}
				break;
			default:
				break;
		}
		if (restartLoader) {
			//Restart or create the loader manager for genres
			GenreListFragment genreFragment = (GenreListFragment) getSupportFragmentManager().findFragmentById(R.id.list_fragment);
			LoaderManager loaderManager = genreFragment.getLoaderManager();
			loaderManager.restartLoader(8, null, genreFragment);
			//Store the setting in preferences
			SharedPreferences.Editor prefEditor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
			// Persisted under its own key, separate from the display view setting, and a backup is
			// requested after each change.
			prefEditor.putInt("defaultGenresSortOrder", listId);
			prefEditor.apply();
			Utilities.requestBackup(m_currentContext);
		}		
	}
	
	@Override
	public void mediaServiceReady() {

	}
	
	/**
	 * Update adapter from external events
	 */		
	@Override
	public void updateList() {
		// May be called before the adapter is assigned, so a null adapter is skipped.
		if (m_genresAdapter != null) {
			m_genresAdapter.notifyDataSetChanged();
		}
	}
}
