/*
 * Starts a scheduled scan every regular_scans days, a string setting read from defaultPrefs with
 * default "7". A value of zero or less turns the task off: getNextTime returns -1 and runOnTime
 * returns false, so no alarm is armed. Otherwise the last and next scan times are kept in
 * ScanSettings, set on first use and moved forward by the interval after each run.
 */
package com.nq.sdk.schedule;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.jallaren.datetime.DateUtils;
import com.nq.sdk.ScanLog;
import com.nq.sdk.common.util.NQSPFManager;
import com.nq.sdk.common.util.NQSPFManager.EnumJallaRen;
import com.nq.sdk.common.util.ScanSettings;
import com.nq.sdk.scan.impl.ScanController;
import com.nq.sdk.scan.impl.ScheduleScan;

import java.util.Calendar;

public class PeriodScanTask implements ScheduleTask {
    final ScheduleTaskManager manager;
    private Context context;
    /**
     * Created in the constructor and passed to each ScheduleScan, so it is bound to the Looper of
     * the thread that builds the task.
     */
    private Handler handler = null;

    public PeriodScanTask(ScheduleTaskManager manager, Context context) {
        this.manager = manager;
        this.context = context;
        handler = new Handler();
    }

    public int getId() {
        return 8;
    }

    public void updatePeriodScanTime() {
        // parseInt throws NumberFormatException if the setting is not a whole number.
        int sdays = Integer.parseInt(NQSPFManager.initInstance(context).defaultPrefs.getString(NQSPFManager.EnumDefault.regular_scans, "7"));

        Calendar now = Calendar.getInstance();
        ScanSettings.setLastPeriodScanTime(context, now);
        now.add(Calendar.DAY_OF_YEAR, sdays);
        ScanSettings.setNextPeriodScanTime(context, now);
    }

    @Override
    public long getNextTime() {
        if ((Integer.parseInt(NQSPFManager.initInstance(context).defaultPrefs.getString(NQSPFManager.EnumDefault.regular_scans, "7"))) > 0) {
            String nowtime = DateUtils.formatCompactTime(Calendar.getInstance());
            String nexttimefromfile = ScanSettings.getNextPeriodScanTime(context);
            String lasttimefromfile = ScanSettings.getLastPeriodScanTime(context);

            // The clock was set back before the last scan, so the task is due in 80000 ms.
            if (!lasttimefromfile.equals("") && nowtime.compareTo(lasttimefromfile) < 0) {
                return System.currentTimeMillis() + 80000;
            }

            if (TextUtils.isEmpty(nexttimefromfile)) {
                updatePeriodScanTime();
                nexttimefromfile = ScanSettings.getNextPeriodScanTime(context);
            }

            return DateUtils.parseCompactTime(nexttimefromfile);
        }
        return -1;
    }

    @Override
    public boolean runOnTime() {
        ScanLog.logDebug("ScheduleTaskManager", "PERIOD_SCAN onTime");
        int sdays = Integer.parseInt(NQSPFManager.initInstance(context).defaultPrefs.getString(NQSPFManager.EnumDefault.regular_scans, "7"));

        if (sdays > 0) {
            // A scan already in progress is not restarted, but the schedule below still moves
            // forward.
            if (!ScanController.getInstance(context).isScanning()) {
                ScanLog.logDebug("AVService", "period check command scan");
                manager.cloudPrefs.putBoolean(EnumJallaRen.schedule_scan_need_retry, false);
                new ScheduleScan(context, handler).startScan();
            }

            Calendar now = Calendar.getInstance();
            ScanSettings.setLastPeriodScanTime(context, now);
            // Example: with regular_scans "7" and a run on day D, the next scan is stored as D+7.
            now.add(Calendar.DAY_OF_YEAR, sdays);
            ScanSettings.setNextPeriodScanTime(context, now);
            return true;
        }
        return false;
    }
}
