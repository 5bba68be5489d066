package com.velbelor.mprtrial;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class prepares to pop out a dialog with a list of possible actions
 * on the more options button.
 */
public class MoreOptionsDialogFragment extends DialogFragment
{
	/**
	 * Set in newInstance and then replaced by getActivity() in onCreate, onActivityCreated and
	 * onCreateDialog, so the hosting activity is used after recreation.
	 */
	private Context context;
	private SharedPreferences m_prefs;
	private final int m_NUM_EXTRA_OPTIONS = 10;
	/**
	 * The three arrays are parallel: index i holds the label, drawable name and command of extra
	 * option i, and the list row at position i uses that same index.
	 */
	private String[] m_extraOptionLabelIds = new String[m_NUM_EXTRA_OPTIONS];
	private String[] m_extraOptionDrawableIds = new String[m_NUM_EXTRA_OPTIONS];
	private int[] m_extraOptionCmdIds = new int[m_NUM_EXTRA_OPTIONS];
	private final String[] m_defaultExtraOptionLabelIds = new String[] {"view_album","view_artist","view_bookmarks","albumart_download","youtube_song","song_wiki","youtube_artist","remove_from_queue","delete_file","edit_music_tags"};
	private final String[] m_defaultExtraOptionsDrawableIds = new String[] {"albums","artists","bookmarks","albumart_download","youtube_song","song_wiki","youtube_artist","remove_queue","delete_file","music_tags"};

	private String title;
	/**
	 * A negative value means run the chosen option straight away; zero or above selects the preset
	 * slot that the chosen option is swapped into.
	 */
	private int configurePresetNumber; 
	
    public MoreOptionsDialogFragment()
    {
        // Empty constructor required for DialogFragment
    }
     
