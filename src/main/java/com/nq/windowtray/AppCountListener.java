/*
 * Copies each animated integer into the tray's appCount and shows it in the count text, so the
 * next count animation starts from the value on screen.
 */
package com.nq.windowtray;

import android.animation.ValueAnimator;
import android.widget.TextView;

class AppCountListener implements ValueAnimator.AnimatorUpdateListener {
	final TrayView tray;
	private final TextView countView;

	AppCountListener(TrayView view, TextView countView) {
		this.tray = view;
		this.countView = countView;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		tray.appCount = (Integer) animation.getAnimatedValue();
		countView.setText("" + tray.appCount);
	}
};
