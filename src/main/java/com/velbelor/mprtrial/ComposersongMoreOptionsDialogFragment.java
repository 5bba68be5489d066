/*
 * Shows a retained, cancelable dialog of thirteen actions for one song. It passes the chosen
 * action's command id, together with the song's id, names and album and artist ids, to the host
 * RemixFragmentActivity's optionSelector. newInstance must be called before the dialog is shown,
 * because it stores the title and song details and fills m_optionCmdIds. getMoreOptionsData
 * resolves each row's icon and label by resource name from two parallel name arrays, so row i,
 * label i, drawable i and command i line up by index.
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

public class ComposersongMoreOptionsDialogFragment extends DialogFragment  
{
	private Context context;
	private String title, composersongName, albumName, artistName;
	private long composersongId, albumId, artistId;
	
	/**
	 * The label and drawable names run parallel to each other and to m_optionCmdIds, and they
	 * differ in places (view_album uses the albums drawable); adding an option means adding to all
	 * three and growing the command array.
	 */
	private final String[] m_optionLabelIds = {"play_next", "playlist_add", "faves_add", "lyrics", "view_album", "view_artist", 
												                    "view_bookmarks", "albumart_download", "youtube_song", 
												                    "song_wiki", "youtube_artist", "edit_music_tags", "delete_file"};
	
	private final String[] m_optionDrawableIds = {"play_next", "playlist_add", "faves_add", "lyrics", "albums", "artists", 
																"bookmarks", "albumart_download", "youtube_song", 
																"song_wiki", "youtube_artist", "music_tags", "delete_file"};
	
	/**
	 * Filled only by newInstance; without that call every entry stays 0, so any row sends command
	 * 0.
	 */
	private int[] m_optionCmdIds = new int[13];
	
	public ComposersongMoreOptionsDialogFragment() 
	{
	}

	public final void newInstance(Context context, String title, long composersongId, String composersongName, String albumName, 
			String artistName, long albumId, long artistId)
	{
		this.title = title;
		this.context = context;
		this.composersongId = composersongId;
		this.composersongName = composersongName;
		this.albumName = albumName;
		this.artistName = artistName;
		this.albumId = albumId;
		this.artistId = artistId;
		
		//command ids passed to RemixFragmentActivity.optionSelector
		m_optionCmdIds[0] = 16;  //play next
		m_optionCmdIds[1] = 1;   //add to playlist
		m_optionCmdIds[2] = 2;   //add to faves
		m_optionCmdIds[3] = 4;   //lyrics
		m_optionCmdIds[4] = 6;   //view album
		m_optionCmdIds[5] = 7;   //view artist
		m_optionCmdIds[6] = 19;  //view bookmarks
		m_optionCmdIds[7] = 15;  //album art download
		m_optionCmdIds[8] = 8;   //youtube song
		m_optionCmdIds[9] = 9;   //song wiki
		m_optionCmdIds[10] = 10; //youtube artist
		m_optionCmdIds[11] = 11; //edit music tags
		m_optionCmdIds[12] = 13; //delete file
	}

	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState); 

		// Retaining the instance keeps the fields set by newInstance across a configuration
		// change, since newInstance is not called again when the dialog is rebuilt.
		this.setRetainInstance(true);
		
		Log.i("com.velbelor.mprtrial:ComposersongMoreOptionsDialogFragment onCreate", "beginning");
		
		this.setCancelable(true);
		
		int   style = DialogFragment.STYLE_NORMAL, theme = 0; 
        this.setStyle(style, theme);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
	    context = this.getActivity();
	}
	
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override 
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		context = getActivity();
		{
			Log.i("com.velbelor.mprtrial:ComposersongMoreOptionsDialogFragment onCreateDialog", "this.title = " + title);
			
			// context has just been set from getActivity, which getMoreOptionsData needs for the
			// package name when it looks up resources.
			List<Map<String, ?>> moreOptionsData = getMoreOptionsData();
	
			String[] txtListAdapterMapKeys = {"imgMoreOptionsItem", "txtMoreOptionsItem"};
			int[] txtListViewItems = {R.id.imgMoreOptionsItem, R.id.txtMoreOptionsItem};
			final SimpleAdapter listAdapter 
						= new SimpleAdapter(context, moreOptionsData, R.layout.dialog_more_options_item, txtListAdapterMapKeys, txtListViewItems);

			// These locals snapshot the fields when the dialog is built; albumId and artistId are
			// not copied and are read from the fields when a row is tapped.
			final long composersongId = this.composersongId;
			final String composersongName = this.composersongName;
			final String albumName = this.albumName;
			final String artistName = this.artistName;

			return new AlertDialog.Builder(context)		    
			.setCancelable(true)
			.setTitle(title)
			.setAdapter(listAdapter, new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					try
					{
						// which indexes m_optionCmdIds, so tapping row 4 (view album) sends
						// command 6. The call goes through the context field, not getActivity, and
						// the trailing null and -1L values fill optionSelector's remaining
						// parameters.
						Log.i("com.velbelor.mprtrial:ComposersongMoreOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);

						((RemixFragmentActivity)context).optionSelector(m_optionCmdIds[which], composersongId, composersongName,
																			albumName, artistName, albumId, artistId,
																		null, -1L, null, -1L, -1L);
					}
										
					catch (Exception e) 
				    {
						// A bad cast or a failure inside optionSelector is logged with the tapped
						// position and is not rethrown.
						Log.e("com.velbelor.mprtrial:ERROR in ComposersongMoreOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which + ", error = " + e.getMessage(), e);
				    }					
				}
	        })

	        .create();
		}
		
	}

	public void onDestroyView() 
	{
	   if (getDialog() != null && getRetainInstance())
	       getDialog().setOnDismissListener(null);
	   
	   super.onDestroyView();
	}
	
	
	public List<Map<String, ?>> getMoreOptionsData() 
	{
		//fill in the more options menu data.	
		List<Map<String, ?>> moreOptionsData = new ArrayList<Map<String, ?>>();
		
		for(int i = 0; i < m_optionDrawableIds.length; i++)
		{
			Log.i("com.velbelor.mprtrial:ComposersongMoreOptionsDialogFragment getMoreOptionsData", "drawable id " + i + " = " + m_optionDrawableIds[i]);
			
		    Map<String, Object> optionMap = new HashMap<String, Object>();
		    // getIdentifier returns 0 for a name it cannot find. A missing drawable name leaves
		    // the image value at 0, while a missing label name makes getString(0) throw
		    // Resources.NotFoundException.
		    optionMap.put("imgMoreOptionsItem", getResources().getIdentifier(m_optionDrawableIds[i], "drawable", context.getPackageName()));
		    optionMap.put("txtMoreOptionsItem", getResources().getString(getResources().getIdentifier(m_optionLabelIds[i], "string", context.getPackageName())));
		    moreOptionsData.add(optionMap);
		}
		
		return moreOptionsData;
	}
}
