/*
 * Watches one browser content URI and, on each change, reads the newest visited URL on a
 * background thread and passes it to the shared UrlFilter. queryLatestUrl selects the most recent
 * row dated after this observer was created and skips it if it equals the filter's lastUrl.
 * Otherwise it runs checkUrl when web blocking is enabled, shows a block notice for a result of 1,
 * and forwards the URL to ProtectionService when that service is running.
 */
package com.nq.sdk.scan.urlmonitor;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.nq.sdk.ScanLog;
import com.nq.sdk.common.util.NQSPFManager;
import com.nq.sdk.protection.ProtectionService;

class UrlHistoryObserver extends ContentObserver {
    private final String[] projection = {"url", "date"};
    boolean querying = false;
    /**
     * Fixed at construction, so only rows dated after the observer was created are ever seen.
     */
    private long startTime = System.currentTimeMillis();
    final UrlFilter monitor;
    private Uri uri;

    public UrlHistoryObserver(UrlFilter urlMonitor, Uri uri, Handler handler) {
        super(handler);
        monitor = urlMonitor;
        this.uri = uri;
    }

    final void queryLatestUrl() {
        querying = true;
        long l = System.currentTimeMillis();
        Cursor cursor = null;
        // Both bounds are strict and only the newest row is taken. Example: with startTime 1000
        // and now 5000, the latest row with 1000 < date < 5000 is selected and a row dated exactly
        // 5000 is not. A failed query is printed and leaves the cursor null, so nothing happens.
        try {
            cursor = monitor.contentResolver.query(uri, projection, (new StringBuilder(
                    "date < ")).append(l).append(" AND date > ").append(startTime)
                    .toString(), null, "date DESC limit 1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int urlIndex = cursor.getColumnIndex("url");
                int dateIndex = cursor.getColumnIndex("date");
                String url = cursor.getString(urlIndex);
                long date = cursor.getLong(dateIndex);
                ScanLog.logDebug("UrlFilter", (new StringBuilder("date=")).append(
                        date).append(", url=").append(url).toString());
                // lastUrl is set before checking, so a URL whose check throws is not retried on
                // the next notification.
                if (url != null && url.length() > 0 && !url.equalsIgnoreCase(
                        monitor.lastUrl)) {
                    monitor.lastUrl = url;
                    // Web blocking defaults to true when the setting is unset.
                    boolean isRunWeb = NQSPFManager
                            .initInstance(monitor.context).
                            imConfigPrefs.getBoolean(NQSPFManager.EnumIMConfig.IsRunWebBlock,
                            Boolean.valueOf(true));
                    if (isRunWeb) {
                        // The value stays -1 if checkUrl throws, so an error never leads to a
                        // block notice.
                        int result = -1;
                        try {
                            result = monitor.checkUrl(url);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                        if (result == 1) {
                            monitor.showBlockedUrl(url, true);
                        }
                    }
                    // The URL goes to ProtectionService whether or not it was checked or blocked.
                    if (ProtectionService.getInstance(monitor.context)
                            .isRunning()) {
                        ProtectionService
                                .getInstance(monitor.context)
                                .sendMessage(url);
                    }

                }
            }
            cursor.close();
        }
    }

    @Override
    public boolean deliverSelfNotifications() {
        return false;
    }

    @Override
    public void onChange(boolean selfChange) {
        ScanLog.logDebug("UrlFilter", "ChromeHistoryObserver onChange");
        // The querying flag drops change notifications while a query is still running. It is set
        // before the thread starts, so a second notification right after does not start another.
        if (!querying) {
            querying = true;
            Thread urlParseThread = new Thread() {

                @Override
                public void run() {
                    // Gives the new thread a Looper, which Android requires before a Handler can
                    // be created on a thread without naming one.
                    Looper.prepare();
                    queryLatestUrl();
                    querying = false;
                }

            };
            urlParseThread.start();
        }

    }

}
