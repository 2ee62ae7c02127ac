package com.nq.windowtray;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Pauses the tray service's checks while the screen is off and restarts them when it comes back.
 */
class ScreenStateReceiver extends BroadcastReceiver {
	final OptimizerTrayService service;

	ScreenStateReceiver(OptimizerTrayService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			// The checks stop after their next tick.
			OptimizerTrayService.running = false;
		} else if (!OptimizerTrayService.running) {
			// Any broadcast other than screen-off restarts the checks, but only when they are
			// stopped, so repeats never start a second loop.
			OptimizerTrayService.running = true;
			service.startChecks();
		}
	}
}
