/*
 * An abstract activity base that connects the player screens to the bound IMediaService in
 * mService and keeps the Now Playing UI in step with it. queueChanged reads the queue from the
 * service and stores the Now Playing query settings. It then rebinds the list adapter, starts or
 * restarts the list fragment's loader and calls startPlayback. startPlayback opens any file URI
 * carried by the launching intent, refreshes the repeat, shuffle, track and X/Y displays, and
 * launches an UpdateCurrentPositionTask. That task reads the position off the UI thread and hands
 * it to refreshNow and queueNextRefresh, which keeps the position refresh running. While the
 * service is unbound, queueChanged only records that a change was missed; the faves list, bookmark
 * ticks, play/pause image and Now Playing panel are refreshed by separate methods.
 */
package com.velbelor.mprtrial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.os.RemoteException;
import android.speech.RecognitionListener;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.cast.MediaStatus;
import java.util.concurrent.RejectedExecutionException;

abstract public class RemixFragmentActivity extends RemixActivity implements RecognitionListener {
	/**
	 * Static switches that gate the Log.i and Log.e calls, shared by every instance; m_ERROR does
	 * not guard every error log.
	 */
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;
	
	/**
	 * Read and cleared in startPlayback, so one true setting starts playback at most once, and
	 * only when the intent action is not one of the view, search or new-songs actions.
	 */
	private boolean m_autoPlay;
    /**
     * Set by queueChanged when it runs before mService is bound, so that skipped change can be
     * detected later; this class only ever sets it to true.
     */
    public boolean m_queueChangedPriorToService;
	public ImageView m_imgAlbumArt;
	// Flag that indicates if the Now Playing list is currently shown
	private boolean m_nowPlayingListViewShown = false;
	public RelativeLayout m_rlPlayPauseContainer;
	public RelativeLayout m_rlBookmarkIndicators;
	/**
	 * Compared in startPlayback to pick immediate playback, then set to "" so the same action does
	 * not trigger play again.
	 */
	public String m_intentAction;
	/**
	 * Bookmark positions in the same units as mService.duration(), because addBookmarkIndicator
	 * divides one by the other to place each tick.
	 */
	public long[] m_bookmarkSongPositions;
	/**
	 * Null until the service is bound; each method here checks it, or lets the call fail into its
	 * catch block.
	 */
	public IMediaService mService;
	/**
	 * Holds the latest position task so startPlayback can cancel it before starting another,
	 * keeping a single refresh chain alive.
	 */
	public UpdateCurrentPositionTask m_updateCurrentPosTask;
	public TextView m_tvXofY;		
	/**
	 * Track ids from mService.getQueue(); an empty array if that call throws RemoteException. Its
	 * length is the Y in the X/Y display.
	 */
	public long[] m_currentPlaylist;

	/**
	 * Query settings for the Now Playing content provider, always assigned together in
	 * queueChanged; queueChanged always sets the where clause to null.
	 */
	public Uri m_nowPlayingDataUri;
	public String m_nowPlayingDataWhereStr;
	public String m_nowPlayingDataSortOrder;
	public SimpleFavesAdapter m_favesAdapter;	
	public SimpleNowPlayingAdapter m_nowPlayingAdapter;
	public SimplePlaylistsAdapter m_playlistsAdapter;
	/**
	 * Supplied through setFavesFragmentRef; while it is null, reloadFavesList only logs.
	 */
	private FavesListFragment m_favesListFragment;
	public Utilities m_utilities;
	public RemixMultiDirectionSlidingDrawer m_sdQuickMenu;
	public RelativeLayout m_rlShuffleToggle;
	public RelativeLayout m_rlRepeatToggle;
	
