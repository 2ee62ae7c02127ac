package com.nq.sdk.optimize;

import com.nq.sdk.ScanLog;
import com.nq.sdk.optimize.i.IClearCacheCallback;

import java.util.ArrayList;

/**
 * 释放存储空间完成后的回调。
 */
class CacheManager$1 extends android.content.pm.IPackageDataObserver.Stub {
    CacheManager$1(ArrayList arraylist, IClearCacheCallback iclearcachecallback) {
        super();
        list = arraylist;
        callback = iclearcachecallback;
    }

    @Override
    public void onRemoveCompleted(String packageName, boolean succeeded) {
        ScanLog.logDebug("CacheManager","onRemoveCompleted");
        // File deletion moves to a new thread so that this observer callback is not blocked.
        new CacheManager$1$1(this, list, callback).start();
    }

    /** 清除列表项。 */
    private final ArrayList list;

    /** 清除回调。 */
    private final IClearCacheCallback callback;
}
