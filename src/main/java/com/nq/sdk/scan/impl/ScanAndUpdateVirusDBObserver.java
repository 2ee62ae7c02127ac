package com.nq.sdk.scan.impl;

import com.nq.sdk.scan.i.IScanFuncObserver;
import com.nq.sdk.scan.i.IUpdateVirusDBCallback;

/**
 * Passes the engine's progress while it takes in a database update on to the update's callback.
 */
public class ScanAndUpdateVirusDBObserver implements IScanFuncObserver {
	/**
	 * Volatile, so a callback set on one thread is seen by engine calls on another.
	 */
	private volatile IUpdateVirusDBCallback updateCallback;

	public void setUpdateVirusDBCallback(IUpdateVirusDBCallback callback) {
		this.updateCallback = callback;
	}

	@Override
	public void onUpdateDBCount(int count) {
	}

	@Override
	public void onUpdateDBProgress(int count, int maxCount) {
		// Read once into a local, so a concurrent change cannot null it between the check and the
		// call.
		IUpdateVirusDBCallback callback = updateCallback;
		if (callback != null) {
			callback.onUpdateLocalAVDBProgress(count, maxCount);
		}
	}

	@Override
	public void onScanSubFile(String fileName) {
	}

	@Override
	public void onDecompressSubFile(String fileName) {
	}
}
