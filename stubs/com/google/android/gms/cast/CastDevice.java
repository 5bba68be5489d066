/*
 * Stand-in for Google Play services' CastDevice: a cast receiver on the network, known by its id,
 * carried in a media route's extras.
 */
package com.google.android.gms.cast;

import android.os.Bundle;

public class CastDevice {

	private static final String EXTRA_DEVICE_ID = "com.google.android.gms.cast.EXTRA_CAST_DEVICE_ID";

	private final String m_deviceId;

	public CastDevice(String deviceId) {
		m_deviceId = deviceId;
	}

	// Null when the bundle carries no device (a route that is not a cast device).
	public static CastDevice getFromBundle(Bundle extras) {
		String deviceId = (extras == null) ? null : extras.getString(EXTRA_DEVICE_ID);
		return (deviceId == null) ? null : new CastDevice(deviceId);
	}

	public void putInBundle(Bundle bundle) {
		bundle.putString(EXTRA_DEVICE_ID, m_deviceId);
	}

	@Override
	public boolean equals(Object other) {
		return (other instanceof CastDevice) && ((CastDevice) other).m_deviceId.equals(m_deviceId);
	}

	@Override
	public int hashCode() {
		return m_deviceId.hashCode();
	}
}
