/*
 * Writes each animated integer into a text view and keeps it as the view's tag, which
 * updateMemoryDisplay reads as the start of the next count.
 */
package com.nq.optimize;

import android.animation.ValueAnimator;
import android.widget.TextView;

class CountAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

	final OptimizationFragment fragment;
	private final TextView valueView;

	CountAnimatorListener(OptimizationFragment fragment, TextView tv) {
		this.fragment = fragment;
		valueView = tv;
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {

		int value = (Integer) animation.getAnimatedValue();
		valueView.setText("" + value);
		valueView.setTag(Integer.valueOf(value));

	}

}
