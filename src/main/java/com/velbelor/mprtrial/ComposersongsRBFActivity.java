/*
 * Shows the songs of one composer, named by the "composerName" intent extra, in a two-tab pager
 * that holds a song list and a wiki page, and wires the header buttons for play, shuffle, queue,
 * sort order and display view. onCreate reads the name and builds the wiki address, then hands off
 * to completeActivityCreation, which builds the tabs and picks the starting tab from saved state
 * or a stored preference. The list fragment registers through setFragmentRef. sortOrderSelector
 * and composersongDisplayViewSelector then use that reference and m_composersongsAdapter to
 * restart loader 14 and swap row layouts. Sort and display choices, and the default tab set by
 * long-pressing a tab, are written to the application's shared preferences, each followed by a
 * backup request.
 */
package com.velbelor.mprtrial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

public class ComposersongsRBFActivity extends RemixBrowsingFragmentActivity {
    /**
     * Static, so every instance of this activity shares it; it only controls whether
     * composersongDisplayViewSelector logs a warning when restoring scroll state throws a
     * ClassCastException.
     */
    private static boolean m_WARNING = true;

    /**
     * Set from the intent extra in onCreate before any view setup. The title view, Play All,
     * Shuffle All, Queue All and the item click all read it to select this composer's songs.
     */
    public String composerName;
    /**
     * Built in onCreate by appending the URI-encoded composer name, so a name with a space gets
     * %20 in its place.
     */
    public String m_wikiHomeUrl;
    /**
     * Assigned only through setFragmentRef. sortOrderSelector with reloadList true, and
     * composersongDisplayViewSelector, call methods on it without a null check, so the fragment
     * must have registered first.
     */
    private ComposersongListFragment m_composersongListFragment;
    /**
     * Used as the ORDER BY text when Play All and item clicks fetch songs, so playback follows the
     * sort chosen in sortOrderSelector. Shuffle passes its own random order instead and leaves
     * this field unchanged.
     */
    public String m_composersongsSortOrder = MediaStore.Audio.Media.TITLE_KEY + " ASC"; // sort order for songs under a composer
    /**
     * Starts at 0, which matches the initial title-ascending value of m_composersongsSortOrder.
     * sortOrderSelector overwrites it with whatever id it receives, even one its switch does not
     * handle.
     */
    public int m_sortOrderId = 0; // id of songs under a composer sort order  
    private ComposersongSortOptionsDialogFragment m_composersongSortOptionsDialog; // dialog for selecting sort options for a composer's songs
    private ComposersongDisplayOptionsDialogFragment m_composersongDisplayOptionsDialog; // dialog for selecting display options for a composer's songs
    /**
     * Null-checked in updateList and in the item click before use. composersongDisplayViewSelector
     * assigns new row layouts to it and attaches it to both the list and the grid.
     */
    public SimpleComposersongsAdapter m_composersongsAdapter; // master list of composer's songs
    
