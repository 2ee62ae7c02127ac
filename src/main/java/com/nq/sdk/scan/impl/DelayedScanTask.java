/*
 * Runnable that the file watcher's handler fires after a delay; it starts a background scan of its
 * stored path.
 */
package com.nq.sdk.scan.impl;

final class DelayedScanTask implements Runnable {
	final FileWatcher watcher;
	private final String path;

	DelayedScanTask(FileWatcher watcher, String path) {
		this.watcher = watcher;
		this.path = path;
	}

	public void run() {
		watcher.scanFile(this.path);
	}
}
