/*
 * Shows a shared phone-call overlay with the incoming-number extra when the call state becomes
 * off-hook, and dismisses it when the state returns to idle. Other states, such as ringing, are
 * ignored.
 */
package com.eric.bluetooth.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.jallelix.bluetooth.PhoneActiveDialogView;

public class PhoneStatReceiver extends BroadcastReceiver{
    public PhoneStatReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            PhoneActiveDialogView.getInstance(context.getApplicationContext()).show(intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            PhoneActiveDialogView.getInstance(context.getApplicationContext()).dimissView();
        }
    }
}
