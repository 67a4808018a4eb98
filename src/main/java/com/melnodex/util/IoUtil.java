/*
 * Closes several streams in one call and skips nulls, so a finally block may pass streams that
 * never opened.
 */
package com.melnodex.util;

import java.io.Closeable;
import java.io.IOException;

public class IoUtil {

    /**
     * Closes each non-null stream and ignores the errors.
     */
    public static void closeQuietly(Closeable... closeables) {
        for (Closeable c : closeables) {
            if (c != null) {
                // Each close has its own try, so one failing stream does not skip the rest.
                try {
                    c.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
