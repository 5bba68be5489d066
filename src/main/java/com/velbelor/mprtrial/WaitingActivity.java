/*
 * Shows the waiting screen on a watch and writes an info log entry at each lifecycle step it
 * overrides: create, layout inflation, start, stop and destroy. onCreate stores the activity in
 * m_currentContext, and every later log tag takes the simple class name from that field, so
 * onCreate must run first. Each step catches its own exceptions and logs them as errors instead of
 * letting them propagate.
 */
package com.velbelor.mprtrial;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.util.Log;

public class WaitingActivity extends Activity {
    /**
     * Holds this activity once onCreate has set it; it is null before that.
     */
    private Context m_currentContext = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_waiting);

            // Set after setContentView so that the log tags below and in the other lifecycle
            // methods can read the class name.
            m_currentContext = this;

            Log.i("com.velbelor.mprtrial" + ":" + m_currentContext.getClass().getSimpleName() + " onCreate", "onCreate");

            // Set callback for when the watch round (or square) layout is inflated
            final WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub_waiting);
            // The stub inflates its round or square layout later, so this listener logs only once
            // that inflation has finished.
            stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
                @Override
                public void onLayoutInflated(WatchViewStub stub) {
                    try {
                        Log.i("com.velbelor.mprtrial" + ":" + m_currentContext.getClass().getSimpleName() + " onLayoutInflated", "onLayoutInflated");
                    }
                    catch(Exception e) {
                        Log.e("com.velbelor.mprtrial" + ":ERROR in " + m_currentContext.getClass().getSimpleName() + " onLayoutInflated", e.getMessage(), e);
                    }
                }
            });
        }
        catch(Exception e) {
            Log.e("com.velbelor.mprtrial" + ":ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate", e.getMessage(), e);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        try {
            Log.i("com.velbelor.mprtrial" + ":" + m_currentContext.getClass().getSimpleName() + " onStart", "onStart");
        }
        catch(Exception e) {
            Log.e("com.velbelor.mprtrial" + ":ERROR in " + m_currentContext.getClass().getSimpleName() + " onStart", e.getMessage(), e);
        }
    }

    @Override
    protected void onStop()
    {
        // Logs before calling super.onStop, unlike onStart and onDestroy, which call super first.
        try {
            Log.i("com.velbelor.mprtrial" + ":" + m_currentContext.getClass().getSimpleName() + " onStop", "onStop");
        }
        catch(Exception e) {
            Log.e("com.velbelor.mprtrial" + ":ERROR in " + m_currentContext.getClass().getSimpleName() + " onStop", e.getMessage(), e);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            Log.i("com.velbelor.mprtrial" + ":" + m_currentContext.getClass().getSimpleName() + " onDestroy", "onDestroy");
        }
        catch(Exception e) {
            Log.e("com.velbelor.mprtrial" + ":ERROR in " + m_currentContext.getClass().getSimpleName() + " onDestroy", e.getMessage(), e);
        }
    }
}
