/*
 * Runs one scan on its own thread. Outside a cloud-alone scan, the engine checks the installed
 * apps (none in a custom scan) and, for a full or custom scan, the files below a folder, storing
 * each threat and reporting each item to the callback. Unless the scan is custom or cancelled, the
 * apps then go to the cloud handler, and run blocks on a latch that complete, error, destroy or a
 * timeout releases. Harmful cached verdicts are then added for apps the engine passed, and however
 * the scan ends it is logged and onScanEnd is called.
 */
package com.nq.sdk.scan.impl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.nq.sdk.ScanLog;
import com.nq.sdk.common.util.ScanSettings;
import com.nq.sdk.scan.bean.EnumVirusEngine;
import com.nq.sdk.scan.bean.ScanMode;
import com.nq.sdk.scan.bean.ScanResultItem;
import com.nq.sdk.scan.bean.ScanResultStatus;
import com.nq.sdk.scan.cloud.CloudCacheManager;
import com.nq.sdk.scan.cloud.CloudScanHandler;
import com.nq.sdk.scan.cloud.bean.CloudApkInfo;
import com.nq.sdk.scan.i.ICloudListener;
import com.nq.sdk.scan.i.IScanningCallback;
import com.nq.sdk.scan.i.IUpdateVirusDBCallback;
import com.nq.sdk.scan.resultdb.VirusResultDbHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One scan: runs on its own thread, scans each item through the engine, stores the threats and
 * reports every step to the callback. Quick and periodic scans cover the installed apps, a full
 * scan also the external storage, a custom scan one folder; all but the custom scan then ask the
 * cloud about the apps.
 */
public class ScanTask implements Runnable, ICloudListener {
    /**
     * Counts scans started and not yet ended: start increments it before the thread runs, and the
     * finally block in run decrements it.
     */
    private static final AtomicInteger runningCount = new AtomicInteger();
    /** How long the scan waits for the cloud before it counts the cloud as failed. */
    private static final long CLOUD_TIMEOUT = 60000;

    private final Context context;
    private IScanningCallback callback;
    private String scanPath;
    private ArrayList scanFiles;
    private ScanMode mode = ScanMode.SCAN_QUICK;
    /**
     * Volatile because destroy sets it from another thread, while the scan loops and askCloud read
     * it between steps.
     */
    private volatile boolean cancelled = false;

    private final ScanAndUpdateVirusDBObserver observer = new ScanAndUpdateVirusDBObserver();
    /**
     * Made fresh by each askCloud call; complete, error and destroy count it down to wake the
     * waiting scan thread.
     */
    private CountDownLatch cloudDone;
    /**
     * Set only by complete; it stays false after an error, a failed start or a timeout, which
     * askCloud reads as no answer.
     */
    private volatile boolean cloudSucceeded;

    public ScanTask(Context context) {
        this.context = context.getApplicationContext();
    }

    public static int getRunningCount() {
        return runningCount.get();
    }

    /** The callback is called on the scan thread. */
    public void setCallback(IScanningCallback callback, Handler handler) {
        this.callback = callback;
    }

    public void setScanPath(String path) {
        this.scanPath = path;
    }

    public void setScanFiles(ArrayList files) {
        this.scanFiles = files;
    }

    public void setScanMode(ScanMode mode) {
        this.mode = mode;
    }

    public void start() {
        runningCount.incrementAndGet();
        new Thread(this, "ScanTask").start();
    }

    /** Cancels the scan; it still ends with onScanEnd. */
    public void destroy() {
        cancelled = true;
        // Before askCloud runs there is no latch, and the loops stop at their next cancelled
        // check; during the cloud wait the countdown frees the scan thread at once.
        if (cloudDone != null) {
            cloudDone.countDown();
        }
    }

    public int updateVirusDB(IUpdateVirusDBCallback callback, String path, String version) {
        return scanner().updateVirusDB(callback, path, version);
    }

    /** Scans an installed app; the threat found, or null. */
    public ScanResultItem queryItem(String packageName) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            // Scans the app's installed file with deep off, and stores any threat in the result
            // database.
            return checkAndStore(info.sourceDir, packageName, false);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Scans one file; the threat found, or null. */
    public ScanResultItem findResult(String fullPath) {
        return checkAndStore(fullPath, null, false);
    }

