/*
 * Exercises LauncherActivity and LauncherView with a package manager filled by TestApps: ten
 * launchable apps plus a SIM toolkit entry that never shows among the cells. The launcher is
 * always started through launch, which passes the showType extra the activity reads. Tests tap,
 * long-press and drag cells through real touch events, send package broadcasts, and inject
 * settings and sensor state, then read the cells' labels back in order. Static flags such as
 * BlueToothManager.delay_show_type and waitForAcce, and system-property overrides, are set by
 * individual tests.
 */
package com.jallelix.bluetooth;

import static com.jallelix.bluetooth.TestApps.app;
import static com.jallelix.bluetooth.TestApps.idle;
import static com.jallelix.bluetooth.TestApps.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.hardware.scontext.SContext;
import android.hardware.scontext.SContextAirMotion;
import android.hardware.scontext.SContextEvent;
import android.hardware.scontext.SContextManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.eric.bluetooth.manager.BlueToothManager;
import com.eric.bluetooth.manager.ScreenOrientonService;
import com.eric.launcher.ScrollLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The launcher after a handshake, with a dozen apps on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    /**
     * Expected order: the two navigation apps, then the music app, then the rest by pinyin of
     * their labels, with Latin names sorted among them, so Dog comes before the label read dou,
     * and Zebra (ze) before the one read zhi.
     */
    private static final List<String> ALL = Arrays.asList("百度地图", "高德地图", "QQ音乐",
            "Apple", "Dog", "抖音", "猫眼", "微信", "Zebra", "支付宝");

    @Before
    public void installApps() {
        // Clears the apps and usage data left by the previous test.
        TestApps.reset();
        install("com.tencent.mm", "微信");
        install("com.eg.android.AlipayGphone", "支付宝");
        install("com.tencent.qqmusic", "QQ音乐");
        install("com.example.zebra", "Zebra");
        install("com.autonavi.minimap", "高德地图");
        install("com.ss.android.ugc.aweme", "抖音");
        install("com.example.apple", "Apple");
        install("com.example.maoyan", "猫眼");
        install("com.baidu.BaiduMap", "百度地图");
        install("com.example.dog", "Dog");
        // Installed with an explicit activity, yet absent from ALL: the launcher leaves it out.
        install("com.android.stk", "SIM卡应用", "com.android.stk.StkLauncherActivity");
        // settingsDialogsAskForAccessibilityOrUsageAccess clears usage stats to make the
        // usage-access dialog appear.
        TestApps.usedRecently("com.tencent.mm");
    }

    private static LauncherActivity launch(int showType) {
        return Robolectric.buildActivity(LauncherActivity.class, new Intent().putExtra("showType", showType)).setup().get();
    }

    private static List<String> labels(ScrollLayout container) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            // Reads each cell's label in child order, which is the display order.
            labels.add(((TextView) container.getChildAt(i).findViewById(R.id.app_label)).getText().toString());
        }
        return labels;
    }

    @Test
    public void appsAreOrderedNaviMusicThenPinyinOnPagesAndLaunchOnTap() {
        LauncherActivity activity = launch(LauncherActivity.SHOW_TYPE_ALL);
        ScrollLayout container = activity.findViewById(R.id.container);

        assertEquals(ALL, labels(container));
        // Ten apps fill two pages, and the dot row has one dot per page.
        assertEquals(2, container.getTotalPage());
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.ll_pagePoint)).getChildCount());

        // Child 3 is Apple in ALL's order.
        container.getChildAt(3).performClick();
        assertEquals(new ComponentName("com.example.apple", "com.example.apple.Main"),
                shadowOf(app()).getNextStartedActivity().getComponent());
    }

    @Test
    public void dragThatReordersIsSavedOnBackAndComesBack() {
        LauncherActivity activity = launch(LauncherActivity.SHOW_TYPE_ALL);
        ScrollLayout container = activity.findViewById(R.id.container);
        View first = container.getChildAt(0);
        View third = container.getChildAt(2);

        // DOWN on the first cell, a long click to pick it up, then MOVE and UP over the third cell
        // drop it there.
        touch(container, MotionEvent.ACTION_DOWN, first);
        first.performLongClick();
        touch(container, MotionEvent.ACTION_MOVE, third);
        touch(container, MotionEvent.ACTION_UP, third);
        // Back saves the new order, and the fresh launch below must read it.
        activity.onBackPressed();

        List<String> moved = new ArrayList<>(ALL);
        // The first label moves to index 2 and the next two shift left: 高德地图, QQ音乐, 百度地图, Apple
        // and so on.
        moved.add(2, moved.remove(0));
        assertEquals(moved, labels(launch(LauncherActivity.SHOW_TYPE_ALL).findViewById(R.id.container)));
    }

    private static void touch(View container, int action, View target) {
        // Touches the centre of the target, in the container's coordinates.
        container.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                target.getLeft() + target.getWidth() / 2f, target.getTop() + target.getHeight() / 2f, 0));
    }

    @Test
    public void deleteBadgeAsksToUninstall() {
        LauncherActivity activity = launch(LauncherActivity.SHOW_TYPE_ALL);
        ScrollLayout container = activity.findViewById(R.id.container);
        View apple = container.getChildAt(3);
        touch(container, MotionEvent.ACTION_DOWN, apple);
        // The long click shows the delete badge on the cell.
        apple.performLongClick();

        apple.findViewById(R.id.delete_iv).performClick();
        Intent uninstall = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:com.example.apple"), uninstall.getData());
    }

    @Test
    public void installedAppAppearsAndRemovedAppGoes() {
        LauncherActivity activity = launch(LauncherActivity.SHOW_TYPE_ALL);
        ScrollLayout container = activity.findViewById(R.id.container);

        // An update keeps the app in its place.
        for (String action : new String[] {Intent.ACTION_PACKAGE_REMOVED, Intent.ACTION_PACKAGE_ADDED}) {
            // EXTRA_REPLACING marks the removal and the addition as one update.
            app().sendBroadcast(new Intent(action, Uri.parse("package:com.tencent.qqmusic")).putExtra(Intent.EXTRA_REPLACING, true));
            idle();
        }
        assertEquals(ALL, labels(container));

        // A new app goes after the ten sorted ones, at index 10.
        install("com.example.newapp", "New");
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.newapp")));
        idle();
        assertEquals("New", labels(container).get(ALL.size()));

        // The package is removed from the package manager as well as announced.
        shadowOf(app().getPackageManager()).removePackage("com.tencent.mm");
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.tencent.mm")));
        idle();
        assertTrue(!labels(container).contains("微信"));
        // Ten apps plus New, minus the removed one, leaves ten cells.
        assertEquals(ALL.size(), container.getChildCount());
    }

    @Test
    public void showType3ShowsOnlyInstalledNaviAndMusic() {
        ScrollLayout container = launch(LauncherActivity.SHOW_TYPE_NAVI_AND_MUSIC).findViewById(R.id.container);
        assertEquals(Arrays.asList("百度地图", "高德地图", "QQ音乐"), labels(container));
    }

    @Test
    public void pendingShowTypeIsAppliedOnResume() {
        // A pending show type makes the launcher relaunch itself with it on resume and set it back
        // to -1.
        BlueToothManager.delay_show_type = 3;
        launch(LauncherActivity.SHOW_TYPE_ALL);
        Intent relaunch = shadowOf(app()).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), relaunch.getComponent().getClassName());
        assertEquals(3, relaunch.getIntExtra("showType", -1));
        assertEquals(-1, BlueToothManager.delay_show_type);
    }

    @Test
    public void settingsDialogsAskForAccessibilityOrUsageAccess() {
        // The brand value set here makes the accessibility-settings dialog appear first.
        ShadowSystemProperties.override("ro.product.brand", "Xiaomi");
        LauncherActivity activity = launch(LauncherActivity.SHOW_TYPE_ALL);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_open_setting).performClick();
        assertTrue(BlueToothManager.waitForAcce);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        ShadowSystemProperties.override("ro.product.brand", "robolectric");
        // With the brand changed and usage stats cleared, the usage-access dialog appears instead.
        ShadowUsageStatsManager.reset();
        launch(LauncherActivity.SHOW_TYPE_ALL);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_open_setting).performClick();
        assertTrue(LauncherActivity.isWaitOpenAppStatSetting);
    }

    @Test
    public void airGestureFlipsThePageOnSamsung() {
        // The brand is set before launch, since the launcher reads it while starting.
        ShadowSystemProperties.override("ro.product.brand", "samsung");
        LauncherActivity activity = launch(LauncherActivity.SHOW_TYPE_ALL);
        ScrollLayout container = activity.findViewById(R.id.container);

        // One injected air-motion event moves the launcher from page 0 to page 1.
        SContextManager.sensorEvent(new SContextEvent(new SContext(SContext.TYPE_AIR_MOTION), new SContextAirMotion(180, 80)));
        idle();
        assertEquals(1, container.getCurrentPage());
    }

    @Test
    public void launcherViewShowsPagesOfEightDotsAndLaunchesOnTap() {
        // Called before constructing, so the view starts from freshly built data.
        LauncherView.reInitLauncherView();
        LauncherView launcherView = new LauncherView(app());
        launcherView.initData(LauncherView.SHOW_TYPE_ALL);
        ViewPager pager = launcherView.findViewById(R.id.vp_setting);
        GridView page = (GridView) pager.getChildAt(0);

        // Ten apps at eight a page give pages of 8 and 2, hence two dots.
        assertEquals(8, page.getAdapter().getCount());
        assertEquals(2, ((LinearLayout) launcherView.findViewById(R.id.ll_pagePoint)).getChildCount());
        // Position 0 is the first app in order, the first navigation app.
        page.performItemClick(null, 0, 0);
        assertEquals(new ComponentName("com.baidu.BaiduMap", "com.baidu.BaiduMap.Main"),
                shadowOf(app()).getNextStartedActivity().getComponent());

        shadowOf(app()).clearStartedServices();
        // Landscape starts ScreenOrientonService with orientation 0, as the screen frame does in
        // HeadUnitLinkTest.
        launcherView.setScreen2Land(true);
        Intent landscape = shadowOf(app()).getNextStartedService();
        assertEquals(ScreenOrientonService.class.getName(), landscape.getComponent().getClassName());
        assertEquals(0, landscape.getIntExtra("orientation", -1));

        // A rebuild keeps showing the page swiped to, the one whose dot is selected.
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            // The swipe moves 200 pixels left, from x 300 to x 100, at a fixed y of 10.
            pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], step[1], 10, 0));
        }
        // The first item after the swipe, kept to compare with what initData shows.
        Object secondPageFirst = ((GridView) pager.getChildAt(0)).getAdapter().getItem(0);
        launcherView.initData(LauncherView.SHOW_TYPE_ALL);
        assertEquals(secondPageFirst, ((GridView) pager.getChildAt(0)).getAdapter().getItem(0));
        ImageView secondDot = (ImageView) ((LinearLayout) launcherView.findViewById(R.id.ll_pagePoint)).getChildAt(1);
        // The second dot carries the selected drawable after the rebuild.
        assertEquals(R.drawable.point_selected, shadowOf(secondDot.getDrawable()).getCreatedFromResId());
    }
}
