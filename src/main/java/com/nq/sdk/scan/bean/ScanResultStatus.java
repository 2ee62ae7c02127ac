package com.nq.sdk.scan.bean;

/**
 * How a scan ended.
 */
public enum ScanResultStatus {
	/**
	 * ScanTask lets CANCELLED override a cloud or local failure. The name is logged as it stands.
	 */
	COMPLETE, CANCELLED, ERR_LOCAL_FAILURE, ERR_CLOUD_FAILURE
}
