/*
 * Singleton that keeps download tasks and playback-cache tasks, persisted through DbManager, in an
 * ordered list and a SparseArray keyed by ringId. A static set of running ringIds records which
 * downloaders were started. Calls through TaskDao create, start, pause or remove tasks. Each
 * Downloader reports back through ProgressHandler messages, which are turned into queue handling
 * and EventCenter notifications to DownloadListeners. A new download-flagged task is started only
 * when no download-flagged task is running; otherwise it waits until handleStopped starts the next
 * one. Only one cache task is held at a time, and starting a new cache pauses the previous one.
 */
package com.melnodex.download;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.melnodex.core.event.EventCenter;
import com.melnodex.core.event.EventType;
import com.melnodex.callback.PlayStateListener;
import com.melnodex.db.DbManager;
import com.melnodex.media.PlayerError;
import com.melnodex.model.DownloadTask;
import com.melnodex.model.Song;
import com.melnodex.service.DownloadServiceProxy;
import com.melnodex.util.AppConstants;
import com.melnodex.util.FileUtils;
import com.melnodex.util.NetworkStateUtil;
import com.melnodex.util.PrefsHelper;
import com.melnodex.util.StorageDirs;
import com.melnodex.util.StringUtil;
import com.melnodex.util.ToastUtil;
import com.melnodex.util.log.Logger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class DownloadAgentImpl implements TaskDao {
	/**
	 * Created lazily by getInstance, which also runs init.
	 */
	private static DownloadAgentImpl instance;

	/**
	 * 正在运行的任务
	 */
	private static HashSet<Integer> runningIds = new HashSet<>();
	/**
	 * Iteration order for finding the next waiting task; addTask, loadTasks and removeTask keep it
	 * in step with tasksById. runningIds above gains ids in startTask and loses them in
	 * handleStopped, pauseCache, removeTask and failWaiting.
	 */
	private static List<Downloader> tasks = new ArrayList<>();
    private static SparseArray<Downloader> tasksById = new SparseArray<>();

	/**
	 * Holds the single task being buffered for playback; saveTask replaces it after pauseCache has
	 * stopped the old one.
	 */
	private PlaybackController cache = new PlaybackController();
	int currentIndex = 0;
	private PlayStateListener appStateListener = new AppStateListener(this);
	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * first calls getInstance, and every Downloader posts its reports to it.
	 */
	private Handler handler = new ProgressHandler(this);

	private DownloadAgentImpl() {
	}

	@Override
	public List<DownloadTask> getAllTasks() {
		List list = new ArrayList();
		for (Downloader task : tasks) {
			DownloadTask info = task.getTask();
			if (info != null && info.source.includes(TaskFlag.DOWNLOAD)) {
				list.add(verifyState(info));
			}
		}
		return list;
	}

	@Override
	public boolean hasTask(int ringId) {
		// Also true for a downloaded song that has no queued task.
		return DbManager.getInstance().isDownloaded(ringId) || getTask(ringId) != null;
	}

	@Override
	public List<Song> getTaskInfos() {
		List list = new ArrayList();
		for (Downloader task : tasks) {
			DownloadTask info = task.getTask();
			if (info != null && info.source.includes(TaskFlag.DOWNLOAD)) {
				list.add(info.getSong());
			}
		}
		return list;
	}

	/**
	 * 只返回显示的下载列表
	 *
	 * @param id
	 * @return download task
	 */
	@Override
	public DownloadTask getTask(int id) {
		Downloader task = tasksById.get(id);
		if (task == null)
			return null;
		DownloadTask info = task.getTask();
		// A task used only for playback caching is hidden from the download list.
		if (!info.source.includes(TaskFlag.DOWNLOAD)) {
			return null;
		}
		return verifyState(info);
	}

	@Override
	public DownloadTask findTask(int id) {
		Downloader task = tasksById.get(id);
		return task == null ? null : verifyState(task.getTask());
	}

	/**
	 * 保存正在下载的任务并停止缓存
	 */
	@Override
	public void clearTasks() {
		// Persists only the running tasks whose state is DOWNLODING.
		saveDownloadingTasks();
		if (cache != null)
			cache.stop();
	}

    @Override
	public void saveTask(DownloadTask task) {
		Logger.debug(
				DownloadAgentImpl.class.getSimpleName(),
				new StringBuilder().append("缓存：")
                        .append(task.song.name).toString());
		// A task that is already running, whether as cache or download, is left as it is.
		if (runningIds.contains(task.song.ringId)) {
			return;
		}

		Downloader dTask = tasksById.get(task.song.ringId);
		if (dTask == null) {
			// A brand-new task is recorded as cache-only and started at once, outside the download
			// queue.
			task.source = DownloadMode.Cache;
			task.state = DownloadState.WAITING;
			DbManager.getInstance().insertDownload(task);
			Downloader downloader = new Downloader(task, handler);
			addTask(downloader);
			pauseCache();
			cache = new PlaybackController(downloader, DownloadState.PAUSE);
			startTask(downloader);
		} else {
			DownloadTask td = dTask.getTask();
			if (td == null) {
				// Drops the stale entry and recurses; the second pass takes the new-task branch
				// because the id is no longer mapped.
				removeTask(dTask);
				saveTask(task);
			} else {
				if (td.source.includes(TaskFlag.CACHE) && dTask.isRunning()) {
					Logger.debug(DownloadAgentImpl.class.getSimpleName(),
							"已经开始缓冲，不用重复开启");
					return;
				}
				// If the task is completed and its file still exists, progress is re-sent so
				// listeners see it as done; if the file is missing, the code falls through and
				// downloads it again.
				if (dTask.getState() == DownloadState.COMPELETED) {
					if (FileUtils.fileExists(td.savePath)) {
						Logger.debug(DownloadAgentImpl.class.getSimpleName(),
								"已经缓冲完成，不用重复缓冲");
						notifyProgress(td);
						return;
					}
				}
				// A download-only task now also used for playback becomes CAndD, so the download
				// list keeps it.
				if (td.source == DownloadMode.Download) {
					td.source = DownloadMode.CAndD;
					DbManager.getInstance().updateDownload(td);
				}
				// The previous cache is stopped before the controller is replaced, and this task
				// is then started even if it was waiting or paused.
				pauseCache();
				cache = new PlaybackController(dTask, dTask.getState());
				startTask(dTask);
			}
		}
	}

	@Override
	public boolean updateTask(DownloadTask info, boolean notifyChanges) {
		// A running cache-only task is upgraded to CAndD in place, and no restart is needed; every
		// path of this method returns true.
		if (runningIds.contains(info.song.ringId)) {
			DownloadTask running = tasksById.get(info.song.ringId).getTask();
			if (running.source == DownloadMode.Cache
					&& running.song.ringId == info.song.ringId) {
				running.source = DownloadMode.CAndD;
				DbManager.getInstance().updateDownload(running);
			}
			return true;
		}
		Downloader task = tasksById.get(info.song.ringId);
		if (task == null) {
			// The new task only waits here; startNextIfIdle below starts it when notifyChanges is
			// true and no download is running.
			info.source = DownloadMode.Download;
			info.state = DownloadState.WAITING;
			DbManager.getInstance().insertDownload(info);
			Downloader downloader = new Downloader(info, handler);
			addTask(downloader);
		} else {
			// Works on the stored task object, not the argument, and writes to the database only
			// if the conversion happened.
			info = task.getTask();
			if (convertCacheToDownload(info))
				DbManager.getInstance().updateDownload(info);
		}
		if (notifyChanges)
			startNextIfIdle();
		return true;
	}

	@Override
	public void removeTask(int ringId) {
		Downloader dTask = tasksById.get(ringId);
		// Even without a task, the downloaded mark is still cleared.
		if (dTask == null) { // 当前下载任务中不存在
			DbManager.getInstance().removeSongFromDownloaded(ringId);
			return;
		}
		// The downloader is stopped before its files are deleted.
		dTask.stop();
		// 删除已下载的文件
		if (PrefsHelper.getBoolean("sp_del_download_with_file", true)) {
			DownloadTask info = dTask.getTask();
			if (info != null) {
				FileUtils.deleteRecursively(info.fileName);
				FileUtils.deleteRecursively(info.savePath);
			}
		}
		DbManager.getInstance().deleteDownload(ringId);
		DbManager.getInstance().removeSongFromDownloaded(ringId);
		removeTask(dTask);// 从当前任务队列中移除
		runningIds.remove(ringId);
	}

	@Override
	public void pauseTask(int ringId) {
		Downloader task = tasksById.get(ringId);
		if (task == null
				|| task.getState() == DownloadState.COMPELETED || task.getState() == DownloadState.PAUSE)
            return;
        task.pause(false);// 暂停下载
        // handleStopped frees the cache slot if this task was being cached, clears the running
        // mark and lets the next waiting download start.
        handleStopped(task.getTask());
    }

	@Override
	public void resumeTask(int ringId) {
		Downloader task = tasksById.get(ringId);
		if (task == null
				|| task.getState() == DownloadState.DOWNLODING || task.getState() == DownloadState.COMPELETED)
			return;
		// While another download is active, the task is only resumed through its downloader and is
		// not added to runningIds; otherwise it is started and marked as running.
		if (hasActiveDownload())
			task.resume(true);
		else
			startTask(task);
	}

	public String tempFileName(int ringId) {
		String dir = StorageDirs.getDirectory(StorageDirs.DIR_PLAYCACHE);
		// The directory string is used with no separator added, so ringId 42 gives the play-cache
		// directory followed directly by 42.mp3.dat.
		StringBuilder sb = new StringBuilder(dir).append(ringId)
				.append(".mp3.dat");
		return sb.toString();
	}

	public String getSaveDir() {
		String path = PrefsHelper.getString("save_dir");
		if (StringUtil.isEmpty(path))
			path = StorageDirs.getDirectory(StorageDirs.DIR_DOWNLOAD);
		// Creates the directory if needed; File normalises away the trailing slash, so the
		// returned path does not end with one.
		File file = new File(new StringBuilder(String.valueOf(path)).append("/").toString());
		if (!file.exists())
			file.mkdirs();
		return file.getAbsolutePath();
	}

	public String getFilePath(DownloadTask info) {
		String path = null;
		if (info == null)
			path = null;
		else if (StringUtil.isEmpty(info.savePath)) {
			String fileName = String.format("%s.dat", info.song.name);
			File parentDir = new File(getSaveDir());
			File file = new File(parentDir, fileName);
			path = file.getAbsolutePath();
		} else
			path = info.savePath;

		return path;
	}

	private boolean hasActiveDownload() {
		for (Integer id : runningIds) {
			Downloader downloader = tasksById.get(id.intValue());
			if (downloader == null)
				continue;
			DownloadTask info = downloader.getTask();
			if (info == null)
				continue;
			// Only download-flagged tasks count, so a cache-only task can run beside a download.
			if (info.source.includes(TaskFlag.DOWNLOAD))
                return true;
        }
        return false;
    }

	/**
	 * 无网络或者空间不足时调用。处理正在等待中的任务,并清空运行中的任务id
	 */
	private void failWaiting() {
		for (int i = 0; i < tasksById.size(); i++) {
			int key = tasksById.keyAt(i);
			Downloader downloader = tasksById.get(key);
			DownloadState state = downloader.getState();
			if (state == DownloadState.WAITING) { // 如果下载任务正在等待
				// Only WAITING tasks are marked failed; downloaders in other states are not
				// touched here.
				downloader.markFailed();
			}

		}
		runningIds.clear();
		notifyAllUpdated();
	}

	void retryFailed(int ringId) {
		// The local list shadows the static field and only serves to tell whether any task had
		// failed.
		List<DownloadTask> tasks = new ArrayList<>();
		for (int i = 0; i < tasksById.size(); i++) {
			int key = tasksById.keyAt(i);
			Downloader task = tasksById.get(key);
			if (task.getState() == DownloadState.FAILED) {
				// Each failed task is resumed without being started; startAllTasks below decides
				// which one actually runs.
				task.resume(false);
				tasks.add(task.getTask());
			}
		}
		if (tasks.size() == 0)
			return;
		startAllTasks();
		// The cache downloader is restarted as well, so playback buffering resumes.
		if (cache != null && cache.hasDownloader()) {
			startTask(cache.getDownloader());
		}
		notifyAllUpdated();
	}

	/**
	 * 恢复所有下载
	 */
	private void startAllTasks() {
		// If nothing is downloading, the first eligible task is started and the rest are resumed.
		// For example, with A completed, B paused, C failed and nothing active, B starts and C
		// gets resume(false).
		boolean downloading = hasActiveDownload();
		Logger.debug(DownloadAgentImpl.class.getSimpleName(), "StartALlTASK::" + downloading);
		Downloader currentTask = null;
		for (Downloader task : tasks) {
            if (task.getState() == DownloadState.COMPELETED
                    || !task.getTask().source.includes(TaskFlag.DOWNLOAD))
                continue;
			else if (!downloading){
				downloading = true;
				currentTask = task;
            } else
                task.resume(false);
        }
        if (currentTask != null)
            startTask(currentTask);
    }

	private DownloadTask verifyState(DownloadTask info) {
		if (info == null) {
			return null;
		}
		// A completed task with neither a temporary nor a saved file, or an unfinished task with
		// bytes counted but no temporary file, is reset; a task with zero bytes is left alone.
		if (info.state == DownloadState.COMPELETED) {
			if (!FileUtils.fileExists(info.fileName)
					&& !FileUtils.fileExists(info.savePath)) {
				markPaused(info);
			}
		} else if (info.downloadedLength != 0
				&& !FileUtils.fileExists(info.fileName)) {
			markPaused(info);
		}
		return info;
	}

	private void markPaused(DownloadTask info) {
		// Resets the counters so the next start begins from zero, and persists the change.
		info.state = DownloadState.PAUSE;
		info.downloadedLength = 0;
		info.progress = 0;
		DbManager.getInstance().updateDownload(info);
	}

	private void startNextTask(DownloadTask task) {
		// Starts the first WAITING download-flagged task in list order, only when no download is
		// running.
		if (!hasActiveDownload()) {
			Logger.debug(DownloadAgentImpl.class.getSimpleName(),
					"start next task");
			Downloader waitingTask = findWaitingTask();
			if (waitingTask != null)
				startTask(waitingTask);
			else
				startNextIfIdle();
		}
	}

	private void startNextIfIdle() {
		if (!hasActiveDownload()) {
			Downloader task = findWaitingTask();
			if (task != null)
				startTask(task);
		}
	}

	private Downloader findWaitingTask() {
		// Tasks are checked in insertion order, so the oldest waiting download goes first.
		for (Downloader task : tasks) {
			DownloadTask info = task.getTask();
			if (info != null && task.getState() == DownloadState.WAITING
					&& info.source.includes(TaskFlag.DOWNLOAD)) {
				return task;
			}
		}
		return null;
	}

	private void onStateChanged(DownloadTask info, int state) {
		// The state ordinal comes from msg.arg1, and an ordinal outside DownloadState throws here.
		DownloadState downloadState = DownloadState.values()[state];
		Logger.debug(DownloadAgentImpl.class.getSimpleName(),
				new StringBuilder().append(info.song.name).append(":  ")
						.append(downloadState).toString());
		switch (downloadState) {
		case FAILED:
		case PAUSE:
		case COMPELETED:
			// Stopping states run queue handling before listeners are told, so the next task may
			// already be running when they hear of it.
			handleStopped(info);
			break;
		default:
			break;
		}
		EventCenter.getInstance().post(EventType.OBSERVER_DOWNLOAD,
				new CacheStateNotifier(this, info, downloadState));
	}

	private void handleStopped(DownloadTask info) {
		// The cache controller is stopped only when this task is the one being cached.
		if ((info.source.includes(TaskFlag.CACHE))
				&& (info.song.ringId == cache.getTaskId())) {
			Logger.debug(DownloadAgentImpl.class.getSimpleName(), "CACHE RELEASE");
			cache.stop();
		}
		runningIds.remove(info.song.ringId);
		if (info.source.includes(TaskFlag.DOWNLOAD))
			startNextTask(info);
	}

	private void startTask(Downloader task) {
		if ((task != null) && (runningIds != null)) {
			// The id is marked as running before start, so hasActiveDownload already counts this
			// task.
			runningIds.add(task.getTaskId());
			task.start();
		}
	}

	private void notifyFileLength(DownloadTask info, int len) {
		EventCenter.getInstance().post(EventType.OBSERVER_DOWNLOAD,
				new ProgressNotifier(this, info, len));
	}

	private void notifyProgress(DownloadTask info) {
		Logger.debug("下载",  info.song.name
                + " 下载进度:  " + info.progress);
		EventCenter.getInstance().post(EventType.OBSERVER_DOWNLOAD,
				new CompleteNotifier(this, info));
	}

	private void notifyAllUpdated() {
		Logger.debug("下载", "更新全书：");
		EventCenter.getInstance().post(EventType.OBSERVER_DOWNLOAD,
				new UpdateNotifier(this));
	}

	/**
	 * 已经缓存过该文件，直接向文件拷贝数据。如果在下载列表中已经有这首歌的下载的任务，直接返回
	 *
	 * @param task
	 *            要下载的任务
	 * @return 下载模式是否为缓存模式。若为true则是需要下载
	 */
	private boolean convertCacheToDownload(DownloadTask task) {
		// Only cache-only tasks convert; Download and CAndD return false, so the caller skips the
		// database write.
		if (task.source != DownloadMode.Cache) {
			return false;
		}
		task.source = DownloadMode.CAndD;
		task.savePath = getFilePath(task);
		// A completed cache file is copied when the song is in the playlist, so the cached copy
		// remains, and moved otherwise.
		if (task.state == DownloadState.COMPELETED) {
			if (DownloadServiceProxy.getInstance().isInPlaylist(task.song.ringId)) {
				FileUtils.copyFile(task.fileName, task.savePath);
			} else {
				FileUtils.moveFile(task.fileName, task.savePath);
			}
		} else if (task.state != DownloadState.DOWNLODING) {
			task.state = DownloadState.WAITING;
		}
		return true;
	}

	private void addTask(Downloader task) {
		if (task != null) {
			int id = task.getTaskId();
            tasksById.put(id, task);
            tasks.add(task);
		}
	}

	private void loadTasks(List<DownloadTask> downloads) {
		if (downloads != null)
			for (DownloadTask info : downloads) {
				Downloader task = new Downloader(info, handler);
                // Keyed by song.ringId; a repeated ringId leaves both entries in tasks but only
                // the last one in tasksById.
                tasksById.put(info.song.ringId, task);
				tasks.add(task);
			}
	}

	private void pauseCache() {
		if ((cache == null) || (!cache.hasDownloader()))
			return;
		Logger.debug(DownloadAgentImpl.class.getSimpleName(), "暂停正在缓存：");
		// The cache task leaves the running set without being written to the database.
		runningIds.remove(cache.getTaskId());
		cache.stop();
	}

	private void removeTask(Downloader task) {
		if (task != null) {
            tasksById.remove(task.getTaskId());
            tasks.remove(task);
		}
	}

	public static DownloadAgentImpl getInstance() {
		if (instance == null) {
			instance = new DownloadAgentImpl();
			instance.init();
		}
		return instance;
	}

	private void init() {
		List downloads = DbManager.getInstance().getAllDownloads();
		if (downloads != null) {
			for (int i = 0; i < downloads.size(); i++) {
				DownloadTask task = (DownloadTask) downloads.get(i);
				// Nothing is running after a restart, so unfinished downloads are shown as paused;
				// cache-only tasks keep their stored state, and none of these changes are written
				// back.
				if ((task.source.includes(TaskFlag.DOWNLOAD))
						&& (task.state != DownloadState.COMPELETED)) {
					task.state = DownloadState.PAUSE;
				}
				// When totalLength is 0, progress is not computed. For example, 512 of 2048 bytes
				// gives 25, and the result is capped at 100.
				if (task.totalLength != 0L) {
					int progress = (int) (100.0D * task.downloadedLength / task.totalLength);
					if (progress > 100)
						progress = 100;
					task.progress = progress;
				}
			}
			loadTasks(downloads);
		}
		EventCenter.getInstance().addListener(EventType.OBSERVER_APP, appStateListener);
	}

	private void saveDownloadingTasks() {
		List downloads = new ArrayList();
		for (Integer id : runningIds) {
			Downloader task = tasksById.get(id.intValue());
			if (task == null)
				continue;
			DownloadTask info = task.getTask();
			if (info == null)
				continue;
			if (info.state == DownloadState.DOWNLODING) {
				downloads.add(info);
			}
		}
		// Writes the collected tasks in one call, even when the list is empty.
		DbManager.getInstance().updateDownloads(downloads);
	}

	/**
	 * Holds the agent weakly. In each message, msg.what indexes MessageType, msg.obj carries the
	 * task, and arg1 carries a state ordinal, a length or a PlayerError ordinal.
	 */
	private static class ProgressHandler extends Handler {
		private final WeakReference<DownloadAgentImpl> agent;

		ProgressHandler(DownloadAgentImpl agent) {
			this.agent = new WeakReference(agent);
		}

		@Override
		public void handleMessage(Message msg) {
			DownloadTask info = (DownloadTask) msg.obj;
			if (info != null) {
				DownloadAgentImpl agent = this.agent.get();
				MessageType mType = MessageType.values()[msg.what];
				switch (mType) {
				case PROGRESS_REPORT:
					agent.notifyProgress(info);
					break;
				case FILELENGTH_REPORT:
					agent.notifyFileLength(info, msg.arg1);
					break;
				case STATE_CHANGED:
					agent.onStateChanged(info, msg.arg1);
					break;
				case ERROR:
					// With no network, every waiting task is failed and the running set is
					// cleared, instead of failing only this task.
					if (!NetworkStateUtil.isNetworkAvailable()) {
						agent.failWaiting();
					} else {
						try {
							// An arg1 outside PlayerError throws, is caught and logged, and the
							// code falls through to marking the task FAILED.
							PlayerError error = PlayerError.values()[msg.arg1];
							if (error == PlayerError.Not_Enough_Space) {
								if (!DownloadServiceProxy.getInstance().isInPlaylist(info.song.ringId)) {
									ToastUtil.showToast(AppConstants.TIP_NO_SPACE);
								}
								agent.failWaiting();
								// Returns without marking the task FAILED, since failWaiting has
								// already updated the tasks.
								return;
							}
						} catch (Exception e) {
							Logger.error("DownloadAgentImpl", e);
						}
						// For any other error, the task is marked FAILED, which frees its slot and
						// starts the next waiting download.
						agent.onStateChanged(info, DownloadState.FAILED.ordinal());
					}
					break;
				default:
					break;
				}
			}
		}
	}
}
