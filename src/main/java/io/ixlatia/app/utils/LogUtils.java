/*
 * Logs through android.util.Log under one shared tag while logging is enabled, prefixing each
 * message with a stack frame of the given class. logInfo and logError check the switch and capture
 * the current thread's stack. printLog then finds the first frame whose class name equals the
 * given class.
 */
package io.ixlatia.app.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * 统一使用logInfo、logError记录日志
 */
public class LogUtils {

    private static boolean enabled = true;
    private static String tag = "MyLogutil";

    /**
     * 是否开启log
     *
     * @param enable true or false
     */
    public static void setEnabled(boolean enable) {
        // A null tag leaves the current tag unchanged.
        configure(enable, null);
    }

    /**
     * 配置log
     *
     * @param enable is Enable
     * @param tag    tag
     */
    public static void configure(boolean enable, String tag) {
        enabled = enable;
        if (!TextUtils.isEmpty(tag)) {
            LogUtils.tag = tag;
        }
    }

    /**
     * Class names must match exactly, so a call from a nested or anonymous class will not match an
     * outer class passed in. In that case null is returned and the message is logged without a
     * prefix. A match returns the frame text with class, method, file and line.
     */
    private static String findCallerLocation(String className, StackTraceElement[] trace) {
        if (trace != null) {
            for (StackTraceElement stackTraceElement : trace) {
                if (className.equals(stackTraceElement.getClassName())) {
                    return stackTraceElement == null ? "" : stackTraceElement.toString();
                }
            }
            return null;
        } else {
            return null;
        }
    }

    private static void printLog(String className, int priority, String message, StackTraceElement[] trace) {
        if (trace != null && findCallerLocation(className, trace) != null) {
            message = findCallerLocation(className, trace) + ":" + message;
        }
        Log.println(priority, tag, message);
    }

    private static void logWithLevel(Class<?> cls, int priority, String message) {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        printLog(cls.getName(), priority, message, trace);
    }

    /**
     * 输出Info消息
     *
     * @param object  打印日志的类
     * @param message 日志信息
     */
    public static void logInfo(Class<?> object, String message) {
        if (enabled) {
            logWithLevel(object, Log.INFO, message);
        }
    }

    /**
     * 输出Error消息
     *
     * @param object  打印日志的类
     * @param message 日志信息
     */
    public static void logError(Class<?> object, String message) {
        if (enabled) {
            logWithLevel(object, Log.ERROR, message);
        }
    }
}
