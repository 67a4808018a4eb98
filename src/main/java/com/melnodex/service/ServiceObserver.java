/*
 * Observer posted on every service connection; when called, it tells its PlayStateListener target
 * that playback has started.
 */
package com.melnodex.service;

import com.melnodex.callback.PlayStateListener;
import com.melnodex.core.event.EventCenter;

class ServiceObserver extends EventCenter.Observer<PlayStateListener> {
	
	final DDService.MusicServiceConnection connection;
	ServiceObserver(DDService.MusicServiceConnection connection) {
		super();
		this.connection = connection;
	}

	@Override
	public final void call() {
		target.onPlayStart();
	}
	
}
