/*
 * Lists running app processes as Application records and keeps those whose filter matches the
 * given conditions. getRunningApps builds a map of launcher activities keyed by process name once,
 * then passes each running process through fillAppInfo. fillAppInfo sets an app level: 1 for
 * launchable user apps, 2 for launchable system apps and 4 otherwise. It also records whether
 * INTERNET and RECEIVE_BOOT_COMPLETED are granted. The kept apps are sorted by label, and the
 * app's own package, if kept, is appended last. queryActivities wraps PackageManager queries so
 * that a failure yields an empty list.
 */
package com.nq.sdk.service;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.jallaren.system.SystemInfo;
import com.nq.sdk.ScanLog;
import com.nq.sdk.common.bean.AppQueryCondition;
import com.nq.sdk.common.bean.Application;
import com.nq.sdk.common.AppInfo;
import com.nq.sdk.optimize.ProcessListPrefs;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class RunningAppLister {

	/**
	 * do not display apps whose app level is below conditions
	 */
	public static ArrayList getRunningApps(Context context, AppQueryCondition conditions) {

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager pm = context.getPackageManager();
		List<RunningAppProcessInfo> runnigProcesses = am.getRunningAppProcesses();
		ArrayList<Application> returnApps = new ArrayList<Application>();
		Application selfApp = null;
		// Uids already added to the result; a later process with the same uid is skipped, so each
		// uid appears at most once among the sorted entries.
		HashSet<Integer> added = new HashSet<Integer>();

		// Built once per call so that fillAppInfo can test launchability with a map lookup instead
		// of a package query per process.
		HashMap<String, ResolveInfo> launchableApps = getLauncherActivities(context);

		for (final RunningAppProcessInfo processInfo : runnigProcesses) {

			if (added.contains(processInfo.uid))
				continue;

			// Processes that ProcessListPrefs marks as key processes, and process names ending in
			// ".fm", never reach the result.
			if (ProcessListPrefs.isKeyProc(context, processInfo.processName)) {
				continue;
			}

			if(processInfo.processName.endsWith(".fm")){
	             continue;
	        }

			Application app = new Application();
			app.importance = processInfo.importance;
			app.processName = processInfo.processName;
			app.uid = processInfo.uid;
			app.pid = processInfo.pid;

			try {
				// Some processes have more than one package, e.g. com.googl.android.gms
				// so, just take first package
				app.packageName = processInfo.pkgList[0];

				ApplicationInfo appInfo;

				// A NameNotFoundException here, or an empty pkgList above, is caught and logged
				// below, and that process is skipped.
				appInfo = pm.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA);

				fillAppInfo(context, launchableApps, app, appInfo);

				// A null conditions object skips every process, so the method then returns an
				// empty list.
				if (conditions == null || app.filter.match(conditions) == false) {
					continue;
				}
				// The app's own entry is held back so it can be added after sorting and end up
				// last. Its uid is not recorded in added.
				if (app.packageName.equals(AppInfo.getPackageName(context))) {
					selfApp = app;
					continue;
				}

				added.add(app.uid);
				returnApps.add(app);
			} catch (Exception e) {
				ScanLog.logException("service.TaskManagerService", e);
			}

		}
		// sort by label
		Collections.sort(returnApps, new Comparator<Object>() {

			private int compareByLabel(Application a, Application b) {
				String labela = a.getLabelName(context);
				String labelb = b.getLabelName(context);
				// Labels are ordered with Chinese-locale collation rather than by plain String
				// comparison.
				return Collator.getInstance(Locale.CHINESE).compare(labela, labelb);
			}

			@Override
			public int compare(Object a, Object b) {
				return compareByLabel((Application) a, (Application) b);
			}
		});
		if (selfApp != null) {
			returnApps.add(selfApp);
		}
		return returnApps;
	}

	/**
	 * Synchronized on the class, so concurrent callers build their maps one at a time. When
	 * several launcher activities run in one process, the last one returned for that process name
	 * is kept.
	 */
	synchronized public static HashMap getLauncherActivities(Context context) {
		HashMap<String, ResolveInfo> launchableApps = new HashMap<String, ResolveInfo>();
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = queryActivities(context, intent, 0);

		for (ResolveInfo info : apps) {
			if (info.activityInfo != null && info.activityInfo.processName != null) {
				launchableApps.put(info.activityInfo.processName, info);
			}
		}

		return launchableApps;
	}

	public static List queryActivities(Context context, Intent intent, int flags) {

		List<ResolveInfo> info = new ArrayList<ResolveInfo>();
		try {
			PackageManager pm = context.getPackageManager();

			// Any exception leaves info as the empty list created above, so callers get an empty
			// list and never null from this method.
			info = pm.queryIntentActivities(intent, 0);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	public static void forceStopApp(Context context, Application app) {
		if (app != null) {
			// A null app is ignored.
			forceStopPackage(context, app.packageName);
		}
	}

	public static void forceStopPackage(final Context context, final String packageName) {
		if (!TextUtils.isEmpty(packageName) && context != null) {
			// This only removes the package from the white list kept by ProcessListPrefs, and only
			// when the name is non-empty and context is non-null.
			ProcessListPrefs.removeWhite(context, packageName);
		}
	}

	private static void fillAppInfo(Context context, HashMap launchableApps, Application app, ApplicationInfo info) {
		// If any argument is null, the method returns without setting a level or permissions, so
		// the app keeps whatever filter state it had.
		if (launchableApps == null || context == null || app == null || info == null) {
			return;
		}
		// if processes are launchable, they belong to userApps
		if (launchableApps.containsKey(info.processName)) {

			// filter user/system app
			if (SystemInfo.isSystemApp(info)) {
				app.filter.setAppLevel(2);
			} else {
				app.filter.setAppLevel(1);
			}

		} else {
			// userApps should have launcher activities, but it's not exact!
			if (SystemInfo.isSystemApp(info)) {
				app.filter.setAppLevel(4);
			} else {
				// Covers a user app whose launcher activity runs in a process other than
				// info.processName: the per-package query still finds it, so it gets level 1 and
				// not 4.
				Intent intent = new Intent(Intent.ACTION_MAIN, null);
				intent.setPackage(info.packageName);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				List apps = queryActivities(context, intent, 0);
				if (apps != null && apps.size() > 0) {
					app.filter.setAppLevel(1);
				} else {
					app.filter.setAppLevel(4);
				}

			}

		}
		PackageManager pm = context.getPackageManager();
		// Only these two permissions are recorded, each one only if the package holds it.
		if (pm.checkPermission(Manifest.permission.INTERNET, info.packageName) == PackageManager.PERMISSION_GRANTED) {
			app.filter.addAppPermission(Manifest.permission.INTERNET);
		}

		if (pm.checkPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED, info.packageName) == PackageManager.PERMISSION_GRANTED) {
			app.filter.addAppPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED);
		}
	}

}
