/*
 * Shows saved favourites from a cursor as list rows, and a tap on a row's play-next area queues
 * that favourite's songs on the given MediaService. newView caches each row's child views in a
 * ViewHolder stored as the view's tag, and bindView refills it from the cursor. playNext parses
 * the row's JSON, resolves songs through MusicUtils by type, then adds them to the current
 * playlist and the now-playing queue, refreshes the service's list and title, and shows a count
 * toast. When nothing matches, it shows a toast naming the item type instead. A shared Handler and
 * Runnable delay the touch highlight by 75 ms.
 */
package com.velbelor.mprtrial;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

public class SimpleFavesOverlayAdapter extends SimpleCursorAdapter {
	
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;
	private Context m_context;
	private int m_layout;
    private int m_selectionColor;
    /**
     * Receives the queued songs and supplies the audio id, the application context used for every
     * toast, and the lock-screen flag that sets toast placement.
     */
    private MediaService m_mediaService;
    private Runnable checkSelectionTimer;
    private Handler handler = new Handler();
    /**
     * Set to the row's holder each time playNext runs.
     */
    private ViewHolder m_selectedHolder;
     
	/**
	 * Unlike SimpleFavesAdapter, this adapter needs a MediaService, because every action it takes
	 * goes through the service.
	 */
	public SimpleFavesOverlayAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int selectionColor, MediaService mediaService) { 
		super(context, layout, c, from, to, flags);
        try {
    		if (m_INFO) Log.i("com.velbelor.mprtrial:SimpleFavesOverlayAdapter constructor", "selectionColor = " + selectionColor);
    		m_context = context;
    		m_layout = layout;
    		m_selectionColor = selectionColor;
    		m_mediaService = mediaService;
    	} catch (Exception e) { 
        }
    }
	
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = null;
		try {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Returns null from newView if inflation or any view lookup throws.
			view = inflater.inflate(m_layout, parent, false);
			final ViewHolder holder = new ViewHolder();
			holder.layoutResource = m_layout;
			holder.rlFaveInfo = (RelativeLayout) view.findViewById(R.id.faveInfo);
	        holder.rlFavePlayNext = (RelativeLayout) view.findViewById(R.id.favePlayNext);
			holder.txtFaveTitle = (TextView) view.findViewById(R.id.faveTitle);
			holder.txtFaveSubtitle = (TextView) view.findViewById(R.id.faveSubtitle);
			view.setTag(holder);
		} catch (Exception e) { 
			view = null;
        }
		return view;
	}
	
	public void bindView(View view, Context context, Cursor cursor) {
		// Reads columns by name, so a missing column throws IllegalArgumentException out of
		// bindView.
		final ViewHolder holder = (ViewHolder) view.getTag();
		holder.faveTitle = cursor.getString(cursor.getColumnIndexOrThrow("FaveTitle"));
		holder.txtFaveTitle.setText(holder.faveTitle);
		holder.faveSubtitle = cursor.getString(cursor.getColumnIndexOrThrow("FaveSubtitle"));
		holder.txtFaveSubtitle.setText(holder.faveSubtitle);
		holder.faveType = cursor.getString(cursor.getColumnIndexOrThrow("FaveType"));
		holder.faveIdJSON = cursor.getString(cursor.getColumnIndexOrThrow("FaveIdJSON"));
		holder.faveId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		// Set again on every bind so a recycled view triggers playNext for the row it now shows.
		holder.rlFavePlayNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	playNext(holder);
            }
        });
		holder.rlFavePlayNext.setOnTouchListener(new View.OnTouchListener() {
        	public boolean onTouch(final View v, final MotionEvent event) {
        		try {
        			int action = event.getAction();
        			if (action == MotionEvent.ACTION_DOWN) { 
        				// highlight the play-next area shortly after the touch starts
        				checkSelectionTimer = new Runnable() {
	        				public void run() {
	        					v.setBackgroundColor(m_selectionColor);
        					}
	        			};
        				// A release within 75 ms removes the runnable before it runs, so a fast
        				// tap never changes colour; the listener returns false so the click still
        				// fires.
        				handler.postDelayed(checkSelectionTimer, 75);
        			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
        				handler.removeCallbacks(checkSelectionTimer);
        				v.setBackgroundColor(Color.TRANSPARENT);
        			}
        		} catch (Exception e) {
	        		if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in SimpleFavesOverlayAdapter rlFavePlayNext onClick", e.getMessage(), e);
	        	}
        		return false;
        	}
        });
	}
	
	/**
	 * errMsg stays null when songs are found; otherwise it holds the localized type name, which
	 * becomes the whole error toast.
	 */
	private void playNext(final ViewHolder holder) {
		try {
			m_selectedHolder = holder;
			long albumId = -1;
			SongInfo[] songIds = null;
			JSONObject json = new JSONObject(holder.faveIdJSON);
			String errMsg = null;
		    if (holder.faveType.equals("Song")) {
		    	String songName = json.getString("songName");
				String albumName = json.getString("albumName");
				String artistName = json.getString("artistName");
				songIds = MusicUtils.getSongByName(m_context, songName, albumName, artistName);
				if (songIds == null) errMsg = m_context.getResources().getString(R.string.song); else
				if (songIds.length <= 0) errMsg = m_context.getResources().getString(R.string.song);
			} else if (holder.faveType.equals("Album")) {
				String albumName = json.getString("albumName");
				String artistName = json.getString("artistName");
				try {
					String albumIdStr = json.getString("albumId");
					// A bad or missing albumId keeps albumId at -1, so the album falls back to the
					// name lookup.
					if (albumIdStr != null && albumIdStr != "") albumId = Long.valueOf(albumIdStr);
				} catch (Exception e2) { }
				// The lookup by id is sorted by track number; the name lookup below runs when that
				// result is null or empty.
				if (albumId >= 0) songIds = MusicUtils.getAlbumSongsById(m_context, albumId, "track ASC");
				if (songIds == null) songIds = MusicUtils.getAlbumSongsByName(m_context, albumName, artistName);
				else if (songIds.length <= 0) songIds = MusicUtils.getAlbumSongsByName(m_context, albumName, artistName);
				if (songIds == null) errMsg = m_context.getResources().getString(R.string.album); else
				if (songIds.length <= 0) errMsg = m_context.getResources().getString(R.string.album);
			} else if (holder.faveType.equals("Artist")) {
				String artistName = json.getString("artistName");
				songIds = MusicUtils.getArtistSongsByName(m_context, artistName);
				if (songIds == null) errMsg = m_context.getResources().getString(R.string.artist); else
				if (songIds.length <= 0) errMsg = m_context.getResources().getString(R.string.artist);
			}
		    if (errMsg == null) {
		    	if (m_INFO) Log.i("com.velbelor.mprtrial:SimpleFavesOverlayAdapter playNext", "songIds.length = " + songIds.length);
		    	// The songs are added to the current playlist first, then to the now-playing queue
		    	// along with the service's current audio id.
		    	MusicUtils.addToCurrentPlaylist(m_context, songIds, m_mediaService);
		    	NowplayingContentProvider.addToQueue(m_context, songIds, m_mediaService.getAudioId());
		    	// The count selects the plural form and is also the format argument, so three
		    	// songs give the "three tracks" wording with 3 filled in.
		    	String message = m_context.getResources().getQuantityString(R.plurals.NNNtrackstoqueue , songIds.length, songIds.length);
		    	m_mediaService.updateNowPlayingList();
		    	m_mediaService.displayFavesTitle();
				Toast toast = Toast.makeText(m_mediaService.getApplicationContext(), message, Toast.LENGTH_SHORT);
				// Unless the mini player is on the lock screen, the toast is moved to the top
				// centre, 5 pixels down; otherwise it keeps the default position.
				if (!m_mediaService.m_miniPlayerOnLockScreen) toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 5);
		        toast.show();
			} else {
				if (m_ERROR) Log.e("com.velbelor.mprtrial:SimpleFavesOverlayAdapter playNext", "errMsg = " + errMsg);
				// Same placement rule as the success toast.
				Toast toast = Toast.makeText(m_mediaService.getApplicationContext(), errMsg, Toast.LENGTH_SHORT);
				if (!m_mediaService.m_miniPlayerOnLockScreen) toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 5);
		        toast.show();
			}
		} catch (Exception e) { 
        	// Any exception, such as a missing JSON key, is logged, and nothing is queued after
        	// the point where it was thrown.
        	if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in SimpleFavesOverlayAdapter playNext", e.getMessage(), e);
        }
	}
	
	/**
	 * View references are filled in newView, and cursor values in bindView.
	 */
	static class ViewHolder {
		int layoutResource;
		RelativeLayout rlFaveInfo;
		RelativeLayout rlFavePlayNext;
		TextView txtFaveTitle;
		TextView txtFaveSubtitle;
		String faveTitle;
		String faveSubtitle;
		String faveType;
		String faveIdJSON;
		long faveId;
	}
}
