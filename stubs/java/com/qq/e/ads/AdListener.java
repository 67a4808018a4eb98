/*
 * Stand-in for the ad network's banner listener. The network itself cannot be had here.
 */
package com.qq.e.ads;

public interface AdListener {
    void onNoAd();

    void onAdReceiv();

    void onBannerClosed();

    void onAdExposure();

    void onAdClicked();
}
