package com.melnodex.download;

import com.melnodex.core.event.EventCenter;
import com.melnodex.callback.DownloadListener;

/**
 * Tells listeners to reload the whole list through onTasksUpdated.
 */
class UpdateNotifier extends EventCenter.Observer<DownloadListener> {
    final DownloadAgentImpl agent;

    UpdateNotifier(DownloadAgentImpl agent) {
        this.agent = agent;
    }

    @Override
    public void call() {
        target.onTasksUpdated();
    }
}
