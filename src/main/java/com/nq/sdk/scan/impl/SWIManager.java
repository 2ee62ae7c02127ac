package com.nq.sdk.scan.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;

import com.nq.sdk.broadcast.NotificationHelper;
import com.nq.sdk.scan.ScanCommon;
import com.nq.sdk.scan.bean.ScanResultItem;
import com.nq.sdk.scan.bean.VirusItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Real-time protection: watches the download and Bluetooth folders for new files, and scans every
 * newly installed app.
 */
public class SWIManager extends BroadcastReceiver {
	/**
	 * Only folders that exist when monitoring starts are watched. One created later waits for the
	 * next start.
	 */
	private static final String[] WATCHED_FOLDERS = { ScanCommon.downloadDir, ScanCommon.bluetoothDir,
			ScanCommon.bluetoothDownloadsDir, ScanCommon.bluetoothAbsDir, ScanCommon.ucDownloadsDir };

	private final ContextWrapper service;
	private final Context context;
	private final ArrayList<FileWatcher> watchers = new ArrayList<FileWatcher>();

	/** Must be built on a thread with a Looper, which the file watchers post their scans to. */
	public SWIManager(ContextWrapper service, Context context) {
		this.service = service;
		// The application context, so the background scan thread holds no activity.
		this.context = context.getApplicationContext();
	}

	public void startMonitoring() {
		for (String folder : WATCHED_FOLDERS) {
			if (new File(folder).isDirectory()) {
				FileWatcher watcher = new FileWatcher(folder, context);
				watcher.startWatching();
				watchers.add(watcher);
			}
		}
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addDataScheme("package");
		// PACKAGE_ADDED broadcasts match only a filter with the package data scheme.
		service.registerReceiver(this, filter);
	}

	public void stopMonitoring() {
		for (FileWatcher watcher : watchers) {
			watcher.stopWatching();
		}
		watchers.clear();
		// unregisterReceiver throws IllegalArgumentException unless startMonitoring registered
		// this receiver first.
		service.unregisterReceiver(this);
	}

	/** A new app: it is scanned off the main thread, and the result broadcast. */
	@Override
	public void onReceive(Context receiverContext, Intent intent) {
		// The data is package:<name>, so the scheme-specific part is the package name. Updates
		// also send PACKAGE_ADDED, so updated apps are rescanned.
		final String packageName = intent.getData().getSchemeSpecificPart();
		// A thread per broadcast, because the scan must not run on the main thread where onReceive
		// is called.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ScanResultItem threat = ScanController.getInstance(context).queryItem(packageName);
				if (threat != null) {
					ArrayList<VirusItem> threats = new ArrayList<VirusItem>();
					threats.add(threat);
					NotificationHelper.notifyVirusItems(context, threats);
				} else {
					NotificationHelper.notifyNewAppScanned(context, packageName, 0);
				}
			}
		}).start();
	}
}
