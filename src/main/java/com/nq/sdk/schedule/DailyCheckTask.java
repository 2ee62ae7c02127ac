/*
 * Once a day, restarts the package report upload when a retry flag is set in cloudPrefs or Wi-Fi
 * is connected. getNextTime stores nothing and always answers now plus one day. Each reschedule,
 * such as on start or a clock change, therefore pushes the check a full day out.
 */
package com.nq.sdk.schedule;

import android.content.Context;
import android.os.Handler;

import com.jallaren.system.DeviceInfo;
import com.nq.sdk.ScanLog;
import com.nq.sdk.common.util.NQSPFManager;
import com.nq.sdk.scan.cloud.PkgReportUploader;

import java.util.Calendar;

public class DailyCheckTask implements ScheduleTask {
    final ScheduleTaskManager manager;
    private Context context;

    public DailyCheckTask(ScheduleTaskManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    public int getId() {
        return 1;
    }

    public long getNextTime() {
        Calendar now = Calendar.getInstance();

        now.add(Calendar.DAY_OF_YEAR, 1);

        return now.getTimeInMillis();
    }

    public boolean runOnTime() {
        ScanLog.logDebug("ScheduleTaskManager", "DIALY_CHECK onTime");
        this.reportApkRetry();
        return true;
    }
    
    private void reportApkRetry() {
        /* cloud report apk retry */
        boolean needReportApkRetry = manager.cloudPrefs.getBoolean(NQSPFManager.EnumJallaRen.cloud_report_apk_need_retry, false);
        // On Wi-Fi the upload runs even without a pending retry; the flag is cleared before the
        // upload starts.
        if (needReportApkRetry || DeviceInfo.isWifiConnected(context)) {
            ScanLog.logDebug("ScheduleTaskManager", "DIALY_CHECK needReportApkRetry");
            manager.cloudPrefs.putBoolean(NQSPFManager.EnumJallaRen.cloud_report_apk_need_retry, false);
            new PkgReportUploader(context, new Handler()).startUpload();
        }

    }
}
