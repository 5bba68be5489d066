/*
 * Keeps process-wide state for the music player in one Application object that other components
 * reach through public fields, getters and setters. Two SharedPreferences stores are opened
 * lazily: the default one for user settings such as effect strengths and equalizer levels, and a
 * private "_special_prefs" store for the musicEffectsDisabled switch and the now-playing query
 * text. The equalizer, bass boost and virtualizer are built per audio session from those settings,
 * setEqualizerLevels then applies a preset or per-band values, and the destroy methods release
 * them. Both preference stores must exist before any effect is created. The rest holds shared
 * references such as album art, wallpaper, the now-playing cursor and the cast client, and derives
 * menu and background colors.
 */
package com.velbelor.mprtrial;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.app.MediaRouteButton;
import android.util.Log;
import android.view.View;

import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Android creates one instance of this class per process before any activity or service starts, so
 * state kept here is shared by every component that obtains it from its context.
 */
public class MusicPlayerRemix extends Application {
	
	@SuppressWarnings("unused")
	private final boolean m_INFO = true, m_WARNING = true, m_ERROR = true;
	
	/**
	 * Default shared preferences, filled once by createPrefs; the effect methods read
	 * enableEqualizer, bassBoostStrength, virtualizerStrength, eqPreset and the eqLevel keys from
	 * it.
	 */
	public SharedPreferences m_prefs;
	/**
	 * Separate private preferences file named after the package plus "_special_prefs", filled once
	 * by createSpecialPrefs; it holds the musicEffectsDisabled switch and the saved now-playing
	 * where clause and sort order.
	 */
	public SharedPreferences m_SpecialPrefs;
	/**
	 * The album art is held by reference only; unlike the wallpaper, no method here recycles it.
	 */
	private Bitmap m_currentAlbumArt = null;
	private Bitmap m_appWallpaper = null;
	private Cursor m_nowPlayingCursor = null;
	/**
	 * Kept in memory only and starting as Color.BLACK, unlike the now-playing query strings, which
	 * are written to m_SpecialPrefs.
	 */
	private int m_backgroundColor = Color.BLACK;
	/**
	 * Starts at -1 and changes only through setPlaylistMultiAddId; it sits alongside the name and
	 * the info-displayed flag below.
	 */
	private long m_playlistMultiAddId = -1;
	private String m_playlistMultiAddName = null;
	private boolean m_playlistMultiAddInfoDisplayed = false;
	private boolean m_albumArtDownloadInProgress = false;
	private ExtAudioRecorder m_recorder = null;
	private long m_currentPos = 0;
	private MainActivity m_mainActivity = null;
	private PendingIntent m_sleepTimerIntent = null;
	/**
	 * Last visibility passed to setCastButtonVisibility, starting as View.GONE, so
	 * restoreCastButtonVisibility can reapply it to a button later.
	 */
	private int m_castVisibility = View.GONE;
	private IMediaService mService = null;
	/**
	 * The three effect fields are public and can be null at any time, because creation failures,
	 * the effects switch and the destroy methods all leave them null, so callers must check them
	 * before use.
	 */
	public Equalizer m_mediaEqualizer = null;
	public BassBoost m_mediaBassBoost = null;
	public Virtualizer m_mediaVirtualizer = null;
	
	/**
	 * isCasting counts a session as active only when both of these are set and the client reports
	 * a connection.
	 */
	public RemoteMediaPlayer mRemoteMediaPlayer = null;
	public GoogleApiClient mApiClient = null;
	public boolean mCastWaitingToPlay = false;
	public boolean mWaitingForCastReconnect = false;

    //****************************************************************************************

	public void createPrefs( Context context ) {
        // Only the first call, while the field is still null, opens the store; later calls keep
        // the existing instance whatever context they pass.
        if( m_prefs == null ) {
            m_prefs = PreferenceManager.getDefaultSharedPreferences(context);
               } // end if
        } // createPrefs

	//****************************************************************************************
	
	public void createSpecialPrefs( Context context ) {
		if( m_SpecialPrefs == null ) {
			// MODE_PRIVATE limits the file to this app, and the name is built from getPackageName,
			// so it differs per package.
			m_SpecialPrefs = context.getSharedPreferences( this.getPackageName() + "_special_prefs", Context.MODE_PRIVATE );
		       } // end if
		} // createSpecialPrefs
	
