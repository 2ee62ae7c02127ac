/*
 * Boolean flags keyed by EnumSettingTag in the settingTagPrefs store from
 * NQSPFManager.initInstance; each write is committed at once.
 */
package com.nq.sdk.common.util;

import android.content.Context;

import com.nq.sdk.common.util.NQSPFManager.EnumSettingTag;

public class SettingPrefs {

	/**
	 * A missing key reads as true; pass false to the three-argument form for a false default.
	 */
	public static boolean getBoolean(Context context, EnumSettingTag enumSettingTag) {
		return getPrefs(context).getBooleanDefaultTrue(enumSettingTag).booleanValue();
	}

	public static boolean getBoolean(Context context, EnumSettingTag enumSettingTag, boolean defaultValue) {
		return getPrefs(context).getBoolean(enumSettingTag, Boolean.valueOf(defaultValue)).booleanValue();
	}

	private static PrefsWrapper getPrefs(Context context) {
		NQSPFManager spfManager = NQSPFManager.initInstance(context);
		return spfManager.settingTagPrefs;
	}

	public static void putBoolean(Context context, EnumSettingTag enumSettingTag, boolean value) {
		getPrefs(context).putBoolean(enumSettingTag, Boolean.valueOf(value));
	}
}
