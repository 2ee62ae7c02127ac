/*
 * Frame listener for the leftward snap. Each frame copies the animated x into the owner's window
 * parameters and applies it, and it marks the handle as docked on the Left once x reaches 0.
 */
package com.nq.windowtray;

import android.animation.ValueAnimator;

class SlideLeftUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	int lastX;
	final TrayHandleView owner;

	SlideLeftUpdateListener(TrayHandleView owner, int lX) {
		this.owner = owner;
		this.lastX = lX;
	}

	public void onAnimationUpdate(ValueAnimator updatedAnimation) {
		Integer animatedValue = (Integer) updatedAnimation.getAnimatedValue();
		owner.layoutParams.x = animatedValue;

		if (Math.abs(animatedValue - lastX) > 70) {
			lastX = animatedValue;
		}
		owner.requestLayout();
		if (animatedValue == 0) {
			owner.handlePosition = HandlePosition.Left;
		}
		owner.updateLayout();
	}

}
