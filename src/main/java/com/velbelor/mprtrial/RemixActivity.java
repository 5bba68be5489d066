package com.velbelor.mprtrial;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

/**
 * Base of every screen: keeps the screen in front in m_currentContext and the app's storage folder
 * in m_appStoragePath, and holds the keep-screen-on helper the screens share.
 */
public class RemixActivity extends FragmentActivity {

	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;

	// The screen in front: set to itself by each screen on create and on resume
	public static Context m_currentContext = null;
	// Folder of the app's own files (karaokes, downloaded album art), ending with a separator
	public String m_appStoragePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set first, since the subclasses log through it even when super.onCreate fails
		m_currentContext = this;
		super.onCreate(savedInstanceState);

		File storageDir = getExternalFilesDir(null);
		if (storageDir == null) storageDir = getFilesDir();	// no shared storage mounted
		m_appStoragePath = storageDir.getAbsolutePath() + File.separator;
		if (m_INFO) Log.i("com.velbelor.mprtrial:" + getClass().getSimpleName() + " onCreate", "m_appStoragePath = " + m_appStoragePath);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back to a screen makes it the current one again
		m_currentContext = this;
	}

	/**
	 * Keeps the screen on while this screen is in front (karaoke recording), or lets it sleep again.
	 */
	public void updateScreenOnSetting(boolean keepScreenOn) {
		if (keepScreenOn)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}


	/**
	 * Writes in the multi-add bar how many songs the multi-add playlist now holds and marks the
	 * info as shown on the application. When forced (after an add, or when a screen comes back in
	 * multi-add mode) the same text is also shown in a toast.
	 */
	public void displayPlaylistMultiAddInfo(boolean forceDisplayInfo)
	{
		try
		{
			int numSongs = 0;
			Cursor c = MusicUtils.getPlaylistSongInfo(m_currentContext, ((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId());
			if (c != null)
			{
				numSongs = c.getCount();
				c.close();
			}
			String info = getResources().getString(R.string.playlist_multiadd_banner)+" \""+((MusicPlayerRemix) getApplication()).getPlaylistMultiAddName()+"\" ("
					+getResources().getQuantityString(R.plurals.playlist_multiadd_songs, numSongs, numSongs)+")";
			TextView multiAddBar = (TextView) findViewById(R.id.playlist_multi_add);	// SearchActivity has none
			if (multiAddBar != null) multiAddBar.setText(info);
			if (forceDisplayInfo)
				Toast.makeText(m_currentContext, info, Toast.LENGTH_SHORT).show();
			((MusicPlayerRemix) getApplication()).setPlaylistMultiAddInfoDisplayed(true);
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in "+m_currentContext.getClass().getSimpleName()+" displayPlaylistMultiAddInfo", e.getMessage(), e);
		}
	}
}
