/*
 * Turns headset and media-button presses into playback commands. setReceiverEnabled registers or
 * unregisters this receiver with AudioManager by reflection and swallows any failure. onReceive
 * pairs each down with its up for the play-pause or hook key, keeping the state in static fields
 * so it carries across broadcasts. It hands each completed press to handleButtonUp, which picks
 * previous track, next track or play/pause from the press length and the gap since the last tap.
 * While the headphone-control preference is on, every broadcast is aborted.
 */
package com.melnodex.media;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.melnodex.request.AppConfig;
import com.melnodex.service.DownloadServiceProxy;
import com.melnodex.util.AppConstants;
import com.melnodex.util.PrefsHelper;
import com.melnodex.util.StorageUtil;
import com.melnodex.util.ToastUtil;
import com.melnodex.util.log.Logger;

import java.lang.reflect.Method;

public class MediaBtnReceiver extends BroadcastReceiver {
	private final String tag = "MediaButtonReceiver";

	/**
	 * Looks up the register or unregister method by name at runtime, so a missing method or a
	 * failed invocation is caught instead of reaching the caller.
	 */
	public static void setReceiverEnabled(Context context, boolean enable) {
		try {
			AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			ComponentName componentName = new ComponentName(context,
					MediaBtnReceiver.class);
			Method method = null;
			if (enable) {
				method = AudioManager.class.getMethod(
						"registerMediaButtonEventReceiver",
						ComponentName.class);
				method.invoke(audioManager, componentName);
			} else {
				method = AudioManager.class.getMethod(
						"unregisterMediaButtonEventReceiver",
						ComponentName.class);
				method.invoke(audioManager, componentName);
			}
		} catch (Throwable e) {
			 e.getMessage();
		}
	}

	/**
	 * Static because the system may hand each broadcast to a fresh receiver instance. pressTime is
	 * the down time of the open press, pressed marks a press as open, lastClickTime is when the
	 * previous tap ended, and count is the number of taps in the current run.
	 */
	private static long pressTime;
	private static boolean pressed = false;
	private static long lastClickTime = 0;
	private static int count = 0;
	/**
	 * 1.单击播放/暂停 2.双击播放下一首，连续点击 3.长按播放上一首
	 */
	@Override
	public final void onReceive(Context context, Intent intent) {
		Logger.log(tag, "shoudao");
		// The preference defaults to true, so control stays on until turned off; when it is off,
		// the broadcast is returned without being aborted.
		if(!PrefsHelper.getBoolean("sp_headphone_control", true))
			return;
        // Aborted before the key event is checked, so even a broadcast with no event or another
        // action is consumed.
        abortBroadcast();
        AppConfig.SEND_HEADSET_MSG = true;//发送是否戴耳机的统计,耳机发送过消息，统计一次
		KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if (event == null) {
			return;
		}
		Logger.log(tag, "Action ---->");
		if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			int action = event.getAction();
			long eventtime = event.getEventTime();

			switch (event.getKeyCode()) {
	            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
	            case KeyEvent.KEYCODE_HEADSETHOOK: {              
	                if (action == KeyEvent.ACTION_DOWN) {
	                	// Only the first DOWN is recorded, so repeated DOWNs while the key is held
	                	// keep the original press time and a long press is measured from its
	                	// start.
	                	if (!pressed) {
	                		pressTime = eventtime;
	                		pressed = true;
	                	}
	                } else if (action == KeyEvent.ACTION_UP) {
	                	// 只处理在已记录的按下之后到来的抬起
	                	if (pressed) {
	                		eventtime = event.getEventTime();
	                		Logger.log(tag, "up+" + eventtime);
		                	// Clearing pressed before handling lets the next DOWN start a fresh
		                	// press.
		                	pressed = false;
		                	handleButtonUp(eventtime, context);
	                	}
	                }
	                break;
	            }

	            // STOP toggles playback directly, without the storage and selection checks in
	            // togglePlayOrStop, once per press: on its key down.
	            case KeyEvent.KEYCODE_MEDIA_STOP:
	                if (action == KeyEvent.ACTION_DOWN)
	                    DownloadServiceProxy.getInstance().togglePlay();
	                break;

				default:
					break;
			}
		}

	}

	/**
	 * Press length picks the command: 1000 ms or more plays the previous track, 250 ms or less
	 * counts as a tap, and anything between toggles play and ends any run of taps. Trace: a tap
	 * ending at 600 gives count 1 and a toggle; a second tap ending at 1000 is within 500 of it,
	 * so count becomes 2 and playNext runs. A third quick tap makes count 3 and plays next again.
	 */
	private void handleButtonUp(long upTime, Context context) {
		long elapsed = upTime - pressTime;
		Logger.log(tag, "elpased" + elapsed);
		if (elapsed >= 1000) {
			// 距离双击更久，不算双击事件 
			// 流失时间长就不算连击
			count = 0;
			Logger.log(tag, "playpre");
			DownloadServiceProxy.getInstance().playPrevious();
		} else if (elapsed <= 250) {
			// 单击或者短暂连续点击
			if (upTime - lastClickTime > 500) {
				// 流失后就忽略了
				count = 0;
			}
			++count;
			lastClickTime = upTime;
			if (count >= 2) {
				// 连击就播放下一首
				Logger.log(tag, "playnext");
				DownloadServiceProxy.getInstance().playNext();
			} else {
				// 耳机单击 =》播放/暂停
				Logger.log(tag, "playorstop");
				togglePlayOrStop();
			}
		} else {
			// play or stop
			count = 0;
			lastClickTime = upTime;
			Logger.log(tag, "playorstop");
			togglePlayOrStop();
		}
		
	}
	/**
	 * Checks run in order, and the first failure shows a toast instead of toggling: no external
	 * storage, free storage at or below AVIALABLE_MIN_SPACE, or no selected track (playing index
	 * -1).
	 */
	private void togglePlayOrStop() {
		if (!StorageUtil
				.isExternalStorageMounted()) {
			ToastUtil
					.showToast(AppConstants.TIP_NO_SDCARD_PLAY);
		} else {
			if (StorageUtil
					.getAvailableStorageMb() <= AppConstants.AVIALABLE_MIN_SPACE) {
				ToastUtil
						.showToast(AppConstants.TIP_NO_SPACE);
			} else {
				if (DownloadServiceProxy.getInstance()
						.getPlayingIndex() == -1) {
					ToastUtil
							.showToast(AppConstants.TIP_PLAYING_NONE);
				} else {
					DownloadServiceProxy.getInstance().togglePlay();
				}
			}
		}
		
	}
}
