/*
 * Runs one IPublishCallback.onPublish call for a single ApplicationInfo on its own thread; any
 * exception thrown by the callback is swallowed, so the thread ends quietly.
 */
package com.nq.sdk.common.util;

import android.content.pm.ApplicationInfo;

import com.nq.sdk.common.i.IPublishCallback;

class AppPublishCallbackThread extends Thread {
    private final IPublishCallback callback;

    private final ApplicationInfo info;

    AppPublishCallbackThread(IPublishCallback callback, ApplicationInfo info) {
        this.callback = callback;
        this.info = info;
    }

    @Override
    public void run() {
        try {
            callback.onPublish(info);
        } catch (Exception e) {
        }
    }
}
