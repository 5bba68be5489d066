/*
 * Builds a list dialog of the recordings saved for one song and artist. onCreateDialog restores
 * the two names and calls GetKaraokeListData, which scans a directory under the activity's
 * m_appStoragePath built from the encoded names. It fills two parallel lists: rows holding a
 * formatted date for SimpleKaraokesAdapter, and full file paths in m_songPaths. Tapping a row
 * opens KaraokeDetailsDialogFragment for the path at the same index and dismisses this dialog.
 * When nothing is found, both lists get a single placeholder string, which the click handler
 * recognises and skips.
 */
package com.velbelor.mprtrial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KaraokeListDialogFragment extends DialogFragment {

	private static boolean m_INFO  = true;
	private static boolean m_ERROR = true;
	private Dialog m_alertDialog;
	private List<String> m_songPaths = new ArrayList<String>();
	private String m_songDirPath;
	private String songName;
	private String artistName;
	private Context context;

	/**
	 * Orders by file name, reversed; for names starting with digit strings of equal length, larger
	 * numbers come first.
	 */
	private class SortDescending implements Comparator<File>
	{
		@Override
		public int compare (File a, File b) {	
			return b.getName().compareTo(a.getName());
		}
	}
	
	/**
	 * Must be called before show; the names survive recreation through onSaveInstanceState, and
	 * context is reset in onCreateDialog.
	 */
	public final void newInstance (Context context, String songName, String artistName)
	{
		this.context = context;
		this.songName = songName;
		this.artistName = artistName;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("songName", songName);
		outState.putString("artistName", artistName);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		context = getActivity();
		
		if (savedInstanceState != null) {
			songName = savedInstanceState.getString("songName");
			artistName = savedInstanceState.getString("artistName");
		}
		
		// Must run before the adapter is built, because it fills m_songPaths and m_songDirPath,
		// which the adapter receives.
		List<Map<String, ?>> karaokesData = GetKaraokeListData (songName, artistName);
		
		SimpleKaraokesAdapter karaokesAdapter = new SimpleKaraokesAdapter(
				context,
				karaokesData,
				R.layout.list_item_karaoke,
				new String[] {"txtKaraokeDateTime"}, 
				new int[] {R.id.txtKaraokeDateTime},
				m_songPaths,
				m_songDirPath,
				((MusicPlayerRemix)getActivity().getApplication()).getDefaultBackgroundColor());

		m_alertDialog = new AlertDialog.Builder(context)
		.setCancelable(true)
		.setTitle(artistName + " - \"" + songName + "\"")
		.setAdapter(karaokesAdapter, 
				KaraokeListItemClickListener)
		.create();
		return m_alertDialog;
	}

	@Override
	public void onDestroyView() {

        if (getDialog() != null && getRetainInstance())
            getDialog().setOnDismissListener(null);

        super.onDestroyView();
    }


	
	
    DialogInterface.OnClickListener KaraokeListItemClickListener =
    new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface d, int which) {
  			try {
  	  			// which indexes m_songPaths because each row and its path are appended together;
  	  			// the placeholder row is detected by comparing strings.
  	  			if (!m_songPaths.get(which).equals(getResources().getString(R.string.strNoKaraokes)))
  	            {
	                FragmentManager fm = getActivity().getSupportFragmentManager();
		            KaraokeDetailsDialogFragment karaokeDetailsDialog = new KaraokeDetailsDialogFragment();
	                karaokeDetailsDialog.newInstance(getActivity(), songName, artistName, m_songPaths.get(which));
		            karaokeDetailsDialog.show(fm, "dialogfragment_karaokedetails");
  	            }

                // The list closes on every tap, including the placeholder row.
                getDialog().dismiss();
            } catch (Exception e) {
                if (m_ERROR)
                    Log.e ("com.velbelor.mprtrial:ERROR in KaraokeListItemClickListener", 
                            e.getMessage(), e);
              }
		}
    };

	private List<Map<String, ?>> GetKaraokeListData(String songName, String artistName) {
		List<Map<String, ?>> karaokeListData = new ArrayList<Map<String, ?>>();
		Map<String, Object> karaoke_map;
		File[] karaokeRecordings = null;
		URLParamEncoder urlParamEncoder = new URLParamEncoder();

		// Cleared so that a repeated call does not stack paths from an earlier scan.
		m_songPaths.clear();
		// For song A and artist B this is the storage path + "karaokes/" + encoded A + "__" +
		// encoded B + "/".
		final String songPath = ((RemixActivity)context).m_appStoragePath + 
				"karaokes" + File.separator + 
				urlParamEncoder.encode(songName) + "__" + urlParamEncoder.encode(artistName) +
				File.separator;
				
		if (m_INFO)
			Log.i ("com.velbelor.mprtrial:KaraokesListDialogFragment.GetKaraokeListData", 
					"songPath = " + songPath);
		
		m_songDirPath = songPath;
		File karaokeSong = new File(songPath);
		boolean exists = false;
		try {
			// A missing path or a plain file leaves karaokeRecordings null, which leads to the
			// placeholder row.
			if (karaokeSong.exists() && karaokeSong.isDirectory())
				exists = true;
		} catch (Exception e) {
			if (m_ERROR)
				Log.e ("com.velbelor.mprtrial:ERROR in KaraokesListDialogFragment.GetKaraokeListData", 
					"Error while opening karaoke song directory (" + songPath + ") - " + e.getMessage(), e);
		}
		if (exists)
			karaokeRecordings = karaokeSong.listFiles ();

		if (karaokeRecordings != null) {
			if (m_INFO)
				Log.i ("com.velbelor.mprtrial:KaraokesListDialogFragment.GetKaraokeListData", 
					"karaokeRecordings.length = " + karaokeRecordings.length);

			if (karaokeRecordings.length > 0)
			{
				for (int k = 0; k < karaokeRecordings.length; k++) {
					try {
						// The array is sorted in place before each index is read, so rows come out
						// in SortDescending order.
						Arrays.sort(karaokeRecordings, new SortDescending());
						if (karaokeRecordings[k].exists() &&
							! karaokeRecordings[k].isDirectory())
						{
							// Only names that split on "__" into exactly three pieces count:
							// "123__x__y" is listed, "123__x" is skipped. The first piece must
							// parse as a long, or the scan ends in the catch.
							String[] recordingNamePieces = karaokeRecordings[k].getName().split("__");
							if (recordingNamePieces != null && recordingNamePieces.length == 3)
							{
								m_songPaths.add(songPath + 
										karaokeRecordings[k].getName());
								
								// make a new row
								karaoke_map = new HashMap<String, Object>();
								karaoke_map.put("txtKaraokeDateTime", 
										Utilities.getDate(Long.valueOf(recordingNamePieces[0]), "MM/dd/yyyy hh:mm:ss aaa"));
								karaokeListData.add(karaoke_map);
							}
						}
					} catch (Exception e) {
						if (m_ERROR)
							Log.e ("com.velbelor.mprtrial:ERROR in KaraokeListDialogFragment.getKaraokesData", 
								"Error while listing karaoke song directory (" + karaokeRecordings[k].getAbsolutePath() + ") - " + e.getMessage(), e);
						// Any exception ends the scan but keeps the rows already added.
						break;
					}
				}
			}
		}
		// An empty result still gives the dialog one row, so the list is never blank.
		if (karaokeListData.size() <= 0)
		{
			m_songPaths.add(getResources().getString(R.string.strNoKaraokes));

			// make an empty row to indicate that no items were found
			karaoke_map = new HashMap<String, Object>();
			karaoke_map.put("txtKaraokeDateTime", getResources().getString(R.string.strNoKaraokes));
			karaokeListData.add(karaoke_map);
		}
		
		return (karaokeListData);
	}

}
