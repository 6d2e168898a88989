/*
 * Starts MainService as soon as it is created and sets no layout, so its only effect is launching
 * that service.
 */
package com.jallelix.bluetooth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.eric.bluetooth.manager.MainService;

public class TestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Intent intent=new Intent();
        intent.setClass(this, MainService.class);
        startService(intent);

        super.onCreate(savedInstanceState);
    }
}
