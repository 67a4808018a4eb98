package com.melnodex.media;

import com.melnodex.core.event.EventCenter;
import com.melnodex.callback.PlayProgressListener;

/**
 * Delivers onBuffer to the observer's target: the first long is the total, the second the buffered
 * length, which onBuffer takes first.
 */
class PositionNotifyTask extends EventCenter.Observer<PlayProgressListener>
{
	private final long mFirstValue;
	private final long mSecondValue;
    final PlayerController listener;

	PositionNotifyTask(PlayerController listener, long firstValue, long secondValue)
	{
        this.listener = listener;
        this.mFirstValue = firstValue;
		this.mSecondValue = secondValue;
	}

	@Override
	public void call() {
		target.onBuffer(this.mSecondValue, this.mFirstValue);
	}

}
