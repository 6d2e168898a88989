/*
 * Builds a paged launcher of app icons, usually reached through getInstance, which keeps one
 * shared instance. initData picks an app list by show type and cuts it into pages of eight cells,
 * four columns by two rows. Each page gets a GridView with its own AppGridViewAdapter, plus one
 * dot in an indicator row. The selected page lives in a static field, so a rebuilt launcher
 * reopens on that page until reInitLauncherView resets it; tapping a cell launches that app and
 * clears the highlight on every page.
 */
package com.jallelix.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.eric.bluetooth.manager.AppManager;
import com.eric.bluetooth.manager.BlueToothManager;
import com.eric.bluetooth.manager.ScreenOrientonService;
import com.eric.bluetooth.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.secmem.remoteroid.natives.InputHandler;

public class LauncherView extends LinearLayout implements AdapterView.OnItemClickListener, ViewPager.OnPageChangeListener, View.OnClickListener {
    private static String targetActivity;
    private List<AppInfo> appList;
    private  WindowManager.LayoutParams layoutParams;
    private List<AppGridViewAdapter> appAdapterList = new ArrayList<>();
    private InputHandler inputHandler;
    private ImageView iv_wait;
    private ViewPager viewpager;
    private LinearLayout ll_pagePoint;
    private List<ImageView> iv_pagePoints;
    private static boolean isShowing;
    private static LauncherView launcherView;
    private WindowManager windowManager;
    private String prePkgName;
    private static boolean waitforResult;
    private Handler mHandler ;
    /**
     * Offset into the app list where the paged cells begin; entries before it are left out of the
     * pages. At zero, every app goes onto the pages.
     */
    private static final int BOTTOM_APP_COUNT = 0; //底部快捷栏图标数量
    private static final int COLUMN_COUNT = 4; //列数
    private static final int ROWS_COUNT = 2; //行数
    /**
     * This is static so it outlives rebuilds of the pages and of the instance. onPageSelected
     * writes it and initData reads it.
     */
    private static int currentPage;
    private static final int MSG_CLOSE_DIALOG = 1;
    public static final int SHOW_TYPE_ONLY_NAVI = 1; //显示导航应用
    public static final int SHOW_TYPE_ONLY_MUSIC = 2; //显示音乐导航
    public static final int SHOW_TYPE_NAVI_AND_MUSIC = 3; //显示导航+音乐
    public static final int SHOW_TYPE_OTHER = 4; //显示其他应用
    public static final int SHOW_TYPE_ALL = 5; //便捷菜单显示所有
    public static final int SHOW_TYPE_REGULAR = 6; //常用应用

    private OnLauncherChange onLauncherChange;
    private AppManager appManager;

    /**
     * The value is only stored here. It reaches the adapters built by later initData or
     * initBottomBar calls, not the ones already shown.
     */
    public void setPrePkgName(String prePkgName) {
        this.prePkgName = prePkgName;
    }

    /**
     * Lazily creates the single instance with the first context passed. Later contexts are ignored
     * for as long as the static reference holds that instance.
     */
    public static LauncherView getInstance(Context context) {
        if (launcherView == null) {
            launcherView = new LauncherView(context);
        }
        return launcherView;
    }

    /**
     * Only the remembered page is reset, so the next initData opens on the first page.
     */
    public static void reInitLauncherView() {
        currentPage = 0;
    }

