/*
 * A Serializable holder pairing two AppInfo lists, allItems and existItems. The constructor and
 * setters store the list references as given.
 */
package com.eric.launcher;

import com.eric.bluetooth.model.AppInfo;

import java.io.Serializable;
import java.util.List;

public class MoveItems implements Serializable {
    /**
     * A fixed serialVersionUID keeps stored forms readable while the fields stay unchanged;
     * serializing also requires the AppInfo elements to be serializable.
     */
    private static final long serialVersionUID = -7224258990836336830L;
    private List<AppInfo> allItems;
    private List<AppInfo> existItems;

    public List<AppInfo> getAllItems() {
        return allItems;
    }

    public void setAllItems(List<AppInfo> allItems) {
        this.allItems = allItems;
    }

    public List<AppInfo> getExistItems() {
        return existItems;
    }

    public void setExistItems(List<AppInfo> existItems) {
        this.existItems = existItems;
    }

    public MoveItems(List<AppInfo> allItems, List<AppInfo> existItems) {
        super();
        this.allItems = allItems;
        this.existItems = existItems;
    }

    public MoveItems() {
    }

}
