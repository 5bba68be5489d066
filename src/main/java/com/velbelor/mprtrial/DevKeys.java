package com.velbelor.mprtrial;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The YouTube developer keys. None ships with the app: each is read from the default shared
 * preferences, where YoutubePrefsRBFActivity saves what the user enters; unset, the key is "".
 */
public class DevKeys {

	public static final String PREF_YOUTUBE_PLAYER_DEV_KEY = "youTubePlayerDevKey";
	public static final String PREF_YOUTUBE_DATA_DEV_KEY = "youTubeDataDevKey";

	/** The key the YouTube Android player is initialized with. */
	public static String getYouTubePlayerDevKey(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_YOUTUBE_PLAYER_DEV_KEY, "");
	}

	/** The key sent with YouTube Data API requests. */
	public static String getYouTubeDataDevKey(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_YOUTUBE_DATA_DEV_KEY, "");
	}
}
