package com.nq.sdk.optimize;

import com.nq.sdk.optimize.i.IClearCacheCallback;

/**
 * 优化线程的缓存清理回调。
 */
class OptimizeThread$2 implements IClearCacheCallback {
    final OptimizeThread thread;

    OptimizeThread$2(OptimizeThread optimizethread) {
        super();
        thread = optimizethread;
    }

    @Override
    public void onClearFinished(int resultCode, long clearedSize) {
        int ret = 0;
        // A clear failure (1) is mapped to -99; any other code is reported as 0.
        if(resultCode == 1) {
            ret = -99;
        }

        thread.clearedCacheSize = clearedSize;
        // Negative sizes are clamped to 0.
        if(thread.clearedCacheSize <= 0) {
            thread.clearedCacheSize = 0;
        }

       thread.notifyFinish(ret);
    }

    @Override
    public void onClearStart() {
        // Item 1 means the cache step; item 0 is app killing.
        thread.callback.onOptimizeItem(1);
    }

}
