/*
 * Runs the cloud passage request on a schedule kept as last and next times under EnumJallaRen
 * keys. runOnTime first books a retry one day ahead, then, if the network is up, hands a
 * CloudRequestParams to CloudScanHandler. A success message lengthens the gap to interval and
 * calls reschedule(14), so the manager re-arms this task's alarm from the new next time.
 * getNextTime fills in the times on first use and guards against a clock set back before the last
 * run.
 */
package com.nq.sdk.schedule;

import android.os.Handler;
import android.os.Message;

import com.jallaren.system.DeviceInfo;
import com.nq.sdk.ScanLog;
import com.nq.sdk.common.util.NQSPFManager;
import com.nq.sdk.common.util.NQSPFManager.EnumJallaRen;
import com.nq.sdk.common.util.ScanSettings;
import com.nq.sdk.net.config.NetConstants;
import com.nq.sdk.protection.ProtectionDataManager;
import com.nq.sdk.scan.cloud.CloudScanHandler;
import com.nq.sdk.scan.cloud.bean.CloudRequestParams;

import java.util.Calendar;

public class CloudPassageTask implements ScheduleTask {
    final ScheduleTaskManager manager;
    /**
     * Gap in milliseconds after a successful passage: 518400000 ms, or six days, added to
     * System.currentTimeMillis().
     */
    public final Long interval = Long.valueOf(518400000);

    public CloudPassageTask(ScheduleTaskManager manager) {
        this.manager = manager;
    }

    public int getId() {
        return 14;
    }

    /**
     * Stores now as last and now plus interval as next; it is called only when no next time exists
     * yet.
     */
    public void updateNextPassage() {
        long nowtime = System.currentTimeMillis();
        manager.cloudPrefs.putLong(NQSPFManager.EnumJallaRen.last_cloud_passage_time, nowtime);
        manager.cloudPrefs.putLong(NQSPFManager.EnumJallaRen.next_cloud_passage_time, nowtime + interval.longValue());
    }

    @Override
    public long getNextTime() {
        long nowtime = System.currentTimeMillis();
        long nexttimefromfile = ScanSettings.getLong(manager.appContext, EnumJallaRen.next_cloud_passage_time);
        long lasttimefromfile = ScanSettings.getLong(manager.appContext, EnumJallaRen.last_cloud_passage_time);

        // A last time later than now means the clock went back, so the task is due in 140000 ms
        // and the stored times are left as they are.
        if (lasttimefromfile > 0 && nowtime < lasttimefromfile) {
            return System.currentTimeMillis() + 140000;
        }

        if (nexttimefromfile == 0) {
            updateNextPassage();
        }

        return ScanSettings.getLong(manager.appContext, EnumJallaRen.next_cloud_passage_time);
    }

    @Override
    public boolean runOnTime() {
        Calendar now = Calendar.getInstance();

        ScanSettings.setLong(manager.appContext, EnumJallaRen.last_cloud_passage_time, now.getTimeInMillis());

        // One day is the gap used when the passage is skipped offline or never reports success;
        // the success handler overwrites it.
        now.add(Calendar.DAY_OF_YEAR, 1);
        ScanSettings.setLong(manager.appContext, EnumJallaRen.next_cloud_passage_time, now.getTimeInMillis());

        ScanLog.logDebug("CloudPassageTask", "onTime next=" + manager.cloudPrefs.getLongOrZero(NQSPFManager.EnumJallaRen.next_cloud_passage_time));
        doCloudPassage();

        return true;
    }

    private void doCloudPassage() {
        // Without a network connection nothing is sent, and the one-day next time set by runOnTime
        // stands.
        if (DeviceInfo.isNetworkConnected(manager.appContext)) {
            ScanLog.logDebug("ScheduleTaskManager", "DIALY_CHECK doCloudPassage");

            String sessionId = String.valueOf(0);
            CloudRequestParams cdp = new CloudRequestParams();
            cdp.setTimeStamp(NetConstants.TIME_STAMP);
            cdp.setClientType(NetConstants.CLIENT_TYPE);
            String p_lib_version = NQSPFManager.initInstance(manager.appContext).settingTagPrefs.getString(NQSPFManager.EnumSettingTag.p_lib_version, "20130524");
            String f_lib_version = NQSPFManager.initInstance(manager.appContext).settingTagPrefs.getString(NQSPFManager.EnumSettingTag.f_lib_version, "20130524");
            String furls_version = NQSPFManager.initInstance(manager.appContext).settingTagPrefs.getString(NQSPFManager.EnumSettingTag.furls_version, "20120112");
            cdp.setFlagA(p_lib_version);
            cdp.setFlagB(f_lib_version);
            cdp.setFlagC(furls_version);
            cdp.setSessionId(sessionId);
            cdp.setTimeStamp("");
            cdp.setSign("");
            // The request is handed over through this static field before start is called.
            CloudScanHandler.cloudCommand = cdp;
            try {
                // request code 13: cloud passage; 1204 reports its success
                CloudScanHandler.getInstance(manager.appContext).start(null, 13, new Handler() {


                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Only the success code changes the schedule; other messages leave the
                        // one-day retry in place.
                        if (msg.what == 1204) {
                            ProtectionDataManager.updateInstalledApps(manager.appContext);

                            // Example: success at time T stores T + 518400000, replacing the T +
                            // one day written in runOnTime.
                            long next = System.currentTimeMillis() + interval.longValue();
                            manager.cloudPrefs.putLong(NQSPFManager.EnumJallaRen.next_cloud_passage_time, next);
                            ScanLog.logDebug("CloudPassageTask", "success next=" + manager.cloudPrefs.getLongOrZero(NQSPFManager.EnumJallaRen.next_cloud_passage_time));

                            // Recreating task 14 makes getNextTime read the new next time and arm
                            // the alarm for it.
                            ScheduleTaskManager.getInstance(manager.appContext).reschedule(14);
                        }
                    }

                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
