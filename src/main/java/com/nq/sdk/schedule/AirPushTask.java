/*
 * Keeps a daily schedule for the airpush job as a last and a next run time in ScanSettings, and
 * the manager arms an alarm from the next time. getNextTime fills in missing times through
 * scheduleNextRun. When the clock falls outside the stored window, it asks for a run soon.
 * runOnTime records the run and moves the next time one day ahead.
 */
package com.nq.sdk.schedule;

import com.nq.sdk.ScanLog;
import com.nq.sdk.common.util.ScanSettings;

import java.util.Calendar;

public class AirPushTask implements ScheduleTask {
    final ScheduleTaskManager manager;

    public AirPushTask(ScheduleTaskManager manager) {
        this.manager = manager;
    }

    public int getId() {
        return 12;
    }

    /**
     * Records now as the last run. A stored next time is kept only if it is still ahead; a zero or
     * past next time becomes now plus one day.
     */
    public void scheduleNextRun() {
        Calendar now = Calendar.getInstance();
        ScanSettings.setLastAirpushTime(manager.appContext, now);
        long nextTime = ScanSettings.getNextAirpushTime(manager.appContext);
        if (nextTime == 0)
            now.add(Calendar.DAY_OF_YEAR, 1);
        else if (nextTime <= now.getTimeInMillis())
            now.add(Calendar.DAY_OF_YEAR, 1);
        else
            now.setTimeInMillis(nextTime);
        ScanSettings.setNextAirpushTime(manager.appContext, now);
    }

    @Override
    public long getNextTime() {
        long nowTime = Calendar.getInstance().getTimeInMillis();
        long nextTime = ScanSettings.getNextAirpushTime(manager.appContext);
        long lastTime = ScanSettings.getLastAirpushTime(manager.appContext);
        if (lastTime == 0 || nextTime == 0) {
            scheduleNextRun();
            nextTime = ScanSettings.getNextAirpushTime(manager.appContext);
        } else if (nowTime > nextTime || nowTime < lastTime) {
            nextTime = nowTime + 120000;
        }
        return nextTime;
    }

    @Override
    public boolean runOnTime() {
        ScanLog.logDebug("AppAirPushProcessor", "start airpush request from AlarmTask");
        
        Calendar now = Calendar.getInstance();
        ScanSettings.setLastAirpushTime(manager.appContext, now);
        now.add(Calendar.DAY_OF_YEAR, 1);
        ScanSettings.setNextAirpushTime(manager.appContext, now);
        // True makes runIfDue re-arm the alarm with the new next time.
        return true;
    }
}
