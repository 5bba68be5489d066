/*
 * Stand-in for Google Play services' MessageApi: messages to paired nodes. No node is reachable: a
 * message sent by a connected client is kept, as the node it went to would have it
 * (getMessagesSentTo, a run's or test's part, reads them), and the client is told it was sent, as
 * the services do once a message has left.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageApi {

	// what each node was sent, by node id, oldest first
	private final Map<String, List<MessageEvent>> m_sent = new HashMap<>();

	public interface SendMessageResult extends Result {
	}

	public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
		final Status status = new Status(client.isConnected() ? 0 : ConnectionResult.NETWORK_ERROR);
		if (status.isSuccess()) {
			if (!m_sent.containsKey(nodeId)) {
				m_sent.put(nodeId, new ArrayList<MessageEvent>());
			}
			m_sent.get(nodeId).add(new MessageEvent(path, "phone", data));
		}
		return new PendingResult<SendMessageResult>(new SendMessageResult() {
			@Override
			public Status getStatus() {
				return status;
			}
		});
	}

	// A run's or test's part: the messages the node was sent, oldest first, as it received them.
	public List<MessageEvent> getMessagesSentTo(String nodeId) {
		return m_sent.containsKey(nodeId) ? new ArrayList<>(m_sent.get(nodeId)) : new ArrayList<MessageEvent>();
	}
}
