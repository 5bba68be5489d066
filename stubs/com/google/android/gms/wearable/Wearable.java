/*
 * Stand-in for Google Play services' Wearable API (Wearable.API, Wearable.MessageApi): messages to
 * paired nodes. No node is reachable, so a message sent goes nowhere; a connected client is told it
 * was sent, as the services do once a message has left.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class Wearable {

	public static final Api<Void> API = new Api<Void>();

	public static final MessageApi MessageApi = new MessageApi();

	public static class MessageApi {

		public interface SendMessageResult extends Result {
		}

		public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
			final Status status = new Status(client.isConnected() ? 0 : ConnectionResult.NETWORK_ERROR);
			return new PendingResult<SendMessageResult>(new SendMessageResult() {
				@Override
				public Status getStatus() {
					return status;
				}
			});
		}
	}
}
