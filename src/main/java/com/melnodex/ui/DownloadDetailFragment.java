/*
 * Shows the download task list and lets the user pause, resume, delete or play each task. The
 * adapter is built in onCreate() and filled by reloadData() from
 * DownloadManager.getDownloadingList() when the view is created and again whenever the page
 * becomes visible to the user. A TaskObserver, registered with EventCenter for OBSERVER_DOWNLOAD,
 * feeds updates back in. A bulk update reloads the whole list, a progress event copies lengths and
 * progress onto the matching row, and a state event repaints only that row if it is on screen.
 * Rows are matched to events by song ringId through TaskIdMatcher.
 */
package com.melnodex.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melnodex.callback.DownloadListener;
import com.melnodex.core.event.EventCenter;
import com.melnodex.core.event.EventType;
import com.melnodex.request.AppConfig;
import com.melnodex.model.DownloadTask;
import com.melnodex.model.Song;
import com.melnodex.download.DownloadManager;
import com.melnodex.download.DownloadState;
import com.melnodex.service.DownloadServiceProxy;
import com.melnodex.ui.fragment.BaseFragment;
import com.melnodex.util.AnalyticsHelper;
import com.melnodex.util.ClickThrottle;
import com.melnodex.util.CollectionUtil;
import com.melnodex.util.FileUtils;
import com.melnodex.util.ToastUtil;
import com.melnodex.util.log.Logger;
import com.shoujiduoduo.djhihi.R;

import java.util.ArrayList;
import java.util.List;