    public LauncherView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.launcher_layout, this);
        viewpager = ((ViewPager) this.findViewById(R.id.vp_setting));
        ll_pagePoint = ((LinearLayout) findViewById(R.id.ll_pagePoint));
        iv_pagePoints = new ArrayList<>();
        setKeepScreenOn(true);
    }


    public void setScreen2Land(boolean flag) {
        Intent intent = new Intent();
        // True asks the orientation service for landscape, and false hands orientation back as
        // unspecified.
        intent.putExtra("orientation", flag ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        intent.setClass(getContext(), ScreenOrientonService.class);
        getContext().startService(intent);
    }

    public void setOnLauncherChangeListener(OnLauncherChange onLauncherChange) {
        this.onLauncherChange = onLauncherChange;
    }

    public interface OnLauncherChange {
        void onLauncherShow();
        void onLauncherDimiss();
    }

    public void initBottomBar(List<AppInfo> appList) {
        GridView gv_bottomList = ((GridView) findViewById(R.id.gv_bottomList));
        // Takes entries 0 to 4 of the list loaded by initData. So initData must run first, and
        // that list needs at least five entries or subList throws IndexOutOfBoundsException.
        AppGridViewAdapter gridViewAdapter = new AppGridViewAdapter(getContext(), this.appList.subList(BOTTOM_APP_COUNT, 5));
        gridViewAdapter.setPrePkgName(prePkgName);
        gv_bottomList.setAdapter(gridViewAdapter);
        appAdapterList.add(gridViewAdapter);
        gv_bottomList.setOnItemClickListener(this);
    }

    public void initData(int showType) {
        appManager = new AppManager(getContext());
        switch (showType) {
            case SHOW_TYPE_ONLY_NAVI:
                appList = appManager.getConfigApps(SHOW_TYPE_ONLY_NAVI, true);
                break;
            case SHOW_TYPE_ONLY_MUSIC:
                appList = appManager.getConfigApps(SHOW_TYPE_ONLY_MUSIC, true);
                break;
            case SHOW_TYPE_NAVI_AND_MUSIC:
                appList = appManager.getConfigApps(true);
                break;
            case SHOW_TYPE_OTHER:
                appList = appManager.getSystemAppList();
                // Keeps the system apps that are not in the configured list, matching them by
                // AppInfo equality.
                appList.removeAll(appManager.getConfigApps(true));
                break;
            case SHOW_TYPE_ALL:
                appList = appManager.getSystemAppList();
                break;
            // SHOW_TYPE_REGULAR and any unlisted type also land here and load the full system
            // list.
            default:
                appList = appManager.getSystemAppList();
                break;
        }
        // The page count is a ceiling division. With 19 apps, 19/8 gives 2 full pages, and the
        // remainder of 3 adds one more, so page is 3; 16 apps give exactly 2.
        int pageListCount = ((appList.size() - BOTTOM_APP_COUNT) / (COLUMN_COUNT * ROWS_COUNT));
        int page = pageListCount + (((appList.size() - BOTTOM_APP_COUNT) % (COLUMN_COUNT * ROWS_COUNT)) == 0 ? 0 : 1);

        List<View> pages = new ArrayList<>();
        // Clearing the dots, adapters and dot references first keeps repeated initData calls from
        // piling up stale entries.
        ll_pagePoint.removeAllViews();
        appAdapterList.clear();
        iv_pagePoints.clear();
        // The loop runs one step past the page count, and the start check below ends it. With 19
        // apps, step 3 starts at 24, which is past 19, so the loop breaks; with no apps, the first
        // step breaks and no page is built.
        for (int i = 0; i <= page; i++) {

            View pageView = LayoutInflater.from(getContext()).inflate(R.layout.launcher_one_page_layout, null);
            GridView gv_appList = (GridView) pageView.findViewById(R.id.gv_appList);

            int start = BOTTOM_APP_COUNT + i * (COLUMN_COUNT * ROWS_COUNT);
            int end = BOTTOM_APP_COUNT + (i + 1) * (COLUMN_COUNT * ROWS_COUNT);

            if (start < appList.size()) {
                // The last page is cut to what remains: with 19 apps, the third page holds entries
                // 16 to 19, which is three apps.
                if (end > appList.size()) {

                    end = appList.size();
                }
                AppGridViewAdapter gridViewAdapter = new AppGridViewAdapter(getContext(), appList.subList(start, end));
                gridViewAdapter.setPrePkgName(prePkgName);
                gv_appList.setAdapter(gridViewAdapter);
                appAdapterList.add(gridViewAdapter);
                gv_appList.setOnItemClickListener(this);
                pages.add(pageView);

                ImageView imageView = new ImageView(getContext());
                // A dot is added only when its page is, so dot i and page i stay aligned. If the
                // remembered page no longer exists, no dot is drawn selected.
                if (i == LauncherView.currentPage) {

                    imageView.setImageResource(R.drawable.point_selected);
                } else {

                    imageView.setImageResource(R.drawable.point_nor);
                }

                imageView.setPadding(20, 0, 0, 0);
                ll_pagePoint.addView(imageView);
                iv_pagePoints.add(imageView);

            } else {
                break;
            }
        }

        viewpager.setAdapter(new MyPagerAdapter(pages));
        // Shows the remembered page, whose dot is the one drawn selected above.
        viewpager.setCurrentItem(LauncherView.currentPage);
        viewpager.setOnPageChangeListener(this);
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
        // The adapter is the one behind the tapped grid, so position counts within that grid's
        // slice of the list.
        AppGridViewAdapter adapter = ((AppGridViewAdapter) parent.getAdapter());
        AppInfo appInfo = ((AppInfo) adapter.getItem(position));
        Intent intent = appInfo.getIntent();
        // A class name found on the hide list is taken off it, and its launch gets
        // FLAG_ACTIVITY_CLEAR_TASK. Only the first launch after the name was listed gets the flag.
        if (BlueToothManager.musicAppHideList.contains(appInfo.getClsName())) {
            BlueToothManager.musicAppHideList.remove(appInfo.getClsName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        getContext().startActivity(intent);
        // Clearing the package name on every adapter removes the red mark from all pages and from
        // the bottom bar.
        for (AppGridViewAdapter gridViewAdapter : appAdapterList) {
            gridViewAdapter.setPrePkgName(null);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int currentPage) {
        // The page is stored statically so the next initData opens on it, and the loop then
        // redraws each dot.
        LauncherView.currentPage = currentPage;
        for (int i = 0; i < iv_pagePoints.size(); i++) {
            if (i == currentPage) {
                iv_pagePoints.get(i).setImageResource(R.drawable.point_selected);
            } else {
                iv_pagePoints.get(i).setImageResource(R.drawable.point_nor);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        // Expects the clicked view to be an AppItemView whose setAppInfo has already been called.
        AppItemView av = ((AppItemView) v);
        getContext().startActivity(av.getAppInfo().getIntent());
    }

    /**
     * Serves the prebuilt page views directly. Each view is its own key: it is added on
     * instantiate and removed on destroy, and no paging state is saved.
     */
    public class MyPagerAdapter extends PagerAdapter {
        public List<View> mListViews;

        public MyPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mListViews.get(position));
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }
}