    /**
     * Only stores fields; it is called on an instance that already exists and does not create one.
     */
    public final void newInstance(Context theContext,String title,int configurePresetNumber)
    {
        this.title = title;
        this.configurePresetNumber = configurePresetNumber;
        this.context = theContext;
    }
     
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // auto detect context
        context = getActivity();
        // persist during config changes
        setRetainInstance(true);
        Log.i("com.velbelor.mprtrial:MoreOptionsDialogFragment onCreate","beginning");
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NORMAL,0);
		// get shared preferences
		this.m_prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Each slot falls back to the built-in defaults when its keys are missing; command
        // defaults come from the host, which must be a MainActivity.
        for (int i = 0; i < m_extraOptionLabelIds.length; i++)
		{
        	m_extraOptionLabelIds[i] = m_prefs.getString("extraOption"+ i + "LabelId",m_defaultExtraOptionLabelIds[i]);
			m_extraOptionDrawableIds[i] = m_prefs.getString("extraOption"+ i + "DrawableId",m_defaultExtraOptionsDrawableIds[i]);
			m_extraOptionCmdIds[i] = m_prefs.getInt("extraOption"+ i + "CmdId",((MainActivity)context).m_defaultExtraOptionCmdIds[i]);
			Log.i("com.velbelor.mprtrial:MoreOptionsDialogFragment onCreate","m_extraOptionCmdIds[" + i +"] = " + m_extraOptionCmdIds[i]);
		}
    }
     
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    	// refresh context after rotation
    	context = getActivity();
    }
                          
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // save info in case we get rotated later
        outState.putString("title", title);
        outState.putInt("configurePresetNumber", configurePresetNumber);
    }
     
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
		// refresh context after rotation
    	context = getActivity();
        // restore info in case we got rotated
        if (savedInstanceState != null)
        {
            // Retrieve the saved values.
        	title = savedInstanceState.getString("title");
        	// Title and preset number are restored from the saved state when it is present, since
        	// that state is written in onSaveInstanceState.
        	configurePresetNumber = savedInstanceState.getInt("configurePresetNumber");
        }
        Log.i("com.velbelor.mprtrial:MoreOptionsDialogFragment onCreateDialog","this.title = " + this.title);
        // intuitive list as a dialog
        AlertDialog.Builder dB2;
        //data expected to be an ArrayList of Map's, each having pairs of KEY-Value
        List<Map<String, ?>> data = getMoreOptionsData();
        // These keys must be the same keys used in getMoreOptionsData, and the view ids below must
        // follow the same order.
        String moreOptionsItemNameList[] = {"imgMoreOptionsItem", "txtMoreOptionsItem"}; 
        //corresponding targets to above "from": MUST be in the same order
        int moreOptionsItemIdList[] = {R.id.imgMoreOptionsItem, R.id.txtMoreOptionsItem};
        //instantiating an adapter to store each items
        SimpleAdapter listAdapter = new SimpleAdapter(context, data, R.layout.musicplayer_more_options_adapter, moreOptionsItemNameList, moreOptionsItemIdList);
        // handle clicks on list items
        DialogInterface.OnClickListener listClickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {   
            	try
	        	{
	    	    	Log.i("com.velbelor.mprtrial:MoreOptionsDialogFragment onCreateDialog (list onClick)","which extra option selected = " + which + ", configurePresetNumber = " + configurePresetNumber);
	        		// if no preset number expected
	        		if(configurePresetNumber < 0)
	        		{
        	    		// then execute whatever action once regarding the extra option selected
	        			((RemixFragmentActivity) context).optionSelector(m_extraOptionCmdIds[which],((RemixFragmentActivity) context).mService.getAudioId(),((RemixFragmentActivity) context).mService.getTrackName(),((RemixFragmentActivity) context).mService.getAlbumName(), ((RemixFragmentActivity) context).mService.getArtistName(), ((RemixFragmentActivity) context).mService.getAlbumId(),((RemixFragmentActivity) context).mService.getArtistId(),null,-1L,null,-1L,-1L);
        			}
	        		// else configure the current preset
        			else
	        		{
	        			// get a handle to edit the shared preferences
    	        		SharedPreferences.Editor editor = m_prefs.edit();
		            	// we got here from a long click on a preset button 
    	        		// so we update  a preset with the selection made
		            	editor.putString("presetOption" + configurePresetNumber + "LabelId",m_extraOptionLabelIds[which]);
		            	// A swap: the chosen extra option becomes the preset, and the old preset
		            	// moves into the extra option's slot. All six keys go into one editor, so
		            	// a single apply() saves both sides together.
		            	editor.putString("presetOption" + configurePresetNumber + "DrawableId",m_extraOptionDrawableIds[which]);
						editor.putInt("presetOption" + configurePresetNumber + "CmdId",m_extraOptionCmdIds[which]);
		            	// meanwhile, move the old preset into the selected extra option's slot
		            	editor.putString("extraOption"+ which + "LabelId",((MainActivity)context).m_presetOptionLabelIds[configurePresetNumber]);
		            	editor.putString("extraOption"+ which + "DrawableId",((MainActivity)context).m_presetOptionDrawableIds[configurePresetNumber]);
						editor.putInt("extraOption"+ which + "CmdId",((MainActivity)context).m_presetOptionCmdIds[configurePresetNumber]);
		            	editor.apply();
		            	Utilities.requestBackup(context);
		            	// refresh the configurable preset options
		            	((MainActivity)context).setupPresetOptions();
	        		}
	        	}
	        	catch(Exception e)
	        	{
	            	// The indexes are logged here together with the exception.
	            	Log.e("com.velbelor.mprtrial:ERROR in MoreOptionsDialogFragment onCreateDialog (list onClick)","which extra option selected = " + which + ", configurePresetNumber = " + configurePresetNumber, e);
	        	}
         	}
        };
        dB2 = new AlertDialog.Builder(context);
	    // simply populate the dialog
        dB2.setCancelable(true)
        	.setTitle(title)
        	.setAdapter(listAdapter,listClickListener);
        return dB2.create();
    }
 
    @Override
    public void onDestroyView()
    {
        if (getDialog() != null && getRetainInstance())
        {
            // With setRetainInstance, the dialog would otherwise be dismissed as the view is torn
            // down during rotation; clearing the listener keeps it from being dismissed.
            getDialog().setOnDismissListener(null);
        }
        super.onDestroyView();
    }
    
	// returns data in the desired format by ListView creator
	public List<Map<String, ?>> getMoreOptionsData()
	{
	    List<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
	    for (int i = 0; i < m_extraOptionDrawableIds.length; i++)
	    {
	    	Log.i("com.velbelor.mprtrial:MoreOptionsDialogFragment getMoreOptionsData","drawable id " + i + " = " + m_extraOptionDrawableIds[i]);
	        Map<String, Object> table = new HashMap<String, Object>();
	        // Names are looked up as drawable and string resources at runtime; getIdentifier
	        // returns 0 when a name does not exist, and getString(0) then throws.
	        table.put("imgMoreOptionsItem", getResources().getIdentifier(m_extraOptionDrawableIds[i],"drawable", context.getPackageName())); 
	        table.put("txtMoreOptionsItem", getResources().getString(getResources().getIdentifier(m_extraOptionLabelIds[i],"string", context.getPackageName()))); 
	        data.add(table);
	    }
	    return data;
	}
}
