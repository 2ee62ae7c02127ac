/*
 * Runs ScanController.fixThreats on a separate thread so the deletes, uninstalls and leak fixes do
 * not block the caller; the callback methods are called on this thread.
 */
package com.nq.sdk.scan.impl;

import android.app.Activity;

import com.nq.sdk.scan.i.IFixThreatsCallback;

import java.util.List;

class FixThreatsThread extends Thread {
    private final Activity activity;
    private final List items;
    private final IFixThreatsCallback callback;

    FixThreatsThread(Activity activity, List items, IFixThreatsCallback callback) {
        this.activity = activity;
        this.items = items;
        this.callback = callback;
    }

    public void run() {
        ScanController.fixThreats(activity, items, callback);
    }
}
