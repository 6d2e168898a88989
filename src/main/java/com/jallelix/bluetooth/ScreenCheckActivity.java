/*
 * Uses a ScreenCheckView as its whole content; finish() is overridden empty, so calls to finish()
 * do not close it.
 */
package com.jallelix.bluetooth;

import android.os.Bundle;
import android.util.Log;

public class ScreenCheckActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(new ScreenCheckView(this));
        Log.i("test","开始屏幕较正在");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void finish() {
    }
}
