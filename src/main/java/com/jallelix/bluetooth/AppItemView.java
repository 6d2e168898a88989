/*
 * Renders one launcher cell: a label and an icon taken from an AppInfo, above an icon container
 * whose background shows the cell as marked or unmarked.
 */
package com.jallelix.bluetooth;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eric.bluetooth.model.AppInfo;

public class AppItemView extends LinearLayout {
    private TextView tv_label;
    private ImageView iv_icon;
    private AppInfo appInfo;
    private View ll_icon;

    public AppItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.app_item, this);
        tv_label = (TextView) findViewById(R.id.app_label);
        iv_icon = ((ImageView) findViewById(R.id.iv_icon));
        ll_icon = findViewById(R.id.ll_icon);
    }

    /**
     * A red background on the icon container is the highlight, and unMarkApp makes it transparent
     * again.
     */
    public void markApp() {
        ll_icon.setBackgroundColor(Color.RED);
    }

    public void unMarkApp() {
        ll_icon.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * The AppInfo is kept so that a click handler can read it back through getAppInfo and launch
     * its intent.
     */
    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
        tv_label.setText(appInfo.getLabel());
        iv_icon.setImageDrawable(appInfo.getIcon());
    }
    public AppInfo getAppInfo() {
        return appInfo;
    }
}
