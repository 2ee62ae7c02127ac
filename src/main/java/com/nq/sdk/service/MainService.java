/*
 * Starts the SDK's long-lived parts when the service is created, then sends each start request to
 * one handler chosen by its integer command extra. onCreate must run before onStartCommand,
 * because it creates the handler and receiver manager that commands use, and Android guarantees
 * that order. onDestroy undoes the two registrations that onCreate made.
 */
package com.nq.sdk.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.nq.sdk.antispam.filter.ReceiverManager;
import com.nq.sdk.common.util.AssetInstaller;
import com.nq.sdk.common.util.NQSPFManager.EnumSettingTag;
import com.nq.sdk.common.util.ScanAlarmScheduler;
import com.nq.sdk.common.util.SettingPrefs;
import com.nq.sdk.net.wifi.WifiSecurityManager;
import com.nq.sdk.optimize.ProcessListPrefs;
import com.nq.sdk.protection.ProtectionService;
import com.nq.sdk.scan.cloud.PkgReportUploader;
import com.nq.sdk.scan.impl.RealtimeMonitor;
import com.nq.sdk.scan.impl.ScanSettings;
import com.nq.sdk.scan.urlmonitor.UrlMonitor;
import com.nq.sdk.schedule.ScheduleTaskManager;

/**
 * The SDK's command hub: every background job is started by an intent from createIntent, whose
 * command number says what to do. When it starts, it turns on the protections whose settings are
 * on, the scheduler and the SMS and call filter.
 */
public class MainService extends Service {
	/**
	 * Key shared by createIntent and onStartCommand; an intent without it reads as 0, which no
	 * case handles.
	 */
	private static final String EXTRA_COMMAND = "command";

	private Handler handler;
	/**
	 * Made in onCreate and released in onDestroy; onStartCommand passes it every intent that
	 * carries the anti-harass extra.
	 */
	private ReceiverManager receiverManager;

	public static Intent createIntent(Context context, int command) {
		return new Intent(context, MainService.class).putExtra(EXTRA_COMMAND, command);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Bound to the thread running onCreate, which is the main thread for a service; it is
		// handed to each upload.
		handler = new Handler();
		AssetInstaller.installAssets(this);
		ProcessListPrefs.initWhiteList(this);
		ProcessListPrefs.initKeyProcList(this);
		ScheduleTaskManager.getInstance(this).start();
		receiverManager = new ReceiverManager(this);
		ScanSettings settings = ScanSettings.getInstance(this);
		// Each feature below starts only if its own setting is on; the three checks do not depend
		// on each other.
		if (settings.isMonitorEnabled()) {
			RealtimeMonitor.dispatchCommand(this, 1, false);
		}
		if (settings.isWebBlockEnabled()) {
			UrlMonitor.getInstance(this).enable();
		}
		if (SettingPrefs.getBoolean(this, EnumSettingTag.finance_account_protection)) {
			ProtectionService.getInstance(this).start();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restarted sticky service can get a null intent; it runs no command and keeps the
		// sticky mode.
		if (intent == null) {
			return START_STICKY;
		}
		switch (intent.getIntExtra(EXTRA_COMMAND, 0)) {
			case 1:
				ProtectionService.onBlockCommand(this, intent);
				break;
			case 2:
				UrlMonitor.handleBlockCommand(this, intent);
				break;
			case 3:
				// A new uploader is made for each request, so two requests in a row start two
				// uploads.
				new PkgReportUploader(this, handler).startUpload();
				break;
			case 4:
				RealtimeMonitor.handleIntent(this, intent);
				break;
			case 25:
				ScheduleTaskManager.getInstance(this).runIfDue(intent.getIntExtra(ScanAlarmScheduler.checkTypeExtra, 0));
				break;
			case 33:
				new WifiSecurityManager(this).startDetection(this);
				break;
			default:
				break;
		}
		// Checked after the switch and for every command, so one intent can carry both a command
		// and an anti-harass request.
		if (intent.hasExtra("AntiHarassCommand")) {
			receiverManager.handleCommand(this, intent);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		receiverManager.release();
		ScheduleTaskManager.getInstance(this).stop();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A null binder, so the service can only be started, never bound.
		return null;
	}
}
