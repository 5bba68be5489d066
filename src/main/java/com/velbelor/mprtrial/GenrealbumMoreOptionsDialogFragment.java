/*
 * Shows a cancelable list dialog of seven actions for one album and forwards the tapped row to the
 * hosting RemixFragmentActivity. Each row has an icon and a label looked up by resource name.
 * newInstance must run first: it stores the album, artist and title and fills the command table,
 * and onCreateDialog then builds the rows through getMoreOptionsData and an AlertDialog. The three
 * option arrays line up by index, so row n uses label n, drawable n and command n. The fragment is
 * retained, so its fields outlive activity recreation, while the context is re-read from
 * getActivity.
 */
package com.velbelor.mprtrial;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenrealbumMoreOptionsDialogFragment extends DialogFragment
{
	private String title;
	private Context context;
	private long genrealbumId;
	private String genrealbumName;
	private String artistName;
	/**
	 * Names of string resources for the row labels, resolved at runtime; they must keep the same
	 * order as the drawable and command arrays.
	 */
	private final String[] m_optionLabelIds = 
	{
		"play_album_next",
		"play_album",
		"shuffle_album",
		"playlist_add",
		"faves_add",
		"albumart_download",
		"youtube_artist"
    };
	/**
	 * Names of drawable resources for the row icons; its length sets how many rows
	 * getMoreOptionsData builds.
	 */
	private final String[] m_optionDrawableIds = 
    {
    	"play_next",
    	"playall",
    	"shuffleall",
    	"playlist_add",
    	"faves_add",
    	"albumart_download",
    	"youtube_artist"   	
    };
	/**
	 * Command id per row, filled only in newInstance; until then every entry is 0.
	 */
	private int[] m_optionCmdIds = new int[7];

	/**
	 * An instance method, not a factory: call it on a new fragment before showing it, because the
	 * dialog and its click handler read these fields and the command table.
	 */
	public final void newInstance(Context context, String title, long genrealbumId, 
							String genrealbumName, String artistName)
	{
		this.title = title;
		this.context = context;
		this.genrealbumId = genrealbumId;
		this.genrealbumName = genrealbumName;
		this.artistName = artistName;
		// command ids passed to RemixFragmentActivity.optionSelector
		m_optionCmdIds[0] = 16;
		m_optionCmdIds[1] = 17;
		m_optionCmdIds[2] = 18;
		m_optionCmdIds[3] = 1;
		m_optionCmdIds[4] = 2;
		m_optionCmdIds[5] = 15;
		m_optionCmdIds[6] = 10;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps this instance and its fields across configuration changes, which is why the
		// context is re-read later and onDestroyView clears the dismiss listener.
		setRetainInstance(true);
	    Log.i("com.velbelor.mprtrial:GenrealbumMoreOptionsDialogFragment onCreate", "beginning");
		setCancelable(true);
		int style = DialogFragment.STYLE_NORMAL, theme = 0;
		setStyle(style, theme);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The retained instance may still hold the previous activity, so the context is replaced
		// with the current one.
		context = getActivity();
	}
	
	@Override 
	@TargetApi(11)
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		Dialog dialog = null;
		// The instance is retained, so its fields survive a recreation and the dialog is rebuilt
		// against the current activity.
		context = getActivity();
		{
		    Log.i("com.velbelor.mprtrial:GenrealbumMoreOptionsDialogFragment onCreateDialog", "this.title = " + title);		    
			List<Map<String, ?>> genrealbumMoreOptionsItemData = getMoreOptionsData();
			SimpleAdapter listAdapter = new SimpleAdapter
						(
							context, 
							genrealbumMoreOptionsItemData,
							R.layout.more_options_list_rec_layout,
							new String[] 
							{
								"imgMoreOptionsItem",
								"txtMoreOptionsItem"
							},  
							new int[] 
							{
								R.id.imgMoreOptionsItem,
								R.id.txtMoreOptionsItem
							}
						);
    		// Copies taken when the dialog is built; the click handler reads these rather than the
    		// fields.
    		final long genrealbumId 		= this.genrealbumId;
    		final String genrealbumName = this.genrealbumName;
    		final String artistName = this.artistName;
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
			dialogBuilder.setCancelable(true);
			dialogBuilder.setTitle(title);
			dialogBuilder.setAdapter
		    (
				listAdapter, 
		    	new DialogInterface.OnClickListener() 
				{
					// which is the tapped row position and indexes m_optionCmdIds directly; for
					// example, row 2 (shuffle_album) sends command 18.
					public void onClick(DialogInterface dialog, int which) 
					{
						try
						{
							Log.i("com.velbelor.mprtrial:GenrealbumMoreOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);							
							// Any exception here, including a failed cast when the host is not a
							// RemixFragmentActivity, is caught and logged, and the tap then does
							// nothing.
							long m_genreId = MusicUtils.getArtistIdByName(context, artistName);
						    ((RemixFragmentActivity) context).optionSelector(m_optionCmdIds[which], -1, null, genrealbumName, 
															artistName, genrealbumId, m_genreId, null, -1, null, -1, -1);
						}
						catch (Exception e)
						{
						    Log.e("com.velbelor.mprtrial:ERROR in GenrealbumMoreOptionsDialogFragment onCreateDialog (list onClick)", 
						    		"which option selected = " + which + ", error = " + e.getMessage(), e);
						}
					}
		    	}
    		);
			dialog = dialogBuilder.create();
		}

		return dialog;
	}
	
	@Override
	public void onDestroyView()
	{
		// On a retained fragment, the dialog's dismiss callback would fire as the view is torn
		// down on a configuration change and remove the fragment; clearing it first keeps the
		// dialog alive across recreation.
		if (getDialog() != null && getRetainInstance()) 
		{
	        getDialog().setOnDismissListener(null);
	    }
		super.onDestroyView();
	}

	public List<Map<String, ?>> getMoreOptionsData()
	{
	 	List<Map<String, ?>> moreOptionsData = new ArrayList<Map<String, ?>>();
 		// The loop bound comes from the drawable array, so the label array needs at least as many
 		// entries.
 		for (int indx = 0; indx < m_optionDrawableIds.length; ++indx)
 		{
		 	Log.i("com.velbelor.mprtrial:GenrealbumMoreOptionsDialogFragment getMoreOptionsData", "drawable id " + indx + " = " + m_optionDrawableIds[indx]); 			
		 	Map<String, Object> moreOptionsItem = new HashMap<String, Object>();
		    moreOptionsItem.put
		    (
		    	"imgMoreOptionsItem", 
		    	getResources().getIdentifier(m_optionDrawableIds[indx], "drawable", context.getPackageName())
		    );
		    moreOptionsItem.put
		    (
		    	"txtMoreOptionsItem", 
		    	getResources().getString(getResources().getIdentifier(m_optionLabelIds[indx], "string", context.getPackageName()))
		    );		
			moreOptionsData.add(moreOptionsItem);
 		}
 		return moreOptionsData;
    }
}
