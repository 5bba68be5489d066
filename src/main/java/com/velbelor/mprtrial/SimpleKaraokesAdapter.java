/*
 * Shows recorded karaoke takes from two parallel lists: display rows in m_data and file paths in
 * m_songPaths, matched by index. getView fills each row's date and time text and wires a delete
 * button. Deleting removes the file, removes its directory if it is left empty, and then removes
 * the same index from both lists and refreshes. Any failure is shown in an alert and the row is
 * kept. When the list becomes empty, the hosting activity's dialog is dismissed, and
 * KaraokesRBFActivity also repopulates its list.
 */
package com.velbelor.mprtrial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.Map;

public class SimpleKaraokesAdapter extends SimpleAdapter {
    private static boolean m_INFO = true;
    private static boolean m_ERROR = true;

    private Context m_context;
    private int m_layout;
    /**
     * m_data and m_songPaths must have the same length and order. Only the references are stored,
     * so removals here also change the lists the caller passed in.
     */
    private List<Map<String, ?>> m_data;
    private int m_selectionColor;

    private List<String> m_songPaths;
    /**
     * Folder holding the recordings; it is deleted only when a file deletion leaves it with no
     * entries.
     */
    private String m_songDirPath;


    static class ViewHolder {
        int layoutResource;
        RelativeLayout rlKaraokeItemDelete;
        TextView txtKaraokeDateTime;
    }

    /**
     * The handler and the tint runnable are shared by all rows, as in the genre adapter.
     */
    private Handler handler = new Handler();
    private Runnable checkSelectionTimer;


    public SimpleKaraokesAdapter(Context context, List<Map<String, ?>> data, int layout,
                                   String[] from, int[] to,
                                   List<String> songPaths, String songDirPath, int color) {
        super(context, data, layout, from, to);

        try {
            if (m_INFO) Log.i("com.velbelor.mprtrial:" + "SimpleKaraokesAdapter constructor", "selectionColor = " + color);

            m_context = context;
            m_layout = layout;
            m_songPaths = songPaths;
            m_songDirPath = songDirPath;
            m_data = data;
            m_selectionColor = color;
        }
        catch (Exception e) {
        }
    }