    @Override
    public void run() {
        long startTime = System.currentTimeMillis();
        ArrayList<ScanResultItem> results = new ArrayList<ScanResultItem>();
        ScanResultStatus status = ScanResultStatus.COMPLETE;
        long scanned = 0;
        try {
            // If the engine cannot load, notifyBegin throws and the catch below reports
            // ERR_LOCAL_FAILURE with nothing scanned.
            notifyBegin();
            // A custom scan covers only its folder, so no apps are scanned or sent to the cloud.
            List<PackageInfo> apps = mode == ScanMode.SCAN_CUSTOM ? new ArrayList<PackageInfo>() : installedApps();
            ArrayList<CloudApkInfo> cloudApps = new ArrayList<CloudApkInfo>();
            if (mode != ScanMode.SCAN_CLOUD_ALONE) {
                for (PackageInfo app : apps) {
                    if (cancelled) {
                        break;
                    }
                    ScanResultItem item = checkAndStore(app.applicationInfo.sourceDir, app.packageName, mode == ScanMode.SCAN_FULL);
                    if (item != null) {
                        results.add(item);
                    } else {
                        // A clean app loses any result stored for its package earlier.
                        VirusResultDbHelper.deleteByPackageName(context, app.packageName);
                    }
                    scanned++;
                    callback.onLocalScanItem(2, 2, app.applicationInfo.sourceDir, item == null ? null : item.virusName,
                            app.packageName, item);
                    // Ids follow the list position before the add: the first app gets "0", the
                    // second "1", and so on.
                    cloudApps.add(cloudApkInfo(cloudApps.size(), app, item));
                }
                // Quick and periodic scans check no folder; a full scan walks all of external
                // storage, and a custom scan the path given to setScanPath.
                String folder = mode == ScanMode.SCAN_CUSTOM ? scanPath
                        : mode == ScanMode.SCAN_FULL ? Environment.getExternalStorageDirectory().getPath() : null;
                if (folder != null) {
                    scanned += scanFolder(folder, results);
                }
            } else {
                // Nothing is checked locally here: with scanFiles null every app is sent,
                // otherwise only apps whose package name or file path is listed, and scanned stays
                // 0.
                for (PackageInfo app : apps) {
                    if (scanFiles == null || scanFiles.contains(app.packageName) || scanFiles.contains(app.applicationInfo.sourceDir)) {
                        cloudApps.add(cloudApkInfo(cloudApps.size(), app, null));
                    }
                }
            }
            callback.onLocalScanEnd(results);

            if (!cancelled && mode != ScanMode.SCAN_CUSTOM) {
                callback.onCloudScanBegin();
                ArrayList<ScanResultItem> cloudResults = new ArrayList<ScanResultItem>();
                // An empty app list returns true without a request, so the loop has nothing to
                // add.
                if (askCloud(cloudApps)) {
                    for (CloudApkInfo app : cloudApps) {
                        // The cache keeps the last verdict per package, so a package can match a
                        // verdict from an earlier request.
                        CloudApkInfo verdict = CloudCacheManager.getCachedApkInfo(app.getPkgName());
                        // An app the engine already flagged keeps its local result; the cloud only
                        // adds apps the engine passed.
                        if (verdict != null && verdict.isHarm() && !contains(results, app.getPkgName())) {
                            ScanResultItem item = cloudItem(verdict);
                            VirusResultDbHelper.updateResult(context, item);
                            cloudResults.add(item);
                        }
                    }
                    results.addAll(cloudResults);
                } else {
                    // A cloud failure keeps the local results and changes only the status, which a
                    // later cancel check overrides with CANCELLED.
                    status = ScanResultStatus.ERR_CLOUD_FAILURE;
                }
                // Reports only what the cloud added, not the local results.
                callback.onCloudScanEnd(mode, status, cloudResults);
            }
            if (cancelled) {
                status = ScanResultStatus.CANCELLED;
            }
            ScanSettings.incrementScanCount(context);
        } catch (Throwable e) {
            ScanLog.logError("ScanTask", String.valueOf(e));
            // An exception during a cancelled scan still reports CANCELLED rather than a local
            // failure.
            status = cancelled ? ScanResultStatus.CANCELLED : ScanResultStatus.ERR_LOCAL_FAILURE;
        } finally {
            runningCount.decrementAndGet();
        }
        // Runs after the try block in every case, so even a failed scan is logged and ends with
        // onScanEnd, carrying the results found up to the failure.
        ScanLogManager.addScan(context, mode, scanned, results, status);
        callback.onScanEnd(mode, scanned, results.size(), startTime, status, results);
    }

    private void notifyBegin() {
        callback.onScanBegin();
        // When this fails the callback has had onScanBegin but never gets onLocalScanBegin.
        if (!scanner().refreshEngine()) {
            throw new IllegalStateException("The virus engine did not load");
        }
        callback.onLocalScanBegin();
    }

    private List<PackageInfo> installedApps() {
        List<PackageInfo> apps = new ArrayList<PackageInfo>();
        for (PackageInfo app : context.getPackageManager().getInstalledPackages(0)) {
            if (app.applicationInfo != null) {
                apps.add(app);
            }
        }
        return apps;
    }

    /** Scans every file below the folder; returns how many. */
    private int scanFolder(String folder, ArrayList<ScanResultItem> results) {
        int count = 0;
        FileTreeWalker walker = new FileTreeWalker();
        walker.start(folder);
        // Cancellation is checked before each entry, so a cancelled walk returns the count so far.
        while (walker.hasMore() && !cancelled) {
            FileEntry entry = walker.next();
            // Directories are neither scanned nor counted, so the count is of files only.
            if (entry.isDirectory) {
                continue;
            }
            // Only a full scan uses deep mode; a custom scan checks its folder with deep off.
            ScanResultItem item = checkAndStore(entry.path, null, mode == ScanMode.SCAN_FULL);
            if (item != null) {
                results.add(item);
            }
            count++;
            callback.onLocalScanItem(2, 1, entry.path, item == null ? null : item.virusName, null, item);
        }
        return count;
    }

