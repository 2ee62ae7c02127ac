/*
 * Uploads a package report to the URL held in scan settings and drops the uploader once the upload
 * ends. startUpload reuses or creates a single CloudReportUploader with this object as its
 * callback, cancels whatever that uploader was doing, and then starts the report. onFinished posts
 * the teardown to the supplied Handler, so the uploader field is cleared on that handler's thread.
 */
package com.nq.sdk.scan.cloud;

import android.content.Context;
import android.os.Handler;

import com.nq.sdk.ScanLog;
import com.nq.sdk.common.util.NQSPFManager.EnumJallaRen;
import com.nq.sdk.common.util.ScanSettings;

public class PkgReportUploader implements ReportCallback{ 
	
	CloudReportUploader uploader = null;
	private Context context=null;
	private Handler handler =null;
	
	public PkgReportUploader(Context context,Handler handler){
		this.context=context;
		this.handler=handler;
	}
       
    public void startUpload(){
    	String action =ScanSettings.getString(context,EnumJallaRen.upload_suspect_2_server_url);
    	// A null, empty or whitespace-only URL setting means no upload is attempted at all.
    	if (action == null || action.trim().length() == 0) {
            return;
        }
    	
    	try {
    		if(uploader==null)
    			 uploader =new CloudReportUploader(context,this);
    		uploader.cancel();
    		ScanLog.logDebug("pkgReport", "mFileUploader.startUploadFile");
    		uploader.report(CloudReportUploader.buildReportUrl(action,context,CloudScanConfig.reportKey,CloudScanConfig.reportVersion),null);
    		
		} catch (Exception e) {
			// Any exception while building the URL or starting the report cancels and discards the
			// uploader, so the next call starts with a new one.
			if (uploader != null) {
        		uploader.cancel();
        		uploader =null;
            }
		}
	
    }

	@Override
	public void onProgress(long totalUploaded) {
	}

	@Override
	public void onFinished(boolean success) {
		ScanLog.logDebug("pkgReport", "onUploadCompleted == " + success);
		handler.post(new Runnable(){
			@Override
			public void run() {
				if (uploader != null) {
					uploader.cancel();
					uploader = null;
				}
			}
		});
	}
}