    /**
     * Reuses convertView or inflates the fixed karaoke row layout rather than m_layout. A fresh
     * holder is made on each call and is not stored as a tag. Any exception returns null.
     */
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View v = null;
        try {
            v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.karaokeitemrow_layout, null);
            }

            final ViewHolder holder = new ViewHolder();

            holder.layoutResource = m_layout;

            // karaoke delete option
            holder.rlKaraokeItemDelete = (RelativeLayout) v.findViewById(R.id.rlKaraokeItemDelete);
            // The position is stored on the delete view under the treeObserver key, so after
            // recycling the click handler reads the row currently bound rather than a captured
            // value.
            holder.rlKaraokeItemDelete.setTag(R.id.treeObserver, Integer.valueOf(position));

            holder.txtKaraokeDateTime = (TextView) v.findViewById(R.id.txtKaraokeDateTime);
            holder.txtKaraokeDateTime.setText((String) m_data.get(position).get("txtKaraokeDateTime"));

            // hide delete option in case of dummy karaoke song path
            if (m_context.getResources().getString(R.string.myRecordingsList).equals(m_songPaths.get(0))) {
                holder.rlKaraokeItemDelete.setVisibility(View.GONE);
            }
            else {
                holder.rlKaraokeItemDelete.setVisibility(View.VISIBLE);
            }


            // An empty errDetails means success; a caught exception puts its message there
            // instead.
            holder.rlKaraokeItemDelete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String errDetails = "";
                    int position = -1;
                    try {
                        if (m_INFO) Log.i("com.velbelor.mprtrial:" + "SimpleKaraokesAdapter rlKaraokeItemDelete onClick", "rlKaraokeItemDelete");

                        // Reads the index stored on this view when it was last bound.
                        position = (Integer) v.getTag(R.id.treeObserver);

                        String songPath = m_songPaths.get(position);

                        if (m_INFO) Log.i("com.velbelor.mprtrial:" + "SimpleKaraokesAdapter rlKaraokeItemDelete onClick", "position = " + position + ", songPath = " + songPath);

                        // delete karaoke song file
                        File karaokeFile = new File(songPath);
                        // A file that is already missing throws nothing, so its row is still
                        // removed from the list.
                        if (karaokeFile.exists()) {
                            if (karaokeFile.delete() == true) {
                                // delete song parent directory
                                File karaokeSongDir = new File(m_songDirPath);
                                if (karaokeSongDir.isDirectory()) {
                                    if (karaokeSongDir.exists()) {
                                        // The directory is removed only when it has no entries
                                        // left. If that removal fails, the file is already gone
                                        // but the error path keeps the row.
                                        if (karaokeSongDir.listFiles().length <= 0) {
                                            if (karaokeSongDir.delete() != true) {
                                                throw (new Exception(m_context.getResources().getString(R.string.DirDeletionFailed)));
                                            }
                                        }
                                    }
                                }
                            }
                            else {
                                throw (new Exception(m_context.getResources().getString(R.string.FileDeletionFailed)));
                            }
                        }
                    }
                    catch (Exception e) {
                        if (m_ERROR) Log.e("com.velbelor.mprtrial:" + "ERROR in SimpleKaraokesAdapter rlKaraokeItemDelete onClick 1", e.getMessage(), e);

                        errDetails = e.getMessage();
                    }

                    try {
                        // A non-empty message shows an alert titled FileDeletionFailed with the
                        // details and an OK button; the alert cannot be cancelled by tapping
                        // outside it.
                        if (errDetails != "") {
                            new AlertDialog.Builder(m_context)
                                    .setTitle(R.string.FileDeletionFailed)
                                    .setMessage("Error Details: " + errDetails)
                                    .setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        }
                        else {
                            if (m_INFO) Log.i("com.velbelor.mprtrial:" + "SimpleKaraokesAdapter rlKaraokeItemDelete onClick", "Deleting karaoke song row in list - position = " + position);

                            // position is still -1 only if reading the tag failed, and this guard
                            // skips the removal in that case.
                            if (position >= 0) {
                                m_songPaths.remove(position);
                                m_data.remove(position);
                                notifyDataSetChanged();
                                // The count is taken after both removals, so 0 means the last take
                                // was deleted.
                                if (getCount() <= 0) {
                                    // Exact class comparison, so subclasses of these activities
                                    // match neither branch.
                                    if (m_context.getClass() == LyricsRBFActivity.class) {
                                        if (((LyricsRBFActivity)m_context).m_karaokeListDialog != null)
                                            ((LyricsRBFActivity)m_context).m_karaokeListDialog.dismiss();
                                    }
                                    else if (m_context.getClass() == KaraokesRBFActivity.class) {
                                        if (((KaraokesRBFActivity)m_context).m_karaokeListDialog != null)
                                            ((KaraokesRBFActivity) m_context).m_karaokeListDialog.dismiss();
                                        ((KaraokesRBFActivity) m_context).populateKaraokesList();
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                        if (m_ERROR) Log.e("com.velbelor.mprtrial:" + "ERROR in SimpleKaraokesAdapter rlKaraokeItemDelete onClick 2", e.getMessage(), e);
                    }
                }
            });

            holder.rlKaraokeItemDelete.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, MotionEvent event) {
                    try {
                        int action = event.getAction();
                        if (m_INFO) Log.i("com.velbelor.mprtrial:" + "SimpleKaraokesAdapter rlKaraokeItemDelete onTouch", "Karaoke song delete touch - action = " + action);

                        // Uses the same 75 ms delayed tint as the genre rows. Up or cancel always
                        // resets the background to transparent here.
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
                            v.setBackgroundColor(Color.TRANSPARENT);
                        }
                    } catch (Exception e) {
                        if (m_ERROR) Log.e("com.velbelor.mprtrial:" + "ERROR in SimpleKaraokesAdapter rlKaraokeItemDelete onTouch", e.getMessage(), e);
                    }
                    // Returning false lets the click listener still receive the click.
                    return false;
                }
            });
        }
        catch (Exception e) {
            v = null;
        }
        return v;
    }


}
