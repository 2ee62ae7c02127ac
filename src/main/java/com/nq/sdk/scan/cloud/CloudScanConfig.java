package com.nq.sdk.scan.cloud;

/**
 * Settings of the cloud requests.
 */
public class CloudScanConfig {
	/** Which server mode the protection request runs in. */
	public static int serverMode = 0;
	/** 2 while the first full cloud scan of the installed apps runs. */
	public static int scanMode = 0;
	/** Whether suspicious apps are uploaded in the background; sent with every request. */
	public static boolean backgroundUpload = true;
	/** The "type" and "is_cracked" fields of the upload address. */
	public static String reportKey = "apk";
	/**
	 * Mutable statics: a change applies to every later request in the process.
	 */
	public static String reportVersion = "0";
}
