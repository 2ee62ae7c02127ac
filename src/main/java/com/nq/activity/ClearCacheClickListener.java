/*
 * Logs the optimize card's cache launch event, then opens the optimizer screen in cache mode on
 * top of the current fragment.
 */
package com.nq.activity;

import android.view.View;

import com.flurry.android.FlurryAgent;
import com.nq.utils.LaunchSourceKeys;

/**
 * Opens the cache cleaner.
 */
class ClearCacheClickListener implements View.OnClickListener {
	final CardsFragment owner;

	ClearCacheClickListener(CardsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		FlurryAgent.logEvent(LaunchSourceKeys.optimizeCardLaunchCache);
		HomeLandingPage.openScreen(owner.getActivity(), HomeLandingPage.LAUNCH_CLEAN_CACHE);
	}
}
