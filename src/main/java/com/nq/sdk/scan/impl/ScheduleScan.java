/*
 * Runs the periodic scan and acts as its scan callback. startScan launches a SCAN_PERIOD scan
 * through the shared ScanController with this object as the observer. The callbacks count detected
 * items and mark the scan for retry on cloud failure or an incomplete status. They then record the
 * cloud end time and post either a result notification or a cancel notification.
 */
package com.nq.sdk.scan.impl;

import android.content.Context;
import android.os.Handler;

import com.jallaren.datetime.DateUtils;
import com.nq.sdk.broadcast.NotificationHelper;
import com.nq.sdk.broadcast.NotificationStatus;
import com.nq.sdk.common.util.ListUtils;
import com.nq.sdk.common.util.NQSPFManager;
import com.nq.sdk.scan.bean.ScanMode;
import com.nq.sdk.scan.bean.ScanResultStatus;
import com.nq.sdk.scan.bean.VirusItem;
import com.nq.sdk.scan.cloud.bean.CloudScanRecord;
import com.nq.sdk.scan.i.IScanningCallback;

import java.util.ArrayList;

public class ScheduleScan implements IScanningCallback {

    private Context mContext;
    /**
     * This field is static, so the count is shared by every instance; startScan and onScanEnd
     * reset it.
     */
    public static int mVirusNum = 0;
    public int mScanCount;

    private Handler mHandler;

    private ScanController scanController = null;

    public ScheduleScan(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;

        scanController = ScanController.getInstance(mContext);
    }

    @Override
    public void onScanBegin() {

    }

    @Override
    public void onLocalScanBegin() {
    }

    @Override
    public void onLocalScanItem(int threadId, int totalCount, String fullPath,
            String virusName, String dbName, VirusItem item) {

        int idx = totalCount;
        if (null != item) {
            mVirusNum++;
        }
        // mScanCount only grows for callbacks whose totalCount is exactly 2.
        if (idx == 2) {
            mScanCount++;
        }
    }

    @Override
    public void onCloudScanBegin() {

    }

    @Override
    public void onCloudScanEnd(ScanMode scanMode, ScanResultStatus result,
            ArrayList scanResultItemList) {
        if (result == ScanResultStatus.ERR_CLOUD_FAILURE) {
            NQSPFManager.initInstance(mContext).jallarenPrefs.putBoolean(
                    NQSPFManager.EnumJallaRen.schedule_scan_need_retry, true);
        }
    }

    @Override
    public void onLocalScanEnd(ArrayList scanResultItemList) {

    }

    @Override
    public void onScanEnd(ScanMode scanMode, long handle, long date,
            long size, ScanResultStatus result, ArrayList scanResultItemList) {
        if (result != ScanResultStatus.COMPLETE) {
            NQSPFManager.initInstance(mContext).jallarenPrefs.putBoolean(
                    NQSPFManager.EnumJallaRen.schedule_scan_need_retry, true);
        }
        // The final count comes from the result list and replaces what onLocalScanItem
        // accumulated; a null or empty list gives 0.
        mVirusNum = 0;
        if (!ListUtils.isEmpty(scanResultItemList)) {
            mVirusNum = scanResultItemList.size();
        }
        CloudScanRecord cloudRecord = new CloudScanRecord(mContext);
        cloudRecord.setCloudEndTime(DateUtils.getCurrentDateTime());
        cloudRecord.saveRecord();

        // An unset flag reads as true, so the result notification is posted only when the flag has
        // been stored as false. This class itself only ever stores true.
        if (!NQSPFManager.initInstance(mContext).jallarenPrefs.getBoolean(
                NQSPFManager.EnumJallaRen.schedule_scan_need_retry, true)) {
            NotificationHelper.notifyScanResult(mContext, ScanMode.SCAN_PERIOD, scanResultItemList);
        } else {
            NotificationHelper.notifyStatus(mContext, NotificationStatus.REGULAR_SCAN_CANCEL);
        }
    }

    public void startScan() {
        mVirusNum = 0;
        // Does nothing while a scan is running. Otherwise any finished task is released first, and
        // the start notification is posted before the new scan begins.
        if (!scanController.isScanning()) {
            scanController.stopScan();
            NotificationHelper.notifyStatus(mContext, NotificationStatus.REGULAR_SCAN_START);
            scanController.startScan(ScanMode.SCAN_PERIOD, null, mHandler, this);
        }
    }

}
