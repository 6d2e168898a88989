/*
 * Checks the order in which UStats.getFirstPkg picks the foreground package. Usage stats alone
 * give the most recently used package, a window-state event seen by WindowChangeDetectingService
 * overrides that, and a showing launcher overrides both with the app's own package. The two static
 * values are cleared at the start and again at the end, because they outlive the test.
 */
package com.eric.bluetooth.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.accessibility.AccessibilityEvent;

import com.eric.bluetooth.manager.WindowChangeDetectingService;
import com.jallelix.bluetooth.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowUsageStatsManager;

import android.app.usage.UsageStatsManager;
import android.content.Context;

@RunWith(RobolectricTestRunner.class)
public class UStatsTest {

    @Test
    public void firstPkgPrefersLauncherThenForegroundWindowThenUsageStats() {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // The only usage entry, last used one second ago.
        Shadows.shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.tencent.qqmusic")
                        .setFirstTimeStamp(now - 60000).setLastTimeStamp(now - 1000).setLastTimeUsed(now - 1000).build());
        WindowChangeDetectingService.currentPackage = null;
        LauncherActivity.isShowing = false;
        assertEquals("com.tencent.qqmusic", UStats.getFirstPkg(app));

        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.autonavi.minimap");
        // The service records the event's package in the static currentPackage, which is why that
        // field is cleared before and after.
        Robolectric.buildService(WindowChangeDetectingService.class).create().get().onAccessibilityEvent(event);
        assertEquals("com.autonavi.minimap", UStats.getFirstPkg(app));

        LauncherActivity.isShowing = true;
        // While the launcher is showing, the app reports itself even though a window package is
        // also recorded.
        assertEquals(app.getPackageName(), UStats.getFirstPkg(app));
        LauncherActivity.isShowing = false;
        WindowChangeDetectingService.currentPackage = null;
    }
}
