/*
 * Contract for a controller that holds a Playlist and drives playback through it: moving between
 * tracks, seeking, toggling play, reporting position and duration, and releasing.
 */
package com.melnodex.media;

public interface PlaylistController {
    public abstract void setPlaylist(Playlist playlist);

    public abstract boolean seekTo(int positionMs);

    public abstract Playlist getPlaylist();

    public abstract void applyPlaylist(Playlist playlist);

    public abstract int getPosition();

    public abstract boolean playNext();

    public abstract boolean playPrevious();

    public abstract void togglePlay();

    public abstract boolean isPlaying();

    public abstract void release();

    public abstract int getDuration();
}
