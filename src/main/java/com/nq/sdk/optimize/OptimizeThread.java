/*
 * Runs one optimization pass apart from the caller's thread. It starts cache collection, kills
 * unprotected apps while measuring the memory gained, then clears the collected caches and reports
 * the combined result through IOptimizeStateCallback. Cache collection answers asynchronously, so
 * this thread and the callback threads share the collected list, the scanFinished flag and the
 * cacheCleared flag. The synchronized clearCache starts clearing once both the kill step and
 * collection are done. A static timestamp rejects passes started too soon after the previous one.
 */
package com.nq.sdk.optimize;

import android.content.Context;
import android.os.Bundle;

import com.jallaren.system.SystemInfo;
import com.nq.sdk.common.util.CommonMethod;
import com.nq.sdk.optimize.i.IOptimizeStateCallback;

import java.util.ArrayList;
import com.nq.sdk.common.bean.Application;
import com.nq.sdk.common.i.IPublishCallback;
import com.nq.sdk.optimize.i.IClearCacheCallback;

/**
 * 即时优化线程。
 */
public class OptimizeThread extends Thread {

    private Context context = null;

    private volatile boolean scanFinished = false;

    private boolean cacheCleared = false;

    /** 上次优化的时间戳。 */
    private static long lastOptimizeTime = 0;

    /** 最少的间隔时间(毫秒)。 */
    private long minIntervalMs;

    /** 将要清除的缓存列表。 */
    ArrayList cacheApps = null;

    /** 优化操作的回调接口。 */
    IOptimizeStateCallback callback;

    private int killedAppCount;

    private long memoryFreed;

    long clearedCacheSize;

    public OptimizeThread(Context context, IOptimizeStateCallback callback, long minIntervalMs) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.minIntervalMs = minIntervalMs;
    }

    private void reset() {
        this.killedAppCount = 0;
        this.memoryFreed = 0;
        this.clearedCacheSize = 0;
        scanFinished = false;
        cacheCleared = false;
        cacheApps = null;
    }

    /**
     * <p>
     * 名称：OptimizeThread.java
     * <p>
     * 描述：通知结束处理。
     *
     * @param optimizeResultNormal 优化结果码
     */
    void notifyFinish(int optimizeResultNormal) {
        //调用回调，传递处理结果。
        if(callback != null) {
            Bundle b = new Bundle();
            // Results travel in a Bundle under these three keys; a step that did not run leaves
            // its value at the zero set by reset.
            b.putInt("optimize_result_kill_app_count", killedAppCount);
            b.putLong("optimize_result_memory_size", memoryFreed);
            b.putLong("optimize_result_clear_cache_size", clearedCacheSize);
            callback.onOptimizeFinish(optimizeResultNormal, b);
        }
    }

    /**
     * <p>
     * 描述：清理所选应用缓存。
     *
     * @param appArrayList 需要清理的应用列表
     */
    synchronized void clearCache(ArrayList appArrayList) {
        // Clearing needs the kill step done, a non-null list and no earlier clear. E.g. if
        // collection completes before scanFinished is set, this call returns and the call at the
        // end of run does the clearing.
        if(!this.scanFinished || appArrayList == null || cacheCleared) return;
        // Whichever of the two callers comes second finds the cache already being cleared.
        cacheCleared = true;
        // 清理缓存
        CacheManager.clearCache(context, appArrayList, new CacheClearCallback(this));
    }

    /**
     * <p>
     * 描述：杀死可杀的程序。
     */
    private void killRunningApps() {

        callback.onOptimizeItem(0);

        long availMem = SystemInfo.getAvailableMemory(context);
        killedAppCount = CommonMethod.killUnprotectedApps(context);
        // Memory freed is the rise in available memory across the kill, clamped at 0: e.g. 500 MB
        // before and 620 MB after gives 120 MB, while a drop gives 0.
        memoryFreed = SystemInfo.getAvailableMemory(context) - availMem;
        if(memoryFreed <= 0) {
            memoryFreed = 0;
        }

        // A cancel reports finish (2) and leaves scanFinished false, so no cache is cleared.
        if(callback.isCanceled()) {
            notifyFinish(2);
            return;
        }

        scanFinished = true;
    }

    /**
     * <p>
     * 描述：搜集应用缓存信息，搜集完成后清理缓存。
     */
    private void collectCacheInfo() {
        // 搜集缓存
        CacheManager.collectCacheInfo(context, new CacheCollectCallback(this));

    }

    /**
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {
        if(context == null || callback == null) {
            return;
        }

        // 回调开始
        callback.onOptimizeStart();

        this.reset();

        // 检查间隔
        long currentTimeMs = System.currentTimeMillis();
        // A non-positive interval is replaced by 10000 ms. E.g. last pass at 100000 ms, now 105000
        // ms: 5000 < 10000, so the pass reports -98 with a null bundle and does nothing else.
        if(minIntervalMs <= 0) {
            // 最少10秒钟
            minIntervalMs = 10000;
        }
        if(currentTimeMs - lastOptimizeTime < minIntervalMs) {
            callback.onOptimizeFinish(-98, null);
        }else{
            lastOptimizeTime = currentTimeMs;

            // 先获取缓存列表
            collectCacheInfo();

            // 杀掉可以杀的
            killRunningApps();

            // 清理缓存
            clearCache(cacheApps);
        }
    }

    /**
     * 优化线程的缓存搜集回调。
     */
    static class CacheCollectCallback implements IPublishCallback {
        final OptimizeThread thread;

        CacheCollectCallback(OptimizeThread optimizethread) {
            super();
            thread = optimizethread;
        }

        public void addApplication(Application app) {
            // The list is created on the first published app.
            if(thread.cacheApps == null) {
                thread.cacheApps = new ArrayList();
            }
            thread.cacheApps.add(app);
        }

        @Override
        public boolean isCanceled() {
            return false;
        }

        @Override
        public void onComplete(int state) {
            // An empty list is created when nothing was published, so clearCache does not stop on
            // null and still reports a finish.
            if(thread.cacheApps == null) {
                thread.cacheApps = new ArrayList();
            }
            thread.clearCache(thread.cacheApps);
        }

        @Override
        public void onPublish(Object o) {
            addApplication((Application) o);
        }

    }

    /**
     * 优化线程的缓存清理回调。
     */
    static class CacheClearCallback implements IClearCacheCallback {
        final OptimizeThread thread;

        CacheClearCallback(OptimizeThread optimizethread) {
            super();
            thread = optimizethread;
        }

        @Override
        public void onClearFinished(int resultCode, long clearedSize) {
            int ret = 0;
            // Result code 1 from CacheManager maps to -99 and anything else to 0; a negative
            // cleared size is clamped to 0.
            if(resultCode == 1) {
                ret = -99;
            }

            thread.clearedCacheSize = clearedSize;
            if(thread.clearedCacheSize <= 0) {
                thread.clearedCacheSize = 0;
            }

           thread.notifyFinish(ret);
        }

        @Override
        public void onClearStart() {
            // Cache clearing is reported as item 1, after item 0 from killRunningApps.
            thread.callback.onOptimizeItem(1);
        }

    }
}
