/*
 * Stand-in for Google Play services' PendingResult: the result of a call, handed to its callback on
 * the main thread after the calling code has returned, as the services answer.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R extends Result> {

	private final R m_result;

	public PendingResult(R result) {
		m_result = result;
	}

	public void setResultCallback(final ResultCallback<? super R> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(m_result);
			}
		});
	}
}
