package com.melnodex.util;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;

import com.melnodex.download.DownloadManager;
import com.melnodex.model.DownloadTask;
import com.melnodex.model.Song;

import java.io.File;

/**
 * Makes a song's file the phone's ringtone, notification or alarm sound.
 */
public class RingtoneSetter {

    public static boolean setRingtone(Context context, Song song, int type) {
        // A download's saved file first: the path a played song keeps may be its play cache,
        // which is deleted after playing or by clearing the cache.
        DownloadTask task = DownloadManager.getInstance().getTask(song.ringId);
        String path = task == null ? null : task.savePath;
        if (!FileUtils.fileExists(path)) {
            path = song.savedPath;
        }
        if (!FileUtils.fileExists(path)) {
            ToastUtil.showToast(AppConstants.TIP_FILE_NOT_FOUND);
            return false;
        }
        String setting = type == RingtoneManager.TYPE_NOTIFICATION ? Settings.System.NOTIFICATION_SOUND
                : type == RingtoneManager.TYPE_ALARM ? Settings.System.ALARM_ALERT : Settings.System.RINGTONE;
        Settings.System.putString(context.getContentResolver(), setting, Uri.fromFile(new File(path)).toString());
        ToastUtil.showToast("设置铃声成功");
        return true;
    }
}
