/*
 * Shows a list of video entries and marks the row whose videoId matches the video the hosting
 * RemixFragmentActivity is playing. Each entry is a map holding a thumbnail Bitmap, title,
 * channel, duration and videoId. getView reads the row's map by position and fills a freshly built
 * holder on each call. Failures are logged, and the partly bound view or an empty one is returned.
 */
package com.velbelor.mprtrial;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class SimpleYouTubeAdapter extends SimpleAdapter {
	private final boolean m_INFO = true;
	private final boolean m_ERROR = true;		
	private int m_layout;
	private Context m_context;
	private List<Map<String, ?>> m_data;
	
	public SimpleYouTubeAdapter(Context context,
			List<Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
		
		try {
			m_context = context;
			m_layout = resource;
			m_data = data;
		} catch (Exception e) {
			Log.e("com.velbelor.mprtrial:ERROR in SimpleYouTubeAdapter constructor", e.getMessage(), e);
		}
	}

	static class ViewHolder {
		int layoutResource;
		ImageView imgYouTubeItem;
		TextView txtYouTubeItem;
		TextView txtYouTubeChannel;
		TextView txtYouTubeVideoDuration;
		RelativeLayout rlYouTubeNowPlayingIndicator;
		String videoId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		try {		
			ViewHolder holder  = null;
			
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				// Always inflates youtube_item_rbf rather than the constructor's resource, and
				// with no parent, so the XML root's layout params are not applied.
				v = vi.inflate(R.layout.youtube_item_rbf, null);
			}
				
			// The holder is never stored as the view's tag, so every call repeats the findViewById
			// lookups.
			holder = new ViewHolder();
			holder.layoutResource = m_layout;
        	holder.imgYouTubeItem = (ImageView) v.findViewById(R.id.imgYouTubeItem);
			// The map values must have the exact types cast here: a Bitmap and Strings. Any other
			// type throws and the row is left partly bound.
			holder.imgYouTubeItem.setImageBitmap ((Bitmap) m_data.get(position).get("imgYouTubeItem"));
			
        	holder.txtYouTubeItem = (TextView) v.findViewById(R.id.txtYouTubeItem);
        	holder.txtYouTubeItem.setText((String) m_data.get(position).get("txtYouTubeItem"));
        	
        	holder.txtYouTubeChannel = (TextView) v.findViewById(R.id.txtYouTubeChannel);
        	holder.txtYouTubeChannel.setText((String) m_data.get(position).get("txtYouTubeChannel"));
        	
        	holder.txtYouTubeVideoDuration = (TextView) v.findViewById(R.id.txtYouTubeItemDuration);
        	holder.txtYouTubeVideoDuration.setText((String) m_data.get(position).get("txtYouTubeVideoDuration"));
        	
        	holder.videoId = (String) m_data.get(position).get("videoId");
        	
			holder.rlYouTubeNowPlayingIndicator = (RelativeLayout) v.findViewById(R.id.rlYouTubeNowPlayingIndicator);
	        if (holder.rlYouTubeNowPlayingIndicator != null) {
	            try {
	            	// A null now-playing id throws here and is logged, leaving the indicator's
	            	// visibility as the recycled view last had it.
	            	String youtubeIdNowPlaying = ((RemixFragmentActivity) m_context).m_youTubeVideoId;
	            	if (youtubeIdNowPlaying.equals(holder.videoId)) {
	            		holder.rlYouTubeNowPlayingIndicator.setVisibility(View.VISIBLE);
	            	} else {
	            		holder.rlYouTubeNowPlayingIndicator.setVisibility(View.INVISIBLE);
	            	}
				} catch (Exception e) {
					Log.e("com.velbelor.mprtrial:ERROR in SimpleNowPlayingAdapter getView (setting rlYouTubeNowPlayingIndicator visibility)", e.getMessage(), e);
				}
	        } else {
	        	Log.i("com.velbelor.mprtrial:SimpleNowPlayingAdapter m_lvYouTubeVideos getView", "holder.rlYouTubeNowPlayingIndicator is NULL");
	        }
			
			return v;
		} catch (Exception e) {
			Log.e("com.velbelor.mprtrial:ERROR in SimpleYouTubeAdapter getView", e.getMessage(), e);
		}
		
		// Reached only after an exception: it returns the view as far as it was bound, or an empty
		// View if none was made.
		return v != null ? v : new View(parent.getContext());
	
	}
}
