/*
 * Runnable posted when a scan begins that shows a short toast and a starting notification with
 * progress 0.
 */
package com.nq.virusscan;

import android.widget.Toast;

import com.nq.optimizemyandroid.R;

class ScanStartedNotifier implements Runnable {
  final ScanBinder outer;

  ScanStartedNotifier(ScanBinder owner) {
    outer = owner;
  }

  @Override
  public void run() {
    Toast.makeText(outer.service, outer.service.getResources().getString(R.string.scanstarted), 0).show();
    outer.service.showScanNotification(R.string.scanstart, R.drawable.ic_notification_scan, false, 0);
  }
}
