package com.melnodex.callback;

import com.melnodex.download.DownloadState;
import com.melnodex.module.base.BaseListener;
import com.melnodex.model.DownloadTask;

/**
 * 下载
 */
public interface DownloadListener extends BaseListener {

    /**
     * 任务列表整体更新
     */
    void onTasksUpdated();

    /**
     * 下载状态改变
     */
    void onDownloadStateChanged(DownloadTask task, DownloadState state);

    /**
     * 文件长度
     */
    void onFileLength(DownloadTask task, int length);

    /**
     * 下载进度
     */
    void onDownloadProgress(DownloadTask task, int progress);

}
