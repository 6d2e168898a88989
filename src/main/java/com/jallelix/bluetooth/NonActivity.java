/*
 * Keeps at most one live instance reachable through a static field, so other code can close it or
 * ask whether one exists without holding a reference.
 */
package com.jallelix.bluetooth;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.eric.bluetooth.utils.DebugUtils;

public class NonActivity extends Activity {

    /**
     * Holds the most recently created instance; onCreate finishes any previous one before
     * replacing it.
     */
    static Activity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        if(activity!=null){
            activity.finish();
        }

        activity =this;
        Log.e("test", "==NonActivity onCreate");
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    /**
     * Reports only whether a reference is held, not whether the screen is visible; it becomes
     * false after finishActivity or the current instance's onDestroy.
     */
    public static boolean isShowing(){
        DebugUtils.Log("test","activity  ="+activity);
        if(activity==null){
            return false;
        }else{

            return true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
/**
 * Clears the field right away instead of waiting for onDestroy, so isShowing turns false at once;
 * any exception is swallowed.
 */
public static void finishActivity(){
    try {
        if (activity != null) {
            activity.finish();
            activity = null;
            Log.e("test", "==NonActivity finishActivity");
        }
    }catch (Exception e){

    }

}
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // 只清除指向自身的引用，避免把新打开的实例清掉
        if (activity == this) {
            activity =null;
        }
        super.onDestroy();
    }
}
