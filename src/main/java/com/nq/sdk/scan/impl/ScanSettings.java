/*
 * Reads and writes user scan and protection settings. The periodic scan interval is stored as a
 * day-count string in default preferences, and changing it also updates or clears the next
 * periodic scan time. When the monitor or web-block switch changes, its boolean is stored and a
 * command intent goes to the main service, with 1 for on and 2 for off. The Wi-Fi security switch
 * is only stored.
 */
package com.nq.sdk.scan.impl;

import android.content.Context;
import android.content.Intent;

import com.nq.sdk.common.util.LeakCheckPrefs;
import com.nq.sdk.common.util.NQSPFManager;
import com.nq.sdk.schedule.ScheduleTaskManager;
import com.nq.sdk.service.MainService;

import java.util.Calendar;

public class ScanSettings {
	private Context context;
	public static ScanSettings instance = null;

	private ScanSettings(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Created on first call and reused afterwards; later context arguments are ignored, and only
	 * the application context is kept.
	 */
	public static ScanSettings getInstance(Context context) {
		if (instance == null)
			instance = new ScanSettings(context);
		return instance;
	}

	/**
	 * Defaults to 7 when nothing is stored; a stored value that does not parse as an integer
	 * yields 0.
	 */
	public int getRegularScanDays() {
		int i = 0;
		String days = NQSPFManager.initInstance(context).defaultPrefs
				.getString(NQSPFManager.EnumDefault.regular_scans, "7");
		try {
			i = Integer.parseInt(days);
		} catch (Exception e) {
		}
		return i;
	}

	public void setRegularScanDays(int days) {
		// Saving the current value again changes nothing, so the next scan time is not pushed
		// back.
		if (days == getRegularScanDays()) {
			return;
		}
		// Zero and negative counts are all stored as "0"; for example, -3 stores "0" and clears
		// the next scan time.
		if (days <= 0) {
			NQSPFManager.initInstance(this.context).defaultPrefs.putString(
					NQSPFManager.EnumDefault.regular_scans, "0");

			com.nq.sdk.common.util.ScanSettings.clearNextPeriodScanTime(context);
		} else {

			NQSPFManager.initInstance(this.context).defaultPrefs
					.putString(NQSPFManager.EnumDefault.regular_scans,
							new StringBuilder(String.valueOf(days))
									.toString());

			Calendar nextScan = Calendar.getInstance();
			// Field 6 is Calendar.DAY_OF_YEAR, so with days = 7 the next scan falls a week from
			// now.
			nextScan.add(6, days);
			com.nq.sdk.common.util.ScanSettings.setNextPeriodScanTime(context, nextScan);
			ScheduleTaskManager.getInstance(this.context).reschedule(8);
		}
	}

	public void setMonitorEnabled(boolean enabled) {
		// Without this check, every call would send the service another command.
		if (isMonitorEnabled() == enabled) {
			return;
		}
		LeakCheckPrefs.putBoolean(this.context,
				NQSPFManager.EnumIMConfig.IsRunMonitor, enabled);
		Intent intent = MainService.createIntent(this.context, 4);
		int i = enabled ? 1 : 2;
		intent.putExtra("MonitorCommand", i);
		this.context.startService(intent);
	}

	public void setWifiSecurityEnabled(boolean enabled) {
		LeakCheckPrefs.putBoolean(this.context,
				NQSPFManager.EnumIMConfig.IsDetectionWifiSecurity,
				enabled);
	}

	public boolean isMonitorEnabled() {
		return LeakCheckPrefs.getBoolean(this.context,
				NQSPFManager.EnumIMConfig.IsRunMonitor);
	}

	public void setWebBlockEnabled(boolean enabled) {
		if (enabled == isWebBlockEnabled())
			return;
		int i = enabled ? 1 : 2;
		LeakCheckPrefs.putBoolean(this.context,
				NQSPFManager.EnumIMConfig.IsRunWebBlock, enabled);
		Intent intent = MainService.createIntent(this.context, 2);
		intent.putExtra("BlockCommand", i);
		this.context.startService(intent);
	}

	public boolean isWifiSecurityEnabled() {
		return LeakCheckPrefs.getBoolean(this.context,
				NQSPFManager.EnumIMConfig.IsDetectionWifiSecurity);
	}

	public boolean isWebBlockEnabled() {
		return LeakCheckPrefs.getBoolean(this.context,
				NQSPFManager.EnumIMConfig.IsRunWebBlock);
	}
}
