/*
 * Scanning callback that adds an int progress report to IScanningCallback.
 */
package com.nq.virusscan;

import com.nq.sdk.scan.i.IScanningCallback;

interface ScanCallback extends IScanningCallback {
	void onScanProgress(int progress);
}
