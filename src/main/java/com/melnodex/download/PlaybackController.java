package com.melnodex.download;

class PlaybackController {
	private Downloader player;
	private DownloadState state = DownloadState.PAUSE;

	/**
	 * Returns 0 when no player is set.
	 */
	public int getPosition() {
		return player != null ? player.getTaskId() : 0;
	}

	public Downloader getPlayer() {
		return player;
	}

	public void stop() {
		syncPlayer();
		state = DownloadState.PAUSE;
		player = null;
	}

	/**
	 * A waiting task only gets requestPause, and any other state calls pause(true). Nothing
	 * happens without a player.
	 */
	private void syncPlayer() {
		if (player != null) {
			if(state == DownloadState.WAITING){
				player.requestPause();
			}else{
				player.pause(true);
			}
		}
	}

	public boolean hasPlayer() {
		return player != null;
	}

	public PlaybackController() {
	}

	public PlaybackController(Downloader player, DownloadState state) {
		this.state  = state;
		this.player = player;
	}
}
