package com.eric.bluetooth.manager;

import android.app.Service;

/**
 * Base of the service that the keep-alive library (DaemonEnv) keeps running.
 */
public abstract class BaseKillAliveService extends Service {
    /** Set to stop the kept-alive service for good; BluetoothApplication clears it at start. */
    public static boolean sShouldStopService;
}
