/*
 * Lists the karaoke songs stored on the device and opens a detail dialog for the one the user
 * taps. Each subdirectory of the karaokes folder under m_appStoragePath becomes one list row, and
 * its name gives the song and artist. The creation path runs from onCreate through
 * completeActivityCreation, which wires the click listener and calls populateKaraokesList, which
 * in turn calls getKaraokesData. getKaraokesData fills m_songNames and m_artistNames in the same
 * order as the adapter rows. The click listener relies on that shared order to map a tapped
 * position back to a song and artist.
 */
package com.velbelor.mprtrial;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KaraokesRBFActivity extends RemixBrowsingFragmentActivity
{
	private static boolean m_INFO = true;  // whether logging of type INFO is enabled or not
	private static boolean m_ERROR = true; // whether logging of type ERROR is enabled or not

	private ListView m_lvKaraokes;

	public boolean m_displayKaraokeListDialog = false;
	public KaraokeListDialogFragment m_karaokeListDialog;
	public SimpleAdapter m_karaokesAdapter;
	/**
	 * Kept parallel with m_artistNames and with the rows returned by getKaraokesData: index i in
	 * all three describes the same song directory, which is what lets the click listener use the
	 * list position directly.
	 */
	public List<String> m_songNames = new ArrayList<String>();
	public List<String> m_artistNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Any exception from base creation or list setup is logged and swallowed, so onCreate
		// always returns normally even if the list was never populated.
		try
		{
			super.onCreate(savedInstanceState);

			// perform the rest of the activity creation on the base class
			int contentViewResID = R.layout.karaokesrbf;
			int regularThemeResID = R.style.AppTheme;
			int sysWpThemeResID = R.style.AppTheme_SysWallpaper;
			// completeActivityCreation is overridden below, so this call also runs the list
			// lookup, listener wiring and population.
			completeActivityCreation(savedInstanceState, contentViewResID, regularThemeResID, sysWpThemeResID);
		}
		catch (Exception e)
		{
			if (m_ERROR)
				Log.e("com.velbelor.mprtrial:" + "ERROR in KaraokesRBFActivity onCreate", e.getMessage(), e);
		}
	} // onCreate
	
	@Override
	public void completeActivityCreation(Bundle savedInstanceState, int contentViewResID, int regularThemeResID, int sysWpThemeResID)
	{
		// Must run before findViewById, since the view hierarchy containing lvKaraokesRemixes
		// comes from the layout ID handed to the base class.
		super.completeActivityCreation(savedInstanceState, contentViewResID, regularThemeResID, sysWpThemeResID); // let the base class do its own thing first

		m_lvKaraokes = (ListView) findViewById(R.id.lvKaraokesRemixes);
		m_lvKaraokes.setOnItemClickListener(KaraokeItemClickListener);
		// The listener is attached before population, so it is in place even when the list is
		// later hidden for being empty.
		populateKaraokesList();
	} // completeActivityCreation

	public void populateKaraokesList()
	{
		List<Map<String, ?>> karaokesData = getKaraokesData();
		// With no usable song directories, the list view is removed from layout and the
		// empty-message TextView is shown instead, so no adapter is ever set in that case.
		if (karaokesData.size() > 0)
		{
        	// SimpleAdapter pairs the key array with the ID array by position: the value under
        	// "txtSongNameItem" goes into R.id.txtSongNameItem and the value under
        	// "txtArtistNameItem" goes into R.id.txtArtistNameItem.
        	m_karaokesAdapter = new SimpleAdapter(m_currentContext,
        			  karaokesData,
        			  R.layout.karaoke_item,
        			  new String[] { "txtSongNameItem", "txtArtistNameItem" },
        			  new int[] { R.id.txtSongNameItem, R.id.txtArtistNameItem });
	
        	m_lvKaraokes.setAdapter(m_karaokesAdapter);
		}
		else
		{
			m_lvKaraokes.setVisibility(View.GONE);
			TextView tvKaraokesEmpty = (TextView) findViewById(R.id.tvKaraokesListEmpty);
			tvKaraokesEmpty.setVisibility(View.VISIBLE);
		}
		
		return;
	} // populateKaraokesList

	/**
	 * Builds one map per valid song directory, sorted by path, and refills the two name lists in
	 * step; it returns an empty list rather than null when the folder is missing, unreadable or
	 * has no matching entries.
	 */
	public List<Map<String, ?>> getKaraokesData()
	{
		List<Map<String, ?>> karaokesList = new ArrayList<Map<String, ?>>();
		File[] karaokeSongDirs = null;

		URLParamEncoder urlParamEncoder = new URLParamEncoder();

		// Cleared on every call so repeated population does not append duplicates and the lists
		// stay aligned with the freshly built rows.
		m_songNames.clear();
		m_artistNames.clear();

		String singKaraokeDirPath = m_appStoragePath + "karaokes" + File.separator;
		File karaokesDir = new File(singKaraokeDirPath);
		boolean karaokesDirExists = false;

		try
		{
			if (karaokesDir.exists() && karaokesDir.isDirectory())
				karaokesDirExists = true;
		}
		catch (Exception e)
		{
			if (m_ERROR)
				Log.e("com.velbelor.mprtrial:" + "ERROR in KaraokesRBFActivity.getKaraokesData", "Error while opening karaokes directory (" + singKaraokeDirPath + ") - " + e.getMessage(), e);
		}

		// listFiles can itself return null, which the null check below covers alongside the
		// missing-folder case.
		if (karaokesDirExists)
			karaokeSongDirs = karaokesDir.listFiles();
		
		if (karaokeSongDirs != null && karaokeSongDirs.length > 0)
		{
			int index = 0;
			try
			{
				// sort the files to be in alphabetical order
				Arrays.sort(karaokeSongDirs);
				
				while (index < karaokeSongDirs.length)
				{
					// each karaoke song is a directory named "<song>__<artist>"
					if (karaokeSongDirs[index].exists() && karaokeSongDirs[index].isDirectory())
					{
						// For example, "Hello__Adele" splits into two pieces and is kept;
						// "A__B__C" gives three pieces and "Song__" gives one (Java drops trailing
						// empty strings), so both are skipped.
						String[] dirNamePieces = karaokeSongDirs[index].getName().split("__");
						if (dirNamePieces != null && dirNamePieces.length == 2)
						{
							String songName = urlParamEncoder.decode(dirNamePieces[0]);
							String artistName = urlParamEncoder.decode(dirNamePieces[1]);

							m_songNames.add(songName);
							m_artistNames.add(artistName);

							Map<String, Object> item = new HashMap<String, Object>();
							item.put("txtSongNameItem", songName);
							item.put("txtArtistNameItem", artistName);
								
							karaokesList.add(item);
						}
					}
					index++;
				} // while
			}
			catch (Exception e)
			{
				// An exception here ends the whole loop, but rows added before the failing entry
				// are still returned; index still points at that entry, so the message names it.
				if (m_ERROR)
					Log.e("com.velbelor.mprtrial:" + "ERROR in KaraokesRBFActivity.getKaraokesData", "Error while listing karaoke song directory (" + karaokeSongDirs[index].getAbsolutePath() + ") - " + e.getMessage(), e);
			}
		} // if (karaokeSongDirs != null && karaokeSongDirs.length > 0)
		
		return karaokesList;
	} // getKaraokesData

	/**
	 * Reads the position against m_songNames and m_artistNames, so it depends on getKaraokesData
	 * having filled them in the same order as the adapter.
	 */
	public AdapterView.OnItemClickListener KaraokeItemClickListener=new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// While the main menu is open, a tap only closes it and does not open the song dialog.
			if (m_sdMainMenu.isOpened())
				m_sdMainMenu.animateClose();
			else
			{
				try
				{
					if (m_INFO)
						Log.i("com.velbelor.mprtrial:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " KaraokeItemClickListener", "karaokes list item click detected, position = " + position);
					showKaraokeListDialog(RemixActivity.m_currentContext, m_songNames.get(position), m_artistNames.get(position));
				}
				catch (Exception e)
				{
					if (m_ERROR)
						Log.e("com.velbelor.mprtrial:" + RemixActivity.m_currentContext.getClass().getSimpleName() + " onCreate (KaraokeItemClickListener onClick)", e.getMessage(), e);
				}
			}
		}
	}; // KaraokeItemClickListener

	/**
	 * Creates a fresh KaraokeListDialogFragment for each tap, stores it in m_karaokeListDialog
	 * (replacing any earlier one), and shows it under the tag "dialogfragment_karaokelist";
	 * failures are logged only.
	 */
	private void showKaraokeListDialog(Context context, String songName, String artistName)
	{
    	try
    	{
			// DialogFragment.show() will take care of adding the fragment in a transaction.
			FragmentManager fm = getSupportFragmentManager();
	
			// Create and show the dialog.
			m_karaokeListDialog = new KaraokeListDialogFragment();
			m_karaokeListDialog.newInstance(context, songName, artistName);
			m_karaokeListDialog.show(fm, "dialogfragment_karaokelist");
    	}
    	catch (Exception e)
    	{
			if (m_ERROR)
				Log.e("com.velbelor.mprtrial:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " showKaraokeListDialog", e.getMessage(), e);
    	}
	} // showKaraokeListDialog

	/**
	 * Both overrides are intentional no-ops for this screen; the list is built only once, during
	 * creation.
	 */
	@Override
	public void updateList()
	{
		return;
	}

	@Override
	public void mediaServiceReady()
	{
		return;
	}

} // KaraokesRBFActivity
