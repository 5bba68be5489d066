/*
 * Lists the now-playing queue from a CursorLoader and lets the user reorder or swipe away rows.
 * onCreateView inflates the list layout. onActivityCreated builds a SimpleNowPlayingAdapter,
 * stores it on the host RemixFragmentActivity, and wires drag, drop and remove to the host's
 * listeners when the list is a DragSortListView. The loader takes its URI, selection and sort
 * order from fields on the host. When a load finishes, the fragment pushes the selection, sort
 * order and cursor to the MusicPlayerRemix application and swaps the cursor into the shared
 * adapter. The host must be a RemixFragmentActivity; otherwise each cast fails and the method only
 * logs.
 */
package com.velbelor.mprtrial;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

@TargetApi(11)
public class NowPlayingListFragment
        extends ListFragment
        implements android.support.v4.app.LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Static switches for info and error logging, shared by every instance.
     */
    private static boolean m_INFO = true;
    private static boolean m_ERROR = true;
    /**
     * Serves as both the loader projection and the adapter's from-columns. The two names that are
     * not MediaStore constants must therefore be columns returned by the host's now-playing URI.
     */
    private String [] m_uiBindFrom = { MediaStore.Audio.Media._ID, "NowplayingSortOrder", "NowPlayingSongId", MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST_ID };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (m_INFO) {
            Log.i("com.velbelor.mprtrial:NowPlayingListFragment onCreate", "onCreate");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        try
        {
            super.onActivityCreated(savedInstanceState);

            if (m_INFO) {
                Log.i("com.velbelor.mprtrial:NowPlayingListFragment onActivityCreated", "onActivityCreated");
            }

            // The fast-scroll thumb is always turned on. The always-visible thumb and the inset
            // scrollbar are added only on API 11 and above, since setFastScrollAlwaysVisible needs
            // it.
            getListView().setFastScrollEnabled(true);
            if (Build.VERSION.SDK_INT >= 11)
            {
                getListView().setFastScrollAlwaysVisible(true);
                getListView().setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
            }
            // Ten raw pixels, not dp, above and below the list.
            getListView().setPadding(0, 10, 0, 10);

            ((RemixFragmentActivity) getActivity()).m_nowPlayingAdapter = new SimpleNowPlayingAdapter(getActivity(), R.layout.single_row_np,
                    null, m_uiBindFrom, null, Integer.MIN_VALUE, ((MusicPlayerRemix) getActivity().getApplication()).getDefaultBackgroundColor());
            // The adapter lives on the host so the host's drop, drag and remove listeners work on
            // the same object. Its rows arrive only through swapCursor in onLoadFinished.
            setListAdapter(((RemixFragmentActivity) getActivity()).m_nowPlayingAdapter);

            // This checks exact class equality, so a subclass of DragSortListView takes the
            // plain-list branch.
            if ((getListView().getClass() == DragSortListView.class)) {
                // Swipe removal defaults to on when the user has never set "enableNPSwipe".
                Boolean enableNPSwipe = ((MusicPlayerRemix)getActivity().getApplication()).m_prefs.getBoolean("enableNPSwipe", true);
                if (m_INFO) Log.i("com.velbelor.mprtrial:NowPlayingListFragment onActivityCreated", "enableNPSwipe = " + enableNPSwipe);
                // drag-sort-listview 1.0 switches swipe removal on the list's DragSortController
                DragSortController npController = new DragSortController((DragSortListView)getListView(), R.id.imgDragHandle, DragSortController.ON_DOWN, DragSortController.FLING_REMOVE);
                npController.setRemoveEnabled(enableNPSwipe);
                ((DragSortListView)getListView()).setFloatViewManager(npController);
                // The controller is the float view manager that draws the dragged row and also the
                // touch listener. Without this second role it never sees the gestures. Drags start
                // on touch-down on imgDragHandle, and a fling removes the row.
                getListView().setOnTouchListener(npController);
                ((DragSortListView)getListView()).setDropListener(((RemixFragmentActivity)getActivity()).NowPlayingItemOnDrop);
                ((DragSortListView)getListView()).setDragListener(((RemixFragmentActivity)getActivity()).NowPlayingItemOnDrag);
                ((DragSortListView)getListView()).setRemoveListener(((RemixFragmentActivity)getActivity()).NowPlayingItemRemove);
            }
            else
            {
                // A plain ListView gets no reordering and no swipe removal.
                if (m_INFO) Log.i("com.velbelor.mprtrial:NowPlayingListFragment onActivityCreated", "NOT setting drop listener");
            }
        } catch (Exception e) {
            if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + getClass().getSimpleName() + " onActivityCreated", e.getMessage(), e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = null;
        try
        {
            if (m_INFO)
            {
                Log.i("com.velbelor.mprtrial:NowPlayingListFragment onCreateView", "onCreateView");
            }

            // attachToRoot is false because the fragment manager adds the returned view itself.
            // ListFragment needs this layout to contain a list with id android.R.id.list.
            rootView = inflater.inflate(R.layout.list_fragment, container, false);
        }
        catch (Exception e)
        {
            if (m_ERROR)
            {
                Log.e("com.velbelor.mprtrial:ERROR in " + getClass().getSimpleName() + " onCreateView", e.getMessage(), e);
            }
        }

        // Null if inflation threw, after the error was logged.
        return rootView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        CursorLoader loader = null;

        try
        {
            if (m_INFO) {
                Log.i("com.velbelor.mprtrial:NowPlayingListFragment Loader onCreateLoader", "beginning");
            }

                // The selection args are null, so any values must already be written into the
                // host's where string. If the host cast throws, the method returns a null loader.
                loader = new CursorLoader(getActivity(), ((RemixFragmentActivity) getActivity()).m_nowPlayingDataUri, m_uiBindFrom,
                        ((RemixFragmentActivity) getActivity()).m_nowPlayingDataWhereStr, null, ((RemixFragmentActivity) getActivity()).m_nowPlayingDataSortOrder);
        }
        catch (Exception e)
        {
            if (m_ERROR) {
                Log.e("com.velbelor.mprtrial:ERROR in " + getClass().getSimpleName() + " onCreateLoader", e.getMessage(), e);
            }
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        try {
            // Only a non-null result updates the selection and sort order remembered by the
            // application. A null cursor is still passed to the application and the adapter below,
            // which empties the list.
            if (data != null) {
                if (m_INFO) {
                    Log.i("com.velbelor.mprtrial:NowPlayingListFragment Loader onLoadFinished", "onLoadFinished - column count = " + data.getColumnCount() + ", row count = " + data.getCount());
                }
                ((MusicPlayerRemix) getActivity().getApplication()).setNowPlayingDataWhereStr(((RemixFragmentActivity) getActivity()).m_nowPlayingDataWhereStr);
                ((MusicPlayerRemix) getActivity().getApplication()).setNowPlayingDataSortOrder(((RemixFragmentActivity) getActivity()).m_nowPlayingDataSortOrder);
            }
            else {
                if (m_INFO) {
                    Log.i("com.velbelor.mprtrial:NowPlayingListFragment Loader onLoadFinished", "onLoadFinished - data cursor is NULL");
                }
            }
            ((MusicPlayerRemix) getActivity().getApplication()).setNowPlayingCursor(data);
            ((RemixFragmentActivity) getActivity()).m_nowPlayingAdapter.swapCursor(data);
        }
        catch (Exception e) {
            if (m_ERROR) {
                Log.e("com.velbelor.mprtrial:ERROR in " + getClass().getSimpleName() + " onLoadFinished", e.getMessage(), e);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        // Sets the adapter's cursor to null so the list no longer uses the cursor the loader is
        // about to release. Unlike onLoadFinished, this leaves the application's stored cursor
        // unchanged.
        try
        {
            if (m_INFO) {
                Log.i("com.velbelor.mprtrial:NowPlayingListFragment Loader onLoaderReset", "onLoaderReset");
            }

            ((RemixFragmentActivity) getActivity()).m_nowPlayingAdapter.swapCursor(null);
        }
        catch (Exception e)
        {
            if (m_ERROR) {
                Log.e("com.velbelor.mprtrial:ERROR in " + getClass().getSimpleName() + " onLoaderReset", e.getMessage(), e);
            }
        }
    }
}
