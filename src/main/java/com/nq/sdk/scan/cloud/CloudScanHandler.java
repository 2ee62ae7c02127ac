/*
 * Sends one cloud request at a time and turns its reply into listener notifications. start()
 * records the listener, result handler and scan type, then a background thread builds the request
 * packet into responseBytes. Message 1100 on the internal handler sends that packet over
 * HttpClient. onHttpResult puts the compressed reply into the same field, and another thread
 * decompresses and parses it. Message 1101 then runs handleResult, which reports per scan type and
 * calls release(). The request counter keeps a packet from an older start out of responseBytes,
 * and the running flag lets cancelRequest stop the build and parse threads.
 */
package com.nq.sdk.scan.cloud;

import android.accounts.NetworkErrorException;
import android.accounts.OperationCanceledException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.jallaren.codec.Compressor;
import com.jallaren.codec.ZipReader;
import com.nq.sdk.scan.ScanCommon;
import com.jallaren.system.DeviceInfo;
import com.nq.sdk.NQUserManager;
import com.nq.sdk.ScanLog;
import com.nq.sdk.common.NQConfig;
import com.nq.sdk.common.SdkConfig;
import com.nq.sdk.common.util.CommonMethod;
import com.nq.sdk.common.util.NQSPFManager;
import com.nq.sdk.common.util.ScanSettings;
import com.nq.sdk.net.approtocol.CloudRequestBuilder;
import com.nq.sdk.net.config.NetConstants;
import com.nq.sdk.net.http.HttpClient;
import com.nq.sdk.net.http.HttpResponseListener;
import com.nq.sdk.protection.db.ProtectionDataManager;
import com.nq.sdk.scan.cloud.bean.CloudApkInfo;
import com.nq.sdk.scan.cloud.bean.CloudRequestParams;
import com.nq.sdk.scan.cloud.bean.CloudScanRecord;
import com.nq.sdk.scan.i.ICloudListener;
import com.nq.sdk.service.MainService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Runs a cloud request: builds the request packet, sends it and parses the response.
 */
public class CloudScanHandler implements HttpResponseListener
{

    /**
     * Command shared by every builder thread and by startParsing; it is static, so release()
     * clears it for any handler instance.
     */
    public static CloudRequestParams cloudCommand;
    // Cloud scan type
    public int scanType;
    /**
     * Holds the built request packet until prepareUpload sends it, then the compressed server
     * reply until startParsing decompresses it; null between those stages.
     */
    byte[] responseBytes = null;
    /**
     * Cleared by release(), so the next getInstance call after a finished or failed request builds
     * a fresh handler.
     */
    private static CloudScanHandler instance = null;
    private ICloudListener listener = null;
    /**
     * Receives the result, failure and 1205 messages; a null handler makes handleResult and
     * handleFailure go straight to release().
     */
    private Handler listenerHandler;
    /**
     * Context that contains values required to build cloud request
     */
    Context context = null;
    /**
     * Internal handler for the packet-built and response-parsed messages
     */
    Handler handler = null;
    /**
     * Http client used for sending the request
     */
    private HttpClient      httpClient = null;
    /**
     * Collects the connect, post and wait times measured for scan types 31 and 16.
     */
    private CloudScanRecord config     = null;
    /**
     * Read by the build and parse threads to drop work after cancelRequest, stop or a newer start
     * has cleared it.
     */
    public volatile boolean running    = false;

    /** Counts the requests started; a builder thread hands on its packet only for the latest. */
    private volatile int requests = 0;
    /**
     * Apk list passed to the list request builder and to the response parser; cleared on cancel
     * and on release.
     */
    ArrayList apkList = null;
    /**
     * Parser of the current reply, built on the parse thread and read by handleResult on the
     * handler thread.
     */
    CloudResponseParser result;
    private PkgReportUploader uploadTracker = null;
    private String reportUrl  = "";
    private String scanResult = "";
    private String token      = null;
    /**
     * Send-timing stage: 1 after prepareUpload, 2 after the first send progress, 3 once every byte
     * is sent, 0 after the reply starts.
     */
    private int timingState;
    private Long startTime;
    private int        totalBytes;


