package com.nq.sdk.optimize.i;

import android.os.Bundle;

import com.nq.sdk.NqSdkInterface;

/**
 * Result codes: success is 0, cancel is 2, and errors are negative. The string constants are keys
 * into the Bundle passed to onOptimizeFinish.
 */
public interface IOptimizeStateCallback extends NqSdkInterface {
    /**
     * 开启一键优化，返回结果
     */
    public static final int OPTIMIZE_RESULT_SUCCESS = 0;
    /**
     * 用户取消
     */
    public static final int OPTIMIZE_RESULT_USER_CANCEL = 2;
    /**
     * 未知异常
     */
    public static final int OPTIMIZE_RESULT_ERROR_UNKOWN = -99;
    /**
     * 需要等待该进程退出
     */
    public static final int OPTIMIZE_RESULT_NEED_WAIT = -98;
    /**
     * 一键优化正在运行
     */
    public static final int OPTIMIZE_RESULT_ISRUNNING = -97;

    /**
     * 释放到的内存
     */
    public static final String OPTIMIZE_RESULT_MEMORY_SIZE = "optimize_result_memory_size";
    /**
     * 查的缓存
     */
    public static final String OPTIMIZE_RESULT_CLEAR_CACHE_SIZE = "optimize_result_clear_cache_size";
    /**
     * 杀死多少个应用
     */
    public static final String OPTIMIZE_RESULT_KILL_APP_COUNT = "optimize_result_kill_app_count";

    /** 取得缓存，回调结果 */
    public static final int CLEAR_CACHE_RESULT_SUCCESS = 0;

    /** 清理进程 */
    public static final int MEMORY_ITEM = 0;

    /** 清理缓存 */
    public static final int CACHE_ITEM = 1;

    /** 取得缓存，回调result */
    public static final int CLEAR_CACHE_RESULT_FAIL = 1;


    /**
     * 一键优化开始
     */
    public void onOptimizeStart();


    /**
     * 一键优化组成部分
     * 
     * @param itemName
     * @see #MEMORY_ITEM
     * @see #CACHE_ITEM
     */
    public void onOptimizeItem(int itemName);

    /**
     * 一键优化结束
     * 
     * @param result 一键优化结果
     * @param data 一键优化附带内容
     * 
     * @see #OPTIMIZE_RESULT_SUCCESS
     * @see #OPTIMIZE_RESULT_USER_CANCEL
     * @see #OPTIMIZE_RESULT_ERROR_UNKOWN
     * @see #OPTIMIZE_RESULT_MEMORY_SIZE
     * @see #OPTIMIZE_RESULT_CLEAR_CACHE_SIZE
     * @see #OPTIMIZE_RESULT_KILL_APP_COUNT
     */
    public void onOptimizeFinish(int result, Bundle data);

    /**
     * 是否终止一键优化
     */
    public boolean isCanceled();
}
