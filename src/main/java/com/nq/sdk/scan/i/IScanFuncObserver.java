package com.nq.sdk.scan.i;

/**
 * What the virus engine reports while it works.
 */
public interface IScanFuncObserver {
	void onUpdateDBCount(int count);

	/**
	 * ScanAndUpdateVirusDBObserver forwards only this event. It ignores the others.
	 */
	void onUpdateDBProgress(int count, int maxCount);

	void onScanSubFile(String fileName);

	void onDecompressSubFile(String fileName);
}
