/*
 * Shows a draggable overlay window during a call, first with the phone number, then with an
 * elapsed-time counter, plus a hang-up control. A single lazily created instance holds the
 * WindowManager and a Handler. show() inflates the layout into the static activeView, adds it as a
 * system alert window and starts a TimeThread, whose loop posts one tick per second to the
 * Handler, which rewrites the label. Touches drag the window by rewriting its layout params. The
 * hang-up tap ends the call by reflection and then calls dimissView(), which removes the window
 * and stops the loop so show() can add it again.
 */
package com.jallelix.bluetooth;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eric.bluetooth.utils.ScreenUtil;

import java.lang.reflect.Method;

/**
 * desc:显示通话中的悬浮窗
 */
public class PhoneActiveDialogView extends View implements View.OnTouchListener ,View.OnClickListener{


    public static final int HANDLER_CHANGE_TIME=3;
    public static final int HANDLER_CHANGE_PHONENUMEBR=4;

    public static final int PHONE_OPERATION_ANSWER=1;//接听电话
    public static final int PHONE_OPERATION_CALL=2;//拨打电话

    private TextView tv_calling_tip;

    private Context baseContext;

    private WindowManager.LayoutParams mWMParams;
    private WindowManager mWM;
    /**
     * Set by show() and cleared by dimissView(); while it is non-null show() returns at once, so
     * at most one overlay is added at a time.
     */
    public static View activeView;
    public static PhoneActiveDialogView phoneActiveDialogView;
    private LinearLayout ll_bungUp;

    public TimeThread timeThread;

    /**
     * The first caller's context is kept for inflating, the WindowManager and the
     * TelephonyManager; contexts passed on later calls are ignored.
     */
    public static PhoneActiveDialogView getInstance(Context context){
        if(phoneActiveDialogView==null){
            phoneActiveDialogView=new PhoneActiveDialogView(context);
        }
        return phoneActiveDialogView;
    }

    /**
     * Loop condition for TimeThread, set true by show() and false by dimissView(); the thread
     * checks it once per second, so it exits up to a second after dismissal.
     */
    private boolean timeThreadStart=false;

