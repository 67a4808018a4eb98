package com.melnodex.util;

import android.os.Environment;

import java.io.File;
import java.util.Locale;

public class StorageUtil {

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Free megabytes on the external storage, as java.io.File reports them.
     */
    public static long getAvailableStorageMb() {
        File root = new File(StorageDirs.getDirectory(StorageDirs.DIR_ROOT));
        return root.getUsableSpace() / (1024 * 1024);
    }

    /**
     * For example 3,145,728 bytes gives "3.0M".
     */
    public static String formatSizeMb(long bytes) {
        return String.format(Locale.CHINA, "%.1fM", bytes / 1024.0 / 1024.0);
    }

    /**
     * Downloaded of total for a progress in percent, e.g. 4 MB at 25 gives "1.0M/4.0M".
     */
    public static String formatSizeProgress(long total, int progress) {
        return formatSizeMb(total * progress / 100) + "/" + formatSizeMb(total);
    }
}
