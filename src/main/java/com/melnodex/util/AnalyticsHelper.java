/*
 * Gives the rest of the app one place to record events and read online config values. Every report
 * method formats its arguments into one string and passes it to Logger under the Analytics tag.
 * reportPlay, reportDownload, reportFavorite and reportSkinChange join their fields with spaces
 * through onEvent.
 */
package com.melnodex.util;

import com.melnodex.util.log.Logger;
import com.umeng.a.a.OnlineConfig;

/**
 * Usage events. There is no analytics server here: each event is only logged. Config look-ups answer
 * from the online config, or with their default where it has no value.
 */
public class AnalyticsHelper {
    private static final String TAG = "Analytics";

    public static void onEvent(String event, String value) {
        Logger.info(TAG, event + ": " + value);
    }

    public static void logEventById(String event) {
        Logger.info(TAG, event);
    }

    public static void logEventSimple(String event) {
        Logger.info(TAG, event);
    }

    public static void logEventWithLabel(String event, String label) {
        onEvent(event, label);
    }

    public static void reportPlay(int ringId, String from, String category, String subCategory) {
        // With ringId 12, from "list", category "pop" and subCategory "club", the logged value is
        // "12 list pop club".
        onEvent(AppConstants.UMENGEVENT_PLAY, ringId + " " + from + " " + category + " " + subCategory);
    }

    public static void reportDownload(int ringId, String from, String category, String subCategory) {
        onEvent(AppConstants.UMENGEVENT_DOWNLOAD, ringId + " " + from + " " + category + " " + subCategory);
    }

    public static void reportFavorite(int ringId, String from, String category, String subCategory) {
        onEvent("Favorite", ringId + " " + from + " " + category + " " + subCategory);
    }

    public static void reportSkinChange(String skinId, String result) {
        onEvent("Skin", skinId + " " + result);
    }

    public static void reportError(Throwable e) {
        // String concatenation turns a null e into "null" instead of throwing.
        Logger.error(TAG, "" + e);
    }

    public static void syncFeedback() {
        Logger.info(TAG, "feedback");
    }

    public static void flushData() {
    }

    public static String getConfigValueOrDefault(String key, String def) {
        // Only a null result falls back to def.
        String value = OnlineConfig.get(key);
        return value == null ? def : value;
    }
}
