/*
 * Stand-in for Google Play services' Cast API (Cast.API, Cast.CastApi, Cast.CastOptions,
 * Cast.Listener): a client connects to a cast device while the media router lists a route that
 * carries it (MediaRouter.addRoute), launches the receiver application there, attaches message
 * channels by namespace and sets the device volume, which the route then reports. No device is
 * reached: the receiver is kept in this process (see RemoteMediaPlayer).
 */
package com.google.android.gms.cast;

import android.content.Context;
import android.support.v7.media.MediaRouter;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

/**
 * On connect, finds the media route whose extras carry the client's device, keeps that route and
 * takes its volume as a 0 to 1 fraction, or answers NETWORK_ERROR if no route matches. The
 * CastOptions the client was added with then hold the session state. Each CastApi call but
 * launchApplication throws IllegalStateException while the client is not connected;
 * launchApplication instead answers a failed status.
 */
public final class Cast {

	public static final String EXTRA_APP_NO_LONGER_RUNNING = "com.google.android.gms.cast.EXTRA_APP_NO_LONGER_RUNNING";

	public static abstract class Listener {
		public void onApplicationDisconnected(int statusCode) { }
	}

	public interface MessageReceivedCallback {
		void onMessageReceived(CastDevice castDevice, String namespace, String message);
	}

	public interface ApplicationConnectionResult extends Result {
		ApplicationMetadata getApplicationMetadata();

		String getSessionId();

		String getApplicationStatus();

		boolean getWasLaunched();
	}

	// One client's session with its device.
	public static final class CastOptions {
		final CastDevice m_device;
		final Listener m_listener;
		MediaRouter.RouteInfo m_route = null;
		double m_volume = 1.0;
		String m_applicationId = null;
		final HashMap<String, MessageReceivedCallback> m_channels = new HashMap<>();

		private CastOptions(CastDevice device, Listener listener) {
			m_device = device;
			m_listener = listener;
		}

		public static Builder builder(CastDevice castDevice, Listener castListener) {
			return new Builder(castDevice, castListener);
		}

		public static final class Builder {
			private final CastDevice m_device;
			private final Listener m_listener;

			private Builder(CastDevice device, Listener listener) {
				m_device = device;
				m_listener = listener;
			}

			public CastOptions build() {
				return new CastOptions(m_device, m_listener);
			}
		}
	}

	public static final Api<CastOptions> API = new Api<CastOptions>() {
		@Override
		public int onConnect(Context context, CastOptions options) {
			for (MediaRouter.RouteInfo route : MediaRouter.getInstance(context).getRoutes()) {
				if ((options.m_device != null) && options.m_device.equals(CastDevice.getFromBundle(route.getExtras()))) {
					options.m_route = route;
					options.m_volume = (double) route.getVolume() / route.getVolumeMax();
					return ConnectionResult.SUCCESS;
				}
			}
			return ConnectionResult.NETWORK_ERROR; // the device is not on the network
		}
	};

	public static final CastApi CastApi = new CastApi();

	public static class CastApi {

		// The receiver application is launched unless it already runs in this session and may stay.
		public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, final String applicationId,
				boolean relaunchIfRunning) {
			CastOptions options = client.getOptions(API);
			final Status status = new Status((options != null && client.isConnected()) ? 0 : ConnectionResult.NETWORK_ERROR);
			final boolean wasLaunched = status.isSuccess() && (relaunchIfRunning || !applicationId.equals(options.m_applicationId));
			if (status.isSuccess()) {
				options.m_applicationId = applicationId;
			}
			// A fresh random id on every launch, where a real receiver assigns the id of its
			// session.
			final String sessionId = UUID.randomUUID().toString();
			return new PendingResult<ApplicationConnectionResult>(new ApplicationConnectionResult() {
				@Override
				public Status getStatus() {
					return status;
				}

				@Override
				public ApplicationMetadata getApplicationMetadata() {
					return new ApplicationMetadata(applicationId);
				}

				@Override
				public String getSessionId() {
					return sessionId;
				}

				@Override
				public String getApplicationStatus() {
					return "";
				}

				@Override
				public boolean getWasLaunched() {
					return wasLaunched;
				}
			});
		}

		public void setMessageReceivedCallbacks(GoogleApiClient client, String namespace, MessageReceivedCallback callbacks)
				throws IOException {
			connectedSession(client).m_channels.put(namespace, callbacks);
		}

		public double getVolume(GoogleApiClient client) {
			return connectedSession(client).m_volume;
		}

		public void setVolume(GoogleApiClient client, double volume) throws IOException {
			CastOptions options = connectedSession(client);
			options.m_volume = Math.max(0.0, Math.min(volume, 1.0));
			options.m_route.requestSetVolume((int) Math.round(options.m_volume * options.m_route.getVolumeMax()));
		}

		private static CastOptions connectedSession(GoogleApiClient client) {
			CastOptions options = client.getOptions(API);
			if (options == null || !client.isConnected()) {
				throw new IllegalStateException("not connected to a cast device");
			}
			return options;
		}
	}
}
