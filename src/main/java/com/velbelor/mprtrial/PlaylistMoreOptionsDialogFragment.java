/*
 * Shows a cancelable list dialog of actions for one playlist and sends the chosen row to the
 * hosting activity, the application object or follow-up dialogs. The caller first stores the
 * context, title and playlist id through newInstance, then shows the fragment. The retained
 * instance keeps those fields across configuration changes, while onActivityCreated and
 * onCreateDialog swap in the current activity as the context. Rows come from getPlaylistPopupData
 * and are matched to actions only by their position, so the list order and the index branches in
 * the click handler must stay in step.
 */
package com.velbelor.mprtrial;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class PlaylistMoreOptionsDialogFragment extends DialogFragment {
	
	/**
	 * Host activity used to build the adapter and dialogs, and cast for callbacks; it is replaced
	 * by the live activity after each re-attach so it does not point at a destroyed one.
	 */
	private Context context;
	private String title;
	private long playlistId;

	
    /**
     * Only records the arguments and creates nothing. It must run before the fragment is shown,
     * since onCreateDialog reads the title and id from these fields.
     */
    public final void newInstance(Context context, String title
    			, long playlistId) {
    	this.title = title;
    	this.context = context;
    	this.playlistId = playlistId;
    }
	
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         // Retaining the instance is what keeps title and playlistId alive across rotation,
         // because they are never written to the saved-state bundle.
         setRetainInstance(true); //IMPORTANT
         Log.i("com.velbelor.mprtrial:PlaylistMoreOptionsDialogFragment onCreate", "beginning");
         setCancelable(true);
         int style = DialogFragment.STYLE_NORMAL, theme = 0;
         setStyle(style, theme);
    }
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	// Refreshes context after the activity is recreated, so the dialog and its callbacks use
    	// the new activity.
    	context = getActivity();
    }
    
	@Override
	@TargetApi(11)
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog returnVal = null;
		
		// The dialog is built on every call; on a restore the retained fields are reused and the
		// context is taken from the current activity.
		if (savedInstanceState != null) {
			context = getActivity();
		}
		{
			Log.i("com.velbelor.mprtrial:PlaylistMoreOptionsDialogFragment onCreateDialog", "this.title = " + this.title);
			List<Map<String, ?>> playlistPopupData = getPlaylistPopupData();
			
			// Binds the "txtPlaylistoptionsItem" value of each map to the row's text view, giving
			// one row per map in list order.
			SimpleAdapter listAdapter = new SimpleAdapter(context, playlistPopupData
					,R.layout.item_playlistoptions,
					new String[]{"txtPlaylistoptionsItem"},					
					new int[]{R.id.txtPlaylistoptionsItem});		
			
			// Copied into finals so the anonymous listeners capture the values present when the
			// dialog was built.
			final String title = this.title;
			final long playlistId = this.playlistId;
			returnVal = new AlertDialog.Builder(context)
		    .setCancelable(true)
		    .setTitle(this.title)
			.setAdapter(listAdapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					
				    	try {
				    		Log.i("com.velbelor.mprtrial:PlaylistMoreOptionsDialogFragment onCreateDialog (list onClick)"	,"which option selected = " + which);
				    		// dismiss the dialog (if it's showing)
				    		if (dialog != null && ((Dialog) dialog).isShowing()) {
				    			// Dismissing first means the row's action runs with this dialog
				    			// already closed.
				    			dialog.dismiss();
				    		}
				    		// set action based on the user's selection
				    		if (which == 0) {
				    			((RemixFragmentActivity) context).optionSelector(16, -1, null, null, null, -1, -1, null, -1, null, playlistId, -1);
				    		}
				    		else if (which == 1) { // Load Playlist Shuffled
				    			((RemixFragmentActivity) context).loadPlaylist(playlistId, false, "RANDOM()", -1);
				    		}
				    		else if (which == 2) { // Add Songs To Playlist
				    			((RemixFragmentActivity) PlaylistMoreOptionsDialogFragment.this.context).m_sdQuickMenu.close(); // close quick menu (in case it's open)
				    			((MusicPlayerRemix) context.getApplicationContext()).setPlaylistMultiAddId(playlistId);
				    			((MusicPlayerRemix) context.getApplicationContext()).setPlaylistMultiAddName(title);
				    			((MusicPlayerRemix) context.getApplicationContext()).setPlaylistMultiAddInfoDisplayed(true);
				    			((RemixFragmentActivity) context).togglePlaylistMultiAdd(false);
				    		}
				    		else if (which == 3) { // rename
				    			// Rename reuses the name dialog. Passing the current, non-negative
				    			// id and the title puts it in rename mode, and null songs means
				    			// nothing is added.
				    			FragmentManager fm = ((RemixFragmentActivity) context).getSupportFragmentManager();
				    			try {
				    				PlaylistnameDialogFragment playlistNameDialog = new PlaylistnameDialogFragment();
				            		playlistNameDialog.newInstance(context, getResources().getString(R.string.create_playlist_create_text_prompt)
				            				, playlistId, title, null);
				            		playlistNameDialog.show(fm, "dialogfragment_playlistname");
				    			}
				    			catch (Exception e) {
				    				Log.e("com.velbelor.mprtrial:ERROR in PlaylistMoreOptionsDialogFragment onCreateDialog (list onClick)"
				    						,e.getMessage(), e);
				    			}
				    		}
				    		else if (which == 4) { // delete this playlist
				    			// construct msg description
				    			String msgTitle = getResources().getString(R.string.delete_this_item_part1) + " \"" + title + "\" playlist?";
				    			// Opens a second confirmation dialog. Deletion happens only on the
				    			// positive button; the negative button just closes it.
				    			AlertDialog.Builder builder = new AlertDialog.Builder(context);
				    			builder.setTitle(msgTitle)
				    			.setMessage(R.string.delete_this_item_part2)
				    			.setNegativeButton(R.string.delete_this_item_NO, new DialogInterface.OnClickListener(){
				    				@Override
				    				public void onClick(DialogInterface dialog, int whichButton){
				    					// do nothing
				    				}
				    				}
				    			)
				    			.setPositiveButton(R.string.delete_this_item_YES, new DialogInterface.OnClickListener(){
				    				@Override
				    				public void onClick(DialogInterface dialog, int whichButton){
				    					// Handle playlist deletion here
				    					int rowsDeleted = MusicUtils.deletePlaylist(context, playlistId);
				    					
				    					// deletePlaylist returns a row count, and zero means
				    					// nothing matched the id, so that case shows the failure
				    					// toast.
				    					if (rowsDeleted>0){
				    						Toast.makeText(context, R.string.playlist_delete_msg_success_part2, Toast.LENGTH_SHORT).show();
				    					}
				    					else {
				    						Toast.makeText(context, R.string.playlist_delete_msg_error_failure_part2, Toast.LENGTH_SHORT).show();
				    					}
				    					
				    				}
				    				}
				    			)
				    			.setCancelable(true) // allow user to cancel by tapping outside of dialog
				    			.show();
				    		}
							 } catch (Exception e) {
								 // Any exception from the chosen action is logged with the row
								 // index and swallowed, so a failing action does not escape the
								 // click callback.
								 Log.e("com.velbelor.mprtrial:ERROR in PlaylistMoreOptionsDialogFragment onCreateDialog (list onClick)"
										 ,"which option selected = " + which + ", Error Details = " + e.getMessage(), e);
							 }					
						}
					})        
		    .create();
		}
		
		return returnVal;
	}

	@Override
	public void onDestroyView() {
	    // For a retained instance the dialog's dismiss listener is cleared before the view is torn
	    // down, so destroying the view on rotation does not dismiss the retained fragment.
	    if (getDialog() != null && getRetainInstance())
	        getDialog().setOnDismissListener(null);
	    super.onDestroyView();
	}	
	
    /**
     * Builds five single-key maps in a fixed order. Indexes 0 to 4 line up with the click branches
     * which == 0 through which == 4; for example, the fifth entry (delete) arrives as which == 4.
     */
    public List<Map<String, ?>> getPlaylistPopupData(){
    	
    	List<Map<String, ?>> returnVal = new ArrayList<Map<String, ?>>();
    	
    	Map<String, Object> m = new HashMap<String, Object>();
    	m.put("txtPlaylistoptionsItem", getResources().getString(R.string.playlist_option_rename_playlist));
    	returnVal.add(m);
    	
    	m = new HashMap<String, Object>();
    	m.put("txtPlaylistoptionsItem", getResources().getString(R.string.playlist_option_load_shuffled));
    	returnVal.add(m);

    	m = new HashMap<String, Object>();
    	m.put("txtPlaylistoptionsItem", getResources().getString(R.string.playlist_option_addsongs));
    	returnVal.add(m);

    	m = new HashMap<String, Object>();
    	m.put("txtPlaylistoptionsItem", getResources().getString(R.string.playlist_option_rename));
    	returnVal.add(m);

    	m = new HashMap<String, Object>();
    	m.put("txtPlaylistoptionsItem", getResources().getString(R.string.playlist_option_delete));
    	returnVal.add(m);
    	
    	return returnVal;    	
    }	
}
