package com.nq.sdk.optimize;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;

import com.jallaren.system.DeviceInfo;
import com.nq.sdk.common.bean.Application;
import com.nq.sdk.common.i.IPublishCallback;

/**
 * <p>
 * 名称：CacheCollectHelper.java
 * <p>
 * 描述：缓存搜集回调。
 */
class CacheCollectHelper$PkgSizeObserver extends IPackageStatsObserver.Stub {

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
    public CacheCollectHelper$PkgSizeObserver(CacheCollectHelper cacheCollectHelper, IPublishCallback callback, boolean isTotalOnly) {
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
        // On cancellation, onComplete(2) is sent only once, even though each remaining package
        // result comes back here.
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
                // External cache is added only on SDK 11 and later.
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
                // If the package lookup fails, only the publish for that app is skipped; the sum
                // and the counter have already been updated.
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
                if(totalOnly) {
                    // In total-only mode a single Long is published, instead of one Application
                    // per package.
                    callback.onPublish(Long.valueOf(helper.totalCacheSize));
                }
                callback.onComplete(0);
            }
        }
    }

}
