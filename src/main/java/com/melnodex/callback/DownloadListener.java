package com.melnodex.callback;

import com.melnodex.download.DownloadState;
import com.melnodex.module.base.BaseListener;
import com.melnodex.model.DownloadTask;

/**
 * 下载
 */
public interface DownloadListener extends BaseListener {

    /**
     * 开始下载
     */
    void onDownloadStart();

    /**
     * 下载状态改变
     */
    void onDownloadStateChanged(DownloadTask task, DownloadState state);

    /**
     * 下载进度
     */
    void onDownloadProgress(DownloadTask task, int progress);

    /**
     * 下载完成
     */
    void onDownloadFinish(DownloadTask task, int errorCode);

}
