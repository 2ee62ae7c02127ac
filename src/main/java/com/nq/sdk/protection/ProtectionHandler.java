/*
 * Turns messages from the protection worker into user notifications and virus reports for
 * ProtectionService. Only messages whose what is 2001 are handled, with arg1 choosing the action,
 * and any other what or arg1 is ignored. Every preference check and notification uses the owner's
 * context.
 */
package com.nq.sdk.protection;

import android.os.Handler;
import android.os.Message;

import com.nq.sdk.NQUserManager;
import com.nq.sdk.ScanLog;
import com.nq.sdk.broadcast.NotificationHelper;
import com.nq.sdk.broadcast.NotificationStatus;
import com.nq.sdk.common.util.LeakCheckPrefs;
import com.nq.sdk.common.util.NQSPFManager.EnumIMConfig;
import com.nq.sdk.common.util.NQSPFManager.EnumSettingTag;
import com.nq.sdk.common.util.SettingPrefs;
import com.nq.sdk.common.util.VirusReportUtil;

import java.util.ArrayList;

/**
 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
 * called ProtectionService.start, and handleMessage runs on that thread.
 */
class ProtectionHandler extends Handler {
    final ProtectionService owner;
    
    ProtectionHandler(ProtectionService vs) {
        owner = vs;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        } else if (msg.what == 2001) {
            // arg1 selects the notification to show
            int type = msg.arg1;
            if (type == 1) {
                ScanLog.logDebug("ProtectionHandler", "type == ACCOUNT_PROTECTION_FLOAT");
                NotificationHelper.notifyStatus(owner.context, NotificationStatus.ACCOUNT_PROTECTION_RUNNING);
            } else if (type == 3) {
                // Type 3 stays silent unless web blocking is recorded as running in
                // LeakCheckPrefs.
                boolean isRunWebBlock = LeakCheckPrefs.getBoolean(owner.context,
                        EnumIMConfig.IsRunWebBlock);
                if (isRunWebBlock) {
                    NotificationHelper.notifyStatus(owner.context, NotificationStatus.PROTECTING_BROWSING);
                }
            } else if (type == 4) {
                boolean isVip = NQUserManager.isMember(owner.context);
                // Type 4 also requires membership. The third argument makes the setting count as
                // enabled when it has never been stored.
                boolean isNotifyEnable = SettingPrefs.getBoolean(owner.context,
                        EnumSettingTag.finance_account_protection, true);
                if (isVip && isNotifyEnable) {
                    NotificationHelper.notifyStatus(owner.context, NotificationStatus.PROTECTING_VISIT_URL);
                }
            } else if (type == 5) {
                // Types 1, 2, 5 and 6 all show the same running notification, and only type 1 also
                // logs.
                NotificationHelper.notifyStatus(owner.context, NotificationStatus.ACCOUNT_PROTECTION_RUNNING);
            } else if (type == 2) {
                NotificationHelper.notifyStatus(owner.context, NotificationStatus.ACCOUNT_PROTECTION_RUNNING);
            } else if (type == 6) {
                NotificationHelper.notifyStatus(owner.context, NotificationStatus.ACCOUNT_PROTECTION_RUNNING);
            } else if (type == 7) {
                ScanLog.logDebug("ProtectionHandler", "handleMessage ProtectWorkThread.SHOW_VIRUS_APP_RUNNING");
                Object obj = msg.obj;
                // obj must be an ArrayList or null. A null skips the report, while any other type
                // throws ClassCastException here.
                ArrayList virusResultItems = (ArrayList) obj;
                if (virusResultItems != null) {
                    VirusReportUtil.reportVirusItems(owner.context, virusResultItems);
                }
            }
        }
    }
}
