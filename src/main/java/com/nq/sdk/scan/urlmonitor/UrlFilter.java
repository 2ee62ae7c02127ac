/*
 * Classifies browsed URLs as malicious or not, keeping a local blacklist and whitelist in a
 * database and asking a cloud server about URLs found in neither. checkUrl normalizes the URL and
 * checks the blacklist (type 1), then the whitelist (type 0), and otherwise posts it through
 * NqHttp. This object is its own HttpCallback, so response bytes arrive in onReceive and collect
 * in responseBuffer, which checkUrlOnCloud reads after the post returns. startMonitoring registers
 * browser content observers that share lastUrl and contentResolver with this singleton and call
 * back into checkUrl and showBlockedUrl; stopMonitoring removes them.
 */
package com.nq.sdk.scan.urlmonitor;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Browser;

import com.jallaren.codec.Compressor;
import com.jallaren.datetime.DateUtils;
import com.jallaren.db.DbUtils;
import com.jallaren.db.sqlite.Selector;
import com.jallaren.db.sqlite.WhereBuilder;
import com.jallaren.system.DeviceInfo;
import com.nq.sdk.ScanLog;
import com.nq.sdk.broadcast.NotificationHelper;
import com.nq.sdk.common.config.CommonFeatureSwitch;
import com.nq.sdk.common.report.EventReporter;
import com.nq.sdk.common.util.CommonMethod;
import com.nq.sdk.common.util.LeakCheckPrefs;
import com.nq.sdk.common.util.NQSPFManager;
import com.nq.sdk.common.util.SettingPrefs;
import com.nq.sdk.net.http.HttpCallback;
import com.nq.sdk.net.http.NqHttp;
import com.nq.sdk.scan.bean.BrowseItem;
import com.nq.sdk.scan.cloud.MaliciousWebsiteLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.List;

public class UrlFilter implements HttpCallback {

    /**
     * Holds the context from the first getInstance call; the observers also read it for preference
     * and service lookups.
     */
    Context context = null;
    private static String defaultBrowserPackage = null;
    /**
     * Volatile so isCancelled, which may run on another thread, sees the latest value set by start
     * or stop.
     */
    private volatile boolean running;
    /**
     * Last URL any observer handled, shared by all four observers so that a visit reported twice
     * in a row is checked only once.
     */
    String lastUrl = "";

    private UrlHistoryObserver bookmarksObserver = null;
    private UrlHistoryObserver historyObserver = null;
    private UrlHistoryObserver chromeBookmarksObserver = null;
    private UrlHistoryObserver chromeHistoryObserver = null;
    /**
     * Set by startMonitoring before any observer is registered; every observer runs its query
     * through this resolver.
     */
    ContentResolver contentResolver = null;

    private NqHttp http = null;
    /**
     * Receives response bytes through onReceive; it is replaced before each cloud post so that one
     * response never mixes with an earlier one.
     */
    private ByteArrayOutputStream responseBuffer = null;
    private DbUtils db;

    private static UrlFilter instance;

    /**
     * Lazily creates the single instance; the first caller's context is kept for the life of the
     * process and later contexts are ignored.
     */
    public static synchronized UrlFilter getInstance(Context context) {
        if (instance == null)
            instance = new UrlFilter(context);
        return instance;
    }

    private UrlFilter(Context context) {
        this.context = context;

        running = false;

        db = DbUtils.create(new UrlBlackWhiteDaoConfig(this.context));
    }

    /** add URL record to db **/
    private int addUrlRecord(String url, String desc) {
        int result = 0;
        List<UrlInfo> findAll;
        // A null desc means the cloud gave no category, so the URL goes to the whitelist (type 0)
        // and 0 is returned; any non-null desc, even an empty one, files it in the blacklist (type
        // 1) and returns 1.
        if (null == desc) {
            findAll = db.findAll(Selector.from(UrlInfo.class).where(
                    "type",
                    "=",
                    Integer.valueOf(0)));
            if (null != findAll) {
                // At 500 whitelist rows, one row (the first the query returns) is deleted before
                // the insert, so a full list does not grow; the blacklist does the same at 200.
                if (findAll.size() >= 500) {
                    db.delete(findAll.get(0));
                }
            }

            UrlInfo ui = new UrlInfo();
            ui.setUrl(url);
            ui.setDesc(desc);
            ui.setType(0);
            db.save(ui);

            ScanLog.logDebug("UrlFilter", "新增白名单网址，已插入数据库白名单");

            // Event 3 is recorded by both branches and by checkUrl's cache hits, so it counts
            // every classified URL.
            EventReporter.recordEvent(3, 1, "",
                    context.getFilesDir().getPath());

        } else {
            findAll = db.findAll(Selector.from(UrlInfo.class).where(
                    "type",
                    "=",
                    Integer.valueOf(1)));
            if (null != findAll) {
                if (findAll.size() >= 200) {
                    db.delete(findAll.get(0));
                }
            }

            UrlInfo ui = new UrlInfo();
            ui.setUrl(url);
            ui.setDesc(desc);
            ui.setType(1);
            db.save(ui);

            ScanLog.logDebug("UrlFilter", "新增恶意网址，已插入数据库黑名单");

            // The blacklist path records events 6 and 3 plus URL event 30, the same set checkUrl
            // records when the blacklist already holds the URL.
            EventReporter.recordEvent(6, 1, "",
                    context.getFilesDir().getPath());

            EventReporter.recordEvent(3, 1, "",
                    context.getFilesDir().getPath());

            EventReporter.recordUrlEvent(30, url, "", "", context.getFilesDir().getPath());

            result = 1;
        }

        return result;
    }

