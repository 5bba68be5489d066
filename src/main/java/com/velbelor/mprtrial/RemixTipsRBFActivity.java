/*
 * Shows five remix help topics in a list and opens the chosen topic's instructions in a modal
 * dialog. onCreate passes the layout and theme ids to the inherited creation step. Its override
 * here fills the list from getRemixTipsData through a SimpleAdapter and attaches the click
 * listener. The listener maps a row position back to string ids, so the row order in
 * getRemixTipsData must match the switch cases. A tap while the inherited main-menu drawer is open
 * only closes the drawer.
 */
package com.velbelor.mprtrial;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemixTipsRBFActivity extends RemixBrowsingFragmentActivity 
{
    private ListView                    m_lvRemixTips;
    private SimpleAdapter               m_remixtipsAdapter;
    
    public RemixTipsRBFActivity()
    {
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);

            int layoutResourceId = R.layout.helpbrowsingremixtips;
            int regularThemeId = 2131427350;
            int useSystemWallpaperThemeId = 2131427349;
            // The superclass sets up the layout and theme first, and then this class's override of
            // completeActivityCreation builds the list.
            completeActivityCreation(savedInstanceState, layoutResourceId, regularThemeId, useSystemWallpaperThemeId);
        }
        catch (Exception e)
        {
            android.util.Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate",  e.getMessage(), e);
        }
    }

    @Override
    public void completeActivityCreation(Bundle savedInstanceState, int layoutResourceId, int regularThemeId, int useSystemWallpaperThemeId)
    {
        // Must run before findViewById, because the superclass call is what puts the layout
        // containing lvRemixTips in place.
        super.completeActivityCreation(savedInstanceState, layoutResourceId, regularThemeId, useSystemWallpaperThemeId);
        
        m_lvRemixTips = (ListView) findViewById(R.id.lvRemixTips);
        
        List<? extends Map<String, ?>> remixtipsData = getRemixTipsData();
        
        // Each row map's "txtRemixTipItem" value is bound to the TextView txtRemixTipItem in the
        // row layout.
        m_remixtipsAdapter = new SimpleAdapter(
                this,
                remixtipsData,
                R.layout.helpbrowsingremixtipsitem,
                new String[] {"txtRemixTipItem"},
                new int[] {R.id.txtRemixTipItem}
                );
    
        m_lvRemixTips.setAdapter(m_remixtipsAdapter);
        m_lvRemixTips.setOnItemClickListener(RemixTipItemClickListener);
    }
    
    public AdapterView.OnItemClickListener RemixTipItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parentAdapterView, View selectedItemView, int position, long id)
        {
            // While the menu drawer is open, a row tap is used up closing it, and no tip is shown.
            if (m_sdMainMenu.isOpened())
                m_sdMainMenu.animateClose();
            else
            {
                try
                {
                    Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " RemixTipItemClickListener", "remix tip list item click detected, position = " + position);
                    int title = 0;
                    int msg = 0;
        
                    // Positions follow the row order in getRemixTipsData; a position outside 0–4
                    // leaves both ids at 0, so no dialog opens.
                    switch(position)
                    {
                    case 0:
                        title = R.string.WhatCanIDoWithRemixesList;
                        msg = R.string.WhatCanIDoWithRemixesListInstructions;
                        break;
                        
                    case 1:
                        title = R.string.CreateARemixByInsertingRemixCommands;
                        msg = R.string.CreateARemixByInsertingRemixCommandsInstructions;
                        break;
                        
                    case 2:
                        title = R.string.RemixCommands;
                        msg = R.string.RemixCommandsInstructions;
                        break;
                        
                    case 3:
                        title = R.string.DeleteARemix;
                        msg = R.string.DeleteARemixInstructions;
                        break;
                        
                    case 4:
                        title = R.string.EditARemix;
                        msg = R.string.EditARemixInstructions;
                        break;
                    }
                    
                    if (title != 0 && msg != 0)
                    {
                        // Not cancelable, so only OK dismisses it; the OK handler does nothing
                        // beyond the dialog's default close.
                        new AlertDialog.Builder(m_currentContext)
                                .setTitle(title)
                                .setMessage(msg)
                                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() 
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) 
                                    {
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    }
                }
                catch (Exception e)
                {
                    android.util.Log.e("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " onCreate (RemixTipItemClickListener onClick)",  e.getMessage(), e);
                }
            }
        }
    };
    
    /**
     * Inherited hooks for which this help screen has no work to do.
     */
    @Override
    public void updateList()
    {
    }
    
    @Override
    public void mediaServiceReady()
    {
    }
    
    /**
     * Nothing beyond the superclass state is saved.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Builds rows 0 to 4 in the same order as the switch in the click listener, each keyed by the
     * adapter's "txtRemixTipItem" column.
     */
    private List<Map<String, ?>> getRemixTipsData() 
    {
        List<Map<String, ?>> data = new ArrayList<Map<String, ?>>();
        Map<String, Object> m;
        
        m = new HashMap<String, Object>();
        m.put("txtRemixTipItem", getResources().getString(R.string.WhatCanIDoWithRemixesList));
        data.add(m);

        m = new HashMap<String, Object>();
        m.put("txtRemixTipItem", getResources().getString(R.string.CreateARemixByInsertingRemixCommands));
        data.add(m);

        m = new HashMap<String, Object>();
        m.put("txtRemixTipItem", getResources().getString(R.string.RemixCommands));
        data.add(m);

        m = new HashMap<String, Object>();
        m.put("txtRemixTipItem", getResources().getString(R.string.DeleteARemix));
        data.add(m);

        m = new HashMap<String, Object>();
        m.put("txtRemixTipItem", getResources().getString(R.string.EditARemix));
        data.add(m);
        
        return data;
    }
}