	/**
	 * Reads the playback position on a worker thread and applies it on the UI thread, where the
	 * next refresh is also scheduled.
	 */
	public class UpdateCurrentPositionTask extends AsyncTask<String, Void, Long> {           
        @Override
        protected Long doInBackground(String... data) {
        	if(mService != null) {
	        	try {
	        		// Raises the worker thread's priority; any failure is ignored and the read
	        		// goes ahead at the default priority.
	        		Thread.currentThread().setPriority(9);
	        	} catch(Exception ex) {
	        		// do nothing
	        	}
	            try {
	                // Any exception from the service call is printed and falls through to the 0L
	                // return.
	                return mService.position(false);
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
        	}
            // Returned when the service is unbound or the call failed, so onPostExecute still runs
            // and schedules the next refresh.
            return 0L;
        }

		@Override
        protected void onPostExecute(Long result) {
			try {
				// refreshNow turns the position into the delay passed to queueNextRefresh; the
				// catch stops an exception from escaping onto the UI thread.
				long next = refreshNow(result, false);
				queueNextRefresh(next);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}	
	
	/**
	 * initFlag true is for the first load of the list fragment; false forces a re-query. Every
	 * exception, including a missing list fragment, is logged and skips the steps that follow it.
	 */
	public void queueChanged(boolean initFlag) {
		try {
			if (mService != null) {
				if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " queueChanged", "getting current playlist, initFlag = "+initFlag);
				try {					
					m_currentPlaylist = mService.getQueue();
				} catch (RemoteException e) {
					m_currentPlaylist = new long[0];
				}
				
				Uri newNowPlayingDataUri = NowplayingContentProvider.CONTENT_URI;
				String newNowPlayingDataWhereStr = null;
				// The stored sort order is trimmed before use because it goes straight into the
				// query's sort clause.
				String newNowPlayingDataSortOrder = MusicUtils.getLastSelectedSortOrder(this).trim();
				if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " queueChanged", "sortOrder = ["+ newNowPlayingDataSortOrder+"]");
							
				m_nowPlayingDataUri = newNowPlayingDataUri;
				m_nowPlayingDataWhereStr = newNowPlayingDataWhereStr;
				m_nowPlayingDataSortOrder = newNowPlayingDataSortOrder;
				// The adapter is refreshed before the loader call, with the list's scroll state
				// kept.
				reloadNowPlayingList();
									
                // The list fragment sits under drawer_content in one layout and npContentFragment
                // in another. If neither is found, the cast gives null, the loader call throws,
                // and startPlayback is skipped.
                FragmentManager ft = getSupportFragmentManager();                
                NowPlayingListFragment npListFragment = (NowPlayingListFragment)ft.findFragmentById(R.id.drawer_content);
                if (npListFragment==null){
                	npListFragment = (NowPlayingListFragment)ft.findFragmentById(R.id.npContentFragment);
                }
				// initLoader reuses an existing loader with id 1 and its data; restartLoader drops
				// it and queries again, so a changed queue shows up.
				if (initFlag){
					if (m_INFO) Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName() + " queueChanged", "before initLoader");
					npListFragment.getLoaderManager().initLoader(1, null, npListFragment);    		
					if (m_INFO) Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName() + " queueChanged", "after initLoader");
				} else {
					if (m_INFO) Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName() + " queueChanged", "before restartLoader");
					npListFragment.getLoaderManager().restartLoader(1, null, npListFragment);	
					if (m_INFO) Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName() + " queueChanged", "after restartLoader");						
				}

