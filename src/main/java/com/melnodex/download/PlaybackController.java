package com.melnodex.download;

class PlaybackController {
	private Downloader downloader;
	private DownloadState state = DownloadState.PAUSE;

	/**
	 * Returns 0 when no downloader is set.
	 */
	public int getTaskId() {
		return downloader != null ? downloader.getTaskId() : 0;
	}

	public Downloader getDownloader() {
		return downloader;
	}

	public void stop() {
		pauseDownloader();
		state = DownloadState.PAUSE;
		downloader = null;
	}

	/**
	 * A waiting task only gets requestPause, and any other state calls pause(true). Nothing
	 * happens without a downloader.
	 */
	private void pauseDownloader() {
		if (downloader != null) {
			if(state == DownloadState.WAITING){
				downloader.requestPause();
			}else{
				downloader.pause(true);
			}
		}
	}

	public boolean hasDownloader() {
		return downloader != null;
	}

	public PlaybackController() {
	}

	public PlaybackController(Downloader downloader, DownloadState state) {
		this.state  = state;
		this.downloader = downloader;
	}
}
