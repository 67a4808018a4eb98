package com.melnodex.media;

import com.melnodex.core.event.EventCenter;
import com.melnodex.callback.PlayProgressListener;

/**
 * Delivers onMediaInfo with the single PlayerError to the observer's target.
 */
class ErrorNotifyTask extends EventCenter.Observer<PlayProgressListener>
{
	private final PlayerError mFirstValue;
    final PlayerController listener;

	ErrorNotifyTask(PlayerController listener, PlayerError firstValue)
    {
        this.listener = listener;
		this.mFirstValue = firstValue;
	}

	@Override
	public void call() {
		target.onMediaInfo(this.mFirstValue);
	}

}
