package com.eric.bluetooth.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PhoneStatReceiver extends BroadcastReceiver{
    public PhoneStatReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
