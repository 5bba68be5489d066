/*
 * Stand-in for the YouTube Android Player API's YouTubePlayer. A player is a renderer, so this one
 * renders nothing; it keeps the cued video, the play state and the time (advancing while playing),
 * and tells its listeners as a player does: loading and loaded after a cue, started on play, and
 * fullscreen changes. A released player refuses every call.
 */
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Unlike the library's YouTubePlayer, which is an interface, this stub is a class that renders
 * nothing and never fires onVideoEnded or onError.
 */
public class YouTubePlayer {

	public static final int FULLSCREEN_FLAG_CONTROL_SYSTEM_UI = 2;

	public interface Provider {
	}

	public interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
	}

	public interface PlayerStateChangeListener {
		void onLoading();

		void onLoaded(String videoId);

		void onAdStarted();

		void onVideoStarted();

		void onVideoEnded();

		void onError(ErrorReason reason);
	}

	public interface OnFullscreenListener {
		void onFullscreen(boolean isFullscreen);
	}

	public enum ErrorReason {
		AUTOPLAY_DISABLED, BLOCKED_FOR_APP, EMBEDDING_DISABLED, EMPTY_PLAYLIST, INTERNAL_ERROR, NETWORK_ERROR, NOT_PLAYABLE,
		PLAYER_VIEW_TOO_SMALL, UNAUTHORIZED_OVERLAY, UNEXPECTED_SERVICE_DISCONNECTION, UNKNOWN, USER_DECLINED_HIGH_BANDWIDTH,
		USER_DECLINED_RESTRICTED_CONTENT
	}

	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private PlayerStateChangeListener m_stateListener = null;
	private OnFullscreenListener m_fullscreenListener = null;
	private int m_fullscreenFlags = 0;
	private boolean m_fullscreen = false;
	private String m_videoId = null;
	private int m_timeMillis = 0;   // at m_playStart while playing
	private long m_playStart = 0;
	private boolean m_playing = false;
	boolean m_released = false;

	YouTubePlayer() {
	}

	public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
		checkNotReleased();
		m_stateListener = listener;
	}

	public void setOnFullscreenListener(OnFullscreenListener listener) {
		checkNotReleased();
		m_fullscreenListener = listener;
	}

	public void setFullscreenControlFlags(int flags) {
		checkNotReleased();
		// The flags are only stored and change nothing here, unlike the library, where
		// FULLSCREEN_FLAG_CONTROL_SYSTEM_UI lets the player manage the system UI.
		m_fullscreenFlags = flags;
	}

	public void setFullscreen(boolean fullscreen) {
		checkNotReleased();
		if (fullscreen != m_fullscreen) {
			m_fullscreen = fullscreen;
			if (m_fullscreenListener != null) {
				m_fullscreenListener.onFullscreen(fullscreen);
			}
		}
	}

	// Cueing loads the video without playing it.
	public void cueVideo(String videoId) {
		cueVideo(videoId, 0);
	}

	public void cueVideo(final String videoId, int timeMillis) {
		checkNotReleased();
		m_videoId = videoId;
		m_timeMillis = timeMillis;
		m_playing = false;
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				if (m_stateListener != null) {
					m_stateListener.onLoading();
					m_stateListener.onLoaded(videoId);
				}
			}
		});
	}

	public void play() {
		checkNotReleased();
		if (m_videoId == null || m_playing) {
			return;
		}
		m_playStart = SystemClock.elapsedRealtime();
		m_playing = true;
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				if (m_stateListener != null) {
					m_stateListener.onVideoStarted();
				}
			}
		});
	}

	public int getCurrentTimeMillis() {
		checkNotReleased();
		return m_playing ? m_timeMillis + (int) (SystemClock.elapsedRealtime() - m_playStart) : m_timeMillis;
	}

	public boolean isPlaying() {
		checkNotReleased();
		return m_playing;
	}

	public void release() {
		m_released = true;
		m_playing = false;
		m_handler.removeCallbacksAndMessages(null);
	}

	private void checkNotReleased() {
		if (m_released) {
			throw new IllegalStateException("This YouTubePlayer has been released");
		}
	}
}
