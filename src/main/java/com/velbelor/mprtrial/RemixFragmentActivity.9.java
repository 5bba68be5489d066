/*
 * Defines an abstract activity base that turns a numbered context-menu option plus whatever song,
 * album, artist, genre, composer, playlist or fave ids the caller knows into the matching action.
 * optionSelector is the single entry point: each option builds a song list, opens a dialog
 * fragment, starts another activity, or calls the bound IMediaService and the queue content
 * provider, and any exception is logged rather than thrown. The share option can start a
 * background YoutubeJSONTask kept in m_youtubeTask, so the progress dialog's cancel listener can
 * stop it. displayAlbumArt is the follow-up that shows downloaded album-art results, reading the
 * m_imageSearch* fields, which must already hold the search target.
 */
package com.velbelor.mprtrial;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.provider.MediaStore;
import android.speech.RecognitionListener;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.Toast;
import com.google.android.youtube.player.YouTubePlayer;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

@SuppressWarnings({ "unused", "unchecked", "rawtypes" })
public abstract class RemixFragmentActivity extends RemixActivity implements
		RecognitionListener {
	// Gate the Log.i calls; every logging site checks these before building its message.
	private static boolean m_INFO = true;
	// Gate the Log.e calls in every catch block; turning it off hides errors without changing
	// control flow.
	private static boolean m_ERROR = true;

	public RemixMultiDirectionSlidingDrawer m_sdQuickMenu;

	public AlbumartsDialogFragment m_albumartsDialog;
	// The m_imageSearch* fields describe the album whose art is being searched; displayAlbumArt
	// passes them to the results dialog, so they must be set before results arrive.
	public long m_imageSearchAlbumId;
	public String m_imageSearchAlbumName;
	public String m_imageSearchArtistName;
	public long m_imageSearchSongId;
	private ProgressDialog m_albumartProgressDialog;
	// When true, displayAlbumArt drops incoming results entirely, including leaving any progress
	// dialog alone.
	private boolean m_albumArtDownloadingCancelled;

	private YouTubePlayerDialogFragment m_youTubePlayerDialog;

	// Shared between the share option that starts the lookup and the progress dialog's cancel
	// listener that stops it; null when no lookup is pending or after cancellation.
	private YoutubeJSONTask m_youtubeTask;

	// Bound playback service; null means not bound, which options 3, 12, 14, 16 and 21 check
	// before use.
	public IMediaService mService;

	public Handler m_deleteSongFromPlaylistHandler;

	public YouTubePlayer m_youTubePlayer;

	// Set to true by removeQueue before it asks the service to drop a track.
	private boolean m_queueRestructured = false;
	
	// The id arguments use -1L as the "not supplied" marker and name strings use null. Options
	// that build song lists take the first supplied source in a fixed order: song, album, artist,
	// genre, composer (and playlist for the queue options). For example, a call with songId -1,
	// albumId 42 and artistId 7 acts on album 42's tracks.
	public void optionSelector(int option,
			long songId, String songName, String albumName, String artistName,
			long albumId, long artistId, String genreName, long genreId,
			String composerName, long playlistId, long favesId) {
		// Every option runs inside this try, so any failure, including a null song list or missing
		// service, ends up logged by the outer catch and the menu action silently does nothing.
		try {
			SongInfo[] songIds = null;
			FragmentManager fm = getSupportFragmentManager();

			if (m_INFO) {
				Log.i("com.velbelor.mprtrial:"
						+ m_currentContext.getClass().getSimpleName()
						+ " optionSelector", "selection = " + option);
			}

			switch (option) {

			// ---------------------------------------------------------------------------------------------------
			case 1: // add to playlist
				// A single song is wrapped from the arguments without a query; the other sources
				// query MusicUtils with a sort order, here track number ascending for albums.
				if (songId != -1L) {
					// if the menu was created with the id of a single song:
					songIds = new SongInfo[1];
					songIds[0] = new SongInfo();
					songIds[0].songId = songId;
					songIds[0].albumId = albumId;
					songIds[0].artistId = artistId;
					songIds[0].songName = songName;
					songIds[0].albumName = albumName;
					songIds[0].artistName = artistName;
				} else if (albumId != -1L) {
					// if the menu was created with the id of an album:
					songIds = MusicUtils.getAlbumSongsById(m_currentContext,
							albumId, MediaStore.Audio.Media.TRACK + " ASC");
				} else if (artistId != -1L) {
					// if the menu was created with the id of an artist:
					songIds = MusicUtils.getArtistSongsById(m_currentContext,
							artistId, MediaStore.Audio.Media.ARTIST_KEY);
				} else if (genreId != -1L) {
					// if the menu was created with the id of a genre:
					songIds = MusicUtils.getGenreSongsById(m_currentContext,
							genreId, MediaStore.Audio.Media.TITLE_KEY);
				} else if (composerName != null) {
					// if the menu was created with the id of a composer:
					songIds = MusicUtils.getComposerSongsByName(
							m_currentContext, composerName,
							MediaStore.Audio.Media.TITLE_KEY);
				}

				// The playlist chooser opens only when at least one song was found; a null or
				// empty list, for instance when every id is -1 and composerName is null, does
				// nothing.
				if ((songIds != null) && (songIds.length > 0)) {
					PlaylistsDialogFragment m_playlistsSelectorDialog = new PlaylistsDialogFragment();
					m_playlistsSelectorDialog.newInstance(this, songIds);
					m_playlistsSelectorDialog.show(fm,
							"dialogfragment_playlists");
				}
				break;

			// ---------------------------------------------------------------------------------------------------
			case 2: // add to faves
				// With neither a song nor an album name the fave is saved directly with kind 2;
				// otherwise the dialog lets the user choose what to fave.
				if ((songName == null) && (albumName == null)) {
					saveFave(this, 2, songName, albumName, artistName, albumId);
				} else {
					showFavesDialog(songName, albumName, artistName, albumId);
				}
				break;

			// -----------------------------------------------------------------------------------------------------------
			case 3: // bookmark the song
				if (mService != null) {
					// The bookmark stores the service's current playback position, so it refers to
					// whatever is playing now rather than to the menu's song.
					long songPos = mService.position(false);
					saveBookmark(this, songName, albumName, artistName, songPos);
				} else {
					// Without a bound service a non-cancelable alert with a no-op OK button
					// explains why nothing happened; the same alert is reused by the queue
					// options.
					new AlertDialog.Builder(m_currentContext)
							.setTitle(R.string.songserviceTitle_noService)
							.setMessage(R.string.songservice_noService)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									})
							.setCancelable(false).show();
				}
				break;

			// ---------------------------------------------------------------------------------------------------------------
			case 4: // view lyrics
				// The quick-menu drawer is closed before leaving for another screen so it is not
				// left open on return.
				if (m_sdQuickMenu.isOpened()) {
					m_sdQuickMenu.close();
				}
				Intent lyricsWikipediaIntent = new Intent(m_currentContext,
						LyricsRBFActivity.class);
				lyricsWikipediaIntent.putExtra("songId", songId);
				lyricsWikipediaIntent.putExtra("songName", songName);
				lyricsWikipediaIntent.putExtra("albumName", albumName);
				lyricsWikipediaIntent.putExtra("artistName", artistName);
				lyricsWikipediaIntent.putExtra("albumId", albumId);
				lyricsWikipediaIntent.putExtra("artistId", artistId);
				startActivity(lyricsWikipediaIntent);
				break;

			// -----------------------------------------------------------------------------------------------------------
			case 5: // share
				// Text shared in every branch; the video link, if any, is inserted between it and
				// the closing music-note character.
				String baselineShareText = "\u266B #NowPlaying \"" + songName
						+ "\" by " + artistName + " on #MusicPlayerRemix";
				// A previously found video id is cached in preferences under
				// artist__song__YouTubeVideoId; when the key is missing the default is returned
				// and the search path below runs instead.
				String youTubeVideoId = ((MusicPlayerRemix) getApplication()).m_prefs
						.getString(artistName + "__" + songName + "__YouTubeVideoId",
								"");

				if (m_INFO) {
					Log.i("com.velbelor.mprtrial:"
							+ m_currentContext.getClass().getSimpleName()
							+ " optionSelector",
							"youTubeVideoId (OPTION_CMD_SHARE) = "
									+ youTubeVideoId);
				}

				if (!youTubeVideoId.equals("")) {
					Google youtube = new Google(m_currentContext);
					String videoUrl = youtube.youtubeVideoUrlPrefix() + "/"
							+ youTubeVideoId;
					String shareText = baselineShareText + " " + videoUrl
							+ " \u266B";
					Intent sharingIntent = new Intent(
							android.content.Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					sharingIntent.putExtra(
							android.content.Intent.EXTRA_TEXT,
							shareText);

					// resolveActivity guards against devices with no app able to receive
					// ACTION_SEND, which would otherwise make startActivity throw.
					if (sharingIntent.resolveActivity(getPackageManager()) != null) {
						startActivity(sharingIntent);
					} else {
						Toast.makeText(m_currentContext,
								R.string.notActivityFoundSharing,
								Toast.LENGTH_LONG).show();
					}

				} else {
					// The progress dialog is cancelable only by Back; cancelling it abandons the
					// video search and still shares, just without a link.
					ProgressDialog progressDialog = ProgressDialog.show(this,
							"", getResources()
									.getString(R.string.compilingTheData),
							true);
					progressDialog.setCancelable(true); // cancel on back press
														// only
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog
							.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface arg0) {
									// Stops the pending lookup so it cannot share a second time
									// after the user already shared the link-free text.
									if (m_youtubeTask != null) {
										m_youtubeTask.cancel(true);
										m_youtubeTask = null;
									}
									String shareText = baselineShareText
											+ " \u266B";
									Intent sharingIntent = new Intent(
											android.content.Intent.ACTION_SEND);
									sharingIntent.setType("text/plain");
									sharingIntent.putExtra(
											android.content.Intent.EXTRA_TEXT,
											shareText);
									if (sharingIntent
											.resolveActivity(getPackageManager()) != null) {
										m_currentContext
												.startActivity(sharingIntent);
									} else {
										Toast.makeText(
												m_currentContext,
												R.string.notActivityFoundSharing,
												Toast.LENGTH_LONG)
												.show();
									}
								}
							});
					progressDialog.show();

					// Strips a trailing parenthesised or bracketed suffix to improve search hits:
					// "Hey Jude (Remastered)" has '(' at 9, giving "Hey Jude ". Parentheses take
					// precedence over brackets, and a marker at index 0 is ignored because the
					// test is > 0.
					int parenthesesPos = songName.lastIndexOf('(');
					int bracketsPos = songName.lastIndexOf('[');
					String currentSongAdjusted;
					if (parenthesesPos > 0) {
						currentSongAdjusted = songName.trim().substring(0,
								parenthesesPos);
					} else if (bracketsPos > 0) {
						currentSongAdjusted = songName.trim().substring(0,
								bracketsPos);
					} else {
						currentSongAdjusted = songName.trim();
					}

					// Ampersands are spelled out before encoding, so "Simon & Garfunkel" is
					// searched as "Simon and Garfunkel".
					currentSongAdjusted = currentSongAdjusted.replace("&","and");

					parenthesesPos = artistName.lastIndexOf('(');
					bracketsPos = artistName.lastIndexOf('[');
					String currentArtistAdjusted;
					if (parenthesesPos > 0) {
						currentArtistAdjusted = artistName.trim().substring(0,
								parenthesesPos);
					} else if (bracketsPos > 0) {
						currentArtistAdjusted = artistName.trim().substring(0,
								bracketsPos);
					} else {
						currentArtistAdjusted = artistName.trim();
					}

					currentArtistAdjusted = currentArtistAdjusted.replace("&",
							"and");

					Google google = new Google(this);
					URLParamEncoder urlParamEncoder = new URLParamEncoder();
					// Query is "artist song", URL-encoded, asking for up to five results ordered
					// by relevance as JSON.
					String url = google.youtubeSearchVideosPrefix()
							+ urlParamEncoder.encode(currentArtistAdjusted
									+ " " + currentSongAdjusted)
							+ "&orderby=relevance"
							+ "&max-results=5" + "&v=2" + "&alt=json";

					// The task receives the share prefix, the suffix and the progress dialog, so
					// it can complete the share and close the dialog itself.
					m_youtubeTask = new YoutubeJSONTask(m_currentContext,
							baselineShareText, " \u266B", progressDialog);
					try {
						// Arguments are the URL, the method "get" and 3000 as a string.
						m_youtubeTask.execute(url, "get",
								String.valueOf(3000));
					} catch (RejectedExecutionException e) {
						if (m_ERROR) {
							Log.e("com.velbelor.mprtrial:ERROR in "
									+ m_currentContext.getClass()
											.getSimpleName()
									+ " optionSelector (RejectedExecutionException)",
									e.getMessage(), e);
						}
					}
				}
				break;

			// -----------------------------------------------------------------------------------------------------------
			case 6: // go to the album
				// The album screen needs a real id; -1 shows an alert with the invalid id in its
				// message.
				if (albumId != -1L) {
					if (m_sdQuickMenu.isOpened()) {
						m_sdQuickMenu.close();
					}
					Intent intent = new Intent(m_currentContext,
							AlbumsongsRBFActivity.class);
					intent.putExtra("albumId", albumId);
					intent.putExtra("albumName", albumName);
					intent.putExtra("artistName", artistName);
					startActivity(intent);
				} else {
					new AlertDialog.Builder(m_currentContext)
							.setTitle(2131165923)
							.setMessage("Album id (" + albumId + ") is invalid")
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									})
							.setCancelable(false).show();
				}
				break;

			// ---------------------------------------------------------------------------------------------------------------
			case 7: // go to the artist
				if (artistId != -1L) {
					if (m_sdQuickMenu.isOpened()) {
						m_sdQuickMenu.close();
					}
					Intent intent = new Intent(m_currentContext,
							ArtistdetailsRBFActivity.class);
					intent.putExtra("artistId", artistId);
					intent.putExtra("artistName", artistName);
					startActivity(intent);
				} else {
					// When the menu had no artist id, the artist is looked up by name; only if
					// that also returns -1 is the error alert shown.
					long albumArtistId = MusicUtils.getArtistIdByName(
							m_currentContext, artistName);
					if (albumArtistId != -1L) {
						if (m_sdQuickMenu.isOpened()) {
							m_sdQuickMenu.close();
						}
						Intent intent = new Intent(m_currentContext,
								ArtistdetailsRBFActivity.class);
						intent.putExtra("artistId", albumArtistId);
						intent.putExtra("artistName", artistName);
						startActivity(intent);
					} else {
						new AlertDialog.Builder(m_currentContext)
								.setTitle(2131165925)
								.setMessage(
										"Artist id (" + artistId + ") is invalid")
								.setPositiveButton(R.string.ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										})
								.setCancelable(false).show();
					}
				}
				break;

			// -----------------------------------------------------------------------------------------------------------
			case 8: // view video
				if (m_sdQuickMenu.isOpened()) {
					m_sdQuickMenu.close();
				}

				// Local playback is paused only when the app is not casting, the service is bound
				// and something is playing, so cast sessions keep running.
				if (!((MusicPlayerRemix) this.getApplication()).isCasting() &&
						(mService != null) && mService.isPlaying()) {
					mService.pause();
				}

				// Cleared before opening a new player dialog so no previous player instance is
				// reused.
				m_youTubePlayer = null;

				// The inline player dialog is the default; when the preference is off, a search
				// for "artist song" is started instead.
				if (((MusicPlayerRemix) this.getApplication()).m_prefs
						.getBoolean("inlineYoutubeEnabled", true)) {
					m_youTubePlayerDialog = new YouTubePlayerDialogFragment();
					m_youTubePlayerDialog.newInstance(this, songName,
							artistName);
					m_youTubePlayerDialog.show(fm,
							"dialogfragment_youtubeplayer");
				} else {
					Google google = new Google(this);
					google.searchYoutubeVideo(artistName + " " + songName);
				}
				break;

			// -----------------------------------------------------------------------------------------------------------
			case 9: // song wiki
				if (m_sdQuickMenu.isOpened()) {
					m_sdQuickMenu.close();
				}
				SongWikiDialogFragment songWikiDialog = new SongWikiDialogFragment();
				songWikiDialog.newInstance(this, artistName, songName);
				songWikiDialog.show(fm, "dialogfragment_songwiki");
				break;

			// -----------------------------------------------------------------------------------------------------------
			case 10: // search videos of the artist
				if (m_sdQuickMenu.isOpened()) {
					m_sdQuickMenu.close();
				}
				Google google = new Google(this);
				google.searchYoutubeVideo(artistName);
				break;

			// -----------------------------------------------------------------------------------------------------------
			case 11: // song tags
				MusictagsDialogFragment musictagsDialog = new MusictagsDialogFragment();
				// The tag lookup is keyed by a query of the form artist "song" plus the song id.
				musictagsDialog.newInstance(m_currentContext, artistName
						+ " \"" + songName + "\"", songId);
				musictagsDialog.show(fm, "dialogfragment_musictags");
				break;

			// -----------------------------------------------------------------------------------------------------------
			case 12: // remove from queue
				if (mService != null) {
					// The service null check happens here, so removeQueue can assume mService is
					// bound.
					removeQueue(songId);
				} else {
					new AlertDialog.Builder(m_currentContext)
							.setTitle(R.string.songserviceTitle_noService)
							.setMessage(R.string.songservice_noService)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									})
							.setCancelable(false).show();
				}
				break;

			// ---------------------------------------------------------------------------------------------------------------
			case 13: // delete from device
				// Deletion happens only from the positive button; cancel or dismissing the dialog
				// leaves the file untouched. The title repeats artist and song so the user
				// confirms the right track.
				new AlertDialog.Builder(m_currentContext)
				.setTitle(
						getResources().getString(
								R.string.delete_tracks_question)
								+ " "
								+ artistName
								+ " - \"" + songName + "\"?")
				.setMessage(R.string.cannot_be_undone)
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
							}
						})
				.setPositiveButton(R.string.delete_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								// Delete the selected song(s)
									long[] songsToDelete = new long[1];
									songsToDelete[0] = songId;
									MusicUtils.deleteTracks(
											m_currentContext,
											songsToDelete);
							}
						}).setCancelable(true).show();
				break;

			// ---------------------------------------------------------------------------------------------------------------
			case 14: // play next
			// Options 14, 16 and 21 share one path: they differ only in that 14 first removes the
			// song from the queue and 21 skips the toast.
			case 16: // add to queue
			case 21: // add to queue without a toast
				if (mService != null) {
					if (songId != -1L) {
						// if the menu was created with the id of a single song:
						songIds = new SongInfo[1];
						songIds[0] = new SongInfo();
						songIds[0].songId = songId;
						songIds[0].albumId = albumId;
						songIds[0].artistId = artistId;
						songIds[0].songName = songName;
						songIds[0].albumName = albumName;
						songIds[0].artistName = artistName;
					} else if (albumId != -1L) {
						// if the menu was created with the id of an album:
						songIds = MusicUtils.getAlbumSongsById(
								m_currentContext, albumId, MediaStore.Audio.Media.TRACK + " ASC");
					} else if (artistId != -1L) {
						// if the menu was created with the id of an artist:
						songIds = MusicUtils.getArtistSongsById(
								m_currentContext, artistId, MediaStore.Audio.Media.ARTIST_KEY);
					} else if (genreId != -1L) {
						// if the menu was created with the id of a genre:
						songIds = MusicUtils.getGenreSongsById(m_currentContext,
								genreId, MediaStore.Audio.Media.TITLE_KEY);
					} else if (composerName != null) {
						// if the menu was created with the id of a composer:
						songIds = MusicUtils.getComposerSongsByName(
								m_currentContext, composerName,
								MediaStore.Audio.Media.TITLE_KEY);
					} else if (playlistId != -1L) {
						// if the menu was created with a playlist id:
						songIds = MusicUtils.getSongListForPlaylist(
								m_currentContext, playlistId, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
					}

					// songIds.length is read here, so a null list from an all-absent source throws
					// and falls to the outer catch before anything is queued.
					if (m_INFO) {
						Log.i("com.velbelor.mprtrial:"
								+ m_currentContext.getClass()
										.getSimpleName()
								+ " optionSelector OPTION_CMD_PLAY_NEXT",
								"songIds = " + songIds.length);
					}

					// For play next the song is first removed from its current queue slot; the
					// provider copy is updated only when the service reports it removed at least
					// one entry, keeping the two in step.
					if (option == 14) {
						if (mService.removeTrack(songId) > 0) {
							NowplayingContentProvider.removeFromQueue(
									m_currentContext, songId);
						}
					}

					// Adds to the service's playlist and then mirrors the same songs into the
					// now-playing provider, using the current audio id as its position reference.
					MusicUtils.addToCurrentPlaylist(m_currentContext,
							songIds, null);
					NowplayingContentProvider
					.addToQueue(
							m_currentContext,
							songIds,
							mService.getAudioId());

					// Plural message with the count filled in, for example 12 songs gives the "12
					// tracks" form.
					String message = m_currentContext
							.getResources()
							.getQuantityString(R.plurals.NNNtrackstoqueue, songIds.length, songIds.length);
					if (option != 21) {
						Toast.makeText(m_currentContext, message, Toast.LENGTH_SHORT).show();
					}

				} else {
					new AlertDialog.Builder(m_currentContext)
							.setTitle(R.string.songserviceTitle_noService)
							.setMessage(R.string.songservice_noService)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									})
							.setCancelable(false).show();
				}
				break;

			// ---------------------------------------------------------------------------------------------------------------
			case 15: // search album art
				// The search query is "artist album"; the song id is passed along too.
				initiateAlbumArtSearch(artistName, albumName, albumId,
						artistName + " " + albumName, songId);
				break;

			// ---------------------------------------------------------------------------------------------------------------
			case 17: // play all in order
				if (m_sdQuickMenu.isOpened()) {
					m_sdQuickMenu.close();
				}

				// Same source selection as option 1, sorted by track for albums and by key for the
				// rest; the list is handed to playAllClearIds from index 0.
				if (songId != -1L) {
					// if the menu was created with the id of a single song:
					songIds = new SongInfo[1];
					songIds[0] = new SongInfo();
					songIds[0].songId = songId;
					songIds[0].albumId = albumId;
					songIds[0].artistId = artistId;
					songIds[0].songName = songName;
					songIds[0].albumName = albumName;
					songIds[0].artistName = artistName;
				} else if (albumId != -1L) {
					// if the menu was created with the id of an album:
					songIds = MusicUtils.getAlbumSongsById(m_currentContext,
							albumId, MediaStore.Audio.Media.TRACK + " ASC");
				} else if (artistId != -1L) {
					// if the menu was created with the id of an artist:
					songIds = MusicUtils.getArtistSongsById(m_currentContext,
							artistId, MediaStore.Audio.Media.ARTIST_KEY);
				} else if (genreId != -1L) {
					// if the menu was created with the id of a genre:
					songIds = MusicUtils.getGenreSongsById(m_currentContext,
							genreId, MediaStore.Audio.Media.TITLE_KEY);
				} else if (composerName != null) {
					// if the menu was created with the id of a composer:
					songIds = MusicUtils.getComposerSongsByName(
							m_currentContext, composerName,
							MediaStore.Audio.Media.TITLE_KEY);
				}
				MusicUtils.playAllClearIds(m_currentContext, songIds, 0,
						-1L, false, false, null);
				break;

			// ---------------------------------------------------------------------------------------------------------------
			case 18: // play all in random order
				if (m_sdQuickMenu.isOpened()) {
					m_sdQuickMenu.close();
				}
				// Same source selection but ordered by the database's RANDOM(), so each call gives
				// a new shuffle; a single song plays alone either way.
				if (songId != -1L) {
					// if the menu was created with the id of a single song:
					songIds = new SongInfo[1];
					songIds[0] = new SongInfo();
					songIds[0].songId = songId;
					songIds[0].albumId = albumId;
					songIds[0].artistId = artistId;
					songIds[0].songName = songName;
					songIds[0].albumName = albumName;
					songIds[0].artistName = artistName;
				} else if (albumId != -1L) {
					// if the menu was created with the id of an album:
					songIds = MusicUtils.getAlbumSongsById(m_currentContext,
							albumId, "RANDOM()");
				} else if (artistId != -1L) {
					// if the menu was created with the id of an artist:
					songIds = MusicUtils.getArtistSongsById(m_currentContext,
							artistId, "RANDOM()");
				} else if (genreId != -1L) {
					// if the menu was created with the id of a genre:
					songIds = MusicUtils.getGenreSongsById(m_currentContext,
							genreId, "RANDOM()");
				} else if (composerName != null) {
					// if the menu was created with the id of a composer:
					songIds = MusicUtils.getComposerSongsByName(
							m_currentContext, composerName, "RANDOM()");
				}
				MusicUtils.playAllClearIds(m_currentContext, songIds, 0,
						-1L, false, false, null);
				break;

			// ---------------------------------------------------------------------------------------------------------------
			case 19: // show bookmarks
				showBookmarksDialog(songName, albumName, artistName);
				break;

			// ---------------------------------------------------------------------------------------------------------------
			case 20: // remove from playlist
				// Removes the song from the given playlist, passing -1 and the handler that the
				// deletion reports back to.
				MusicUtils.deleteSongFromPlaylist(m_currentContext, songId,
						playlistId, -1,
						m_deleteSongFromPlaylistHandler);
				break;

			// ---------------------------------------------------------------------------------------------------------------
			case 22: // remove from faves
				int faveRowsDeleted;
				try {

					// favesId is the fave row's _id; a missing or wrong id deletes nothing and
					// yields the "not deleted" toast.
					String whereClause = "_id = " + favesId;
					faveRowsDeleted = m_currentContext.getContentResolver()
							.delete(FavesContentProvider.CONTENT_URI,
									whereClause, null);
					// The list refresh has its own try so a refresh failure is logged but still
					// lets the result toast show.
					try {
						refreshFavesList();
					} catch (Exception ex) {
						if (m_ERROR) {
							Log.e("com.velbelor.mprtrial:ERROR in "
									+ m_currentContext.getClass()
											.getSimpleName()
									+ " optionSelector OPTION_CMD_REMOVE_FROM_FAVES - calling refreshFavesList",
									ex.getMessage(), ex);
						}
					}
					if (faveRowsDeleted > 0) {
						Toast.makeText(m_currentContext,
								R.string.favesInfoForSongDeleted,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								m_currentContext,
								R.string.favesInfoForSongNotDeleted,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception ex) {
					if (m_ERROR) {
						Log.e("com.velbelor.mprtrial:ERROR in "
								+ m_currentContext.getClass()
										.getSimpleName()
								+ " optionSelector OPTION_CMD_REMOVE_FROM_FAVES",
								ex.getMessage(), ex);
					}
					Toast.makeText(m_currentContext,
							R.string.favesInfoForSongNotDeleted,
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			if (m_ERROR) {
				Log.e("com.velbelor.mprtrial:ERROR in "
						+ m_currentContext.getClass().getSimpleName()
						+ " optionSelector", ex.getMessage(), ex);
			}
		}
	}

	// Removes every queue entry for songId from the service and mirrors the removal in the
	// now-playing provider. Requires mService non-null, which the caller checks.
	private void removeQueue(long songId) {
		try {
			// Set before the service call, so it is true even when the removal fails.
			m_queueRestructured = true;
			int numRemoved = mService.removeTrack(songId);
			if (numRemoved > 0) {
				NowplayingContentProvider.removeFromQueue(m_currentContext,
						songId);
			} else {
				Toast.makeText(m_currentContext, R.string.removeTrackFailed,
						Toast.LENGTH_SHORT).show();
				// Thrown only to reach the shared catch and log the count; the user already saw
				// the failure toast.
				throw new Exception("Remove Queue failed - numRemoved = "
						+ numRemoved);
			}
		} catch (Exception ex) {
			if (m_ERROR) {
				Log.e("com.velbelor.mprtrial:ERROR in "
						+ m_currentContext.getClass().getSimpleName()
						+ " removeQueue", ex.getMessage(), ex);
			}
		}
	}

	// Receives the album-art search results: parallel lists of bitmaps and their per-image
	// descriptors, as handed to AlbumartsDialogFragment. Does nothing once downloading was
	// cancelled.
	public void displayAlbumArt(List<Bitmap> bitmapList,
			List<String> artistnamealbumnameAlbumIdList,
			List<String> artistnamealbumnameGenreList) {
		try {
			if (!m_albumArtDownloadingCancelled) {
				// The progress dialog is dismissed and released before any result dialog opens, so
				// the two never overlap.
				if (m_albumartProgressDialog != null) {
					if (m_albumartProgressDialog.isShowing())
						m_albumartProgressDialog.dismiss();
					m_albumartProgressDialog = null;
				}

				// Found images go to the picker dialog along with the stored search target; an
				// empty list falls through to a manual search prompt.
				if (bitmapList.size() > 0) {
					FragmentManager fm = getSupportFragmentManager();
					m_albumartsDialog = new AlbumartsDialogFragment();
					m_albumartsDialog.newInstance(m_currentContext, m_imageSearchAlbumId,
							m_imageSearchAlbumName, m_imageSearchArtistName,
							m_imageSearchSongId, bitmapList, artistnamealbumnameAlbumIdList,
							artistnamealbumnameGenreList);
					m_albumartsDialog.show(fm, "dialogfragment_albumarts");
				} else {
					// no images found: offer a manual search instead
					try {
						FragmentManager fm = getSupportFragmentManager();
						AlbumartsearchDialogFragment albumartSearchDialog = new AlbumartsearchDialogFragment();
						albumartSearchDialog.newInstance(m_currentContext,
								getResources().getString(
										R.string.quickSearch));
						albumartSearchDialog.show(fm,
								"dialogfragment_albumartsearch");
					} catch (Exception ex) {
						// If even the manual search dialog cannot be shown, a "not found" toast is
						// the only feedback.
						Toast.makeText(
								m_currentContext,
								R.string.toastTextChartsUpdate_albumArtNotFound,
								Toast.LENGTH_SHORT).show();
						if (m_ERROR) {
							Log.e("com.velbelor.mprtrial:ERROR in "
									+ m_currentContext.getClass()
											.getSimpleName()
									+ " displayAlbumArt (AlbumartsearchDialogFragment)",
									ex.getMessage(), ex);
						}
					}
				}
			}
		} catch (Exception ex) {
			if (m_ERROR) {
				Log.e("com.velbelor.mprtrial:ERROR in "
						+ m_currentContext.getClass().getSimpleName()
						+ " displayAlbumArt", ex.getMessage(), ex);
			}
		}
	}
}
