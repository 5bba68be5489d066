/*
 * Binds media-store audio rows (title, artist, album, duration and ids) into rows for an album's
 * songs, loads each row's album art thumbnail in a background task, opens a more-options dialog
 * from each row's options area, and answers fast-scroll section queries. newView builds each row
 * once and tags it with a ViewHolder, and bindView refills that holder for whatever cursor row the
 * recycled view now shows. While art loads, the thumbnail holds a placeholder drawable that weakly
 * references its task, so a rebound view can cancel a stale load. Section queries go to whichever
 * indexer setupAlphabetIndexer last built for the hosting activity's sort order.
 */
package com.velbelor.mprtrial;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionException;

public class SimpleAlbumsongsAdapter extends SimpleCursorAdapter implements SectionIndexer {

	/**
	 * These flags gate every Log.i and Log.e call in this adapter.
	 */
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;

	private Context m_context;
	private int m_layout;
	private int m_selectionColor;
	private boolean m_albumArtAlbumSource;

	/**
	 * Set by displayOptions to the row whose options were last opened.
	 */
	private ViewHolder m_selectedHolder;

	/**
	 * Created with the constructing thread's looper, which runs the delayed highlight posts.
	 */
	private Handler handler = new Handler();
	/**
	 * One field is shared by all rows, so it holds the runnable from the most recent ACTION_DOWN
	 * on any row.
	 */
	private Runnable checkSelectionTimer;

	private ReversibleAlphabetIndexer m_alphaIndexer;
	private ReversibleYearIndexer m_yearIndexer;
	/**
	 * -1 means no sort order recorded yet, so the first setup for order 2 or 3 always builds a new
	 * indexer.
	 */
	private int m_lastSortOrderId = -1;


