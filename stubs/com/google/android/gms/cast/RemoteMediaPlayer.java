/*
 * Stand-in for Google Play services' RemoteMediaPlayer: the media channel to a cast receiver, with
 * the receiver's player kept here, since no device is reached and nothing is played. It takes the
 * media it is given (load) and keeps a player's state for it: the position advances while playing
 * and holds while paused, and a track of known duration ends in IDLE. Commands reach the receiver
 * while this player is attached to a connected client (Cast.CastApi.setMessageReceivedCallbacks),
 * and each change is reported to the listeners on the main thread, as status messages would be.
 */
package com.google.android.gms.cast;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class RemoteMediaPlayer implements Cast.MessageReceivedCallback {

	public interface OnStatusUpdatedListener {
		void onStatusUpdated();
	}

	public interface OnMetadataUpdatedListener {
		void onMetadataUpdated();
	}

	public interface MediaChannelResult extends Result {
	}

	private static final String NAMESPACE = "urn:x-cast:com.google.cast.media";

	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private OnStatusUpdatedListener m_statusListener = null;
	private OnMetadataUpdatedListener m_metadataListener = null;
	private MediaInfo m_mediaInfo = null;
	private int m_playerState = MediaStatus.PLAYER_STATE_IDLE;
	private long m_position = 0;   // at m_stateTime
	private long m_stateTime = 0;

	private final Runnable m_trackEnd = new Runnable() {
		@Override
		public void run() {
			setState(MediaStatus.PLAYER_STATE_IDLE, getStreamDuration());
		}
	};

	public String getNamespace() {
		return NAMESPACE;
	}

	public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
		m_statusListener = listener;
	}

	public void setOnMetadataUpdatedListener(OnMetadataUpdatedListener listener) {
		m_metadataListener = listener;
	}

	public MediaInfo getMediaInfo() {
		return m_mediaInfo;
	}

	// Null until media has been loaded.
	public MediaStatus getMediaStatus() {
		return (m_mediaInfo == null) ? null : new MediaStatus(m_playerState);
	}

	public long getApproximateStreamPosition() {
		if (m_playerState != MediaStatus.PLAYER_STATE_PLAYING) {
			return m_position;
		}
		long position = m_position + SystemClock.elapsedRealtime() - m_stateTime;
		return (getStreamDuration() > 0) ? Math.min(position, getStreamDuration()) : position;
	}

	public long getStreamDuration() {
		return (m_mediaInfo == null) ? 0 : m_mediaInfo.getStreamDuration();
	}

	public PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo mediaInfo, boolean autoplay, long playPosition) {
		if (!isAttached(client)) {
			return result(false);
		}
		m_mediaInfo = mediaInfo;
		if (m_metadataListener != null) {
			m_handler.post(new Runnable() {
				@Override
				public void run() {
					m_metadataListener.onMetadataUpdated();
				}
			});
		}
		return command(client, autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED, playPosition);
	}

	public PendingResult<MediaChannelResult> play(GoogleApiClient client) {
		return command(client, MediaStatus.PLAYER_STATE_PLAYING, getApproximateStreamPosition());
	}

	public PendingResult<MediaChannelResult> pause(GoogleApiClient client) {
		return command(client, MediaStatus.PLAYER_STATE_PAUSED, getApproximateStreamPosition());
	}

	public PendingResult<MediaChannelResult> seek(GoogleApiClient client, long position) {
		return command(client, m_playerState, position);
	}

	// The receiver lives in this object, so no message comes to it from outside.
	@Override
	public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
	}

	private PendingResult<MediaChannelResult> command(GoogleApiClient client, int playerState, long position) {
		boolean done = (m_mediaInfo != null) && isAttached(client);
		if (done) {
			setState(playerState, position);
		}
		return result(done);
	}

	private void setState(int playerState, long position) {
		m_handler.removeCallbacks(m_trackEnd);
		m_playerState = playerState;
		m_position = position;
		m_stateTime = SystemClock.elapsedRealtime();
		if (playerState == MediaStatus.PLAYER_STATE_PLAYING && getStreamDuration() > 0) {
			m_handler.postDelayed(m_trackEnd, Math.max(0, getStreamDuration() - position));
		}
		if (m_statusListener != null) {
			m_handler.post(new Runnable() {
				@Override
				public void run() {
					m_statusListener.onStatusUpdated();
				}
			});
		}
	}

	private boolean isAttached(GoogleApiClient client) {
		Cast.CastOptions options = client.getOptions(Cast.API);
		return client.isConnected() && (options != null) && (options.m_channels.get(NAMESPACE) == this);
	}

	private static PendingResult<MediaChannelResult> result(boolean done) {
		final Status status = new Status(done ? 0 : ConnectionResult.NETWORK_ERROR);
		return new PendingResult<MediaChannelResult>(new MediaChannelResult() {
			@Override
			public Status getStatus() {
				return status;
			}
		});
	}
}
