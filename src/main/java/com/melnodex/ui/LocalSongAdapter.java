/*
 * Builds rows for the local-song list and keeps each row's views in a holder stored as the row's
 * tag, so recycled rows skip the view lookups. A row shows either its 1-based index or a playing
 * indicator, depending on whether DownloadServiceProxy reports that song's ringId as playing. It
 * also shows the display name and the source app. The option icon carries the row position as its
 * tag and forwards clicks to the adapter's item click listener.
 */
package com.melnodex.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.model.Song;
import com.melnodex.service.DownloadServiceProxy;
import com.melnodex.ui.fragment.BaseListAdapter;
import com.shoujiduoduo.djhihi.R;

public class LocalSongAdapter extends BaseListAdapter<Song> {

    public LocalSongAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Song song = getItem(position);

        LocalSongHolder holder;
        if (convertView == null) {

            convertView = activity.getLayoutInflater().inflate(
                    R.layout.list_item_local, parent, false);
            holder = new LocalSongHolder();
            holder.playingIndicator = convertView.findViewById(R.id.list_is_playing);
            holder.indexView = (TextView) convertView.findViewById(R.id.list_song_index);
            holder.nameView = (TextView) convertView.findViewById(R.id.list_song_name);
            holder.infoView = (TextView) convertView.findViewById(R.id.list_song_info);
            holder.optionView = (ImageView) convertView.findViewById(R.id.list_song_option);

            convertView.setTag(holder);

        } else {
            holder = (LocalSongHolder) convertView.getTag();
        }

        // Both branches set both views, because a recycled row may arrive still showing the
        // previous song's playing state.
        if (DownloadServiceProxy.getInstance().isPlaying(song.ringId)) {
            holder.indexView.setVisibility(View.INVISIBLE);
            holder.playingIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.playingIndicator.setVisibility(View.INVISIBLE);
            holder.indexView.setVisibility(View.VISIBLE);
        }

        // Position 0 is shown as "1".
        holder.indexView.setText("" + (position + 1));

        holder.nameView.setText(song.getDisplayName());

        holder.infoView.setText("来自" + song.sourceApp);

        // Set on every bind, not only when inflating, so a listener assigned later still applies.
        // The position tag is rewritten because recycled rows move to new positions.
        holder.optionView.setOnClickListener(itemClickListener);
        holder.optionView.setTag(position);

        return convertView;
    }

    private static class LocalSongHolder {
        View playingIndicator;
        TextView indexView;
        TextView nameView;
        TextView infoView;
        ImageView optionView;
    }
}
