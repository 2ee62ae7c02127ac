/*
 * Background check of one written file. After a two-second wait, it asks the scan controller for a
 * stored result for the path. When a result exists, it reports the result and posts a
 * notification.
 */
package com.nq.sdk.scan.impl;

import com.nq.sdk.broadcast.NotificationHelper;
import com.nq.sdk.common.report.EventReporter;
import com.nq.sdk.scan.bean.ScanResultItem;

final class FileScanTask implements Runnable {
	final FileWatcher watcher;
	private final String path;

	FileScanTask(FileWatcher watcher, String path) {
		this.watcher = watcher;
		this.path = path;
	}

	public void run() {
		try {
			String[] sucessFilePathDivide = this.path.split("/");
			// A path made only of slashes splits into an empty array, so the index below throws
			// and the outer catch ends the task quietly.
			if ((sucessFilePathDivide == null)
					|| (sucessFilePathDivide[(sucessFilePathDivide.length - 1)] == null))
				return;

			try {
				Thread.sleep(2000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			ScanController scanController = ScanController
					.getInstance(watcher.context);

			// Nothing is reported while a full scan is running.
			if (scanController.isScanning())
				return;
			ScanResultItem result = scanController.findResult(path);
			if (result != null) {
				EventReporter.report(110, "", result.virusName, "",
						watcher.context.getFilesDir().getPath());

				NotificationHelper.sendScanResult(watcher.context, result);
			}
		} catch (Exception ignored) {

		}
	}
}
