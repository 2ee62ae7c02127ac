/*
 * Keeps a free data check schedule as last and next compact time strings in ScanSettings. The
 * first getNextTime stores next as four days from now. Each runOnTime only logs and moves next to
 * one day after the run. When the clock reads earlier than the last run, getNextTime answers 40000
 * ms from now.
 */
package com.nq.sdk.schedule;

import android.content.Context;
import android.text.TextUtils;

import com.jallaren.datetime.DateUtils;
import com.nq.sdk.ScanLog;
import com.nq.sdk.common.util.NQSPFManager.EnumJallaRen;
import com.nq.sdk.common.util.ScanSettings;

import java.util.Calendar;

public class FreeDataCheckTask implements ScheduleTask {
    final ScheduleTaskManager manager;
    private Context context;

    public FreeDataCheckTask(ScheduleTaskManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    public int getId() {
        return 4;
    }

    public void updateFreeDataCheckTime() {
        Calendar nowTime = Calendar.getInstance();

        ScanSettings.putString(context, EnumJallaRen.last_freedatacheck_time, DateUtils.formatCompactTime(nowTime));

        nowTime.add(Calendar.DAY_OF_YEAR, 4);

        ScanSettings.putString(context, EnumJallaRen.next_freedatacheck_time, DateUtils.formatCompactTime(nowTime));
    }

    @Override
    public long getNextTime() {
        String nowtime = DateUtils.formatCompactTime(Calendar.getInstance());
        String nexttimefromfile = ScanSettings.getString(context, EnumJallaRen.next_freedatacheck_time);
        String lasttimefromfile = ScanSettings.getString(context, EnumJallaRen.last_freedatacheck_time);

        // Times are compared as formatted strings, so their order follows DateUtils' compact
        // format; an empty last time skips the clock-back check.
        if (!lasttimefromfile.equals("") && nowtime.compareTo(lasttimefromfile) < 0) {
            return System.currentTimeMillis() + 40000;
        }

        if (TextUtils.isEmpty(nexttimefromfile)) {
            updateFreeDataCheckTime();
            nexttimefromfile = ScanSettings.getString(context, EnumJallaRen.next_freedatacheck_time);
        }

        return DateUtils.parseCompactTime(nexttimefromfile);
    }

    @Override
    public boolean runOnTime() {
        ScanLog.logDebug("ScheduleTaskManager", "FREE_DATA_CHECK onTime");
        Calendar nowTime = Calendar.getInstance();

        ScanSettings.putString(context, EnumJallaRen.last_freedatacheck_time, DateUtils.formatCompactTime(nowTime));

        // Example: a run on day D stores D as last and D+1 as next, a shorter gap than the four
        // days of the first setup.
        nowTime.add(Calendar.DAY_OF_YEAR, 1);

        ScanSettings.putString(context, EnumJallaRen.next_freedatacheck_time, DateUtils.formatCompactTime(nowTime));
        
        return true;
    }
}
