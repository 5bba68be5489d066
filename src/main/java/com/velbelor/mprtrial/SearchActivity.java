/*
 * Activity that plays or shows music in answer to a search or view intent, then closes itself.
 * onCreate builds a service connection, onStart binds it, and once the service connects the
 * callback sets mService and runs handleIntent. handleIntent reads the launching intent and does
 * one of four things: plays items matched by a voice-style MEDIA_PLAY_FROM_SEARCH request, acts on
 * a picked song, album or artist URI, forwards the query to the results screen, or shows an error
 * dialog. onStop unbinds with the saved token and clears mService.
 */
package com.velbelor.mprtrial;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;

/**
 * Inherits m_currentContext from RemixActivity and uses it as the Context for every MusicUtils
 * call and new Intent.
 */
public class SearchActivity extends RemixActivity {

	/**
	 * Created once in onCreate and handed to bindToService on every onStart, so the same callbacks
	 * serve each binding.
	 */
	public ServiceConnection osc;
	/**
	 * Set in onServiceConnected just before handleIntent runs, and reset to null in onStop after
	 * unbinding.
	 */
	public IMediaService mService = null;
	
	/**
	 * Token from bindToService in onStart, given back to unbindFromService in onStop; the two
	 * calls must stay paired.
	 */
	private MusicUtils.ServiceToken mToken;
	/**
	 * Static switches that gate all info and error logging in this class; both start as true.
	 */
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);

		// The intent is handled only from here, after the binding completes; any exception from
		// handleIntent is logged, not rethrown.
		osc = new ServiceConnection(){
			public void onServiceConnected(ComponentName classname, IBinder obj) {
				try {
					mService = IMediaService.Stub.asInterface(obj);
					handleIntent();
				} catch (Exception e){
					if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in SearchActivity handleIntent", e.getMessage(), e );
				}
			}

			// Disconnection is ignored, so mService keeps its last value until onStop clears it.
			public void onServiceDisconnected(ComponentName classname){}
		};
	}
	
	public void onStop() {
		try {
			if (m_INFO) Log.i("com.velbelor.mprtrial:"+ m_currentContext.getClass().getSimpleName() + " onStop", "onStop beginning");

			// Unbinding sits inside the try so a failure is only logged and super.onStop below
			// still runs.
			MusicUtils.unbindFromService(mToken);
        	mService = null;
			
			if (m_INFO) Log.i("com.velbelor.mprtrial:"+ m_currentContext.getClass().getSimpleName() + " onStop", "onStop end");
			
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in "+ m_currentContext.getClass().getSimpleName() + " onStop", e.getMessage(), e);
		}
		super.onStop();
	}

	public void onStart() {
		super.onStart();
		
		try {
			if (m_INFO) Log.i("com.velbelor.mprtrial:"+ m_currentContext.getClass().getSimpleName() + " onStart", "beginning");

			// The returned token is kept for the matching unbind in onStop; a thrown exception is
			// logged and leaves the previous token in mToken.
			mToken = MusicUtils.bindToService(this, osc);
			if (m_INFO) Log.i("com.velbelor.mprtrial:"+ m_currentContext.getClass().getSimpleName() + " onStart", "bindToService token is NOT null");
		} catch (Exception e) {
			if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in "+ m_currentContext.getClass().getSimpleName() + " onStart", e.getMessage(), e);
		}
	}

	/**
	 * Chooses the work from the intent action and data. A successful media search, a handled song,
	 * album or artist URI, or the results branch each finish the activity. An unknown URI prefix
	 * returns and leaves it open, and so does any exception, which shows a dialog.
	 */
	private void handleIntent() {
		SongInfo [] selectedSongIds = null;
		Cursor c = null;
    	boolean foundMediaSearchResult = false;
    	
		try {
			Intent intent = getIntent();			
			String query = intent.getStringExtra(SearchManager.QUERY);
			String action = intent.getAction();

			if (m_INFO) Log.i("com.velbelor.mprtrial:SearchActivity handleIntent", "search query = " + query + ", action = " + action);
	    	
	    	// A selection intent that carries no query has nothing to act on, so the activity ends
	    	// at once.
	    	if(query == null && action.equals("com.velbelor.mprtrial.SEARCHSELECTED")){
	    		if (m_INFO) Log.i("com.velbelor.mprtrial:SearchActivity handleIntent", "exiting since search query is NULL");
	    		finish();
	    		return;
	    	}
	    	
	    	if (action.equals("android.media.action.MEDIA_PLAY_FROM_SEARCH"))
	    	{
	    		String searchFocus = intent.getStringExtra(MediaStore.EXTRA_MEDIA_FOCUS);	// REQUIRED	
	    		String searchQuery = intent.getStringExtra(SearchManager.QUERY);	// OPTIONAL
	    		String searchTitle = intent.getStringExtra(MediaStore.EXTRA_MEDIA_TITLE);		// OPTIONAL
	    		String searchAlbum = intent.getStringExtra(MediaStore.EXTRA_MEDIA_ALBUM);		// OPTIONAL
	    		String searchArtist = intent.getStringExtra(MediaStore.EXTRA_MEDIA_ARTIST);	// OPTIONAL
	    		String searchGenre = intent.getStringExtra(MediaStore.EXTRA_MEDIA_GENRE);	// OPTIONAL
	    		String searchPlaylist = intent.getStringExtra(MediaStore.EXTRA_MEDIA_PLAYLIST);	// OPTIONAL
	    		
	    		if (m_INFO) Log.i("com.velbelor.mprtrial:SearchActivity handleIntent", "INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, searchFocus = " + searchFocus);
	    		if (m_INFO) Log.i("com.velbelor.mprtrial:SearchActivity handleIntent", "INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, searchQuery = " + searchQuery);
	    		if (m_INFO) Log.i("com.velbelor.mprtrial:SearchActivity handleIntent", "INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, title = " + searchTitle);
	    		if (m_INFO) Log.i("com.velbelor.mprtrial:SearchActivity handleIntent", "INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, album = " + searchAlbum);
	    		if (m_INFO) Log.i("com.velbelor.mprtrial:SearchActivity handleIntent", "INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, artist = " + searchArtist);
	    		if (m_INFO) Log.i("com.velbelor.mprtrial:SearchActivity handleIntent", "INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, genre = " + searchGenre);
	    		if (m_INFO) Log.i("com.velbelor.mprtrial:SearchActivity handleIntent", "INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, playlist = " + searchPlaylist);

	    		// A MEDIA_PLAY_FROM_SEARCH intent without EXTRA_MEDIA_FOCUS is an unstructured
	    		// search and is handled like the any-item focus, using the free-text query.
	    		if (searchFocus == null) searchFocus = "vnd.android.cursor.item/*";
	    		// Each focus branch sets foundMediaSearchResult only when something actually
	    		// started playing; otherwise control falls through to the action checks below.
	    		if (searchFocus.equals(MediaStore.Audio.Playlists.ENTRY_CONTENT_TYPE)){		// PLAYLIST SEARCH												
	    			long playlistId;

	    			if (searchPlaylist != null && !searchPlaylist.equals("") ){
	    				playlistId = MusicUtils.getPlaylistIdByName(m_currentContext, searchPlaylist);
	    			} else {
	    				// -1 marks that no playlist name was given, so the playlistId >= 0 check
	    				// skips playback.
	    				playlistId = -1;
	    			}
	    			if (m_INFO) Log.i("com.velbelor.mprtrial:SearchActivity handleIntent", "INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, playlistId = " + playlistId);
	    					    		
	    			if (playlistId >= 0){
	    	    		// playPlaylist reports success as a boolean, and only true counts as a
	    	    		// found result.
	    	    		if (MusicUtils.playPlaylist(m_currentContext, playlistId, false, "play_order ASC", 0, null)){
	    	    			foundMediaSearchResult = true;
	    	    		}
	    			}
	    		} else if (searchFocus.equals(MediaStore.Audio.Genres.ENTRY_CONTENT_TYPE)){		// GENRE SEARCH												
	    			// A genre search needs a non-empty genre name; an unknown name yields a
	    			// negative id and plays nothing.
	    			if (searchGenre != null && !searchGenre.equals("")){
	    				long genreId = MusicUtils.getGenreIdByName(m_currentContext, searchGenre);
	    				if (m_INFO) Log.i("com.velbelor.mprtrial:SearchActivity handleIntent", "INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, genreId = " + genreId);

	    				if (genreId >= 0){
		    	    		SongInfo [] songIds = MusicUtils.getGenreSongsById(m_currentContext, genreId, "title_key ASC");
		    	    		// A null song list means no songs came back, so the search counts as
		    	    		// not found.
		    	    		if (songIds != null){
		    	    			MusicUtils.playAllClearIds(m_currentContext, songIds, 0, -1, false, false, null);
		    	    			foundMediaSearchResult = true;
		    	    		}
	    				}
	    			}
	    		} else if (searchFocus.equals(MediaStore.Audio.Artists.ENTRY_CONTENT_TYPE)){		// ARTIST SEARCH
	    			if (searchArtist != null && !searchArtist.equals("")){
	    				long artistId = MusicUtils.getArtistIdByName(m_currentContext, searchArtist);
	    				if (m_INFO) Log.i("com.velbelor.mprtrial:SearchActivity handleIntent", "INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, artistId = " + artistId);

	    				if (artistId >= 0){
		    	    		SongInfo [] songIds = MusicUtils.getArtistSongsById(m_currentContext, artistId, "title_key ASC");
		    	    		if (songIds != null){
		    	    			MusicUtils.playAllClearIds(m_currentContext, songIds, 0, -1, false, false, null);
		    	    			foundMediaSearchResult = true;
		    	    		}
	    				}
	    			}
	    		} else if (searchFocus.equals(MediaStore.Audio.Albums.ENTRY_CONTENT_TYPE)){								
	    			// Album lookup is by name and needs both album and artist names; if either is
	    			// null or empty nothing plays.
	    			if ( (searchArtist != null && !searchArtist.equals("")) && (searchAlbum != null && !searchAlbum.equals("")) ){
	    				SongInfo [] songIds = MusicUtils.getAlbumSongsByName(m_currentContext, searchAlbum, searchArtist);
	    				if (songIds != null){
	    					MusicUtils.playAllClearIds(m_currentContext, songIds, 0, -1, false, false, null);
	    					foundMediaSearchResult = true;
	    				}
	    			}
	    		} else if (searchFocus.equals(MediaStore.Audio.Media.ENTRY_CONTENT_TYPE) || searchFocus.equals("vnd.android.cursor.item/*")){
	    			// A structured song request needs title and artist; the album name is passed
	    			// as given and may be null.
	    			if ( (searchArtist != null && !searchArtist.equals("")) && (searchTitle != null && !searchTitle.equals("")) ){	    				
	    				SongInfo [] songIds = MusicUtils.getSongByName(m_currentContext, searchTitle, searchAlbum, searchArtist);
	    				if (songIds != null){
	    					MusicUtils.playAllClearIds(m_currentContext, songIds, 0, -1, false, false, null);
	    					foundMediaSearchResult = true;
	    				}
	    			} else if (searchQuery != null && !searchQuery.equals("")){
	    				// Free-text query: try it as a playlist name first, then as a genre name
	    				long playlistId = MusicUtils.getPlaylistIdByName(m_currentContext, searchQuery);	    				
	    				if (m_INFO) Log.i("com.velbelor.mprtrial:SearchActivity handleIntent", "INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, playlistId = " + playlistId);
	    				// Example: query "Road Trip" names no playlist, so getPlaylistIdByName
	    				// returns a negative id and the same text is tried as a genre name.
	    				if (playlistId >= 0){
	    		    		if (MusicUtils.playPlaylist(m_currentContext, playlistId, false, "play_order ASC", 0, null)){
	    		    			foundMediaSearchResult = true;
	    		    		}
	    				} else {	    					
	    					long genreId = MusicUtils.getGenreIdByName(m_currentContext, searchQuery);
	    					if (m_INFO) Log.i("com.velbelor.mprtrial:SearchActivity handleIntent", "INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, genreId = " + genreId);

	    					if (genreId >= 0){
	    						SongInfo [] songIds = MusicUtils.getGenreSongsById(m_currentContext, genreId, "title_key ASC");
	    						if (songIds != null){
	    							MusicUtils.playAllClearIds(m_currentContext, songIds, 0, -1, false, false, null);
	    							foundMediaSearchResult = true;
	    						}
	    					}
	    				}	    					
	    			}
	    		}
	    	}
	    	// If nothing matched, even a MEDIA_PLAY_FROM_SEARCH intent goes on to the checks below
	    	// and, not being a selection or VIEW action, ends up on the search results screen with
	    	// its query.
	    	if (foundMediaSearchResult) {
	    		if (m_INFO) Log.i("com.velbelor.mprtrial:SearchActivity handleIntent", "exiting since media search results found");
	    		finish();
	    		return;
	    	}
			
			// Selection and VIEW intents carry a data URI whose path prefix chooses between songs,
			// albums and artists.
			if (action.equals("com.velbelor.mprtrial.SEARCHSELECTED") || action.equals("android.intent.action.VIEW")){
				
				Uri uri = intent.getData();
				String path = uri.toString();
				if (m_INFO) Log.i("com.velbelor.mprtrial:SearchActivity handleIntent", "path = " + path);

				// Both media content URIs and plain file URIs are treated as single songs.
				if (path.startsWith("content://media/external/audio/media/") || path.startsWith("file://")) {  // SONGS
					if (path.startsWith("file://")) {
						if (m_INFO) Log.i("com.velbelor.mprtrial:SearchActivity handleIntent", "uri.getPath() = " + uri.getPath());
						// A file path is first matched against the media store by path; if that
						// yields no cursor, the file's own tags are read and matched by song,
						// album and artist names.
						c = MusicUtils.getSongDataByPath(m_currentContext, uri.getPath(), false);
						
						if (c == null){
							if (m_INFO) Log.i("com.velbelor.mprtrial:SearchActivity handleIntent", "c is NULL - going to try again");
							SongInfo songInfo = SongTag.getSongInfoByPath(m_currentContext, uri.getPath());
							if (songInfo != null){
								if (m_INFO) Log.i("com.velbelor.mprtrial:SearchActivity handleIntent", "c is NULL - 2nd attempt - songName = " + songInfo.songName 
										+ ", albumName = " + songInfo.albumName + ", artistName = " + songInfo.artistName);
								c = MusicUtils.getSongDataBySongInfo(m_currentContext, songInfo);
							} else {
								if (m_INFO) Log.i("com.velbelor.mprtrial:SearchActivity handleIntent", "c is NULL - no further attempts possible");
							}
						}
					} else {
						c = MusicUtils.getSongDataById(m_currentContext, Long.valueOf(uri.getLastPathSegment()));
					}
					
					// Each cursor row becomes one SongInfo; the cursor is closed here and nulled
					// so the finally block does not close it again.
					if (c != null){
						if (c.getCount() > 0){
							if (m_INFO) Log.i("com.velbelor.mprtrial:SearchActivity handleIntent", "c.getCount() = " + c.getCount());
							// The array is sized by the row count, so an empty cursor leaves
							// selectedSongIds null.
							selectedSongIds = new SongInfo[c.getCount()];
							c.moveToFirst();
							for(int i = 0; i < c.getCount(); i++){
								selectedSongIds[i] = new SongInfo();
								selectedSongIds[i].songId = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
								selectedSongIds[i].albumId = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
								selectedSongIds[i].artistId = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID));
								selectedSongIds[i].songName = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
								selectedSongIds[i].albumName = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
								selectedSongIds[i].artistName = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
								c.moveToNext();
							}
						}
						if (!c.isClosed()){
							c.close();
						}
						c = null;
					} else {
						selectedSongIds = null;
						if (m_INFO) Log.i("com.velbelor.mprtrial:SearchActivity handleIntent", "c is NULL");
					}

	    			// If in playlist multi add mode, add all selected songs to playlist
	    			if (((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId() != -1){
	    				// A multi-add playlist id other than -1 sends the songs to that playlist
	    				// instead of playing them, and displayPlaylistMultiAddInfo(true) reports
	    				// it.
	    				MusicUtils.addToPlaylist(m_currentContext, selectedSongIds, ((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId());
	    				displayPlaylistMultiAddInfo(true);
	    			} else if (selectedSongIds != null && selectedSongIds.length > 0){
	    				// Playback starts only when at least one song was found.
	    				MusicUtils.playAllClearIds(m_currentContext, selectedSongIds, 0, -1, false, true, null);
	    			}

	    			// The activity finishes in this branch whether or not any song was found.
	    			finish();
	    			return;
				} else if (path.startsWith("content://media/external/audio/albums/")){  // ALBUMS
					long albumId = Long.valueOf(uri.getLastPathSegment());
					if (m_INFO) Log.i("com.velbelor.mprtrial:SearchActivity handleIntent", "albumId = " + albumId);

					// If in playlist multi add mode, add all selected songs to playlist
					if (((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId() != -1){
						// Album songs are added in track order.
						SongInfo[] songIds = MusicUtils.getAlbumSongsById(m_currentContext, albumId, "track ASC");
						MusicUtils.addToPlaylist(m_currentContext, songIds, ((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId());
						displayPlaylistMultiAddInfo(true);
					} else {						
						String albumName = "";
						String artistName = "";

						// Get album name and artist name from the album id (need these to pass in the intent)
						c = MusicUtils.getAlbumInfoByAlbumId(m_currentContext, albumId);
						if (c != null){
							if (c.getCount() > 0){
								c.moveToFirst();
								// Column 0 is read as the album name and column 1 as the artist
								// name; this cursor stays open and is closed by the finally block.
								albumName = c.getString(0);
								artistName = c.getString(1);
							} else {
								// An unknown album raises an exception with a localized message,
								// which the catch shows in a dialog; the activity is then not
								// finished.
								throw new Exception(getResources().getString(R.string.album_not_found));
							}
						} else {
							throw new Exception(getResources().getString(R.string.album_not_found));
						}

						// The album screen receives the id plus both names as extras.
						Intent newIntent = new Intent(m_currentContext, AlbumsongsRBFActivity.class);
						newIntent.putExtra("albumId", albumId);
						newIntent.putExtra("albumName", albumName);
						newIntent.putExtra("artistName", artistName);
						startActivity(newIntent);
					}
	    			finish();	    			
	    			return;    			
				} else if (path.startsWith("content://media/external/audio/artists/")){	  // ARTISTS
					long artistId = Long.valueOf(uri.getLastPathSegment());
					if (m_INFO) Log.i("com.velbelor.mprtrial:SearchActivity handleIntent", "artistId = " + artistId);

					// If in playlist multi add mode, add all selected songs to playlist
					if (((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId() != -1){
						// In multi-add mode artist songs are added in title_key order.
						SongInfo[] songIds = MusicUtils.getArtistSongsById(m_currentContext, artistId, "title_key ASC");
						MusicUtils.addToPlaylist(m_currentContext, songIds, ((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId());
						displayPlaylistMultiAddInfo(true);
					} else {
						String artistName = "";

						// Get artist name from the artist id (need these to pass in the intent)
						c = MusicUtils.getArtistInfoByArtistId(m_currentContext, artistId);
						if (c != null){
							if (c.getCount() > 0){
								c.moveToFirst();
								// Column 0 is read as the artist name; as with albums, the finally
								// block closes this cursor.
								artistName = c.getString(0);
							} else {
								// An unknown artist is reported through the same dialog path as an
								// unknown album.
								throw new Exception(getResources().getString(R.string.artist_not_found));
							}
						} else {
							throw new Exception(getResources().getString(R.string.artist_not_found));
						}

						Intent newIntent = new Intent(m_currentContext, ArtistdetailsRBFActivity.class);
						newIntent.putExtra("artistId", artistId);
						newIntent.putExtra("artistName", artistName);
						startActivity(newIntent);
					}
	    			finish();	    			
	    			return;    			
				} else {
					// A URI with any other prefix is ignored and the activity stays open.
					return;
				}
			} else {
				// Display the search results list
				if (m_INFO) Log.i("com.velbelor.mprtrial:SearchresultsRBFActivity handleIntent", "displaying search results");
				// Any other action opens the results screen and passes the original query through
				// under the same extra key.
				Intent newIntent = new Intent(m_currentContext, SearchresultsRBFActivity.class);
				newIntent.putExtra(SearchManager.QUERY, query);
				startActivity(newIntent);
				finish();
				return;
			}							
    	} catch (Exception e) {
    		// Errors are logged and shown in a dialog that cannot be cancelled; OK only dismisses
    		// it and the activity stays open.
    		if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in SearchActivity handleIntent", e.getMessage(), e);
            new AlertDialog.Builder(m_currentContext)
                .setTitle(R.string.alert_dialog_fatal_error)
                .setMessage(e.getMessage())
                .setPositiveButton(R.string.alert_dialog_ok,
                        new DialogInterface.OnClickListener() {
                        	public void onClick(DialogInterface dialog, int whichButton) {
                        		return;
                        	}
                        })
                .setCancelable(false)
                .show();

                return;
    	} finally {
    		// Closes a cursor left open by the album or artist branches, or by an exception thrown
    		// before the songs branch closed its own.
    		if (c != null){
    			c.close();
    			c = null;
    		}
    	} 
    }
	
	/**
	 * Adds nothing beyond the superclass.
	 */
	public void onPause() {
		super.onPause();
	}
	
    /**
     * Adds nothing beyond the superclass; unbinding is done in onStop.
     */
    public void onDestroy() {
        super.onDestroy();
    }

}
