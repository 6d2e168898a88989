/*
 * Sends a debug-level message to logcat under the given tag.
 */
package com.eric.bluetooth.utils;

public class DebugUtils {

    public static void Log(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
