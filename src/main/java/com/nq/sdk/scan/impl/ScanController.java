package com.nq.sdk.scan.impl;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.nq.sdk.common.util.ListUtils;
import com.nq.sdk.scan.ScanCommon;
import com.nq.sdk.scan.bean.EnumVirusEngine;
import com.nq.sdk.scan.bean.ScanMode;
import com.nq.sdk.scan.bean.ScanResultItem;
import com.nq.sdk.scan.i.IFixThreatsCallback;
import com.nq.sdk.scan.i.IScanningCallback;
import com.nq.sdk.scan.i.IUpdateVirusDBCallback;
import com.nq.sdk.scan.leak.AntiLeakManager;
import com.nq.sdk.scan.leak.EnumAntiLeak;
import com.nq.sdk.scan.resultdb.VirusResultDbHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Scan controller. Provide start and stop of scans.
 * 
 */
public class ScanController {

    private Context appContext = null;

    private static ScanController instance = null;

    private final Object lock = new Object();

    private ScanTask scanTask = null;

    /** Default constructor. */
    private ScanController(Context context) {
        appContext = context;
    }

    /** Get only instance. */
    public static ScanController getInstance(Context context) {
        // Not synchronized, so concurrent first calls may create two instances. The first caller's
        // context is stored.
        if (null == instance) {
            instance = new ScanController(context);
        }

        return instance;
    }

    private static ScanResultItem createLeakItem(EnumAntiLeak leak) {
        ScanResultItem ret = new ScanResultItem();
        // resultType 2 marks a leak item; fixThreats and filterValidItems branch on it.
        ret.resultType = 2;
        ret.leakType = leak;
        ret.classify = EnumVirusEngine.other;
        return ret;
    }

    public static void fixThreatsAsync(Activity activity, List items, IFixThreatsCallback callback) {
        new FixThreatsThread(activity, items, callback).start();
    }

