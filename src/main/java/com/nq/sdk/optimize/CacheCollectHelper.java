package com.nq.sdk.optimize;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;

import com.nq.sdk.ScanLog;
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
    private CacheCollectHelper$PkgSizeObserver observer = null;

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
        // The application context is kept so that a short-lived Activity passed in is not held on
        // to.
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
        // A null context is skipped without any callback, so this package never reaches
        // completedCount.
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            try {
                // The method is looked up by reflection with this exact signature; if the lookup
                // fails, only the stack trace is printed.
                Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class,
                        IPackageStatsObserver.class);
                // One observer is shared by all packages of a run; collect drops it, so each run
                // gets its own callback and isTotalOnly.
                if (observer == null) {
                    observer = new CacheCollectHelper$PkgSizeObserver(this, callback, isTotalOnly);
                }
                getPackageSizeInfo.invoke(pm, packageName, observer);
            } catch (Exception ex) {
                ex.printStackTrace();
                // A package whose size cannot be read counts as done with no cache, so the run
                // still completes.
                if (observer == null) {
                    observer = new CacheCollectHelper$PkgSizeObserver(this, callback, isTotalOnly);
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
        // The counters are reset before each run, because the observer tests completedCount ==
        // totalCount to detect the end.
        if (callback != null) {
            cancelled = false;
            totalCacheSize = 0;
            totalCount = 0;
            completedCount = 0;
            observer = null;

            List<ApplicationInfo> packages = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
            // totalCount is set before any query starts, so early results cannot appear to match a
            // partial total.
            totalCount = packages.size();

            for (ApplicationInfo packageInfo : packages) {
                if(callback != null && callback.isCanceled()) {
                    cancelled = true;
                    // State 2 reports a cancellation to the callback.
                    callback.onComplete(2);
                    return;
                }

                ScanLog.logDebug("CacheManager", "cache checke : " + packageInfo.packageName);
                this.queryPackageSize(packageInfo.packageName, callback, isTotalOnly);
            }
        }
    }
}
