/*
 * Starts and stops one process-wide SWIManager through static state. Command 1 creates and starts
 * it, and command 2 stops and drops it. The running flag turns repeated commands into no-ops.
 */
package com.nq.sdk.scan.impl;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.nq.sdk.broadcast.NotificationHelper;
import com.nq.sdk.broadcast.NotificationStatus;

public class RealtimeMonitor {

    private static Boolean running = false;
    private static SWIManager monitor = null;

    private static void startMonitor(Context c, boolean notification) {
        // The context must be a ContextWrapper, because it is cast here.
        monitor = new SWIManager((ContextWrapper)c, c);
        monitor.startMonitoring();
        if(notification)
            NotificationHelper.notifyStatus(c, NotificationStatus.REALTIME_PROTECTION_RUNNING);
    }

    private static void stopMonitor(Context c) {
        monitor.stopMonitoring();
        monitor = null;
    }

    public static void dispatchCommand(Context c, int command, boolean fromBroadcast) {
        switch (command) {
        case 1:
            if (!running) {
                running = true;
                startMonitor(c, fromBroadcast);
            }
            break;
        case 2:
            if (running) {
                running = false;
                stopMonitor(c);
            }
            break;
        }
    }

    public static void handleIntent(Context c, Intent intent) {

        // A missing extra defaults to command 1, which starts monitoring. Since fromBroadcast is
        // true, a start made here posts the running notification.
        int type = intent.getIntExtra("MonitorCommand", 1);
        dispatchCommand(c, type, true);
    }
}
