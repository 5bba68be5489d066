/*
 * Shows a dialog that plays one audio file from a path, with a play/pause control, elapsed and
 * remaining time labels and a seek bar scaled 0 to 1000. onCreateDialog inflates the views, wires
 * the listeners and calls startPlaying, which creates the MediaPlayer, opens the file and prepares
 * it; the prepared listener then calls play. play pauses the host activity's service if it is
 * playing, starts the player and begins a refresh loop. In that loop refreshNow updates the labels
 * and bar and returns a delay, and queueNextRefresh posts message 1 to hHandler, which calls
 * refreshNow again until mPaused is set or the fragment is collected. The song name, artist and
 * path come from newInstance or the saved-state bundle, and onDestroyView releases the player.
 */
package com.velbelor.mprtrial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;

public class KaraokeDetailsDialogFragment extends DialogFragment {

	/**
	 * Logging switches; when false the matching Log.i or Log.e calls are skipped.
	 */
	private static boolean m_INFO  = true;
	private static boolean m_ERROR = true;
	/**
	 * Drives the refresh loop; created in onCreateDialog, so queueNextRefresh posts nothing before
	 * then.
	 */
	private hHandler mHandler;
	/**
	 * Set by pause and cleared by play; while true, queueNextRefresh posts nothing, which ends the
	 * refresh loop.
	 */
	private boolean mPaused;
	private String songName;
	private String artistName;
	private Context context;
	private MediaPlayer mPlayer = null;
	private RelativeLayout m_rlKaraokePlayPause;
	/**
	 * True once the player holds songPath and is prepared; startPlaying then goes straight to play
	 * instead of reopening the file. Reset whenever a new MediaPlayer is made.
	 */
	private boolean m_playerPrepared = false;
	private TextView m_tvKaraokeTimeElapsed, m_tvKaraokeTimeRemaining;
	private SeekBar m_sbKaraokeScrubber;
	/**
	 * Position in milliseconds picked on the seek bar, or -1 when refreshNow should read the
	 * player's own position.
	 */
	private int mKaraokePosOverride = -1;
	/**
	 * True only while the seek bar thumb is being dragged, between onStartTrackingTouch and
	 * onStopTrackingTouch.
	 */
	private boolean mKaraokeFromTouch = false;
	private String songPath;

	/**
	 * Keeps the arguments in fields rather than a Bundle; onSaveInstanceState copies the three
	 * strings out so onCreateDialog can restore them after recreation. Must be called before the
	 * dialog is shown.
	 */
	public final void newInstance (Context context, String songName, String artistName, String songPath)
	{
		this.context = context;
		this.songName = songName;
		this.artistName = artistName;
		this.songPath = songPath;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// context is pointed at the host activity, which play and the touch listener cast to
		// activity and application types.
		context = getActivity();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("songName", songName);
		outState.putString("artistName", artistName);
		outState.putString("songPath", songPath);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		context = getActivity();

		if (savedInstanceState != null) {
			songName = savedInstanceState.getString("songName");
			artistName = savedInstanceState.getString("artistName");
			songPath = savedInstanceState.getString("songPath");
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context)
		.setCancelable(true)
		.setTitle(artistName + " - \"" + songName + "\"");
		
		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_karaoke_details, null);
		builder.setView(v);
		Dialog alertDialog = builder.create();

		mHandler = new hHandler(this);

		m_rlKaraokePlayPause = (RelativeLayout)v.findViewById(R.id.rlKaraokePlayPause);
		m_rlKaraokePlayPause.setOnTouchListener(KaraokePlayPauseTouchListener);
		m_rlKaraokePlayPause.setOnClickListener(KaraokePlayPauseClickListener);

		m_tvKaraokeTimeElapsed = (TextView) v.findViewById(R.id.tvKaraokeTimeElapsed);
		m_tvKaraokeTimeRemaining = (TextView) v.findViewById(R.id.tvKaraokeTimeRemaining);

		m_sbKaraokeScrubber = (SeekBar) v.findViewById(R.id.sbKaraokeScrubber);
		m_sbKaraokeScrubber.setOnSeekBarChangeListener(KaraokeScrubberChangeListener);
		// The bar counts thousandths of the duration, so progress 500 means halfway through.
		m_sbKaraokeScrubber.setMax(1000);

		// Playback begins as soon as the dialog is built, without a tap.
		startPlaying();
		
