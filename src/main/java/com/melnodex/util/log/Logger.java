/*
 * Every level method funnels into write, which drops the message while logging is off. Otherwise
 * it prints the message to logcat and, with file logging also on, appends a timestamped line to a
 * file in the crash directory. Both switches are static flags that callers set at any time.
 */
package com.melnodex.util.log;

import android.util.Log;

import com.melnodex.util.DateFormatter;
import com.melnodex.util.StorageDirs;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * App log over android.util.Log. Off unless setLogEnabled(true); with file logging on, each line
 * is also appended to log.txt in the crash folder.
 */
public class Logger {
    /**
     * Checked first in write: while false nothing is printed or written, whatever fileLogEnabled
     * says.
     */
    private static boolean logEnabled = false;
    /**
     * Has an effect only while logEnabled is also true.
     */
    private static boolean fileLogEnabled = false;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void setFileLogEnabled(boolean enabled) {
        fileLogEnabled = enabled;
    }

    /**
     * An alias that logs at DEBUG level.
     */
    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        write(Log.VERBOSE, tag, msg);
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    /**
     * The whole stack trace text goes out as a single ERROR message.
     */
    public static void error(String tag, Throwable e) {
        write(Log.ERROR, tag, Log.getStackTraceString(e));
    }

    public static void error(Throwable e) {
        error("Logger", e);
    }

    /**
     * Unlike error(Throwable), a null throwable is ignored here.
     */
    public static void printException(Throwable e) {
        if (e != null) {
            error("Logger", e);
        }
    }

    /**
     * Logs the calling method's class and name.
     */
    public static void trace() {
        // Index 0 is trace() itself, so index 1 is the method that called it.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        verbose("trace", caller.getClassName() + "." + caller.getMethodName());
    }

    public static String getStackTrace() {
        StringWriter sw = new StringWriter();
        // Captures the current call stack as text, starting at this method, without throwing
        // anything.
        new Throwable().printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    private static void write(int priority, String tag, String msg) {
        if (!logEnabled) {
            return;
        }
        // String.valueOf turns a null msg into "null" because Log.println does not accept a null
        // message.
        Log.println(priority, tag, String.valueOf(msg));
        if (fileLogEnabled) {
            // The file is opened in append mode for each line and closed by try-with-resources.
            // The path joins the crash directory string directly to log.txt, and a failed write is
            // dropped without a trace.
            try (FileWriter w = new FileWriter(StorageDirs.getDirectory(StorageDirs.DIR_CRASH) + "log.txt", true)) {
                w.write(new DateFormatter().format("yyyy-MM-dd HH:mm:ss") + " " + tag + ": " + msg + "\n");
            } catch (IOException e) {
            }
        }
    }
}
