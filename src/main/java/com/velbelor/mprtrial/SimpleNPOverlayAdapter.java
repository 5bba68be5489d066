/*
 * Binds rows of a now-playing cursor to list items for an overlay list. newView inflates the
 * layout and caches its child views in a ViewHolder stored as the view's tag, and bindView reads
 * that holder back, copies the row's title, artist, album, sort order and ids into it, and fills
 * the texts. When the layout has a drag handle, its background marks the row whose sort order
 * equals the queue position of the context, which is cast to MediaService. Exceptions are caught
 * and logged rather than rethrown.
 */
package com.velbelor.mprtrial;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

// Flags and variables beginning with "m_" are data members
public class SimpleNPOverlayAdapter extends SimpleCursorAdapter 
{ 
	/**
	 * Gates every error log in this class, and is static so it is shared by all instances.
	 */
	static private boolean m_ERROR = true;
	private Context m_context;
	private int m_layout;
	
	public SimpleNPOverlayAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to, int flags) 
	{
		super(context, layout, cursor, from, to, flags);
		try
		{
			m_context = context;
			m_layout = layout;
		}
		catch (Exception e)
		{
			if (m_ERROR)
			{			
				Log.e("com.velbelor.mprtrial:ERROR in " + m_context.getClass().getSimpleName() + " SimpleNPOverlayAdapter", e.getMessage(), e);
			}
		}
	}

	// The newView method is used to inflate the layout resource if the convertView is null.
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) 
	{
		View view = null;
		try
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			// Passing false for attachToRoot uses parent only for layout parameters; the list
			// attaches the returned view itself.
			view = inflater.inflate(m_layout, parent, false);
			// Caching the child views in the tag lets bindView skip a findViewById lookup on every
			// bind of a recycled view.
			ViewHolder holder = new ViewHolder();
			holder.layoutResource = m_layout;
			holder.txtNowPlayingSongNameOverlay = (TextView) view.findViewById(R.id.txtNowPlayingSongNameOverlay);
			holder.txtNowPlayingArtistOverlay = (TextView) view.findViewById(R.id.txtNowPlayingArtistOverlay);
			holder.imgDragHandle = (ImageView) view.findViewById(R.id.imgDragHandle);
			view.setTag(holder);
		}
		catch (Exception e)
		{
			if (m_ERROR)
			{			
				Log.e("com.velbelor.mprtrial:ERROR in " + m_context.getClass().getSimpleName() + " newView", e.getMessage(), e);
			}
			// On any failure the caller receives null instead of a half-built view.
			view = null;
		}
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) 
	{
		try
		{
			// When bindView is called, we assume that the view and its holder
			// have already been created by newView().
			if (cursor != null && !cursor.isClosed())
			{
				ViewHolder holder = (ViewHolder) view.getTag();
				// Update the holder information.	
				holder.sortOrder = cursor.getLong(cursor.getColumnIndexOrThrow("NowplayingSortOrder"));
				holder.songName = cursor.getString(cursor.getColumnIndexOrThrow("title"));
				holder.txtNowPlayingSongNameOverlay.setText(holder.songName);
				holder.txtNowPlayingSongNameOverlay.setTag("listItemTitle");
				holder.txtNowPlayingSongNameOverlay.setTextColor(0xFF303030);
				holder.artistName = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
				holder.albumName = cursor.getString(cursor.getColumnIndexOrThrow("album"));
				// String concatenation turns a null artist or album into the text "null", e.g.
				// "Artist - null".
				String artistAlbum = holder.artistName + " - " + holder.albumName;
				holder.txtNowPlayingArtistOverlay.setText(artistAlbum);
				holder.txtNowPlayingArtistOverlay.setTag("listItemSubtitle");
				holder.txtNowPlayingArtistOverlay.setTextColor(0xFF404040);
				holder.songId = cursor.getLong(cursor.getColumnIndexOrThrow("NowPlayingSongId"));
				holder.albumId = cursor.getLong(cursor.getColumnIndexOrThrow("album_id"));
				holder.artistId = cursor.getLong(cursor.getColumnIndexOrThrow("artist_id"));
				// If there's a drag image, set the drag handle imageview
				// background correctly.
				if (holder.imgDragHandle != null) 
				{
					// With a handle present the texts get no left padding; without one they get 10
					// pixels.
					holder.txtNowPlayingSongNameOverlay.setPadding(0, 0, 0, 0);
					holder.txtNowPlayingArtistOverlay.setPadding(0, 0, 0, 0);
					try 
					{
						// If the context is not a MediaService the cast throws, the stack trace is
						// printed, and the handle is still made visible with whatever background
						// it had before.
						if (((MediaService) m_context).getQueuePosition() == holder.sortOrder) 
						{
							holder.imgDragHandle.setBackgroundResource(R.drawable.taglist_indicator);
						} 
						else 
						{
							holder.imgDragHandle.setBackgroundResource(R.drawable.taglist_handle);
						}
					} 
					catch (Exception e) 
					{
						e.printStackTrace();
					}
					holder.imgDragHandle.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.txtNowPlayingSongNameOverlay.setPadding(10, 0, 0, 0);
					holder.txtNowPlayingArtistOverlay.setPadding(10, 0, 0, 0);
				}
			}
		}
		catch (Exception e)
		{
			if (m_ERROR)
			{			
				Log.e("com.velbelor.mprtrial:ERROR in " + m_context.getClass().getSimpleName() + " bindView", e.getMessage(), e);
			}
		}
	}

	static class ViewHolder
	{
		int layoutResource;
		long sortOrder;
		long songId;
		long albumId;
		long artistId;
		
		String songName;
		String artistName;
		String albumName;		
		TextView txtNowPlayingSongNameOverlay;
		TextView txtNowPlayingArtistOverlay;
		ImageView imgDragHandle;
	}
}
