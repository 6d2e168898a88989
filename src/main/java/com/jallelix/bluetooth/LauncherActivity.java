/*
 * Hosts a paged launcher grid that shows either the full app list or a music and navigation
 * subset, depending on the "showType" extra read in onCreate and onNewIntent. The ScrollLayout
 * lays the list out four columns by two rows, and a row of page dots follows the current page.
 * When the user leaves edit mode, their drag order is written to DBHelp as indices from 0, in one
 * table or the other by isRegulation. AppChangeReceiver keeps the grid, mList and the stored order
 * in step with package installs and removals. onResume walks through a chain of permission dialogs
 * and then acts once on a show type left pending in BlueToothManager.
 */
package com.jallelix.bluetooth;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eric.bluetooth.manager.AppManager;
import com.eric.bluetooth.manager.BlueToothManager;
import com.eric.bluetooth.manager.GestureHand;
import com.eric.bluetooth.model.AppInfo;
import com.eric.bluetooth.utils.AccessibilityUtils;
import com.eric.bluetooth.utils.DBHelp;
import com.eric.bluetooth.utils.PermisionUtils;
import com.eric.bluetooth.utils.UStats;
import com.eric.bluetooth.utils.Utils;
import com.eric.launcher.AppView;
import com.eric.launcher.ScrollAdapter;
import com.eric.launcher.ScrollLayout;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.gesture.Sgesture;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as listener for its own ScrollLayout and ScrollAdapter callbacks and for hand-gesture data
 * from GestureHand. Static fields let other classes read its state and reach the live instance.
 */
public class LauncherActivity extends Activity implements ScrollLayout.OnAddOrDeletePage, ScrollLayout.OnPageChangedListener, ScrollLayout.OnEditModeListener, ScrollAdapter.OnAppItemClickListener, ScrollLayout.OnItemDelListener, GestureHand.OnGestureHandData {
    /**
     * Static copy of the adapter built in initView; onDestroy clears it only when this instance
     * still owns selfActivity.
     */
    private static ScrollAdapter mItemsAdapter;
    /**
     * The single live launcher: each onCreate finishes any previous instance before taking this
     * slot, and finishSelf acts through it.
     */
    private static Activity selfActivity;
    /**
     * True from onResume until onStop; other classes can read this to know whether the launcher is
     * in front.
     */
    public static boolean isShowing = false;
    /**
     * Set just before the usage-access settings screen is launched, and reset on the next
     * onResume.
     */
    public static boolean isWaitOpenAppStatSetting = false;
    private AppChangeReceiver appChangeReceiver;
    /**
     * True for show types 1 to 4, false for 0 and SHOW_TYPE_ALL. It picks both the app list and
     * the DBHelp table that the order is saved to.
     */
    boolean isRegulation = false;
    private LinearLayout ll_pagePoint;
    private List<AppInfo> mList;

    private DBHelp dbHelp;
    private AppManager appManager;
    private ScrollLayout mContainer;
    /**
     * Page index used for the dot indicator. updatePagePointView reloads it from the container and
     * clamps it.
     */
    int currentPage = 0;
    private List<ImageView> iv_pagePoints;
    public static final int SHOW_TYPE_ONLY_NAVI = 1;
    public static final int SHOW_TYPE_ONLY_MUSIC = 2;
    public static final int SHOW_TYPE_NAVI_AND_MUSIC = 3;
    public static final int SHOW_TYPE_OTHER = 4;
    public static final int SHOW_TYPE_ALL = 5;
    /**
     * Static, so the last requested type carries over to a later launch whose intent has no
     * "showType" extra.
     */
    public static int lastShowType = SHOW_TYPE_ALL;
    /**
     * Time of the most recent app launch from the grid, in System.currentTimeMillis units.
     */
    public static long setUpAppTime = 0;
    private Dialog recentAppSettingDialog;
    /**
     * Countdown seconds for the video warning button. It is an instance field and is never reset,
     * so a second dialog in the same instance would start from wherever the first stopped.
     */
    private int times = 5;
    private Handler mHandler = new Handler();
    Sgesture mGesture;
    GestureHand mGestureHand;
    private static TextView tvText;
    private static TextView tvTest;
    private Dialog accesslibityDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extra is read before super.onCreate so isRegulation is settled before any list is
        // loaded. Example: showType 2 gives isRegulation true; a missing extra keeps the previous
        // lastShowType.
        lastShowType = getIntent().getIntExtra("showType", lastShowType);
        isRegulation = (lastShowType != 0 && lastShowType != SHOW_TYPE_ALL);

