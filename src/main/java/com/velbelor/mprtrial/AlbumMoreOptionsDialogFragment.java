/*
 * Shows a titled, cancelable list dialog of eight album actions and hands the tapped one to the
 * host activity. newInstance stores the title, the album and artist details and the command table.
 * onCreateDialog builds the rows from getMoreOptionsData and attaches a click listener. Row i
 * pairs label i, icon i and command id i from three parallel arrays, so tapping row i calls
 * optionSelector with m_optionCmdIds[i]. The fragment is retained across configuration changes, so
 * these fields outlive activity recreation, while context is re-read from getActivity.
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

public class AlbumMoreOptionsDialogFragment extends DialogFragment
{
	/**
	 * Overwritten from getActivity in onActivityCreated and onCreateDialog, so it follows the
	 * current host rather than the one passed to newInstance.
	 */
	private String title;
	private Context context;
	private long albumId;
	private String albumName;
	private String artistName;
	private long artistId;
	/**
	 * Names of the row label string resources; index order must match m_optionDrawableIds and
	 * m_optionCmdIds.
	 */
	private final String[] m_optionLabelIds =
	{
		(String) "play_album_next",
		(String) "play_album",
		(String) "shuffle_album",
		(String) "playlist_add",
		(String) "faves_add",
		(String) "view_artist",
		(String) "albumart_download",
		(String) "youtube_artist"
	};
	private final String[] m_optionDrawableIds =
	{
		(String) "play_next",
		(String) "playall",
		(String) "shuffleall",
		(String) "playlist_add",
		(String) "faves_add",
		(String) "artists",
		(String) "albumart_download",
		(String) "youtube_artist"
	};

	/**
	 * Filled only in newInstance; until then every entry is 0.
	 */
	private int[] m_optionCmdIds = new int[8];

	
	/**
	 * Sets up this existing instance rather than returning a new one; it must run before the
	 * dialog is shown, because the title and command ids are filled only here.
	 */
	public final void newInstance(Context c, String builtTitle, long currentAlbumId, String currentAlbum, String currentArtist, long currentArtistId)
	{
		title = builtTitle;
		context = c;
		albumId = currentAlbumId; albumName = currentAlbum; artistName = currentArtist; artistId = currentArtistId;
		// command ids understood by RemixFragmentActivity.optionSelector
		m_optionCmdIds[0] = 16;	// play album next
		m_optionCmdIds[1] = 17;	// play album
		m_optionCmdIds[2] = 18;	// shuffle album
		m_optionCmdIds[3] = 1;	// add to playlist
		m_optionCmdIds[4] = 2;	// add to faves
		m_optionCmdIds[5] = 7;	// view artist
		m_optionCmdIds[6] = 15;	// download album art
		m_optionCmdIds[7] = 10;	// youtube artist
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
	    super.onCreate(savedInstanceState);
	    // Retaining the instance keeps the album fields and command ids across rotation, since
	    // none of them are written to the Bundle.
	    setRetainInstance(true);
	    Log.i("com.velbelor.mprtrial:AlbumMoreOptionsDialogFragment onCreate", "beginning");
	    setCancelable(true);
	    setStyle(DialogFragment.STYLE_NORMAL, 0); //STYLE_NORMAL, STYLE_NO_INPUT, STYLE_NO_FRAME, STYLE_NO_TITLE
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		context = getActivity();
	}
	
	@TargetApi(11)
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// The dialog is built on every creation, also after a restore, with the current activity.
		context = getActivity();
		{
			Log.i("com.velbelor.mprtrial:AlbumMoreOptionsDialogFragment onCreateDialog", "this.title = " + title);
			List<Map<String, ?>> moreOptionsData = getMoreOptionsData();
			final SimpleAdapter halMO = new SimpleAdapter(context, moreOptionsData,
											R.layout.downloadscripts_item_format,
								               		new String[] {	"imgMoreOptionsItem", "txtMoreOptionsItem" },
								               		new int[] {		R.id.imgMoreOptionsItem, R.id.txtMoreOptionsItem });
			// final copies to use within listener
			final long alAlbumId = albumId;
		    final String alAlbumName = albumName;
		    final String alArtistName = artistName;
		    final long alArtistId = artistId;
			Dialog pmlDlg = new AlertDialog.Builder(context).setCancelable(true)
									.setTitle(title)
									.setAdapter(halMO, new DialogInterface.OnClickListener()
							    		{
							        		public void onClick(DialogInterface dialog, int which)
							        		{
							        			try
							        			{
							        				// For example, tapping the sixth row (which = 5,
							        				// view_artist) forwards command 7; only the album
							        				// and artist arguments carry values, the rest are -1
							        				// or null.
							        				Log.i("com.velbelor.mprtrial:AlbumMoreOptionsDialogFragment onCreateDialog (list onClick)", "which option selected = " + which);
							        				((RemixFragmentActivity) context).optionSelector(m_optionCmdIds[which], -1L,
							        																null, alAlbumName, alArtistName, alAlbumId, alArtistId, null,
							        																-1L,
							        																null, -1L,
							        																-1L);
							        			}
							        			catch(Exception e)
							        			{
							        				// A host that is not a RemixFragmentActivity, or any
							        				// failure inside optionSelector, is only logged.
							        				Log.e("com.velbelor.mprtrial:ERROR in AlbumMoreOptionsDialogFragment onCreateDialog (list onClick)",
							        						"which option selected = " + which + ", error = " + e.getMessage(), e);
							        			}
							        		}
							    		}
									).create();
			return pmlDlg;
		}
	}

	
	@Override
    public void onDestroyView()
    {
        // Clearing the dismiss listener keeps the teardown of a retained fragment's view from
        // counting as a dismissal that would remove the fragment, so the dialog is rebuilt after
        // recreation.
        if (getDialog() != null && getRetainInstance()) getDialog().setOnDismissListener(null);
        super.onDestroyView();
    }
	
	public List<Map<String, ?>> getMoreOptionsData()
    {
        List<Map<String, ?>> moreOptionsData = new ArrayList<Map<String, ?>>();
        for(int iOpt = 0; iOpt < m_optionDrawableIds.length; iOpt++)
        {
        	Log.i("com.velbelor.mprtrial:AlbumMoreOptionsDialogFragment getMoreOptionsData", "drawable id " + iOpt + " = " + m_optionDrawableIds[iOpt]);
            Map<String, Object> mapMoreOptions = new HashMap<String, Object>();
            mapMoreOptions.put("imgMoreOptionsItem",
            					getResources().getIdentifier(m_optionDrawableIds[iOpt], "drawable", context.getPackageName()));
            // getIdentifier yields 0 for a name with no matching resource; for the label,
            // getString(0) then throws Resources.NotFoundException and no list is returned.
            mapMoreOptions.put("txtMoreOptionsItem",
            					getResources().getString(getResources().getIdentifier(m_optionLabelIds[iOpt], "string",
            																			context.getPackageName())));
            moreOptionsData.add(mapMoreOptions);
        }
        return moreOptionsData;
    }
}
