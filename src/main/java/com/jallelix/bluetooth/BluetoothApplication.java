/*
 * At process start, installs the crash handler as the default uncaught-exception handler. It then
 * clears MainService's stop flag and has the daemon library start MainService.
 */
package com.jallelix.bluetooth;

import android.app.Application;

import com.eric.bluetooth.manager.CrashHandler;
import com.eric.bluetooth.manager.MainService;
import com.xdandroid.hellodaemon.DaemonEnv;

/**
 * 主项目application
 */
public class BluetoothApplication extends Application  {

    @Override
    public void onCreate() {
        CrashHandler mCrashHandler = CrashHandler.getInstance();
        mCrashHandler.init(getApplicationContext());
        // The handler is installed before the service is started, so exceptions thrown during that
        // startup already reach it.
        Thread.setDefaultUncaughtExceptionHandler(mCrashHandler);
        DaemonEnv.initialize(this, MainService.class, 360000);
        MainService.sShouldStopService = false;
        DaemonEnv.startServiceMayBind(MainService.class);
        super.onCreate();
    }
}
