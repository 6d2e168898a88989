/*
 * Locks the screen orientation by attaching a zero-size, non-focusable overlay view whose window
 * parameters request that orientation, and releases the lock by removing the view. onStartCommand
 * reads the orientation and isForce extras. A forced request or a release (-1) is applied at once.
 * An unforced request starts AppMonitorThread, which every second checks the top activity with
 * AppManager and posts 1 (force landscape) or 2 (release) to mHandler on the main thread. Each
 * change is broadcast as da_state_action, and the accelerometer rotation setting is turned off
 * while locked and back on when released, unless Utils.isAndroidM() is true.
 */
package com.eric.bluetooth.manager;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.eric.bluetooth.utils.DebugUtils;
import com.eric.bluetooth.utils.Utils;

public class ScreenOrientonService extends Service {
    /**
     * True only when the last start request had orientation 0. The monitor thread forces landscape
     * only while this is set.
     */
    private static boolean want2Land;
    /**
     * Volatile, because the main thread writes it and the monitor thread reads it in its loop
     * condition.
     */
    private volatile boolean threadFlag = false;
    private AppManager appOratationManager;
    AppMonitorThread appMonitorThread;
    /**
     * Public static flag: true while a landscape lock is applied, false after a release.
     */
    public static boolean isLand;

    public ScreenOrientonService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null) {
                // Defaults to -1 when the extra is missing, which releases the lock and also ends
                // the monitor loop through threadFlag.
                int screenOrientation = intent.getIntExtra("orientation", -1);
                want2Land = (screenOrientation == 0);
                setScreen2Land(screenOrientation, intent.getBooleanExtra("isForce",false));
                if(screenOrientation == -1){
                    threadFlag = false;
                }
                DebugUtils.Log("test", "===onStartCommand 横竖屏 orientation=" + screenOrientation);
            }
            appOratationManager = new AppManager(this);
            // Rebuilt on every start command and assigned after setScreen2Land has run. The
            // monitor thread sleeps one second before its first post.
            mHandler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            setScreen2Land(0,true);
                            break;
                        case 2:
                            setScreen2Land(-1,false);
                            break;
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        DebugUtils.Log("test", "===onStartCommand 横竖屏 onDestroy");
        // Clears the flag and interrupts the sleeping thread first, so no post can re-lock the
        // screen after the release below.
        threadFlag = false;
        if (appMonitorThread != null) {
            appMonitorThread.interrupt();
        }
        setScreen2Land(-1,false);
        super.onDestroy();
    }

    private static int screen_oriention = -1;

    public void setScreen2Land(int orientation, boolean isForceEnable) {

        if (getResources().getConfiguration().orientation == orientation){
            return;
        }

        screen_oriention = orientation;
        //判断屏幕再次切换前的状态(横屏还是竖屏)是否被强制
        if(!isForceEnable && orientation!=-1){
            threadFlag = true;
            if(appMonitorThread != null){
                appMonitorThread.interrupt();
            }
            appMonitorThread = new AppMonitorThread();
            appMonitorThread.start();
        }else{
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            if(orientation != -1){
                // TYPE_TOAST is used unless Utils.isAndroidO() is true, in which case
                // TYPE_APPLICATION_OVERLAY is used.
                int type = WindowManager.LayoutParams.TYPE_TOAST;
                if(Utils.isAndroidO()){
                    type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                }
                // Zero width and height with FLAG_NOT_FOCUSABLE, so the view carries only the
                // orientation request and takes no input.
                WindowManager.LayoutParams wParam = new WindowManager.LayoutParams(0, 0,
                        type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                wParam.gravity = Gravity.TOP;
                if(screenControlView == null){
                    screenControlView = new View(this);
                    // The tag records whether the view is attached: false means it must be added,
                    // true means its layout can be updated in place.
                    screenControlView.setTag(false);
                }

                wParam.screenOrientation = orientation;

                boolean landscape = orientation == 0;
                try {
                    isLand = landscape;

                    if (!(Boolean) screenControlView.getTag()) {
                        try {
                            // Removes any earlier attachment first. The exception thrown when the
                            // view is not attached is caught, and addView still runs.
                            wm.removeViewImmediate(screenControlView);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        wm.addView(screenControlView, wParam);
                        screenControlView.setTag(true);
                    } else {
                        wm.updateViewLayout(screenControlView, wParam);
                        screenControlView.setTag(true);
                    }

                    onScreenLandscape(true);

                    if(!Utils.isAndroidM()){
                        Settings.System.putInt(this
                                .getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                    }
                } catch (Exception e) {
                    try{
                        e.printStackTrace();
                    }catch (Exception e1){
                        e1.printStackTrace();
                    }
                }
            }else{
                if(screenControlView !=null){
                    try{
                        isLand = false;
                        onScreenLandscape(false);
                        // The view is removed only if its tag says it is attached, so repeated
                        // releases are no-ops apart from the settings write.
                        if ((Boolean) screenControlView.getTag()) {
                            wm.removeViewImmediate(screenControlView);
                            screenControlView.setTag(false);
                        }
                        onScreenPortrait();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if(!Utils.isAndroidM()){
                    Settings.System.putInt(ScreenOrientonService.this
                            .getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
                }
            }
        }
    }
    private View screenControlView;

    /**
     * Takes the single most recent running task and passes its top activity's package and class
     * names to AppManager. It throws if no task is returned, and the monitor thread catches that.
     */
    public boolean getForceEnable() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        ActivityManager.RunningTaskInfo cinfo = manager.getRunningTasks(1).get(0);

        ComponentName component = cinfo.topActivity;

        String packageName = component.getPackageName();

        String activityClassName = component.getClassName();

        return appOratationManager.isAppForceEnable(packageName, activityClassName);
    }

    /**
     * Uses the same action string as MainService.DA_STATE, so receivers of MainService's states
     * also see orientation changes.
     */
    public void onScreenLandscape(boolean landscape){
        Intent intent = new Intent("da_state_action");
        intent.putExtra("state", landscape?MainService.DA_STATE_SCREEN_HORIZON:MainService.DA_STATE_SCREEN_AUTO);
        sendBroadcast(intent);
    }

    public void onScreenPortrait(){

    }
    /**
     * Sleeps before each check and posts on every pass, even when nothing changed. An interrupt
     * during the sleep ends the thread at once, while clearing threadFlag ends it after the
     * current pass.
     */
    class AppMonitorThread extends Thread {
        @Override
        public void run() {
            while (threadFlag) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Replaced by a newer monitor thread, or the service is destroyed.
                    return;
                }
                try {
                    if(want2Land && getForceEnable()){
                        mHandler.sendEmptyMessage(1);
                    }else{
                        mHandler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private Handler mHandler;

}
