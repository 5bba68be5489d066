/*
 * Binds rows of a cursor of genre member tracks to list row views, caching per-row data in a
 * ViewHolder kept as each view's tag. bindView copies title, artist, album, duration and ids from
 * the cursor into the holder, then starts a background album-art task and marks the thumbnail with
 * a placeholder drawable that weakly references that task, so a recycled row can detect and cancel
 * a stale load. Clicking a row's options area opens a more-options dialog fragment, while touches
 * tint it after a short delay. Section indexing delegates to an alphabet or a year indexer that
 * setupAlphabetIndexer rebuilds from the hosting activity's sort order id.
 */
package com.velbelor.mprtrial;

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

public class SimpleGenresongsAdapter extends SimpleCursorAdapter implements SectionIndexer {
    /**
     * Logging switches are static, so they apply to every instance of the adapter at once.
     */
    private static boolean m_INFO = true;
    private static boolean m_ERROR = true;

    /**
     * The context is cast to GenredetailsRBFActivity in bindView and setupAlphabetIndexer and to
     * RemixFragmentActivity in displayOptions, so the adapter must be built with an activity that
     * passes those casts.
     */
    private Context m_context;
    /**
     * Layout inflated by newView; it is also copied into each holder so the touch handler can tell
     * which layout a row was inflated from.
     */
    private int m_layout;
    private int m_selectionColor;


    /**
     * One holder exists per inflated row view. Its data fields are overwritten on every bind, so
     * they describe whichever cursor row was bound to that view most recently.
     */
    static class ViewHolder {
        int layoutResource;
        long genresongId;
        long albumId;
        long artistId;
        long genreId;
        String genresongName;
        String artistName;
        String albumName;
        long   duration;
        String durationStr;
        RelativeLayout rlGenresongItemContainer;
        RelativeLayout rlGenresongItemOptions;
        TextView txtGenresongNameItem;
        TextView txtGenresongDurationItem;
        ImageView imgAlbumArtThumbnail;
    }

    /**
     * The handler and the pending tint runnable are shared by all rows. A new ACTION_DOWN replaces
     * the stored runnable, so removeCallbacks only cancels the one posted last.
     */
    private Handler handler = new Handler();
    private Runnable checkSelectionTimer;

    /**
     * After setupAlphabetIndexer runs with a cursor for sort ids 0 to 3, at most one of these
     * indexers is non-null, and the SectionIndexer methods check the alphabet indexer first.
     */
    private ReversibleAlphabetIndexer m_alphaIndexer;
    private ReversibleYearIndexer m_yearIndexer;
    /**
     * Stays -1 until the first setup with a cursor; it lets setupAlphabetIndexer detect a switch
     * between ascending and descending on the same key.
     */
    private int m_lastSortOrderId = -1;

    /**
     * Holder of the row whose options dialog was opened last.
     */
    private ViewHolder m_selectedHolder;


    public SimpleGenresongsAdapter(Context context, int layout,
                                       Cursor cursor, String[] from, int[] to, int flags,
                                       int color) {
        super(context, layout, cursor, from, to, flags);

        try {
            if (m_INFO) Log.i("com.velbelor.mprtrial:" + "SimpleGenresongsAdapter constructor", "selectionColor = " + color);

            m_context = context;
            m_layout = layout;
            m_selectionColor = color;
        }
        catch (Exception e) {
        }
    }


