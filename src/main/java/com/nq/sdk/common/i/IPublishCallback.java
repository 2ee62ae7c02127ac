/*
 * Callback for a publish task: onPublish gets progress, isCanceled is polled, and onComplete gets
 * one state code.
 */
package com.nq.sdk.common.i;

import com.nq.sdk.NqSdkInterface;

public interface IPublishCallback extends NqSdkInterface {
	public static final int STATE_SUCCESS = 0;
	public static final int STATE_FAILURE = 1;
	public static final int STATE_CANCEL = 2;

	public void onComplete(int state);

	public void onPublish(Object progress);

	public boolean isCanceled();
}
