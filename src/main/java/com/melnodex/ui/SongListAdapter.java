/*
 * Binds song rows for a list. The row of the song now playing gets a tinted background, a playing
 * icon and action buttons, and its position is kept so the list treats that row as disabled.
 * Share, favorite, download and option buttons carry their row position as a tag and report clicks
 * to the adapter's itemClickListener. The playing icon toggles playback and swaps its own image.
 */
package com.melnodex.ui;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.model.Song;
import com.melnodex.service.DownloadServiceProxy;
import com.melnodex.ui.fragment.BaseListAdapter;
import com.shoujiduoduo.djhihi.R;

public class SongListAdapter extends BaseListAdapter<Song> implements
		View.OnClickListener {

	public boolean showPlayIndicator = true;
	public boolean showOptionButton = true;
	/**
	 * Position of the currently playing row, or -1 when no bound row holds the current song.
	 */
	private int selectedPosition = -1;

	public SongListAdapter(Activity activity) {
		super(activity);
	}

	/**
	 * Disabling the playing row keeps a tap on it from firing the list's item click, so the song
	 * is not restarted.
	 */
	@Override
	public boolean isEnabled(int index) {
		if (index == selectedPosition)
			return false;
		return super.isEnabled(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Song item = this.getItem(position);
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.list_item_song, parent, false);
			holder = new ViewHolder();
			holder.playingIcon = (ImageView) convertView
					.findViewById(R.id.list_is_playing);
			holder.indexText = (TextView) convertView
					.findViewById(R.id.list_song_index);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.list_book_name);
			holder.finishedText = (TextView) convertView
					.findViewById(R.id.list_book_finished);
			holder.infoText = (TextView) convertView
					.findViewById(R.id.list_book_info);
			holder.hotText = (TextView) convertView
					.findViewById(R.id.list_song_hot);
			holder.durationText = (TextView) convertView
					.findViewById(R.id.list_song_duration);
			holder.optionButton = (ImageView) convertView
					.findViewById(R.id.list_book_option);
			holder.actionFrame = convertView.findViewById(R.id.frame_action);
			holder.shareButton = (TextView) convertView
					.findViewById(R.id.list_action_share);
			holder.favoriteButton = (TextView) convertView
					.findViewById(R.id.list_action_favorite);
			holder.downloadButton = (TextView) convertView
					.findViewById(R.id.list_action_download);

			// Listeners are attached once per inflated view; only the position tags change when a
			// view is reused.
			holder.shareButton.setOnClickListener(this.itemClickListener);
			holder.favoriteButton.setOnClickListener(this.itemClickListener);
			holder.downloadButton.setOnClickListener(this.itemClickListener);
			holder.optionButton.setOnClickListener(this.itemClickListener);
			holder.playingIcon.setOnClickListener(this);

			holder.rootView = convertView;

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		this.bindView(position, holder, item);

		return convertView;
	}

	private void bindView(int position, ViewHolder holder, Song item) {
		DownloadServiceProxy player = DownloadServiceProxy.getInstance();
		// selectedPosition is set when the current song is bound. It is reset only when that same
		// position is later bound to another song; for example, if row 3 is playing it is stored
		// as 3, and it becomes -1 once row 3 shows a different song.
		if (player.isCurrentSong(item.ringId)) {
			holder.rootView.setBackgroundColor(Color.parseColor("#10000000"));
			holder.playingIcon.setVisibility(View.VISIBLE);
			holder.actionFrame.setVisibility(View.VISIBLE);
			holder.indexText.setVisibility(View.INVISIBLE);
			selectedPosition = position;
		} else {
			holder.rootView.setBackgroundColor(Color.TRANSPARENT);
			holder.playingIcon.setVisibility(View.GONE);
			holder.actionFrame.setVisibility(View.GONE);
			holder.indexText.setVisibility(View.VISIBLE);
			if (selectedPosition == position)
				selectedPosition = -1;
		}

		// The index is 1-based, so position 0 shows "1".
		String indexStr = position + 1 + "";
		holder.indexText.setText(indexStr);
		// A positive ringType adds a bold red "new" marker, rendered through Html.fromHtml.
		if (item.ringType > 0) {
			String newStr = item.name + "  <font color='red'><b>new</b></font>";
			holder.nameText.setText(Html.fromHtml(newStr));
		} else {
			holder.nameText.setText(item.name);
		}
		holder.infoText.setText(item.getArtist());
		holder.hotText.setText(item.getPopularityText());
		holder.durationText.setText(item.getDurationText());

		if (!showOptionButton) {
			holder.optionButton.setVisibility(View.GONE);
		}
		// These tags are how BookListFragment.onClick finds which song a button belongs to.
		holder.optionButton.setTag(Integer.valueOf(position));
		holder.shareButton.setTag(Integer.valueOf(position));
		holder.favoriteButton.setTag(Integer.valueOf(position));
		holder.downloadButton.setTag(Integer.valueOf(position));

		// A rank of 2 shows the finished label.
		if (item.rank == 2) {
			holder.finishedText.setVisibility(View.VISIBLE);
		} else {
			holder.finishedText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		// Toggles playback first, then reads the new state to pick the icon: the pause image while
		// playing, the start image while stopped.
		if (view.getId() == R.id.list_is_playing) {
			ImageView icon = (ImageView) view;
			DownloadServiceProxy.getInstance().togglePlay();
			if (DownloadServiceProxy.getInstance().isPlaying()) {
				icon.setImageResource(R.drawable.download_pause_selector);
			} else {
				icon.setImageResource(R.drawable.download_start_selector);
			}
		}
	}

	private static class ViewHolder {
		ImageView playingIcon;
		TextView indexText;
		TextView nameText;
		TextView finishedText;
		TextView infoText;
		TextView hotText;
		TextView durationText;
		View actionFrame;
		ImageView optionButton;
		TextView shareButton;
		TextView favoriteButton;
		TextView downloadButton;
		View rootView;
	}
}
