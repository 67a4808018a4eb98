/*
 * Static song actions for the UI. Each one performs its task, reports to analytics and posts a
 * confirmation toast, except share, which only delegates.
 */
package com.melnodex.ui.action;

import com.melnodex.music.MusicLibrary;
import com.melnodex.model.Song;
import com.melnodex.download.DownloadManager;
import com.melnodex.ui.share.SocialShareManager;
import com.melnodex.util.AnalyticsHelper;
import com.melnodex.util.FileUtils;
import com.melnodex.util.StorageDirs;
import com.melnodex.util.ToastUtil;

public class MediaActions {

	public static void addToDownloadQueue(Song song, String from, String category, String subCategory) {
		DownloadManager.getInstance().addRecord(song);
		// Analytics records the song's ringId with the caller's from, category and subCategory
		// labels.
		AnalyticsHelper.reportDownload(song.ringId, from, category, subCategory);
		ToastUtil.postToast("已加入下载队列");
	}

	/**
	 * Same shape as addToDownloadQueue, but the song goes into MusicLibrary.
	 */
	public static void addToFavorites(Song song, String from, String category, String subCategory) {
		MusicLibrary.getInstance().addSong(song);
		AnalyticsHelper.reportFavorite(song.ringId, from, category, subCategory);
		ToastUtil.postToast("已收藏");
	}

	public static void share(Song song) {
		SocialShareManager.shareSong(song);
	}

	public static void clearCache() {
		// The same directory whose size the settings screen shows.
		FileUtils.deleteDirContents(StorageDirs.getDirectory(StorageDirs.DIR_PLAYCACHE));
		ToastUtil.postToast("缓存清理成功");
	}
}
