/*
 * Facade that forwards download requests to a TaskDao and turns a missing agent into false, null
 * or no action. After release has cleared the tasks and dropped the agent, every later call does
 * nothing. getInstance falls back to a manager with no agent while DDService has none.
 */
package com.melnodex.download;

import com.melnodex.model.DownloadTask;
import com.melnodex.model.Song;
import com.melnodex.service.DDService;
import com.melnodex.util.log.Logger;

import java.util.List;

public class DownloadManager {
	private static String TAG = "DownloadManager";
	private TaskDao agent;

	public DownloadManager(TaskDao agent) {
		this.agent = agent;
	}

	public boolean hasTask(int ringId) {
		return agent == null ? false : agent.hasTask(ringId);
	}

	public void cache(DownloadTask info) {
		if ((info != null) && (agent != null))
			agent.saveTask(info);
	}

	public boolean addRecord(Song record) {
		if (record == null)
			return false;
		// Wraps the song in a new DownloadTask and queues it through startDownload.
		return startDownload(new DownloadTask(record));
	}

	public boolean startDownload(DownloadTask info) {
		// Passing true lets the agent start the task at once if no download is running.
		return (info == null) || (agent == null) ? false : agent
				.updateTask(info, true);
	}

	public List<DownloadTask> getDownloadingList() {
		return agent == null ? null : agent.getAllTasks();
	}

	public List<Song> getDownloadingRecords() {
		return agent == null ? null : agent.getTaskInfos();
	}
	
	public DownloadTask getTask(int ringId) {
		return agent == null ? null : agent.getTask(ringId);
	}

	public DownloadTask getInfo(int ringId) {
		return agent == null ? null : agent.findTask(ringId);
	}

	public void pause(int ringId) {
		if (agent != null)
			agent.pauseTask(ringId);
	}

	/**
	 * Restarts a paused or failed task.
	 */
	public void resume(int ringId) {
		if (agent != null)
			agent.resumeTask(ringId);
	}

	public void delete(int ringId) {
		if (agent != null)
			agent.removeTask(ringId);
	}

	public void release() {
		if (agent != null) {
			agent.clearTasks();
			// Dropping the agent makes every later call on this instance a no-op.
			agent = null;
		}
	}

	public static DownloadManager getInstance() {
		if (DDService.getDownloadManager() == null) {
			Logger.warn(TAG, "还没有初始化完，不应该调用这里");
			// The fresh manager is not stored, so each call before initialisation returns a new
			// inert instance.
			return new DownloadManager(null);
		}
		return DDService.getDownloadManager();
	}
}
