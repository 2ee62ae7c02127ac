/*
 * Receives per-app results from the cache-size scan and forwards each Application to the tray's
 * handler as a 10001 message, which adds its cache size to the running total on the handler's
 * thread.
 */
package com.nq.windowtray;

import android.os.Message;

import com.nq.sdk.common.bean.Application;
import com.nq.sdk.common.i.IPublishCallback;

class AppPublishCallback implements IPublishCallback {
	final TrayView tray;
	
	AppPublishCallback(TrayView view) {
		this.tray = view;
	}
	
	@Override
	public boolean isCanceled() {
		return false;
	}

	@Override
	public void onComplete(int total) {
	}

	@Override
	public void onPublish(Object arg) {
		onAppScanned((Application) arg);
	}
	
	public void onAppScanned(Application scannedInfo) {
		// After release the handler is null, so late results are dropped.
		if (tray.handler != null) {
			Message message = new Message();
			message.what = 10001;
			message.obj = scannedInfo;
			tray.handler.sendMessage(message);
		}
	}
	
};