	//****************************************************************************************
	
	public void createEqualizer( int priority, int sessionId ) {
		try {
			// Requires createSpecialPrefs and createPrefs to have run first; if either store is
			// still null, the NullPointerException ends in the generic catch below and the field
			// is set to null.
			boolean musicEffectsDisabled = m_SpecialPrefs.getBoolean( "musicEffectsDisabled", false );
			if( ! musicEffectsDisabled ) {
				Log.i( "com.velbelor.mprtrial:MusicPlayerRemix createEqualizer", "creating equalizer - sessionId = " + sessionId );
				// The effect attaches to the given audio session at the given priority, and each
				// call replaces the reference held in m_mediaEqualizer.
				m_mediaEqualizer = new Equalizer( priority, sessionId );
				if( m_mediaEqualizer == null ) {
					throw new Exception( "Unable to create Equalizer object" );
				       } // end if
				  // The equalizer's on/off state comes from its own boolean preference, not from a
				  // strength value as with bass boost and virtualizer; band levels are applied
				  // separately by setEqualizerLevels.
				  boolean enableEqualizer = m_prefs.getBoolean( "enableEqualizer", false );
				  int status = m_mediaEqualizer.setEnabled( enableEqualizer );
				  Log.i( "com.velbelor.mprtrial:MusicPlayerRemix createEqualizer", "equalizer enabled = " + enableEqualizer + " - status = " + status );
			   } else {
				        Log.i( "com.velbelor.mprtrial:MusicPlayerRemix createEqualizer", "equalizer disabled" );
				        // When the switch is on, all three effects are released, not only the
				        // equalizer, so a call to any one create method is enough to tear down the
				        // whole set.
				        destroyEqualizer();
				        destroyBassBoost();
				        destroyVirtualizer();
			          } // end if
			} catch( java.lang.NoClassDefFoundError e ) {
				        m_mediaEqualizer = null;
				        Log.e( "ERROR in com.velbelor.mprtrial:" + this.getClass().getSimpleName() + " createEqualizer (NoClassDefFoundError)", e.getMessage(), e );
			} catch( java.lang.ExceptionInInitializerError e ) {
				        m_mediaEqualizer = null;
				        Log.e( "ERROR in com.velbelor.mprtrial:" + this.getClass().getSimpleName() + " createEqualizer (ExceptionInInitializerError)", e.getMessage(), e );
			} catch( Exception e ) {
				        m_mediaEqualizer = null;
				        Log.e( "ERROR in com.velbelor.mprtrial:" + this.getClass().getSimpleName() + " createEqualizer", e.getMessage(), e );
		              } // end catch
	      } // end createEqualizer() 
	
	//****************************************************************************************
	
