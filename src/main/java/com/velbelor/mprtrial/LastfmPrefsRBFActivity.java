/*
 * Lets the user turn scrobbling on or off and log in to or out of Last.fm, keeping a session key
 * and a scrobbling flag in the application's shared preferences. completeActivityCreation wires
 * the controls and picks a panel based on whether a non-empty session key is stored. The login
 * listener checks both fields, shows a cancelable progress dialog and starts
 * LastFMAuthenticateAsyncTask, whose onPostExecute writes the key and closes the dialog.
 * Dismissing or cancelling that dialog runs loginDialogDismissed, which clears the fields and
 * re-reads the stored key to choose the panel again. Logout blanks the key and turns scrobbling
 * off.
 */
package com.velbelor.mprtrial;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.umass.lastfm.Authenticator;
import de.umass.lastfm.Caller;
import de.umass.lastfm.Result;
import de.umass.lastfm.Session;

import java.util.concurrent.RejectedExecutionException;

public class LastfmPrefsRBFActivity extends RemixBrowsingFragmentActivity {
	
	private CheckedTextView m_chktvScrobblingEnabled;
	private EditText m_etLastfmUsername;
	private EditText m_etLastfmPassword;
	private Button m_btnLastfmLogin;
	private Button m_btnLastfmLogout;
	/**
	 * m_llLastfmAccountInfo holds the username and password entry and m_llLastfmLoggedIn replaces
	 * it once a key is stored; creation, dismissal and logout each leave exactly one of the two
	 * visible.
	 */
	private LinearLayout m_llLastfmAccountInfo;
	private LinearLayout m_llLastfmLoggedIn;

