/*
 * Drives the first cloud scan until ScanSettings reports the cloud scan state as set. Until then,
 * getNextTime returns the stored first-scan time, setting it to thirty minutes from now when it is
 * empty. runOnTime starts a scan when online and pushes the next try a day ahead. Once the state
 * is set, getNextTime returns -1, so the manager arms no alarm, while the static
 * ScheduleTaskManager.cloudScanning flag marks a scan in progress.
 */
package com.nq.sdk.schedule;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jallaren.datetime.DateUtils;
import com.jallaren.system.DeviceInfo;
import com.nq.sdk.ScanLog;
import com.nq.sdk.common.util.ScanSettings;
import com.nq.sdk.scan.cloud.CloudScanConfig;
import com.nq.sdk.scan.cloud.CloudScanHandler;

import java.util.Calendar;

public class FirstCloudScanTask implements ScheduleTask {
    final ScheduleTaskManager manager;
    private Context context;

    public FirstCloudScanTask(ScheduleTaskManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    public int getId() {
        return 2;
    }

    /**
     * Sets the first-scan time to now plus 30 minutes, the delay before the first attempt.
     */
    public void setRetryTime() {
        Calendar now = Calendar.getInstance();
        now.add(Calendar.MINUTE, 30);
        ScanSettings.setFirstCloudScanTime(context, now);
    }

    @Override
    public long getNextTime() {

        if (!ScanSettings.isCloudScanState(context)) {
            String fromFile = ScanSettings.getFirstCloudScanTime(context);

            if (TextUtils.isEmpty(fromFile)) {
                setRetryTime();
                fromFile = ScanSettings.getFirstCloudScanTime(context);
            }
            // The stored value is a compact time string, converted to milliseconds for the alarm.
            return DateUtils.parseCompactTime(fromFile);
        }

        return -1;
    }

    @Override
    public boolean runOnTime() {
        ScanLog.logDebug("ScheduleTaskManager", "FIRST_CLOUD_SCAN_CHECK onTime");
        if (!ScanSettings.isCloudScanState(context)) {
            if (DeviceInfo.isNetworkConnected(context)) {
                // The flag is set before start and reset when the scan ends or start throws.
                ScheduleTaskManager.cloudScanning = true;
                try {
                    CloudScanConfig.scanMode = 2;
                    CloudScanHandler.getInstance(context).start(null, 31, new Handler() {


                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // The first cloud scan has ended, well or not.
                            ScheduleTaskManager.cloudScanning = false;
                        }

                    });
                } catch (Exception e) {
                    ScheduleTaskManager.cloudScanning = false;
                }
            }

            // The next try moves a day ahead whether or not the scan could start, so an offline
            // device retries daily.
            Calendar now = Calendar.getInstance();
            now.add(Calendar.DAY_OF_YEAR, 1);
            ScanSettings.setFirstCloudScanTime(context, now);
            return true;
        }
        // False stops runIfDue from re-arming once the first cloud scan is done.
        return false;
    }
}
