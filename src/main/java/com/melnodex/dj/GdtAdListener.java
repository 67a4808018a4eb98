/*
 * Turns each ad lifecycle callback from the ad SDK into an analytics event under the GDTAds
 * category. Each event is labelled with the callback's name, so no-fill, receipt, exposure, click
 * and banner-close counts can be compared.
 */
package com.melnodex.dj;

import com.melnodex.util.AnalyticsHelper;
import com.qq.e.ads.AdListener;

class GdtAdListener implements AdListener {
    final MainActivity activity;

    GdtAdListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNoAd() {
        AnalyticsHelper.logEventWithLabel("GDTAds", "NoAd");
    }

    @Override
    public void onAdReceiv() {
        AnalyticsHelper.logEventWithLabel("GDTAds", "AdReceiv");
    }

    @Override
    public void onBannerClosed() {
        AnalyticsHelper.logEventWithLabel("GDTAds", "BannerClosed");
    }

    @Override
    public void onAdExposure() {
        AnalyticsHelper.logEventWithLabel("GDTAds", "AdExposure");
    }

    @Override
    public void onAdClicked() {
        AnalyticsHelper.logEventWithLabel("GDTAds", "AdClicked");
    }

}
