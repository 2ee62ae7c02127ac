/*
 * Reads and writes values keyed by EnumIMConfig in the imConfigPrefs store from
 * NQSPFManager.initInstance, the same store VirusDbPaths uses for virusDBVer. Each call fetches
 * that store afresh, and each write is committed at once.
 */
package com.nq.sdk.common.util;

import android.content.Context;

import com.nq.sdk.common.util.NQSPFManager.EnumIMConfig;

public class LeakCheckPrefs {

	public static String getString(Context context, EnumIMConfig enumIMConfig) {
		// A missing key reads as the empty string.
		return getPrefs(context).getStringOrEmpty(enumIMConfig);
	}

	public static String getString(Context context, EnumIMConfig enumIMConfig, String defaultValue) {
		return getPrefs(context).getString(enumIMConfig, defaultValue);
	}

	public static void setLeakCheckDone(Context context, Boolean value) {
		putBoolean(context, EnumIMConfig.leak_check_done, value.booleanValue());
	}

	public static boolean isLeakCheckDone(Context context) {
		// Until setLeakCheckDone stores a value, the check reads as not done.
		return getBoolean(context, EnumIMConfig.leak_check_done, false);
	}

	public static boolean getBoolean(Context context, EnumIMConfig enumIMConfig, boolean defaultValue) {
		return getPrefs(context).getBoolean(enumIMConfig, Boolean.valueOf(defaultValue)).booleanValue();
	}

	/**
	 * Unlike the three-argument form, a missing key reads as true here.
	 */
	public static boolean getBoolean(Context context, EnumIMConfig enumIMConfig) {
		return getPrefs(context).getBooleanDefaultTrue(enumIMConfig).booleanValue();
	}

	private static PrefsWrapper getPrefs(Context context) {
		NQSPFManager spfManager = NQSPFManager.initInstance(context);
		return spfManager.imConfigPrefs;
	}

	public static void putString(Context context, EnumIMConfig enumIMConfig, String value) {
		getPrefs(context).putString(enumIMConfig, value);
	}

	public static void putBoolean(Context context, EnumIMConfig enumIMConfig, boolean value) {
		getPrefs(context).putBoolean(enumIMConfig, Boolean.valueOf(value));
	}
}
