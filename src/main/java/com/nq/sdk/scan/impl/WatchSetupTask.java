/*
 * Builds the observers for a directory tree on a background thread. It walks the tree depth-first
 * using the given stack and adds one DirectoryObserver per directory, root included, to the
 * watcher's shared list. It starts the observers only after the whole walk is done.
 */
package com.nq.sdk.scan.impl;

import java.io.File;
import java.util.List;
import java.util.Stack;

final class WatchSetupTask implements Runnable {
	final FileWatcher watcher;
	private final Stack pendingDirs;

	WatchSetupTask(FileWatcher watcher, Stack pendingDirs) {
		this.watcher = watcher;
		this.pendingDirs = pendingDirs;
	}

	public void run() {
		// An exception during the walk ends setup silently, and none of the created observers are
		// started.
		try {
			while (!this.pendingDirs.isEmpty()) {
				String currentPath = (String) pendingDirs.pop();
				if (currentPath == null)
					continue;
				watcher.observers.add(new DirectoryObserver(watcher,
						currentPath, watcher.eventMask));

				File currentDir = new File(currentPath);
				File[] subDirs = currentDir.listFiles();
				// Plain files, unreadable directories and empty directories leave nothing to push.
				if ((subDirs == null) || (subDirs.length == 0))
					continue;
				int i = 0;
				for (int subDirsLen = subDirs.length; i < subDirsLen; i++) {
					File dir = subDirs[i];
					if ((dir == null) || (!dir.isDirectory())
							|| (dir.getName().equals("."))
							|| (dir.getName().equals("..")))
						continue;
					String subPath = dir.getPath();
					if (subPath == null)
						continue;
					pendingDirs.push(subPath);
				}
			}
			for (DirectoryObserver observer : (List<DirectoryObserver>) watcher.observers) {
				if (observer != null) {
					observer.startWatching();
				}
			}
		} catch (Exception ignored) {

		}
	}
}
