/*
 * Lets the user set and run a sleep timer: a checkable row arms or cancels an AlarmManager alarm
 * that fires SleepTimerReceiver after the number of minutes typed in an edit field, and while the
 * timer is armed a countdown label replaces the field. The armed PendingIntent is kept on the
 * MusicPlayerRemix application object, the minutes setting in its m_prefs and the arming time in
 * its m_SpecialPrefs, so the state outlasts this activity. completeActivityCreation must run
 * first, because it binds the views and builds the Handler and Runnable that toggleSleepTimer and
 * the lifecycle methods use. onResume redraws from the application's state, and onPause stops the
 * once-a-second countdown ticks.
 */
package com.velbelor.mprtrial;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import org.apache.commons.lang3.math.NumberUtils;

public class TimersPrefsRBFActivity extends RemixBrowsingFragmentActivity{
	/**
	 * These overrides are empty because nothing on this screen reacts to list updates or to the
	 * media service becoming ready.
	 */
	@Override
	public void updateList(){}
	@Override
	public void mediaServiceReady(){}
	
	private CheckedTextView m_chktvSleepTimer;
	private LinearLayout m_llSleepTimerSettingContainer;
	private EditText m_etSleepTimerSetting;
	private RelativeLayout m_rlSleepTimerValueContainer;
	private TextView m_tvSleepTimerValue;
	/**
	 * Copied from the application; a non-null value is what marks the timer as armed when the
	 * screen is built or resumed.
	 */
	private PendingIntent m_sleepTimerIntent = null;
	/**
	 * Wall-clock milliseconds when the timer was last armed, or 0 after a cancel. The countdown
	 * measures elapsed time from this value, and it is persisted under sleepTimerStartTime so a
	 * new instance of the activity can pick the countdown up again.
	 */
	private long m_sleepTimerStartTime = 0;
	private RelativeLayout m_rlSleepTimerDecrease;
	private RelativeLayout m_rlSleepTimerIncrease;
	/**
	 * Created in completeActivityCreation on the UI thread, so the countdown Runnable updates the
	 * label on that thread. Both fields stay null until then, which is what onPause checks for.
	 */
	private Handler m_countdownTimerHandler = null;
	private Runnable m_countdownTimerRunnable = null;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState){
        try{
            super.onCreate(savedInstanceState);
            
            int layout = 2130903096;
            // The content layout and the two theme resources go to completeActivityCreation, which
            // does all the view setup.
            completeActivityCreation(savedInstanceState, layout, 2131427350, 2131427349);
        }catch(Exception e){
    		Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate", e.getMessage(), e);
    	}
	}
    
	@Override
    public void completeActivityCreation(Bundle savedInstanceState, int contentLayout, int regularThemeId, int useSysWallpaperThemeId){
		super.completeActivityCreation(savedInstanceState, contentLayout, regularThemeId, useSysWallpaperThemeId);
		
        // Initial state comes from the application, not from the saved bundle. The checkbox is
        // ticked exactly when an alarm intent is held, and the minutes field defaults to 30 when
        // no setting was saved.
        m_sleepTimerIntent = ((MusicPlayerRemix)getApplication()).getSleepTimerIntent();
        boolean sleepTimerEnabled = (m_sleepTimerIntent != null);
        int sleepTimerSetting = ((MusicPlayerRemix)getApplication()).m_prefs.getInt("sleepTimerSetting", 30);
        
        m_chktvSleepTimer = (CheckedTextView)findViewById(R.id.chktvSleepTimer);
        m_chktvSleepTimer.setChecked(sleepTimerEnabled);
        m_chktvSleepTimer.setOnClickListener(SleepTimerClickListener);
        m_llSleepTimerSettingContainer = (LinearLayout)findViewById(R.id.llSleepTimerSettingContainer);
        m_rlSleepTimerValueContainer = (RelativeLayout)findViewById(R.id.rlSleepTimerValueContainer);
        m_etSleepTimerSetting = (EditText)findViewById(R.id.etSleepTimerSetting);
        m_tvSleepTimerValue = (TextView)findViewById(R.id.tvSleepTimerValue);
        m_etSleepTimerSetting.setText(String.valueOf(sleepTimerSetting));
        // The watcher is added after the initial setText, so filling the field here does not write
        // the preference back.
        m_etSleepTimerSetting.addTextChangedListener(SleepTimerTextChangeListener);
        m_rlSleepTimerDecrease = (RelativeLayout)findViewById(R.id.rlSleepTimerDecrease);
        // Each step button gets three listeners: touch for the pressed highlight, click for a
        // 10-minute step, and long-click for a hint toast with a short vibration.
        m_rlSleepTimerDecrease.setOnTouchListener(SleepTimerDecreaseTouchListener);
        m_rlSleepTimerDecrease.setOnClickListener(SleepTimerDecreaseClickListener);
        m_rlSleepTimerDecrease.setOnLongClickListener(SleepTimerDecreaseLongClickListener);
        m_rlSleepTimerIncrease = (RelativeLayout)findViewById(R.id.rlSleepTimerIncrease);
        m_rlSleepTimerIncrease.setOnTouchListener(SleepTimerIncreaseTouchListener);
        m_rlSleepTimerIncrease.setOnClickListener(SleepTimerIncreaseClickListener);
        m_rlSleepTimerIncrease.setOnLongClickListener(SleepTimerIncreaseLongClickListener);
        
        // Read only here; onResume does not reload it, so the countdown relies on this value or on
        // the fresh one that toggleSleepTimer sets when arming.
        m_sleepTimerStartTime = ((MusicPlayerRemix)getApplication()).m_SpecialPrefs.getLong("sleepTimerStartTime", 0);
        
        m_countdownTimerHandler = new Handler();
        m_countdownTimerRunnable = new Runnable(){
        	@Override
        	public void run(){
        		// Each tick recomputes the remaining time from the wall clock rather than counting
        		// down, and it reads the minutes live from the field. If the field does not hold a
        		// number, the tick neither updates nor reposts, so the countdown stops.
        		if(NumberUtils.isNumber(m_etSleepTimerSetting.getText().toString())){
        			long currentTimeInSecs = System.currentTimeMillis()/1000;
        			long totalSleepTimeInSecs = Long.valueOf(m_etSleepTimerSetting.getText().toString())*60;
        			// Remaining seconds = setting*60 - (now - start). For example, 30 minutes
        			// armed 100 s ago gives 1800 - 100 = 1700, which is formatted by
        			// makeTimeString.
        			long remainingTimeBeforeSleepInSecs = totalSleepTimeInSecs-
														(currentTimeInSecs-(m_sleepTimerStartTime/1000));
	        		if(remainingTimeBeforeSleepInSecs >= 0){
	        			m_tvSleepTimerValue.setText(MusicUtils.makeTimeString(RemixActivity.m_currentContext, remainingTimeBeforeSleepInSecs));
	        			// Reposting itself every second keeps the countdown running until the
	        			// remaining time drops below zero or onPause removes it.
	        			m_countdownTimerHandler.postDelayed(m_countdownTimerRunnable, 1000);
	        		}else{
						// Once time has run out, the label switches to a fixed string resource and
						// the loop ends.
						m_tvSleepTimerValue.setText(getResources().getString(2131165855));
						m_countdownTimerHandler.removeCallbacks(m_countdownTimerRunnable);
	        		}
	        	}
        	}
        };
    }
    
	@Override
    public void onPause(){
    	super.onPause();
    	try{
			Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onPause", "onPause");
			
			// Stops the ticks while the screen is not visible. The alarm itself stays armed, and
			// onResume restarts the countdown.
			if(m_countdownTimerHandler != null &&
				m_countdownTimerRunnable != null){
				m_countdownTimerHandler.removeCallbacks(m_countdownTimerRunnable);
			}
		}catch(Exception e){
			Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onPause", e.getMessage(), e);
		}
    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onResume(){
        try{
            super.onResume();
            m_sleepTimerIntent = ((MusicPlayerRemix)getApplication()).getSleepTimerIntent();
            boolean sleepTimerEnabled = (m_sleepTimerIntent != null);
            int sleepTimerSetting = ((MusicPlayerRemix)getApplication()).m_prefs.getInt("sleepTimerSetting", 30);
            
            Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onResume", "onResume");
            // With toggle=false this only redraws: it shows the countdown or the editor to match
            // the application's state without arming a new alarm. When the timer is off it also
            // focuses the field and asks for the soft keyboard. Any failure is logged as a
            // warning.
            toggleSleepTimer(sleepTimerEnabled, String.valueOf(sleepTimerSetting), false);
        }catch(Exception e){
            Log.w("com.velbelor.mprtrial:WARNING in LyricsRBFActivity.onResume", e.getMessage(), e);
        }
    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Nothing extra is saved here; the timer state lives in the application and its
		// preferences, not in the bundle.
		super.onSaveInstanceState(outState);
	}
	TextWatcher SleepTimerTextChangeListener = new TextWatcher(){
		@Override
		public void afterTextChanged(Editable text){
			try{
				// Only numeric text is stored, so an empty or non-numeric field leaves the last
				// saved minutes in place. Every accepted edit is saved and triggers a backup
				// request, including the edits the step buttons make through setText.
				if(NumberUtils.isNumber(text.toString())){
					SharedPreferences.Editor edit = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
					edit.putInt("sleepTimerSetting", Integer.valueOf(text.toString()));
					edit.apply();
					
					Utilities.requestBackup(m_currentContext);
				}
			}catch(Exception e){
				Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " SleepTimerTextChangeListener afterTextChanged", e.getMessage(), e);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after){}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count){}
	};
	View.OnClickListener SleepTimerClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			try{
				Log.i("com.velbelor.mprtrial:" +
						RemixActivity.m_currentContext.getClass().getSimpleName()
						+ " SleepTimerClickListener", "toggling sleep timer");
				// The click flips the tick itself, then arms or cancels using the field's current
				// text. toggle=true means a new alarm is scheduled from now.
				boolean sleepTimerEnabled = !m_chktvSleepTimer.isChecked();
				m_chktvSleepTimer.setChecked(sleepTimerEnabled);
				toggleSleepTimer(sleepTimerEnabled, m_etSleepTimerSetting.getText().toString(), true);
			}catch(Exception e){
				Log.e("com.velbelor.mprtrial:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " SleepTimerClickListener", e.getMessage(), e);
			}
		}
	};
	View.OnClickListener SleepTimerDecreaseClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			try{
				Log.i("com.velbelor.mprtrial:" +
						RemixActivity.m_currentContext.getClass().getSimpleName()
						+ " SleepTimerDecreaseClickListener onClick", "sleep timer decrease click detected");
				if(NumberUtils.isNumber(m_etSleepTimerSetting.getText().toString())){
					int sleepTimerSettingValue = Integer.valueOf(m_etSleepTimerSetting.getText().toString());
					// Steps down by 10 minutes and clamps at 0, so 5 becomes 0. setText fires the
					// text watcher, which saves the new value. An alarm that is already armed is
					// not rescheduled, but the countdown label follows the new value because it
					// reads the field on every tick.
					sleepTimerSettingValue -= 10;
					if(sleepTimerSettingValue < 0){
						sleepTimerSettingValue = 0;
					}
					m_etSleepTimerSetting.setText(String.valueOf(sleepTimerSettingValue));
				}
			}catch(Exception e){
				Log.e("com.velbelor.mprtrial:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " SleepTimerDecreaseClickListener onClick", e.getMessage(), e);
			}
		}
	};
	View.OnTouchListener SleepTimerDecreaseTouchListener = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event){
			try{
				int action = event.getAction();
				Log.i("com.velbelor.mprtrial:" +
						RemixActivity.m_currentContext.getClass().getSimpleName()
						+ " SleepTimerDecreaseTouchListener onTouch", "action = "+action);
				// Highlights the button with the app's default background colour while it is
				// pressed and clears it on release or cancel. Returning false lets the click and
				// long-click listeners still receive the gesture.
				if(action == MotionEvent.ACTION_DOWN){
					v.setBackgroundColor(((MusicPlayerRemix)getApplication()).getDefaultBackgroundColor());
				}else if( (action == MotionEvent.ACTION_UP) ||
						  (action == MotionEvent.ACTION_CANCEL) ){
					v.setBackgroundResource(0);
				}
			}catch(Exception e){
				Log.e("com.velbelor.mprtrial:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " SleepTimerDecreaseTouchListener onTouch", e.getMessage(), e);
			}
			return false;
		}
	};
	View.OnLongClickListener SleepTimerDecreaseLongClickListener = new View.OnLongClickListener(){
		@Override
		public boolean onLongClick(View v){
			try{
				Toast.makeText(RemixActivity.m_currentContext,
						2131165851, Toast.LENGTH_SHORT).show();
				
				try{
					// Vibration has its own try block, so a failure there is logged on its own and
					// does not undo the toast already shown.
					Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(25);
				}catch(Exception e){
					Log.e("com.velbelor.mprtrial:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " SleepTimerDecreaseLongClickListener vibrate", e.getMessage(), e);
				}
			}catch(Exception e){
				Log.e("com.velbelor.mprtrial:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " SleepTimerDecreaseLongClickListener onLongClick", e.getMessage(), e);
			}
			return true; //  returning true should prevent normal click behavior for 
						 //  this button
		}
	};
	View.OnClickListener SleepTimerIncreaseClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			try{
				Log.i("com.velbelor.mprtrial:" +
						RemixActivity.m_currentContext.getClass().getSimpleName()
						+ " SleepTimerIncreaseClickListener onClick", "sleep timer increase click detected");
				if(NumberUtils.isNumber(m_etSleepTimerSetting.getText().toString())){
					int sleepTimerSettingValue = Integer.valueOf(m_etSleepTimerSetting.getText().toString());
					// Steps up by 10 with no upper limit, so 30 becomes 40; the text watcher then
					// saves the new value.
					sleepTimerSettingValue += 10;
					m_etSleepTimerSetting.setText(String.valueOf(sleepTimerSettingValue));
				}
			}catch(Exception e){
				Log.e("com.velbelor.mprtrial:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " SleepTimerIncreaseClickListener onClick", e.getMessage(), e);
			}
		}
	};
	View.OnTouchListener SleepTimerIncreaseTouchListener = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event){
			try{
				int action = event.getAction();
				Log.i("com.velbelor.mprtrial:" +
						RemixActivity.m_currentContext.getClass().getSimpleName()
						+ " SleepTimerIncreaseTouchListener onTouch", "action = "+action);
				// Uses the same pressed-highlight handling as the decrease button.
				if(action == MotionEvent.ACTION_DOWN){
					v.setBackgroundColor(((MusicPlayerRemix)getApplication()).getDefaultBackgroundColor());
				}else if( (action == MotionEvent.ACTION_UP) ||
						  (action == MotionEvent.ACTION_CANCEL) ){
					v.setBackgroundResource(0);
				}
			}catch(Exception e){
				Log.e("com.velbelor.mprtrial:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " SleepTimerDecreaseTouchListener onTouch", e.getMessage(), e);
			}
			return false;
		}
	};
	View.OnLongClickListener SleepTimerIncreaseLongClickListener = new View.OnLongClickListener(){
		@Override
		public boolean onLongClick(View v){
			try{
				Toast.makeText(RemixActivity.m_currentContext,
						2131165853, Toast.LENGTH_SHORT).show();
				
				try{
					Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(25);
				}catch(Exception e){
					Log.e("com.velbelor.mprtrial:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " SleepTimerIncreaseLongClickListener vibrate", e.getMessage(), e);
				}
			}catch(Exception e){
				Log.e("com.velbelor.mprtrial:ERROR in " + RemixActivity.m_currentContext.getClass().getSimpleName() + " SleepTimerIncreaseLongClickListener onLongClick", e.getMessage(), e);
			}
			return true; //  returning true should prevent normal click behavior for 
						 //  this button
		}
	};		
	/**
	 * Switches the screen between two states. When disabled, it cancels any alarm the application
	 * holds, clears that alarm and the stored start time, stops the countdown, and shows the
	 * minutes editor with focus, a selection and the soft keyboard. When enabled, and only if the
	 * field holds a number, it hides the editor and keyboard and shows the countdown. With toggle
	 * true it first arms a new alarm for now plus the given minutes; with toggle false it only
	 * resumes the countdown for the alarm already set.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void toggleSleepTimer(boolean sleepTimerEnabled, String sleepTimerSetting, boolean toggle){
		try{
			Log.i("com.velbelor.mprtrial:" +
					m_currentContext.getClass().getSimpleName() + " toggleSleepTimer", "sleepTimerEnabled = " + sleepTimerEnabled
					+ ", sleepTimerSetting = " + sleepTimerSetting
					+ ", toggle = " + toggle);
			InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			AlarmManager alarmMgr = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			if(!sleepTimerEnabled){
				PendingIntent pendingIntent = ((MusicPlayerRemix)getApplication()).getSleepTimerIntent();
				// The cancel happens only when an alarm is held; the editor is shown below either
				// way.
				if(pendingIntent != null){
					Log.i("com.velbelor.mprtrial:" +
							m_currentContext.getClass().getSimpleName() + " toggleSleepTimer", "cancelling sleep timer");
					alarmMgr.cancel(pendingIntent);
					((MusicPlayerRemix)getApplication()).setSleepTimerIntent(null);
					SharedPreferences.Editor edit = ((MusicPlayerRemix)getApplication()).m_SpecialPrefs.edit();
					// A start time of 0 marks that no timer is running, for the next activity
					// instance that reads it.
					edit.putLong("sleepTimerStartTime", 0);
					edit.apply();
					m_countdownTimerHandler.removeCallbacks(m_countdownTimerRunnable);
				}
				m_rlSleepTimerValueContainer.setVisibility(View.GONE);
				m_llSleepTimerSettingContainer.setVisibility(View.VISIBLE);
				m_etSleepTimerSetting.requestFocus();
				m_etSleepTimerSetting.selectAll();
				mgr.showSoftInput(m_etSleepTimerSetting, InputMethodManager.SHOW_IMPLICIT);
			}else{
				// An empty or non-numeric field makes this a no-op, even though the click listener
				// has already ticked the checkbox.
				if(NumberUtils.isNumber(m_etSleepTimerSetting.getText().toString())){
					m_llSleepTimerSettingContainer.setVisibility(View.GONE);
					m_rlSleepTimerValueContainer.setVisibility(View.VISIBLE);
					
					try{
						m_etSleepTimerSetting.clearFocus();
						mgr.hideSoftInputFromWindow(m_etSleepTimerSetting.getWindowToken(), 0);
					}catch(Exception e){
						Log.w("com.velbelor.mprtrial:WARNING in "+m_currentContext.getClass().getSimpleName() + " toggleSleepTimer while removing soft keyboard", e.getMessage());
					}
					
					if(toggle){
						int sleepTimerSettingValue = Integer.valueOf(sleepTimerSetting);
						m_sleepTimerStartTime = System.currentTimeMillis();
						// The label starts at the full setting, for example "30:00", until the
						// first tick one second later replaces it.
						m_tvSleepTimerValue.setText(sleepTimerSetting+":00");
						Intent intent = new Intent(this, SleepTimerReceiver.class);
						// Request code 0 and the same flags give the same PendingIntent each time, so
						// rearming replaces the earlier alarm rather than adding another.
						PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
						Calendar time = Calendar.getInstance();
						time.setTimeInMillis(m_sleepTimerStartTime);
						// Alarm time = arming time + minutes; for example, arming at 22:00:00 with
						// 30 gives 22:30:00.
						time.add(Calendar.MINUTE, sleepTimerSettingValue);
						
						// From API 19, set() may deliver late because alarms are batched, so
						// setExact is used to fire on time. RTC_WAKEUP wakes the device at that
						// wall-clock time.
						if(Build.VERSION.SDK_INT >= 19){
							alarmMgr.setExact(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);
						}else{
							alarmMgr.set(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), pendingIntent);
						}
						((MusicPlayerRemix)getApplication()).setSleepTimerIntent(pendingIntent);
						SharedPreferences.Editor edit = ((MusicPlayerRemix)getApplication()).m_SpecialPrefs.edit();
						edit.putLong("sleepTimerStartTime", m_sleepTimerStartTime);
						edit.apply();
					}
					// Starts the countdown on both the arming path and the redraw path.
					updateCountdownTimer();
				}
			}
		}catch(Exception e){
			Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " toggleSleepTimer", e.getMessage(), e);
		}
	}
	private void updateCountdownTimer(){
		try{
			// The first tick comes after one second; from then on the runnable reposts itself.
			m_countdownTimerHandler.postDelayed(m_countdownTimerRunnable, 1000);
		}catch(Exception e){
			Log.e("com.velbelor.mprtrial:ERROR in " +
					m_currentContext.getClass().getSimpleName() + " updateCountdownTimer", e.getMessage(), e);
		}
	}
}
