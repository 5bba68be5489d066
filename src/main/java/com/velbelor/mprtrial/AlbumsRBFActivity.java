/*
 * Shows the device's albums from the media store in either a list fragment or a grid, and handles
 * taps on the sort, display and album controls. Sort and display choices pass through
 * sortOrderSelector and displayViewSelector. These set the shared sort clause, the adapter layout
 * and which widget is visible, restart loader 6 of the album fragment and save the choice in the
 * application preferences. After a display reload, one album adapter feeds both the grid and the
 * fragment's list. Tapping an album either adds its songs to a playlist while multi-add mode is
 * on, or opens that album's songs in AlbumsongsRBFActivity.
 */
package com.velbelor.mprtrial;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

public class AlbumsRBFActivity extends RemixBrowsingFragmentActivity {
	/**
	 * Static switches, shared by every instance, that decide whether info, warning and error
	 * messages reach the log.
	 */
	private static boolean m_INFO = true;
	private static boolean m_WARNING = true;
	private static boolean m_ERROR = true;
	private AlbumDisplayOptionsDialogFragment m_albumDisplayOptionsDialog;
	private AlbumSortOptionsDialogFragment m_albumSortOptionsDialog;
	/**
	 * Rewritten by sortOrderSelector for each option; for the two year options ALBUM_KEY is the
	 * second key, so albums of the same year stay in name order.
	 */
	public String m_albumsSortOrder = Media.ALBUM_KEY + " ASC"; // default
																// sortorder is
																// by album A-Z
	public SimpleAlbumsAdapter m_albumsAdapter;
	/**
	 * Found in completeActivityCreation; displayViewSelector sets m_albumsAdapter on it and on the
	 * fragment's ListView when it reloads.
	 */
	public GridView m_gvAlbumsList;
	/**
	 * Holds the last value passed to sortOrderSelector, even a value outside 0 to 3, which leaves
	 * the sort clause unchanged.
	 */
	public int m_sortOrderId = 0; // default sortorder is by album A-Z - 0: A-Z
									// album; 1: Z-A album; 2: newest to oldest
									// year; 3: oldest to newest year
	View.OnClickListener SortOrderClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any exception, for example from building a dialog, is logged here rather than thrown
			// out of the click handler.
			try {
				if (m_INFO) {
					Log.i("com.velbelor.mprtrial:" + RemixActivity.m_currentContext.getClass().getSimpleName()
							+ " SortOrderClickListener", "SortOrderClickListener onClick");
				}
				// The sort dialog needs the bound service; without it the user gets a notice whose
				// OK button only closes it.
				if (mService != null) {
					showAlbumSortOptionsDialog();
				} else {
					new AlertDialog.Builder(RemixActivity.m_currentContext)
							.setTitle(R.string.oops)
							.setMessage(R.string.service_not_bound)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).setCancelable(false).show();
				}
			} catch (Exception e) {
				if (m_ERROR) {
					Log.e("com.velbelor.mprtrial:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName()
							+ " SortOrderClickListener onClick", e.getMessage(), e);
				}
			}
		}
	};
	/**
	 * Same flow as the sort listener, but opens the display options dialog.
	 */
	View.OnClickListener DisplayViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				if (m_INFO) {
					Log.i("com.velbelor.mprtrial:" + RemixActivity.m_currentContext.getClass().getSimpleName()
							+ " DisplayViewClickListener", "DisplayViewClickListener onClick");
				}
				if (mService != null) {
					showAlbumDisplayOptionsDialog();
				} else {
					new AlertDialog.Builder(RemixActivity.m_currentContext)
							.setTitle(R.string.oops)
							.setMessage(R.string.service_not_bound)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).setCancelable(false).show();
				}
			} catch (Exception e) {
				if (m_ERROR) {
					Log.e("com.velbelor.mprtrial:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName()
							+ " DisplayViewClickListener onClick", e.getMessage(), e);
				}
			}
		}
	};
	/**
	 * Handles taps on album rows; position is used as an index into the adapter's cursor.
	 */
	public AdapterView.OnItemClickListener AlbumItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// While the main menu drawer is open, a tap only closes it and does not act on the
			// album.
			if (m_sdMainMenu.isOpened()) {
				m_sdMainMenu.animateClose();
			} else {
				// Stays empty on success; any text the branches below put here is shown in an
				// error dialog after the try block.
				String errDetails = "";
				try {
					if (m_INFO) {
						Log.i("com.velbelor.mprtrial:" + RemixActivity.m_currentContext.getClass().getSimpleName()
								+ " AlbumItemClickListener", "albums list item click detected, position = "
								+ position);
					}
					// Moves the adapter cursor to the tapped position before reading the
					// clicked row.
					if (m_albumsAdapter.getCursor() != null) {
						if (m_albumsAdapter.getCursor().getCount() > 0) {
							m_albumsAdapter.getCursor().moveToPosition(position);
							// A playlist id other than -1 means multi-add mode: the album's songs,
							// fetched by album _ID in track order, are appended to that playlist
							// and the user stays on this screen.
							if (((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId() != -1) {
								// multi-add mode is enabled - add all albumsongs
								// into selected playlist
								SongInfo[] songIds = MusicUtils.getAlbumSongsById(
										RemixActivity.m_currentContext, m_albumsAdapter
												.getCursor()
												.getLong(
														m_albumsAdapter.getCursor().getColumnIndexOrThrow(
																MediaStore.Audio.Albums._ID)),
										"track ASC");
								MusicUtils.addToPlaylist(RemixActivity.m_currentContext, songIds,
										((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId());
								displayPlaylistMultiAddInfo(true);
							} else {
								// multi-add mode is not enabled - display
								// albumsongs
								Intent intent = new Intent(RemixActivity.m_currentContext,
										AlbumsongsRBFActivity.class);
								// Passes the album's id, name and artist from the current cursor
								// row as extras named albumId, albumName and artistName.
								intent.putExtra("albumId", m_albumsAdapter.getCursor().getLong(
										m_albumsAdapter.getCursor().getColumnIndexOrThrow(
												MediaStore.Audio.Albums._ID)));
								intent.putExtra("albumName", m_albumsAdapter.getCursor().getString(
										m_albumsAdapter.getCursor().getColumnIndexOrThrow(
												MediaStore.Audio.Albums.ALBUM)));
								intent.putExtra("artistName", m_albumsAdapter.getCursor().getString(
										m_albumsAdapter.getCursor().getColumnIndexOrThrow(
												MediaStore.Audio.Albums.ARTIST)));
								startActivity(intent);
							}
						} else {
							// A null or empty cursor means the tap cannot be mapped to an album,
							// so the dialog says which case occurred.
							errDetails = getResources().getString(R.string.albums_cursor_empty);
						}
					} else {
						errDetails = getResources().getString(R.string.albums_cursor_null);
					}
				} catch (Exception e) {
					if (m_ERROR) {
						Log.e("com.velbelor.mprtrial:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName()
								+ " onCreate (AlbumItemClickListener onClick)", e.getMessage(), e);
					}
					// The exception message becomes the text of the error dialog.
					errDetails = e.getMessage();
				}
				if (errDetails != "") {
					new AlertDialog.Builder(RemixActivity.m_currentContext)
							.setTitle(R.string.unable_retrieve_albums_list)
							.setMessage("Error Details: " + errDetails)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).setCancelable(false).show();
				}
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			// prepare to call base implementation of activity creation
			int layout = R.layout.albums;
			// Passes the albums layout and both themes to completeActivityCreation, which a
			// subclass can override.
			completeActivityCreation(savedInstanceState, layout, R.style.DefaultTheme_WithActionBar,
					R.style.SysWallpaperTheme_WithActionBar);
		} catch (Exception e) {
			if (m_ERROR) {
				Log.e("com.velbelor.mprtrial:ERROR in AlbumsRBFActivity onCreate", e.getMessage(), e);
			}
		}
	}

	/**
	 * Base setup runs first, before the inherited sort and display views are used here.
	 */
	@Override
	public void completeActivityCreation(Bundle savedInstanceState, int contentLayoutId,
			int regularTheme, int useSysWallpaperTheme) { // Called from this
															// activity's
															// onCreate method,
															// or from an
															// overriding method
															// when
															// inheritance is
															// used
		super.completeActivityCreation(savedInstanceState, contentLayoutId, regularTheme,
				useSysWallpaperTheme);

		m_rlSortOrder.setOnClickListener(SortOrderClickListener);

		m_gvAlbumsList = (GridView) findViewById(R.id.gvAlbumsList);

		// The display view control is wired only when it is present; the sort control is used
		// without a check.
		if (m_rlDisplayView != null) {
			m_rlDisplayView.setOnClickListener(DisplayViewClickListener);
		}
	}

	/**
	 * Creates a new sort options fragment on each call, passes this activity to newInstance and
	 * shows the fragment under the tag dialogfragment_sortoptions.
	 */
	private void showAlbumSortOptionsDialog() {
		try {
			if (mService != null) {
				FragmentManager fm = getSupportFragmentManager();
				m_albumSortOptionsDialog = new AlbumSortOptionsDialogFragment();
				m_albumSortOptionsDialog.newInstance(this);
				m_albumSortOptionsDialog.show(fm, "dialogfragment_sortoptions");
			} else {
				new AlertDialog.Builder(m_currentContext)
						.setTitle(R.string.oops)
						.setMessage(R.string.service_not_bound)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).setCancelable(false).show();
			}
		} catch (Exception e) {
			if (m_ERROR) {
				Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName()
						+ " showAlbumSortOptionsDialog", e.getMessage(), e);
			}
		}
	}

	/**
	 * Same steps as showAlbumSortOptionsDialog, for the display options fragment tagged
	 * dialogfragment_displayoptions.
	 */
	private void showAlbumDisplayOptionsDialog() {
		try {
			if (mService != null) {
				FragmentManager fm = getSupportFragmentManager();
				m_albumDisplayOptionsDialog = new AlbumDisplayOptionsDialogFragment();
				m_albumDisplayOptionsDialog.newInstance(this);
				m_albumDisplayOptionsDialog.show(fm, "dialogfragment_displayoptions");
			} else {
				new AlertDialog.Builder(m_currentContext)
						.setTitle(R.string.oops)
						.setMessage(R.string.service_not_bound)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
						}).setCancelable(false).show();
			}
		} catch (Exception e) {
			if (m_ERROR) {
				Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName()
						+ " showAlbumDisplayOptionsDialog", e.getMessage(), e);
			}
		}
	}

	/**
	 * Switches between list (which 0) and grid (which 1) and returns the row layout for the
	 * adapter. It returns 0 when which is neither value, or when an exception occurs before the
	 * layout is set. With reloadList the adapter is pointed at the new layout and set on both
	 * widgets, loader 6 is restarted and the choice is saved as defaultAlbumsDisplayView.
	 */
	public int displayViewSelector(int which, boolean reloadList) {
		int layout = 0;
		try {
			ImageView imgDisplayView = (ImageView) findViewById(R.id.ivDisplayView);
			Parcelable listState = null;
			AlbumListFragment fragment = (AlbumListFragment) getSupportFragmentManager()
					.findFragmentById(R.id.albumsListFragment);
			GridView gv = (GridView) findViewById(R.id.gvAlbumsList);
			// Scroll state is saved from whichever widget is visible before the switch, so it can
			// be applied again after the visibility changes.
			if (findViewById(R.id.albumsListFragment).getVisibility() == View.VISIBLE) {
				listState = fragment.getListView().onSaveInstanceState();
			} else if (findViewById(R.id.gvAlbumsList).getVisibility() == View.VISIBLE) {
				listState = gv.onSaveInstanceState();
			}
			switch (which) {
				case 0: // list view
					// INVISIBLE hides the grid but keeps its place in the layout.
					gv.setVisibility(View.INVISIBLE);
					findViewById(R.id.albumsListFragment).setVisibility(View.VISIBLE);
					if (imgDisplayView != null) {
						imgDisplayView.setImageResource(R.drawable.ic_action_pling);
					}
					layout = R.layout.albums_row;
					break;
				// Column width depends on screen width and right padding. At 540 or more it is set
				// to 154 only when there is no padding, and otherwise left unchanged. From 480 to
				// 539 it is 114 with padding and 144 without, and below 480 it is 114. For
				// example, a 500-wide screen with zero padding gets 144.
				case 1: // grid view
					// column width depends on screen width and grid padding
					if (m_utilities.getScreenWidth() >= 540) {
						if (gv.getPaddingRight() <= 0) {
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
					findViewById(R.id.albumsListFragment).setVisibility(View.INVISIBLE);
					gv.setVisibility(View.VISIBLE);
					if (imgDisplayView != null) {
						imgDisplayView.setImageResource(R.drawable.ic_action_playstore);
					}
					layout = R.layout.albums_grid_item;
					break;
			}
			// Only a reload touches the adapter, the loader and the preferences; with false, just
			// the visibility and the icon change.
			if (reloadList) {
				// update/recreate list adapter
				m_albumsAdapter.setViewResource(layout);
				m_albumsAdapter.setResource(layout);
				m_albumsAdapter.notifyDataSetChanged();
				// Both widgets get the same adapter, so whichever one is visible shows the loaded
				// albums.
				m_gvAlbumsList.setAdapter(m_albumsAdapter);
				fragment.getListView().setAdapter(m_albumsAdapter);

				// reload list
				fragment.getLoaderManager().restartLoader(6, null, fragment);

				// save selected display view preference
				SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs
						.edit();
				// Stored under defaultAlbumsDisplayView, and then a backup of the changed
				// preferences is requested.
				editor.putInt("defaultAlbumsDisplayView", which);
				editor.apply();
				Utilities.requestBackup(m_currentContext);
			}
			// The saved state goes to whichever widget is visible now, which after a switch is the
			// other widget type; a ClassCastException from that is logged as a warning and the
			// restore is skipped.
			if (listState != null) {
				try {
					if (findViewById(R.id.albumsListFragment).getVisibility() == View.VISIBLE) {
						fragment.getListView().onRestoreInstanceState(listState);
					} else if (findViewById(R.id.gvAlbumsList).getVisibility() == View.VISIBLE) {
						gv.onRestoreInstanceState(listState);
					}
				} catch (ClassCastException e) {
					if (m_WARNING) {
						Log.w("com.velbelor.mprtrial:WARNING in " + m_currentContext.getClass().getSimpleName()
								+ " displayViewSelecto", "ClassCastException ERROR while restoring instance state");
					}
				} catch (Exception e) {
					if (m_ERROR) {
						Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName()
								+ " displayViewSelecto", "ERROR while restoring instance state - " + e.getMessage(), e);
					}
				}
			}
		} catch (Exception e) {
			if (m_ERROR) {
				Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName()
						+ " displayViewSelecto", e.getMessage(), e);
			}
		}

		return (layout);
	}

	/**
	 * Sets the sort clause and icon for option which; values outside 0 to 3 change only
	 * m_sortOrderId. With reloadList, loader 6 of the album fragment is restarted and the choice
	 * is saved as defaultAlbumsSortOrder with a backup request.
	 */
	public void sortOrderSelector(int which, boolean reloadList) {
		m_sortOrderId = which;
		ImageView imgSortOrder = (ImageView) findViewById(R.id.ivSortOrder);
		switch (which) {
			case 0: // sort albums by album name (ascending order)
				m_albumsSortOrder = Media.ALBUM_KEY + " ASC";
				if (imgSortOrder != null) {
					imgSortOrder.setImageResource(R.drawable.ic_action_az);
				}
				break;
			case 1: // sort albums by album name (descending order)
				m_albumsSortOrder = Media.ALBUM_KEY + " DESC";
				if (imgSortOrder != null) {
					imgSortOrder.setImageResource(R.drawable.ic_action_za);
				}
				break;
			case 2: // sort albums by most recent year
				// The year options sort on minyear first, and ALBUM_KEY breaks ties.
				m_albumsSortOrder = "minyear DESC, " + Media.ALBUM_KEY + " ASC";
				if (imgSortOrder != null) {
					imgSortOrder.setImageResource(R.drawable.ic_action_newest);
				}
				break;
			case 3: // sort albums by oldest year
				m_albumsSortOrder = "minyear ASC, " + Media.ALBUM_KEY + " ASC";
				if (imgSortOrder != null) {
					imgSortOrder.setImageResource(R.drawable.ic_action_oldest);
				}
				break;
		}
		if (reloadList) {
			// reload list using new sort order
			AlbumListFragment fragment = (AlbumListFragment) getSupportFragmentManager()
					.findFragmentById(R.id.albumsListFragment);
			fragment.getLoaderManager().restartLoader(6, null, fragment);
			SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
			editor.putInt("defaultAlbumsSortOrder", which);
			editor.apply();
			Utilities.requestBackup(m_currentContext);
		}
	}

	@Override
	public void updateList() {
		// Redraws rows from the current cursor without querying again; skipped while no adapter is
		// set.
		if (m_albumsAdapter != null) {
			m_albumsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Nothing runs when the service becomes ready; the sort and display handlers check mService at
	 * tap time.
	 */
	@Override
	public void mediaServiceReady() {
	}
}
