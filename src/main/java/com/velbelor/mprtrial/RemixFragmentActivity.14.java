/*
 * Shared base for the app's screens. It builds the main menu rows, keeps the media service's
 * shuffle and repeat modes consistent with their button icons, receives speech recognition
 * callbacks, and opens and tears down a Cast receiver connection. Shuffle and repeat changes go to
 * the service first, and the icons are then redrawn from what the service reports back. Cast state
 * is split between this activity (selected device, listeners) and the application object (api
 * client, waiting flags). Every disconnect or failed connection funnels into
 * stopCastReceiverConnection, so both sides are reset together.
 */
package com.velbelor.mprtrial;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Abstract because each concrete screen must supply mediaServiceReady. It inherits
 * m_currentContext and setPauseButtonImage from RemixActivity.
 */
public abstract class RemixFragmentActivity extends RemixActivity implements RecognitionListener {
	/**
	 * Static flags that gate all info and error logging here. Because they are static, every
	 * subclass instance shares them.
	 */
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;

	public Utilities m_utilities;
	
	public SimpleNowPlayingAdapter m_nowPlayingAdapter;
	
	// cast objects
    private CastDevice mSelectedDevice;
	/**
	 * These are recreated on each launchReceiver call, so each new api client gets its own
	 * listener objects.
	 */
	private ConnectionCallbacks mConnectionCallbacks;
	private Cast.Listener mCastListener;
	private ConnectionFailedListener mConnectionFailedListener;

	/**
	 * Returns one map per menu row with keys imgMainMenuItem, txtMainMenuItem (text already
	 * resolved from resources) and cmdMainMenuItem (the command code). List order is row order.
	 * Outside MainActivity the command-9 row comes first, followed by commands 0 to 7, giving nine
	 * rows; on MainActivity there are eight.
	 */
	public List<Map<String, ?>> GetMainMenuData(){
		List<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
		Map<String, Object> datum;
		
		// the home entry is only offered outside the main screen
		if (m_currentContext.getClass() != MainActivity.class){
			// A fresh map is made for every row; reusing one map would make all rows share the
			// last values put into it.
			datum = new HashMap<String, Object>();
			datum.put("imgMainMenuItem", 2130837627);
			datum.put("txtMainMenuItem", getResources().getString(2131165552));
			datum.put("cmdMainMenuItem", 9);
			data.add(datum);
		}
		
		datum = new HashMap<String, Object>();
		datum.put("imgMainMenuItem", 2130837722);
		datum.put("txtMainMenuItem", getResources().getString(2131165831));
		datum.put("cmdMainMenuItem", 0);
		data.add(datum);
		
		datum = new HashMap<String, Object>();
		datum.put("imgMainMenuItem", 2130837725);
		datum.put("txtMainMenuItem", getResources().getString(2131165867));
		datum.put("cmdMainMenuItem", 1);
		data.add(datum);
		
		datum = new HashMap<String, Object>();
		datum.put("imgMainMenuItem", 2130837557);
		datum.put("txtMainMenuItem", getResources().getString(2131165282));
		datum.put("cmdMainMenuItem", 2);
		data.add(datum);
		
		datum = new HashMap<String, Object>();
		datum.put("imgMainMenuItem", 2130837564);
		datum.put("txtMainMenuItem", getResources().getString(2131165309));
		datum.put("cmdMainMenuItem", 3);
		data.add(datum);
		
		datum = new HashMap<String, Object>();
		datum.put("imgMainMenuItem", 2130837624);
		datum.put("txtMainMenuItem", getResources().getString(2131165542));
		datum.put("cmdMainMenuItem", 4);
		data.add(datum);
		
		datum = new HashMap<String, Object>();
		datum.put("imgMainMenuItem", 2130837604);
		datum.put("txtMainMenuItem", getResources().getString(2131165450));
		datum.put("cmdMainMenuItem", 5);
		data.add(datum);
		
		datum = new HashMap<String, Object>();
		datum.put("imgMainMenuItem", 2130837573);
		datum.put("txtMainMenuItem", getResources().getString(2131165415));
		datum.put("cmdMainMenuItem", 6);
		data.add(datum);
		
		datum = new HashMap<String, Object>();
		datum.put("imgMainMenuItem", 2130837664);
		datum.put("txtMainMenuItem", getResources().getString(2131165664));
		datum.put("cmdMainMenuItem", 7);
		data.add(datum);
		
		return data;
	}
	
