/*
 * Shows the albums of a genre in a list, one row per cursor row with album name, artist name and
 * album art, and lets a fast-scroll bar jump by section. newView inflates a row and caches its
 * child views in a ViewHolder stored as the view's tag; bindView then fills that holder from the
 * cursor, starts a background art load and wires the options button. Art loading ties each image
 * view to its pending task through a placeholder drawable, so a recycled row can find and cancel
 * the old load. Section lookups go to whichever of the alphabet or year indexer
 * setupAlphabetIndexer last built for the activity's sort order.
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

public class SimpleGenrealbumsAdapter extends SimpleCursorAdapter implements SectionIndexer {

    /**
     * Per-row cache kept in the row view's tag; besides child views it carries the row's current
     * album data so click handlers and the art task read the values of the latest bind.
     */
    static class ViewHolder {
        RelativeLayout rlGenrealbumItemContainer;
        RelativeLayout rlGenrealbumItemOptions;
        TextView txtGenrealbumNameItem;
        TextView txtGenrealbumArtistNameItem;
        ImageView imgAlbumArtThumbnail;

        /**
         * Layout the row was inflated with, kept per row because setResource can change m_layout
         * after some rows already exist.
         */
        int layoutResource;
        String artistName;
        String albumName;
        long albumId;
    }

    private Context m_context;
    private int m_layout;

    /**
     * Static switches that gate all info and error logging in this adapter.
     */
    private static boolean m_INFO = true;
    private static boolean m_ERROR = true;
    /**
     * Holder of the row whose options dialog was opened last.
     */
    private ViewHolder m_selectedHolder;
    private ReversibleAlphabetIndexer m_alphaIndexer;
    private ReversibleYearIndexer m_yearIndexer;
    private Handler handler = new Handler();
    /**
     * Pending highlight for a pressed options button; a single field shared by all rows, replaced
     * on each press.
     */
    private Runnable checkSelectionTimer;
    private int m_selectionColor;
    /**
     * Sort order used for the previous indexer build; -1 before the first build, so it matches
     * none of the orders 0 to 3.
     */
    private int m_lastSortOrderId = -1;

    /**
     * Loads album art off the UI thread and puts it into the holder's image view when done.
     */
    private class GenrealbumArtAsyncTask extends AsyncTask<ViewHolder, Void, Bitmap> {

        private Context context;
        private ViewHolder holder;
        /**
         * songId stays -1: it is set to -1 here and again in doInBackground and never assigned
         * anything else.
         */
        private long songId = -1;
        private long albumId = -1;

        public GenrealbumArtAsyncTask(Context context, ViewHolder holder) {
            this.holder = holder;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Bitmap doInBackground(ViewHolder... el) {
            Bitmap bm = null;
            holder = el[0];
            songId = -1;
            // Copied into the task so cancelPotentialDownload can compare it with the album a
            // recycled row is now bound to.
            albumId = holder.albumId;
            try  {
                Uri sArtworkUri = MusicUtils.sArtworkUri;

                // Try to load the thumbnail for the album id first.
                Uri uri = ContentUris.withAppendedId(sArtworkUri, albumId);
                try {
                    bm = MusicUtils.getThumbnail(context,uri,holder.imgAlbumArtThumbnail.getWidth(),
                            holder.imgAlbumArtThumbnail.getHeight());
                } catch (Exception e4) {}

                if (bm == null) {
                    // No thumbnail; fall back to the album artwork.
                    bm = MusicUtils.getArtwork(context, true, songId, albumId,
                            holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight(), false);
                }
                if (bm == null) {
                    // Still nothing; fall back to artwork without an album id.
                    bm = MusicUtils.getArtwork(context, true, songId, -1,
                            holder.imgAlbumArtThumbnail.getWidth(),
                            holder.imgAlbumArtThumbnail.getHeight());
                }

            } catch (Exception e) {
                //Ignore
            }

            return bm;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result leaves the black placeholder in place.
            if (result != null) {
                holder.imgAlbumArtThumbnail.setImageBitmap(result);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Black placeholder set on the image view while art loads; it remembers its task so a later
     * bind can find it through the view's drawable. The reference is weak, so the drawable does
     * not keep a finished or dropped task alive.
     */
    static class DownloadedDrawable extends ColorDrawable {
        private final WeakReference<GenrealbumArtAsyncTask> bitmapDownloaderTaskReference;

        public DownloadedDrawable(GenrealbumArtAsyncTask bitmapDownloaderTask) {
            super(Color.BLACK);
            bitmapDownloaderTaskReference =
                    new WeakReference<GenrealbumArtAsyncTask>(bitmapDownloaderTask);
        }

        public GenrealbumArtAsyncTask getBitmapDownloaderTask() {
            return bitmapDownloaderTaskReference.get();
        }
    }

    /**
     * selectionColor is the background used while an options button is held down.
     */
    public SimpleGenrealbumsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int selectionColor)   {
        super(context, layout, c, from, to, flags);
        try {
            if (m_INFO)
                Log.i("com.velbelor.mprtrial:SimpleGenrealbumsAdapter constructor", "selectionColor = " + selectionColor);
            this.m_context = context;
            this.m_layout = layout;
            this.m_selectionColor = selectionColor;
        }
        catch (Exception ex) {
        }
    }

    /**
     * Returns null instead of throwing if inflation or lookup fails. The layout is read from
     * m_layout at inflation time and recorded in the holder.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View v = null;
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(m_layout, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.layoutResource = m_layout;

            holder.rlGenrealbumItemContainer = (RelativeLayout) v.findViewById(R.id.rlGenrealbumItemContainer);
            holder.rlGenrealbumItemOptions = (RelativeLayout) v.findViewById(R.id.rlGenrealbumItemOptions);
            holder.txtGenrealbumNameItem = (TextView) v.findViewById(R.id.txtGenrealbumNameItem);
            holder.txtGenrealbumArtistNameItem = (TextView) v.findViewById(R.id.txtGenrealbumArtistNameItem);
            holder.imgAlbumArtThumbnail = (ImageView) v.findViewById(R.id.imgAlbumArtThumbnail);

            v.setTag(holder);
        } catch (Exception ex) {
            v = null;
        }
        return v;
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        try {
            ViewHolder holder = (ViewHolder)v.getTag();
            holder.artistName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST));
            holder.albumName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM));
            holder.txtGenrealbumNameItem.setText(holder.albumName);
            holder.txtGenrealbumArtistNameItem.setText(holder.artistName);

            holder.albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID));

            try {
                if (holder.imgAlbumArtThumbnail != null) {
                    // Starts a new load only when cancelPotentialDownload says the view has no
                    // load for this album; the placeholder goes in before execute so a later bind
                    // of the same view sees this task.
                    if (cancelPotentialDownload(holder)) {
                        final GenrealbumArtAsyncTask task = new GenrealbumArtAsyncTask(m_context, holder);
                        final DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
                        holder.imgAlbumArtThumbnail.setImageDrawable(downloadedDrawable);
                        try {
                            // A full executor throws RejectedExecutionException; it is dropped and
                            // the row keeps the black placeholder.
                            task.execute(holder);
                        } catch (RejectedExecutionException e) {
                        }
                    }
                }
            } catch (Exception ea) {
                if (m_ERROR)
                    Log.e("com.velbelor.mprtrial:ERROR in SimpleGenrealbumsAdapter bindView", "ERROR while starting album art task = " +
                            ea.getMessage(), ea);
            }

            // Listeners are set again on each bind, replacing those of the earlier bind, so they
            // always act on this holder's current album.
            holder.rlGenrealbumItemOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (m_INFO)
                            Log.i("com.velbelor.mprtrial:SimpleGenrealbumsAdapter rlGenrealbumItemOptions onClick",
                                    "Now Playing list option click detected");
                        displayOptions(v,holder);
                    } catch (Exception e) {
                        if (m_ERROR)
                            Log.e("com.velbelor.mprtrial:ERROR in SimpleGenrealbumsAdapter rlGenrealbumItemOptions onClick",
                                e.getMessage(), e);
                    }
                }
            });

            holder.rlGenrealbumItemOptions.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        int action=event.getAction();
                        if (m_INFO)
                            Log.i("com.velbelor.mprtrial:SimpleGenrealbumsAdapter rlGenrealbumItemOptions onTouch",
                                    "Now Playing list option touch - action = " + action);

                        // The highlight is posted with a 75 ms delay, so a quick tap that ends in
                        // ACTION_UP before then removes it and the color never shows.
                        if (action==MotionEvent.ACTION_DOWN) {
                            checkSelectionTimer = new Runnable() {
                                @Override
                                public void run() {
                                    v.setBackgroundColor(m_selectionColor);
                                }
                            };
                            handler.postDelayed(checkSelectionTimer,75);
                        }
                        else if (action==MotionEvent.ACTION_UP || action==MotionEvent.ACTION_CANCEL) {
                            handler.removeCallbacks(checkSelectionTimer);
                            // Restores the resting background: transparent for the lightest row
                            // layout, otherwise 0x99000000, black with alpha 0x99.
                            if (holder.layoutResource == R.layout.genrealbum_item_lightest)
                                v.setBackgroundColor(Color.TRANSPARENT);
                            else
                                v.setBackgroundColor(0x99000000);
                        }
                    } catch (Exception e) {
                        if (m_ERROR)
                            Log.e("com.velbelor.mprtrial:ERROR in SimpleGenrealbumsAdapter rlGenrealbumItemOptions onClick",
                                    e.getMessage(), e);
                    }
                    // Returning false leaves the event unconsumed, so the click listener above
                    // still receives the tap.
                    return false;
                }
            });

        } catch (Exception ex) {
            if (m_ERROR)
                Log.e("com.velbelor.mprtrial:ERROR in SimpleGenrealbumsAdapter bindView",ex.getMessage(),ex);
        }
    }

    /**
     * Finds the task that owns the current art load of this row, or null when the view shows
     * something other than the placeholder or the task was already reclaimed.
     */
    private static GenrealbumArtAsyncTask getBitmapDownloaderTask(ViewHolder holder) {
        if (holder != null) {
            final Drawable drawable = holder.imgAlbumArtThumbnail.getDrawable();
            if (drawable instanceof DownloadedDrawable) {
                final DownloadedDrawable downloadedDrawable = (DownloadedDrawable)drawable;
                return downloadedDrawable.getBitmapDownloaderTask();
            }
        }
        return null;
    }

    private static boolean cancelPotentialDownload(ViewHolder holder) {
        // Returns true if the current download has been canceled or if there was no download in
        // progress on this image view.
        // Returns false if the download in progress deals with the same holder.albumId.
        final GenrealbumArtAsyncTask bitmapDownloaderTask = getBitmapDownloaderTask(holder);
        // A task with songId or albumId of -1, or one loading another album, is cancelled with
        // interruption and the caller may start a new one; for example, a row reused from album 12
        // to album 40 cancels the album 12 load.
        if (bitmapDownloaderTask != null) {
            final long bitmapSongId = bitmapDownloaderTask.songId;
            final long bitmapGenrealbumId = bitmapDownloaderTask.albumId;
            if ((bitmapSongId == -1) || (bitmapGenrealbumId == -1) ||
                    (bitmapGenrealbumId != holder.albumId)) {
                bitmapDownloaderTask.cancel(true);
            } else {
                // The same album is already being loaded.
                return false;
            }
        }
        return true;
    }

    /**
     * Affects only rows inflated after this call; existing rows keep the layout recorded in their
     * holders.
     */
    public void setResource(int resource) {
        if (m_INFO)
            Log.i("com.velbelor.mprtrial:SimpleGenrealbumsAdapter setResource", "resource = " + resource);
        m_layout = resource;
    }

    /**
     * Requires m_context to be a RemixFragmentActivity. The dialog title has the form artist -
     * "album", for example Band - "First Record".
     */
    private void displayOptions(View v, ViewHolder holder) {
        if (m_INFO)
            Log.i("com.velbelor.mprtrial:SimpleGenrealbumsAdapter displayOptions", "displayOptions");

        m_selectedHolder = holder;

        FragmentManager fm = ((RemixFragmentActivity)m_context).getSupportFragmentManager();
        String title = holder.artistName + " - \"" + holder.albumName + "\"";
        GenrealbumMoreOptionsDialogFragment moreOptionsDialog = new GenrealbumMoreOptionsDialogFragment();
        moreOptionsDialog.newInstance(m_context, title, holder.albumId, holder.albumName, holder.artistName);
        moreOptionsDialog.show(fm, "dialogfragment_moreoptions");
    }

    /**
     * The alphabet indexer wins when both exist; with neither, every section maps to position 0.
     */
    @Override
    public int getPositionForSection(int Section) {
        if (m_alphaIndexer != null)
            return this.m_alphaIndexer.getPositionForSection(Section);
        else if (m_yearIndexer != null)
            return this.m_yearIndexer.getPositionForSection(Section);
        else
            return 0;
    }

    @Override
    public int getSectionForPosition(int Position) {
        if (m_alphaIndexer != null)
            return this.m_alphaIndexer.getSectionForPosition(Position);
        else if (m_yearIndexer != null)
            return this.m_yearIndexer.getSectionForPosition(Position);
        else
            return 0;
    }

    @Override
    public Object[] getSections() {
        if (m_alphaIndexer != null)
            return this.m_alphaIndexer.getSections();
        else if (m_yearIndexer != null)
            return this.m_yearIndexer.getSections();
        else
            return null;
    }

    /**
     * Must be called whenever the cursor or the activity's sort order changes, and m_context must
     * be a GenredetailsRBFActivity. Orders 0 and 1 index the ALBUM column by letter, orders 2 and
     * 3 index FIRST_YEAR; building one kind drops the other. A null cursor clears both indexers.
     */
    public void setupAlphabetIndexer(Cursor c) {
        if (c != null) {
            switch (((GenredetailsRBFActivity) m_context).m_genrealbumSortOrderId) {
                // Ascending alphabet with a leading space. An existing alphabet indexer is only
                // pointed at the new cursor, unless the previous order was 1, whose reversed
                // alphabet no longer fits and is rebuilt. Example: going from order 1 to 0
                // rebuilds; refreshing order 0 reuses.
                case 0:
                    if (m_yearIndexer != null) {
                        m_yearIndexer.setCursor(null);
                        m_yearIndexer = null;
                    }
                    if (m_alphaIndexer != null) {
                        if (m_lastSortOrderId != 1) {
                            m_alphaIndexer.setCursor(c);
                            break;
                        }
                        m_alphaIndexer.setCursor(null);
                        m_alphaIndexer = null;
                    }
                    m_alphaIndexer =
                            new ReversibleAlphabetIndexer(c, c.getColumnIndex(MediaStore.Audio.Albums.ALBUM),
                                    " 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ", false);
                    break;
                // Mirror of case 0 with the alphabet running from Z down to 0, rebuilt only when
                // coming from order 0.
                case 1:
                    if (m_yearIndexer != null) {
                        m_yearIndexer.setCursor(null);
                        m_yearIndexer = null;
                    }
                    if (m_alphaIndexer != null) {
                        if (m_lastSortOrderId != 0) {
                            m_alphaIndexer.setCursor(c);
                            break;
                        }
                        m_alphaIndexer.setCursor(null);
                        m_alphaIndexer = null;
                    }
                    m_alphaIndexer = new ReversibleAlphabetIndexer(c, c.getColumnIndex(MediaStore.Audio.Albums.ALBUM),
                            " ZYXWVUTSRQPONMLKJIHGFEDCBA9876543210", true);
                    break;
                // Year indexer built with the flag true; an existing one is reused unless the
                // previous order was 3, whose indexer was built with false.
                case 2:
                    if (m_alphaIndexer != null) {
                        m_alphaIndexer.setCursor(null);
                        m_alphaIndexer = null;
                    }
                    if (m_yearIndexer != null) {
                        if (m_lastSortOrderId != 3) {
                            m_yearIndexer.setCursor(c);
                            break;
                        }
                        m_yearIndexer.setCursor(null);
                        m_yearIndexer = null;
                    }
                    m_yearIndexer = new ReversibleYearIndexer(c, c.getColumnIndex(MediaStore.Audio.Albums.FIRST_YEAR), true);
                    break;
                // Mirror of case 2 with the flag false, rebuilt only when coming from order 2.
                case 3:
                    if (m_alphaIndexer != null) {
                        m_alphaIndexer.setCursor(null);
                        m_alphaIndexer = null;
                    }
                    if (m_yearIndexer != null) {
                        if (m_lastSortOrderId != 2) {
                            m_yearIndexer.setCursor(c);
                            break;
                        }
                        m_yearIndexer.setCursor(null);
                        m_yearIndexer = null;
                    }
                    m_yearIndexer = new ReversibleYearIndexer(c, c.getColumnIndex(MediaStore.Audio.Albums.FIRST_YEAR), false);
                    break;
            }
            // Recorded after the switch so the next call can tell whether the existing indexer was
            // built for the opposite direction.
            m_lastSortOrderId = ((GenredetailsRBFActivity) m_context).m_genrealbumSortOrderId;
        }
        else {
            // Detaching the cursor from each indexer before dropping it leaves neither holding on
            // to the old data.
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
