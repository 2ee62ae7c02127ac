package com.nq.activity;

import com.google.android.gms.ads.AdListener;

/**
 * Shows the ad between the first two cards once one has loaded.
 */
class AdViewAttacher extends AdListener {
	final CardsFragment owner;

	AdViewAttacher(CardsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onAdLoaded() {
		// adVisible stops a second load from adding the same view again, which would fail because
		// the view already has a parent.
		if (!owner.adVisible && owner.adView != null) {
			// Index 1 places the ad right after the first card.
			owner.cardsLayout.addView(owner.adView, 1);
			owner.adVisible = true;
		}
	}
}
