package com.nq.virusscan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.nq.preferences.AppPreferences;

/**
 * Call protection: when a call comes in, shows the running apps that may record it.
 */
public class CallProtectionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the ringing state shows the popup. Off-hook, idle, or a missing state extra does
		// nothing.
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))
				&& AppPreferences.isCallProtectionEnabled(context)) {
			new ScanPopupView(context).show();
		}
	}
}
