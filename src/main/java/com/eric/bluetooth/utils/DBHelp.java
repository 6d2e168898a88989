/*
 * SQLite store in launcher.db with two tables of (pkg, position) rows. To write an order,
 * clearTable empties a table and one add call per app stores it with its index. getPriority reads
 * a package's position back, and the count methods report how many rows each table holds.
 */
package com.eric.bluetooth.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The launcher's saved app order: one table for the full launcher, one for the regulation
 * (navigation and music) launcher, each a list of (package, position).
 */
public class DBHelp extends SQLiteOpenHelper {
    private static final String DB_NAME = "launcher.db";
    private static final String TABLE_APP = "app_info";
    private static final String TABLE_REGULATION = "regulation_app_info";

    public DBHelp(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no key or unique constraint, so adding a package twice keeps both rows.
        db.execSQL("CREATE TABLE " + TABLE_APP + " (pkg TEXT, position INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_REGULATION + " (pkg TEXT, position INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long getAppInfoTableCount() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_APP);
    }

    public long getRegualationAppInfoTableCount() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_REGULATION);
    }

    /**
     * The saved position; an app that was not saved sorts after all saved ones.
     */
    public int getPriority(String pkgName, boolean isRegulation) {
        Cursor cursor = getReadableDatabase().query(isRegulation ? TABLE_REGULATION : TABLE_APP,
                new String[]{"position"}, "pkg = ?", new String[]{pkgName}, null, null, "position");
        try {
            // A package that is not in the table gets Integer.MAX_VALUE, so an ascending sort on
            // this value puts unsaved apps after every saved one.
            return cursor.moveToFirst() ? cursor.getInt(0) : Integer.MAX_VALUE;
        } finally {
            cursor.close();
        }
    }

    public void clearTable(boolean isRegulation) {
        // A null where clause deletes every row of the chosen table.
        getWritableDatabase().delete(isRegulation ? TABLE_REGULATION : TABLE_APP, null, null);
    }

    public void addAppInfo(String pkgName, int index) {
        insert(TABLE_APP, pkgName, index);
    }

    public void addRegulationAppInfo(String pkgName, int index) {
        insert(TABLE_REGULATION, pkgName, index);
    }

    private void insert(String table, String pkgName, int index) {
        ContentValues values = new ContentValues();
        values.put("pkg", pkgName);
        values.put("position", index);
        getWritableDatabase().insert(table, null, values);
    }
}