	public SimpleAlbumsongsAdapter(Context context, int layout, Cursor c, String[] from,
			int[] to, int flags, int selectionColor) {

		super(context, layout, c, from, to, flags);

		try{
			if(m_INFO)	Log.i("com.velbelor.mprtrial:SimpleAlbumsongsAdapter constructor", "selectionColor = " + selectionColor);
			m_context = context;
			m_layout = layout;
			m_selectionColor = selectionColor;
			// Failures are swallowed, so if the context is not this application's Activity, the
			// fields set above keep their values and this flag stays false, which limits art
			// lookup to the song-based path.
			m_albumArtAlbumSource = ((MusicPlayerRemix) ((Activity) m_context).getApplication()).m_prefs.getBoolean("albumArtAlbumSource", true);
		}
		catch(Exception e){}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = null;
		try{
			LayoutInflater vi = LayoutInflater.from(context);
			v = vi.inflate(m_layout, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.layoutResource = m_layout;
			holder.rlAlbumsongItemContainer = (RelativeLayout)v.findViewById(R.id.rlAlbumsongItemContainer);
			holder.rlAlbumsongItemOptions = (RelativeLayout)v.findViewById(R.id.rlAlbumsongItemOptions);  
			holder.txtAlbumsongNameItem = (TextView) v.findViewById(R.id.txtAlbumsongNameItem);
			holder.txtAlbumsongDurationItem = (TextView) v.findViewById(R.id.txtAlbumsongDurationItem);
			holder.imgAlbumArtThumbnail = (ImageView)v.findViewById(R.id.imgAlbumArtThumbnail);
			// The tag lets bindView reuse the looked-up child views instead of searching the tree
			// on every bind.
			v.setTag(holder);
		}
		catch(Exception e){
			// A failed inflate or lookup returns null rather than a half-built row.
			v = null;
		}
		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		try{
			ViewHolder holder = (ViewHolder) view.getTag();
			holder.albumsongName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
			holder.txtAlbumsongNameItem.setText(holder.albumsongName);
			holder.artistName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
			holder.albumName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
			holder.duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
			// Media-store durations are in milliseconds, so 215000 becomes 215 seconds before
			// formatting.
			holder.durationStr = MusicUtils.makeTimeString(m_context, holder.duration/1000);
			holder.txtAlbumsongDurationItem.setText("(" + holder.durationStr + ")");
			holder.albumsongId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns._ID));
			holder.albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID));
			holder.artistId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST_ID));
			try{
				if(holder.imgAlbumArtThumbnail != null){
					// A new load starts only when no live task is already fetching art for this
					// same song and album.
					if(cancelPotentialDownload(holder)){
						AlbumArtAsyncTask task = new AlbumArtAsyncTask(m_context, holder);
						DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
						// The placeholder goes in before execute so a later rebind of this view
						// can find and cancel this task.
						holder.imgAlbumArtThumbnail.setImageDrawable(downloadedDrawable);
						try{
							// If the executor rejects the task, the black placeholder simply stays
							// in place.
							task.execute(holder);
						}
						catch(RejectedExecutionException e){}
					}
				}
			}
			catch(Exception e){
				if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in SimpleAlbumsongsAdapter bindView", "ERROR while starting album art task = "+ e.getMessage(), e);
			}
			// Listeners are set again on every bind, replacing the old ones, so each click uses
			// the holder's current row values.
			holder.rlAlbumsongItemOptions.setOnClickListener(new View.OnClickListener() { 
				public void onClick(View v) {
					try{
						if(m_INFO)	Log.i("com.velbelor.mprtrial:SimpleAlbumsongsAdapter rlAlbumsongItemOptions onClick", "Now Playing list option click detected");
						displayOptions(v, holder);
					}
					catch(Exception e){
						if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in SimpleAlbumsongsAdapter rlAlbumsongItemOptions onClick", e.getMessage(), e);
					}
				}
			});
			holder.rlAlbumsongItemOptions.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(final View v, MotionEvent event) {
					try{
						int action = event.getAction();
						if(m_INFO)	Log.i("com.velbelor.mprtrial:SimpleAlbumsongsAdapter rlAlbumsongItemOptions onTouch", "Now Playing list option touch - action = " + action);
						if(action == MotionEvent.ACTION_DOWN){
							// highlight only if the press lasts a moment
							checkSelectionTimer = new Runnable() {
								public void run() {
									v.setBackgroundColor(m_selectionColor);
								}
							};
							// The highlight is applied only after 75 ms, so a brief touch, such as
							// the start of a scroll, does not flash the row.
							handler.postDelayed(checkSelectionTimer, 75);
						}
						else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL){
							// Removing the pending runnable stops a highlight from landing after
							// release; the background is then reset to transparent for the plain
							// row layout and to 60% black (alpha 0x99) for any other layout.
							handler.removeCallbacks(checkSelectionTimer);
							if(m_layout == R.layout.list_row_albumsongs_layout){
								v.setBackgroundColor(Color.TRANSPARENT);
							}
							else{
								v.setBackgroundColor(0x99000000);
							}
						}
					}
					catch(Exception e){
						if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in SimpleAlbumsongsAdapter rlAlbumsongItemOptions onClick", e.getMessage(), e);
					}
					// Returning false leaves the event unconsumed, so the click listener still
					// fires.
					return false;
				}
			});
		}
		catch(Exception e){
			if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in SimpleAlbumsongsAdapter bindView", e.getMessage(), e);
		}
	}

	/**
	 * Returns the task behind the placeholder, or null when the view shows some other drawable,
	 * such as a loaded bitmap, or the task has been garbage collected.
	 */
	private static AlbumArtAsyncTask getBitmapDownloaderTask(ViewHolder holder) {
		if (holder != null) {
			Drawable drawable = (Drawable) holder.imgAlbumArtThumbnail.getDrawable();
			if (drawable instanceof DownloadedDrawable) {
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable)drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}
		return null;
	}

	/**
	 * Returns true when the caller should start a new load. A task whose ids are still -1
	 * (doInBackground has not yet run) or differ from the holder's is cancelled; for example, task
	 * ids (5, 2) against holder ids (7, 2) cancel and return true. Only a task already targeting
	 * the same song and album returns false.
	 */
	private static boolean cancelPotentialDownload(ViewHolder holder) {
		AlbumArtAsyncTask bitmapDownloaderTask = getBitmapDownloaderTask(holder);
		if (bitmapDownloaderTask != null) {
			long bitmapAlbumsongId = bitmapDownloaderTask.albumsongId;
			long bitmapAlbumId = bitmapDownloaderTask.albumId;
			if ((bitmapAlbumsongId == -1 || bitmapAlbumId == -1) || (((bitmapAlbumsongId != holder.albumsongId) || (bitmapAlbumId != holder.albumId)))) {
				bitmapDownloaderTask.cancel(true);
			}
			else {
				return false;
			}
		}
		return true;
	}  

	/**
	 * A black placeholder whose weak reference lets the view find its loading task without keeping
	 * that task alive.
	 */
	static class DownloadedDrawable extends ColorDrawable {
		private final WeakReference<AlbumArtAsyncTask> bitmapDownloaderTaskReference;

		public DownloadedDrawable(AlbumArtAsyncTask bitmapDownloaderTask) {
			super(Color.BLACK);
			bitmapDownloaderTaskReference = new WeakReference<AlbumArtAsyncTask>(bitmapDownloaderTask);
		}

		public AlbumArtAsyncTask getBitmapDownloaderTask() {
			return bitmapDownloaderTaskReference.get();
		}
	}

	/**
	 * Keeps a row's child views plus the cursor values that the options dialog and the art task
	 * read after binding.
	 */
	static class ViewHolder {
		RelativeLayout rlAlbumsongItemContainer;
		RelativeLayout rlAlbumsongItemOptions;
		TextView txtAlbumsongNameItem;
		TextView txtAlbumsongDurationItem;
		ImageView imgAlbumArtThumbnail;
		int layoutResource;
		String albumsongName;
		String artistName;
		String albumName;
		String durationStr;
		long duration;
		long albumsongId;
		long albumId;
		long artistId;
	}

	private class AlbumArtAsyncTask extends AsyncTask<ViewHolder, Void, Bitmap> {
		/**
		 * These ids stay -1 until doInBackground copies them from the holder;
		 * cancelPotentialDownload treats -1 as stale.
		 */
		private long albumsongId = -1, albumId = -1;
		private ViewHolder holder;
		private Context context;
		public AlbumArtAsyncTask(Context context, ViewHolder holder) {
			this.holder = holder;
			this.context = context;
		}
		protected Bitmap doInBackground(ViewHolder... params) {
			Bitmap bm = null;
			holder = (ViewHolder) params[0];
			albumsongId = holder.albumsongId;
			albumId = holder.albumId;
			try {
				// The album source tries the album artwork URI thumbnail first, then artwork by
				// song and album id, then by song id with album -1. With the preference off, only
				// the song-based lookup runs, and each lookup is sized to the thumbnail view's
				// current size.
				if(m_albumArtAlbumSource){
					Uri sArtworkUri = MusicUtils.sArtworkUri;
					Uri uri = ContentUris.withAppendedId(sArtworkUri, albumId);
					try {
						bm = MusicUtils.getThumbnail(context, uri, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight());
					}
					catch(Exception e){}
					if (bm == null) {
						bm = MusicUtils.getArtwork(context, true, albumsongId, albumId, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight(), false);
					}
					if(bm == null){
						bm = MusicUtils.getArtwork(context, true, albumsongId, -1, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight());
					}
				}
				else{
					bm = MusicUtils.getArtwork(context, true, albumsongId, -1, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight());
				}
			}
			catch(Exception e){}
			return bm;
		}
		protected void onPostExecute(Bitmap result) {
			// AsyncTask calls onCancelled instead of this method for a cancelled task, so a
			// superseded load never overwrites the row's image.
			if(result != null){
				holder.imgAlbumArtThumbnail.setImageBitmap(result);
			}
		}
		protected void onCancelled(){ 
		}
		protected void onProgressUpdate(Void... values){
		}
		protected void onPreExecute(){
		}
	}

	/**
	 * The dialog title is artist, dash, then the quoted title; artist A and song B give A - "B".
	 */
	private void displayOptions(View v, ViewHolder holder) {
		if(m_INFO)	Log.i("com.velbelor.mprtrial:SimpleAlbumsongsAdapter displayOptions", "displayOptions");
		m_selectedHolder = holder;
		FragmentManager fm = ((RemixFragmentActivity)m_context).getSupportFragmentManager();
		String title;
		title = holder.artistName + " - \"" + holder.albumsongName + "\"";
		AlbumsongMoreOptionsDialogFragment moreOptionsDialog = new AlbumsongMoreOptionsDialogFragment();
		moreOptionsDialog.newInstance(m_context, title, holder.albumsongId, holder.albumsongName, holder.albumName, holder.artistName, holder.albumId, holder.artistId);
		moreOptionsDialog.show(fm, "dialogfragment_moreoptions");
	}

	@Override
	public int getPositionForSection(int section) {
		// The alphabet indexer takes precedence over the year indexer; with neither set, every
		// lookup gives 0 and getSections gives null.
		return m_alphaIndexer != null ? m_alphaIndexer.getPositionForSection(section) : m_yearIndexer != null ? m_yearIndexer.getPositionForSection(section) : 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return m_alphaIndexer != null ? m_alphaIndexer.getSectionForPosition(position) : m_yearIndexer != null ? m_yearIndexer.getSectionForPosition(position) : 0;
	}

	@Override
	public Object[] getSections() {
		return m_alphaIndexer != null ? m_alphaIndexer.getSections() : m_yearIndexer != null ? m_yearIndexer.getSections() : null;
	}
	
	/**
	 * Rebuilds the section indexers for the hosting activity's sort order, so the context must be
	 * that activity type. Orders 0 and 1 drop both indexers, leaving no sections. Orders 2 and 3
	 * index the title column in ascending or descending order, reusing the current indexer only
	 * when the order is unchanged. The year indexer is only ever cleared here.
	 */
	public void setupAlphabetIndexer(Cursor cursor) {
		if(cursor != null){
			switch(((AlbumsongsRBFActivity)m_context).m_sortOrderId){
			case 0 :
				if(m_yearIndexer != null){
					m_yearIndexer.setCursor(null);
					m_yearIndexer = null;
				}
				if(m_alphaIndexer != null){
					m_alphaIndexer.setCursor(null);
					m_alphaIndexer = null;
				}
				break;
			case 1 :
				if(m_yearIndexer != null){
					m_yearIndexer.setCursor(null);
					m_yearIndexer = null;									
				}
				if(m_alphaIndexer != null){
					m_alphaIndexer.setCursor(null);
					m_alphaIndexer = null;									
				}
				break;
			case 2 :
				if(m_yearIndexer != null){
					m_yearIndexer.setCursor(null);
					m_yearIndexer = null;
				}
				// The existing indexer is reused for a new cursor only if the last order was also 2;
				// a fresh ascending indexer is otherwise built.
				if(m_alphaIndexer != null && m_lastSortOrderId == 2){
					m_alphaIndexer.setCursor(cursor);
				}
				else{
					if(m_alphaIndexer != null){
						m_alphaIndexer.setCursor(null);
						m_alphaIndexer = null;
					}									
					// Sections run from a space through the digits to the letters, matching an
					// ascending title sort.
					m_alphaIndexer = new ReversibleAlphabetIndexer(cursor, cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE), " 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ", false);
				}
				break;
			case 3 :
				if(m_yearIndexer != null){
					m_yearIndexer.setCursor(null);
					m_yearIndexer = null;									
				}
				// The existing indexer is reused only if the last order was also 3; a descending indexer
				// is otherwise built, with reversed sections and the reversed flag.
				if(m_alphaIndexer != null && m_lastSortOrderId == 3){
					m_alphaIndexer.setCursor(cursor);
				}
				else{
					if(m_alphaIndexer != null){
						m_alphaIndexer.setCursor(null);
						m_alphaIndexer = null;									
					}									
					// The section string is the ascending one reversed, with the space still
					// first, and the last flag tells the indexer the order is reversed.
					m_alphaIndexer = new ReversibleAlphabetIndexer(cursor, cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE), " ZYXWVUTSRQPONMLKJIHGFEDCBA9876543210", true);
				}
				break;
			}
			// Recorded only for a non-null cursor, so the next call can tell whether the indexer
			// can be reused.
			m_lastSortOrderId = ((AlbumsongsRBFActivity)m_context).m_sortOrderId;
		}
		else{
			// A null cursor drops both indexers but leaves m_lastSortOrderId unchanged.
			if(m_alphaIndexer != null){
				m_alphaIndexer.setCursor(null);
				m_alphaIndexer = null;									
			}
			if(m_yearIndexer != null){
				m_yearIndexer.setCursor(null);
				m_yearIndexer = null;									
			}
		}
	}
}
