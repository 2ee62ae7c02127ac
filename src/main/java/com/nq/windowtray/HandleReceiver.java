/*
 * Broadcast receiver that, on any intent it receives, makes its owning tray handle visible again
 * by calling its show method.
 */
package com.nq.windowtray;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class HandleReceiver extends BroadcastReceiver {
	final TrayHandleView owner;

	HandleReceiver(TrayHandleView owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		owner.showHandle();
	}
}
