/*
 * Wraps SgestureHand. initialize creates it on the given looper, and start registers this object
 * as its listener. Each change is then passed on to the callback as timestamp, angle and speed.
 */
package com.eric.bluetooth.manager;

import android.os.Looper;

import com.samsung.android.sdk.gesture.Sgesture;
import com.samsung.android.sdk.gesture.SgestureHand;

/**
 * Hands the Samsung air gestures (SgestureHand) on to the screen that shows them.
 */
public class GestureHand implements SgestureHand.ChangeListener {
    private final Looper looper;
    private final Sgesture gesture;
    private final OnGestureHandData onGestureHandData;
    private SgestureHand sgestureHand;

    public GestureHand(Looper looper, Sgesture gesture, OnGestureHandData onGestureHandData) {
        this.looper = looper;
        this.gesture = gesture;
        this.onGestureHandData = onGestureHandData;
    }

    /**
     * Must run before start or stop, which use sgestureHand directly.
     */
    public void initialize() {
        sgestureHand = new SgestureHand(looper, gesture);
    }

    /**
     * The gesture type is passed through unchanged.
     */
    public void start(int type) {
        sgestureHand.start(type, this);
    }

    public void stop() {
        sgestureHand.stop();
    }

    @Override
    public void onChanged(SgestureHand.Info info) {
        onGestureHandData.onGestureHandDataChange(info.getTimeStamp(), info.getAngle(), info.getSpeed());
    }

    public interface OnGestureHandData {
        void onGestureHandDataChange(long timestamp, int angle, int speed);
    }
}
