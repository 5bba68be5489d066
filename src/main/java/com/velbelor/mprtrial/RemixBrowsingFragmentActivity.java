/*
 * Browsing screens built on this base share their touch and click wiring for a row of list-action
 * buttons, a top bar and a now-playing top border. Subclasses call completeActivityCreation after
 * the parent class has set the layout; it looks up the views, attaches the listeners below and
 * squares the album art once it has been measured. Every touch listener checks the main-menu
 * drawer first, so that while the menu is open a tap only closes it. Subclasses must supply
 * updateList, which the media-scanner client calls to refresh the list after the playing track's
 * file is rescanned.
 */
package com.velbelor.mprtrial;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public abstract class RemixBrowsingFragmentActivity extends RemixFragmentActivity {
	
	/**
	 * Both flags are always true, so each info and error log call below runs; setting one to false
	 * silences that level in this class.
	 */
	private static boolean m_INFO = true;
	private static boolean m_ERROR = true;
	
	public RelativeLayout m_rlPlayAll;
	public RelativeLayout m_rlShuffleAll;
	public RelativeLayout m_rlQueueAll;
	public RelativeLayout m_rlSortOrder;	
	public RelativeLayout m_rlDisplayView;
	public RelativeLayout m_rlNowPlayingTopBorder;
	public RelativeLayout m_rlTopBar;

	/**
	 * A failure in the parent's onCreate is logged and swallowed, so the activity keeps starting.
	 * The log tag uses the class of RemixActivity.m_currentContext, not necessarily this instance.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
		}
		catch(Exception e){
			if(m_ERROR)
				Log.e("com.velbelor.mprtrial:ERROR in "+RemixActivity.m_currentContext.getClass().getSimpleName()+" onCreate",e.getMessage(),e);
		}
	}
		
	/**
	 * The layout passed in must contain nowplayingtopborder and topbar, since those two are used
	 * without a null check. Play all, shuffle all, queue all, sort order and display view are
	 * optional and get a listener only when the layout has them.
	 */
	public void completeActivityCreation(Bundle savedInstanceState, int layout_id, int themeId, int syswallpaperThemeId){
		super.completeActivityCreation(savedInstanceState, layout_id, themeId, syswallpaperThemeId);
		
		m_rlNowPlayingTopBorder = (RelativeLayout)findViewById(R.id.nowplayingtopborder);
		m_rlNowPlayingTopBorder.setOnTouchListener(TopBorderTouchListener);
		m_rlNowPlayingTopBorder.setOnClickListener(TopBorderClickListener);			
		
		m_rlPlayAll = (RelativeLayout)findViewById(R.id.playall);
		if(m_rlPlayAll!=null) m_rlPlayAll.setOnTouchListener(PlayAllTouchListener);
		
		m_rlShuffleAll = (RelativeLayout)findViewById(R.id.shuffleall);
		if(m_rlShuffleAll!=null) m_rlShuffleAll.setOnTouchListener(ShuffleAllTouchListener);
		
		m_rlQueueAll = (RelativeLayout)findViewById(R.id.queueall);	
		if(m_rlQueueAll!=null) m_rlQueueAll.setOnTouchListener(QueueAllTouchListener);
		
		m_rlSortOrder = (RelativeLayout)findViewById(R.id.sort_order_layout);
		if(m_rlSortOrder!=null) m_rlSortOrder.setOnTouchListener(SortOrderTouchListener);
		
		m_rlDisplayView = (RelativeLayout)findViewById(R.id.display_view_layout);
		if(m_rlDisplayView!=null) m_rlDisplayView.setOnTouchListener(DisplayViewTouchListener);
		
		m_rlTopBar = (RelativeLayout)findViewById(R.id.topbar);
		m_rlTopBar.setOnTouchListener(TopBarTouchListener);
		m_rlTopBar.setOnClickListener(TopBarClickListener);
		
		// The square size can only be read after layout, so the resize runs in a pre-draw callback
		// rather than here.
		ViewTreeObserver vto = m_imgAlbumArt.getViewTreeObserver();
		vto.addOnPreDrawListener(
			new ViewTreeObserver.OnPreDrawListener() {
				// The callback reaches the album art through RemixActivity.m_currentContext, so it
				// relies on that being this activity when the first draw happens.
				public boolean onPreDraw() {
					try{
						// make the album art square, keeping its existing positioning rules
						int newWidthHeight = ((RemixFragmentActivity)RemixActivity.m_currentContext).m_imgAlbumArt.getHeight();
						
						// getRules() is indexed by the RelativeLayout verb constants, so each rule
						// below keeps the anchor the old params had for the same verb. Index 14 is
						// CENTER_HORIZONTAL, whose value is either TRUE or 0.
						int[] oldLayoutParamRules = ((RelativeLayout.LayoutParams)((RemixFragmentActivity)RemixActivity.m_currentContext).m_imgAlbumArt.getLayoutParams()).getRules();
	
						RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						// Example: a measured height of 240 gives a 240 by 240 view, so the width
						// follows the height and not the other way round.
						layoutParams2.width = newWidthHeight; // this is in pixels
						layoutParams2.height = newWidthHeight; // this is in pixels
						layoutParams2.addRule(RelativeLayout.RIGHT_OF,oldLayoutParamRules[1]);
						layoutParams2.addRule(RelativeLayout.LEFT_OF,oldLayoutParamRules[0]);
						layoutParams2.addRule(RelativeLayout.BELOW,oldLayoutParamRules[3]);
						layoutParams2.addRule(RelativeLayout.ABOVE,oldLayoutParamRules[2]);
						layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL,oldLayoutParamRules[14]);
	
						((RemixFragmentActivity)RemixActivity.m_currentContext).m_imgAlbumArt.setLayoutParams(layoutParams2);
	
						ViewTreeObserver vto = ((RemixFragmentActivity)RemixActivity.m_currentContext).m_imgAlbumArt.getViewTreeObserver(); 
						// Removing the listener makes the resize run only once. If an exception is
						// thrown before this line, the listener stays attached and tries again on
						// the next pre-draw.
						vto.removeOnPreDrawListener(this);
					}
					catch(Exception e) {
						if(m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in MainActivity onCreate (imgAlbumArt onPreDraw)",e.getMessage(),e);
					}
					// Returning true lets the current frame draw even though new layout params
					// were set.
					return true;				
				}
			});
	}	
	
	/**
	 * Acts only as a pressed-state highlight; no click action is attached to this button here.
	 */
	View.OnTouchListener PlayAllTouchListener = new View.OnTouchListener() {
	    public boolean onTouch(View v, MotionEvent event) {
	    	boolean result=false;
	        try{
		        int action = event.getAction();
	    		// While the main menu is open, only ACTION_UP closes it and returns true to
	    		// consume that event. DOWN and MOVE events fall through and return false.
	    		if(m_sdMainMenu.isOpened()){
	        	
	    			if(action == MotionEvent.ACTION_UP) {	            	
	    				m_sdMainMenu.animateClose();
	    				result = true; 
	    			}
	        	}
	        	else{
	            	if(action == MotionEvent.ACTION_DOWN){
	            		// The pressed colour comes from the application's default background
	            		// colour.
	            		v.setBackgroundColor(((MusicPlayerRemix)getApplication()).getDefaultBackgroundColor());
	   	        	}
	            	else if(action == MotionEvent.ACTION_UP||
	            			action == MotionEvent.ACTION_CANCEL){            		
	                	// UP and CANCEL both restore the translucent black resting colour, so a
	                	// cancelled press does not leave the highlight on.
	                	v.setBackgroundColor(0x99000000);
	            	}
	        	}
	        }
	        catch(Exception e){
	        	if(m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in "+RemixActivity.m_currentContext.getClass().getSimpleName()+" onCreate (rlPlayAll onTouch)",e.getMessage(),e);
	        	result = false;
	        }
	        
	        // Outside the menu-close case this returns false, so the view's own touch handling
	        // still runs.
	        return result;
	    }
	};
	
	/**
	 * Same behaviour as PlayAllTouchListener, applied to the shuffle-all button.
	 */
	View.OnTouchListener ShuffleAllTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			boolean result=false;
			try{
				int action = event.getAction();
	    		if(m_sdMainMenu.isOpened()){
	        	
	    			if(action == MotionEvent.ACTION_UP) {	            	
	    				m_sdMainMenu.animateClose();
	    				result = true; 
	    			}
	        	}
	        	else{
	            	if(action == MotionEvent.ACTION_DOWN){
	            		v.setBackgroundColor(((MusicPlayerRemix)getApplication()).getDefaultBackgroundColor());
	   	        	}
	            	else if(action == MotionEvent.ACTION_UP||
	            			action == MotionEvent.ACTION_CANCEL){            		
	                	v.setBackgroundColor(0x99000000);
	            	}
	        	}
	        }
	        catch(Exception e){
	        	if(m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in "+RemixActivity.m_currentContext.getClass().getSimpleName()+" onCreate (rlShuffleAll onTouch)",e.getMessage(),e);
	        	result = false;
	        }
	        
	        return result;	
	    }
	};

	/**
	 * Same behaviour as PlayAllTouchListener, applied to the queue-all button.
	 */
	View.OnTouchListener QueueAllTouchListener = new View.OnTouchListener() {
	    public boolean onTouch(View v, MotionEvent event) {
	    	boolean result=false;
	    	try{
	    		int action = event.getAction();
	    		if(m_sdMainMenu.isOpened()){
	        	
	    			if(action == MotionEvent.ACTION_UP) {	            	
	    				m_sdMainMenu.animateClose();
	    				result = true; 
	    			}
	        	}
	        	else{
	            	if(action == MotionEvent.ACTION_DOWN){
	            		v.setBackgroundColor(((MusicPlayerRemix)getApplication()).getDefaultBackgroundColor());
	   	        	}
	            	else if(action == MotionEvent.ACTION_UP||
	            			action == MotionEvent.ACTION_CANCEL){            		
	                	v.setBackgroundColor(0x99000000);
	            	}
	        	}
	    	}
	    	catch(Exception e){
	        	if(m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in "+RemixActivity.m_currentContext.getClass().getSimpleName()+" onCreate (rlQueueAll onTouch)",e.getMessage(),e);
	        	result = false;
	        }
	        
	        return result;	
	    }
	};
	
	/**
	 * Same behaviour as PlayAllTouchListener, applied to the sort-order control.
	 */
	View.OnTouchListener SortOrderTouchListener = new View.OnTouchListener() {
	    public boolean onTouch(View v, MotionEvent event) {
	    	boolean result=false;
	    	try{
	    		int action = event.getAction();
	    		if(m_sdMainMenu.isOpened()){
	        	
	    			if(action == MotionEvent.ACTION_UP) {	            	
	    				m_sdMainMenu.animateClose();
	    				result = true; 
	    			}
	        	}
	        	else{
	            	if(action == MotionEvent.ACTION_DOWN){
	            		v.setBackgroundColor(((MusicPlayerRemix)getApplication()).getDefaultBackgroundColor());
	   	        	}
	            	else if(action == MotionEvent.ACTION_UP||
	            			action == MotionEvent.ACTION_CANCEL){            		
	                	v.setBackgroundColor(0x99000000);
	            	}
	        	}
	    	}
	    	catch(Exception e){
	        	if(m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in "+RemixActivity.m_currentContext.getClass().getSimpleName()+" onCreate (rlSortOrder onTouch)",e.getMessage(),e);
	        	result = false;
	        }
	        
	        return result;	
	    }
	};
	
	/**
	 * Same behaviour as PlayAllTouchListener, applied to the display-view control.
	 */
	View.OnTouchListener DisplayViewTouchListener = new View.OnTouchListener() {
	    public boolean onTouch(View v, MotionEvent event) {
	    	boolean result=false;
	    	try{
	    		int action = event.getAction();
	    		if(m_sdMainMenu.isOpened()){
	        	
	    			if(action == MotionEvent.ACTION_UP) {	            	
	    				m_sdMainMenu.animateClose();
	    				result = true; 
	    			}
	        	}
	        	else{
	            	if(action == MotionEvent.ACTION_DOWN){
	            		v.setBackgroundColor(((MusicPlayerRemix)getApplication()).getDefaultBackgroundColor());
	   	        	}
	            	else if(action == MotionEvent.ACTION_UP||
	            			action == MotionEvent.ACTION_CANCEL){            		
	                	v.setBackgroundColor(0x99000000);
	            	}
	        	}
	    	}
	    	catch(Exception e){
	        	if(m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in "+RemixActivity.m_currentContext.getClass().getSimpleName()+" onCreate (rlDisplayView onTouch)",e.getMessage(),e);
	        	result = false;
	        }
	        
	        return result;	
	    }
	};
	
	/**
	 * This has three states in priority order: the open main menu, then the closed now-playing
	 * drawer, then the open now-playing drawer.
	 */
	View.OnTouchListener TopBarTouchListener = new View.OnTouchListener() {
	    public boolean onTouch(View v, MotionEvent event) {
	    	boolean result = false;
	    	try{
		        int action = event.getAction();
	
		        // The drawer is looked up on every event and is not null-checked; a layout without
		        // sdNowPlaying makes this throw, and the touch is then reported as not handled.
		        RemixMultiDirectionSlidingDrawer sdNowPlaying = (RemixMultiDirectionSlidingDrawer) findViewById(R.id.sdNowPlaying);
				
	    		// Returning true on this UP consumes the release, so TopBarClickListener does not
	    		// fire and the activity stays open while the menu closes.
	    		if(m_sdMainMenu.isOpened()){	        	
	    			if(action == MotionEvent.ACTION_UP) {	            	
	    				m_sdMainMenu.animateClose();
	    				result = true; 
	    			}
	        	}
	    		else if(!sdNowPlaying.isOpened()){
	            	if(action == MotionEvent.ACTION_DOWN){
	            		v.setBackgroundColor(((MusicPlayerRemix)getApplication()).getDefaultBackgroundColor());
	   	        	}
	            	else if(action == MotionEvent.ACTION_UP||
	            			action == MotionEvent.ACTION_CANCEL){            		
	                	v.setBackgroundColor(0x99000000);
	            	}
	        	}
				else{
					// With the now-playing drawer open, a release on the top bar closes that
					// drawer and is consumed instead of finishing the activity.
					if(action == MotionEvent.ACTION_UP) {				
						sdNowPlaying.animateClose();
						result = true; 
					}					
				}     
	    	}
	    	catch(Exception e){
	        	if(m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in MainActivity onCreate (rlTopBar onTouch)",e.getMessage(),e);
	        	result = false;
	        }
	        
	      return result;
	    }
	};
	
	/**
	 * This fires only when TopBarTouchListener returned false for the release, that is, with both
	 * drawers closed, and it ends this screen.
	 */
	View.OnClickListener TopBarClickListener = new View.OnClickListener() {
		public void onClick(View v) {
	    	try{
				if(m_INFO)Log.i("com.velbelor.mprtrial:"+RemixActivity.m_currentContext.getClass().getSimpleName()+" TopBarClickListener","TopBarClickListener onClick");
				finish();
			}
			catch(Exception e){
				if(m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in "+RemixActivity.m_currentContext.getClass().getSimpleName()+" TopBarClickListener onClick",e.getMessage(),e);
			}
		}
	};
	
	/**
	 * Unlike the other listeners, this one ignores the main menu state and always returns false.
	 * That lets the view's click handling reach TopBorderClickListener.
	 */
	View.OnTouchListener TopBorderTouchListener = new View.OnTouchListener() {
	    public boolean onTouch(View v, MotionEvent event) {
	    	boolean result = false;
	    	try{
	        	int action = event.getAction();
	        	if(action == MotionEvent.ACTION_DOWN){
	        		v.setBackgroundColor(((MusicPlayerRemix)getApplication()).getDefaultBackgroundColor());
	        	}
	        	else if(action == MotionEvent.ACTION_UP||
	        			action == MotionEvent.ACTION_CANCEL){            		
	            	// The resting colour here is a more opaque black than the 0x99000000 used by
	            	// the browse buttons.
	            	v.setBackgroundColor(0xd4000000);
	        	}       
	      }
	      catch(Exception e){
	        	if(m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in MainActivity onCreate (rlTopBorder onTouch)",e.getMessage(),e);
	        	result = false;
	      }
	        
	      return result;
	    }
	};
	
	View.OnClickListener TopBorderClickListener = new View.OnClickListener() {
		public void onClick(View v) {
	    	try{
				if(m_INFO)Log.i("com.velbelor.mprtrial:"+RemixActivity.m_currentContext.getClass().getSimpleName()+" TopBorderClickListener","TopBorderClickListener onClick");
				// Opens the playback viewer through an implicit intent action.
				// FLAG_ACTIVITY_CLEAR_TOP brings an existing instance forward and finishes the
				// activities above it instead of stacking a new copy.
				Intent intent = new Intent("com.velbelor.mprtrial.PLAYBACK_VIEWER");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			catch(Exception e){
				if(m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in "+RemixActivity.m_currentContext.getClass().getSimpleName()+" TopBorderClickListener onClick",e.getMessage(),e);
			}
		}
	};
	
	/**
	 * This is called from RemixMediaScannerConnectionClient only when the context's direct
	 * superclass is this class.
	 */
	public abstract void updateList();	
}
