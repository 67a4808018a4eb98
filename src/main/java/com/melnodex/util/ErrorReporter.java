package com.melnodex.util;

import com.melnodex.util.log.Logger;

/**
 * Logs a failed check or a caught error.
 */
public class ErrorReporter {

    public static void report(boolean ok, String message) {
        if (!ok) {
            Logger.error("ErrorReporter", message);
        }
    }

    public static void report(boolean ok, Throwable e) {
        if (!ok) {
            Logger.error("ErrorReporter", e);
        }
    }
}
