/*
 * Handles the sleep timer broadcast by asking MediaService to pause. It only does so when the
 * "mediaServiceRunning" flag, read from the app's private "<package>_special_prefs" preferences
 * with a default of false, is true. The request is a start command carrying the service command
 * action, "command" = "pause" and the sleep timer message.
 */
package com.velbelor.mprtrial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class SleepTimerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	    try {
        	String intentAction = intent.getAction();
        	
        	boolean m_INFO = true;
        	
	    	if (m_INFO) {
				Log.i("com.velbelor.mprtrial:SleepTimerReceiver onReceive", "intentAction = " + intentAction);
			}
	        
	    	SharedPreferences prefs = context.getSharedPreferences( 
	    			context.getPackageName() + "_special_prefs", Context.MODE_PRIVATE);

	        boolean mediaServiceRunning = prefs.getBoolean("mediaServiceRunning", false);
	        // When the flag is false the broadcast is only logged, so no service is started just
	        // to be paused.
	        if (!mediaServiceRunning) {
	        	Log.i("com.velbelor.mprtrial:SleepTimerReceiver onReceive", "service not running - EXITING");
	        } else {
	        	Log.i("com.velbelor.mprtrial:SleepTimerReceiver onReceive", "service running - sending media service pause command");
	        	Intent i = new Intent(context, MediaService.class);
				i.setAction("com.velbelor.mprtrial.musicservicecommand");
	    		i.putExtra("command", "pause");
	    		i.putExtra("sleepTimerMsg", context.getResources().getString(R.string.sleepTimerMsg));
	    		context.startService(i);
	        }	        
		} catch (Exception e) {
			Log.e("ERROR in com.velbelor.mprtrial:" + getClass().getSimpleName() + " onReceive", e.getMessage(), e);
		}		
	}
}
