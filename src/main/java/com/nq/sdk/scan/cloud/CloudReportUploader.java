/*
 * Uploads APK files, or slices of them, one at a time and reports progress and the outcome to a
 * ReportCallback. report() fills uploadList with either one given CloudApkInfo or the records in
 * upload_info.txt, then uploadNext() sends the head through UploadRequest. onResponse() drives the
 * loop: success removes the head and sends the next, and failure resends the same head up to
 * MAX_RETRY times. In batch mode each success rewrites the saved queue and clears the
 * cloud_report_apk_need_retry preference, and any give-up sets it.
 */
package com.nq.sdk.scan.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.nq.sdk.NQUserManager;
import com.nq.sdk.ScanLog;
import com.nq.sdk.common.AppInfo;
import com.nq.sdk.common.util.NQSPFManager;
import com.nq.sdk.net.http.HttpResponseListener;
import com.nq.sdk.net.http.UploadRequest;
import com.nq.sdk.scan.cloud.bean.CloudApkInfo;
import com.nq.sdk.scan.cloud.bean.CloudScanRecord;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;

public class CloudReportUploader  implements HttpResponseListener {
    /**
     * Resends allowed after the first failure of one item, so an item is tried at most four times
     * before the run gives up.
     */
    private static int MAX_RETRY = 3;
    /**
     * The item in flight is always at index 0; only a zero error code removes it.
     */
    ArrayList uploadList = null;// 待上传的队列
    private int retryCount;
    private UploadRequest httpRequest = null;

    private String reportUrl = "";
    private Context context = null;
    private ReportCallback callback = null;
    /**
     * When true, successes leave upload_info.txt and the retry preference untouched.
     */
    private boolean singleApk = false;

    public CloudReportUploader(Context context, ReportCallback rcb) {
        this.context = context;
        this.callback = rcb;
        uploadList = new ArrayList();
    }