		return alertDialog;
	}

	@Override
	public void onDestroyView() {

		// For a retained fragment the dismiss listener is cleared first, so tearing down the view
		// does not dismiss the fragment with it.
		if (getDialog() != null && getRetainInstance())
			getDialog().setOnDismissListener(null);

		// Released with the view; a later startPlaying builds a fresh player and opens the file
		// again.
		if (mPlayer != null)
		{
			mPlayer.release();
			mPlayer = null;
		}

		super.onDestroyView();
	}


	/**
	 * At end of playback only the first child image of the play/pause layout is changed; mPaused
	 * is left as it was.
	 */
	MediaPlayer.OnCompletionListener MediaPlayerCompletionListener =
	new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			ImageView imgPlayPause = ((ImageView)m_rlKaraokePlayPause.getChildAt(0)); 
			if (imgPlayPause != null)
			{
				// play icon
				imgPlayPause.setImageResource(2130837679);
			}
		}
	};
	
	/**
	 * Prepare only leads to playback through this listener, which also marks the player prepared
	 * for later calls.
	 */
	MediaPlayer.OnPreparedListener MediaPlayerPreparedListener =
	new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			m_playerPrepared = true;
			play ();			
		}
	};

	View.OnClickListener KaraokePlayPauseClickListener =
	new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) {
			try {
				if (m_INFO)
					Log.i ("com.velbelor.mprtrial:KaraokeDetailsDialogFragment KaraokePlayPauseClickListener", 
					"KaraokePlayPauseClickListener");

                if (mPlayer != null) {
	                // Not playing covers paused, finished and not yet prepared; startPlaying
	                // either prepares the file or resumes through play.
	                if (mPlayer.isPlaying() == false) { // play...
	            		startPlaying();
	                } else { // pause...
						mPlayer.pause();
						// Setting mPaused stops the refresh loop at the next queueNextRefresh.
						mPaused = true;
						((ImageView)m_rlKaraokePlayPause.getChildAt(0)).setImageResource(2130837679);
	                }
				}
				else {
            		startPlaying();
                }					
			} catch (Exception e) {
				if (m_ERROR)
					Log.e ("com.velbelor.mprtrial:ERROR in KaraokeDetailsDialogFragment KaraokePlayPauseClickListener", 
							e.getMessage(), e);
			}
		}
	};

	View.OnTouchListener KaraokePlayPauseTouchListener =
	new View.OnTouchListener() 
	{
		public boolean onTouch (View v, MotionEvent event)
		{
			try {
				int action = event.getAction();
				if (m_INFO)
					Log.i ("com.velbelor.mprtrial:KaraokeDetailsDialogFragment KaraokePlayPauseTouchListener", 
							"action = " + action );
				// The touch listener only tints the background: the application's default color on
				// press, none on release or cancel.
				if (action ==  MotionEvent.ACTION_DOWN)
					v.setBackgroundColor(((MusicPlayerRemix)((Activity)context).getApplication()).getDefaultBackgroundColor());
				else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
	            	v.setBackgroundColor(0);
			} catch (Exception e) {
				if (m_ERROR)
					Log.e ("com.velbelor.mprtrial:ERROR in KaraokeDetailsDialogFragment KaraokePlayPauseTouchListener", 
					e.getMessage(), e);
			}
			// Returning false leaves the event unconsumed so the click listener still receives the
			// tap.
			return (false);
		}
	};

	SeekBar.OnSeekBarChangeListener KaraokeScrubberChangeListener = 
	new SeekBar.OnSeekBarChangeListener() {
		public void onStartTrackingTouch (SeekBar bar)
		{
			mKaraokeFromTouch = true;
		}
		public void onProgressChanged (SeekBar bar, int progress, boolean fromuser)
		{
			if (fromuser)
			{
				// Maps bar progress to milliseconds: a 200000 ms song at progress 250 gives 50000
				// ms.
				mKaraokePosOverride = mPlayer.getDuration() * progress / 1000;
				try {
					mPlayer.seekTo(mKaraokePosOverride);
				} catch (Exception ex) {}
				// With no drag in progress no onStopTrackingTouch will follow, so the override
				// must be cleared here after refreshing.
				if (! mKaraokeFromTouch) {
					// we're not scrubbing, so jump immediately instead of
					// on ACTION_UP
					refreshNow ();
					mKaraokePosOverride = -1;
				}
			}
		}
		public void onStopTrackingTouch (SeekBar bar)
		{
			// Clearing the override on release makes refreshNow read the player's position again.
			mKaraokePosOverride = -1;
			mKaraokeFromTouch = false;
		}
	};


	/**
	 * Opens, sets and prepares the file only while the player is unprepared; otherwise it resumes
	 * through play. Errors are logged, not thrown.
	 */
	private void startPlaying() { 
		  try {
			  try {
				  if (mPlayer == null) {
					  mPlayer = new MediaPlayer(); 
					  mPlayer.setOnCompletionListener(MediaPlayerCompletionListener);
					  mPlayer.setOnPreparedListener(MediaPlayerPreparedListener);
					  m_playerPrepared = false;
				  }
	
				  if (! m_playerPrepared) {
					    if (m_INFO)
							Log.i ("com.velbelor.mprtrial:KaraokeDetailsDialogFragment startPlaying", 
							"songPath = " + songPath);
				
					    FileInputStream fis = new FileInputStream(songPath);
					    try {
					    FileDescriptor fd = fis.getFD();
					    if (fd != null) {
					    	mPlayer.setDataSource(fd);
				    		mPlayer.prepare();	//includes buffering
					    }
					    else
					    	throw (new Exception ("Unable to open file"));
					    } finally {
					    	// The stream is closed once setDataSource and prepare return, whether
					    	// they succeeded or threw.
					    	fis.close();
					    }
				  }
				  else
					  play ();			
			} catch (Exception e) {
				if (m_ERROR)
					Log.e ("com.velbelor.mprtrial:ERROR in KaraokeDetailsDialogFragment startPlaying", 
						e.getMessage(), e);
			}
		 }  
		 catch (Throwable t) {  
			 throw t;
		 } 
	}  
	
	private void play ()
	{
		try {
			// Pauses the activity's own service playback so the two sources do not sound at once.
			if (((RemixFragmentActivity)context).mService != null &&
					((RemixFragmentActivity)context).mService.isPlaying ())
				((RemixFragmentActivity)context).mService.pause ();
			mPlayer.start();
			mPaused = false;
			// pause icon
			((ImageView)m_rlKaraokePlayPause.getChildAt(0)).setImageResource(2130837676);
			// Refreshes at once and restarts the loop, which pause had stopped.
			long next = refreshNow();
			queueNextRefresh(next);
		} catch (Exception e) {
			if (m_ERROR)
				Log.e ("com.velbelor.mprtrial:ERROR in KaraokeDetailsDialogFragment play", 
					e.getMessage(), e);
		}
	}
	
	/**
	 * Shows the position (the scrubber override if set) and returns the delay in milliseconds
	 * until the next refresh.
	 */
	public long refreshNow() {
		long remaining;
		try {
			long pos;
			if (mKaraokePosOverride < 0) {
				pos = mPlayer.getCurrentPosition();
			}
			else 
				pos = mKaraokePosOverride;
	            // An unknown duration shows the placeholder time and a full bar.
	            if (pos >= 0 && mPlayer.getDuration() > 0) {
	                m_tvKaraokeTimeElapsed.setText(MusicUtils.makeTimeString(context, pos / 1000));
	                long duration = mPlayer.getDuration();
	                int progress = (int) (1000 * pos / duration);
	                m_sbKaraokeScrubber.setProgress(progress);
	            } else {
					m_tvKaraokeTimeElapsed.setText("--:--");
	                m_sbKaraokeScrubber.setProgress(1000);
	            }
				// calculate the number of milliseconds until the next full second, so
				// the counter can be updated at just the right time
				remaining = 1000 - pos % 1000;
				m_tvKaraokeTimeRemaining.setText("-"+MusicUtils.makeTimeString(context, (mPlayer.getDuration()-pos) / 1000));
				// approx how many milliseconds of the song one pixel
				// of the scrubber represents
				int width = m_sbKaraokeScrubber.getWidth();
				// An unmeasured bar has width 0, so 320 is used instead, which also avoids
				// dividing by zero.
				if (width == 0) width = 320;
				// A 240000 ms song on a 480-pixel bar gives 500 ms per pixel; it replaces
				// remaining only when it is not longer, and is raised to at least 20 ms.
				long smoothrefreshtime = mPlayer.getDuration() / width;
				if (smoothrefreshtime <= remaining) {
					if (smoothrefreshtime < (2 * 10)) smoothrefreshtime = (2 * 10);
					remaining = smoothrefreshtime;
				}
		} catch (Exception e) {
			// On any error the next refresh is tried in half a second.
			remaining = 500;
		}
		return (remaining);
	}

	public void queueNextRefresh(long delay) {
        try {
        	if (!mPaused && mHandler != null) {
				Message msg = mHandler.obtainMessage(1);
				// Removing pending messages keeps at most one refresh queued, however often this
				// is called.
				mHandler.removeMessages(1);
				mHandler.sendMessageDelayed(msg, delay);
			}
			
		} catch (Exception e) {
			if (m_ERROR)
				Log.e ("com.velbelor.mprtrial:ERROR in KaraokeDetailsDialogFragment queueNextRefresh", 
						e.getMessage(), e);
		}
	}

	/**
	 * Holds the fragment through a weak reference so queued messages do not keep it alive; a
	 * collected target makes the message a no-op.
	 */
	static class hHandler extends Handler {

		private final WeakReference<KaraokeDetailsDialogFragment> mTarget;

		hHandler(KaraokeDetailsDialogFragment target) {
			mTarget = new WeakReference<KaraokeDetailsDialogFragment>(target);
		}

		@Override
		public void handleMessage(Message msg) {
			long next;
			KaraokeDetailsDialogFragment target = mTarget.get();

			switch (msg.what) {

				// Message 1 is a refresh tick; requeueing from here keeps the loop running.
				case 1:
					if (target != null)
			    	{
						next = target.refreshNow();
						target.queueNextRefresh(next);
			    	}
					break;

				default:
					break;
			}

		}

	}
	
}
