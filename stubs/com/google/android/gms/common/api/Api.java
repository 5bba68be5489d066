/*
 * Stand-in for Google Play services' Api: one service that a GoogleApiClient connects to, with
 * options of type O. A service that needs more than the connection itself overrides onConnect.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public class Api<O> {

	// Called as the client connects; answers a ConnectionResult code.
	public int onConnect(Context context, O options) {
		return ConnectionResult.SUCCESS;
	}
}
