/*
 * Finishes closing the tray once its exit animation ends. It broadcasts locally that the handle
 * may be shown again, then calls release, which takes the view out of the window manager.
 */
package com.nq.windowtray;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.animation.Animation;

class TrayHideListener implements Animation.AnimationListener {
	final TrayView tray;

	TrayHideListener(TrayView view) {
		this.tray = view;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// Broadcast to receivers that we can reinit the tray handle
		LocalBroadcastManager.getInstance(tray.getContext()).sendBroadcast(new Intent("show_tray_handle"));
		tray.release();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
};
