/*
 * Static helpers that read device facts. They get brand strings through reflective calls to the
 * hidden SystemProperties class, compare the platform API level, and check whether a named service
 * is running or an intent resolves. They also read the auto-rotate setting and log boot receivers.
 */
package com.eric.bluetooth.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;

public class Utils {
	/**
	 * Compares the ro.product.brand value exactly and case-sensitively; false when the read fails,
	 * because getModel then returns null.
	 */
	public static boolean isXiaoMi(Context context){
		return "Xiaomi".equals(getModel(context));
	}
	/**
	 * Reads ro.product.odm.brand, a different key from the one isXiaoMi uses, with the same exact
	 * comparison.
	 */
	public static boolean isHuawei(Context context){
		return "Huawei".equals(getProperty(context,"ro.product.odm.brand"));
	}
	/**
	 * Calls the static SystemProperties.get(String) through reflection; the first argument to
	 * invoke is ignored for static methods. Any exception is printed and null is returned.
	 */
	public static String getModel(Context context) {
		try {
			Class<?> c= Class.forName("android.os.SystemProperties");
			Method get=c.getDeclaredMethod("get", String.class);
			String model = (String)get.invoke(c, "ro.product.brand");
			return model;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Same reflective read as getModel, but for any property key the caller passes.
	 */
	public static String getProperty(Context context,String key) {
		try {
			Class<?> c= Class.forName("android.os.SystemProperties");
			Method get=c.getDeclaredMethod("get", String.class);
			String model = (String)get.invoke(c,key);
			return model;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Integer.MAX_VALUE asks for every running service, and each one's class name is compared
	 * exactly with serviceClassName.
	 */
	public static boolean isServiceRunning(Context context, String serviceClassName) {
		 ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
		    List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE); 
		    if(services.size()<=0)
		    return false;
		    
		    boolean isRunningService = false;
		    for (int i = 0; i < services.size(); i++) { 
		   
		        if (services.get(i).service.getClassName().equals(serviceClassName)) { 
		            isRunningService = true; 
		            break;   
		        }   
		    } 
		    return isRunningService;
	}

    /**
     * Greater than KITKAT_WATCH means API 21 and up, the same as checking >= LOLLIPOP.
     */
    public static boolean isAndroidL() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH;
    }

    public static boolean isAndroidM(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isAndroidN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static boolean isAndroidO() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isAndroidPie() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

	/**
	 * Lists boot-completed receivers, including disabled ones, and logs each component's enabled
	 * state; it returns false whatever it finds.
	 */
	public static boolean isAutoSetupEnable(Context context){  
        String action = "android.intent.action.BOOT_COMPLETED";
        PackageManager pm = context.getPackageManager();  
		Intent intent = new Intent(action);
        List<ResolveInfo> existList = pm.queryBroadcastReceivers(intent, PackageManager.GET_DISABLED_COMPONENTS);
            for (ResolveInfo rInfo : existList) {
                ActivityInfo aInfo = rInfo.activityInfo;
                ComponentName component = new ComponentName(aInfo.packageName, aInfo.name);
                int state = pm.getComponentEnabledSetting(component);
                Log.d("test","COMPONENT_ENABLED_STATE:" + state + "\tpackageName:" + aInfo.packageName);
            }
        return false;  
    } 

	/**
	 * True when at least one activity matches the intent under MATCH_DEFAULT_ONLY.
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) { 
		PackageManager packageManager = context.getPackageManager(); 
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY); 
		return list.size() > 0; 
	}

	/**
	 * Reads ACCELEROMETER_ROTATION and treats a missing value as 1, meaning rotation is on.
	 */
	public static boolean isAutoRoate(Context context) {
		return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1) == 1;
	}
}