	public void createBassBoost( int priority, int sessionId ) {
		try {
			boolean musicEffectsDisabled = m_SpecialPrefs.getBoolean( "musicEffectsDisabled", false );
			if( ! musicEffectsDisabled ) {
				Log.i( "com.velbelor.mprtrial:MusicPlayerRemix createBassBoost", "creating bass boost - sessionId = " + sessionId );
				// A missing preference gives 0, which leads to a created but disabled effect
				// further down.
				int bassBoostStrength = m_prefs.getInt( "bassBoostStrength", 0 );
				m_mediaBassBoost = new BassBoost( priority, sessionId );
				if( m_mediaBassBoost == null ) {
					throw new Exception( "Unable to create Bass Boost object" );
				       } // end if
				     // The stored int is narrowed to short as setStrength requires, and Android
				     // defines BassBoost strength on 0 to 1000. For example, 600 is set and then
				     // enabled, while 0 is set and the effect stays created but disabled.
				     m_mediaBassBoost.setStrength( (short)( bassBoostStrength ) ); 
				     if( bassBoostStrength > 0 ) {
				    	 int status = m_mediaBassBoost.setEnabled( true );
				    	 Log.i( "com.velbelor.mprtrial:MusicPlayerRemix createBassBoost", "bass boost enabled - status = " + status );
				       } else {
				    	         int status = m_mediaBassBoost.setEnabled( false );
				    	         Log.i( "com.velbelor.mprtrial:MusicPlayerRemix createBassBoost", "bass boost disabled - status = " + status );
				              } // end if
			   } else {
                            Log.i( "com.velbelor.mprtrial:MusicPlayerRemix createBassBoost", "bass boost disabled" );
                            // Same teardown as in createEqualizer: the switch releases all three
                            // effects together.
                            destroyEqualizer();
                            destroyBassBoost();
                            destroyVirtualizer();
			          } // end if
			} catch( java.lang.NoClassDefFoundError e ) {
				        m_mediaBassBoost = null;
				        Log.e( "ERROR in com.velbelor.mprtrial:" + this.getClass().getSimpleName() + " createBassBoost (NoClassDefFoundError)", e.getMessage(), e );
			} catch( java.lang.ExceptionInInitializerError e ) {
				        m_mediaBassBoost = null;
				        Log.e( "ERROR in com.velbelor.mprtrial:" + this.getClass().getSimpleName() + " createBassBoost (ExceptionInInitializerError)", e.getMessage(), e );
			} catch( Exception e ) {
				        m_mediaBassBoost = null;
				        Log.e( "ERROR in com.velbelor.mprtrial:" + this.getClass().getSimpleName() + " createBassBoost", e.getMessage(), e );
		              } // end catch
	      } // end createBassBoost() 
	
	//****************************************************************************************
	
	public void createVirtualizer( int priority, int sessionId ) {
		try {
			boolean musicEffectsDisabled = m_SpecialPrefs.getBoolean( "musicEffectsDisabled", false );
			if( ! musicEffectsDisabled ) {
				Log.i( "com.velbelor.mprtrial:MusicPlayerRemix createVirtualizer", "creating virtualizer - sessionId = " + sessionId );
				// Same rule as bass boost: the effect is enabled only when the saved strength is
				// above zero, so 0 leaves it created but off and 250 turns it on.
				int virtualizerStrength = m_prefs.getInt( "virtualizerStrength", 0 );
				m_mediaVirtualizer = new Virtualizer( priority, sessionId );
				if( m_mediaVirtualizer == null ) {
					throw new Exception( "Unable to create Virtualizer object" );
				       } // end if
				    // The preference is narrowed to short before setStrength, and Android defines
				    // Virtualizer strength on 0 to 1000.
				    m_mediaVirtualizer.setStrength( (short)( virtualizerStrength ) ); 
				    if( virtualizerStrength > 0 ) {
				        int status = m_mediaVirtualizer.setEnabled( true );
				        Log.i( "com.velbelor.mprtrial:MusicPlayerRemix createVirtualizer", "virtualizer enabled - status = " + status );
				       } else {
           	                       int status = m_mediaVirtualizer.setEnabled( false );
           	                       Log.i( "com.velbelor.mprtrial:MusicPlayerRemix createVirtualizer", "virtualizer disabled - status = " + status );
				              } // end if
			   } else {
				   Log.i( "com.velbelor.mprtrial:MusicPlayerRemix createVirtualizer", "virtualizer disabled" );
				   destroyEqualizer();
				   destroyBassBoost();
				   destroyVirtualizer();
			          } // end if
			} catch( java.lang.NoClassDefFoundError e ) {
				        m_mediaVirtualizer = null;
				        Log.e( "ERROR in com.velbelor.mprtrial:" + this.getClass().getSimpleName() + " createVirtualizer (NoClassDefFoundError)", e.getMessage(), e );
			} catch( java.lang.ExceptionInInitializerError e ) {
				        m_mediaVirtualizer = null;
				        Log.e( "ERROR in com.velbelor.mprtrial:" + this.getClass().getSimpleName() + " createVirtualizer (ExceptionInInitializerError)", e.getMessage(), e );
			} catch( Exception e ) {
				        m_mediaVirtualizer = null;
				        Log.e( "ERROR in com.velbelor.mprtrial:" + this.getClass().getSimpleName() + " createVirtualizer", e.getMessage(), e );
		              } // end catch
	      } // end createVirtualizer() 
	
