/*
 * Reacts to app play-state events: when a player existed, it asks the download agent to resume and
 * restart every task in the FAILED state.
 */
package com.melnodex.download;

import com.melnodex.callback.impl.EmptyPlayStateListener;

class AppStateListener extends EmptyPlayStateListener {
    final DownloadAgentImpl agent;
    AppStateListener(DownloadAgentImpl agent) {
        this.agent = agent;
    }

    @Override
    public void onPlayStateChanged(boolean playing, boolean hadPlayer) {
        if (hadPlayer)
            agent.retryFailed(agent.currentIndex);
    }
}
