/*
 * Preferences screen with one checkbox tied to the albumArtAlbumSource shared preference, which
 * defaults to true. After the parent sets up layout and theme, the box shows the stored value, and
 * each click flips it, saves it and asks for a backup.
 */
package com.velbelor.mprtrial;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckedTextView;

public class AlbumartPrefsRBFActivity extends RemixBrowsingFragmentActivity
{
	private CheckedTextView m_chktvAlbumSource;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
		try
		{
	        super.onCreate(savedInstanceState); // Always call the superclass method first
	        completeActivityCreation(savedInstanceState, R.layout.albumart_preferences_layout,
	        									2131427350, 2131427349);
		}
		catch(Exception e)
		{
			// Any failure during setup is logged, and the screen stays as far as setup got.
			Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate", e.getMessage(), e);
		}
    }

	@Override
	public void completeActivityCreation(Bundle savedInstanceState, int contentLayoutId, int regularTheme, int useSysWallpaperTheme)
	{
		// Called first so the layout exists before chktvAlbumSource is looked up.
		super.completeActivityCreation(savedInstanceState, contentLayoutId, regularTheme, useSysWallpaperTheme);

		m_chktvAlbumSource = (CheckedTextView)findViewById(R.id.chktvAlbumSource);
		m_chktvAlbumSource.setChecked(((MusicPlayerRemix)getApplication()).m_prefs.getBoolean("albumArtAlbumSource", true));
		m_chktvAlbumSource.setOnClickListener(AlbumSourceClickListener);
		
	}
    
    View.OnClickListener AlbumSourceClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			try
			{
				Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " AlbumSourceClickListener", "toggling auto play");
				boolean nowChecked = false;
				// CheckedTextView does not toggle itself on click, so the new state is the inverse
				// of the current one and is set here.
				if((m_chktvAlbumSource.isChecked()) == false) nowChecked = true;
				m_chktvAlbumSource.setChecked(nowChecked);
				SharedPreferences.Editor prefEdit = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
				prefEdit.putBoolean("albumArtAlbumSource", nowChecked);
				// apply writes asynchronously, so the click handler does not wait on disk.
				prefEdit.apply();
				// Requested on every toggle, after the edit is queued.
				Utilities.requestBackup(m_currentContext);
			}
			catch(Exception e)
			{
				Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " AlbumSourceClickListener", e.getMessage(), e);
			}
		}
	};

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }
    
	@Override
	public void updateList() // dummy function required by parent
	{
		
	}

	@Override
	public void mediaServiceReady() // dummy function required by parent
	{
		
	}

}
