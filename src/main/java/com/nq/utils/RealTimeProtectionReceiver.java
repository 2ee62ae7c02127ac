/*
 * Turns SDK broadcasts into stored preferences, notifications and activities, chosen by the
 * intent's action. Every branch does nothing when the intent has no extras. Notification cache
 * entries are message text, then TrayView.separator, then a code: 50002 for no threats and 50003
 * for virus detected. Because of this, the danger branch can rebuild and remove the no-threat
 * entry the install branch wrote, and cancel notification 10004. Notification ids double as
 * PendingIntent request codes: 10004 for an installed-app scan, 10005 for danger and 10007 for a
 * scheduled scan.
 */
package com.nq.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;

import com.nq.activity.HomeLandingPage;
import com.nq.virusscan.BrowserMaliciousActivity;
import com.nq.virusscan.NotificationDangerApp;
import com.nq.optimizemyandroid.R;
import com.nq.preferences.AppPreferences;
import com.nq.sdk.broadcast.NQActions;
import com.nq.sdk.broadcast.NQBroadcastConstants;
import com.nq.sdk.broadcast.NotificationStatus;
import com.nq.sdk.scan.bean.BrowseItem;
import com.nq.sdk.scan.bean.ScanMode;
import com.nq.sdk.scan.bean.VirusItem;
import com.nq.sdk.scan.leak.EnumAntiLeak;
import com.nq.windowtray.TrayView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class RealTimeProtectionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A new helper is created for each broadcast received.
		NotificationHelper mNotificationHelper = new NotificationHelper(context);
		String action = intent.getAction();

		Bundle data = intent.getExtras();
		Resources resources = context.getResources();
		if (NQActions.NQACTION_FIX_LEAK.toString().equals(action)) {
			// Fix leak.
			if (data != null) {
				Object objLeakType = data.getSerializable(NQBroadcastConstants.KEY_LEAK_TYPE);

				if (objLeakType instanceof EnumAntiLeak) {

					String leakType = "Fix leak:" + objLeakType.toString();
				}
			}
		} else if (NQActions.NQACTION_NEW_APP_IS_DANGER.toString().equals(action)) {
			if (data != null) {
				Object obj = data.getSerializable(NQBroadcastConstants.KEY_VIRUSITEM);
				if (obj instanceof VirusItem) {

					VirusItem newVirusItem = (VirusItem) obj;
					String malAppPkgName = newVirusItem.packageName;

					// The description text comes from a string resource chosen by virus name.
					String malAppVirusDescription = resources.getString(MemoryUtils.getVirusDetailsId(newVirusItem.virusName));

					// Work on a copy; the set returned by getStringSet must not be modified
					Set<String> appVirusList = new HashSet<String>(AppPreferences.getVirusAppList(context));
					// Entries are stored as "package;description"; an identical entry collapses
					// into the one already in the set.
					appVirusList.add(malAppPkgName + ";" + malAppVirusDescription);
					AppPreferences.setVirusAppList(context, appVirusList);

					// The same intent is started right away and also wrapped in the notification
					// below, so tapping the notification reopens this screen.
					Intent installAppVirusIntent = new Intent(context, NotificationDangerApp.class);
					installAppVirusIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					installAppVirusIntent.putExtra("maliciousapp_name", newVirusItem.programName);
					installAppVirusIntent.putExtra("maliciousapp_packagename", malAppPkgName);
					installAppVirusIntent.putExtra("maliciousapp_virusdescription", malAppVirusDescription);

					context.startActivity(installAppVirusIntent);

					// Remove 'no found'notification cache
					Set<String> notificationCaches = AppPreferences.getNotificationCache(context);
					// The entry matches only if programName equals the app label that the install
					// branch formatted into its message.
					String noVirusNotification = String.format(resources.getString(R.string.ms_notification_no_threats), newVirusItem.programName)
							+ TrayView.separator + 50002;
					if (notificationCaches.contains(noVirusNotification)) {
						AppPreferences.removeNotificationCache(context, noVirusNotification);

						NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
						// 10004 is the id under which the install branch posted its no-threat
						// notification.
						notificationManager.cancel(10004);
					}

					// Add 'Detected'notification cache
					String virusNotification = String.format(resources.getString(R.string.ms_notification_virus_detected), newVirusItem.programName) + TrayView.separator
							+ 50003;
					AppPreferences.addNotificationCache(context, virusNotification);
					int dangerNotificationId = 10005;

					// FLAG_CANCEL_CURRENT replaces any pending intent already held under request
					// code 10005, so the notification carries this app's extras.
					PendingIntent danger = PendingIntent.getActivity(context, dangerNotificationId, installAppVirusIntent, PendingIntent.FLAG_CANCEL_CURRENT);
					mNotificationHelper.notifyWithoutProgress(resources.getString(R.string.ms_notification_title), String.format(resources.getString(R.string.ms_notification_virus_detected),
							newVirusItem.programName), R.drawable.ic_notification_alarm, danger, dangerNotificationId);
				}
			}

		} else if (NQActions.NQACTION_NOTIFICATION.toString().equals(action)) {
			if (data != null) {
				boolean isNotificationStatus = data.getSerializable(NQBroadcastConstants.KEY_NOTIFY_TYPE) instanceof NotificationStatus;
			}

		} else if (NQActions.NQACTION_SCAN_NEW_INSTALLED_APP.toString().equals(action)) {
			if (data != null) {
				data.getInt(NQBroadcastConstants.KEY_SCAN_NEW_INSTALLAPP_STATUS, 0);
				String pkgName = data.getString(NQBroadcastConstants.KEY_PACKAGENAME);

				PendingIntent pendingLaunchIntent = null;
				Intent windowTrayIntent = null;
				PackageManager packageManager = context.getPackageManager();
				// A package without a launcher entry gets no launch intent; pendingLaunchIntent
				// stays null and the notification has no content intent.
				if (packageManager.getLaunchIntentForPackage(pkgName) != null) {
					windowTrayIntent = packageManager.getLaunchIntentForPackage(pkgName);
					pendingLaunchIntent = PendingIntent.getActivity(context, 10004, windowTrayIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				}

				ApplicationInfo applicationInfo;
				try {
					applicationInfo = packageManager.getApplicationInfo(pkgName, 0);
					String appName = "???";
					if (applicationInfo != null) {
						// The label may be styled text, so its plain text is taken; if no
						// applicationInfo comes back the name stays "???".
						appName = String.valueOf(packageManager.getApplicationLabel(applicationInfo));
					}

					// Add 'No found'notification cache
					String noVirusNotification = String.format(resources.getString(R.string.ms_notification_no_threats), appName) + TrayView.separator + 50002;
					AppPreferences.addNotificationCache(context, noVirusNotification);

					mNotificationHelper.notifyWithoutProgress(context.getResources().getString(R.string.ms_notification_title), String.format(resources.getString(R.string.ms_notification_no_threats),
							appName), R.drawable.ic_notification_alarm, pendingLaunchIntent, 10004);
				} catch (PackageManager.NameNotFoundException e) {
					// For an unknown package, neither a cache entry nor a notification is made.
					e.printStackTrace();
				}
			}
		} else if (NQActions.NQACTION_SCHEDULESCAN_COMPLETE.toString().equals(action)) {

			if (data != null) {

				// The home page is opened immediately and also attached to the notification below.
				Intent windowTrayIntent = new Intent(context, HomeLandingPage.class);
				windowTrayIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(windowTrayIntent);
				PendingIntent pendingLaunchIntent = PendingIntent.getActivity(context, 10007, windowTrayIntent, PendingIntent.FLAG_CANCEL_CURRENT);

				Object mode = data.getSerializable(NQBroadcastConstants.KEY_SCAN_MODE);
				Object virusList = data.getSerializable(NQBroadcastConstants.KEY_VIRUS_LIST);

				String preMessage = null;
				if (mode instanceof ScanMode) {

					// A non-empty virus list means viruses were found.
					if (virusList instanceof ArrayList<?> && !((ArrayList<?>) virusList).isEmpty()) {
						preMessage = " Virus Detected";
					} else {
						preMessage = " phone is safe";
					}

					// Only a ScanMode value in the extras produces this notification; otherwise
					// the activity has opened but nothing is posted.
					mNotificationHelper.notifyWithoutProgress(context.getResources().getString(R.string.ms_notification_title), "Scan Schedule Completed" + preMessage,
							R.drawable.ic_notification_scan, pendingLaunchIntent, 10007);
				}
			}

		} else if (NQActions.NQACTION_UNSAFE_WIFI.toString().equals(action)) {
			if (data != null) {
				data.getString(NQBroadcastConstants.KEY_WIFI_SSID);
			}
		} else if (NQActions.NQACTION_UNSAFE_URL.toString().equals(action)) {
			if (data != null) {

				Object objBrowseItem = data.getSerializable(NQBroadcastConstants.KEY_UNSAFE_BROWSEITEM);

				if (objBrowseItem instanceof BrowseItem) {
					BrowseItem browseItem = (BrowseItem) objBrowseItem;

					AppPreferences.setLastBrowsingProtectionAt(context, System.currentTimeMillis());

					int count = AppPreferences.getProtectedBrowsingSessionCount(context);
					// The stored count plus one is written back, so a stored 4 becomes 5.
					count++;

					AppPreferences.setProtectedBrowsingSessionCount(context, count);

					String mUrl = browseItem.getUrl();
					Intent nqPopAlertActivityIntent = new Intent(context, BrowserMaliciousActivity.class);
					nqPopAlertActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The extra's key and value are the same string.
					nqPopAlertActivityIntent.putExtra("KEY_UNSAFE_BROWSEITEM", "KEY_UNSAFE_BROWSEITEM");
					nqPopAlertActivityIntent.putExtra("url", mUrl);
					context.startActivity(nqPopAlertActivityIntent);
				}
			}

		}
	}

}
