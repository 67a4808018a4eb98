/*
 * Event posted by DownloadAgentImpl.notifyProgress; it reports the progress field as it stands
 * when call runs, which is later than when the event was posted.
 */
package com.melnodex.download;

import com.melnodex.core.event.EventCenter;
import com.melnodex.callback.DownloadListener;
import com.melnodex.model.DownloadTask;

class CompleteNotifier extends EventCenter.Observer<DownloadListener> {
    final DownloadAgentImpl agent;
    private final DownloadTask info;

    CompleteNotifier(DownloadAgentImpl agent, DownloadTask info) {
        this.agent = agent;
        this.info = info;
    }

    @Override
    public void call() {
        target.onDownloadProgress(info, info.progress);
    }
}
