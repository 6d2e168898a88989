/*
 * Reacts to a package broadcast by building an AppManager for the receiving context, then checking
 * whether the action is a package being added or one being removed.
 */
package com.jallelix.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eric.bluetooth.manager.AppManager;

public class AppChangeReceiver extends BroadcastReceiver {
    AppManager appManager;
    @Override
    public void onReceive(Context context, Intent intent) {
       appManager = new AppManager(context);
       if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)){
        }else if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)){
       }
    }
}
