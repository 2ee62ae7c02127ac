/*
 * Runnable that ScanBinder runs on a new thread. It starts a quick or full scan on the service's
 * scan manager, passing the caller's handler and the binder as the callback.
 */
package com.nq.virusscan;

import android.os.Handler;

import com.nq.sdk.scan.bean.ScanMode;

class ScanStarter implements Runnable {
  private final ScanMode mode;
  private final Handler handler;
  final ScanBinder outer;

  ScanStarter(ScanBinder owner, ScanMode mode, Handler handler) {
    outer = owner;
    this.mode = mode;
    this.handler = handler;
  }

  @Override
  public void run() {
    if (mode == ScanMode.SCAN_QUICK)
      outer.service.scanManager.quickScan(handler, outer);
    else if (mode == ScanMode.SCAN_FULL)
      outer.service.scanManager.fullScan(handler, outer);
    else if (mode != ScanMode.SCAN_CLOUD_ALONE) {
      ScanMode customMode = ScanMode.SCAN_CUSTOM;
    }
  }
}
