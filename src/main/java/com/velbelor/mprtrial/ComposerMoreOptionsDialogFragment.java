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

/**
 * Dialog of commands for one composer; rows, labels, drawables and command ids correspond by index
 * across the three arrays.
 */
public class ComposerMoreOptionsDialogFragment extends DialogFragment {

	private Context context;
	
	private String title;
	private String composerName;

	/**
	 * Resource names looked up at runtime; renaming a resource gives a 0 id and a failed string
	 * lookup.
	 */
	private final String[] m_optionLabelIds = { 
			"play_composer_next",
			"play_composer",
			"shuffle_composer",
			"playlist_add"
	};
	
	private final String[] m_optionDrawableIds = { 
		"play_next",
		"playall",
		"shuffleall",
		"playlist_add"
	};
	
	/**
	 * Sized from the drawable list so every row has a command slot; the values are filled in by
	 * newInstance.
	 */
	private int[] m_optionCmdIds = new int[m_optionDrawableIds.length];

	// constructor and initializers
	public final void newInstance(Context context,String title,String composerName){
		this.title = title;
		this.context = context;
		
		this.composerName = composerName;
		
		// command ids: play composer next, play composer, shuffle composer, add to playlist
		m_optionCmdIds[0] = 16;
		m_optionCmdIds[1] = 17;
		m_optionCmdIds[2] = 18;		
		// The last slot is always the add-to-playlist command, whatever the array length.
		m_optionCmdIds[m_optionCmdIds.length-1] = 1;
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setRetainInstance(true);		
		Log.i("com.velbelor.mprtrial:ComposerMoreOptionsDialogFragment onCreate","beginning");
		setCancelable(true);
		
		int style = STYLE_NORMAL;
	    int theme = 0;
	    setStyle(style, theme);
	}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.context = getActivity();
    }
	
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB )
	public Dialog onCreateDialog(Bundle savedInstanceState){


		// The dialog is rebuilt from the retained fields, including after recreation.
		AlertDialog alertDialog = null;
		this.context = getActivity();

		{
			
			Log.i("com.velbelor.mprtrial:ComposerMoreOptionsDialogFragment onCreateDialog","this.title = "+this.title);
						
			List<Map<String,?>> options = getMoreOptionsData();
		
			// create the adapter from the options list
			SimpleAdapter adapter = new SimpleAdapter(
					context,
					options, 
					R.layout.composermoreoptions_item,
					new String[]{"imgMoreOptionsItem","txtMoreOptionsItem"},
					new int[]{ R.id.imgComposerMoreOptionsItem, R.id.txtComposerMoreOptionsItem} );
	
			// create the dialog that lets the user pick a command for the composer
			
			final String localComposerName = composerName;
			
			alertDialog = new AlertDialog.Builder(context)
					.setCancelable(true)
					.setTitle(this.title)
					.setAdapter(adapter, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try{
								Log.i("com.velbelor.mprtrial:ComposerMoreOptionsDialogFragment onCreateDialog (list onClick)","which option selected = "+which);
								// use this activity to execute the command
								((RemixFragmentActivity)context).optionSelector(m_optionCmdIds[which], -1L, null, null, null, -1L, -1L, null, -1L, localComposerName, -1L, -1L);
								
							}catch(Exception e){
								Log.e("com.velbelor.mprtrial:ERROR in ComposerMoreOptionsDialogFragment onCreateDialog (list onClick)" ,"which option selected = "+which+", error = "+e.getMessage(),e);
							}
						}
					}).create(); 
		}
		
		return alertDialog;
	}
    
	@Override
	public void onDestroyView(){
		if (getDialog() != null && getRetainInstance()){
			getDialog().setOnDismissListener(null);
		}
		super.onDestroyView();
	}
	
	public List<Map<String,?>> getMoreOptionsData(){
		
		// build the composer command options
		List<Map<String,?>> moreOptions = new ArrayList<Map<String,?>>();
		
		Map<String,Object> map;
	    
		// look up each drawable and its label by resource name
		for (int i = 0; i < m_optionDrawableIds.length; i++) {

			Log.i("com.velbelor.mprtrial:ComposerMoreOptionsDialogFragment getMoreOptionsData","drawable id "+i+" = "+m_optionDrawableIds[i]);
			
			// add the drawable to the map
	    	map = new HashMap<String,Object>(1);
	    	// getIdentifier returns 0 for an unknown name, which leaves the row without an image.
	    	map.put("imgMoreOptionsItem",getResources().getIdentifier(m_optionDrawableIds[i], "drawable", context.getPackageName()));
	    	
	    	// add the label to the text map
	    	map.put("txtMoreOptionsItem",getResources().getString(getResources().getIdentifier(m_optionLabelIds[i], "string", context.getPackageName())));
	    	
	    	// add the map to the list of map items
		    moreOptions.add( map );		    	
		}
		    
		return moreOptions;
	}

};