    private PhoneActiveDialogView(Context context) {
        super(context);

        this.baseContext=context;

        mWM= (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Handler(Callback) binds to the Looper of the constructing thread, so the thread that
        // first calls getInstance() must have one, and every label update runs on it.
        mHandler =new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if(msg.what==HANDLER_CHANGE_TIME) {
                    int second = msg.arg1;
                    showTimeChange(second);
                }else if(msg.what==HANDLER_CHANGE_PHONENUMEBR){
                    tv_calling_tip.setText(phoneNumber);
                }
                return false;
            }
        });
    }

    private String phoneNumber;
    public void show(String phoneNumber) {
        if(activeView!=null){
            return;
        }
        this.phoneNumber=phoneNumber;
        activeView=LayoutInflater.from(baseContext).inflate(R.layout.active_call_view_layout,null);
        activeView.setOnTouchListener(this);

        ll_bungUp = (LinearLayout) activeView.findViewById(R.id.ll_hungup);
        ll_bungUp.setOnClickListener(this);
        tv_calling_tip=(TextView)activeView.findViewById(R.id.tv_calling_tip);

        // BOTTOM gravity makes y the distance from the screen's bottom edge to the window's
        // bottom, which is why move() converts raw touch y into that form. FLAG_NOT_FOCUSABLE with
        // FLAG_NOT_TOUCH_MODAL keeps key focus off the overlay and passes touches outside it to
        // the windows behind.
        mWMParams = new WindowManager.LayoutParams();
        mWMParams.type= WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        mWMParams.flags= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        mWMParams.gravity= Gravity.LEFT|Gravity.BOTTOM;
        mWMParams.x=0;
        mWMParams.y=0;

        mWMParams.width= ViewGroup.LayoutParams.WRAP_CONTENT;
        mWMParams.height= ViewGroup.LayoutParams.WRAP_CONTENT;

        second=0;
        mWM.addView(activeView,mWMParams);
        // The number stays only until the first tick, which the thread sends without delay with
        // second 0, replacing it with " 00:00:00".
        tv_calling_tip.setText(phoneNumber);
        timeThreadStart=true;
        timeThread=new TimeThread();
        timeThread.start();
    }

    public Handler mHandler;

    class TimeThread extends Thread{

        public TimeThread(){
            second=0;
        }

        @Override
        public void run() {
            while (timeThreadStart){
                // Posts the current count before incrementing, so ticks carry 0, 1, 2 and so on,
                // one second apart; an interrupt only cuts one sleep short and the loop goes on.
                Message message=mHandler.obtainMessage();
                message.what=HANDLER_CHANGE_TIME;
                message.arg1=second;
                mHandler.sendMessage(message);
                second++;
                try {
                    Thread.sleep(1000);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
            }
            super.run();
        }
    }

    int second=0;
    /**
     * Example: 3725 gives 3725/3600 = 1, 3725%3600/60 = 2, 3725%60 = 5, shown as " 01:02:05".
     * Hours have no cap, so 360000 seconds shows as 100:00:00.
     */
    private void showTimeChange(int second) {
        Log.i("test","------------showTimeChange second="+second);
        Log.i("test","------------tv_calling_tip="+tv_calling_tip);

        String hms = String.format("%02d:%02d:%02d", second/3600,second%3600/60,second%60);

        if(tv_calling_tip!=null) {
            tv_calling_tip.setText(" "+hms);
            Log.i("test", "------------tv_calling_tip setText " + tv_calling_tip.getText());
        }

    }

    float x=0;
    float y=0;
    float mTouchX=0f;
    float mTouchY=0f;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        x = (int) event.getRawX();
        y = (int) event.getRawY();
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                mTouchX = event.getX();
                mTouchY= event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                move(x,y);
                break;
            case MotionEvent.ACTION_UP:
                move(x,y);
                mTouchX=0;
                mTouchY=0;
                break;
        }
        return true;
    }

    public void move(float x,float y) {
        if(activeView==null){
            return;
        }

        mWMParams.x = (int) (x - mTouchX);

        // Example: screen height 1080, raw y 600, down offset 20, view height 100 gives y = 1080 -
        // 580 - 100 = 400, which puts the view's top at 580, the finger position minus its offset.
        mWMParams.y = ScreenUtil.getScreenHeight(getContext())-(int)(y - mTouchY)-activeView.getHeight();
        mWM.updateViewLayout(activeView, mWMParams); // 刷新显示
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==ll_bungUp.getId()){
            endCall();
            dimissView();
        }
    }


    /**
     * Gets the hidden ITelephony object through TelephonyManager's non-public getITelephony method
     * and invokes its endCall method by reflection. Any failure is printed and swallowed, so
     * onClick still goes on to dismiss the overlay.
     */
    public void endCall(){
        try {
            // Get the boring old TelephonyManager
            TelephonyManager telephonyManager =
                    (TelephonyManager)baseContext.getSystemService(Context.TELEPHONY_SERVICE);

            // Get the getITelephony() method
            Method methodGetITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony");

            // Ignore that the method is supposed to be private
            methodGetITelephony.setAccessible(true);

            // Invoke getITelephony() to get the ITelephony interface
            Object telephonyInterface = methodGetITelephony.invoke(telephonyManager);

            // Get the endCall method from ITelephony
            Method methodEndCall = telephonyInterface.getClass().getDeclaredMethod("endCall");

            // Invoke endCall()
            methodEndCall.invoke(telephonyInterface);

        } catch (Exception ex) { // Many things can go wrong with reflection calls
            ex.printStackTrace();
        }
    }


    public void dimissView(){
        try {
            if (activeView != null) {
                mWM.removeView(activeView);
            }
        }catch (Exception e){
        }finally {
            // Cleared even when removeView throws (the view was not attached), so show() can add
            // the overlay again.
            activeView = null;
            timeThreadStart = false;
        }
    }


}
