/*
 * Stand-in for Google Play services' wearable MessageEvent: a message from a paired node (a watch),
 * its path and the node it came from. A run or test makes one and hands it to the listener service.
 */
package com.google.android.gms.wearable;

public class MessageEvent {

	private final String m_path;
	private final String m_sourceNodeId;

	public MessageEvent(String path, String sourceNodeId) {
		m_path = path;
		m_sourceNodeId = sourceNodeId;
	}

	public String getPath() {
		return m_path;
	}

	public String getSourceNodeId() {
		return m_sourceNodeId;
	}
}
