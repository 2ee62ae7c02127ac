package com.nq.sdk;

import android.content.Context;

import com.nq.sdk.common.util.NQSPFManager;
import com.nq.sdk.common.util.NQSPFManager.EnumJallaRen;
import com.nq.sdk.common.util.PrefsWrapper;

/**
 * The user's account as the server last described it (CommonMethod.saveUserInfo stores it).
 */
public class NQUserManager {

	public static String getUID(Context context) {
		// Returns "0" when no user id is stored.
		return prefs(context).getString(EnumJallaRen.uid, "0");
	}

	public static String getPurchasedVirusVersion(Context context) {
		// Returns empty when none is stored.
		return prefs(context).getString(EnumJallaRen.purchasedvirusversion, "");
	}

	/**
	 * True only when the server's last reply said the user is a member.
	 */
	public static boolean isMember(Context context) {
		String value = prefs(context).getString(EnumJallaRen.ismember, "");
		// "Y" or "true" in any case, or exactly "1", counts as a member. A missing value gives
		// false.
		return "Y".equalsIgnoreCase(value) || "1".equals(value) || "true".equalsIgnoreCase(value);
	}

	private static PrefsWrapper prefs(Context context) {
		return NQSPFManager.initInstance(context).jallarenPrefs;
	}
}
