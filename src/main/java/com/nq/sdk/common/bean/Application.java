package com.nq.sdk.common.bean;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Debug;

import java.util.HashSet;

/**
 * An installed or running app as the optimizer lists it.
 */
public class Application {
	public String packageName;
	public String processName;
	public String labelName;
	public int pid;
	public int uid;
	public int importance;
	/** Bytes of cache, as the package size query reported it. */
	public long cacheSize;
	/**
	 * -1 means not yet measured. The first getMemory call replaces it.
	 */
	private long memory = -1;
	public boolean isDefaultProtected;
	public boolean isProtectedNow;
	public final Filter filter = new Filter();

	public String getLabelName(Context context) {
		// A missing package returns the package name without caching it, so a later call tries the
		// lookup again.
		if (labelName == null) {
			PackageManager pm = context.getPackageManager();
			try {
				labelName = pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
			} catch (PackageManager.NameNotFoundException e) {
				return packageName;
			}
		}
		return labelName;
	}

	public Drawable getIcon(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			return pm.getApplicationIcon(packageName);
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown or uninstalled package gets the system's default icon, never null.
			return pm.getDefaultActivityIcon();
		}
	}

	/**
	 * Bytes of memory the process uses (its proportional set size), measured once: lists sort by
	 * it, and a closed app reports what it freed.
	 */
	public long getMemory(Context context) {
		if (memory < 0) {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			Debug.MemoryInfo[] info = am.getProcessMemoryInfo(new int[] { pid });
			// getTotalPss is in kilobytes, so 2048 becomes 2097152 bytes; the 1024L keeps the
			// product a long. A missing result counts as 0 and is cached like a real value.
			memory = info == null || info.length == 0 || info[0] == null ? 0 : info[0].getTotalPss() * 1024L;
		}
		return memory;
	}

	public long getCacheSize() {
		return cacheSize;
	}

	/**
	 * What kind of app this is, matched against an AppQueryCondition.
	 */
	public static class Filter {
		private int appLevel;
		private final HashSet<String> permissions = new HashSet<String>();

		public void setAppLevel(int appLevel) {
			this.appLevel = appLevel;
		}

		public void addAppPermission(String permission) {
			permissions.add(permission);
		}

		public boolean match(AppQueryCondition condition) {
			// Any shared bit matches. Level 1 matches a condition of 3 (1 | 2) but not one of 4. A
			// level of 0 never matches.
			return (appLevel & condition.appLevel) != 0;
		}
	}
}
