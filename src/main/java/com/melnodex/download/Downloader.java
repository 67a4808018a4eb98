/*
 * Runs one download task on a worker thread. start() spawns the thread. Its runnable looks up the
 * URL and temp file on the first run, then streams the HTTP response into that file, and it
 * resumes with a Range request when the total length is known. State, progress and length changes
 * are stored on the task, written to the database for some states, and sent to the handler with a
 * fresh copy of the task. pause, requestPause and stop only set the volatile stopped flag and the
 * state; the read loop checks the flag between reads and ends itself. Failures go through onError,
 * which reruns the worker on the same thread within retry limits before marking the task failed.
 */
package com.melnodex.download;

import android.os.Handler;
import android.os.Message;

import com.melnodex.db.DbManager;
import com.melnodex.media.PlayerError;
import com.melnodex.model.DownloadTask;
import com.melnodex.service.DownloadServiceProxy;
import com.melnodex.util.AnalyticsHelper;
import com.melnodex.util.AppConstants;
import com.melnodex.util.ClickThrottle;
import com.melnodex.util.FileUtils;
import com.melnodex.util.IoUtil;
import com.melnodex.util.NetworkStateUtil;
import com.melnodex.util.StorageUtil;
import com.melnodex.util.StringUtil;
import com.melnodex.util.log.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

public class Downloader {
	/**
	 * Both limits are checked together in retry(): at most 3 retries since the last buffer
	 * written, because download() resets retryCount on each write, and at most 10 per start().
	 */
	private final int Max_Retry_Count_Once = 3;// 下载阶段  单次内的重试次数
	private final int Max_Retry_Count_Total = 10; // 下载阶段总重试次数。
	
	private DownloadTask task;
	private Handler handler;
	private int bufferSize;
	private String url;

	/**
	 * Starts true, so isRunning() is false before the first start(); setState sets it for every
	 * state except DOWNLODING.
	 */
	private volatile boolean stopped = true;
	/** The thread of the latest start(); a worker left over from an earlier run stops. */
	private volatile Thread runner;
	private int retryCount = 0;// 当前已重试次数
	private int totalRetries = 0;
   	/**
   	 * Static, so every Downloader passes the same throttle key when deciding whether to write
   	 * progress to the database.
   	 */
   	private static String reportProgressKey = "db_report_progress_func";

    /**
     * Set by requestPause; the next setState(PAUSE) clears it and reports WAITING instead of
     * returning silently.
     */
    private boolean pausePending = false;
	public Downloader(DownloadTask task, Handler handler) {
		this.handler = handler;
		this.task = task;
		// Cache-only tasks use a 128 KB buffer; every other mode, and a null task, use 64 KB. The
		// buffer is written to disk only when it is full or the stream has ended.
		if (task != null && task.source == DownloadMode.Cache) {
			bufferSize = 128 * 1024;
		} else {
			bufferSize = 64 * 1024;
		}
	}

	public DownloadTask getTask() {
		return task;
	}
    
    /**
     * One runnable, reused for every thread that start() creates and for the synchronous reruns in
     * retry().
     */
    private Runnable worker = new DownloadRunnable();

	/**
	 * Reruns the worker on the calling thread, so the new attempt has finished before this returns
	 * true. It returns false without a rerun when the network is down or either limit is passed;
	 * for example, a fourth failure in a row makes retryCount 4, which is more than 3.
	 */
	private boolean retry() {
		Logger.trace();
		if (NetworkStateUtil.isNetworkAvailable()) {
			Logger.warn("Downloader", "retry time:" + retryCount);
			Logger.warn("Downloader", "network is avaliable");

			retryCount++;
			totalRetries++;
			
			if (retryCount <= Max_Retry_Count_Once
			        && totalRetries <= Max_Retry_Count_Total) {
				// The worker's loop exits at once if stopped is still set, so the flag is cleared
				// before the rerun.
				stopped = false;
				Logger.debug("Downloader",task.song.name+ "  重试：" + retryCount
						+ ", URL:" + url);
				worker.run();
				return true;
			}
		}
		return false;
	}

	public DownloadState getState() {
		// A downloader built with no task reports FAILED here and 0 from getTaskId.
		return task == null ? DownloadState.FAILED : task.state;
	}

	public boolean isRunning() {
		return !stopped;
	}

	public int getTaskId() {
		return task == null ? 0 : task.song.ringId;
	}

