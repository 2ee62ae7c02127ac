package com.nq.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.aa;
import android.support.v4.app.ai;

/**
 * Supplies the fixed set of welcome pages, each built with its position as the page type.
 */
class WelcomeScreenPagerAdapter extends ai {
	final WelcomeScreensActivity activity;

	public WelcomeScreenPagerAdapter(WelcomeScreensActivity activity,
			aa fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public Fragment a(int position) {
		return new WelcomeScreenFragment(activity, position);
	}

	@Override
	public int b() {
		// Must match the page types handled in WelcomeScreenFragment, which are 0 to 2.
		return 3;
	}

}
