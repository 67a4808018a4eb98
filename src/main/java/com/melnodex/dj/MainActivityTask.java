/*
 * Task queued by MainActivityCallback; when EventCenter runs it, it reaches the activity through
 * that callback and calls onConfigUpdated.
 */
package com.melnodex.dj;

import com.melnodex.core.event.EventCenter;

class MainActivityTask extends EventCenter.Task {
    final MainActivityCallback callback;

    MainActivityTask(MainActivityCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.onConfigUpdated();
    }
}
