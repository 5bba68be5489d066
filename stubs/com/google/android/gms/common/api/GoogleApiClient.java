/*
 * Stand-in for Google Play services' GoogleApiClient: connects to the services added to it (each
 * Api decides whether it can connect) and reports the outcome to its callbacks on the main thread,
 * after connect() has returned.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Builder collects services with their options. connect() posts one task to the main looper
 * that calls each added Api's onConnect in insertion order, skips the rest after the first
 * failure, and then tells every connection callback or failed listener the outcome. disconnect
 * only clears the flags, informs no one and drops a pending connect.
 */
public class GoogleApiClient {

	public interface ConnectionCallbacks {
		int CAUSE_SERVICE_DISCONNECTED = 1;
		int CAUSE_NETWORK_LOST = 2;

		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final GoogleApiClient m_client;

		public Builder(Context context) {
			m_client = new GoogleApiClient(context);
		}

		public Builder addApi(Api<?> api) {
			m_client.m_apis.put(api, null);
			return this;
		}

		public <O> Builder addApi(Api<O> api, O options) {
			m_client.m_apis.put(api, options);
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			m_client.m_connectionCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			m_client.m_failedListeners.add(listener);
			return this;
		}

		public GoogleApiClient build() {
			return m_client;
		}
	}

	private final Context m_context;
	private final Map<Api<?>, Object> m_apis = new LinkedHashMap<>();
	private final ArrayList<ConnectionCallbacks> m_connectionCallbacks = new ArrayList<>();
	private final ArrayList<OnConnectionFailedListener> m_failedListeners = new ArrayList<>();
	private boolean m_connecting = false;
	private boolean m_connected = false;

	private GoogleApiClient(Context context) {
		m_context = context;
	}

	public void connect() {
		if (m_connecting || m_connected) {
			return;
		}
		m_connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!m_connecting) {
					return; // disconnected before the connection came about
				}
				m_connecting = false;
				int errorCode = ConnectionResult.SUCCESS;
				for (Map.Entry<Api<?>, Object> api : m_apis.entrySet()) {
					if (errorCode == ConnectionResult.SUCCESS) {
						errorCode = onConnect(api.getKey(), api.getValue());
					}
				}
				if (errorCode == ConnectionResult.SUCCESS) {
					m_connected = true;
					for (ConnectionCallbacks callbacks : new ArrayList<>(m_connectionCallbacks)) {
						callbacks.onConnected(null);
					}
				} else {
					for (OnConnectionFailedListener listener : new ArrayList<>(m_failedListeners)) {
						listener.onConnectionFailed(new ConnectionResult(errorCode));
					}
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	private <O> int onConnect(Api<O> api, Object options) {
		return api.onConnect(m_context, (O) options);
	}

	public void disconnect() {
		m_connecting = false;
		m_connected = false;
	}

	public boolean isConnected() {
		return m_connected;
	}

	// The options a service was added with, for that service's own calls.
	@SuppressWarnings("unchecked")
	public <O> O getOptions(Api<O> api) {
		return (O) m_apis.get(api);
	}
}
