/*
 * Wraps a native MP3 library behind AudioDecoder and keeps one int handle that every native call
 * takes. open stores the handle, the getters and read pass it through, and close releases it and
 * resets it to -1. getChannelCount, getDuration, getCurrentPosition, seek and read check the
 * handle first and return 0 or do nothing when it is closed; the other methods pass the handle
 * straight through.
 */
package com.melnodex.media;

/**
 * A native decoder for MP3.
 */
public class NativeMP3Decoder implements AudioDecoder {

    private static final String TAG = NativeMP3Decoder.class.getSimpleName();

    static {
        // Loaded once when the class initializes. If the library is absent, the first use of the
        // class throws UnsatisfiedLinkError.
        System.loadLibrary("decoder_mp3");
    }

    /**
     * This one shared array is returned to callers, so a change to it affects every instance.
     */
    static String[] supportedExtensions = new String[] { "mp3" };
    /**
     * -1 means no open file. open() stores whatever openFile returns, so a -1 result leaves the
     * decoder closed.
     */
    private int handle = -1;

    @Override
    public int open(String path) {
        // Any result other than -1 counts as an open file.
        handle = openFile(path);
        return handle;
    }

    @Override
    public int getChannelCount() {
        return handle != -1 ? getChannelNum(handle) : 0;
    }

    @Override
    public int getBitrate() {
        return getBitrate(handle);
    }

    @Override
    public int getSampleRate() {
        return getSamplerate(handle);
    }

    @Override
    public int getDuration() {
        return handle != -1 ? getDuration(handle) : 0;
    }

    @Override
    public int getCurrentPosition() {
        return handle != -1 ? getCurrentPosition(handle) : 0;
    }

    @Override
    public void seek(int msec) {
        if(handle != -1)
            seekTo(handle, msec);
    }

    @Override
    public int getSamplesPerFrame() {
        return getSamplePerFrame(handle);
    }

    @Override
    public void close() {
        if (handle != -1) {
            closeFile(handle);
            // Resetting to -1 makes a repeated close do nothing, and the guarded getters then
            // return 0.
            handle = -1;
        }
    }
    
    /**
     * Closed covers a decoder that was never opened, one whose open failed, and one that was
     * closed.
     */
    public boolean isClosed() {
        return handle == -1;
    }

    @Override
    public int read(short[] samples) {
        // Asks for up to samples.length shorts. Returns 0 once closed.
        return handle != -1 ? readSamples(handle, samples, samples.length) : 0;
    }

    @Override
    public boolean isFinished() {
        // Position is divided by 1000 before comparing. For example, 183400 becomes 183, which
        // matches a duration of 183.
        return isClosed() || isReadFinished(handle) == 1 || getCurrentPosition()/1000 == getDuration();
    }

    @Override
    public String[] getExtensions() {
        return supportedExtensions;
    }


    /**
     * Every native method takes the handle explicitly; the field above is the only state kept on
     * the Java side.
     */
    private native int openFile(String path);

    private native int getChannelNum(int handle);

    private native int getBitrate(int handle);

    private native int getSamplerate(int handle);

    private native int getDuration(int handle);

    private native int getCurrentPosition(int handle);

    private native int getSamplePerFrame(int handle);

    /**
     * seek() discards this result.
     */
    private native int seekTo(int handle, int msec);

    /**
     * isFinished treats only a result of 1 as finished.
     */
    private native int isReadFinished(int handle);

    private native void closeFile(int handle);

    /**
     * Unlike the other native methods this one is public, so a caller can pass a length shorter
     * than the array.
     */
    public native int readSamples(int handle, short[] buffer, int len);

}
