/*
 * Downloads a virus database file straight to app storage, then on a worker thread unpacks it to
 * the update path and hands it to the scan controller. connect is overridden to stream the body
 * into fileName, and handleResponseBytes skips XML parsing to start the local update. Install
 * results are posted through a main-looper Handler, so those callbacks run on the main thread.
 * setFileName and setVersion must be called before starting, because connect and the install read
 * them.
 */
package com.nq.sdk.net.approtocol.processor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.nq.sdk.ScanLog;
import com.nq.sdk.common.AppInfo;
import com.nq.sdk.common.util.LeakCheckPrefs;
import com.nq.sdk.common.util.NQSPFManager.EnumIMConfig;
import com.nq.sdk.common.util.VirusDbPaths;
import com.nq.sdk.scan.i.IUpdateVirusDBCallback;
import com.nq.sdk.scan.impl.ScanController;
import com.nq.sdk.scan.ScanCommon;
import com.jallaren.codec.Compressor;

import java.io.File;
import java.io.IOException;

public class VirusDbDownloadProcessor extends AsyncProcessor {
	protected String fileName;
	protected String version;
	private final IUpdateVirusDBCallback callback;
	protected Handler handler;

	public VirusDbDownloadProcessor(Context context,
			IUpdateVirusDBCallback callback) {
		super(context);
		this.callback = callback;
		// 3002 reports status 3, 3004 reports finish 0, and 3005 reports fail -1 and then finish
		// -1.
		this.handler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 3004:
					if (VirusDbDownloadProcessor.this.callback != null) {
						VirusDbDownloadProcessor.this.callback
								.onUpdateAVDBFinish(0);
					}
					break;
				case 3005:
					if (VirusDbDownloadProcessor.this.callback != null) {
						VirusDbDownloadProcessor.this.callback
								.onUpdateAVDBFail(-1);
						VirusDbDownloadProcessor.this.callback
								.onUpdateAVDBFinish(-1);
					}
					break;
				case 3002:
					if (VirusDbDownloadProcessor.this.callback != null) {
						VirusDbDownloadProcessor.this.callback
								.onUpdateProcessStatus(3);
					}
					break;
				default:
					break;
				}
			}

		};
	}

	/**
	 * Posts status 3 before the install and one result message after it, where a return of zero
	 * counts as success. Nothing is posted if appValue has already been released.
	 */
	private void startLocalUpdate() {
		new Thread() {
			@Override
			public void run() {
				ScanLog.logDebug("AVService", "run() Start update local AVDB.");
				if (handler != null && appValue != null) {

					Message msg = handler
							.obtainMessage(3002);
					handler.sendMessage(msg);

					int totalScanCount = downloadAndInstall(fileName,
							version, background);

					Message msg2 = null;
					if (totalScanCount == 0) {
						msg2 = handler.obtainMessage(3004);
					} else {
						msg2 = handler.obtainMessage(3005);
					}
					ScanLog.logDebug("AVService", "update local avdb result : " + totalScanCount);
					handler.sendMessage(msg2);
				}

			}
		}.start();

	}

    
    /**
     * Returns 0 when the version matches the stored one or a scan is running, otherwise the scan
     * controller's result, or -1 on any exception. The canonical-path check rejects names that
     * resolve outside the files directory, such as "../x", before anything is unpacked. The
     * archive is deleted after it is inflated.
     */
    public int downloadAndInstall(String lvfFileName, String version, boolean isBackgroundMode) {     
        int ret = 0;
        this.background = isBackgroundMode;
        
        File dir = new File(this.context.getFilesDir() + "/virusdb");
        if (!dir.exists()) {
            dir.mkdir();
        }
        
        String target = VirusDbPaths.getUpdateFilePath(this.context);
        String source = this.context.getFilesDir() + "/" + lvfFileName;

        try {
        	String baseDir = this.context.getFilesDir().getCanonicalPath() + File.separator;
        	if (!new File(source).getCanonicalPath().startsWith(baseDir)) {
        		throw new IOException("Invalid file name: " + lvfFileName);
        	}
        	Compressor.inflateFile(source, target);
        	ScanCommon.deleteFile(source);
        	
            if (!version.equals(LeakCheckPrefs.getString(context, EnumIMConfig.virusDBVer,
                    AppInfo.getDefaultVirusDbVersion(context)))) {
                LeakCheckPrefs.putString(this.context, EnumIMConfig.newVirusDBPath,
                		target);
                LeakCheckPrefs.putString(this.context, EnumIMConfig.newVirusDBVer, version);
                
                // While a scan runs, the new path and version stay recorded and ret remains 0.
                if (!ScanController.getInstance(this.context).isScanning()) {
                    ret = ScanController.getInstance(this.context).updateVirusDB(callback, target, version);
                }
                
            }
        } catch (Exception e) {
        	e.printStackTrace();
            
            ret = -1;
        }
        
        return ret;
    }

	@Override
	protected void onDownloadProgress(long progress) {
		ScanLog.logDebug("AVService", "Current download length is " + progress);
		
		if (this.callback != null) {
			this.callback.onUpdateDownloadProgress(progress,
					this.contentLength);
		}
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	protected void connect(String server, byte[] b, boolean isRetrying)
			throws IOException {
		// Resolves fileName inside the app's files directory, which is where downloadAndInstall
		// later reads it from.
		String filePath = context
				.getFileStreamPath(fileName).getCanonicalPath();
		this.connection.sendToFile(server, b, filePath);
	}

	@Override
	protected void onBeforeRequest(boolean bg, int mode) {
		if (!TextUtils.isEmpty(this.fileName)) {
			getAppValue().lvfName = this.fileName;
		}
	}

	@Override
	protected void handleResponseBytes(byte[] bdata) {
		startLocalUpdate();
	}

	@Override
	protected void onRequestError(int errorCode) {
		if (this.callback != null) {
			this.callback
					.onUpdateAVDBFail(errorCode);
			this.callback.onUpdateAVDBFinish(-1);
		}
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
