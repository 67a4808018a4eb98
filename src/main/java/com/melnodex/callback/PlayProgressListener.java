package com.melnodex.callback;

import com.melnodex.media.PlayerError;
import com.melnodex.media.PlayerState;
import com.melnodex.module.base.BaseListener;

/**
 * 播放进度
 */
public interface PlayProgressListener extends BaseListener {

    /**
     * 歌曲切换
     */
    void onTrackChanged(PlayerState curSong, PlayerState newSong);

    /**
     * 歌曲进度
     */
    void onProgress(long progress, long duration);

    /**
     * 歌曲缓存
     */
    void onBuffer(long buffer, long duration);

    /**
     * 播放信息变化
     */
    void onMediaInfo(PlayerError info);

}
