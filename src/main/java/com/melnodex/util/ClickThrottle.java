/*
 * Remembers the last allowed time for each key in one static map shared by all callers.
 */
package com.melnodex.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Lets an action through at most once per interval, counted per key.
 */
public class ClickThrottle {
    private static final Map<String, Long> lastTimes = new HashMap<>();

    public static synchronized boolean isTimeElapsed(String key, long intervalMs) {
        long now = System.currentTimeMillis();
        Long last = lastTimes.get(key);
        // Only allowed calls update the time. With an interval of 500 and calls at 0, 300 and 600,
        // the calls at 0 and 600 pass.
        if (last != null && now - last < intervalMs) {
            return false;
        }
        lastTimes.put(key, now);
        return true;
    }
}