public class DownloadDetailFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView listView;
	private DownloadTaskAdapter adapter;

	/**
	 * The same instance is added to EventCenter in onCreate() and removed in onDestroy(). The two calls must stay
	 * paired.
	 */
	private DownloadListener observer = new TaskObserver();

	public static DownloadDetailFragment newInstance() {
		return new DownloadDetailFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter has to exist before the observer is registered on the next line, because
		// every observer callback reads adapter items.
		adapter = new DownloadTaskAdapter(getActivity());
		EventCenter.getInstance().addListener(EventType.OBSERVER_DOWNLOAD,
				observer);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), container, false);
		initViews(view);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventCenter.getInstance().removeListener(EventType.OBSERVER_DOWNLOAD,
				observer);
	}

	private void initViews(View view) {
		// Row menu buttons get this fragment as their click listener, so their taps arrive in
		// onClick(). It must be set before setAdapter(), since getView() attaches the listener
		// only when it inflates a new row.
		adapter.setItemClickListener(this);
		listView = (ListView) view.findViewById(R.id.listview_dl_tasks);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		reloadData();
	}

	private int getLayoutId() {
		return R.layout.fragment_download_detail;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onUserVisibleChanged(boolean isVisibleToUser) {
		// Reloading each time the page is shown picks up tasks added or removed while another page
		// was in view.
		if (isVisibleToUser) {
			reloadData();
		}
	}

	// 更多按钮
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_opt_menu:
			try {
				// This uses the same throttle key as onItemClick(), with a 1000 ms interval here
				// against 500 ms there.
				if (ClickThrottle.isTimeElapsed("DownloadDetailFragment", 1000L)) {
					// The position is the tag that DownloadTaskAdapter.getView() sets on each
					// row's menu button at bind time.
					int position = (Integer) v.getTag();
					final DownloadTask target = adapter.getItem(position);
					DownloadManager.getInstance().delete(target.song.ringId);
					// The list is reread from DownloadManager instead of dropping the row locally,
					// so the view matches what the manager holds after the delete.
					reloadData();
				}
			} catch (Exception e) {
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		DownloadTask target = adapter.getItem(position);
		DownloadState state = target.state;
		if (ClickThrottle.isTimeElapsed("DownloadDetailFragment", 500L)) {
			// A tap moves the task by its current state. Waiting or downloading pauses it, paused
			// or failed resumes it as waiting, and completed plays it.
			switch (state) {
			case WAITING:
			case DOWNLODING:
				DownloadManager.getInstance().pause(target.song.ringId);
				// The local state is set at once so the row icon changes on this redraw, without
				// waiting for a state event.
				target.state = DownloadState.PAUSE;
				adapter.notifyDataSetChanged();
				break;
			case PAUSE:
			case FAILED:
				DownloadManager.getInstance().resume(target.song.ringId);
				target.state = DownloadState.WAITING;
				adapter.notifyDataSetChanged();
				break;
			case COMPELETED:
				/*
				 * 如果当前正在播放，则尝试切换到此铃声， 否则加载此铃声，并设置播放列表为已下载的列表。
				 */
				if (!DownloadServiceProxy.getInstance().isRunning()
						|| !DownloadServiceProxy.getInstance().tryPlayById(
								target.song.ringId)) {
				    // The task is fetched from DownloadManager again by ringId to read its
				    // savePath.
				    DownloadTask task = DownloadManager.getInstance().getTask(target.song.ringId);
					String mp3Path = task.savePath;
					// When the saved file exists, the whole downloaded records list is played
					// starting at this song. Otherwise the missing path is shown in a toast.
					if (FileUtils.fileExists(mp3Path)) {
						List<Song> playList = DownloadManager.getInstance()
								.getDownloadingRecords();
						DownloadServiceProxy.getInstance().playList(playList,
								task.song.ringId);
						// The inherited title is recorded as the current play source and sent with
						// the play report.
						AppConfig.CUR_SRC = title;
						AnalyticsHelper.reportPlay(task.song.ringId, title, "Mine", "Download");
					} else {
						ToastUtil.showToast(mp3Path);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * A null list from DownloadManager becomes an empty list, so the adapter is never given null.
	 */
	private void reloadData() {
		List<DownloadTask> list = DownloadManager.getInstance()
				.getDownloadingList();
		if (list != null) {
			adapter.setItems(list);
		} else {
			adapter.setItems(new ArrayList<DownloadTask>());
		}
	}

	private void refresh() {
		reloadData();
	}

	/**
	 * A task that is not in the list (position -1) is ignored. Only completion changes the row's
	 * data, filling totalLength and setting progress to 100. Every other state just repaints the
	 * row.
	 */
	private void onTaskStateChanged(final DownloadTask task, DownloadState state) {
		List<DownloadTask> temp = adapter.getItems();
		if (temp != null) {
			int position = findItemPosition(task.song.ringId);
			if (position != -1) {
				DownloadTask thisTask = adapter.getItem(position);

				// 完成时补齐长度与进度
				if (state == DownloadState.COMPELETED) {
					thisTask.totalLength = task.totalLength;
					thisTask.progress = 100;
				}

				refreshItemView(position);
			}
		}
	}

	/**
	 * Copies lengths and progress onto the adapter's own item, which may be a different object
	 * from the event's task, then redraws the whole list.
	 */
	private void onTaskProgress(DownloadTask task, int progress) {
		if (task != null && adapter.getItems() != null) {
			int position = findItemPosition(task.song.ringId);
			if (position != -1) {
				DownloadTask item = adapter.getItem(position);
				item.totalLength = task.totalLength;
				item.downloadedLength = task.downloadedLength;
				item.progress = progress;
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Redraws one row in place without a full list refresh. Only rows between the first and last
	 * visible positions have a child view, found at position minus firstVisiblePosition. For
	 * example, row 12 with row 10 first on screen is child 2, and getView() rebinds that existing
	 * view.
	 */
	private void refreshItemView(int position) {
		int firstVisiblePosition = listView.getFirstVisiblePosition();
		int lastVisiblePosition = listView.getLastVisiblePosition();
		if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
			try {
				View view = listView.getChildAt(position - firstVisiblePosition);
				if (view != null) {
					adapter.getView(position, view, listView);
				}
			} catch (Exception e) {
				Logger.error(
						"DownloadDetailFragment",
						"更新进度失败");
			}
		}
	}

	/**
	 * Searches the adapter's current items by song ringId; callers treat -1 as no match.
	 */
	private int findItemPosition(final int taskId) {
	    return CollectionUtil.findIndex(adapter.getItems(), new TaskIdMatcher(this, taskId));
	}

	private class TaskObserver implements DownloadListener {

		@Override
		public void onTasksUpdated() {
			refresh();
		}

		/**
		 * File lengths are ignored; rows change on progress and state events.
		 */
		@Override
		public void onFileLength(DownloadTask task, int length) {
		}

		@Override
		public void onDownloadProgress(DownloadTask task, int progress) {
			if (task != null) {
				onTaskProgress(task, task.progress);
			}
		}

		@Override
		public void onDownloadStateChanged(DownloadTask task,
				DownloadState state) {
			onTaskStateChanged(task, state);
		}
	}
}
