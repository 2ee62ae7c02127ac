/*
 * Started service that asks ScanManager to update the virus database and receives the outcome
 * through its own IUpdateVirusDBCallback methods. Each start sends one update request. On failure
 * the service stops itself. On finish with a result of 0 it records the update status, posts a
 * notification that opens the scan screen, and queues a tray notification, then stops.
 */
package com.nq.virusscan;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.nq.activity.HomeLandingPage;
import com.nq.optimizemyandroid.R;
import com.nq.preferences.AppPreferences;
import com.nq.sdk.ScanManager;
import com.nq.sdk.scan.i.IUpdateVirusDBCallback;
import com.nq.utils.NotificationHelper;
import com.nq.windowtray.TrayView;

public class NQVirusDBUpdateService extends Service implements
		IUpdateVirusDBCallback {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ScanManager.getInstance(this).updateVirusDB(this);
		// START_NOT_STICKY keeps the system from restarting the service after it is killed, so an
		// interrupted update is not retried automatically.
		return START_NOT_STICKY;
	}

	@Override
	public void onUpdateAVDBFail(int errorCode) {
		stopSelf();
	}

	@Override
	public void onUpdateAVDBFinish(int hasUpdate) {
		// Only a result of 0 leads to saving the status and posting notifications. Any other value
		// goes straight to stopSelf.
		if (hasUpdate == 0) {
			AppPreferences.setDatabaseUpdateStatus(getApplicationContext(),
					String.valueOf((DbUpdateInfo.getStatus())));
			Intent i = new Intent(this, HomeLandingPage.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.putExtra("launchfragment", "launchscan");
			PendingIntent pendingIntent = PendingIntent.getActivity(this,
					10002, i,
					PendingIntent.FLAG_CANCEL_CURRENT);
			NotificationHelper helper = new NotificationHelper(
					getApplicationContext());
			helper.notify(getResources().getString(R.string.app_name),
					getResources().getString(R.string.VirusDatabaseupdatesuccess),
					R.drawable.ic_notification_db, -1, pendingIntent,
					10002);

			AppPreferences.addNotificationCache(getApplicationContext(),getResources().getString(R.string.tray_notification_dbupdated)+TrayView.separator+50001);

		}
		stopSelf();
	}

	@Override
	public void onUpdateDownloadProgress(long downloadedByte, long totalByte) {
	}

	@Override
	public void onUpdateLocalAVDBFinish(int arg0) {

	}

	@Override
	public void onUpdateLocalAVDBProgress(long arg0, long arg1) {

	}

	@Override
	public void onUpdateProcessStatus(int arg0) {

	}

}
