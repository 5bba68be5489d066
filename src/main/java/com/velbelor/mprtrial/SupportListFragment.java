/*
 * Builds the help screen's support list: once the host activity exists it fills a SimpleAdapter
 * with six fixed text entries from string resources, stores it on the host HelpRBFActivity and
 * attaches that activity's item click listener, then clears the stored adapter on destroy. The
 * host must be a HelpRBFActivity, since each step casts getActivity() to it.
 */
package com.velbelor.mprtrial;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TargetApi only silences lint warnings for Honeycomb-level calls; it does not guard them at
 * runtime.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SupportListFragment extends ListFragment {
    
    private static boolean m_INFO = true, m_ERROR = true;

    
    public SupportListFragment(){
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (m_INFO) Log.i("com.velbelor.mprtrial:SupportListFragment onCreate", "onCreate");
   }
  
       
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (m_INFO) Log.i("com.velbelor.mprtrial:SupportListFragment onActivityCreated", "onActivityCreated");

        // Each map's txtSupportItem value is bound to the txtSupportItem text view of help_item.
        List<Map<String,?>> data = getSupportData();

	((HelpRBFActivity)getActivity()).m_supportAdapter = new SimpleAdapter(getActivity(), data,
             R.layout.help_item, new String[] {"txtSupportItem"},
	     new int[] {R.id.txtSupportItem});

        setListAdapter(((HelpRBFActivity)getActivity()).m_supportAdapter);
        getListView().setOnItemClickListener(((HelpRBFActivity)getActivity()).SupportItemClickListener);
    }
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (m_INFO) Log.i("com.velbelor.mprtrial:SupportListFragment onCreateView", "onCreateView");
            return inflater.inflate(R.layout.fragment_support, container, false);
    }
    

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            if (m_INFO) Log.i(this.getClass().getSimpleName() + " onDestroy", "onDestroy");
		    ((HelpRBFActivity)getActivity()).m_supportAdapter = null;
        } catch (Exception e){
		    if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in " + this.getClass().getSimpleName() + 
						    " onDestroy", e.getMessage(), e);
        }
    }


    private List<Map<String, ?>> getSupportData(){
	List<Map<String, ?>> supportData = new ArrayList<Map<String, ?>>();

	Map<String, Object> mapData = new HashMap<String, Object>();
	mapData.put("txtSupportItem", getResources().getString(R.string.help_contactUs));
	supportData.add(mapData);

	mapData = new HashMap<String, Object>();
	mapData.put("txtSupportItem", getResources().getString(R.string.help_webSiteFAQ));
	supportData.add(mapData);

	mapData = new HashMap<String, Object>();
	mapData.put("txtSupportItem", getResources().getString(R.string.help_debuggingMMPx));
	supportData.add(mapData);

	mapData = new HashMap<String, Object>();
	mapData.put("txtSupportItem", getResources().getString(R.string.legal_copyright));
	supportData.add(mapData);

	mapData = new HashMap<String, Object>();
	mapData.put("txtSupportItem", getResources().getString(R.string.legal_thirdPartySoftware));
	supportData.add(mapData);
	
	mapData = new HashMap<String, Object>();
	mapData.put("txtSupportItem", getResources().getString(R.string.legal_thirdPartySoftware2));
	supportData.add(mapData);

	return supportData;
    }

}
