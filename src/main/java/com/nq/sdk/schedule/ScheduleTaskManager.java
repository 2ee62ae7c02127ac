/*
 * Singleton that owns the scheduled tasks and their alarms. start registers a receiver for clock
 * changes, loads the preference stores the tasks read, then rebuilds ids 1 to 14 through
 * reschedule. reschedule replaces a task with a fresh instance from createTask and arms its alarm
 * through ScanAlarmScheduler at getNextTime. runIfDue runs a task and re-arms it when runOnTime
 * returns true. Tasks reach appContext and cloudPrefs directly, so start must run before a task
 * that uses cloudPrefs is created.
 */
package com.nq.sdk.schedule;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.nq.sdk.ScanLog;
import com.nq.sdk.common.util.NQSPFManager;
import com.nq.sdk.common.util.PrefsWrapper;
import com.nq.sdk.common.util.ScanAlarmScheduler;

import java.util.ArrayList;

public class ScheduleTaskManager {
    Context appContext;

    private TimeChangeReceiver timeChangeReceiver;
    private ArrayList tasks = new ArrayList();

    @SuppressWarnings("unused")
    private PrefsWrapper jallaRenPrefs;
    private PrefsWrapper settingPrefs;
    /**
     * Assigned in start; the tasks read it through their manager field.
     */
    PrefsWrapper cloudPrefs;

    /**
     * Set while the first cloud scan runs; written by FirstCloudScanTask and its handler.
     */
    public static boolean cloudScanning = false;
    
    private static ScheduleTaskManager instance;

    public static synchronized ScheduleTaskManager getInstance(Context context) {
        if (instance == null)
            instance = new ScheduleTaskManager(context);
        return instance;
    }

    private ScheduleTaskManager(Context context) {
        // Keeping the application context lets the singleton outlive whichever component passed
        // the context in.
        appContext = context.getApplicationContext();
    }

    private void addTask(ScheduleTask task) {
        // contains compares by identity because the tasks do not override equals; createTask
        // always returns a new object, so the check passes for every non-null task it makes.
        if (task != null && !tasks.contains(task)) {
            tasks.add(task);
            armAlarm(task);
        }
    }

    private void removeTask(ScheduleTask task) {
        tasks.remove(task);
        cancelAlarm(task);
    }

    private void armAlarm(ScheduleTask task) {
        // A next time of zero or less, such as -1 from a task that is turned off, arms nothing;
        // the task id is passed for both id arguments.
        if (task.getNextTime() > 0)
            ScanAlarmScheduler.scheduleServiceAlarm(appContext, task.getId(), task.getId(), task.getNextTime());
    }

    private void registerTimeReceiver() {
        timeChangeReceiver = new TimeChangeReceiver(this);
        IntentFilter timeSetFilter = new IntentFilter(Intent.ACTION_TIME_CHANGED);
        appContext.registerReceiver(timeChangeReceiver, timeSetFilter);
    }

    private void cancelAlarm(ScheduleTask task) {
        ScanAlarmScheduler.cancelServiceAlarm(appContext, task.getId(), task.getId(), task.getNextTime());
    }

    private void unregisterTimeReceiver() {
        if (timeChangeReceiver != null)
            appContext.unregisterReceiver(timeChangeReceiver);
    }

    public void start() {
        registerTimeReceiver();

        cloudPrefs = NQSPFManager.initInstance(appContext).jallarenPrefs;
        jallaRenPrefs = NQSPFManager.initInstance(appContext).contactPrefs;
        settingPrefs = NQSPFManager.initInstance(appContext).settingTagPrefs;

        // Ids with no case in createTask (5 to 7, 9 to 11, 13) give null, which addTask skips.
        for (int i = 1; i <= 14; i++)
            reschedule(i);
    }

    public synchronized void reschedule(int taskId) {
        for (Object obj : tasks) {
            ScheduleTask task = (ScheduleTask) obj;
            if (task.getId() == taskId) {
            	// The list is changed inside the for-each only right before break, so the iterator
            	// is not advanced after the removal.
            	ScanLog.logDebug("ScheduleTaskManager", "mTasks.remove(task) " + taskId);
                tasks.remove(task);
                break;
            }
        }
        // The fresh task computes its next time again, so stored times and clock changes are
        // picked up.
        addTask(createTask(taskId));
    }

    public void rescheduleAll() {
        for (int i = 1; i <= 14; i++)
            reschedule(i);
    }

    public synchronized void cancel(int taskId) {
        for (Object obj : tasks) {
            ScheduleTask task = (ScheduleTask) obj;
            if (task.getId() == taskId) {
                removeTask(task);
                break;
            }
        }
    }

    public void stop() {
        // A failure to unregister is printed and ignored, so the alarms below are still canceled.
        try {
            unregisterTimeReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (Object obj : tasks) {
            ScheduleTask task = (ScheduleTask) obj;
            cancelAlarm(task);
        }
        tasks.clear();
    }

    public synchronized void runIfDue(int taskId) {
        for (Object obj : tasks) {
            ScheduleTask task = (ScheduleTask) obj;
            if (task.getId() == taskId) {
                // A false return, for example from a period scan that is turned off, leaves the
                // task without a new alarm.
                if (task.runOnTime())
                    armAlarm(task);
                break;
            }
        }
    }

    public ScheduleTask createTask(int id) {
        ScheduleTask task = null;
        // ids match the values returned by each task's getId()
        switch (id) {
        case 1:
                task = new DailyCheckTask(this, appContext);
            break;
        case 2:
            task = new FirstCloudScanTask(this, appContext);
            break;
        case 3:
            task = new PeriodConnectCheckTask(this, appContext);
            break;
        case 4:
        		task = new FreeDataCheckTask(this, appContext);
            break;
        case 8:
            task = new PeriodScanTask(this, appContext);
            break;
        case 12:
        		task = new AirPushTask(this);
            break;
        case 14:
            task = new CloudPassageTask(this);
            break;
        }
        return task;
    }
}
