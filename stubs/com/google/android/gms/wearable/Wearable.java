/*
 * Stand-in for Google Play services' Wearable API (Wearable.API, Wearable.MessageApi): messages to
 * paired nodes, sent through the MessageApi stand-in.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.Api;

public final class Wearable {

	public static final Api<Void> API = new Api<Void>();

	public static final MessageApi MessageApi = new MessageApi();
}
