/*
 * Watches one directory and passes each event to the shared file watcher, with the event's
 * relative name joined under the watched directory to form a full path.
 */
package com.nq.sdk.scan.impl;

import android.os.FileObserver;

class DirectoryObserver extends FileObserver {
	private String path;
	final FileWatcher watcher;

	public DirectoryObserver(FileWatcher watcher, String path, int mask) {
		super(path, mask);
		this.watcher = watcher;
		this.path = path;
	}

	public void onEvent(int event, String path) {
		this.watcher.onEvent(event, new StringBuilder(String.valueOf(this.path))
				.append("/").append(path).toString());
	}
}
