package com.nq.sdk.net.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.nq.sdk.ScanLog;

/**
 * <p>
 * 名称：WifiSecurityManager.java
 */
class WifiSecurityManager$2
        extends Thread {
    final WifiSecurityManager owner;

    WifiSecurityManager$2(WifiSecurityManager wifisecuritymanager) {
        super();
        owner = wifisecuritymanager;
    }

    @Override
    public void run() {
        ScanLog.logDebug(owner.tag, "detectionWifiContect");
        // The lock keeps two detection threads from overlapping in scanning and updating
        // connectionInfo.
        synchronized (owner.lock) {
            if (owner.wifiManager == null) {
                owner.wifiManager = (WifiManager) owner.context
                        .getSystemService(Context.WIFI_SERVICE);
            }
            owner.scanNetworks();
            // connectionInfo has to be set before isSafeConnection runs, because the BSSID
            // comparison reads it.
            owner.connectionInfo = owner.wifiManager.getConnectionInfo();
            if (!owner.isSafeConnection())
            // 不安全
            {
                // The notification is posted through the handler instead of being shown from this
                // worker thread.
                owner.handler.post(new WifiSecurityManager$2$1(this));
            }
        }
    }
}