        super.onCreate(savedInstanceState);
        PermisionUtils.verifySystemAlertPermissions(this);
        // Keeps at most one launcher alive, because a new launch finishes the old one before
        // taking over the static slot.
        if (selfActivity != null) {
            selfActivity.finish();
        }
        selfActivity = this;
        // finish() only marks the activity to close, so the rest of onCreate still runs and the
        // layout is still built.
        if (!BlueToothManager.isHandShakeSuccss) {
            finish();
        }

        setContentView(R.layout.launcher_layout);
        ll_pagePoint = (LinearLayout) findViewById(R.id.ll_pagePoint);
        appManager = new AppManager(this);
        dbHelp = new DBHelp(this);

        // The full app list must load before getDataFromCache asks AppManager for either the
        // subset or the system list.
        appManager.loadAllAppList();
        // initView feeds mList to the adapter, so it has to be filled before initView runs.
        getDataFromCache();
        initView();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        appChangeReceiver = new AppChangeReceiver();
        registerReceiver(appChangeReceiver, filter);
        tvTest=(TextView)findViewById(R.id.tv_test);
        EventBus.getDefault().register(this);

        Log.i("LauncherActivity", "onCreate");
        // On devices whose model string matches, the Sgesture SDK is set up, and gesture tracking
        // starts only if that setup returned true. Any exception is logged and the launcher
        // carries on without gestures.
        if ("samsung".equals(Utils.getModel(this))) {
            try {
                if (initialSamsungGeature()) {
                    mGestureHand.start(0);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // For this one device marketing name, screen auto-rotation is switched on, but only if the
        // app already holds write-settings permission.
        if ("HUAWEI P30".equals(Utils.getProperty(this, "ro.config.marketing_name"))) {

            if (Settings.System.canWrite(this)) {
                Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
            }
        }

    }
    /**
     * Returns false and leaves mGestureHand null when the SDK rejects the context or is not
     * supported. On success, GestureHand runs on the main looper and reports back through
     * onGestureHandData.
     */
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

    /**
     * EventBus calls this on the main thread for any String posted to the default bus, and the
     * text is shown in the debug view.
     */
    public void onEventMainThread(String text) {
        tvTest.setText(text);
    }

    @Override
    protected void onPause() {
        Log.i("LauncherActivity", "onPause");
        // Leaving the screen commits any edit in progress, so the drag order is saved before the
        // activity can be stopped or killed.
        saveEditResult();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.i("LauncherActivity", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    /**
     * Replaces mList with a new list from AppManager; the old list is dropped, not merged into the
     * new one.
     */
    private void getDataFromCache() {
        if (isRegulation) {
            mList = appManager.getMusicAndNaviApps(true);
        } else {
            mList = appManager.getSystemAppList();
        }


    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A relaunch, for example from onResume with FLAG_ACTIVITY_CLEAR_TOP, arrives here. The
        // list and grid are rebuilt for the new type, and a missing extra keeps the current type.
        int type = intent.getIntExtra("showType", lastShowType);
        Log.i("LauncherActivity", "onNewIntent showType=" + lastShowType);
        lastShowType = type;
        isRegulation = (lastShowType != 0 && lastShowType != SHOW_TYPE_ALL);
        getDataFromCache();

        initView();
        super.onNewIntent(intent);
    }

    private void initView() {
        // Rebuilds the adapter on every call, so onNewIntent gets a fresh grid. Grid size is four
        // columns by two rows, which puts eight apps on each page.
        mContainer = (ScrollLayout) findViewById(R.id.container);

        // Leaves edit mode first, so a rebuild never starts in the middle of an edit.
        mContainer.showEdit(false);
        mItemsAdapter = new ScrollAdapter(this, mList);
        mItemsAdapter.setOnAppItemClickListener(this);
        currentPage = mContainer.getCurrentPage();
        mContainer.setOnAddPage(this);
        mContainer.setOnPageChangedListener(this);
        mContainer.setOnEditModeListener(this);
        mContainer.setSaAdapter(mItemsAdapter);
        mContainer.setColCount(4);
        mContainer.setRowCount(2);
        // refreView presumably lays out the pages, and must run after the adapter and grid size
        // are set so that getTotalPage in updatePagePointView is current.
        mContainer.refreView();
        mContainer.setOnItemDelListener(this);
        iv_pagePoints = new ArrayList<ImageView>();
        updatePagePointView();

    }

    /**
     * Rebuilds the dots from scratch: one ImageView per page, with the current page marked as
     * selected.
     */
    private void updatePagePointView(){
        ll_pagePoint.removeAllViews();
        iv_pagePoints.clear();
        currentPage=mContainer.getCurrentPage();
        // Example: the container reports page 2 but only 2 pages remain (0 and 1) after an
        // uninstall; the page resets to 0 and the container jumps there without animation.
        if(currentPage>=mContainer.getTotalPage()){
            currentPage=0;
            mContainer.snapToScreenNoAnimation(0);
        }
        for (int i = 0; i < mContainer.getTotalPage(); i++) {
            ImageView iv_pagePoint = new ImageView(this);
            if (i == currentPage) {
                iv_pagePoint.setImageResource(R.drawable.point_selected);
            } else {
                iv_pagePoint.setImageResource(R.drawable.point_nor);
            }
            // A left padding of 20 px spaces the dots apart in the horizontal row.
            iv_pagePoint.setPadding(20, 0, 0, 0);
            ll_pagePoint.addView(iv_pagePoint);
            iv_pagePoints.add(iv_pagePoint);
        }
    }

    @Override
    protected void onDestroy() {
        Log.i("LauncherActivity", "onDestroy");
        // Undoes the receiver and EventBus registrations made in onCreate, so the destroyed
        // activity gets no further callbacks.
        unregisterReceiver(appChangeReceiver);
        EventBus.getDefault().unregister(this);
        // A newer launcher may already have taken the static fields; they stay its own.
        if (selfActivity == this) {
            selfActivity = null;
            mItemsAdapter = null;
        }
        super.onDestroy();
    }


    /**
     * If no launcher exists yet, one retry is scheduled a second later. new Handler() binds to the
     * calling thread's Looper, so the caller must be on a thread that has one.
     */
    public static void finishSelf() {
        Log.i("test", "LauncherActivity finishSelf");
        if (selfActivity != null) {
            selfActivity.finish();
        } else {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (selfActivity != null) {
                        selfActivity.finish();
                    }
                }
            }, 1000);

        }
    }

    @Override
    public void onBackPressed() {
        // super is never called, so Back never closes the launcher; it only ends edit mode and
        // saves the order.
        saveEditResult();
    }

    /**
     * Only acts while editing. It leaves edit mode, clears the table for the current mode, then
     * writes each package with its position in visual order. Example: items A, B, C are stored as
     * A=0, B=1, C=2. Exceptions are logged and swallowed.
     */
    private void saveEditResult() {
        try {
            if (mContainer.isEditting()) {
                mContainer.showEdit(false);
                List<AppInfo> itemList = mContainer.getAllMoveItems();
                // Clearing first means no stale rows or duplicate positions remain when fewer apps
                // are written back.
                dbHelp.clearTable(isRegulation);
                int index = 0;
                for (AppInfo appInfo : itemList) {
                    Log.i("test", isRegulation + "==" + appInfo.getPkgName() + "=" + index);
                    if (!isRegulation) {
                        dbHelp.addAppInfo(appInfo.getPkgName(), index++);
                    } else {
                        dbHelp.addRegulationAppInfo(appInfo.getPkgName(), index++);
                    }

                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEdit() {
        Log.e("test", "onEdit");
    }

    @Override
    public void onPage2Other(int former, int current) {
        Log.e("test", "former-->" + former + "  current-->" + current);
        // Only the images of existing dots are swapped; if the page count changed,
        // updatePagePointView has to rebuild the dots.
        for (int i = 0; i < iv_pagePoints.size(); i++) {
            if (i == current) {
                iv_pagePoints.get(i).setImageResource(R.drawable.point_selected);
            } else {
                iv_pagePoints.get(i).setImageResource(R.drawable.point_nor);
            }
        }
    }

    @Override
    public void onAddOrDeletePage(int pageIndex, boolean isAdd) {
        Log.e("test", "page-->" + pageIndex + "  isAdd-->" + isAdd);

    }


    @Override
    public void OnAppItemClickListener(AppView cellView) {
        try {
            Log.i("test", " OnAppItemClickListener edit=" + mContainer.isEditting() + " scrolling=" + mContainer.isScrolling());
            // Taps are ignored during edit mode or a page scroll, so dragging or swiping never
            // launches an app.
            if (!mContainer.isEditting() && !mContainer.isScrolling()) {
                AppInfo appInfo = (AppInfo) cellView.getTag();
                Log.i("test", " OnAppItemClickListener appInfo=" + appInfo);
                Intent intent = appInfo.getIntent();

                // The package is taken out of the hide list on its first launch, and that launch
                // clears the target app's task so it starts fresh.
                if (BlueToothManager.musicAppHideList.contains(appInfo.getPkgName())) {
                    BlueToothManager.musicAppHideList.remove(appInfo.getPkgName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }

                // The launch time is recorded before startActivity.
                LauncherActivity.setUpAppTime = System.currentTimeMillis();
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onItemUninstallListener(View v) {

        // The AppView tag holds its AppInfo; uninstallApplication gets only the package name. Grid
        // updates come later through AppChangeReceiver.
        AppInfo appInfo = (AppInfo) v.getTag();

        appManager.uninstallApplication(appInfo.getPkgName());


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the screen ends any wait for the usage-access setting.
        isWaitOpenAppStatSetting = false;

        // Checks run in order: first the accessibility dialog if it is needed and off, then the
        // usage-access dialog if usage stats come back empty. Otherwise any stale dialog is
        // dismissed and the video warning is shown once per process.
        if (Utils.isAndroidL()) {
            Log.i("test", "getUsageStatsList======" + UStats.getUsageStatsList(this).size());
            if (AccessibilityUtils.isNeedAccessibility(this) && !AccessibilityUtils.isAccessbibityOn(this)) {
                showAccesslibityDialogDialog();
            } else if (UStats.getUsageStatsList(this).size() == 0) {

                showRecentAPPSettingDialog();
                // Returning early also skips setting isShowing and handling the pending show type
                // until usage access is granted.
                return;
            } else {
                if (AccessibilityUtils.isNeedAccessibility(this) && (accesslibityDialog != null && accesslibityDialog.isShowing())) {
                    accesslibityDialog.dismiss();
                } else if (recentAppSettingDialog != null && recentAppSettingDialog.isShowing()) {
                    recentAppSettingDialog.dismiss();
                    // isVideoAppWarnShown is static, so the warning appears at most once per
                    // process, across all launcher instances.
                    if (!isVideoAppWarnShown) {
                        showVideoAppWarnDialog();
                        isVideoAppWarnShown = true;
                    }
                } else {
                    if (!isVideoAppWarnShown) {
                        try {
                            showVideoAppWarnDialog();
                        } catch (Exception e) {
                        }
                        isVideoAppWarnShown = true;
                    }
                }
            }
        }


        Log.i("LauncherActivity", "onResume");
        // Reached only when the usage-access check has not returned early.
        isShowing = true;
        // A negative delay_show_type means nothing is pending. It is set back to -1 once it has
        // been handled, so each pending value is acted on a single time.
        if (BlueToothManager.delay_show_type >= 0) {
            Log.i("test", "receiver delay_show_type=" + BlueToothManager.delay_show_type + " isShown=" + RegulationActivity.isShown);
            // Type 6 hands off to RegulationActivity in a new, cleared task and finishes this
            // launcher, unless RegulationActivity is already shown.
            if (BlueToothManager.delay_show_type == 6 && !RegulationActivity.isShown) {
                Intent showIntent = new Intent();
                showIntent.setClass(this, RegulationActivity.class);
                showIntent.putExtra("source", "100");
                showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(showIntent);
                finish();
            } else if (BlueToothManager.delay_show_type == 3 || BlueToothManager.delay_show_type == 5 || (RegulationActivity.isShown && BlueToothManager.delay_show_type == 5)) {
                if (!BlueToothManager.isHandShakeSuccss) {
                    this.finish();
                }
                Intent showIntent = new Intent();
                showIntent.setClass(this, LauncherActivity.class);
                showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                showIntent.putExtra("showType", BlueToothManager.delay_show_type);
                startActivity(showIntent);
            }
            BlueToothManager.delay_show_type = -1;
        }

    }


    @Override
    protected void onStart() {
        Log.i("test", "LauncherActivity onStart");
        Log.i("LauncherActivity", "onStart");
        super.onStart();

    }

    /**
     * Usage-access prompt. It cannot be cancelled or closed by touching outside, so it stays up
     * until its button opens settings or onStop dismisses it.
     */
    private void showRecentAPPSettingDialog() {
        if (recentAppSettingDialog != null && recentAppSettingDialog.isShowing()) {
            recentAppSettingDialog.dismiss();
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.recent_app_setting_dialog, null);
        // From Android M on, the dialog is a normal window tied to the activity. Before M it uses
        // the application context with a system-alert window, which needs the overlay permission
        // checked in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            recentAppSettingDialog = new Dialog(this);
            recentAppSettingDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        } else {
            recentAppSettingDialog = new Dialog(getApplicationContext());
            recentAppSettingDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        // requestFeature must come before addContentView; the framework rejects a feature request
        // once content is set.
        recentAppSettingDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        recentAppSettingDialog.setCancelable(false);
        recentAppSettingDialog.setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        recentAppSettingDialog.addContentView(view, params);
        Button btnKnow = (Button) view.findViewById(R.id.btn_open_setting);
        btnKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Falls back step by step: usage-access settings, then security settings, then
                    // the Settings app class, then general settings. Each step applies only if
                    // Utils.isIntentAvailable reports the current intent unavailable.
                    Intent it = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (!Utils.isIntentAvailable(LauncherActivity.this, it)) {
                        it.setAction(Settings.ACTION_SECURITY_SETTINGS);
                    }
                    if (!Utils.isIntentAvailable(LauncherActivity.this, it)) {
                        it.setClassName("com.android.settings", "com.android.settings.Settings");
                    }
                    if (!Utils.isIntentAvailable(LauncherActivity.this, it)) {
                        it.setAction(Settings.ACTION_SETTINGS);
                    }
                    Log.i("test", "=============no acc=" + it.getAction());
                    // Set before startActivity so the flag is already up while the settings screen
                    // is open.
                    isWaitOpenAppStatSetting = true;
                    startActivity(it);
                    recentAppSettingDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
        try {

            if (!recentAppSettingDialog.isShowing()) {
                Log.i("test", "===========dialog show");
                recentAppSettingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result, including the one from the accessibility settings screen started with
        // request code 0, clears the wait flag set when that screen was opened.
        BlueToothManager.waitForAcce = false;
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reused by each call to showVideoAppWarnDialog; an old instance still showing is dismissed
     * first.
     */
    private Dialog videoAppWarn;
    /**
     * Static, so it lasts for the whole process, not just one activity instance.
     */
    private static boolean isVideoAppWarnShown = false;

    private void showVideoAppWarnDialog() {
        if (videoAppWarn != null && videoAppWarn.isShowing()) {
            videoAppWarn.dismiss();
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.video_warn_dialog, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            videoAppWarn = new Dialog(this);
            videoAppWarn.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        } else {
            videoAppWarn = new Dialog(getApplicationContext());
            videoAppWarn.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        // As in the other dialogs, the no-title feature has to be requested before content is
        // added.
        videoAppWarn.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        videoAppWarn.addContentView(view, params);
        final Button btnKnow = (Button) view.findViewById(R.id.btn_open_setting);
        btnKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoAppWarn.dismiss();

            }
        });
        try {

            if (!videoAppWarn.isShowing()) {
                videoAppWarn.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // times-- shows the current value and then lowers it. With times at 5, the button reads 5,
        // then 4, 3, 2, 1 at one-second steps, and the dialog closes about five seconds after it
        // opened.
        btnKnow.setText(getString(R.string.start_to_use, times--));
        // Count down once per second, closing the dialog when it reaches zero
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (times <= 0) {
                    try {
                        if (videoAppWarn != null) {
                            videoAppWarn.dismiss();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    btnKnow.setText(getString(R.string.start_to_use, times--));
                    mHandler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    @Override
    protected void onStop() {
        Log.i("LauncherActivity", "onStop");
        // onPause has already saved any edit by now, so leaving edit mode here just resets the
        // view.
        isShowing = false;
        mContainer.showEdit(false);
        try {
            // Exceptions on dismiss are logged and swallowed, so the stop always reaches
            // super.onStop.
            if (recentAppSettingDialog != null && recentAppSettingDialog.isShowing()) {
                recentAppSettingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onStop();
    }

    //接受广播
    class AppChangeReceiver extends BroadcastReceiver {
        /**
         * Each broadcast replaces this field with a new AppManager on the receiver's context. It
         * is separate from the activity's own appManager.
         */
        AppManager appManager;

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                appManager = new AppManager(context);

                if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                    // The package name is whatever follows the first colon of the data URI.
                    // Example: "package:com.example.app" yields "com.example.app".
                    String packageName = intent.getDataString().substring(intent.getDataString().indexOf(":") + 1);
                    // An update (replacing) keeps the app where it was: its removal was skipped too.
                    if (context.getPackageName().equals(packageName) || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                        return;
                    }
                    // In music and navigation mode, an app not on the white list is left off the
                    // grid; AppManager is only told that the app list changed.
                    if (isRegulation && !appManager.isWhiteApp(packageName)) {
                        appManager.notifyAPPListChange();
                        return;
                    }
                    // Apps that isFilter rejects never reach mList or the grid.
                    AppInfo appInfo = appManager.getAppInfo(packageName);
                    if (appManager.isFilter(appInfo, LauncherActivity.this)) {
                        return;
                    }
                    mList.add(appInfo);
                    mContainer.addItemView(appInfo);
                    int index = 0;
                    List<AppInfo> itemList = mContainer.getAllMoveItems();
                    // The order table is rewritten the same way saveEditResult does it, so the new
                    // app's position is stored along with everyone else's.
                    dbHelp.clearTable(isRegulation);
                    for (AppInfo info : itemList) {
                        Log.i("test", isRegulation + "==" + info.getPkgName() + "=" + index);
                        if (!isRegulation) {
                            dbHelp.addAppInfo(info.getPkgName(), index++);
                        } else {
                            dbHelp.addRegulationAppInfo(info.getPkgName(), index++);
                        }
                    }
                    Log.i("homer", "安装了 :" + packageName);
                    // A new app can add a page, so the dots are rebuilt.
                    updatePagePointView();
                    appManager.notifyAPPListChange();
                }
                if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                    try {
                        String packageName = intent.getDataString().substring(intent.getDataString().indexOf(":") + 1);
                        if (context.getPackageName().equals(packageName) || intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                            return;
                        }
                        // Removes the package from the grid, then drops every matching entry from
                        // mList.
                        mContainer.removeItem(packageName);
                        Iterator<AppInfo> iterator = mList.iterator();
                        while (iterator.hasNext()) {
                            if (packageName.equals(iterator.next().getPkgName())) {
                                iterator.remove();
                            }
                        }
                        // The container is disabled after a removal, and nothing in this code
                        // turns it back on.
                        mContainer.setEnabled(false);
                        int index = 0;
                        List<AppInfo> itemList = mContainer.getAllMoveItems();
                        // After the removal the table is rebuilt from the remaining items, so
                        // positions run from 0 again with no gaps.
                        dbHelp.clearTable(isRegulation);
                        for (AppInfo info : itemList) {
                            Log.i("test", isRegulation + "==" + info.getPkgName() + "=" + index);
                            if (!isRegulation) {
                                dbHelp.addAppInfo(info.getPkgName(), index++);
                            } else {
                                dbHelp.addRegulationAppInfo(info.getPkgName(), index++);
                            }
                        }
                        Log.i("homer", "卸载了 :" + packageName);
                        // A removal can leave fewer pages, so the dots are rebuilt and the current
                        // page is clamped.
                        updatePagePointView();
                        appManager.notifyAPPListChange();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (intent.getAction().equals("action.evrlinker.recovery")) {
                    LauncherActivity.this.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Other subscribers get the new Configuration through the default EventBus before the
        // framework handles it.
        EventBus.getDefault().post(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onGestureHandDataChange(long timestamp, int angle, int speed) {
        // Angle and speed are also written to the debug view.
        tvTest.setText("angle:" + angle + "\nspeed=" + speed);
        // A page turn needs a speed of -1 or a speed from 61 to 99. Within that, an angle from 136
        // to 224 moves to the next page, and an angle from 1 to 44 or from 315 to 359 moves to the
        // previous one. Example: angle 180 at speed 80 goes to the next page; an angle of exactly
        // 0 does nothing.
        if(speed==-1||(speed>60 && speed<100)){
            if (angle> 135 && angle < 225) {
                mContainer.move2NextPage();

            }
            if ((angle > 0 && angle < 45) || (angle >= 315 && angle < 360)) {
                mContainer.move2PrePage();

            }
        }
    }


    /**
     * Accessibility prompt, built and shown the same way as the usage-access dialog.
     */
    private void showAccesslibityDialogDialog() {
        Log.i("test", "showAccesslibityDialogDialog =" + (accesslibityDialog != null && accesslibityDialog.isShowing()));
        if (accesslibityDialog != null && accesslibityDialog.isShowing()) {
            accesslibityDialog.dismiss();
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.accessibilty_setting_dialog, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            accesslibityDialog = new Dialog(this);
            accesslibityDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        } else {
            accesslibityDialog = new Dialog(getApplicationContext());
            accesslibityDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        accesslibityDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        accesslibityDialog.setCancelable(false);
        accesslibityDialog.setCanceledOnTouchOutside(false);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        accesslibityDialog.addContentView(view, params);
        Button btnKnow = (Button) view.findViewById(R.id.btn_open_setting);
        btnKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The wait flag is raised before the accessibility settings launch and cleared
                    // in onActivityResult when that screen returns.
                    BlueToothManager.waitForAcce = true;
                    Intent it = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    startActivityForResult(it, 0);
                    accesslibityDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
        try {

            if (!accesslibityDialog.isShowing()) {
                Log.i("test", "===========dialog show");
                accesslibityDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        // Only logs the change; layout is left to the framework.
        Log.d("test", "onMultiWindowModeChanged:" + isInMultiWindowMode);
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
    }


}