	//****************************************************************************************
	
	public void setEqualizerLevels() {
		try {
			      // A null equalizer only produces a warning in the log, and nothing else happens.
			      if( m_mediaEqualizer != null ) {
				      // Levels go only to an enabled equalizer, so this method has an effect only
				      // after createEqualizer has enabled it through the enableEqualizer
				      // preference.
				      if( m_mediaEqualizer.getEnabled() ) {
				          short numBands = m_mediaEqualizer.getNumberOfBands();
				          // eqPreset defaults to -1; any value of 0 or more selects a built-in
				          // preset and skips the per-band values entirely.
				          int eqPreset = m_prefs.getInt( "eqPreset", -1 );
				          if( eqPreset >= 0 ) {
				        	  Log.i( "com.velbelor.mprtrial:" + this.getClass().getSimpleName() + " setEqualizerLevels", "eqPreset = " + eqPreset );
				        	  m_mediaEqualizer.usePreset( (short)( eqPreset ) );
				          } else {
				        	      // Each band reads its own key, "eqLevel" plus the band index:
				        	      // with five bands the keys are eqLevel0 through eqLevel4, and a
				        	      // missing key gives level 0. Equalizer band levels are in
				        	      // millibels.
				        	      for( short i = 0; i < numBands; i++ ) {
				        		       int level = m_prefs.getInt( "eqLevel" + i, 0 );
				        		       Log.i( "com.velbelor.mprtrial:" + this.getClass().getSimpleName() + " setEqualizerLevels", "level[" + i + "] = " + level );
				        		       m_mediaEqualizer.setBandLevel( i, (short)( level ) );
				        	           } // end for
				                } // end if
				      } else {
				    	      Log.i( "com.velbelor.mprtrial:" + this.getClass().getSimpleName() + " setEqualizerLevels", "equalizer is disabled" );
				             } // end if
				    } else {
				    	    Log.w( "com.velbelor.mprtrial:" + this.getClass().getSimpleName() + " setEqualizerLevels", "m_mediaEqualizer is NULL" );
				           } // end if
			} catch( Exception e ) {
			    	     // Any failure while applying levels releases the equalizer and clears
			    	     // the reference, so later calls see a null equalizer and only log a warning.
			    	     destroyEqualizer();
			            Log.e( "ERROR in com.velbelor.mprtrial:" + this.getClass().getSimpleName() + " setEqualizerLevels", e.getMessage(), e );
		                      } // end catch
	    } // end setEqualizerLevels()
	
	//****************************************************************************************
	
	public void destroyEqualizer() {
		try {
			   // With a null field nothing happens, so this method can be called repeatedly and
			   // independently of the other two destroy methods.
			   if( m_mediaEqualizer != null ) {
				   Log.i( "com.velbelor.mprtrial:MusicPlayerRemix destroyEqualizer", "releasing equalizer" );
				   // release frees the native effect, and the field is cleared right after so no
				   // caller goes on using a released object.
				   m_mediaEqualizer.release();
				   m_mediaEqualizer = null;
			      } // end if
			} catch( java.lang.ExceptionInInitializerError e ) {
				        // The caught failure paths also clear the field, so after any normal
				        // return the reference is null.
				        m_mediaEqualizer = null;
				        Log.e( "ERROR in com.velbelor.mprtrial:" + this.getClass().getSimpleName() + " destroyEqualizer (ExceptionInInitializerError)", e.getMessage(), e );
			} catch( Exception e ) {
			    	     m_mediaEqualizer = null;
			            Log.e( "ERROR in com.velbelor.mprtrial:" + this.getClass().getSimpleName() + " destroyEqualizer", e.getMessage(), e );
		                      } // end catch
	    } // end destroyEqualizer()
	
	//****************************************************************************************
	
