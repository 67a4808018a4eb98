package com.melnodex.download;

import com.melnodex.core.event.EventCenter;
import com.melnodex.callback.DownloadListener;
import com.melnodex.model.DownloadTask;

/**
 * Carries msg.arg1 from a FILELENGTH_REPORT message as the progress argument, unchanged.
 */
class ProgressNotifier extends EventCenter.Observer<DownloadListener> {
    final DownloadAgentImpl agent;
    private final DownloadTask info;
    private final int progress;

    ProgressNotifier(DownloadAgentImpl agent, DownloadTask info, int progress) {
        this.agent = agent;
        this.info = info;
        this.progress = progress;
    }

    @Override
    public void call() {
        target.onDownloadProgress(info, progress);
    }
}
