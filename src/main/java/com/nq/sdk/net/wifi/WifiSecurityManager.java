/*
 * Detects whether the device is connected to an open Wi-Fi access point and, if so, shows a
 * warning notification. startDetection starts a DetectionThread, which holds the shared lock while
 * it scans, reads the current connection and calls isSafeConnection. An unsafe result posts an
 * UnsafeWifiNotice to the handler, which shows the notification with the network's SSID.
 * scanResults and connectionInfo are instance state shared by these steps, so each check reads the
 * values stored earlier in the same run.
 */
package com.nq.sdk.net.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.nq.sdk.broadcast.NotificationHelper;

import com.nq.sdk.ScanLog;

import java.util.List;

/**
 * <p>
 * 名称：WifiSecurityManager.java
 */
public class WifiSecurityManager {

    Context context;

    WifiManager wifiManager;

    WifiInfo connectionInfo;

    private List scanResults;

    String tag = "WifiSecurityManger";

    /**
     * Serializes detection threads so concurrent startDetection calls do not interleave scanning
     * and reading connectionInfo.
     */
    Object lock = new Object();

    /**
     * Created when the manager is constructed, so notices posted to it run on the looper of the
     * constructing thread.
     */
    Handler handler = new DetectionHandler(this);

    public WifiSecurityManager(Context context) {
        this.context = context;
        wifiManager = (WifiManager) this.context
                .getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * startScan only requests a scan; getScanResults returns the most recent results the system
     * holds, which may predate this request.
     */
    final void scanNetworks() {
        // send a scanning request
        wifiManager.startScan();

        if (scanResults != null) {
            // clear items
            scanResults.clear();
        }

        scanResults = wifiManager.getScanResults();
    }

    /**
     * <li>方法摘要 :  isSafeConnection
     * <li>方法描述 :  是否安全链接
     * <li>输入参数 :  @return
     * <li>返回内容 :  boolean
     */
    final boolean isSafeConnection() {
        if (scanResults != null) {
            // A result counts as open when its capabilities are null, blank, or exactly "[ESS]"
            // ignoring case; e.g. "[WPA2-PSK-CCMP][ESS]" is not open. The connection is unsafe
            // only when an open entry's BSSID equals the current one, ignoring case.
            for (int i = 0; i < scanResults.size(); i++) {
                // 未加密的热点且正是当前连接的热点，视为不安全
                if ((((ScanResult) scanResults.get(i)).capabilities == null || ((ScanResult) scanResults
                        .get(i)).capabilities.trim().length() == 0 || ((ScanResult) scanResults
                        .get(i)).capabilities.compareToIgnoreCase("[ESS]") == 0)
                        && getCurrentBssid() != null
                        && ((ScanResult) scanResults.get(i)).BSSID != null
                        && getCurrentBssid().equalsIgnoreCase(
                        ((ScanResult) scanResults.get(i)).BSSID)) {

                    ScanLog.logDebug(tag, "A dangerous connection\n"
                            + connectionInfo.toString());

                    return false;
                }
            }
        }

        return true;
    }

    private String getCurrentBssid() {
        // With no connection info this returns the text "NULL", not null.
        return connectionInfo == null ? "NULL" : connectionInfo.getBSSID();
    }

    /**
     * Replaces the stored context and starts a new detection thread on every call.
     */
    public void startDetection(Context context) {
        this.context = context;
        new DetectionThread(this).start();
    }

    static class DetectionHandler extends Handler {
        final WifiSecurityManager owner;

        DetectionHandler(WifiSecurityManager wifisecuritymanager) {
            owner = wifisecuritymanager;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    }

    static class DetectionThread
            extends Thread {
        final WifiSecurityManager owner;

        DetectionThread(WifiSecurityManager wifisecuritymanager) {
            super();
            owner = wifisecuritymanager;
        }

        @Override
        public void run() {
            ScanLog.logDebug(owner.tag, "detectionWifiContect");
            synchronized (owner.lock) {
                if (owner.wifiManager == null) {
                    owner.wifiManager = (WifiManager) owner.context
                            .getSystemService(Context.WIFI_SERVICE);
                }
                owner.scanNetworks();
                owner.connectionInfo = owner.wifiManager.getConnectionInfo();
                if (!owner.isSafeConnection())
                // 不安全
                {
                    // Posting hands the notification to the handler's thread instead of showing it
                    // from this worker thread.
                    owner.handler.post(new UnsafeWifiNotice(this));
                }
            }
        }
    }

    static class UnsafeWifiNotice implements Runnable {

        final DetectionThread thread;

        UnsafeWifiNotice(DetectionThread detectionThread) {
            thread = detectionThread;
        }

        @Override
        public void run() {
            // Falls back to an empty name when the SSID is null.
            String name = "";
            if (thread.owner.connectionInfo.getSSID() != null) {
                name = thread.owner.connectionInfo.getSSID();
            }
            NotificationHelper.showUnsafeWifiNotification(thread.owner.context, name);
        }
    }
}
