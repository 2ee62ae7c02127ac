/*
 * Two independent helpers. One fills detected virus items with their app label and APK path,
 * reports each one as an event, and raises a single notification for the batch. The other decides
 * from stored and installed version codes whether an update is needed.
 */
package com.nq.sdk.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nq.sdk.broadcast.NotificationHelper;
import com.nq.sdk.common.AppInfo;
import com.nq.sdk.common.report.EventReporter;
import com.nq.sdk.scan.bean.VirusItem;

import java.util.ArrayList;

public class VirusReportUtil {
    /**
     * An empty list does nothing. If a package is no longer installed, the lookup fails and the
     * item is still reported with whatever programName it already had. The notification is sent
     * once, after all items.
     */
    public static void reportVirusItems(Context context, ArrayList<VirusItem> items) {
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                PackageManager pm = context.getPackageManager();
                VirusItem vi = items.get(i);
                try {
                    PackageInfo pkgInfo = pm.getPackageInfo(items.get(i).packageName, 0);
                    vi.programName = pkgInfo.applicationInfo.loadLabel(pm).toString();
                    vi.fullPath = pkgInfo.applicationInfo.publicSourceDir;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                EventReporter.report(110, vi.packageName, vi.programName, "",
                        context.getFilesDir().getPath());
            }
            NotificationHelper.notifyVirusItems(context, items);
        }
    }
    
    /**
     * Returns false only when no old version code is stored (0 or less) and the current code is
     * either 0 or equal to the installed one. For example, old 0, current 5 and installed 5 give
     * false, while any positive old code gives true.
     */
    public static boolean isUpdateNeeded(Context context) {
        boolean needed = true;
        int oldVersionCode = ScanSettings.getOldVersionCode(context);
        int currVersionCode = ScanSettings.getCurrentVersionCode(context);
        int localVersionCode = 0;
        try {
            localVersionCode = context.getPackageManager().getPackageInfo(
                    AppInfo.getPackageName(context), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (oldVersionCode <= 0) {
            if (currVersionCode == 0) {
                needed = false;
            } else if (localVersionCode == currVersionCode) {
                needed = false;
            }
        }
        return needed;
    }
}