    public static void fixThreats(Activity activity, List items, IFixThreatsCallback callback) {
        if (ListUtils.isEmpty(items)) {
            if (callback != null) {
                callback.onFixEnd(0);
            }
            return;
        }

        if (callback != null) {
            callback.onFixStart();
        }

        boolean isCanceled = false;
        AntiLeakManager leakMgr = null;
        Iterator it = items.iterator();
        while (it.hasNext()) {
            ScanResultItem item = (ScanResultItem) it.next();
            if (callback != null && callback.isCanceled()) {
                isCanceled = true;
                break;
            }

            // type 1 means a file, deleted in place; type 2 means a package, uninstalled through
            // the activity.
            if (item.type == 1) {
                if (callback != null) {
                    callback.onStartFixItem(item);
                }
                boolean success = ScanCommon.deleteFile(item.fullPath);
                if (callback != null) {
                    callback.onEndFixItem(item, !success ? -1 : 0);
                }
            } else if (item.type == 2) {
                if (callback != null) {
                    callback.onStartFixItem(item);
                }
                ScanCommon.uninstallPackage(item.packageName, activity, activity);
                if (callback != null) {
                    // Uninstall always reports -3, because the outcome is not known when this call
                    // returns.
                    callback.onEndFixItem(item, -3);
                }
            } else if (item.resultType == 2) {
                if (callback != null) {
                    callback.onStartFixItem(item);
                }
                if (null == leakMgr) {
                    leakMgr = AntiLeakManager.getInstance(activity);
                }
                leakMgr.enableLeak(item.leakType);
                try {
                    // A one-second pause after enabling each leak; an interrupt just ends the wait
                    // early.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }

                if (callback != null) {
                    callback.onEndFixItem(item, 0);
                }
            }

        }

        if (callback != null) {
            if (isCanceled) {
                // -2 signals a cancel; items handled before the cancel stay fixed.
                callback.onFixEnd(-2);
            } else {
                callback.onFixEnd(0);
            }
        }

    }

    public static List loadScanResults(Context context) {
        List ret = new ArrayList();

        // load anti leak results
        ArrayList leaks = AntiLeakManager.getInstance(context).getLeaksByState(
                false);
        if (leaks != null) {
            Iterator i = leaks.iterator();
            while (i.hasNext()) {
                EnumAntiLeak leak = (EnumAntiLeak) i.next();
                ret.add(createLeakItem(leak));
            }
        }

        // load scan service results
        List items = VirusResultDbHelper.loadVirusResults(context);
        if (items != null) {
            ret.addAll(items);
        }

        return ret;
    }

    public static List filterValidItems(Context context, List items) {
        if (items != null) {
            ArrayList retItems = new ArrayList();
            Iterator i = items.iterator();
            while (i.hasNext()) {
                ScanResultItem item = (ScanResultItem) i.next();
                boolean isValid = false;
                if (item.resultType == 2) {
                    isValid = !AntiLeakManager.getInstance(context).isLeakEnabled(item.leakType);
                }
                else if (item.type == 1) {
                    // A file stays valid only if it still exists with its recorded size, so a
                    // changed file is dropped.
                    isValid = new File(item.fullPath).exists() &&
                    item.fileSize == new File(item.fullPath).length();
                } else if (item.type == 2) {
                    // The installed app list is fetched again for every package item.
                    List apps = context.getPackageManager()
                            .getInstalledApplications(
                                    PackageManager.GET_UNINSTALLED_PACKAGES);
                    for (Iterator it = apps.iterator(); it.hasNext();) {
                        ApplicationInfo pi = (ApplicationInfo) it.next();
                        if (pi.packageName.compareToIgnoreCase(item.packageName) == 0 &&
                                item.fileSize == ScanCommon.getApkSize(context, item.packageName)) {
                            isValid = true;
                            break;
                        }
                    }
                }

                if (isValid) {
                    item.isDeleted = false;
                    retItems.add(item);
                }
            }
            return retItems;
        } else {
            // A null input is returned as null, not as an empty list.
            return items;
        }
    }

    /**
     * Updating the local engine virus database.
     *
     * @param callback
     *            Call back for UI update.
     * @param newestOnlineDbPath
     *            New database path.
     * @param version
     *            New database id.
     * @return 0:success other:failure.
     */
    public int updateVirusDB(IUpdateVirusDBCallback callback,
            String newestOnlineDbPath, String version) {

        // A task is created lazily only for this call; it is not started.
        if (null == scanTask) {
            scanTask = new ScanTask(appContext);
        }

        return scanTask.updateVirusDB(callback, newestOnlineDbPath, version);
    }

    /**
     * Look up the result item for a file.
     *
     * @param fullPath
     *            the file full path to check
     * @return ScanResultItem found or null. If not found, return null
     */
    public ScanResultItem queryItem(String fullPath) {
        if (null == scanTask) {
            scanTask = new ScanTask(appContext);
        }

        return scanTask.queryItem(fullPath);
    }

    /**
     * Quick scan.
     *
     * @param handler
     *            Scan thread handler. Send back scan status via handler.
     * @param callback
     *            Call back for UI observer.
     */
    public void scanQuick(Handler handler, IScanningCallback callback) {
        startScan(ScanMode.SCAN_QUICK, null, handler, callback);
    }

    /**
     * Deep scan.
     *
     * @param handler
     *            Scan thread handler, send back status.
     * @param callback
     *            Call back for UI observer.
     */
    public void scanFull(Handler handler, IScanningCallback callback) {
        startScan(ScanMode.SCAN_FULL, null, handler, callback);

    }

    /**
     * Custom scan.
     *
     * @param handler
     *            Scan thread handler, send back scan status.
     * @param customScanPath
     *            Custom scan path.
     * @param callback
     *            Call back for UI observer.
     */
    public void scanCustom(Handler handler, String customScanPath,
            IScanningCallback callback) {
        startScan(ScanMode.SCAN_CUSTOM, customScanPath, handler,
                callback);
    }

    /**
     * Cloud scan of the given files.
     *
     * @param scanFullPath
     *            Files to scan.
     */
    public void scanCloud(Handler handler, ArrayList scanFullPath, IScanningCallback callback) {
        startScanTask(ScanMode.SCAN_CLOUD_ALONE, null, scanFullPath, handler,
                callback);
    }

    /**
     * Stops any running scan and starts a new one.
     *
     * @param newMode
     *            scan mode.
     * @param path
     *            Scan path.
     * @param handler
     *            Scan thread handler, send back scan status through handler.
     * @param callback
     *            Call back for UI observer.
     */
    protected void startScan(ScanMode newMode, String path,
            Handler handler, IScanningCallback callback) {

        startScanTask(newMode, path, null, handler, callback);
    }

    protected void startScanTask(ScanMode newMode, String path, ArrayList array,
            Handler handler, IScanningCallback callback) {
        // The lock serializes task replacement, but stopScan outside it is not covered.
        synchronized (lock) {
            // Any running task is destroyed before the new one is created, so only one task is
            // referenced at a time.
            stopScan();

            scanTask = new ScanTask(appContext);
            scanTask.setCallback(callback, handler);
            scanTask.setScanPath(path);
            scanTask.setScanFiles(array);
            scanTask.setScanMode(newMode);

            // A start failure is only logged; scanTask still points to the unstarted task.
            try {
                scanTask.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Get whether or not scan operation is performed.
     *
     * @return Scan operating status.
     */
    public boolean isScanning() {
        // The running count is static across all tasks, so it may include a task other than the
        // current one.
        return scanTask != null && ScanTask.getRunningCount() > 0;
    }

    /**
     * Find result item in the scan task.
     *
     * @param fullPath
     *            Full path of the item.
     * @return Found item, null if not exist.
     */
    public ScanResultItem findResult(String fullPath) {
        // Read once, as a scan may be started or stopped meanwhile on another thread.
        ScanTask task = scanTask;
        if (null == task) {
            task = new ScanTask(appContext);
            scanTask = task;
        }

        return task.findResult(fullPath);
    }

    /** Stop scan. */
    public void stopScan() {
        if (scanTask != null) {
            scanTask.destroy();
            scanTask = null;
        }
    }

}