    /**
     * Inflates without attaching to the parent, because the list attaches the returned view
     * itself, and looks up the child views once so bindView can reuse them. Any exception makes it
     * return null.
     */
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = null;
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(m_layout, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.layoutResource = m_layout;
            holder.rlGenresongItemContainer = (RelativeLayout) v.findViewById(R.id.rlGenresongItemContainer);
            holder.rlGenresongItemOptions = (RelativeLayout) v.findViewById(R.id.rlGenresongItemOptions);
            holder.txtGenresongNameItem = (TextView) v.findViewById(R.id.txtGenresongNameItem);
            holder.txtGenresongDurationItem = (TextView) v.findViewById(R.id.txtGenresongDurationItem);
            holder.imgAlbumArtThumbnail = (ImageView) v.findViewById(R.id.imgAlbumArtThumbnail);
            v.setTag(holder);
        }
        catch (Exception e) {
            v = null;
        }
        return v;
    }


    /**
     * Columns are looked up by name with getColumnIndexOrThrow, so a missing column throws. The
     * outer catch then only logs, and the listeners further down are not set for that bind.
     */
    public void bindView(View v, Context context, Cursor c) {
        try {
            final ViewHolder holder = (ViewHolder) v.getTag();

            // genresong name
            holder.genresongName = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Genres.Members.TITLE));
            holder.txtGenresongNameItem.setText(holder.genresongName);

            // artist name
            holder.artistName = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Genres.Members.ARTIST));

            // album name
            holder.albumName = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.Genres.Members.ALBUM));

            // duration (make sure it's in seconds)
            holder.duration = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Genres.Members.DURATION));
            // DURATION is divided by 1000 before formatting, and integer division truncates:
            // 215999 becomes 215.
            holder.durationStr = MusicUtils.makeTimeString(m_context, (holder.duration / 1000));
            holder.txtGenresongDurationItem.setText(holder.artistName);

            // ids
            holder.genresongId = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Genres.Members._ID));
            holder.albumId = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Genres.Members.ALBUM_ID));
            holder.artistId = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Genres.Members.ARTIST_ID));
            // The genre id comes from the hosting activity rather than the cursor, so every row
            // gets the same value.
            holder.genreId = ((GenredetailsRBFActivity) m_context).genreId;

            // album art thumbnail
            try {
                // cancelPotentialDownload returns false when this image already carries a task for
                // the same track and album. In that case no new task starts and the current
                // drawable is left in place.
                if ((holder.imgAlbumArtThumbnail != null) && cancelPotentialDownload(holder)) {
                    final AlbumArtAsyncTask task = new AlbumArtAsyncTask(m_context, holder);
                    // The black placeholder carries the task reference that
                    // getBitmapDownloaderTask reads back on the next bind of this view.
                    final DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
                    holder.imgAlbumArtThumbnail.setImageDrawable(downloadedDrawable);
                    try {
                        // If the executor refuses the task, the exception is swallowed and the row
                        // keeps the black placeholder.
                        task.execute(holder);
                    } catch (RejectedExecutionException e) {
                    }
                }
            } catch (Exception e) {
                if (m_ERROR)
                    Log.e("com.velbelor.mprtrial:" + "ERROR in SimpleGenresongsAdapter bindView", "ERROR while starting album art task = " + e.getMessage(), e);
            }

            // genresong item options touch listeners
            holder.rlGenresongItemOptions.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        if (m_INFO)
                            Log.i("com.velbelor.mprtrial:" + "SimpleGenresongsAdapter rlGenresongItemOptions onClick", "Now Playing list option click detected");

                        displayOptions(v, holder);
                    } catch (Exception e) {
                        if (m_ERROR)
                            Log.e("com.velbelor.mprtrial:" + "ERROR in SimpleGenresongsAdapter rlGenresongItemOptions onClick", e.getMessage(), e);
                    }
                }
            });

            holder.rlGenresongItemOptions.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, MotionEvent event) {
                    try {
                        int action = event.getAction();

                        if (m_INFO)
                            Log.i("com.velbelor.mprtrial:" + "SimpleGenresongsAdapter rlGenresongItemOptions onTouch", "Now Playing list option touch - action = " + action);

                        // Down posts the tint with a 75 ms delay instead of applying it at once.
                        // Up or cancel removes the pending tint and resets the background:
                        // transparent for the separator layout, otherwise the fixed ARGB value
                        // below.
                        if (action == MotionEvent.ACTION_DOWN) {
                            checkSelectionTimer = new Runnable() {
                                @Override
                                public void run() {
                                    //Do something after 75ms
                                    v.setBackgroundColor(m_selectionColor);
                                }
                            };
                            handler.postDelayed(checkSelectionTimer, 75);
                        } else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
                            handler.removeCallbacks(checkSelectionTimer);
                            if (holder.layoutResource == R.layout.genresongitemrowseparator_layout) {
                                v.setBackgroundColor(Color.TRANSPARENT);
                            } else {
                                v.setBackgroundColor(0x99000000);
                            }
                        }
                    } catch (Exception e) {
                        if (m_ERROR)
                            Log.e("com.velbelor.mprtrial:" + "ERROR in SimpleGenresongsAdapter rlGenresongItemOptions onClick", e.getMessage(), e);
                    }
                    // Returning false leaves the event unconsumed, so the click listener above
                    // still fires.
                    return false;
                }
            });
        } catch (Exception e) {
            if (m_ERROR) Log.e("com.velbelor.mprtrial:" + "ERROR in SimpleGenresongsAdapter bindView", e.getMessage(), e);
        }
    }

    /**
     * Returns the task linked from the thumbnail's drawable. It returns null when there is no
     * holder, when the drawable is not a DownloadedDrawable (for example after a bitmap was set),
     * or when the weak reference was cleared.
     */
    private static AlbumArtAsyncTask getBitmapDownloaderTask(ViewHolder holder) {
        if (holder != null) {
            Drawable drawable = holder.imgAlbumArtThumbnail.getDrawable();
            if (drawable instanceof DownloadedDrawable) {
                DownloadedDrawable downloadedDrawable = (DownloadedDrawable)drawable;
                return downloadedDrawable.getBitmapDownloaderTask();
            }
        }
        return null;
    }

    /**
     * Returns true when a new load should start. Example: a task for track 7 and album 3 when the
     * row is rebound to track 9 is cancelled and true is returned. Ids of -1 mean the task has not
     * reached doInBackground, where they are copied, so it is cancelled as well. The comparison
     * uses the holder's ids as just updated by bindView.
     */
    private static boolean cancelPotentialDownload(ViewHolder holder) {
        AlbumArtAsyncTask bitmapDownloaderTask = getBitmapDownloaderTask(holder);

        if (bitmapDownloaderTask != null) {
            long lastGenresongId = bitmapDownloaderTask.genresongId;
            long lastAlbumId = bitmapDownloaderTask.albumId;
            if ((lastGenresongId == -1) || (lastAlbumId == -1) || (lastGenresongId != holder.genresongId) || (lastAlbumId != holder.albumId)) {
                bitmapDownloaderTask.cancel(true);
            }
            else {
                // The same thumbnail is already being downloaded for this imageView
                return false;
            }
        }
        return true;
    }

    /**
     * Holding the task weakly means the placeholder does not keep a finished or cancelled task
     * reachable; the lookup then returns null.
     */
    static class DownloadedDrawable extends ColorDrawable {
        private final WeakReference<AlbumArtAsyncTask> bitmapDownloaderTaskReference;

        public DownloadedDrawable(AlbumArtAsyncTask bitmapDownloaderTask) {
            super(Color.BLACK);
            bitmapDownloaderTaskReference =
                    new WeakReference<AlbumArtAsyncTask>(bitmapDownloaderTask);
        }

        public AlbumArtAsyncTask getBitmapDownloaderTask() {
            return bitmapDownloaderTaskReference.get();
        }
    }

    /**
     * Inner, non-static task; it reads and writes the shared holder and sets the thumbnail when it
     * finishes.
     */
    private class AlbumArtAsyncTask extends AsyncTask<ViewHolder, Void, Bitmap> {
        private long genresongId = -1;
        private long albumId = -1;
        private ViewHolder holder;
        private Context context;

        public AlbumArtAsyncTask(Context context, ViewHolder holder) {
            this.holder = holder;
            this.context = context;
        }

        /**
         * Runs on a worker thread and tries three sources in turn: a thumbnail from the album-art
         * uri, artwork by track and album, then artwork by track alone with album -1. Any
         * exception leaves bm null. Target sizes are read from the image view's current width and
         * height.
         */
        protected Bitmap doInBackground(ViewHolder... params) {
            Bitmap bm = null;
            // The executed holder replaces the one given to the constructor; bindView passes the
            // same object to both.
            holder = params[0];
            genresongId = holder.genresongId;
            albumId = holder.albumId;

            try {
                Uri uri = null;
                Uri sArtworkUri = MusicUtils.sArtworkUri;

                uri = ContentUris.withAppendedId(sArtworkUri, albumId);

                try {
                    bm = MusicUtils.getThumbnail(context, uri, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight());
                }
                catch (Exception e) {
                }
                if (bm == null)
                    bm = MusicUtils.getArtwork(context, true, genresongId, albumId, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight(), false);
                if (bm == null)
                    bm = MusicUtils.getArtwork(context, true, genresongId, -1, holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight());
            } catch (Exception e) {
            }
            return bm;
        }

        protected void onProgressUpdate(Void... values) {
        }

        protected void onCancelled() {
        }

        protected void onPreExecute() {
        }

        /**
         * Runs on the UI thread and is skipped when the task was cancelled. A null result keeps
         * the black placeholder.
         */
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                holder.imgAlbumArtThumbnail.setImageBitmap(result);
            }
        }
    }

    /**
     * Affects only views inflated by later newView calls; views already created keep their old
     * layout and their holders' layoutResource.
     */
    public void setResource(int layout) {
        m_layout = layout;
    }


    /**
     * Builds the title as artist, a dash, and the quoted track name: artist A and title B give A -
     * "B". It then shows the dialog with the tag given below.
     */
    private void displayOptions(View v, ViewHolder holder) {
        if (m_INFO) Log.i("com.velbelor.mprtrial:" + "SimpleGenresongsAdapter displayOptions", "displayOptions");

        m_selectedHolder = holder;

        // Create an instance of the dialog fragment and show it
        FragmentManager fm = ((RemixFragmentActivity)m_context).getSupportFragmentManager();

        // set text
        String title = holder.artistName + " - \"" + holder.genresongName + "\"";

        GenresongMoreOptionsDialogFragment genresongMoreOptionsDialog = new GenresongMoreOptionsDialogFragment();
        genresongMoreOptionsDialog.newInstance(m_context, title, holder.genresongId, holder.genresongName, holder.albumName, holder.artistName, holder.albumId, holder.artistId);

        genresongMoreOptionsDialog.show(fm, "dialogfragment_moreoptions");

    }

    /**
     * Returns 0 when no indexer is set.
     */
    public int getPositionForSection(int sectionIndex) {
        return (m_alphaIndexer != null) ? m_alphaIndexer.getPositionForSection(sectionIndex) : ((m_yearIndexer != null) ? m_yearIndexer.getPositionForSection(sectionIndex) : 0);
    }

    public int getSectionForPosition(int position) {
        return (m_alphaIndexer != null) ? m_alphaIndexer.getSectionForPosition(position) : ((m_yearIndexer != null) ? m_yearIndexer.getSectionForPosition(position) : 0);
    }

    /**
     * Returns null when no indexer is set.
     */
    public Object[] getSections() {
        return (m_alphaIndexer != null) ? m_alphaIndexer.getSections() : ((m_yearIndexer != null) ? m_yearIndexer.getSections() : null);
    }

    /**
     * Sort ids 0 and 1 sort by name ascending and descending, and 2 and 3 sort by year ascending
     * and descending. Staying on the same key and direction only hands the new cursor to the
     * existing indexer. Changing direction on the same key builds a new one, because direction is
     * passed at construction. A null cursor detaches and drops both indexers but leaves
     * m_lastSortOrderId unchanged.
     */
    public void setupAlphabetIndexer(Cursor cursor) {
        if (cursor != null) {
            switch (((GenredetailsRBFActivity) m_context).m_genresongSortOrderId) {
                case 0:
                    // name asc
                    if (m_yearIndexer != null) {
                        m_yearIndexer.setCursor(null);
                        m_yearIndexer = null;
                    }
                    // Rebuilds when there is no alphabet indexer or the last order was name
                    // descending. Coming from a year order, the year branch had already nulled the
                    // alphabet indexer, so a new one is built.
                    if ((m_alphaIndexer == null) || (m_lastSortOrderId == 1)) {
                        if (m_alphaIndexer != null) {
                            m_alphaIndexer.setCursor(null);
                            m_alphaIndexer = null;
                        }
                        // The section string starts with a space before the digits and the
                        // letters; the descending case uses the reversed string and a true flag.
                        m_alphaIndexer = new ReversibleAlphabetIndexer(cursor, cursor.getColumnIndex(MediaStore.Audio.Media.TITLE), " 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ", false);
                    } else {
                        m_alphaIndexer.setCursor(cursor);
                    }
                    break;
                case 1:
                    // name desc
                    if (m_yearIndexer != null) {
                        m_yearIndexer.setCursor(null);
                        m_yearIndexer = null;
                    }
                    if ((m_alphaIndexer == null) || (m_lastSortOrderId == 0)) {
                        if (m_alphaIndexer != null) {
                            m_alphaIndexer.setCursor(null);
                            m_alphaIndexer = null;
                        }
                        m_alphaIndexer = new ReversibleAlphabetIndexer(cursor, cursor.getColumnIndex(MediaStore.Audio.Media.TITLE), " ZYXWVUTSRQPONMLKJIHGFEDCBA9876543210", true);
                    } else {
                        m_alphaIndexer.setCursor(cursor);
                    }
                    break;
                case 2:
                    // year asc
                    if (m_alphaIndexer != null) {
                        m_alphaIndexer.setCursor(null);
                        m_alphaIndexer = null;
                    }
                    if ((m_yearIndexer == null) || (m_lastSortOrderId == 3)) {
                        if (m_yearIndexer != null) {
                            m_yearIndexer.setCursor(null);
                            m_yearIndexer = null;
                        }
                        // The year indexer gets true for ascending and false for descending, the
                        // reverse of the alphabet indexer's flag.
                        m_yearIndexer = new ReversibleYearIndexer(cursor, cursor.getColumnIndex(MediaStore.Audio.Media.YEAR), true);
                    } else {
                        m_yearIndexer.setCursor(cursor);
                    }
                    break;
                case 3:
                    // year desc
                    if (m_alphaIndexer != null) {
                        m_alphaIndexer.setCursor(null);
                        m_alphaIndexer = null;
                    }
                    if ((m_yearIndexer == null) || (m_lastSortOrderId == 2)) {
                        if (m_yearIndexer != null) {
                            m_yearIndexer.setCursor(null);
                            m_yearIndexer = null;
                        }
                        m_yearIndexer = new ReversibleYearIndexer(cursor, cursor.getColumnIndex(MediaStore.Audio.Media.YEAR), false);
                    } else {
                        m_yearIndexer.setCursor(cursor);
                    }
                    break;
            }
            // Recorded for any id, including ids that match no case and so left the indexers
            // unchanged.
            m_lastSortOrderId = ((GenredetailsRBFActivity) m_context).m_genresongSortOrderId;
        }
        else {
            if (m_alphaIndexer != null) {
                m_alphaIndexer.setCursor(null);
                m_alphaIndexer = null;
            }
            if (m_yearIndexer != null) {
                m_yearIndexer.setCursor(null);
                m_yearIndexer = null;
            }
        }
    }

}
