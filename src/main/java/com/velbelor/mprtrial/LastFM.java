/*
 * Sends now-playing updates and scrobbles to Last.fm through the de.umass.lastfm library, and
 * keeps failed scrobbles in a local content-provider cache for later resending. Every call builds
 * a Session from the fixed API key and secret plus the caller's session key. Scrobble adds a
 * failed send to the cache through cacheScrobble, which trims the oldest row once the cache
 * reaches scrobbleMaxBatchSize. DecacheScrobbles later resends the oldest cached rows through
 * Scrobble with caching turned off, then deletes only the rows that went through. All errors are
 * logged and swallowed, so no public method throws.
 */
package com.velbelor.mprtrial;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.umass.lastfm.Session;
import de.umass.lastfm.Track;
import de.umass.lastfm.scrobble.ScrobbleResult;

public class LastFM
{
	private static boolean m_INFO = false; // whether logging of type INFO is enabled or not
	private static boolean m_WARNING = true; // whether logging of type WARNING is enabled or not
	private static boolean m_ERROR = true; // whether logging of type ERROR is enabled or not

	/**
	 * Returned unchanged to Session.createSession in both UpdateNowPlaying and Scrobble, together
	 * with ApiSecret.
	 */
	public static String ApiKey()
	{
		return "YOUR_LASTFM_API_KEY";
	}

	public static String ApiSecret()
	{
		return "YOUR_LASTFM_API_SECRET";
	}

	public static long scrobbleMinPlayTime()
	{
		return 240;
	}
	
	/**
	 * Serves two purposes: the cached row count at which cacheScrobble deletes the oldest row, and
	 * the most rows DecacheScrobbles resends in one call.
	 */
	public static int scrobbleMaxBatchSize()
	{
		return 50;
	}
	
	/**
	 * Fire-and-forget: an unsuccessful result is only logged as a warning and is never cached,
	 * unlike Scrobble.
	 */
	public static void UpdateNowPlaying(String lastFMSessionKey, String artist, String songName)
	{
		try
		{
			Session lastFMSession = Session.createSession(ApiKey(), ApiSecret(), lastFMSessionKey);
			ScrobbleResult result = Track.updateNowPlaying(artist, songName, lastFMSession);
			if (!result.isSuccessful() && m_WARNING)
			{
				Log.w("com.velbelor.mprtrial:" + "WARNING in LastFM.UpdateNowPlaying", "error code = " + result.getErrorCode() + ", error message = " + result.getErrorMessage());
			}
		}
		catch (Exception e)
		{
			if (m_ERROR)
				Log.e("com.velbelor.mprtrial:" + "ERROR in LastFM.UpdateNowPlaying", e.getMessage(), e);
		}
	} // UpdateNowPlaying

	/**
	 * Returns the library result, or null if an exception was thrown; when bCacheOnFailure is set,
	 * each of the three failure paths (unsuccessful result, null result, exception) caches the
	 * scrobble once.
	 */
	public static ScrobbleResult Scrobble(Context context, String lastFMSessionKey, String artist, String songName, long timestamp, boolean bCacheOnFailure)
	{
		ScrobbleResult result = null;

		try
		{
			Session lastFMSession = Session.createSession(ApiKey(), ApiSecret(), lastFMSessionKey);
			result = Track.scrobble(artist, songName, (int)timestamp, lastFMSession);
			if (result != null)
			{
				if (!result.isSuccessful())
				{
					if (m_WARNING)
						Log.w("com.velbelor.mprtrial:" + "WARNING in LastFM.Scrobble", "error code = " + result.getErrorCode() + ", error message = " + result.getErrorMessage());

					if (bCacheOnFailure)
						cacheScrobble(context, artist, songName, timestamp);
				}
			}
			else
			{
				if (bCacheOnFailure)
					cacheScrobble(context, artist, songName, timestamp);
			}
		}
		catch (Exception e)
		{
			if (m_ERROR)
				Log.e("com.velbelor.mprtrial:" + "ERROR in LastFM.Scrobble", e.getMessage(), e);

			if (bCacheOnFailure)
				cacheScrobble(context, artist, songName, timestamp);
		}

		return result;
	} // Scrobble
		
