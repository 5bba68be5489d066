/*
 * Binds genre rows from a MediaStore cursor into a list, with a fast-scroll index over genre names
 * and an options button on each row. newView inflates a row and caches its child views in a
 * ViewHolder stored as the view's tag. bindView then fills in the genre name and id, starts a
 * background DetailsAsyncTask that writes the song count into that same holder, and wires the
 * options button's delayed touch highlight and its click. A click opens a genre options dialog
 * through displayOptions. The SectionIndexer methods only give real answers after
 * setupAlphabetIndexer has been given a cursor.
 */
package com.velbelor.mprtrial;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.concurrent.RejectedExecutionException;

public class SimpleSearchGenresAdapter extends SimpleCursorAdapter implements SectionIndexer {

  /**
   * Static switches shared by every instance; setting either to false skips the matching Log.i or
   * Log.e calls.
   */
  private static boolean m_INFO =  true;
  private static boolean m_ERROR = true;

  /**
   * Handler() binds to the looper of the constructing thread, so the delayed highlight runnables
   * run on that thread.
   */
  private Handler handler = new Handler();

  private Context m_context;
  private int m_layout;
  private int m_selectionColor;
  /**
   * One field for all rows: each ACTION_DOWN replaces it, so ACTION_UP or ACTION_CANCEL can cancel
   * only the most recently posted highlight.
   */
  private Runnable checkSelectionTimer;
  /**
   * Null until setupAlphabetIndexer receives a non-null cursor, and set back to null when it
   * receives null.
   */
  private ReversibleAlphabetIndexer m_alphaIndexer;
  
  private ViewHolder m_selectedHolder;
  
