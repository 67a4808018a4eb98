package com.melnodex.callback;

import com.melnodex.media.PlayerError;
import com.melnodex.media.PlayerState;
import com.melnodex.module.base.BaseListener;

/**
 * 播放进度
 */
public interface PlayProgressListener extends BaseListener {

    /**
     * 播放状态改变
     */
    void onStateChanged(PlayerState oldState, PlayerState newState);

    /**
     * 歌曲进度
     */
    void onProgress(long progress, long duration);

    /**
     * 歌曲缓存
     */
    void onBuffer(long buffer, long duration);

    /**
     * 播放出错
     */
    void onError(PlayerError error);

}
