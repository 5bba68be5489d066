/*
 * Stand-in for Google Play services' ApplicationMetadata: the receiver application running on a
 * cast device (the stand-in knows it by its application id alone).
 */
package com.google.android.gms.cast;

public final class ApplicationMetadata {

	private final String m_name;

	ApplicationMetadata(String name) {
		m_name = name;
	}

	public String getName() {
		return m_name;
	}
}
