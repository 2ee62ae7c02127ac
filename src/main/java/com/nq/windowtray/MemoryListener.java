/*
 * Writes each animated integer into the tray's memoryPercent and shows it in the memory text, so a
 * later percentage animation starts from the last value shown.
 */
package com.nq.windowtray;

import android.animation.ValueAnimator;
import android.widget.TextView;

class MemoryListener implements ValueAnimator.AnimatorUpdateListener {
	final TrayView tray;
	private final TextView memoryView;

	MemoryListener(TrayView view, TextView memoryView) {
		this.tray = view;
		this.memoryView = memoryView;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		tray.memoryPercent = (Integer) animation.getAnimatedValue();
		memoryView.setText("" + tray.memoryPercent);
	}
};
