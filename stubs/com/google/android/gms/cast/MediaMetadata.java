/*
 * Stand-in for Google Play services' cast MediaMetadata: what a sender tells the receiver about the
 * media (title and the like), by key.
 */
package com.google.android.gms.cast;

import android.os.Bundle;

public class MediaMetadata {

	public static final int MEDIA_TYPE_MUSIC_TRACK = 3;
	public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";

	private final int m_mediaType;
	private final Bundle m_values = new Bundle();

	public MediaMetadata(int mediaType) {
		m_mediaType = mediaType;
	}

	public int getMediaType() {
		return m_mediaType;
	}

	public void putString(String key, String value) {
		m_values.putString(key, value);
	}

	public String getString(String key) {
		return m_values.getString(key);
	}
}