    void showBlockedUrl(final String url, boolean isUrlChanged) {
        // Skip the vendor's own jump links.
        if (url.startsWith("https://m.vendor.example/")
                || url.endsWith("https://m.vendor.example/")
                || url.startsWith("https://m.vendor.example/en/")
                || url.endsWith("https://m.vendor.example/en/"))
            return;

        BrowseItem browseItem = new BrowseItem();
        browseItem.setUrl(url);
        try {
            // The description comes from any row whose url equals the given string exactly; a
            // lookup error is printed and the notification still goes out without a description.
            UrlInfo urlInfo = db
                    .findFirst(Selector.from(UrlInfo.class).where("url", "=",
                            url));
            if (urlInfo != null) {
                browseItem.setmDesc(urlInfo.getDesc());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The flag is passed through unchanged; the history observer always passes true.
        browseItem.setChromeBrowser(isUrlChanged);
        NotificationHelper.sendBrowseItem(context, browseItem);
    }

    /**
     * Resolves once and caches the result in a static field: if getPackageInfo throws because the
     * package is absent, the fixed fallback name is used, and later calls return the cached name
     * without asking the package manager again.
     */
    public static String getDefaultBrowserPackage(Context context) {
        if (defaultBrowserPackage == null) {
            try {
                defaultBrowserPackage = context.getApplicationContext()
                        .getPackageManager()
                        .getPackageInfo("com.google.android.browser", 0).packageName;
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        if (defaultBrowserPackage == null) {
            defaultBrowserPackage = "com.android.browser";
        }
        return defaultBrowserPackage;
    }

    private String normalizeUrl(String url) {
        if (!url.startsWith("http://") && !url.startsWith(
                "http%3a%2f%2f") && !url.startsWith("https://") && !url
                        .startsWith("https%3a%2f%2f")) {
            url = "http://" + url;
        } else {
            if (url.endsWith("/")) {
                url = url.substring(0, url.lastIndexOf("/"));
            }

        }
        ScanLog.logDebug("UrlFilter", "请求的URl:" + url);

        String decodeUrl = url;
        try {
            // The one-argument decode uses the platform default charset and also turns '+' into a
            // space.
            decodeUrl = URLDecoder.decode(url);
        } catch (IllegalArgumentException e) {
            // A '%' that starts no escape leaves the URL as it is.
        }
        if (decodeUrl.endsWith("/")) {
            decodeUrl = decodeUrl.substring(0, decodeUrl.length() - 1);
        }
        return decodeUrl;

    }

    /**
     * Returns -2 without a network, -1 if the post fails, and otherwise the 0 or 1 from
     * addUrlRecord after the URL is filed under its normalized form.
     */
    private int checkUrlOnCloud(String url) {
        int result = 0;
        if (!DeviceInfo.isNetworkConnected(context)) {
            result = -2;
        } else {

            // The raw URL is decoded before sending, and a single leading space, which is what a
            // leading '+' decodes to, is dropped.
            String encodedUrl = URLDecoder.decode(url);
            if (encodedUrl.startsWith(" ")) {
                encodedUrl = encodedUrl.substring(1);
            }
            // The body is "url=" followed by the URL bytes passed through Compressor.toggleXor,
            // rebuilt into a string with the default charset.
            String postString = "url="
                    + new String(
                            Compressor.toggleXor(
                                    encodedUrl.getBytes()));
            byte[] postByteArray = postString.getBytes();

            MaliciousWebsiteLogger maliciousWebsiteLogger = new MaliciousWebsiteLogger(
                    context);
            maliciousWebsiteLogger.setMaliciousWebsiteStartTime(DateUtils
                    .getCurrentDateTime());
            maliciousWebsiteLogger.setVisitUrl(url);

            String requestUrl = CommonMethod.getUrlCheckServer(
                    context)
                    + CommonFeatureSwitch.getUrlCheckPath();
            ScanLog.logDebug("UrlFilter", "请求云端发送的网址：" + requestUrl);

            if (http == null)
                http = new NqHttp(context, this);

            // Drops any buffer left from an earlier request, so onReceive writes only this
            // response.
            closeResponseStream();

            responseBuffer = new ByteArrayOutputStream();
            
            // The buffer is read right after post returns, so this relies on onReceive having
            // delivered the body during the call; only a result of 0 counts as success.
            int resultCode = http.post(requestUrl, postByteArray);
            
            if (resultCode == 0) {

                byte[] data = responseBuffer.toByteArray();
                if (data != null) {
                    String resultStr = new String(data);
                    ScanLog.logDebug("UrlFilter", "云端返回的结果字符串:"
                            + resultStr);
                    String cats = extractCategory(resultStr);
                    // A non-null category files the URL in the blacklist and makes the result 1;
                    // null files it in the whitelist with a result of 0.
                    result = addUrlRecord(normalizeUrl(url), cats);
                } else {
                    result = -1;
                }
            } else {
                result = -1;
            }

            ScanLog.logDebug("UrlFilter", "请求返回:" + resultCode + "  本地处理结果码:"
                    + result);
            ScanLog.logInfo("UrlFilter", "==============华丽的分割线=================");
        }

        return result;
    }

    /**
     * Only a response containing "result=1", in any case, yields a category: the second
     * ';'-separated field without its leading cats=" and without everything from its last quote.
     * Example: result=1;cats="phishing" gives the field cats="phishing", then substring(6, 14),
     * which is "phishing". Any other response returns null.
     */
    private String extractCategory(String resultStr) {
        String cats = null;
        if (resultStr.toLowerCase().contains("result=1")) {
            cats = ((resultStr.split(";")[1])).substring(
                    "cats=\"".length(),
                    (resultStr.split(";")[1].lastIndexOf("\"")));
        }
        return cats;
    }

    /**
     * @param url
     * @return 0--->非危险网址; 1--->危险网址;-1--->本地返回结果错误;-2--->网络没有打开
     */
    public int checkUrl(String url) {
        // 如果是本公司的跳转链接，就不进行检测，跳过去。
        if (url.matches("https://m.vendor.example/")
                || url.matches("https://m.vendor.example/en/")) {
            // These exact addresses return -1, which the history observer treats like every result
            // other than 1, so they are never blocked.
            return -1;
        }
        int result = 0;
        // Both local lists are keyed by the normalized form, the same form checkUrlOnCloud stores.
        String url_n = normalizeUrl(url);
        // The blacklist is checked first, so a URL present in both lists counts as malicious.
        UrlInfo curruntUrl = db.findFirst(Selector.from(UrlInfo.class).where(
                "url",
                "=",
                url_n).and("type",
                        "=",
                        Integer.valueOf(1)));
        if ((curruntUrl) != null) {
            // found in the black list
            EventReporter.recordEvent(6, 1, "",
                    context.getFilesDir().getPath());
            EventReporter.recordEvent(3, 1, "",
                    context.getFilesDir().getPath());

            EventReporter.recordUrlEvent(30, url_n, "", "", context.getFilesDir().getPath());

            result = 1;
            ScanLog.logDebug("UrlFilter", "是恶意网址，并已存在数据库黑名单");
        } else {
            // A whitelist hit records only event 3 and returns 0 with no network request; a miss
            // in both lists sends the raw url to checkUrlOnCloud, which normalizes it itself when
            // storing the answer.
            curruntUrl = db.findFirst(Selector.from(UrlInfo.class).where("url",
                    "=",
                    url_n).and("type",
                            "=",
                            Integer.valueOf(0)));
            if ((curruntUrl) != null) {
                EventReporter.recordEvent(3, 1, "",
                        context.getFilesDir().getPath());
                ScanLog.logDebug("UrlFilter", "非恶意网址，并已存在数据库白名单");
                ScanLog.logDebug("UrlFilter", "WHITE_URL_FOUND");
                result = 0;
            } else {
                // url not found in the local repository
                result = checkUrlOnCloud(url);
            }
        }
        return result;
    }

    /**
     * Closing a ByteArrayOutputStream has no effect; clearing the field lets the next request
     * start with a new buffer.
     */
    private void closeResponseStream() {
        if (responseBuffer != null) {
            try {
                responseBuffer.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            responseBuffer = null;
        }
    }

    /**
     * Appends each chunk in arrival order; it relies on checkUrlOnCloud having created
     * responseBuffer before the post.
     */
    @Override
    public void onReceive(byte[] data, int dataLength) throws IOException {
        responseBuffer.write(data, 0, dataLength);
        responseBuffer.flush();
    }

    /**
     * Reports the request as cancelled whenever monitoring is not running, both before
     * startMonitoring and after stopMonitoring.
     */
    @Override
    public boolean isCancelled() {
        return !running;
    }

    @Override
    public void onContentLength(long arg0) {

    }

    @Override
    public void onProgress(long arg0) {

    }

    /**
     * Deletes every row with the normalized url whatever its type, so the URL is classified again
     * on its next check; returns false only when an exception is logged.
     */
    public boolean removeUrl(String url) {

        try {

            String url_n = normalizeUrl(url);
            WhereBuilder whereBuilder = WhereBuilder.b();
            whereBuilder.and("url",
                    "=",
                    url_n);
            db.delete(UrlInfo.class, whereBuilder);
            return true;

        } catch (Exception e) {
            ScanLog.logException("UrlFilter", e);
        }

        return false;
    }

    /**
     * Drops the whole table, removing both lists; any exception is swallowed and reported only as
     * false.
     */
    public boolean clearUrlTable() {
        try {
            db.dropTable(UrlInfo.class);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Registers four observers, each dispatching on the main looper and also watching descendant
     * URIs. running is checked first and set last under the lock, so repeated calls do not
     * register twice.
     */
    public synchronized void startMonitoring() {
        ScanLog.logDebug("UrlFilter", "start");
        if (!running) {
            contentResolver = context.getContentResolver();

            // Android system browser.
            bookmarksObserver = new UrlHistoryObserver(this,
                    Browser.BOOKMARKS_URI,
                    new Handler(Looper.getMainLooper()));
            contentResolver.registerContentObserver(Browser.BOOKMARKS_URI,
                    true,
                    bookmarksObserver);

            // Samsung Android system browser.
            Uri samsungHistoryUri = Uri.parse("content://com.sec.android.app.sbrowser.browser/history");
            historyObserver = new UrlHistoryObserver(this,
                    samsungHistoryUri,
                    new Handler(Looper.getMainLooper()));
            contentResolver.registerContentObserver(samsungHistoryUri,
                    true,
                    historyObserver);

            // Chrome bookmarks
            Uri chromeBookmarkUri = Uri.parse("content://com.android.chrome.browser/bookmarks");
            chromeBookmarksObserver = new UrlHistoryObserver(this,
                    chromeBookmarkUri, new Handler(Looper.getMainLooper()));
            contentResolver.registerContentObserver(chromeBookmarkUri,
                    true,
                    chromeBookmarksObserver);

            // Chrome history
            Uri chromeHistoryUri = Uri.parse("content://com.android.chrome.browser/history");
            chromeHistoryObserver = new UrlHistoryObserver(this, chromeHistoryUri,
                    new Handler(Looper.getMainLooper()));
            contentResolver.registerContentObserver(chromeHistoryUri,
                    true,
                    chromeHistoryObserver);
            running = true;
        }
    }

    /**
     * Each observer is unregistered only if present and is then nulled, so a second call
     * unregisters nothing.
     */
    public synchronized void stopMonitoring() {
        ScanLog.logDebug("UrlFilter", "destroy");

        // destroy url monitor

        if (bookmarksObserver != null) {
            contentResolver.unregisterContentObserver(bookmarksObserver);
            bookmarksObserver = null;
        }
        if (historyObserver != null) {
            contentResolver.unregisterContentObserver(historyObserver);
            historyObserver = null;
        }
        if (chromeBookmarksObserver != null) {
            contentResolver.unregisterContentObserver(chromeBookmarksObserver);
            chromeBookmarksObserver = null;
        }
        if (chromeHistoryObserver != null) {
            contentResolver.unregisterContentObserver(chromeHistoryObserver);
            chromeHistoryObserver = null;
        }

        closeResponseStream();
        // Clearing running also makes isCancelled report true.
        running = false;
    }

    /**
     * 如果金融账户保护和网址拦截都未开启就彻底停止UrlMonitor
     */
    public synchronized void stopIfNotNeeded() {
        // Finance protection defaults to true when unset, so a missing setting on its own keeps
        // monitoring on.
        boolean isFinance = SettingPrefs.getBoolean(context,
                NQSPFManager.EnumSettingTag.finance_account_protection
                , true);
        boolean isRunWebBlock = LeakCheckPrefs.getBoolean(context,
                NQSPFManager.EnumIMConfig.IsRunWebBlock);
        if (!isFinance && !isRunWebBlock) {
            stopMonitoring();
        }
    }

}
