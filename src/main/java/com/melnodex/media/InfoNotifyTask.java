package com.melnodex.media;

import com.melnodex.core.event.EventCenter;
import com.melnodex.callback.PlayProgressListener;

/**
 * Delivers onProgress to the observer's target: the first int is the total, the second the
 * progress, which onProgress takes first.
 */
class InfoNotifyTask extends EventCenter.Observer<PlayProgressListener>
{
	private final int mFirstValue;
	private final int mSecondValue;
    final PlayerController listener;

	InfoNotifyTask(PlayerController listener, int firstValue, int secondValue)
	{
        this.listener = listener;
		this.mFirstValue = firstValue;
		this.mSecondValue = secondValue;
	}

	@Override
	public void call() {
		target.onProgress(this.mSecondValue, this.mFirstValue);
	}
}
