package com.nq.sdk.scan.i;

/**
 * Progress of a virus-database update.
 */
public interface IUpdateVirusDBCallback {
	void onUpdateAVDBFail(int code);

	/**
	 * @param code 0 updated, 1 already up to date, -1 failed
	 */
	void onUpdateAVDBFinish(int code);

	void onUpdateDownloadProgress(long done, long total);

	void onUpdateLocalAVDBFinish(int code);

	/**
	 * done and total are the engine's counts, as forwarded by ScanAndUpdateVirusDBObserver.
	 */
	void onUpdateLocalAVDBProgress(long done, long total);

	void onUpdateProcessStatus(int status);
}
