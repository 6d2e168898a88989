/*
 * Stand-in for androidx.viewpager's PagerAdapter (androidx is not served by the registries here):
 * the members that LauncherView's MyPagerAdapter overrides.
 */
package androidx.viewpager.widget;

import android.os.Parcelable;
import android.view.View;

public abstract class PagerAdapter {

    public abstract int getCount();

    public void startUpdate(View container) {
    }

    public abstract Object instantiateItem(View container, int position);

    public abstract void destroyItem(View container, int position, Object object);

    public void finishUpdate(View container) {
    }

    public abstract boolean isViewFromObject(View view, Object object);

    public Parcelable saveState() {
        return null;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }
}
