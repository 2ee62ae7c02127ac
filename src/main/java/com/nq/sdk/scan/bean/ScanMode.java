package com.nq.sdk.scan.bean;

/**
 * What a scan covers: installed apps (quick, periodic), apps and storage (full), one folder
 * (custom), or given files on the cloud only.
 */
public enum ScanMode {
	/**
	 * Written by name into the operation log, so renaming a constant changes the logged text.
	 */
	SCAN_QUICK, SCAN_FULL, SCAN_CUSTOM, SCAN_CLOUD_ALONE, SCAN_PERIOD
}
