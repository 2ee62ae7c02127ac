/*
 * Broadcast receiver that ScheduleTaskManager registers for clock changes; it rebuilds every task
 * so each next time is recomputed against the new clock.
 */
package com.nq.sdk.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TimeChangeReceiver extends BroadcastReceiver {
    final ScheduleTaskManager manager;

    TimeChangeReceiver(ScheduleTaskManager manager) {
        this.manager = manager;
    }

    public void onReceive(Context context, Intent intent) {
        manager.rescheduleAll();
    }
}
