/*
 * Reads the screen size in pixels, and sets the brightness of a single window.
 */
package com.eric.bluetooth.utils;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * value is 1..255 of full brightness, for this window only.
     */
    public static void setActivityScreenBrightness(Window window, int value) {
        WindowManager.LayoutParams lp = window.getAttributes();
        // Dividing by 255f maps the value onto 0..1: 128 gives about 0.5 and 255 gives full
        // brightness.
        lp.screenBrightness = value / 255f;
        window.setAttributes(lp);
    }
}
