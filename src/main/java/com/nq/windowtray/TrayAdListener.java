/*
 * Hides the tray when the ad listener's d callback fires, then defers to the superclass.
 */
package com.nq.windowtray;

import com.google.android.gms.ads.AdListener;

class TrayAdListener extends AdListener {
	final TrayView tray;
	TrayAdListener(TrayView view) {
		this.tray = view;
	}
	
	@Override
	public void d() {
		tray.hide();
		super.d();
	}

};
