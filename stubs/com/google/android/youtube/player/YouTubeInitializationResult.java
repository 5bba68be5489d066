/*
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult: why a player could not
 * be initialized. The one failure the stand-in knows is a missing developer key, which only the
 * developer can mend.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
	DEVELOPER_KEY_INVALID;

	public boolean isUserRecoverableError() {
		return false;
	}

	public Dialog getErrorDialog(Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage("YouTube player: " + name()).setPositiveButton(android.R.string.ok, null).create();
	}
}
