package com.velbelor.mprtrial;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer listener that calls onShake when the device is shaken: a few strong jolts, each
 * above SHAKE_THRESHOLD beyond gravity, within SHAKE_WINDOW_MS of the first one.
 */
public class ShakeEventListener implements SensorEventListener {

	// Acceleration beyond gravity that counts as a jolt, in m/s^2
	private static final float SHAKE_THRESHOLD = 1.5f * SensorManager.GRAVITY_EARTH;
	private static final int   SHAKE_JOLTS = 3;
	private static final long  SHAKE_WINDOW_MS = 1000;
	// Jolts closer together than this are one jolt
	private static final long  JOLT_GAP_MS = 100;

	private OnShakeListener m_shakeListener;
	private int  m_joltCount = 0;
	private long m_firstJoltTime = 0;
	private long m_lastJoltTime = 0;

	public interface OnShakeListener {
		public void onShake();
	}

	public void setOnShakeListener(OnShakeListener listener) {
		m_shakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		float acceleration = Math.abs((float) Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH);
		if (acceleration < SHAKE_THRESHOLD) return;

		long now = System.currentTimeMillis();
		if (now - m_lastJoltTime < JOLT_GAP_MS) return;
		m_lastJoltTime = now;

		// A jolt too long after the first one starts a new count
		if (m_joltCount == 0 || now - m_firstJoltTime > SHAKE_WINDOW_MS) {
			m_joltCount = 0;
			m_firstJoltTime = now;
		}
		m_joltCount++;
		if (m_joltCount >= SHAKE_JOLTS) {
			m_joltCount = 0;
			if (m_shakeListener != null) m_shakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
