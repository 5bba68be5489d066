/*
 * Shows a list of per-song actions in a dialog; picking one forwards a numeric command plus the
 * song's ids and names to the hosting activity's optionSelector. Callers must call newInstance on
 * the fragment before it is shown, because that method stores the song details and fills the
 * command table. setRetainInstance keeps those fields across activity recreation; nothing writes
 * them to the bundle. Menu rows come from two parallel name arrays resolved by name to drawable
 * and string resources, and a tapped row's position picks its command from a third array of the
 * same length. The context field is reset to the current activity before the dialog is built.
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

public class SongMoreOptionsDialogFragment extends DialogFragment
{
	private Context context;
	
	private String title;
	private long songId;
	private String songName;
	private String albumName;
	private String artistName;
	private long albumId;
	private long artistId;

    /**
     * Label names, looked up as string resources; index i pairs with m_optionDrawableIds[i] and
     * m_optionCmdIds[i], so all three arrays must keep the same order and a length of 13.
     */
    private final String[] m_optionLabelIds =
	{
        "play_next",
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
    	"delete_file"
    };
    /**
     * Drawable resource names in the same order as the labels, though some differ from their
     * label, such as albums beside view_album.
     */
    private final String[] m_optionDrawableIds =
	{
    	"play_next",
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
    	"delete_file"
	};
	/**
	 * Zero in every slot until newInstance fills it.
	 */
	private int[] m_optionCmdIds = new int[13];
	
	/**
	 * An instance method rather than a factory: it must be called on the fragment before the
	 * dialog is built, since it stores the song details and fills the command table. The row
	 * position picks the command, so tapping row 0, play_next, sends 16 and tapping row 12,
	 * delete_file, sends 13.
	 */
	public final void newInstance(Context context,String title,long songId,String songName,String albumName,String artistName,long albumId,long artistId)
	{
		this.title = title;
		this.context = context;
		this.songId = songId;
		this.songName = songName;
		this.albumName = albumName;
		this.artistName = artistName;
		this.albumId = albumId;
		this.artistId = artistId;
		
		// command ids passed to optionSelector, one per menu entry
		m_optionCmdIds[0] = 16;
		m_optionCmdIds[1] = 1;
		m_optionCmdIds[2] = 2;
		m_optionCmdIds[3] = 4;
		m_optionCmdIds[4] = 6;
		m_optionCmdIds[5] = 7;
		m_optionCmdIds[6] = 19;
		m_optionCmdIds[7] = 15;
		m_optionCmdIds[8] = 8;
		m_optionCmdIds[9] = 9;
		m_optionCmdIds[10] = 10;
		m_optionCmdIds[11] = 11;
		m_optionCmdIds[12] = 13;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState)
	{
    	super.onCreate(savedInstanceState);
    	// Keeps this same object, with the fields newInstance set, across activity recreation;
    	// none of those fields is written to the saved state bundle.
    	setRetainInstance(true);
    	Log.i("com.velbelor.mprtrial:SongMoreOptionsDialogFragment onCreate", "beginning");
        setCancelable(true);
        // Theme 0 lets the framework choose the default theme for the normal style.
        int style = DialogFragment.STYLE_NORMAL, theme = 0;
        setStyle(style, theme);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
	{
    	super.onActivityCreated(savedInstanceState);
       	// Replaces the context passed to newInstance with the current activity.
       	context = this.getActivity();
    }
    
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
	{
        // Rebuilt on every call, using the current activity, so a recreated activity still gets the dialog.
        context = getActivity();
        {
            Log.i("com.velbelor.mprtrial:SongMoreOptionsDialogFragment onCreateDialog", "this.title = "+this.title);
            
            // Rows follow the order of the name arrays, so the position that onClick receives is a
            // direct index into m_optionCmdIds.
            List<Map<String, ?>> menuData = getMoreOptionsData();
            SimpleAdapter moreOptionsMenuAdapter = new SimpleAdapter(context,menuData,R.layout.more_options_list_item,new String[] { "imgMoreOptionsItem", "txtMoreOptionsItem" },new int[] { R.id.imgMoreOptionsItem, R.id.txtMoreOptionsItem });

            // final so the inner click listener can use them
            final long songId = this.songId;
            final String songName = this.songName;
            final String albumName = this.albumName;
            final String artistName = this.artistName;
            final long albumId = this.albumId;
            final long artistId = this.artistId;
            // An adapter-backed AlertDialog list closes the dialog on a tap and reports the tapped
            // row's position to onClick.
            AlertDialog optionsListDialog = new AlertDialog.Builder(context).setCancelable(true).setTitle(title).setAdapter(moreOptionsMenuAdapter, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // The cast assumes a RemixFragmentActivity host; any failure here, a bad cast
                    // included, is only logged and the dialog still closes.
                    try
                    {
                        Log.i("com.velbelor.mprtrial:SongMoreOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = "+which);
                        
                        ((RemixFragmentActivity)context).optionSelector(m_optionCmdIds[which],songId,songName,albumName,artistName,albumId,artistId,null,-1L, null, -1L, -1L);
                    }
                    catch (Exception ex)
                    {
                        Log.e("com.velbelor.mprtrial:ERROR in SongMoreOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = "+which+", error = "+ex.getMessage(),ex);
                    }
                }
            }).create();
            
            return optionsListDialog;
        }
    }
    
    @Override
    public void onDestroyView()
	{
        // With a retained instance, the dismiss listener is cleared first, so closing the dialog
        // while its view is torn down does not dismiss and remove this fragment.
        if (getDialog()!=null && getRetainInstance()) getDialog().setOnDismissListener(null);
        super.onDestroyView();
    }
    
    /**
     * Builds one map per row, with keys matching the from array in onCreateDialog; each name must
     * exist as a drawable and a string in the app package, and context must already be set because
     * it supplies that package name.
     */
    public List<Map<String, ?>> getMoreOptionsData()
	{
        List<Map<String, ?>> menu = new ArrayList<Map<String, ?>>();
        for (int i=0;i<m_optionDrawableIds.length;i++)
        {
            Log.i("com.velbelor.mprtrial:SongMoreOptionsDialogFragment getMoreOptionsData", "drawable id "+i+" = "+m_optionDrawableIds[i]);
            Map<String, Object> menuItem = new HashMap<String, Object>();
            menuItem.put("imgMoreOptionsItem",getResources().getIdentifier(m_optionDrawableIds[i],"drawable",context.getPackageName()));
            menuItem.put("txtMoreOptionsItem",getResources().getString(getResources().getIdentifier(m_optionLabelIds[i],"string",context.getPackageName())));
            menu.add(menuItem);
        }
        return menu;
    }

}
