package com.nq.sdk.optimize.i;

import com.nq.sdk.NqSdkInterface;

/**
 * 清理缓存回调
 */
public interface IClearCacheCallback extends NqSdkInterface {
    /**
     * 清理缓存开始
     */
    public void onClearStart();

    /**
     * 清理缓存结束
     * 
     * @param result - The result of clear cache.
     * @param clearedSize - The size have been cleared.
     */
    public void onClearFinished(int result, long clearedSize);

    /**
     * Values passed as the result argument of onClearFinished.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILURE = 1;

}
