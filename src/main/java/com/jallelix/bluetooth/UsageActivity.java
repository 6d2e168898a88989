/*
 * Displays the static useage layout and has no other behaviour or state.
 */
package com.jallelix.bluetooth;

import android.app.Activity;
import android.os.Bundle;

/**
 * desc:显示软件的使用方法，和注意事项
 */
public class UsageActivity extends Activity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.useage);
        super.onCreate(savedInstanceState);
    }
}
