/*
 * Filters SDK log output through debug switches before passing it to android.util.Log. logDebug
 * prints when verboseFlag equals "y" in any letter case or NQConfig.debugEnabled is set, while
 * logVerbose, logInfo and logError print only under NQConfig.debugEnabled. An empty or null tag
 * falls back to "nqav". logScanMode and logException format their input and pass it on through
 * logDebug and logError.
 */
package com.nq.sdk;

import android.text.TextUtils;
import android.util.Log;

import com.nq.sdk.common.NQConfig;
import com.nq.sdk.scan.bean.ScanMode;

public final class ScanLog {
	/**
	 * Starts as "n" and nothing in this class changes it, so logDebug stays silent unless
	 * NQConfig.debugEnabled is set.
	 */
	private static String verboseFlag = "n";

	private static boolean debugEnabled = false;

	public static void logScanMode(ScanMode mode, String text) {
		// A null mode or an empty text logs nothing.
		if (mode == null || TextUtils.isEmpty(text)) {
			return;
		}

		// The line reads the mode's toString in brackets, then "=" and the text, always under the
		// tag "VirusScan".
		logDebug("VirusScan", "[" + mode.toString() + "]=" + text);
	}

	/**
	 * Logs only the message; an exception with no message logs the text "null".
	 */
	public static void logException(String tag, Exception e) {
		if (e == null) {
			return;
		}

		ScanLog.logError(tag, String.valueOf(e.getMessage()));
	}

	public static void logDebug(String tag, String text) {
		if (!ScanLog.verboseFlag.equalsIgnoreCase("y") && !NQConfig.debugEnabled) {
			return;
		}

		if (TextUtils.isEmpty(tag)) {
			Log.d("nqav", text);
		} else {
			Log.d(tag, text);
		}
	}

	public static void logVerbose(String tag, String text) {
		if (!NQConfig.debugEnabled) {
			return;
		}

		if (TextUtils.isEmpty(tag)) {
			Log.v("nqav", text);
		} else {
			Log.v(tag, text);
		}
	}

	public static void logInfo(String tag, String text) {
		if (!NQConfig.debugEnabled) {
			return;
		}

		if (TextUtils.isEmpty(tag)) {
			Log.i("nqav", text);
		} else {
			Log.i(tag, text);
		}
	}

	public static void logError(String tag, String text) {
		if (!NQConfig.debugEnabled) {
			return;
		}

		if (TextUtils.isEmpty(tag)) {
			Log.e("nqav", text);
		} else {
			Log.e(tag, text);
		}
	}
}
