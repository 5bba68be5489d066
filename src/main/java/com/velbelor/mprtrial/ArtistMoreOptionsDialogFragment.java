/*
 * Shows a dialog of six actions for one artist: play next, play, shuffle, add to playlist, add to
 * favourites and a video search. newInstance must be called on a constructed fragment before it is
 * shown, because it stores the title, artist id and name, and fills the command codes.
 * onCreateDialog builds the rows by resolving resource names through getMoreOptionsData. A tapped
 * row's position picks a command code, which is forwarded with the artist to the host's
 * RemixFragmentActivity.optionSelector. The instance is retained, so these fields survive activity
 * recreation without a Bundle.
 */
package com.velbelor.mprtrial;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArtistMoreOptionsDialogFragment extends DialogFragment {
    private String title;
    private Context context;
    private long artistId;
    private String artistName;
    /**
     * String resource names looked up at runtime. Index i here, in m_optionDrawableIds and in
     * m_optionCmdIds all describe the same row.
     */
    private final String[] m_optionLabelIds = {
    		"play_artist_next",
    		"play_artist",
    		"shuffle_artist",
    		"playlist_add",
    		"faves_add",
    		"youtube_artist",
    		};
    private final String[] m_optionDrawableIds = {
    		"play_next",
    		"playall",
    		"shuffleall",
    		"playlist_add",
    		"faves_add",
    		"youtube_artist",
    };
    /**
     * Until newInstance runs, every entry is 0.
     */
    private int[] m_optionCmdIds = new int[6];

    /**
     * An instance method, not a factory. The stored context is later replaced by the current
     * activity.
     */
    public final void newInstance(Context cxt, String title, long artistId, String artistName) {
    	this.title = title;
    	this.context = cxt;
    	this.artistId = artistId;
    	this.artistName = artistName;
    	// command ids passed to RemixFragmentActivity.optionSelector
    	m_optionCmdIds[0] = 16;
    	// Example: tapping the fourth row (which = 3) sends code 1 to optionSelector.
    	m_optionCmdIds[1] = 17;
    	m_optionCmdIds[2] = 18;
    	m_optionCmdIds[3] = 1;
    	m_optionCmdIds[4] = 2;
    	m_optionCmdIds[5] = 10;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) { 
	    super.onCreate(savedInstanceState);
	    // Retention is what keeps title, artist and command codes alive across rotation, because
	    // none of them are written to saved state.
	    setRetainInstance(true);
	        
	    Log.i("com.velbelor.mprtrial:ArtistMoreOptionsDialogFragment onCreate", "beginning");
	    setCancelable(true);
	
	    setStyle(DialogFragment.STYLE_NORMAL, 0);
	}
	    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);    

        // Refreshes context so that it never points at an activity destroyed by recreation.
        context = getActivity();
    }

     @TargetApi(11)
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = null;
        // The dialog is built on every call; the retained fields still hold title and artist.
        context = getActivity();
            Log.i("com.velbelor.mprtrial:ArtistMoreOptionsDialogFragment onCreateDialog", "this.title = " + this.title);
            List<Map<String, ?>> optionsList = getMoreOptionsData();
            SimpleAdapter optionsAdapter = new SimpleAdapter(
            		context,
                    optionsList,
                    R.layout.moreoptionsdialogviewitem,
                    new String[] { "imgMoreOptionsItem", "txtMoreOptionsItem"},
                    new int[] { R.id.imgMoreOptionsItem, R.id.txtMoreOptionsItem }
            	);
            // Copied into finals so that the anonymous listener can capture them.
            final long loc_artistId = artistId;
            final String loc_artistName = artistName;
            dialog = new AlertDialog.Builder(context)
	        .setCancelable(true)
	        .setTitle(title)
	        .setAdapter(optionsAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try{
                    	// The -1L and null arguments fill optionSelector slots that carry no value
                    	// for an artist action. A host that is not a RemixFragmentActivity only
                    	// causes a logged exception.
                    	Log.i("com.velbelor.mprtrial:ArtistMoreOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
                    	((RemixFragmentActivity) context).optionSelector(m_optionCmdIds[which], -1L, null, null, loc_artistName, -1L, loc_artistId, null, -1L, null, -1L, -1L);
                    } catch (Exception e) {
                    	Log.e("com.velbelor.mprtrial:ERROR in ArtistMoreOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which + ", error = " + e.getMessage(), e);
                    }
                }
	        })
	        .create();
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // Clears the retained dialog's dismiss listener before the view is torn down. Without
        // this, the dismissal caused by rotation would reach the fragment's own dismiss handling
        // and remove the retained fragment.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setOnDismissListener(null);
        }
        super.onDestroyView();
    }
    
    /**
     * getIdentifier resolves each name in the app package and returns 0 when a name is not found.
     * For a label, that 0 makes getString throw Resources.NotFoundException.
     */
    public List<Map<String, ?>> getMoreOptionsData() {
        List<Map<String, ?>> MoreOptionsItems = new ArrayList<Map<String, ?>>();
        for (int i=0; i < this.m_optionDrawableIds.length; i++){
        	Log.i("com.velbelor.mprtrial:ArtistMoreOptionsDialogFragment getMoreOptionsData", "drawable id "+i+" = " + this.m_optionDrawableIds[i]);
            Map<String, Object> optionItem = new HashMap<String, Object>();
                optionItem.put("imgMoreOptionsItem", getResources().getIdentifier(this.m_optionDrawableIds[i], "drawable", context.getPackageName()));
                optionItem.put("txtMoreOptionsItem", getResources().getString(getResources().getIdentifier(this.m_optionLabelIds[i], "string", context.getPackageName())));
                MoreOptionsItems.add(optionItem);
        }
        return MoreOptionsItems;
    }
}