    /**
     * The first call fixes the context and the handler thread for the instance, and later calls
     * ignore their context argument.
     */
    public static CloudScanHandler getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new CloudScanHandler(context);
        }
        return instance;
    }


    /**
     * Formats the file's last-modified day as yyyy-MM-dd.
     */
    public static String getFileDate(String file)
    {
        File   f    = new File(file);
        long   date = f.lastModified();

        SimpleDateFormat sdf         = new SimpleDateFormat("yyyy-MM-dd");
        String           date_string = "";
        // lastModified returns 0 for a missing file, so a path that does not exist yields today's
        // date instead.
        if (date > 0)
        {
            date_string = sdf.format(new Date(new File(file).lastModified()));
        }
        else
        {
            Date todayDate = new Date();
            date_string = sdf.format(todayDate);
        }

        return date_string;
    }


    /**
     * The internal Handler is built with no explicit Looper, so it binds to the calling thread's
     * looper. Messages 1100 and 1101, and with them prepareUpload and handleResult, run on that
     * thread.
     */
    private CloudScanHandler(Context context)
    {
        // The application context is kept so the singleton does not hold an activity.
        this.context = context.getApplicationContext();
        httpClient = new HttpClient(this.context, this);
        config = new CloudScanRecord(this.context);

        // 1100: request packet built, 1101: response parsed
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                try
                {
                    if (msg.what == 1100)
                    {
                        CloudScanHandler.this.prepareUpload();
                    }
                    else
                    {
                        if (msg.what == 1101)
                        {
                            ScanLog.logDebug("CloudHandler",
                                             "else if (msg.what == MessageDefine.CLOUD_PARSE_PACKET_COMPLETED) {");
                            handleResult();
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    ScanLog.logDebug("clound", "Exception e");

                    // A failure while sending the packet (1100) reports status 4, and a failure
                    // while handling the parsed result (1101) reports 6. For example, a build
                    // thread that left responseBytes null makes prepareUpload throw and ends here
                    // with 4.
                    int statusCode = 6;
                    if (msg.what == 1100)
                    {
                        statusCode = 4;
                    }
                    handleFailure(statusCode);
                }
            }
        };
    }

    /**
     * Builds the device values sent with every cloud request
     */
    final ContentValues buildRequestParams()
    {
        ContentValues values = new ContentValues();
        values.put("IMEI", CommonMethod.getImei(context));
        values.put("IMSI", CommonMethod.getSubscriberId(context));
        values.put("UID", NQUserManager.getUID(context));
        values.put("isAllowInstallOther", isInstallFromUnknownAllowed(context));
        values.put("isRootPower", isDeviceRooted());
        return values;
    }


    /**
     * Determines if the phone has been rooted by checking if "su" executable exists
     */
    public static boolean isDeviceRooted()
    {
        boolean isRooted = false;

        // Environment.getRootDirectory is the system partition, so the checks cover bin, xbin and
        // sbin under it.
        String rootDir = Environment.getRootDirectory().getPath().trim();
        isRooted = new File(rootDir + "/bin/su").exists();
        isRooted = isRooted || new File(rootDir + "/xbin/su").exists();
        isRooted = isRooted || new File(rootDir + "/sbin/su").exists();

        return isRooted;
    }


    /**
     * Reads the unknown-sources setting; returns true when it allows installing from unknown
     * sources
     */
    public static boolean isInstallFromUnknownAllowed(Context context)
    {
        // The setting defaults to 0 (not allowed) when it is absent.
        return (0 != Settings.Secure.getInt(context.getContentResolver(),
                                            Settings.Secure.INSTALL_NON_MARKET_APPS,
                                            0));
    }


    /**
     * Passes the status to the listener's error callback through cancelRequest, then sends the
     * per-type failure message and releases the instance.
     */
    private void handleFailure(int statusCode)
    {
        cancelRequest(statusCode);

        // notify failure
        if (listenerHandler == null)
        {
            release();
        }
        else
        {
            Message msg;
            // Types 12, 14 and 15 map to 1003, 1004 and 1001. Types 13, 32 and any other type send
            // no failure message, though release still sends 1205.
            switch (scanType)
            {
                case 12:
                    msg = new Message();
                    msg.what = 1003;
                    listenerHandler.sendMessage(msg);
                    break;
                case 14:
                    msg = new Message();
                    msg.what = 1004;
                    listenerHandler.sendMessage(msg);
                    break;
                case 15:
                    msg = new Message();
                    msg.what = 1001;
                    listenerHandler.sendMessage(msg);
                    break;
                // Type 16 shares type 31's message, so both report failure as 1006.
                case 16:

                case 31:
                    msg = new Message();
                    msg.what = 1006;
                    listenerHandler.sendMessage(msg);
                    break;
                default:
                    break;

            }
            release();
        }
    }


    /**
     * Make the actual http request
     */
    private void dispatchRequest() throws NetworkErrorException
    {
        // With no network the request ends before any build thread starts, and start() releases
        // the instance and rethrows.
        if (!DeviceInfo.isNetworkConnected(context))
        {
            throw new NetworkErrorException();
        }

        switch (scanType)
        {
            case 12:
                startReportRequest();
                break;

            case 13:
                startScanRequest(cloudCommand);
                break;

            case 14:
                startDetailRequest(cloudCommand);
                break;

            case 15:
                startQueryRequest();
                break;

            case 16:
                startListRequest();
                break;

            case 31:
                startCloudRequest();
                break;

            case 32:
                // Set before the protection build thread starts, so the builder sees it.
                CloudScanConfig.serverMode = 4;
                startProtectionRequest();
                break;

            // An unknown type also reaches start()'s catch block, which releases the instance and
            // rethrows.
            default:
                throw new IllegalStateException();
        }
    }


    /**
     * Throws NetworkErrorException when offline; after any failure here the instance is released,
     * so callers must call getInstance again.
     */
    public void start(ICloudListener listener, int scanType, Handler handler) throws NetworkErrorException
    {
        // a request that is still running is cancelled first
        if (running)
        {
            // These go to the previous request's listener and handler, which are replaced only
            // after it has been sent error 1003.
            notifyFinished();
            cancelRequest(1003);
        }

        this.listener = listener;
        listenerHandler = handler;
        this.scanType = scanType;

        // set up tracking state
        responseBytes = null;
        running = true;
        // Each start gets a new number, so a build thread still running for an earlier start finds
        // its number out of date and drops its packet.
        requests++;

        try
        {
            // start request and receive response
            dispatchRequest();
        }
        catch (Exception e)
        {
            // The catch can rethrow e because dispatchRequest declares only NetworkErrorException
            // and everything else it throws is unchecked.
            running = false;
            release();
            throw e;
        }
    }


    public void setApkList(ArrayList apkList)
    {
        this.apkList = apkList;
    }


    /**
     * Runs on the handler thread for message 1100 and sends the packet that the build thread left
     * in responseBytes.
     */
    final void prepareUpload()
    {
        // A build that threw leaves responseBytes null, and this exception makes the handler
        // report status 4.
        if (responseBytes == null)
        {
            throw new InvalidParameterException();
        }

        // record timing info
        if (scanType == 31 ||
            scanType == 16)
        {
            // The clock starts here and totalBytes holds the packet length, so onSendProgress can
            // tell when the last byte is sent.
            startTime = System.currentTimeMillis();
            timingState = 1;
            totalBytes = responseBytes.length;
        }

        // cancelRequest and release clear the client, so a start that cancelled an older request
        // needs a new one here.
        if (httpClient == null)
        {
            httpClient = new HttpClient(context, this);
        }
        token = DeviceInfo.getNetworkTypeName(context);
        // The reply arrives later through onHttpResult, which stores it in responseBytes again.
        httpClient.send(SdkConfig.cloudAddress, responseBytes);
        // The packet is cleared at once so that responseBytes holds nothing until the reply
        // arrives.
        responseBytes = null;
    }


    /**
     * Keeps a builder thread's packet, unless a later start has replaced its request
     */
    private void keepPacket(int request, byte[] built)
    {
        // Compares the number captured when the build began with the current count. If start ran
        // again meanwhile, 2 no longer equals 3 and the packet is discarded.
        if (request == requests)
        {
            responseBytes = built;
        }
    }


    /**
     * Builds the software lib request packet on a background thread
     */
    private void startDetailRequest(final CloudRequestParams params)
    {
        // The request number is captured on the starting thread, before the build begins, so later
        // starts can be told apart.
        final int request = requests;

        new Thread(new Runnable()
        {

            public void run()
            {
                try
                {
                    CloudRequestBuilder pb = new CloudRequestBuilder(buildRequestParams(), context);
                    keepPacket(request, pb.buildSoftwareLibRequest(cloudCommand));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // A failed build still posts 1100 when it is current, and prepareUpload then finds
                // null and reports status 4.
                if (running && request == requests)
                {
                    handler.sendMessage(handler.obtainMessage(1100));
                }
                else if (request == requests)
                {
                    // A current request that has been cancelled drops its packet so it cannot be
                    // sent later.
                    responseBytes = null;
                }
            }
        }).start();
    }


    /**
     * Builds the scan request packet on a background thread
     */
    private void startScanRequest(final CloudRequestParams params)
    {
        final int request = requests;
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    CloudRequestBuilder pb = new CloudRequestBuilder(buildRequestParams(), context);
                    keepPacket(request, pb.buildSoftwareLibRequest(cloudCommand));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                if (running && request == requests)
                {
                    handler.sendMessage(handler.obtainMessage(1100));
                }
                else if (request == requests)
                {
                    responseBytes = null;
                }
            }
        }).start();
    }


    /**
     * Builds the cloud scan request packet on a background thread
     */
    private void startCloudRequest()
    {
        final int request = requests;

        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    // When cancelled before building, run returns at once and posts no message.
                    if (!running)
                    {
                        return;
                    }
                    CloudRequestBuilder pb = new CloudRequestBuilder(CloudScanHandler.this, buildRequestParams(), null, context);
                    keepPacket(request, pb.buildRequestBytes());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                if (running && request == requests)
                {
                    handler.sendMessage(handler.obtainMessage(1100));
                }
                else if (request == requests)
                {
                    responseBytes = null;
                }
            }
        }).start();
    }


    /**
     * Builds the request packet for the apk list on a background thread
     */
    private void startListRequest()
    {
        final int request = requests;
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    ScanLog.logDebug("CloudHandler", "begin CloudRequest");
                    CloudRequestBuilder pb = new CloudRequestBuilder(CloudScanHandler.this,
                                                         buildRequestParams(),
                                                         apkList,
                                                         context);
                    keepPacket(request, pb.buildRequestBytes());
                    ScanLog.logDebug("CloudHandler", "end CloudRequest");
                }
                catch (OperationCanceledException e)
                {
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                if (running && request == requests)
                {
                    handler.sendMessage(handler.obtainMessage(1100));
                }
                else if (request == requests)
                {
                    responseBytes = null;
                }
            }
        }).start();
    }


    /**
     * Builds the protection request packet on a background thread
     */
    private void startProtectionRequest()
    {
        final int request = requests;
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    CloudRequestBuilder pb = new CloudRequestBuilder(buildRequestParams(), context);
                    keepPacket(request, pb.buildProtectRequestBytes());
                }
                catch (Exception e)
                {
                    // a cancelled build is not printed
                    if (!(e instanceof OperationCanceledException))
                    {
                        e.printStackTrace();
                    }
                }
                if (running && request == requests)
                {
                    handler.sendMessage(handler.obtainMessage(1100));
                }
                else if (request == requests)
                {
                    responseBytes = null;
                }
            }
        }).start();
    }


    /**
     * Make a query request to server
     */
    private void startQueryRequest()
    {
        final int request = requests;
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    CloudRequestBuilder pb = new CloudRequestBuilder(buildRequestParams(), context);
                    keepPacket(request, pb.buildApkRequest(cloudCommand));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                if (running && request == requests)
                {
                    handler.sendMessage(handler.obtainMessage(1100));
                }
                else if (request == requests)
                {
                    responseBytes = null;
                }
            }
        }).start();
    }


    /**
     * Send a report request to server
     */
    private void startReportRequest()
    {
        final int request = requests;
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    CloudRequestBuilder pb = new CloudRequestBuilder(buildRequestParams(), context);
                    keepPacket(request, pb.buildRateRequest(cloudCommand));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                if (running && request == requests)
                {
                    handler.sendMessage(handler.obtainMessage(1100));
                }
                else if (request == requests)
                {
                    responseBytes = null;
                }
            }
        }).start();
    }


    /**
     * Start background thread to parse response.
     */
    private void startParsing()
    {
        // Thrown on the calling thread, so onHttpResult catches it and reports status 6.
        if (responseBytes == null)
        {
            throw new NullPointerException();
        }

        new Thread(new Runnable()
        {
            public void run()
            {
                byte[] httpDataBytes = null;
                try
                {
                    // The compressed reply is decompressed off the handler thread, and
                    // responseBytes is cleared right after.
                    httpDataBytes = Compressor.decompress(responseBytes);
                    responseBytes = null;
                    // A request cancelled during decompression returns here, without the 1101
                    // message or the final notification.
                    if (!running)
                    {
                        return;
                    }

                    // The new parser goes into the field that handleResult reads; the local String
                    // declared below shadows the field, hence the qualified name.
                    result = new CloudResponseParser(CloudScanHandler.this, httpDataBytes, context, apkList);

                    // In debug builds the decompressed reply is written as response.xml to
                    // external storage.
                    if (NQConfig.debugEnabled)
                    {
                        String cloudFilePath = Environment.getExternalStorageDirectory().getPath() + "/response.xml";
                        writeFile(cloudFilePath, httpDataBytes);
                    }

                    // The reply is decoded as UTF-8 only for logging.
                    String result = new String(httpDataBytes, "utf-8");
                    ScanLog.logDebug("Cloud", result);

                    // set channel and app version values in result
                    if (cloudCommand != null && (scanType == 12 ||
                                                 scanType == 14))
                    {
                        CloudScanHandler.this.result.onStatus(cloudCommand.getChannel(), cloudCommand.getAppVersion());
                    }

                    ScanLog.logDebug("clound", "CLOUD_COMMAND_ADD_PROTECTION");
                    // For protection requests the report flags are cleared before the reply is
                    // parsed.
                    if (scanType == 32)
                    {
                        ProtectionDataManager.getInstance(context).clearReportFlags();
                    }

                    ScanLog.logDebug("clound", "parseResponse");

                    // parse response
                    CloudScanHandler.this.result.start();
                }
                catch (OperationCanceledException e)
                {
                    running = false;
                    ScanLog.logDebug("clound", "OperationCanceledException");
                }
                catch (Exception e)
                {
                    running = false;
                    ScanLog.logDebug("clound", "Exception e");

                    e.printStackTrace();
                }
                // A parse that threw or was cancelled sets running false, reports error 1001 and
                // releases; only a complete parse posts 1101.
                if (running)
                {
                    ScanLog.logDebug("clound", "obtainMessage(MessageDefine.CLOUD_PARSE_PACKET_COMPLETED)");
                    handler.sendMessage(handler.obtainMessage(1101));
                }
                else
                {
                    ScanLog.logDebug("clound", "mIsRun == false");
                    // Error 1001 reaches the listener only when release has not yet cleared it.
                    cancelRequest(1001);
                    release();
                }

                // After a success this sends 1205 before handleResult runs; after a failure,
                // release has already sent it and cleared the handler.
                notifyFinished();
            }
        }).start();
    }


    /**
     * Returns null when the file is missing or reading throws an IOException, otherwise a buffer
     * sized to the file length.
     */
    public static byte[] readFileBytes(String fileName)
    {
        byte[] fileBytes = null;

        try
        {
            File file = new File(fileName);
            if (file.exists())
            {
                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file), 4096);

                // The length is cast to int, and one read call fills the buffer.
                int contentLen = (int) file.length();
                fileBytes = new byte[contentLen];

                try
                {
                    bis.read(fileBytes, 0, contentLen);
                }
                finally
                {
                    bis.close();
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return fileBytes;
    }


    /**
     * A null buffer writes nothing; other failures are printed and the method returns without a
     * result.
     */
    public static void writeFile(String filename, byte[] buffer)
    {
        if (buffer != null)
        {
            File f = new File(filename);
            // The file is created when missing, and FileOutputStream then overwrites any earlier
            // contents.
            if (!f.exists())
            {
                try
                {
                    f.createNewFile();
                }
                catch (IOException e1)
                {
                    e1.printStackTrace();
                    return;
                }
            }
            FileOutputStream fileOutputStream;
            try
            {
                fileOutputStream = new FileOutputStream(f);
                fileOutputStream.write(buffer);
                fileOutputStream.close();
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }


    /**
     * Writes one line per package to upload_info.txt in the app's files directory, replacing the
     * old file. An IOException reaches the caller.
     */
    public static void saveUploadInfo(ArrayList list, Context context) throws IOException
    {
        String content = "";
        for (Iterator localIterator = list.iterator(); localIterator.hasNext(); )
        {
            CloudApkInfo perPkg = (CloudApkInfo) localIterator.next();
            // Fields are joined with ###, as in name###path###size###part###sha1 followed by a
            // newline.
            content = content + perPkg.getPkgName() + "###";
            content = content + perPkg.getInstallPath() + "###";
            content = content + perPkg.getSize() + "###";
            content = content + perPkg.getPart() + "###";

            String sha1 = "";
            try
            {
                sha1 = CommonMethod.getFileSha1(perPkg.getInstallPath());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // If hashing the install path throws, the SHA-1 field is left empty and the line is
            // still written.
            content = content + sha1 + "\n";
        }

        // Same path as getUploadInfoPath, which the instance uses to delete the file.
        String path  = context.getFilesDir() + "/upload_info.txt";
        File   file = new File(path);
        if (file.exists())
        {
            file.delete();
        }
        try
        {
            file.createNewFile();
            FileOutputStream fos = null;
            try
            {
                fos = new FileOutputStream(file);
                fos.write(content.getBytes());
            }
            finally
            {
                if (fos != null)
                {
                    fos.close();
                    fos = null;
                }
            }
        }
        catch (IOException e)
        {
            throw e;
        }
    }


    /**
     * Returns true only when the parser gave a non-empty upload list and it was saved. A save that
     * throws also returns false.
     */
    private boolean saveUploadList(CloudResponseParser result)
    {
        boolean isAutoUploadList = false;
        // The list is taken from the parser for this save and then written to the file.
        ArrayList list = result.takeUploadList();

        if (list != null && list.size() > 0)
        {
            try
            {
                saveUploadInfo(list, context);
                isAutoUploadList = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            // With no packages to upload, a leftover file from an earlier scan is deleted.
            try
            {
                File file = new File(getUploadInfoPath());
                if (file.exists())
                {
                    file.delete();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return (isAutoUploadList);
    }


    private String getUploadInfoPath()
    {
        return context.getFilesDir() + "/upload_info.txt";
    }


    /**
     * Reads the first zip entry with the given suffix, such as a signature block.
     */
    public static byte[] readSignedEntry(String fileName, String fileType)
    {
        byte[] fileBytes = ZipReader.readEntryBySuffix(fileName, fileType);
        // An .RSA request with no such entry falls back to the .DSA entry.
        if (fileBytes == null && ".RSA".equals(fileType))
        {
            fileBytes = ZipReader.readEntryBySuffix(fileName, ".DSA");
        }
        return fileBytes;
    }


    //触发用户界面状态发生变更的消息
    final void notifyFinished()
    {
        // With no listener handler the message is dropped.
        if (listenerHandler != null)
        {
            listenerHandler.sendEmptyMessage(1205);
        }
    }


    /**
     * Set this instance to null
     */
    final void release()
    {
        // Sends 1205 before listenerHandler is cleared; any later notifyFinished call sends
        // nothing.
        notifyFinished();


        // destroy http client
        if (httpClient != null)
        {
            httpClient.cancel();
            httpClient = null;
        }

        // destroy parse result
        if (result != null)
        {
            result.release();
            result = null;
        }

        // clean up unused fields
        apkList = null;
        uploadTracker = null;
        cloudCommand = null;
        responseBytes = null;
        config = null;
        // The context is cleared, so any later use must go through getInstance, which builds a new
        // handler.
        context = null;
        listenerHandler = null;
        listener = null;
        // Releasing the instance drops the singleton, so getInstance makes a fresh object with a
        // fresh Handler.
        instance = null;
    }


    /**
     * Handles a parsed response: notifies the listener, stores the upload list, starts the upload over Wi-Fi and
     * reports the result for the current scan type.
     */
    final void handleResult()
    {
        // Runs on the handler thread for message 1101. Any exception here sends the handler to
        // handleFailure with status 6.
        ScanLog.logDebug("CloudHandler", "handleResult() throws Exception ");
        if (result == null)
        {
            throw new NullPointerException();
        }
        // Cleared before the listener is called, so a start from inside complete() does not cancel
        // this finished request.
        running = false;
        reportUrl = result.getReportUrl();
        scanResult = result.getCloudVersion();
        if (listener != null)
        {
            listener.complete(1000);
            ScanLog.logDebug("CloudHandler", "mListener.complete(CloudListener.CLOUD_SCAN_SUCCEES);");
        }

        // The upload URL is stored only when a non-empty upload list was saved and the reply
        // carried a report URL.
        if (saveUploadList(result))
        {
            if (!TextUtils.isEmpty(reportUrl))
            {
                ScanLog.logDebug("CloudHandler",
                                 "if (isAutoUploadList(mCloudResult) && !TextUtils.isEmpty(mReportUploderUrl))");
                ScanSettings.putString(context, NQSPFManager.EnumJallaRen.upload_suspect_2_server_url, reportUrl);
                // The upload starts now only over Wi-Fi and reports to the internal handler.
                if (DeviceInfo.isWifiConnected(context))
                {
                    ScanLog.logDebug("CloudHandler", "if (isWifiConn)");
                    if (uploadTracker == null)
                    {
                        uploadTracker = new PkgReportUploader(context, handler);
                    }

                    uploadTracker.startUpload();
                }
            }
        }

        if (listenerHandler == null)
        {
            release();
        }
        else
        {
            Message msg;

            // Types 12, 14 and 15 send 1202, 1203 and 1200, and type 13 sends 1204; types 16 and
            // 31 send 1201, type 31 first marking the cloud scan state.
            switch (scanType)
            {
                case 12:
                    if (listenerHandler != null)
                    {
                        msg = new Message();
                        msg.what = 1202;
                        listenerHandler.sendMessage(msg);
                    }
                    break;
                case 13:
                    // Type 13 deletes the block data and config files and tells MainService to
                    // apply block command 4 before notifying.
                    ScanCommon.deleteFile(context.getFilesDir() + NetConstants.BLOCK_DATA_FILE);
                    ScanCommon.deleteFile(context.getFilesDir() + NetConstants.BLOCK_CONFIG_FILE);
                    Intent intent = MainService.createIntent(context, 1);
                    intent.putExtra("BlockCommand", 4);
                    context.startService(intent);
                    if (listenerHandler != null)
                    {
                        msg = new Message();
                        msg.what = 1204;
                        listenerHandler.sendMessage(msg);
                    }
                    break;
                case 14:
                    if (listenerHandler != null)
                    {
                        msg = new Message();
                        msg.what = 1203;
                        listenerHandler.sendMessage(msg);
                    }
                    break;
                case 15:
                    if (listenerHandler != null)
                    {
                        msg = new Message();
                        msg.what = 1200;
                        Bundle b = new Bundle();
                        // apkIsNeed carries the parser's cloud version value and reportUrl the
                        // server's report address.
                        b.putString("apkIsNeed", scanResult);
                        b.putString("reportUrl", reportUrl);
                        msg.setData(b);
                        listenerHandler.sendMessage(msg);
                    }
                    break;
                case 31:
                    // Only type 31 records the cloud scan state; it then shares type 16's 1201
                    // message.
                    ScanSettings.setCloudScanState(context, true);
                    // falls through
                case 16:
                    if (listenerHandler != null)
                    {
                        msg = new Message();
                        msg.what = 1201;
                        listenerHandler.sendMessage(msg);
                    }
                    break;

                default:
                    release();
                    throw new IllegalStateException();
            }
            // Each case that reaches here releases the instance after its message is sent.
            release();
        }
    }


    /**
     * Reports status 1002 to the listener, then ends the request and releases the instance.
     */
    public void stop()
    {
        ScanLog.logDebug("CloudHandler", "stop");
        cancelRequest(1002);

        release();
    }


    /**
     * A positive status goes to the listener's error callback; zero or a negative status cancels
     * silently. Unlike release, it keeps the listener, handler and instance.
     */
    public void cancelRequest(int errorStatus)
    {
        ScanLog.logDebug("CloudHandler", "cancel");
        // The listener's error callback is called before running is cleared.
        if (errorStatus > 0)
        {
            if (listener != null)
            {
                listener.error(errorStatus);
            }
        }

        // updates termination state
        running = false;

        // destroy http client
        if (httpClient != null)
        {
            httpClient.cancel();
            httpClient = null;
        }

        responseBytes = null;
        apkList = null;

        // destroy parse result
        if (result != null)
        {
            result.release();
            result = null;
        }
    }


    @Override
    public void onHttpResult(int errorCode, byte[] response)
    {
        // Any non-zero transport error code is reported as status 4.
        if (errorCode != 0)
        {
            handleFailure(4);
        }
        else
        {
            // The reply is stored in responseBytes before startParsing checks it there.
            responseBytes = response;
            try
            {
                // The old parser is cleared so a failure before the new one is built leaves no
                // stale result for handleResult.
                result = null;
                startParsing();      // returns immediately
            }
            catch (Exception e)
            {
                handleFailure(6);
            }
        }
    }


    /**
     * Only for types 31 and 16, the first progress call records connection time. The call whose
     * total equals the packet length then records post time. With a 2048-byte packet, a report of
     * 1024 moves stage 1 to 2, and 2048 moves 2 to 3.
     */
    @Override
    public void onSendProgress(long sendTotal)
    {
        if (scanType == 31 ||
            scanType == 16)
        {
            // Only the first progress report after prepareUpload finds stage 1.
            if (timingState == 1)
            {
                timingState = 2;
                Long diff = System.currentTimeMillis() - startTime;
                config.setChainEstablishConnUsetime(diff.toString());
                startTime = System.currentTimeMillis();
            }

            // Packet sent
            if (totalBytes == sendTotal)
            {
                // The post time is recorded only after the connection time, so a missed first
                // report leaves it unrecorded.
                if (timingState == 2)
                {
                    Long diff = System.currentTimeMillis() - startTime;
                    config.setConveyPostUsetime(diff.toString());
                    startTime = System.currentTimeMillis();
                    timingState = 3;
                }
            }
        }
    }


    @Override
    public void onReceiveProgress(long sendSize)
    {

    }


    /**
     * At stage 3 this records the wait between the last sent byte and the reply's start, then
     * resets to 0.
     */
    @Override
    public void onResponseStart(long sendSize)
    {
        if (scanType == 31 ||
            scanType == 16)
        {
            // The stage is reset so a second start callback for the same send records nothing.
            if (timingState == 3)
            {
                timingState = 0;
                Long diff = System.currentTimeMillis() - startTime;
                config.setWaitReplyUsetime(diff.toString());
            }
        }
    }

}