	public void destroyBassBoost() {
		try {
			   if( m_mediaBassBoost != null ) {
				   Log.i( "com.velbelor.mprtrial:MusicPlayerRemix destroyBassBoost", "releasing bass boost" );
				   // Same release-then-clear order as the equalizer; the failure handlers below
				   // clear the field too.
				   m_mediaBassBoost.release();
				   m_mediaBassBoost = null;
			      } // end if
			} catch( java.lang.ExceptionInInitializerError e ) {
				        m_mediaBassBoost = null;
				        Log.e( "ERROR in com.velbelor.mprtrial:" + this.getClass().getSimpleName() + " destroyBassBoost (ExceptionInInitializerError)", e.getMessage(), e );
			} catch( Exception e ) {
			    	     m_mediaBassBoost = null;
			            Log.e( "ERROR in com.velbelor.mprtrial:" + this.getClass().getSimpleName() + " destroyBassBoost", e.getMessage(), e );
		                      } // end catch
	    } // end destroyBassBoost()
	
	//****************************************************************************************
	
	public void destroyVirtualizer() {
		try {
			   if( m_mediaVirtualizer != null ) {
				   Log.i( "com.velbelor.mprtrial:MusicPlayerRemix destroyVirtualizer", "releasing virtualizer" );
				   // Same release-then-clear order as the other two effects.
				   m_mediaVirtualizer.release();
				   m_mediaVirtualizer = null;
			      } // end if
			} catch( java.lang.ExceptionInInitializerError e ) {
				        m_mediaVirtualizer = null;
				        Log.e( "ERROR in com.velbelor.mprtrial:" + this.getClass().getSimpleName() + " destroyVirtualizer (ExceptionInInitializerError)", e.getMessage(), e );
			} catch( Exception e ) {
			    	     m_mediaVirtualizer = null;
			            Log.e( "ERROR in com.velbelor.mprtrial:" + this.getClass().getSimpleName() + " destroyVirtualizer", e.getMessage(), e );
		                      } // end catch
	    } // end destroyVirtualizer()
	
	//****************************************************************************************
	
	@Override
	public void onLowMemory() {
		Log.w( "com.velbelor.mprtrial:WARNING in MusicPlayerRemix", "LOW MEMORY" );
		// Both calls only ask the runtime for a collection, and it may ignore them.
		System.gc();
		Runtime.getRuntime().gc();
        } // end onLowMemory

	//****************************************************************************************
	
	public boolean getPlaylistMultiAddInfoDisplayed() {
		return m_playlistMultiAddInfoDisplayed;
		} // end getPlaylistMultiAddInfoDisplayed()

	//****************************************************************************************

	public void setPlaylistMultiAddInfoDisplayed( boolean infoDisplayed ) {
		m_playlistMultiAddInfoDisplayed = infoDisplayed;
		} // end setPlaylistMultiAddInfoDisplayed()
	
	//****************************************************************************************

	public long getPlaylistMultiAddId() {
		return m_playlistMultiAddId;
		} // end getPlaylistMultiAddId()

	//****************************************************************************************

	public void setPlaylistMultiAddId( long id ) {
		m_playlistMultiAddId = id;
		} // end setPlaylistMultiAddId()

	//****************************************************************************************

	public String getPlaylistMultiAddName() {
		return m_playlistMultiAddName;
		} // end getPlaylistMultiAddName()

	//****************************************************************************************

	public void setPlaylistMultiAddName( String name ) {
		m_playlistMultiAddName = name;
		} // end setPlaylistMultiAddName()

	//****************************************************************************************

	public Bitmap getCurrentAlbumArt() {
		return m_currentAlbumArt;
		} // end getCurrentAlbumArt()

	//****************************************************************************************

	public void setCurrentAlbumArt( Bitmap bm ) {
		m_currentAlbumArt = bm;
		} // end setCurrentAlbumArt()

	//****************************************************************************************

	public Bitmap getAppWallpaper() {
		return m_appWallpaper;
		} // end getAppWallpaper()

	//****************************************************************************************

	public void setAppWallpaper( Bitmap bm ) {
		m_appWallpaper = bm;
		} // end setAppWallpaper()

	//****************************************************************************************