	/**
	 * Stores one scrobble row, first deleting the single oldest row if the cache already holds
	 * scrobbleMaxBatchSize or more; each call deletes at most one row.
	 */
	private static void cacheScrobble(Context context, String artist, String songName, long timestamp)
	{
		long lastCachedScrobbleID = -1;

		try
		{
			String[] projection =
			{ 
				"Timestamp", "_id"
			};
						
			// Ascending timestamps put the oldest scrobble first, which is the row moveToFirst
			// picks for eviction.
			String sortOrder = "Timestamp ASC";
			
			if (m_WARNING)
				Log.w("com.velbelor.mprtrial:" + "LastFM cacheScrobble", "artist = " + artist + ", songName = " + songName);
			Cursor cursor = context.getContentResolver().query(CachedScrobblesContentProvider.CONTENT_URI, projection, null, null, sortOrder);
			if (cursor != null)
			{
				if (m_INFO)
					Log.i("com.velbelor.mprtrial:" + "LastFM cacheScrobble", "cursor.getCount() = " + cursor.getCount());
				// With scrobbleMaxBatchSize 50, a count of 50 evicts one row before the insert,
				// leaving 50 afterwards; a count of 49 skips eviction and ends at 50.
				if (cursor.getCount() >= scrobbleMaxBatchSize())
				{
					cursor.moveToFirst();
					lastCachedScrobbleID = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
				}

				if (cursor != null && !cursor.isClosed())
					cursor.close();
			}
			else
			{
				if (m_INFO)
					Log.i("com.velbelor.mprtrial:" + "LastFM cacheScrobble", "cursor is null");
			}

			// -1 means no eviction is needed, because the count was below the limit or the cursor
			// was null.
			if (lastCachedScrobbleID != -1)
			{
				// the cache is full, so delete its oldest scrobble
				String where = "_id" + " = " + lastCachedScrobbleID;
				int deletedRows = context.getContentResolver().delete(CachedScrobblesContentProvider.CONTENT_URI, where, null);
				if (deletedRows <= 0)
				{
					if (m_WARNING)
						Log.w("com.velbelor.mprtrial:" + "ERROR in LastFM cacheScrobble", "Unable to delete extra cached scrobbles");
				}
			}
			else
			{
				if (m_INFO)
					Log.i("com.velbelor.mprtrial:" + "LastFM cacheScrobble", "Bypassing cached scrobble deletion");
			}

			// cache the scrobble
			ContentValues contentValues = new ContentValues();
	
			// specify the desired table columns
			contentValues.put("ArtistName", artist);
			contentValues.put("SongName", songName);
			contentValues.put("Timestamp", timestamp);

			// use the Android content resolver to interface with the cached scrobbles provider
			Uri uri = context.getContentResolver().insert(CachedScrobblesContentProvider.CONTENT_URI, contentValues);
			// A null URI means the provider refused the insert; the scrobble is then lost, with
			// only a warning logged.
			if (uri == null)
			{
				if (m_WARNING)
					Log.w("com.velbelor.mprtrial:" + "ERROR in LastFM cacheScrobble", "Unable to cache scrobble");
			}
			else
			{
				if (m_INFO)
					Log.i("com.velbelor.mprtrial:" + "LastFM cacheScrobble", "cached scrobble successfully");
			}
		}
		catch (Exception e)
		{
			if (m_ERROR)
				Log.e("com.velbelor.mprtrial:" + "ERROR in LastFM cacheScrobble", e.getMessage(), e);
		}
	} // cacheScrobble
	
