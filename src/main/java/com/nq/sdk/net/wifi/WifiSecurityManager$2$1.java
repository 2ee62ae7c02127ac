package com.nq.sdk.net.wifi;

import com.nq.sdk.broadcast.NotificationHelper;

/**
 * <p>
 * 名称：WifiSecurityManager.java
 */
class WifiSecurityManager$2$1 implements Runnable {

    final WifiSecurityManager$2 thread;

    WifiSecurityManager$2$1(WifiSecurityManager$2 wifisecuritymanager$2) {
        thread = wifisecuritymanager$2;
    }

    @Override
    public void run() {
        // A null SSID is passed on as an empty name, so the notification never gets null.
        String name = "";
        if (thread.owner.connectionInfo.getSSID() != null) {
            name = thread.owner.connectionInfo.getSSID();
        }
        NotificationHelper.showUnsafeWifiNotification(thread.owner.context, name);
    }
}
