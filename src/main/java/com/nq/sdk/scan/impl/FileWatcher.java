/*
 * Watches a directory tree and scans files once writes to them settle. startWatching hands the
 * tree walk to a WatchSetupTask thread. That thread creates one DirectoryObserver per directory,
 * and each observer calls back into onEvent with full paths. onEvent schedules delayed scans on a
 * handler, keyed by a per-path token, and each scan runs FileScanTask on its own thread. The
 * observers list doubles as the started flag: non-null means watching, and stopWatching stops each
 * observer and resets the list to null.
 */
package com.nq.sdk.scan.impl;

import android.content.Context;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class FileWatcher extends FileObserver {
	Context context;
	int eventMask;

	/**
	 * Maps a full path to the token its scan was posted with. Entries are not removed, so a path's
	 * first token is reused for every later posting for that path.
	 */
	private Map pendingTokens = new HashMap();

	/**
	 * Scans are posted on the looper of the thread that builds the watcher.
	 */
	private Handler handler = new Handler(Looper.myLooper());

	private String rootPath;
	List observers;

	public FileWatcher(String path, Context context) {
		this(path, 4095/* FileObserver.ALL_EVENTS */, context);
		this.context = context;
	}

	public FileWatcher(String path, int mask, Context context) {
		super(path, mask);
		this.rootPath = path;
		this.eventMask = mask;
		this.context = context;
	}

	public void scanFile(String path) {
		if (path == null)
			return;

		new Thread(new FileScanTask(this, path)).start();
	}

	@Override
	public void onEvent(int event, String path) {
		Object token = this.pendingTokens.get(path);
		Object newToken = new Object();

		// A file closed after writing is scanned 10 seconds later; a further
		// modification or creation cancels the pending scan.
		switch (event) {
		case FileObserver.CLOSE_WRITE:
			if (pendingTokens.containsKey(path)) {
				if (token != null) {
					this.handler.removeCallbacksAndMessages(token);
				}
				// Posting under the stored token lets a later MODIFY or CREATE cancel this scan
				// too.
				this.handler.postAtTime(new RescheduledScanTask(this, path), token,
						SystemClock.uptimeMillis() + 10 * 1000);
			} else {
				if (newToken != null) {
					this.handler.removeCallbacksAndMessages(newToken);
				}
				this.handler.postAtTime(new DelayedScanTask(this, path), newToken,
						SystemClock.uptimeMillis() + 10 * 1000);

				this.pendingTokens.put(path, newToken);
			}
			break;
		case FileObserver.MODIFY:
		case FileObserver.CREATE:
			if (pendingTokens.containsKey(path) && token != null) {
				this.handler.removeCallbacksAndMessages(token);
			}
			break;
		}

	}

	@Override
	public void startWatching() {
		// A second call while watching, or while the setup thread is still walking the tree, does
		// nothing.
		if (this.observers != null) {
			return;
		}
		this.observers = new ArrayList();
		Stack pendingDirs = new Stack();
		pendingDirs.push(this.rootPath);
		new Thread(new WatchSetupTask(this, pendingDirs)).start();
	}

	@Override
	public void stopWatching() {
		if (this.observers != null) {
			Iterator iterator = this.observers.iterator();

			while (iterator.hasNext())
				((DirectoryObserver) iterator.next()).stopWatching();

			this.observers.clear();
			this.observers = null;
		}
	}
}
