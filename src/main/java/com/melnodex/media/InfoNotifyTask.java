package com.melnodex.media;

import com.melnodex.core.event.EventCenter;
import com.melnodex.callback.PlayProgressListener;

/**
 * Delivers onInfo(first, second) to the observer's target, passing both ints through unchanged in
 * constructor order.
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
		target.onInfo(this.mFirstValue, this.mSecondValue);
	}
}
