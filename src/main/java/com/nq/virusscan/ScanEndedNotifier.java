/*
 * Runnable posted at scan end that shows a toast and a final notification. It picks the cancelled
 * or completed text from the binder's cancelled flag.
 */
package com.nq.virusscan;

import android.widget.Toast;

import com.nq.optimizemyandroid.R;

class ScanEndedNotifier implements Runnable {
  final ScanBinder outer;

  ScanEndedNotifier(ScanBinder owner) {
    outer = owner;
  }

  @Override
  public void run() {

    int comeTypeStringId;
    
    if(outer.cancelled) {
      comeTypeStringId = R.string.scancanceled;
    } else {
      comeTypeStringId = R.string.scanCompleted;
    }
    // Duration 0 is Toast.LENGTH_SHORT.
    Toast.makeText(outer.service, outer.service.getResources().getString(comeTypeStringId), 0).show();
    // Cancelled scans get the cancel icon; completed ones reuse the scan icon.
    if(outer.cancelled)
      outer.service.showScanNotification(R.string.scancanceled, R.drawable.ic_notification_cancel, false, -1);
    else  
      outer.service.showScanNotification(R.string.scanCompleted, R.drawable.ic_notification_scan, false, -1);
    
  }
}