    /**
     * 开始
     */
    public synchronized void start() {
        // start() is synchronized, so two callers cannot both pass this check and spawn two
        // workers.
        if (isRunning()) {
            Logger.debug("Downloader", "不要重复开始");
            return;
        }
        if (StringUtil.isEmpty(task.savePath)) {
            task.savePath = DownloadAgentImpl.getInstance().getFilePath(task);
        }
        // A non-empty file already at savePath counts as finished: the lengths are set from its
        // size and COMPELETED is reported without any network access.
        if (FileUtils.fileExists(task.savePath)) {
            long len = FileUtils.getFileSize(task.savePath);
            if (len != 0) {
                task.downloadedLength = task.totalLength = len;
                task.progress = 100;
                updateLength((int) len);
                setState(DownloadState.COMPELETED);
                return;
            }
        }
        
        // The retry counters start fresh for each start(). runner is set before the thread starts,
        // so the new worker sees itself as the current runner.
        stopped = false;
        retryCount = 0;
        totalRetries = 0;
        setState(DownloadState.DOWNLODING);
        Thread t = new Thread(worker);
        t.setName("DownloadTask-" + task.song.ringId);
        runner = t;
        t.start();
    }
	
	/**
	 * 有用户人为 暂停
	 * @param immediate
	 */
	public void pause(boolean immediate) {
		Logger.debug("Downloader", "用户暂停");
		if(task.state == DownloadState.COMPELETED)
			return;
		
		// While running, only the flag is set here, and the worker reports PAUSE at its next loop
		// check. With immediate, task.state is left alone, so setState(PAUSE) finds a different
		// state and sends a message; otherwise PAUSE is already stored and the worker's call is
		// silent.
		if (!stopped) {
			if(!immediate)
				task.state = DownloadState.PAUSE;
			stopped = true;
		} else {
			// Not running: immediate stores, persists and reports PAUSE through setState;
			// otherwise the state changes without a message.
			if(immediate)
				setState(DownloadState.PAUSE);
			else 
				task.state = DownloadState.PAUSE;
		}
	}

	public void markFailed() {
		// Changes only the state; stopped, the database and the handler are left untouched.
		task.state = DownloadState.FAILED;
	}

	/**
	 * 仅供取消用
	 */
	public void stop() {
		Logger.debug("Downloader", "用户stop");
		// setState sends DELET to the handler but does not write it to the database, unlike
		// COMPELETED, PAUSE and FAILED.
		stopped = true;
		setState(DownloadState.DELET);
	}

	/**
	 * 用户自恢复，非自动恢复。
	 * @param immediate
	 */
	public void resume(boolean immediate) {
	    if(task.state == DownloadState.COMPELETED)
	        return;
		// Only a stopped downloader moves to WAITING, and no worker is started here.
		if (stopped) {
		    if(!immediate)
		        task.state = DownloadState.WAITING;
		    else
		        setState(DownloadState.WAITING);
		}
	}

	public void requestPause() {
	    if(task.state == DownloadState.COMPELETED)
	        return;
	    
        // Unlike pause(), this stores PAUSE at once and sets pausePending, so when the worker
        // later calls setState(PAUSE) it reports WAITING instead of returning silently.
        task.state = DownloadState.PAUSE;
        stopped = true;
        pausePending = true;
    }

	private class DownloadRunnable implements Runnable {

		@Override
		public void run() {
		    // Network and free storage are checked on every run, including each synchronous retry.
		    if (!NetworkStateUtil.isNetworkAvailable()) {
		        onError(PlayerError.NETWORK_UNAVAILABLE);
		        return;
		    }
		    if (StorageUtil.getAvailableStorageMb() < AppConstants.SPACE_LIMIT) {
		        onError(PlayerError.Not_Enough_Space);
		        return;
		    }
			// url stays null until prepare() fills it, so only the first run looks up the address
			// and temp file; reruns and later start() calls reuse them.
			if (StringUtil.isEmpty(url)) {
				prepare();
				return;
			}
			// 只有当外部提供了url，才需要告知下载中状态
			setState(DownloadState.DOWNLODING);
			download(url, task.fileName);
		}
	}

	/**
	 * 首次下载：获取下载地址和临时文件路径后开始下载
	 */
	private void prepare() {
		if (task == null) {
			onError(PlayerError.PARAM_ERROR);
			return;
		}
		setState(DownloadState.DOWNLODING);

		url = task.getDownloadUrl();
		task.fileName = DownloadAgentImpl.getInstance().tempFileName(task.song.ringId);
		// The resume offset cannot exceed what the temp file holds: 800 recorded bytes with a
		// 500-byte file resumes from 500.
		task.downloadedLength = Math.min(task.downloadedLength,
				FileUtils.getFileSize(task.fileName));
		download(url, task.fileName);
	}

