/*
 * Shows a list of candidate album-art images, each with a size label, and when one is picked,
 * downloads the image at the matching path on a background task. The task writes the image into
 * the tags of the album's songs, triggers a media rescan of each song, overwrites the album's
 * artwork provider entry, and reports progress through one notification. newInstance must fill the
 * fields before the dialog is shown, because onCreateDialog and the click listeners read them. An
 * application-wide "download in progress" flag is set on each click and cleared five seconds after
 * the task ends or the start fails. The positive button opens the custom search dialog instead.
 */
package com.velbelor.mprtrial;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import org.jaudiotagger.tag.images.AndroidArtwork;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

public class AlbumartsDialogFragment extends DialogFragment {
	private long albumId;
	private String albumName;
	private String artistName;
	private long songId;
	/**
	 * The image, path and size lists are parallel: one index selects the preview, its download URL
	 * and its size label, so the sizes and paths lists must be at least as long as the images
	 * list.
	 */
	private List<Bitmap> albumArtImages;
	private List<String> albumArtPaths;
	private List<String> albumArtSizes;
	private Context context;
	private Dialog m_alertDialog;
	private ProgressDialog m_albumartProgressDialog;

	private NotificationCompat.Builder nb;
	/**
	 * One notification id is shared by createNotification, updateNotification and
	 * removeNotification, so each call replaces or cancels the same notification.
	 */
	private final int ALBUMARTDOWNLOAD_STATUS = 3;
	/**
	 * Set by the click listener and read by createNotification to scale the chosen preview into
	 * the large icon.
	 */
	private int selectedImageIndex;
	private AlbumArtAsyncTask m_albumArtDownloadTask;
	/**
	 * Albums with this many songs or more have only the song matching songId updated, and their
	 * artwork provider entry is left alone.
	 */
	private final int MAX_SONGS_IN_ALBUM = 25;
	/**
	 * Checked at the start of doInBackground and reset on every click; when it is true the task
	 * returns without downloading.
	 */
	private boolean m_albumArtDownloadingCancelled = false;
	private static boolean m_INFO = true;
	private static boolean m_WARNING = true;
	private static boolean m_ERROR = true;