  /**
   * selectionColor is the ARGB color painted on an options button that is held down for longer
   * than 75 ms.
   */
  public SimpleSearchGenresAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int selectionColor){
    super(context, layout, c, from, to, flags);
	try {
      if (m_INFO) {
        Log.i("com.velbelor.mprtrial:SimpleSearchGenresAdapter constructor",
              "selectionColor = " + selectionColor);
      }
	  m_context = context;
	  m_layout = layout;
      m_selectionColor = selectionColor;
    }
    catch (Exception e) {
	}	
  }
  
  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {	  
	View view;
	try {
      LayoutInflater inflater = LayoutInflater.from(context);
      // Inflated with attachToRoot false so the list attaches the row itself; any failure leaves
      // view null, and that null is returned.
      view = inflater.inflate(m_layout, parent, false);

      ViewHolder holder = new ViewHolder();
      holder.layoutResource = m_layout;
  	  holder.rlGenreItemContainer = (RelativeLayout)view.findViewById(R.id.rlGenreItemContainer);
      holder.rlGenreItemOptions = (RelativeLayout)view.findViewById(R.id.rlGenreItemOptions);
      holder.txtGenreInfoItem = (TextView)view.findViewById(R.id.txtGenreInfoItem);
      holder.txtGenreNameItem = (TextView)view.findViewById(R.id.txtGenreNameItem);

      // The tag lets bindView reach the child views without calling findViewById again on every
      // bind.
      view.setTag(holder);
	}
	catch (Exception e) {
	  view = null;
	}
    return view;
  }
  
  public void bindView(final View view, final Context context, Cursor cursor) {
	try {
      // The holder set in newView; a view without one makes the next line throw, which the outer
      // catch logs.
      final ViewHolder holder = (ViewHolder) view.getTag();
      // getColumnIndexOrThrow throws when the cursor lacks the column, which ends the bind at the
      // outer catch.
      holder.genreName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME));
      holder.txtGenreNameItem.setText(holder.genreName);
      holder.genreId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID));
      // Cleared first so a recycled row does not keep the previous genre's count while the task
      // runs, or when the task yields nothing.
      holder.txtGenreInfoItem.setText("");
      try {
    	  // A fresh task per bind fills in the song count off the main thread; a late result for a
    	  // genre the recycled view no longer shows is dropped.
    	  DetailsAsyncTask task = new DetailsAsyncTask(m_context, holder);
		  try {
	        // The holder is also passed as the task parameter; if the executor rejects the task,
	        // the row just keeps its empty info text.
	        task.execute(holder);
		  } 
		  catch (RejectedExecutionException e) {
		    // Nothing to do here
		  }
      } 
      catch (Exception e) {
        if (m_ERROR) {
          Log.e("com.velbelor.mprtrial:ERROR in SimpleGenresAdapter bindView",
                "ERROR while starting album art task = " + e.getMessage(), e);
		}
      }
      
      // Listeners are replaced on every bind, so each one closes over this holder and the genre
      // the row now shows.
      holder.rlGenreItemOptions.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
  		    if (m_INFO) {
              Log.i("com.velbelor.mprtrial:SimpleSearchGenresAdapter rlGenreItemOptions onClick",
            		"Now Playing list option click detected");
    		}
  		    
            displayOptions(v, holder);
          } 
          catch (Exception e) {
    		if (m_ERROR) {
              Log.e("com.velbelor.mprtrial:ERROR in SimpleSearchGenresAdapter rlGenreItemOptions onClick",
            		e.getMessage(), e);
    		}
    	  }
        }
      });
      
      // A press held longer than 75 ms paints m_selectionColor; a tap released within 75 ms
      // removes the runnable before it runs, so no highlight appears. Release or cancel resets the
      // background to transparent for forum_list_item and to 0x99000000 for other layouts.
      // Returning false leaves the event unconsumed, so the click listener still fires.
      holder.rlGenreItemOptions.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(final View v, MotionEvent event) {
            try {
              int action = event.getAction();
              if (m_INFO) {
                Log.i("com.velbelor.mprtrial:SimpleSearchGenresAdapter rlGenreItemOptions onTouch",
                      "Now Playing list option touch - action = " + action);
              }
              if (action == MotionEvent.ACTION_DOWN) {
                checkSelectionTimer = new Runnable() {
                  @Override
                  public void run() {
                    v.setBackgroundColor(m_selectionColor);
                  }
                };
                handler.postDelayed(checkSelectionTimer, 75);
              }
              else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
                handler.removeCallbacks(checkSelectionTimer);
                if (m_layout == R.layout.forum_list_item) {
                  v.setBackgroundColor(0x00000000);
                }
                else {
                  v.setBackgroundColor(0x99000000);
                }
              }
            }
            catch (Exception e) {
              if (m_ERROR) {
                Log.e("com.velbelor.mprtrial:ERROR in SimpleSearchGenresAdapter rlGenreItemOptions onClick",
                      e.getMessage(), e);
              }
            }
            return false;
          }
      });
	}
    catch (Exception e) {
      if (m_ERROR) {
        Log.e("com.velbelor.mprtrial:ERROR in SimpleSearchGenresAdapter bindView",
              e.getMessage(), e);
      }
    }
  }

  /**
   * m_context must be a RemixFragmentActivity; otherwise the cast throws and the calling onClick
   * logs it. The dialog receives the genre name as its title, along with the genre id and name.
   */
  private void displayOptions(View inputView, ViewHolder holder) {
    if (m_INFO) {
      Log.i("com.velbelor.mprtrial:SimpleSearchGenresAdapter displayOptions", "displayOptions");
    }

    m_selectedHolder = holder;
    FragmentManager fm = ((RemixFragmentActivity) m_context).getSupportFragmentManager();
    String title = "";
    title = holder.genreName;
    GenreMoreOptionsDialogFragment moreOptionsDialog = new GenreMoreOptionsDialogFragment();
    moreOptionsDialog.newInstance(m_context, title, holder.genreId, holder.genreName);
    moreOptionsDialog.show(fm, "dialogfragment_moreoptions");
  }
  
  /**
   * Each of the three SectionIndexer methods forwards to m_alphaIndexer and returns 0, 0 or null
   * while no indexer exists.
   */
  @Override
  public int getPositionForSection(int section) {
    int retVal = 0;
    if (m_alphaIndexer != null) {
      retVal = m_alphaIndexer.getPositionForSection(section); 
    }	
    return retVal;
  }

  @Override
  public int getSectionForPosition(int position) {
    int retVal = 0;
    if (m_alphaIndexer != null) {
      retVal = m_alphaIndexer.getSectionForPosition(position);
    }	
    return retVal;
  }

  @Override
  public Object[] getSections() {
    Object[] retVal = null;
    if (m_alphaIndexer != null) {
      retVal = m_alphaIndexer.getSections(); 
    }	
    return retVal;
  }
 
  /**
   * The first non-null cursor builds the indexer over the genre name column, with one section per
   * character of the space, digit and A to Z alphabet. Later cursors are handed to that same
   * indexer, and a null cursor detaches and drops it.
   */
  public void setupAlphabetIndexer(Cursor cursor) {
    if (cursor != null) {
      if (m_alphaIndexer == null) {
        if (m_alphaIndexer != null) {
          m_alphaIndexer.setCursor(null);
          m_alphaIndexer = null;
        }
        m_alphaIndexer = new ReversibleAlphabetIndexer(cursor,
                                                       cursor.getColumnIndex(MediaStore.Audio.Genres.NAME),
                                                       " 0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ",
                                                       false);
      }
      else {
        m_alphaIndexer.setCursor(cursor);
      }
    }
    else {
      if (m_alphaIndexer != null) {
        m_alphaIndexer.setCursor(null);
        m_alphaIndexer = null;
      }
    }
  }

  /**
   * Carries the song count from doInBackground to onPostExecute.
   */
  public class GenreDisplayInfo {
    public int songCount;
  }

  private class DetailsAsyncTask extends AsyncTask<ViewHolder, Void, GenreDisplayInfo> {	
    private Context context;
    /**
     * A snapshot of the genre id taken at bind time; onPostExecute compares it with the holder's
     * current id.
     */
    private long genreId = -1;
    private ViewHolder holder;
    
    public DetailsAsyncTask(Context context, ViewHolder holder) {
      this.holder = holder;
      this.genreId = holder.genreId;
      this.context = context;
    }
	
    /**
     * Counts the genre's songs with MusicUtils.getGenreSongsById. A null or empty result, or any
     * exception, yields null, which leaves the info text untouched.
     */
    protected GenreDisplayInfo doInBackground(ViewHolder... params) {
  	  GenreDisplayInfo displayInfo = null;
      holder = params[0];
	  try {
        SongInfo[] songIds = MusicUtils.getGenreSongsById(context, genreId, null);
        if ((songIds != null) && (songIds.length > 0)) {
          displayInfo = new GenreDisplayInfo();
          displayInfo.songCount = songIds.length;
	    }
	  }
      catch (Exception e) {
	  }
      return displayInfo;
    }
		
    protected void onPostExecute(GenreDisplayInfo displayInfo) {
      if ((displayInfo != null) && (holder.genreId == genreId)) {
        // Singular only for exactly one: a count of 1 gives "1 song" and a count of 3 gives "3
        // songs". Zero never reaches this line because doInBackground returns null for it.
        if (displayInfo.songCount != 1) {
          holder.txtGenreInfoItem.setText(displayInfo.songCount + " songs");
        }
        else {
          holder.txtGenreInfoItem.setText(displayInfo.songCount + " song");
        }
      }
   	}
    
    protected void onPreExecute() {
    }

    protected void onProgressUpdate(Void... values) {
    }   
    
    protected void onCancelled() {
    }
  }

  /**
   * Stored as the row view's tag; genreId and genreName are rewritten on every bind and read by
   * the listeners and the background task.
   */
  static class ViewHolder {
    long genreId;
  		
    String genreName;

    RelativeLayout rlGenreItemContainer;
    RelativeLayout rlGenreItemOptions;
	TextView txtGenreNameItem;
	TextView txtGenreInfoItem;

	int layoutResource;
  }

}
