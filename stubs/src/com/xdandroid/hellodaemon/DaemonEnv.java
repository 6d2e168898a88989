/*
 * Stand-in for the keep-alive library com.xdandroid:hellodaemon (not served by any registry):
 * starts the app's service and binds to it with BIND_AUTO_CREATE, so that it keeps running.
 */
package com.xdandroid.hellodaemon;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class DaemonEnv {
    private static Context sApp;
    private static final ServiceConnection CONNECTION = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public static void initialize(Context app, Class<? extends Service> serviceClass, Integer wakeUpInterval) {
        sApp = app;
    }

    public static void startServiceMayBind(Class<? extends Service> serviceClass) {
        Intent intent = new Intent(sApp, serviceClass);
        sApp.startService(intent);
        sApp.bindService(intent, CONNECTION, Context.BIND_AUTO_CREATE);
    }
}
