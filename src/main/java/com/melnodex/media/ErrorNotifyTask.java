/*
 * Observer task whose call hands its stored PlayerError to the target's onError; the controller
 * passed in is only kept.
 */
package com.melnodex.media;

import com.melnodex.core.event.EventCenter;
import com.melnodex.callback.PlayProgressListener;

class ErrorNotifyTask extends EventCenter.Observer<PlayProgressListener>
{
	private final PlayerError error;
    final PlayerController listener;

	ErrorNotifyTask(PlayerController listener, PlayerError error)
    {
        this.listener = listener;
		this.error = error;
	}

	@Override
	public void call() {
		target.onError(this.error);
	}

}
