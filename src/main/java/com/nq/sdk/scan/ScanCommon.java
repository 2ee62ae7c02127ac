/*
 * Static helpers for scanning: fixed external-storage folder paths, an APK size lookup, an
 * uninstall prompt, file deletion and virus database checks. The virus checks read the stored
 * version and last update time from LeakCheckPrefs, falling back to the app's default database
 * version. An update is due when a newer version is known, or when the last update is five or more
 * days old.
 */
package com.nq.sdk.scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.nq.sdk.ScanLog;
import com.nq.sdk.common.AppInfo;
import com.nq.sdk.common.util.NQSPFManager.EnumIMConfig;
import com.nq.sdk.common.util.LeakCheckPrefs;
import com.nq.sdk.common.util.ScanSettings;
import com.jallaren.datetime.DateUtils;

import java.io.File;
import java.util.Calendar;

public class ScanCommon {
	/**
	 * Each path is resolved once, when the class loads, from the external storage root at that
	 * moment.
	 */
	public static final String downloadDir = Environment.getExternalStorageDirectory().getPath() + "/download";
	public static final String bluetoothDir = Environment.getExternalStorageDirectory().getPath() + "/bluetooth";
	public static final String bluetoothDownloadsDir = Environment.getExternalStorageDirectory().getPath() + "/downloads/bluetooth";
	public static final String bluetoothAbsDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/bluetooth";
	public static final String ucDownloadsDir = Environment.getExternalStorageDirectory().getPath() + "/ucdownloads";

	/**
	 * Treats the path argument as a package name, finds that package's installed APK through
	 * publicSourceDir and returns the file's length. An unknown package gives 0.
	 */
	public static long getApkSize(Context context, String path) {
		long size = 0;
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(path, 0);
			String apkPath = info.applicationInfo.publicSourceDir;
			File f = new File(apkPath);
			size = f.length();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return size;
	}
	
	public static void uninstallPackageWithFlag(int from, String packageName, Context contexts, Activity act) {
		// A from value of 0 skips the uninstall. uninstallPackage passes -1, so it always
		// proceeds.
		if (from == 0) {
			return;
		}
		PackageManager pManager = contexts.getPackageManager();
		try {
			// Returns quietly when the package is not installed, so no delete screen opens for a
			// missing app.
			pManager.getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		try {
			Uri packageUri = Uri.fromParts("package", packageName, null);
			Intent deleteIntent = new Intent(Intent.ACTION_DELETE, packageUri);
			deleteIntent.addFlags(276824064);
			act.startActivity(deleteIntent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void uninstallPackage(String packageName, Context contexts, Activity act) {
		uninstallPackageWithFlag(-1, packageName, contexts, act);
	}
	//need update virus db
	public static boolean isVirusDbUpdateNeeded(Context ctx) {
		boolean isNeedUpdateVirusDB = true;
		String updateTime = LeakCheckPrefs.getString(ctx, EnumIMConfig.virusDBUpdateTime, AppInfo.getDefaultVirusDbVersion(ctx));

		// Dashes are stripped so the first eight characters can be parsed as a compact time. The
		// stored value must keep at least eight characters after this, or substring throws.
		updateTime = updateTime.replace("-", "").trim();
		if (!isVirusDbOutdated(ctx)) {
			// Skipped when the version is already outdated, since an update is needed either way.
			// Otherwise the first eight characters, with four zeros appended, are parsed, five
			// days are added, and no update is needed while that moment is still in the future.
			long lastUTMillis = DateUtils.parseCompactTime(updateTime.substring(0, 8)+"0000");
			Calendar calendarNow = Calendar.getInstance();

			Calendar calendarUT = Calendar.getInstance();
			calendarUT.setTimeInMillis(lastUTMillis);
			calendarUT.add(Calendar.DAY_OF_YEAR, 5);
			if (calendarUT.getTimeInMillis() > calendarNow.getTimeInMillis()) {
				isNeedUpdateVirusDB = false;
			}
		}

		ScanLog.logDebug("ScanCommon", "isNeedUpdateVirusDB = " + isNeedUpdateVirusDB);
		return isNeedUpdateVirusDB;
	}

	/**
	 * Returns true only when a non-empty path names an existing file that was then deleted; any
	 * exception yields false.
	 */
	public static boolean deleteFile(String path) {
		try {
			if (!TextUtils.isEmpty(path)) {
				File file = new File(path);
				if (file.exists()) {
					return file.delete();
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	public static boolean isVirusDbOutdated(Context context) {
		boolean bResult = false;
		String latestVirusVersion = ScanSettings.getLatestVirusVersion(context);
		String localVer = AppInfo.getDefaultVirusDbVersion(context);
		String tmpVer = LeakCheckPrefs.getString(context, EnumIMConfig.virusDBVer, localVer);
		// A stored version that is empty or shorter than eight characters is replaced by the
		// default.
		if (TextUtils.isEmpty(tmpVer) || tmpVer.length() < 8) {
			tmpVer = localVer;
		}

		// This is a plain string comparison, which orders equal-length digit strings numerically.
		// For example, latest "12345679" against stored "12345678" compares positive, so the
		// database counts as outdated.
		if (latestVirusVersion.compareTo(tmpVer) > 0) {
			bResult = true;
		}

		return bResult;
	}

	public static boolean shouldUpdateVirusDb(Context context) {
		return isVirusDbUpdateNeeded(context);
	}

	public static boolean isStrictSafeLevel(Context context) {
		return LeakCheckPrefs.getBoolean(context, EnumIMConfig.IsStrictSafeLevel,
		                                 false);
	}

	public static String getVirusDbVersion(Context context) {
		String localVer = AppInfo.getDefaultVirusDbVersion(context);
		// Returns the stored version as is, without the eight-character fallback that
		// isVirusDbOutdated applies.
		return LeakCheckPrefs.getString(context, EnumIMConfig.virusDBVer, localVer);
	}
}
