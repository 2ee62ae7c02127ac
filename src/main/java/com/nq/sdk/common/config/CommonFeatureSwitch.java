package com.nq.sdk.common.config;

import java.util.Locale;

/**
 * Which optional features this build turns on.
 */
public class CommonFeatureSwitch {

	/**
	 * This is the language code of the current default locale. It is read on every call, so it
	 * follows a change of locale.
	 */
	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/** Whether requests carry the SIM's SMS center number. */
	public static boolean isSmsCenterEnabled() {
		return true;
	}

	/** Path of the URL check on the cloud server. */
	public static String getUrlCheckPath() {
		return "/urlcheck";
	}

	/** Whether a call that rings once and hangs up is recorded as a prank call. */
	public static boolean isPrankCallCheckEnabled() {
		return true;
	}

	/** Whether incoming SMS are checked against the public black and white lists. */
	public static boolean isEnabled() {
		return true;
	}
}
