/*
 * Shows the lyrics of one song passed in the intent, taking them from the saved instance state,
 * then from a text file next to the song, then from the song's tags via GetLyricsAsyncTask, and
 * downloading them through LyricsHTTPTask when none are found. displayLyrics handles each download
 * result. On failure it retries with altered artist and song names: periods stripped, then a
 * trailing bracketed part cut, then the song capitalized, then plain repeats up to
 * MAX_LYRICS_ATTEMPTS. A successful download is cached in the tag or a file, depending on the
 * caching preference. The same screen runs karaoke recording: startRecording and stopRecording
 * queue AudioRecordAsyncTask runs on one serial executor, which start and stop the recorder held
 * by the application. A pinch resizes the text between 12 and 32, and a shake reported while
 * recording slides an image down the screen.
 */
package com.velbelor.mprtrial;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.URLEncoder;
import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang3.text.WordUtils;

public class LyricsRBFActivity extends RemixBrowsingFragmentActivity {

	/**
	 * Each Log call in this class is guarded by one of these three flags; clearing a flag skips
	 * every call it guards.
	 */
	private static boolean m_INFO    = true;
	private static boolean m_WARNING = true;
	private static boolean m_ERROR   = true;

	/**
	 * The id, album and artist ids come from the intent in onCreate; a missing long extra leaves
	 * -1.
	 */
	private long                  songId;
	/**
	 * songName and artistName are the working search terms: downloadLyrics overwrites them with
	 * custom names and displayLyrics rewrites them between retries.
	 */
	private String                songName;
	private String                artistName;
	private long                  albumId;
	private long                  artistId;
	private String                albumName;
	/**
	 * Unaltered copies taken in onCreate; the titles, the lyrics file name and the karaoke paths
	 * use these, so they stay the same however the search names change.
	 */
	private String                originalSongName;
	private String                originalArtistName;
	
	/**
	 * Shown while a download runs and null whenever no dialog is up; downloadLyrics checks for
	 * null so that retries reuse the open dialog instead of stacking new ones.
	 */
	private ProgressDialog        m_progressDialog;

	private RelativeLayout        m_rlKaraokeOff;
	private RelativeLayout        m_rlKaraokeOn;
	private LinearLayout          m_llKaraokeOff;
	private RelativeLayout        m_rlRefreshLyrics;
	private RelativeLayout        m_rlKaraokeList;
	
	public  TextView              m_tvLyrics;
	/**
	 * 1 caches downloaded lyrics in the song tag, 2 in a text file beside the song, and any other
	 * value caches nothing; reread on every onResume.
	 */
	private int                   m_lyricCacheSetting;
	/**
	 * Current lyrics text; null means none are loaded yet, which makes onResume look in the file
	 * and then in the tags. Saved and restored under the key retrievedLyrics.
	 */
	private String                m_lyrics;
	
	// Instance variable for the ScaleGestureDetector
	private ScaleGestureDetector  m_scaleGestureDetector;

	// Hard coded value for the maximum number of lyrics attempts
	private final int MAX_LYRICS_ATTEMPTS = 2;
	
	/**
	 * Set when the user cancels the progress dialog; displayLyrics then drops any late result
	 * until the next downloadLyrics call clears it.
	 */
	private boolean               m_lyricsDownloadAborted = false;
	/**
	 * Each name rewrite in displayLyrics is tried at most once per search; these flags record the
	 * ones already used, and every path in GetLyricsAsyncTask that starts a new search resets all
	 * three.
	 */
	private boolean               m_periodReplacementAttempted = false;
	private boolean               m_remixRemovalAttempted      = false;
	private boolean               m_capitalizeSongAttempted    = false;
	
	// Recording-related members                
	private ImageView      m_imgHumpty;
	
	// Create a Handler and a Runnable for recording
	private Handler        m_handler;
	private Runnable       m_recordRunnable;
	/**
	 * Path of the current .wav file, set by startRecording just before it launches the start task,
	 * which reads it from here.
	 */
	private String         m_recordFilePath = null;
	/**
	 * Result of preparing the karaokes directory in onCreate; startRecording refuses to record and
	 * shows a toast when this is false.
	 */
	private boolean        m_karaokesDirExists = false;

	/**
	 * m_humptyPadding is the top padding of m_imgHumpty in pixels; the animation runnable adds 50
	 * per frame, pushing the image down until it passes the screen height.
	 */
	private Handler        m_humptyHandler;
	private Runnable       m_humptyRunnable;
	private int            m_humptyPadding = 0;
	
	private SensorManager  mSensorManager;
	private ShakeEventListener mSensorListener;
	
	/**
	 * The running download task, kept so that cancelling the progress dialog can cancel it.
	 */
	private LyricsHTTPTask m_lyricsTask;
	/**
	 * Plain retries already made for the current search; reset to 0 only when downloadLyrics is
	 * called with originalAttempt true.
	 */
	private int            m_lyricsRetryAttempts = 0;
	/**
	 * True when a tag lookup was started by the refresh button rather than by onResume;
	 * GetLyricsAsyncTask then asks the user before showing or downloading anything.
	 */
	private boolean        m_bRefreshingLyrics = false;
	
	private AudioRecordAsyncTask m_audioRecordTask;
	private GetLyricsAsyncTask m_getLyricsTask;
	
	/**
	 * Defaulted in onCreate to the original names when they are null or empty.
	 */
	public String m_searchArtistName="";
	public String m_searchSongName="";
	
	/**
	 * Holds the karaoke list dialog most recently created by showKaraokeListDialog.
	 */
	public KaraokeListDialogFragment m_karaokeListDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// All of creation runs in one try, so an exception, such as trim on a string extra that
		// getStringExtra returned as null, is only logged and the remaining steps, including
		// completeActivityCreation, are skipped.
		try {
			super.onCreate(savedInstanceState);
			
			int contentLayoutId = R.layout.lyrics_activity;
			int regularTheme = R.style.CustomTheme;
			int useSysWallpaperTheme = R.style.CustomTheme_UseSysWallpaper;
			
			songId     = getIntent().getLongExtra("songId", -1);
			songName   = getIntent().getStringExtra("songName").trim();
			artistName = getIntent().getStringExtra("artistName").trim();
			albumId    = getIntent().getLongExtra("albumId", -1);
			artistId   = getIntent().getLongExtra("artistId", -1);
			albumName  = getIntent().getStringExtra("albumName").trim();
			
			// Taken before any search changes songName or artistName, so these keep the names as
			// they came in the intent.
			originalSongName   = songName;
			originalArtistName = artistName;
			
			if (m_searchArtistName==null || m_searchArtistName=="") {
				m_searchArtistName = originalArtistName;
			}
			
			if (m_searchSongName==null || m_searchSongName=="") {
				m_searchSongName = originalSongName;
			}
			
			// The directory name is appended to m_appStoragePath with no separator added between
			// them.
			File karaokesDir = new File(m_appStoragePath+"karaokes");
			
			// Starts true for a directory that already exists; mkdir's result replaces it only
			// when the directory has to be made, and mkdir makes no missing parent folders, so it
			// returns false when the parent does not exist.
			m_karaokesDirExists = true;
			try {
				if((!karaokesDir.exists()) || (!karaokesDir.isDirectory())) {
					m_karaokesDirExists = karaokesDir.mkdir();
				}
			}
			catch (Exception e) {
				m_karaokesDirExists = false;
				
				if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in LyricsRBFActivity.onCreate","Error while creating karaokes directory - " + e.getMessage(), e);
			}
			
			if (m_INFO) Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName()+" onCreate","m_recordFilePath = "+m_recordFilePath);
			
