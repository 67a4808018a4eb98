/*
 * Sets up process-wide state when the application starts and tears the process down on exit.
 * onCreate stores the instance in a static field and configures logging and the optional crash
 * handler. It then initializes build info, the shared image loader and network-state tracking, in
 * that order. Other code reaches the application, a Handler and the image display options through
 * static getters, which return null until onCreate has run. exit logs and flushes analytics and
 * releases resources before killing the process. When installed, the nested CrashHandler writes a
 * crash report file and then kills the process as well.
 */
package com.melnodex.dj;

import android.app.ActivityManager;
import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.melnodex.request.AppConfig;
import com.melnodex.release.ReleaseManager;
import com.melnodex.service.DDService;
import com.melnodex.util.AnalyticsHelper;
import com.melnodex.util.BuildInfo;
import com.melnodex.util.DateFormatter;
import com.melnodex.util.DeviceUtils;
import com.melnodex.util.NetworkStateUtil;
import com.melnodex.util.StorageDirs;
import com.melnodex.util.log.Logger;
import com.shoujiduoduo.djhihi.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

public class App extends Application {
    /**
     * Becomes the default uncaught-exception handler only when enableCrashLogging is passed true;
     * as an inner class it can call getSystemService on the application.
     */
    private class CrashHandler implements Thread.UncaughtExceptionHandler {

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // Prints the trace to the console, then renders it a second time into a string so the
            // same text can be saved in the crash file.
            ex.printStackTrace();
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            String exceptionLog = sw.toString();
            writeCrashLog(exceptionLog);

            // An interrupt during the one-second pause is ignored and the kill simply happens
            // sooner.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
            Process.killProcess(Process.myPid());
            System.exit(0);
        }

        private void writeCrashLog(String error) {
            // The timestamp is both the header value and the file name, so two crashes within the
            // same second write the same file, and the second replaces the first.
            String curTime = new DateFormatter().format("yyyy-MM-dd-HH-mm-ss");
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            String processNames = "";
            List<ActivityManager.RunningAppProcessInfo> processes = am
                    .getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // The comma goes only before the second and later names, so three processes give
                // "a,b,c" with no leading or trailing comma.
                if (!TextUtils.isEmpty(processNames)) {
                    processNames += ",";
                }
                processNames += process.processName;
            }

            // Report layout: one labelled line each for time, device id, version code, install
            // source, model and OS release, followed by the stack trace on the lines after
            // EXCEPTION:.
            StringBuilder sb = new StringBuilder();
            sb.append("CRASH time:" + curTime).append("\n");
            sb.append("U:" + DeviceUtils.DEVICE_ID).append("\n");
            sb.append("V:" + BuildInfo.VERSION_CODE).append("\n");
            sb.append("SRC:" + BuildInfo.INSTALL_SOURCE).append("\n");
            sb.append("DEV:" + Build.MODEL).append("\n");
            sb.append("SYSVER:" + Build.VERSION.RELEASE).append("\n");
            sb.append("EXCEPTION:\n" + error);

            // If the directory cannot be created, opening the file below throws
            // FileNotFoundException, which is caught and printed rather than propagated.
            File dir = new File(StorageDirs.getDirectory(StorageDirs.DIR_CRASH));
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File log = new File(dir, curTime + ".txt");

            FileOutputStream os = null;
            try {
                os = new FileOutputStream(log);
                // getBytes encodes with the platform default charset.
                os.write(sb.toString().getBytes());
                os.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The stream is closed whether or not the write succeeded, and an error from close
                // itself is swallowed.
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Assigned in onCreate; getInstance and getApp both return it and give null before that.
     */
    private static App instance = null;
    /**
     * Created during class initialization with the no-argument constructor, so it binds to the
     * Looper of the thread that initializes App, and that thread must have one.
     */
    private static Handler handler = new Handler();
    /**
     * Id of the thread that initialized the class, captured once at class load.
     */
    private static long threadId = Thread.currentThread().getId();
    /**
     * volatile so a write on one thread is seen by readers on other threads; starts false.
     */
    private static volatile boolean ready = false;
    /**
     * Built in initImageLoader and null until onCreate has run.
     */
    private static DisplayImageOptions displayOptions;

    public static App getInstance() {
        return instance;
    }

    public static App getApp() {
        return instance;
    }

    public static Handler getHandler() {
        return handler;
    }

    public static long getThreadId() {
        return threadId;
    }

    public static boolean isReady() {
        return ready;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Passing false turns both console and file logging off and leaves the system's default
        // crash handler in place.
        enableCrashLogging(false);
        initLibs();
    }

    public static DisplayImageOptions getDisplayOptions() {
        return displayOptions;
    }

    public void exit() {
        // 发送是否戴耳机的统计，耳机发送过消息，统计一次
        if (AppConfig.SEND_HEADSET_MSG) {
            AnalyticsHelper.logEventById("HeadsetCount");
        }
        ReleaseManager.releaseAll();
        AnalyticsHelper.flushData();
        DDService.disconnect();

        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    private void initLibs() {
        BuildInfo.init();
        initImageLoader();
        NetworkStateUtil.init();
    }

    private void initImageLoader() {
        // Three loader threads at priority 3, a memory cache of 2 * 1024 * 1024 = 2,097,152 bytes
        // that keeps one size per image, and disk cache files named by the MD5 of the image URI.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPoolSize(3)
                .threadPriority(3)
                .memoryCacheSize(2 * 1024 * 1024)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .build()
        ;
        ImageLoader.getInstance().init(config);
        // Empty URIs and failed loads both show def_img, and loaded images are cached both in
        // memory and on disk.
        displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.def_img).showImageOnFail(R.drawable.def_img).cacheInMemory(true).cacheOnDisk(true).build();
    }

    /**
     * true turns on console and file logging and installs CrashHandler as the default handler for
     * all threads; false only turns logging off.
     */
    private void enableCrashLogging(boolean flag) {
        if (flag) {
            Logger.setLogEnabled(true);
            Logger.setFileLogEnabled(true);
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        } else {
            Logger.setLogEnabled(false);
            Logger.setFileLogEnabled(false);
        }
    }

}
