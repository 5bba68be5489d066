/*
 * Stand-in for Google Play services' wearable MessageEvent: a message between paired nodes, its
 * path, its data and the node it came from. A run or test makes one and hands it to the listener
 * service; the messages the phone sends are kept as MessageEvents too (Wearable.MessageApi).
 */
package com.google.android.gms.wearable;

public class MessageEvent {

	private final String m_path;
	private final String m_sourceNodeId;
	private final byte[] m_data;

	public MessageEvent(String path, String sourceNodeId) {
		this(path, sourceNodeId, null);
	}

	public MessageEvent(String path, String sourceNodeId, byte[] data) {
		m_path = path;
		m_sourceNodeId = sourceNodeId;
		m_data = data;
	}

	public String getPath() {
		return m_path;
	}

	public String getSourceNodeId() {
		return m_sourceNodeId;
	}

	public byte[] getData() {
		return m_data;
	}
}
