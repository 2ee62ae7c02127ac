/*
 * Schedules and cancels one-shot wake-up alarms that start a service with a check type extra. A
 * PendingIntent is matched by its request code and intent, not by its extras, so calls with the
 * same request code replace each other. cancelServiceAlarm clears what scheduleServiceAlarm set
 * only when both use the same code.
 */
package com.nq.sdk.common.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.nq.sdk.service.MainService;

public class ScanAlarmScheduler {

	/**
	 * Extra key under which every intent built here carries the check type.
	 */
	public static String checkTypeExtra = "check_type";

	public static void scheduleServiceAlarm(Context context,
			int checkType, int requestCode, long triggerAtTime) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = MainService.createIntent(context, 25);
		intent.putExtra(checkTypeExtra, checkType);
		PendingIntent pendingIntent = PendingIntent.getService(context, requestCode,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Cancelling first drops any pending alarm for the same PendingIntent before the new time
		// is set; FLAG_UPDATE_CURRENT has already swapped in the new check type.
		am.cancel(pendingIntent);
		// triggerAtTime is wall-clock milliseconds since the epoch, and the alarm wakes the
		// device.
		am.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
	}

	public static void scheduleAlarm(Context context, Intent intent,
			int checkType, int requestCode, long triggerAtTime) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		intent.putExtra(checkTypeExtra, checkType);
		PendingIntent pendingIntent = PendingIntent.getService(context, requestCode,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pendingIntent);
		am.set(AlarmManager.RTC_WAKEUP, triggerAtTime, pendingIntent);
	}

	public static void cancelServiceAlarm(Context context,
			int checkType, int requestCode, long triggerAtTime) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = MainService.createIntent(context, 25);
		intent.putExtra(checkTypeExtra, checkType);
		PendingIntent pendingIntent = PendingIntent.getService(context, requestCode,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pendingIntent);
	}
}