	public Utilities getUtilitiesRef(){return m_utilities;}
	
	/**
	 * Reads the mode back from the service and sets the icon on the first child of repeatButton,
	 * which must be an ImageView. A different child type throws, and the exception is only logged.
	 * A null service leaves the icon unchanged.
	 */
	public void setRepeatButtonImage(IMediaService iMediaService, ViewGroup repeatButton){
		try
		{
			if (iMediaService != null){
				// 1 = repeat current, 2 = repeat all, anything else = no repeat
				switch (iMediaService.getRepeatMode())
				{
					case 1:
						((ImageView)repeatButton.getChildAt(0)).setImageResource(2130837708);
						break;
					case 2:
						((ImageView)repeatButton.getChildAt(0)).setImageResource(2130837707);
						break;
					default:
						((ImageView)repeatButton.getChildAt(0)).setImageResource(2130837706);
						break;
				}
			}			
		}
		catch (Exception e) 
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " setRepeatButtonImage", e.getMessage(), e);
		}
	}
	
	/**
	 * Mode 0 gets one icon, and every other value, including 2, gets the other icon.
	 */
	public void setShuffleButtonImage(IMediaService iMediaService, ViewGroup shuffleButton){
		try
		{
			if (iMediaService != null){
				switch (iMediaService.getShuffleMode())
				{
					case 0:
						((ImageView)shuffleButton.getChildAt(0)).setImageResource(2130837719);
						break;
					default:
						((ImageView)shuffleButton.getChildAt(0)).setImageResource(2130837720);
						break;
				}
			}			
		}
		catch (Exception e) 
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " setShuffleButtonImage", e.getMessage(), e);
		}
	}
	
	/**
	 * Flips shuffle: 0 becomes 1, while 1 or 2 become 0. An unexpected mode is logged and left as
	 * it is, but the icon is still refreshed from the service.
	 */
	public void toggleShuffle(IMediaService iMediaService, ViewGroup shuffleButton, ViewGroup repeatButton){
		try
		{
			int shuffle;
			if (iMediaService != null){
				shuffle = iMediaService.getShuffleMode();
				if (shuffle == 0) {
					iMediaService.setShuffleMode(1);
					// shuffling and repeating the current track exclude each other
					if (iMediaService.getRepeatMode() == 1) {
						// Example: with repeat 1 and shuffle 0, the result is shuffle 1 and repeat
						// 2. The repeat icon is redrawn here because its mode changed as well.
						iMediaService.setRepeatMode(2);
						setRepeatButtonImage(iMediaService, repeatButton);			
					}
				} else if (shuffle == 1
						|| shuffle == 2) {
					iMediaService.setShuffleMode(0);
				} else {
					if (m_ERROR) Log.e("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " toggleShuffle", "Invalid shuffle mode: " + shuffle);
				}
				setShuffleButtonImage(iMediaService, shuffleButton);			
			}
		} 
		catch (Exception e) 
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " toggleShuffle", e.getMessage(), e);
		}
	}	
	
	/**
	 * Steps the repeat mode through 0, then 2, then 1, then back to 0. Any value other than 0 or
	 * 2, including an unexpected one, resets to 0.
	 */
	public void cycleRepeat(IMediaService iMediaService, ViewGroup repeatButton, ViewGroup shuffleButton) {
		try
		{
			int mode;
			if (iMediaService != null){
				mode = iMediaService.getRepeatMode();
				if (mode == 0) {
					iMediaService.setRepeatMode(2);
				} else if (mode == 2) {
					iMediaService.setRepeatMode(1);
					// Entering repeat-current turns shuffle off, the mirror of the rule in
					// toggleShuffle. Starting at repeat 0 with shuffle on, three presses go 2
					// (shuffle still on), then 1 (shuffle off), then 0.
					if (iMediaService.getShuffleMode() != 0) {
						iMediaService.setShuffleMode(0);
						setShuffleButtonImage(iMediaService, shuffleButton);			
					}
				} else {
					iMediaService.setRepeatMode(0);
				}
				setRepeatButtonImage(iMediaService, repeatButton);			
			}
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " cycleRepeat", e.getMessage(), e);
		}
	}	 
	
	// RecognitionListener methods
	
	@Override
	public void onBeginningOfSpeech() {
		if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " RecognitionService onBeginningOfSpeech", "onBeginningOfSpeech");
	}

	/**
	 * Raw audio, errors, final results and level changes are ignored at this level. A subclass
	 * that needs them must override these methods.
	 */
	@Override
	public void onBufferReceived(byte[] buffer) {
	}

	@Override
	public void onEndOfSpeech() {
		if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " RecognitionService onEndOfSpeech", "onEndOfSpeech");
	}

	@Override
	public void onError(int error) {
	}

	@Override
	public void onEvent(int eventType, Bundle params) {
		if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " RecognitionService onEvent", "onEvent eventType = " + eventType);
	}

	@Override
	public void onPartialResults(Bundle partialResults) {
		if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " RecognitionService onPartialResults", "onPartialResults");
	}

	@Override
	public void onReadyForSpeech(Bundle params) {
		if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " RecognitionService onReadyForSpeech", "onReadyForSpeech");
	}

	@Override
	public void onResults(Bundle results) {
	}

	@Override
	public void onRmsChanged(float rmsdB) {
	}	
	
	/**
	 * Tears down casting on both sides. The media service stops its receiver connection if the
	 * service exists, the selected device is forgotten, and the application-wide reconnect flag is
	 * cleared; then the pause button is refreshed. The same path serves receiver disconnects and
	 * failed connections.
	 */
	public void stopCastReceiverConnection(){
		
		try 
		{
		    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " stopCastReceiverConnection", "stopCastReceiverConnection");
			if (((MusicPlayerRemix) getApplication()).getMediaService() != null) {
				((MusicPlayerRemix) getApplication()).getMediaService().stopCastReceiverConnection();
			}
			mSelectedDevice = null;
			((MusicPlayerRemix) getApplication()).mWaitingForCastReconnect = false;
			setPauseButtonImage();			
		} 
		catch (Exception e) 
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " stopCastReceiverConnection", e.getMessage(), e);
		}
		
	}

	/**
	 * Starts a Cast connection to the device held in mSelectedDevice. The outcome arrives later in
	 * ConnectionCallbacks or ConnectionFailedListener. The client is stored on the application
	 * object, so other activities reach the same instance.
	 */
	private void launchReceiver() {
		
		try {
		    if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " launchReceiver", "launchReceiver");
			((MusicPlayerRemix) getApplication()).mCastWaitingToPlay = false;
			mCastListener = new Cast.Listener() {

				@Override
				public void onApplicationDisconnected(int errorCode) {
					if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " mCastListener onApplicationDisconnected", "Application has disconnected");
					
					// When the receiver application disconnects, the same teardown runs as for an
					// explicit stop.
					stopCastReceiverConnection();
					
				}

			};
			
			mConnectionCallbacks = new ConnectionCallbacks();
			mConnectionFailedListener = new ConnectionFailedListener();
			Cast.CastOptions.Builder apiOptionsBuilder = Cast.CastOptions
					.builder(mSelectedDevice, mCastListener);
			
			((MusicPlayerRemix) getApplication()).mApiClient = new GoogleApiClient.Builder(this)
					.addApi(Cast.API, apiOptionsBuilder.build())
					.addConnectionCallbacks(mConnectionCallbacks)
					.addOnConnectionFailedListener(mConnectionFailedListener)
					.build();

			((MusicPlayerRemix) getApplication()).mApiClient.connect();

			// GoogleApiClient.connect returns before the connection completes, so this log does
			// not mean casting is ready.
			if (m_INFO) Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " launchReceiver", "after mApiClient.connect");
		} 
		catch (Exception e) 
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " launchReceiver", e.getMessage(), e);
		}
	}

	/**
	 * Shows a toast for each recognised failure code and starts the resolution flow for the two
	 * codes that offer one. It then always tears the Cast connection down.
	 */
	private class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {
		@Override
		public void onConnectionFailed(ConnectionResult result) {
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onConnectionFailed", "error code = " + result.getErrorCode());
						
			if (result.getErrorCode() == ConnectionResult.CANCELED) {
				Toast.makeText(m_currentContext, 2131165418,
						Toast.LENGTH_SHORT).show();	
			} else if (result.getErrorCode() == ConnectionResult.DEVELOPER_ERROR) {
				Toast.makeText(m_currentContext, R.string.DEVELOPER_ERROR,
						Toast.LENGTH_SHORT).show();	
			} else if (result.getErrorCode() == ConnectionResult.INTERNAL_ERROR) {
				Toast.makeText(m_currentContext, R.string.INTERNAL_ERROR,
						Toast.LENGTH_SHORT).show();	
			} else if (result.getErrorCode() == ConnectionResult.INVALID_ACCOUNT) {
				Toast.makeText(m_currentContext, R.string.INVALID_ACCOUNT,
						Toast.LENGTH_SHORT).show();	
			} else if (result.getErrorCode() == ConnectionResult.LICENSE_CHECK_FAILED) {
				Toast.makeText(m_currentContext, R.string.LICENSE_CHECK_FAILED,
						Toast.LENGTH_SHORT).show();	
			} else if (result.getErrorCode() == ConnectionResult.NETWORK_ERROR) {
				Toast.makeText(m_currentContext, R.string.NETWORK_ERROR,
						Toast.LENGTH_SHORT).show();	
			} else if (result.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED) {
				Toast.makeText(m_currentContext, R.string.RESOLUTION_REQUIRED,
						Toast.LENGTH_SHORT).show();	
				try {
					// The error code doubles as the request code, so a result handler has to look
					// for that value. m_currentContext must be an Activity, otherwise the cast
					// throws before any resolution starts.
					result.startResolutionForResult(((Activity) m_currentContext), result.getErrorCode());
				} catch (IntentSender.SendIntentException e) {
					e.printStackTrace();
				}
			} else if (result.getErrorCode() == ConnectionResult.SERVICE_DISABLED) {
				Toast.makeText(m_currentContext, R.string.SERVICE_DISABLED,
						Toast.LENGTH_SHORT).show();	
			} else if (result.getErrorCode() == ConnectionResult.SERVICE_INVALID) {
				Toast.makeText(m_currentContext, R.string.SERVICE_INVALID,
						Toast.LENGTH_SHORT).show();	
			} else if (result.getErrorCode() == ConnectionResult.SERVICE_MISSING) {
				Toast.makeText(m_currentContext, R.string.SERVICE_MISSING,
						Toast.LENGTH_SHORT).show();	
			} else if (result.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED) {
				Toast.makeText(m_currentContext, R.string.SIGN_IN_REQUIRED,
						Toast.LENGTH_SHORT).show();	
				try {
					result.startResolutionForResult(((Activity) m_currentContext), result.getErrorCode());
				} catch (IntentSender.SendIntentException e) {
					e.printStackTrace();
				}
			}
			
			// Runs for every code, including unlisted ones that showed no toast and those that
			// just started a resolution. A later attempt therefore begins with no selected device
			// and cleared flags.
			stopCastReceiverConnection();
		}
	}
	
	/**
	 * m_nowPlayingAdapter must already be set by the subclass; a null adapter throws here.
	 */
	public void updateNowPlayingList(){
		m_nowPlayingAdapter.notifyDataSetChanged();
	}
	
	/**
	 * The only abstract member, so every concrete screen must implement it.
	 */
	public abstract void mediaServiceReady();
}
