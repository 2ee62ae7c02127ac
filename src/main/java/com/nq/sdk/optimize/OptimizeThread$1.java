package com.nq.sdk.optimize;

import com.nq.sdk.common.bean.Application;
import com.nq.sdk.common.i.IPublishCallback;

import java.util.ArrayList;

/**
 * 优化线程的缓存搜集回调。
 */
class OptimizeThread$1 implements IPublishCallback {
    final OptimizeThread thread;

    OptimizeThread$1(OptimizeThread optimizethread) {
        super();
        thread = optimizethread;
    }

    public void addApplication(Application app) {
        // The list is created on first publish, so it stays null until an app with cache arrives.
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
        // An empty list is created so that clearCache runs and reports a finish even when no app
        // had cache.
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
