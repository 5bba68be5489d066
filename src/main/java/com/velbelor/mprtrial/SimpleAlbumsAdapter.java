/*
 * Binds rows of a MediaStore albums cursor to list item views: it caches each row's child views in
 * a ViewHolder and starts a background task per bound view to load album art. Each task is linked
 * to its ImageView through a black placeholder drawable, so that a recycled view can find and
 * cancel an earlier load. Each row's options area shows a delayed highlight when touched and opens
 * an options dialog when clicked. Section indexing is passed to either an alphabet or a year
 * indexer, which setupAlphabetIndexer builds or reuses according to the sort order id held by the
 * activity.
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

public class SimpleAlbumsAdapter extends
        SimpleCursorAdapter implements SectionIndexer {

    /**
     * Static flags shared by every instance; they gate the Log.i and Log.e calls throughout the
     * adapter.
     */
    private static boolean m_INFO = true;
    private static boolean m_ERROR = true;
    private Context m_context;
    private int m_layout;

    /**
     * After setupAlphabetIndexer runs with a non-null cursor and a sort id from 0 to 3, at most
     * one of these two indexers is non-null, and the SectionIndexer methods use that one.
     */
    private ReversibleAlphabetIndexer m_alphaIndexer;
    private ReversibleYearIndexer m_yearIndexer;
    /**
     * Sort id from the last setupAlphabetIndexer call that had a non-null cursor, or -1 before any
     * such call; it tells whether an existing indexer was built for the opposite direction.
     */
    private int m_lastSortOrderId = -1;
    /**
     * Runs the delayed highlight on the thread that created the adapter.
     */
    private Handler handler = new Handler();
    /**
     * One field shared by all rows; each ACTION_DOWN replaces it, and ACTION_UP or ACTION_CANCEL
     * removes only the runnable it currently holds.
     */
    private Runnable checkSelectionTimer;
    private int m_selectionColor;

    /**
     * Any exception thrown while storing the fields is swallowed, so the adapter is still
     * returned.
     */
    public SimpleAlbumsAdapter(Context context, int layout, Cursor c,
            String[] from, int[] to, int flags, int selectionColor) {
        super(context, layout, c, from, to, flags);
        try {
            if (SimpleAlbumsAdapter.m_INFO)
                Log.i("com.velbelor.mprtrial:SimpleAlbumsAdapter constructor",
                        "selectionColor = " + selectionColor);

            m_context = context;
            m_layout = layout;
            m_selectionColor = selectionColor;
        } 
        catch (Exception e) {
        }
        
    }

    /**
     * Stored as the view's tag by newView and read back by bindView. layoutResource records the
     * layout in use at inflate time, and the name and id fields are overwritten on every bind.
     */
    static class ViewHolder {
        int layoutResource;
        RelativeLayout rlAlbumItemContainer;

        RelativeLayout rlAlbumItemOptions;

        TextView txtAlbumNameItem;
        TextView txtArtistNameItem;
        ImageView imgAlbumArtThumbnail;
        String albumName;
        String artistName;
        long albumId;
    }

    /**
     * Inflates whichever layout m_layout holds at this moment, so a change made through
     * setResource only affects views created later; returns null if inflation or a cast fails.
     */
    @Override
    public View newView(final Context context, Cursor cursor, ViewGroup parent) {

        View view = null;
        try {
            LayoutInflater li = LayoutInflater.from(context);

            view = li.inflate(m_layout, parent, false);

            final ViewHolder holder = new ViewHolder();
            holder.layoutResource = m_layout;
            holder.rlAlbumItemContainer = (RelativeLayout) view
                    .findViewById(R.id.rlAlbumItemContainer);
            holder.rlAlbumItemOptions = (RelativeLayout) view
                    .findViewById(R.id.rlAlbumItemOptions);
            holder.txtAlbumNameItem = (TextView) view
                    .findViewById(R.id.txtAlbumNameItem);
            holder.txtArtistNameItem = (TextView) view
                    .findViewById(R.id.txtArtistNameItem);
            holder.imgAlbumArtThumbnail = (ImageView) view
                    .findViewById(R.id.imgAlbumArtThumbnail);
            
            view.setTag(holder);
        } 
        catch (Exception e) {
            view = null;
        }
        
        return view;
    }

    /**
     * The getColumnIndexOrThrow calls throw if the ALBUM, ARTIST or _ID column is missing; the
     * outer catch then logs the error, and the listeners below are not attached for this bind.
     */
    @Override
    public void bindView(View view, final Context context, Cursor c) {

        try {
            final ViewHolder holder = (ViewHolder) view.getTag();

            holder.albumName = c.getString(c
                    .getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ALBUM));
            holder.txtAlbumNameItem.setText(holder.albumName);
            holder.artistName = c
                    .getString(c
                            .getColumnIndexOrThrow(MediaStore.Audio.AlbumColumns.ARTIST));
            holder.txtArtistNameItem.setText(holder.artistName);
            holder.albumId = c.getLong(c
                    .getColumnIndexOrThrow(MediaStore.Audio.Albums._ID));

            // load album art
            try {
                // Layouts without the thumbnail view skip art loading entirely.
                if (holder.imgAlbumArtThumbnail != null) {
                    // A new task is started only when cancelPotentialDownload returns true; that
                    // call also cancels a task still attached to this recycled view.
                    if (SimpleAlbumsAdapter.cancelPotentialDownload(holder)) {
                        AlbumArtAsyncTask task = new AlbumArtAsyncTask(
                                m_context, holder);
                        // The placeholder is set before the task runs, so a later bind of the same
                        // view can reach the running task through the drawable.
                        DownloadedDrawable downloadedDrawable = new DownloadedDrawable(
                                task);
                        holder.imgAlbumArtThumbnail
                                .setImageDrawable(downloadedDrawable);

                        try {
                            // If the executor refuses the task, the exception is swallowed and the
                            // black placeholder stays.
                            task.execute(new ViewHolder[] { holder });
                        } catch (RejectedExecutionException re) {
                        }
                    }
                }
            } 
            catch (Exception e) {
                if(SimpleAlbumsAdapter.m_ERROR)
                    Log.e("com.velbelor.mprtrial:ERROR in SimpleAlbumsAdapter bindView",
                            "ERROR while starting album art task = "
                                    + e.getMessage(), e);
            }

            /*---------------------------------------------------------------------
             * Options column button event handlers
             *----------------------------------------------------------------------*/

            holder.rlAlbumItemOptions
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (SimpleAlbumsAdapter.m_INFO)
                                    Log.i("com.velbelor.mprtrial:SimpleAlbumsAdapter rlAlbumItemOptions onClick",
                                            "Now Playing list option click detected");
                                // The listener captures this bind's holder, so the dialog gets the
                                // album currently shown in the row.
                                displayOptions(v, holder);
                            } 
                            catch (Exception e) {
                                if(SimpleAlbumsAdapter.m_ERROR)
                                    Log.e("com.velbelor.mprtrial:ERROR in SimpleAlbumsAdapter rlAlbumItemOptions onClick",
                                            e.getMessage(), e);
                            }
                        }
                    });

            // Listeners are reattached on every bind, which replaces those set for the row's
            // previous album.
            holder.rlAlbumItemOptions.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, MotionEvent event) {
                    try {
                        int action = event.getAction();
                        if (SimpleAlbumsAdapter.m_INFO)
                            Log.i("com.velbelor.mprtrial:SimpleAlbumsAdapter rlAlbumItemOptions onTouch",
                                    "Now Playing list option touch - action = "
                                            + action);

                        if (action == MotionEvent.ACTION_DOWN) {

                            // The highlight is delayed by 75 ms. For a tap where ACTION_UP arrives
                            // 40 ms after ACTION_DOWN, removeCallbacks drops the runnable first,
                            // so the color never shows.
                            checkSelectionTimer = new Runnable() {
                                @Override
                                public void run() {
                                    v.setBackgroundColor(m_selectionColor);
                                }
                            };

                            // set the selection color in 75 miliseconds
                            handler.postDelayed(checkSelectionTimer, 75);          
                        }
                        else if (action == MotionEvent.ACTION_UP
                                || action == MotionEvent.ACTION_CANCEL) {
                            handler.removeCallbacks(checkSelectionTimer);
                            // The background is reset to the base of the layout the view was
                            // inflated with: transparent for listitem_mpr_1, and black at alpha
                            // 0x99 (153 of 255) for any other.
                            if(holder.layoutResource == R.layout.listitem_mpr_1) {
                                v.setBackgroundColor(Color.TRANSPARENT);
                            }
                            else {
                                v.setBackgroundColor(0x99000000);
                            }
                        }

                    } 
                    catch (Exception e) {
                        if(SimpleAlbumsAdapter.m_ERROR)
                            Log.e("com.velbelor.mprtrial:ERROR in SimpleAlbumsAdapter rlAlbumItemOptions onClick",
                                    e.getMessage(), e);
                    }

                    // Returning false leaves the event unconsumed, so the click listener above
                    // still fires.
                    return false;
                }
            });

        } 
        catch (Exception e) {
            if(SimpleAlbumsAdapter.m_ERROR)
                Log.e("com.velbelor.mprtrial:ERROR in SimpleAlbumsAdapter bindView",
                        e.getMessage(), e);
        }

    }

    // ***********************************************************************************************************
    // Album Art Asynch Task
    // ***********************************************************************************************************
    static class DownloadedDrawable extends ColorDrawable {
        /**
         * The reference is weak, so the task can be garbage-collected after it finishes, and then
         * getBitmapDownloaderTask returns null.
         */
        private final WeakReference<AlbumArtAsyncTask> bitmapDownloaderTaskReference;

        public DownloadedDrawable(AlbumArtAsyncTask bitmapDownloaderTask) {
            super(Color.BLACK);
            bitmapDownloaderTaskReference = new WeakReference<AlbumArtAsyncTask>(
                    bitmapDownloaderTask);
        }

        public AlbumArtAsyncTask getBitmapDownloaderTask() {
            return bitmapDownloaderTaskReference.get();
        }
    }

    /**
     * Returns a task only while the view still shows the placeholder; once onPostExecute sets a
     * bitmap, the drawable is no longer a DownloadedDrawable. The holder's image view must be
     * non-null, which bindView checks before calling.
     */
    private static AlbumArtAsyncTask getBitmapDownloaderTask(ViewHolder holder) {
        if (holder != null) {
            Drawable drawable = holder.imgAlbumArtThumbnail.getDrawable();
            if (drawable instanceof DownloadedDrawable) {
                DownloadedDrawable downloadedDrawable = (DownloadedDrawable) drawable;
                return downloadedDrawable.getBitmapDownloaderTask();
            }
        }
        return null;
    }

    /**
     * Returns true when a new load should start. A task found on the view is cancelled with
     * interruption when its songId or albumId is -1 or its albumId differs from the holder's.
     * AsyncTask skips onPostExecute for a cancelled task, so the stale bitmap is not set.
     */
    private static boolean cancelPotentialDownload(ViewHolder holder) {
        boolean cancelPotentialDownload = true;
        AlbumArtAsyncTask bitmapDownloaderTask = getBitmapDownloaderTask(holder);

        if (bitmapDownloaderTask != null) {
            long bitmapSongId = bitmapDownloaderTask.songId;
            long bitmapAlbumId = bitmapDownloaderTask.albumId;

            if ((bitmapSongId == -1) || (bitmapAlbumId == -1)
                    || (bitmapAlbumId != holder.albumId)) {
                bitmapDownloaderTask.cancel(true);
            } else {
                // The same image is already being downloaded.
                cancelPotentialDownload = false;
            }
        }
        return cancelPotentialDownload;
    }

    /**
     * Non-static inner class; songId and albumId start at -1 and are read on the UI thread by
     * cancelPotentialDownload.
     */
    private class AlbumArtAsyncTask extends AsyncTask<ViewHolder, Void, Bitmap> {

        private long songId = -1;
        private long albumId = -1;
        private Context context;
        private ViewHolder holder;

        public AlbumArtAsyncTask(Context context, ViewHolder holder) {
            this.holder = holder;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Bitmap doInBackground(ViewHolder... params) {
            // The art is tried in three steps, each run only if the one before produced null: the
            // thumbnail from the artwork URI, then getArtwork for this album, then getArtwork with
            // album id -1. Each step is sized to the ImageView's current width and height.
            Bitmap bm = null;
            holder = params[0];

            songId = -1;
            albumId = holder.albumId;

            try {
                Uri sArtworkUri = MusicUtils.sArtworkUri;
                // For example, albumId 42 gives the artwork URI with "/42" appended.
                Uri uri = ContentUris.withAppendedId(sArtworkUri, albumId);

                try {
                    bm = MusicUtils.getThumbnail(context, uri, holder.imgAlbumArtThumbnail.getWidth(), 
                            holder.imgAlbumArtThumbnail.getHeight());
                } catch (Exception e) {}
                
                // failed to load thumbnail, try to load the real album art image
                if(bm == null)
                    bm = MusicUtils.getArtwork(context, true, songId, albumId, 
                            holder.imgAlbumArtThumbnail.getWidth(), holder.imgAlbumArtThumbnail.getHeight(), false);

                // failed to load the album art, try to load the default
                // artwork
                if (bm == null)
                    bm = MusicUtils.getArtwork(context, true, songId, -1L,
                            holder.imgAlbumArtThumbnail.getWidth(), 
                            holder.imgAlbumArtThumbnail.getHeight());
                
            } catch (Exception ex) {
            }

            // Null if every step failed; exceptions from any step are swallowed.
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
     * Views already inflated keep their old layout when recycled through bindView, and their
     * holder's layoutResource still names that old layout.
     */
    public void setResource(int resource) {
        if(m_INFO)
            Log.i("com.velbelor.mprtrial:SimpleAlbumsAdapter setResource",
                    "resource = " + resource);

        m_layout = resource;
    }

    /**
     * The holder of the row whose options were most recently opened.
     */
    private ViewHolder m_selectedHolder;

    /**
     * The context is cast to RemixFragmentActivity to reach its fragment manager; the click
     * listener catches and logs a failed cast. The -1L argument is passed where no song is
     * involved.
     */
    private void displayOptions(View v, ViewHolder holder) {
        if (m_INFO)
            Log.i("com.velbelor.mprtrial:SimpleAlbumsAdapter displayOptions",
                    "displayOptions");
        m_selectedHolder = holder;

        FragmentManager fm = ((RemixFragmentActivity) m_context)
                .getSupportFragmentManager();
        // For example, artist Foo and album Bar give the title: Foo - "Bar".
        String title = holder.artistName + " - \"" + holder.albumName + "\""; 

        AlbumMoreOptionsDialogFragment moreOptionsDialog = new AlbumMoreOptionsDialogFragment();

        moreOptionsDialog.newInstance(m_context, title, holder.albumId,
                holder.albumName, holder.artistName, -1L);
        moreOptionsDialog.show(fm, "dialogfragment_moreoptions");
    }

    /*--------------------------------------------------------------------------------------------
     * Section Indexer Interface
     *---------------------------------------------------------------------------------------------*/
    @Override
    public int getPositionForSection(int section) {
        // The alphabet indexer takes precedence; position 0 is returned when neither indexer
        // exists.
        if (m_alphaIndexer != null) {
            return m_alphaIndexer.getPositionForSection(section);
        } else if (m_yearIndexer != null) {
            return m_yearIndexer.getPositionForSection(section);
        }

        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        if (m_alphaIndexer != null) {
            return m_alphaIndexer.getSectionForPosition(position);
        } else if (m_yearIndexer != null) {
            return m_yearIndexer.getSectionForPosition(position);
        }

        return 0;
    }

    @Override
    public Object[] getSections() {
        if (m_alphaIndexer != null) {
            return m_alphaIndexer.getSections();
        } else if (m_yearIndexer != null) {
            return m_yearIndexer.getSections();
        }

        return null;
    }

    /**
     * Sort ids 0 and 1 index the ALBUM column alphabetically, ascending and descending; ids 2 and
     * 3 index FIRST_YEAR with the reverse flag true and false. An existing indexer of the right
     * kind is given the new cursor, unless the last sort was the opposite direction of the same
     * kind, in which case it is rebuilt. For example, going from 0 to 1 sees m_lastSortOrderId 0,
     * so a descending indexer is built.
     */
    public void setupAlphabetIndexer(Cursor cursor) {

        if (cursor != null) {
            // The context is cast to AlbumsRBFActivity to read its public sort id; this method has
            // no catch, so a failed cast reaches the caller.
            switch (((AlbumsRBFActivity) m_context).m_sortOrderId) {
            case 0:
                if (m_yearIndexer != null) {
                    m_yearIndexer.setCursor(null);
                    m_yearIndexer = null;
                }

                if (m_alphaIndexer != null && m_lastSortOrderId != 1) {
                    m_alphaIndexer.setCursor(cursor);
                } else {
                    if (m_alphaIndexer != null) {
                        m_alphaIndexer.setCursor(null);
                        m_alphaIndexer = null;
                    }
                    // The section string fixes the section order, starting with a space and then
                    // digits and letters; case 1 uses the same characters in reverse.
                    m_alphaIndexer = new ReversibleAlphabetIndexer(cursor,
                            cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM),
                            " 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ", false);
                }

                break;
            case 1:
                if (m_yearIndexer != null) {
                    m_yearIndexer.setCursor(null);
                    m_yearIndexer = null;
                }

                if (m_alphaIndexer != null && m_lastSortOrderId != 0) {
                    m_alphaIndexer.setCursor(cursor);
                } else {
                    if (m_alphaIndexer != null) {
                        m_alphaIndexer.setCursor(null);
                        m_alphaIndexer = null;
                    }
                    m_alphaIndexer = new ReversibleAlphabetIndexer(
                            cursor,
                            cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM),
                            " ZYXWVUTSRQPONMLKJIHGFEDCBA9876543210", true);
                }

                break;
            case 2:
                if (m_alphaIndexer != null) {
                    m_alphaIndexer.setCursor(null);
                    m_alphaIndexer = null;
                }

                if (m_yearIndexer != null && m_lastSortOrderId != 3) {
                    m_yearIndexer.setCursor(cursor);
                } else {
                    if (m_yearIndexer != null) {
                        m_yearIndexer.setCursor(null);
                        m_yearIndexer = null;
                    }

                    m_yearIndexer = new ReversibleYearIndexer(cursor,
                            cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.FIRST_YEAR), true);
                }

                break;
            case 3:
                if (m_alphaIndexer != null) {
                    m_alphaIndexer.setCursor(null);
                    m_alphaIndexer = null;
                }

                if (m_yearIndexer != null && m_lastSortOrderId != 2) {
                    m_yearIndexer.setCursor(cursor);
                } else {
                    if (m_yearIndexer != null) {
                        m_yearIndexer.setCursor(null);
                        m_yearIndexer = null;
                    }

                    m_yearIndexer = new ReversibleYearIndexer(cursor,
                            cursor.getColumnIndex(MediaStore.Audio.AlbumColumns.FIRST_YEAR), false);
                }

                break;
            // Any other sort id leaves both indexers unchanged, but that id is still recorded as
            // the last one below.
            default:
                break;
            }

            m_lastSortOrderId = ((AlbumsRBFActivity) m_context)
                    .m_sortOrderId;
        } else {
            // A null cursor releases both indexers and leaves m_lastSortOrderId unchanged.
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
