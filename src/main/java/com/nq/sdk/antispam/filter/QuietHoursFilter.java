/*
 * Decides whether a number should be blocked during a configured quiet period. shouldBlock
 * requires a non-empty number, the mute switch on and the current time inside the start-end
 * window. It also requires either the mute-all preference, which defaults to true, or a number
 * outside the whitelist.
 */
package com.nq.sdk.antispam.filter;

import android.content.Context;
import android.text.TextUtils;

import com.nq.sdk.common.util.NQSPFManager;
import com.nq.sdk.common.util.PrefsWrapper;

import java.util.Calendar;

public class QuietHoursFilter {

	private AntiHarassHandler blackWhiteStore;
	private PrefsWrapper spfStore;

	public QuietHoursFilter(Context context) {
		blackWhiteStore = AntiHarassHandler.getInstance(context);
		spfStore = NQSPFManager.initInstance(context).antiHarassPrefs;
	}

	private boolean shouldMute(String addr) {
		return spfStore.getBoolean(NQSPFManager.EnumAntiHarass.antiharass_mute_is_mute_all, Boolean.valueOf(true)) || !blackWhiteStore.isWhitelisted(addr);
	}

	/**
	 * Compares zero-padded HH:mm strings by character order, with both ends excluded, so equal
	 * start and end give false. Example: with start 23:00, end 07:00 and now 02:15, order is
	 * positive and now is below end, so the result is true.
	 */
	private boolean isTimeInRange(String start, String end, String now) {

		int order = start.compareTo(end);

		boolean inRange = false;

		if (order < 0) {
			// start before end: the window lies within one day
			if (now.compareTo(start) > 0 && now.compareTo(end) < 0) {
				inRange = true;
			}
		}
		if (order > 0) {
			// start after end: the window crosses midnight
			if (now.compareTo(start) > 0 || now.compareTo(end) < 0) {
				inRange = true;
			}
		}
		return inRange;
	}

	private boolean isInMuteWindow() {
		String start = spfStore.getString(NQSPFManager.EnumAntiHarass.antiharass_mute_start_time, "23:00");
		String end = spfStore.getString(NQSPFManager.EnumAntiHarass.antiharass_mute_end_time, "07:00");
		String now = formatCurrentTime();

		return isTimeInRange(start, end, now);
	}

	/**
	 * Pads hour and minute to two digits so that string comparison follows time order; for
	 * example, 7:05 becomes 07:05.
	 */
	private String formatCurrentTime() {
		Calendar c = Calendar.getInstance();
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int min = c.get(Calendar.MINUTE);
		String now = hour + "";
		if (hour < 10) {
			now = "0" + hour + ":";
		} else {
			now += ":";
		}
		if (min < 10) {
			now += "0";
		}
		now += min;
		return now;
	}

	public boolean isMuteSwitchOn() {
		return spfStore.getBoolean(NQSPFManager.EnumAntiHarass.antiharass_mute_switch, Boolean.valueOf(false));
	}

	public boolean shouldBlock(String phone, int type) {
		return !TextUtils.isEmpty(phone) && isMuteSwitchOn() && isInMuteWindow() && shouldMute(phone);
	}

}
