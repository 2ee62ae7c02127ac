/*
 * On each animation frame, sets one row's height to the animator's current value, so the view
 * shrinks or grows as the animation runs.
 */
package com.nq.utils;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

class RemovalUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	final SwipeDismissListener owner;
	
	private final ViewGroup.LayoutParams layoutParams;
    private final View view;

    RemovalUpdateListener(SwipeDismissListener owner, android.view.ViewGroup.LayoutParams childViewLayoutParams, View dismissView) {
    	this.owner = owner;
        layoutParams = childViewLayoutParams;
        view = dismissView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator must yield Integer values, as ValueAnimator.ofInt does. setLayoutParams
        // makes the new height take effect.
        layoutParams.height = ((Integer)valueAnimator.getAnimatedValue()).intValue();
        view.setLayoutParams(layoutParams);
    }
}
