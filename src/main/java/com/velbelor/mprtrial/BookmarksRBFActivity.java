/*
 * Runs the bookmarks browsing screen on top of RemixBrowsingFragmentActivity. onCreate hands three
 * fixed values to completeActivityCreation, which wires the sort-order and display-view controls
 * to click listeners. Those listeners open option dialog fragments while mService is set, and
 * otherwise show a blocking alert. displayViewSelector switches between the list fragment and the
 * grid, and sortOrderSelector updates m_bookmarksSortOrder; when reloadList is true, both restart
 * loader 15 on BookmarkListFragment, save the choice to the application's preferences and request
 * a backup. Item clicks read the bookmark row from m_bookmarksAdapter's cursor, which is shared by
 * the grid and the list.
 */
package com.velbelor.mprtrial;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

public class BookmarksRBFActivity extends RemixBrowsingFragmentActivity {

	/**
	 * Logging switches; each Log call below runs only when its flag is true.
	 */
	private static boolean m_INFO=true, m_WARNING=true, m_ERROR=true;
	private BookmarkDisplayOptionsDialogFragment m_bookmarkDisplayOptionsDialog;
	private BookmarkSortOptionsDialogFragment m_bookmarkSortOptionsDialog;
	public GridView m_gvBookmarksList;
	public SimpleBookmarksListAdapter m_bookmarksAdapter;
	/**
	 * Kept in step with sortOrderSelector: the default is the same string that case 0 sets.
	 */
	public String m_bookmarksSortOrder="BookmarkSongName ASC";
	/**
	 * Holds the last value passed to sortOrderSelector, including values it has no case for.
	 */
	public int m_sortOrderId=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These three values go to completeActivityCreation unchanged; any exception from creation
		// is logged here and not rethrown, so a failure leaves the activity only partly set up.
		int contentLayoutId=2130903068, regularTheme=2131427350, useSysWallpaperTheme=2131427349;
		try {
			super.onCreate(savedInstanceState);
			completeActivityCreation(savedInstanceState, contentLayoutId, regularTheme, useSysWallpaperTheme);
		}
		catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in BookmarksRBFActivity onCreate",e.getMessage(),e); }
	}
	
	@Override
	public void completeActivityCreation(Bundle savedInstanceState,int contentLayoutId,int regularTheme,int useSysWallpaperTheme) {
		super.completeActivityCreation(savedInstanceState, contentLayoutId, regularTheme, useSysWallpaperTheme);
		// The sort-order control is used without a null check, while the display-view control
		// below is wired only if it exists.
		m_rlSortOrder.setOnClickListener(SortOrderClickListener);
		// Cached for displayViewSelector, which attaches the adapter to this view but also looks
		// the grid up again by the same id.
		m_gvBookmarksList=(GridView) findViewById(R.id.gvBookmarksList);
		if (m_rlDisplayView!=null) m_rlDisplayView.setOnClickListener(DisplayViewClickListener);
	}
	
	/**
	 * With the media service bound, opens the sort dialog; otherwise shows a non-cancelable alert
	 * whose OK handler does nothing but dismiss it.
	 */
	View.OnClickListener SortOrderClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			try {
				if (m_INFO) Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName()+" SortOrderClickListener","SortOrderClickListener onClick");  
				if (mService!=null) { showBookmarkSortOptionsDialog(); }
		        else {
			        new AlertDialog.Builder(m_currentContext)
					.setTitle(2131165820)
					.setMessage(2131165817)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {} } ) .setCancelable(false).show(); 
		        }
			}
			catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in "+m_currentContext.getClass().getSimpleName()+" SortOrderClickListener onClick",e.getMessage(),e); }
		}
	};
	
	/**
	 * Same pattern as SortOrderClickListener, but it opens the display-options dialog.
	 */
	View.OnClickListener DisplayViewClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			try {
				if (m_INFO) Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName()+" DisplayViewClickListener","DisplayViewClickListener onClick");  
				if (mService!=null) { showBookmarkDisplayOptionsDialog(); }
		        else {
			        new AlertDialog.Builder(m_currentContext)
					.setTitle(2131165820)
					.setMessage(2131165817)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {} } ) .setCancelable(false).show(); 
		        }
			}
			catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in "+m_currentContext.getClass().getSimpleName()+" DisplayViewClickListener onClick",e.getMessage(),e); }
		}
	};	
	
	/**
	 * A new fragment is created on each call and replaces the earlier one in the field;
	 * newInstance is called on that instance with this activity, and its return value is ignored.
	 */
	private void showBookmarkSortOptionsDialog() {
		try {
	        if (mService!=null) {
	        	FragmentManager fm = getSupportFragmentManager();
	        	m_bookmarkSortOptionsDialog = new BookmarkSortOptionsDialogFragment();
	        	m_bookmarkSortOptionsDialog.newInstance(this);
	        	m_bookmarkSortOptionsDialog.show(fm, "dialogfragment_sortoptions");
	        }
	        else {
		        new AlertDialog.Builder(m_currentContext)
				.setTitle(2131165820)
				.setMessage(2131165817)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {} } ) .setCancelable(false).show(); 
	        }
		}
		catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in "+m_currentContext.getClass().getSimpleName()+" showBookmarkSortOptionsDialog",e.getMessage(),e); }
	}
	
	/**
	 * Mirrors showBookmarkSortOptionsDialog, using the display-options fragment and its own tag.
	 */
	private void showBookmarkDisplayOptionsDialog() {
		try {
	        if (mService!=null) {
	        	FragmentManager fm = getSupportFragmentManager();
	        	m_bookmarkDisplayOptionsDialog = new BookmarkDisplayOptionsDialogFragment();
	        	m_bookmarkDisplayOptionsDialog.newInstance(this);
	        	m_bookmarkDisplayOptionsDialog.show(fm, "dialogfragment_displayoptions");
	        }
	        else {
		        new AlertDialog.Builder(m_currentContext)
				.setTitle(2131165820)
				.setMessage(2131165817)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {} } ) .setCancelable(false).show(); 
	        }
		}
		catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in "+m_currentContext.getClass().getSimpleName()+" showBookmarkDisplayOptionsDialog",e.getMessage(),e); }
	}
	
	/**
	 * which 0 shows the list fragment and which 1 shows the grid; any other value changes neither
	 * view and returns 0, as does an exception thrown before layout is set. The scroll state of
	 * whichever view was visible is saved first and restored into whichever is visible afterwards,
	 * so switching from list to grid carries the state across.
	 */
	public int displayViewSelector(int which,boolean reloadList) {
		int layout=0;
		try {
			ImageView imgDisplayView = (ImageView) findViewById(R.id.ivDisplayView);
			Parcelable listState=null;
			BookmarkListFragment fragment = (BookmarkListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_bookmarkslist);
			GridView gv=(GridView) findViewById(R.id.gvBookmarksList);
			// If neither view is visible, listState stays null and nothing is restored at the end.
			if (this.findViewById(R.id.fragment_bookmarkslist).getVisibility()==View.VISIBLE) {
		    	listState=fragment.getListView().onSaveInstanceState();
		    }
			else if (this.findViewById(R.id.gvBookmarksList).getVisibility()==View.VISIBLE) {
		    	listState=gv.onSaveInstanceState();
			}
	        switch (which) {
	        	case 0:
	        		gv.setVisibility(View.INVISIBLE);
	        		this.findViewById(R.id.fragment_bookmarkslist).setVisibility(View.VISIBLE);
	        		if (imgDisplayView!=null) imgDisplayView.setImageResource(R.drawable.display_list);
	            	layout=2130903159;
		        	break;
	        	case 1:
	        		if (m_INFO) Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName()+" displayViewSelector","screen width = "+m_utilities.getScreenWidth()+", padding right = "+gv.getPaddingRight());
	        		// Column width depends on screen width and right padding. At 540 or more, the
	        		// width is set to 154 only when there is no right padding and is otherwise
	        		// left as it is. From 480 to 539, it is 114 with padding and 144 without, so a
	        		// width of 500 with padding 0 gives 144. Below 480, it is always 114.
	        		if (m_utilities.getScreenWidth()>=540) {
	        			if (gv.getPaddingRight()<=0) gv.setColumnWidth(154);
	        		}
	        		else if (m_utilities.getScreenWidth()>=480){
	        			if (gv.getPaddingRight()>0) gv.setColumnWidth(114); else gv.setColumnWidth(144); }
	        		else gv.setColumnWidth(114);
	        		this.findViewById(R.id.fragment_bookmarkslist).setVisibility(View.INVISIBLE);
	        		gv.setVisibility(View.VISIBLE);
	        		if (imgDisplayView!=null) imgDisplayView.setImageResource(R.drawable.display_grid);
	            	layout=2130903122;
		        	break;
	        } 
	        // The adapter is switched to the chosen layout and attached to both the grid and the
	        // list, and loader 15 is restarted with the fragment as callbacks so the rows are
	        // queried and bound again. The choice is then saved under defaultBookmarksDisplayView;
	        // apply writes asynchronously.
	        if (reloadList) {
		        m_bookmarksAdapter.setViewResource(layout);
		        m_bookmarksAdapter.setResource(layout);
		        m_bookmarksAdapter.notifyDataSetChanged();
		        m_gvBookmarksList.setAdapter(m_bookmarksAdapter);
		        fragment.getListView().setAdapter(m_bookmarksAdapter);
		        LoaderManager loaderManager = fragment.getLoaderManager();
		        loaderManager.restartLoader(15, null, fragment); 
		        //Save default value
				@SuppressWarnings("static-access")
				SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
		        editor.putInt("defaultBookmarksDisplayView", which);
		        editor.apply();
		        Utilities.requestBackup(m_currentContext);
	        }
	        // A ClassCastException while restoring is only logged as a warning; the view switch
	        // above has already taken effect.
	        if (listState!=null) try {
	        	if (this.findViewById(R.id.fragment_bookmarkslist).getVisibility()==View.VISIBLE) fragment.getListView().onRestoreInstanceState(listState);
	        	else if (this.findViewById(R.id.gvBookmarksList).getVisibility()==View.VISIBLE) { gv.onRestoreInstanceState(listState); }
		    }
		    catch (java.lang.ClassCastException cce) { if (m_WARNING) Log.w("com.velbelor.mprtrial:WARNING in "+m_currentContext.getClass().getSimpleName()+" displayViewSelecto","ClassCastException ERROR while restoring instance state"); } 
		    catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in "+m_currentContext.getClass().getSimpleName()+" displayViewSelecto","ERROR while restoring instance state - "+e.getMessage(),e); } 
		}
		catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in "+m_currentContext.getClass().getSimpleName()+" displayViewSelecto",e.getMessage(),e); }
        // Returns 2130903159 for which 0, 2130903122 for which 1, and otherwise 0.
        return layout;
	}
	
	/**
	 * Unlike displayViewSelector, this method has no try block, so a missing fragment or view
	 * makes it throw to the caller. For a which other than 0 or 1, the sort string and icon keep
	 * their previous values, but the id is still stored and saved.
	 */
	public void sortOrderSelector(int which,boolean reloadList) {
		m_sortOrderId=which;
        ImageView imgSortOrder = (ImageView) findViewById(R.id.ivSortOrder);
		switch (which) {
			case 0:
				m_bookmarksSortOrder="BookmarkSongName ASC";
				if (imgSortOrder!=null) imgSortOrder.setImageResource(R.drawable.sort_order_ascending);
				break;
			case 1:
				m_bookmarksSortOrder="BookmarkSongName DESC";
				if (imgSortOrder!=null) imgSortOrder.setImageResource(R.drawable.sort_order_descending);
				break;
		}
        // Restarting loader 15 makes the fragment query again; the chosen which is saved under
        // defaultBookmarksSortOrder and a backup is requested.
        if (reloadList) {
        	BookmarkListFragment fragment = (BookmarkListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_bookmarkslist);
        	LoaderManager loaderManager = fragment.getLoaderManager();
            loaderManager.restartLoader(15, null, fragment);
            //Save default value
			@SuppressWarnings("static-access")
			SharedPreferences.Editor editor = ((MusicPlayerRemix)getApplication()).m_prefs.edit();
	        editor.putInt("defaultBookmarksSortOrder", which);
	        editor.apply();
	        Utilities.requestBackup(m_currentContext);
        }
	}
	
	/**
	 * If the main menu is open, a click only closes it. Otherwise the cursor moves to the clicked
	 * row, and the song, album and artist names are either added to the playlist whose id is not
	 * -1 or passed to optionSelector as option 19. A null cursor, an empty cursor or an exception
	 * each sets errDetails, which is shown in an alert.
	 */
	public AdapterView.OnItemClickListener BookmarkItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			if (m_sdMainMenu.isOpened()) m_sdMainMenu.animateClose();
		    else {
		    	String errDetails="";
		    	try {
		    		if (m_INFO) Log.i("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName()+" BookmarkItemClickListener","bookmarks list item click detected, position = "+position); 
                    if (m_bookmarksAdapter.getCursor()!=null) {
		    	    	if (m_bookmarksAdapter.getCursor().getCount()>0) {
		    	    		m_bookmarksAdapter.getCursor().moveToPosition(position);
		    	        	if (((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId()!=-1) { 
		    	        		// Reads the clicked row, where the cursor was moved above.
		    	        		SongInfo[] songIds = MusicUtils.getSongByName(m_currentContext, m_bookmarksAdapter.getCursor().getString(m_bookmarksAdapter.getCursor().getColumnIndexOrThrow("BookmarkSongName")), m_bookmarksAdapter.getCursor().getString(m_bookmarksAdapter.getCursor().getColumnIndexOrThrow("BookmarkAlbumName")), m_bookmarksAdapter.getCursor().getString(m_bookmarksAdapter.getCursor().getColumnIndexOrThrow("BookmarkArtistName")));
			    	        	MusicUtils.addToPlaylist(m_currentContext, songIds, ((MusicPlayerRemix)getApplication()).getPlaylistMultiAddId());
		    	       			displayPlaylistMultiAddInfo(true);
		    	       		}
		    	       		else { ((RemixFragmentActivity) m_currentContext).optionSelector(19,-1,m_bookmarksAdapter.getCursor().getString(m_bookmarksAdapter.getCursor().getColumnIndexOrThrow("BookmarkSongName")),m_bookmarksAdapter.getCursor().getString(m_bookmarksAdapter.getCursor().getColumnIndexOrThrow("BookmarkAlbumName")),m_bookmarksAdapter.getCursor().getString(m_bookmarksAdapter.getCursor().getColumnIndexOrThrow("BookmarkArtistName")),-1,-1,null,-1,null,-1,-1); }
		    	        }
		    	        else errDetails=getResources().getString(2131165672); 
                    } else errDetails=getResources().getString(2131165413);
                } 
				catch (Exception e) { if (m_ERROR) Log.e("com.velbelor.mprtrial:"+m_currentContext.getClass().getSimpleName()+" onCreate (BookmarkItemClickListener onClick)",e.getMessage(),e); errDetails=e.getMessage(); }
		    	// errDetails keeps its initial value only when the song was handled without error,
		    	// so the alert appears only on failure.
		    	if (errDetails!="") {
		            new AlertDialog.Builder(m_currentContext)
					.setTitle(2131165412)
					.setMessage("Error Details: "+errDetails)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {} } ) .setCancelable(false).show();
                } 
		    }
		}
	};
	
	/**
	 * Only redraws rows from the adapter's current cursor; it does not query again, unlike the
	 * loader restarts above.
	 */
	@Override
	public void updateList() {
		if (m_bookmarksAdapter!=null) m_bookmarksAdapter.notifyDataSetChanged(); 
	}

	/**
	 * No action is needed here when the media service becomes ready.
	 */
	@Override
	public void mediaServiceReady() {		
	}
}
