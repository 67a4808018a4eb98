/*
 * Base for the players: holds the current PlayerState under its own lock and forwards state
 * changes, info codes and exceptions to one optional PlayerListener. Subclasses call updateState,
 * dispatchInfo and notifyError, and the isPlaying, isPaused and isStopped checks all read
 * getState.
 */
package com.melnodex.media;

import com.melnodex.util.log.Logger;

public abstract class BasePlayer {

    /**
     * These codes are passed as the extra argument of dispatchInfo, with what set to 0 by
     * AudioTrackPlayer.
     */
    public static final int ERROR_NO_FORMAT = 1;
    public static final int ERROR_NO_DECODER = 2;
    public static final int ERROR_ERROR_HEADER = 3;
    public static final int ERROR_FILE_LOAD_ERR = 4;
    public static final int ERROR_FORMAT_ERROR = 5;
    public static final int ERROR_AUDIO_TRACK = 6;
    public static final int ERROR_DECODER_LOAD_ERR = 7;

    protected PlayerListener listener;

    private final Object stateLock = new Object();
    private PlayerState state = PlayerState.STOPPED;

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public PlayerState getState() {
        synchronized (stateLock) {
            return state;
        }
    }


    /**
     * The listener is called after the lock is released, on whichever thread changed the state,
     * such as a decode thread.
     */
    protected void updateState(PlayerState newState) {
        synchronized (stateLock) {
            this.state = newState;
        }
        if (listener != null)
            listener.onStateChanged(newState);
    }


    /**
     * Appending an empty string makes a null message log as the text null.
     */
    protected void notifyError(Exception ex) {
        if (ex != null)
            Logger.warn("BasePlayer", ex.getMessage()+"");
        if (listener != null)
            listener.onError(ex);
    }

    /**
     * Returns the listener's answer, or false when no listener is set.
     */
    protected boolean dispatchInfo(int what, int extra) {
        if (listener != null) {
            return listener.onInfo(what, extra);
        }
        return false;
    }

    public abstract int getPosition();

    public abstract int getDuration();


    /**
     * 播放指定的固定文件
     *
     * @return false 播放不成功
     */
    public abstract boolean play(String path, String tag);


    /**
     * 暂停当前的播放/播放恢复
     * false: 当前的音频播放没有正常暂停/恢复
     */
    public abstract boolean pause();

    public abstract boolean resume();

    public abstract void seekAndPlay(int position);

    public abstract void seekTo(int position);

    public boolean isPlaying() {
        return getState() == PlayerState.PLAYING;
    }

    public boolean isPaused() {
        return getState() == PlayerState.PAUSED;
    }

    /**
     * COMPLETED also counts as stopped; TRACKEND does not.
     */
    public boolean isStopped() {
        return getState() == PlayerState.STOPPED
                || getState() == PlayerState.COMPLETED;
    }

    protected abstract void release();

    public interface PlayerListener {

        void onStateChanged(PlayerState state);

        boolean onInfo(int what, int extra);

        boolean onError(Exception e);
    }
}
