package com.nq.activity;

import android.content.Context;

import com.nq.utils.MemoryUtils;

/**
 * Finds the running apps that may record calls and hands them to the call-protection card.
 */
class LoadAppsRunnable implements Runnable {
	final CardsFragment owner;

	LoadAppsRunnable(CardsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Context context = owner.getActivity();
		// Without an activity the fragment is detached, and nothing is looked up or posted.
		if (context != null) {
			owner.handler.obtainMessage(10002, MemoryUtils.getSuspiciousProcessNames(context)).sendToTarget();
		}
	}
}
