/*
 * Shows a dialog that searches Wikipedia for one song. The caller stores the artist and song names
 * through newInstance before the fragment is shown. onSaveInstanceState keeps both names, and
 * onCreateDialog restores them after recreation and titles the dialog artist - "song".
 * onCreateView inflates the dialog layout and places a SongWikiFragment, loaded with a search URL
 * built from the names, into it as a child fragment. It also wires the close button to dismiss
 * this fragment.
 */
package com.velbelor.mprtrial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class SongWikiDialogFragment extends DialogFragment {

    /**
     * These static switches turn the info and error logging in this class on or off.
     */
    private static boolean m_INFO  = true;
    private static boolean m_ERROR = true;

    private Context context;

    private String artistName;
    private String songName;
    /**
     * Set in onCreate so that the close button's listener can dismiss this fragment.
     */
    private SongWikiDialogFragment m_myself;

    private Button m_btnSongWikiClose             = null;

	public SongWikiDialogFragment() {
	   // Empty constructor required for DialogFragment
	}

    /**
     * This instance method stores the context and both names on an existing fragment, and it must
     * run before the fragment is shown. A null name makes onCreateDialog log an error and return
     * no dialog.
     */
    public final void newInstance(final Context context, final String argArtistName, final String argSongName) {
         if (m_INFO) {
             Log.i("com.velbelor.mprtrial:SongWikiDialogFragment newInstance", "artistName = " + argArtistName + ", songName = " + argSongName);
         }

         this.context = context;

         artistName = argArtistName;
         songName = argSongName;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
            if (m_INFO) {
                Log.i("com.velbelor.mprtrial:SongWikiDialogFragment onCreate", "artistName = " + artistName + ", songName = " + songName);
            }

            m_myself = this;
	    }
        catch (Exception e) {
           if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in PlaylistsFragment onCreate", e.getMessage(), e);
        }
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
      try  {
          super.onActivityCreated(savedInstanceState);

          if (m_INFO) Log.i("com.velbelor.mprtrial:SongWikiDialogFragment onActivityCreated", "onActivityCreated");
          // Replaces the context from newInstance with the hosting activity.
          context = getActivity();
      }
      catch (Exception e) {
          if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in SongWikiDialogFragment.onActivityCreated", e.getMessage(), e);
      }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

        // Only the names are saved; the context is taken again from getActivity.
        savedInstanceState.putString("artistName", artistName);
        savedInstanceState.putString("songName", songName);
    }
      	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog dialog = null;
        try {
            if (m_INFO) Log.i("com.velbelor.mprtrial:SongWikiDialogFragment onCreateDialog", "onCreateDialog");

            context = getActivity();

            Context myContext = context;

            // Saved names override those from newInstance. After recreation they are the only
            // source, since a fragment built by the empty constructor has none.
            if (savedInstanceState != null) {
                artistName = savedInstanceState.getString("artistName");
                songName = savedInstanceState.getString("songName");
            }

            // Throwing lands in the catch below, which logs the error and returns a null dialog.
            if (artistName == null) {
                throw new Exception("artistName is null");
            }

            if (songName == null) {
                throw new Exception("songName is null");
            }

	        // Build the dialog
	        AlertDialog.Builder builder = new AlertDialog.Builder(myContext).setCancelable(true).setTitle(artistName + " - " + "\"" + songName + "\"");

	        // inflate the Dialog custom view
	        LayoutInflater layoutInflater = getActivity().getLayoutInflater();

	        View customDialogView = layoutInflater.inflate(R.layout.song_wiki_dialog, null);

	        // set the custom view for the Dialog
	        builder.setView(customDialogView);
	          
	        if (m_INFO) Log.i("com.velbelor.mprtrial:SongWikiDialogFragment onCreateDialog", "before builder.create");

            // Build and show the dialog
            dialog = builder.show();
        }
        catch (Exception e) {
            if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in SongWikiDialogFragment.onCreateDialog", e.getMessage(), e);
        }

        return dialog;
	}

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentTransaction transaction;

        if (m_INFO) Log.i("com.velbelor.mprtrial:SongWikiDialogFragment onCreateView", "onCreateView");

        View rootView = inflater.inflate(R.layout.song_wiki_dialog, container, false);

	    SongWikiFragment songWikiFragment;
	    songWikiFragment = new SongWikiFragment();
	    // Each name is encoded with Uri.encode and the two are joined by '+'. For example, "Daft
	    // Punk" and "One More Time" give the query Daft%20Punk+One%20More%20Time.
	    songWikiFragment.newInstance(context, "http://en.wikipedia.org/wiki/Special:Search?search=" + Uri.encode(artistName) + "+" + Uri.encode(songName));
	    transaction = getChildFragmentManager().beginTransaction();
	    transaction.replace(R.id.songwiki_dialog, songWikiFragment).commit(); // put the wiki fragment in the songwiki_dialog frame

        this.m_btnSongWikiClose = (Button)rootView.findViewById(R.id.btnSongWikiClose);

        m_btnSongWikiClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If onCreate has not run, m_myself is null and the click does nothing.
                    if (m_myself != null) {
                        m_myself.dismiss();
                    }
                }
                catch (Exception e) {
                    if (m_ERROR) Log.e("com.velbelor.mprtrial:SongWikiDialogFragment m_btnSongWikiClose onClick", e.getMessage(), e);
                }
            }
        });

        if (m_INFO) Log.i("com.velbelor.mprtrial:SongWikiDialogFragment onCreateView", "after transaction.add");

        return rootView;
    }

	@Override
	  public void onDestroyView()
	  {
	    // DialogFragment registers itself as its dialog's dismiss listener. For a retained
	    // instance, the listener is cleared so that destroying the view does not dismiss the
	    // fragment.
	    if (getDialog() != null && getRetainInstance()) {
	        getDialog().setOnDismissListener(null);
	    }
	      
	    super.onDestroyView();
	  }

}
