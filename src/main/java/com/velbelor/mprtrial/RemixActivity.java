package com.velbelor.mprtrial;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.WindowManager;

import java.io.File;

/**
 * Base of every screen: keeps the screen in front in m_currentContext and the app's storage folder
 * in m_appStoragePath, and holds the keep-screen-on helper the screens share.
 */
public class RemixActivity extends FragmentActivity {

	private static boolean m_INFO = true;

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
}
