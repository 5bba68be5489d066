/*
 * Gesture settings screen: three on/off toggles, each with a pair of spinners that pick a
 * right-swipe and a left-swipe action. All values live in the application's shared
 * SharedPreferences (m_prefs). completeActivityCreation reads each stored value into its view and
 * then attaches the listeners. Those listeners write every later change straight back under the
 * same key and then call Utilities.requestBackup. A toggle also enables or disables its two
 * spinners, so a spinner can be changed only while its section is on. The activity keeps only view
 * references; the preferences hold all the state.
 */
package com.velbelor.mprtrial;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.Spinner;

public class GesturesPrefsRBFActivity extends RemixBrowsingFragmentActivity
{
  /**
   * Toggles for the three swipe sections; each click flips one and stores it as a boolean that
   * reads as true when it was never stored.
   */
  private CheckedTextView                         m_chktvEnableNPSwipe;
  private CheckedTextView                         m_chktvEnableMiniplayerSwipe;
  private CheckedTextView                         m_chktvEnablePlaylistSwipe;
  /**
   * Right and left action pickers, two per section. The stored value is the raw adapter position,
   * so reordering a spinner's entries changes what already saved ints mean.
   */
  private Spinner                                 m_spinnerNPSwipeRightAction;
  private Spinner                                 m_spinnerNPSwipeLeftAction; 
  private Spinner                                 m_spinnerMiniplayerRightAction; 
  private Spinner                                 m_spinnerMiniplayerLeftAction;
  private Spinner                                 m_spinnerPlaylistRightAction;
  private Spinner                                 m_spinnerPlaylistLeftAction;
  
