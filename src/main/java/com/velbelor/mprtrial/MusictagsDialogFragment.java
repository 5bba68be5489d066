/*
 * Shows a dialog for editing nine tags of one song (title, album, artist, album artist, composer,
 * genre, year, track and disc) and saves only the fields the user changed. The caller sets the
 * dialog title, context and song id through newInstance before the dialog is built, because
 * onCreateDialog reads them to load each tag into its EditText and keep the loaded value as the
 * original. Save starts SaveFieldsAsyncTask. In the background it compares each EditText with its
 * original, writes the differing tags, takes the song out of its old genre, starts a media scan
 * and updates now-playing, faves and bookmark records. Its result string then decides, on the UI
 * thread, whether lists are refreshed or a failure is shown. The EditTexts and originals are
 * shared by the dialog and the task, and the task still reads them after the dialog is dismissed.
 */
package com.velbelor.mprtrial;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.jaudiotagger.tag.FieldKey;

import java.util.concurrent.RejectedExecutionException;

import org.apache.commons.lang3.math.NumberUtils;

public class MusictagsDialogFragment extends DialogFragment {

	/**
	 * Holds the task started by the latest Save click; each click replaces it with a new instance.
	 */
	private SaveFieldsAsyncTask m_saveFieldsTask;
	
	private String title;
	private EditText m_etTitleTag;
	private EditText m_etAlbumTag;
	private EditText m_etArtistTag;
	private EditText m_etAlbumartistTag;
	private EditText m_etComposerTag;
	private EditText m_etGenreTag;
	private EditText m_etYearTag;
	private EditText m_etTrackTag;
	private EditText m_etDiscTag;
	/**
	 * Tag values as loaded into the dialog; the save task writes a field only when its text no
	 * longer equals these, and a field whose load never ran keeps null here.
	 */
	private String m_originalTitle;
	private String m_originalAlbum;
	private String m_originalArtist;
	private String m_originalAlbumartist;
	private String m_originalComposer;
	private String m_originalGenre;
	private String m_originalYear;
	private String m_originalTrack;
	private String m_originalDisc;
	/**
	 * Media store audio id used to read and write the tags, to delete the genre membership row and
	 * to match the currently playing track.
	 */
	private long songId;
	/**
	 * Set by newInstance and replaced with the host activity once it exists; the save task casts
	 * it to RemixFragmentActivity for mService and list refreshes.
	 */
	private Context context;

	public MusictagsDialogFragment() {

	}

