/*
 * Shows a cancelable dialog that lists two bookmark display choices, list and grid, each with an
 * icon and a label. The tapped position is passed to the host BookmarksRBFActivity's
 * displayViewSelector, with true as the second argument. The fragment is retained across
 * configuration changes. Its dialog is rebuilt from getBookmarkOptionsData every time
 * onCreateDialog runs, against whichever activity is attached at that moment.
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

public class BookmarkDisplayOptionsDialogFragment extends DialogFragment {
	/**
	 * Set in three places; onCreateDialog reassigns it to getActivity() before building the
	 * adapter and builder, so the dialog uses the activity attached at that moment.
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
		// Keeps this fragment instance across activity recreation; onDestroyView checks this flag.
		setRetainInstance(true);

		Log.i("com.velbelor.mprtrial:BookmarkDisplayOptionsDialogFragment onCreate", "beginning");

		setCancelable(true);

		// Style 0 is DialogFragment.STYLE_NORMAL, and theme 0 means no explicit theme.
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

		// The dialog is built on every call, including restores from saved state, using the
		// currently attached activity.
		context = getActivity();
		{
			Log.i("com.velbelor.mprtrial:BookmarkDisplayOptionsDialogFragment onCreateDialog", "onCreateDialog");

			List<Map<String, ?>> spLoopOptionsListData = getBookmarkOptionsData();

			SimpleAdapter simpleAdapterBookmarksDisplaySelection = new SimpleAdapter(
					context, 
					spLoopOptionsListData, 
					R.layout.listitem_display_options, 
					new String[] {"imgDisplayOptionsItem", "txtDisplayOptionsItem"},
					new int[] {R.id.imgDisplayOptionsItem, R.id.txtDisplayOptionsItem }
					);

			myDialog = new AlertDialog.Builder(context)
			.setCancelable(true) // ability to cancel dialog
			.setTitle(getResources().getString(R.string.bookmarks_MENU_DISPLAY_OPTIONS))
			.setAdapter(simpleAdapterBookmarksDisplaySelection, new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// which is the tapped row's position in getBookmarkOptionsData's list; if the
					// host is not a BookmarksRBFActivity, the cast fails and the error is only
					// logged.
					try
					{
						Log.i("com.velbelor.mprtrial:BookmarkDisplayOptionsDialogFragment onCreateDialog (list onClick)","which option selected = " + which);

						// 0 = List, 1 = Grid
						((BookmarksRBFActivity)getActivity()).displayViewSelector(which, true);

					}
					catch(Exception ex)
					{
						Log.e("com.velbelor.mprtrial:ERROR in BookmarkDisplayOptionsDialogFragment onCreateDialog (list onClick)","which option selected = " + which + ", error = " + ex.getMessage(),ex);
					}
				}
			}).create();
		}

		return myDialog;
	}// public Dialog onCreateDialog(Bundle savedInstanceState) 

	@Override
	public void onDestroyView() 
	{
		// For a retained dialog, the dismiss listener is cleared before the view is destroyed.
		// Otherwise, tearing down the dialog on a configuration change would call back into this
		// fragment's dismiss handling and remove it.
		if (getDialog() != null && getRetainInstance())
		{
			getDialog().setOnDismissListener(null);
		}
		super.onDestroyView();
	}

	/**
	 * @return The data set for the bookmark display options adapter
	 */
	public List<java.util.Map<String, ?>> getBookmarkOptionsData() 
	{
		// The order defines the option numbers: the list item comes first (0) and the grid item
		// second (1). The image value is a drawable resource id, which SimpleAdapter binds to the
		// ImageView.
		List<Map<String, ?>> bookmarksDisplayOptionsList = new ArrayList<Map<String, ?>>();

		//Bookmark List
		Map<String, Object> optionsItem01Map = new HashMap<String, Object>();
		optionsItem01Map.put("imgDisplayOptionsItem", R.drawable.bookmarks_alllist);
		optionsItem01Map.put("txtDisplayOptionsItem", getResources().getString(R.string.bookmarks_List));
		bookmarksDisplayOptionsList.add(optionsItem01Map);

		//Bookmark Grid
		Map<String, Object> optionsItem02Map = new HashMap<String, Object>();
		optionsItem02Map.put("imgDisplayOptionsItem", R.drawable.bookmarks_grid);
		optionsItem02Map.put("txtDisplayOptionsItem", getResources().getString(R.string.bookmarks_Grid));
		bookmarksDisplayOptionsList.add(optionsItem02Map);

		return bookmarksDisplayOptionsList;
	}// public List<Map<String, ?>> getBookmarkOptionsData() 
}// public class BookmarkDisplayOptionsDialogFragment extends DialogFragment
