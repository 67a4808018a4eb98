/*
 * Keeps music playback running as a started, bound foreground service, and pauses or resumes it
 * around phone calls and headset unplugging. The static connect() and disconnect() methods drive a
 * small state machine shared with MusicServiceConnection through static fields. The first
 * successful connection creates the player proxy and download manager that the static getters
 * return, and every connection posts a ServiceObserver to EventCenter. onCreate registers the call
 * listener, the headset receiver and the media-button receiver, and onDestroy unregisters them,
 * releases playback and download tasks, and exits the app.
 */
package com.melnodex.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.melnodex.dj.App;
import com.melnodex.dj.MainActivity;
import com.melnodex.download.DownloadAgentImpl;
import com.melnodex.download.DownloadManager;
import com.melnodex.core.event.EventCenter;
import com.melnodex.core.event.EventType;
import com.melnodex.media.MediaBtnReceiver;
import com.melnodex.media.PlayerController;
import com.melnodex.util.AppExitManager;
import com.melnodex.util.PlayerNotification;
import com.melnodex.util.PrefsHelper;
import com.melnodex.util.log.Logger;

public class DDService extends Service {
	
	/**
	 * NO_CONNECT is the initial state. BINDING marks the first bind and REBINDING any bind after a
	 * disconnect. CONNECTED is set in onServiceConnected, and DISCONNECTED is set by disconnect()
	 * or onServiceDisconnected.
	 */
	private enum ConnectionState {
		NO_CONNECT, BINDING, CONNECTED, DISCONNECTED, REBINDING
	}

	/**
	 * These static fields are shared by every caller and service instance; playerController and
	 * downloadManager stay null until a connection completes from the BINDING state.
	 */
	private static MusicServiceConnection connection = new MusicServiceConnection();
	private static ConnectionState state = ConnectionState.NO_CONNECT;
	private static DownloadServiceProxy playerController;
	private static DownloadManager downloadManager;
	
	private BroadcastReceiver headsetReceiver = new HeadsetReceiver();
	private PhoneStateListener callStateListener = new CallStateListener();

	/**
	 * Acts only from NO_CONNECT or DISCONNECTED, so repeat calls while binding or connected do
	 * nothing. The service is started before it is bound so it keeps running after an unbind until
	 * stopService. If bindService returns false, the state is left unchanged and a later call
	 * tries again.
	 */
	public final static void connect() {
		if (state == ConnectionState.NO_CONNECT
				|| state == ConnectionState.DISCONNECTED) {
			Context ctx = App.getApp().getApplicationContext();
			Intent service = new Intent(ctx, DDService.class);
			ctx.startService(service);

			if (ctx.bindService(service, connection,
					Context.BIND_AUTO_CREATE)) {
				// Separating a first bind from a rebind lets onServiceConnected build the player
				// and download objects only once.
				if (state == ConnectionState.NO_CONNECT) {
					state = ConnectionState.BINDING;
				} else {
					state = ConnectionState.REBINDING;
				}
			}
		}
	}

	/**
	 * Acts only from CONNECTED. It marks the state first, releases the download manager and the
	 * player, then unbinds and stops the service.
	 */
	public final static void disconnect() {
		if (state == ConnectionState.CONNECTED) {
			state = ConnectionState.DISCONNECTED;
			downloadManager.release();
			playerController.release();

			Context ctx = App.getApp().getApplicationContext();
			ctx.unbindService(connection);
			Intent service = new Intent(ctx, DDService.class);
			ctx.stopService(service);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returns a plain Binder; callers reach the player and download manager through the static
		// getters, not through this binder.
		return new Binder();
	}

	/**
	 * Null until the first connection completes.
	 */
	public static DownloadServiceProxy getPlayerController() {
		return playerController;
	}

	public static DownloadManager getDownloadManager() {
		return downloadManager;
	}

	@Override
	public final void onCreate() {
		// Call-state changes drive CallStateListener, which pauses playback when a call comes in
		// and resumes it when the call ends.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(callStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		
		registerReceiver(this.headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
		
		this.registerMediaButton();
	}
	
	private void registerMediaButton() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
		// The highest filter priority puts this media-button receiver ahead of lower-priority
		// receivers for the broadcast.
		filter.setPriority(Integer.MAX_VALUE);
		filter.addAction(Intent.ACTION_MEDIA_BUTTON);
		registerReceiver(MainActivity.mediaBtnReceiver, filter);
		MediaBtnReceiver.setReceiverEnabled(App.getApp(), true);
	}

	@Override
	public final int onStartCommand(Intent intent, int flag, int startId) {

		startForeground(PlayerNotification.NOTIFICATION_ID, PlayerNotification.createNotification("", ""));
		return super.onStartCommand(intent, flag, startId);
	}

	static class MusicServiceConnection implements ServiceConnection {
		private MusicServiceConnection() {
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			state = ConnectionState.DISCONNECTED;
		}

		@Override
		public final void onServiceConnected(ComponentName name,
				IBinder service) {
			// Only a connection that started from BINDING creates new objects; after a REBINDING,
			// the existing instances are kept as they are.
			final ConnectionState lastState = state;
			if (lastState == ConnectionState.BINDING) {
				Logger.info("hah","serviceConnected");
				playerController = new DownloadServiceProxy(
						PlayerController.getInstance());
				downloadManager = new DownloadManager(
						DownloadAgentImpl.getInstance());
			}
			EventCenter.getInstance().post(EventType.OBSERVER_APP, new ServiceObserver(this));
			state = ConnectionState.CONNECTED;
		}
	}

	private class CallStateListener extends PhoneStateListener {
		/**
		 * Remembers only pauses made by this listener, so the idle state resumes playback only
		 * when a call stopped it.
		 */
		private boolean pausedByCall = false;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			Logger.warn("AudioPlayerService", "onCallStateChanged: " + state);
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			// Example: ringing while playing sets the flag and toggles to pause. Going off-hook
			// then finds nothing playing and leaves the flag set, so returning to idle toggles
			// playback back on once and clears the flag.
			case TelephonyManager.CALL_STATE_IDLE:
				if (pausedByCall && playerController != null) {
					playerController.togglePlay();
					pausedByCall = false;
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
			case TelephonyManager.CALL_STATE_RINGING:
				if (playerController != null && playerController.isPlaying()) {
					pausedByCall = true;
					playerController.togglePlay();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public final void onDestroy() {
		// Releases the player and clears download tasks, then removes the call listener and both
		// receivers before leaving the foreground and exiting the app.
		PlayerController.getInstance().release();
		DownloadAgentImpl.getInstance().clearTasks();
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(callStateListener,
				PhoneStateListener.LISTEN_NONE);
		unregisterReceiver(headsetReceiver);
		unregisterReceiver(MainActivity.mediaBtnReceiver);
		stopForeground(true);
		AppExitManager.getInstance(App.getApp().getApplicationContext())
				.exitApp();
	}
	
	private class HeadsetReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The headphone-pause preference defaults to true, so unplug handling is on unless it
			// has been turned off.
			if (PrefsHelper.getBoolean("sp_headphone_pause", true)) {
				if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
					// A missing "state" extra falls back to 4, which matches neither branch, so
					// nothing happens. Per the headset-plug broadcast, 0 means unplugged and 1
					// means plugged in; plugging in registers the media-button receiver again.
					int state = intent.getIntExtra("state", 4);
					if (state == 0) {
						// 拔出耳机
						PlayerController.getInstance().pause();
					} else if (state == 1) {
						Logger.info("MediaButtonReceiver", "耳机插入");
						registerMediaButton();
					}
				}
			}
		}
		
	}
	
}
