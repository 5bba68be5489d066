/*
 * Shows a dialog listing the actions for one now-playing song. newInstance must be called after
 * the constructor and before the dialog is shown, because the song fields and the command table
 * exist only in fields and are not read from arguments. The fragment is retained so those fields
 * survive a configuration change. onCreateDialog builds a SimpleAdapter from getMoreOptionsData.
 * Tapping row "which" forwards m_optionCmdIds[which] and the song fields to the host
 * RemixFragmentActivity's optionSelector.
 */
package com.velbelor.mprtrial;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NowPlayingMoreOptionsDialogFragment extends DialogFragment {

    private String title;
    /**
     * Replaced with the current activity in onActivityCreated and onCreateDialog, so resource
     * lookups and the click callback use the live host.
     */
    private Context context; // context of the parent
    private long songId;
    private String songName;
    private String albumName;
    private String artistName;
    private long albumId;
    private long artistId;

    /**
     * String resource names for the rows. The row order must match m_optionDrawableIds and
     * m_optionCmdIds index for index; all three hold 14 entries.
     */
    private final String [] m_optionLabelIds = {"play_next",
            "remove_queue",
            "playlist_add",
            "faves_add",
            "lyrics",
            "view_album",
            "view_artist",
            "view_bookmarks",
            "albumart_download",
            "youtube_song",
            "song_wiki",
            "youtube_artist",
            "edit_music_tags",
            "delete_file"};

    /**
     * Drawable resource names for the same rows. getMoreOptionsData takes the row count from this
     * array's length.
     */
    private final String [] m_optionDrawableIds = {"play_next",
            "remove_queue",
            "playlist_add",
            "faves_add",
            "lyrics",
            "albums",
            "artists",
            "bookmarks",
            "albumart_download",
            "youtube_song",
            "song_wiki",
            "youtube_artist",
            "music_tags",
            "delete_file"};

    /**
     * Every slot stays 0 until newInstance fills it.
     */
    private int [] m_optionCmdIds = new int[14];

    public NowPlayingMoreOptionsDialogFragment() {
        super();
    }

    // New instance must be called right after constructor

    public final void newInstance(Context context,
                              String title,
                              long songId,
                              String songName,
                              String albumName,
                              String artistName,
                              long albumId,
                              long artistId
    ) {
        // These fields are not saved to the Bundle, so after process death a recreated fragment
        // has its default values.
        this.title = title;
        this.context = context;
        this.songId = songId;
        this.songName = songName;
        this.albumName = albumName;
        this.artistName = artistName;
        this.albumId = albumId;
        this.artistId = artistId;

        // command ids passed to RemixFragmentActivity.optionSelector, in the order of m_optionLabelIds
        m_optionCmdIds[0] = 14;
        m_optionCmdIds[1] = 12;
        m_optionCmdIds[2] = 1;
        m_optionCmdIds[3] = 2;
        m_optionCmdIds[4] = 4;
        // Example: the sixth row, view_album at index 5, sends command 6, and the third row,
        // playlist_add, sends 1.
        m_optionCmdIds[5] = 6;
        m_optionCmdIds[6] = 7;
        m_optionCmdIds[7] = 19;
        m_optionCmdIds[8] = 15;
        m_optionCmdIds[9] = 8;
        m_optionCmdIds[10] = 9;
        m_optionCmdIds[11] = 10;
        m_optionCmdIds[12] = 11;
        m_optionCmdIds[13] = 13;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Retaining keeps the song fields and the command table through rotation, since
            // nothing restores them otherwise.
            setRetainInstance(true);
            Log.i("com.velbelor.mprtrial:NowPlayingMoreOptionsDialogFragment onCreate", "beginning");

            setCancelable(true);
            // A theme of 0 lets DialogFragment pick the default theme for STYLE_NORMAL.
            setStyle(DialogFragment.STYLE_NORMAL, 0);
        }
        catch (Exception e) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try
        {
            super.onActivityCreated(savedInstanceState);

            // After recreation, the retained fragment points at the new activity instead of the
            // destroyed one.
            context = getActivity();

        }
        catch (Exception e) {
        }
    }


    // Build the dialog
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = null;
        SimpleAdapter mainAdapter = null;

        // Uses the current activity, so a retained fragment rebuilds its dialog after recreation.
        context = getActivity();
        {
            Log.i("com.velbelor.mprtrial:NowPlayingMoreOptionsDialogFragment onCreateDialog", "this.title = " + this.title);

            List<Map<String, ?>> data = getMoreOptionsData();

            mainAdapter = new SimpleAdapter(context, data, R.layout.single_row_more,
                    new String[]{"imgMoreOptionsItem", "txtMoreOptionsItem"}, new int[]{R.id.imgMoreOptionsItem, R.id.txtMoreOptionsItem});

            // Copies the song fields into finals so the click listener sends the values the dialog
            // was built with.
            final long songId = this.songId;
            final String songName = this.songName;
            final String albumName = this.albumName;
            final String artistName = this.artistName;
            final long albumId = this.albumId;
            final long artistId = this.artistId;

            dialog = new AlertDialog.Builder(context)
                    .setCancelable(true).setTitle(this.title).setAdapter(mainAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The row index "which" equals the list position, which is the same
                            // index into m_optionCmdIds. The trailing null and -1L arguments
                            // supply nothing for optionSelector's remaining parameters.
                            try {
                                Log.i("com.velbelor.mprtrial:NowPlayingMoreOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
                                ((RemixFragmentActivity) context).optionSelector(m_optionCmdIds[which], songId, songName, albumName, artistName, albumId, artistId, null, -1L, null, -1L, -1L);
                            }
                            catch (Exception e)
                            {
                                Log.e("com.velbelor.mprtrial:ERROR in NowPlayingMoreOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which + ", error = " + e.getMessage(), e);
                            }
                        }
                    }).create();
        }
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // Clears the dialog's dismiss listener before the view is torn down. Otherwise, closing
        // the old window during a configuration change would run the fragment's dismiss handling
        // and remove the retained fragment.
        if (getDialog() != null && getRetainInstance())
            getDialog().setOnDismissListener(null);
        super.onDestroyView();
    }

    // create more options menu data
   public List<Map<String, ?>> getMoreOptionsData()
    {
        // One map per row, keyed by the two names onCreateDialog binds to the row's image and text
        // views.
        List<Map<String, ?>> data = new ArrayList<Map<String, ?>>();

        for (int i = 0; i < m_optionDrawableIds.length; i++)
        {
            Log.i("com.velbelor.mprtrial:NowPlayingMoreOptionsDialogFragment getMoreOptionsData", "drawable id " + i + " = " + m_optionDrawableIds[i]);

            Map<String, Object> m = new HashMap<String, Object>();
            // getIdentifier returns 0 when no resource has that name. In that case the getString
            // lookup below throws Resources.NotFoundException. Both lookups need context to be set
            // first.
            m.put("imgMoreOptionsItem", getResources().getIdentifier(m_optionDrawableIds[i], "drawable", context.getPackageName()));
            m.put("txtMoreOptionsItem", getResources().getString (getResources().getIdentifier(m_optionLabelIds[i], "string", context.getPackageName())));
            // Insertion order becomes row order, which keeps the list position equal to the index
            // into m_optionCmdIds.
            data.add(m);
        }

        return data;
    }
}
