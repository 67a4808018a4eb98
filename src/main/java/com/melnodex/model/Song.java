/*
 * Song metadata record with helpers for display text, file extension and duration formatting, plus
 * copying into another Song and parsing a JSON song list.
 */
package com.melnodex.model;

import com.melnodex.request.parser.DataSource;
import com.melnodex.parser.JsonArrays;
import com.melnodex.util.StringUtil;

import java.util.List;

import org.json.JSONObject;

public class Song {
    public int ringId;
    public String name;
    public String sourceApp;
    public String artist;
    public String fallbackArtist;

    public int duration = 0;
    public long fileSize;
    public int popularity;
    public int quality;
    public String path;

    public String savedPath;
    public int rank = -1;

    public int ringType;

    public String getArtist() {

        // Falls back to fallbackArtist when StringUtil.isEmpty reports artist as empty.
        return !StringUtil.isEmpty(this.artist) ? this.artist : this.fallbackArtist;
    }

    public String getPopularityText() {

        // Below 10000 the raw count is shown; otherwise integer division by 10000 truncates, so
        // 25999 gives "热度：2万".
        return "热度：" + (popularity < 10000 ? "" + popularity : popularity / 10000 + "万");
    }

    public String getDurationText() {

        return formatDuration(duration);
    }

    public String getFileExtension() {
        String result = null;
        if (this.path != null) {
            // The last dot anywhere in path is used: "a/b.mp3" gives "mp3", while a path with no
            // dot, or a null path, gives null.
            int index = this.path.lastIndexOf(".");
            if (index != -1) {
                result = this.path.substring(index + 1);
            }
        }
        return result;
    }

    /**
     * sourceApp, popularity and ringType are not copied. Returns rhs so calls can be chained.
     */
    public Song copyTo(Song rhs) {
        rhs.ringId = ringId;
        rhs.name = name;
        rhs.artist = artist;
        rhs.fallbackArtist = fallbackArtist;
        rhs.duration = duration;
        rhs.fileSize = fileSize;
        rhs.quality = quality;
        rhs.path = path;
        rhs.savedPath = savedPath;
        rhs.rank = rank;
        return rhs;
    }

    //显示用名称
    public final String getDisplayName() {
        // Reads the artist field directly rather than getArtist, so fallbackArtist never appears
        // in this name.
        return StringUtil.isEmpty(artist) ? name : name + " - " + artist;
    }

    /**
     * 解析列表数据
     */
    public static List<Song> parseSongs(JSONObject jsonData) {
        List<Song> list = null;
        try {
            list = JsonArrays.parseList(jsonData, "list", DataSource.Network);
            // A null list, an empty list and any exception all yield null, so callers never
            // receive an empty list.
            if (list != null && list.size() > 0) {
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    //格式化时长
    public static String formatDuration(long duration) {
        String minute;
        // The seconds are split into minutes and seconds, each padded to two digits: 125 gives
        // "02:05". Hours are not split out, so 3725 gives "62:05".
        if ((int) (duration / 60) < 10) {
            minute = "0" + (int) (duration / 60);
        } else {
            minute = "" + (int) (duration / 60);
        }

        String second;
        if ((int) (duration % 60) < 10) {
            second = "0" + (int) (duration % 60);
        } else {
            second = "" + (int) (duration % 60);
        }
        return minute + ":" + second;
    }
}
