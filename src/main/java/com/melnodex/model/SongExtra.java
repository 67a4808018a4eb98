package com.melnodex.model;

/**
 * 歌曲相关信息
 */
public class SongExtra extends Song {

    /**
     * 播放记录时间
     */
    public int position;

}
