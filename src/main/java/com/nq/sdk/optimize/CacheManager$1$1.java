package com.nq.sdk.optimize;

import com.nq.sdk.optimize.i.IClearCacheCallback;

import java.util.ArrayList;

/**
 * 删除应用缓存目录的线程。
 */
class CacheManager$1$1 extends Thread {
    final CacheManager$1 owner;

    CacheManager$1$1(CacheManager$1 cachemanager$1, ArrayList arraylist, IClearCacheCallback iclearcachecallback) {
        super();
        owner = cachemanager$1;
        list = arraylist;
        callback = iclearcachecallback;
    }

    @Override
    public void run() {
        // The result is the sum of the cache sizes the list reports, not bytes measured on disk.
        long clearSize = CacheManager.deleteCacheDirs(list);
        if(callback != null) {
            // Code 0 is always sent here, even when deleteCacheDirs skipped the deletion.
            callback.onClearFinished(0, clearSize);
        }
    }

    /** 清除列表项。 */
    private final ArrayList list;

    /** 清除回调。 */
    private final IClearCacheCallback callback;
}