    private Scanner scanner() {
        Scanner scanner = Scanner.getInstance(context);
        // The observer is set again on every call, so the instance getInstance returns sends
        // update progress to this task's observer.
        scanner.setObserver(observer);
        return scanner;
    }

    /**
     * Scans a file (of an app when packageName is given) and stores the threat found; null for a
     * clean or unreadable file.
     */
    private ScanResultItem checkAndStore(String path, String packageName, boolean deep) {
        // A null path, a missing one or anything that is not a regular file, such as a folder,
        // returns null without touching the engine or the database.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        Scanner scanner = scanner();
        // One lock covers loading, scanning and reading the description and nickname, so no task
        // locking the same scanner can scan between these steps.
        synchronized (scanner) {
            if (!scanner.isEngineReady()) {
                scanner.refreshEngine();
            }
            String virusName = scanner.scanFile(path, packageName, "", deep, false);
            if (virusName == null) {
                return null;
            }
            ScanResultItem item = new ScanResultItem();
            // 2 for an app and 1 for a loose file, matching the itemType of onLocalScanItem.
            item.type = packageName != null ? 2 : 1;
            item.packageName = packageName;
            item.fullPath = path;
            item.virusName = virusName;
            item.description = scanner.getVirusDescription();
            item.virusDetailDesc = scanner.getNickname();
            item.isNativeEngineVirus = true;
            item.classify = EnumVirusEngine.local;
            item.programName = label(packageName, path);
            item.fileSize = new File(path).length();
            // Stored before returning, so every threat from queryItem, findResult or a scan
            // reaches the database.
            VirusResultDbHelper.updateResult(context, item);
            return item;
        }
    }

    private String label(String packageName, String path) {
        if (packageName == null) {
            return new File(path).getName();
        }
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // An app that is no longer installed falls back to its package name.
            return packageName;
        }
    }

    private CloudApkInfo cloudApkInfo(int id, PackageInfo app, ScanResultItem localResult) {
        CloudApkInfo info = new CloudApkInfo();
        info.setId(String.valueOf(id));
        info.setPkgName(app.packageName);
        info.setName(label(app.packageName, app.applicationInfo.sourceDir));
        info.setInstallPath(app.applicationInfo.sourceDir);
        info.setIntallTime(CloudScanHandler.getFileDate(app.applicationInfo.sourceDir));
        info.setVirusName(localResult == null ? "" : localResult.virusName);
        return info;
    }

    private ScanResultItem cloudItem(CloudApkInfo verdict) {
        ScanResultItem item = new ScanResultItem();
        // Cloud verdicts are always about apps; isNativeEngineVirus keeps its default false.
        item.type = 2;
        item.packageName = verdict.getPkgName();
        item.fullPath = verdict.getInstallPath();
        item.virusName = verdict.getVirusName();
        item.cloudsecurityDesc = verdict.getSecurityDesc();
        item.description = verdict.getReason();
        item.classify = EnumVirusEngine.cloud;
        item.programName = label(verdict.getPkgName(), verdict.getInstallPath());
        // File.length gives 0 when the install path no longer exists.
        item.fileSize = new File(verdict.getInstallPath()).length();
        return item;
    }

    private static boolean contains(List<ScanResultItem> results, String packageName) {
        for (ScanResultItem item : results) {
            // Matches on package name only, so a file result without a package never blocks a
            // cloud item.
            if (packageName.equals(item.packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the apps to the cloud (request type 16) and waits for its verdicts, which reach the
     * CloudCacheManager; true when the cloud answered.
     */
    private boolean askCloud(final ArrayList<CloudApkInfo> apps) throws InterruptedException {
        if (apps.isEmpty()) {
            return true;
        }
        // Latch and flag are reset before the request is posted, so a reply cannot come before
        // they exist.
        cloudDone = new CountDownLatch(1);
        cloudSucceeded = false;
        // The cloud handler works with a Handler, so it is started on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    CloudScanHandler cloud = CloudScanHandler.getInstance(context);
                    cloud.setApkList(apps);
                    cloud.start(ScanTask.this, 16, null);
                } catch (Exception e) {
                    // If starting the request throws, the latch is released at once and the scan
                    // counts the cloud as failed.
                    cloudDone.countDown();
                }
            }
        });
        // The result of await is ignored: after CLOUD_TIMEOUT (60 seconds) cloudSucceeded is still
        // false, so a timeout counts as failure.
        cloudDone.await(CLOUD_TIMEOUT, TimeUnit.MILLISECONDS);
        // A destroy during the wait also releases the latch, and the cancel check turns that into
        // a failure.
        return cloudSucceeded && !cancelled;
    }

    @Override
    public void complete(int code) {
        // Any complete call counts as an answer, whatever its code.
        cloudSucceeded = true;
        cloudDone.countDown();
    }

    @Override
    public void error(int status) {
        // Releases the wait without setting cloudSucceeded, so the scan reports ERR_CLOUD_FAILURE.
        cloudDone.countDown();
    }
}
