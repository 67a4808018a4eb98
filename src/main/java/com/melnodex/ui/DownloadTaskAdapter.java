/*
 * Binds DownloadTask items to list rows using a view holder. getView() inflates a row once, caches
 * its child views in a ViewHolder kept as the view's tag, and rebinds the name, progress text,
 * progress bar and state on every call. applyState() then sets the name colour and state icon for
 * each DownloadState and hides the progress bar for completed tasks.
 */
package com.melnodex.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnodex.download.DownloadState;
import com.melnodex.model.DownloadTask;
import com.melnodex.ui.fragment.BaseListAdapter;
import com.shoujiduoduo.djhihi.R;

public class DownloadTaskAdapter extends BaseListAdapter<DownloadTask> {

	public DownloadTaskAdapter(Activity activity) {
		super(activity);
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if (view == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			// Only a null view is inflated; a non-null one is a recycled row whose holder is
			// already in its tag.
			view = inflater.inflate(R.layout.list_item_download_task, null);
			holder = new ViewHolder();
			holder.name = (TextView) view.findViewById(R.id.list_chapter_name);
			holder.info = (TextView) view.findViewById(R.id.list_task_info);
			holder.menuButton = (ImageView) view.findViewById(R.id.btn_opt_menu);
			// The listener is attached only here at inflation, so a listener set after rows exist
			// never reaches them.
			holder.menuButton.setOnClickListener(itemClickListener);
			holder.stateIcon = (ImageView) view.findViewById(R.id.img_state);
			holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// The tag is reset on every bind because a recycled view may have shown another position.
		// The fragment's onClick() reads it back to find the task.
		holder.menuButton.setTag(position);
		DownloadTask item = getItem(position);
		holder.name.setText(item.song.name);
		holder.info.setText(item.getProgressText());
		holder.progressBar.setProgress(item.progress);
		// Visibility is reset before applyState() because a recycled view may come from a
		// completed row, where the bar was hidden.
		holder.progressBar.setVisibility(View.VISIBLE);
		applyState(item.state, holder);
		return view;
	}

	private void applyState(DownloadState state, ViewHolder holder) {
		switch (state) {
		// Every state except FAILED uses the same dark name colour, so a recycled failed row loses
		// its orange here.
		case PAUSE:
			holder.name.setTextColor(Color.parseColor("#333436"));
			holder.stateIcon.setImageResource(R.drawable.download_pause_selector);
			break;
		case WAITING:
			holder.name.setTextColor(Color.parseColor("#333436"));
			holder.stateIcon.setImageResource(R.drawable.download_wait_selector);
			break;
		case DOWNLODING:
			holder.name.setTextColor(Color.parseColor("#333436"));
			holder.stateIcon.setImageResource(R.drawable.download_start_selector);
			break;
		case COMPELETED:
			// The state icon is cleared for completed tasks rather than given an image.
			holder.stateIcon.setImageBitmap(null);
			holder.name.setTextColor(Color.parseColor("#333436"));
			holder.progressBar.setVisibility(View.GONE);
			break;
		case FAILED:
			holder.name.setTextColor(Color.parseColor("#ff9900"));
			holder.stateIcon.setImageResource(R.drawable.download_error_selector);
			break;
		default:
			break;
		}
	}

	private static class ViewHolder {
		TextView name;
		TextView info;
		ImageView menuButton;
		ImageView stateIcon;
		ProgressBar progressBar;
	}

}
