package com.dortedex.lib.log;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Static logging facade. Every message goes to the Android log; while file logging is enabled
 * (see {@link #enable()}) it is also written through {@link FileLogger}.
 */
public final class AxisLog {

    public enum Level { Verbose, Debug, Info, Warning, Error }

    public interface OnShareLogCallback {
        void onFailure();

        void onSuccess(Intent shareIntent);
    }

    private static final String TAG = "AxisLog";

    private static FileLogger fileLogger;
    private static volatile boolean fileLoggingEnabled;

    private AxisLog() {
    }

    /**
     * Turns file logging on. The FileLogger is created on first use with the application context.
     */
    public static synchronized void enable() {
        if (fileLogger == null) {
            Context context = currentApplication();
            if (context == null) {
                Log.w(TAG, "No application context, file logging stays off");
                return;
            }
            fileLogger = new FileLogger(context);
        }
        fileLoggingEnabled = true;
    }

    public static void disable() {
        fileLoggingEnabled = false;
    }

    public static void v(String msg) {
        log(Level.Verbose, TAG, msg, null);
    }

    public static void v(String tag, String msg) {
        log(Level.Verbose, tag, msg, null);
    }

    public static void d(String msg) {
        log(Level.Debug, TAG, msg, null);
    }

    public static void d(String tag, String msg) {
        log(Level.Debug, tag, msg, null);
    }

    public static void i(String msg) {
        log(Level.Info, TAG, msg, null);
    }

    public static void i(String tag, String msg) {
        log(Level.Info, tag, msg, null);
    }

    public static void w(String msg) {
        log(Level.Warning, TAG, msg, null);
    }

    public static void w(String tag, String msg) {
        log(Level.Warning, tag, msg, null);
    }

    public static void e(String msg) {
        log(Level.Error, TAG, msg, null);
    }

    public static void e(String tag, String msg) {
        log(Level.Error, tag, msg, null);
    }

    public static void e(String msg, Throwable throwable) {
        log(Level.Error, TAG, msg, throwable);
    }

    /** Logs the exception as one line, without its stack trace. */
    public static void exception(Exception e) {
        log(Level.Error, TAG, String.valueOf(e), null);
    }

    public static void exceptionWithStackTrace(Exception e) {
        log(Level.Error, TAG, String.valueOf(e), e);
    }

    /** Logs the stack trace of the calling thread. */
    public static void logStackTrace() {
        log(Level.Debug, TAG, "Stack trace:", new Throwable());
    }

    private static void log(Level level, String tag, String msg, Throwable throwable) {
        switch (level) {
            case Verbose:
                Log.v(tag, msg, throwable);
                break;
            case Debug:
                Log.d(tag, msg, throwable);
                break;
            case Info:
                Log.i(tag, msg, throwable);
                break;
            case Warning:
                Log.w(tag, msg, throwable);
                break;
            case Error:
                Log.e(tag, msg, throwable);
                break;
        }
        if (fileLoggingEnabled) {
            fileLogger.log(level, TAG.equals(tag) ? msg : tag + ": " + msg, throwable);
        }
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
