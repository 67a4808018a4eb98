/*
 * Stand-in for the ad network's banner view: it asks no server and reports that no ad came.
 */
package com.qq.e.ads;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdListener listener;

    public AdView(Activity activity) {
        super(activity);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void fetchAd() {
        if (listener != null) {
            listener.onNoAd();
        }
    }
}
