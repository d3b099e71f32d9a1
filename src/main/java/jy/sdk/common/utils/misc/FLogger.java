/*
 * Gates every android.util.Log call behind one process-wide flag set by init. The flag is
 * volatile, so a change made on one thread takes effect for logging on other threads.
 */
package jy.sdk.common.utils.misc;

import android.util.Log;

/**
 * 日志工具，init前默认输出
 */
public class FLogger {
    private static volatile boolean showLog = true;

    public static void init(boolean show) {
        showLog = show;
    }

    public static void v(String tag, String msg) {
        if (showLog) Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (showLog) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (showLog) Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (showLog) Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (showLog) Log.e(tag, msg);
    }

    public static void Ex(String tag, Throwable e) {
        // Logs at error level with the fixed message "exception" plus the throwable's stack trace.
        if (showLog) Log.e(tag, "exception", e);
    }

    public static void Ex(Throwable e) {
        // Uses the jy_sdk tag.
        Ex("jy_sdk", e);
    }
}
