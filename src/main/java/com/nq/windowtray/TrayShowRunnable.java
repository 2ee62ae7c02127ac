/*
 * When run, refreshes the tray's memory, cache and running-app data, reaching the tray through its
 * listener.
 */
package com.nq.windowtray;

class TrayShowRunnable implements Runnable {
	final TrayAnimationListener animationListener;

	TrayShowRunnable(TrayAnimationListener l) {
		this.animationListener = l;
	}

	@Override
	public void run() {
		animationListener.tray.refresh();
	}
	
}
