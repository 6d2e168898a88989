package com.eric.bluetooth.manager;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * Names the app whose window came to the front last, where usage stats can't (UStats.getFirstPkg).
 */
public class WindowChangeDetectingService extends AccessibilityService {
    public static String currentPackage;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && event.getPackageName() != null) {
            currentPackage = event.getPackageName().toString();
        }
    }

    @Override
    public void onInterrupt() {
    }
}
