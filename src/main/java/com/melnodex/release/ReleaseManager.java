/*
 * Runs release on each queued Releasable, reports anything it throws, checks that no call changed
 * the queue, then discards the queue.
 */
package com.melnodex.release;

import com.melnodex.util.ErrorReporter;

import java.util.LinkedList;

/**
 * 统一释放各模块占用的资源。注意，只能释放自己占用的资源，不要访问其他模块。
 */
public final class ReleaseManager {
    // 待释放的模块资源
    private static LinkedList<Releasable> releasables = new LinkedList<Releasable>();

    /**
     * 释放所有资源，之后不再可用
     */
    public static void releaseAll() {
        if (releasables != null) {
            int size = releasables.size();
            for (Releasable r : releasables) {
                try {
                    r.release();
                } catch (Throwable e) {
                    ErrorReporter.report(false, e);
                }
                // Passes whether the queue size still equals the count taken before the loop; a
                // changed size means a release call reached beyond its own module.
                ErrorReporter.report(
                        releasables.size() == size,
                        "模块release函数里只能释放自己占用的资源，不允许访问其它模块"
                                + r);
            }
            releasables.clear();
            // With the list set to null, any later releaseAll call skips all work.
            releasables = null;
        }
    }
}
