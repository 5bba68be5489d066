package com.velbelor.mprtrial;

import android.content.Context;
import android.support.wearable.view.WearableListView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows one title and one subtitle per row from two parallel arrays. The subtitle array needs at
 * least as many entries as the title array, because the row count comes from the titles alone.
 */
public class RemixCommandsAdapter extends WearableListView.Adapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private String[] mTitlesDataset;
    private String[] mSubtitlesDataset;

    // Provide a suitable constructor (depends on the kind of dataset)
    public RemixCommandsAdapter(Context context, String[] titlesDataset, String[] subtitlesDataset){
        try {
            Log.i("com.velbelor.mprtrial" + ":" + "RemixCommandsAdapter" + " constructor", "constructor");
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            mTitlesDataset = titlesDataset;
            mSubtitlesDataset = subtitlesDataset;
        }
        catch(Exception e) {
            Log.e("com.velbelor.mprtrial" + ":ERROR in " + "RemixCommandsAdapter" + " constructor", e.getMessage(), e);
        }
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ItemViewHolder extends WearableListView.ViewHolder {
        private TextView tvRemixCommandTitle;
        private TextView tvRemixCommandSubtitle;

        public ItemViewHolder(View itemView) {
            super(itemView);
            try {
                // A missing id leaves the field null, and binding that row will then fail.
                tvRemixCommandTitle = (TextView) itemView.findViewById(R.id.tvRemixCommandTitle);
                tvRemixCommandSubtitle = (TextView) itemView.findViewById(R.id.tvRemixCommandSubtitle);
            }
            catch(Exception e) {
                Log.e("com.velbelor.mprtrial" + ":ERROR in " + "RemixCommandsAdapter" + " ItemViewHolder", e.getMessage(), e);
            }
        }
    }

    // Create new views for list items
    // (invoked by the WearableListView's layout manager)
    @Override
    public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate our custom layout for list items
        ItemViewHolder itemViewHolder = null;
        try {
            Log.i("com.velbelor.mprtrial" + ":" + "RemixCommandsAdapter" + " onCreateViewHolder", "onCreateViewHolder");
            // Inflating with a null parent means the root layout params of the row layout are
            // dropped. If the inflate fails, the catch leaves null as the returned holder.
            itemViewHolder = new ItemViewHolder(mInflater.inflate(R.layout.listitem_remixcommands, null));
        }
        catch(Exception e) {
            Log.e("com.velbelor.mprtrial" + ":ERROR in " + "RemixCommandsAdapter" + " onCreateViewHolder", e.getMessage(), e);
        }

        return itemViewHolder;
    }

    // Replace the contents of a list item
    // Instead of creating new views, the list tries to recycle existing ones
    // (invoked by the WearableListView's layout manager)
    @Override
    public void onBindViewHolder(WearableListView.ViewHolder holder, int position) {
        // retrieve the text view
        try {
            // This cast holds only because onCreateViewHolder always builds an ItemViewHolder.
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            TextView tvRemixCommandTitle = itemHolder.tvRemixCommandTitle;
            TextView tvRemixCommandSubtitle = itemHolder.tvRemixCommandSubtitle;

            // replace text contents
            tvRemixCommandTitle.setText(mTitlesDataset[position]);
            // A subtitle array shorter than the title array throws here. The catch only logs it,
            // so the row keeps whatever text it had from its last binding.
            tvRemixCommandSubtitle.setText(mSubtitlesDataset[position]);

            // replace list item's metadata
            holder.itemView.setTag(position);
        }
        catch(Exception e) {
            Log.e("com.velbelor.mprtrial" + ":ERROR in " + "RemixCommandsAdapter" + " onBindViewHolder", e.getMessage(), e);
        }
    }

    // Return the size of your dataset
    // (invoked by the WearableListView's layout manager)
    @Override
    public int getItemCount() {
        // The row count comes from the title array only. A null title array throws here, since
        // this method has no catch.
        return mTitlesDataset.length;
    }
}
