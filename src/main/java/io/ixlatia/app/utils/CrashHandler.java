/*
 * getInstance creates the single handler on its first call. The constructor both records the
 * current default handler and installs itself, so getting the instance is what turns crash logging
 * on. On an uncaught exception the log file is written first, then the callback runs, then the
 * earlier handler runs. Later getInstance calls ignore their context, and setCallback and
 * setLogPath can be called at any time after.
 */
package io.ixlatia.app.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Installed as the default uncaught exception handler: writes the trace of an uncaught exception
 * to a file under the log path, tells the callback, then hands the exception on to the handler that
 * was there before.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    public interface Callback {
        void onUncaughtException(Thread thread, Throwable throwable);
    }

    private static CrashHandler instance;

    private final Thread.UncaughtExceptionHandler previous;
    private Callback callback;
    private String logPath;

    private CrashHandler(Context context) {
        // Read before the install below, so the chain leads to the handler that was in place
        // before.
        previous = Thread.getDefaultUncaughtExceptionHandler();
        // The default log directory is the app's internal files directory, and only its path is
        // kept.
        logPath = context.getFilesDir().getAbsolutePath();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public static synchronized CrashHandler getInstance(Context context) {
        if (instance == null) {
            // Only the application context is passed, and the constructor keeps nothing of it but
            // a path.
            instance = new CrashHandler(context.getApplicationContext());
        }
        return instance;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setLogPath(String logPath) {
        this.logPath = logPath;
    }

    /**
     * Writes the trace to crash-<time>.log under the log path and returns that file, or null when
     * it can't be written.
     */
    File writeLog(Thread thread, Throwable throwable) {
        File dir = new File(logPath);
        // The name has one-second resolution in the default time zone; two crashes within one
        // second share a file, and append mode adds the second trace after the first.
        File file = new File(dir, "crash-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".log");
        // A directory that does not exist is created; if that fails, nothing is written.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // try-with-resources closes and flushes the writer on every path out of the block.
        try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
            out.println("Thread: " + (thread == null ? "" : thread.getName()));
            throwable.printStackTrace(out);
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The returned file is not used here; the trace is written before the callback and the
        // earlier handler run.
        writeLog(thread, throwable);
        if (callback != null) {
            callback.onUncaughtException(thread, throwable);
        }
        if (previous != null) {
            // With no earlier handler, nothing more happens after the callback.
            previous.uncaughtException(thread, throwable);
        }
    }
}
