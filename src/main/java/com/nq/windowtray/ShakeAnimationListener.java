/*
 * Listener for the handle's slide-in animation. When the slide-in ends, it starts the shake
 * animation if the owner's shaking flag is set, and otherwise clears the handle's animation and
 * refreshes its drawable state.
 */
package com.nq.windowtray;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.nq.optimizemyandroid.R;

class ShakeAnimationListener implements Animation.AnimationListener {
	final TrayHandleView owner;

	ShakeAnimationListener(TrayHandleView owner) {
		this.owner = owner;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (owner.shaking) {
			// The shake animation gets no listener of its own, so it plays once for each completed
			// slide-in.
			Animation anim = AnimationUtils.loadAnimation(owner.getService(), R.anim.tray_handle_shake);
			owner.handle.startAnimation(anim);
		} else {
			owner.handle.clearAnimation();
			owner.handle.refreshDrawableState();
		}

	}

}
