package com.eric.bluetooth.utils;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.eric.bluetooth.manager.WindowChangeDetectingService;

public class AccessibilityUtils {

    /**
     * True when WindowChangeDetectingService is among the enabled accessibility services.
     */
    public static boolean isAccessbibityOn(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(enabled)) {
            return false;
        }
        ComponentName service = new ComponentName(context, WindowChangeDetectingService.class);
        for (String name : enabled.split(":")) {
            if (service.equals(ComponentName.unflattenFromString(name))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The devices whose usage stats can't name the foreground app need the accessibility service.
     */
    public static boolean isNeedAccessibility(Context context) {
        return Utils.isXiaoMi(context) || Utils.isHuawei(context);
    }
}
