/*
 * Waits for the tray's entry animation to finish, then posts a TrayShowRunnable on the content
 * layout 100 ms later to load memory, cache and running-app data.
 */
package com.nq.windowtray;

import android.view.animation.Animation;

class TrayAnimationListener implements Animation.AnimationListener {
	final TrayView tray;

	TrayAnimationListener(TrayView view) {
		this.tray = view;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		tray.contentLayout.postDelayed(new TrayShowRunnable(this), 100);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
	
};
