/*
 * Feeds the welcome pager a fixed three pages. Each is a fresh WelcomeScreenFragment whose page
 * type equals its position, so positions 0 to 2 line up with the fragment's three cases.
 */
package com.nq.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class WelcomeScreenPagerAdapter extends FragmentPagerAdapter {
	final WelcomeScreensActivity activity;

	public WelcomeScreenPagerAdapter(WelcomeScreensActivity activity,
			FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	@Override
	public Fragment getItem(int position) {
		return new WelcomeScreenFragment(activity, position);
	}

	@Override
	public int getCount() {
		return 3;
	}

}
