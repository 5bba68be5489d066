package com.velbelor.mprtrial;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

/**
 * Logs key-up events and never consumes them, so every key release continues to the next handler.
 */
public class OverlayView extends View {

	// *** MP CONSTANTS *** //
	private final boolean m_INFO = true; // show info level messages in log
	
	// *** MP CLASS VARIABLES *** //
	
	// common 
	private Context m_currentContext;
	
	
	// *** MP CONSTRUCTORS *** //

	
	public OverlayView(Context context) {
		super(context);
		m_currentContext = context;
	}

	public OverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_currentContext = context;
	}

	public OverlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		m_currentContext = context;
	}

	
	// *** COMMON INTERFACE METHODS (mainly interface implementations) *** //
	
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	
    	// display message in log
		if (m_INFO == true){
			// The log tag uses the class name of the Context passed in, so the tag names the
			// hosting activity rather than this view.
			Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onKeyUp",
					"keyCode = " + keyCode);
		}
    	
		// Returning false leaves the key event unhandled, so default handling such as back and
		// volume still runs.
		return false;
    }

}
