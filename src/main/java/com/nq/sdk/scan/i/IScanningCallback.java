package com.nq.sdk.scan.i;

import com.nq.sdk.scan.bean.ScanMode;
import com.nq.sdk.scan.bean.ScanResultStatus;
import com.nq.sdk.scan.bean.VirusItem;

import java.util.ArrayList;

/**
 * Events of a scan, in this order: onScanBegin, onLocalScanBegin, onLocalScanItem for each item,
 * onLocalScanEnd, onCloudScanBegin and onCloudScanEnd when the cloud is asked, onScanEnd.
 */
public interface IScanningCallback {
	/**
	 * ScanTask calls every method on its own scan thread, not the main thread.
	 */
	void onScanBegin();

	void onLocalScanBegin();

	/**
	 * @param state 2 once the item is scanned
	 * @param itemType 2 for an installed app, 1 for a file
	 * @param item the threat found, null for a clean item
	 */
	void onLocalScanItem(int state, int itemType, String fullPath, String virusName, String packageName, VirusItem item);

	/**
	 * Holds only the local threats, as ScanResultItems.
	 */
	void onLocalScanEnd(ArrayList results);

	void onCloudScanBegin();

	/**
	 * Holds only the threats the cloud added. status is ERR_CLOUD_FAILURE when the cloud did not
	 * answer.
	 */
	void onCloudScanEnd(ScanMode mode, ScanResultStatus status, ArrayList results);

	/**
	 * @param results every threat found, as ScanResultItems
	 */
	void onScanEnd(ScanMode mode, long scannedCount, long threatCount, long startTime, ScanResultStatus status, ArrayList results);
}
