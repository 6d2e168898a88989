/*
 * Stand-in for the Samsung mobile SDK's exception (the SDK is not served by any registry):
 * thrown when the device is not a Samsung device that supports the SDK.
 */
package com.samsung.android.sdk;

public class SsdkUnsupportedException extends Exception {

    public SsdkUnsupportedException(String message) {
        super(message);
    }
}
