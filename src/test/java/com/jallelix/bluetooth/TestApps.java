package com.jallelix.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.eric.bluetooth.manager.AppManager;
import com.eric.bluetooth.manager.BlueToothManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.concurrent.Callable;

/**
 * The phone the tests run on: installed apps, granted permissions, usage access.
 */
public final class TestApps {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh start: no saved state from another test, permissions granted, a handshake done. */
    static void reset() {
        new AppManager(app()).setSystemAppList(null);
        shadowOf(app()).grantPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BlueToothManager.isHandShakeSuccss = true;
        BlueToothManager.isReguard = false;
        BlueToothManager.waitForAcce = false;
        BlueToothManager.delay_show_type = -1;
        LauncherActivity.isWaitOpenAppStatSetting = false;
    }

    /** Installs an app with one launcher activity, PKG.Main. */
    static void install(String pkg, String label) {
        install(pkg, label, pkg + ".Main");
    }

    static void install(String pkg, String label, String activity) {
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, activity);
        pm.addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** Usage access granted: the usage stats name a recently used app. */
    static void usedRecently(String pkg) {
        long now = System.currentTimeMillis();
        UsageStatsManager usm = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(pkg).setFirstTimeStamp(now - 60000).setLastTimeStamp(now - 1000).setLastTimeUsed(now - 1000).build());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition gives a value other than null or false, for 3 s at most. */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        T value = null;
        for (int i = 0; i < 100; i++) {
            idle();
            value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                break;
            }
            Thread.sleep(30);
        }
        return value;
    }
}
