package com.nq.sdk.scan.impl;

/**
 * Runs a scan for a path whose scan was posted again after a repeat close.
 */
final class RescheduledScanTask implements Runnable {
	final FileWatcher watcher;
	private final String path;

	RescheduledScanTask(FileWatcher watcher, String path) {
		this.watcher = watcher;
		this.path = path;
	}

	public void run() {
		watcher.scanFile(this.path);
	}
}
