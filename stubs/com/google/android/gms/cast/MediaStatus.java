/*
 * Stand-in for Google Play services' cast MediaStatus: the receiver's player state at one moment.
 */
package com.google.android.gms.cast;

public final class MediaStatus {

	public static final int PLAYER_STATE_IDLE = 1;
	public static final int PLAYER_STATE_PLAYING = 2;
	public static final int PLAYER_STATE_PAUSED = 3;

	private final int m_playerState;

	MediaStatus(int playerState) {
		m_playerState = playerState;
	}

	public int getPlayerState() {
		return m_playerState;
	}
}
