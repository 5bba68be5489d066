/*
 * Shows saved favourites from a cursor as list rows and opens a per-item options dialog when a
 * row's options area is tapped. newView inflates each row once and stores its child views in a
 * ViewHolder set as the view's tag, and bindView refills that holder from the cursor columns
 * FaveTitle, FaveSubtitle, FaveType, FaveIdJSON and _id. displayOptions parses the row's JSON and
 * looks up matching songs through MusicUtils for the Song, Album or Artist type. It then opens a
 * more-options dialog fragment built from the first match, or, when nothing matches, an alert
 * whose Select button calls the activity's optionSelector with the row id. The context passed in
 * must be a RemixFragmentActivity, because displayOptions casts it to reach the fragment manager
 * and optionSelector.
 */
package com.velbelor.mprtrial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

public class SimpleFavesAdapter extends SimpleCursorAdapter {
	
	/**
	 * Static flags shared by every instance; they gate the Log.i and Log.e calls in this class.
	 */
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;
	private Context m_context;
	private int m_layout;
    private int m_selectionColor;
    /**
     * One runnable slot for the whole adapter: each ACTION_DOWN on any row replaces it, and
     * ACTION_UP or ACTION_CANCEL removes whatever runnable it holds at that moment.
     */
    private Runnable checkSelectionTimer;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * builds the adapter.
     */
    private Handler handler = new Handler();
    /**
     * Set to the row's holder each time displayOptions runs.
     */
    private ViewHolder m_selectedHolder;
     
