/*
 * Gives the UI one object through which to drive the player that DDService owns. getInstance asks
 * DDService for its proxy; when there is none, it returns a fresh one wrapping null, so callers
 * never need a null check. Each method then guards on the controller or its playlist. Lookups by
 * ringId go through CollectionUtil.findIndex with a SongIdFilter, and every play replaces the
 * controller's playlist with a new Playlist built from a list and a position.
 */
package com.melnodex.service;

import com.melnodex.media.PlayerController;
import com.melnodex.media.Playlist;
import com.melnodex.model.Song;
import com.melnodex.util.AppConstants;
import com.melnodex.util.CollectionUtil;
import com.melnodex.util.ToastUtil;

import java.util.List;

/**
 * The UI's handle on the player that DDService hosts. Before the service is up it has no
 * controller, and every call does nothing or answers "not playing".
 */
public class DownloadServiceProxy {

    /**
     * "sp_play_mode" holds the ordinal: Queue plays on through the list, Single repeats the song.
     */
    public enum PlayMode {
        Queue, Single
    }

    /**
     * It is final, so a proxy made with null stays inert even after the service starts; call
     * getInstance again to reach the service's proxy.
     */
    private final PlayerController controller;

    public DownloadServiceProxy(PlayerController controller) {
        this.controller = controller;
    }

    public static DownloadServiceProxy getInstance() {
        DownloadServiceProxy proxy = DDService.getPlayerController();
        return proxy != null ? proxy : new DownloadServiceProxy(null);
    }

    private Playlist playlist() {
        return controller == null ? null : controller.getPlaylist();
    }

    /**
     * Plays the list from position.
     */
    public void play(List<Song> list, int position) {
        // A null list, an out-of-range position or no controller does nothing; position 5 in a
        // 5-song list is ignored.
        if (controller != null && list != null && position >= 0 && position < list.size()) {
            controller.applyPlaylist(new Playlist(list, position));
        }
    }

    /**
     * Plays the list from the song with ringId, or from the start when it is not there.
     */
    public void playList(List<Song> list, int ringId) {
        // findIndex gives -1 when ringId is absent, and Math.max turns that into 0, the first
        // song. An empty list also gives 0, which play then rejects.
        int index = CollectionUtil.findIndex(list, new SongIdFilter(this, ringId));
        play(list, Math.max(index, 0));
    }

    /**
     * Switches to ringId within the current list; false when it is not in it.
     */
    public boolean tryPlayById(int ringId) {
        Playlist playlist = playlist();
        if (playlist == null) {
            return false;
        }
        int index = CollectionUtil.findIndex(playlist.getTracks(), new SongIdFilter(this, ringId));
        if (index == -1) {
            return false;
        }
        // Builds a new Playlist from the same tracks at the found index rather than moving within
        // the current one.
        play(playlist.getTracks(), index);
        return true;
    }

    /**
     * Pauses while playing, otherwise resumes or restarts the current song.
     */
    public void togglePlay() {
        if (controller != null) {
            controller.togglePlay();
        }
    }

    /**
     * At the end of the list it says so and the song plays on.
     */
    public void playNext() {
        // playlist() is null when there is no controller, so controller is non-null by the time
        // playNext runs; a false result means there is no next song.
        if (playlist() != null && !controller.playNext()) {
            ToastUtil.showToast(AppConstants.TIP_PLAYING_END);
        }
    }

    public void playPrevious() {
        if (playlist() != null && !controller.playPrevious()) {
            ToastUtil.showToast(AppConstants.TIP_PLAYING_FIRST);
        }
    }

    /**
     * Moves the current song to ms milliseconds.
     */
    public void seekTo(int ms) {
        if (controller != null) {
            controller.seekTo(ms);
        }
    }

    public boolean isPlaying() {
        return controller != null && controller.isPlaying();
    }

    /**
     * True only while playing and only when ringId is the current song.
     */
    public boolean isPlaying(int ringId) {
        return isPlaying() && isCurrentSong(ringId);
    }

    public boolean isCurrentSong(int ringId) {
        Playlist playlist = playlist();
        return playlist != null && playlist.getCurrentId() == ringId;
    }

    public boolean isRunning() {
        return playlist() != null;
    }

    /**
     * -1 when nothing is selected.
     */
    public int getPlayingIndex() {
        Playlist playlist = playlist();
        return playlist == null ? -1 : playlist.getCurrentIndex();
    }

    /**
     * True when the song is in the list being played.
     */
    public boolean isInPlaylist(int ringId) {
        Playlist playlist = playlist();
        return playlist != null
                && CollectionUtil.findIndex(playlist.getTracks(), new SongIdFilter(this, ringId)) != -1;
    }

    public boolean isInDownloadList(int ringId) {
        return isInPlaylist(ringId);
    }

    public void release() {
        if (controller != null) {
            controller.release();
        }
    }
}
