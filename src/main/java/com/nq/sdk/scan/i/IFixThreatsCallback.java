package com.nq.sdk.scan.i;

import com.nq.sdk.scan.bean.ScanResultItem;

/**
 * Progress of fixing threats.
 */
public interface IFixThreatsCallback {
	/**
	 * True asks the fix to stop. The run then ends with onFixEnd(-2).
	 */
	boolean isCanceled();

	void onFixStart();

	void onStartFixItem(ScanResultItem item);

	/**
	 * @param code 0 fixed, -1 the file could not be deleted, -3 the uninstall screen was opened
	 */
	void onEndFixItem(ScanResultItem item, int code);

	/**
	 * @param code 0 done, -2 cancelled
	 */
	void onFixEnd(int code);
}
