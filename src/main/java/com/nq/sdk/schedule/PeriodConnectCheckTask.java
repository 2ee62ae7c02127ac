/*
 * Runs the virus database update check on a schedule stored as last and next compact time strings
 * under the dialycheck keys. The first getNextTime sets next to 40 minutes from now; after each
 * run the next check is one day later. When the clock reads earlier than the stored last run,
 * getNextTime returns 30000 ms from now instead of the stored time.
 */
package com.nq.sdk.schedule;

import android.content.Context;
import android.text.TextUtils;

import com.jallaren.datetime.DateUtils;
import com.nq.sdk.ScanLog;
import com.nq.sdk.common.util.NQSPFManager.EnumJallaRen;
import com.nq.sdk.common.util.ScanSettings;
import com.nq.sdk.net.approtocol.VirusDbUpdater;

import java.util.Calendar;

public class PeriodConnectCheckTask implements ScheduleTask {
    final ScheduleTaskManager manager;
    private Context context;

    public PeriodConnectCheckTask(ScheduleTaskManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    public int getId() {
        return 3;
    }

    public void updatePeriodConnectTime() {
        Calendar nowTime = Calendar.getInstance();

        ScanSettings.putString(context, EnumJallaRen.last_dialycheck_time, DateUtils.formatCompactTime(nowTime));

        nowTime.add(Calendar.MINUTE, 40);

        ScanSettings.putString(context, EnumJallaRen.next_dialycheck_time, DateUtils.formatCompactTime(nowTime));
    }

    @Override
    public long getNextTime() {
        String nowtime = DateUtils.formatCompactTime(Calendar.getInstance());
        String nexttimefromfile = ScanSettings.getString(context, EnumJallaRen.next_dialycheck_time);
        String lasttimefromfile = ScanSettings.getString(context, EnumJallaRen.last_dialycheck_time);

        // Compares compact times as strings; an empty last time means no run has been stored, so
        // the guard is skipped.
        if (!lasttimefromfile.equals("") && nowtime.compareTo(lasttimefromfile) < 0) {
            return System.currentTimeMillis() + 30000;
        }

        if (TextUtils.isEmpty(nexttimefromfile)) {
            updatePeriodConnectTime();
            nexttimefromfile = ScanSettings.getString(context, EnumJallaRen.next_dialycheck_time);
        }

        return DateUtils.parseCompactTime(nexttimefromfile);
    }

    @Override
    public boolean runOnTime() {
        ScanLog.logDebug("ScheduleTaskManager", "PERIOD_CONNECT_CHECK onTime");
        // The update check is called first and the times are stored after it; the next time is set
        // one day out whatever the check does.
        VirusDbUpdater.checkUpdate(context);

        Calendar nowTime = Calendar.getInstance();

        ScanSettings.putString(context, EnumJallaRen.last_dialycheck_time, DateUtils.formatCompactTime(nowTime));

        nowTime.add(Calendar.DAY_OF_YEAR, 1);

        ScanSettings.putString(context, EnumJallaRen.next_dialycheck_time, DateUtils.formatCompactTime(nowTime));

        return true;
    }
}