	public void clearAppWallpaper() {
		try {
			if( m_appWallpaper != null ) {
				// Recycling frees the bitmap's pixel memory, and the isRecycled check avoids
				// recycling it twice. Any other holder of the same Bitmap, such as a caller of
				// getAppWallpaper, can no longer draw it afterwards.
				if( ! m_appWallpaper.isRecycled() ) {
					m_appWallpaper.recycle();
				       } // end if
				m_appWallpaper = null;
			} // end if
			} catch( Exception e ) {
				// The reference is dropped even when recycling throws.
				m_appWallpaper = null;
		        Log.e( "ERROR in com.velbelor.mprtrial:" + this.getClass().getSimpleName() + " clearAppWallpaper", e.getMessage(), e );
		     } // end catch
		} // end clearAppWallpaper()

	//****************************************************************************************
	
	public int getDefaultAppBackgroundColor() {
		// Chooses between two fixed ARGB values by platform level: Honeycomb or newer gets the
		// first value, older releases get the second.
		int appBackgroundColor = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? -16230490 : -16630925; 
		return appBackgroundColor;
		} // end getDefaultAppBackgroundColor()

	//****************************************************************************************
	
	public int getDefaultBackgroundColor() {
		// A single fixed value that, unlike getDefaultAppBackgroundColor, does not depend on the
		// platform level.
		int backgroundColor = -13388315;
		return backgroundColor; 
		} // end getDefaultBackgroundColor()
	
	//****************************************************************************************
	
	public void setNowPlayingCursor( Cursor c ) {
		try {
			// Only the reference is stored, and the same cursor object is handed to every caller
			// of getNowPlayingCursor.
			m_nowPlayingCursor = c;
			} catch( Exception e ) {
				Log.e( "com.velbelor.mprtrial:ERROR in MusicPlayerRemix.setNowPlayingCursor", e.getMessage(), e );
			} // end catch
	    	} // end setNowPlayingCursor()
	
	public Cursor getNowPlayingCursor() {
			return m_nowPlayingCursor;
	    } // end getNowPlayingCursor()

	//****************************************************************************************
	
	public void setBackgroundColor( int backgroundColor ) {
             m_backgroundColor = backgroundColor;
	    	} // end setBackgroundColor()
	
	public int getBackgroundColor() {
             return m_backgroundColor;
         } // end getBackgroundColor()

	//****************************************************************************************
	
	public void setNowPlayingDataWhereStr( String nowPlayingDataWhereStr ) {
		// Saved in m_SpecialPrefs so the value outlives the process, which requires
		// createSpecialPrefs to have run. apply updates the in-memory store at once and writes to
		// disk in the background.
		SharedPreferences.Editor edit = m_SpecialPrefs.edit();
		edit.putString( "nowPlayingDataWhereStr", nowPlayingDataWhereStr );
		edit.apply();
        } // end setNowPlayingDataWhereStr()
	
    public String getNowPlayingDataWhereStr() {
    	// Returns null when nothing has ever been saved.
    	return m_SpecialPrefs.getString( "nowPlayingDataWhereStr", null );
        } // end getNowPlayingDataWhereStr()
    
	//****************************************************************************************
	
    public void setNowPlayingDataSortOrder( String nowPlayingDataSortOrder ) {
		// Same storage and apply behaviour as the where clause above, under its own key.
		SharedPreferences.Editor edit = m_SpecialPrefs.edit();
		edit.putString( "nowPlayingDataSortOrder", nowPlayingDataSortOrder );
		edit.apply();
        } // end setNowPlayingDataSortOrder()
	
    public String getNowPlayingDataSortOrder() {
    	return m_SpecialPrefs.getString( "nowPlayingDataSortOrder", null );
        } // end getNowPlayingDataSortOrder()
    
	//****************************************************************************************
    
    public void setAlbumArtDownloadInProgress( boolean albumArtDownloadInProgress ) {
           m_albumArtDownloadInProgress = albumArtDownloadInProgress;
    	} // end setAlbumArtDownloadInProgress()
    
    public boolean getAlbumArtDownloadInProgress() {
           return m_albumArtDownloadInProgress;
        } // end getAlbumArtDownloadInProgress()
    
	//****************************************************************************************
    
    public void setAudioRecorder( ExtAudioRecorder recorder ) {
        m_recorder = recorder;
        } // end setAudioRecorder()

    public ExtAudioRecorder getAudioRecorder() {
        return m_recorder;
        } // end getAudioRecorder()

	//****************************************************************************************
    
