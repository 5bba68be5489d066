/*
 * Runs a swipeable tutorial: a ViewPager filled by TutorialFragmentPagerAdapter, with a
 * CirclePageIndicator that shows the current page. The page listener tracks whether the last page
 * is showing. It hides the skip button there, and the first time that page is reached it marks the
 * tutorial complete. Marking it complete sets "displayTutorial" to false in the application's
 * shared preferences and requests a backup. On the last page a confirmed single tap closes the
 * activity. The skip button closes it at once if the tutorial was already completed; otherwise it
 * asks the user first.
 */
package com.velbelor.mprtrial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.viewpagerindicator.CirclePageIndicator;

public class TutorialFragmentActivity extends FragmentActivity {

	// viewpager
	private TutorialFragmentPagerAdapter mAdapter;
	private ViewPager mPager;
	// page indicator
	private CirclePageIndicator mIndicator;
	/**
	 * Written only by the page listener and read by the tap listener, which closes the activity
	 * only while this is true.
	 */
	private boolean mLastPage = false;
	/**
	 * Never reset within one activity instance, so swiping away from the last page and back writes
	 * the preference only once.
	 */
	private boolean reachedLastPage = false; // Complete tutorial requirement only when reaching last page for the first time
	private Context m_context;
	//---- Skip Tutorial Button ----
	private Button m_btnSkipTutorial;
	private GestureDetector mTapGestureDetector;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        try
    	{   
        	super.onCreate(savedInstanceState);    
            setContentView(R.layout.tutorial_fragment_activity);
            
            m_context = this;
    		
    		// Only the confirmed single-tap callback is overridden, so the detector just watches
    		// for a tap on the last page.
    		mTapGestureDetector = new GestureDetector(this,new TapGestureListener());

    		mAdapter = new TutorialFragmentPagerAdapter(getSupportFragmentManager());

    		mPager = (ViewPager) findViewById(R.id.tutorialPager);
    		mPager.setAdapter(mAdapter);
    		mPager.setOnTouchListener(new View.OnTouchListener() {
    			@Override
    			public boolean onTouch(View v, MotionEvent event) {
    				mTapGestureDetector.onTouchEvent(event);
    				// Returning false leaves the event unconsumed, so the pager still gets it and
    				// swipes between pages normally.
    				return false;
    			}
    		});
    		m_btnSkipTutorial = (Button)findViewById(R.id.btnSkipTutorial);
    		m_btnSkipTutorial.setOnClickListener(SkipTutorialOnClickListener);
    		
    		mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
    		mIndicator.setViewPager(mPager);

    		// Registered on the indicator rather than the pager because setViewPager makes the
    		// indicator the pager's page listener, and the indicator passes page events on to this
    		// one.
    		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
    			@Override
    			public void onPageSelected(int position) {
    				// With 5 pages, getCount() - 1 is 4, so only position 4 counts as the last
    				// page.
    				if(position >= (mAdapter.getCount() -1)){
    					mLastPage = true;
    					// Hidden on the last page, where a tap already closes the tutorial; shown
    					// again as soon as the user swipes back.
    					m_btnSkipTutorial.setVisibility(View.INVISIBLE);
    					if(!reachedLastPage){
    						CompleteTutorialRequirement();
    						reachedLastPage = true;
    					}
    				}
    				else{
    					mLastPage = false;
    					m_btnSkipTutorial.setVisibility(View.VISIBLE);
    				}
    			}
    			@Override
    			public void onPageScrolled(int position, float positionOffset,
    					int positionOffsetPixels) {

    			}
    			@Override
    			public void onPageScrollStateChanged(int state) {

    			}
    		});
    	}
    	catch(Exception ex)
    	{
    		Log.e("com.velbelor.mprtrial:ERROR in " + this.getClass().getSimpleName() + " onCreate", ex.getMessage(), ex);
    	}
    }
    
    
    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

	    @Override
	    public boolean onSingleTapConfirmed(MotionEvent e) {
	        // This callback fires only after the double-tap timeout has passed, so a double tap
	        // does not close the tutorial.
	        if (mLastPage){
	            finish();
	        }
	        return false;
	    }
	}
    
    
    private void CompleteTutorialRequirement()
    {
    	try
    	{			
			// The preference lives on the application object, so every activity reads the same
			// value; apply() saves it in the background before the backup request tells the system
			// data has changed.
			SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
    	    editor.putBoolean("displayTutorial", false);
    	    editor.apply();
    	    
    	    // Request data backup for Remix
    	    Utilities.requestBackup(m_context);
    	}
    	catch(Exception ex)
    	{
    		Log.e("com.velbelor.mprtrial:ERROR in " + this.getClass().getSimpleName() + " CompleteTutorialRequirement", ex.getMessage(), ex);
    	}
    }
    

	//============ Skip Tutorial Button ===========
    View.OnClickListener SkipTutorialOnClickListener = new View.OnClickListener()
    {
        public void onClick(View v) 
        {
        	try
        	{
        		// A missing key reads as true, so a fresh install counts as not having finished
        		// the tutorial and gets the warning dialog.
        		boolean displayTutorial = ((MusicPlayerRemix)getApplication()).m_prefs.getBoolean("displayTutorial", true);
        		if(displayTutorial)
        		{
        			// Display warning about tutorial not completed
        			new AlertDialog.Builder(m_context)
    				.setTitle(TutorialFragmentActivity.this.getResources().getString(R.string.skiptutorial_title)) 
        			.setMessage(R.string.skiptutorial_msg)
        			.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() 
        			{
        				public void onClick(DialogInterface dialog, int whichButton) 
        				{
        					// dismiss dialog
        				}
        			})
        			.setPositiveButton(R.string.yes_complete, new DialogInterface.OnClickListener() 
        			{
        				// Writes the completion flag before finish(), so the tutorial is marked
        				// done even though the last page was never shown.
        				public void onClick(DialogInterface dialog, int whichButton) 
        				{
        					// Complete tutorial requirement
        					CompleteTutorialRequirement();
        					// Exit tutorial
        					finish();
        				}
        			})
        			.setCancelable(true)
        			.show();
        		}
        		else
        		{
        			// Tutorial was completed previously, just exit tutorial
					finish();
        		}
        	}	
        	catch(Exception ex)
        	{
        		Log.e("com.velbelor.mprtrial:ERROR in " + this.getClass().getSimpleName() + " SkipTutorialOnClickListener onClick", ex.getMessage(),ex);
        	}	
        }
    };	
            
}
