package com.melnodex.util;

import android.widget.Toast;

import com.melnodex.dj.App;

public class ToastUtil {

    /**
     * Must be called on the main thread.
     */
    public static void showToast(String text) {
        Toast.makeText(App.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Safe from any thread: the toast is shown through the main thread's handler.
     */
    public static void postToast(final String text) {
        App.getHandler().post(new Runnable() {
            @Override
            public void run() {
                showToast(text);
            }
        });
    }
}
