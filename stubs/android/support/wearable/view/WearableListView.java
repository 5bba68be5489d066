/*
 * Stand-in for the Wearable UI library's WearableListView, on plain framework views: a scrolling
 * list (a ListView) whose rows its Adapter makes and binds, one ViewHolder per row view, rows being
 * reused as they scroll.
 */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.WeakHashMap;

public class WearableListView extends ListView {

	public static class ViewHolder {
		public final View itemView;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}

	public static abstract class Adapter {
		public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(ViewHolder holder, int position);

		public abstract int getItemCount();
	}

	public WearableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(final Adapter adapter) {
		final WeakHashMap<View, ViewHolder> holders = new WeakHashMap<>();
		super.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return adapter.getItemCount();
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = (convertView == null) ? null : holders.get(convertView);
				if (holder == null) {
					holder = adapter.onCreateViewHolder(parent, 0);
					holders.put(holder.itemView, holder);
				}
				adapter.onBindViewHolder(holder, position);
				return holder.itemView;
			}
		});
	}
}
