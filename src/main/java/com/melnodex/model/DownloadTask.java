/*
 * Holds one download's song, target file, state, byte counts, progress and failure info, and
 * derives its URL, extension and progress text from them. The constructor and copyFrom each give
 * the task its own new Song, so later edits to the task's song fields leave the caller's Song
 * object unchanged.
 */
package com.melnodex.model;

import com.melnodex.download.DownloadMode;
import com.melnodex.download.DownloadState;
import com.melnodex.media.PlayerError;
import com.melnodex.util.StorageUtil;
import com.melnodex.util.log.Logger;

import java.util.Locale;

public class DownloadTask {

    public int mode;
    public String fileName = ""; //下载的文件名字
    public String savePath = ""; //下载路径

    public Song song;

    public DownloadState state; //当前状态
    public long totalLength; //文件总长度
    public long downloadedLength; //已下载的文件长度
    public int progress; //下载进度
    public String format; //下载文件格式

    public DownloadMode source;
    public PlayerError failure;
    public Exception error;

    public DownloadTask(Song song) {
        // With a null song only a log line is written, so song, state and format stay null and the
        // name and path fields keep their empty defaults.
        if (song == null) {
            Logger.log("DownloadBean", "歌曲信息为空");
            return;
        }
        this.song = new Song();
        song.copyTo(this.song);
        this.state = DownloadState.WAITING;
        this.totalLength = 0;
        this.downloadedLength = 0;
        this.progress = 0;
        this.format = "";
    }

    public DownloadTask() {

    }

    public String getDownloadUrl(){
        // The folder is ringId mod 1000, zero-padded to three digits: ringId 12345 gives "345/"
        // and ringId 7 gives "007/", followed by the song path.
        return "http://cdn.music.example/dj/" + String.format("%03d/", song.ringId % 1000) + song.path;
    }

    public String getFileExtension() {
        return song != null ? song.getFileExtension() : null;
    }

    @Override
    public final String toString() {
        return "rid = " + song.ringId + "; name = "
                + song.name + "; status = " + state
                + "; filelength = " + totalLength + "; downlength = "
                + downloadedLength + "; format = " + format + "; progress = "
                + progress + ";";
    }

    public void copyFrom(DownloadTask rhs) {
        song = new Song();
        rhs.song.copyTo(song);
         state = rhs.state;
        totalLength = rhs.totalLength;
        downloadedLength = rhs.downloadedLength;
         progress = rhs.progress;
         format = rhs.format;

        mode = rhs.mode;
        fileName = rhs.fileName;
        savePath = rhs.savePath;
        // The copied song's savedPath is replaced by the task's savePath, so the two match after a
        // copy.
        song.savedPath = rhs.savePath;

        source = rhs.source;
        failure = rhs.failure;
        error = rhs.error;
    }

    public String getProgressText() {
        String strDownloadSize = StorageUtil.formatSizeProgress(totalLength, progress);
        // Locale.CHINA fixes the number formatting; progress 45 ends the text with "45%".
        return String.format(Locale.CHINA,"进度信息：%s\t%d%%", strDownloadSize, progress);
    }

    public final Song getSong() {
        return song;
    }

}
