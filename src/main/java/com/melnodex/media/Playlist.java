/*
 * Song list with a cursor: currentIndex picks the current song, with -1 meaning none, and next and
 * previous move it while resetting the saved position. The current-song getters fall back to -1,
 * an unknown artist, an empty title or null when no song is current.
 */
package com.melnodex.media;

import com.melnodex.model.DownloadTask;
import com.melnodex.model.Song;
import com.melnodex.model.SongExtra;
import com.melnodex.util.AppConstants;

import java.util.List;

public class Playlist {

    private List<Song> tracks;
    private int currentIndex = -1;
    /**
     * Saved playback position; createCurrentRecord copies it into the record, and it is zeroed on
     * each move.
     */
    public int position;

    public Playlist(List<Song> list, int index) {
        this.tracks = list;
        currentIndex = index;
    }

    public int getMediaType() {
        return 2;
    }

    public int getCurrentId() {
        Song song = getCurrentItem();

        if (song == null) {
            return -1;
        } else {
            return song.ringId;
        }
    }

    public String getCurrentArtist() {
        Song song = getCurrentItem();

        if (song != null) {
            return song.getArtist();
        }
        return AppConstants.UNKNOWN_ARTIST;
    }

    public String getCurrentTitle() {
        Song song = getCurrentItem();
        if (song == null) {
            return "";
        } else {
            return song.name;
        }
    }

    public List<Song> getTracks() {
        return tracks;
    }

    public DownloadTask getCurrentTrackInfo() {
        return toTrackInfo(getCurrentItem());
    }

    /**
     * Requires a current item, otherwise current is null and copyTo throws
     * NullPointerException.
     */
    public SongExtra createCurrentRecord() {
        SongExtra record = new SongExtra();
        Song current = getCurrentItem();
        current.copyTo(record);
        record.position = position;
        return record;
    }

    public boolean hasCurrent() {

        // Checks bounds strictly, while getCurrentItem clamps an index past the end to the last
        // song.
        return (tracks != null && currentIndex >= 0 && currentIndex < tracks
                .size());
    }

    public boolean isFirst() {
        return currentIndex == 0;
    }

    public boolean isLast() {
        return currentIndex == tracks.size() - 1;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public Song getCurrentItem() {
        // An index beyond the list returns the last song; for example, index 5 in a 3-song list
        // yields item 2.
        if (currentIndex == -1 || tracks == null || tracks.size() == 0)
            return null;
        if (currentIndex < tracks.size()) {
            return tracks.get(currentIndex);
        } else {
            return tracks.get(tracks.size() - 1);
        }
    }

    public Song next() {
        // Wraps around: index 2 of 3 goes to 0, and -1 goes to 0. An empty list makes the modulo
        // throw ArithmeticException.
        currentIndex = ++currentIndex % tracks.size();
        position = 0;
        return tracks.get(currentIndex);
    }

    public Song previous() {

        // At the first song this returns null and stays put; otherwise it steps back one, for
        // example from index 2 to 1.
        if (currentIndex == 0) {
            return null;
        }
        currentIndex = (tracks.size() + currentIndex - 1) % tracks.size();
        position = 0;
        return tracks.get(currentIndex);
    }

    private DownloadTask toTrackInfo(Song song) {
        if (song == null)
            return null;
        return new DownloadTask(song);
    }

}
