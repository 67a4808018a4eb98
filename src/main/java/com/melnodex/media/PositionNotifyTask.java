package com.melnodex.media;

import com.melnodex.core.event.EventCenter;
import com.melnodex.callback.PlayProgressListener;

/**
 * Delivers onPositionChanged(first, second) to the observer's target; both longs are passed in
 * constructor order.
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
		target.onPositionChanged(this.mFirstValue, this.mSecondValue);
	}

}
