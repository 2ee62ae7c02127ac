package com.nq.utils;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.flurry.android.FlurryAgent;
import com.flurry.android.a_2;
import com.nq.sdk.service.MainService;
import com.nq.windowtray.OptimizerTrayService;

/**
 * Application entry point that registers the real-time protection receiver, sets up analytics and
 * starts the tray service unless trayDisabled is set.
 */
public class MobileGuardianApp extends Application {

	/**
	 * Must be set before onCreate runs to keep the tray service from starting.
	 */
	public static boolean trayDisabled = false;

	/**
	 * Which build this is: true for the build whose scan screen has the sliding drawer, false for
	 * this one, whose scan screen has a scan button, an ad and an up button.
	 */
	public static boolean isMobileGuardian = false;

	private void initAnalytics() {
		a_2.a(false);

		a_2.b(true);

		try {

			// Get app version

			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;

			// Store Version in FLurry
			FlurryAgent.setVersionName(version);

		} catch (PackageManager.NameNotFoundException e) {
			// A missing package info only skips storing the version; analytics setup has already
			// run.
			e.printStackTrace();
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Real time protection
		RealTimeProtectionReceiver receiver = new RealTimeProtectionReceiver();
		// Registered with the application context so the receiver's lifetime is that of the
		// process.
		MemoryUtils.registerActions(getApplicationContext(), receiver);

		initAnalytics();

		// The protection services run in the SDK's command hub.
		startService(new Intent(getApplicationContext(), MainService.class));

		if (!trayDisabled) {
			startService(new Intent(getApplicationContext(), OptimizerTrayService.class));
		}

	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
}
