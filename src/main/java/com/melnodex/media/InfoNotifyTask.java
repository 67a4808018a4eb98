package com.melnodex.media;

import com.melnodex.core.event.EventCenter;
import com.melnodex.callback.PlayProgressListener;

/**
 * Delivers onProgress to the observer's target: the first int is the total, the second the
 * progress, which onProgress takes first.
 */
class InfoNotifyTask extends EventCenter.Observer<PlayProgressListener>
{
	private final int total;
	private final int progress;
    final PlayerController listener;

	InfoNotifyTask(PlayerController listener, int total, int progress)
	{
        this.listener = listener;
		this.total = total;
		this.progress = progress;
	}

	@Override
	public void call() {
		target.onProgress(this.progress, this.total);
	}
}
