/*
 * Fills the help screen's list. getHelpData builds one map per row under the key txtHelpItem.
 * onActivityCreated wraps those maps in a SimpleAdapter that binds the key to the txtHelpItem view
 * in each row. The adapter field and the click listener both belong to the host HelpRBFActivity,
 * so this fragment must be hosted by that activity. onDestroy clears the adapter field that was
 * set here.
 */
package com.velbelor.mprtrial;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class HelpListFragment extends ListFragment
{
  private static boolean        m_INFO = true;
  private static boolean        m_ERROR = true;

  @Override
  public void                   onCreate (Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (m_INFO) android.util.Log.i("com.velbelor.mprtrial:HelpListFragment onCreate", "onCreate");
  }
  
  public void                   onActivityCreated (Bundle savedInstanceState)
  {
    // The adapter is built here rather than in onCreate because getListView() needs the view from
    // onCreateView, which has already run by this point.
    super.onActivityCreated(savedInstanceState);
    if (m_INFO) android.util.Log.i("com.velbelor.mprtrial:HelpListFragment onActivityCreated", "onActivityCreated");
    
    List<Map<String, ?>>        helpData;
    
    helpData = getHelpData();      
    ((HelpRBFActivity) getActivity()).m_helpAdapter = new SimpleAdapter(
      getActivity(), 
      helpData,
      2130903170, 
      new String[] { "txtHelpItem" }, 
      new int[] { R.id.txtHelpItem });
    // The adapter is stored on the activity before it is set, so the activity holds the same
    // instance the list shows.
    setListAdapter(((HelpRBFActivity) getActivity()).m_helpAdapter);
    // Row clicks go straight to the activity's listener, which receives the clicked row's
    // position.
    getListView().setOnItemClickListener(((HelpRBFActivity) getActivity()).HelpItemClickListener);
  }
  
  @Override
  public View                   onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
  {
    if (m_INFO) android.util.Log.i("com.velbelor.mprtrial:HelpListFragment onCreateView", "onCreateView");
    return inflater.inflate(R.layout.fragment_autolists, container, false);
  }

  @Override
  public void                   onDestroy()
  {
    super.onDestroy();
    // The cast is inside the try, so if getActivity() is null or of another type at this point,
    // the error is only logged.
    try
    {
      if (m_INFO) android.util.Log.i(getClass().getSimpleName() + " onDestroy", "onDestroy");
      ((HelpRBFActivity) getActivity()).m_helpAdapter = null;
     }
     catch (Exception localError)
     {
       if (m_ERROR) android.util.Log.e("com.velbelor.mprtrial:ERROR in " + getClass().getSimpleName() + " onDestroy", localError.getMessage(), localError);
     }
  }
  
  /**
   * Builds eight rows in display order. Click positions map to this order, so inserting or moving
   * a row shifts which item each position refers to. Each row is a fresh HashMap, even where the
   * variable dataYoutubeVideoHelp is reused, so rows already added to the list are not changed.
   */
  private List<Map<String, ?>>  getHelpData()
  {
    List<Map<String, ?>>        list = new ArrayList<Map<String, ?>>();   
    Map<String, Object>         dataPrefsVideoHelp, dataYoutubeVideoHelp;
    Map<String, Object>         dataForumHelp, dataForumVideoHelp, dataJoinede5tracksHelp, dataFacebookHelp;

    dataPrefsVideoHelp = new HashMap<String, Object>();
    dataPrefsVideoHelp.put("txtHelpItem", getResources().getString(2131165436));
    list.add(dataPrefsVideoHelp);

    dataYoutubeVideoHelp = new HashMap<String, Object>();
    dataYoutubeVideoHelp.put("txtHelpItem", getResources().getString(2131165917));
    list.add(dataYoutubeVideoHelp);

    dataForumHelp = new HashMap<String, Object>();
    dataForumHelp.put("txtHelpItem", getResources().getString(2131165514));
    list.add(dataForumHelp);

    dataForumVideoHelp = new HashMap<String, Object>();
    dataForumVideoHelp.put("txtHelpItem", getResources().getString(2131165939));
    list.add(dataForumVideoHelp);

    dataFacebookHelp = new HashMap<String, Object>();
    dataFacebookHelp.put("txtHelpItem", getResources().getString(2131165763));
    list.add(dataFacebookHelp);

    dataJoinede5tracksHelp = new HashMap<String, Object>();
    dataJoinede5tracksHelp.put("txtHelpItem", getResources().getString(2131165824));
    list.add(dataJoinede5tracksHelp);
    
    

    dataYoutubeVideoHelp = new HashMap<String, Object>();
    // The seventh row's text depends on whether Trial.isTrial accepts this package name. Either
    // choice keeps the row at the same position.
    if (Trial.isTrial(((HelpRBFActivity) getActivity()).getPackageName()))
    {
      dataYoutubeVideoHelp.put("txtHelpItem", getResources().getString(2131165919));
    }
    else
    {
      dataYoutubeVideoHelp.put("txtHelpItem", getResources().getString(2131165437));
    }
    list.add(dataYoutubeVideoHelp);

    
    
    dataYoutubeVideoHelp = new HashMap<String, Object>();
    dataYoutubeVideoHelp.put("txtHelpItem", getResources().getString(2131165238));
    list.add(dataYoutubeVideoHelp);

    return list;
  }
  
}
