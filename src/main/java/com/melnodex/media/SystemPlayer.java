/*
 * Wraps an Android MediaPlayer as a BasePlayer and registers itself for completion, error, info,
 * prepared and seek callbacks. play resets the player, prepares synchronously and starts it,
 * moving through STOPPED, PREPARED and PLAYING. MediaPlayer callbacks then set TRACKEND at the end
 * of a track and PLAYING after a seek, and forward unfiltered errors as info. isPlaying asks the
 * MediaPlayer directly instead of the stored state.
 */
package com.melnodex.media;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.os.PowerManager;

import com.melnodex.dj.App;
import com.melnodex.util.log.Logger;

/**
 * Simple MediaPlayer wrapper.
 */
public class SystemPlayer extends BasePlayer implements
        OnCompletionListener, OnPreparedListener, OnErrorListener,
        OnInfoListener, OnSeekCompleteListener {
    private MediaPlayer mediaPlayer;
    /**
     * Only read by onPrepared; play sets it false, so that callback then only logs.
     */
    private boolean playWhenPrepared;
    /**
     * Holds the exception from the last failed play; play reports failure only through its return
     * value.
     */
    private Exception lastException;

    public SystemPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        // A partial wake lock keeps the CPU running while the player plays.
        mediaPlayer.setWakeMode(App.getApp(), PowerManager.PARTIAL_WAKE_LOCK);
    }

    @Override
    public synchronized boolean play(String path, String tag) {
        Logger.debug("SystemPlayer", "play " + path);
        // reset returns the MediaPlayer to its idle state, so setDataSource can be called again.
        resetPlayer();
        playWhenPrepared = false;
        try {
            mediaPlayer.setDataSource(path);
            // prepare blocks the caller until the source is ready, so the state goes straight to
            // PREPARED and then PLAYING; any failure leaves the state at STOPPED from resetPlayer.
            mediaPlayer.prepare();

            updateState(PlayerState.PREPARED);
            mediaPlayer.start();
            updateState(PlayerState.PLAYING);
            return true;
        } catch (Exception e) {
            lastException = e;
            return false;
        }
    }

    @Override
    public synchronized boolean pause() {
        Logger.debug("SystemPlayer", "pause");
        if (mediaPlayer == null) {
            return false;
        }
        // Uses the MediaPlayer's own isPlaying, so a player that is not actually playing counts as
        // already paused and returns true.
        if (!isPlaying()) {
            return true;
        }

        try {
            mediaPlayer.pause();
            updateState(PlayerState.PAUSED);
            return true;
        } catch (IllegalStateException e) {
            Logger.error(e);
            return false;
        }
    }

    @Override
    public synchronized boolean resume() {
        Logger.debug("SystemPlayer", "resume");
        // Also returns true when not paused, unlike AudioTrackPlayer, which returns false then.
        if (isPaused()) {
            try {
                mediaPlayer.start();
                updateState(PlayerState.PLAYING);
                return true;
            } catch (IllegalStateException e) {
                Logger.error(e);
                return false;
            }
        }
        return true;
    }

    @Override
    public void seekAndPlay(int position) {
    }

    protected void resetPlayer() {
        mediaPlayer.reset();
        updateState(PlayerState.STOPPED);
    }

    @Override
    protected void release() {
        // After release, mediaPlayer is null; the getters and seekTo then fall back to 0, false or
        // doing nothing.
        mediaPlayer.release();
        mediaPlayer = null;
        updateState(PlayerState.STOPPED);
    }

    @Override
    public int getPosition() {
        int pos = 0;
        try {
            pos = mediaPlayer.getCurrentPosition();
        } catch (Exception e) {
        }
        return pos;
    }

    @Override
    public void seekTo(int position) {
        try {
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.seekTo(position);
                } catch (IllegalStateException e) {
                    Logger.error(e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getDuration() {
        int duration = 0;
        try {
            if (mediaPlayer != null) {
                duration = mediaPlayer.getDuration();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    @Override
    public boolean isPlaying() {
        boolean isPlaying = false;
        try {
            if (mediaPlayer != null) {
                isPlaying = mediaPlayer.isPlaying();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isPlaying;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The end of a track is reported as TRACKEND, not COMPLETED, so isStopped stays false
        // afterwards.
        updateState(PlayerState.TRACKEND);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        try {
            Logger.warn("SystemPlayer", "after seek");
            // Playback starts after every completed seek, so seeking while paused also resumes and
            // sets PLAYING.
            mediaPlayer.start();
            updateState(PlayerState.PLAYING);
        } catch (IllegalStateException e) {
            notifyError(e);
        } catch (Exception e) {
            notifyError(e);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.debug("SystemPlayer", "onError, what:" + what + " extra:" + extra);

        // 以下错误在此过滤, 不向外通知
        if (what == -38 && extra == 0)
            return true;

        // Returning true marks an error as handled, so MediaPlayer does not go on to call
        // onCompletion for these codes.
        if ((what == MediaPlayer.MEDIA_ERROR_SERVER_DIED)
                || (what == Integer.MIN_VALUE)
                || (what == 44))
            return true;

        // Returning false lets MediaPlayer call onCompletion, which reports TRACKEND for this I/O
        // error.
        if ((what == MediaPlayer.MEDIA_ERROR_UNKNOWN)
                && (extra == MediaPlayer.MEDIA_ERROR_IO))
            return false;

        // Any other error goes to the listener as info; with no listener, the false result again
        // leads to onCompletion.
        return dispatchInfo(what, extra);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.debug("SystemPlayer", "onPrepared");
        // Only acts when playWhenPrepared is set; start failures reach the listener through
        // notifyError.
        if (this.playWhenPrepared) {
            updateState(PlayerState.PREPARED);
            try {
                mediaPlayer.start();
                updateState(PlayerState.PLAYING);
            } catch (Exception e) {
                Logger.warn("SystemPlayer", "play failed!");
                Logger.error(e);
                notifyError(e);
            }
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Every code except MEDIA_INFO_NOT_SEEKABLE is only logged and returns false.
        switch (what) {
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                Logger.warn("SystemPlayer",
                        "MEDIA_INFO_NOT_SEEKABLE extar is :" + extra);
                return true;
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                Logger.warn("SystemPlayer",
                        "MEDIA_INFO_BAD_INTERLEAVING extar is :" + extra);
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                Logger.warn("SystemPlayer",
                        "MEDIA_INFO_METADATA_UPDATE extar is :" + extra);
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                Logger.warn("SystemPlayer",
                        "MEDIA_INFO_VIDEO_TRACK_LAGGING extar is :" + extra);
                break;
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                Logger.warn("SystemPlayer",
                        "MEDIA_INFO_UNKNOWN extar is :" + extra);
                break;
            default:
                break;
        }
        return false;
    }
}
