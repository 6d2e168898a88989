/*
 * Shows one of three help panels, chosen through a radio group, and lets Samsung hand gestures
 * scroll the connection panel. Each onStart sets up the gesture SDK and starts a GestureHand on
 * the main looper, and onStop stops it. GestureHand reports each motion through
 * onGestureHandDataChange, which turns angle and speed into a scroll of two thirds of the screen
 * height.
 */
package com.jallelix.bluetooth;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.eric.bluetooth.manager.GestureHand;
import com.eric.bluetooth.utils.ScreenUtil;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.gesture.Sgesture;

public class ConnectionWayActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, GestureHand.OnGestureHandData {
    private RadioGroup radioGroup;
    private View view_connectionMethod, view_runApp, view_hostOperation;
    private ScrollView sv_connection;
    private TextView tvTest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.connection_way);
        radioGroup = (RadioGroup) findViewById(R.id.rg_connection);
        view_connectionMethod = findViewById(R.id.sv_connection);
        view_runApp = findViewById(R.id.ll_run_app);
        view_hostOperation = findViewById(R.id.ll_host_operation);
        // This uses the same view id as view_connectionMethod, so gesture scrolling moves the
        // panel shown for the connection-method tab.
        sv_connection = (ScrollView) findViewById(R.id.sv_connection);
        radioGroup.setOnCheckedChangeListener(this);
        tvTest = ((TextView) findViewById(R.id.tv_test));
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    Sgesture mGesture;
    GestureHand mGestureHand;

    @Override
    protected void onStart() {
        // When the SDK is unsupported or rejects this context, no new GestureHand is created or
        // started for this start.
        if (initialSamsungGeature()) {
            mGestureHand.start(0);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        // The field stays null until setup first succeeds, so this check keeps onStop from failing
        // on devices without the SDK.
        if (mGestureHand != null) {
            mGestureHand.stop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private boolean initialSamsungGeature() {
        mGesture = new Sgesture();
        try {
            mGesture.initialize(this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        } catch (SsdkUnsupportedException e) {
            e.printStackTrace();
            return false;
        }
        mGestureHand = new GestureHand(Looper.getMainLooper(), mGesture, this);
        mGestureHand.initialize();
        return true;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_connection_method) {
            view_connectionMethod.setVisibility(View.VISIBLE);
            view_runApp.setVisibility(View.GONE);
            view_hostOperation.setVisibility(View.GONE);
        } else if (checkedId == R.id.rb_run_app) {
            view_connectionMethod.setVisibility(View.GONE);
            view_runApp.setVisibility(View.VISIBLE);
            view_hostOperation.setVisibility(View.GONE);
        } else if (checkedId == R.id.rb_host_operation) {
            view_connectionMethod.setVisibility(View.GONE);
            view_runApp.setVisibility(View.GONE);
            view_hostOperation.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onGestureHandDataChange(long distance, int angle, int speed) {
        sv_connection.getScaleY();
        sv_connection.getScaleX();
        // Because && binds tighter than ||, a speed of -1 qualifies, and so does any speed
        // strictly between 60 and 100.
        if (speed == -1 || speed > 60 && speed < 100) {
            // Angles from 135 to 225 scroll up, and angles at or below 45 or at or above 335
            // scroll down; other angles are ignored. On a 1920-pixel screen, angle 180 scrolls by
            // -1280, angle 10 by +1280, and angle 90 not at all.
            if (angle > 45 && angle < 335) {
                if (angle >= 135 && angle <= 225) {
                    sv_connection.smoothScrollBy(0, (int) (-ScreenUtil.getScreenHeight(this) * 2 / 3.0));
                }
            } else {
                sv_connection.smoothScrollBy(0, (int) (ScreenUtil.getScreenHeight(this) * 2 / 3.0));
            }
        }
        // The readout is updated on every callback, even when no scroll took place.
        tvTest.setText("angle=" + angle + "\nspeed=" + speed);
    }
}
