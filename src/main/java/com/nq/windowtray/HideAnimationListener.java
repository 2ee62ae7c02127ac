/*
 * Animation listener for the handle's slide-out animation. Only when that animation ends does it
 * set the handle to GONE, so the handle stays visible while it slides away.
 */
package com.nq.windowtray;

import android.view.View;
import android.view.animation.Animation;

class HideAnimationListener implements Animation.AnimationListener {
	final TrayHandleView owner;

	HideAnimationListener(TrayHandleView owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// No-op
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		owner.handle.setVisibility(View.GONE);
	}
}
