/*
 * Keeps the now-playing list as an array of song ids plus a position. Each move to another song
 * follows the same order: finishTrack closes the old song's play, openCurrent or openFile reads
 * the new song's names from the media store, and load prepares the one MediaPlayer. play then
 * starts it locally or on the cast device. Every state change ends in notifyChange, which sends a
 * sticky broadcast and refreshes the media session, notification, mini player and widget. Shuffle
 * draws on m_history, the positions already played, and every change to the queue's order clears
 * it. The mini player lives in two overlay windows that the service adds and removes itself.
 */
package com.velbelor.mprtrial;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;

import de.umass.lastfm.scrobble.ScrobbleResult;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TreeSet;

/**
 * The playback service. It plays the now-playing list that NowplayingContentProvider holds, with
 * one MediaPlayer (or on the cast device while casting), tells the screens what changed through
 * broadcasts, keeps the playback notification, the lock screen session and the mini player
 * overlay, records song plays and Last.fm scrobbles, and answers the sleep timer's and the
 * wearable's commands. The screens reach it through IMediaService; the mini player's adapters
 * call it directly.
 */
public class MediaService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	/**
	 * These flags switch the info and error logging on or off for the whole class.
	 */
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;

	/**
	 * notifyChange sends the first three of these actions with the loaded song's id, names and
	 * playing state. ALBUMART_CHANGED goes out as a plain broadcast, and BOOKMARKS_CHANGED as a
	 * sticky broadcast from refreshBookmarks.
	 */
	public static final String PLAYSTATE_CHANGED = "com.android.music.playstatechanged";
	public static final String META_CHANGED = "com.android.music.metachanged";
	public static final String QUEUE_CHANGED = "com.android.music.queuechanged";
	public static final String ALBUMART_CHANGED = "com.velbelor.mprtrial.albumartchanged";
	public static final String BOOKMARKS_CHANGED = "com.velbelor.mprtrial.bookmarkschanged";
	/**
	 * SERVICECMD is the action the notification buttons send (see commandIntent) and the one
	 * onStartCommand checks. WEARCMD sends the command text to wearCommand.
	 */
	public static final String SERVICECMD = "com.velbelor.mprtrial.musicservicecommand";
	public static final String WEARCMD = "com.velbelor.mprtrial.musicservicecommand.wearcommand";

	/**
	 * Every notify and cancel uses this one id, so each update replaces the single playback
	 * notification.
	 */
	private static final int NOTIFICATION_ID = 1;
	static final String NOTIFICATION_CHANNEL = "playback";
	// the port the cast device fetches the current song from
	private static final int CAST_PORT = 8089;
	// the wearable's command words (RemixWearableListenerService), longest first where one starts another
	private static final String[] WEAR_COMMANDS = { "PLAY ARTIST", "QUEUE ARTIST", "PLAY ALBUM", "QUEUE ALBUM", "SHUFFLE", "FAVORITE", "SEARCH", "PLAY", "QUEUE", "QUE", "Q" };
	/**
	 * setSong and findSongs read these columns by index: 0 id, 1 file path, 2 title, 3 album, 4
	 * artist, 5 album id, 6 artist id. Reordering the array breaks both methods.
	 */
	private static final String[] SONG_COLUMNS = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM,
			MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST_ID };

	private MediaPlayer m_player;
	// a song is loaded and prepared in m_player
	private boolean m_prepared = false;
	// the loaded song has been sent to the cast device
	private boolean m_castLoaded = false;
	/**
	 * Serves the current path to the cast device. castMusic replaces it on every cast, and
	 * stopCastReceiverConnection and onDestroy stop it.
	 */
	private FileServer m_fileServer = null;

	// the song ids of the now-playing list in its order, and the index of the loaded song (-1: none)
	private long[] m_queue = new long[0];
	/**
	 * This is -1 or a valid index into m_queue. It can be -1 while a song is loaded, for example
	 * after openFile on a file that is not in the list.
	 */
	private int m_queuePos = -1;
	// 0 off, 1 on; 0 none, 1 current song, 2 all
	private int m_shuffleMode = 0;
	private int m_repeatMode = 0;
	// queue positions played since the queue or shuffle mode last changed, the last one last
	private List<Integer> m_history = new ArrayList<Integer>();
	/**
	 * Used only by nextPosition to pick a shuffle position.
	 */
	private Random m_random = new Random();

	// the loaded song (ids -1 and path null when none)
	private long m_audioId = -1;
	private long m_albumId = -1;
	private long m_artistId = -1;
	private String m_trackName = null;
	private String m_albumName = null;
	private String m_artistName = null;
	private String m_path = null;
	// the album whose art is in MusicPlayerRemix.getCurrentAlbumArt()
	private long m_artAlbumId = -2;

	// the loaded song's play: counted, start time (s) for Last.fm, time played so far (ms), playing since (elapsed ms, -1 when not)
	private boolean m_playCounted = false;
	private long m_playStartTime = 0;
	private long m_playedTime = 0;
	private long m_playingSince = -1;

	private AudioManager m_audioManager;
	private NotificationManager m_notificationManager;
	private MediaSession m_mediaSession = null;
	// the height of the notification's large icon, in pixels
	private int m_notificationHeight = 0;
	/**
	 * Kept so the binder's isComposerThreadAlive can tell screens whether fillComposers is still
	 * running.
	 */
	private Thread m_composerThread = null;

	// the mini player: the strip that opens it, the panel, its list (0 now playing, 1 faves, 2 playlists)
	private WindowManager m_windowManager;
	/**
	 * The strip and the panel are never shown together: showMiniPlayerStrip adds no strip while
	 * m_miniPlayerOpen is true.
	 */
	private OverlayView m_overlayStrip = null;
	private LinearLayout m_miniPlayer = null;
	private boolean m_miniPlayerOpen = false;
	private TextView m_tvMiniPlayerSong;
	private ImageButton m_ibMiniPlayerPlayPause;
	private TextView m_tvMiniPlayerList;
	private ListView m_lvMiniPlayer;
	/**
	 * Cycles 0, 1, 2 through taps on the list title, and openMiniPlayer resets it to 0.
	 */
	private int m_miniPlayerList = 0;
	private SimpleNPOverlayAdapter m_npOverlayAdapter = null;
	/**
	 * True only while the panel was opened by the screen-off receiver. That is what lets the
	 * unlock and the lock-screen settings close it.
	 */
	public boolean m_miniPlayerOnLockScreen = false;
	private boolean m_lockScreenMiniplayer = false;
	private boolean m_lockScreenOnlyWhilePlaying = true;

	//****************************************************************************************

	private final IMediaService.Stub m_binder = new IMediaService.Stub()
	{
		public void openFile(String path) { MediaService.this.openFile(path); }
		public void play() { MediaService.this.play(); }
		public void pause() { MediaService.this.pause(); }
		public void stop() { MediaService.this.stop(); }
		public void next() { MediaService.this.next(); }
		public void prev() { MediaService.this.prev(); }
		public boolean isPlaying() { return MediaService.this.isPlaying(); }
		public long duration() { return MediaService.this.duration(); }
		public long position(boolean refresh) { return MediaService.this.position(refresh); }
		public long seek(long pos) { return MediaService.this.seek(pos); }
		public long getAudioId() { return MediaService.this.getAudioId(); }
		// These getters read the fields directly, so the names are null and the ids -1 while
		// nothing is loaded (after stop).
		public long getAlbumId() { return m_albumId; }
		public long getArtistId() { return m_artistId; }
		public String getTrackName() { return m_trackName; }
		public String getAlbumName() { return m_albumName; }
		public String getArtistName() { return m_artistName; }
		public String getPath() { return m_path; }
		// Returns a copy, so a caller in the same process cannot change m_queue through the
		// returned array.
		public long[] getQueue() { return m_queue.clone(); }
		public int getQueuePosition() { return MediaService.this.getQueuePosition(); }
		public void setQueuePosition(int index) { MediaService.this.setQueuePosition(index); }
		public void moveQueueItem(int from, int to) { MediaService.this.moveQueueItem(from, to); }
		public int removeTrack(long id) { return MediaService.this.removeTrack(id); }
		// History is cleared so positions played under the previous mode do not shrink the new
		// shuffle's pool in nextPosition.
		public void setShuffleMode(int shufflemode) { m_shuffleMode = shufflemode; m_history.clear(); }
		public int getShuffleMode() { return m_shuffleMode; }
		public void setRepeatMode(int repeatmode) { m_repeatMode = repeatmode; }
		public int getRepeatMode() { return m_repeatMode; }
		public int getVolume() { return m_audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); }
		public void setVolume(int volume) { m_audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0); }
		public int getStreamMaxVolume() { return m_audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); }
		// m_player is never replaced during the service's life, so this session id stays valid for
		// the audio effects.
		public int getAudioSessionId() { return m_player.getAudioSessionId(); }
		public long getBookmark() { return MediaService.this.getBookmark(); }
		public void refreshBookmarks() { MediaService.this.refreshBookmarks(); }
		public void updateCursor() { MediaService.this.updateCursor(); }
		public void updateAlbumArt(boolean changed) { MediaService.this.updateAlbumArt(changed); }
		public void updateWidgets() { MediaService.this.updateWidgets(); }
		// The large icon is scaled to a square of this size. While it is 0, updateNotification
		// adds no large icon.
		public void setNotificationHeight(int height) { m_notificationHeight = height; updateNotification(); }
		public void miniplayerOnlyWhilePlayingToggle(boolean enable) { m_lockScreenOnlyWhilePlaying = enable; updateMiniPlayer(); }
		// Turning the option off closes only a panel opened on the lock screen; a panel opened
		// from the strip stays open.
		public void miniplayerLockScreenToggle(boolean enable) { m_lockScreenMiniplayer = enable; if (!enable && m_miniPlayerOnLockScreen) closeMiniPlayer(); }
		public void mediaSessionToggle(boolean enable) { MediaService.this.mediaSessionToggle(enable); }
		public boolean isComposerThreadAlive() { return m_composerThread != null && m_composerThread.isAlive(); }
		public void castMusic(String path, boolean autoplay, long position) { MediaService.this.castMusic(path, autoplay, position); }
		// Returns null while nothing is loaded.
		public String getFullPath() { return (m_path == null) ? null : new File(m_path).getAbsolutePath(); }
		public void notifyPlayStateChange() { notifyChange(PLAYSTATE_CHANGED); }
		public void trackEnded() { MediaService.this.trackEnded(); }
		public void stopCastReceiverConnection() { MediaService.this.stopCastReceiverConnection(); }
	};

	//****************************************************************************************

	@Override
	public void onCreate()
	{
		super.onCreate();
		try
		{
			if (m_INFO) Log.i("com.velbelor.mprtrial:MediaService onCreate", "onCreate");
			// This flag is true only between onCreate and onDestroy, which writes it back to
			// false.
			getSharedPreferences(getPackageName() + "_special_prefs", Context.MODE_PRIVATE).edit().putBoolean("mediaServiceRunning", true).apply();
			m_audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			m_notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			m_windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			// From API 26 a notification must name an existing channel. Low importance posts it
			// without sound.
			if (Build.VERSION.SDK_INT >= 26)
				m_notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));

			// one player for the service's life, so the audio effects keep its session
			m_player = new MediaPlayer();
			m_player.setOnCompletionListener(this);
			m_player.setOnErrorListener(this);
			MusicPlayerRemix app = (MusicPlayerRemix) getApplication();
			app.createPrefs(this);
			app.createSpecialPrefs(this);
			// The equalizer, bass boost and virtualizer are all created on this player's session
			// id, so they act on what it plays.
			app.createEqualizer(0, m_player.getAudioSessionId());
			app.setEqualizerLevels();
			app.createBassBoost(0, m_player.getAudioSessionId());
			app.createVirtualizer(0, m_player.getAudioSessionId());

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			m_lockScreenMiniplayer = prefs.getBoolean("lockScreenMiniplayerControls", false);
			m_lockScreenOnlyWhilePlaying = prefs.getBoolean("lockScreenMiniplayerOnlyWhilePlaying", true);
			prefs.registerOnSharedPreferenceChangeListener(m_prefsListener);
			// mediaSessionToggle also builds the first notification through updateNotification.
			mediaSessionToggle(prefs.getBoolean("lockScreenBasicControls2", true));
			// Screen off may open the lock-screen panel, and unlocking (USER_PRESENT) closes it;
			// see m_screenReceiver.
			IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
			screenFilter.addAction(Intent.ACTION_USER_PRESENT);
			registerReceiver(m_screenReceiver, screenFilter);
			showMiniPlayerStrip();

			// the now-playing list from the last run, its first song loaded
			m_queue = readQueue();
			// Only the first song of the saved list is loaded and it is not started. Whatever
			// position the last run reached is not restored.
			if (m_queue.length > 0)
			{
				m_queuePos = 0;
				openCurrent();
			}

			// fillComposers reads every song's composer and rewrites its provider, so it runs on
			// its own thread rather than delaying onCreate.
			m_composerThread = new Thread(new Runnable()
			{
				public void run()
				{
					fillComposers();
				}
			});
			m_composerThread.start();
		}
		catch (Exception e)
		{
			// An exception skips every step after the one that threw, and none of them is retried
			// later.
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MediaService onCreate", e.getMessage(), e);
		}
	}

	@Override
	public void onDestroy()
	{
		try
		{
			if (m_INFO) Log.i("com.velbelor.mprtrial:MediaService onDestroy", "onDestroy");
			getSharedPreferences(getPackageName() + "_special_prefs", Context.MODE_PRIVATE).edit().putBoolean("mediaServiceRunning", false).apply();
			// Runs while the player and song fields are still valid, so the bookmark and a due
			// scrobble are taken before anything is released.
			finishTrack();
			PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(m_prefsListener);
			unregisterReceiver(m_screenReceiver);
			closeMiniPlayer();
			if (m_overlayStrip != null) m_windowManager.removeView(m_overlayStrip);
			m_overlayStrip = null;
			mediaSessionToggle(false);
			m_notificationManager.cancel(NOTIFICATION_ID);
			if (m_fileServer != null) m_fileServer.stop();
			MusicPlayerRemix app = (MusicPlayerRemix) getApplication();
			app.destroyEqualizer();
			app.destroyBassBoost();
			app.destroyVirtualizer();
			// The player is released only after the effects attached to its session are destroyed.
			m_player.release();
			m_audioManager.abandonAudioFocus(m_audioFocusListener);
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MediaService onDestroy", e.getMessage(), e);
		}
		// This sits outside the try, so super.onDestroy runs even when a step above threw.
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Every bind gets the same binder, so all screens drive the same service state.
		return m_binder;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		// without "alwaysEnableMusicService" the service ends once no screen is bound and nothing plays
		if (!isPlaying() && !PreferenceManager.getDefaultSharedPreferences(this).getBoolean("alwaysEnableMusicService", true)) stopSelf();
		// Returning true asks the system to call onRebind when a screen binds again after all had
		// unbound.
		return true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		try
		{
			// When the system restarts a sticky service, the intent can be null, so both the
			// command and the logged action are null-guarded.
			String command = (intent == null) ? null : intent.getStringExtra("command");
			if (m_INFO) Log.i("com.velbelor.mprtrial:MediaService onStartCommand", "action = " + ((intent == null) ? null : intent.getAction()) + ", command = " + command);
			// A command is acted on only when the intent's action also matches; any other pairing
			// is ignored.
			if (command != null && SERVICECMD.equals(intent.getAction()))
			{
				if (command.equals("pause"))
				{
					pause();
					// The sleep timer sends "pause" with a message, which is shown as a long
					// toast. A plain pause carries no message.
					String sleepTimerMsg = intent.getStringExtra("sleepTimerMsg");
					if (sleepTimerMsg != null) Toast.makeText(this, sleepTimerMsg, Toast.LENGTH_LONG).show();
				}
				else if (command.equals("togglepause"))
				{
					// isPlaying checks the cast device while casting, so the toggle follows the
					// device that is actually playing.
					if (isPlaying()) pause(); else play();
				}
				else if (command.equals("next"))
					next();
				else if (command.equals("previous"))
					prev();
			}
			else if (command != null && WEARCMD.equals(intent.getAction()))
				wearCommand(command);
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MediaService onStartCommand", e.getMessage(), e);
		}
		return START_STICKY;
	}

	//****************************************************************************************
	// the queue

	// the song ids of the now-playing list, in its sort order
	private long[] readQueue()
	{
		long[] queue = new long[0];
		// Rows come back in sort order, so index i of the array is position i of the list. A null
		// cursor gives an empty list.
		Cursor cursor = getContentResolver().query(NowplayingContentProvider.CONTENT_URI, new String[] { NowplayingTable.COLUMN_NOWPLAYINGSONGID }, null, null,
				NowplayingTable.COLUMN_NOWPLAYINGSORTORDER + " ASC");
		if (cursor != null)
		{
			queue = new long[cursor.getCount()];
			for (int i = 0; cursor.moveToNext(); i++)
				queue[i] = cursor.getLong(0);
			cursor.close();
		}
		return queue;
	}

	/**
	 * Reads the now-playing list again; the loaded song keeps its place in it, or the position
	 * becomes -1 when the list no longer holds it. The loaded song's names are read again too.
	 */
	public void updateCursor()
	{
		try
		{
			m_queue = readQueue();
			// Keeps the position when the same song is still there; otherwise it searches for the
			// song. Example: queue [5,7,9] at position 1 (id 7); new list [7,9,5] has 9 at index
			// 1, so the search sets the position to 0.
			if (m_queuePos < 0 || m_queuePos >= m_queue.length || m_queue[m_queuePos] != m_audioId)
			{
				m_queuePos = -1;
				// With duplicate ids, the first entry wins.
				for (int i = 0; i < m_queue.length && m_queuePos < 0; i++)
					if (m_queue[i] == m_audioId) m_queuePos = i;
			}
			// History holds indices of the old order, which may now point at other songs.
			m_history.clear();
			if (m_INFO) Log.i("com.velbelor.mprtrial:MediaService updateCursor", "queue length = " + m_queue.length + ", position = " + m_queuePos);
			// If the song is no longer in the media store, setSong finds no row and the old names
			// stay.
			if (m_audioId >= 0) readSong(m_audioId);
			updateNowPlayingList();
			// QUEUE_CHANGED alone refreshes nothing else, so META_CHANGED follows to update the
			// notification, session, mini player and widget.
			notifyChange(QUEUE_CHANGED);
			notifyChange(META_CHANGED);
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MediaService updateCursor", e.getMessage(), e);
		}
	}

	public int getQueuePosition()
	{
		return m_queuePos;
	}

	public long getAudioId()
	{
		return m_audioId;
	}

	/**
	 * Plays the song at the index of the now-playing list.
	 */
	public void setQueuePosition(int index)
	{
		// An index out of range is ignored: the loaded song and its play continue untouched.
		if (index < 0 || index >= m_queue.length) return;
		// Runs before the position changes, so the bookmark and scrobble belong to the song being
		// left.
		finishTrack();
		// prev in shuffle mode pops this entry to go back.
		if (m_queuePos >= 0) m_history.add(m_queuePos);
		m_queuePos = index;
		// If the song fails to load, nothing starts; load has already told the screens about the
		// new song.
		if (openCurrent()) play();
	}

	// moves the song, and the loaded song's position with it; the screens move it in the provider
	private void moveQueueItem(int from, int to)
	{
		// Out-of-range or equal indices leave the queue unchanged and send no broadcast.
		if (from == to || from < 0 || to < 0 || from >= m_queue.length || to >= m_queue.length) return;
		long id = m_queue[from];
		// The items between the two indices shift one step toward from. Example: [a,b,c,d], from 1
		// to 3: copying shifts c,d left to [a,c,d,d], then index 3 gets b, giving [a,c,d,b].
		if (from < to)
			System.arraycopy(m_queue, from + 1, m_queue, from, to - from);
		else
			System.arraycopy(m_queue, to, m_queue, to + 1, from - to);
		m_queue[to] = id;
		// The loaded song's position follows it. In the example above, c was at 2, from < 2 <= to,
		// so the position becomes 1, where c now is.
		if (m_queuePos == from)
			m_queuePos = to;
		else if (from < m_queuePos && m_queuePos <= to)
			m_queuePos--;
		else if (to <= m_queuePos && m_queuePos < from)
			m_queuePos++;
		// Any move shifts indices, so the played positions no longer name the same songs.
		m_history.clear();
		notifyChange(QUEUE_CHANGED);
	}

	// removes every entry of the song and returns how many; the screens remove it from the provider
	private int removeTrack(long id)
	{
		// One pass copies the kept ids down by the number removed so far. Example: [4,8,4,6] at
		// position 2, removing 4: gives [8,6], and newPos is 1 because only the entry at index 0
		// was before the position.
		int removed = 0;
		boolean currentRemoved = false;
		long[] queue = new long[m_queue.length];
		int newPos = m_queuePos;
		for (int i = 0; i < m_queue.length; i++)
		{
			if (m_queue[i] == id)
			{
				removed++;
				if (i < m_queuePos) newPos--;
				// At the removed current entry newPos is not lowered, so it lands on the song that
				// followed it (6 in the example).
				if (i == m_queuePos) currentRemoved = true;
			}
			else
				queue[i - removed] = m_queue[i];
		}
		// An id that is not in the queue changes nothing and sends no broadcast.
		if (removed == 0) return 0;
		m_queue = Arrays.copyOf(queue, m_queue.length - removed);
		m_queuePos = newPos;
		m_history.clear();
		if (currentRemoved)
		{
			// the song that took the removed one's place is loaded, and plays if that one did
			boolean wasPlaying = isPlaying();
			// stop runs finishTrack and clears the loaded song, so wasPlaying has to be read
			// first.
			stop();
			if (m_queue.length > 0)
			{
				// Removing the last entry wraps to the first. Example: [8,6] at position 1,
				// removing 6, gives newPos 1 in a list of length 1, so the position becomes 0.
				if (m_queuePos >= m_queue.length) m_queuePos = 0;
				if (openCurrent() && wasPlaying) play();
			}
			else
				m_queuePos = -1;
		}
		// stop has already sent PLAYSTATE_CHANGED, and load has sent META_CHANGED, so only the
		// queue change is left to announce.
		notifyChange(QUEUE_CHANGED);
		return removed;
	}

	// the next position to play, -1 for none: the same song again only when repeating it at a song's end
	private int nextPosition(boolean force)
	{
		if (m_queue.length == 0) return -1;
		// Repeat-one holds the song only at its natural end; force (the next button) moves on.
		if (m_repeatMode == 1 && !force && m_queuePos >= 0) return m_queuePos;
		if (m_shuffleMode != 0)
		{
			// The shuffle pool is every position that is neither the current one nor already in
			// the history.
			List<Integer> unplayed = new ArrayList<Integer>();
			for (int i = 0; i < m_queue.length; i++)
				if (i != m_queuePos && !m_history.contains(i)) unplayed.add(i);
			// When all have played under repeat-all, the cycle restarts without the current song
			// unless it is the only one. Example: length 3 at position 2 with history [0,1] gives
			// the pool [0,1].
			if (unplayed.isEmpty() && m_repeatMode == 2)
			{
				m_history.clear();
				for (int i = 0; i < m_queue.length; i++)
					if (i != m_queuePos || m_queue.length == 1) unplayed.add(i);
			}
			// Without repeat-all, an exhausted pool returns -1 and playback stops.
			return unplayed.isEmpty() ? -1 : unplayed.get(m_random.nextInt(unplayed.size()));
		}
		// With the position at -1 this gives 0, the start of the list.
		if (m_queuePos + 1 < m_queue.length) return m_queuePos + 1;
		return (m_repeatMode == 2) ? 0 : -1;
	}

	public void next()
	{
		// force keeps repeat-one from holding the next button on the same song.
		int pos = nextPosition(true);
		if (m_INFO) Log.i("com.velbelor.mprtrial:MediaService next", "position = " + m_queuePos + ", next position = " + pos);
		// -1 (end of the list, nothing to repeat) leaves the current song loaded and in its state.
		if (pos >= 0) setQueuePosition(pos);
	}

	public void prev()
	{
		if (m_queue.length == 0) return;
		int pos;
		// In shuffle, prev goes back to the last position played and removes it from the history.
		// Otherwise it steps back one. At the start it wraps to the end under repeat-all, or else
		// reloads position 0.
		if (m_shuffleMode != 0 && !m_history.isEmpty())
			pos = m_history.remove(m_history.size() - 1);
		else if (m_queuePos > 0)
			pos = m_queuePos - 1;
		else
			pos = (m_repeatMode == 2) ? m_queue.length - 1 : 0;
		// Unlike setQueuePosition, prev adds nothing to the history, so stepping back does not
		// record the song being left.
		finishTrack();
		m_queuePos = pos;
		if (openCurrent()) play();
	}

	/**
	 * The loaded song has played to its end (here, or on the cast device): the next one plays as
	 * the shuffle and repeat modes say, or playback stops at the end of the list.
	 */
	public void trackEnded()
	{
		if (m_INFO) Log.i("com.velbelor.mprtrial:MediaService trackEnded", "position = " + m_queuePos);
		finishTrack();
		// Runs after finishTrack, which saves a bookmark, so a song that ended has no leftover
		// position; getBookmark then returns 0.
		getSharedPreferences(getPackageName() + "_special_prefs", Context.MODE_PRIVATE).edit().remove("bookmark" + m_audioId).apply();
		int pos = nextPosition(false);
		// At the end of the list the song stays loaded but idle. m_castLoaded is cleared so the
		// next play sends the song to the cast device again.
		if (pos < 0)
		{
			m_castLoaded = false;
			notifyChange(PLAYSTATE_CHANGED);
			return;
		}
		// Repeat-one gives back the same position, which is not recorded as played.
		if (pos != m_queuePos && m_queuePos >= 0) m_history.add(m_queuePos);
		m_queuePos = pos;
		if (openCurrent()) play();
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// The cast path reports its end through the binder's trackEnded instead.
		trackEnded();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MediaService onError", "what = " + what + ", extra = " + extra + ", path = " + m_path);
		// The player goes back to its idle state and needs a new load before it can play.
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		m_player.reset();
		m_prepared = false;
		notifyChange(PLAYSTATE_CHANGED);
		return true;
	}

	//****************************************************************************************
	// the loaded song

	// reads the song's file and names from the media store; false when it is not there
	private boolean readSong(long songId)
	{
		// The id is passed as a bound argument.
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SONG_COLUMNS, MediaStore.Audio.Media._ID + " = ?", new String[] { String.valueOf(songId) }, null);
		return setSong(cursor);
	}

	private boolean setSong(Cursor cursor)
	{
		// The cursor is closed here. When no row is found, the song fields keep their previous
		// values and false is returned.
		if (cursor == null) return false;
		boolean found = cursor.moveToFirst();
		if (found)
		{
			m_audioId = cursor.getLong(0);
			m_path = cursor.getString(1);
			m_trackName = cursor.getString(2);
			m_albumName = cursor.getString(3);
			m_artistName = cursor.getString(4);
			m_albumId = cursor.getLong(5);
			m_artistId = cursor.getLong(6);
		}
		cursor.close();
		return found;
	}

	// loads the song at the queue position into the player, without starting it
	private boolean openCurrent()
	{
		// An out-of-range position loads nothing and leaves the player as it was.
		if (m_queuePos < 0 || m_queuePos >= m_queue.length) return false;
		if (!readSong(m_queue[m_queuePos]))
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MediaService openCurrent", "song " + m_queue[m_queuePos] + " is not in the media store");
			return false;
		}
		return load();
	}

	/**
	 * Loads a file that need not be in the now-playing list (the screens pass a path or a URI);
	 * its names come from the media store when it is there.
	 */
	public void openFile(String path)
	{
		// The old song's play is closed before its fields are overwritten below.
		finishTrack();
		// The media store is matched on its file path column. When there is no match, the file
		// plays with ids -1 and placeholder names.
		if (!setSong(getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SONG_COLUMNS, MediaStore.Audio.Media.DATA + " = ?", new String[] { path }, null)))
		{
			m_audioId = -1;
			m_albumId = -1;
			m_artistId = -1;
			m_path = path;
			// For example, "/music/a/song.mp3" gives "song.mp3" as the track name.
			m_trackName = Uri.parse(path).getLastPathSegment();
			m_albumName = "<unknown>";
			m_artistName = "<unknown>";
		}
		// The position becomes the first list entry with this song's id, or -1, so next and prev
		// continue from there.
		m_queuePos = -1;
		for (int i = 0; i < m_queue.length && m_queuePos < 0; i++)
			if (m_queue[i] == m_audioId) m_queuePos = i;
		// openFile only loads; a screen has to call play.
		load();
	}

	// prepares m_path in the player and tells the screens about the new song
	private boolean load()
	{
		// All per-song play state is reset before loading, so a failed load leaves nothing of the
		// old song counting.
		m_prepared = false;
		m_castLoaded = false;
		m_playCounted = false;
		m_playedTime = 0;
		m_playingSince = -1;
		try
		{
			m_player.reset();
			// Content URIs need the context form of setDataSource; other strings are used as file
			// paths.
			if (m_path.startsWith("content://"))
				m_player.setDataSource(this, Uri.parse(m_path));
			else
				m_player.setDataSource(m_path);
			// prepare is synchronous: it blocks the calling thread until the file is ready or
			// throws.
			m_player.prepare();
			m_prepared = true;
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MediaService load", "path = " + m_path + ": " + e.getMessage(), e);
		}
		// The screens are told even when preparing failed, so they show the new song's names.
		notifyChange(META_CHANGED);
		// With false, the art is read again only when the album differs from the one shown.
		updateAlbumArt(false);
		refreshBookmarks();
		return m_prepared;
	}

	public void play()
	{
		try
		{
			// After stop (path null), play loads the song at the current position again, or the
			// first song when the position is -1.
			if (!m_prepared && m_path == null && m_queue.length > 0)
			{
				m_queuePos = Math.max(m_queuePos, 0);
				openCurrent();
			}
			if (!m_prepared) return;
			MusicPlayerRemix app = (MusicPlayerRemix) getApplication();
			if (app.isCasting())
			{
				// If the device already holds the song, it resumes there; otherwise the song is
				// cast from the local player's position.
				if (m_castLoaded)
					app.mRemoteMediaPlayer.play(app.mApiClient);
				else
					castMusic(m_path, true, m_player.getCurrentPosition());
			}
			else
			{
				m_audioManager.requestAudioFocus(m_audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
				m_player.start();
			}
			// Set only when not already timing, so a second play call does not reset the interval
			// that pause or finishTrack adds up.
			if (m_playingSince < 0) m_playingSince = SystemClock.elapsedRealtime();
			if (!m_playCounted)
			{
				// the first start of a loaded song counts as a play
				m_playCounted = true;
				// Seconds since the epoch: the start time sent with the now-playing update and
				// with the later scrobble.
				m_playStartTime = System.currentTimeMillis() / 1000;
				recordSongPlay();
				lastFM(false);
			}
			notifyChange(PLAYSTATE_CHANGED);
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MediaService play", e.getMessage(), e);
		}
	}

	public void pause()
	{
		try
		{
			MusicPlayerRemix app = (MusicPlayerRemix) getApplication();
			// While casting, only a song already sent to the device is paused there; otherwise the
			// local player is paused if it plays.
			if (app.isCasting() && m_castLoaded)
				app.mRemoteMediaPlayer.pause(app.mApiClient);
			else if (m_player.isPlaying())
				m_player.pause();
			// The bookmark is saved on every pause, from position(false), which is the device's
			// position while casting.
			saveBookmark();
			// Example: playing since 10000 ms of elapsed time and paused at 25000 adds 15000 ms to
			// the played time.
			if (m_playingSince >= 0) m_playedTime += SystemClock.elapsedRealtime() - m_playingSince;
			m_playingSince = -1;
			notifyChange(PLAYSTATE_CHANGED);
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MediaService pause", e.getMessage(), e);
		}
	}

	// ends the loaded song: nothing is loaded afterwards, the queue stays
	public void stop()
	{
		// Runs while the song fields are still set, so the bookmark and scrobble refer to this
		// song.
		finishTrack();
		m_player.reset();
		m_prepared = false;
		m_castLoaded = false;
		m_audioId = -1;
		m_albumId = -1;
		m_artistId = -1;
		m_path = null;
		m_trackName = null;
		m_albumName = null;
		m_artistName = null;
		notifyChange(PLAYSTATE_CHANGED);
	}

	/**
	 * Called before another song replaces the loaded one: keeps its position as its bookmark and
	 * scrobbles it when it played long enough (half its length, at most scrobbleMinPlayTime).
	 */
	private void finishTrack()
	{
		// Does nothing unless the loaded song was started, so calling it twice in a row scrobbles
		// only once.
		if (!m_playCounted) return;
		saveBookmark();
		if (m_playingSince >= 0) m_playedTime += SystemClock.elapsedRealtime() - m_playingSince;
		m_playingSince = -1;
		long duration = duration();
		// Songs of 30 s or less are never scrobbled. Example: a 240000 ms song needs min(120000,
		// scrobbleMinPlayTime*1000) ms; with a 60 s minimum that is 60000 ms, so 70000 ms of play
		// scrobbles.
		if (duration > 30000 && m_playedTime >= Math.min(duration / 2, LastFM.scrobbleMinPlayTime() * 1000)) lastFM(true);
		m_playCounted = false;
	}

	public boolean isPlaying()
	{
		MusicPlayerRemix app = (MusicPlayerRemix) getApplication();
		// A missing cast status counts as not playing.
		if (app.isCasting() && m_castLoaded)
		{
			MediaStatus status = app.mRemoteMediaPlayer.getMediaStatus();
			return status != null && status.getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING;
		}
		return m_player.isPlaying();
	}

	public long duration()
	{
		MusicPlayerRemix app = (MusicPlayerRemix) getApplication();
		// The device's duration is used only when it reports a positive value; otherwise the local
		// one is used, or -1 when nothing is prepared.
		if (app.isCasting() && m_castLoaded && app.mRemoteMediaPlayer.getStreamDuration() > 0) return app.mRemoteMediaPlayer.getStreamDuration();
		return m_prepared ? m_player.getDuration() : -1;
	}

	/**
	 * The playback position in ms: the cast device's while it plays the song, unless refresh asks
	 * for the one reached here.
	 */
	public long position(boolean refresh)
	{
		MusicPlayerRemix app = (MusicPlayerRemix) getApplication();
		if (!refresh && app.isCasting() && m_castLoaded) return app.mRemoteMediaPlayer.getApproximateStreamPosition();
		return m_prepared ? m_player.getCurrentPosition() : 0;
	}

	public long seek(long pos)
	{
		// Without a prepared song it returns -1 and seeks nothing. Positions are clamped to 0 and
		// the duration: for a 200000 ms song, 250000 becomes 200000, which is the value returned.
		if (!m_prepared) return -1;
		if (pos < 0) pos = 0;
		if (pos > duration()) pos = duration();
		MusicPlayerRemix app = (MusicPlayerRemix) getApplication();
		if (app.isCasting() && m_castLoaded)
			app.mRemoteMediaPlayer.seek(app.mApiClient, pos);
		else
			m_player.seekTo((int) pos);
		return pos;
	}

	// pauses when another player takes the audio
	private final AudioManager.OnAudioFocusChangeListener m_audioFocusListener = new AudioManager.OnAudioFocusChangeListener()
	{
		public void onAudioFocusChange(int focusChange)
		{
			// Both lasting and transient loss pause playback; other focus changes, including a
			// regain, change nothing, so playback stays paused.
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) pause();
		}
	};

	//****************************************************************************************
	// what the screens are told

	private void notifyChange(String what)
	{
		// Every broadcast carries the current song's id, names and playing state, so a receiver
		// needs no call back to the service.
		Intent intent = new Intent(what);
		intent.putExtra("id", m_audioId);
		intent.putExtra("track", m_trackName);
		intent.putExtra("artist", m_artistName);
		intent.putExtra("album", m_albumName);
		intent.putExtra("playing", isPlaying());
		sendStickyBroadcast(intent);	// sticky: a screen's receiver gets the last state as it registers
		// A queue change leaves the song and its state as they were, so the session, notification,
		// mini player and widget are not rebuilt.
		if (!what.equals(QUEUE_CHANGED))
		{
			updateMediaSession();
			updateNotification();
			updateMiniPlayer();
			updateWidgets();
		}
	}

	/**
	 * Puts the loaded song's album art into MusicPlayerRemix for the screens; changed reads it
	 * again even when the album is the one already shown.
	 */
	public void updateAlbumArt(boolean changed)
	{
		try
		{
			// Skipped when the album is the one already shown, unless changed forces a reload (for
			// example after new art was saved).
			if (!changed && m_albumId == m_artAlbumId) return;
			// The art is fetched as a square the width of the screen.
			int size = getResources().getDisplayMetrics().widthPixels;
			((MusicPlayerRemix) getApplication()).setCurrentAlbumArt((m_path == null) ? null : MusicUtils.getArtwork(this, true, m_audioId, m_albumId, size, size));
			m_artAlbumId = m_albumId;
			// A plain broadcast, unlike notifyChange's, so only receivers already registered hear
			// it.
			sendBroadcast(new Intent(ALBUMART_CHANGED));
			updateNotification();
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MediaService updateAlbumArt", e.getMessage(), e);
		}
	}

	/**
	 * Sends the loaded song's bookmarks (BookmarksContentProvider), in song order, to the screens.
	 */
	public void refreshBookmarks()
	{
		try
		{
			// Bookmarks are matched by song, album and artist name rather than by id.
			// String.valueOf turns a null name into the text "null".
			Cursor cursor = getContentResolver().query(BookmarksContentProvider.CONTENT_URI, new String[] { "_id", "BookmarkSongPos", "BookmarkTitle" },
					"BookmarkSongName = ? AND BookmarkAlbumName = ? AND BookmarkArtistName = ?", new String[] { String.valueOf(m_trackName), String.valueOf(m_albumName), String.valueOf(m_artistName) },
					"BookmarkSongPos ASC");
			// A null cursor still sends a broadcast with empty arrays, which clears the bookmarks
			// the screens show.
			int count = (cursor == null) ? 0 : cursor.getCount();
			int[] ids = new int[count];
			long[] positions = new long[count];
			String[] titles = new String[count];
			for (int i = 0; i < count && cursor.moveToPosition(i); i++)
			{
				ids[i] = cursor.getInt(0);
				positions[i] = cursor.getLong(1);
				titles[i] = cursor.getString(2);
			}
			if (cursor != null) cursor.close();
			Intent intent = new Intent(BOOKMARKS_CHANGED);
			intent.putExtra("bookmarkIds", ids);
			intent.putExtra("bookmarkSongPositions", positions);
			intent.putExtra("bookmarkSongPositionStrs", titles);
			sendStickyBroadcast(intent);	// sticky, as notifyChange: a screen started later gets them as it registers
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MediaService refreshBookmarks", e.getMessage(), e);
		}
	}

	// the loaded song's last position, kept per song in the special prefs
	private long getBookmark()
	{
		// Stored per song id. Example: song 42 uses the key "bookmark42"; an unset key gives 0.
		return getSharedPreferences(getPackageName() + "_special_prefs", Context.MODE_PRIVATE).getLong("bookmark" + m_audioId, 0);
	}

	private void saveBookmark()
	{
		// Only a prepared song from the media store gets a bookmark, since files outside the store
		// share the id -1.
		if (m_audioId >= 0 && m_prepared)
			getSharedPreferences(getPackageName() + "_special_prefs", Context.MODE_PRIVATE).edit().putLong("bookmark" + m_audioId, position(false)).apply();
	}

	// the home-screen widget (RemixWidgetProvider): the loaded song and whether it plays
	private void updateWidgets()
	{
		try
		{
			// The widget gets "title - artist", or null while nothing is loaded.
			RemixWidgetProvider.update(this, (m_trackName == null) ? null : m_trackName + " - " + m_artistName, isPlaying());
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MediaService updateWidgets", e.getMessage(), e);
		}
	}

	// the playback notification: while a song is loaded, or only while it plays without "alwaysEnableMusicService"
	private void updateNotification()
	{
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			boolean playing = isPlaying();
			// The notification is removed while no song is loaded, and also while paused when the
			// "alwaysEnableMusicService" preference is off.
			if (m_path == null || (!playing && !prefs.getBoolean("alwaysEnableMusicService", true)))
			{
				m_notificationManager.cancel(NOTIFICATION_ID);
				return;
			}
			// From API 23 the PendingIntents are explicitly immutable; FLAG_UPDATE_CURRENT
			// refreshes an existing one's extras.
			int flags = PendingIntent.FLAG_UPDATE_CURRENT | ((Build.VERSION.SDK_INT >= 23) ? PendingIntent.FLAG_IMMUTABLE : 0);
			Notification.Builder builder = (Build.VERSION.SDK_INT >= 26) ? new Notification.Builder(this, NOTIFICATION_CHANNEL) : new Notification.Builder(this);
			builder.setSmallIcon(R.drawable.ic_stat_notify)
					.setContentTitle(m_trackName)
					.setContentText(m_artistName + " - " + m_albumName)
					.setOngoing(playing)
					.setContentIntent(PendingIntent.getActivity(this, 0, new Intent().setClassName(this, "com.velbelor.mprtrial.MainActivity"), flags))
					.addAction(android.R.drawable.ic_media_previous, "Previous", commandIntent("previous", 1, flags))
					.addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play, playing ? "Pause" : "Play", commandIntent("togglepause", 2, flags))
					.addAction(android.R.drawable.ic_media_next, "Next", commandIntent("next", 3, flags));
			Bitmap art = ((MusicPlayerRemix) getApplication()).getCurrentAlbumArt();
			// The art is scaled to a square of the height the screens reported; there is no large
			// icon until a height is set.
			if (art != null && m_notificationHeight > 0) builder.setLargeIcon(Bitmap.createScaledBitmap(art, m_notificationHeight, m_notificationHeight, true));
			if (Build.VERSION.SDK_INT >= 21 && prefs.getBoolean("enableExpandableNotification", true))
			{
				// Indices 0, 1 and 2 are previous, play/pause and next, in the order addAction
				// added them.
				Notification.MediaStyle style = new Notification.MediaStyle().setShowActionsInCompactView(0, 1, 2);
				if (m_mediaSession != null) style.setMediaSession(m_mediaSession.getSessionToken());
				builder.setStyle(style);
			}
			m_notificationManager.notify(NOTIFICATION_ID, builder.build());
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MediaService updateNotification", e.getMessage(), e);
		}
	}

	private PendingIntent commandIntent(String command, int requestCode, int flags)
	{
		// These intents come back through onStartCommand under SERVICECMD with the given command.
		return PendingIntent.getService(this, requestCode, new Intent(this, MediaService.class).setAction(SERVICECMD).putExtra("command", command), flags);
	}

	// the lock screen's controls: a media session while "lockScreenBasicControls2" is on
	private void mediaSessionToggle(boolean enable)
	{
		try
		{
			// Calling it again with the same value creates or releases nothing.
			if (enable && m_mediaSession == null)
			{
				m_mediaSession = new MediaSession(this, "MediaService");
				m_mediaSession.setCallback(new MediaSession.Callback()
				{
					public void onPlay() { play(); }
					public void onPause() { pause(); }
					public void onSkipToNext() { next(); }
					public void onSkipToPrevious() { prev(); }
					// Stop from the lock screen pauses rather than stopping, so the song stays
					// loaded.
					public void onStop() { pause(); }
				});
				m_mediaSession.setActive(true);
				updateMediaSession();
			}
			else if (!enable && m_mediaSession != null)
			{
				m_mediaSession.release();
				m_mediaSession = null;
			}
			// The notification is rebuilt so its media style gains or drops the session token.
			updateNotification();
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MediaService mediaSessionToggle", e.getMessage(), e);
		}
	}

	private void updateMediaSession()
	{
		if (m_mediaSession == null) return;
		m_mediaSession.setMetadata(new android.media.MediaMetadata.Builder()
				.putString(android.media.MediaMetadata.METADATA_KEY_TITLE, m_trackName)
				.putString(android.media.MediaMetadata.METADATA_KEY_ALBUM, m_albumName)
				.putString(android.media.MediaMetadata.METADATA_KEY_ARTIST, m_artistName)
				.putLong(android.media.MediaMetadata.METADATA_KEY_DURATION, duration())
				.putBitmap(android.media.MediaMetadata.METADATA_KEY_ALBUM_ART, ((MusicPlayerRemix) getApplication()).getCurrentAlbumArt())
				.build());
		m_mediaSession.setPlaybackState(new PlaybackState.Builder()
				.setActions(PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS)
				.setState(isPlaying() ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED, position(false), 1f)
				.build());
	}

	//****************************************************************************************
	// song plays, Last.fm, composers

	// one row per song in SongplaysContentProvider: its play count and last play date (s)
	private void recordSongPlay()
	{
		try
		{
			// Songs in the media store are matched by id alone. Files outside it all have id -1,
			// so their names are matched as well.
			String where = (m_audioId >= 0) ? SongplaysTable.COLUMN_SONGID + " = ?"
					: SongplaysTable.COLUMN_SONGID + " = ? AND " + SongplaysTable.COLUMN_SONGNAME + " = ? AND " + SongplaysTable.COLUMN_ALBUMNAME + " = ? AND " + SongplaysTable.COLUMN_ARTISTNAME + " = ?";
			String[] whereArgs = (m_audioId >= 0) ? new String[] { String.valueOf(m_audioId) }
					: new String[] { String.valueOf(m_audioId), String.valueOf(m_trackName), String.valueOf(m_albumName), String.valueOf(m_artistName) };
			long playCount = 0;
			Cursor cursor = getContentResolver().query(SongplaysContentProvider.CONTENT_URI, new String[] { SongplaysTable.COLUMN_PLAYCOUNT }, where, whereArgs, null);
			if (cursor != null)
			{
				if (cursor.moveToFirst()) playCount = cursor.getLong(0);
				cursor.close();
			}
			ContentValues values = new ContentValues();
			values.put(SongplaysTable.COLUMN_SONGID, m_audioId);
			values.put(SongplaysTable.COLUMN_ALBUMID, m_albumId);
			values.put(SongplaysTable.COLUMN_ARTISTID, m_artistId);
			values.put(SongplaysTable.COLUMN_SONGNAME, String.valueOf(m_trackName));
			values.put(SongplaysTable.COLUMN_ALBUMNAME, String.valueOf(m_albumName));
			values.put(SongplaysTable.COLUMN_ARTISTNAME, String.valueOf(m_artistName));
			values.put(SongplaysTable.COLUMN_LASTPLAYDATE, System.currentTimeMillis() / 1000);
			values.put(SongplaysTable.COLUMN_PLAYCOUNT, playCount + 1);
			// A row found with a count is updated; otherwise a new row is inserted with a count of
			// 1.
			if (playCount > 0)
				getContentResolver().update(SongplaysContentProvider.CONTENT_URI, values, where, whereArgs);
			else
				getContentResolver().insert(SongplaysContentProvider.CONTENT_URI, values);
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MediaService recordSongPlay", e.getMessage(), e);
		}
	}

	// hands the loaded song to Last.fm (now playing, or a scrobble) on a thread, when the Last.fm settings ask;
	// once a scrobble has gone through, the cached ones follow (a failed one stays cached)
	private void lastFM(final boolean scrobble)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final LastFMScrobbleData data = new LastFMScrobbleData();
		data.lastFMSessionKey = prefs.getString("lastfmSessionKey", "");
		// Nothing is sent unless scrobbling is on, a session key is stored and a song is loaded.
		if (!prefs.getBoolean("scrobblingEnabled", false) || data.lastFMSessionKey == null || data.lastFMSessionKey.equals("") || m_trackName == null) return;
		data.artistName = m_artistName;
		data.songName = m_trackName;
		// The now-playing update and the later scrobble of one play share the start time taken in
		// play.
		data.timestamp = m_playStartTime;
		// The Last.fm calls run on their own thread, off the caller's.
		new Thread(new Runnable()
		{
			public void run()
			{
				if (!scrobble)
					LastFM.UpdateNowPlaying(data.lastFMSessionKey, data.artistName, data.songName);
				else
				{
					ScrobbleResult result = LastFM.Scrobble(MediaService.this, data.lastFMSessionKey, data.artistName, data.songName, data.timestamp, true);
					if (result != null && result.isSuccessful())
						LastFM.DecacheScrobbles(MediaService.this, data.lastFMSessionKey);
				}
			}
		}).start();
	}

	// fills ComposersContentProvider with the media store's composers (ComposersRBFActivity waits for it)
	private void fillComposers()
	{
		try
		{
			// Names are trimmed and compared ignoring case, so "Bach" and "bach " become one
			// entry; the first spelling seen is the one kept.
			TreeSet<String> composers = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
			Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Media.COMPOSER },
					MediaStore.Audio.Media.COMPOSER + " IS NOT NULL AND " + MediaStore.Audio.Media.COMPOSER + " <> ''", null, null);
			if (cursor == null) return;
			while (cursor.moveToNext())
				composers.add(cursor.getString(0).trim());
			cursor.close();
			// The table is emptied and refilled in the set's sorted order.
			getContentResolver().delete(ComposersContentProvider.CONTENT_URI, null, null);
			for (String composer : composers)
			{
				ContentValues values = new ContentValues();
				values.put(ComposersTable.COLUMN_COMPOSERNAME, composer);
				getContentResolver().insert(ComposersContentProvider.CONTENT_URI, values);
			}
			if (m_INFO) Log.i("com.velbelor.mprtrial:MediaService fillComposers", composers.size() + " composers");
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MediaService fillComposers", e.getMessage(), e);
		}
	}

	//****************************************************************************************
	// casting: the cast device fetches the song from a file server here

	public void castMusic(String path, boolean autoplay, long position)
	{
		try
		{
			MusicPlayerRemix app = (MusicPlayerRemix) getApplication();
			// Nothing is cast without a path and a connected cast player and client.
			if (path == null || app.mRemoteMediaPlayer == null || app.mApiClient == null) return;
			// The local player is paused so the song does not play in both places.
			if (m_player.isPlaying()) m_player.pause();
			// The previous server is stopped before a new one takes the same port.
			if (m_fileServer != null) m_fileServer.stop();
			String mimeType = Utilities.getMimeType(path);
			m_fileServer = new FileServer(path, mimeType, CAST_PORT);
			m_fileServer.start();
			MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
			metadata.putString(MediaMetadata.KEY_TITLE, m_trackName);
			// The device fetches the song from this host's address, the port and the encoded file
			// name; for example "My Song.mp3" becomes "My%20Song.mp3".
			MediaInfo mediaInfo = new MediaInfo.Builder("http://" + Utilities.getMyIpAddress(this) + ":" + CAST_PORT + "/" + Uri.encode(new File(path).getName()))
					.setContentType(mimeType)
					.setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
					.setMetadata(metadata)
					.setStreamDuration(m_prepared ? m_player.getDuration() : 0)
					.build();
			app.mRemoteMediaPlayer.load(app.mApiClient, mediaInfo, autoplay, position);
			// Set as soon as the load is issued, without waiting for the device to confirm.
			m_castLoaded = true;
			if (m_INFO) Log.i("com.velbelor.mprtrial:MediaService castMusic", "casting " + mediaInfo.getContentId() + " from " + position);
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MediaService castMusic", e.getMessage(), e);
		}
	}

	// playback comes back here, from where the cast device was
	private void stopCastReceiverConnection()
	{
		try
		{
			MusicPlayerRemix app = (MusicPlayerRemix) getApplication();
			// The device's position is copied back into the local player, so the next local play
			// resumes where casting stopped.
			if (m_castLoaded && app.mRemoteMediaPlayer != null && m_prepared) m_player.seekTo((int) app.mRemoteMediaPlayer.getApproximateStreamPosition());
			m_castLoaded = false;
			if (m_fileServer != null) m_fileServer.stop();
			m_fileServer = null;
			if (app.mApiClient != null) app.mApiClient.disconnect();
			app.mApiClient = null;
			notifyChange(PLAYSTATE_CHANGED);
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MediaService stopCastReceiverConnection", e.getMessage(), e);
		}
	}

	//****************************************************************************************
	// the wearable's commands: a command word and what follows it, carried out on the media store

	private void wearCommand(String command)
	{
		String word = null;
		// The first word in the array's order wins. Example: "QUEUE ALBUM Blue" matches "QUEUE
		// ALBUM" before "QUEUE", leaving "Blue" as the argument.
		for (int i = 0; i < WEAR_COMMANDS.length && word == null; i++)
			if (command.startsWith(WEAR_COMMANDS[i])) word = WEAR_COMMANDS[i];
		if (word == null) return;
		String arg = command.substring(word.length()).trim();
		// SHUFFLE and SEARCH wrap the argument in % to match it anywhere. The other words pass it
		// bare, which matches the whole value; SQLite's LIKE ignores case only for ASCII letters.
		String like = "%" + arg + "%";
		if (m_INFO) Log.i("com.velbelor.mprtrial:MediaService wearCommand", "word = " + word + ", arg = " + arg);
		if (word.equals("FAVORITE"))
			saveFave();
		else if (word.equals("SHUFFLE"))
			playSongs(arg.equals("") ? MusicUtils.getAllSongs(this) : findSongs("title LIKE ? OR artist LIKE ? OR album LIKE ?", new String[] { like, like, like }, null), true, false);
		else if (word.equals("PLAY") && arg.equals(""))
			play();
		else if (!arg.equals(""))
		{
			// Every word starting with Q (QUEUE ARTIST, QUEUE ALBUM, QUEUE, QUE, Q) adds the songs
			// to the list instead of replacing it.
			boolean queue = word.startsWith("Q");
			if (word.endsWith("ARTIST"))
				playSongs(findSongs("artist LIKE ?", new String[] { arg }, null), false, queue);
			else if (word.endsWith("ALBUM"))
				playSongs(findSongs("album LIKE ?", new String[] { arg }, MediaStore.Audio.Media.TRACK), false, queue);
			else if (word.equals("SEARCH"))
				playSongs(findSongs("title LIKE ? OR artist LIKE ? OR album LIKE ?", new String[] { like, like, like }, null), false, false);
			else
				playSongs(findSongs("title LIKE ?", new String[] { arg }, null), false, queue);
		}
	}

	private SongInfo[] findSongs(String where, String[] whereArgs, String sortOrder)
	{
		List<SongInfo> songs = new ArrayList<SongInfo>();
		// Only rows marked as music are returned. With no sort order they come in title order;
		// otherwise they are sorted by album and then by the given column (track number for
		// albums).
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SONG_COLUMNS, MediaStore.Audio.Media.IS_MUSIC + " <> 0 AND (" + where + ")", whereArgs,
				(sortOrder == null) ? MediaStore.Audio.Media.TITLE_KEY : MediaStore.Audio.Media.ALBUM_KEY + ", " + sortOrder);
		if (cursor != null)
		{
			while (cursor.moveToNext())
			{
				SongInfo song = new SongInfo();
				song.songId = cursor.getLong(0);
				song.songName = cursor.getString(2);
				song.albumName = cursor.getString(3);
				song.artistName = cursor.getString(4);
				song.albumId = cursor.getLong(5);
				song.artistId = cursor.getLong(6);
				songs.add(song);
			}
			cursor.close();
		}
		return songs.toArray(new SongInfo[songs.size()]);
	}

	// plays the songs as the new now-playing list, or puts them after the loaded song
	private void playSongs(SongInfo[] songs, boolean shuffle, boolean queue)
	{
		if (songs == null || songs.length == 0)
		{
			if (m_INFO) Log.i("com.velbelor.mprtrial:MediaService playSongs", "no songs found");
			return;
		}
		// Queuing needs a list position; with none, the songs replace the list instead.
		if (queue && m_queuePos >= 0)
		{
			MusicUtils.addToCurrentPlaylist(this, songs, this);
			NowplayingContentProvider.addToQueue(this, songs, m_audioId);
		}
		else
			MusicUtils.playAllClearIds(this, songs, 0, -1, shuffle, false, this);
	}

	// the loaded song into the faves (FavesContentProvider), after the last one
	private void saveFave()
	{
		try
		{
			if (m_trackName == null) return;
			// The new fave sorts after all others: the highest sort order plus one, or 0 when
			// there are no faves.
			int sortOrder = 0;
			Cursor cursor = getContentResolver().query(FavesContentProvider.CONTENT_URI, new String[] { "SortOrder" }, null, null, "SortOrder DESC");
			if (cursor != null)
			{
				if (cursor.moveToFirst()) sortOrder = cursor.getInt(0) + 1;
				cursor.close();
			}
			ContentValues values = new ContentValues();
			values.put("FaveType", "Song");
			// The fave is identified by song, artist and album name in this JSON, not by media
			// store id.
			values.put("FaveIdJSON", new JSONObject().put("songName", m_trackName).put("artistName", m_artistName).put("albumName", m_albumName).toString());
			values.put("FaveTitle", m_trackName);
			values.put("FaveSubtitle", m_artistName + " - " + m_albumName);
			values.put("SortOrder", sortOrder);
			getContentResolver().insert(FavesContentProvider.CONTENT_URI, values);
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MediaService saveFave", e.getMessage(), e);
		}
	}

	//****************************************************************************************
	// the mini player: a strip at the foot of the screen (MiniPlayerPrefsRBFActivity) opens a panel
	// with the song, its controls and a list; on the lock screen (LockScreenPrefsRBFActivity) the
	// panel shows when the screen goes off

	private final SharedPreferences.OnSharedPreferenceChangeListener m_prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener()
	{
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
		{
			// Any key containing "miniplayer", in any case, rebuilds the strip, so changes to its
			// size, position or the enable switch take effect at once.
			if (key != null && key.toLowerCase(Locale.US).contains("miniplayer")) showMiniPlayerStrip();
		}
	};

	private final BroadcastReceiver m_screenReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
			{
				// The panel opens on the lock screen only when enabled, and, if "only while
				// playing" is set, only while a song plays.
				if (m_lockScreenMiniplayer && (!m_lockScreenOnlyWhilePlaying || isPlaying())) openMiniPlayer(true);
			}
			else if (m_miniPlayerOnLockScreen)
				closeMiniPlayer();
		}
	};

	private WindowManager.LayoutParams overlayParams(int width, int height, int flags)
	{
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height,
				(Build.VERSION.SDK_INT >= 26) ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE, flags, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.BOTTOM | Gravity.LEFT;
		return params;
	}

	private void showMiniPlayerStrip()
	{
		try
		{
			// The old strip is always removed first; a new one is added only when the panel is
			// closed and the mini player is enabled.
			if (m_overlayStrip != null) m_windowManager.removeView(m_overlayStrip);
			m_overlayStrip = null;
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			if (m_miniPlayerOpen || !prefs.getBoolean("enableMiniplayer", true)) return;
			int screenWidth = getResources().getDisplayMetrics().widthPixels;
			// Width and left offset are percentages of the screen width. Example: a 1080 px screen
			// with width 50 and position 25 gives a 540 px strip starting 270 px from the left.
			// The height is converted from dp.
			WindowManager.LayoutParams params = overlayParams(screenWidth * prefs.getInt("miniplayerWidth", 100) / 100,
					Utilities.convertDpToPixelStatic(this, prefs.getInt("miniplayerDetectionSize", 15)), WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			params.x = screenWidth * prefs.getInt("miniplayerPosition", 0) / 100;
			m_overlayStrip = new OverlayView(this);
			m_overlayStrip.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					// Only lifting the finger opens the panel; returning true consumes every touch
					// on the strip.
					if (event.getAction() == MotionEvent.ACTION_UP) openMiniPlayer(false);
					return true;
				}
			});
			m_windowManager.addView(m_overlayStrip, params);
		}
		catch (Exception e)
		{
			// When adding the overlay fails, the service simply has no strip until the next
			// rebuild.
			m_overlayStrip = null;
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MediaService showMiniPlayerStrip", e.getMessage(), e);
		}
	}

	private void openMiniPlayer(boolean onLockScreen)
	{
		try
		{
			// The panel's views are built once and reused each time it opens.
			if (m_miniPlayer == null) buildMiniPlayer();
			// A view can be added to the window manager only once, so an open panel is removed
			// before it is added again.
			if (m_miniPlayerOpen) m_windowManager.removeView(m_miniPlayer);
			m_miniPlayerOpen = true;
			// Called after m_miniPlayerOpen is set, so this removes the strip while the panel
			// shows.
			showMiniPlayerStrip();
			int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | (onLockScreen ? WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED : 0);
			// The panel is full width and half the screen's height, at the bottom.
			m_windowManager.addView(m_miniPlayer, overlayParams(WindowManager.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().heightPixels / 2, flags));
			m_miniPlayerOnLockScreen = onLockScreen;
			// Every open starts on the now-playing list.
			showMiniPlayerList(0);
			updateMiniPlayer();
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MediaService openMiniPlayer", e.getMessage(), e);
		}
	}

	private void closeMiniPlayer()
	{
		try
		{
			// The flags are cleared and the strip restored even when removing the panel throws.
			if (m_miniPlayerOpen) m_windowManager.removeView(m_miniPlayer);
		}
		catch (Exception e)
		{
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in MediaService closeMiniPlayer", e.getMessage(), e);
		}
		m_miniPlayerOpen = false;
		m_miniPlayerOnLockScreen = false;
		showMiniPlayerStrip();
	}

	private void buildMiniPlayer()
	{
		m_miniPlayer = new LinearLayout(this);
		m_miniPlayer.setOrientation(LinearLayout.VERTICAL);
		// The colors are ARGB values; the background is slightly translucent.
		m_miniPlayer.setBackgroundColor(0xF0E8E8E8);
		m_tvMiniPlayerSong = new TextView(this);
		m_tvMiniPlayerSong.setTextColor(0xFF303030);
		m_tvMiniPlayerSong.setSingleLine(true);
		m_miniPlayer.addView(m_tvMiniPlayerSong);
		// previous, play/pause, next, close
		LinearLayout controls = new LinearLayout(this);
		int[] icons = { android.R.drawable.ic_media_previous, android.R.drawable.ic_media_play, android.R.drawable.ic_media_next, android.R.drawable.ic_menu_close_clear_cancel };
		for (int i = 0; i < icons.length; i++)
		{
			final int button = i;
			ImageButton ib = new ImageButton(this);
			ib.setImageResource(icons[i]);
			ib.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if (button == 0) prev();
					else if (button == 1) { if (isPlaying()) pause(); else play(); }
					else if (button == 2) next();
					else closeMiniPlayer();
				}
			});
			controls.addView(ib, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
			// The play/pause button is kept so updateMiniPlayer can swap its icon.
			if (i == 1) m_ibMiniPlayerPlayPause = ib;
		}
		m_miniPlayer.addView(controls);
		// the list's title; a tap shows the next list
		m_tvMiniPlayerList = new TextView(this);
		m_tvMiniPlayerList.setTextColor(0xFF303030);
		m_tvMiniPlayerList.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Each tap cycles the list 0, 1, 2, then back to 0.
				showMiniPlayerList((m_miniPlayerList + 1) % 3);
			}
		});
		m_miniPlayer.addView(m_tvMiniPlayerList);
		m_lvMiniPlayer = new ListView(this);
		m_lvMiniPlayer.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// On the now-playing list, the row's position is the queue index to play. On the
				// playlists list, the row id is the playlist to play.
				if (m_miniPlayerList == 0)
					setQueuePosition(position);
				else if (m_miniPlayerList == 2)
					MusicUtils.playPlaylist(MediaService.this, id, false, MediaStore.Audio.Playlists.Members.PLAY_ORDER, 0, MediaService.this);
			}
		});
		m_miniPlayer.addView(m_lvMiniPlayer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
	}

	private Cursor queryNowPlaying()
	{
		return getContentResolver().query(NowplayingContentProvider.CONTENT_URI, NowplayingTable.availableColumns, null, null, NowplayingTable.COLUMN_NOWPLAYINGSORTORDER + " ASC");
	}

	// 0 the now-playing list, 1 the faves (a tap queues one), 2 the playlists
	private void showMiniPlayerList(int list)
	{
		m_miniPlayerList = list;
		// changeCursor closes the previous list's cursor before the adapter is replaced.
		if (m_lvMiniPlayer.getAdapter() instanceof CursorAdapter) ((CursorAdapter) m_lvMiniPlayer.getAdapter()).changeCursor(null);
		m_npOverlayAdapter = null;
		int selectionColor = ((MusicPlayerRemix) getApplication()).getDefaultBackgroundColor();
		if (list == 0)
		{
			m_npOverlayAdapter = new SimpleNPOverlayAdapter(this, R.layout.miniplayer_np_row, queryNowPlaying(), NowplayingTable.availableColumns, null, 0);
			m_lvMiniPlayer.setAdapter(m_npOverlayAdapter);
			// Scrolls to the loaded song, or to the top when there is no position.
			m_lvMiniPlayer.setSelection(Math.max(m_queuePos, 0));
			m_tvMiniPlayerList.setText(getString(R.string.mainmenu_now_playing) + " (" + m_queue.length + ")");
		}
		else if (list == 1)
		{
			m_lvMiniPlayer.setAdapter(new SimpleFavesOverlayAdapter(this, R.layout.list_item_faves,
					getContentResolver().query(FavesContentProvider.CONTENT_URI, FavesTable.availableColumns, null, null, "SortOrder DESC"), FavesTable.availableColumns, null, 0, selectionColor, this));
			displayFavesTitle();
		}
		else
		{
			m_lvMiniPlayer.setAdapter(new SimplePlaylistsOverlayAdapter(this, R.layout.playlistslistitem, MusicUtils.getPlaylists(this),
					new String[] { MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME }, null, 0, selectionColor));
			m_tvMiniPlayerList.setText(R.string.playlists);
		}
	}

	/**
	 * Reads the mini player's now-playing list again.
	 */
	public void updateNowPlayingList()
	{
		// The new cursor replaces the old one, which changeCursor closes; this only happens while
		// the now-playing list's adapter exists.
		if (m_npOverlayAdapter != null) m_npOverlayAdapter.changeCursor(queryNowPlaying());
		if (m_miniPlayerOpen && m_miniPlayerList == 0) m_tvMiniPlayerList.setText(getString(R.string.mainmenu_now_playing) + " (" + m_queue.length + ")");
	}

	public void displayFavesTitle()
	{
		if (m_tvMiniPlayerList != null) m_tvMiniPlayerList.setText(R.string.faves);
	}

	// the panel shows the loaded song and whether it plays; on the lock screen only while playing if so set
	private void updateMiniPlayer()
	{
		if (!m_miniPlayerOpen) return;
		// A lock-screen panel set to show only while playing closes as soon as playback stops.
		if (m_miniPlayerOnLockScreen && m_lockScreenOnlyWhilePlaying && !isPlaying())
		{
			closeMiniPlayer();
			return;
		}
		m_tvMiniPlayerSong.setText((m_trackName == null) ? "" : m_trackName + " - " + m_artistName);
		m_ibMiniPlayerPlayPause.setImageResource(isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
		// The now-playing rows are redrawn so a change of song or state shows there too.
		if (m_npOverlayAdapter != null) m_npOverlayAdapter.notifyDataSetChanged();
	}
}
