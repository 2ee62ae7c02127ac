/*
 * Lists installed apps on a background thread and hands each eligible one to the callback,
 * starting one AppPublishCallbackThread per app, then reports a final state. An app is eligible
 * when it is absent from the stored virus scan results, is not this SDK's own package, is not
 * already among the installed apps of the given ProtectCategory, and has a launch intent. The
 * callbacks run in parallel, and this thread joins them all before onComplete(STATE_SUCCESS).
 * Cancellation ends the run with STATE_CANCEL, and an exception ends it with STATE_FAILURE.
 */
package com.nq.sdk.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.nq.sdk.ScanLog;
import com.nq.sdk.common.AppInfo;
import com.nq.sdk.common.i.IPublishCallback;
import com.nq.sdk.protection.db.ProtectionDataManager;
import com.nq.sdk.protection.model.ProtectApp;
import com.nq.sdk.protection.model.ProtectCategory;
import com.nq.sdk.scan.bean.ScanResultItem;
import com.nq.sdk.scan.resultdb.VirusResultDbHelper;

import java.util.ArrayList;
import java.util.List;

class AppPublishThread extends Thread {
    private final IPublishCallback callback;

    private final Context context;

    private final ProtectCategory category;

    AppPublishThread(IPublishCallback callback, Context context, ProtectCategory category) {
        this.callback = callback;
        this.context = context;
        this.category = category;
    }

    @Override
    public void run() {
        try {
            // With no callback there is nobody to tell, so the thread returns without any
            // onComplete call.
            if (callback == null || context == null) {
                return;
            }

            PackageManager pm = context.getPackageManager();
            List<ApplicationInfo> packages = pm.getInstalledApplications(0);
            List<ScanResultItem> virusList = VirusResultDbHelper.loadVirusResults(context);
            String myPackageName = AppInfo.getPackageName(context);
            List<ProtectApp> trustedApps = ProtectionDataManager
                    .getInstance(context.getApplicationContext()).getInstalledApps(category);

            List<Thread> publishers = new ArrayList<Thread>();
            for (ApplicationInfo packageInfo : packages) {
                // Cancellation is checked once per installed package, before any filtering.
                // Publisher threads already started are not joined on this path and may still call
                // onPublish after STATE_CANCEL.
                if (callback.isCanceled()) {
                    callback.onComplete(IPublishCallback.STATE_CANCEL);
                    return;
                }
                if (!CommonMethod.isInScanResults(packageInfo.packageName, virusList)
                        && !packageInfo.packageName.equals(myPackageName)) {
                    boolean protect = false;
                    if (trustedApps != null) {
                        for (ProtectApp app : trustedApps) {
                            if (packageInfo.packageName.equals(app.getPackageName())) {
                                protect = true;
                                break;
                            }
                        }
                    }
                    if (!protect) {
                        // Only packages with a launcher entry are published, so packages that
                        // cannot be launched are skipped.
                        if (pm.getLaunchIntentForPackage(packageInfo.packageName) != null) {
                            Thread publisher = new AppPublishCallbackThread(callback, packageInfo);
                            publisher.start();
                            publishers.add(publisher);
                        }
                    }
                }
            }
            // Success is told once every app has been published.
            for (Thread publisher : publishers) {
                publisher.join();
            }
            callback.onComplete(IPublishCallback.STATE_SUCCESS);

        } catch (Exception e) {
            // This is also reached when a join is interrupted. Exceptions thrown by onPublish
            // itself never reach this point, because AppPublishCallbackThread swallows them.
            ScanLog.logException("CommonMethod", e);
            callback.onComplete(IPublishCallback.STATE_FAILURE);
        }
    }
}
