/*
 * Plays the current playlist item from a finished file or from a download still in progress, and
 * merges engine and download events into one state machine. playSong() picks the local path or the
 * cached path. Cached playback waits in BUFFERING until more than BUFFER_START_LEN bytes are
 * downloaded past playedPosition; then startEngine() creates an engine. changeState() is the
 * central transition point: it starts and stops the progress timer, triggers caching for BUFFERING
 * and SEEKING, and on TRACKEND either advances or retries. The byte counters are shared with
 * ProgressTask, and results reach observers as EventCenter posts.
 */
package com.melnodex.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.melnodex.core.event.EventCenter;
import com.melnodex.core.event.EventType;
import com.melnodex.model.DownloadTask;
import com.melnodex.model.Song;
import com.melnodex.model.SongExtra;
import com.melnodex.music.MusicCatalog;
import com.melnodex.dj.MainActivity;
import com.melnodex.download.DownloadManager;
import com.melnodex.download.DownloadState;
import com.melnodex.service.DownloadServiceProxy;
import com.melnodex.util.AnalyticsHelper;
import com.melnodex.util.AppConstants;
import com.melnodex.util.FileUtils;
import com.melnodex.util.NetworkStateUtil;
import com.melnodex.util.PlayerNotification;
import com.melnodex.util.PrefsHelper;
import com.melnodex.util.StorageUtil;
import com.melnodex.util.StringUtil;
import com.melnodex.util.log.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class PlayerController implements PlaylistController {
	/**
	 * Created lazily by the synchronized getInstance(), so every caller shares one controller and
	 * one set of byte counters.
	 */
	private static PlayerController instance;
	private static String TAG = "播放";
	/**
	 * Minimum number of downloaded bytes ahead of the play position before playback starts or
	 * resumes. It is static and changes at runtime: setBufferStart() resets it from the song
	 * quality (quality 0 counts as 48, giving 48 × 1024 × 10 = 491520), and fail() grows it.
	 */
	public static long BUFFER_START_LEN = 491520;

	private Timer progressTimer;
	private TimerTask progressTask;
	BasePlayer engine;
	PlayerState state = PlayerState.STOPPED;
	
	/**
	 * Set once startEngine() has created an engine for the track, so download callbacks start
	 * playback only once.
	 */
	private boolean engineStarted;
	/**
	 * Set when the engine first reports PLAYING; ProgressTask resumes a stalled track only after
	 * this.
	 */
	boolean started; 
	long bufferedLength;
	long totalLength;
	/**
	 * Byte offset that matches the current play time; it is compared with bufferedLength to decide
	 * whether enough data lies ahead.
	 */
	long playedPosition;
	/**
	 * Time position to apply once enough data has arrived; startEngine() callers and seekAndPlay()
	 * consume it and reset it to 0.
	 */
	long pendingSeek;
	/**
	 * Byte offset up to which data was available when the engine was last started or resumed;
	 * seekTo() uses it to tell a direct seek from one that needs more data.
	 */
	long segmentEnd;
	private boolean downloading;
	Playlist playlist;
	private boolean fileReady;
	private AudioManager audioManager;
	private AudioFocusListener focusListener;
	/**
	 * retryCount returns to 0 on each PLAYING report, while totalRetryCount is cleared only by
	 * resetFields(); tryRetry() caps them at 2 and 10.
	 */
	private int retryCount = 0;
	private int totalRetryCount = 0;
	/**
	 * Records that a focus loss paused playback, so that regaining focus resumes only in that
	 * case.
	 */
	private static boolean pausedByFocus = false;
	private BasePlayer.PlayerListener playerListener = new PlayerListener();
	private com.melnodex.callback.DownloadListener downloadListener = new DownloadListener();

	/**
	 * The download listener registered here stays subscribed until release() removes it.
	 */
	private PlayerController() {
		engine = new SystemPlayer();
		EventCenter.getInstance().addListener(EventType.OBSERVER_DOWNLOAD, downloadListener);
	}

	public synchronized static PlayerController getInstance() {
		if (instance == null) {
			instance = new PlayerController();
		}
		return instance;
	}

	@Override
	public Playlist getPlaylist() {
		return this.playlist;
	}

	@Override
	public int getPosition() {
		// Prefers the position stored in the playlist, which ProgressTask updates, over asking the
		// engine.
		if (this.playlist != null)
			return this.playlist.position;
		if (engine != null)
			return engine.getPosition();
		return 0;
	}

	@Override
	public void setPlaylist(Playlist list) {
		// A null list is logged and ignored, keeping the current playlist.
		if (list == null) {
			logStackTrace();
			return;
		}
		this.playlist = list;
		// For any media type other than 3, the saved position becomes the pending seek and the
		// byte counters are restored from an existing download record.
		if (playlist.getMediaType() != 3) {
			pendingSeek = playlist.position;
			DownloadTask info = DownloadManager.getInstance().getInfo(list.getCurrentId());
			if (info != null) {
				bufferedLength = info.downloadedLength;
				totalLength = info.totalLength;
			}
		}
		notifyProgress(getDuration(), playlist.position);
	}

	@Override
	public void applyPlaylist(Playlist list) {
		if (list == null) {
			return;
		}
		// Stops and resets before the swap, so deleteFinishedFile() still acts on the old track.
		stopAndReset();
		playlist = list;
		changeState(PlayerState.PREPAREING);
		Song item = list.getCurrentItem();
		if (item != null)
			playSong(item, playlist.position);
	}

	@Override
	public boolean playNext() {
		return skipTrack(true);
	}

	private boolean skipTrack(boolean fromUser) {
		boolean advanced = false;
		Logger.debug(TAG, "下一首");
		// A user skip on the last song leaves it playing; the end of the last song stops it.
		if (!fromUser || playlist != null && !playlist.isLast()) {
			stopAndReset();
		}
		if (playlist == null || playlist.isLast()) {
			Logger.debug(TAG, "最后一首");
			return advanced;
		}
		Song item = null;
		// The play mode is stored as the ordinal of a DownloadServiceProxy.PlayMode value.
		int playMode = PrefsHelper.getInt("sp_play_mode", 0);
		// A user skip or Queue mode advances, and Single mode replays the current item. Any other
		// mode leaves item null, so playSong() only logs it.
		if (fromUser || playMode == DownloadServiceProxy.PlayMode.Queue.ordinal()) {
			item = playlist.next();
		} else if (playMode == DownloadServiceProxy.PlayMode.Single.ordinal()) {
			item = playlist.getCurrentItem();
		}
		advanced = true;
		changeState(PlayerState.PREPAREING);
		playSong(item, 0);
		return advanced;
	}

	@Override
	public boolean playPrevious() {
		Logger.debug(TAG, "上一首");
		if (playlist == null || playlist.isFirst()) {
			return false;
		}
		stopAndReset();
		Song prev = playlist.previous();
		changeState(PlayerState.PREPAREING);
		playSong(prev, 0);
		return true;
	}

	@Override
	public void togglePlay() {
		if (playlist == null) {
			return;
		}
		// PLAYING pauses; STOPPED restarts at the saved position; TRACKEND and ERROR restart from
		// 0. Any other state tries resume() and restarts from 0 if the engine refuses.
		if (state == PlayerState.PLAYING) {
			engine.pause();
			changeState(PlayerState.PAUSED);
		}
		else if (state == PlayerState.STOPPED) {
			resetFields();
			playSong(playlist.getCurrentItem(), playlist.position);
		}
		else if (state == PlayerState.TRACKEND || state == PlayerState.ERROR) {
			resetFields();
			playSong(playlist.getCurrentItem(), 0);
		} else {
			if (engine != null) {
				if (!engine.resume()) {
					resetFields();
					playSong(playlist.getCurrentItem(), 0);
				}
			}
		}
	}

	public void pause() {
		if (state == PlayerState.PLAYING) {
			engine.pause();
			changeState(PlayerState.PAUSED);
		}
	}

	public boolean isStopped() {
		// ERROR counts as stopped, so seekTo() refuses while a failure is shown.
		return state == PlayerState.STOPPED || state == PlayerState.ERROR;
	}

	@Override
	public boolean seekTo(int positionMs) {   //seek
		if (totalLength == 0 || isStopped() || engine == null) {
			return false;
		}
		Logger.debug(TAG, "seek Time: " + positionMs);
		int total = getDuration();   
		// The seek target is scaled into a byte offset using the same time unit as getDuration(). For
		// example, 50000 of 200000 in a 4,000,000-byte file gives 1,000,000.
		long bytesForSeek =  (long) ((positionMs * 1.0 / total) * totalLength);  //计算要seek到的字节位置
		// Direct seek when the target is at least BUFFER_START_LEN bytes before segmentEnd, or the
		// whole file is loaded. Example: threshold 491520 and segmentEnd 2,000,000 allow targets
		// below 1,508,480.
		if (bytesForSeek < segmentEnd - BUFFER_START_LEN || segmentEnd == totalLength) {
			positionMs = positionMs < total ? positionMs : total;
			engine.seekTo(positionMs);
			Logger.debug("播放", "seek__成功");
			return true;
		} else if (bytesForSeek < bufferedLength - BUFFER_START_LEN) {
			stopProgressTimer();
			engine.pause();
			segmentEnd = bufferedLength;
			notifyProgress(total, positionMs);
			Logger.debug("播放", "seek__播放下一个片段");
			return true;
		} else if (bytesForSeek < totalLength) {
			engine.pause();
			changeState(PlayerState.SEEKING);
			pendingSeek = positionMs;
			playedPosition = bytesForSeek;
			return true;
		} else {
			Logger.debug("播放", "seek 失败" + bytesForSeek);
			return false;
		}
	}

	@Override
	public boolean isPlaying() {
		return (state == PlayerState.PLAYING);
	}
	
	@Override
	public void release() {
		saveRecent();
		EventCenter.getInstance().removeListener(EventType.OBSERVER_DOWNLOAD, downloadListener);
	}

	/**
	 * A local file counts as fully buffered: totalLength, segmentEnd and the buffer report all
	 * equal its size. fileReady lets isRealComplete() accept the end of the track. Any exception
	 * here is reported as FileType_NotSupported.
	 */
	private void playLocalFile(final Song song, int positionMs) {
		try {
			if (song == null || !FileUtils.fileExists(song.savedPath)) {
				failWith(PlayerError.File_NotFound);
				return;
			}
			long fileLength = FileUtils.getFileSize(song.savedPath);
			totalLength = fileLength;
			segmentEnd = totalLength;
			notifyBuffer(fileLength, fileLength);
			fileReady = true;
			startEngine(song.savedPath, song.getFileExtension(), positionMs, true);
		} catch (final Exception e) {
			e.printStackTrace();
			failWith(PlayerError.FileType_NotSupported);
		}
	}

	private void playCachedSong(final Song song, int positionMs) {
		// 判断缓存播放
		final DownloadTask info = DownloadManager.getInstance().getInfo(song.ringId);
		// With no download record, the start time is kept as pendingSeek; changeState(BUFFERING)
		// then asks the playlist's track info to be cached.
		if (info == null) {
			pendingSeek = positionMs;
			changeState(PlayerState.BUFFERING);
			return;
		}
		setBufferStart(info.song.quality);
		// A finished download is played as a local file from whichever of its paths exists.
		if (info.state == DownloadState.COMPELETED) {
			song.savedPath = getLocalPath(info);
			playLocalFile(song, positionMs);
			return;
		}
		// 文件不存在，等待下载
		if (StringUtil.isEmpty(info.fileName) || !FileUtils.fileExists(info.fileName)) {
			changeState(PlayerState.BUFFERING);
			return;
		}
		
		bufferedLength = FileUtils.getFileSize(info.fileName);
		totalLength = info.totalLength;
		if (info.song.duration != 0) {
			// Converts the start time to a byte offset; duration is in seconds. Example: 60000 ×
			// 4,000,000 / 240 / 1000 = 1,000,000.
			playedPosition = positionMs * totalLength / info.song.duration / 1000;
		}
		segmentEnd = bufferedLength;
		// Starts the engine only when more than BUFFER_START_LEN bytes lie past the start offset;
		// cache() keeps the download going.
		if (bufferedLength - playedPosition > BUFFER_START_LEN) {
			startEngine(info.fileName, info.getFileExtension(), positionMs, false);
			DownloadManager.getInstance().cache(info);
			notifyBuffer(totalLength, bufferedLength);
			return;
		}
		changeState(PlayerState.BUFFERING);
	}

	@Override
	public int getDuration() {
		// The engine duration is in milliseconds, and values over 10,800,000 are treated as
		// unknown (0). The catalog value in seconds is scaled to milliseconds. If either value is
		// 0, the sum gives the other one. Otherwise the engine value wins whenever the catalog
		// exceeds it by at most 120,000. Example: 240000 and 235000 give 235000, but 240000 and
		// 60000 give 240000.
		int engineDuration = 0;
		try {
			engineDuration = engine.getDuration();
		} catch (final Exception e) {
		}
		if (engineDuration > 10800000) {
			engineDuration = 0;
		}
		if (playlist == null)
			return 0;
		Song currentItem = playlist.getCurrentItem();
		if (currentItem == null)
			return 0;
		int catalogDuration = currentItem.duration * 1000;
		if (catalogDuration == 0 || engineDuration == 0) {
			catalogDuration += engineDuration;
		} else {
			if (catalogDuration - engineDuration <= 2 * 60 * 1000) {
				catalogDuration = engineDuration;
			}
		}
		return catalogDuration;
	}

	private synchronized void startProgressTimer() {
		// Returns if both already exist. A cancelled java.util.Timer cannot be reused, so
		// stopProgressTimer() nulls both and the next start builds new ones; the task runs at once
		// and then every 1000 ms.
		if (progressTimer != null && progressTask != null) {
			return;
		}
		if (progressTimer == null) {
			progressTimer = new Timer();
		}
		if (progressTask == null) {
			progressTask = new ProgressTask(this);
		}
		if (progressTimer != null && progressTask != null) {
			progressTimer.schedule(progressTask, 0, 1000);
		}
	}

	private synchronized void stopProgressTimer() {
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer.purge();
			progressTimer = null;
		}
		if (progressTask != null) {
			progressTask.cancel();
			progressTask = null;
		}
	}

	public void notifyProgress(int total, int progress) {
		EventCenter.getInstance().post(EventType.OBSERVER_PLAYER, new InfoNotifyTask(this, total, progress));
	}

	/**
	 * Needs fileReady, so a partial download that stops early goes to tryRetry() instead of
	 * skipping. It then accepts a position within 10,000 ms of the duration, or position 0 outside
	 * SEEKING.
	 */
	private boolean isRealComplete() {
		boolean res = false;
		boolean isEqual = false;
		int position = engine.getPosition();
		int duration = getDuration();
		Logger.verbose(TAG, "isRealComplete, position:" + position + " duration:" + duration);
		if(Math.abs(position-duration) < 10000){
			isEqual = true;
		}
		if (this.fileReady && (isEqual || (position == 0 && state != PlayerState.SEEKING))) {
			res = true;
		}
		return res;
	}

	private int getTrackId() {
		Playlist playlist = getPlaylist();
		if (playlist != null) {
			return playlist.getCurrentId();
		}
		return 0;
	}

	/**
	 * Clearing downloading lets fail() report the error. Failures are surfaced only while playback
	 * is waiting for data.
	 */
	private void onDownloadFailed(PlayerError error) {
		downloading = false;
		if (state == PlayerState.BUFFERING || state == PlayerState.PREPAREING) {
			fail(error, error.toString());
		}
	}

	/**
	 * playlist must be non-null here. A negative ringId marks a local file, and negative start
	 * times are clamped to 0.
	 */
	private void playSong(final Song song, int positionMs) {
		if (song == null) {
			AnalyticsHelper.logEventWithLabel("Play", "Chapter Null");
			return;
		}
		PlayerNotification.showNotification(playlist.getCurrentTitle(), playlist.getCurrentArtist());
		if (0 > positionMs)
			positionMs = 0;
		this.requestAudioFocus();
		if (song.ringId < 0) {
			playLocalFile(song, positionMs);
			AnalyticsHelper.logEventById("PlayLocalCount");
		} else {
			playCachedSong(song, positionMs);
		}
	}

	private void startEngine(String path, String format, int positionMs, boolean isLocal) {
		Logger.debug(TAG, "InnerPlay");
		if (!FileUtils.fileExists(path)) {
			failWith(PlayerError.File_NotFound);
			return;
		}
		// Finished local files use SystemPlayer and partial downloads use AudioTrackPlayer. A
		// false result from play() is only logged.
		if (isLocal) {
			engine = new SystemPlayer();
		} else {
			engine = new AudioTrackPlayer();
		}
		engine.setListener(playerListener);
		if (engine == null) {
			failWith(PlayerError.MediaPlayer_Error);
			return;
		}
		engineStarted = true;
		boolean res = engine.play(path, format);
		if (!res) {
			Logger.info(TAG, "播放失败：可能是没有合适的解码器，" + path);
		}
		saveRecent();
	}

	/**
	 * TRACKEND is never stored: it becomes COMPLETED plus skipTrack(false), or a retry, or
	 * RETRY_FAILED. BUFFERING and SEEKING return early because startBuffering() stores the state
	 * and posts the notice. Other states are posted before assignment, so observers get the old
	 * and new values.
	 */
	void changeState(PlayerState newState) {
		Logger.debug(TAG, "播放状态改变：" + newState.toString());
		if (newState == PlayerState.TRACKEND) {
			if (isRealComplete()) {
				Logger.debug(TAG, "播放完毕，下一首");
				changeState(PlayerState.COMPLETED);
				skipTrack(false);
			} else {
				if (!tryRetry()) {
					failWith(PlayerError.RETRY_FAILED);
				}
			}
			return;
		} else if (newState == PlayerState.PLAYING) {
			startProgressTimer();
		} else if (newState == PlayerState.BUFFERING || newState == PlayerState.SEEKING) {
			// Reads the current playlist without a null check, so a playlist must be set before
			// BUFFERING or SEEKING is entered.
			DownloadTask info = playlist.getCurrentTrackInfo();
			startBuffering(info, newState);
			return;
		} else if (newState == PlayerState.PREPAREING) {
			startProgressTimer();
		} else if (newState == PlayerState.STOPPED) {
			stopProgressTimer();
		}
		notifyStateChange(state, newState);
		state = newState;
	}
	
	public void logStackTrace() {
		try {
			Map<String,String> extra = new HashMap<String,String>();
			String s = Logger.getStackTrace();
			extra.put("stack", s);
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Both counters grow before the check, so a track gets at most 2 retries between PLAYING
	 * reports and 10 in total. With enough data ahead, the engine restarts at the saved position
	 * if it sits at 0 and resumes otherwise. Without data, it goes back to BUFFERING unless the
	 * file is complete or it is already waiting.
	 */
	private boolean tryRetry() {
		retryCount++;
		totalRetryCount++;
		if(retryCount <= 2 && totalRetryCount <= 10) {
			if (bufferedLength - playedPosition > BUFFER_START_LEN) {
				if (engine.getPosition() == 0) {
					engine.seekAndPlay(playlist.position);
				} else {
					engine.resume();
				}
				segmentEnd = bufferedLength;
				Logger.debug(TAG, "加载下一个文件片段!!!!!!!!!!!!!!!!");
			} else {
				if (!fileReady && state != PlayerState.SEEKING && state != PlayerState.BUFFERING) {
					changeState(PlayerState.BUFFERING);
					Logger.debug(TAG, "下载失败过，再重试");
				} else {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	private void deleteFinishedFile() {
		if (playlist != null) {
			DownloadTask info = DownloadManager.getInstance().getTask(playlist.getCurrentId());
			// A completed download (getTask holds no cache-only task) loses its play copy once played.
			if (info != null && info.state == DownloadState.COMPELETED
					&& FileUtils.fileExists(info.savePath)) {
				Logger.debug(TAG, "播完就删!!!!!!!!");
				FileUtils.deleteRecursively(info.fileName);
			}
		}
	}
	
	private void saveRecent() {
		if (playlist != null) {
			SongExtra record = playlist.createCurrentRecord();
			Logger.info(TAG, "save recent:" + record.name + "__" + record.ringId);
			MusicCatalog.getInstance().saveRecent(record);
		}
	}

	/**
	 * Clears only the per-track counters and flags; state, engine and playlist stay as they are.
	 */
	private void resetFields() {
		engineStarted = false;
		started = false;
		bufferedLength = 0;
		totalLength = 0;
		playedPosition = 0;
		pendingSeek = 0;
		segmentEnd = 0;
		fileReady = false;
		downloading = false;
		retryCount = 0;
		totalRetryCount = 0;
	}

	/**
	 * skipTrack() and playPrevious() call this before moving, so deleteFinishedFile() still sees
	 * the finished track. STOPPED is emitted only if an engine existed.
	 */
	private void stopAndReset() {
		if (this.engine != null) {
			engine.release();
			engine = null;
			changeState(PlayerState.STOPPED);
		}
		resetFields();
		deleteFinishedFile();
	}

	private void notifyBuffer(long total, long download) {
		EventCenter.getInstance().post(EventType.OBSERVER_PLAYER, new PositionNotifyTask(this, total, download));
	}

	/**
	 * 通知状态改变
	 * 
	 * @param oldState
	 *            oldState
	 * @param newState
	 *            newState
	 */
	private void notifyStateChange(PlayerState oldState, PlayerState newState) {
		Logger.debug(TAG, "状态改变：" + newState.toString());
		EventCenter.getInstance().post(EventType.OBSERVER_PLAYER, new StateNotifyTask(this, oldState, newState));
	}

	private boolean fail(PlayerError error, String playMsg) {
		// While the download is still running, MediaPlayer_Error and RETRY_FAILED are not reported.
		// The buffer threshold grows instead.
		if (!((error == PlayerError.MediaPlayer_Error || error == PlayerError.RETRY_FAILED)) || !downloading) {
			stopProgressTimer();
			Logger.debug(TAG, "播放失败：" + error.toString());
			// The state is set directly, without a StateNotifyTask; observers learn of it from the
			// ErrorNotifyTask.
			state = PlayerState.ERROR;
			saveRecent();
			if( StringUtil.isEmpty(playMsg)){
				AnalyticsHelper.logEventWithLabel("Play", error.toString());
			}else{
				AnalyticsHelper.logEventWithLabel("Play", playMsg);
			}
			EventCenter.getInstance().post(EventType.OBSERVER_PLAYER, new ErrorNotifyTask(this, error));
			return true;
		}
		// Otherwise the threshold doubles, clamped to the file size. Example: for a 600,000-byte
		// file, 491520 becomes 983040, and the next failure sets it to 600,000.
		if (BUFFER_START_LEN >= totalLength && totalLength != 0) {
			BUFFER_START_LEN = totalLength;
		} else {
			BUFFER_START_LEN *= 2;
		}
		return false;
	}

	private boolean failWith(PlayerError error) {
		return fail(error, null);
	}

	/**
	 * Without a network it fails at once. It always posts BUFFERING, even for SEEKING, but stores
	 * the requested state so ProgressTask can tell the two apart.
	 */
	private void startBuffering(DownloadTask info, PlayerState newState) {
		if (!NetworkStateUtil.isNetworkAvailable()) {
			failWith(PlayerError.NETWORK_UNAVAILABLE);
			return;
		}
		DownloadManager.getInstance().cache(info);
		notifyStateChange(state, PlayerState.BUFFERING);
		state = newState;
	}

	private long bytesForDuration(int quality, long duration) {
		// Converts milliseconds to bytes at quality × 1024 bits per second, with 0 counting as 48.
		// Example: quality 128 and 60000 ms give 983,040.
		quality = quality == 0 ? 48 : quality;
		return (quality * 1024 * duration) / (8 * 1000);
	}

	long bytesForPercent(int percent) {
		long len = 0;
		if (playlist == null)
			return len;
		len = (percent * 24576) / 100;
		return len;
	}

	/**
	 * Prefers savePath and falls back to fileName; it returns null when neither file exists.
	 */
	private String getLocalPath(DownloadTask info) {
		String filePath = null;
		if (FileUtils.fileExists(info.savePath)) {
			filePath = info.savePath;
		} else if (FileUtils.fileExists(info.fileName)) {
			filePath = info.fileName;
		}
		return filePath;
	}

	// android 2.2 以下 不支持
	@SuppressLint("NewApi")
	private void requestAudioFocus() {
		// Does nothing on old platform versions or when no MainActivity instance exists. The
		// manager and listener are created once and reused, and a refused request is only logged.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO || MainActivity.getInstance() == null) {
			return;
		}
		int result;
		if (this.audioManager == null)
			this.audioManager = (AudioManager) MainActivity.getInstance().getSystemService(Context.AUDIO_SERVICE);
		if (this.focusListener == null) {
			this.focusListener = new AudioFocusListener();
		}
		// Request audio focus for playback
		result = this.audioManager.requestAudioFocus(this.focusListener,
		// Use the music stream.
				AudioManager.STREAM_MUSIC,
				// Request permanent focus.
				AudioManager.AUDIOFOCUS_GAIN);

		if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			Logger.debug("playhah", "请求焦点失败. " + result);
		} else {
			Logger.info("playhah", "竞争资源请求焦点结果." + result);
		}
	}

	private void setBufferStart(int quality) {
		quality = quality == 0 ? 48 : quality;
		// Example: quality 128 gives 128 × 1024 × 10 = 1,310,720 bytes.
		BUFFER_START_LEN = quality * 1024 * 10;
	}

	private class PlayerListener implements BasePlayer.PlayerListener {

		@Override
		public void onStateChanged(PlayerState newState) {
			// An engine PAUSED report is not forwarded; the pause paths set PAUSED themselves.
			// ERROR first passes through changeState() and is then reported as MediaPlayer_Error.
			if (newState != PlayerState.PAUSED) {
				changeState(newState);
				if (newState == PlayerState.ERROR) {
					failWith(PlayerError.MediaPlayer_Error);
				}
			}
			if (newState == PlayerState.PLAYING) {
				Logger.debug(TAG, "PLAYING");
				started = true;
				retryCount = 0;
			}
		}

		@Override
		public boolean onError(Exception e) {
			AnalyticsHelper.reportError(e);
			String msg = e == null ? "" : e.getMessage();
			Logger.debug(TAG, "onError" + msg);
			// Returns false when a retry was started and true after the failure has been reported.
			if (tryRetry()) {
				return false;
			}
			Logger.printException(e);
			Logger.info(TAG, "onError(Exception e)");
			fail(PlayerError.MediaPlayer_Error, msg);
			return true;
		}

		@Override
		public boolean onInfo(int what, int extra) {
			String onerror = "Play onError what=" + what + ", extra=" + extra + ", id=" + getTrackId();
			Logger.info(TAG, onerror);
			AnalyticsHelper.logEventSimple(onerror);
			// Returns true only when it reported a network, storage or free-space failure;
			// otherwise the engine handles the info itself.
			if (!NetworkStateUtil.isNetworkAvailable()) {
				fail(PlayerError.NETWORK_UNAVAILABLE, PlayerError.NETWORK_UNAVAILABLE.toString());
			} else if (!StorageUtil.isExternalStorageMounted()) {
				failWith(PlayerError.SD_Error);
			} else if (StorageUtil.getAvailableStorageMb() <= AppConstants.SPACE_LIMIT) {
				failWith(PlayerError.Not_Enough_Space);
			} else {
				return false;
			}
			return true;
		}
	}

	private class DownloadListener implements com.melnodex.callback.DownloadListener {

		@Override
		public void onFileLength(DownloadTask info, int fileLength) {
			// Each callback ignores tasks for any track other than the playlist's current one.
			if (playlist == null || info.song.ringId != playlist.getCurrentId()) {
				return;
			}
			totalLength = fileLength;
			Logger.info(TAG, "FILELENGTH:" + fileLength);
			setBufferStart(info.song.quality);
			// A pending start time is converted to a byte offset, so playback waits for data past
			// that point.
			if (pendingSeek != 0) {
				playedPosition = bytesForDuration(info.song.quality, pendingSeek);
			}
		}

		@Override
		public void onDownloadProgress(DownloadTask info, int progress) {
			if (playlist == null || info.song.ringId != playlist.getCurrentId()) {
				return;
			}
			downloading = true;
			bufferedLength = info.downloadedLength;
			if (totalLength != 0) {
				Logger.debug("缓存", String.format("缓存进度：%d, %d / %d", progress, info.totalLength, bufferedLength));
				notifyBuffer(info.totalLength, bufferedLength);
			}
			// Starts the engine the first time more than BUFFER_START_LEN bytes lie past
			// playedPosition, and consumes the pending seek.
			if (!engineStarted && bufferedLength - playedPosition > BUFFER_START_LEN) {
				startEngine(info.fileName, info.getFileExtension(), (int) pendingSeek, false);
				pendingSeek = 0;
				segmentEnd = bufferedLength;
			}
		}

		@Override
		public void onDownloadStateChanged(DownloadTask info, DownloadState state) {
			if (playlist == null || info.song.ringId != playlist.getCurrentId()) {
				return;
			}
			if (playlist == null || info == null || info.song.ringId != playlist.getCurrentId()) {
				return;
			}
			if (state == DownloadState.COMPELETED) {
				fileReady = true;
				downloading = false;
				// Without an engine it starts from the finished file; otherwise the running engine
				// seeks to the pending position.
				if (!engineStarted) {
					String filePath = getLocalPath(info);
					if (filePath != null) {
						Logger.info(TAG, "compeleted:" + pendingSeek);
						startEngine(filePath, info.getFileExtension(), (int) pendingSeek, false);
						pendingSeek = 0;
						segmentEnd = info.totalLength;
					}
				} else {
					engine.seekAndPlay((int) pendingSeek);
					pendingSeek = 0;
				}
				totalLength = info.totalLength;
				bufferedLength = info.totalLength;
				notifyBuffer(totalLength, bufferedLength);
			} else if (state == DownloadState.FAILED) {
				onDownloadFailed(info.failure);
			}
		}

		@Override
		public void onTasksUpdated() {
			if (playlist == null) {
				return;
			}
			int trackId = playlist.getCurrentId();
			DownloadTask info = DownloadManager.getInstance().getInfo(trackId);
			if (info != null && info.state == DownloadState.FAILED) {
				onDownloadFailed(info.failure);
			}
		}
	}

	private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

		@Override
		public void onAudioFocusChange(int focusChange) {
			// Uses the service proxy rather than this instance, and resumes only when a focus loss
			// caused the pause.
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
			case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
				if (pausedByFocus && !DownloadServiceProxy.getInstance().isPlaying()) {
					DownloadServiceProxy.getInstance().togglePlay();
					pausedByFocus = false;
				}
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				if (DownloadServiceProxy.getInstance().isPlaying()) {
					pausedByFocus = true;
					DownloadServiceProxy.getInstance().togglePlay();
				}
				break;
			}
		}
	}

}
