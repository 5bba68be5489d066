/*
 * Shows a titled, cancelable list of four genre actions, each row an icon and a label looked up by
 * resource name, and forwards the tapped row to the host activity's option selector along with the
 * genre id and name. newInstance must run before the dialog is shown, because it stores the title,
 * the genre and the command table that onCreateDialog and the click handler read. The instance is
 * retained across configuration changes, so these fields survive while the dialog itself is
 * rebuilt against the new activity.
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

public class GenreMoreOptionsDialogFragment extends DialogFragment 
{
	private String title;
	private Context context;
	private long genreId;
	private String genreName;
	/**
	 * The label, drawable and command arrays are parallel by row index: row 2 takes label
	 * shuffle_genre, drawable shuffleall and command 18.
	 */
	private final String [] m_optionLabelIds = {"play_genre_next", "play_genre", "shuffle_genre", "playlist_add"};
	private final String [] m_optionDrawableIds = {"play_next", "playall", "shuffleall", "playlist_add"};
	private int [] m_optionCmdIds = new int[4];
	
	/**
	 * Fills this already constructed instance rather than returning a new one. On first show,
	 * onCreateDialog uses the context given here, since onCreateDialog runs before
	 * onActivityCreated replaces it.
	 */
	public final void newInstance(Context appContext, String title, long genreId, String genreName)
	{
		this.title = title;
		context = appContext;
		this.genreId = genreId;
		this.genreName = genreName;
		// command ids understood by RemixFragmentActivity.optionSelector
		m_optionCmdIds[0] = 16;
		m_optionCmdIds[1] = 17;
		m_optionCmdIds[2] = 18;
		m_optionCmdIds[3] = 1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Retaining keeps the title, genre and command ids through rotation, since none of them is
		// saved in a Bundle.
		setRetainInstance(true);
		Log.i("com.velbelor.mprtrial:GenreMoreOptionsDialogFragment onCreate", "beginning");
		setCancelable(true);
		int style = DialogFragment.STYLE_NORMAL, theme = 0;
        setStyle(style, theme);
	}
	
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		// From here on the click handler casts this field to RemixFragmentActivity, so the host
		// must be one.
		context = this.getActivity();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog dialog = null;
		// The dialog is built on every call; after a restore the retained instance keeps its
		// fields and builds against the current activity.
		if (savedInstanceState != null)
		{
			// On a restore, onActivityCreated has not yet run for the new activity, so the context
			// is taken here instead of the old activity still held in the field.
			context = getActivity();
		}
		{
			Log.i("com.velbelor.mprtrial:GenreMoreOptionsDialogFragment onCreateDialog", "this.title = " + this.title);
			List<Map<String,?>> listAdapterData = getMoreOptionsData();
			SimpleAdapter listAdapter = new SimpleAdapter(this.context, 
					listAdapterData, R.layout.more_options_list_item, new String [] {"imgMoreOptionsItem", "txtMoreOptionsItem"}, 
					new int [] {R.id.imgMoreOptionsItem, R.id.txtMoreOptionsItem});		
			
			// Genre id and name are copied to finals when the dialog is built; the command table
			// and context are still read from the fields at the moment a row is tapped.
			final long genreId = this.genreId;
			final String genreName = this.genreName;
			dialog = new AlertDialog.Builder(this.context)
	        .setCancelable(true)
	        .setTitle(this.title)
	        .setAdapter(listAdapter, 
	            new DialogInterface.OnClickListener() 
	            {
	            	@Override
	                public void onClick(DialogInterface dialog, int which)
	            	{
	                    try
	                    {
                    		// which is the row index, so row 0 sends command 16 and row 3 sends
                    		// command 1. Any exception, including a failed cast of the host, is
                    		// logged and not rethrown.
                    		Log.i("com.velbelor.mprtrial:GenreMoreOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
                    		((RemixFragmentActivity)context).optionSelector(m_optionCmdIds[which], -1, null, null, null, -1, -1, genreName, genreId, null, -1, -1);
	            		} 
	                    catch (Exception e)
	                    {
	                    	Log.e("com.velbelor.mprtrial:ERROR in GenreMoreOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which + ", error = " + e.getMessage(), e);
	                    }
	                }
            	    }
	            ).create();
		}
		
		return dialog;
	}
	
	public void onDestroyView()
	{
		// The fragment is the dialog's dismiss listener. Clearing it on a retained instance keeps
		// the view teardown during a configuration change from running the fragment's dismiss
		// handling.
		if ((getDialog() != null) && getRetainInstance()) 
		{
		    getDialog().setOnDismissListener(null);
		}
	    super.onDestroyView();
	}
	
	public List<Map<String,?>> getMoreOptionsData()
	{
		List<Map<String,?>> myHashData = new ArrayList<Map<String,?>> ();
		// The drawable array sets the row count, so the label array must be at least as long.
		// getIdentifier returns 0 for a name it cannot find, and getString then throws for that
		// label.
		for (int i=0; i<m_optionDrawableIds.length; i++)
		{
			Log.i("com.velbelor.mprtrial:GenreMoreOptionsDialogFragment getMoreOptionsData", "drawable id " + i + " = " + m_optionDrawableIds[i]);
			Map<String, Object> map = new HashMap<String, Object>();
			// The drawable id goes in as an Integer, which SimpleAdapter binds to the ImageView as
			// a resource id; the label is resolved to text right away.
			map.put("imgMoreOptionsItem", getResources().getIdentifier(m_optionDrawableIds[i], "drawable", context.getPackageName()));
			map.put("txtMoreOptionsItem", getResources().getString(getResources().getIdentifier(m_optionLabelIds[i], "string", context.getPackageName())));
			myHashData.add(map);
		}
		return myHashData;
	}
}
