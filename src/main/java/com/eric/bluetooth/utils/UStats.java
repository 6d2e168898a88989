/*
 * Works out which app package is in the foreground, using Android usage statistics after two
 * quicker checks. getFirstPkg returns this app's own package while LauncherActivity.isShowing is
 * set. Otherwise it returns WindowChangeDetectingService.currentPackage if that is non-null.
 * Failing both, it asks getUsageStatsList for the past day and picks the newest entry marked as
 * moved to the foreground. getUsageStatsList stores each list it fetches in the shared static
 * usageStatsList and the query time in preTime. getTopApp scans a sixty-second window on its own,
 * and the remaining methods only log events or stats.
 */
package com.eric.bluetooth.utils;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.eric.bluetooth.manager.WindowChangeDetectingService;
import com.jallelix.bluetooth.LauncherActivity;

import java.lang.reflect.Field;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class UStats {
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("M-d-yyyy HH:mm:ss");
	/**
	 * Replaced by every getUsageStatsList call, so it holds the last list fetched; that method
	 * never stores null here.
	 */
	static List<UsageStats> usageStatsList;
	/**
	 * Fetches every usage event from one year ago up to now and logs each package name with its
	 * timestamp; nothing is returned.
	 */
	public static void getStats(Context context) {
		UsageStatsManager mUsageStatsManager = (UsageStatsManager)context.getSystemService(Context.USAGE_STATS_SERVICE);
		Calendar calendar = Calendar.getInstance();
		long endTime = calendar.getTimeInMillis();
		// Moves the same calendar back one year, so startTime ends up exactly one year before
		// endTime.
		calendar.add(Calendar.YEAR, -1);
		long startTime = calendar.getTimeInMillis();
		// 可以指定某一时间段内或当天的设备使用情况
		UsageEvents queryEvents = mUsageStatsManager.queryEvents(startTime, endTime);
		// hasNextEvent and getNextEvent read the events one at a time, in the order the system
		// returns them.
		while (queryEvents.hasNextEvent()) {
			UsageEvents.Event result = new UsageEvents.Event();//拿空的result去承接nextEvent的数据
			queryEvents.getNextEvent(result);
			Log.d(TAG, "Event: " + result.getPackageName() + "\t" + result.getTimeStamp());
		}
	}

	/**
	 * Wall-clock time at the start of the latest getUsageStatsList call.
	 */
	static long preTime = 0;
	/**
	 * May return null when no shortcut applies and the past day holds no usage stats.
	 */
	public static String getFirstPkg(Context context){
		if (LauncherActivity.isShowing) {
			return context.getPackageName();
		}
		if (WindowChangeDetectingService.currentPackage != null) {
			return WindowChangeDetectingService.currentPackage;
		}
		List<UsageStats> usageStatsList = getUsageStatsList(context);
		String result = null;
		if (usageStatsList != null) {
			// The TreeMap keyed by last-used time sorts entries oldest to newest; two packages
			// with the same time collide, and the later one in the list wins (A at 1000 then B at
			// 1000 leaves only B).
			Map<Long, UsageStats> statsMap = new TreeMap<>();
			for (UsageStats usageStats : usageStatsList) {
				statsMap.put(usageStats.getLastTimeUsed(), usageStats);
			}
			if (!statsMap.isEmpty()) {
				// Walks from the newest time to the oldest and takes the first entry whose
				// mLastEvent field reads MOVE_TO_FOREGROUND.
				Iterator<Long> iterator = ((TreeMap<Long, UsageStats>) statsMap).navigableKeySet().descendingIterator();
				// Looked up on the first pass and reused for every later entry.
				Field field = null;
				while (iterator.hasNext()) {
					Long key = iterator.next();
					UsageStats usageStats = statsMap.get(key);
					try {
						if (field == null) {
							field = UsageStats.class.getField("mLastEvent");
						}
						if (field == null) break;
						int stas = field.getInt(usageStats);
						if (stas == UsageEvents.Event.MOVE_TO_FOREGROUND) {
							result = usageStats.getPackageName();
							break;
						}
					} catch (NoSuchFieldException e) {
						break;
					} catch (IllegalAccessException e) {
						break;
					}
				}
				// If no entry matched or the search stopped early, the package with the greatest
				// last-used time is used instead.
				if (result == null)
					result = statsMap.get(((TreeMap<Long, UsageStats>) statsMap).lastKey()).getPackageName();
			}
		}
		return result;
	}

	/**
	 * Queries INTERVAL_BEST stats for the last day; for example, called now it covers now minus 24
	 * hours up to now.
	 */
	public static List<UsageStats> getUsageStatsList(Context context){
		preTime = System.currentTimeMillis();
		UsageStatsManager mUsageManager = getUsageStatsManager(context);
		Calendar calendar = Calendar.getInstance();
		long endTime = calendar.getTimeInMillis();
		// Stepping DAY_OF_WEEK back by one moves the time back one day, the same as DAY_OF_MONTH
		// would.
		calendar.add(Calendar.DAY_OF_WEEK, -1);
		long startTime = calendar.getTimeInMillis();
		List<UsageStats> stats = mUsageManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, startTime, endTime);
		// Some platform versions answer null without usage access; callers count an empty list.
		if (stats == null) {
			stats = new ArrayList<UsageStats>();
		}
		usageStatsList = stats;
		return stats;
	}

	/**
	 获取开启的应用包名
	 */
	public static String getFirstApp2(Context context) {
		UsageStatsManager mUsageManager = (UsageStatsManager) context.getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE);
		long ts = System.currentTimeMillis();
		// Goes through getUsageStatsList, so this call also overwrites usageStatsList and preTime.
		List<UsageStats> stats = getUsageStatsList(context);
		String result = null;
		if (stats != null) {
			Map<Long, UsageStats> statsMap = new TreeMap<>();
			long endTime = System.currentTimeMillis();
			for (UsageStats usageStats : stats) {
					statsMap.put(usageStats.getLastTimeUsed(), usageStats);
			}
			if (!statsMap.isEmpty()) {
				// Takes the newest last-used entry without checking its last event; null when the
				// past day has no stats.
				result = statsMap.get(((TreeMap<Long, UsageStats>) statsMap).lastKey()).getPackageName();
			}
		}

		return result;
	}

	/**
	 * Logs each entry's package, total foreground time and last-used time as a locale date string.
	 */
	public static void printUsageStats(List<UsageStats> usageStatsList){
		for (UsageStats u : usageStatsList) {
			Log.d(TAG, "Pkg: " + u.getPackageName() + "\t " + "ForegroundTime: " + u.getTotalTimeInForeground() + "   lastTime="+ new Date(u.getLastTimeUsed()).toLocaleString());
		}
	}

	/**
	 * Fetches a fresh list, which replaces usageStatsList, and logs it.
	 */
	public static void printCurrentUsageStatus(Context context){
		printUsageStats(getUsageStatsList(context));
	}

	/**
	 * Uses the literal service name "usagestats", the value of Context.USAGE_STATS_SERVICE; the
	 * annotation silences the lint check on a raw string.
	 */
	@SuppressWarnings("ResourceType")
	private static UsageStatsManager getUsageStatsManager(Context context){
		UsageStatsManager usageStatsManager=(UsageStatsManager)context.getSystemService("usagestats");
		return usageStatsManager;
	}

	public final static String TAG = "UStats";

	/**
	 * Returns null below Lollipop or when the manager is missing, and "" when nothing was used in
	 * the last 60000 ms (1000 * 60).
	 */
	public static String getTopApp(Context mContext) {
		String topPackageName ="";
		UsageStatsManager usageStatsManager ;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			usageStatsManager = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
			if (usageStatsManager != null) {
				long time = System.currentTimeMillis();
				List<UsageStats> statsList = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, time - 1000 * 60, time);
				if (statsList != null && !statsList.isEmpty()) {
					Log.i(TAG, "Running app number in last 60 seconds : " + statsList.size());
					// Linear scan for the largest last-used time; the strict comparison keeps the
					// earlier index on ties, so times [5, 9, 9] pick index 1.
					int maxIndex = 0;
					for (int i = 0; i < statsList.size(); i++) {
						if (statsList.get(i).getLastTimeUsed() > statsList.get(maxIndex).getLastTimeUsed()) {
							maxIndex = i;
						}
					}
					topPackageName = statsList.get(maxIndex).getPackageName();
				}
				Log.i(TAG, "top running app is : " + topPackageName);
				return topPackageName;
			}
		}
		return null;
	}
}
