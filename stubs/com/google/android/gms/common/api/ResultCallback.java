/*
 * Stand-in for Google Play services' ResultCallback: told the result of a call on the main thread.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
	void onResult(R result);
}
