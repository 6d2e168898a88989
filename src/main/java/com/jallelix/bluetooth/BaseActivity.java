/*
 * Gives every activity that extends it a brightness hook. A receiver for a custom action is
 * registered for the activity's lifetime, and it applies the brightness sent in the broadcast to
 * this activity's window only.
 */
package com.jallelix.bluetooth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.eric.bluetooth.utils.ScreenUtil;

public class BaseActivity extends Activity {
    private BroadcastReceiver brightnessReceiver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        brightnessReceiver = new BrightnessReceiver();
        // Registration here is paired with the unregister in onDestroy. Dropping this side would
        // make that unregister call throw, and dropping the other would leak the receiver.
        registerReceiver(brightnessReceiver,new IntentFilter("action.brightness.change"));
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void onDestroy() {
       unregisterReceiver(brightnessReceiver);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    class BrightnessReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action.brightness.change".equals(intent.getAction())) {
                // A missing extra yields -1, so a missing extra and zero are both ignored. Only a
                // positive value reaches the window: for example, 120 is applied and logged.
                int value = intent.getIntExtra("value", -1);
                if (value > 0) {
                    ScreenUtil.setActivityScreenBrightness(getWindow(), value);
                    Log.i("brightness",BaseActivity.this.getClass().getName() + "收到 亮度指令 value" + value);
                }
            }
        }
    }
}
