package com.melnodex.media;

import com.melnodex.core.event.EventCenter;
import com.melnodex.callback.PlayProgressListener;

/**
 * Delivers onStateChanged(oldState, newState) to the observer's target; the two states keep their
 * constructor order.
 */
class StateNotifyTask extends EventCenter.Observer<PlayProgressListener>
{
	private final PlayerState oldState;
	private final PlayerState newState;
    final PlayerController listener;

	StateNotifyTask(PlayerController listener, PlayerState oldState,
					PlayerState newState)
	{
        this.listener = listener;
		this.oldState = oldState;
		this.newState = newState;
	}

	@Override
	public void call() {
		target.onStateChanged(this.oldState, this.newState);
	}
}
