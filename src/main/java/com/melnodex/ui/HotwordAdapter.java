/*
 * Lays out a flat list of hot words as rows of two, so row n shows words 2n and 2n+1, each
 * prefixed by its 1-based rank. Each cell stores its word as a tag, and the click listener from
 * setClickListener reads that tag to run a search.
 */
package com.melnodex.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.ui.fragment.BaseListAdapter;
import com.shoujiduoduo.djhihi.R;

public class HotwordAdapter extends BaseListAdapter<String> {

    private View.OnClickListener clickListener;

    public HotwordAdapter(Activity activity) {
        super(activity);
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    // each row shows two hotwords
    @Override
    public int getCount() {
        // Integer division drops an odd trailing word: seven words give three rows, and the
        // seventh is never shown. Null items give zero rows.
        return (items != null) ? items.size() / 2 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HotwordHolder holder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.list_item_search_hotword, null);
            holder = new HotwordHolder();
            holder.firstView = (TextView)convertView.findViewById(R.id.list_item_hotword_a);
            holder.secondView = (TextView)convertView.findViewById(R.id.list_item_hotword_b);
            // Listeners are attached only when a row is first inflated, so setClickListener must
            // be called before any rows are created for the cells to react.
            holder.firstView.setOnClickListener(clickListener);
            holder.secondView.setOnClickListener(clickListener);
            convertView.setTag(holder);
        } else {
            holder = (HotwordHolder) convertView.getTag();
        }

        // For position 1 this shows ranks 3 and 4 with items 2 and 3. The tags carry the bare
        // words without the rank prefix.
        holder.firstView.setText((position * 2 + 1) + " " + items.get(position * 2));
        holder.firstView.setTag(items.get(position * 2));

        holder.secondView.setText((position * 2 + 2) + " " + items.get(position * 2 + 1));
        holder.secondView.setTag(items.get(position * 2 + 1));

        return convertView;
    }

    static class HotwordHolder {
        TextView firstView;
        TextView secondView;
    }
}
