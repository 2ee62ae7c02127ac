/*
 * Bound service that holds the ScanManager singleton, a Handler, and a NotificationHelper, and
 * hands clients a ScanBinder. The Handler is tied to the thread that constructs the service.
 * onCreate must run before showScanNotification, because onCreate creates the notifier.
 * showScanNotification posts a progress notification whose tap opens HomeLandingPage.
 */
package com.nq.virusscan;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.nq.activity.HomeLandingPage;
import com.nq.sdk.ScanManager;
import com.nq.utils.NotificationHelper;

import java.io.File;

public class NQScanService extends Service {
	ScanManager scanManager = null;
	private final ScanBinder binder = new ScanBinder(this);
	final Handler handler = new Handler();
	private NotificationHelper notifier = null;
	public boolean scanning = false;

	final double getFileSizeMb(String filePath) {
		File file = new File(filePath);
		// Converts bytes to mebibytes by dividing by 0x100000 (1,048,576). For example, a
		// 3,145,728-byte file gives 3.0, and a missing file gives 0.
		return file.exists() ? 1.0 * file.length() / 0x100000 : 0; // file size
		// mb
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return binder == null ? new ScanBinder(this) : binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		scanManager = ScanManager.getInstance(this);
		notifier = new NotificationHelper(this);
	}

	final void showScanNotification(int stringRsrcId, int progress,
			boolean codeSigned, int resultIcon) {
		Intent i = new Intent(this, HomeLandingPage.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (codeSigned)
			i.putExtra("launchfragment", "launchscan");
		PendingIntent pendingIntent = PendingIntent.getActivity(this,
				10001, i,
				PendingIntent.FLAG_CANCEL_CURRENT);
		notifier.notifyWithAppTitle(getResources().getString(stringRsrcId),
				progress, resultIcon, pendingIntent, 10001);
	}
}
