/*
 * Supplies two screen behaviours shared by the app's fragment activities: a bookmarks dialog for a
 * chosen song, and switching the layout in and out of playlist multi-add mode. showBookmarksDialog
 * needs a connected mService. For the song loaded in mService it reuses the parallel m_bookmark
 * arrays, and for any other song it queries BookmarksContentProvider; it then either shows a
 * BookmarksDialogFragment or a toast. togglePlaylistMultiAdd reads the multi-add playlist id kept
 * on the MusicPlayerRemix application object and shows or hides bars to match. Both methods treat
 * MainActivity specially, by comparing the class of m_currentContext, and both catch and log every
 * exception rather than rethrowing it.
 */
package com.velbelor.mprtrial;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.speech.RecognitionListener;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public abstract class RemixFragmentActivity extends RemixActivity implements
															RecognitionListener
{
	/**
	 * Logging switches; every Log call in the class is gated on one of these, so setting them
	 * false silences that level.
	 */
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;
	
	/**
	 * Parallel arrays for the song loaded in mService: the same index holds a bookmark's row id,
	 * its song position in ms, and its display title.
	 */
	public int[] m_bookmarkIds;
	public long[] m_bookmarkSongPositions;
	public String[] m_bookmarkSongPositionStrs;
	
	/**
	 * When null, showBookmarksDialog shows an alert instead of any bookmarks.
	 */
	public IMediaService mService;
	
	/**
	 * Replaced by a new fragment on each call that finds at least one bookmark.
	 */
	private BookmarksDialogFragment m_bookmarksDialog;
	
	/**
	 * Chooses a source for the bookmark arrays, then shows the dialog if at least one row exists
	 * and a toast otherwise; every exception is caught and logged.
	 */
	private void showBookmarksDialog(final String songName,final String albumName,final String artistName)
	{
		try
		{
			if (mService!=null)
			{
				FragmentManager fm = getSupportFragmentManager();
				// Becomes true only after non-empty arrays were handed to a new fragment, and
				// decides between showing the dialog and showing the toast.
				boolean bookmarkDialogSetup = false;
				final boolean songCurrentlyPlaying;
				
				int[] bookmarkIds=null;
				long[] bookmarkSongPositions=null;
				String[] bookmarkSongPositionStrs=null;
				
				// if the long click was on the currently loaded song, use the existing
				// array of bookmark song positions otherwise query the database for the bookmarks of the given song
				if (m_INFO)
				{
					Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName()+" showBookmarksDialog","songName = "+songName+", currently playing song = "+mService.getTrackName());
				}
				if (m_INFO)
				{
					Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName()+" showBookmarksDialog","albumName = "+albumName+", currently playing album = "+mService.getAlbumName());
				}
				if (m_INFO)
				{
					Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName()+" showBookmarksDialog","artistName = "+artistName+", currently playing artist = "+mService.getArtistName());
				}
				// The song counts as loaded only if all three names match after trimming and
				// ignoring case, e.g. "Intro " matches "intro"; a null name throws and ends in the
				// outer catch.
				if ((songName.trim().equalsIgnoreCase(mService.getTrackName().trim())) &&
						(albumName.trim().equalsIgnoreCase(mService.getAlbumName().trim())) &&
						(artistName.trim().equalsIgnoreCase(mService.getArtistName().trim())))
				{
					if (m_INFO)
					{
						Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName()+" showBookmarksDialog","showing bookmarks for currently loaded song");
					}
					songCurrentlyPlaying = true;
					// if the main activity is what's in view, there will be an extra "Resume last position row at the top
					if (m_currentContext.getClass()==MainActivity.class)
					{
						// create an array of bookmark ids of longer size by 1 for insertion of a -1 for
						// the last-position pointer and copy the rest after that
						if (m_bookmarkIds!=null)
						{
							bookmarkIds = new int[m_bookmarkIds.length+1];
							for (int iCurPos = 0; iCurPos < m_bookmarkIds.length; iCurPos++)
							{
								bookmarkIds[iCurPos+1] = m_bookmarkIds[iCurPos];
							}
						}
						else
						{
							bookmarkIds = new int[1];
						}
						// Row 0 gets -1 rather than a database id, marking it as the
						// resume-last-position entry.
						bookmarkIds[0] = -1;
						// create an array of song positions of longer size by 1 for insertion of
						// the last position and copy the rest after that
						if (m_bookmarkSongPositions!=null)
						{
							bookmarkSongPositions = new long[m_bookmarkSongPositions.length+1];
							for (int iCurPos = 0; iCurPos < m_bookmarkSongPositions.length; iCurPos++)
							{
								bookmarkSongPositions[iCurPos+1] = m_bookmarkSongPositions[iCurPos];
							}
						}
						else
						{
							bookmarkSongPositions = new long[1];
						}
						bookmarkSongPositions[0] = mService.getBookmark();
						// create an array of song position strings of longer size by 1 for insertion
						// of the last position and copy the rest after that
						if (m_bookmarkSongPositionStrs!=null)
						{
							bookmarkSongPositionStrs = new String[m_bookmarkSongPositionStrs.length+1];
							for (int iCurPos = 0; iCurPos < m_bookmarkSongPositionStrs.length; iCurPos++)
							{
								bookmarkSongPositionStrs[iCurPos+1] = m_bookmarkSongPositionStrs[iCurPos];
							}
						}
						else
						{
							bookmarkSongPositionStrs = new String[1];
						}
						// getBookmark is divided by 1000 before formatting, e.g. 95000 ms becomes
						// 95 seconds for the label.
						bookmarkSongPositionStrs[0] = "Resume last position ("+MusicUtils.makeTimeString(m_currentContext, mService.getBookmark()/1000L)+")";
					}
					else
					{
						// current view is not the main activity - no need to insert the extra row
						bookmarkIds = m_bookmarkIds;
						bookmarkSongPositions = m_bookmarkSongPositions;
						bookmarkSongPositionStrs = m_bookmarkSongPositionStrs;
					}
				}
				else
				{
					// if the long click was on a song that is not currently loaded, do the following:
					// query the database for all the saved bookmarks for this song and save in the bookmark array
					if (m_INFO)
					{
						Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName()+" showBookmarksDialog","showing bookmarks for a song not currently loaded");
					}
					songCurrentlyPlaying = false;
					final String[] projection = { "_id",
							"BookmarkSongPos",
							"BookmarkTitle"
					};
					String whereStr;

					// create a where constraint string
					whereStr = "BookmarkSongName = "+DatabaseUtils.sqlEscapeString(songName)+" AND "+
							"BookmarkAlbumName = "+DatabaseUtils.sqlEscapeString(albumName)+" AND "+
							"BookmarkArtistName = "+DatabaseUtils.sqlEscapeString(artistName);
					
					// Sorting by position ascending makes the dialog list bookmarks in the order
					// they occur in the song.
					final Cursor cursor = m_currentContext.getContentResolver().query(BookmarksContentProvider.CONTENT_URI,projection,whereStr ,null,"BookmarkSongPos ASC");
					if (cursor!= null)
					{
						if (cursor.getCount() > 0)
						{
							bookmarkSongPositions = new long[cursor.getCount()];
							bookmarkSongPositionStrs = new String[cursor.getCount()];
							bookmarkIds = new int[cursor.getCount()];
							int iCurPos;
							// Each pass reads the current row and then advances; the loop is
							// bounded by getCount, so it never reads past the last row.
							cursor.moveToFirst();
							for (iCurPos=0;iCurPos<cursor.getCount();iCurPos++)
							{
								bookmarkIds[iCurPos] = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
								bookmarkSongPositions[iCurPos] = cursor.getLong(cursor.getColumnIndexOrThrow("BookmarkSongPos"));
								bookmarkSongPositionStrs[iCurPos] = cursor.getString(cursor.getColumnIndexOrThrow("BookmarkTitle"));
								cursor.moveToNext();
								if (m_INFO)
								{
									Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName()+" showBookmarksDialog","bookmarkSongPositions["+iCurPos+"] = "+bookmarkSongPositions[iCurPos]);
								}
							}
							// The cursor is closed in both the non-empty and the empty branch.
							cursor.close();
						}
						else
						{
							if (m_INFO)
							{
								Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName()+" showBookmarksDialog","bookmark count is zero");
							}
							cursor.close();
						}
					}
					else
					{
						if (m_INFO)
						{
							Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName()+" showBookmarksDialog","bookmark cursor is null");
						}
					}
				}
				
				try
				{
					// if there are any bookmarks now, set up the dialog
					if ((bookmarkSongPositionStrs != null) &&  (bookmarkSongPositionStrs.length > 0))
					{
						if (m_INFO)
						{
							Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName()+" showBookmarksDialog","bookmarkSongPositions["+0+"] = "+bookmarkSongPositions[0]);
						}
						bookmarkDialogSetup = true;
						// init dialog list fragment with the bookmark ids, the song positions in ms
						// and the position titles
						m_bookmarksDialog = new BookmarksDialogFragment();
						// The fragment receives the three parallel arrays, the song identity and
						// songCurrentlyPlaying, all in the same index order built above.
						m_bookmarksDialog.newInstance(this,"Bookmarks for \""+songName+"\"",bookmarkIds,bookmarkSongPositions,bookmarkSongPositionStrs,songName,albumName,artistName,songCurrentlyPlaying);
					}
				}
				catch (Exception e)
				{
					if (m_ERROR)
					{
						Log.e("com.velbelor.mprtrial:ERROR in "+m_currentContext.getClass().getSimpleName()+" showBookmarksDialog", e.getMessage(), e);
					}
				}
				// Shown under a fixed tag through the support FragmentManager fetched at the
				// start.
				if (bookmarkDialogSetup)
				{
					// display dialog
					m_bookmarksDialog.show(fm, "dialogfragment_bookmarks");
				}
				else
				{
					// display toast saying no bookmarks are available
					Toast.makeText(m_currentContext,getResources().getString(2131165416),Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				// With no service there are no bookmarks to read; the alert cannot be cancelled
				// and its only button does nothing beyond dismissing it.
				new AlertDialog.Builder(m_currentContext)
	    		.setTitle(2131165820)
	    		.setMessage(2131165817)
	    	     .setPositiveButton(2131165818, new DialogInterface.OnClickListener() 
	    	     {

	    	         public void onClick(DialogInterface dialog, int whichButton)
	    	         {

	    	         }
	    	     })
	    	     .setCancelable(false)
	    	     .show();
			}
		}
		catch (Exception e)
		{
			if (m_ERROR)
			{
				Log.e("com.velbelor.mprtrial:ERROR in "+m_currentContext.getClass().getSimpleName()+" showBookmarksDialog", e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Switches the layout into or out of playlist multi-add mode, based on the playlist id the
	 * application currently holds; forceDisplayInfo is passed on to displayPlaylistMultiAddInfo.
	 */
	public void togglePlaylistMultiAdd(boolean forceDisplayInfo)
	{
		try
		{
			long playlistId;
			String playlistName;

			playlistId = ((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId();
			playlistName = ((MusicPlayerRemix) getApplication()).getPlaylistMultiAddName();
			// A non-negative id means multi-add mode is on; a negative id means it is off.
			if (playlistId >= 0)
			{
				// display the playlist multiadd initial info view at the top of the given view
				TextView tvPlaylistMultiAdd = (TextView)findViewById(R.id.playlist_multi_add);
				tvPlaylistMultiAdd.setTextSize(14);
				// The banner reads as a resource string followed by the playlist name in quotes.
				tvPlaylistMultiAdd.setText(getResources().getString(2131165728)+" \""+playlistName+"\"");
				// hide the top bar
				RelativeLayout rlTopBar = (RelativeLayout)findViewById(R.id.topbar);
				if (rlTopBar!=null)
					rlTopBar.setVisibility(View.INVISIBLE);
				RelativeLayout rlTopBackground = (RelativeLayout)findViewById(R.id.top_background);
				if (rlTopBackground!=null)
					rlTopBackground.setEnabled(false);
	
				// if we're in the main view, hide more stuff
				if (m_currentContext.getClass()==MainActivity.class)
				{
					// first, hide the bottom bar
					RelativeLayout rlBottomBar = (RelativeLayout)findViewById(R.id.bottombar);
					rlBottomBar.setVisibility(View.INVISIBLE);
					TextView tvSongName = (TextView)findViewById(R.id.songName);
					if (tvSongName!=null)
					{
						tvSongName.setVisibility(View.INVISIBLE);
					}
					TextView tvAlbumName = (TextView)findViewById(R.id.albumName);
					if (tvAlbumName!=null)
					{
						tvAlbumName.setVisibility(View.INVISIBLE);
					}
					TextView tvArtistName = (TextView)findViewById(R.id.artistName);
					if (tvArtistName!=null)
					{
						tvArtistName.setVisibility(View.INVISIBLE);
					}
					TextView tvArtistAlbum = (TextView)findViewById(R.id.artistAlbum);
					if (tvArtistAlbum!=null)
					{
						tvArtistAlbum.setVisibility(View.INVISIBLE);
					}
				}

				displayPlaylistMultiAddInfo(forceDisplayInfo);
				RelativeLayout rlPlaylistMultiAdd = (RelativeLayout)findViewById(R.id.topbarIntermediary);
				// The intermediary bar takes the place of the hidden top bar while the mode is on.
				rlPlaylistMultiAdd.setVisibility(View.VISIBLE);

				// The preference defaults to true, so the intro dialog appears each time the mode
				// is shown until its button is pressed.
				if (((MusicPlayerRemix) getApplication()).m_prefs.getBoolean("playlistMultiaddFirstTime",true))
				{
			   		new AlertDialog.Builder(m_currentContext)
			    		.setTitle(2131165762)
			    		.setMessage(2131165727)
			    	     .setPositiveButton(2131165694, new DialogInterface.OnClickListener()
			    	     {

			    	         public void onClick(DialogInterface dialog, int whichButton)
			    	         {

			    	        	 // Pressing the button stores false, which stops later dialogs,
			    	        	 // then requests a backup so the change is included in backed-up
			    	        	 // data.
			    	        	 SharedPreferences.Editor prefsEdit = ((MusicPlayerRemix) ((RemixFragmentActivity)m_currentContext).getApplication()).m_prefs.edit();
			        			 prefsEdit.putBoolean("playlistMultiaddFirstTime", false);
			        			 prefsEdit.apply();
			        			 Utilities.requestBackup(m_currentContext);
			    	         }
			    	     })
			    	     .setCancelable(false)
			    	     .show();
				}
			}
			else
			{
				// we're not in playlist multi-add mode
				// show the top bar
				RelativeLayout rlTopBar = (RelativeLayout)findViewById(R.id.topbar);
				// This branch reverses each change made when the mode is on: the top bar is shown
				// and re-enabled, and the intermediary bar is hidden.
				if (rlTopBar!=null)
					rlTopBar.setVisibility(View.VISIBLE);
				RelativeLayout rlTopBackground = (RelativeLayout)findViewById(R.id.top_background);
				if (rlTopBackground!=null)
					rlTopBackground.setEnabled(true);

				// make intermediary bar invisible
				RelativeLayout rlPlaylistMultiAdd = (RelativeLayout)findViewById(R.id.topbarIntermediary);
				rlPlaylistMultiAdd.setVisibility(View.INVISIBLE);
				// show more stuff
				if (m_currentContext.getClass()==MainActivity.class)
				{
					// first, show the bottom bar
					RelativeLayout rlBottomBar = (RelativeLayout)findViewById(R.id.bottombar);
					rlBottomBar.setVisibility(View.VISIBLE);
					TextView tvSongName = (TextView)findViewById(R.id.songName);
					if (tvSongName!=null)
					{
						tvSongName.setVisibility(View.VISIBLE);
					}
					TextView tvAlbumName = (TextView)findViewById(R.id.albumName);
					if (tvAlbumName!=null)
					{
						tvAlbumName.setVisibility(View.VISIBLE);
					}
					TextView tvArtistName = (TextView)findViewById(R.id.artistName);
					if (tvArtistName!=null)
					{
						tvArtistName.setVisibility(View.VISIBLE);
					}
					TextView tvArtistAlbum = (TextView)findViewById(R.id.artistAlbum);
					if (tvArtistAlbum!=null)
					{
						tvArtistAlbum.setVisibility(View.VISIBLE);
					}
				}

				// playlist multi-add mode was just toggled off, so mark its info as no longer displayed
				((MusicPlayerRemix) getApplicationContext()).setPlaylistMultiAddInfoDisplayed(false);
			}
		}
		catch (Exception e)
		{
			if (m_ERROR)
			{
				// A failure partway through leaves any visibility changes already made in place;
				// it is only logged.
				Log.e("com.velbelor.mprtrial:ERROR in "+m_currentContext.getClass().getSimpleName()+" togglePlaylistMultiAdd", e.getMessage(), e);
			}
		}
	}
	
}
