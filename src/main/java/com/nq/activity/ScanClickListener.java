/*
 * Logs the security card's scan event, then opens the scan screen with canStartScan set to true.
 */
package com.nq.activity;

import android.view.View;

import com.flurry.android.FlurryAgent;
import com.nq.utils.LaunchSourceKeys;

/**
 * Opens the scan screen and starts a scan.
 */
class ScanClickListener implements View.OnClickListener {
	final CardsFragment owner;

	ScanClickListener(CardsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		FlurryAgent.logEvent(LaunchSourceKeys.mobileSecurityCardLaunchScan);
		HomeLandingPage.openScreen(owner.getActivity(), HomeLandingPage.LAUNCH_SCAN);
	}
}
