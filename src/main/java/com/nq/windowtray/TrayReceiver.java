/*
 * Starts hiding the tray on any broadcast it receives; the tray registers it for
 * close_tray_content.
 */
package com.nq.windowtray;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TrayReceiver extends BroadcastReceiver {
	final TrayView tray;

	TrayReceiver(TrayView view) {
		this.tray = view;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		tray.hide();
	}
	
};