    /**
     * Reads the whole file in one read call into a buffer sized by file.length() and decodes it as
     * UTF-8. A missing or unreadable file prints the IOException and yields an empty string.
     */
    public static String readFile(String filePath) {
        String fileContent = "";
        BufferedInputStream bin = null;
        try {
            File file = new File(filePath);
            bin = new BufferedInputStream(new FileInputStream(file), 0x1000);
            int count = (int) file.length();
            byte[] buffer = new byte[count];
            bin.read(buffer, 0, count);
            fileContent = EncodingUtils.getString(buffer, "utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bin != null)
                try {
                    bin.close();
                } catch (IOException e) {
                }
        }
        return fileContent;
    }

    public static String buildReportUrl(String url, Context context, String ext, String isCracked) {
        StringBuffer requestUrl = new StringBuffer()
                .append(url)
                .append("?")
                .append("biz_id=101")
                .append("&edition_id=" + AppInfo.getEditionId(context))
                .append("&uid=" + NQUserManager.getUID(context)).append("&ext=apk")
                .append("&type=" + ext).append("&is_cracked=" + isCracked)
                .append("&scan_id=" + new CloudScanRecord(context).getScanId());
        return requestUrl.toString();
    }

    @SuppressWarnings("unchecked")
    private void loadUploadList(ArrayList data) {
        try {
            String content = readFile(context.getFilesDir() + "/upload_info.txt");
            String[] cache = content.split("\n");
            for (int i = 0; i < cache.length; i++) {
                String[] fields = cache[i].split("###");
                if (fields.length < 5)
                    continue;
                CloudApkInfo item = new CloudApkInfo();
                item.setPkgName(fields[0]);
                item.setInstallPath(fields[1]);
                item.setSize(fields[2]);
                item.setPart(fields[3]);
                item.setSha1(fields[4]);
                data.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String uploadInfoPath() {
        return context.getFilesDir() + "/upload_info.txt";
    }

    /**
     * Part has the form 'index/total'; otherwise the whole file is sent. Each block is size/total
     * bytes and the last block takes the remainder: size 1000 with part '2/3' gives start 333 and
     * length 333, while '3/3' gives start 666 and length 334. An empty queue cancels and reports
     * success.
     */
    private void uploadNext() {
        if (uploadList != null && uploadList.size() > 0) {
            CloudApkInfo apkInfo = (CloudApkInfo) uploadList.get(0);
            String url = this.reportUrl + "&p=" + apkInfo.getPart();
            StringBuffer buffer = new StringBuffer();
            buffer.append(url);
            buffer.append("&time=");
            buffer.append(System.currentTimeMillis());
            if (!TextUtils.isEmpty(apkInfo.getPkgName()))
                buffer.append("&package_name=" + apkInfo.getPkgName());
            buffer.append("&filesha1=" + apkInfo.getSha1());
            String[] partInfo = apkInfo.getPart().split("/");
            int i = 1;// 到那一个完成了
            int total = 1;// 总共可分为多少块
            if (partInfo.length == 2) {
                i = Integer.valueOf(partInfo[0]);// 到那一个完成了
                total = Integer.valueOf(partInfo[1]);// 总共可分为多少块
                // Values below 1 become 1, keeping the division and the start offset valid.
                if (total <= 0) {
                    total = 1;
                }
                if (i <= 0) {
                    i = 1;
                }
            }
            url = buffer.toString();
            int size = Integer.valueOf(apkInfo.getSize());
            int block = size / total;
            int start = block * (i - 1);
            int len = block;
            if (i == total) {
                len = size - (block * (i - 1));
            }
            httpRequest.uploadFile(url, apkInfo.getInstallPath(), start, len);
        } else {
            cancel();
            callback.onFinished(true);// 全部上传完成
        }
    }

    /**
     * Also nulls httpRequest, so uploading again needs a new report() call.
     */
    public void cancel() {
        if (httpRequest != null) {
            httpRequest.stop();
            httpRequest = null;
        }
        if (uploadList != null) {
            uploadList.clear();
        }
    }

    @Override
    public void onResponse(int errorCode, byte[] data) {
        if (errorCode == 0) {
            uploadList.remove(0);
            if (!singleApk) {
                NQSPFManager.initInstance(context).jallarenPrefs.putBoolean(
                        NQSPFManager.EnumJallaRen.cloud_report_apk_need_retry, false);
                File file = new File(uploadInfoPath());
                if (file.exists()) {
                    file.delete();
                }
            }
            try {
                if (!singleApk) {
                    CloudScanHandler.saveUploadInfo(uploadList, context);
                }
                retryCount = 0;
                uploadNext();
            } catch (Exception e) {
                e.printStackTrace();
                NQSPFManager.initInstance(context).jallarenPrefs.putBoolean(
                        NQSPFManager.EnumJallaRen.cloud_report_apk_need_retry, true);
                cancel();
                this.callback.onFinished(false);// 上传失败
            }
        } else {
            retryCount += 1;
            if (retryCount <= MAX_RETRY) {
                try {
                    uploadNext();
                } catch (Exception e) {
                    e.printStackTrace();
                    NQSPFManager.initInstance(context).jallarenPrefs.putBoolean(
                            NQSPFManager.EnumJallaRen.cloud_report_apk_need_retry, true);
                    cancel();
                    this.callback.onFinished(false);// 上传失败
                }
            } else {
                NQSPFManager.initInstance(context).jallarenPrefs.putBoolean(
                        NQSPFManager.EnumJallaRen.cloud_report_apk_need_retry, true);
                cancel();
                this.callback.onFinished(false);// 上传失败
            }
        }
    }

    /**
     * The first argument becomes the base URL for uploadNext, and a fresh UploadRequest with this
     * listener replaces any earlier one. If the first send throws, the retry preference is set and
     * the exception reaches the caller with no onFinished call.
     */
    public void report(String apkListFileName, CloudApkInfo apkInfo) {
        cancel();
        httpRequest = new UploadRequest(context, this);
        this.reportUrl = apkListFileName;
        ScanLog.logDebug("pkgReport", "reportUrl == " + apkListFileName);
        uploadList.clear();
        if (apkInfo != null) {
            ScanLog.logDebug("pkgReport", "mUploadPackageList.add(specifiedApk);");
            uploadList.add(apkInfo);
            singleApk = true;
        } else {
            ScanLog.logDebug("pkgReport", "loadUploadPkgList(mUploadPackageList)");
            loadUploadList(uploadList);
            singleApk = false;
        }
        try {
            this.retryCount = 0;
            uploadNext();
        } catch (Exception localException) {
            ScanLog.logDebug("pkgReport", "failed, need retry");
            NQSPFManager.initInstance(context).jallarenPrefs.putBoolean(
                    NQSPFManager.EnumJallaRen.cloud_report_apk_need_retry, true);
            cancel();
            throw localException;
        }
    }

    @Override
    public void onUploadProgress(long count) {
        callback.onProgress(count);// 发送进度
    }

    public void onDownloadProgress(long paramLong) {
    }

    @Override
    public void onComplete(long paramLong) {
    }
}
