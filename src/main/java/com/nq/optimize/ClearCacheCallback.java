/*
 * Receives cache-clearing results: the freed size is subtracted from the fragment's total, and
 * message 10002 makes the fragment's handler clear the list and redraw.
 */
package com.nq.optimize;

import android.os.Message;

import com.nq.sdk.optimize.i.IClearCacheCallback;

class ClearCacheCallback implements IClearCacheCallback {

	final OptimizationFragment fragment;
	ClearCacheCallback(OptimizationFragment fragment){
		this.fragment=fragment;
	}
	@Override
	public void onClearStart() {

	}

	@Override
	public void onClearFinished(int resultType, long size) {
		fragment.totalSize=fragment.totalSize-size;
		Message msg = new Message();
		msg.what = 10002;
		fragment.handler.sendMessage(msg);

	}
}
