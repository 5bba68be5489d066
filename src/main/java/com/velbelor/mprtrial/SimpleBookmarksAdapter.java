/*
 * Shows bookmark titles from a list of maps; each row has a delete tab that removes its bookmark
 * through BookmarksContentProvider. m_bookmarkIds and m_data are parallel lists indexed by row
 * position. getView reads both, and after a successful delete the click handler removes that
 * position from both and notifies the list. After a delete it asks the playback service to refresh
 * bookmarks, redraws the Bookmarks screen when that screen is the context, and dismisses the
 * bookmarks dialog once the list is empty.
 */
package com.velbelor.mprtrial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class SimpleBookmarksAdapter extends SimpleAdapter {
	
	private Handler handler = new Handler();
	private Runnable checkSelectionTimer;
	/**
	 * Background shown on a row's delete tab while it is pressed.
	 */
	private int m_selectionColor;
	
    private static boolean m_INFO = true;
    private static boolean m_ERROR = true;
    
	private int m_layout;
	/**
	 * Database id for each row, in the same order as m_data; both lists are the caller's own, so
	 * the removals below also change them.
	 */
	private List<Integer> m_bookmarkIds;
	private List<Map<String, ?>> m_data;
	private Context m_context;

	static class ViewHolder {
		int layoutResource;
	    RelativeLayout rlBookmarkItemDelete;
	    TextView txtBookmarkTitle;
	}
	
	public SimpleBookmarksAdapter(Context context, List<Map<String, ?>> data, int layout, String[] from, int[] to, List<Integer> bookmarkIds, int selectionColor) {
		super(context, data, layout, from, to);
        
		try {
			if (m_INFO) {
				Log.i("com.velbelor.mprtrial:SimpleBookmarksAdapter constructor", "selectionColor = " + selectionColor);
			}
			
			m_context = context;
			m_layout = layout;
			m_bookmarkIds = bookmarkIds;
			m_data = data;
			m_selectionColor = selectionColor;
		} catch (Exception e) {
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		try {
			if (convertView == null) {
	            LayoutInflater vi = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            // Always inflates bookmark_listitem3row with no parent, whatever m_layout holds.
	            v = vi.inflate(R.layout.bookmark_listitem3row, null);
	        }
			
			// A new holder is built on every call and is not kept as the view's tag.
			ViewHolder holder = new ViewHolder();
			
			holder.layoutResource = m_layout;
			holder.rlBookmarkItemDelete = (RelativeLayout) v.findViewById(R.id.rlBookmarkItemDelete);
			// The position is stored on the tab itself, so the click handler reads the row from
			// the latest bind even after the view is recycled.
			holder.rlBookmarkItemDelete.setTag(R.id.listposition, Integer.valueOf(position)); // Tag keys must be application resource ids
			// A negative id hides the delete tab; for example, an id of -1 shows only the title.
			if (m_bookmarkIds.get(position).intValue() < 0) {
				holder.rlBookmarkItemDelete.setVisibility(View.GONE);
			} else {
				holder.rlBookmarkItemDelete.setVisibility(View.VISIBLE);
			}
			holder.txtBookmarkTitle = (TextView) v.findViewById(R.id.txtBookmarkTitle);
			holder.txtBookmarkTitle.setText((String) m_data.get(position).get("txtBookmarkTitle"));
			
			holder.rlBookmarkItemDelete.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {

	            	String errDetails = "";
	                int position = -1;
	                
	                try {
					    
						if (m_INFO) {
							Log.i("com.velbelor.mprtrial:SimpleBookmarksAdapter rlBookmarkItemDelete onClick", "Bookmarks list delete click detected");
						}
						
						// Get current position and bookmarkId and delete the row in the database
						position = ((Integer) v.getTag(R.id.listposition)).intValue();
						// The id comes from the parallel list at the tagged position.
						int bookmarkId = m_bookmarkIds.get(position).intValue();
						
						if (m_INFO) {
							Log.i("com.velbelor.mprtrial:SimpleBookmarksAdapter rlBookmarkItemDelete onClick", "position = " + position + ", bookmarkId = " + bookmarkId);
						}
						
				        //We need to now delete this row from the DB
						String whereStr = "_id = " + bookmarkId;
						// The where clause is built from the int id, e.g. id 7 gives _id = 7.
						int rowsDeleted = m_context.getContentResolver().delete(BookmarksContentProvider.CONTENT_URI, whereStr, null);
						
						if (m_INFO) {
							Log.i("com.velbelor.mprtrial:SimpleBookmarksAdapter rlBookmarkItemDelete onClick", "rowsDeleted = " + rowsDeleted);
						}
						
						// Zero deleted rows becomes an exception, so it takes the same
						// error-dialog path as a thrown failure.
						if (rowsDeleted <= 0) {
							// No row deleted so something went wrong so show error
							throw new Exception(m_context.getResources().getString(R.string.error_deleting_bookmark));
						}
                    } 
				    catch (Exception e) {
						if (m_ERROR) {
							Log.e("com.velbelor.mprtrial:ERROR in SimpleBookmarksAdapter rlBookmarkItemDelete onClick", e.getMessage(), e);
						}
		            	
						// The exception's message decides below whether the error dialog or the
						// refresh runs.
						errDetails = e.getMessage();
				    }
				    
				    if (errDetails != "") {
						// Got an error so bail out
						new AlertDialog.Builder(m_context)
					    .setTitle(R.string.title_error)
					    .setMessage("Error Details: " + errDetails)
					    .setPositiveButton(R.string.ok_bnt_txt,
					        new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int whichButton) { }})
					    .setCancelable(false)
					    .show();
					}
					else {
						// Successfully deleted row so refresh the adapter
						if (m_INFO) {
							Log.i("com.velbelor.mprtrial:SimpleBookmarksAdapter rlBookmarkItemDelete onClick", "Deleting bookmark row in list");
						}

						// position is set from the row's tag before any delete, so this holds
						// after a successful delete.
						if (position >= 0) {
							// Refresh bookmarks
							try {
								((RemixFragmentActivity)m_context).mService.refreshBookmarks();
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							
							// Refresh the Bookmarks Screen if we just deleted bookmark from there
							try {
								// Exact class match: a subclass of BookmarksRBFActivity would not
								// be refreshed here.
								if (m_context.getClass() == BookmarksRBFActivity.class) {
									if (m_INFO) {
										Log.i("com.velbelor.mprtrial:SimpleBookmarksAdapter rlBookmarkItemDelete onClick", "About to refresh list on Bookmarks screen");
									}
									
									((BookmarksRBFActivity)m_context).displayViewSelector(((MusicPlayerRemix)((BookmarksRBFActivity)m_context).getApplication()).m_prefs.getInt("defaultBookmarksDisplayView", 0), true);
								} else {
									if (m_INFO) {
										Log.i("com.velbelor.mprtrial:SimpleBookmarksAdapter rlBookmarkItemDelete onClick", "NOT on Bookmarks screen");
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							// Removes the same index from both lists so they stay aligned before
							// the list is told to redraw.
							m_bookmarkIds.remove(position);
							m_data.remove(position);
							notifyDataSetChanged();
							
							// Once the last row is gone, the context, cast to
							// RemixFragmentActivity, dismisses the bookmarks dialog.
							if (getCount() <= 0) {
								((RemixFragmentActivity)m_context).dismissBookmarksDialog();
							}
						}						
					}
	            }
	        });
	        
	        holder.rlBookmarkItemDelete.setOnTouchListener(new View.OnTouchListener() {
	            public boolean onTouch(final View v, MotionEvent e) {
	            	try {
	            		int action = e.getAction();
	            		
						if (m_INFO) {
							Log.i("com.velbelor.mprtrial:SimpleBookmarksAdapter rlBookmarkItemDelete onTouch", "Bookmarks list delete touch - action = " + action);
						}
	            		
	            		// The highlight waits 75 ms after touch down; an up or cancel within that
	            		// time removes it before it shows.
	            		if (action == MotionEvent.ACTION_DOWN) {
							checkSelectionTimer = new Runnable() {
			            
							public void run() {
								v.setBackgroundColor(m_selectionColor);
				            }};
					        
					        handler.postDelayed(checkSelectionTimer, 75);									
	            		} else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
	            			handler.removeCallbacks(checkSelectionTimer);
	            			// Unlike the song rows, the resting background here is always
	            			// transparent.
	            			v.setBackgroundColor(Color.TRANSPARENT);
	            		}
				    } 
				    catch (Exception e2) {
						if (m_ERROR) {
							Log.e("com.velbelor.mprtrial:ERROR in SimpleBookmarksAdapter rlBookmarkItemDelete onClick", e2.getMessage(), e2);
						}
				    }
	            	
	                // Returning false lets the click listener still receive the tap.
	                return false;
	            }
	        });			
		} catch (Exception e) {
			// Logs and rethrows if anything in building the row throws.
			if (m_ERROR) {
				Log.e("com.velbelor.mprtrial:ERROR in SimpleBookmarksAdapter getView", e.getMessage(), e);
			}
			// Wrapping in RuntimeException lets checked exceptions leave getView, which declares
			// none.
			throw new RuntimeException(e);
		}		
		
        return v;
	}	
}
