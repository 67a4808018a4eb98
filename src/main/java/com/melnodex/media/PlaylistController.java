package com.melnodex.media;

/**
 * Navigation over a Playlist; the contract fixes no end-of-list or wrap-around behaviour.
 */
public interface PlaylistController {
    public abstract void setPlaylist(Playlist playlist);

    public abstract boolean playAt(int index);

    public abstract Playlist getPlaylist();

    public abstract void applyPlaylist(Playlist playlist);

    public abstract int getCount();

    public abstract boolean hasNext();

    public abstract boolean hasPrevious();

    public abstract void playNext();

    public abstract boolean isPlaying();

    public abstract void release();

    public abstract int getDuration();
}
