/*
 * Receives upload byte counts as they arrive and one final success flag.
 */
package com.nq.sdk.scan.cloud;

public abstract interface ReportCallback
{
  public abstract void onProgress(long progress);
  /**
   * 
   * @param result 是否成功完成
   */
  public abstract void onFinished(boolean result);//上传完成，返回上传结果
}
