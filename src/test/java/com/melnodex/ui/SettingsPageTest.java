/*
 * Walks through each row of the settings page, reached from the Mine tab's right button, and
 * checks what each row visibly does. The checks cover the cache label and the cache files, toasts,
 * the market intent, a log line under the Analytics tag, the about page and the sleep timer. The
 * cache file is written before the app starts, so the label's first reading already includes it.
 * For the sleep timer, the test uses reflection on ClockExitManager: it cancels the static timer
 * and builds its own ExitTask, so the test decides when each minute passes instead of waiting on
 * real time.
 */
package com.melnodex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Spinner;
import android.widget.TextView;

import com.melnodex.dj.MainActivity;
import com.melnodex.host.TestHost;
import com.melnodex.ui.action.ClockExitManager;
import com.melnodex.util.StorageDirs;
import com.melnodex.util.log.Logger;
import com.shoujiduoduo.djhihi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class SettingsPageTest {

    /** Settings, opened as a user does: the Mine tab, then its right button. */
    @Test
    public void settingsRowsDoWhatTheySay() throws Exception {
        File cache = new File(StorageDirs.getDirectory(StorageDirs.DIR_PLAYCACHE), "12345.mp3");
        try (RandomAccessFile f = new RandomAccessFile(cache, "rw")) {
            // 3 MiB plus 10 bytes makes the label read 3M, so the label shows whole megabytes and
            // drops the extra bytes.
            f.setLength(3 * 1024 * 1024 + 10);
        }
        MainActivity activity = TestHost.startApp().get();
        activity.findViewById(R.id.tab_mine).performClick();
        activity.getFragment(3).getView().findViewById(R.id.iv_right_btn).performClick();
        TestHost.idle();
        // Settings is a child fragment held in the Mine fragment's placeholder, not a screen of
        // its own.
        Fragment settings = activity.getFragment(3).getChildFragmentManager().findFragmentById(R.id.page_place_holder);
        assertTrue(settings instanceof SettingsFragment);

        TextView cacheLabel = settings.getView().findViewById(R.id.app_tv_cache_size);
        assertEquals("清除缓存(3M)", cacheLabel.getText().toString());
        settings.getView().findViewById(R.id.app_clear_cache).performClick();
        TestHost.idle();
        assertEquals("清除缓存(0M)", cacheLabel.getText().toString());
        // Clearing the cache empties the whole play-cache directory, not only the file written
        // above.
        assertEquals(0, cache.getParentFile().list().length);
        assertEquals("缓存清理成功", ShadowToast.getTextOfLatestToast());

        settings.getView().findViewById(R.id.app_check_update_fornew).performClick();
        assertEquals("当前已经是最新版本啦", ShadowToast.getTextOfLatestToast());

        settings.getView().findViewById(R.id.app_rate).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertTrue(market.getData().toString().startsWith("market://details?id="));
        // Robolectric does not check intents by default, so the first tap counts as reaching a
        // store. With checking on, no activity resolves the market intent, which drives the app
        // into its no-store branch and its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        settings.getView().findViewById(R.id.app_rate).performClick();
        assertEquals("未在您的手机上发现可用的应用商店", ShadowToast.getTextOfLatestToast());

        settings.getView().findViewById(R.id.tv_fragment_title).performClick();
        assertEquals("^_^default", ShadowToast.getTextOfLatestToast());
        // Logging is switched on so the feedback event reaches ShadowLog, where the next assertion
        // can find it.
        Logger.setLogEnabled(true);
        settings.getView().findViewById(R.id.userfeedback).performClick();
        assertTrue(ShadowLog.getLogsForTag("Analytics").stream().anyMatch(l -> "feedback".equals(l.msg)));

        settings.getView().findViewById(R.id.app_about_us).performClick();
        TestHost.idle();
        // About us is shown in the activity's main layout, not inside Mine. Back therefore removes
        // only that page and leaves settings added.
        Fragment about = activity.getSupportFragmentManager().findFragmentById(R.id.main_layout);
        assertTrue(about instanceof AboutUsFragment);
        assertEquals("关于我们", ((TextView) about.getView().findViewById(R.id.tv_fragment_title)).getText().toString());
        activity.onBackPressed();
        TestHost.idle();
        assertEquals(null, activity.getSupportFragmentManager().findFragmentById(R.id.main_layout));
        assertTrue(settings.isAdded());

        // The sleep timer: its minute ticks are run here by hand, in place of its one-minute timer.
        ClockExitManager.getInstance();
        Field timerField = ClockExitManager.class.getDeclaredField("timer");
        timerField.setAccessible(true);
        ((Timer) timerField.get(null)).cancel();
        Class<?> taskClass = Class.forName(ClockExitManager.class.getName() + "$ExitTask");
        // ExitTask is an inner class, so its constructor takes the enclosing ClockExitManager
        // instance.
        Constructor<?> ctor = taskClass.getDeclaredConstructor(ClockExitManager.class);
        ctor.setAccessible(true);
        TimerTask minute = (TimerTask) ctor.newInstance(ClockExitManager.getInstance());

        Spinner spinner = settings.getView().findViewById(R.id.spinner_clock_exit);
        // Nine choices. Going by the toasts below, position 0 turns the timer off, 1 means 10
        // minutes and 2 means 20 minutes.
        assertEquals(9, spinner.getCount());
        select(spinner, 1);
        assertEquals("设置成功，DJ嗨嗨将于10分钟后退出", ShadowToast.getTextOfLatestToast());
        select(spinner, 0);
        assertEquals("定时退出已取消", ShadowToast.getTextOfLatestToast());
        // These 30 ticks after cancelling are more than the 10 minutes chosen just before, so the
        // app still running shows that cancelling stopped the countdown.
        for (int i = 0; i < 30; i++) {
            minute.run();
        }
        assertFalse(activity.isFinishing());
        select(spinner, 2);
        assertEquals("设置成功，DJ嗨嗨将于20分钟后退出", ShadowToast.getTextOfLatestToast());
        // 19 ticks of a 20-minute choice leave one minute. The twentieth tick is passed to
        // assertAppEnds, which expects the app to end on it.
        for (int i = 0; i < 19; i++) {
            minute.run();
        }
        assertFalse(activity.isFinishing());
        TestHost.assertAppEnds(activity, minute::run);
    }

    /**
     * Idle runs the work the new selection queues, so its toast exists before the caller reads it.
     */
    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        TestHost.idle();
    }
}
