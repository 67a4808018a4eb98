/*
 * PlayProgressListener whose four callbacks all ignore their arguments and do nothing, so a
 * subclass can override only the callbacks it needs.
 */
package com.melnodex.callback.impl;

import com.melnodex.media.PlayerError;
import com.melnodex.media.PlayerState;
import com.melnodex.callback.PlayProgressListener;

/**
 * 播放器进度回调空实现
 */
public class EmptyPlayProgressListener implements PlayProgressListener {
    @Override
    public void onStateChanged(PlayerState oldState, PlayerState newState) {

    }

    @Override
    public void onProgress(long progress, long duration) {

    }

    @Override
    public void onBuffer(long buffer, long duration) {

    }

    @Override
    public void onError(PlayerError error) {

    }
}
