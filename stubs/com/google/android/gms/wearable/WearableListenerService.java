/*
 * Stand-in for Google Play services' WearableListenerService: a Service told of messages from
 * paired nodes through onMessageReceived. No watch is paired here: a run or test starts the service
 * and calls onMessageReceived with the MessageEvent it makes; nothing binds to it.
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class WearableListenerService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onMessageReceived(MessageEvent messageEvent) {
	}
}
