package com.velbelor.mprtrial;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/*
 * Note: This is a custom SimpleAdapter beast, for a custom arrangement of view-bindings.
 */
public class SimpleAlbumartsAdapter extends SimpleAdapter {

	/**
	 * Turns on the informational constructor log.
	 */
	private static boolean m_INFO = true;

	private Context m_context = null;
	private int m_layout;
	private List<Map<String,?>> m_data = null;

	public SimpleAlbumartsAdapter(Context context, List<Map<String, ?>> data, int resource, String[] from, int[] to, int selectionColor)
	{
		// The from and to mappings reach only the base class; getView binds the two fixed keys
		// itself.
		super(context, data, resource, from, to);
		try
		{
			if (m_INFO) Log.i("com.velbelor.mprtrial:SimpleAlbumartsAdapter constructor", "selectionColor = " + selectionColor);
			m_context = context;
			m_layout = resource;
			m_data = data;
		}
		catch (Exception e)
		{
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new holder is built for each call and is never attached to the view, so each lookup
		// runs on every bind.
		ViewHolder holder;
		View v = convertView;

		try
		{
			if (v == null)
			{
				LayoutInflater vi = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// The resource passed to the constructor is inflated, and parent is not used
				// when inflating.
				v = vi.inflate(m_layout, null);
			}
			holder = new ViewHolder();
			holder.layoutResource = m_layout;
			holder.imgAlbumartPreview = (ImageView)v.findViewById(R.id.imgAlbumartPreview);
			// Each row map must hold a Bitmap under "imgAlbumartPreview" and a String under
			// "txtAlbumartSize". Any other type makes the cast fail, and the row is left unbound.
			holder.imgAlbumartPreview.setImageBitmap((Bitmap)m_data.get(position).get("imgAlbumartPreview"));
			holder.txtAlbumartSize = (TextView) v.findViewById(R.id.txtAlbumartSize);
			holder.txtAlbumartSize.setText((String)m_data.get(position).get("txtAlbumartSize"));
		}
		catch (Exception e)
		{
			// On a binding failure, the view is returned as far as it was bound.
			Log.e("com.velbelor.mprtrial:SimpleAlbumartsAdapter getView", "Binding failed at position " + position, e);
			if (v == null) throw new RuntimeException(e);
		}
		return v;
	}
	/**
	 * Holds the looked-up child views for one row.
	 */
	static class ViewHolder {
		int layoutResource;
		ImageView imgAlbumartPreview; // ImageView with this ID will be bound with data item with "imgAlbumartPreview" key.
		TextView txtAlbumartSize; // TextView with this ID will be bound with data item with "txtAlbumartSize" key.
	}
}
