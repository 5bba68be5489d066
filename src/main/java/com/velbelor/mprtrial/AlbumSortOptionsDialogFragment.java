/*
 * Shows a cancelable list dialog of four album sort orders and passes the tapped position to the
 * host's sortOrderSelector. getAlbumOptionsData builds one map per row with a fixed drawable and
 * label string, and SimpleAdapter binds those keys to each row's image and text views. Only the
 * position is sent, so the row order in getAlbumOptionsData is what defines each sort choice. The
 * instance is retained and context is re-read from getActivity, so the listener always talks to
 * the current host.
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

public class AlbumSortOptionsDialogFragment extends DialogFragment
{
	private Context context;
	
	/**
	 * Only stores the context; onActivityCreated and onCreateDialog overwrite it with getActivity
	 * before it is used.
	 */
	public final void newInstance(Context c)
	{
		context = c;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
	    super.onCreate(savedInstanceState);
	    // Retained so the fragment survives configuration changes; onDestroyView checks this flag.
	    setRetainInstance(true);	
	    Log.i("com.velbelor.mprtrial:AlbumSortOptionsDialogFragment onCreate", "beginning");
	    setCancelable(true);
	    setStyle(DialogFragment.STYLE_NORMAL, 0); //STYLE_NORMAL, STYLE_NO_INPUT, STYLE_NO_FRAME, STYLE_NO_TITLE
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
	}
	
	@TargetApi(11)
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// The dialog is built on every creation, so the picker reappears after recreation.
		context = getActivity();
		{
			Log.i("com.velbelor.mprtrial:AlbumSortOptionsDialogFragment onCreateDialog", "onCreateDialog");
			List<Map<String, ?>> albumOptionsData = getAlbumOptionsData();
			final SimpleAdapter halAO = new SimpleAdapter(context, albumOptionsData,
													R.layout.track_sort_options_item_format,
									               		new String[] { "imgSortOptionsItem", "txtSortOptionsItem" },
									               		new int[] { R.id.imgSortOptionsItem, R.id.txtSortOptionsItem });
			// The title is read from resources on each build, so no state beyond the host is
			// needed to rebuild the dialog.
			Dialog pmlDlg = new AlertDialog.Builder(context).setCancelable(true)
															.setTitle(getResources().getString(R.string.alphabetical_order_select_album))
															.setAdapter(halAO, new DialogInterface.OnClickListener()
					    							        	{
					    							            		public void onClick(DialogInterface dialog, int which)
					    							            		{
					    							            			try
					    							            			{
					    							            				// which is the row index, 0 to 3, passed unchanged
					    							            				// with true as the second argument; tapping the
					    							            				// second row sends 1, the latest_order entry.
					    							            				Log.i("com.velbelor.mprtrial:AlbumSortOptionsDialogFragment onCreateDialog (list onClick)",
					    							            						"which option selected = " + which);
					    							            				((AlbumsRBFActivity) context).sortOrderSelector(which, true);
					    							            				// the list dialog close itself on selection
					    							            			}
					    							            			catch(Exception e)
					    							            			{
					    							            				// A host that is not an AlbumsRBFActivity gives a
					    							            				// ClassCastException, which is only logged.
					    							            				Log.e("com.velbelor.mprtrial:ERROR in AlbumSortOptionsDialogFragment" +
					    							            						" onCreateDialog (list onClick)",
					    							            						"which option selected = " + which + ", error = " + e.getMessage(), e);
					    							            			}
					    							            		}
					    							        		}
															).create();
			return pmlDlg;
		}
	}

	
	@Override
    public void onDestroyView()
    {
        // Keeps the teardown of the retained fragment's view from dismissing it through the
        // dialog's listener, so the dialog comes back after recreation.
        if (getDialog() != null && getRetainInstance()) getDialog().setOnDismissListener(null);
        super.onDestroyView();
    }
	
	public List<Map<String, ?>> getAlbumOptionsData()
    {
        // Rows are added in a fixed order (alphabetical, latest, faves, no faves); changing it
        // changes which index sortOrderSelector receives for each label.
        List<Map<String, ?>> listAlbumOptionsData = new ArrayList<Map<String, ?>>();
        Map<String, Object> mapAlbumOptions = new HashMap<String, Object>();
        mapAlbumOptions.put("imgSortOptionsItem", R.drawable.az_60919);
        mapAlbumOptions.put("txtSortOptionsItem", getResources().getString(R.string.alphabetical_order_album));
        listAlbumOptionsData.add(mapAlbumOptions);
        mapAlbumOptions = new HashMap<String, Object>();
        mapAlbumOptions.put("imgSortOptionsItem", R.drawable.time_reverse_live);
        mapAlbumOptions.put("txtSortOptionsItem", getResources().getString(R.string.latest_order));
        listAlbumOptionsData.add(mapAlbumOptions);
        mapAlbumOptions = new HashMap<String, Object>();
        mapAlbumOptions.put("imgSortOptionsItem", R.drawable.faves_active);
        mapAlbumOptions.put("txtSortOptionsItem", getResources().getString(R.string.alphabetical_order_faves));
        listAlbumOptionsData.add(mapAlbumOptions);
        mapAlbumOptions = new HashMap<String, Object>();
        mapAlbumOptions.put("imgSortOptionsItem", R.drawable.faves_less);
        mapAlbumOptions.put("txtSortOptionsItem", getResources().getString(R.string.alphabetical_order_no_faves));
        listAlbumOptionsData.add(mapAlbumOptions);
        return listAlbumOptionsData;
    }
}
