/*
 * Static helpers over anti-leak states, which are stored as booleans keyed by the leak in a
 * preferences wrapper. The supported set is built once and cached for the process. Only leaks in
 * that set are counted or written, and unsupported leaks read as enabled.
 */
package com.nq.sdk.scan.leak;

import android.content.Context;

import com.nq.sdk.common.AppInfo;
import com.nq.sdk.common.util.PrefsWrapper;

import java.util.HashSet;

public class AntiLeakUtil {
	/**
	 * Null until first use, then filled once; it stays empty if anti-leak was unsupported at that
	 * moment.
	 */
	private static HashSet supportedLeaks = null;

	protected static int countEnabledLeaks(Context context,
			PrefsWrapper prefs) {
		return countLeaks(context, prefs, true);
	}

	// Counts the supported leaks whose stored state equals the given one.
	private static int countLeaks(Context context,
			PrefsWrapper prefs, boolean enabled) {
		boolean supported = AppInfo.isAntiLeakSupported(context);
		int i = 0;
		// Returns 0 when the feature is off or no preferences are given.
		if ((!supported) || (prefs == null))
			return i;
		EnumAntiLeak[] leaks = EnumAntiLeak.values();
		int j = leaks.length;
		for (int k = 0;; k++) {
			if (k >= j)
				break;
			EnumAntiLeak leak = leaks[k];
			if (!isLeakSupported(context, leak))
				continue;
			boolean value = prefs.getBoolean(
					leak, Boolean.valueOf(false));
			// A leak never written reads as false, so it counts as disabled.
			if (enabled == value)
				i++;
		}
		return i;
	}

	protected static HashSet getSupportedLeaks(Context context) {
		if (supportedLeaks == null) {
			supportedLeaks = new HashSet();
			boolean supported = AppInfo.isAntiLeakSupported(context);
			if (supported) {
				supportedLeaks.add(EnumAntiLeak.USSD);
				supportedLeaks.add(EnumAntiLeak.PHISHING_401);
			}
		}
		return supportedLeaks;
	}

	protected static boolean isLeakEnabled(Context context,
			PrefsWrapper prefs, EnumAntiLeak leak) {
		// An unsupported leak, or missing preferences, reads as enabled.
		if (!isLeakSupported(context, leak))
			return true;
		if (prefs == null)
			return true;
		return prefs.getBoolean(leak,
				Boolean.valueOf(false));
	}

	private static boolean isLeakSupported(Context context,
			EnumAntiLeak leak) {
		return getSupportedLeaks(context).contains(leak);
	}

	protected static int countDisabledLeaks(Context context,
			PrefsWrapper prefs) {
		return countLeaks(context, prefs, false);
	}

	/**
	 * Only ever writes true; callers are serialized on the class lock.
	 */
	protected static synchronized void setLeakEnabled(Context context,
			PrefsWrapper leakSettings, EnumAntiLeak leak) {
		if (!isLeakSupported(context, leak))
			return;
		if (leakSettings == null)
			return;
		leakSettings.putBoolean(leak, Boolean.valueOf(true));
	}

}
