/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment: a support Fragment
 * whose view is an empty frame (the player renders nothing) and which, once started, hands a player
 * to the listener given to initialize. A developer key is needed: without one the initialization
 * fails with DEVELOPER_KEY_INVALID.
 */
package com.google.android.youtube.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

	private String m_developerKey = null;
	private YouTubePlayer.OnInitializedListener m_listener = null;
	private YouTubePlayer m_player = null;
	private boolean m_started = false;

	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
		m_developerKey = developerKey;
		m_listener = listener;
		if (m_started) {
			deliverPlayer();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	@Override
	public void onStart() {
		super.onStart();
		m_started = true;
		if (m_listener != null) {
			deliverPlayer();
		}
	}

	@Override
	public void onStop() {
		m_started = false;
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (m_player != null) {
			m_player.release();
		}
		super.onDestroy();
	}

	private void deliverPlayer() {
		YouTubePlayer.OnInitializedListener listener = m_listener;
		m_listener = null;
		if (m_developerKey == null || m_developerKey.length() == 0) {
			listener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
			return;
		}
		if (m_player == null || m_player.m_released) {
			m_player = new YouTubePlayer();
		}
		listener.onInitializationSuccess(this, m_player, false);
	}
}
