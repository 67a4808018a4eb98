package com.melnodex.media;

import com.melnodex.core.event.EventCenter;
import com.melnodex.callback.PlayProgressListener;

/**
 * Delivers onBuffer to the observer's target: the first long is the total, the second the buffered
 * length, which onBuffer takes first.
 */
class PositionNotifyTask extends EventCenter.Observer<PlayProgressListener>
{
	private final long total;
	private final long buffered;
    final PlayerController listener;

	PositionNotifyTask(PlayerController listener, long total, long buffered)
	{
        this.listener = listener;
        this.total = total;
		this.buffered = buffered;
	}

	@Override
	public void call() {
		target.onBuffer(this.buffered, this.total);
	}

}
