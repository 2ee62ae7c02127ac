package com.nq.sdk.optimize;

import android.content.Context;

import com.nq.sdk.common.bean.Application;
import com.nq.sdk.common.i.IPublishCallback;
import com.nq.sdk.optimize.i.IClearCacheCallback;

import java.util.ArrayList;

class OptimizeManager2$1 implements IPublishCallback {
    private final ArrayList list;

    private final IClearCacheCallback callback;

    private final Context context;

    /**
     * <p>
     * 名称：OptimizeManager2.java
     * <p>
     * 描述：构造方法。
     *
     * @param list
     * @param context
     * @param callback
     */
    OptimizeManager2$1(ArrayList list, Context context, IClearCacheCallback callback) {
        super();
        this.list = list;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public boolean isCanceled() {
        // This collection can never be canceled from here.
        return false;
    }

    @Override
    public void onComplete(int state) {
        // The state is ignored, so even a cancel (2) goes on to clear whatever apps were gathered.
        CacheManager.clearCache(context, list, callback);
    }

    public void addApplication(Application app) {
        list.add(app);
    }

    @Override
    public void onPublish(Object o) {
        // Only Application objects can be published here; a total-only Long would throw
        // ClassCastException.
        addApplication((Application) o);
    }

}
