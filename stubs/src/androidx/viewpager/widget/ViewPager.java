/*
 * Stand-in for androidx.viewpager's ViewPager (androidx is not served by the registries here):
 * shows one page of its adapter at a time; a horizontal swipe moves to the next or previous page
 * and tells the OnPageChangeListener.
 */
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class ViewPager extends ViewGroup {
    private PagerAdapter adapter;
    private OnPageChangeListener listener;
    private int curItem;
    private Object curObject;
    private float downX;
    private final int touchSlop;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        showItem(-1);
        this.adapter = adapter;
        curItem = 0;
        showItem(0);
    }

    public void setCurrentItem(int item) {
        showItem(item);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    private void showItem(int item) {
        if (adapter == null || item >= adapter.getCount()) {
            return;
        }
        adapter.startUpdate(this);
        if (curObject != null) {
            adapter.destroyItem(this, curItem, curObject);
            curObject = null;
        }
        if (item >= 0) {
            curItem = item;
            curObject = adapter.instantiateItem(this, item);
        }
        adapter.finishUpdate(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && adapter != null) {
            float dx = ev.getX() - downX;
            int item = dx < -touchSlop ? curItem + 1 : dx > touchSlop ? curItem - 1 : curItem;
            if (item != curItem && item >= 0 && item < adapter.getCount()) {
                showItem(item);
                if (listener != null) {
                    listener.onPageSelected(item);
                }
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, heightMeasureSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