			// After a rotation or a process restart the saved lyrics are restored, so onResume
			// shows them without reading the file or the tags again.
			if (savedInstanceState != null)
			{
				m_lyrics = savedInstanceState.getString("retrievedLyrics");
				if (m_INFO) Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName()+" onCreate","m_lyrics are being restored");
			}
			else {
				if (m_INFO) Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName()+" onCreate","m_lyrics NOT defined yet");
			}

			// dispatchTouchEvent and onTouchEvent feed touches to this detector, which reports
			// pinches to simpleOnScaleGestureListener.
			m_scaleGestureDetector =
				new ScaleGestureDetector(this, new simpleOnScaleGestureListener());

			// The base class gets the layout and both theme choices; this class's override of
			// completeActivityCreation then looks up the views.
			this.completeActivityCreation(savedInstanceState, contentLayoutId, regularTheme, useSysWallpaperTheme);
			
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in LyricsRBFActivity onCreate",e.getMessage(), e);
		}
	}

	@Override
	public void completeActivityCreation(Bundle savedInstanceState, int contentLayoutId, int regularTheme, int useSysWallpaperTheme) {
		
		// The base setup receives the layout id here, before any view of that layout is looked up
		// below.
		super.completeActivityCreation(savedInstanceState, contentLayoutId, regularTheme, useSysWallpaperTheme);
		
        // The title bar shows the original names, which no later search change touches.
        TextView tvTitle = (TextView)findViewById(R.id.controlbar_title);
        tvTitle.setText(originalSongName);

        TextView tvSubtitle = (TextView)findViewById(R.id.controlbar_subtitle);
        tvSubtitle.setText(originalArtistName);

        // Every control-bar button gets a touch listener for the pressed highlight and a click
        // listener for its action.
        m_rlKaraokeOff = (RelativeLayout)findViewById(R.id.controlbar_karaokeoff);
        m_rlKaraokeOff.setOnTouchListener(KaraokeOffTouchListener);
        m_rlKaraokeOff.setOnClickListener(KaraokeOffClickListener);

        m_rlKaraokeOn = (RelativeLayout)findViewById(R.id.controlbar_karaokeon);
        m_rlKaraokeOn.setOnTouchListener(KaraokeOnTouchListener);
        m_rlKaraokeOn.setOnClickListener(KaraokeOnClickListener);
        
        // m_llKaraokeOff and m_rlKaraokeOn swap visibility to show whether a recording is running.
        m_llKaraokeOff = (LinearLayout)findViewById(R.id.karaoke_linearlayout);
        
        m_rlRefreshLyrics = (RelativeLayout)findViewById(R.id.controlbar_refreshlyrics);
        m_rlRefreshLyrics.setOnTouchListener(RefreshLyricsTouchListener);
        m_rlRefreshLyrics.setOnClickListener(RefreshLyricsClickListener);
        
        m_rlKaraokeList = (RelativeLayout)findViewById(R.id.controlbar_karaokelist);
        m_rlKaraokeList.setOnTouchListener(KaraokeListTouchListener);
        m_rlKaraokeList.setOnClickListener(KaraokeListClickListener);
        
        m_tvLyrics = (TextView)findViewById(R.id.tvLyrics);
        // 17 is used when the preference has never been set; the pinch listener stores every new
        // size under the same key.
        m_tvLyrics.setTextSize(((MusicPlayerRemix)getApplication()).m_prefs.getFloat("lyricsTextSize", 17.0f));
        
		m_humptyHandler = new Handler();
		
		// One animation frame: it applies the current padding, adds 50, and reposts itself after
		// 10 ms while recording lasts and the padding is below the screen height. On a 1920-pixel
		// screen there are 39 frames, from padding 0 to 1900; after the last one the padding is
		// 1950 and the image is hidden.
		m_humptyRunnable = new Runnable(){
		    public void run()
		    {
		    	try {
			    	m_imgHumpty.setPadding(0, m_humptyPadding, 0, 0);
			    	m_humptyPadding += 50;
			    	
			    	// If we are no longer recording, make the humpty disappear
					if (((MusicPlayerRemix)getApplication()).getAudioRecorder() != null) {
				    	if (m_humptyPadding < m_utilities.getScreenHeight()) {
							m_humptyHandler.postDelayed(m_humptyRunnable, 10);
				    	}
				    	else {
			    			if (m_INFO) Log.i("com.velbelor.mprtrial:"+RemixActivity.m_currentContext.getClass().getSimpleName()+" m_humptyRunnable","HUMPTY GONE - animation done");
							m_imgHumpty.setVisibility(View.GONE);
				    	}
					}
					else {
		    			if (m_INFO) Log.i("com.velbelor.mprtrial:"+RemixActivity.m_currentContext.getClass().getSimpleName()+" m_humptyRunnable","HUMPTY GONE - not recording");
						m_imgHumpty.setVisibility(View.GONE);
					}

		    	} catch (Exception e) {
					// Any failure ends the animation by hiding the image.
					m_imgHumpty.setVisibility(View.GONE);
		    	}
		    }
		};		    
		
		// The listener is only made here; onResume registers it for the accelerometer and onPause
		// removes it, so shakes count only while this screen is in front.
		mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		mSensorListener = new ShakeEventListener();               
		mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {

		  // Every shake during a recording restarts the drop from padding 0; a shake without a
		  // recording only logs.
		  public void onShake() {
			  	
			  try {
				  if (((MusicPlayerRemix)getApplication()).getAudioRecorder() != null) {
					  if (m_INFO) Log.i("com.velbelor.mprtrial:"+RemixActivity.m_currentContext.getClass().getSimpleName()+" setOnShakeListener onShake","HUMPTY ON");
					  m_humptyPadding = 0;
					  m_imgHumpty.setVisibility(View.VISIBLE);
					  m_humptyHandler.post(m_humptyRunnable);
				  }
				  else {
					  if (m_INFO) Log.i("com.velbelor.mprtrial:"+RemixActivity.m_currentContext.getClass().getSimpleName()+" setOnShakeListener onShake","NO HUMPTY");
				  }
			  }
			  catch(Exception e) {
	        		            
			  }
		  }
		});  
		
		// Looked up after the runnable and shake listener that use it are made; they run only on
		// later shakes, by which time it is set.
		m_imgHumpty = (ImageView)findViewById(R.id.imgHumpty);
	}

	@Override
	public void onPause() {
		super.onPause();
		
        try {
        	if (m_INFO) Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName()+" onPause","onPause");
			// Stops accelerometer callbacks while the screen is hidden; onResume registers the
			// listener again.
			if (mSensorManager != null) {
				mSensorManager.unregisterListener(mSensorListener);
			}  			
        }
        catch(Exception e)  {
        	if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in "+m_currentContext.getClass().getSimpleName()+" onPause",e.getMessage(), e);
        }
	}	

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onResume() {
		try
		{
			super.onResume();

			if (m_INFO) Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName()+" onResume","onResume");

			// If a recording is still running when the screen returns, the recording buttons are
			// shown again and updateScreenOnSetting(true) is repeated as at the start.
			if (((MusicPlayerRemix)getApplication()).getAudioRecorder() != null) {
				m_llKaraokeOff.setVisibility(View.INVISIBLE);
				m_rlKaraokeOn.setVisibility(View.VISIBLE);
				updateScreenOnSetting(true);
			}

			if (mSensorManager != null) {
				mSensorManager.registerListener(mSensorListener,mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_UI);
			}
			
			// Reread on every resume, so a setting changed elsewhere applies to the next download.
			m_lyricCacheSetting = retrieveLyricCachingSetting();

			try {
				// Load order when no lyrics are held: the text file next to the song, then the
				// song tags through GetLyricsAsyncTask, whose result may start a download.
				if (m_lyrics == null) {
				
					String lyricsPath = getLyricsFilePath();
					
			    	// getLyricsFilePath returns null when the song path is unknown.
			    	File lyricsFile = (lyricsPath != null) ? new File(lyricsPath) : null;

			        // A null lyricsPath (no usable song path) builds no File, so the read is
			        // skipped.
			        if((lyricsFile != null) && (lyricsFile.exists())) {
						
			    		StringBuilder lyricsText = new StringBuilder();

			    		if (lyricsPath != null) {
							FileReader fr = new FileReader(lyricsFile);
			
							if (fr != null) {
								BufferedReader br = new BufferedReader(fr);
								if (br != null) {
									String line;
		
									// Lines are rejoined with '\n', so the text ends with one
									// trailing newline, which the trim below removes.
									while ((line = br.readLine()) != null) {
										lyricsText.append(line);
										lyricsText.append('\n');
									}
									
									m_lyrics = lyricsText.toString();
			
									br.close();
								}
								
								fr.close();
							}
			    		}				
			        }
					
					// Whitespace-only content counts as no lyrics, so an empty file does not
					// prevent the tag lookup.
					if (m_lyrics != null) {
						m_lyrics = m_lyrics.trim();
						if (m_lyrics.isEmpty()) {
							m_lyrics = null;
						}
					}
					
					if (m_lyrics == null) {

						if (m_INFO) Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName()+" onResume","Launching GetLyricsAsyncTask");
						
						// false marks the lookup as automatic: found lyrics are shown and missing
						// ones downloaded, with no question to the user.
						m_bRefreshingLyrics = false;

				  		m_getLyricsTask = new GetLyricsAsyncTask(m_currentContext, songId);
				  		try {
				  			// From Honeycomb on, plain execute runs tasks one at a time; the
				  			// thread pool lets this lookup run alongside other tasks such as the
				  			// recording task.
				  			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					  			m_getLyricsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, songId);
				  			}
				  			else {
					  			m_getLyricsTask.execute(songId);
				  			}
				    	} catch (RejectedExecutionException e) {
							if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in LyricsRBFActivity.onResume (RejectedExecutionException)",e.getMessage(), e);
				    	}
					}
					else {
						if (m_INFO) Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName()+" onResume","m_lyrics is NOT null 2");
						
						applyLyrics();
					}
				}
				else {
					if (m_INFO) Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName()+" onResume","m_lyrics is NOT null 1");
					
					applyLyrics();
				}
			} catch (Exception e) {
				if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in LyricsRBFActivity.onResume during retrieveLyricsFromTag",e.getMessage(), e);
			}
		}
		catch(Exception e)  {
			if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in LyricsRBFActivity.onResume",e.getMessage(), e);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// A null m_lyrics is stored as null; onCreate then restores null, and onResume loads the
		// lyrics again.
		outState.putString("retrievedLyrics", m_lyrics);
	}
	
	// Override the dispatchTouchEvent in order to be registered in the event stream early on.
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		try {
			// Every touch reaches the pinch detector before any child view sees it, and then
			// continues through normal dispatch.
			m_scaleGestureDetector.onTouchEvent(ev);
		
			return super.dispatchTouchEvent(ev);
		}
		catch (Exception e) {
			if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in LyricsRBFActivity.dispatchTouchEvent",e.getMessage(), e);
		}
		
		// Reached only after an exception, reporting the event as not handled.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		try {
			// Gets only touches that no view consumed; returning false leaves them unhandled.
			m_scaleGestureDetector.onTouchEvent(event);
		}
		catch (Exception e) {
			if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in LyricsRBFActivity.dispatchTouchEvent",e.getMessage(), e);
		}
		
		return false;
	}

	private void applyLyrics() {
		try {
			
			if (m_INFO) Log.i("com.velbelor.mprtrial:LyricsRBFActivity applyLyrics","applyLyrics");
			
			// Text containing "/>", as in <br/>, is rendered as HTML; any other text is shown as
			// is with three newlines added for space below the last line. A null m_lyrics throws
			// here and is only logged.
			if (m_lyrics.contains("/>")) {
				m_tvLyrics.setText(Html.fromHtml(m_lyrics));
			}
			else {
				m_tvLyrics.setText(m_lyrics + "\n\n\n");
			}
		}
		catch(Exception e){
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in "+m_currentContext.getClass().getSimpleName()+" applyLyrics",e.getMessage(), e);
		}
	}

	/* *******************************************
	 * * S E T T I N G S   F A C I L I T I E S   *
	 * ******************************************* */
	private int retrieveLyricCachingSetting()
	{
		// 1 is both the starting value and the preference default, so a failed read still caches
		// lyrics in the tag.
		int lyricCachingSetting = 1;
		
		try {
			SharedPreferences prefs = ((MusicPlayerRemix)getApplication()).m_prefs;

			lyricCachingSetting = prefs.getInt("lyricCachingSetting", 1);
		}
		catch(Exception e)  {
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in "+m_currentContext.getClass().getSimpleName()+" retrieveLyricCachingSetting",e.getMessage(), e);
		}
		
		return lyricCachingSetting;
	}


	/**
	 * Starts one download for the working artist and song names. originalAttempt true begins a new
	 * search and resets the retry count; displayLyrics passes false for each of its retries.
	 * Non-null custom names replace the working names before the URL is built.
	 */
	public void downloadLyrics(boolean originalAttempt, String customArtistName, String customSongName)
	{
		if (m_INFO) Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName()+" downloadLyrics","downloadLyrics");
		
		boolean removeDialog = false;
        try
        {
			// Cleared so the dialog's cancel handler can tell that no result has arrived yet, and
			// so displayLyrics sees a fresh, not aborted, attempt.
			m_lyrics = null;
			m_lyricsDownloadAborted = false;
			
			if (originalAttempt) m_lyricsRetryAttempts = 0;
			
			m_tvLyrics.setText("");
			// One dialog at a time: on a retry it is still open, so no second dialog is made.
			if (m_progressDialog == null) {
				m_progressDialog = ProgressDialog.show(LyricsRBFActivity.this, "", this.getResources().getString(R.string.downloading_lyrics), true);
				m_progressDialog.setCancelable(true);
				m_progressDialog.setCanceledOnTouchOutside(false);
	    
				// Cancelling stops the download task and, only if no result is in, shows the abort
				// message centred; m_lyricsDownloadAborted makes displayLyrics ignore any result
				// that still arrives.
				m_progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface arg0) {
						if (m_lyricsTask != null) {
							m_lyricsTask.cancel(true);
						}
						
						if (m_lyrics==null) {
							m_progressDialog=null;
							
							m_lyricsDownloadAborted = true;
							
							m_lyrics = "Lyrics download aborted";
							m_tvLyrics.setGravity(Gravity.CENTER);
							
							if (m_INFO) Log.i("com.velbelor.mprtrial:"+RemixActivity.m_currentContext.getClass().getSimpleName()+" downloadLyrics dialog onCancel","setting lyrics text");
							m_tvLyrics.setText(Html.fromHtml(m_lyrics));
						}
					}
				});
			   
				m_progressDialog.show();
			}

        } catch (Exception e)
        {
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in LyricsRBFActivity.downloadLyrics 1",e.getMessage(), e);
			// When the dialog setup fails, any half-made dialog is closed and dropped below, and
			// the download still goes ahead.
			removeDialog = true;
        }

        try
        {
			if (removeDialog)
			{
				if (m_progressDialog != null)
				{
					if (m_progressDialog.isShowing())
					{
						m_progressDialog.dismiss();
					}
					m_progressDialog = null;
				}
			}
        } catch (Exception e)
        {
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in LyricsRBFActivity.downloadLyrics 1.5",e.getMessage(), e);
        }

        try
		{
		    String url = "";
    
		    // Custom names persist in the working fields, so later retries in displayLyrics start
		    // from them.
		    if (customArtistName != null) {
		    	artistName = customArtistName;
		    }
		    if (customSongName != null) {
		    	songName = customSongName;
		    }
		    
		    // Only the artist is capitalized here, e.g. "the beatles" becomes "The Beatles" and
		    // "AC/DC" becomes "Ac/dc"; the song keeps its case until the third retry step
		    // capitalizes it.
		    String artistNameFormatted = WordUtils.capitalizeFully(artistName);
		    String songNameFormatted = songName;
		    
		    // URL-encode the names, using %20 for spaces
		    artistNameFormatted = URLEncoder.encode(artistNameFormatted, "utf-8");
		    songNameFormatted   = URLEncoder.encode(songNameFormatted, "utf-8");
		    
		    // URLEncoder writes spaces as '+', so "Let It Be" encodes to Let+It+Be and becomes
		    // Let%20It%20Be; a literal plus in a name was already encoded as %2B and is left
		    // alone.
		    artistNameFormatted = artistNameFormatted.replace("+", "%20");
		    songNameFormatted   = songNameFormatted.replace("+", "%20");

		    // Artist and song are joined by a colon after the prefix from Lyrics.lyricsUrlPrefix.
		    url = Lyrics.lyricsUrlPrefix() + artistNameFormatted + ":" + songNameFormatted;
    
		    m_lyricsTask = new LyricsHTTPTask(m_currentContext);
		    m_lyricsTask.execute(url);

		}
		catch (RejectedExecutionException e) {
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in LyricsRBFActivity.downloadLyrics (RejectedExecutionException)",e.getMessage(), e);

			if (m_progressDialog != null)
			{
				if (m_progressDialog.isShowing())
				{
					m_progressDialog.dismiss();
				}
				m_progressDialog = null;
			}
		}
		catch(Exception e)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in LyricsRBFActivity.downloadLyrics 2",e.getMessage(), e);
			
			if (m_progressDialog != null)
			{
				if (m_progressDialog.isShowing())
				{
					m_progressDialog.dismiss();
				}
				m_progressDialog = null;
			}
		}
	}

	/**
	 * Handles one download result. On failure it tries, in this order, removing periods, cutting a
	 * trailing bracketed part of the song name, capitalizing the song name, and then plain
	 * retries; each retry calls downloadLyrics and sets bypassDisplay so nothing is shown yet. The
	 * dialog closes and the text shows only on success or when no retry is made. success must not
	 * be null, since it is unboxed.
	 */
	public void displayLyrics(String lyrics, Boolean success)
	{
		boolean bypassDisplay = false;
		// After the user aborts, results are dropped so the abort message stays on screen.
		if (!m_lyricsDownloadAborted) {
			try {
				if (m_INFO) Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName()+" displayLyrics","success = "+success);
			    if (!success) {
					// Failure text is shown at size 16; the success branch restores the saved
					// size.
					m_tvLyrics.setTextSize(16);
			    	
					// First attempt with a . replacement
					if (m_INFO) Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName()+" displayLyrics","m_periodReplacementAttempted = "+m_periodReplacementAttempted+", m_remixRemovalAttempted = "+m_remixRemovalAttempted+", m_capitalizeSongAttempted = "+m_capitalizeSongAttempted+", m_lyricsRetryAttempts = "+m_lyricsRetryAttempts);
					// If neither name holds a period, this step is marked as used without a retry,
					// and control falls to the plain-retry check below; the remix step then waits
					// for the next failure.
					if (!m_periodReplacementAttempted) {

						m_periodReplacementAttempted = true;
						if (artistName.contains(".") || songName.contains(".")) { //eliminate useless internal periods to avoid getting no result
							artistName = artistName.replace(".", "");
							songName   = songName.replace(".", "");
							downloadLyrics(false, null, null);
							bypassDisplay = true;
						}
					}
					else 
					// Second attempt with a remix removal
					if (!m_remixRemovalAttempted) {
			    	
						m_remixRemovalAttempted = true;
						// "songname (remix)"
						// "songname [remix]"
						int remixStartPos1 = songName.lastIndexOf("(");
						int remixStartPos2 = songName.lastIndexOf("[");
				    	if (m_INFO) Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName()+" displayLyrics","remixStartPos1 = "+remixStartPos1+", remixStartPos2 = "+remixStartPos2);
						int remixStartPos = remixStartPos1;
						if (remixStartPos < remixStartPos2) {
							remixStartPos = remixStartPos2;
						}
				    	if (m_INFO) Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName()+" displayLyrics","remixStartPos = "+remixStartPos);
						// No bracket (-1), or one at position 0, leaves the name as it is and
						// makes no retry in this step.
						if (remixStartPos > 0) {
							songName = songName.substring(0,remixStartPos-1).trim();
							if (songName != "") {
								downloadLyrics(false, null, null);
								bypassDisplay = true;
							}
						}
					}
					else 
					// Third attempt with song name capitalized
					if (!m_capitalizeSongAttempted) {
			    	
						m_capitalizeSongAttempted = true;
						// E.g. "hey jude" becomes "Hey Jude"; capitalizeFully also lowercases the
						// rest of each word.
						songName = WordUtils.capitalizeFully(songName);
						downloadLyrics(false, null, null);
						bypassDisplay = true;
					}

				    // Retry the download a limited number of times
					if (!bypassDisplay && m_lyricsRetryAttempts < MAX_LYRICS_ATTEMPTS) {
						m_lyricsRetryAttempts++;
						downloadLyrics(false, null, null);
						bypassDisplay = true;
					}
				}
				else {
					// Gravity 0 undoes the centring set for the abort message, and the saved text
					// size replaces the failure size of 16.
					m_tvLyrics.setGravity(0);
					m_tvLyrics.setTextSize(((MusicPlayerRemix)getApplication()).m_prefs.getFloat("lyricsTextSize", 17.0f));
					// Both caches store the HTML converted to plain text; a failed tag write is
					// logged, and the lyrics are still shown.
					if (m_lyricCacheSetting == 1) {
						
						try {
							
							if (!SongTag.setLyrics(m_currentContext, songId, Html.fromHtml(lyrics).toString())) throw new Exception("Saving the lyrics failed");
							
						} catch(Exception e) {
							if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in LyricsRBFActivity.displayLyrics during saveLyricsToTag",e.getMessage(), e);
						}
					}
					else if (m_lyricCacheSetting == 2) {
						saveLyricsFile(Html.fromHtml(lyrics).toString());
					}
				}
			} catch (Exception e) {
				if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in LyricsRBFActivity.displayLyrics",e.getMessage(), e);
				// An exception replaces the result with an error text, which is shown below unless
				// a retry was already started.
				lyrics = "Error while downloading lyrics\n\n" + "Error Details:  " + e.getMessage();
			}
			
			if (!bypassDisplay) {
				
				if (m_ERROR) Log.i("com.velbelor.mprtrial:LyricsRBFActivity.displayLyrics","displaying lyrics");
				
				if(m_progressDialog != null) {
					if(m_progressDialog.isShowing()) {
						m_progressDialog.dismiss();
					}
					m_progressDialog = null;
				}
				
				// m_lyrics keeps the raw result, so it is saved with the instance state and can be
				// shown again by applyLyrics.
				m_lyrics = lyrics;
				if (m_INFO) Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName()+" displayLyrics","setting lyrics text");
				m_tvLyrics.setText(Html.fromHtml(m_lyrics));
			}
		}
	}

	/**
	 * Overwrites (append false) the lyrics file beside the song, which onResume reads first; when
	 * no path can be built it writes nothing.
	 */
	private void saveLyricsFile(String lyrics) {
		
		try
		{
			String lyricsPath = getLyricsFilePath();

			if (lyricsPath != null) {
				FileWriter fw = new FileWriter(lyricsPath, false);
				fw.write(lyrics);
				fw.flush();
				fw.close();
			}
		}
		catch(Exception e) {
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in "+m_currentContext.getClass().getSimpleName()+" saveLyricsFile",e.getMessage(), e);
		}
	}
	
	/**
	 * Builds <song folder>/<artist>__<song>_lyrics.txt from the original names encoded by
	 * URLParamEncoder; for a song at /music/a.mp3 the folder is /music. Returns null when the song
	 * path is unknown, has no separator, or any step throws.
	 */
	private String getLyricsFilePath() {
		
		String lyricsPath = null;
		try {
			String songPath = MusicUtils.getSongPathById(m_currentContext, songId);

			URLParamEncoder urlParamEncoder = new URLParamEncoder();
			String artistNameFormatted = urlParamEncoder.encode(originalArtistName);
			String songNameFormatted   = urlParamEncoder.encode(originalSongName);
			
			if (songPath != null) {
				songPath = songPath.trim();
				if (songPath != "") {
					int fileSepPos = songPath.lastIndexOf(File.separatorChar);
					if (fileSepPos >= 0) {
						String songDirPath = songPath.substring(0, fileSepPos);
					
						// The lyrics file lives next to the song file
						lyricsPath = songDirPath + File.separator + artistNameFormatted + "__" + songNameFormatted + "_lyrics" + ".txt";
					}
				}
			}
		}
		catch(Exception e) {
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in "+m_currentContext.getClass().getSimpleName()+" getLyricsFilePath",e.getMessage(), e);
			lyricsPath = null;
		}
		
		return lyricsPath;
	}

	
	/**
	 * Makes a new list dialog on each call, keeps it in m_karaokeListDialog and shows it under the
	 * tag dialogfragment_karaokelist.
	 */
	private void showKaraokeListDialog(Context context, String karaokeSongName, String karaokeArtistName) { 
   	
	    try
	    {
			FragmentManager fm = getSupportFragmentManager();
			
			if (m_ERROR) Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName()+" showKaraokeListDialog","karaokeSongName = "+karaokeSongName);
			m_karaokeListDialog = new KaraokeListDialogFragment();
			m_karaokeListDialog.newInstance(context,karaokeSongName,karaokeArtistName);
			m_karaokeListDialog.show(fm, "dialogfragment_karaokelist");
	    }
	    catch (Exception e) {	    	
	    	if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in "+m_currentContext.getClass().getSimpleName()+" showKaraokeListDialog",e.getMessage(), e);
	    }
	}

	/**
	 * Pinch handler: the text size follows the ratio of finger spans, stays between 12 and 32, and
	 * is saved after each step.
	 */
	public class simpleOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		
		@Override
	    public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Returning true lets the detector go on to deliver onScale events for this gesture.
			return true;
		}

		@Override
	    public boolean onScale(ScaleGestureDetector detector) {
			
			// getTextSize reports pixels, so the size is converted to dp before it is scaled and
			// handed back to setTextSize.
			float currentTextSize = m_utilities.convertPixelsToDp(m_tvLyrics.getTextSize());
	 		// Spans of 300 then 330 give a factor of 1.1, so size 20 becomes 22; size 31 times 1.1
	 		// would be 34.1 and is held at 32.
	 		float scaleFactor = detector.getCurrentSpan() / detector.getPreviousSpan();
			float newTextSize = currentTextSize * scaleFactor;
			
			if (newTextSize > 32) {
				newTextSize = 32;
			}
			else if (newTextSize < 12){
				newTextSize = 12;
			}
			
			m_tvLyrics.setTextSize(newTextSize);
			
		    // Written on every scale step with apply, which saves in the background, followed by a
		    // backup request, so the size holds for the next launch.
		    SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
		    editor.putFloat("lyricsTextSize", newTextSize);
		    editor.apply();
	
		    Utilities.requestBackup(RemixActivity.m_currentContext);
			
			return true;
		}

		@Override
	    public void onScaleEnd(ScaleGestureDetector detector) {
		}
	}
	                 
	/**
	 * Starts recording: any start still waiting on the old handler is removed and a new handler
	 * posts a fresh one, so repeated taps leave one pending start.
	 */
	View.OnClickListener KaraokeOffClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
		       
	     	// Code here executes on main thread after user presses button
            try
            {
	 			if (m_INFO) Log.i("com.velbelor.mprtrial:"+RemixActivity.m_currentContext.getClass().getSimpleName()+" KaraokeOffClickListener","KaraokeOffClickListener");
	 			
	            if (m_handler != null)
	            {
	                m_handler.removeCallbacks(m_recordRunnable);
	                m_handler = null;
	            }
	
	            m_handler = new Handler();
	
	            m_recordRunnable = new Runnable()
	            {
	                public void run()
	                {
	                	// startRecording replaces m_audioRecordTask only when it gets as far as
	                	// creating the start task, so a changed reference decides whether the
	                	// buttons switch to the recording state.
	                	AudioRecordAsyncTask previousTask = m_audioRecordTask;
	                	startRecording();
	                	
	                	if (m_audioRecordTask != previousTask) {
							m_llKaraokeOff.setVisibility(View.INVISIBLE);
							m_rlKaraokeOn.setVisibility(View.VISIBLE);
	                	}
	                }
	            };
	
	            m_handler.post(m_recordRunnable);
            }
            catch(Exception e)
            {
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in "+RemixActivity.m_currentContext.getClass().getSimpleName()+" KaraokeOffClickListener",e.getMessage(), e);
            }
	 	}
	};                 
	                 
	/**
	 * Pressed highlight: the application's default background on down, the fixed color on up or
	 * cancel. Returning false lets the click listener still fire.
	 */
	View.OnTouchListener KaraokeOffTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			try
			{
				int action = event.getAction();
				if (m_INFO) Log.i("com.velbelor.mprtrial:"+RemixActivity.m_currentContext.getClass().getSimpleName()+" KaraokeOffTouchListener","action = "+action);
				if (action == MotionEvent.ACTION_DOWN) {
					v.setBackgroundColor(((MusicPlayerRemix)getApplication()).getDefaultBackgroundColor());
				}
				else if (action == MotionEvent.ACTION_UP)
				{
					v.setBackgroundColor(0x99000000);
				}
				else if (action == MotionEvent.ACTION_CANCEL)
				{
					v.setBackgroundColor(0x99000000);
				}
			}
			catch(Exception e)
			{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in "+RemixActivity.m_currentContext.getClass().getSimpleName()+" KaraokeOffTouchListener",e.getMessage(), e);
			}
			
			return false;
		}
	};                 
	                 
	/**
	 * Stops recording and switches back to the idle buttons at once, without waiting for the stop
	 * task to finish.
	 */
	View.OnClickListener KaraokeOnClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
		       
	     	// Code here executes on main thread after user presses button
            try
            {
	 			if (m_INFO) Log.i("com.velbelor.mprtrial:"+RemixActivity.m_currentContext.getClass().getSimpleName()+" KaraokeOnClickListener","KaraokeOnClickListener");
	 			
	            stopRecording();
	            
				m_rlKaraokeOn.setVisibility(View.INVISIBLE);
				m_llKaraokeOff.setVisibility(View.VISIBLE);
            }
            catch(Exception e)
            {
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in "+RemixActivity.m_currentContext.getClass().getSimpleName()+" KaraokeOnClickListener",e.getMessage(), e);
            }
	 	}
	};                 
	                 
	/**
	 * Same pressed highlighting as KaraokeOffTouchListener, for the stop button.
	 */
	View.OnTouchListener KaraokeOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			try
			{
				int action = event.getAction();
				if (m_INFO) Log.i("com.velbelor.mprtrial:"+RemixActivity.m_currentContext.getClass().getSimpleName()+" KaraokeOnTouchListener","action = "+action);
				if (action == MotionEvent.ACTION_DOWN) {
					v.setBackgroundColor(((MusicPlayerRemix)getApplication()).getDefaultBackgroundColor());
				}
				else if (action == MotionEvent.ACTION_UP)
				{
					v.setBackgroundColor(0x99000000);
				}
				else if (action == MotionEvent.ACTION_CANCEL)
				{
					v.setBackgroundColor(0x99000000);
				}
			}
			catch(Exception e)
			{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in "+RemixActivity.m_currentContext.getClass().getSimpleName()+" KaraokeOnTouchListener",e.getMessage(), e);
			}
			
			return false;
		}
	};                 
	                 
	/**
	 * Refresh rereads the tags with m_bRefreshingLyrics true, so GetLyricsAsyncTask asks before
	 * replacing found lyrics or before downloading.
	 */
	View.OnClickListener RefreshLyricsClickListener = new View.OnClickListener() {
		
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void onClick(View v) {
		       
	     	// Code here executes on main thread after user presses button
            try
            {
	 			if (m_INFO) Log.i("com.velbelor.mprtrial:"+RemixActivity.m_currentContext.getClass().getSimpleName()+" RefreshLyricsClickListener","RefreshLyricsClickListener");
	 			
	 			try
	 			{
		 			m_bRefreshingLyrics = true;

			  		m_getLyricsTask = new GetLyricsAsyncTask(m_currentContext, songId);
		  			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			  			m_getLyricsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, songId);
		  			}
		  			else {
			  			m_getLyricsTask.execute(songId);
		  			}
		    	} catch (RejectedExecutionException e) {
					if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in LyricsRBFActivity.RefreshLyricsClickListener during retrieveLyricsFromTag (RejectedExecutionException)",e.getMessage(), e);
		    	} catch (Exception e) {
					if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in LyricsRBFActivity.RefreshLyricsClickListener during retrieveLyricsFromTag",e.getMessage(), e);
				}
            }
            catch(Exception e)
            {
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in "+RemixActivity.m_currentContext.getClass().getSimpleName()+" RefreshLyricsClickListener",e.getMessage(), e);
            }
	 	}
	};                 
	                 
	/**
	 * Same pressed highlighting as the karaoke buttons, for the refresh button.
	 */
	View.OnTouchListener RefreshLyricsTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			try
			{
				int action = event.getAction();
				if (m_INFO) Log.i("com.velbelor.mprtrial:"+RemixActivity.m_currentContext.getClass().getSimpleName()+" RefreshLyricsTouchListener","action = "+action);
				if (action == MotionEvent.ACTION_DOWN) {
					v.setBackgroundColor(((MusicPlayerRemix)getApplication()).getDefaultBackgroundColor());
				}
				else if (action == MotionEvent.ACTION_UP)
				{
					v.setBackgroundColor(0x99000000);
				}
				else if (action == MotionEvent.ACTION_CANCEL)
				{
					v.setBackgroundColor(0x99000000);
				}
			}
			catch(Exception e)
			{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in "+RemixActivity.m_currentContext.getClass().getSimpleName()+" RefreshLyricsTouchListener",e.getMessage(), e);
			}
			
			return false;
		}
	};                 
	                 
	/**
	 * Opens the karaoke list for the original names, whatever the search names have become.
	 */
	View.OnClickListener KaraokeListClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
		       
	     	// Code here executes on main thread after user presses button
            try
            {
	 			if (m_INFO) Log.i("com.velbelor.mprtrial:"+RemixActivity.m_currentContext.getClass().getSimpleName()+" KaraokeListClickListener","KaraokeListClickListener");
	 			
	 			showKaraokeListDialog(m_currentContext, originalSongName, originalArtistName);
            }
            catch(Exception e)
            {
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in "+RemixActivity.m_currentContext.getClass().getSimpleName()+" KaraokeListClickListener",e.getMessage(), e);
            }
	 	}
	};                 
	                 
	/**
	 * Same pressed highlighting as the other control-bar buttons, for the list button.
	 */
	View.OnTouchListener KaraokeListTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			try
			{
				int action = event.getAction();
				if (m_INFO) Log.i("com.velbelor.mprtrial:"+RemixActivity.m_currentContext.getClass().getSimpleName()+" KaraokeListTouchListener","action = "+action);
				if (action == MotionEvent.ACTION_DOWN) {
					v.setBackgroundColor(((MusicPlayerRemix)getApplication()).getDefaultBackgroundColor());
				}
				else if (action == MotionEvent.ACTION_UP)
				{
					v.setBackgroundColor(0x99000000);
				}
				else if (action == MotionEvent.ACTION_CANCEL)
				{
					v.setBackgroundColor(0x99000000);
				}
			}
			catch(Exception e)
			{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in "+RemixActivity.m_currentContext.getClass().getSimpleName()+" KaraokeListTouchListener",e.getMessage(), e);
			}
			
			return false;
		}
	};                 
	                 
	/**
	 * Needs the playback service and the karaokes directory. It makes
	 * <storage>karaokes/<song>__<artist>/, names the file <current time in
	 * ms>__<song>__<artist>.wav, makes sure this song is playing, and launches the start task.
	 * Each failure shows a toast instead.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void startRecording() {
		
        try
        {
        	if (m_ERROR) Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName()+" startRecording","m_karaokesDirExists = "+m_karaokesDirExists);
        	
			if (mService == null) {
				// No playback service available, so recording cannot start
				Toast.makeText(m_currentContext,R.string.error_karaoke_service_not_ready,Toast.LENGTH_SHORT).show();
		    	}
			else {
				URLParamEncoder urlParamEncoder = new URLParamEncoder();
				if (m_karaokesDirExists) {
					
					String songDirPath = m_appStoragePath + "karaokes" + File.separator + urlParamEncoder.encode(originalSongName) + "__" + urlParamEncoder.encode(originalArtistName) + File.separator;
					
					File songDir = new File(songDirPath);
					
					boolean songDirExists = true;
					try {
						// As for the karaokes directory, mkdir makes only this last folder.
						if((!songDir.exists()) || (!songDir.isDirectory())) {
							songDirExists = songDir.mkdir();
						}
					}
					catch (Exception e) {
						songDirExists = false;
						
						if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in LyricsRBFActivity.startRecording","Error while creating karaoke song directory ("+songDirPath+") - " + e.getMessage(), e);
					}
					
					if (songDirExists) {

						m_recordFilePath = songDirPath + 
						                   String.valueOf(System.currentTimeMillis()) + "__" + 
								           urlParamEncoder.encode(originalSongName) + "__" + 
								           urlParamEncoder.encode(originalArtistName) + ".wav";
						
						if (m_ERROR) Log.i("com.velbelor.mprtrial:"+LyricsRBFActivity.m_currentContext.getClass().getSimpleName()+" startRecording","m_recordFilePath = "+m_recordFilePath);

						// If the service already holds this song it only resumes; otherwise
						// playback pauses, the song is passed to optionSelector with option 21,
						// and next and play start it.
						if (songId == mService.getAudioId()) {
							if (!mService.isPlaying()) {
								mService.play();
							}
						}
						else {
							if (mService.isPlaying()) {
								mService.pause();
							}

							((RemixFragmentActivity)m_currentContext).optionSelector(
								21, 
							    songId, 
							    originalSongName, 
							    albumName, 
							    originalArtistName, 
							    albumId, 
							    artistId, 
							    null, 
							    -1, 
							    null, 
							    -1, 
							    -1);
							mService.next();
							mService.play();
						}

						m_audioRecordTask = new AudioRecordAsyncTask(m_currentContext, m_recordFilePath);
				  		try
				  		{
				  			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				  			{
					  			// Start and stop tasks share the serial executor, so a stop queued
					  			// after a start cannot run before it.
					  			m_audioRecordTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, m_recordFilePath);
				  			}
				  			else
				  			{
				  				m_audioRecordTask.execute(m_recordFilePath);
				  			}
				    	} catch (RejectedExecutionException e)
				    	{
							if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in "+LyricsRBFActivity.m_currentContext.getClass().getSimpleName()+" startRecording (RejectedExecutionException)",e.getMessage(), e);
							Toast.makeText(m_currentContext,R.string.error_unable_start_recording,Toast.LENGTH_SHORT).show();
				    	}
					}
					else {
						Toast.makeText(m_currentContext,R.string.error_unable_create_directory,Toast.LENGTH_SHORT).show();
					}
				}
				else {
					Toast.makeText(m_currentContext,R.string.error_unable_create_karaokes_directory,Toast.LENGTH_SHORT).show();
				}
			}
    	}
    	catch(Exception e)
    	{
    		if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in "+LyricsRBFActivity.m_currentContext.getClass().getSimpleName()+" startRecording",e.getMessage(), e);
        	Toast.makeText(m_currentContext,R.string.error_unable_start_recording,Toast.LENGTH_SHORT).show();
    	}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void stopRecording() {
		
        try
        {
			// A cancelled start task gets onCancelled instead of onPostExecute, so its screen
			// setting and start toast are skipped.
			if (m_audioRecordTask != null) {
				m_audioRecordTask.cancel(true);
				m_audioRecordTask = null;
			}

			// An empty path makes AudioRecordAsyncTask stop and release the application's recorder
			// instead of starting one; on the serial executor it runs after any start still
			// queued.
			m_audioRecordTask = new AudioRecordAsyncTask(m_currentContext, "");
  			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
  			{
	  			m_audioRecordTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "");
  			}
  			else
  			{
  				m_audioRecordTask.execute("");
  			}
			
			// Removes a start still waiting in the handler queue, so a quick stop does not leave a
			// start to run afterwards.
			if (m_handler != null)
			{
			    m_handler.removeCallbacks(m_recordRunnable);
			    m_handler = null;
			}
        }
        catch (RejectedExecutionException e)
        {
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in "+m_currentContext.getClass().getSimpleName()+" startRecording (RejectedExecutionException)",e.getMessage(), e);
			Toast.makeText(m_currentContext,R.string.error_unable_stop_recording,Toast.LENGTH_SHORT).show();
        }
        catch(Exception e)
        {
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in "+m_currentContext.getClass().getSimpleName()+" startRecording",e.getMessage(), e);
			Toast.makeText(m_currentContext,R.string.error_unable_stop_recording,Toast.LENGTH_SHORT).show();
        }
	}

	/**
	 * Reads the song's tag lyrics on a worker thread; back on the main thread it shows them, asks
	 * the user, or starts a download.
	 */
	private class GetLyricsAsyncTask extends AsyncTask<Long, Integer, String> {
		private  long songId;
		
		public GetLyricsAsyncTask (Context context, Long songId) {
			this.songId = songId;
		}
		
		@Override
		protected void onPostExecute(String lyrics) {
			try {
				String retrievedLyrics = lyrics;
				// Empty or whitespace-only tag text counts as no lyrics.
				if (retrievedLyrics != null) {
					retrievedLyrics = retrievedLyrics.trim();
					if (retrievedLyrics.isEmpty()) {
						retrievedLyrics = null;
					}
				}

				if (retrievedLyrics != null) {
					// Automatic lookup: lyrics found in the tag are shown without a question.
					if (m_bRefreshingLyrics == false) {
						m_lyrics = retrievedLyrics;
						applyLyrics();
					}
					else {
				        // Refresh with tag lyrics: negative does nothing, neutral opens the search
				        // dialog, and positive starts a new download; both reset the three rewrite
				        // flags so a new search tries every step again.
				        android.app.AlertDialog.Builder alertDialogBuilder3 = new AlertDialog.Builder(RemixActivity.m_currentContext)
							.setTitle(LyricsRBFActivity.this.getResources().getString(R.string.replace_lyrics_confirmation_title))
							.setMessage(R.string.replace_lyrics_confirmation_message)
							.setNegativeButton(R.string.replace_lyrics_confirmation_negative_button, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							})
							.setNeutralButton(R.string.replace_lyrics_confirmation_neutral_button, new DialogInterface.OnClickListener() {
			            		@Override
			            		public void onClick(DialogInterface dialog, int whichButton) {

									m_periodReplacementAttempted=false;
									m_remixRemovalAttempted=false;
									m_capitalizeSongAttempted=false;
			    	
									FragmentManager fm = LyricsRBFActivity.this.getSupportFragmentManager();
			    	
			    					LyricssearchDialogFragment lyricsSearchDialog = new LyricssearchDialogFragment();
			    					lyricsSearchDialog.newInstance(RemixActivity.m_currentContext, LyricsRBFActivity.this.getResources().getString(R.string.search_for_lyrics));
			    					lyricsSearchDialog.show(fm, "dialogfragment_lyricssearch");
			            		}
							})
							.setPositiveButton(R.string.replace_lyrics_confirmation_positive_button, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									
									m_periodReplacementAttempted=false;
									m_remixRemovalAttempted=false;
									m_capitalizeSongAttempted=false;

									downloadLyrics(true, null, null);
								}
							})
							.setCancelable(true);	    	
				        alertDialogBuilder3.show();
					}
				}
				else {
					// Refresh with no tag lyrics: the same three choices, worded as a download
					// question.
					if (m_bRefreshingLyrics == true) {
				        android.app.AlertDialog.Builder alertDialogBuilder3 = new AlertDialog.Builder(RemixActivity.m_currentContext)
							.setTitle(LyricsRBFActivity.this.getResources().getString(R.string.download_lyrics_confirmation_title))
							.setMessage(R.string.download_lyrics_confirmation_message)
							.setNegativeButton(R.string.download_lyrics_confirmation_negative_button, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							})
							.setNeutralButton(R.string.download_lyrics_confirmation_neutral_button, new DialogInterface.OnClickListener() {
			            		@Override
			            		public void onClick(DialogInterface dialog, int whichButton) {

									m_periodReplacementAttempted=false;
									m_remixRemovalAttempted=false;
									m_capitalizeSongAttempted=false;
			    	
									FragmentManager fm = LyricsRBFActivity.this.getSupportFragmentManager();
			    	
			    					LyricssearchDialogFragment lyricsSearchDialog = new LyricssearchDialogFragment();
			    					lyricsSearchDialog.newInstance(RemixActivity.m_currentContext, LyricsRBFActivity.this.getResources().getString(R.string.search_for_lyrics));
			    					lyricsSearchDialog.show(fm, "dialogfragment_lyricssearch");
			            		}
							})
							.setPositiveButton(R.string.download_lyrics_confirmation_positive_button, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									
									m_periodReplacementAttempted=false;
									m_remixRemovalAttempted=false;
									m_capitalizeSongAttempted=false;

									downloadLyrics(true, null, null);
								}
							})
							.setCancelable(true);	    	
				        alertDialogBuilder3.show();
					}
					else {
						// Automatic lookup with nothing found downloads at once as a new search.
						m_periodReplacementAttempted=false;
						m_remixRemovalAttempted=false;
						m_capitalizeSongAttempted=false;

						downloadLyrics(true, null, null);
					}
				}
			} catch (Exception e) {
				if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in "+"GetLyricsAsyncTask onPostExecute",
                        "Error after retrieving lyrics from music tags - songId = "+this.songId);
			}
		}

		@Override
		protected String doInBackground(Long... params) {
			String lyrics = null;

			try
		  	{
				if (m_ERROR) Log.i("com.velbelor.mprtrial:"+RemixActivity.m_currentContext.getClass().getSimpleName()+" GetLyricsAsyncTask.doInBackground","this.songId = "+this.songId);
		  		// Any exception leaves lyrics null, which onPostExecute treats as not found.
		  		lyrics = SongTag.getLyrics(RemixActivity.m_currentContext, this.songId);
		  	} catch(Exception e)
		  	{
		  		if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in "+"GetLyricsAsyncTask doInBackground",
               "Error retrieving lyrics from music tags - songId = "+this.songId);
		  	}

			return lyrics;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onCancelled() {
		}
	}
	
	/**
	 * One task type serves both directions: a non-empty path starts a new recorder, and an empty
	 * path stops and releases the current one. The two flags carry the outcome from doInBackground
	 * to onPostExecute.
	 */
	private class AudioRecordAsyncTask extends AsyncTask<String, Integer, Boolean> {
		
		private Context context;
		private String recordFilePath;
		private Boolean stoppedRecording;
		private Boolean startRecordingFailed;
		
		public AudioRecordAsyncTask(Context context, String recordFilePath) {
			this.context = context;
			this.recordFilePath = recordFilePath;
			stoppedRecording = false;
			startRecordingFailed = false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
		
			try { 
				// A failed start shows a toast; a completed stop clears the screen setting, pauses
				// playback and opens the karaoke list; a completed start sets the screen setting.
				if (startRecordingFailed) { 
					Toast.makeText(RemixActivity.m_currentContext,R.string.error_unable_start_recording,Toast.LENGTH_SHORT).show();
				}
				else {
					if (stoppedRecording) {
						updateScreenOnSetting(false);
	
						if (mService != null) {
							if (mService.isPlaying()) {
								mService.pause();
							}
	                    }
	
			            showKaraokeListDialog(RemixActivity.m_currentContext, originalSongName, originalArtistName);
					}
					else {
						if (recordFilePath != "") {
							if (m_ERROR) Log.i("com.velbelor.mprtrial:"+RemixActivity.m_currentContext.getClass().getSimpleName()+" AudioRecordAsyncTask.onPostExecute","start task complete");
	 					
							updateScreenOnSetting(true);
						}
					}
				}
			} catch(Exception e) 
            {
				if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in AudioRecordAsyncTask onPostExecute","Unable to start karaoke recording - path = "+this.recordFilePath);
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try
		  	{
				if (m_ERROR) Log.i("com.velbelor.mprtrial:"+RemixActivity.m_currentContext.getClass().getSimpleName()+" AudioRecordAsyncTask.doInBackground","this.recordFilePath = "+recordFilePath);
		        // The recorder writes to the activity's m_recordFilePath, which startRecording set
		        // to this task's path just before launching it.
		        if (recordFilePath != "") {
				    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				    audioManager.setMode(AudioManager.MODE_NORMAL);
		        	
					((MusicPlayerRemix)getApplication()).setAudioRecorder(ExtAudioRecorder.getInstanse(false));
					((MusicPlayerRemix)getApplication()).getAudioRecorder().setOutputFile(m_recordFilePath);
					((MusicPlayerRemix)getApplication()).getAudioRecorder().prepare();
					((MusicPlayerRemix)getApplication()).getAudioRecorder().start();
		        	
		        	if (m_ERROR) Log.i("com.velbelor.mprtrial:"+RemixActivity.m_currentContext.getClass().getSimpleName()+" AudioRecordAsyncTask.doInBackground","after start");
	        	}
	            else {
		            // With no recorder held, nothing is stopped and stoppedRecording stays false,
		            // so onPostExecute neither pauses playback nor opens the list.
		            if (((MusicPlayerRemix)getApplication()).getAudioRecorder() != null) {
		            	((MusicPlayerRemix)getApplication()).getAudioRecorder().stop();
		            	((MusicPlayerRemix)getApplication()).getAudioRecorder().release();
			            ((MusicPlayerRemix)getApplication()).setAudioRecorder(null);
			            
			            stoppedRecording = true;
		            }
	            }
		  	} catch(Exception e)
		  	{
		        // Only a start marks startRecordingFailed; a failed stop is only logged.
		        if (recordFilePath != "") {
		        	startRecordingFailed = true;
		        }
		        
	            if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in AudioRecordAsyncTask doInBackground","Unable to start karaoke recording - path = "+this.recordFilePath);
		  	}
			
			// The result is always true; the outcome travels in the two flags instead.
			return true;
		}
	
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Overridden with an empty body; this screen has no list to refresh.
	 */
	@Override
	public void updateList() {
	}

	/**
	 * Overridden with an empty body; this screen reaches mService directly when recording starts.
	 */
	@Override
	public void mediaServiceReady() {
	}
	
}
