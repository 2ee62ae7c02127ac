/*
 * Runs the SDK cache scan and posts each app it publishes to the fragment's handler as message
 * 10001, tagged with the scan number it started under.
 */
package com.nq.activity;

import android.content.Context;

import com.nq.sdk.OptimizeManager;
import com.nq.sdk.common.i.IPublishCallback;

/**
 * Collects the apps' caches; each app found is added to the optimize card's total.
 */
class CacheSizeTask implements Runnable, IPublishCallback {
	final CardsFragment owner;
	private final int scan;

	CacheSizeTask(CardsFragment owner) {
		this.owner = owner;
		this.scan = owner.cacheScans;
	}

	@Override
	public void run() {
		Context context = owner.getActivity();
		if (context != null) {
			OptimizeManager.getAppsCacheSize(context, this);
		}
	}

	@Override
	public void onPublish(Object app) {
		owner.handler.obtainMessage(10001, scan, 0, app).sendToTarget();
	}

	@Override
	public boolean isCanceled() {
		// Cancels once the fragment is detached or owner.cacheScans has moved past this task's
		// number, so an older scan stops publishing.
		return owner.getActivity() == null || scan != owner.cacheScans;
	}

	@Override
	public void onComplete(int code) {
	}
}
