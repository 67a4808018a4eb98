package com.melnodex.media;

import com.melnodex.core.event.EventCenter;
import com.melnodex.callback.PlayProgressListener;

/**
 * Delivers onTrackChanged(first, second) to the observer's target; the two states keep their
 * constructor order.
 */
class StateNotifyTask extends EventCenter.Observer<PlayProgressListener>
{
	private final PlayerState mFirstValue;
	private final PlayerState mSecondValue;
    final PlayerController listener;

	StateNotifyTask(PlayerController listener, PlayerState firstState,
					PlayerState secondState)
	{
        this.listener = listener;
		this.mFirstValue = firstState;
		this.mSecondValue = secondState;
	}

	@Override
	public void call() {
		target.onTrackChanged(this.mFirstValue, this.mSecondValue);
	}
}
