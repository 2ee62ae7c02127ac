/*
 * Collects and clears application caches. clearCache asks the platform, through PackageManager's
 * freeStorageAndNotify called by reflection, to free almost the whole data partition. When the
 * platform answers, StorageFreedObserver starts a CacheDirsDeleter thread that removes each listed
 * app's cache directory on external storage. That thread then reports the summed cache sizes of
 * the list through IClearCacheCallback. Collection is delegated to a fresh CacheCollectHelper on
 * each call.
 */
package com.nq.sdk.optimize;

import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.nq.sdk.ScanLog;
import com.nq.sdk.common.bean.Application;
import com.nq.sdk.common.i.IPublishCallback;
import com.nq.sdk.common.util.CommonMethod;
import com.nq.sdk.common.util.ListUtils;
import com.nq.sdk.optimize.i.IClearCacheCallback;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 缓存处理类。
 */
public class CacheManager {

    /**
     * <p>
     * 描述：获取data分区的空间。
     * 
     * @return data分区的大小
     */
    private static long getDataPartitionSize() {
        // Size in bytes of the data partition, block count times block size: e.g. 1,000,000 blocks
        // of 4096 bytes give 4,096,000,000.
        String path = Environment.getDataDirectory().getPath();
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long blockCount = stat.getBlockCount();
        return blockCount * blockSize;
    }

    /**
     * <p>
     * 描述：搜集缓存信息。
     *
     * @param context 上下文
     * @param callback 回调
     */
    public static void collectCacheInfo(Context context, IPublishCallback callback) {
        new CacheCollectHelper(context).collect(callback, false);
    }

    /**
     * <p>
     * 描述：清理指定的缓存。
     *
     * @param context
     * @param list 需要清理的应用列表
     * @param callback 清理缓存的回调
     */
    public static void clearCache(Context context, ArrayList list, IClearCacheCallback callback) {
        // Callbacks run onClearStart first, then onClearFinished: (0, 0) for an empty list, (1, 0)
        // when the reflective call throws a caught exception, or (0, size) later from
        // CacheDirsDeleter.
        boolean success = true;
        try {
            if(callback != null) {
                callback.onClearStart();
            }
            
            if(ListUtils.isEmpty(list)) {
                if(callback != null) {
                    callback.onClearFinished(0, 0);
                }
                return;
            }

            Context con = context.getApplicationContext();
            PackageManager pm = con.getPackageManager();
            Method freeStorageAndNotify = pm.getClass().getMethod("freeStorageAndNotify", long.class,
                    IPackageDataObserver.class);
            // 请求释放几乎整个data分区的空间，促使系统清除所有应用缓存
            freeStorageAndNotify.invoke(pm, new Object[] { getDataPartitionSize() - 1,
                    new StorageFreedObserver(list, callback) });

        }catch(SecurityException e) {
            e.printStackTrace();
            success = false;
        }catch(NoSuchMethodException e) {
            e.printStackTrace();
            success = false;
        }catch(IllegalArgumentException e) {
            e.printStackTrace();
            success = false;
        }catch(IllegalAccessException e) {
            e.printStackTrace();
            success = false;
        }catch(InvocationTargetException e) {
            e.printStackTrace();
            success = false;
        }
        //当出现异常时，回调清理失败代码。
        if(!success && callback != null) {
            // Only the five caught exception types set the failure code, and nothing is deleted in
            // that case.
            callback.onClearFinished(1, 0);
        }
    }

    /**
     * <p>
     * 名称：CacheManager.java
     * <p>
     * 描述：删除应用cache目录。
     *
     * @param list 需要清理的应用列表
     * @return 清理的缓存大小
     */
    static long deleteCacheDirs(ArrayList list) {
        // Directories are deleted only when the list is non-empty and external storage is mounted;
        // otherwise 0 is returned.
        long clearedSize = 0;
        //判断状态，决定是否清理
        if(!ListUtils.isEmpty(list) && android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
            Iterator iterator = list.iterator();
            while(iterator.hasNext()) {
                Application ai = (Application)iterator.next();
                String packageName = ai.packageName;
                // The returned size sums each item's recorded cache size, added whether or not a
                // directory is found or deleted; e.g. items of 2048 and 1024 bytes give 3072 even
                // if neither directory exists.
                clearedSize = clearedSize + ai.getCacheSize();
                if(!TextUtils.isEmpty(packageName)) {
                    // 删除外部存储中应用的cache目录
                    String path = "/sdcard/Android/data" + File.separator + packageName + File.separator
                            + "cache";
                    File tempFile = new File(path);
                    if(tempFile.exists()) {
                        try {
                            // A failure deleting one directory is ignored so the remaining apps
                            // are still processed.
                            CommonMethod.deleteRecursively(tempFile);
                        }catch(Exception e) {
                        }
                    }
                }
            }
        }
        return clearedSize;
    }

    /**
     * <p>
     * 描述：搜集缓存信息的总大小。
     * 
     * @param context 上下文
     * @param callback 回调
     */
    public static void collectTotalCacheSize(Context context, IPublishCallback callback) {
        // Same as collectCacheInfo but with isTotalOnly true: the callback gets one Long with the
        // total, then onComplete.
        new CacheCollectHelper(context).collect(callback, true);
    }

    /**
     * 删除应用缓存目录的线程。
     */
    static class CacheDirsDeleter extends Thread {
        final StorageFreedObserver owner;

        CacheDirsDeleter(StorageFreedObserver observer, ArrayList arraylist, IClearCacheCallback iclearcachecallback) {
            super();
            owner = observer;
            list = arraylist;
            callback = iclearcachecallback;
        }

        @Override
        public void run() {
            // Runs apart from the binder thread that delivered onRemoveCompleted, so directory
            // deletion and the final callback happen on this thread.
            long clearSize = CacheManager.deleteCacheDirs(list);
            if(callback != null) {
                callback.onClearFinished(0, clearSize);
            }
        }

        /** 清除列表项。 */
        private final ArrayList list;

        /** 清除回调。 */
        private final IClearCacheCallback callback;
    }

    /**
     * 释放存储空间完成后的回调。
     */
    static class StorageFreedObserver extends android.content.pm.IPackageDataObserver.Stub {
        StorageFreedObserver(ArrayList arraylist, IClearCacheCallback iclearcachecallback) {
            super();
            list = arraylist;
            callback = iclearcachecallback;
        }

        @Override
        public void onRemoveCompleted(String packageName, boolean succeeded) {
            ScanLog.logDebug("CacheManager","onRemoveCompleted");
            // Each completion notice starts one deleter thread, which reports onClearFinished(0,
            // size) when done.
            new CacheDirsDeleter(this, list, callback).start();
        }

        /** 清除列表项。 */
        private final ArrayList list;

        /** 清除回调。 */
        private final IClearCacheCallback callback;
    }
}