	private final boolean checkParams(String url, String cacheFilePath) {
		if (StringUtil.isEmpty(url)) {
			// Both checks store a reason on task.error before reporting PARAM_ERROR.
			task.error = new Exception("Url is null");
			onError(PlayerError.PARAM_ERROR);
			return false;
		}
		if (StringUtil.isEmpty(cacheFilePath)) {
			task.error = new Exception("cacheFilePath is null");
			onError(PlayerError.PARAM_ERROR);
			return false;
		}
		return true;
	}

	private RandomAccessFile openFile(String cacheFilePath) {
		RandomAccessFile rf = null;
		try {
			// Takes the smaller of the recorded length and the file size; a recorded 900 with a
			// 700-byte file gives 700.
			long newDownloadLength = Math.min(task.downloadedLength,
					FileUtils.getFileSize(cacheFilePath));
			// A file that already holds exactly totalLength bytes finishes the task here, and null
			// tells download() to stop without opening a connection.
			if (newDownloadLength == task.totalLength
					&& newDownloadLength != 0) {
				task.downloadedLength = task.totalLength;
				task.progress = 100;
				setState(DownloadState.COMPELETED);
				return null;
			}
			// In rwd mode, every write of file content goes through to storage.
			rf = new RandomAccessFile(new File(cacheFilePath), "rwd");
			// Resume only when the total is known and the offset lies within it. Otherwise start
			// at byte 0 and clear both lengths, so openConnection fetches the length again.
			if ((newDownloadLength <= task.totalLength && task.totalLength > 0)) {
				rf.seek(newDownloadLength);
			} else {
				task.totalLength = 0;
				task.downloadedLength = 0;
				rf.seek(0);
			}
		} catch (FileNotFoundException e) {
			Logger.error("Downloader", e);
			reportError(PlayerError.File_NotFound, e);
			onError(PlayerError.File_NotFound);
		} catch (IOException e) {
			// The file was opened before seek failed, so it is closed here; both catch branches
			// return null.
			IoUtil.closeQuietly(rf);
			rf = null;
			onError(PlayerError.FILE_IO_ERROR);
		}
		return rf;
	}

