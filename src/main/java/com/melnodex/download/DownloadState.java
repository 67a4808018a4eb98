/*
 * Download task states; handler messages carry them as ordinals.
 */
package com.melnodex.download;

/**
 * 等待下载、下载完成、正在下载、下载失败、断开（续传暂停），任务删除
 */
public enum DownloadState {
    WAITING,COMPELETED,DOWNLODING,FAILED,PAUSE,DELET
}
