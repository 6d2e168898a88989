/*
 * Warning screen shown while BlueToothManager.isReguard is set, keeping only the newest instance
 * through the static seleActivity. onCreate finishes at once when the flag is clear. Otherwise it
 * shows the warning texts in the language chosen by BlueToothManager.isEn and registers a receiver
 * that closes the screen on action.da.finish_regulation or switches language on
 * com.action.launage. The back key is ignored; the screen is closed by that broadcast, by
 * finishSelf(), by a newer instance, or by the navigation button, which opens LauncherActivity in
 * a fresh task.
 */
package com.jallelix.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.eric.bluetooth.manager.BlueToothManager;

/**
 * desc:受监管时强制显示的提示界面，同一时间只保留一个
 */
public class RegulationActivity extends BaseActivity {


    /**
     * isShowing is cleared on finish paths and when the newest instance is destroyed; isShown
     * stays true once set.
     */
    public static boolean isShowing = false;
    public static boolean isShown = false;
    private Button btn_navi_music;
    private TextView tvWarn, tvWarnTip;

    /**
     * Newest instance, used to finish an older one during onCreate and by finishSelf().
     */
    static RegulationActivity seleActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //只能显示一个
        try {
            // A previous instance is finished before this one becomes current, so two launches
            // leave a single screen.
            if (seleActivity != null) {
                seleActivity.finish();
            }
            seleActivity = this;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When not regulated, this instance has already become seleActivity but finishes before
        // setting isShowing or registering the receiver; onDestroy then clears seleActivity and
        // skips unregistering.
        if (!BlueToothManager.isReguard) {
            RegulationActivity.this.finish();
            return;
        }

        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_regulation);

        tvWarn = (TextView) this.findViewById(R.id.warn);
        tvWarnTip = (TextView) this.findViewById(R.id.warn_tip);
        btn_navi_music = (Button) this.findViewById(R.id.btn_navi_or_music);

        isShown = true;//调到这里时，表示已经显示过了
        isShowing = true;


        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter admits only these two actions, so getAction() is non-null.
                // isFinishing() skips a second finish when the navigation button has already
                // finished this screen before sending the broadcast.
                if (intent.getAction().equals("action.da.finish_regulation")) {
                    if (!isFinishing()) {
                        RegulationActivity.this.finish();
                    }
                } else if (intent.getAction().equals("com.action.launage")) {
                    boolean isEn = intent.getBooleanExtra("isEn", false);
                    if (isEn) {
                        tvWarn.setText(R.string.warn_en);
                        tvWarnTip.setText(R.string.warn_tip_en);
                        btn_navi_music.setText(R.string.navi_or_music_en);
                    } else {
                        tvWarn.setText(R.string.warn);
                        tvWarnTip.setText(R.string.warn_tip);
                        btn_navi_music.setText(R.string.navi_or_music);
                    }
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter("action.da.finish_regulation");
        intentFilter.addAction("com.action.launage");
        registerReceiver(broadcastReceiver, intentFilter);

        getSharedPreferences("bluetooth", MODE_PRIVATE);
        // The initial language comes from BlueToothManager.isEn; later changes arrive through the
        // com.action.launage broadcast.
        if (BlueToothManager.isEn) {
            tvWarn.setText(R.string.warn_en);
            tvWarnTip.setText(R.string.warn_tip_en);
            btn_navi_music.setText(R.string.navi_or_music_en);
        } else {
            tvWarn.setText(R.string.warn);
            tvWarnTip.setText(R.string.warn_tip);
            btn_navi_music.setText(R.string.navi_or_music);
        }

        Log.i("RegulationActivity","onCreate...");
    }


    @Override
    protected void onDestroy() {
        // An older screen destroyed after a newer one's onCreate leaves the newer one's state.
        if (seleActivity == this) {
            isShowing = false;
            seleActivity = null;
        }
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }

    private BroadcastReceiver broadcastReceiver;

    /**
     * Finishes the current instance at once or, when none exists yet, retries once after 2000 ms.
     * The delayed retry does not clear isShowing itself; onDestroy does that when the finished
     * instance is the newest. new Handler() binds to the caller's Looper, so the caller needs one.
     */
    public static void finishSelf() {
        Log.i("test", "RegulationActivity finishSelf");
        if(seleActivity!=null) {
            seleActivity.finish();
            isShowing = false;
        }else{
            //界面可能尚未创建完成，延时2秒再次尝试关闭
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(seleActivity!=null){
                        seleActivity.finish();
                    }
                }
            },2000);
        }
    }

    /*显示音乐导航页面*/
    public void btn_show_navi_and_music(View view) {
        Intent intent=new Intent();
        intent.setClass(this, LauncherActivity.class);
        intent.putExtra("showType",3);
        // NEW_TASK with CLEAR_TASK replaces the whole task with the launcher; the broadcast
        // afterwards also reaches any other instance that still has its receiver registered.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        sendBroadcast(new Intent("action.da.finish_regulation"));
        isShowing = false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Back presses are consumed without effect, so the key cannot leave this screen.
     */
    @Override
    public void onBackPressed() {
    }
}
