/*
 * Builds rows for a compact playlist that shows each song's display name. The song that
 * DownloadServiceProxy reports as playing gets a visible indicator and a distinct title colour.
 * Both colours are resolved once in the constructor and reused for every row. Each row's views are
 * cached in a holder stored as the row's tag.
 */
package com.melnodex.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.model.Song;
import com.melnodex.service.DownloadServiceProxy;
import com.melnodex.ui.fragment.BaseListAdapter;
import com.shoujiduoduo.djhihi.R;

public class MiniPlaylistAdapter extends BaseListAdapter<Song> {

    private int playingColor;
    private int normalColor;

    public MiniPlaylistAdapter(Activity activity) {
        super(activity);
        // Resolved once per adapter, so binding a row only sets a ready int colour.
        playingColor = activity.getResources().getColor(R.color.mine_list_item_title_playing);
        normalColor = activity.getResources().getColor(R.color.mini_list_item_title);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Song song = getItem(position);
        return buildView(activity, convertView, position, song, itemClickListener, false);
    }

    private View buildView(final Activity activity, View convertView,
                           int position, Song song, View.OnClickListener itemClickListener,
                           boolean adjust) {
        MiniPlaylistHolder holder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(
                    R.layout.list_item_miniplaylist, null);
            holder = new MiniPlaylistHolder();
            holder.playingIndicator = convertView.findViewById(R.id.list_is_playing);
            holder.titleView = (TextView) convertView.findViewById(R.id.list_book_name);
            convertView.setTag(holder);
        } else {
            holder = (MiniPlaylistHolder) convertView.getTag();
        }

        // Both branches set the indicator and the colour, so a recycled row that last showed the
        // playing song is reset.
        if (DownloadServiceProxy.getInstance().isPlaying(song.ringId)) {
            holder.playingIndicator.setVisibility(View.VISIBLE);
            holder.titleView.setTextColor(playingColor);
        } else {
            holder.playingIndicator.setVisibility(View.INVISIBLE);
            holder.titleView.setTextColor(normalColor);
        }
        holder.titleView.setText(song.getDisplayName());

        return convertView;
    }


    private static class MiniPlaylistHolder {
        View playingIndicator;
        TextView titleView;
    }
}
