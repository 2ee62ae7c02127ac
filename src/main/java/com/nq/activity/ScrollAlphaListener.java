package com.nq.activity;

import com.nq.customviews.NQScrollView;
import com.nq.customviews.OnScrollViewListener;

/**
 * Fades the action bar in as the cards scroll up under it.
 */
class ScrollAlphaListener implements OnScrollViewListener {
	final CardsFragment owner;

	ScrollAlphaListener(CardsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onScrollChanged(NQScrollView view, int l, int t, int oldl, int oldt) {
		// The vertical offset in pixels maps straight to alpha, clamped to 0..255. For example,
		// t=100 gives 100 and t=400 gives 255.
		owner.actionBarBackground.setAlpha(Math.max(0, Math.min(255, t)));
	}
}
