/*
 * Builds playlist rows showing a 1-based index or a playing indicator, the song's display name and
 * an option icon. Views are cached per row in a holder kept as the row's tag. DownloadServiceProxy
 * decides which ringId counts as playing. The option icon's tag holds the row position, and its
 * clicks go to the adapter's item click listener.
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

public class PlaylistAdapter extends BaseListAdapter<Song>{

	public PlaylistAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Song song = getItem(position);
		return buildView(activity, convertView, position, song, itemClickListener, false);
	}

	private View buildView(final Activity activity, View convertView,
			int position, Song song, View.OnClickListener itemClickListener,
			boolean adjust) {
		PlaylistHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.list_item_playlist, null);
			holder = new PlaylistHolder();
			holder.playingIndicator = convertView.findViewById(R.id.list_is_playing);
			holder.indexView = (TextView) convertView.findViewById(R.id.list_song_index);
			holder.titleView = (TextView) convertView.findViewById(R.id.list_book_name);
			holder.optionView = (ImageView) convertView.findViewById(R.id.list_book_option);
			convertView.setTag(holder);
		} else {
			holder = (PlaylistHolder) convertView.getTag();
		}

		// Both branches set both views, so a recycled row never keeps the previous song's playing
		// state.
		if (DownloadServiceProxy.getInstance().isPlaying(song.ringId)) {
			holder.indexView.setVisibility(View.INVISIBLE);
			holder.playingIndicator.setVisibility(View.VISIBLE);
		} else {
			holder.playingIndicator.setVisibility(View.INVISIBLE);
			holder.indexView.setVisibility(View.VISIBLE);
		}
		holder.indexView.setText("" + (position+1));
		holder.titleView.setText(song.getDisplayName());
		// Rebound on every call because a recycled row may now stand for another position; for
		// example, the fifth row gets tag 4 and shows "5".
		holder.optionView.setOnClickListener(itemClickListener);
		holder.optionView.setTag(position);
		return convertView;
	}

	private static class PlaylistHolder {
		View playingIndicator;
		TextView indexView;
		TextView titleView;
		ImageView optionView;
	}
}
