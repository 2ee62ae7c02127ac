/*
 * Frame listener for the rightward snap. Each frame copies the animated x into the owner's window
 * parameters and applies it, and it switches the handle position to Right once x reaches the
 * screen width passed in.
 */
package com.nq.windowtray;

import android.animation.ValueAnimator;

class SlideRightUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	private final int	targetX;
	int					lastX;
	final TrayHandleView owner;

	SlideRightUpdateListener(TrayHandleView owner, int x, int screenWidth) {
		this.owner = owner;
		this.targetX = screenWidth;
		this.lastX = x;
	}

	public void onAnimationUpdate(ValueAnimator updatedAnimation) {
		Integer animatedValue = (Integer) updatedAnimation.getAnimatedValue();
		owner.layoutParams.x = animatedValue;

		if (Math.abs(animatedValue - lastX) > 70) {
			lastX = animatedValue;
		}
		owner.requestLayout();
		if (animatedValue >= this.targetX) {
			owner.handlePosition = HandlePosition.Right;
		}
		owner.updateLayout();
	}

}