				// Runs after the list work, so playback and the X/Y display start only once the
				// queue is known.
				startPlayback();
			} else {
				if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " queueChanged", "mService is null, initFlag = "+initFlag);
				m_queueChangedPriorToService = true;
			}
		} catch (Exception ex) {
			if(m_ERROR) 
				Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " queueChanged", "error = " + ex.getMessage(), ex);
		}
	}	

	/**
	 * Plays whatever the launching intent points to, refreshes the player controls, and restarts
	 * position polling. Returns early without touching anything when mService is null.
	 */
	private void startPlayback() {
		Uri uri;
		try {
			if (mService == null){
				if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " startPlayback", "mService is null");
				return;				
			} else {
				if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " startPlayback", "mService is NOT null");
			}
			// Check to see if someone is sending us a file to play
			Intent intent = getIntent();
			// Data of the launching intent; null when the activity was not started to open a
			// specific file or stream.
			uri = intent.getData();
			
			// Check if we have a valid stream to play from
			if (uri != null && uri.toString().length() > 0) {
				String filename;
				// If the passed URI represents a local file, extract the
				// filename. Otherwise, get the URI as a string.
				String scheme = uri.getScheme();
				if ("file".equals(scheme)) {
					filename = uri.getPath();
				} else {
					filename = uri.toString();
				}
				try {
					// The current track is stopped before the new file is opened.
					mService.stop();
					if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " startPlayback", "about to open " + filename);
					mService.openFile(filename);
					if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " startPlayback", "about to play " + filename);
					// Replaces the intent so a later call, such as the next queueChanged, does not
					// open the same file again.
					setIntent(new Intent());
				} catch (Exception ex) {
					Log.e("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " startPlayback", "couldn't start playback: " + ex);
				}
			} else {
				if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " startPlayback", "uri is null or zero-length, data string = " + intent.getDataString() + ", action = " + m_intentAction);
			}

			// Set up any essential title elements
	        setRepeatButtonImage(mService, m_rlRepeatToggle);
	        setShuffleButtonImage(mService, m_rlShuffleToggle);
			updateTrackInfo(null, null,null);

			// Set up the XofY display
			updateXY();
	
	        // Cancels any earlier task before starting a new one, so two refresh chains never run
	        // at once.
	        if (m_updateCurrentPosTask != null){
	        	m_updateCurrentPosTask.cancel(true);
	        	m_updateCurrentPosTask = null;
	        }
	        m_updateCurrentPosTask = new UpdateCurrentPositionTask();
	        // The string argument is ignored by doInBackground. A RejectedExecutionException from
	        // execute is caught below and leaves the task unstarted.
	        m_updateCurrentPosTask.execute("");

			// View, search and new-songs launches play at once; the action is then cleared so a
			// later call does not start play again, and new-songs also drops its intent.
			if((m_intentAction == Intent.ACTION_VIEW) || (m_intentAction == "com.velbelor.mprtrial.SEARCHSELECTED") || (m_intentAction == "com.velbelor.mprtrial.NEWSONGS_VIEWER")){
				try {
					Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " startPlayback", "ABOUT TO PLAY");
					if (m_intentAction == "com.velbelor.mprtrial.NEWSONGS_VIEWER") setIntent(new Intent());
					m_intentAction = "";
					mService.play();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else if (m_autoPlay == true){
				try {
					m_autoPlay = false;
					mService.play();
				} catch (RemoteException e) {
					e.printStackTrace();
				}				
			}
		} catch (RejectedExecutionException rejEx){
			if (m_ERROR) 
				Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " startPlayback (RejectedExecutionException)", rejEx.getMessage(), rejEx);
		} catch (Exception e) {
			if (m_ERROR) 
				Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " startPlayback", e.getMessage(), e);
		}
	}
	
	// Reset the Now Playing list so it gets data from the Content Provider anew
	public void reloadNowPlayingList(){
		// Rebinds the same adapter to the list fragment and restores the saved list state, so the
		// user's scroll position survives the refresh. Does nothing until the adapter holds an
		// open cursor.
		try	{
			Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " reloadNowPlayingList", "beginning");
			if ((m_nowPlayingAdapter != null) && (m_nowPlayingAdapter.getCursor() != null) && (!m_nowPlayingAdapter.getCursor().isClosed())){	
				FragmentManager ft = getSupportFragmentManager();                
                NowPlayingListFragment npListFragment = (NowPlayingListFragment)ft.findFragmentById(R.id.drawer_content);
                if (npListFragment==null){
                	npListFragment = (NowPlayingListFragment)ft.findFragmentById(R.id.npContentFragment);
                }
				// The state is saved before the adapter is rebound so it can be put back after
				// setListAdapter.
				Parcelable listState = npListFragment.getListView().onSaveInstanceState();
				m_nowPlayingAdapter.notifyDataSetChanged();
				Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " reloadNowPlayingList", "after notifyDataSetChanged");
				npListFragment.setListAdapter(m_nowPlayingAdapter);
				Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " reloadNowPlayingList", "after setListAdapter");
				npListFragment.getListView().onRestoreInstanceState(listState);
				Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " reloadNowPlayingList", "after onRestoreInstanceState");
			}
		} catch (Exception e){
        	if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate (rlNowPlayingListToggle onClick)", e.getMessage(), e);
		}
	}

    
	/**
	 * Lets the faves list fragment register itself, so reloadFavesList can restart that fragment's
	 * loader.
	 */
	public void setFavesFragmentRef(FavesListFragment listFrag){
		m_favesListFragment = listFrag;
	}
	    
	/**
	 * Writes "current/total" into m_tvXofY. getCurrentPos is zero-based, so index 2 in a 10-track
	 * queue shows "3/10". With no service, a null or empty queue, or an exception, the text stays
	 * "--/--".
	 */
	public void updateXY() {
		String xoroutofy = "--/--";
		try	{
			if (mService != null)
			{
				if (m_currentPlaylist != null)
				{
					if(m_currentPlaylist.length > 0)
					{
						long x_long=0;
						x_long = MusicUtils.getCurrentPos();
						long x = x_long+1;
						long y = m_currentPlaylist.length;
						xoroutofy = x+"/"+y;
					} else {
						if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " updateXY", "m_currentPlaylist is zero-length");
					}
				} else {
					if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " updateXY", "m_currentPlaylist is null");
				}
			} else {
				if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " updateXY", "mService is null");
			}		
		} catch (Exception ex) {
			if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + "updateXY", "error = " + ex.getMessage(), ex);
		}
		// Placed outside the try so the placeholder is still shown after a failure.
		if (m_tvXofY != null) m_tvXofY.setText(xoroutofy);
	}

    /**
     * Queries Now Playing again using the where clause and sort order held by the application
     * object, not the m_nowPlayingData fields, and swaps the new cursor into the adapter. A null
     * result leaves the old cursor in place.
     */
    public void refreshNowPlayingList(){
    	try {
    		
    		// Refresh their contents
    		Cursor newC = MusicUtils.query(m_currentContext, NowplayingContentProvider.CONTENT_URI, NowplayingTable.availableColumns, ((MusicPlayerRemix)getApplication()).getNowPlayingDataWhereStr(), null, ((MusicPlayerRemix)getApplication()).getNowPlayingDataSortOrder());
    		if (newC != null && !newC.isClosed()){
    			// CursorAdapter.changeCursor closes the previous cursor, so nothing else may still
    			// read from it.
    			m_nowPlayingAdapter.changeCursor(newC);
    			Cursor c2 = m_nowPlayingAdapter.getCursor();
    			if (c2 != null && !c2.isClosed()){
    				m_nowPlayingAdapter.notifyDataSetChanged();
    			}
    		}
    	} catch (Exception e){
    		if (m_ERROR) Log.e("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " refreshNowPlayingList", e.getMessage(), e);
    	}
    }
    	
    
	/**
	 * Restarts the faves fragment's loader with id 1, so it queries again; the fragment handles
	 * the callbacks.
	 */
	public void reloadFavesList(){
		try {
			if (m_favesListFragment != null){				
				if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " reloadFavesList", "m_favesListFragment is NOT null");
				m_favesListFragment.getLoaderManager().restartLoader(1, null, m_favesListFragment);				
			} else {
				if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " reloadFavesList", "m_favesListFragment is null");
			}
		} catch (Exception e){
			if (m_ERROR) Log.e("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " reloadFavesList", e.getMessage(), e);
		}
	}
	
	
	/**
	 * Swaps a new cursor of every faves row, ordered by the SortOrder column from highest to
	 * lowest, into m_favesAdapter.
	 */
	public void refreshFavesList(){
    	try {
    		
    		// Refresh their contents
    		Cursor newC = MusicUtils.query(m_currentContext, FavesContentProvider.CONTENT_URI, FavesTable.availableColumns, null, null, "SortOrder DESC");
    		if (newC != null && !newC.isClosed()){
   				m_favesAdapter.changeCursor(newC);
   				
    			Cursor c2 = m_favesAdapter.getCursor();
    			if (c2 != null && !c2.isClosed()){
    				m_favesAdapter.notifyDataSetChanged();
    			}
    		}
    	} catch (Exception e){
    		if (m_ERROR) Log.e("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " refreshFavesList", e.getMessage(), e);
    	}
   }
	
    /**
     * Plays a playlist through MusicUtils.playPlaylist and closes the quick menu if it is open.
     * Any failure, including a null playlists cursor, is collected in errDetails and shown in a
     * dialog.
     */
    public void loadPlaylist(long playlistId, boolean shuffleFlag, String sortOrder, int position){
		String errDetails = "";
		try {		
			// A null cursor means the playlists list has no data, which is reported as no
			// playlists found.
			if (m_playlistsAdapter.getCursor() != null){
                if (MusicUtils.playPlaylist(m_currentContext, playlistId, shuffleFlag, sortOrder, position, null)){
                    if (m_sdQuickMenu.isOpened()) m_sdQuickMenu.animateClose();
				} else {											
					errDetails = getResources().getString(R.string.alertMsg_actionFailed);
				}
			} else {
                errDetails = getResources().getString(R.string.alertMsg_tab2NoPlaylistsFound);
			}
		} catch (Exception ex) {
        	if (m_ERROR) Log.e("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onCreate (PlaylistItemClickListener onClick)", ex.getMessage(), ex);
			errDetails = ex.getMessage();
		}
		// Only an unchanged errDetails, meaning success, skips the dialog.
		if (errDetails != ""){
			new AlertDialog.Builder(m_currentContext)
            .setTitle(R.string.alertMsg_genericError)
            .setMessage("Error Details: " + errDetails)
            .setPositiveButton(R.string.confirmation_yes, new DialogInterface.OnClickListener() {
                // The button only dismisses the dialog, and setCancelable(false) makes it the only
                // way out.
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            })
            .setCancelable(false)
            .show();				
		}
    }

	/**
	 * Scrolls the Now Playing list to the current track, looked up in the same two places as in
	 * queueChanged. The position is cast to int for setSelection.
	 */
	private void displayCurrentSong(){
    	try {
            FragmentManager ft = getSupportFragmentManager();
            NowPlayingListFragment npListFrag = (NowPlayingListFragment)ft.findFragmentById(R.id.drawer_content);
            if (npListFrag==null){
                npListFrag = (NowPlayingListFragment)ft.findFragmentById(R.id.npContentFragment);
            }

            npListFrag.getListView().setSelection((int)MusicUtils.getCurrentPos());
    	} catch (Exception e){
    		if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " displayCurrentSong", e.getMessage(), e);
    	}
	}
	
	/**
	 * Rebuilds the bookmark ticks from scratch, so repeated calls never stack duplicates. If the
	 * duration cannot be read it stays 0, and every tick is then placed at offset 0.
	 */
	private void addBookmarkIndicators(){
		if (m_rlBookmarkIndicators.getChildCount() > 0){
			m_rlBookmarkIndicators.removeAllViews();
		}
		if (m_bookmarkSongPositions != null){
			if (m_bookmarkSongPositions.length > 0){
				if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " addBookmarkIndicators", "bookmarkSongPositions.length = " + m_bookmarkSongPositions.length);
				// The indicators are positioned from the width of their container, so it
				// must already be laid out when this runs.
				long duration=0;
				try {
					if (mService != null){
						duration = mService.duration();
					}
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
				for (int i=0; i<m_bookmarkSongPositions.length; i++){
					addBookmarkIndicator(m_bookmarkSongPositions[i], duration);
				} 
			}
		}
	}
	
	/**
	 * Adds one tick aligned to the left and bottom of sbBar and shifts it right with left padding
	 * in proportion to bookmark time over duration.
	 */
	private void addBookmarkIndicator(long songBookmark, long songDuration){
		int bookmarkPosOffset = 0;
		try {
			ImageView newBookmarkIndicator = new ImageView(m_currentContext);
			m_rlBookmarkIndicators.addView(newBookmarkIndicator);
			newBookmarkIndicator.setImageResource(R.drawable.red_tick);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.sbBar);
			layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.sbBar);
			newBookmarkIndicator.setLayoutParams(layoutParams);
			// Example: container width 400, bookmark 30000, duration 120000 gives 400 × 0.25 − 4 =
			// 96 pixels of left padding. With a zero duration the offset stays 0.
			if(songDuration>0) bookmarkPosOffset = (int)((float)m_rlBookmarkIndicators.getWidth()*((float)songBookmark/songDuration))-4; 
			newBookmarkIndicator.setPadding(bookmarkPosOffset, 24, 0, 0);
		} catch (Exception ex){
			ex.printStackTrace();
		}
		
	}	

	// Shows the pause image while playing (locally or on the cast device), otherwise the play image
	private void setPauseButtonImage(){
		// Locally it asks mService.isPlaying(); when casting it reads the remote player's
		// MediaStatus instead. A null service or a null status leaves the image unchanged.
		try {
			boolean isCasting = ((MusicPlayerRemix)getApplication()).isCasting();
			// The play/pause image must be the container's second child; getChildAt returns null
			// when there is no such child, hence the check below.
			ImageView ivPlayPause = (ImageView)m_rlPlayPauseContainer.getChildAt(1);
			if (ivPlayPause != null){
				if (!isCasting){
					if (mService != null){
						if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setPauseButtonImage", "mService.isPlaying() = " + mService.isPlaying());
						if (mService.isPlaying()){
							ivPlayPause.setImageResource(2130837676);
						} else {
							ivPlayPause.setImageResource(2130837679);
						}
					}
				} else {
					MediaStatus mediaStatus = ((MusicPlayerRemix)getApplication()).mRemoteMediaPlayer.getMediaStatus();
					if (mediaStatus != null){
						if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setPauseButtonImage", "mediaStatus.getPlayerState() = " + mediaStatus.getPlayerState());
						// Any state other than playing, such as paused, buffering or idle, shows
						// the second image.
						if (mediaStatus.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING){
							ivPlayPause.setImageResource(2130837676);
						} else {
							ivPlayPause.setImageResource(2130837679);
						}
					} else {
						if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setPauseButtonImage", "mediaStatus is null");
					}
				}
			} else {
				if(m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " setPauseButtonImage", "iv is null");
			}
		} catch (Exception e){
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " setPauseButtonImage", e.getMessage(), e);
		}
	}
		
	// Function: private void toggleNPList(View v)
	// Inputs: View v - reference to the View related to the button that triggered this call
	// Returns: N/A
	// Description: Method called to toggle the display of the Now Playing list
	private void toggleNPList(View v){
        // Each call swaps between the Now Playing list and the player controls and flips
        // m_nowPlayingListViewShown. The flag flips only after every view change has succeeded, so
        // after an exception it keeps its old value.
        try {
        	ImageView imgNPListToggle = (ImageView)((RelativeLayout)v).getChildAt(0);
        	RelativeLayout rlNowPlayingList = (RelativeLayout)((Activity)m_currentContext).findViewById(R.id.rlNowPlayingList);
            RelativeLayout rlFragmentNPListContainer = (RelativeLayout)((Activity) m_currentContext).findViewById(2131624786);
        	RelativeLayout rlNPMusicControls = (RelativeLayout)((Activity)m_currentContext).findViewById(R.id.rl_npActionBar);
        	RelativeLayout rlScrubberContainer = (RelativeLayout)((Activity) m_currentContext).findViewById(R.id.rlScrubberContainer);
        	RelativeLayout rlScrubberTopBorder = (RelativeLayout)((Activity) m_currentContext).findViewById(R.id.rlScrubberTopBorder_Landscape);
        	RelativeLayout rlNowPlayingTopBorder = (RelativeLayout)((Activity) m_currentContext).findViewById(R.id.rlNowPlayingTopBorder);
  		
			// Decide if the device is currently in landscape or portrait mode
			boolean deviceInLandscape = getUtilitiesRef().isDeviceInLandscape();
  		
        	if (m_nowPlayingListViewShown){
                // Fragment already shown, so...
                // Adjust the Now Playing popup layout
                adjustNPPopupLayout(false, (m_utilities.getScreenWidth() - (m_imgAlbumArt.getWidth()))/2);

        		rlNowPlayingList.setVisibility(View.INVISIBLE);  // Hide from view but keep its place in the layout
                rlFragmentNPListContainer.setVisibility(View.INVISIBLE);

        		rlNPMusicControls.setVisibility(View.VISIBLE);
        		rlScrubberContainer.setVisibility(View.VISIBLE);
        		m_imgAlbumArt.setVisibility(View.VISIBLE);
				
        		// For landscape mode, show these components
        		if (deviceInLandscape){
					// This border is checked for null while the other views are not, since the
					// current layout may not include it.
					if (rlScrubberTopBorder != null) rlScrubberTopBorder.setVisibility(View.VISIBLE);
        			rlNowPlayingTopBorder.setVisibility(View.VISIBLE);
				}
				
        		imgNPListToggle.setImageResource(R.drawable.toggleup);
        	} else {
                // Fragment not shown, so...
                // Adjust the Now Playing popup layout
                adjustNPPopupLayout(true, 6);

                // For portrait mode only
                if (!deviceInLandscape) {
            		// In portrait the controls and album art are hidden so the list can take their
            		// place; in landscape they stay visible and only the borders go.
            		rlNPMusicControls.setVisibility(View.INVISIBLE);
            		m_imgAlbumArt.setVisibility(View.INVISIBLE);

        		} else {  // For landscape mode, hide these components
					if (rlScrubberTopBorder != null) rlScrubberTopBorder.setVisibility(View.INVISIBLE);
        			rlNowPlayingTopBorder.setVisibility(View.INVISIBLE);
				}
        		rlScrubberContainer.setVisibility(View.INVISIBLE);

                rlNowPlayingList.setVisibility(View.VISIBLE);
                rlFragmentNPListContainer.setVisibility(View.VISIBLE);

        		imgNPListToggle.setImageResource(R.drawable.toggledown);
        	}
        	// Flipped last, so the next call takes the opposite branch.
        	m_nowPlayingListViewShown = !m_nowPlayingListViewShown;
	    } catch (Exception e){
        	if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " toggleNPList", e.getMessage(), e);
	    }
	        
	}

}
