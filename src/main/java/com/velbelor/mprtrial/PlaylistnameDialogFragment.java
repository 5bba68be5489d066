/*
 * Prompts for a playlist name and either renames an existing playlist or creates a new one,
 * optionally filling it with songs. A negative existingPlaylistId selects create mode, and zero or
 * above selects rename; the caller sets these through newInstance before showing the dialog. The
 * dialog holds a one-line text field. A short delayed task taps that field and, when a current
 * name was given, fills in and selects that name. Failures while building the dialog or in its
 * buttons are logged, and a failed build returns a null dialog.
 */
package com.velbelor.mprtrial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

@SuppressWarnings("deprecation")
public class PlaylistnameDialogFragment extends DialogFragment {
	
	private Context context;
	private String title;
	private long existingPlaylistId;
	private String existingPlaylistName;
	/**
	 * Songs to add after a new playlist is created; they are ignored in rename mode and may be
	 * null.
	 */
	private SongInfo[] songIds;
	/**
	 * Set in onCreateDialog when the layout is inflated. The positive button and the delayed task
	 * read it, so it is only valid after the dialog has been built.
	 */
	private EditText m_etPlaylistName;
	
    public final void newInstance(Context context, String title
    			, long existingPlaylistId, String existingPlaylistName, SongInfo[] songIds) {
    	this.title = title;
    	this.context = context;
    	this.existingPlaylistId = existingPlaylistId;
    	this.existingPlaylistName = existingPlaylistName;
    	this.songIds = songIds;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setRetainInstance(true); //IMPORTANT
         Log.i("com.velbelor.mprtrial:PlaylistnameDialogFragment onCreate", "beginning");
         setCancelable(true);
         int style = DialogFragment.STYLE_NORMAL, theme = 0;
         setStyle(style, theme);
    }
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	context = getActivity();
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog returnVal = null;
		// This local context from the current activity shadows the field, so the listeners use the
		// activity that was live at build time.
		final Context context = getActivity();
		final long existingPlaylistId = this.existingPlaylistId;

		try {
			AlertDialog.Builder tmp = new AlertDialog.Builder(context)
		    .setCancelable(true)
		    .setTitle(title)
		    .setNegativeButton(R.string.create_playlist_create_OK_cancel, new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton){
			    	try {
			    		if (dialog != null && ((Dialog) dialog).isShowing()) {
			    			dialog.dismiss();
			    		}
			    	}
			    	catch (Exception e) {
			    		Log.e("com.velbelor.mprtrial:ERROR in PlaylistnameDialogFragment onCreateDialog setNegativeButton click"
			    				, e.getMessage());
			    	}            
		        	}
		        }
		    )
		    .setPositiveButton(R.string.playlist_ok_button, new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int whichButton){
		    		try {
				    	// An empty name shows a toast instead of saving, but the dialog is still
				    	// dismissed below.
				    	if (m_etPlaylistName.getText().length()>0) {
					    	// For example, the -1 passed by the add-songs dialog creates a
					    	// playlist, while a real id from the options menu renames one.
					    	if (existingPlaylistId>=0){
								// rename playlist
								MusicUtils.renamePlaylist(context, existingPlaylistId, m_etPlaylistName.getText().toString());
							}
							else {
								// create playlist
								MusicUtils.addPlaylist(context, m_etPlaylistName.getText().toString());
								if (songIds != null && songIds.length>0){
									// user must want to add some songs to the new playlist
									long newPlaylistId = MusicUtils.getPlaylistIdByName(context, m_etPlaylistName.getText().toString());
									MusicUtils.addToPlaylist(context, songIds, newPlaylistId);
								}
							}
				    	}
				    	else {
				    		// user did not type a playlist name in
				    		Toast.makeText(context, R.string.create_playlist_ERROR_noname, Toast.LENGTH_SHORT).show();
				    	}
		    			
			    		if (dialog != null && ((Dialog) dialog).isShowing()) {
			    			dialog.dismiss();
			    		}				    		
				    }
				    catch (Exception e) {
				    	Log.e("com.velbelor.mprtrial:ERROR in PlaylistnameDialogFragment onCreateDialog setPositiveButton click"
				    			,e.getMessage());
				    }	
		    	}
		    }
		);			

			
		// create dialog
		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
	    View view = layoutInflater.inflate(R.layout.dialog_edittext_1line, null);
		tmp.setView(view);
		m_etPlaylistName = (EditText) view.findViewById(R.id.etPlaylistName);
		
		final String existingPlaylistName = this.existingPlaylistName;
		// Runs 100 ms later on the view's queue and sends a synthetic down then up at (0,0), the
		// same pair a tap on the field would produce.
		m_etPlaylistName.postDelayed(new Runnable() {
		    public void run() {
		    	try {
			    	MotionEvent tap = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), 
			    			MotionEvent.ACTION_DOWN, 0, 0, 0);
			    	m_etPlaylistName.dispatchTouchEvent(tap);
			    	// Each obtained event is recycled after dispatch, which returns it to the
			    	// pool.
			    	tap.recycle();
			    
			    	tap = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), 
			    			MotionEvent.ACTION_UP, 0, 0, 0);
			    	m_etPlaylistName.dispatchTouchEvent(tap);
			    	tap.recycle();
		    	}	
		    	catch (Exception e) {
		    		// do nothing
		    	}
		    	
		    	try {
		    		// A name is pre-filled only in rename mode, and selecting all of it lets
		    		// typing replace it.
		    		if (existingPlaylistName != null) {
		    			m_etPlaylistName.setText(existingPlaylistName);
		    			m_etPlaylistName.requestFocus();
		    			m_etPlaylistName.selectAll(); // highlight the text
		    		}
		    	}
		    	catch (Exception e) {
		    		// do nothing
		    	}	    	
		    }
		}, 100); 
		
		returnVal = tmp.create();		
    	}
		catch (Exception e) {
			Log.e("com.velbelor.mprtrial:ERROR in PlaylistnameDialogFragment onCreateDialog",e.getMessage());
		}			
		return returnVal;
	}

	@Override
	public void onDestroyView() {
	    // Clears the dismiss listener for the retained instance before teardown, as the options
	    // dialog also does.
	    if (getDialog() != null && getRetainInstance())
	        getDialog().setOnDismissListener(null);
	    super.onDestroyView();
	}	
}
