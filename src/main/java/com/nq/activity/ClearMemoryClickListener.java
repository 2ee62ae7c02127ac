/*
 * Logs the optimize card's memory launch event, then opens the optimizer screen in memory mode
 * (optimizationtype 30001) on top of the current fragment.
 */
package com.nq.activity;

import android.view.View;

import com.flurry.android.FlurryAgent;
import com.nq.utils.LaunchSourceKeys;

/**
 * Opens the memory cleaner.
 */
class ClearMemoryClickListener implements View.OnClickListener {
	final CardsFragment owner;

	ClearMemoryClickListener(CardsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		FlurryAgent.logEvent(LaunchSourceKeys.optimizeCardLaunchMemory);
		HomeLandingPage.openScreen(owner.getActivity(), HomeLandingPage.LAUNCH_CLEAN_MEMORY);
	}
}
