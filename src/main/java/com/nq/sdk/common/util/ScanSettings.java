/*
 * Typed getters and setters for scan scheduling, cloud scan state, version codes and the virus
 * database version. Each call asks NQSPFManager.initInstance for the store and reads or commits
 * one key at once, so nothing is cached here. Period and cloud scan times are stored as formatted
 * strings from DateUtils.formatCompactTime, while airpush times are stored as epoch milliseconds.
 * Each value therefore needs its matching getter.
 */
package com.nq.sdk.common.util;

import android.content.Context;

import com.jallaren.datetime.DateUtils;
import com.nq.sdk.common.AppInfo;
import com.nq.sdk.common.util.NQSPFManager.EnumJallaRen;

import java.util.Calendar;

/**
 * All accessors use the jallarenPrefs store; keys are EnumJallaRen names.
 */
public class ScanSettings {

	/**
	 * A missing key reads as the empty string.
	 */
	public static String getString(Context context, EnumJallaRen key) {
		return getPrefs(context).getStringOrEmpty(key);
	}

	public static String getString(Context context, EnumJallaRen key, String defaultValue) {
		return getPrefs(context).getString(key, defaultValue);
	}

	public static void setInt(Context context, EnumJallaRen key, int value) {
		getPrefs(context).putInt(key, value);
	}

	public static void setLong(Context context, EnumJallaRen key, long value) {
		getPrefs(context).putLong(key, value);
	}

	public static void setCloudScanState(Context context, Boolean value) {
		putBoolean(context, EnumJallaRen.cloudscanstate, value.booleanValue());
	}

	public static boolean isCloudScanState(Context context) {
		// Defaults to false until setCloudScanState stores a value.
		return ScanSettings.getBoolean(context, EnumJallaRen.cloudscanstate, false);
	}

	public static int getOldVersionCode(Context context) {
		// Both version codes read 0 when never stored.
		return getInt(context, EnumJallaRen.oldversionCode);
	}

	public static int getCurrentVersionCode(Context context) {
		return getInt(context, EnumJallaRen.currentversioncode);
	}

	public static String getLatestVirusVersion(Context context) {
		// Until a version is stored, this returns the bundled database version from AppInfo,
		// "20261201".
		return getString(context, EnumJallaRen.latestvirusversion, AppInfo.getDefaultVirusDbVersion(context));
	}

	public static void setNewInstallApk(Context context, String apkName) {
		putString(context, EnumJallaRen.newinstallapk, apkName);
	}

	public static String getNewInstallApk(Context context) {
		return getString(context, EnumJallaRen.newinstallapk);
	}

	public static void setNextPeriodScanTime(Context context, Calendar calendar) {
		putString(context, EnumJallaRen.next_period_scan_time, DateUtils.formatCompactTime(calendar));
	}

	public static void clearNextPeriodScanTime(Context context) {
		// Clearing writes the empty string, which getNextPeriodScanTime cannot tell apart from a
		// key that was never set.
		putString(context, EnumJallaRen.next_period_scan_time, "");
	}

	public static void setLastAirpushTime(Context context, Calendar calendar) {
		setLong(context, EnumJallaRen.last_airpush_time, calendar.getTimeInMillis());
	}

	public static long getLastAirpushTime(Context context) {
		// Returns 0 when no airpush time has been recorded.
		return getLong(context, EnumJallaRen.last_airpush_time, 0L);
	}

	public static void setNextAirpushTime(Context context, Calendar calendar) {
		setLong(context, EnumJallaRen.next_airpush_time, calendar.getTimeInMillis());
	}

	public static long getNextAirpushTime(Context context) {
		// Also reads 0 when unset, through getLongOrZero.
		return getLong(context, EnumJallaRen.next_airpush_time);
	}

	public static void setLastPeriodScanTime(Context context, Calendar calendar) {
		putString(context, EnumJallaRen.last_period_scan_time, DateUtils.formatCompactTime(calendar));
	}

	public static String getNextPeriodScanTime(Context context) {
		return ScanSettings.getString(context, EnumJallaRen.next_period_scan_time);
	}

	public static int getScanCount(Context context) {
		// Reads 0 before the first increment and after resetScanCount.
		return getPrefs(context).getInt(EnumJallaRen.scan_scan_count, 0);
	}

	public static void resetScanCount(Context context) {
		setInt(context, EnumJallaRen.scan_scan_count, 0);
	}

	public static void setFirstCloudScanTime(Context context, Calendar calendar) {
		putString(context, EnumJallaRen.first_cloud_scan_time, DateUtils.formatCompactTime(calendar));
	}

	public static String getLastPeriodScanTime(Context context) {
		return getString(context, EnumJallaRen.last_period_scan_time);
	}

	public static String getFirstCloudScanTime(Context context) {
		return getString(context, EnumJallaRen.first_cloud_scan_time);
	}

	public static boolean getBoolean(Context context, EnumJallaRen key, boolean defaultValue) {
		return getPrefs(context).getBoolean(key, Boolean.valueOf(defaultValue)).booleanValue();
	}

	public static void incrementScanCount(Context context) {
		// Reads the current count and commits it plus one; a stored 4 becomes 5.
		setInt(context, EnumJallaRen.scan_scan_count, getScanCount(context) + 1);
	}

	public static int getInt(Context context, EnumJallaRen key) {
		return getPrefs(context).getIntOrZero(key);
	}

	public static long getLong(Context context, EnumJallaRen key, long defaultValue) {
		return getPrefs(context).getLong(key, defaultValue);
	}

	public static long getLong(Context context, EnumJallaRen key) {
		return getPrefs(context).getLongOrZero(key);
	}

	private static PrefsWrapper getPrefs(Context context) {
		NQSPFManager spfManager = NQSPFManager.initInstance(context);
		return spfManager.jallarenPrefs;
	}

	public static void putString(Context context, EnumJallaRen key, String value) {
		getPrefs(context).putString(key, value);
	}

	public static void putBoolean(Context context, EnumJallaRen key, boolean value) {
		getPrefs(context).putBoolean(key, Boolean.valueOf(value));
	}
}
