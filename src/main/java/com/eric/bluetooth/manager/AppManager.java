/*
 * Builds and caches the app lists the UI shows: configured apps read from the asset apklist.txt, a
 * per-device blacklist read from black_apps.txt, and launcher activities queried from
 * PackageManager. The three lists and an icon cache are static, so every instance shares and
 * refills them. The configured list is filtered against the blacklist as it loads, so the
 * blacklist must be in memory first. Launcher lists pass through sortApps, which orders them by
 * database priority when that table has rows, and otherwise by pinyin with navigation apps first,
 * then music apps, and with blacklisted apps removed for the current device.
 */
package com.eric.bluetooth.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.eric.bluetooth.model.AppInfo;
import com.eric.bluetooth.utils.DBHelp;
import com.eric.bluetooth.utils.PinyinComparator;
import com.eric.bluetooth.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppManager {
	/**
	 * Type codes compared with the third tab-separated column of apklist.txt through
	 * AppInfo.getType.
	 */
	public static final int APP_TYPE_NAVI  = 1;//导航软件
	public static final int APP_TYPE_MUSIC = 2;//音乐软件
	
	private Context mContext;
	
	private static String model;
	
	// Synchronized, as loadAllAppList fills it on a background thread while the UI thread reads it.
	private static Map<String, SoftReference<Drawable>> iconMap = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
	
	/**
	 * Configured apps from apklist.txt, minus packages blacklisted for this device; entries are
	 * mutated in place by the lookup methods below, so label, icon and intent reflect the latest
	 * call.
	 */
	private  static List<AppInfo> appList;
	private  static List<AppInfo> appBlackList;
	/**
	 * Unfiltered launcher activities, rebuilt by notifyAPPListChange and loadAllAppList and copied
	 * before filtering in getSystemAppList.
	 */
	private  static List<AppInfo> systemAppList;
	
	private DBHelp dbHelp;
	
	public AppManager(Context context) {
		super();
		this.mContext = context;

		model = Utils.getModel(context);
		
		dbHelp = new DBHelp(mContext);
		
		// The blacklist is loaded before the app list because isBlackApp returns false while
		// appBlackList is null; in the other order, blacklisted packages would stay in appList.
		if (appBlackList == null) {
			appBlackList = loadBlackAppList();
		}
		
		if (appList == null) {
			appList = loadAppList();
		}
	}
	
	/**
	 * Rebuilds the cached launcher list from PackageManager (icons still come from the cache) and
	 * runs it through sortApps, so later getSystemAppList calls see added or removed apps.
	 */
	public void notifyAPPListChange(){
		Log.i("test","notifyAPPListChange");
		systemAppList = getAllSystemApps(mContext);
	}
	
	/**
	 * Works on a copy so that removing filtered apps and sorting never change the cached
	 * systemAppList; sortApps filters again in its pinyin branch, but its priority branch does
	 * not, so the removal here is what keeps blacklisted apps out in that case.
	 */
	public List<AppInfo> getSystemAppList() {
		synchronized (this) {
			List<AppInfo> tempList = new ArrayList<AppInfo>();
			if (systemAppList == null) {
				systemAppList = getAllSystemApps(mContext);
			}
			tempList.addAll(systemAppList);
			List<AppInfo> filterList = new ArrayList<AppInfo>();
			for (AppInfo appInfo : tempList) {
				if (isFilter(appInfo, mContext)) {
					filterList.add(appInfo);
				}
			}
			tempList.removeAll(filterList);
			tempList = sortApps(tempList);
			return tempList;
		}
	}
	
	/**
	 * Starts the system uninstall screen only for packages that have a launch intent; a package
	 * without one is ignored with no feedback.
	 */
	public void uninstallApplication(String packageName) {
		PackageManager manager = mContext.getPackageManager();
	    Intent appStartIntent =manager.getLaunchIntentForPackage(packageName);
	    Uri packageURI;
	    if (null!=appStartIntent) {
	    	packageURI = Uri.fromParts("package", packageName, null); 
		    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		    try {
		    	mContext.startActivity(uninstallIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	}
	
	
	/**
	 * Writes the static field, so the list replaces the cached one for every instance.
	 */
	public void setSystemAppList(List<AppInfo> systeamAppList) {
		this.systemAppList = systeamAppList;
	}
	
	/**
	 * Reloads all three lists on a new thread and returns at once; readers keep seeing the old
	 * lists until each assignment lands, and appList is rebuilt against the blacklist already in
	 * memory because the new blacklist is assigned after it.
	 */
	public void loadAllAppList() {
		new Thread(){
			@Override
			public void run() {
				appList = loadAppList();
				appBlackList = loadBlackAppList();
				systemAppList = getAllSystemApps(mContext);
				super.run();
			}
		}.start();	
	}
	
	/**
	 * Parses one app per line as id, label, type, flag, package separated by tabs; lines with
	 * fewer than five fields are skipped. For example "3\tMaps\t1\t0\tcom.example.maps" gives id
	 * 3, type 1 (navigation) and forceEnable true, since a flag of 0 means enabled. Only
	 * IOException is caught, so a non-numeric id, type or flag throws NumberFormatException to the
	 * caller.
	 */
	private List<AppInfo> loadAppList() {
		synchronized (this) {
			List<AppInfo> appList = new ArrayList<AppInfo>();
			InputStream is;
			try {
				is = mContext.getAssets().open("apklist.txt");
				BufferedReader in = new BufferedReader(new InputStreamReader(is, "utf-8"));
		        String temp = null;
		        temp = in.readLine();
		        
		        while (temp != null) {
		        	  
		        	  String[] appInfo = temp.split("\t");
		        	  System.out.println("temp="+temp);
		        	  if (appInfo.length >= 5) {
		        		  AppInfo info = new AppInfo();
		        		  info.setId(Integer.parseInt(appInfo[0].trim()));
	        			  info.setLabel(appInfo[1].trim());
	        			  info.setType(Integer.parseInt(appInfo[2].trim()));
	        			  info.setForceEnable(Integer.parseInt(appInfo[3].trim()) == 0);
	        			  info.setPkgName(appInfo[4].trim());
	        			  // Blacklisted packages are dropped at load time, so no lookup on appList
	        			  // can return them.
	        			  if (!isBlackApp(info.getPkgName())) {
	        				  appList.add(info);  
	        			  }
	        		  }
		        	  
		        	  temp = in.readLine();
			    }
			     in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return appList;
		}
	}
	
	/**
	 * Returns null both when the package was never cached and when its soft reference was cleared.
	 */
	public Drawable getDrawableFromCache(String packageName) {
		SoftReference<Drawable> reference = iconMap.get(packageName);
		if (reference == null) {
			return null;
		}
		 return reference.get();
	}

	public void saveDrawable2Cache(String pkgName, Drawable drawable){
		iconMap.put(pkgName, new SoftReference<Drawable>(drawable));
	}
	
	/**
	 * Expects exactly five tab-separated fields per trimmed line: label, package, class ("0" means
	 * any class), model, and a fifth field that is not read. For example
	 * "Foo\tcom.example.foo\t0\t*\tx" blocks com.example.foo on every device. Each entry is marked
	 * filter=true; on IOException an empty list comes back, so nothing is filtered.
	 */
	private List<AppInfo> loadBlackAppList() {
		try {
			InputStream is = mContext.getAssets()
					.open("black_apps.txt");
			BufferedReader in = new BufferedReader(new InputStreamReader(is));
			String temp = null;
			List<AppInfo> appList = new ArrayList<AppInfo>();
			temp = in.readLine();
			AppInfo app = null;
			while (temp != null) {

				String appInfo[] = temp.trim().split("\t");
				if (appInfo.length == 5) {
					app = new AppInfo();
					app.setPkgName(appInfo[1].trim());
					app.setLabel(appInfo[0]);
					if (!appInfo[2].equals("0")) {
						app.setClsName(appInfo[2]);
					}
					app.setModel(appInfo[3]);
					app.setFilter(true);
					appList.add(app);
				} else {
					System.out.println("temp=" + temp);
				}

				temp = in.readLine();
				Log.i("test", "app=" + app);
			}
			in.close();
			return appList;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new ArrayList<AppInfo>();
	}
	
	/**
	 * Creates one AppInfo per launcher activity, so a package with two launcher activities appears
	 * twice, each with its own class and launch intent.
	 */
	private List<AppInfo> getAllSystemApps(Context context) {

		List<AppInfo> appsList = new ArrayList<AppInfo>();
		PackageManager packageManager = context.getPackageManager();

		List<ResolveInfo> resolves = getRunableList(context.getPackageManager());

		for (ResolveInfo info : resolves) {

			AppInfo app = new AppInfo();
			app.setLabel(""+info.loadLabel(packageManager));
			String pkgName = info.activityInfo.packageName;
			// The icon is loaded from PackageManager only on a cache miss, and the cache is
			// refilled so later rebuilds skip the load.
			Drawable drawable = getDrawableFromCache(pkgName);
			if (drawable == null) {
				drawable = info.loadIcon(packageManager);
 				saveDrawable2Cache(pkgName, drawable);
			}
			app.setIcon(drawable);
			app.setPkgName(info.activityInfo.packageName);
			app.setClsName(info.activityInfo.name);
			app.setIntnet(getIntent(info.activityInfo.name, info.activityInfo.packageName, packageManager));
			app.setSystemApp((info.activityInfo.flags & ApplicationInfo.FLAG_SYSTEM) !=0);
			// If the package disappears between the query and this lookup, the entry is still
			// added, with no update time.
			try {
				PackageInfo packageInfo = packageManager.getPackageInfo(info.activityInfo.packageName, 0);
				app.setUpdateTime(packageInfo.lastUpdateTime);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			
			appsList.add(app);
		}
		return sortApps(appsList);
	}
	
	/**
	 * Returns every configured entry of the type in pinyin order, installed or not, without
	 * consulting PackageManager; checkInstall does not change the result.
	 */
	public List<AppInfo> getAppCountByType(int type,boolean checkInstall){
		List<AppInfo> resultList = new ArrayList<AppInfo>();
		
		if (appList == null) {
			appList = loadAppList();
		}
		
		for (AppInfo appInfo : appList) {
			  if (appInfo.getType() != type) {
				 continue; 
			  }
			  resultList.add(appInfo);
		}
		Collections.sort(resultList,new PinyinComparator());
		return resultList;
	}
	
	/**
	 * Returns only installed configured apps of the type and fills their label, icon, class and
	 * launch intent from PackageManager; because the objects are shared with appList, other
	 * methods see these values afterwards.
	 */
	public List<AppInfo> getAppCountByType(int type) {
		List<AppInfo> resultList = new ArrayList<AppInfo>();
		if (appList == null) {
			appList = loadAppList();
		}
		for (AppInfo appInfo : appList) {
			  if (appInfo.getType() != type) {
				 continue; 
			  }
				PackageInfo packageInfo = isAppInstall(appInfo.getPkgName());
				if (packageInfo != null) {
					String labelStr = (String) packageInfo.applicationInfo.loadLabel(mContext.getPackageManager());
					appInfo.setLabel(labelStr);
					// Two packages get fixed labels instead of their installed ones.
					if ("com.google.android.music".equals(appInfo.getPkgName())) {
						appInfo.setLabel("谷歌音乐播放器");
					}
					if ("com.google.android.apps.maps".equals(appInfo.getPkgName())) {
						appInfo.setLabel("谷歌地图");
					}
					Drawable drawable = getDrawableFromCache(appInfo.getPkgName());
					if (drawable == null) {
						drawable = packageInfo.applicationInfo.loadIcon(mContext.getPackageManager());
						saveDrawable2Cache(appInfo.getPkgName(), drawable);
					}
					appInfo.setIcon(drawable);
					appInfo.setClsName(packageInfo.applicationInfo.className);
					appInfo.setPkgName(packageInfo.applicationInfo.packageName);
					appInfo.setIntnet(getIntentByPkgName(packageInfo.applicationInfo.packageName));
					resultList.add(appInfo);
				}

		}
		Collections.sort(resultList,new PinyinComparator());
		return resultList;
	}
	
	
	/**
	 * Returns installed navigation apps followed by installed music apps, each already in pinyin
	 * order. When the regulation table has rows, the merged list is re-sorted by ascending
	 * priority; Collections.sort is stable, so equal priorities keep the navigation-then-music,
	 * pinyin order. For priorities 3 and 1 the app with 1 comes first.
	 */
	public List<AppInfo> getMusicAndNaviApps(boolean installedOnly) {
		List<AppInfo> tempList = new ArrayList<AppInfo>();
		List<AppInfo> naviAppList = getAppCountByType(APP_TYPE_NAVI);
		List<AppInfo> musicAppList = getAppCountByType(APP_TYPE_MUSIC);

		Collections.sort(naviAppList, new PinyinComparator());
		Collections.sort(musicAppList, new PinyinComparator());

		tempList.addAll(naviAppList);
		tempList.addAll(musicAppList);

		if (dbHelp.getRegualationAppInfoTableCount() > 0) {
			for (AppInfo appInfo : tempList) {
				appInfo.setPriority(dbHelp.getPriority(appInfo.getPkgName(), true));
			}
			Collections.sort(tempList, new Comparator<AppInfo>() {
				@Override
				public int compare(AppInfo lhs, AppInfo rhs) {
					if (lhs.getPriority() == rhs.getPriority()) {
						return 0;
					}
					return lhs.getPriority() > rhs.getPriority() ? 1 : -1;
				}
			});
		}

		return tempList;
	}

	/**
	 * With installedOnly false, entries are returned as loaded, carrying only the icon or intent
	 * that earlier calls set on the shared objects. The local appList shadows the static field,
	 * which is reached through this.appList.
	 */
	public List<AppInfo> getConfigApps(boolean installedOnly) {
		List<AppInfo> appList = new ArrayList<AppInfo>();
		if (this.appList == null) {
			this.appList = loadAppList();
		}
		PackageInfo packageInfo;
		for (AppInfo appInfo : this.appList) {
			if (installedOnly) {
				packageInfo = isAppInstall(appInfo.getPkgName());
				if (packageInfo != null) {
					String labelStr = (String) packageInfo.applicationInfo.loadLabel(mContext.getPackageManager());
					appInfo.setLabel(labelStr);
					appInfo.setIcon(packageInfo.applicationInfo.loadIcon(mContext.getPackageManager()));
					appInfo.setClsName(packageInfo.applicationInfo.className);
					appInfo.setPkgName(packageInfo.applicationInfo.packageName);
					appInfo.setIntnet(getIntentByPkgName(packageInfo.applicationInfo.packageName));
					appList.add(appInfo);
				}
			} else {
				appList.add(appInfo);
			}
		}
		
		// Same ascending, stable priority ordering as getMusicAndNaviApps, read from the
		// regulation table.
		if (dbHelp.getRegualationAppInfoTableCount() > 0) {
			for (AppInfo appInfo : appList) {
				appInfo.setPriority(dbHelp.getPriority(appInfo.getPkgName(),true));
			}
			Collections.sort(appList, new Comparator<AppInfo>() {
				@Override
				public int compare(AppInfo lhs, AppInfo rhs) {
					if (lhs.getPriority() == rhs.getPriority()) {
						return 0;
					}
					return lhs.getPriority() > rhs.getPriority() ? 1 : -1;
				}
			});
		}
		return appList;
	}
	
	/**
	 * Describes the package by its first declared activity, which need not be the launcher one. An
	 * unknown package or a package with no activities (activities is then null) ends in the catch
	 * block and yields null.
	 */
	public AppInfo getAppInfo(String pkgName) {
		try {
			PackageManager manager = mContext.getPackageManager();
			AppInfo appInfo = new AppInfo();
			PackageInfo packageInfo;
			packageInfo = manager.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
			appInfo.setLabel((String) packageInfo.applicationInfo.loadLabel(manager));
			appInfo.setPkgName(packageInfo.activities[0].packageName);
			appInfo.setClsName(packageInfo.activities[0].name);
			appInfo.setIntnet(getIntent(packageInfo.activities[0].name, packageInfo.activities[0].packageName, manager));
			appInfo.setIcon(packageInfo.applicationInfo.loadIcon(mContext.getPackageManager()));
			appInfo.setSystemApp((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) !=0);
			appInfo.setUpdateTime(packageInfo.lastUpdateTime);
			return appInfo;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Finds the package's first launcher activity and returns an intent that starts it in a new
	 * task, as needed when the context is not an activity. Returns null when the package is
	 * unknown or has no launcher activity; in the latter case next() throws
	 * NoSuchElementException, which is caught.
	 */
	private Intent getIntentByPkgName(String pkgname) {
		Intent intent = null;
		PackageManager pm = mContext.getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(pkgname, 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage(pi.packageName);
		List<ResolveInfo> riList = pm.queryIntentActivities(intent, 0);
		String cls = null;
		try {
			ResolveInfo ri = riList.iterator().next();
			if (ri != null) {
				cls = ri.activityInfo.name;
				Intent returnIntent = new Intent(Intent.ACTION_MAIN);
				returnIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				returnIntent.setComponent(new ComponentName(pkgname, cls));
				returnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				return returnIntent;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Type-filtered variant: unlike getConfigApps(boolean) it does not sort by priority and leaves
	 * class and package unchanged, refreshing only label, icon and intent.
	 */
	public List<AppInfo> getConfigApps(int type, boolean installedOnly) {
		List<AppInfo> appList = new ArrayList<AppInfo>();
		if (this.appList == null) {
			this.appList = loadAppList();
		}
		PackageInfo packageInfo;
		for (AppInfo appInfo : this.appList) {
			if (appInfo.getType() != type) {		   
				 continue; 
			}
			if (installedOnly) {
				packageInfo = isAppInstall(appInfo.getPkgName());
				if (packageInfo != null) {
					String labelStr = (String) packageInfo.applicationInfo.loadLabel(mContext.getPackageManager());
					appInfo.setLabel(labelStr);
					appInfo.setIcon(packageInfo.applicationInfo.loadIcon(mContext.getPackageManager()));
					appInfo.setIntnet(getIntentByPkgName(packageInfo.applicationInfo.packageName));
					appList.add(appInfo);
				}
			} else {
				appList.add(appInfo);
			}
		}
		return appList;
	}
	
	/**
	 * Returns the package of the first entry with the id, or null when none matches or the package
	 * was blacklisted at load.
	 */
	public String getPkgNameById(int id){
		if (appList == null) {
			appList = loadAppList();
		}
		for (AppInfo appInfo : appList) {
			if (appInfo.getId() == id) {
				return appInfo.getPkgName();
			}
		}
		return null;
	}
	
	
	/**
	 * Returns 0 when the package is not configured; a null pkgName throws NullPointerException.
	 */
	public long getIdByPackage(String pkgName) {
		if (appList == null) {
			appList = loadAppList();
		}

		for (AppInfo appInfo : appList) {
			if (pkgName.equals(appInfo.getPkgName())) {
				return appInfo.getId();
			}
		}
		return 0;
	}
	
	/**
	 * Returns -1 for packages not in the configured list.
	 */
	public int getTypeByPackage(String pkgName) {
		if (appList == null) {
			appList = loadAppList();
		}

		for (AppInfo appInfo : appList) {
			if (pkgName.equals(appInfo.getPkgName())) {
				return appInfo.getType();
			}
		}
		return -1;
	}
	
	/**
	 * Serves as both an installed check and a source of package data: null means not installed or
	 * no name given.
	 */
	public PackageInfo isAppInstall(String pkgName) {
		if (pkgName == null) {
			return null;
		}
		PackageManager manager = mContext.getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(pkgName, 0);
			return info;
		} catch (NameNotFoundException e) {
			return null;
		}
	}	
	
	/**
	 * RESET_TASK_IF_NEEDED makes a relaunch bring the app's existing task to the front, the way a
	 * home-screen tap does; pManager is not read.
	 */
	public static Intent getIntent(String className,String packageName,PackageManager pManager){
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setComponent(new ComponentName(packageName, className)); 
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
	
	/**
	 * Queries every activity that declares MAIN with LAUNCHER, the entries a home screen shows.
	 */
	public synchronized static List<ResolveInfo> getRunableList(PackageManager pManager) {
		Intent i = new Intent(Intent.ACTION_MAIN, null);
		i.addCategory(Intent.CATEGORY_LAUNCHER);
		return pManager.queryIntentActivities(i, 0);
	}
	
	/**
	 * Sorts the given list in place and returns it. When the priority table has rows, the order is
	 * ascending priority and nothing is filtered. Otherwise the order is pinyin, with installed
	 * navigation apps moved to the front, music apps right after them, and blacklisted apps
	 * removed last. For example a pinyin order of [A (music), B, C (navigation)] becomes [C, A,
	 * B].
	 */
	public List<AppInfo> sortApps(List<AppInfo> appList) {
		List<AppInfo> naviAppList = new ArrayList<AppInfo>();
		List<AppInfo> musicAppList = new ArrayList<AppInfo>();
		List<AppInfo> bottomAppList = new ArrayList<AppInfo>();
		List<AppInfo> tempAppList = new ArrayList<AppInfo>();

		if (dbHelp.getAppInfoTableCount() > 0) { // Priority can config
			for (AppInfo appInfo : appList) {
				appInfo.setPriority(dbHelp.getPriority(appInfo.getPkgName(),false));
			}
			Collections.sort(appList, new Comparator<AppInfo>() {
				@Override
				public int compare(AppInfo lhs, AppInfo rhs) {
					if (lhs.getPriority() == rhs.getPriority()) {
						return 0;
					}
					return lhs.getPriority() > rhs.getPriority() ? 1 : -1;
				}
			});
			return appList;
		} else {
			// Rows of {package, class}; an empty class matches any activity of the package.
			// Repeated rows change nothing, because checkAppMacher stops at the first row with a
			// matching package.
			String[][] phoneAppUsed = { { "com.sec.android.app.dialertab", "" },
					{ "com.android.htcdialer", "" },
					{ "com.android.contacts", "" },
					{ "com.android.contacts", "" },
					{ "com.android.contacts", "" },
					{ "com.android.phone", "" },
					{ "com.motorola.dialer", "" },
					{ "com.sonyericsson.android.socialphonebook",
							"com.sonyericsson.android.socialphonebook.LaunchActivity" },
					{ "com.android.htccontacts", "" }
			};

			String[][] contactAppUsed = { { "com.android.htccontacts", "" },
					{ "com.android.htccontacts", "" },
					{ "com.android.contacts", "" },
					{ "com.android.contacts", "" },
					{ "com.android.contacts", "" },
					{ "com.android.contacts", "" },
					{ "com.android.contacts", "" },
					{ "com.android.contacts", "" },
					{ "com.sonyericsson.android.socialphonebook", "com.sonyericsson.android.socialphonebook.DialerEntryActivity" },
					{ "com.sonyericsson.contacts", "" },
					{ "com.motorola.blur.contacts", "" },
					{ "com.oppo.aidial", "" }
			};

			String[][] mmsAppUsed = { { "com.motorola.blur.messaging", "" },
					{ "com.android.mms", "" },
					{ "com.android.mms", "" },
					{ "com.android.mms", "" },
					{ "com.sonyericsson.conversations", "" },
					{ "com.huawei.message", "" },
					{ "com.sonyericsson.conversations", "" }
					};

			String[][] settingAppUsed = {
					{ "com.android.settings", "" },
					{ "com.android.settings", "" },
					{ "com.pantech.app.skysettings", "" }
			};

			String[][] browserAppUsed = { { "com.android.browser", "" },
					{ "com.google.android.browser", "" },
					{ "com.google.android.apps.chrome", "" },
					{ "com.sec.android.app.sbrowser", "" },
					{ "com.android.chrome", "" }, { "com.huawei.android.browser", "" } };

			Collections.sort(appList,new PinyinComparator());
			AppInfo phoneApp = null;
			AppInfo contactApp = null;
			AppInfo smsApp = null;
			AppInfo browserApp = null;
			AppInfo settingsApp = null;
			// These calls fill labels, icons and intents on the shared appList entries as a side
			// effect.
			List<AppInfo> musicAppLists = getAppCountByType(APP_TYPE_MUSIC);
			List<AppInfo> naviAppLists = getAppCountByType(APP_TYPE_NAVI);
			
			// Each of phone, contacts, messages, browser and settings claims only the first
			// matching app in pinyin order; a claimed app skips the navigation and music checks
			// and stays in its pinyin position.
			for (AppInfo appInfo : appList) {
				if (isFilter(appInfo, mContext)) {
					tempAppList.add(appInfo);
				}
				// 查找phone应用
				if (phoneApp == null && checkAppMacher(phoneAppUsed, appInfo)) {
					phoneApp = appInfo;
					continue;
				}
				// 查找联系人应用
				else if (contactApp == null && checkAppMacher(contactAppUsed, appInfo)) {
					contactApp = appInfo;
					continue;
				}
				// 查找短信应用
				else if (smsApp == null && checkAppMacher(mmsAppUsed, appInfo)) {
					smsApp = appInfo;
					continue;
				}
				// 浏览器应用
				else if (browserApp == null && checkAppMacher(browserAppUsed,appInfo)) {
					browserApp = appInfo;
					continue;
				}
				// 设置应用
				else if (settingsApp == null && checkAppMacher(settingAppUsed, appInfo)) {
					settingsApp = appInfo;
					continue;
				}
				// 导航应用
				else {
					// Matches by package name only, so every launcher activity of an installed
					// navigation package is moved forward.
					for (AppInfo naviApp : naviAppLists) {
						if (naviApp.getPkgName().equals(appInfo.getPkgName())) {
							naviAppList.add(appInfo);
						}
					}
					// 音乐应用
					for (AppInfo musicApp : musicAppLists) {
						if (musicApp.getPkgName().equals(appInfo.getPkgName())) {
							musicAppList.add(appInfo);
						}
					}
				}
			}
			// 导航应用移到最前
			appList.removeAll(naviAppList);
			
			// Removing and then reinserting at index 0 keeps the navigation apps in their pinyin
			// order within the moved block.
			appList.addAll(0, naviAppList);
			// 音乐应用排在导航应用之后
			appList.removeAll(musicAppList);
			// Inserted at the size of the navigation block, which places music apps directly after
			// it.
			appList.addAll(naviAppList.size(), musicAppList);
	
			appList.addAll(bottomAppList);
			// 过滤不显示应用
			appList.removeAll(tempAppList);
			return appList;
		}
	}

	/** 查找匹配应用 */
	public boolean checkAppMacher(String[][] AppMacher, AppInfo appInfo) {
		// The first row whose package matches decides the result. With rows {p, "X"} then {p, ""},
		// an app p/Y returns false at the first row and never reaches the second.
		for (String[] pkg : AppMacher) {
			// 查找应用是否存在
			if (pkg[0].equals(appInfo.getPkgName())) {
				// 未指定类名时只比较包名
				if (pkg[1] == null || "".equals(pkg[1])) {
					return true;
				} else if (pkg[1].equals(appInfo.getClsName())) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}
	
	/**
	 * "*" matches every device; any other value matches when it equals, ignoring case, the brand,
	 * model or marketing-name property.
	 */
	private boolean isModelFilter(String thisModel) {
		if ("*".equals(thisModel)) {
			return true;
		}
		if (thisModel.equalsIgnoreCase(Utils.getProperty(mContext,"ro.product.brand"))) {
			return true;
		}
		if (thisModel.equalsIgnoreCase(Utils.getProperty(mContext,"ro.product.model"))) {
			return true;
		}
		if (thisModel.equalsIgnoreCase(Utils.getProperty(mContext,"ro.config.marketing_name"))) {
			return true;
		}
		return false;
	}

	/**
	 * A null app counts as filtered. A blacklist entry with a class matches only that activity;
	 * one without a class matches every activity of the package. An entry whose model or class
	 * does not match falls through to later entries, and false is returned when none applies.
	 */
	public boolean isFilter(AppInfo appInfo, Context context) {
		if (appBlackList == null) {
			appBlackList = loadBlackAppList();
		}
		if (appInfo == null) {
			return true;
		}
		for (AppInfo app : appBlackList) {
			if (app.getPkgName().equals(appInfo.getPkgName())) {
				if (isModelFilter(app.getModel())) {
					if (app.getClsName() != null && !"".equals(app.getClsName())) {
						if (app.getClsName().equals(appInfo.getClsName())) {
							return app.isFilter();
						}
					} else {
						if (TextUtils.isEmpty(app.getClsName())) {
							return app.isFilter();
						}
					}
				}
			}

		}
		return false;
	}
	
	/**
	 * Checks only the package and model, ignoring class, so a class-specific blacklist entry
	 * removes the whole package from appList. Returns false while the blacklist is not loaded.
	 */
	private boolean isBlackApp(String pkgName) {
		if (appBlackList == null) {
			return false;
		}
		for (AppInfo app : appBlackList) {
			if (app.getPkgName().equals(pkgName)) {
				if (isModelFilter(app.getModel())) {
					return true;
				}
			}

		}
		return false;
	}
	
	/**
	 * True only for a configured package that is not blacklisted for this device; a null name
	 * gives false.
	 */
	public boolean isWhiteApp(String pkgName) {
		if (pkgName == null) {
			return false;
		}
		if (appList == null) {
			appList = loadAppList();
		}
		for (AppInfo appInfo : appList) {
			if (pkgName.equals(appInfo.getPkgName()) && !isBlackApp(pkgName)) {
				return true;
				
			}
		}
		return false;
	}
	
	/**
	 * Returns true for every package and class; the forceEnable value read from apklist.txt is not
	 * consulted here.
	 */
	public boolean isAppForceEnable(String pkgName, String className) {
		return true;
	}

}
