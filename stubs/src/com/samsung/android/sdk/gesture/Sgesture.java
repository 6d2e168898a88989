/*
 * Stand-in for the Samsung gesture SDK's Sgesture (a device's SDK, not served by any registry):
 * initialize succeeds only on a device whose brand property ro.product.brand is samsung, which
 * then supports the hand gesture with its speed.
 */
package com.samsung.android.sdk.gesture;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.eric.bluetooth.utils.Utils;

public class Sgesture {
    public static final int TYPE_HAND_PRIMITIVE = 0;
    /** The hand gesture reports its speed. */
    boolean speedSupported;
    /** initialize() succeeded. */
    boolean initialized;
    /** The context given to initialize(). */
    Context context;

    public void initialize(Context context) throws SsdkUnsupportedException {
        if (context == null) {
            throw new IllegalArgumentException("Sgesture : Context is null. ");
        }
        this.context = context;
        if (!"samsung".equalsIgnoreCase(Utils.getProperty(context, "ro.product.brand"))) {
            throw new SsdkUnsupportedException("Sgesture : this is not a Samsung device. ");
        }
        speedSupported = true;
        initialized = true;
    }

    public boolean isFeatureEnabled(int type) {
        return initialized && type == TYPE_HAND_PRIMITIVE;
    }
}
