/*
 * Backs an app grid with a list of AppInfo, drawing one AppItemView per cell. It highlights the
 * cell whose package name matches the stored package name, and setPrePkgName redraws the visible
 * cells so the highlight moves.
 */
package com.jallelix.bluetooth;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.eric.bluetooth.model.AppInfo;

import java.util.List;

public class AppGridViewAdapter extends BaseAdapter {
    private String prePkgName;
    private Context mContext;
    private List<AppInfo> appList;

    /**
     * Notifying the change makes the grid call getView again, which re-checks the mark. Passing
     * null leaves no cell marked, since no package name equals null.
     */
    public void setPrePkgName(String prePkgName) {
        this.prePkgName = prePkgName;
        notifyDataSetChanged();
    }

    public AppGridViewAdapter(Context mContext, List<AppInfo> appList) {
        this.mContext = mContext;
        this.appList = appList;
    }

    @Override
    public int getCount() {
        return appList.size();
    }

    @Override
    public Object getItem(int position) {
        return appList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppItemView appItemView;
        // A recycled cell is cast to AppItemView because this adapter only ever returns that type
        // from getView.
        if (convertView != null) {
            appItemView = ((AppItemView) convertView);
        } else {
            appItemView = new AppItemView(mContext);
        }
        AppInfo tempAppInfo = appList.get(position);
        appItemView.setAppInfo(tempAppInfo);
        if (tempAppInfo.getPkgName().equals(prePkgName)) {
            appItemView.markApp();
        } else {
            appItemView.unMarkApp();
        }
        return appItemView;
    }
}
