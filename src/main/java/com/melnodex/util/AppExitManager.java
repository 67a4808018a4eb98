/*
 * Keeps one lazily made instance whose exitApp cancels the player notification and finishes the
 * main screen if it is still open.
 */
package com.melnodex.util;

import android.content.Context;

import com.melnodex.dj.MainActivity;

/**
 * Closes the main screen when the app shuts down.
 */
public class AppExitManager {
    private static AppExitManager instance;
    private final Context context;

    private AppExitManager(Context context) {
        this.context = context;
    }

    public static AppExitManager getInstance(Context context) {
        // The context from the first call is kept; contexts passed to later calls are ignored.
        if (instance == null) {
            instance = new AppExitManager(context);
        }
        return instance;
    }

    public void exitApp() {
        PlayerNotification.cancel(context);
        MainActivity activity = MainActivity.getInstance();
        // A screen that is already finishing is skipped, so finish is not requested twice.
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
