/*
 * Builds and at once shows a two-button confirm dialog for an activity. Only the positive button
 * reaches the callback, always with index 0; the negative button has no listener and just closes
 * the dialog.
 */
package com.melnodex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Small confirm dialogs; the confirm button reports its index 0 to the callback.
 */
public class Dialogs {

    public interface ClickCallback {
        void onClick(int index);
    }

    public static AlertDialog showConfirm(Activity activity, String message, final ClickCallback callback) {
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The Android button id in which is not passed on, so callers see 0 for
                        // confirm whatever the platform reports.
                        callback.onClick(0);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
