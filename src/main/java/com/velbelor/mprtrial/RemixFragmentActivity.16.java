/*
 * Keeps a playback-position display current by reading the service position on a background thread
 * and then passing it to refreshNow and queueNextRefresh on the UI thread. A handler holds the
 * activity weakly. On message 1 it cancels any running position task and starts a new one. On
 * message 2 it shows a dialog that cannot be dismissed, whose OK button finishes the activity.
 */
package com.velbelor.mprtrial;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognitionListener;
import android.util.Log;
import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionException;

public abstract class RemixFragmentActivity extends RemixActivity implements RecognitionListener {
	private static boolean m_ERROR = true;

	////////////////////////////////////////////////////////////////////////////
	// A class to read the playback position in the background and refresh   //
	// the display with it.                                                   //
	////////////////////////////////////////////////////////////////////////////
	public class UpdateCurrentPositionTask extends AsyncTask<String, Void, Long> {
		@Override
		protected Long doInBackground(String... data) {
			if (mService != null) {
				try {
					// Raising the priority is best-effort; any failure is ignored.
					Thread.currentThread().setPriority(9);
				} catch (Exception e) {
				}
				long pos = 0;
				try {
					// If the position read fails, pos stays 0 and the task still completes
					// normally.
					pos = mService.position(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return pos;
			} else {
				// With no service, 0 still reaches onPostExecute, so the refresh chain continues.
				return 0l;
			}
		}

		@Override
		protected void onPostExecute(final Long v) {
			try {
				long next = refreshNow(v, false);
				// Exceptions here are only printed, so a failure in refreshNow or queueNextRefresh
				// means no next refresh is scheduled.
				queueNextRefresh(next);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public UpdateCurrentPositionTask m_updateCurrentPosTask;

	static class hHandler extends Handler {

		/**
		 * The weak reference lets a finished activity be collected while messages are still
		 * pending.
		 */
		private final WeakReference<RemixFragmentActivity> mTarget;

		hHandler(RemixFragmentActivity target) {
			mTarget = new WeakReference<RemixFragmentActivity>(target);
		}

		@Override
		public void handleMessage(Message msg) {
			final RemixFragmentActivity target = mTarget.get();
			// The activity may already have been collected
			if (target == null) {
				return;
			}
			switch (msg.what) {
				case 1:
					if (target.m_updateCurrentPosTask != null) {
						// Cancelling first keeps at most one position task running.
						target.m_updateCurrentPosTask.cancel(true);
						target.m_updateCurrentPosTask = null;
					}
					target.m_updateCurrentPosTask = target.new UpdateCurrentPositionTask();
					try {
						target.m_updateCurrentPosTask.execute("");
					} catch (RejectedExecutionException re) {
						if (m_ERROR) {
							Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " hHandler HandleMessage (RejectedExecutionException)", re.getMessage(), re);
						}
					}
					break;

				case 2:
					AlertDialog.Builder builder = new AlertDialog.Builder(target)
							.setTitle(R.string.unplayable_file)
							.setMessage(R.string.unplayable_file_message)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									target.finish();
								}
							}).setCancelable(false);
					builder.show();
					break;
			}
		}
	}


}
