package com.nq.activity;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.nq.preferences.AppPreferences;
import com.nq.sdk.ScanManager;

/**
 * Turns safe browsing on or off, and real-time and Wi-Fi protection with it, as the scan screen's
 * toggle does.
 */
class SafeBrowsingToggleListener implements CompoundButton.OnCheckedChangeListener {
	final CardsFragment owner;
	final ToggleButton toggle;

	SafeBrowsingToggleListener(CardsFragment owner, ToggleButton toggle) {
		this.owner = owner;
		this.toggle = toggle;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// The application context is used for the settings writes.
		Context context = owner.getActivity().getApplicationContext();
		// The preference and the three SDK switches always take the same value. Changing only some
		// of them would leave them out of step with the scan screen's toggle.
		AppPreferences.setSafeBrowsingSwitch(context, isChecked);
		ScanManager.setRealTimeProtectionEnable(context, isChecked);
		ScanManager.setWifiProtectionStatus(context, isChecked);
		ScanManager.setSafeBrowsingEnable(context, isChecked);
	}
}