	/**
	 * Despite its name this is an instance method that only stores its arguments; it must run
	 * before onCreateDialog, which reads title and songId from these fields.
	 */
	public final void newInstance(Context c, String title, long selectedSongId) {

		this.title = title;
		context = c;
		songId = selectedSongId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this fragment object, and with it the EditText references and originals, across
		// activity recreation; onDestroyView works together with this setting.
		setRetainInstance(true);

		Log.i("com.velbelor.mprtrial:MusictagsDialogFragment onCreate", "beginning");
		setCancelable(true);
		int style = DialogFragment.STYLE_NORMAL;
		// A theme of 0 lets DialogFragment choose its default theme for STYLE_NORMAL.
		int theme = 0;

		setStyle(style, theme);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Final copy so the anonymous click listeners below can capture the context.
		final Context context2 = context;
		AlertDialog.Builder builder = new AlertDialog.Builder(context2)
				.setCancelable(true)
				.setTitle(title)
				.setNegativeButton(R.string.BTN_cancel_name,
						new DialogInterface.OnClickListener() {
							@TargetApi(Build.VERSION_CODES.HONEYCOMB)
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try {

									// DialogInterface has no isShowing, so the cast to Dialog is
									// needed before dismissing.
									if (dialog != null
											&& ((android.app.Dialog) dialog)
													.isShowing()) {
										dialog.dismiss();
									}
								} catch (Exception ee) {
									Log.e("com.velbelor.mprtrial:ERROR in MusictagsDialogFragment onCreateDialog setNegativeButton click", ee.getMessage());									
								}
							}
						})
				.setPositiveButton(R.string.BTN_save_name,
						new DialogInterface.OnClickListener() {
							@TargetApi(Build.VERSION_CODES.HONEYCOMB)
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
								try {
									// An AsyncTask instance can run only once, so each Save click
									// builds a new one.
									m_saveFieldsTask = new SaveFieldsAsyncTask(context2, songId);
									
									try {
									    // From API 11 on, plain execute runs tasks one after
									    // another; the thread pool executor lets this save start
									    // without waiting behind other queued tasks.
									    if (Build.VERSION.SDK_INT >= 11) {
									        m_saveFieldsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, songId);
									    } else {
									        m_saveFieldsTask.execute(songId);
									    }								
									} catch (RejectedExecutionException ree) {
										Log.w("com.velbelor.mprtrial:WARNING in MusictagsDialogFragment onCreateDialog setPositiveButton click (RejectedExecutionException)", ree.getMessage(), ree);
									}
									
									// Dismissal happens right after the task starts; the task
									// reads the EditTexts through this fragment's fields, not
									// through the dialog.
									if (dialog != null
											&& ((android.app.Dialog) dialog)
													.isShowing()) {
										dialog.dismiss();
									}
								} catch (Exception e) {
									Log.e("com.velbelor.mprtrial:ERROR in MusictagsDialogFragment onCreateDialog setPositiveButton click", e.getMessage());
									Toast.makeText(context2, getResources().getString(R.string.saving_music_tags_failed) + " - " + e.getMessage(), Toast.LENGTH_SHORT).show();
								}															
							}
						});

		// Inflated with a null root because the AlertDialog supplies the parent when setView
		// attaches it.
		LayoutInflater li = getActivity().getLayoutInflater();
		View view = li.inflate(R.layout.music_tags_dialog_fragment, null);
		builder.setView(view);

		// If any tag read fails, the fields after it stay empty and their originals stay null, so
		// the save button is removed to keep such fields from being written.
		try {
			m_etTitleTag = (EditText) view.findViewById(R.id.et_titleInTag);
			m_originalTitle = SongTag.getField(context, songId, FieldKey.TITLE);
			m_etTitleTag.setText(m_originalTitle);

			m_etAlbumTag = (EditText) view.findViewById(R.id.et_albumInTag);
			m_originalAlbum = SongTag.getField(context, songId, FieldKey.ALBUM);
			m_etAlbumTag.setText(m_originalAlbum);

			m_etArtistTag = (EditText) view.findViewById(R.id.et_artistInTag);
			m_originalArtist = SongTag.getField(context, songId, FieldKey.ARTIST);
			m_etArtistTag.setText(m_originalArtist);

			m_etAlbumartistTag = (EditText) view.findViewById(R.id.et_albumartistInTag);
			m_originalAlbumartist = SongTag.getField(context, songId, FieldKey.ALBUM_ARTIST);		
			m_etAlbumartistTag.setText(m_originalAlbumartist);			
			
			m_etGenreTag = (EditText) view.findViewById(R.id.et_genreInTag);
			m_originalGenre =  SongTag.getField(context, songId, FieldKey.GENRE);
			m_etGenreTag.setText(m_originalGenre);			
			
			m_etYearTag = (EditText) view.findViewById(R.id.et_yearInTag);
			m_originalYear = SongTag.getField(context, songId, FieldKey.YEAR);
			m_etYearTag.setText(m_originalYear);			
			
			m_etComposerTag = (EditText) view.findViewById(R.id.et_composerInTag);
			m_originalComposer = SongTag.getField(context, songId, FieldKey.COMPOSER);
			m_etComposerTag.setText(m_originalComposer);
			
			m_etTrackTag = (EditText) view.findViewById(R.id.et_trackInTag);
			m_originalTrack = SongTag.getField(context, songId, FieldKey.TRACK);
			m_etTrackTag.setText(m_originalTrack);			
			
			m_etDiscTag = (EditText) view.findViewById(R.id.et_discInTag);			
			m_originalDisc = SongTag.getField(context, songId, FieldKey.DISC_NO);
			m_etDiscTag.setText(m_originalDisc);			
			
			// Puts the cursor at the end of the loaded title so typing appends to it.
			m_etTitleTag.setSelection(m_etTitleTag.getText().length());
			
		} catch (Exception e) {
			Log.e("com.velbelor.mprtrial:ERROR in MusictagsDialogFragment onCreateDialog", e.getMessage());
			builder.setPositiveButton((CharSequence) null, null);
			Toast.makeText(context, getResources().getString(R.string.getting_music_tags_failed) + " - " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}

		return builder.create();
	}
	
	
    @Override
    public void onDestroyView() {
        // With a retained instance, clearing the listener keeps the dialog's teardown during
        // recreation from running the fragment's dismiss handling.
        if (getDialog() != null && getRetainInstance())
            getDialog().setOnDismissListener(null);
        super.onDestroyView();
    }
	
    
    /**
     * Returns "success" when tags were written, "trackInfoUpdated" when title, album or artist
     * changed, or an exception message when a step of the main save failed.
     */
    private class SaveFieldsAsyncTask extends AsyncTask<Long, Integer, String> {    	

    	private long songId;
  	
    	public SaveFieldsAsyncTask(Context activity, Long selectedSongId) {
    		songId = selectedSongId;
    	}
    	
    	
		/**
		 * Runs off the UI thread. Each field is written only when its text differs from the
		 * original. A false from SongTag.setField throws, which skips every later field and the
		 * follow-up updates and makes the exception text the result. A null original never equals
		 * the field text, so even an empty field is written in that case.
		 */
		protected String doInBackground(Long... selectedSongId) {
			String msg = "success";
			try {				
				if (!m_etTitleTag.getText().toString().equals(m_originalTitle)) {
					boolean continueFlag = SongTag.setField(context, songId, FieldKey.TITLE, m_etTitleTag.getText().toString());
			        if (!continueFlag) { throw new Exception("unable to save the title"); }
				}
				if (!m_etAlbumTag.getText().toString().equals(m_originalAlbum)) {
					boolean continueFlag = SongTag.setField(context, songId, FieldKey.ALBUM, m_etAlbumTag.getText().toString());
			        if (!continueFlag) { throw new Exception("unable to save the album"); }
				}				
				if (!m_etArtistTag.getText().toString().equals(m_originalArtist)) {
					boolean continueFlag = SongTag.setField(context, songId, FieldKey.ARTIST, m_etArtistTag.getText().toString());
			        if (!continueFlag) { throw new Exception("unable to save the artist"); }
				}
				if (!m_etAlbumartistTag.getText().toString().equals(m_originalAlbumartist)) {
					boolean continueFlag = SongTag.setField(context, songId, FieldKey.ALBUM_ARTIST, m_etAlbumartistTag.getText().toString());
			        if (!continueFlag) { throw new Exception("unable to save the album artist"); }
				}				
				if (!m_etGenreTag.getText().toString().equals(m_originalGenre)) {
					boolean continueFlag = SongTag.setField(context, songId, FieldKey.GENRE, m_etGenreTag.getText().toString());
			        if (!continueFlag) { throw new Exception("unable to save the genre"); }
				}				
				if (!m_etYearTag.getText().toString().equals(m_originalYear)) {
					// Year, track and disc are written only when NumberUtils.isNumber accepts the
					// text: "2004" is saved, while "unknown" is skipped without any error and the
					// result stays "success".
					if (NumberUtils.isNumber(m_etYearTag.getText().toString())) {
						boolean continueFlag = SongTag.setField(context, songId, FieldKey.YEAR, m_etYearTag.getText().toString());
				        if (!continueFlag) { throw new Exception("unable to save the year"); }
					}
				}				
				if (!m_etComposerTag.getText().toString().equals(m_originalComposer)) {
					boolean continueFlag = SongTag.setField(context, songId, FieldKey.COMPOSER, m_etComposerTag.getText().toString());
			        if (!continueFlag) { throw new Exception("unable to save the composer"); }
				}				
				if (!m_etTrackTag.getText().toString().equals(m_originalTrack)) {
					if (NumberUtils.isNumber(m_etTrackTag.getText().toString())) {
						boolean continueFlag = SongTag.setField(context, songId, FieldKey.TRACK, m_etTrackTag.getText().toString());
				        if (!continueFlag) { throw new Exception("unable to save the track"); }
					}				
				}				
				if (!m_etDiscTag.getText().toString().equals(m_originalDisc)) {
					if (NumberUtils.isNumber(m_etDiscTag.getText().toString())) {
						boolean continueFlag = SongTag.setField(context, songId, FieldKey.DISC_NO, m_etDiscTag.getText().toString());
				        if (!continueFlag) { throw new Exception("unable to save the disc"); }
					}
				}				
			
				// remove track from previous genre if genre was changed
				try {
					// Removes the song's row from its old genre's member table, then deletes the
					// genre itself when getGenreSongsById returns null or an empty array. Any
					// failure here is only logged and does not change the result.
					if (!m_etGenreTag.getText().toString().equals(m_originalGenre)) {
						long genreId = MusicUtils.getGenreIdByName(context,
								m_originalGenre);
						
						Log.i("com.velbelor.mprtrial:WARNING in SaveFieldsAsyncTask doInBackground", "going to delete song from Genre " + m_originalGenre + " (genreId = " + genreId + ")");
						if (genreId >= 0) {
							
							ContentResolver resolver = context.getContentResolver();
							Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external",	genreId);
							StringBuilder where = new StringBuilder();
							where.append(MediaStore.Audio.Genres.Members.AUDIO_ID + " = " + songId);
							int rowsDeleted = resolver.delete(uri, where.toString(), null);
							Log.i("com.velbelor.mprtrial:WARNING in SaveFieldsAsyncTask doInBackground", rowsDeleted + " rows deleted from Genre " + m_originalGenre + " (genreId = " + genreId + ")");
						}

						// now delete the genre if it's no longer linked 
						// to any audio file
						SongInfo[] list = MusicUtils.getGenreSongsById(context, genreId, "title_key");
						boolean deleteGenreFlag = false;
						if (list == null) {
							deleteGenreFlag = true;
						} 
						else if (list.length <= 0) {
							deleteGenreFlag = true;
						}
						
						if (deleteGenreFlag) {
							int rowsDeleted = context.getContentResolver()
									.delete(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
													"_id = " + genreId, null);
							Log.i("com.velbelor.mprtrial:WARNING in SaveFieldsAsyncTask doInBackground", "Genre " + m_originalGenre + " (genreId = " + genreId + ") deleted.  rowsDeleted = " + rowsDeleted);
						}
					}					
				}
				catch (Exception e1) {
					Log.w("com.velbelor.mprtrial:WARNING in SaveFieldsAsyncTask doInBackground", "Error while removing song from genre - ERROR DETAILS = " + e1.getMessage());
				}
				
				
				// The path is taken after the tags are written and handed to the scanner client,
				// which also receives the player service from the activity.
				String oldPath = MusicUtils.getSongPathById(context, songId);				
				RemixMediaScannerConnectionClient client = new RemixMediaScannerConnectionClient(context, ((RemixFragmentActivity) context).mService, songId, oldPath, null);	    	
				MediaScannerConnection connection = new MediaScannerConnection(context, client);

				// Set before connect() so the client already holds the connection when the scanner
				// calls it back.
				client.connection = connection;
				connection.connect();	
				
				// Only title, album and artist changes switch the result to "trackInfoUpdated";
				// the other six fields leave it at "success".
				if (!m_etTitleTag.getText().toString().equals(m_originalTitle)) {
					msg = "trackInfoUpdated";								
					NowplayingContentProvider.updateSongName(context,
							songId, m_etTitleTag.getText()
									.toString());
				}
				
				if (!m_etAlbumTag.getText().toString().equals(m_originalAlbum)) {
					msg = "trackInfoUpdated";								
					NowplayingContentProvider.updateAlbumName(context,
							songId, m_etAlbumTag.getText()
									.toString());
				}
				
				if (!m_etArtistTag.getText().toString().equals(m_originalArtist)) {
					msg = "trackInfoUpdated";								
					NowplayingContentProvider.updateArtistName(context,
							songId, m_etArtistTag.getText()
									.toString());
				}			
				
			    // Faves and bookmarks are matched by the old title, album and artist and given the
			    // new ones; a failure in either is logged and does not affect the result.
			    try {
					if (msg.equals("trackInfoUpdated")) {
						FavesContentProvider.updateSongFaves(context,
								m_originalTitle, 
								m_originalAlbum, 
								m_originalArtist, 
								m_etTitleTag.getText().toString(), 
								m_etAlbumTag.getText().toString(),
								m_etArtistTag.getText().toString());
					}
				} catch (Exception e1) {
					Log.w("com.velbelor.mprtrial:WARNING in SaveFieldsAsyncTask onPostExecute", "Error while updating song faves - ERROR DETAILS = " + e1.getMessage());
				}
			    
			    try {
					if (msg.equals("trackInfoUpdated")) {
						BookmarksContentProvider.updateTrackInfo(context, 
								m_originalTitle, 
								m_originalAlbum, 
								m_originalArtist, 
								m_etTitleTag.getText().toString(), 
								m_etAlbumTag.getText().toString(),
								m_etArtistTag.getText().toString());
					}					
				} catch (Exception e) {
					Log.w("com.velbelor.mprtrial:WARNING in SaveFieldsAsyncTask doInBackground", "Error while updating track info in Bookmarks table - ERROR DETAILS = " + e.getMessage());
				}				
				
			} catch (Exception e) {
				Log.e("com.velbelor.mprtrial:ERROR in SaveFieldsAsyncTask doInBackground", "Error updating music tags - songId = " + songId + ", ERROR details = " + e.getMessage());
				msg = e.getMessage();
			}
			
			return msg;
		}
		
		
		protected void onPreExecute() {
		}
		
		protected void onCancelled(){
		}
		
		
		/**
		 * Runs on the UI thread with the string returned by doInBackground.
		 */
		protected void onPostExecute(String result) {
			String errMsg = null;
			Boolean showSavingTagFaileMsgFlag = false;
			try{
				boolean updateFlag = false;
				if (result.equals("trackInfoUpdated")) {						
					updateFlag = true;
					
					// update song info if track is currently playing
					if (((RemixFragmentActivity) context).mService != null && ((RemixFragmentActivity) context).mService.getAudioId() == songId) { 
						((RemixFragmentActivity) context).updateTrackInfo(
								m_etTitleTag.getText().toString(), 
								m_etAlbumTag.getText().toString(), 
								m_etArtistTag.getText().toString());
					}
				}
				else if (result.equals("success")) {
					updateFlag = true;					
				}
				
				// Both "success" and "trackInfoUpdated" reload the now-playing and faves lists;
				// any other result is treated as a failed save.
				if (updateFlag){	
					((RemixFragmentActivity) context).refreshNowPlayingList();
					((RemixFragmentActivity) context).reloadFavesList();					
					Toast.makeText(context, R.string.tags_updated, Toast.LENGTH_SHORT).show();
				}
				else {
					// On KitKat and later a fixed "unsupported" dialog is shown instead of a
					// toast, so the failure text in result is not displayed there.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {						
						new AlertDialog.Builder(context)
									.setTitle(R.string.saving_music_tags_failed)
									.setMessage(R.string.saving_music_tags_unsupported_error_msg)
									.setPositiveButton(R.string.BTN_ok_name,
											new DialogInterface.OnClickListener() {
												@TargetApi(Build.VERSION_CODES.HONEYCOMB)
												@Override
												public void onClick(DialogInterface dialog, int whichButton) {
													// do nothing	
												}
										}
									).setCancelable(false).show();
					}
					else {
						Toast.makeText(context, getResources().getString(R.string.saving_music_tags_failed) + " - " + result, Toast.LENGTH_SHORT).show();
					}
				}
			}
			catch (Exception e2) {
				Log.e("com.velbelor.mprtrial:WARNING in SaveFieldsAsyncTask onPostExecute", "Error after saving fields - songId = " + songId + ", ERROR DETAILS = " + e2.getMessage());
				showSavingTagFaileMsgFlag = true;
				errMsg = e2.getMessage();
			}
			
            try {
				// Set only by the catch above, so this toast appears only when handling a result
				// failed, not for an ordinary failed save.
				if (showSavingTagFaileMsgFlag) {
					if (errMsg != null && !errMsg.equals("")) {
						Toast.makeText(context, getResources().getString(R.string.saving_music_tags_failed) + " - " + errMsg, Toast.LENGTH_SHORT).show();
					}
					else {
						Toast.makeText(context, getResources().getString(R.string.saving_music_tags_failed), Toast.LENGTH_SHORT).show();	
					}
				}				
			} catch (Exception e) {
				Log.e("com.velbelor.mprtrial:WARNING in SaveFieldsAsyncTask onPostExecute", "Error while displaying tag editing failed toast - songId = " + songId + ", ERROR DETAILS = " + e.getMessage());
			}
		}		
		
		
		protected void onProgressUpdate(Integer... progress) {
		}
    	
    }    
	
}