  /**
   * Handles a click on the now-playing toggle. CheckedTextView does not flip its own state when
   * clicked, so the new value is the inverse of the current one: a checked view writes false and
   * becomes unchecked, and an unchecked view writes true.
   */
  View.OnClickListener                            EnableNPSwipeClickListener = new View.OnClickListener() 
  {
    public void onClick(View v) 
    { try
      {
        android.util.Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " EnableNPSwipeClickListener", "EnableNPSwipeClickListener");
        // This initial true is always replaced by one of the two branches below.
        boolean  enableNPSwipe = true;
        if (!m_chktvEnableNPSwipe.isChecked())
        {
          enableNPSwipe = true;
        }
        else
        {
          enableNPSwipe = false;
        }
        // The view is updated before the spinners read isChecked below, so they follow the new
        // value rather than the old one.
        m_chktvEnableNPSwipe.setChecked(enableNPSwipe);
        SharedPreferences             prefs = ((MusicPlayerRemix) getApplication()).m_prefs;
        SharedPreferences.Editor      localEditor = prefs.edit();
        localEditor.putBoolean("enableNPSwipe", enableNPSwipe);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so later reads of m_prefs in this process already see the new value.
        localEditor.apply();
        Utilities.requestBackup(m_currentContext);
        
        // Both now-playing spinners are usable only while the section is on. Their stored
        // selections are kept either way, so turning the section back on restores the earlier
        // actions.
        m_spinnerNPSwipeRightAction.setEnabled(m_chktvEnableNPSwipe.isChecked());
        m_spinnerNPSwipeLeftAction.setEnabled(m_chktvEnableNPSwipe.isChecked());
        // Only the now-playing toggle calls refreshListGestures; the miniplayer and playlist
        // toggles below do not.
        refreshListGestures();
       }
       catch (Exception localError)
       {
         // A failure is only logged; steps already taken, such as the checked state set above,
         // stay as they are.
         android.util.Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " EnableNPSwipeClickListener", localError.getMessage(), localError);
       }
    }
  };
  
  /**
   * Same flip, store and enable sequence as the now-playing toggle, under the key
   * enableMiniplayerSwipe and for the two miniplayer spinners.
   */
  View.OnClickListener                            EnableMiniplayerSwipeClickListener = new View.OnClickListener() 
  {
    public void onClick(View v) 
    { try
      {
        android.util.Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " EnableMiniplayerSwipeClickListener", "EnableMiniplayerSwipeClickListener");
        boolean  enableMiniplayerSwipe = true;
        if (!m_chktvEnableMiniplayerSwipe.isChecked())
        {
          enableMiniplayerSwipe = true;
        }
        else
        {
          enableMiniplayerSwipe = false;
        }
        m_chktvEnableMiniplayerSwipe.setChecked(enableMiniplayerSwipe);
        SharedPreferences             prefs = ((MusicPlayerRemix) getApplication()).m_prefs;
        SharedPreferences.Editor      localEditor = prefs.edit();
        localEditor.putBoolean("enableMiniplayerSwipe", enableMiniplayerSwipe);
        localEditor.apply();
        Utilities.requestBackup(m_currentContext);

        m_spinnerMiniplayerRightAction.setEnabled(m_chktvEnableMiniplayerSwipe.isChecked());
        m_spinnerMiniplayerLeftAction.setEnabled(m_chktvEnableMiniplayerSwipe.isChecked());
       }
       catch (Exception localError)
       {
         android.util.Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " EnableMiniplayerSwipeClickListener", localError.getMessage(), localError);
       }
    }
  };
  
  /**
   * Same sequence again for the playlist section, stored under enablePlaylistSwipe and applied to
   * the two playlist spinners.
   */
  View.OnClickListener                            EnablePlaylistSwipeClickListener = new View.OnClickListener() 
  {
    public void onClick(View v) 
    { try
      {
        android.util.Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " EnablePlaylistSwipeClickListener", "EnablePlaylistSwipeClickListener");
        boolean  enablePlaylistSwipe = true;
        if (!m_chktvEnablePlaylistSwipe.isChecked())
        {
          enablePlaylistSwipe = true;
        }
        else
        {
          enablePlaylistSwipe = false;
        }
        m_chktvEnablePlaylistSwipe.setChecked(enablePlaylistSwipe);
        SharedPreferences             prefs = ((MusicPlayerRemix) getApplication()).m_prefs;
        SharedPreferences.Editor      localEditor = prefs.edit();
        localEditor.putBoolean("enablePlaylistSwipe", enablePlaylistSwipe);
        localEditor.apply();
        Utilities.requestBackup(m_currentContext);
        
        m_spinnerPlaylistRightAction.setEnabled(m_chktvEnablePlaylistSwipe.isChecked());
        m_spinnerPlaylistLeftAction.setEnabled(m_chktvEnablePlaylistSwipe.isChecked());
       }
       catch (Exception localError)
       {
         android.util.Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " EnablePlaylistSwipeClickListener", localError.getMessage(), localError);
       }
    }
  };
  
  /**
   * Stores the chosen position of the now-playing right-swipe spinner as an int under
   * npSwipeRightAction; the five listeners below do the same, each for its own spinner and key.
   * onNothingSelected stores nothing, so the previous value stays.
   */
  AdapterView.OnItemSelectedListener              NPRightItemSelectedListener = new AdapterView.OnItemSelectedListener() 
  { public void onNothingSelected(AdapterView<?> parent) 
    { 
    }
    
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
    { try
      {
        android.util.Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " NPRightItemSelectedListener", "position = " + pos);
        SharedPreferences             prefs = ((MusicPlayerRemix) getApplication()).m_prefs;
        SharedPreferences.Editor      localEditor = prefs.edit();
        // pos is the zero-based adapter position; for example, choosing the third entry stores 2.
        localEditor.putInt("npSwipeRightAction", pos);
        localEditor.apply();
        Utilities.requestBackup(m_currentContext);
       }
       catch (Exception localError)
       {
         android.util.Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " NPRightItemSelectedListener", localError.getMessage(), localError);
       }
    }
  };
  
  AdapterView.OnItemSelectedListener              NPLeftItemSelectedListener = new AdapterView.OnItemSelectedListener() 
  { public void onNothingSelected(AdapterView<?> parent) 
    { 
    }
    
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
    { try
      {
        android.util.Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " NPLeftItemSelectedListener", "position = " + pos);
        SharedPreferences             prefs = ((MusicPlayerRemix) getApplication()).m_prefs;
        SharedPreferences.Editor      localEditor = prefs.edit();
        localEditor.putInt("npSwipeLeftAction", pos);
        localEditor.apply();
        Utilities.requestBackup(m_currentContext);
       }
       catch (Exception localError)
       {
         android.util.Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " NPLeftItemSelectedListener", localError.getMessage(), localError);
       }
    }
  };
  
  AdapterView.OnItemSelectedListener              MiniplayerRightItemSelectedListener = new AdapterView.OnItemSelectedListener() 
  { public void onNothingSelected(AdapterView<?> parent) 
    { 
    }
    
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
    { try
      {
        android.util.Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " MiniplayerRightItemSelectedListener", "position = " + pos);
        SharedPreferences             prefs = ((MusicPlayerRemix) getApplication()).m_prefs;
        SharedPreferences.Editor      localEditor = prefs.edit();
        localEditor.putInt("miniplayerSwipeRightAction", pos);
        localEditor.apply();
        Utilities.requestBackup(m_currentContext);
       }
       catch (Exception localError)
       {
         android.util.Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " MiniplayerRightItemSelectedListener", localError.getMessage(), localError);
       }
    }
  };
  
  AdapterView.OnItemSelectedListener              MiniplayerLeftItemSelectedListener = new AdapterView.OnItemSelectedListener() 
  { public void onNothingSelected(AdapterView<?> parent) 
    { 
    }
    
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
    { try
      {
        android.util.Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " MiniplayerLeftItemSelectedListener", "position = " + pos);
        SharedPreferences             prefs = ((MusicPlayerRemix) getApplication()).m_prefs;
        SharedPreferences.Editor      localEditor = prefs.edit();
        localEditor.putInt("miniplayerSwipeLeftAction", pos);
        localEditor.apply();
        Utilities.requestBackup(m_currentContext);
       }
       catch (Exception localError)
       {
         android.util.Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " MiniplayerLeftItemSelectedListener", localError.getMessage(), localError);
       }
    }
  };
  
  AdapterView.OnItemSelectedListener              PlaylistRightItemSelectedListener = new AdapterView.OnItemSelectedListener() 
  { public void onNothingSelected(AdapterView<?> parent) 
    { 
    }
    
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
    { try
      {
        android.util.Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " PlaylistRightItemSelectedListener", "position = " + pos);
        SharedPreferences             prefs = ((MusicPlayerRemix) getApplication()).m_prefs;
        SharedPreferences.Editor      localEditor = prefs.edit();
        localEditor.putInt("playlistSwipeRightAction", pos);
        localEditor.apply();
        Utilities.requestBackup(m_currentContext);
       }
       catch (Exception localError)
       {
         android.util.Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " PlaylistRightItemSelectedListener", localError.getMessage(), localError);
       }
    }
  };
  
  AdapterView.OnItemSelectedListener              PlaylistLeftItemSelectedListener = new AdapterView.OnItemSelectedListener() 
  { public void onNothingSelected(AdapterView<?> parent) 
    { 
    }
    
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
    { try
      {
        android.util.Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " PlaylistLeftItemSelectedListener", "position = " + pos);
        SharedPreferences             prefs = ((MusicPlayerRemix) getApplication()).m_prefs;
        SharedPreferences.Editor      localEditor = prefs.edit();
        localEditor.putInt("playlistSwipeLeftAction", pos);
        localEditor.apply();
        Utilities.requestBackup(m_currentContext);
       }
       catch (Exception localError)
       {
         android.util.Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " PlaylistLeftItemSelectedListener", localError.getMessage(), localError);
       }
    }
  };
  
  /**
   * Hands a layout id and two theme ids to completeActivityCreation, which passes them to the base
   * class and then binds the views. An exception anywhere in that chain is logged, and the
   * activity is left as far as it got.
   */
  @Override
  protected void                                  onCreate(Bundle savedInstanceState) 
  { try
    {
      // super.onCreate has to run before any of the view work in completeActivityCreation.
      super.onCreate(savedInstanceState);
      
      int       contentLayout = 2130903075;
      int       firstTheme = 2131427350;
      int       secondTheme = 2131427349;
      completeActivityCreation(savedInstanceState, contentLayout, firstTheme, secondTheme);
     }
     catch (Exception localError)
     {
       android.util.Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate", localError.getMessage(), localError);
     }
  }
  
  /**
   * Binds each view, sets it from m_prefs, and only then attaches its listener. For values never
   * stored, every toggle starts on, every right spinner starts at position 0 and every left
   * spinner at position 1.
   */
  @Override
  public void                                     completeActivityCreation(Bundle savedInstanceState, int contentLayoutId, int firstTheme, int secondTheme)
  {
    // Runs first so the layout passed in is in place before the findViewById lookups below.
    super.completeActivityCreation(savedInstanceState, contentLayoutId, firstTheme, secondTheme);
    
    m_chktvEnableNPSwipe = (CheckedTextView) findViewById(R.id.chktv_enable_np_gestures);
    // The checked state is set before the click listener is attached, and setChecked does not call
    // an OnClickListener, so loading never writes back to the preferences.
    m_chktvEnableNPSwipe.setChecked(((MusicPlayerRemix) getApplication()).m_prefs.getBoolean("enableNPSwipe", true));
    m_chktvEnableNPSwipe.setOnClickListener(EnableNPSwipeClickListener);
    
    m_chktvEnableMiniplayerSwipe = (CheckedTextView) findViewById(R.id.chktv_enable_miniplayer_gestures);
    m_chktvEnableMiniplayerSwipe.setChecked(((MusicPlayerRemix) getApplication()).m_prefs.getBoolean("enableMiniplayerSwipe", true));
    m_chktvEnableMiniplayerSwipe.setOnClickListener(EnableMiniplayerSwipeClickListener);
    
    m_chktvEnablePlaylistSwipe = (CheckedTextView) findViewById(R.id.chktv_enable_playlist_gestures);
    m_chktvEnablePlaylistSwipe.setChecked(((MusicPlayerRemix) getApplication()).m_prefs.getBoolean("enablePlaylistSwipe", true));
    m_chktvEnablePlaylistSwipe.setOnClickListener(EnablePlaylistSwipeClickListener);
    
    m_spinnerNPSwipeRightAction = (Spinner) findViewById(R.id.spnr_np_swipe_right_gesture);
    // The enabled state copies the toggle loaded above, which is why the toggles are bound before
    // the spinners.
    m_spinnerNPSwipeRightAction.setEnabled(m_chktvEnableNPSwipe.isChecked());
    // setSelection comes before setOnItemSelectedListener. If the spinner later reports this first
    // selection, the listener only rewrites the same stored position.
    m_spinnerNPSwipeRightAction.setSelection(((MusicPlayerRemix) getApplication()).m_prefs.getInt("npSwipeRightAction", 0));
    m_spinnerNPSwipeRightAction.setOnItemSelectedListener(NPRightItemSelectedListener);
    m_spinnerNPSwipeLeftAction = (Spinner) findViewById(R.id.spnr_np_swipe_left_gesture);
    m_spinnerNPSwipeLeftAction.setEnabled(m_chktvEnableNPSwipe.isChecked());
    // The left default is 1, so on a fresh install the right and left spinners start on different
    // entries, 0 and 1.
    m_spinnerNPSwipeLeftAction.setSelection(((MusicPlayerRemix) getApplication()).m_prefs.getInt("npSwipeLeftAction", 1));
    m_spinnerNPSwipeLeftAction.setOnItemSelectedListener(NPLeftItemSelectedListener);
    
    m_spinnerMiniplayerRightAction = (Spinner) findViewById(R.id.spnr_miniplayer_swipe_right_gesture);
    m_spinnerMiniplayerRightAction.setEnabled(m_chktvEnableMiniplayerSwipe.isChecked());
    m_spinnerMiniplayerRightAction.setSelection(((MusicPlayerRemix) getApplication()).m_prefs.getInt("miniplayerSwipeRightAction", 0));
    m_spinnerMiniplayerRightAction.setOnItemSelectedListener(MiniplayerRightItemSelectedListener);
    m_spinnerMiniplayerLeftAction = (Spinner) findViewById(R.id.spnr_miniplayer_swipe_left_gesture);
    m_spinnerMiniplayerLeftAction.setEnabled(m_chktvEnableMiniplayerSwipe.isChecked());
    m_spinnerMiniplayerLeftAction.setSelection(((MusicPlayerRemix) getApplication()).m_prefs.getInt("miniplayerSwipeLeftAction", 1));
    m_spinnerMiniplayerLeftAction.setOnItemSelectedListener(MiniplayerLeftItemSelectedListener);
    
    m_spinnerPlaylistRightAction = (Spinner) findViewById(R.id.spnr_playlist_swipe_right_gesture);
    m_spinnerPlaylistRightAction.setEnabled(m_chktvEnablePlaylistSwipe.isChecked());
    m_spinnerPlaylistRightAction.setSelection(((MusicPlayerRemix) getApplication()).m_prefs.getInt("playlistSwipeRightAction", 0));
    m_spinnerPlaylistRightAction.setOnItemSelectedListener(PlaylistRightItemSelectedListener);
    m_spinnerPlaylistLeftAction = (Spinner) findViewById(R.id.spnr_playlist_swipe_left_gesture);
    m_spinnerPlaylistLeftAction.setEnabled(m_chktvEnablePlaylistSwipe.isChecked());
    m_spinnerPlaylistLeftAction.setSelection(((MusicPlayerRemix) getApplication()).m_prefs.getInt("playlistSwipeLeftAction", 1));
    m_spinnerPlaylistLeftAction.setOnItemSelectedListener(PlaylistLeftItemSelectedListener);
  }
  
  /**
   * Only calls the base; every setting on this screen is already in m_prefs, so nothing extra goes
   * into the Bundle.
   */
  protected void                                  onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState); 
  }
  
  /**
   * Does nothing here; the views on this screen depend only on stored preferences.
   */
  public void                                     updateList()
  {
    
  }
   
  /**
   * Does nothing here either; no view on this screen reads from the media service.
   */
  public void                                     mediaServiceReady()
  {
    
  }
  
}