    private TabHost mDetailsTabHost;
    private ViewPager mDetailsViewPager;
    /**
     * Tabs are added to it in a fixed order, so index 0 is the song list and index 1 the wiki. The
     * long-click handlers and Queue All depend on those indexes.
     */
    public TabsAdapter mDetailsTabsAdapter;
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during creation, including one from the base class, is logged and not
        // rethrown, so the activity stays open with whatever setup completed.
        try {
            super.onCreate(savedInstanceState);
            // composerName must be set before completeActivityCreation runs, because that method
            // writes it into the title view.
            composerName = (String) getIntent().getStringExtra("composerName");
            m_wikiHomeUrl = "http://en.wikipedia.org/wiki/" + Uri.encode(composerName);
            // Passes the layout and two theme styles to the overridden completeActivityCreation
            // below, which runs the base setup first.
            completeActivityCreation(savedInstanceState, R.layout.composersongs_rbf_activity, R.style.RemixActivityTheme_Black, R.style.RemixActivityTheme_Light);
        } catch (Exception e) {
            Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate", e.getMessage(), e);
        }
    }
    
    @Override
    public void completeActivityCreation(Bundle savedInstanceState, int contentLayoutId, int regularTheme, int useSysWallpaperTheme) {
        // The base setup runs first. The header layouts m_rlPlayAll, m_rlShuffleAll and the others
        // are used only after it has run.
        super.completeActivityCreation(savedInstanceState, contentLayoutId, regularTheme, useSysWallpaperTheme);
        
        TextView tvTitle = (TextView) findViewById(R.id.composersongs_activity_title);
        tvTitle.setText(composerName);
        
        m_rlPlayAll.setOnClickListener(PlayAllClickListener);
        m_rlShuffleAll.setOnClickListener(ShuffleAllClickListener);
        m_rlQueueAll.setOnClickListener(QueueAllClickListener);
        m_rlSortOrder.setOnClickListener(SortOrderClickListener);
        // The display view button is null-checked because the layout may lack it. The other four
        // header buttons are used without a check.
        if (m_rlDisplayView != null)
            m_rlDisplayView.setOnClickListener(DisplayViewClickListener);
        
        mDetailsTabHost = (TabHost) findViewById(R.id.details_tabhost);
        // A TabHost obtained with findViewById needs setup() before any tab is added.
        mDetailsTabHost.setup();
        mDetailsViewPager = (ViewPager) findViewById(R.id.details_viewpager);
        mDetailsTabsAdapter = new TabsAdapter(this, mDetailsTabHost, mDetailsViewPager);

        // The song list is added first and gets index 0; the wiki is added second and gets index
        // 1. The tab tags "songlist" and "composerwiki" are the same strings stored as the default
        // view preference.
        mDetailsTabsAdapter.addTab(mDetailsTabHost.newTabSpec("songlist").setIndicator(getResources().getString(R.string.lbl_song_list)),
                ComposersongListFragment.class, null);
        mDetailsTabsAdapter.addTab(mDetailsTabHost.newTabSpec("composerwiki").setIndicator(getResources().getString(R.string.lbl_composer_wiki)),
                ComposerWikiFragment.class, null);
        
        // Keeps the pager in step with the tab widget by moving to the index of the tab just
        // selected, whatever the tag.
        mDetailsTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
            @Override
            public void onTabChanged(String tabId) {
                Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " mDetailsTabHost.onTabChanged", "tabId = " + tabId);
                int position = mDetailsTabHost.getCurrentTab();
                mDetailsViewPager.setCurrentItem(position);
            }
        });
        mDetailsTabHost.getTabWidget().getChildAt(0).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // store the song list as the default composer details view
                SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
                // The preference is written and a backup is requested before the toast and the
                // vibration, so a vibration failure cannot undo the saved choice.
                editor.putString("composerDetailsDefaultView", "songlist");
                editor.apply();
                Utilities.requestBackup(m_currentContext);
                Toast.makeText(m_currentContext, 
                    getResources().getString(R.string.msg_default_view_set_to) + " 'Song List'", Toast.LENGTH_SHORT).show();
                // A 25 ms buzz confirms the choice. Any exception here, for example a missing
                // vibrator service, is only logged.
                try {
                    ((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(25);
                } catch (Exception e) {
                    Log.e("com.velbelor.mprtrial:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " mDetailsTabHost 0 onLongClick vibrate", e.getMessage(), e);
                }
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
        // Same steps as the first tab, but stores "composerwiki" so the wiki tab opens by default.
        mDetailsTabHost.getTabWidget().getChildAt(1).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // store the composer wiki as the default composer details view
                SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
                editor.putString("composerDetailsDefaultView", "composerwiki");
                editor.apply();
                Utilities.requestBackup(m_currentContext);
                Toast.makeText(m_currentContext, 
                    getResources().getString(R.string.msg_default_view_set_to) + " 'Composer Wiki'", Toast.LENGTH_SHORT).show();
                try {
                    ((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(25);
                } catch (Exception e) {
                    Log.e("com.velbelor.mprtrial:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " mDetailsTabHost 1 onLongClick vibrate", e.getMessage(), e);
                }
                return false;
            }
        });
        // false asks for the size, gravity and color changes together. The method does nothing at
        // API level 11 or higher.
        modifyTabFormatting(false);            
        
        // After a rotation, the tab tag saved in onSaveInstanceState is restored. On a fresh start
        // the stored preference is used instead.
        if (savedInstanceState != null) {
            // restore previous tabs (rotation didn't destroy them)
            mDetailsTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
        else {
            // didn't have previous tabs - set default tab 
            Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + ".completeActivityCreation", "savedInstanceState is NULL");
            // Falls back to "songlist" when no default has been stored yet.
            mDetailsTabHost.setCurrentTabByTag(((MusicPlayerRemix) getApplication()).m_prefs.getString("composerDetailsDefaultView", "songlist"));
        }        
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
       super.onSaveInstanceState(outState);
       // The tag saved here is the one read back in completeActivityCreation when
       // savedInstanceState is not null.
       outState.putString("tab", mDetailsTabHost.getCurrentTabTag()); //get currently open tab
    }

    /**
     * Left empty: nothing in this activity waits for the media service, and each button checks
     * mService when it is clicked.
     */
    @Override
    public void mediaServiceReady() {
    }

    @Override
    public void updateList() {
        // Only notifies the adapter. New data comes from the loader, not from this call.
        if (m_composersongsAdapter != null)
            m_composersongsAdapter.notifyDataSetChanged();
    }

    /**
     * Must be called before a sort reload or a display switch, since both use the stored fragment
     * directly.
     */
    public void setFragmentRef(ComposersongListFragment fragment) {
        m_composersongListFragment = fragment;
    }
    
    public ComposersongListFragment getFragmentRef() {
        return m_composersongListFragment;
    }
    
    // adjusts tab colors and, unless colorFormattingOnly, tab sizes on pre-Honeycomb devices
    private void modifyTabFormatting(boolean colorFormattingOnly) {
        // API level 11 is Honeycomb. From that version on, the tabs keep their default look.
        if (android.os.Build.VERSION.SDK_INT < 11) {
            if (mDetailsTabHost != null && mDetailsTabHost.getTabWidget() != null) {
                int tabCount = mDetailsTabHost.getTabWidget().getTabCount();
                for (int i=0; i<tabCount; i++) {
                    View view = (View) mDetailsTabHost.getTabWidget().getChildTabViewAt(i);
                    if (view != null) {
                        view.setBackgroundColor(m_backgroundColor);
                        if (!colorFormattingOnly) {
                            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                            // The compound assignment truncates to int, so a 60 px tab becomes 39
                            // px (60 × 0.66 = 39.6).
                            layoutParams.height *= .66;
                        }
                        View innerView = view.findViewById(android.R.id.title);
                        // Text color is chosen by getOptimalTextColor against m_backgroundColor
                        // and is applied even in color-only mode. Gravity, line wrapping and size
                        // change only when colorFormattingOnly is false.
                        if (innerView instanceof TextView) {
                            if (!colorFormattingOnly)  {
                                ((TextView)innerView).setGravity(Gravity.CENTER);
                                ((TextView)innerView).setSingleLine(false);
                            }
                            ((TextView)innerView).setTextColor(m_utilities.getOptimalTextColor(m_backgroundColor));
                            if  (!colorFormattingOnly) {
                                // The title fills the tab's height but wraps its width, and with
                                // single-line turned off above, long labels can take two lines.
                                innerView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                                innerView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            }
                        }
                    }
                }
            }
        }
    }
    
    // Play All button on Composer's Songs header 
    View.OnClickListener PlayAllClickListener = new View.OnClickListener() {
       @Override
       public void onClick(View v) {
          try {
             Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " PlayAllClickListener", "PlayAllClickListener onClick");
             // Every header action first checks mService. When it is null, a non-cancelable dialog
             // appears whose OK button only dismisses it.
             if (mService != null) {
                // Fetches the composer's songs in the current sort order, so playback matches the
                // list.
                SongInfo[] songIds = MusicUtils.getComposerSongsByName(m_currentContext, ((ComposersongsRBFActivity)m_currentContext).composerName, 
                                                                       m_composersongsSortOrder);
                // Start index 0 begins at the first song in that order. The same trailing
                // arguments are passed by shuffle and by the item click.
                MusicUtils.playAllClearIds(m_currentContext, songIds, 0, -1, false, false, null);
             }
             else {
                new AlertDialog.Builder(m_currentContext).setTitle(R.string.music_service_unavailable_title).setMessage(R.string.music_service_unavailable_message)
                      .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog, int whichButton) {
                         }
                      }).setCancelable(false).show();
             }
          } catch (Exception e) {
             Log.e("com.velbelor.mprtrial:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " PlayAllClickListener onClick", e.getMessage(), e);
          }
       }
    };

    
    
    // Shuffle All button on Composer's Songs header 
    View.OnClickListener ShuffleAllClickListener = new View.OnClickListener() {
       @Override
       public void onClick(View v) {
          try {
             Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ShuffleAllClickListener", "ShuffleAllClickListener onClick");
             if (mService != null) {
                // "RANDOM()" is passed as the ORDER BY text, so the fetch itself returns a random
                // order each time. Playback then starts at index 0 of that shuffled array.
                SongInfo[] songIds = MusicUtils.getComposerSongsByName(m_currentContext, ((ComposersongsRBFActivity)m_currentContext).composerName, "RANDOM()");
                MusicUtils.playAllClearIds(m_currentContext, songIds, 0, -1, false, false, null);
             }
             else {
                new AlertDialog.Builder(m_currentContext).setTitle(R.string.music_service_unavailable_title).setMessage(R.string.music_service_unavailable_message)
                      .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog, int whichButton) {
                         }
                      }).setCancelable(false).show();
             }
          } catch (Exception e) {
             Log.e("com.velbelor.mprtrial:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " ShuffleAllClickListener onClick", e.getMessage(), e);
          }
       }
    };

    
    // Queue All button on Composer's Songs header 
    View.OnClickListener QueueAllClickListener = new View.OnClickListener() {
       @Override
       public void onClick(View v) {
          try {
             Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " QueueAllClickListener", "QueueAllClickListener onClick");
             if (mService != null) {
                // With the two tabs added in completeActivityCreation, either tab passes this
                // check; the toast appears only if getCurrentTab returns some other index.
                if (mDetailsTabHost.getCurrentTab() == 0 || mDetailsTabHost.getCurrentTab() == 1) {
                    ((RemixFragmentActivity) m_currentContext).optionSelector(16, -1, null, null, null, 
                                                                            -1, -1, null, -1, ((ComposersongsRBFActivity)m_currentContext).composerName, -1, -1);
                }
                else
                    Toast.makeText(m_currentContext, R.string.composersongs_queue_all_no_tab, Toast.LENGTH_SHORT).show();
             }
             else {
                new AlertDialog.Builder(m_currentContext).setTitle(R.string.music_service_unavailable_title).setMessage(R.string.music_service_unavailable_message)
                      .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog, int whichButton) {
                         }
                      }).setCancelable(false).show();
             }
          } catch (Exception e) {
             Log.e("com.velbelor.mprtrial:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " QueueAllClickListener onClick", e.getMessage(), e);
          }
       }
    };

    
    // Sort Order button on Composer's Songs header
    View.OnClickListener SortOrderClickListener = new View.OnClickListener() {
       @Override
       public void onClick(View v) {
          try {
             Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " SortOrderClickListener", "SortOrderClickListener onClick");
             if (mService != null) {
                // showComposersongSortOptionsDialog repeats the mService check itself, so it can
                // also be called from elsewhere.
                showComposersongSortOptionsDialog();
             }
             else {
                new AlertDialog.Builder(m_currentContext).setTitle(R.string.music_service_unavailable_title).setMessage(R.string.music_service_unavailable_message)
                      .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog, int whichButton) {
                         }
                      }).setCancelable(false).show();
             }
          } catch (Exception e) {
             Log.e("com.velbelor.mprtrial:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " SortOrderClickListener onClick", e.getMessage(), e);
          }
       }
    };
    
    
    // Display view button on Composer's Songs header
    View.OnClickListener DisplayViewClickListener = new View.OnClickListener() {
       @Override
       public void onClick(View v) {
          try {
             Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " DisplayViewClickListener", "DisplayViewClickListener onClick");
             if (mService != null) {
                showComposersongDisplayOptionsDialog();
             }
             else {
                new AlertDialog.Builder(m_currentContext).setTitle(R.string.music_service_unavailable_title).setMessage(R.string.music_service_unavailable_message)
                      .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog, int whichButton) {
                         }
                      }).setCancelable(false).show();
             }
          } catch (Exception e) {
             Log.e("com.velbelor.mprtrial:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " DisplayViewClickListener onClick", e.getMessage(), e);
          }
       }
    };
    
    
    // Show Composer's Songs display options dialog
    private void showComposersongDisplayOptionsDialog() {
        try {
            if (mService != null) {
                // A new dialog fragment is created on every call and shown under a fixed tag. The
                // field always refers to the most recent one.
                FragmentManager fm = getSupportFragmentManager();
                
                m_composersongDisplayOptionsDialog = new ComposersongDisplayOptionsDialogFragment();
                // Hands this activity to the dialog before it is shown.
                m_composersongDisplayOptionsDialog.newInstance(this);
                m_composersongDisplayOptionsDialog.show(fm, "dialogfragment_displayoptions");
            }
            else {
                new AlertDialog.Builder(m_currentContext).setTitle(R.string.music_service_unavailable_title).setMessage(R.string.music_service_unavailable_message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).setCancelable(false).show();
            }
        } catch (Exception e) {
            Log.e("com.velbelor.mprtrial:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " showComposersongDisplayOptionsDialog", e.getMessage(), e);
        }
    }
    
    
    // Show Composer's Songs sort options dialog
    private void showComposersongSortOptionsDialog() {
        try {
            if (mService != null) {
                FragmentManager fm = getSupportFragmentManager();
                
                m_composersongSortOptionsDialog = new ComposersongSortOptionsDialogFragment();
                m_composersongSortOptionsDialog.newInstance(this);
                m_composersongSortOptionsDialog.show(fm, "dialogfragment_sortoptions");
            }
            else {
                new AlertDialog.Builder(m_currentContext).setTitle(R.string.music_service_unavailable_title).setMessage(R.string.music_service_unavailable_message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).setCancelable(false).show();
            }
        } catch (Exception e) {
            Log.e("com.velbelor.mprtrial:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " showComposersongSortOptionsDialog", e.getMessage(), e);
        }
    }


    // Function to set sort order for composer's songs
    public void sortOrderSelector(int which, boolean reloadList) {
        // The id is stored even when the switch does not handle it. In that case the sort text and
        // icon stay as they were, and with reloadList true the unknown id is still saved.
        m_sortOrderId = which;
        // Looked up on each call and null-checked in every case, since the header may lack the
        // sort icon.
        ImageView imgSortOrder = (ImageView) findViewById(R.id.sort_order_button_img);
        switch (which) {
           case 0: //Ascending Title
              m_composersongsSortOrder = MediaStore.Audio.Media.TITLE_KEY + " ASC";
              if (imgSortOrder != null)
                 imgSortOrder.setImageResource(R.drawable.sort_order_ascending);
              break;
           case 1: //Descending Title
              m_composersongsSortOrder = MediaStore.Audio.Media.TITLE_KEY + " DESC";
              if (imgSortOrder != null)
                 imgSortOrder.setImageResource(R.drawable.sort_order_descending);
              break;
           case 2:
              // Newest year first, then title within a year, so a 2005 track comes before a 1999
              // one, and two 2005 tracks sort by title key.
              m_composersongsSortOrder = MediaStore.Audio.Media.YEAR + " DESC, " + MediaStore.Audio.Media.TITLE_KEY + " ASC"; //Release Year (Newest first)
              if (imgSortOrder != null)
                  imgSortOrder.setImageResource(R.drawable.sort_order_release_desc);
               break;
            case 3:
                // Oldest year first, then title within a year.
                m_composersongsSortOrder = MediaStore.Audio.Media.YEAR + " ASC, " + MediaStore.Audio.Media.TITLE_KEY + " ASC"; //Release Year (Oldest first)
                if (imgSortOrder != null)
                    imgSortOrder.setImageResource(R.drawable.sort_order_release_asc);
                break;
           default:
              break;
        }
        // With reloadList false only the fields and the icon change. Nothing reloads and nothing
        // is saved. With true, loader 14 is restarted with the fragment as its callbacks, and the
        // choice is then saved.
        if (reloadList) {
           // restart the loader to get the new cursor
           m_composersongListFragment.getLoaderManager().restartLoader(14, null, m_composersongListFragment);
           
           // store the sort order in shared preferences
           SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
           // Saves the numeric id, not the ORDER BY text.
           editor.putInt("defaultComposersongsSortOrder", which);
           editor.apply();
           Utilities.requestBackup(m_currentContext);
        }
    }

    
    // Function to set display view for composer's songs
    public int composersongDisplayViewSelector(int which, boolean reloadList) {
        // Stays 0 when which is neither 0 nor 1, and that 0 is returned.
        int newDisplayView = 0;
        try {
            ImageView imgDisplayView = (ImageView) findViewById(R.id.display_view_button_img);
            // Scroll state is taken from whichever view is visible before the switch. If neither
            // view is visible, no state is kept and nothing is restored later.
            Parcelable sslvState = null;
            GridView gv = (GridView) findViewById(R.id.composersongs_grid);
            // The list is checked before the grid, so if both are visible the list's state is the
            // one saved.
            if (findViewById(R.id.composersongs_slv).getVisibility() == View.VISIBLE)
                sslvState = m_composersongListFragment.getListView().onSaveInstanceState();
            else if (gv.getVisibility() == View.VISIBLE)
                sslvState = gv.onSaveInstanceState();
            switch (which) {
                case 0: //List view
                    // List mode uses the expandable row layout, hides the grid and shows the list.
                    newDisplayView = R.layout.track_list_item_expandable;
                    gv.setVisibility(View.INVISIBLE);
                    findViewById(R.id.composersongs_slv).setVisibility(View.VISIBLE);
                    if (imgDisplayView != null)
                        imgDisplayView.setImageResource(R.drawable.ic_list_w);
                    break;
                case 1: //Thumbnail view
                    {
                        newDisplayView = R.layout.composersongs_grid_item;
                        // adjust the gridview column width based on the screen width so that a thumbnail will fit 
                        Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " displayViewSelector", "screen width = " + 
                                m_utilities.getScreenWidth() + ", padding right = " + gv.getPaddingRight());
                        // Column width depends on screen width and right padding. A 720-wide
                        // screen with zero padding gets 154, while a padding above zero leaves the
                        // width unchanged. A 480-wide screen gets 114 with padding and 144
                        // without. Anything under 480 gets 114.
                        if (m_utilities.getScreenWidth() >= 540) { // higher res screen
                            if (gv.getPaddingRight() <= 0)
                                gv.setColumnWidth(154);
                        }
                        else if (m_utilities.getScreenWidth() >= 480) { // lower resolution screen
                            if (gv.getPaddingRight() > 0)
                                gv.setColumnWidth(114);
                            else
                                gv.setColumnWidth(144);
                        }
                        else // smallest screen
                            gv.setColumnWidth(114);
                        findViewById(R.id.composersongs_slv).setVisibility(View.INVISIBLE);
                        gv.setVisibility(View.VISIBLE);
                        if (imgDisplayView != null)
                            imgDisplayView.setImageResource(R.drawable.ic_grid_w);
                    }
                    break;

                default:
                    break;
            }
            
            // The same adapter is given the new row layout and attached to both the grid and the
            // list. Loader 14 is then restarted and the choice saved, as in sortOrderSelector.
            if (reloadList) {
                // update composer songs list and restart the loader to get the new cursor
                m_composersongsAdapter.setViewResource(newDisplayView);
                m_composersongsAdapter.setResource(newDisplayView);
                m_composersongsAdapter.notifyDataSetChanged();
                gv.setAdapter(m_composersongsAdapter);
                m_composersongListFragment.getListView().setAdapter(m_composersongsAdapter);
                gv.setAdapter(m_composersongsAdapter);
                m_composersongListFragment.getLoaderManager().restartLoader(14, null, m_composersongListFragment);

                // store the display view in shared preferences
                SharedPreferences.Editor editor = ((MusicPlayerRemix) getApplication()).m_prefs.edit();
                editor.putInt("defaultComposersongsDisplayView", which);
                editor.apply();
                Utilities.requestBackup(m_currentContext);
            }

            // The state is restored into whichever view is visible after the switch, which may not
            // be the view it came from. A ClassCastException here is only logged as a warning, and
            // only when m_WARNING is set.
            if (sslvState != null) {
                try {
                    // restore list view scroll position
                    if (findViewById(R.id.composersongs_slv).getVisibility() == View.VISIBLE)
                        m_composersongListFragment.getListView().onRestoreInstanceState(sslvState);
                    else if (gv.getVisibility() == View.VISIBLE)
                        gv.onRestoreInstanceState(sslvState);
                } catch (ClassCastException cce) {
                    if (m_WARNING)
                        Log.w("com.velbelor.mprtrial:" + "WARNING in " + m_currentContext.getClass().getSimpleName() + " displayViewSelecto",
                                "ClassCastException ERROR while restoring instance state");
                } catch (Exception e) {
                    Log.e("com.velbelor.mprtrial:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " composersongDisplayViewSelector",
                            "ERROR while restoring instance state - " + e.getMessage(), e);
                }
            }
        } catch (Exception e) {
            Log.e("com.velbelor.mprtrial:" + "ERROR in " + m_currentContext.getClass().getSimpleName() + " composersongDisplayViewSelector", e.getMessage(), e);
        }
        // The caller receives the row layout id chosen for which, or 0.
        return newDisplayView;
    }
    
    
    // List item onClick action -> Play all composer's songs starting at the selected track
    public AdapterView.OnItemClickListener ComposersongItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
           // When the main menu is open, a tap only closes it. No song is added or played.
           if (m_sdMainMenu.isOpened())
              m_sdMainMenu.animateClose();
           else {
              // Stays empty on success. Each failure below puts a message in it, and the dialog at
              // the end shows that message.
              String errDetails = "";
              try {
                 Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " ComposersongItemClickListener", 
                       "composersongs list item click detected, position = " + position);

                 // here add song, if the app is in playlist add multi mode
                 if (((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId() != -1L) {
                    if (m_composersongsAdapter != null) {
                       if (m_composersongsAdapter.getCount() > 0) {
                          SongInfo[] songIds = {new SongInfo()};
                          // Moves the adapter's cursor to the tapped row and reads its _ID column.
                          // getColumnIndexOrThrow throws if the column is missing, and the catch
                          // below turns that into the error message.
                          m_composersongsAdapter.getCursor().moveToPosition(position);
                          songIds[0].songId = m_composersongsAdapter.getCursor().getLong(
                                              m_composersongsAdapter.getCursor().getColumnIndexOrThrow(MediaStore.Audio.Media._ID));                 
                          MusicUtils.addToPlaylist(m_currentContext, songIds, ((MusicPlayerRemix) getApplication()).getPlaylistMultiAddId());
                          displayPlaylistMultiAddInfo(true);
                       }
                       else {
                          errDetails = getResources().getString(R.string.cursor_did_not_load);
                       }
                    } else {
                       errDetails = getResources().getString(R.string.composersongs_adapter_did_not_load);
                    }
                 }
                 else {
                    // Play all composer's songs starting at the selected track
                    SongInfo[] songIds = MusicUtils.getComposerSongsByName(m_currentContext, ((ComposersongsRBFActivity)m_currentContext).composerName, 
                                                                        m_composersongsSortOrder);
                    // Fetches the songs again in the current sort order and starts at the tapped
                    // index, so tapping position 3 starts at the fourth song of that array.
                    MusicUtils.playAllClearIds(m_currentContext, songIds, position, -1, false, false, null);
                 }
              } catch (Exception e) {
                 Log.e("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onCreate (ComposersongItemClickListener onClick)",
                       e.getMessage(), e);
                 // The exception message replaces any earlier detail and is shown in the error
                 // dialog.
                 errDetails = e.getMessage();
              }
              // The detail text appears in a dialog that can be closed only with OK.
              if (errDetails != "") {
                 final AlertDialog.Builder alertDialog = new AlertDialog.Builder(m_currentContext);
                 alertDialog.setTitle(R.string.error_dialog_title)
                          .setMessage("Error Details: " + errDetails)
                          .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialog, int whichButton) {
                             }
                          }).setCancelable(false).show();
              }
           }
        }
     };
}
