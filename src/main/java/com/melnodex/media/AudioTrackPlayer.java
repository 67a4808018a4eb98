/*
 * Plays an aac, m4a or mp3 file by pulling 16-bit PCM from a native decoder and streaming it into
 * an AudioTrack. play() resets any previous session, picks and opens a decoder, builds the track
 * and a shared short buffer, starts the track, then launches a decode thread and a play thread.
 * The two threads pass pcmBuffer back and forth through pendingSamples under this object's
 * monitor: decodeChunk fills it only when it is empty, and writeBuffer drains it only when it
 * holds data. trackLock guards the track and decoderLock the decoder, and reset() stops both
 * threads before closing the decoder and releasing the track.
 */
package com.melnodex.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.melnodex.util.log.Logger;

public class AudioTrackPlayer extends BasePlayer {

    /**
     * Guards audioTrack between the caller's thread, the play thread and reset(), which nulls the
     * field under this lock.
     */
    private final Object trackLock = new Object();
    /**
     * Guards decoder against reads on the decode thread while seekTo, play or reset touch it.
     */
    private final Object decoderLock = new Object();
    private AudioTrack audioTrack = null;
    private AudioDecoder decoder;
    /**
     * Single buffer shared by both threads; its length counts shorts, not bytes, and play() sizes
     * it from the track's buffer size.
     */
    private short[] pcmBuffer = null;
    /**
     * Count of shorts in pcmBuffer not yet written to the track; zero means the decode thread may
     * refill it. It is handed between the threads by decodeChunk and writeBuffer, which both hold
     * this object's monitor.
     */
    private int pendingSamples = 0;
    private int seekPosition;
    private boolean stopRequested = false;
    /**
     * Set from decoder.isFinished() when a read yields no samples; it lets writeBuffer stop
     * waiting for data.
     */
    private boolean decodeFinished = false;
    private DecodeThread decodeThread = null;
    private PlayThread playThread = null;

    /**
     * Returns 0 when there is no decoder, as after reset().
     */
    @Override
    public int getPosition() {
        if (decoder == null)
            return 0;
        return decoder.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        if (decoder == null)
            return 0;
        // Scales the decoder's duration by 1000, while getPosition returns the decoder's position
        // unscaled.
        return decoder.getDuration() * 1000;
    }

    @Override
    public boolean pause() {
        Logger.info("MelnodexAudioPlayer", "func: pause");
        boolean result = true;
        if (isPlaying()) {
            // The state becomes PAUSED before the track is paused, so the play thread stops
            // writing even if pause throws; in that case the state stays PAUSED and false is
            // returned.
            updateState(PlayerState.PAUSED);
            synchronized (trackLock) {
                // The track may already have been released by reset(); there is nothing to pause
                // then.
                if (audioTrack == null)
                    return true;
                try {
                    audioTrack.pause();
                } catch (IllegalStateException e) {
                    Logger.error(e);
                    result = false;
                }
            }
        }
        return result;
    }

    /**
     * 播放指定的固定文件
     *
     * @return false 播放不成功
     */
    @Override
    public boolean play(String path, String tag) {

        // Stops and joins any running threads and releases the old decoder and track before a new
        // session starts.
        reset();
        // reset() sets stopRequested, so it must be cleared here, or the new threads would exit at
        // once.
        stopRequested = false;

        // A null or empty tag fails with no state change or info callback, after the previous
        // session has already been torn down.
        if (tag == null || tag.length() == 0) {
            return false;
        }

        boolean useCurrentDecoder = false;
        if (decoder != null) {
            for (String ext : decoder.getExtensions()) {
                if (ext.equalsIgnoreCase(tag)) {
                    useCurrentDecoder = true;
                    Logger.info("MelnodexAudioPlayer", "useCurrentDecoder = true!");
                    break;
                }
            }
            if (!useCurrentDecoder) {
                decoder = null;
            }
        }
        // The decoder is chosen by the tag alone, ignoring case: aac and m4a map to the AAC
        // decoder and mp3 to the MP3 one; any other tag reports ERROR_NO_DECODER.
        if (decoder == null) {
            if (tag.equalsIgnoreCase("aac") || tag.equalsIgnoreCase("m4a"))
                decoder = new NativeAACDecoder();
            else if (tag.equalsIgnoreCase("mp3")) {
                decoder = new NativeMP3Decoder();
            } else {
                dispatchInfo(0, BasePlayer.ERROR_NO_DECODER);
                return false;
            }
        }

        updateState(PlayerState.PREPAREING);

        int channelCount, sampleRate, bitrate, duration, frameSize;
        Logger.info("MelnodexAudioPlayer", "play, now load file.");
        synchronized (decoderLock) {
            // open returning -1 signals failure; the metadata is read under the same lock, so a
            // concurrent seekTo cannot interleave.
            if (decoder == null || decoder.open(path) == -1) {
                dispatchInfo(0, BasePlayer.ERROR_FILE_LOAD_ERR);
                updateState(PlayerState.STOPPED);
                return false;
            }
            channelCount = decoder.getChannelCount();
            sampleRate = decoder.getSampleRate();
            bitrate = decoder.getBitrate();
            duration = decoder.getDuration();
            frameSize = decoder.getSamplesPerFrame();

            // Any zero metadata value aborts with STOPPED and no info callback.
            if (channelCount == 0 || sampleRate == 0 || bitrate == 0
                    || duration == 0 || frameSize == 0) {
                updateState(PlayerState.STOPPED);
                return false;
            }
        }

        Logger.info("MelnodexAudioPlayer", "play, finish loading file.");
        Logger.info("MelnodexAudioPlayer", "ChannelNum: " + channelCount
                + "  SampleRate: " + sampleRate + "  Bitrate: " + bitrate
                + "  Duration: " + duration + " SamplePerFame: " + frameSize);

        // One channel or fewer uses mono; any higher count is played as stereo.
        int channel = channelCount <= 1 ? AudioFormat.CHANNEL_OUT_MONO
                : AudioFormat.CHANNEL_OUT_STEREO;

        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channel,
                AudioFormat.ENCODING_PCM_16BIT);

