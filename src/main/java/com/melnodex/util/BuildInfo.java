/*
 * Holds build and install facts in static fields that init fills from the package manager and
 * saved preferences; until init runs, they keep their defaults.
 */
package com.melnodex.util;

import android.content.pm.PackageManager;

import com.melnodex.dj.App;

/**
 * Version and install facts, read once by init() at start.
 */
public class BuildInfo {
    public static int VERSION_CODE = 0;
    public static String UMENG_CHANNEL = "default";
    public static String INSTALL_SOURCE = UMENG_CHANNEL;
    public static int USER_SEX = -1;

    public static void init() {
        App app = App.getInstance();
        try {
            // If the package lookup fails, VERSION_CODE stays 0, so any positive LatestVersionCode
            // counts as newer.
            VERSION_CODE = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        USER_SEX = PrefsHelper.getInt(AppConstants.SP_USER_SEX, -1);
    }
}
