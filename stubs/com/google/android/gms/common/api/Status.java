/*
 * Stand-in for Google Play services' Status: the outcome code of a call (0 and below are success).
 */
package com.google.android.gms.common.api;

public final class Status {

	private final int m_statusCode;

	public Status(int statusCode) {
		m_statusCode = statusCode;
	}

	public int getStatusCode() {
		return m_statusCode;
	}

	public boolean isSuccess() {
		return m_statusCode <= 0;
	}
}
