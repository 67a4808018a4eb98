package com.melnodex.ui.action;

import com.melnodex.dj.App;
import com.melnodex.dj.ExitCallback;
import com.melnodex.request.AppConfig;
import com.melnodex.dj.MainActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Counts one tick per minute on a daemon timer. When the count equals the target for the chosen
 * spinner position, it ends the app on the main thread as the exit dialog does.
 */
public class ClockExitManager {

	// Exit delays in minutes, indexed by the clock-exit spinner position.
	private static long[] exitDelays = new long[]{0, 10, 20, 30, 45, 60, 90, 120, 180};
	private static Timer timer = new Timer(true);
	private long elapsedTicks = 0;
	private long targetTicks = 0;

	private static ClockExitManager instance = null;

	public static ClockExitManager getInstance() {
		if (instance == null) {
			instance = new ClockExitManager();
		}
		return instance;
	}

	private ClockExitManager() {
		timer = new Timer(true);
		timer.schedule(new ExitTask(), 60 * 1000, 60 * 1000);
	}

	public synchronized void reset() {
		elapsedTicks = 0;
		// For example, position 4 gives a target of 45 ticks, about 45 minutes after reset.
		targetTicks = exitDelays[AppConfig.CLOCK_EXIT_VALUE];
	}

	class ExitTask extends TimerTask {
		@Override
		public void run() {
			if (AppConfig.CLOCK_EXIT_VALUE == 0) return;
			synchronized (ClockExitManager.this) {
				elapsedTicks++;
				if (targetTicks == elapsedTicks) {
					App.getHandler().post(new Runnable() {
						@Override
						public void run() {
							new ExitCallback(MainActivity.getInstance()).onClick(0);
						}
					});
				}
			}
		}
	}
}
