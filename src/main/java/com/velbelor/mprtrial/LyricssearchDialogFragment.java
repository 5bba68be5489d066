/*
 * Shows a dialog where the user edits an artist and a song name and starts a lyrics search in the
 * hosting LyricsRBFActivity. The caller sets the title through newInstance before showing the
 * fragment, and onCreateDialog prefills both fields from the activity's stored search names. The
 * OK button is rewired after the dialog appears, so an empty field shows a toast and leaves the
 * dialog open. Valid input is copied back to the activity and passed to downloadLyrics, and then
 * the dialog closes.
 */
package com.velbelor.mprtrial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

public class LyricssearchDialogFragment extends DialogFragment {
    private Context context;
    private String title;
    private EditText m_etLyricsArtistName, m_etLyricsSongName;

    public LyricssearchDialogFragment() {
    }

    /**
     * Sets the title and context on an existing instance; it must be called before the dialog is
     * created, or the dialog has no title.
     */
    public final void newInstance(Context pContext, String pTitle) {
        title = pTitle;
        context = pContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the title across a configuration change, since it is held
        // only in a field and not in fragment arguments.
        setRetainInstance(true);
        Log.i("com.velbelor.mprtrial:LyricssearchDialogFragment onCreate", "beginning");
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NORMAL, 0);
    }	//  public void onCreate(Bundle savedInstanceState)

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Refreshes the context to the current activity, which differs when a retained fragment is
        // reattached after a configuration change.
        context = getActivity();
    }	//  public void onActivityCreated(Bundle savedInstanceState)

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The listeners below capture this local, not the field. It must be a LyricsRBFActivity,
        // as every cast assumes.
        final Context context = getActivity();
        Log.i("com.velbelor.mprtrial:LyricssearchDialogFragment onCreateDialog", "m_searchArtistName = "+((LyricsRBFActivity)context).m_searchArtistName);
        Log.i("com.velbelor.mprtrial:LyricssearchDialogFragment onCreateDialog", "m_searchSongName = "+((LyricsRBFActivity)context).m_searchSongName);

        AlertDialog.Builder chgBuilder = new AlertDialog.Builder(context)
                .setCancelable(true)
                .setTitle(title)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface pDialog, int id)
                    {
                        try {
                            if (pDialog != null && ((Dialog)pDialog).isShowing()) {
                                pDialog.dismiss();
                            }
                        }
                        catch (Exception e) {
                            Log.e("com.velbelor.mprtrial:ERROR in LyricssearchDialogFragment onCreateDialog setNegativeButton click", e.getMessage());
                        }
                    }
                })
                .setPositiveButton(R.string.ok, null);
        // A listener given to the builder would be followed by an automatic dismiss. This one is
        // called from a view click handler set in onShow, so the dialog closes only when it calls
        // dismiss itself.
        final DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface pDialog, int id)
                    {
                        try {
                            // The artist is checked first, so with both fields empty only the
                            // artist toast appears and the dialog stays open.
                            if (m_etLyricsArtistName.getText().length() <= 0) {
                                Toast.makeText(context, R.string.lyricartistnamerequired, Toast.LENGTH_SHORT).show();
                            }	//  if (m_etLyricsArtistName.getText().length() <= 0)
                            else if (m_etLyricsSongName.getText().length() <= 0) {
                                Toast.makeText(context, R.string.lyricsongnamerequired, Toast.LENGTH_SHORT).show();
                            }	//  else if (m_etLyricsSongName.getText().length() <= 0)
                            else {
                                // Any album art dialog the activity still holds is dismissed and
                                // cleared before the search starts.
                                if (((RemixFragmentActivity)context).m_albumartsDialog != null) {
                                    ((RemixFragmentActivity)context).m_albumartsDialog.dismiss();
                                    ((RemixFragmentActivity)context).m_albumartsDialog = null;
                                }
                                ((LyricsRBFActivity)context).m_searchArtistName = m_etLyricsArtistName.getText().toString();
                                ((LyricsRBFActivity)context).m_searchSongName = m_etLyricsSongName.getText().toString();
                                ((LyricsRBFActivity)context).downloadLyrics(true, ((LyricsRBFActivity)context).m_searchArtistName, ((LyricsRBFActivity)context).m_searchSongName);
                                if (pDialog != null && ((Dialog)pDialog).isShowing()) {
                                    pDialog.dismiss();
                                }
                            }
                        }
                        catch (Exception e) {
                            Log.e("com.velbelor.mprtrial:ERROR in LyricssearchDialogFragment onCreateDialog setPositiveButton click", e.getMessage());
                        }
                    }
                };

        // Inflated with no parent because the AlertDialog supplies the container; both fields are
        // then filled from the activity's current search names.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.lyricssearchdialog, null);
        chgBuilder.setView(view);
        m_etLyricsArtistName = (EditText)view.findViewById(R.id.lyricsearchinitialsartistname);
        m_etLyricsArtistName.setText(((LyricsRBFActivity)context).m_searchArtistName);
        m_etLyricsSongName = (EditText)view.findViewById(R.id.lyricsearchinitialssongname);
        m_etLyricsSongName.setText(((LyricsRBFActivity)context).m_searchSongName);

        final AlertDialog dialog = chgBuilder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface pDialog)
            {
                // getButton returns the button only once the dialog is shown, so its click handler
                // is replaced here. The replaced handler is what would otherwise dismiss the
                // dialog on every click.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v)
                    {
                        okListener.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
                    }
                });
            }
        });
        return dialog;
    }	//  public Dialog onCreateDialog(Bundle savedInstanceState)

    @Override
    public void onDestroyView()
    {
        // Clearing the dismiss listener stops the retained fragment from being dismissed when its
        // dialog is torn down during a configuration change.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setOnDismissListener(null);
        }
        super.onDestroyView();
    }	//  public void onDestroyView()

}	//  public class LyricssearchDialogFragment extends DialogFragment