	/**
	 * The cursor column mapping goes to SimpleCursorAdapter; the layout is kept for newView and
	 * the colour for the touch highlight.
	 */
	public SimpleFavesAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int selectionColor) { 
		super(context, layout, c, from, to, flags);
        try {
    		if (m_INFO) Log.i("com.velbelor.mprtrial:SimpleFavesAdapter constructor", "selectionColor = " + selectionColor);
    		m_context = context;
    		m_layout = layout;
    		m_selectionColor = selectionColor;
    	} catch (Exception e) { 
        }
    }
	
	/**
	 * Inflates without attaching to the parent, leaving that to the list; returns null if
	 * inflation or any view lookup throws.
	 */
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = null;
		try {
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(m_layout, parent, false);
			final ViewHolder holder = new ViewHolder();
			holder.layoutResource = m_layout;
			holder.rlFaveInfo = (RelativeLayout) view.findViewById(R.id.faveInfo);
	        holder.rlFaveItemOptions = (RelativeLayout) view.findViewById(R.id.faveItemOptions);
			holder.txtFaveTitle = (TextView) view.findViewById(R.id.faveTitle);
			holder.txtFaveSubtitle = (TextView) view.findViewById(R.id.faveSubtitle);
			// Storing the holder as the tag lets bindView reuse the looked-up views when a row is
			// recycled, without calling findViewById again.
			view.setTag(holder);
		} catch (Exception e) { 
			view = null;
        }
		return view;
	}
	
	/**
	 * No try here, so a missing column makes getColumnIndexOrThrow throw IllegalArgumentException
	 * out of bindView.
	 */
	public void bindView(View view, Context context, Cursor cursor) {
		final ViewHolder holder = (ViewHolder) view.getTag();
		holder.faveTitle = cursor.getString(cursor.getColumnIndexOrThrow("FaveTitle"));
		holder.txtFaveTitle.setText(holder.faveTitle);
		holder.faveSubtitle = cursor.getString(cursor.getColumnIndexOrThrow("FaveSubtitle"));
		holder.txtFaveSubtitle.setText(holder.faveSubtitle);
		holder.faveType = cursor.getString(cursor.getColumnIndexOrThrow("FaveType"));
		holder.faveIdJSON = cursor.getString(cursor.getColumnIndexOrThrow("FaveIdJSON"));
		// The row id is captured in the holder and later passed to the dialogs and to
		// optionSelector.
		holder.faveId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		// Listeners are set again on every bind so a recycled view's closures capture the holder
		// for the row now shown.
		holder.rlFaveItemOptions.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                displayOptions(v, holder);
            }
        });
		// Returning false leaves the touch unconsumed, so the click listener above still fires.
		holder.rlFaveItemOptions.setOnTouchListener(new View.OnTouchListener() {
        	public boolean onTouch(final View v, final MotionEvent event) {
        		try {
        			int action = event.getAction();
        			if (action == MotionEvent.ACTION_DOWN) { 
        				// highlight the options area shortly after the touch starts
        				checkSelectionTimer = new Runnable() {
	        				public void run() {
	        					v.setBackgroundColor(m_selectionColor);
        					}
	        			};
        				// A touch released within 75 ms removes the runnable before it runs, so
        				// there is no highlight: release at 40 ms and nothing changes colour;
        				// release at 200 ms and the area is coloured, then set transparent on
        				// ACTION_UP.
        				handler.postDelayed(checkSelectionTimer, 75);
        			} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
        				handler.removeCallbacks(checkSelectionTimer);
        				v.setBackgroundColor(Color.TRANSPARENT);
        			}
        		} catch (Exception e) {
	        		if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in SimpleFavesAdapter rlFaveItemOptions onClick", e.getMessage(), e);
	        	}
        		return false;
        	}
        });
	}
	
	/**
	 * Every lookup and dialog step sits in one try, so a missing JSON key or a failed cast ends
	 * the method with only a log entry.
	 */
	private void displayOptions(View v, final ViewHolder holder) {
		try {
			if (m_INFO) Log.i("com.velbelor.mprtrial:SimpleFavesAdapter displayOptions", "displayOptions");
			m_selectedHolder = holder;
			// -1 marks "no album id"; only values of 0 or more lead to the lookup by id.
			long albumId = -1;
			SongInfo[] songIds = null;
			JSONObject json = new JSONObject(holder.faveIdJSON);
			boolean itemNotFound = false;
			FragmentManager fm = ((RemixFragmentActivity) m_context).getSupportFragmentManager();
		    if (holder.faveType.equals("Song")) {
		    	String songName = json.getString("songName");
				String albumName = json.getString("albumName");
				String artistName = json.getString("artistName");
				songIds = MusicUtils.getSongByName(m_context, songName, albumName, artistName);
				// A null result and an empty array both count as not found.
				if (songIds == null) itemNotFound = true; else
				if (songIds.length <= 0) itemNotFound = true;
				if (itemNotFound) {
					// Cancel only dismisses the alert. Select calls optionSelector with code 22,
					// placeholder arguments and this row's _id.
					new AlertDialog.Builder(m_context).setTitle(m_context.getResources().getString(R.string.song))
						.setMessage(R.string.sng_choose_next_song).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	    	            public void onClick(DialogInterface dialog, int whichButton) {
	    	            	
	        	        }
	    	        }).setPositiveButton(R.string.select, new DialogInterface.OnClickListener() {
	    	        	public void onClick(DialogInterface dialog, int which) {
	    	        		((RemixFragmentActivity) m_context).optionSelector(22, 
	    	        				-1, null, null, null, -1, -1, null, -1, null, -1, holder.faveId);
	    	        	}
	    	        }).setCancelable(true).show();
				} else {
			    	// For artist A and song B the title is A - "B".
			    	String title = artistName + " - \"" + songName + "\"";
					FaveSongMoreOptionsDialogFragment songMoreOptionsDialog = new FaveSongMoreOptionsDialogFragment();
			        // Only the first match's song, album and artist ids are passed on.
			        songMoreOptionsDialog.newInstance(m_context, title, songIds[0].songId, songName, albumName, artistName, 
			        		songIds[0].albumId, songIds[0].artistId, holder.faveId);
			        songMoreOptionsDialog.show(fm, "dialogfragment_moreoptions");
				}
			} else if (holder.faveType.equals("Album")) {
				String albumName = json.getString("albumName");
				String artistName = json.getString("artistName");
				try {
					// A missing or non-numeric albumId is caught here, so albumId stays -1 and the
					// lookup falls back to names instead of ending the method.
					String albumIdStr = json.getString("albumId");
					if (albumIdStr != null && albumIdStr != "") albumId = Long.valueOf(albumIdStr);
				} catch (Exception e2) { }
				if (albumId >= 0) songIds = MusicUtils.getAlbumSongsById(m_context, albumId, "track ASC");
				// The name lookup runs when the id lookup was skipped or returned null or an empty
				// array.
				if (songIds == null) songIds = MusicUtils.getAlbumSongsByName(m_context, albumName, artistName);
				else if (songIds.length <= 0) songIds = MusicUtils.getAlbumSongsByName(m_context, albumName, artistName);
				if (songIds == null) itemNotFound = true; else
				if (songIds.length <= 0) itemNotFound = true;
				if (itemNotFound) {
					new AlertDialog.Builder(m_context).setTitle(m_context.getResources().getString(R.string.album))
						.setMessage(R.string.sng_choose_next_song).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	    	            public void onClick(DialogInterface dialog, int whichButton) {
	    	            }
	    	        }).setPositiveButton(R.string.select, new DialogInterface.OnClickListener() {
	    	        	public void onClick(DialogInterface dialog, int which) {
	    	        		((RemixFragmentActivity) m_context).optionSelector(22, 
	    	        				-1, null, null, null, -1, -1, null, -1, null, -1, holder.faveId);
	    	        	}
	    	        }).setCancelable(true).show();
				} else {
					String title = artistName + " - \"" + albumName + "\"";					
					FaveAlbumMoreOptionsDialogFragment albumMoreOptionsDialog = new FaveAlbumMoreOptionsDialogFragment();
					// Only the album id of the first match is taken from the lookup result.
					albumMoreOptionsDialog.newInstance(m_context, title, songIds[0].albumId, albumName, 
							artistName, -1, holder.faveId);
					albumMoreOptionsDialog.show(fm, "dialogfragment_moreoptions");
				}
			} else if (holder.faveType.equals("Artist")) {
				String artistName = json.getString("artistName");
				// An artist favourite resolves by name alone; the JSON holds no id for it.
				songIds = MusicUtils.getArtistSongsByName(m_context, artistName);
				if (songIds == null) itemNotFound = true; else
				if (songIds.length <= 0) itemNotFound = true;
				if (itemNotFound) {
					new AlertDialog.Builder(m_context).setTitle(m_context.getResources().getString(R.string.artist))
						.setMessage(R.string.sng_choose_next_song).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	    	            public void onClick(DialogInterface dialog, int whichButton) {
	    	            	
	        	        }
	    	        }).setPositiveButton(R.string.select, new DialogInterface.OnClickListener() {
	    	        	public void onClick(DialogInterface dialog, int which) {
	    	        		((RemixFragmentActivity) m_context).optionSelector(22, 
	    	        				-1, null, null, null, -1, -1, null, -1, null, -1, holder.faveId);
	    	        	}
	    	        }).setCancelable(true).show();
				} else {
					// An artist title is the bare name, with no quoted part.
					String title = artistName;
					FaveArtistMoreOptionsDialogFragment artistMoreOptionsDialog = new FaveArtistMoreOptionsDialogFragment();
					artistMoreOptionsDialog.newInstance(m_context, title, songIds[0].artistId, artistName, 
							holder.faveId);
					artistMoreOptionsDialog.show(fm, "dialogfragment_moreoptions");
				}
			}
		} catch (Exception e) { 
        	// The exception's message and stack are logged, and no dialog is shown.
        	if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in SimpleFavesAdapter displayOptions", e.getMessage(), e);
        }
	}
	
	/**
	 * Per-row cache filled in two stages: view references in newView, cursor values in bindView.
	 */
	static class ViewHolder {
		int layoutResource;
		RelativeLayout rlFaveInfo;
		RelativeLayout rlFaveItemOptions;
		TextView txtFaveTitle;
		TextView txtFaveSubtitle;
		String faveTitle;
		String faveSubtitle;
		String faveType;
		String faveIdJSON;
		long faveId;
	}
}
