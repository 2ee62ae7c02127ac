package com.nq.sdk.scan.i;

/**
 * End of a cloud request.
 */
public interface ICloudListener {
	/** @param code 1000 when the reply was handled */
	void complete(int code);

	/**
	 * ScanTask treats any error call as a failed cloud step, whatever the status.
	 */
	void error(int status);
}
