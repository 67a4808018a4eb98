/*
 * Storage contract for download tasks looked up by integer id: implementations save, update, query
 * and remove tasks and record pause or resume for one task.
 */
package com.melnodex.download;

import com.melnodex.model.DownloadTask;
import com.melnodex.model.Song;

import java.util.List;

public interface TaskDao {

	public boolean updateTask(final DownloadTask task, final boolean update);

	public void saveTask(final DownloadTask task);

	public boolean hasTask(final int id);

	public List<DownloadTask> getAllTasks();

	public List<Song> getTaskInfos();

	public DownloadTask getTask(int id);

	public DownloadTask findTask(int id);

	public void clearTasks();

	public void removeTask(int ringId);

	public void pauseTask(int ringId);

	public void resumeTask(int id);

}
