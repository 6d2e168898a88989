/*
 * A plain holder for one launcher entry: label, icon, launch intent, package and class names, plus
 * flags and a priority set by whoever builds it. Identity depends only on the package and the
 * optional activity class, never on label or icon.
 */
package com.eric.bluetooth.model;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

/**
 * One app entry: a configured app from apklist.txt, a black_apps.txt line or an installed
 * launcher activity.
 */
public class AppInfo {
    private int id;
    private String label;
    private int type;
    private boolean forceEnable;
    private String pkgName;
    private String clsName;
    private String model;
    private boolean filter;
    private Drawable icon;
    private Intent intent;
    private boolean systemApp;
    private long updateTime;
    private int priority;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setForceEnable(boolean forceEnable) {
        this.forceEnable = forceEnable;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getClsName() {
        return clsName;
    }

    public void setClsName(String clsName) {
        this.clsName = clsName;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public boolean isFilter() {
        return filter;
    }

    public void setFilter(boolean filter) {
        this.filter = filter;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntnet(Intent intent) {
        this.intent = intent;
    }

    public boolean isSystemApp() {
        return systemApp;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * The same package, and the same class where both entries name one: a configured app (no
     * activity class) matches every launcher entry of its package, a class-specific entry only
     * that activity.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppInfo)) {
            return false;
        }
        AppInfo other = (AppInfo) o;
        // TextUtils.equals treats two null packages as equal.
        if (!TextUtils.equals(pkgName, other.pkgName)) {
            return false;
        }
        // An empty or null class acts as a wildcard. (com.a, null) equals both (com.a, Main) and
        // (com.a, Other), yet those two are not equal to each other.
        return TextUtils.isEmpty(clsName) || TextUtils.isEmpty(other.clsName) || clsName.equals(other.clsName);
    }

    @Override
    public int hashCode() {
        // Only the package is hashed, because entries that differ in class can still be equal;
        // hashing the class too would give equal entries different hashes.
        return pkgName == null ? 0 : pkgName.hashCode();
    }
}
