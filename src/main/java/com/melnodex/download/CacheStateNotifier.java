/*
 * Event posted by DownloadAgentImpl.onStateChanged for each state message; when EventCenter runs
 * it, it passes the task and its new state to the listener held in target.
 */
package com.melnodex.download;

import com.melnodex.core.event.EventCenter;
import com.melnodex.callback.DownloadListener;
import com.melnodex.model.DownloadTask;

class CacheStateNotifier extends EventCenter.Observer<DownloadListener> {
    final DownloadAgentImpl agent;
    private final DownloadTask info;
    private final DownloadState state;

    CacheStateNotifier(DownloadAgentImpl agent, DownloadTask info, DownloadState state) {
        this.agent = agent;
        this.info = info;
        this.state = state;
    }

    @Override
    public void call() {
        target.onDownloadStateChanged(info, state);
    }
}
