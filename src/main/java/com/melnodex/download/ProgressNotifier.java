/*
 * Event created by DownloadAgentImpl.notifyFileLength. When EventCenter runs it, it hands the task
 * and the reported length to the listener's onFileLength.
 */
package com.melnodex.download;

import com.melnodex.core.event.EventCenter;
import com.melnodex.callback.DownloadListener;
import com.melnodex.model.DownloadTask;

/**
 * Carries msg.arg1 from a FILELENGTH_REPORT message as the length argument, unchanged.
 */
class ProgressNotifier extends EventCenter.Observer<DownloadListener> {
    final DownloadAgentImpl agent;
    private final DownloadTask info;
    /**
     * Kept as an int, exactly as the message delivered it.
     */
    private final int length;

    ProgressNotifier(DownloadAgentImpl agent, DownloadTask info, int length) {
        this.agent = agent;
        this.info = info;
        this.length = length;
    }

    @Override
    public void call() {
        target.onFileLength(info, length);
    }
}
