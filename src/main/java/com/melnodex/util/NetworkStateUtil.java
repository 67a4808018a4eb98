/*
 * Reports whether the device has a connected active network, taking the ConnectivityManager from
 * the App instance on first use if init was not called.
 */
package com.melnodex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melnodex.dj.App;

public class NetworkStateUtil {
    private static ConnectivityManager connectivity;

    public static void init() {
        connectivity = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static boolean isNetworkAvailable() {
        if (connectivity == null) {
            // Lazy init lets callers skip init(), but App.getInstance() must already exist by
            // then.
            init();
        }
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
