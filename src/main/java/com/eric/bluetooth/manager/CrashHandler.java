/*
 * A single crash logger. init stores a context and the default handler that is current at that
 * moment. uncaughtException writes the stack trace to a file of its own and then passes the
 * throwable on.
 */
package com.eric.bluetooth.manager;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes an uncaught exception's stack trace to crash-TIME.log in the app's files folder, then
 * hands it on to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping itself means a repeated init after installation cannot make it forward to
        // itself endlessly.
        if (handler != this) {
            mDefaultHandler = handler;
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Needs init to have run, since mContext is null otherwise. The millisecond time in the
        // name gives each crash its own file.
        File file = new File(mContext.getFilesDir(), "crash-" + System.currentTimeMillis() + ".log");
        try (PrintWriter writer = new PrintWriter(new FileWriter(file))) {
            ex.printStackTrace(writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // With no earlier handler, handling ends after the file is written.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
