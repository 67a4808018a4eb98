/*
 * Sets out what a decoder offers: open a file, report its format and length, seek, read PCM until
 * it is finished, then close it. Each implementation lists its extensions so a caller can choose
 * one by file type.
 */
package com.melnodex.media;

/**
 * A decoder that turns an audio file into interleaved 16-bit PCM for AudioTrackPlayer.
 */
public interface AudioDecoder {

    /**
     * Opens the file; returns -1 on failure.
     */
    int open(String path);

    int getChannelCount();

    /**
     * Bitrate in kbit/s.
     */
    int getBitrate();

    /**
     * Sample rate in Hz.
     */
    int getSampleRate();

    /**
     * Duration in whole seconds.
     */
    int getDuration();

    /**
     * Position in milliseconds.
     */
    int getCurrentPosition();

    /**
     * Takes milliseconds, the same unit getCurrentPosition reports.
     */
    void seek(int msec);

    int getSamplesPerFrame();

    void close();

    /**
     * Fills samples with interleaved PCM and returns the number of shorts written; 0 when nothing
     * was decoded.
     */
    int read(short[] samples);

    boolean isFinished();

    /**
     * File extensions, without the dot, that this decoder handles.
     */
    String[] getExtensions();
}