    public void setCurrentPos( long currentPos ) {
    	m_currentPos = currentPos;
        } // end setCurrentPos()

    public long getCurrentPos() {
        return m_currentPos;
        } // end getCurrentPos()

	//****************************************************************************************
    
    public void setSleepTimerIntent( PendingIntent sleepTimerIntent ) {
        m_sleepTimerIntent = sleepTimerIntent;
        } // end setSleepTimerIntent()

    public PendingIntent getSleepTimerIntent() {
        return m_sleepTimerIntent;
        } // end getSleepTimerIntent()

	//****************************************************************************************
    
    public void setMainActivity( MainActivity activity ) {
        // The reference stays here until it is set again, since the Application object lives as
        // long as the process.
        m_mainActivity = activity;
        } // end setMainActivity()

    public MainActivity getMainActivity() {
        return m_mainActivity;
        } // end getMainActivity()

	//****************************************************************************************
    
    public void setCastButtonVisibility( MediaRouteButton mrbCast, int visibility ) {
        m_castVisibility = visibility;
        // Applies the visibility at once and keeps it for restoreCastButtonVisibility.
        mrbCast.setVisibility( m_castVisibility );
        } // end setCastButtonVisibility()

    public void restoreCastButtonVisibility( MediaRouteButton mrbCast ) {
        // Reapplies the last stored visibility, which is View.GONE if setCastButtonVisibility was
        // never called.
        mrbCast.setVisibility( m_castVisibility );
        } // end restoreCastButtonVisibility()

	//****************************************************************************************
    
    public boolean isCasting() {
        boolean isCastingFlag = false;
        try {
        	    // The null checks short-circuit, so isConnected is called only on a client that
        	    // exists.
        	    if( ( mRemoteMediaPlayer != null ) && ( mApiClient != null ) && mApiClient.isConnected() ) {
        	    	isCastingFlag = true;
        	       } // end if
            } catch( Exception e ) {
                // Any exception is logged and reported as not casting.
                Log.e( "com.velbelor.mprtrial:ERROR in MusicPlayerRemix.isCasting", e.getMessage(), e );
            } // end catch
        return isCastingFlag;
        } // end isCasting()

	//****************************************************************************************
    
    public void setMediaService( IMediaService svc ) {
        mService = svc;
        } // end setMediaService()

    public IMediaService getMediaService() {
        return mService;
        } // end getMediaService()

	//****************************************************************************************
    
    public int calculateMenuBackgroundColor( int refColor ) {
        // This default is returned only if the calculation below throws.
        int menuBackgroundColor = 0xFFCDCDCD;
        // Masking drops the alpha byte so only the RGB channels feed the calculation; the alpha of
        // the result comes from the subtraction below.
        int colorWithoutAlpha = refColor & 0x00FFFFFF;
        try {
            int redValue = Color.red( colorWithoutAlpha );
            int greenValue = Color.green( colorWithoutAlpha );
            int blueValue = Color.blue( colorWithoutAlpha );
             // calculate the color of the menu background
             int newRedValue = 255 - ( 255 - redValue ) / 6;
             // Like the red line above, each channel keeps one sixth of its distance from 255
             // using integer division, so the results lie in 213..255. For example, black
             // 0xFF000000 gives 255 - 255/6 = 213 per channel, which is 0x00D5D5D5 before the
             // subtraction and 0xEAD5D5D5 after; white stays at 255 per channel.
             int newGreenValue = 255 - ( 255 - greenValue ) / 6;
             int newBlueValue = 255 - ( 255 - blueValue ) / 6;
             // subtracting 0x16000000 leaves an alpha of 0xEA
             menuBackgroundColor = ( newRedValue * 65536 ) + 
            		               ( newGreenValue * 256 ) + 
            		               ( newBlueValue * 1 ) -
            		                369098752;
        } catch( Exception e ) {
            Log.e( "com.velbelor.mprtrial:ERROR in MusicPlayerRemix calculateMenuBackgroundColor", e.getMessage(), e );
        } // end catch
    	return menuBackgroundColor;
       } // end calculateMenuBackgroundColor()

	//****************************************************************************************
    
	} // end class MusicPlayerRemix
