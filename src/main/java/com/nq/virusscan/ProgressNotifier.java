/*
 * Runnable posted to the service handler that updates the scan notification with the single
 * progress value captured when it was created.
 */
package com.nq.virusscan;

import com.nq.optimizemyandroid.R;
import com.nq.windowtray.OptimizerTrayService;

class ProgressNotifier implements Runnable {
  private final int progress;
  final ScanBinder outer;

  ProgressNotifier(ScanBinder owner, int progress) {
    outer = owner;
    this.progress = progress;
  }

  @Override
  public void run() {
    // Nothing is shown while the tray service is not running.
    if (!OptimizerTrayService.running)
        return;
    outer.service.showScanNotification(R.string.scanProgressMessage, R.drawable.ic_notification_scan, true, progress);

  }
}