	private HttpURLConnection openConnection(String url, long downloadLength) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();

		} catch (IOException e) {
			onError(PlayerError.OPEN_CONNECTION_ERROR);
			AnalyticsHelper.onEvent("CurPosition_Duration",
					String.valueOf(PlayerError.OPEN_CONNECTION_ERROR));
			return null;
		}

		// Connect and read each time out after 10 seconds. A read timeout raises an IOException in
		// download(), which goes through onError and may retry.
		connection.setConnectTimeout(10 * 1000);
		connection.setReadTimeout(10 * 1000);
		// Asks for an unencoded body, so the content length and byte offsets match the bytes
		// written to disk.
		connection.setRequestProperty("Accept-Encoding", "identity");
		try {
			connection.setRequestMethod("GET");
		} catch (ProtocolException e) {
			onError(PlayerError.PROTOCOL_ERROR);
			connection.disconnect();
			return null;
		}

		if (task.totalLength <= 0) {
			// Unknown total: no Range header is sent and the whole body is expected.
			// getContentLength() connects to read the length from the response headers and gives
			// -1 when none is sent.
			int contentLength = connection.getContentLength();
			task.totalLength = contentLength;
			Logger.debug("Downloader", "文件总大小：" + task.totalLength);
			updateLength(contentLength);

			if (task.totalLength > 0) {
			    // If the temp file or the saved file already has exactly that many bytes, the task
			    // completes without reading the body.
			    boolean checkedCacheFile = task.totalLength == FileUtils.getFileSize(task.fileName);
			    boolean checkedSaveFile = task.totalLength == FileUtils.getFileSize(task.savePath);
				if(checkedCacheFile || checkedSaveFile) {
					setState(DownloadState.COMPELETED);
					connection.disconnect();
					return null;
				}
			} else {
				// A missing or zero length fails with UNKOWN_FILE_LENGTH, which goes through the
				// normal retry path.
				connection.disconnect();
				onError(PlayerError.UNKOWN_FILE_LENGTH);
				AnalyticsHelper.onEvent("CurPosition_Duration",
						String.valueOf(PlayerError.UNKOWN_FILE_LENGTH));
				return null;
			}
		} else {
			// Known total: requests from the resume offset, for example bytes=300-1000 when 300 of
			// 1000 bytes are already written.
			connection.setRequestProperty("Range",
					"bytes=" + downloadLength + "-" + task.totalLength);
		}

		return connection;
	}

	private final void download(String url, String cacheFilePath) {
		if (!checkParams(url, cacheFilePath))
			return;

		// openFile and openConnection report their own errors, so a null from either ends this
		// attempt after closing whatever is open.
		RandomAccessFile destFile = openFile(cacheFilePath);
		if (destFile == null) {
			return;
		}

		long downloadedLen = task.downloadedLength;
		HttpURLConnection connection = openConnection(url, downloadedLen);
		if (connection == null) {
			IoUtil.closeQuietly(destFile);
			return;
		}

		InputStream inputStream;
		try {
			inputStream = connection.getInputStream();
		} catch (IOException e) {
			IoUtil.closeQuietly(destFile);
			connection.disconnect();
			reportError(PlayerError.GET_NETSTREAM_ERROR, e);
			onError(PlayerError.GET_NETSTREAM_ERROR);
			return;
		}

		try {
			// A server that ignores the range sends the whole file, which is then written from 0.
			if (downloadedLen > 0 && connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				destFile.seek(0);
				downloadedLen = 0;
			}
			// dataLen is how much of the buffer is filled, and each read appends after it. With a
			// 64 KB buffer, reads of 40 KB and 24 KB make a single write of 65536 bytes.
			byte[] data = new byte[bufferSize];
			int dataLen = 0;
			int readedLen = 0;
			do {
				// Network and the stopped flag are checked before each read, so a pause takes
				// effect after at most one blocking read.
				if (!NetworkStateUtil.isNetworkAvailable()) {
					task.error = new Exception("无网络连接");
					onError(PlayerError.NETWORK_UNAVAILABLE);
					break;
				}

				if (stopped) {
					setState(DownloadState.PAUSE);
					break;
				}

				readedLen = inputStream.read(data, dataLen, bufferSize
						- dataLen);
				// Paused and started again while this read waited: the newer run owns the file.
				if (runner != Thread.currentThread()) {
					return;
				}
				// End of stream adds nothing, so a -1 read never reduces dataLen.
				dataLen += (readedLen == -1 ? 0 : readedLen);

				// A partly filled buffer is written only at end of stream, and an empty one is not
				// written at all.
				if (dataLen >= bufferSize || (readedLen == -1 && dataLen > 0)) {
					// A written buffer counts as progress, so the count of retries in a row starts
					// over.
					retryCount = 0;
					destFile.write(data, 0, dataLen);
					downloadedLen += dataLen;
					// The final buffer breaks out before updateProgress; 100 percent reaches the
					// handler through setState(COMPELETED) and onComplete.
					if (downloadedLen >= task.totalLength) {
						break;
					}

					updateProgress((int) downloadedLen);
					dataLen = 0;
				}
			} while (readedLen != -1);

			// A stream that ends short of the total is an error, retried like a broken read.
			if (downloadedLen >= task.totalLength) {
				// If neither branch matches, the loop ended on a pause or on a network error that
				// was already reported, and nothing more is reported here.
				setState(DownloadState.COMPELETED);
			} else if (readedLen == -1) {
				onError(PlayerError.DOWNLOAD_WEB_ERROR);
			}
			stopped = true;
		} catch (IOException e) {
			reportError(PlayerError.DOWNLOAD_IO_ERROR, e);
			onError(PlayerError.DOWNLOAD_IO_ERROR);
		} catch (Exception e) {
            // Any other exception fails as DOWNLOAD_WEB_ERROR; the finally block still closes the
            // stream, the connection and the file.
            onError(PlayerError.DOWNLOAD_WEB_ERROR);
            return;
        }finally {
			IoUtil.closeQuietly(inputStream);
			if (connection != null) {
				connection.disconnect();
			}
			IoUtil.closeQuietly(destFile);
		}
	}

	private void reportError(PlayerError error, Exception e) {
	}

	/**
	 * Errors are ignored while paused, so a read broken off by a pause does not overwrite PAUSE,
	 * and in a worker that a newer run replaced. No network, bad parameters and low storage never
	 * retry.
	 */
	private void onError(PlayerError error) {
		if (task.state == DownloadState.PAUSE || runner != Thread.currentThread())
			return;
		
		Logger.warn("Downloader", error.toString());
		// Because of the || order, retry() runs only for other errors, and a successful retry
		// leaves the task unreported here.
		if (error == PlayerError.NETWORK_UNAVAILABLE
				|| error == PlayerError.PARAM_ERROR
				|| error == PlayerError.Not_Enough_Space
				|| !retry()) {
			stopped = true;
			task.state = DownloadState.FAILED;
			task.failure = error;
			DownloadTask report = copyOfTask();
			AnalyticsHelper.onEvent("Download", error.toString());
			
			if (handler != null) {
				// arg1 carries the error ordinal, and obj carries a copy of the task taken after
				// FAILED and the failure were stored.
				Message msg = handler.obtainMessage(
						MessageType.ERROR.ordinal(),
						error.ordinal(), 0, report);
				
				handler.sendMessage(msg);
			}
		}
	}

	private void updateProgress(int downloadedLen) {
		// Reads that finish after a pause leave the task's length and progress unchanged and send
		// no message.
		if (task.state == DownloadState.PAUSE)
			return;

		task.downloadedLength = downloadedLen;
		if (task.totalLength != 0) {
			// Progress is a whole percent capped at 100, so 300 of 1200 bytes gives 25. With no
			// total, the previous value stays.
			task.progress = (int) (task.downloadedLength * 100.0 / task.totalLength);
			if (task.progress > 100)
				task.progress = 100;
		}
        
        DownloadTask report = copyOfTask();
		
		// 每隔10秒或下载完成时才更新数据库
		if (ClickThrottle.isTimeElapsed(reportProgressKey, 10 * 1000L)
			|| report.progress == 100) {
            DbManager.getInstance().updateDownload(report);
		}
		
		if (handler != null) {
            Message msg = handler.obtainMessage(
                    MessageType.PROGRESS_REPORT.ordinal(), 0, 0, report);
			handler.sendMessage(msg);
		}
	}

	private void setState(DownloadState state) {
	    Logger.debug("Downloader", "notifyStateChanged: " + state.toString());
	    // Any state other than DOWNLODING sets stopped, so a running worker loop ends at its next
	    // check.
	    if(state != DownloadState.DOWNLODING) {
	        stopped = true;
	    }
	    // A repeat of the current state is ignored, except PAUSE while pausePending is set, which
	    // is turned into WAITING and reported.
	    if (state == task.state) {
	        if(state != DownloadState.PAUSE)
	            return;
	        
            if(!pausePending)
                return;
            // 在请求暂停前，如果下载没有暂停，那么会pausePending == true
            pausePending = false;
            // 这种情况，也通知下载状态更新
            state = DownloadState.WAITING;
	    }
	    
		// onComplete runs before task.state is assigned and before the database write, so the
		// saved path, lengths and file copy are in place when COMPELETED is stored and sent.
		if (state == DownloadState.COMPELETED) {
			onComplete();
		}

		task.state = state;
		
		// Only these three states are written to the database here; DOWNLODING, WAITING and DELET
		// are only sent to the handler.
		if (state == DownloadState.COMPELETED
		        || state == DownloadState.PAUSE
		        || state == DownloadState.FAILED) {
	        DbManager.getInstance().updateDownload(task);
		}
		
        DownloadTask report = copyOfTask();
        if (handler != null) {
            Message msg = handler.obtainMessage(
                    MessageType.STATE_CHANGED.ordinal(), state
                            .ordinal(), 0, report);
            handler.sendMessage(msg);
        }
    }

	private void onComplete() {
	    // savePath is recomputed on every completion, even when start() already set it.
	    task.savePath = DownloadAgentImpl.getInstance().getFilePath(task);
		
		AnalyticsHelper.onEvent("Download", "Success");
		task.downloadedLength = task.totalLength;
		task.progress = 100;
		task.state = DownloadState.COMPELETED;
		
        // 如果是下载，那么从临时文件转移到下载目录
        if (task.source.includes(TaskFlag.DOWNLOAD)) {
            // The file is copied rather than moved, so the temp file remains unless the check
            // below deletes it.
            if (FileUtils.fileExists(task.fileName)) {
                FileUtils.copyFile(task.fileName, task.savePath);
                // Kept while the player still uses the song; PlayerController.deleteFinishedFile removes it once played.
                if (!DownloadServiceProxy.getInstance().isInDownloadList(task.song.ringId)
                        && FileUtils.fileExists(task.savePath)) {
                    FileUtils.deleteRecursively(task.fileName);
                }
            }
        }
	}

	/**
	 * Each handler message carries its own copy of the task, made just before sending.
	 */
	private DownloadTask copyOfTask() {
		DownloadTask copy = new DownloadTask();
		copy.copyFrom(task);
		return copy;
	}

	private void updateLength(int length) {
		// Sets totalLength itself, then writes the size to the database and sends
		// FILELENGTH_REPORT with the length in arg1.
		task.totalLength = length;
	    DownloadTask report = copyOfTask();
		DbManager.getInstance().updateDownloadSize(task.song.ringId, length);
		if (handler != null) {
			Message msg = handler.obtainMessage(
					MessageType.FILELENGTH_REPORT.ordinal(), length, 0, report);
			handler.sendMessage(msg);
		}
	}

}
