/*
 * Wraps a full-width PopupWindow of fixed height that opens at the bottom, above an anchor.
 * showAbove first dims the whole window to 0.6 alpha, and the dismiss listener set in the
 * constructor brings it back to 1.
 */
package com.melnodex.ui;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A bottom popup over a dimmed screen; the dimming ends when the popup is dismissed.
 */
public class PopupWindowHelper {
    private final Activity activity;
    private final PopupWindow popup;

    public PopupWindowHelper(Activity activity, View content, int height) {
        this.activity = activity;
        // Focusable, so the popup takes touches and the back key.
        popup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, height, true);
        popup.setOutsideTouchable(true);
        // Setting a background drawable is what lets outside touches and back dismiss the popup on
        // older platform releases.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setTouchInterceptor(new NoOpTouchListener(this));
        popup.setOnDismissListener(new PopupHelperDismissListener(this));
    }

    public void showAbove(View anchor) {
        setScreenAlpha(0.6f);
        // The y offset equals the anchor's height, so an anchor at the screen's bottom stays
        // uncovered below the popup.
        popup.showAtLocation(anchor, Gravity.BOTTOM, 0, anchor.getHeight());
    }

    void onPopupDismissed() {
        setScreenAlpha(1f);
    }

    private void setScreenAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
