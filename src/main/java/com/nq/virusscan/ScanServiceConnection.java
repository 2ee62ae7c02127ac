/*
 * Service connection for the dashboard. Once the scan service binds, it stores the binder, logs a
 * launch event and registers the dashboard as a callback. That registration starts a scan in the
 * dashboard's chosen mode.
 */
package com.nq.virusscan;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.flurry.android.FlurryAgent;
import com.nq.utils.LaunchSourceKeys;

class ScanServiceConnection implements ServiceConnection {
  final NqmsSlidingDashboardOpt outer;

  ScanServiceConnection(NqmsSlidingDashboardOpt owner) {
    outer = owner;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    outer.cloudScanner = (ScanBinder) service;
    FlurryAgent.logEvent(LaunchSourceKeys.mobileSecurityLaunchScan);
    outer.cloudScanner.addCallbackAndScan(outer.handler, outer, outer.scanMode);
  }

  @Override
  public void onServiceDisconnected(ComponentName args0) {
    
  }
}
