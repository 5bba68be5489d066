/*
 * Shows a dialog of seven actions for one album and forwards the chosen action to the host
 * activity. newInstance stores the album and artist details and fills the command table, and it
 * must run before the dialog is built. onCreateDialog resolves each row's icon and label from
 * resource names at runtime. A click maps the row index to its command id and calls optionSelector
 * on the host, which must be a RemixFragmentActivity. Because the instance is retained, the stored
 * fields survive activity recreation, while context is refreshed each time.
 */
package com.velbelor.mprtrial;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArtistalbumMoreOptionsDialogFragment extends DialogFragment {
	
  private Context context;
  private String title;
  private long albumId;
  private String albumName;
  private String artistName;
	
  /**
   * Index i in this array, the drawable names and m_optionCmdIds describes one row, so adding an
   * option means extending all three in the same order.
   */
  private final String[] m_optionLabelIds =		  {"play_album_next",
			  		  							   "play_album",
			  		  							   "shuffle_album",
			  		  							   "playlist_add",
			  		  							   "faves_add",
			  		  							   "albumart_download",
			  		  							   "youtube_artist" 
			  		  							  };
  
  private final String[] m_optionDrawableIds =	  {"play_next",
		  										   "playall",
		  										   "shuffleall",
		  										   "playlist_add",
		  										   "faves_add",
		  										   "albumart_download",
		  										   "youtube_artist"
		  										  };
	
  /**
   * Stays all zero until newInstance fills it, so clicks would then send command 0.
   */
  private int[] m_optionCmdIds = new int[7];
	
  /**
   * Despite its name, this sets up an existing instance and returns nothing, so the caller creates
   * the fragment first and then calls this.
   */
  public final void newInstance(Context context, String title, long albumId, String albumName, String artistName) {
	  this.title = title;
	  this.context = context;
	  this.albumId = albumId;
	  this.albumName = albumName;
	  this.artistName = artistName;
	  // command ids handed to RemixFragmentActivity.optionSelector, in option order
	  m_optionCmdIds[0] = 16;
	  m_optionCmdIds[1] = 17;
	  m_optionCmdIds[2] = 18;
	  m_optionCmdIds[3] = 1;
	  m_optionCmdIds[4] = 2;
	  m_optionCmdIds[5] = 15;
	  m_optionCmdIds[6] = 10;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      // Make it stand alone
      setRetainInstance(true);
      
      Log.i("com.velbelor.mprtrial:ArtistalbumMoreOptionsDialogFragment onCreate", "beginning");
      setCancelable(true);
      
      setStyle(DialogFragment.STYLE_NORMAL, 0);
  }
  

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
  	super.onActivityCreated(savedInstanceState);
      
      // The context stored in newInstance can belong to a destroyed activity after recreation, so
      // it is replaced with the live one here.
      context = getActivity();
  }
  
  
  // non-UI cases are done in onCreate, any UI cases are done here
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
      Dialog dialog = null;
      // The dialog is built on every creation, also after a state restore, with the current activity.
      context = getActivity();
      {

		  Log.i("com.velbelor.mprtrial:ArtistalbumMoreOptionsDialogFragment onCreateDialog", "this.title = " + title);
			
          // Build options data
          List<Map<String, ?>> moreOptionsData = getMoreOptionsData();
			
	 	  SimpleAdapter listAdapter = new SimpleAdapter(context,
				 	  												moreOptionsData,
				 	  												R.layout.moreoptionsdialogviewitem,
				 	  												new String[] { "imgMoreOptionsItem", "txtMoreOptionsItem" },
				 	  												new int[] { R.id.imgMoreOptionsItem, R.id.txtMoreOptionsItem }
				 	  												);
			
		  // The click listener reads these locals, so it acts on the values present when the
		  // dialog was built.
		  long albumId = this.albumId;
		  String albumName = this.albumName;
		  String artistName = this.artistName;
		  
    	  Context context = this.context;
      	  
    	  dialog = new AlertDialog.Builder(context)
          .setCancelable(true)
          .setTitle(title)
          .setAdapter(listAdapter, new android.content.DialogInterface.OnClickListener() {

      	  public void onClick(DialogInterface dialog, int which) {
      	  		try {
      	  			Log.i("com.velbelor.mprtrial:ArtistalbumMoreOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
            	    // The artist id is looked up by name on each click; row index which picks the
            	    // command, for example row 3 sends 1, and any failure is logged and the click
            	    // ignored.
            	    long artistId = MusicUtils.getArtistIdByName(context, artistName);
             	    ((RemixFragmentActivity)context).optionSelector(m_optionCmdIds[which], -1L, null, albumName, artistName, albumId, artistId, null, -1L, null, -1L, -1L);
                } catch (Exception e) {
                    Log.e("com.velbelor.mprtrial:ERROR in ArtistalbumMoreOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which + ", error = " + e.getMessage(), e);
                }

      	  }

    	  }).create();
      }
      
      return dialog;

  }

  
  @Override 
  public void onDestroyView() { 
	  // Make sure DialogFragment's dialog does not get 
	  // automatically dismissed with its Activity 
	  if (getDialog() != null && getRetainInstance()) 
		  getDialog().setOnDismissListener(null); 
	  // Put back UI containers to make View's parent release the fragment 
	  super.onDestroyView(); 
  }

  
  /**
   * getIdentifier returns 0 for a name it can't find, and getString(0) then throws
   * Resources.NotFoundException, so every name in both arrays must exist as a resource. The loop
   * runs over the drawable array, so the label array must be at least as long. context must
   * already be set, since its package name is used.
   */
  public List<Map<String, ?>> getMoreOptionsData() {
      List<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
      for (int i=0; i<m_optionDrawableIds.length; i++) {
		  Log.i("com.velbelor.mprtrial:ArtistalbumMoreOptionsDialogFragment getMoreOptionsData", "drawable id " + i + " = " + m_optionDrawableIds[i]);
          Map<String, Object> itemData = new HashMap<String, Object>();
          itemData.put("imgMoreOptionsItem", getResources().getIdentifier(m_optionDrawableIds[i], "drawable", context.getPackageName()));
          itemData.put("txtMoreOptionsItem", getResources().getString(getResources().getIdentifier(m_optionLabelIds[i], "string", context.getPackageName())));
          data.add(itemData);
      } 
	  return data;
  }

}
