/*
 * Exposes the app's anti-leak settings through AntiLeakUtil, using the leak display preferences
 * and the supported set. enableLeak writes a true state for one leak or, given null, for every
 * supported leak. USSD and fake SMS get extra component or service steps, and a change is then
 * broadcast.
 */
package com.nq.sdk.scan.leak;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.nq.sdk.broadcast.NotificationHelper;
import com.nq.sdk.common.util.NQSPFManager;
import com.nq.sdk.common.util.PrefsWrapper;
import com.nq.sdk.service.MainService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class AntiLeakManager {
	private static AntiLeakManager instance = null;
	private Context context;
	private PrefsWrapper leakSettings;

	private AntiLeakManager(Context context) {
		this.context = context;
		leakSettings = NQSPFManager.initInstance(this.context).leakShowConfigPrefs;
	}

	/**
	 * Lazily created singleton; it keeps the application context and ignores later context
	 * arguments.
	 */
	public static AntiLeakManager getInstance(Context context) {
		if (instance == null)
			instance = new AntiLeakManager(context.getApplicationContext());
		return instance;
	}

	/**
	 * Stores USSD as true, then sets the notification component to state 1
	 * (COMPONENT_ENABLED_STATE_ENABLED) with flag 1 (DONT_KILL_APP).
	 */
	private void disableUssdBlock() {
		AntiLeakUtil.setLeakEnabled(context, leakSettings, EnumAntiLeak.USSD);
		PackageManager packageManager = context.getPackageManager();
		packageManager
				.setComponentEnabledSetting(
						new ComponentName(
								context.getPackageName(),
								"com.jallaren.antivirus.antiexploit.ussd.BlockNotification"),
						1, 1);
	}

	/**
	 * Stores FAKE_SMS as true and sends command 2 to the main service under the fake-SMS extra.
	 */
	private void stopFakeSmsMonitor() {
		AntiLeakUtil
				.setLeakEnabled(context, leakSettings, EnumAntiLeak.FAKE_SMS);

		Intent service = MainService.createIntent(this.context, 31);
		service.putExtra("FakeSmsMonitorCommand", 2);
		this.context.startService(service);
	}

	/**
	 * Filters the supported set by stored state; the result follows the HashSet's iteration order,
	 * not the enum order.
	 */
	public ArrayList getLeaksByState(boolean enabled) {
		ArrayList leaks = new ArrayList();
		Iterator iterator = getSupportedLeaks().iterator();
		while (iterator.hasNext()) {
			EnumAntiLeak leak = (EnumAntiLeak) iterator
					.next();
			if (enabled) {
				if (isLeakEnabled(leak))
					leaks.add(leak);
			} else if (!isLeakEnabled(leak)) {
				leaks.add(leak);
			}
		}
		return leaks;
	}

	public LinkedHashMap getLeakStates() {
		LinkedHashMap states = new LinkedHashMap();
		Iterator iterator = getSupportedLeaks().iterator();
		while (iterator.hasNext()) {
			EnumAntiLeak leak = (EnumAntiLeak) iterator
					.next();
			states.put(leak,
					Boolean.valueOf(isLeakEnabled(leak)));
		}
		return states;
	}

	public boolean isLeakEnabled(EnumAntiLeak leak) {
		return AntiLeakUtil.isLeakEnabled(context, leakSettings, leak);
	}

	/**
	 * Counts the supported set itself, whatever the stored states are.
	 */
	public int getSupportedLeakCount() {
		return getSupportedLeaks().size();
	}

	public void enableLeak(EnumAntiLeak leak) {
		// Stays false when the given leak is not in the supported set, so no broadcast is sent.
		boolean blnStatus = false;

		// A null leak applies the change to every supported leak.
		boolean flag = leak == null;
		HashSet set = AntiLeakUtil.getSupportedLeaks(context);
		Iterator iterator = set.iterator();
		EnumAntiLeak antiLeak;
		while (iterator.hasNext())
			if ((antiLeak = (EnumAntiLeak) iterator.next()) == EnumAntiLeak.FAKE_SMS) {
				if ((flag) || (EnumAntiLeak.FAKE_SMS == leak)) {
					stopFakeSmsMonitor();
					blnStatus = true;
				}
			} else if (antiLeak == EnumAntiLeak.USSD) {
				if ((flag) || (EnumAntiLeak.USSD == leak)) {
					disableUssdBlock();
					blnStatus = true;
				}
			} else if ((flag) || (antiLeak == leak)) {
				AntiLeakUtil.setLeakEnabled(context, leakSettings, antiLeak);
				blnStatus = true;
			}
		// The argument is passed on as given, null included.
		if (blnStatus)
			NotificationHelper.sendLeakChanged(context, leak);
	}

	public int getDisabledLeakCount() {
		return AntiLeakUtil.countDisabledLeaks(context, leakSettings);
	}

	public int getEnabledLeakCount() {
		return AntiLeakUtil.countEnabledLeaks(context, leakSettings);
	}

	public HashSet getSupportedLeaks() {
		return AntiLeakUtil.getSupportedLeaks(context);
	}

}
