/*
 * Lifecycle states that players move through and report to listeners.
 */
package com.melnodex.media;

public enum PlayerState {
    STOPPED, // 初始化状态

    PAUSED, // 暂停
    PLAYING, // 正在播放
    BUFFERING, // 正在装载
    PREPAREING,
    PREPARED,
    TRACKEND,
    SEEKING,
    DLOADCOMPELETE,
    ERROR,
    COMPLETED
}
