/*
 * Measures the cache size of each installed package through PackageManager's getPackageSizeInfo,
 * called by reflection, and reports results through an IPublishCallback. collect resets the
 * counters, then queries each package in turn. The answers arrive in PkgSizeObserver, which adds
 * to the helper's totalCacheSize and completedCount. Once completedCount reaches totalCount, it
 * publishes the total when only the total is wanted and then calls onComplete(0). Cancellation is
 * checked before each query and in each answer, and the cancelled flag keeps onComplete(2) from
 * being reported twice.
 */
package com.nq.sdk.optimize;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;

import com.jallaren.system.DeviceInfo;
import com.nq.sdk.ScanLog;
import com.nq.sdk.common.bean.Application;
import com.nq.sdk.common.i.IPublishCallback;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 缓存搜集帮助类。
 */
public class CacheCollectHelper {

    private Context context;

    /**遍历应用的包管理器 */
    PackageManager packageManager;

    /** 大小搜集回调。 */
    private PkgSizeObserver observer = null;

    /** 已完成的数量。 */
    volatile int completedCount = 0;

    /** 应用总数。 */
    volatile int totalCount = 0;

    /** 取消的标志。 */
    boolean cancelled = false;

    /** 缓存总大小。 */
    long totalCacheSize = 0;

    /**
     * <p>
     * 名称：CacheCollectHelper.java
     * <p>
     * 描述：构造方法。
     * 
     * @param context
     */
    public CacheCollectHelper(Context context) {
        this.context = context.getApplicationContext();
        packageManager = context.getPackageManager();
    }

    /**
     * <p>
     * 描述：收集指定包名的缓存信息。
     * 
     * @param packageName 包名
     * @param callback 回调。
     * @param isTotalOnly 是否只回调总大小
     */
    private void queryPackageSize(String packageName, IPublishCallback callback, boolean isTotalOnly) {
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            try {
                // getPackageSizeInfo is looked up at runtime, so a platform without it goes to the
                // catch block, where the package counts as finished with no cache.
                Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class,
                        IPackageStatsObserver.class);
                // One observer is shared by all packages of a run; collect drops it, so each run
                // gets its own callback and isTotalOnly.
                if (observer == null) {
                    observer = new PkgSizeObserver(this, callback, isTotalOnly);
                }
                getPackageSizeInfo.invoke(pm, packageName, observer);
            } catch (Exception ex) {
                ex.printStackTrace();
                // A package whose size cannot be read counts as done with no cache, so the run
                // still completes.
                if (observer == null) {
                    observer = new PkgSizeObserver(this, callback, isTotalOnly);
                }
                observer.onGetStatsCompleted(null, false);
            }
        }
    }

    /**
     * 
     * <p>
     * 描述：收集所有安装应用的缓存。
     *
     * @param callback 回调
     * @param isTotalOnly 是否只回调总大小
     */
    public void collect(IPublishCallback callback, boolean isTotalOnly) {
        if (callback != null) {
            // Counters are reset first so one helper can be reused for another run.
            cancelled = false;
            totalCacheSize = 0;
            totalCount = 0;
            completedCount = 0;
            observer = null;

            // GET_UNINSTALLED_PACKAGES also lists packages that were removed but kept their data.
            // An empty list leaves totalCount at 0 and starts no query, so this run produces no
            // completion callback.
            List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
            totalCount = packages.size();

            for (ApplicationInfo packageInfo : packages) {
                // A cancel seen before a query reports onComplete(2) and stops. Queries already
                // sent may still answer; the observer then finds cancelled set and reports nothing
                // more.
                if(callback != null && callback.isCanceled()) {
                    cancelled = true;
                    callback.onComplete(2);
                    return;
                }

                ScanLog.logDebug("CacheManager", "cache checke : " + packageInfo.packageName);
                this.queryPackageSize(packageInfo.packageName, callback, isTotalOnly);
            }
        }
    }

    /**
     * <p>
     * 名称：CacheCollectHelper.java
     * <p>
     * 描述：缓存搜集回调。
     */
    static class PkgSizeObserver extends IPackageStatsObserver.Stub {

        /** 发布者回调。 */
        private IPublishCallback callback = null;

        /** 是否只取总大小。 */
        private boolean totalOnly = false;

        final CacheCollectHelper helper;

        /**
         * <p>
         * 名称：CacheCollectHelper.java
         * <p>
         * 描述：构造方法。
         *
         * @param callback
         * @param isTotalOnly
         */
        public PkgSizeObserver(CacheCollectHelper cacheCollectHelper, IPublishCallback callback, boolean isTotalOnly) {
            super();
            helper = cacheCollectHelper;
            this.callback = callback;
            totalOnly = isTotalOnly;
        }

        /*
              * （非 Javadoc）
              *
              * @see android.content.pm.IPackageStatsObserver.Stub#onGetStatsCompleted(android.content.pm.PackageStats, boolean)
              */
        @Override
        public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
            // Once canceled, answers add nothing. The first answer to see the cancel reports
            // onComplete(2), but only if collect has not already done so.
            if(callback != null && callback.isCanceled()) {
                if(!helper.cancelled) {
                    helper.cancelled = true;
                    callback.onComplete(2);
                }
            }else{
                helper.completedCount++;
                long cacheSize = 0;
                if(stats != null) {
                    cacheSize = stats.cacheSize;
                    // Cache is the internal size plus, from SDK 11 on, the external size. From SDK
                    // 17 on, a package whose internal cacheSize is exactly 12288 counts as zero
                    // even if it has external cache: e.g. 12288 + 4096 = 16384 becomes 0.
                    if(DeviceInfo.getSdkVersion() >= 11) {
                        cacheSize += stats.externalCacheSize;
                    }

                    if(cacheSize > 0 && DeviceInfo.getSdkVersion() > 16) {
                        //android 4.2中变态的12288
                        if(stats.cacheSize == 12288) {
                            cacheSize = 0;
                        }
                    }
                }

                //应用缓存大小，一个一个加
                helper.totalCacheSize += cacheSize;

                //回调更新应用缓存
                if(cacheSize > 0 && callback != null && !totalOnly) {
                    // Only packages with a non-zero cache are published, each as an Application
                    // with label, process name, uid and size. A lookup failure skips this
                    // package's publish, but the package still counts toward completion.
                    try {
                        Application app = new Application();
                        app.packageName = stats.packageName;
                        PackageInfo pInfo = helper.packageManager.getPackageInfo(
                                app.packageName, 0);
                        app.labelName = pInfo.applicationInfo.loadLabel(helper.packageManager)
                                .toString();
                        app.processName = pInfo.applicationInfo.processName;

                        // 添加uid的信息
                        app.uid = pInfo.applicationInfo.uid;
                        app.cacheSize = cacheSize;
                        callback.onPublish(app);
                    }catch(Exception e) {
                        e.printStackTrace();
                    }
                }

                //判断是否收集完毕
                if(helper.completedCount == helper.totalCount && callback != null) {
                    // Completion fires with the last answer. With totalOnly the callback first
                    // receives the Long total; otherwise it has already received each Application
                    // one by one.
                    if(totalOnly) {
                        callback.onPublish(Long.valueOf(helper.totalCacheSize));
                    }
                    callback.onComplete(0);
                }
            }
        }

    }
}
