/*
 * Offers two bookmark sort orders, A to Z and Z to A, in a cancelable dialog. A tap calls the
 * host's sortOrderSelector and records the position in m_sortOrderId. It then sets
 * m_bookmarksSortOrder to an ORDER BY clause and puts the matching icon on
 * imgBookmarksOrderButton. Finally it restarts loader 15 on the BookmarkListFragment found at
 * R.id.fragment_bookmarkslist, so the query runs again with the new order. Like the display
 * dialog, this fragment is retained across configuration changes.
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
import android.support.v4.app.LoaderManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookmarkSortOptionsDialogFragment extends DialogFragment 
{
	/**
	 * Overwritten with getActivity() in onCreateDialog before use; the click handler reads this
	 * field, not getActivity().
	 */
	private Context context;

	public final void newInstance(Context context) 
	{
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Retained across activity recreation, which onDestroyView checks.
		setRetainInstance(true);

		Log.i("com.velbelor.mprtrial:BookmarkSortOptionsDialogFragment onCreate", "beginning");

		setCancelable(true);

		setStyle(0, 0);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);

		context = getActivity();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		Dialog myDialog = null;

		// The dialog is built on every call, including when restoring from saved state, using
		// the currently attached activity.
		context = getActivity();
		{
			Log.i("com.velbelor.mprtrial:BookmarkSortOptionsDialogFragment onCreateDialog", "onCreateDialog");

			List<Map<String, ?>> repeatModeListData = getBookmarkSortOptionsData();

			SimpleAdapter simpleBookmarksSort = new SimpleAdapter(
					context, 
					repeatModeListData, 
					R.layout.listitem_sort_options, 
	                new String[] {"imgSortOptionsItem", "txtSortOptionsItem"},
	                new int[] {R.id.imgSortOptionsItem, R.id.txtSortOptionsItem}
					);

			myDialog = new AlertDialog.Builder(context)
			.setCancelable(true) // ability to cancel dialog
			.setTitle(getResources().getString(R.string.bookmarks_COMMAND_SORT_ORDER))
			.setAdapter(simpleBookmarksSort, new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					try
					{
						// which is the row position from getBookmarkSortOptionsData, 0 for A to Z
						// and 1 for Z to A; sortOrderSelector receives it before the fields below
						// are set.
						Log.i("com.velbelor.mprtrial:BookmarkSortOptionsDialogFragment onCreateDialog (list onClick)","which option selected = " + which);

						((BookmarksRBFActivity)context).sortOrderSelector(which, true);
						ImageView imgSortOrder = (ImageView)((BookmarksRBFActivity)context).findViewById(R.id.imgBookmarksOrderButton);
						((BookmarksRBFActivity)context).m_sortOrderId = which;

						// Case 0 stores "BookmarkSongName ASC" and case 1 stores "BookmarkSongName
						// DESC"; BookmarkListFragment appends this string after ORDER BY. Any
						// other value leaves both the order string and the icon unchanged.
						switch(which)
						{
						case 0:
							//Sort bookmark list Ascending
	        				((BookmarksRBFActivity)context).m_bookmarksSortOrder = "BookmarkSongName ASC";
	        				imgSortOrder.setImageResource(R.drawable.ic_action_sort_a_z);
							break;
						case 1:
							//Sort bookmark list Descending
	        				((BookmarksRBFActivity)context).m_bookmarksSortOrder = "BookmarkSongName DESC";
	        				imgSortOrder.setImageResource(R.drawable.ic_action_sort_z_a);
							break;
						default:
							break;
						}// switch(which)
						
						// Restarting loader 15 with the list fragment as callbacks makes it call
						// onCreateLoader again, which reads the m_bookmarksSortOrder just set, so
						// this step must come after the switch.
						BookmarkListFragment blf = ((BookmarkListFragment)((BookmarksRBFActivity)context).getSupportFragmentManager().findFragmentById(R.id.fragment_bookmarkslist));
        				LoaderManager loaderManager = blf.getLoaderManager();
        				loaderManager.restartLoader(15, null, blf);
        				
					}
					catch(Exception ex)
					{
						Log.e("com.velbelor.mprtrial:ERROR in BookmarkSortOptionsDialogFragment onCreateDialog (list onClick)","which option selected = " + which + ", error = " + ex.getMessage(),ex);
					}
				}
			}).create();
		}

		return myDialog;
	}// public Dialog onCreateDialog(Bundle savedInstanceState) 

	@Override
	public void onDestroyView() 
	{
		// Clears the dismiss listener of a retained dialog before teardown, so a configuration
		// change does not dismiss and remove this fragment.
		if (getDialog() != null && getRetainInstance())
			getDialog().setOnDismissListener(null);
		super.onDestroyView();
	}

	/**
	 * @return The data set for the bookmark sort options adapter
	 */
	public List<Map<String, ?>> getBookmarkSortOptionsData() 
	{
		// The order of the two entries fixes the which values handled by the click switch.
		List<Map<String, ?>> bookmarkSortOptionsList = new ArrayList<Map<String, ?>>();

		// Bookmark sort A - Z
		Map<String, Object> optionsItem01Map = new HashMap<String, Object>();
		optionsItem01Map.put("imgSortOptionsItem", R.drawable.ic_action_sort_a_z);
		optionsItem01Map.put("txtSortOptionsItem", getResources().getString(R.string.bookmarks_SORT_A_Z));
		bookmarkSortOptionsList.add(optionsItem01Map);

		// Bookmark sort Z - A
		Map<String, Object> optionsItem02Map = new HashMap<String, Object>();
		optionsItem02Map.put("imgSortOptionsItem", R.drawable.ic_action_sort_z_a);
		optionsItem02Map.put("txtSortOptionsItem", getResources().getString(R.string.bookmarks_SORT_Z_A));
		bookmarkSortOptionsList.add(optionsItem02Map);

		return bookmarkSortOptionsList;
	}// public List<Map<String, ?>> getBookmarkSortOptionsData() 
}// public class BookmarkSortOptionsDialogFragment extends DialogFragment