	/**
	 * Set by the login listener and set back to null once the task finishes or is cancelled;
	 * onPostExecute uses whether it is still showing to tell if the user cancelled while waiting.
	 */
	private ProgressDialog lastfmLoginProgressDialog = null;
	/**
	 * Latest login task started; each click replaces it, so only the most recent attempt is
	 * current.
	 */
	private LastFMAuthenticateAsyncTask m_authAsyncTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Any failure here, including inside completeActivityCreation, is only logged.
		try {
			super.onCreate(savedInstanceState);
			final int defLayout = R.layout.lastfmprefsrbf_activity;
			// The two numeric ids are passed through unchanged as the base class's regularTheme
			// and useSysWallpaperTheme arguments.
			completeActivityCreation(savedInstanceState, defLayout,
					2131427350, 2131427349);
		} catch (Exception e) {
			Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate", e.getMessage(), e);
		}
	}

	@Override
	public void completeActivityCreation(Bundle savedInstanceState, int contentLayoutId,
										 int regularTheme, int useSysWallpaperTheme) {
		super.completeActivityCreation(savedInstanceState, contentLayoutId, regularTheme, useSysWallpaperTheme);
		// get controls
		m_chktvScrobblingEnabled = (CheckedTextView)findViewById(R.id.lastfm_prefs_ctv_scrobbling_enabled);
		// Scrobbling reads as off when the preference has never been written.
		m_chktvScrobblingEnabled.setChecked(((MusicPlayerRemix)getApplication()).m_prefs.getBoolean("scrobblingEnabled", false));
		m_chktvScrobblingEnabled.setOnClickListener(ScrobblingEnabledClickListener);
		m_etLastfmUsername = (EditText)findViewById(R.id.lastfm_prefs_et_lastfm_username);
		m_etLastfmPassword = (EditText)findViewById(R.id.lastfm_prefs_et_lastfm_password);
		m_llLastfmAccountInfo = (LinearLayout)findViewById(R.id.lastfm_prefs_ll_lastfm_account_info);
		m_llLastfmLoggedIn = (LinearLayout)findViewById(R.id.lastfm_prefs_ll_lastfm_logged_in);
		m_btnLastfmLogin = (Button)findViewById(R.id.lastfm_prefs_btn_lastfm_login);
		m_btnLastfmLogin.setOnClickListener(LastfmLoginClickListener);
		m_btnLastfmLogout = (Button)findViewById(R.id.lastfm_prefs_btn_lastfm_logout);
		m_btnLastfmLogout.setOnClickListener(LastfmLogoutClickListener);
		// Select which part of the UI to show based on the current logged in status
		// (preference file stores session key from last.fm if logged in)
		if ("".equals(((MusicPlayerRemix)getApplication()).m_prefs.getString("lastfmSessionKey", ""))) {
			m_etLastfmUsername.requestFocus();
			m_llLastfmLoggedIn.setVisibility(View.GONE);
			m_llLastfmAccountInfo.setVisibility(View.VISIBLE);
		} else {
			m_llLastfmAccountInfo.setVisibility(View.GONE);
			m_llLastfmLoggedIn.setVisibility(View.VISIBLE);
		}
	} // completeActivityCreation
	
	@Override
	public void updateList() { } // complete abstract overrides from base class
	@Override
	public void mediaServiceReady() { }
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	} // onSaveInstanceState

	OnClickListener LastfmLoginClickListener = new OnClickListener() {
		@TargetApi(11)
		public void onClick(View v) {
			try {
				Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " LastfmLoginClickListener", "Last.fm logging in");
				// Username is checked first, so with both fields empty only the username message
				// appears.
				if (m_etLastfmUsername.getText().toString().length() == 0) {
					Toast.makeText(m_currentContext, R.string.lbl_cannot_be_empty, Toast.LENGTH_SHORT).show();
				} else if (m_etLastfmPassword.getText().toString().length() == 0) {
					Toast.makeText(m_currentContext, 2131165697, Toast.LENGTH_SHORT).show();
				} else {
					// The dialog is indeterminate and can be cancelled with Back but not by
					// touching outside; cancelling closes only the dialog, and the task keeps
					// running and still stores any key it receives.
					lastfmLoginProgressDialog = ProgressDialog.show(m_currentContext, "", getResources().getString(R.string.lbl_Authenticating), true);
					lastfmLoginProgressDialog.setCancelable(true);
					lastfmLoginProgressDialog.setCanceledOnTouchOutside(false);
					lastfmLoginProgressDialog.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							loginDialogDismissed();
						}
					});
					// Android follows a cancel with a dismiss, so on cancel loginDialogDismissed
					// runs twice; it only resets fields and visibility, so the second run gives
					// the same result.
					lastfmLoginProgressDialog.setOnCancelListener(new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							loginDialogDismissed();
						}
					});
					lastfmLoginProgressDialog.show();
					// The task reads these credentials through its constructor argument; the copy
					// passed to execute is not used.
					LastFMAuthData authData = new LastFMAuthData();
					authData.username = m_etLastfmUsername.getText().toString();
					authData.password = m_etLastfmPassword.getText().toString();
					authData.apiKey = LastFM.ApiKey();
					authData.apiSecret = LastFM.ApiSecret();
					m_authAsyncTask = new LastFMAuthenticateAsyncTask(m_currentContext, authData);
					// From API 11 plain execute() runs tasks one after another on a single
					// background thread, so the thread pool executor is chosen explicitly there.
					if (Build.VERSION.SDK_INT >= 11) { 
						m_authAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, authData);
					} else {
						m_authAsyncTask.execute(authData);
					}
				}
			} catch (RejectedExecutionException e) {
				Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " LastfmLoginClickListener (RejectedExecutionException)", e.getMessage(), e);
				Toast.makeText(m_currentContext, R.string.lblTryAgainLater, Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " LastfmLoginClickListener", e.getMessage(), e);
				Toast.makeText(m_currentContext, R.string.lblTryAgainLater, Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * Runs when the progress dialog is dismissed or cancelled, and from onPostExecute when the
	 * dialog was already gone but a non-empty key arrived. Both fields are cleared so the password
	 * does not remain on screen, and the logged-in panel is shown only when the stored key is
	 * non-empty.
	 */
	private void loginDialogDismissed() {
		try {
			m_etLastfmUsername.setText("");
			m_etLastfmPassword.setText("");

			// Select which part of the UI to show based on the current logged in status
			// (preference file stores session key from last.fm if logged in)
			if ("".equals(((MusicPlayerRemix)getApplication()).m_prefs.getString("lastfmSessionKey", ""))) {
				m_etLastfmUsername.requestFocus();
				m_llLastfmLoggedIn.setVisibility(View.GONE);
				m_llLastfmAccountInfo.setVisibility(View.VISIBLE);
			} else {
				// hide the keyboard, it should not be needed here
				try {
					m_etLastfmUsername.clearFocus();
					InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(m_etLastfmUsername.getWindowToken(), 0);
				} catch (Exception e) {
					Log.w("com.velbelor.mprtrial:WARNING in " + m_currentContext.getClass().getSimpleName() + " loginDialogDismissed while removing soft keyboard", e.getMessage());
				}
				
				m_llLastfmAccountInfo.setVisibility(View.GONE);
				m_llLastfmLoggedIn.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " loginDialogDismissed", e.getMessage(), e);
			Toast.makeText(m_currentContext, R.string.lblTryAgainLater, Toast.LENGTH_LONG).show();
			if (lastfmLoginProgressDialog != null) {
				if (lastfmLoginProgressDialog.isShowing()) lastfmLoginProgressDialog.dismiss();
				lastfmLoginProgressDialog = null;
			}
		}
	} // loginDialogDismissed

	/**
	 * Writes an empty session key, which is the value completeActivityCreation and
	 * loginDialogDismissed treat as logged out. It also forces scrobbling off both on screen and
	 * in preferences, then calls Utilities.requestBackup as the other preference writers do.
	 */
	OnClickListener LastfmLogoutClickListener = new OnClickListener() {
		public void onClick(View v) {
			try {
				Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " LastfmLogoutClickListener", "Last.fm logging out");
				// Set preference to blank session key
				m_etLastfmUsername.setText("");
				m_etLastfmPassword.setText("");
				m_chktvScrobblingEnabled.setChecked(false);
				Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
				editor.putString("lastfmSessionKey", "");
				editor.putBoolean("scrobblingEnabled", false);
				// apply() commits to disk in the background, so the panel switch below does not
				// wait for the write.
				editor.apply();
				Utilities.requestBackup(m_currentContext);
				// Select which part of the UI to show based on the current logged in status
				// (preference file stores session key from last.fm if logged in)
				m_llLastfmLoggedIn.setVisibility(View.GONE);
				m_llLastfmAccountInfo.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " LastfmLogoutClickListener", e.getMessage(), e);
			}
		}
	};
	
	/**
	 * Performs the Last.fm mobile-session login off the UI thread and hands a session key, or null
	 * on any failure, to onPostExecute on the UI thread.
	 */
	private class LastFMAuthenticateAsyncTask extends AsyncTask<LastFMAuthData, Integer, String> {
        private LastFMAuthData authData;
        
        public LastFMAuthenticateAsyncTask(Context context, LastFMAuthData authData) {
        	// The context argument is not kept; only the credentials are.
        	this.authData = authData;
        }

        @Override
        protected void onPreExecute() {
        }
        
        @Override
        protected String doInBackground(LastFMAuthData... params) {
        	// this task returns the session key if successful, else null
        	String key = null;
        	try {
    			Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " LastFMAuthenticateAsyncTask doInBackground",
    					"before getMobileSession");
    	        // Caller is the library's shared instance, so disabling the cache and setting the
    	        // package-based user agent apply to later Last.fm calls in the process as well.
    	        Caller.getInstance().setCache(null);
    	        Caller.getInstance().setUserAgent("UserAgent" + getApplication().getPackageName());
    			Session session = Authenticator.getMobileSession(authData.username, authData.password, authData.apiKey, authData.apiSecret);
    			// Success is judged from the Caller's last result; a successful result without a
    			// session is turned into an exception so the key stays null.
    			Result result = Caller.getInstance().getLastResult();
    			if (result.isSuccessful()) {
        			if (session == null) throw new Exception("LastFM Authenticator session is NULL");
        			key = session.getKey();
    				Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " LastFMAuthenticateAsyncTask doInBackground",
    						"session key obtained");
    			} else {
    				Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " LastFMAuthenticateAsyncTask doInBackground",
    						"result error code = " + result.getErrorCode() + ", error msg = " + result.getErrorMessage());
    			}
        	} catch (Exception e) {
    			key = null;
            	Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " LastFMAuthenticateAsyncTask doInBackground", e.getMessage(), e);
        	}
        	
        	return(key);
        }
        
        @Override
        protected void onProgressUpdate(Integer... progress) {
        }
        
        @Override
        protected void onCancelled() {
        	if (lastfmLoginProgressDialog != null) {
        		if (lastfmLoginProgressDialog.isShowing()) lastfmLoginProgressDialog.dismiss();
        		lastfmLoginProgressDialog = null;
        	}
		}
        
        @Override
        protected void onPostExecute(String key) {
        	// A result from an earlier attempt that has since been replaced is ignored.
        	if (m_authAsyncTask != this) return;
        	if (key == null) {
        		Log.w("com.velbelor.mprtrial:WARNING in " + m_currentContext.getClass().getSimpleName() + " LastFMAuthenticateAsyncTask onPostExecute",
        				"session key is NULL");
        		Toast.makeText(m_currentContext, R.string.lblTryAgainLater, Toast.LENGTH_LONG).show();
        	}
        	if ("".equals(key)) {
        		Toast.makeText(m_currentContext, R.string.lblTryAgainLater, Toast.LENGTH_LONG).show();
        		Log.w("com.velbelor.mprtrial:WARNING in " + m_currentContext.getClass().getSimpleName() + " LastFMAuthenticateAsyncTask onPostExecute",
        				"session key is null string");
        	}
        	// Place the session key in the preference file
        	Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
        	// The key is written even when null or empty. A null put removes the entry, so in
        	// either case the later check reads an empty string and shows the account panel.
        	// apply() updates the in-memory preferences at once, so the dismissal below already
        	// sees the new value.
        	editor.putString("lastfmSessionKey", key);
        	editor.apply();
        	Utilities.requestBackup(m_currentContext);
        	
        	// If the dialog is still up, dismissing it runs loginDialogDismissed through the
        	// listener. If the user already cancelled it, that method ran before any key existed,
        	// so it is called again here, but only when a real key arrived.
        	if (lastfmLoginProgressDialog != null) {
        		if (lastfmLoginProgressDialog.isShowing()) lastfmLoginProgressDialog.dismiss();
        		else if (key != null && key.length() > 0) loginDialogDismissed();
        		lastfmLoginProgressDialog = null;
        	}
        }
    } // LastFMAuthenticateAsyncTask
	
	/**
	 * The listener flips the check mark itself from its current state and stores the new value.
	 * The flag is independent of the login state, and logout resets it to false.
	 */
	OnClickListener ScrobblingEnabledClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ScrobblingEnabledClickListener",
						"scrobble enable toggle");
				boolean en = false;
				if (!m_chktvScrobblingEnabled.isChecked()) {
					en = true;
				}
				m_chktvScrobblingEnabled.setChecked(en);
				Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
				editor.putBoolean("scrobblingEnabled", en);
				editor.apply();
				Utilities.requestBackup(m_currentContext);
			} catch (Exception e) {
				Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " ScrobblingEnabledClickListener", e.getMessage(), e);
			}
		}
	};

} // LastfmPrefsRBFActivity