        // getMinBufferSize returns a byte count, or ERROR or ERROR_BAD_VALUE when the rate or
        // channel setting is unsupported.
        if (bufferSize == AudioTrack.ERROR
                || bufferSize == AudioTrack.ERROR_BAD_VALUE) {
            dispatchInfo(0, BasePlayer.ERROR_FORMAT_ERROR);
            updateState(PlayerState.STOPPED);
            return false;
        }
        // The track's buffer is twice the reported minimum, in bytes.
        bufferSize = bufferSize << 1;

        try {
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                    channel, AudioFormat.ENCODING_PCM_16BIT, bufferSize,
                    AudioTrack.MODE_STREAM);
        } catch (Exception e) {
            Logger.error(e);
            dispatchInfo(0, BasePlayer.ERROR_AUDIO_TRACK);
            updateState(PlayerState.STOPPED);
            return false;
        }

        // 向上对齐到 4096
        bufferSize = ((bufferSize >> 1) + 4096 - 1) & ~(4096 - 1);

        // bufferSize now counts shorts, rounded up to a multiple of 4096. For example, a 3528-byte
        // minimum doubles to 7056 bytes, halves to 3528 shorts and rounds up to 4096. The buffer
        // is reallocated only when that length changes.
        if (pcmBuffer == null || pcmBuffer.length != bufferSize) {
            pcmBuffer = null;
            pcmBuffer = new short[bufferSize];
        }

        updateState(PlayerState.PREPARED);

        // The track is started before the threads, so the first write goes into a playing stream;
        // audioTrack is only nulled by reset().
        synchronized (trackLock) {
            try {
                if (audioTrack == null) {
                    updateState(PlayerState.STOPPED);
                    return false;
                }
                audioTrack.play();
            } catch (Exception e) {
                Logger.info("MelnodexAudioPlayer",
                        "AudioTrack.play Error! \n" + "bufferSize = "
                                + bufferSize + "\n" + "path = " + path);
                e.printStackTrace();
                updateState(PlayerState.STOPPED);
                return false;
            }
        }
        updateState(PlayerState.PLAYING);

        // New thread objects are created for each session because a Java Thread cannot be
        // restarted.
        decodeThread = new DecodeThread();
        decodeThread.setName("decode_thread");
        playThread = new PlayThread();
        playThread.setName("play_thread");
        decodeThread.start();
        playThread.start();
        return true;
    }

    /**
     * Runs on the play thread; wait(10) releases this monitor so decodeChunk can enter and fill
     * the buffer. The loop ends once data is pending or decoding has finished.
     */
    private synchronized void writeBuffer() {
        while (pendingSamples == 0 && !decodeFinished) {
            try {
                wait(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            }
        }

        if (pendingSamples > 0) {
            int written;
            synchronized (trackLock) {
                // write is called with this monitor held, so decodeChunk cannot refill pcmBuffer
                // while it is being written.
                written = audioTrack.write(pcmBuffer, 0, pendingSamples);
            }

            // On a write error the info callback gets (0, 0) and pendingSamples is left unchanged,
            // so the next call writes the same data again.
            if (written == AudioTrack.ERROR_INVALID_OPERATION
                    || written == AudioTrack.ERROR_BAD_VALUE) {
                dispatchInfo(0, 0);
                return;
            }

            pendingSamples = 0;
        }
        notifyAll();
    }

    /**
     * Runs on the decode thread and waits in 10 ms steps until the play thread has drained the
     * buffer, so decoding never overwrites unplayed samples.
     */
    private synchronized int decodeChunk() {
        while (pendingSamples > 0) {
            try {
                wait(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return 0;
            }
        }

        int channelCount = 0;
        synchronized (decoderLock) {
            // read returns the number of shorts stored in pcmBuffer; 0 means no data this time,
            // and only then is the decoder asked whether it has reached the end.
            pendingSamples = decoder.read(pcmBuffer);
            if (pendingSamples == 0) {
                decodeFinished = decoder.isFinished();
            } else {
                channelCount = decoder.getChannelCount();
            }
        }

        // Returns frames per channel: for example, 4096 shorts of stereo give 2048. A result of 0
        // covers both an empty read and an interrupted wait.
        if (pendingSamples > 0 && channelCount > 0) {
            notifyAll();
            return pendingSamples / channelCount;
        }

        notifyAll();
        return 0;
    }

    private boolean isDecodeFinished() {
        return decodeFinished;
    }

    /**
     * Only raises the flag checked by both thread loops; it does not wait for them to exit.
     */
    public void requestStop() {
        stopRequested = true;
    }

    @Override
    protected void release() {
        Logger.debug("MelnodexAudioPlayer", "func: release");
        reset();
        // The listener is cleared after reset(), so the STOPPED update from reset still reaches
        // it.
        listener = null;
    }

    protected void reset() {
        Logger.debug("MelnodexAudioPlayer", "func: reset");

        // Threads are stopped and joined first, so neither is inside the decoder or the track when
        // those are closed below; interrupt wakes them from their sleeps and timed waits.
        requestStop();

        if (decodeThread != null && decodeThread.isAlive()) {
            try {
                decodeThread.interrupt();
                decodeThread.join();
            } catch (InterruptedException e) {
            }

            decodeThread = null;
        }
        if (playThread != null && playThread.isAlive()) {
            try {
                playThread.interrupt();
                playThread.join();
            } catch (InterruptedException e) {
            }
            playThread = null;
        }

        synchronized (decoderLock) {
            if (decoder != null) {
                decoder.close();
            }
            pendingSamples = 0;
            decodeFinished = false;
            decoder = null;
        }

        synchronized (trackLock) {
            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
            }
        }
        updateState(PlayerState.STOPPED);

        Logger.info("MelnodexAudioPlayer", "leave reset.");
    }

    @Override
    public boolean resume() {
        Logger.info("MelnodexAudioPlayer", "func: resume");

        // Only a PAUSED player can resume; otherwise this returns false, including when already
        // playing.
        if (!isPaused()) {
            Logger.info("MelnodexAudioPlayer", "not paused");
            return false;
        }

        // A released track is skipped, yet the state still moves to PLAYING.
        synchronized (trackLock) {
            if (audioTrack != null) {
                try {
                    audioTrack.play();
                } catch (IllegalStateException e) {
                    Logger.error(e);
                    return false;
                }
            }
        }

        updateState(PlayerState.PLAYING);

        return true;
    }

    @Override
    public void seekTo(int position) {
        synchronized (decoderLock) {
            if (decoder != null) {
                // Only moves the decoder; samples already in pcmBuffer are still written, and the
                // playback state is unchanged.
                decoder.seek(position);
            }
        }
    }

    @Override
    public void seekAndPlay(int position) {
        // Position 0 with a decoder re-seeks to the current position rather than the start; for
        // example, at position 5000 the decoder seeks to 5000.
        if (position == 0 && decoder != null) {
            seekPosition = getPosition();
        } else {
            seekPosition = position;
        }
        seekTo(seekPosition);
        // resume only acts when paused, so a playing track simply continues from the new position.
        resume();
    }


    class DecodeThread extends Thread {
        /**
         * Set when a read came back empty with the decoder finished; the next loop pass then
         * reports TRACKEND and ends the thread.
         */
        private boolean decodeDone = false;

        @Override
        public void run() {
            super.run();

            Logger.info("MelnodexAudioPlayer", "mPlayOver = " + stopRequested);

            // The loop ends on a stop request, a STOPPED or COMPLETED state, the end of the track,
            // or an interrupt during the 30 ms sleep.
            while (!stopRequested) {
                if (decodeDone) {
                    Logger.info("MelnodexAudioPlayer", "finish decoding!");
                    updateState(PlayerState.TRACKEND);
                    break;
                }


                if (isStopped()) {
                    break;
                }

                final int samples = decodeChunk();
                if (samples == 0) {
                    decodeDone = isDecodeFinished();
                }

                try {
                    Thread.sleep(30);
                } catch (Exception e) {
                    break;
                }
            }

            Logger.warn("MelnodexAudioPlayer", "decoder is stopping...");
        }
    }

    class PlayThread extends Thread {
        @Override
        public void run() {
            super.run();

            while (!stopRequested) {
                if (isStopped()) {
                    break;
                }

                // While paused, the thread only sleeps in 100 ms steps; an interrupt here ends the
                // thread directly.
                while (isPaused()) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        Logger.error(e);
                        return;
                    }
                }

                // Each pass writes at most one buffer, then sleeps 20 ms before the next hand-off.
                writeBuffer();
                try {
                    Thread.sleep(20);
                } catch (Exception e) {
                    break;
                }
            }
        }
    }
}
