/*
 * Callback contract for a play starting and for changes in its playing or error status.
 */
package com.melnodex.callback;

import com.melnodex.module.base.BaseListener;

public interface PlayStateListener extends BaseListener {

    /**
     * 播放开始
     */
    void onPlayStart();

    /**
     * 播放状态变化
     */
    void onPlayStateChanged(boolean isPlaying, boolean isError);
}
