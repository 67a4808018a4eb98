/*
 * Runs about once a second on the Timer thread and reads and writes PlayerController's
 * package-private fields. While PLAYING, it copies the engine position into the playlist, posts
 * progress and sets playedPosition to the same fraction of totalLength. Once started and more than
 * BUFFER_START_LEN bytes lie beyond playedPosition, it leaves BUFFERING by resuming, or SEEKING by
 * seekAndPlay(pendingSeek).
 */
package com.melnodex.media;

import com.melnodex.util.log.Logger;

import java.util.TimerTask;

class ProgressTask extends TimerTask {
	 final PlayerController owner;

	ProgressTask(final PlayerController owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.state == PlayerState.PLAYING) {
			final int position = owner.engine.getPosition();
			// A zero position is skipped, so the stored playlist position is not overwritten.
			if (position == 0) {
				return;
			}
			owner.playlist.position = position;
			final int duration = owner.getDuration();
			owner.notifyProgress(duration, position);
			double timePercent = duration == 0 ? owner.bytesForPercent(owner.playlist.position) : (owner.playlist.position * 100.0 / duration);
			owner.playedPosition = (long) (timePercent * owner.totalLength / 100.0);    //播放位置对应的缓存位置
		}
		if (owner.bufferedLength - owner.playedPosition > PlayerController.BUFFER_START_LEN && owner.started) {
			if (owner.state == PlayerState.BUFFERING) {
				owner.changeState(PlayerState.PREPAREING);
				owner.engine.resume();
				owner.segmentEnd = owner.bufferedLength;
				Logger.debug("播放", "加载下一个文件片段!!!!!!!!!!!!!!!!");
			} else if (owner.state == PlayerState.SEEKING) {
				owner.changeState(PlayerState.PREPAREING);
				owner.engine.seekAndPlay((int) owner.pendingSeek);
				owner.pendingSeek = 0;
				owner.segmentEnd = owner.bufferedLength;
				Logger.debug("播放", "seek 完成，加载下一个文件片段!!!!!!!!!!!!!!!!");
			}
		}
	}
}
