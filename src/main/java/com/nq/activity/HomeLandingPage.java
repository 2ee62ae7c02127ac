package com.nq.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.nq.optimize.OptimizationFragment;
import com.nq.optimizemyandroid.R;
import com.nq.preferences.AppPreferences;
import com.nq.sdk.scan.urlmonitor.UrlFilter;
import com.nq.utils.GlobalConstants;
import com.nq.utils.MemoryUtils;
import com.nq.virusscan.MAliciousUrlActivity;
import com.nq.virusscan.NQVirusDBUpdateService;
import com.nq.virusscan.NqmsSlidingDashboardOpt;

/**
 * The app's start: the home cards, with the scan and optimizer screens on top of them. The
 * "launchfragment" extra opens one of those screens directly.
 */
public class HomeLandingPage extends FragmentActivity {
	static final String LAUNCH_SCAN = "launchscan";
	/** The scan screen without starting a scan. */
	static final String LAUNCH_SCANNER = "launchscanner";
	static final String LAUNCH_CLEAN_CACHE = "launchcleancache";
	static final String LAUNCH_CLEAN_MEMORY = "launchcleanmemory";
	/**
	 * Sent by QrScanClickListener through startActivityForResult; onActivityResult acts only on
	 * this code.
	 */
	static final int REQUEST_QR_SCAN = 20003;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_landing);
		// The welcome pages open on top, and the home still builds underneath them.
		if (AppPreferences.isFirstSignin(this)) {
			startActivity(new Intent(this, WelcomeScreensActivity.class));
		}
		scheduleDbUpdate();
		// Only on a fresh start. After a restore, the fragment manager brings the fragments back
		// and the extra is not acted on again.
		if (savedInstanceState == null) {
			MemoryUtils.replaceFragment(this, new CardsFragment(), "cards", -1);
			openFromIntent(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later getIntent() calls return this intent, not the one the activity started with.
		setIntent(intent);
		openFromIntent(intent);
	}

	private void openFromIntent(Intent intent) {
		String launch = intent.getStringExtra("launchfragment");
		if (launch != null) {
			MemoryUtils.popAllBackStack(this);
			openScreen(this, launch);
		}
	}

	/** Opens the screen a launch key names on top of the current one. */
	static void openScreen(FragmentActivity activity, String launch) {
		Bundle args = new Bundle();
		Fragment fragment;
		if (LAUNCH_SCAN.equals(launch) || LAUNCH_SCANNER.equals(launch)) {
			fragment = new NqmsSlidingDashboardOpt();
			// canStartScan is true only for LAUNCH_SCAN.
			args.putBoolean("canStartScan", LAUNCH_SCAN.equals(launch));
		} else if (LAUNCH_CLEAN_CACHE.equals(launch) || LAUNCH_CLEAN_MEMORY.equals(launch)) {
			fragment = new OptimizationFragment();
			// 30002 asks for the cache cleaner, 30001 for the memory cleaner.
			args.putInt("optimizationtype", LAUNCH_CLEAN_CACHE.equals(launch) ? 30002 : 30001);
		} else {
			// An unknown key opens nothing.
			return;
		}
		// The launch key is also the fragment's tag.
		MemoryUtils.replaceFragmentWithArgs(activity, fragment, launch, -1, args);
	}

	/** With only the home cards left, back leaves the app. */
	@Override
	public void onBackPressed() {
		// With one back-stack entry or none, back finishes the activity rather than popping.
		if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
			finish();
		} else {
			super.onBackPressed();
		}
	}

	/** The virus database is updated once a week; the alarm is set once. */
	private void scheduleDbUpdate() {
		// The preference, not the PendingIntent, keeps the alarm from being set twice.
		if (!AppPreferences.isDbUpdateScheduled(this)) {
			PendingIntent update = PendingIntent.getService(this, 0, new Intent(this, NQVirusDBUpdateService.class), 0);
			((AlarmManager) getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.RTC,
					System.currentTimeMillis() + GlobalConstants.weekMillis, GlobalConstants.weekMillis, update);
			AppPreferences.setDbUpdateScheduled(this, true);
		}
	}

	/** The URL a QR scanner read is checked, then shown as malicious or safe. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other requests, cancelled scans and empty results are ignored.
		if (requestCode != REQUEST_QR_SCAN || resultCode != RESULT_OK || data == null) {
			return;
		}
		final String url = data.getStringExtra("SCAN_RESULT");
		if (url == null) {
			return;
		}
		// checkUrl may use the network, so it runs off the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 1 malicious, 0 safe, below 0 not checked (no network, or safe browsing is off).
				int verdict = UrlFilter.getInstance(getApplicationContext()).checkUrl(url);
				// Below 0 nothing is shown.
				if (verdict >= 0) {
					Intent result = new Intent(HomeLandingPage.this, MAliciousUrlActivity.class);
					// 1 puts the URL under "maliciousUrl", 0 under "safeurl".
					result.putExtra(verdict == 1 ? "maliciousUrl" : "safeurl", url);
					startActivity(result);
				}
			}
		}).start();
	}
}
