/*
 * Turns SDK events into broadcasts to the host app. Each method builds its intent through
 * newIntent, adds extras under NQBroadcastConstants keys, and sends it at once. Every intent is
 * bound to the package of the passed context, so only that app's receivers get it.
 */
package com.nq.sdk.broadcast;

import android.content.Context;
import android.content.Intent;

import com.nq.sdk.scan.bean.BrowseItem;
import com.nq.sdk.scan.bean.ScanMode;
import com.nq.sdk.scan.bean.ScanResultItem;
import com.nq.sdk.scan.bean.VirusItem;
import com.nq.sdk.scan.leak.EnumAntiLeak;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Sends the SDK's events to the app as broadcasts (see NQActions).
 */
public class NotificationHelper {

	public static void notifyStatus(Context context, NotificationStatus status) {
		context.sendBroadcast(newIntent(context, NQActions.NQACTION_NOTIFICATION).putExtra(NQBroadcastConstants.KEY_NOTIFY_TYPE, status));
	}

	public static void notifyScanResult(Context context, ScanMode mode, ArrayList virusList) {
		Intent intent = newIntent(context, NQActions.NQACTION_SCHEDULESCAN_COMPLETE);
		intent.putExtra(NQBroadcastConstants.KEY_SCAN_MODE, mode);
		// ArrayList is Serializable, so the cast holds, and the list travels as one extra for
		// getSerializableExtra.
		intent.putExtra(NQBroadcastConstants.KEY_VIRUS_LIST, (Serializable) virusList);
		context.sendBroadcast(intent);
	}

	/** One NQACTION_NEW_APP_IS_DANGER per app. */
	public static void notifyVirusItems(Context context, ArrayList<VirusItem> items) {
		// One broadcast per item: three items send three intents and an empty list sends none.
		for (VirusItem item : items) {
			context.sendBroadcast(newIntent(context, NQActions.NQACTION_NEW_APP_IS_DANGER).putExtra(NQBroadcastConstants.KEY_VIRUSITEM, item));
		}
	}

	/** A new app was scanned and found clean. */
	public static void notifyNewAppScanned(Context context, String packageName, int status) {
		Intent intent = newIntent(context, NQActions.NQACTION_SCAN_NEW_INSTALLED_APP);
		intent.putExtra(NQBroadcastConstants.KEY_PACKAGENAME, packageName);
		// The status int is passed on unchanged, so the receiver reads the scan outcome from this
		// extra.
		intent.putExtra(NQBroadcastConstants.KEY_SCAN_NEW_INSTALLAPP_STATUS, status);
		context.sendBroadcast(intent);
	}

	public static void sendScanResult(Context context, ScanResultItem item) {
		// The extra goes under KEY_VIRUSITEM, the key notifyVirusItems uses for a VirusItem, so
		// only the action says which type it holds.
		context.sendBroadcast(newIntent(context, NQActions.NQACTION_FILE_IS_DANGER).putExtra(NQBroadcastConstants.KEY_VIRUSITEM, item));
	}

	public static void sendBrowseItem(Context context, BrowseItem item) {
		context.sendBroadcast(newIntent(context, NQActions.NQACTION_UNSAFE_URL).putExtra(NQBroadcastConstants.KEY_UNSAFE_BROWSEITEM, item));
	}

	public static void sendLeakChanged(Context context, EnumAntiLeak leak) {
		context.sendBroadcast(newIntent(context, NQActions.NQACTION_FIX_LEAK).putExtra(NQBroadcastConstants.KEY_LEAK_TYPE, leak));
	}

	public static void showUnsafeWifiNotification(Context context, String ssid) {
		context.sendBroadcast(newIntent(context, NQActions.NQACTION_UNSAFE_WIFI).putExtra(NQBroadcastConstants.KEY_WIFI_SSID, ssid));
	}

	public static void notifyUnread(Context context, int smsCount, int callCount) {
		Intent intent = newIntent(context, NQActions.NQACTION_ANTIHARASS_UNREAD);
		// Both counts are int extras, read back with getIntExtra.
		intent.putExtra(NQBroadcastConstants.KEY_UNREAD_SMS, smsCount);
		intent.putExtra(NQBroadcastConstants.KEY_UNREAD_CALLS, callCount);
		context.sendBroadcast(intent);
	}

	/**
	 * The action is NQActions.toString(), for example "com.nq.sdk.action.NQACTION_FIX_LEAK".
	 * setPackage limits delivery to the app that owns the context.
	 */
	private static Intent newIntent(Context context, NQActions action) {
		return new Intent(action.toString()).setPackage(context.getPackageName());
	}
}
