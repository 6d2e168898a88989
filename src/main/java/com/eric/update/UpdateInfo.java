/*
 * Holds the fields of one update record as its setters fill them: download URL and file size, MD5
 * checksum, version code and name, description, id and creation time.
 */
package com.eric.update;

/**
 * The update server's answer for a newer build.
 */
public class UpdateInfo {
    private String createTime;
    private String decription;
    private String downloadUrl;
    private long fileSize;
    private int id;
    private String md5;
    private int versionCode;
    private String versionName;

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDecription() {
        return decription;
    }

    public void setDecription(String decription) {
        this.decription = decription;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
