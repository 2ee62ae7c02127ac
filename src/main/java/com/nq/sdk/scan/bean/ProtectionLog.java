package com.nq.sdk.scan.bean;

/**
 * A summary of the protection so far.
 */
public class ProtectionLog {
	/**
	 * Filled by ScanLogManager: one per operation-log line, plus the sum of its threat column.
	 */
	public int scanCount;
	public int threatCount;
	/** When the last scan ended, in milliseconds; 0 before the first scan. */
	public long lastScanTime;
}