	/**
	 * Resends up to scrobbleMaxBatchSize of the oldest cached scrobbles, then deletes only the cached
	 * rows whose resend succeeded; always returns an empty string.
	 */
	public static String DecacheScrobbles(Context context, String lastFMSessionKey)
	{
		int allScrobblesCount, deletedRows;
		// Collects the _id values of rows whose resend succeeded; only these ids are deleted
		// afterwards.
		List<String> sentIDs = new ArrayList<String>();

		try
		{
			String[] projection =
			{ 
				"Timestamp", "ArtistName", "SongName", "_id"
			};
						
			String sortOrder = "Timestamp ASC";
			
			Cursor cursor = context.getContentResolver().query(CachedScrobblesContentProvider.CONTENT_URI, projection, null, null, sortOrder);			
			if (cursor != null)
			{
				allScrobblesCount = cursor.getCount();
				// For example, with 73 cached rows only the 50 oldest are resent in this call, and
				// the other 23 wait for a later call.
				if (allScrobblesCount > scrobbleMaxBatchSize())
					allScrobblesCount = scrobbleMaxBatchSize();
				
				if (m_INFO)
					Log.i("com.velbelor.mprtrial:" + "LastFM.DecacheScrobbles", "scrobbleCount = " + allScrobblesCount);
				
				if (allScrobblesCount > 0)
				{
					cursor.moveToFirst();
					
					for (int i = 0; i < allScrobblesCount; i++)
					{
					    String artistName = cursor.getString(cursor.getColumnIndexOrThrow("ArtistName"));
					    String songName = cursor.getString(cursor.getColumnIndexOrThrow("SongName"));
					    long timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("Timestamp"));

					    // bCacheOnFailure is false so a failed resend is not inserted again; the
					    // row is still cached and is simply retried next time.
					    ScrobbleResult result = Scrobble(context, lastFMSessionKey, artistName, songName, timestamp, false);
						if (result != null)
						{
							if (result.isSuccessful())
							{
								if (m_INFO)
									Log.i("com.velbelor.mprtrial:" + "ERROR in LastFM decachescrobbles", "decaching successful for " + artistName + " - " + songName);
								sentIDs.add(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
							}
							else
							{
								if (m_WARNING)
									Log.w("com.velbelor.mprtrial:" + "ERROR in LastFM decachescrobbles", "decaching failed for " + artistName + " - " + songName + " - result unsuccessful");
							}
					    }
					    else
					    {
							if (m_WARNING)
								Log.w("com.velbelor.mprtrial:" + "ERROR in LastFM decachescrobbles", "decaching failed for " + artistName + " - " + songName + " - result is NULL");						    
					    }

						// Advances on every iteration, whether the send succeeded or failed, so
						// row i of the cursor always matches loop index i.
						cursor.moveToNext();
					} // for
				} // if (allScrobblesCount > 0)

				if (cursor != null && !cursor.isClosed())
					cursor.close();
				
				// The delete is limited to rows that were sent successfully; the rest stay cached.
				if (sentIDs.size() > 0)
				{
					// delete the successfully sent cached scrobbles
					deletedRows = context.getContentResolver().delete(CachedScrobblesContentProvider.CONTENT_URI, "_id IN (" + TextUtils.join(",", Collections.nCopies(sentIDs.size(), "?")) + ")", sentIDs.toArray(new String[0]));
					// Zero deleted rows is only logged at info level; those scrobbles were already
					// sent, so nothing else is done.
					if (deletedRows <= 0)
					{
						if (m_INFO)
							Log.i("com.velbelor.mprtrial:" + "LastFM decachescrobbles", "No scrobbled caches found for deletion");				
					}
				}
			}
			else
			{
				if (m_INFO)
					Log.i("com.velbelor.mprtrial:" + "LastFM.DecacheScrobbles", "no cached scrobbles found - cursor is null");				
			}
		}
		catch (Exception e)
		{
			if (m_ERROR)
				Log.e("com.velbelor.mprtrial:" + "ERROR in LastFM.DecacheScrobbles", e.getMessage(), e);
		}		
		
		// The return value carries no status; callers cannot tell from it how many scrobbles were
		// sent.
		return "";
	} // DecacheScrobbles
	
} // LastFM
