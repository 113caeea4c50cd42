/*
 * Sends SDK log calls through one private log method. That method adds an optional source prefix
 * and writes to Android's Log, and in debug mode it also forwards each entry to WACommonProxy.
 * Error and warning entries always reach Log; info, verbose and debug entries reach it only while
 * the static debug flag is on. The three overload families (tag, tag plus source, and
 * LoggerInterface) all end in that path, and getStackTrace turns a Throwable into text for
 * logging.
 */
package com.wa.sdk.common.utils;

import android.text.TextUtils;
import android.util.Log;

import com.wa.sdk.common.WACommonProxy;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class LogUtil {

    public static final String TAG = "WASDK";

    /**
     * Process-wide flag read on every log call; it starts false, so only errors and warnings are
     * written until setDebugMode(true) is called.
     */
    private static boolean mDebugMode = false;

    private LogUtil() { }

    public static void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
    }

    public static boolean isDebugMode() {
        return mDebugMode;
    }

    public static void d(String tag, String msg) {
        log(Log.DEBUG, tag, null, msg);
    }

    public static void e(String tag, String msg) {
        log(Log.ERROR, tag, null, msg);
    }

    public static void i(String tag, String msg) {
        log(Log.INFO, tag, null, msg);
    }

    public static void v(String tag, String msg) {
        log(Log.VERBOSE, tag, null, msg);
    }

    public static void w(String tag, String msg) {
        log(Log.WARN, tag, null, msg);
    }

    public static void d(String tag, String source, String msg) {
        log(Log.DEBUG, tag, source, msg);
    }

    public static void e(String tag, String source, String msg) {
        log(Log.ERROR, tag, source, msg);
    }

    public static void i(String tag, String source, String msg) {
        log(Log.INFO, tag, source, msg);
    }

    public static void v(String tag, String source, String msg) {
        log(Log.VERBOSE, tag, source, msg);
    }

    public static void w(String tag, String source, String msg) {
        log(Log.WARN, tag, source, msg);
    }

    /**
     * The logger must not be null; its tag and source are read again on every call.
     */
    public static void d(LoggerInterface logger, String msg) {
        log(Log.DEBUG, logger.getLogTag(), logger.getLogSource(), msg);
    }

    public static void e(LoggerInterface logger, String msg) {
        log(Log.ERROR, logger.getLogTag(), logger.getLogSource(), msg);
    }

    public static void i(LoggerInterface logger, String msg) {
        log(Log.INFO, logger.getLogTag(), logger.getLogSource(), msg);
    }

    public static void v(LoggerInterface logger, String msg) {
        log(Log.VERBOSE, logger.getLogTag(), logger.getLogSource(), msg);
    }

    public static void w(LoggerInterface logger, String msg) {
        log(Log.WARN, logger.getLogTag(), logger.getLogSource(), msg);
    }

    private static void log(int priority, String tag, String source, String msg) {
        // A null or empty source leaves msg unchanged; otherwise source Auth with msg ok becomes
        // "Auth: ok".
        if (!TextUtils.isEmpty(source)) {
            msg = source + ": " + msg;
        }

        switch (priority) {
            case Log.ERROR:
                // 错误日志发布时也要保留
                Log.e(tag, msg);
                break;
            case Log.WARN:
                // 警告日志发布时也要保留
                Log.w(tag, msg);
                break;
            case Log.INFO:
                if (mDebugMode) {
                    Log.i(tag, msg);
                }
                break;
            case Log.VERBOSE:
                if (mDebugMode) {
                    Log.v(tag, msg);
                }
                break;
            // DEBUG and any unrecognised priority both land here, so an unknown priority is
            // treated like debug and stays hidden outside debug mode.
            default:
                if (mDebugMode) {
                    Log.d(tag, msg);
                }
                break;
        }

        // Runs for every priority, errors and warnings included, but only while debug mode is on.
        if (mDebugMode) {
            // 当Debug模式打开的时候, 把日志传递给 WACommonProxy
            WACommonProxy.log(priority, tag, msg);
        }
    }

    /**
     * Prints the whole trace into an in-memory writer, and the throwable must not be null. The
     * PrintWriter is closed before toString so its buffered output is flushed. Closing a
     * StringWriter has no effect on the text already captured.
     */
    public static String getStackTrace(Throwable throwable) {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);

        throwable.printStackTrace(printWriter);
        printWriter.close();

        String result = writer.toString();
        try {
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Implementations supply the tag and source that the LoggerInterface overloads pass to log.
     */
    @Deprecated
    public interface LoggerInterface {

        String getLogTag();

        String getLogSource();
    }
}
