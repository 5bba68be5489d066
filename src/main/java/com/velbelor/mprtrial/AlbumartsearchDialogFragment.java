/*
 * Shows a dialog with one text field, prefilled from the host activity's stored image-search
 * query. Search with an empty field only shows a toast. Otherwise it closes the activity's open
 * album-art dialog, stores the new query on the activity, and starts a search with the artist,
 * album and ids the activity already holds. newInstance supplies the title, and the instance is
 * retained so the title survives activity recreation.
 */
package com.velbelor.mprtrial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class AlbumartsearchDialogFragment extends DialogFragment {

	private String title;
	private Context context;
	private EditText m_etQueryStr;
	
	public final void newInstance(Context context, String title) {
		this.title = title;
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title lives only in a field, not in the fragment arguments, so retaining the
		// instance is what keeps it across recreation.
		setRetainInstance(true);
		Log.i("com.velbelor.mprtrial"+":AlbumartsearchDialogFragment onCreate", "beginning");
		setCancelable(true);
		setStyle(DialogFragment.STYLE_NORMAL, 0);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// Refreshes the context with the new activity after recreation.
		context = getActivity();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// This local copy shadows the field and is the one the button listeners capture.
		final Context context = getActivity();
	    Log.i("com.velbelor.mprtrial"+":AlbumartsearchDialogFragment onCreateDialog", "imageSearchQueryStr = " + ((RemixFragmentActivity)context).m_imageSearchQueryStr);
	    
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(true)
						.setTitle(title)
						.setNegativeButton(R.string.cancel_dialog_title, new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int whichButton) {
				                try {
									if ((dialog != null) && (((Dialog)dialog).isShowing()))
									{
										dialog.dismiss();
									}
								} catch (Exception e) {
									Log.e("com.velbelor.mprtrial"+":ERROR in AlbumartsearchDialogFragment onCreateDialog setNegativeButton click", e.getMessage());
								}
				            }
				        })
						.setPositiveButton(R.string.customalbumartsearch_search, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									if (m_etQueryStr.getText().length() <= 0) {
										Toast.makeText(
												context,
												R.string.customalbumartsearch_empty_search_query_message,
												Toast.LENGTH_SHORT).show();
									} else {
										// Closes any earlier album-art dialog before starting a
										// new search; storing the query prefills the field the
										// next time this dialog opens.
										if (((RemixFragmentActivity) context).m_albumartsDialog != null) {
											((RemixFragmentActivity) context).m_albumartsDialog
													.dismiss();
											((RemixFragmentActivity) context).m_albumartsDialog = null;
										}

										((RemixFragmentActivity) context).m_imageSearchQueryStr = m_etQueryStr
												.getText().toString();

										((RemixFragmentActivity) context)
												.initiateAlbumArtSearch(
														((RemixFragmentActivity) context).m_imageSearchArtistName,
														((RemixFragmentActivity) context).m_imageSearchAlbumName,
														((RemixFragmentActivity) context).m_imageSearchAlbumId,
														((RemixFragmentActivity) context).m_imageSearchQueryStr,
														((RemixFragmentActivity) context).m_imageSearchSongId);
										if ((dialog != null) && (((Dialog)dialog).isShowing()))
										{
											dialog.dismiss();
										}
									}
								} catch (Exception e) {
									Log.e("com.velbelor.mprtrial"+":ERROR in AlbumartsearchDialogFragment onCreateDialog setPositiveButton click", e.getMessage());
								}
							}
						});
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.customalbumartsearch_dialog, null);
		builder.setView(view);
		// Assigned after the listeners are built but before any click can happen, so the Search
		// listener reads this field.
		m_etQueryStr = (EditText) view
				.findViewById(R.id.customalbumartsearch_dialog_query);
		m_etQueryStr.setText(((RemixFragmentActivity)context).m_imageSearchQueryStr);

		return builder.create();
	}

	@Override
	public void onDestroyView() {
		// For a retained fragment, clearing the dismiss listener keeps the view teardown from
		// being handled as a user dismissal.
		if (getDialog() != null && getRetainInstance()) 
			getDialog().setOnDismissListener(null);

		super.onDestroyView();
	}
}
