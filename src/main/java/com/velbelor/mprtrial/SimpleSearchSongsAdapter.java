/*
 * Binds song rows from a MediaStore audio cursor into a list, showing the title and an artist -
 * album line, with a fast-scroll index over titles and an options button on each row. newView
 * inflates a row and caches its child views in a ViewHolder stored as the view's tag. bindView
 * copies the title, artist and album and their ids from the cursor into that holder, then wires
 * the button's delayed touch highlight and its click. A click passes the holder's fields to a song
 * options dialog through displayOptions. The SectionIndexer methods give real answers only after
 * setupAlphabetIndexer has been given a cursor.
 */
package com.velbelor.mprtrial;

import android.content.Context;
import android.database.Cursor;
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

public class SimpleSearchSongsAdapter extends SimpleCursorAdapter implements SectionIndexer {

  private static boolean m_INFO =  true;
  private static boolean m_ERROR = true;

  /**
   * Handler() binds to the looper of the constructing thread, where the delayed highlight
   * runnables then run.
   */
  private Handler handler = new Handler();

  private Context m_context;
  private int m_layout;
  private int m_selectionColor;
  /**
   * One field for all rows: each ACTION_DOWN replaces it, so a release can cancel only the most
   * recently posted highlight.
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
  public SimpleSearchSongsAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int flags, int selectionColor){
    super(context, layout, c, from, to, flags);
	try {
      if (m_INFO) {
        Log.i("com.velbelor.mprtrial:SimpleSearchSongsAdapter constructor",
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
      // Inflated without attaching to the parent; any failure leaves view null, and that null is
      // returned.
      view = inflater.inflate(m_layout, parent, false);

      ViewHolder holder = new ViewHolder();
      holder.layoutResource = m_layout;
  	  holder.rlSongArtistAlbumItemContainer = (RelativeLayout)view.findViewById(R.id.rlSongArtistAlbumItemContainer);
      holder.rlSongItemOptions = (RelativeLayout)view.findViewById(R.id.rlSongItemOptions);
      holder.txtSongNameItem = (TextView)view.findViewById(R.id.txtSongNameItem);
      holder.txtArtistAlbumItem = (TextView)view.findViewById(R.id.txtArtistAlbumItem);

      view.setTag(holder);
	}
	catch (Exception e) {
	  view = null;
	}
    return view;
  }
  
  public void bindView(final View view, final Context context, Cursor cursor) {
	try {
      // The holder cached by newView; a view without one makes the next line throw, which the
      // outer catch logs.
      final ViewHolder holder = (ViewHolder) view.getTag();

      // getColumnIndexOrThrow throws when a column is missing, which ends the bind at the outer
      // catch.
      holder.songName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
      holder.txtSongNameItem.setText(holder.songName);
      holder.artistName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
      holder.albumName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
      // Java string concatenation renders a null artist or album as the text null, for example
      // "null - B".
      String artistAlbum = holder.artistName + " - " + holder.albumName;
      holder.txtArtistAlbumItem.setText(artistAlbum);
      // The three ids are not shown in the row; they are kept for the options dialog, which
      // receives them with the names.
      holder.songId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
      holder.albumId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
      holder.artistId = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST_ID));
	  
      // Listeners are replaced on every bind, so each one closes over this holder and the song the
      // row now shows.
      holder.rlSongItemOptions.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          try {
  		    if (m_INFO) {
              Log.i("com.velbelor.mprtrial:SimpleSearchSongsAdapter rlSongItemOptions onClick",
            		"Now Playing list option click detected");
    		}
  		    
            displayOptions(v, holder);
          } 
          catch (Exception e) {
    		if (m_ERROR) {
              Log.e("com.velbelor.mprtrial:ERROR in SimpleSearchSongsAdapter rlSongItemOptions onClick",
            		e.getMessage(), e);
    		}
    	  }
        }
      });
      
      // A press held longer than 75 ms paints m_selectionColor, while a tap released sooner
      // removes the runnable before it runs. Release or cancel resets the background to
      // transparent for forum_list_song_compact and to 0x99000000 otherwise. Returning false keeps
      // the event unconsumed, so onClick still fires.
      holder.rlSongItemOptions.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(final View v, MotionEvent event) {
            try {
              int action = event.getAction();
              if (m_INFO) {
                Log.i("com.velbelor.mprtrial:SimpleSearchSongsAdapter rlSongItemOptions onTouch",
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
                if (m_layout == R.layout.forum_list_song_compact) {
                  v.setBackgroundColor(0x00000000);
                }
                else {
                  v.setBackgroundColor(0x99000000);
                }
              }
            }
            catch (Exception e) {
              if (m_ERROR) {
                Log.e("com.velbelor.mprtrial:ERROR in SimpleSearchSongsAdapter rlSongItemOptions onClick",
                      e.getMessage(), e);
              }
            }
            return false;
          }
      });
	}
    catch (Exception e) {
      if (m_ERROR) {
        Log.e("com.velbelor.mprtrial:ERROR in SimpleSearchSongsAdapter bindView",
              e.getMessage(), e);
      }
    }
  }

  /**
   * m_context must be a RemixFragmentActivity, or the cast throws and onClick logs it. The title
   * quotes the song, so artist A and song B give A - "B".
   */
  private void displayOptions(View inputView, ViewHolder holder) {
    if (m_INFO) {
      Log.i("com.velbelor.mprtrial:SimpleSearchSongsAdapter displayOptions", "displayOptions");
    }

    m_selectedHolder = holder;
    FragmentManager fm = ((RemixFragmentActivity) m_context).getSupportFragmentManager();
    String title = "";
    title = holder.artistName + " - " + "\"" + holder.songName + "\"";
    SongMoreOptionsDialogFragment moreOptionsDialog = new SongMoreOptionsDialogFragment();
    moreOptionsDialog.newInstance(m_context, title, holder.songId, holder.songName,
                                  holder.albumName, holder.artistName, holder.albumId, holder.artistId);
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
   * The first non-null cursor builds the indexer over the title column, with one section per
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
                                                       cursor.getColumnIndex(MediaStore.Audio.Media.TITLE),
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
   * Stored as the row view's tag; the ids and names are rewritten on every bind and read by
   * displayOptions when the button is clicked.
   */
  static class ViewHolder {
    long songId;
	long albumId;
	long artistId;
	
	String songName; 	
  	String artistName;
  	String albumName;

  	RelativeLayout rlSongArtistAlbumItemContainer;
    RelativeLayout rlSongItemOptions;
	TextView txtSongNameItem;
	TextView txtArtistAlbumItem;

	int layoutResource;
  }

}