	/**
	 * Fills this existing instance rather than creating one; the lists are stored by reference.
	 */
	public final void newInstance(Context context, long albumId, String albumName,
			String artistName, long songId, List<Bitmap> albumArtImages,
			List<String> albumArtPaths, List<String> albumArtSizes) {
		this.context = context;
		this.albumId = albumId;
		this.albumName = albumName;
		this.artistName = artistName;
		this.songId = songId;
		this.albumArtImages = albumArtImages;
		this.albumArtPaths = albumArtPaths;
		this.albumArtSizes = albumArtSizes;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * The list position "which" indexes albumArtPaths directly, because GetAlbumartData builds the
	 * adapter rows from the images in the same order.
	 */
	DialogInterface.OnClickListener AlbumartItemClickListener = new DialogInterface.OnClickListener() {
		@SuppressWarnings("deprecation")
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				// Reset the cancellation flag
				m_albumArtDownloadingCancelled = false;

				Toast.makeText(
						context,
						R.string.albumartsdialogfragment_message,
						Toast.LENGTH_SHORT).show();

				// This must be assigned before createNotification, which reads it to pick the
				// large icon.
				selectedImageIndex = which;

				createNotification(artistName + " - \"" + albumName + "\"");

				// The path is passed both to the constructor and to execute, but doInBackground
				// reads only the constructor field.
				m_albumArtDownloadTask = new AlbumArtAsyncTask(
						(Context) context, albumArtPaths.get(which));

				((MusicPlayerRemix) ((Activity) context).getApplication())
						.setAlbumArtDownloadInProgress(true);
				// From Honeycomb on, the default executor runs tasks one at a time, so the thread
				// pool is named to let this download start without waiting behind other tasks.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					m_albumArtDownloadTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							albumArtPaths.get(which));
				} else {
					m_albumArtDownloadTask.execute(albumArtPaths.get(which));
				}
				// Cause the dialog to go away.
				getDialog().dismiss();
			} catch (RejectedExecutionException e) {
				// Undoes the in-progress flag set just above; clearing happens five seconds later.
				clearAlbumArtDownloadInProgress();
				if (m_ERROR) {
					Log.e("com.velbelor.mprtrial"
							+ ":ERROR in AlbumartsDialogFragment.AlbumartItemClickListener (RejectedExecutionException)",
							e.getMessage(), e);
				}
			} catch (Exception e) {
				clearAlbumArtDownloadInProgress();
				if (m_ERROR) {
					Log.e("com.velbelor.mprtrial"
							+ ":ERROR in AlbumartsDialogFragment.AlbumartItemClickListener",
							e.getMessage(), e);
				}
			}
		}
	};

	/**
	 * Builds one map per image whose keys match the adapter's "from" array; null images yield an
	 * empty list and so an empty dialog list.
	 */
	private List<Map<String, ?>> GetAlbumartData(Context context,
			List<Bitmap> albumArtImages, List<String> albumArtSizes) {

		List<Map<String, ?>> data = new ArrayList<Map<String, ?>>();

		if (albumArtImages != null) {
			if (m_INFO) {
				Log.i("com.velbelor.mprtrial"
						+ ":AlbumartsDialogFragment.GetAlbumartData",
						"albumArtPaths.size() = " + albumArtImages.size());
			}
			for (int i = 0; i < albumArtImages.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("imgAlbumartPreview",
						albumArtImages.get(i));
				map.put("txtAlbumartSize",
						albumArtSizes.get(i));
				data.add(map);
			}
		}
		return data;
	}

	/**
	 * Opens the text search dialog; the cast requires the host to be a RemixFragmentActivity.
	 */
	DialogInterface.OnClickListener customAlbumArtSearch = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				FragmentManager fm = ((RemixFragmentActivity) context)
						.getSupportFragmentManager();
				AlbumartsearchDialogFragment albumArtSearchDialog = new AlbumartsearchDialogFragment();
				albumArtSearchDialog
						.newInstance(
								(Context) context,
								getResources()
										.getString(
												R.string.remixbrowsingfragmentactivity_albumartsearch_menu_item));
				albumArtSearchDialog.show(fm, "dialogfragment_albumartsearch");
			} catch (Exception e) {
				if (m_ERROR) {
					Log.e("com.velbelor.mprtrial"
							+ ":ERROR in AlbumartsDialogFragment.customAlbumArtSearch",
							e.getMessage(), e);
				}
			}
		}
	};

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = null;

		try {
			// The context is replaced with the hosting activity, so the listeners and the task use
			// the activity that shows this dialog.
			context = getActivity();

			List<Map<String, ?>> albumartData = GetAlbumartData(context,
					albumArtImages, albumArtSizes);

			SimpleAlbumartsAdapter albumartListAdapter = new SimpleAlbumartsAdapter(
					(Context) context, albumartData,
					R.layout.albumartlistitem_simple, new String[] {
							"imgAlbumartPreview",
							"txtAlbumartSize" },
					new int[] { R.id.imgAlbumartPreview, R.id.txtAlbumartSize },
					((MusicPlayerRemix) getActivity().getApplication())
							.getDefaultBackgroundColor());
			m_alertDialog = new AlertDialog.Builder(context)
					.setCancelable(true)
					.setTitle(
							getResources().getString(
									R.string.remixbrowsingfragmentactivity_albumartselect_menu_item_des)
									+ " "
									+ artistName
									+ " - \""
									+ albumName
									+ "\"")
					.setPositiveButton(
							R.string.customalbumartsearch_dialog_title,
							customAlbumArtSearch)
					.setAdapter(albumartListAdapter, AlbumartItemClickListener)
					.create();

			// If any step above throws, dialog stays null and null is returned.
			dialog = m_alertDialog;
		} catch (NullPointerException e) {
		} catch (Exception e) {
		}
		return dialog;
	}

	@Override
	public void onDestroyView() {
		// For a retained fragment, clearing the dismiss listener keeps the view teardown from
		// being handled as a user dismissal.
		if (getDialog() != null && getRetainInstance())
			getDialog().setOnDismissListener(null);

		super.onDestroyView();
	}

	/**
	 * Takes a path, reports progress as (current, total) song counts, and returns whether the
	 * songs were updated.
	 */
	private class AlbumArtAsyncTask extends AsyncTask<String, Integer, Boolean> {
		private Context context;
		private String albumArtPath;

		public AlbumArtAsyncTask(Context context, String albumArtPath) {
			this.context = context;
			this.albumArtPath = albumArtPath;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Update the notification progress
			// values[0] - current count ; values[1] - total count
			updateNotification(values[0], values[1]);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			if (m_albumArtDownloadingCancelled) {
				return null;
			}
			Boolean result = false;

			AndroidArtwork artwork = null;
			FileOutputStream fos = null;
			InputStream is = null;

			try {
				// even though there may be more than one path, we only download
				// one.
				if (m_INFO) {
					Log.i("com.velbelor.mprtrial"
							+ ":AlbumartsDialogFragment doInBackground",
							"albumArtPath = " + albumArtPath);
				}
				// Connect timeout is 5 seconds and read timeout 30 seconds; a timeout lands in the
				// catch below and leaves artwork null.
				URL url = new URL(albumArtPath);
				URLConnection urlConn = url.openConnection();
				if (urlConn == null) {
					throw new Exception(
							"Unable to connect to album art url");
				}

				urlConn.setConnectTimeout(5000);
				urlConn.setReadTimeout(30000);

				is = urlConn.getInputStream();
				if (is == null) {
					throw new Exception(getResources().getString(
							R.string.albumartsdialogfragment_downloadfailed));
				}

				// Write to temp file in app storage path
				String tempAlbumArtPath = ((RemixActivity) context).m_appStoragePath
						+ "temp_albumart"; 
				// The temp file is overwritten on every download, since append is false.
				fos = new FileOutputStream(tempAlbumArtPath, false);
				OutputStream os = new BufferedOutputStream(fos);
				// Reads one byte per call; the BufferedOutputStream groups the writes to the file.
				byte[] buffer = new byte[1];
				int byteRead;

				while ((byteRead = is.read(buffer)) != -1) {
					os.write(buffer, 0, byteRead);
				}

				// The buffered stream is closed here, and fos is closed again below so it is also
				// closed when an exception skipped this block.
				try {
					os.flush();
					os.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}

				// create artwork pointing to temp path
				artwork = AndroidArtwork.createArtworkFromFile(new File(
						tempAlbumArtPath));
				
			} catch (Exception e) {
				if (m_WARNING) {
					Log.w("com.velbelor.mprtrial"
							+ ":WARNING in AlbumartsDialogFragment doInBackground",
							"Unable to download " + albumArtPath);
				}
			}

			// Streams are closed after the catch so both the success and the failure paths release
			// them.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// A null artwork means the download or file step failed; no song is touched and the
			// result stays false.
			if (artwork != null) {
				try {
					// Songs come in ascending track order; a null or empty result throws, is
					// logged, and leaves the result false.
					SongInfo[] songs = MusicUtils.getAlbumSongsById(context,
							albumId, "track ASC");
					if (songs == null) {
						throw new Exception(
								getResources()
										.getString(
												R.string.albumartsdialogfragment_downloadtracksfailed));
					} else {
						if (songs.length > 0) {
							if (m_INFO) {
								Log.i("com.velbelor.mprtrial"
										+ ":AlbumartsDialogFragment doInBackground",
										"album songs.length = " + songs.length);
							}
							// Set the album art of the songs.
							// first we need to update files on the sd card
							ContentResolver res = context
									.getContentResolver();
							Uri uri;
							OutputStream outStream = null;

							if (m_albumartProgressDialog != null) {
								if (m_albumartProgressDialog.isShowing()) {
									m_albumartProgressDialog.dismiss();
								}
								m_albumartProgressDialog = null;
							}

							// Counts qualifying songs first so progress has a total. A song
							// qualifies if its album name is non-blank, does not contain "unknown"
							// or "undefined" (case-sensitive), and the album has fewer than 25
							// songs, or if it is the chosen song. Example: a 30-song album with
							// songId 7 gives a total of 1; a 10-song album named "Blue" with
							// songId -1 gives 10. Both loops must test the same condition, or the
							// counts will not match.
							int totalUpdateCount = 0;
							for (int i = 0; i < songs.length; i++) {
								if ((!songs[i].albumName.trim().equals("") && songs[i].albumName
										.indexOf("unknown") < 0
										&& songs[i].albumName
												.indexOf("undefined") < 0 && songs.length < MAX_SONGS_IN_ALBUM)
										|| (songs[i].songId == songId && songId != -1)) {
									totalUpdateCount++;
								}
							}
							int currentUpdatedSongs = 0;
							for (int i = 0; i < songs.length; i++) {
								if ((!songs[i].albumName.trim().equals("") && songs[i].albumName
										.indexOf("unknown") < 0
										&& songs[i].albumName
												.indexOf("undefined") < 0 && songs.length < MAX_SONGS_IN_ALBUM)
										|| (songs[i].songId == songId && songId != -1)) {
									currentUpdatedSongs++;

									// Progress is published before the song is written, so the
									// first song shows as 1/N.
									publishProgress(currentUpdatedSongs,
											totalUpdateCount);

									// first, set albumart for file if we have
									// the file path
									SongTag.setAlbumArt(context,
											songs[i].songId, artwork);
									String songPath = MusicUtils
											.getSongPathById(context,
													songs[i].songId);

									// next rescan the file so the media
									// library picks up the new album art
									RemixMediaScannerConnectionClient mediaScannerClient = new RemixMediaScannerConnectionClient(
											context,
											((RemixFragmentActivity) context).mService,
											songs[i].songId, songPath, null);
									MediaScannerConnection mediaScannerConnection = new MediaScannerConnection(
											context, mediaScannerClient);
									mediaScannerClient.connection = mediaScannerConnection;
									mediaScannerConnection.connect();

									// next overwrite the album art database entry
									if ((songs[i].albumId != -1)
											&& ((songId == -1) || (songs.length < MAX_SONGS_IN_ALBUM))) {
										uri = ContentUris.withAppendedId(
												MusicUtils.sArtworkUri,
												songs[i].albumId);
										// A missing provider target is swallowed; outStream stays
										// null and the write is skipped for this song.
										try {
											outStream = res
													.openOutputStream(uri);
										} catch (FileNotFoundException ex) {
										}
										if (outStream != null) {
											outStream.write(
													artwork.getBinaryData(),
													0,
													artwork.getBinaryData().length);
											outStream.flush();
											outStream.close();
											// The stream is reset to null so a failed open on a
											// later song cannot reuse this closed stream.
											outStream = null;
										}
									}
								}
							}

							// Mark the update as successful
							result = true;
						} else {
							throw new Exception(
									getResources()
											.getString(
													R.string.albumartsdialogfragment_downloadtracksfailed));
						}
					}
				} catch (Exception e) {
					if (m_ERROR) {
						Log.e("com.velbelor.mprtrial"
								+ ":ERROR in AlbumartsDialogFragment onPostExecute",
								e.getMessage(), e);
					}
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread. The superclass test is an exact match, so only direct
			// subclasses of RemixBrowsingFragmentActivity refresh their list.
			if (result)
			{
				if (context.getClass().getSuperclass() == RemixBrowsingFragmentActivity.class) {
					((RemixBrowsingFragmentActivity) context).updateList();
				}
				((RemixFragmentActivity) context).updateNowPlayingList();
				Toast.makeText(
						context,
						R.string.albumartsdialogfragment_downloadsuccess,
						Toast.LENGTH_SHORT).show();
			}
			else
				Toast.makeText(
						context,
						R.string.albumartsdialogfragment_downloadfailed,
						Toast.LENGTH_SHORT).show();

			// The flag clear is delayed, but the notification is removed right away.
			clearAlbumArtDownloadInProgress();

			removeNotification();

			if (m_albumartProgressDialog != null) {
				if (m_albumartProgressDialog.isShowing()) {
					m_albumartProgressDialog.dismiss();
				}
				m_albumartProgressDialog = null;
			}
		}

		@Override
		protected void onCancelled() {

			// Cancellation does the same cleanup as completion, but shows no toast.
			clearAlbumArtDownloadInProgress();

			removeNotification();

			if (m_albumartProgressDialog != null) {
				if (m_albumartProgressDialog.isShowing()) {
					m_albumartProgressDialog.dismiss();
				}
				m_albumartProgressDialog = null;
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void createNotification(String msg) {
		try {
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager nMgr = (NotificationManager) context
					.getSystemService(ns);

			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					new Intent(
							"com.velbelor.mprtrial.ALBUMARTDOWNLOAD_VIEWER")
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_IMMUTABLE);

			nb = new NotificationCompat.Builder(context, MediaService.NOTIFICATION_CHANNEL);
			nb.setContentTitle(context.getResources().getString(
					R.string.albumartdialogfragment_album_art_download));
			nb.setContentText(msg);
			nb.setAutoCancel(true);
			nb.setSmallIcon(R.drawable.ic_stat_notify);
			Bitmap iconBitmap = null;
			try {
				// The icon is 15 px smaller than the platform's dimension in each direction; a 128
				// px platform width gives a 113 px icon.
				int largeIconWidth = getResources()
						.getDimensionPixelSize(
								android.R.dimen.notification_large_icon_width)
						- 15;
				int largeIconHeight = getResources()
						.getDimensionPixelSize(
								android.R.dimen.notification_large_icon_height)
						- 15;
				iconBitmap = Bitmap.createScaledBitmap(
						albumArtImages.get(selectedImageIndex), largeIconWidth,
						largeIconHeight, true);
			} catch (OutOfMemoryError outEx) {
				System.gc();
				Runtime.getRuntime().gc();

				if ((iconBitmap != albumArtImages.get(selectedImageIndex))
						&& (iconBitmap != null) && (!iconBitmap.isRecycled())) {
					iconBitmap.recycle();
				}
				iconBitmap = null;
				if (m_WARNING) {
					Log.w("com.velbelor.mprtrial"
							+ ":WARNING in AlbumartsDialogFragment.createNotification",
							outEx.getMessage());
				}
			}
			if (iconBitmap != null) {
				nb.setLargeIcon(iconBitmap);
			}
			nb.setContentIntent(contentIntent);
			nb.setOngoing(false);
			// Passing zero for both max and progress shows no progress bar until the first update.
			nb.setProgress(0, 0, false);

			Notification status;
			// Builder.build() exists from Jelly Bean on, and getNotification() is used before
			// that.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				status = nb.build();
			} else {
				status = nb.getNotification();
			}

			if (m_INFO) {
				Log.i("com.velbelor.mprtrial"
						+ ":AlbumartsDialogFragment updateNotification",
						"issuing album art update notification");
			}
			nMgr.notify(ALBUMARTDOWNLOAD_STATUS, status);

		} catch (Exception e) {
			if (m_ERROR) {
				Log.e("com.velbelor.mprtrial"
						+ ":ERROR in AlbumartsDialogFragment updateNotification",
						e.getMessage(), e);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void updateNotification(int currentIndex, int totalCount) {
		try {
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager nMgr = (NotificationManager) context
					.getSystemService(ns);

			nb.setContentTitle(context.getResources().getString(
					R.string.albumartdialogfragment_album_art_update));
			nb.setProgress(totalCount, currentIndex, false);
			nb.setContentText(context
					.getResources()
					.getString(R.string.info_info)
					+ " "
					+ String.valueOf(currentIndex)
					+ "/"
					+ String.valueOf(totalCount)
					+ " - \"" + albumName + "\"");

			Notification status;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				status = nb.build();
			} else {
				status = nb.getNotification();
			}

			if (m_INFO) {
				Log.i("com.velbelor.mprtrial"
						+ ":AlbumartsDialogFragment updateNotification",
						"issuing album art update notification");
			}
			nMgr.notify(ALBUMARTDOWNLOAD_STATUS, status);
		} catch (Exception e) {
			if (m_ERROR) {
				Log.e("com.velbelor.mprtrial"
						+ ":ERROR in AlbumartsDialogFragment updateNotification",
						e.getMessage(), e);
			}
		}
	}

	/**
	 * The Handler binds to the calling thread's looper, so this must be called on a looper thread;
	 * here it is called from the click listener and the task's UI-thread callbacks. The flag is
	 * cleared 5000 ms later.
	 */
	public void clearAlbumArtDownloadInProgress() {

		if (m_INFO) {
			Log.i("com.velbelor.mprtrial"
					+ ":AlbumartsDialogFragment clearAlbumArtDownloadInProgress",
					"going to clear album art download in progress flag");
		}

		Handler albumartHandler = new Handler();
		Runnable albumartRunnable = new Runnable() {
			@Override
			public void run() {
				if (m_INFO) {
					Log.i("com.velbelor.mprtrial"
							+ ":AlbumartsDialogFragment clearAlbumArtDownloadInProgress",
							"clearing album art download in progress flag");
				}
				((MusicPlayerRemix) ((Activity) context).getApplication())
						.setAlbumArtDownloadInProgress(false);
			}
		};
		// Clear the flag after 5 seconds
		albumartHandler.postDelayed(albumartRunnable, 5000);
	}

	/**
	 * Cancels the shared notification id whether or not it is still showing.
	 */
	public void removeNotification() {
		try {
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager nMgr = (NotificationManager) context
					.getSystemService(ns);

			nMgr.cancel(ALBUMARTDOWNLOAD_STATUS);
		} catch (Exception e) {
			if (m_ERROR) {
				Log.e("com.velbelor.mprtrial"
						+ ":ERROR in AlbumartsDialogFragment removeNotification",
						e.getMessage(), e);
			}
		}
	}
}
