/*
 * Records the timings and outcome of one cloud scan pass in a preferences store and appends them
 * as a quoted, comma-separated row to a log file in the app's files directory. The setters write
 * each value to the store under an EnumCloudPassage key, so a record can be filled in across
 * several calls. saveRecord then reads the values back and writes the row, and clear empties the
 * store for the next pass. Unset values read as "-1", except status code, cancel tag and scan
 * type, which read as "0".
 */
package com.nq.sdk.scan.cloud.bean;

import android.content.Context;

import com.nq.sdk.common.util.NQSPFManager;
import com.nq.sdk.common.util.NQSPFManager.EnumCloudPassage;
import com.nq.sdk.common.util.PrefsWrapper;
import com.nq.sdk.net.config.NetConstants;
import com.nq.sdk.scan.cloud.MaliciousWebsiteLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

public class CloudScanRecord {
	
	/**
	 * When true, saveRecord also writes a fixed sample row through MaliciousWebsiteLogger after
	 * its own row.
	 */
	private boolean debugMode = false;
	
	private Context context =null;
	
	private PrefsWrapper passageStore;
	
	public CloudScanRecord(Context context){
		this.context =context;
		// Every getter and setter reads and writes this one store, taken from NQSPFManager's
		// cloudPassageLogPrefs.
		passageStore=NQSPFManager.initInstance(context).cloudPassageLogPrefs;
	}
	
	/**
	 * Empties the store, after which every getter returns its default again; saveRecord does not
	 * do this itself.
	 */
	public void clear(){
		passageStore.clear();	
	}
	
	public void  setScanId(String scanId){
		passageStore.putString(EnumCloudPassage.scan_id, scanId);
	}
	public String getScanId(){
	    return passageStore.getString(EnumCloudPassage.scan_id, "-1");
	}
	
	public void setApn(String apn){
		passageStore.putString(EnumCloudPassage.apn, apn);
	}
	public String getApn(){
		return passageStore.getString(EnumCloudPassage.apn,"-1");
	}
	
	public void setCloudStartTime(String cloudStartTime){
		passageStore.putString(EnumCloudPassage.cloud_start_time, cloudStartTime);
	}
	public String getCloudStartTime(){
		return passageStore.getString(EnumCloudPassage.cloud_start_time,"-1");
	}
	
	public void setLocalScanningUsetime(String localScanningUsetime){
		passageStore.putString(EnumCloudPassage.local_scanning_usetime, localScanningUsetime);
	}
	public String getLocalScanningUsetime(){
		return passageStore.getString(EnumCloudPassage.local_scanning_usetime,"-1");
	}
	
	public void setChainEstablishConnUsetime(String chainConnUsetime){
		passageStore.putString(EnumCloudPassage.chain_establish_conn_usetime, chainConnUsetime);
	}
	public String getChainEstablishConnUsetime(){
		return passageStore.getString(EnumCloudPassage.chain_establish_conn_usetime,"-1");
	}
	
	public void setConveyPostUsetime(String conveyPostUte){
		passageStore.putString(EnumCloudPassage.convey_post_usetime, conveyPostUte);
	}
	public String getConveyPostUsetime(){
		return passageStore.getString(EnumCloudPassage.convey_post_usetime,"-1");
	}
	
	public void setWaitReplyUsetime(String waitReplyUsetime){
		passageStore.putString(EnumCloudPassage.wait_reply_usetime, waitReplyUsetime);
	}
	public String getWaitReplyUsetime(){
		return passageStore.getString(EnumCloudPassage.wait_reply_usetime,"-1");
	}
	
	public void setScanType(String scanType){
		passageStore.putString(EnumCloudPassage.scan_type, scanType);
	}
	
	public String getCloudStatusCode(){
		return passageStore.getString(EnumCloudPassage.cloud_status_code,"0");
	}
	
	public void setCloudEndTime(String cloudEndTime){
		passageStore.putString(EnumCloudPassage.cloud_end_time, cloudEndTime);
	}
	
	public String getScanType(){
		return passageStore.getString(EnumCloudPassage.scan_type,"0");
	}
	
	
	public String getCloudCancelTag(){
		return passageStore.getString(EnumCloudPassage.cloud_cancel_tag,"0");
	}
	
	public String getCloudEndTime(){
		return passageStore.getString(EnumCloudPassage.cloud_end_time,"-1");
	}
	
	/**
	 * Builds twelve quoted, comma-separated columns from the currently stored values, in the order
	 * of the getter calls below, and ends them with a newline to form one row. The store is left
	 * unchanged, so the same values are written again unless clear or the setters change them
	 * first.
	 */
	public void saveRecord(){
		
		 StringBuffer sb = new StringBuffer();
		 sb.append('"').append(getScanId()).append('"').append(",");
		 sb.append('"').append(getApn()).append('"').append(",");
		 sb.append('"').append(getCloudStartTime()).append('"').append(",");
		 sb.append('"').append(getLocalScanningUsetime()).append('"').append(",");
		 sb.append('"').append(getChainEstablishConnUsetime()).append('"').append(",");
		 sb.append('"').append(getConveyPostUsetime()).append('"').append(",");
		 sb.append('"').append(getWaitReplyUsetime()).append('"').append(",");
		 sb.append('"').append(getWaitReplyUsetime()).append('"').append(",");
		 sb.append('"').append(getCloudStatusCode()).append('"').append(",");
		 sb.append('"').append(getCloudCancelTag()).append('"').append(",");
		 sb.append('"').append(getScanType()).append('"').append(",");
		 sb.append('"').append(getCloudEndTime()).append('"').append('\n');
		
		String writeData=sb.toString();
		// Follows the same path rule as the malicious-website log: the constant is appended to the
		// files directory with no separator added.
		File f = new File(context.getFilesDir() + NetConstants.CLOUD_PASSAGE_LOG_FILE);
		try{
            if(!f.exists()){
                f.createNewFile();
            }
            // Append mode keeps earlier rows, so each saveRecord call adds one row.
            FileWriter fw = new FileWriter(context.getFilesDir() + NetConstants.CLOUD_PASSAGE_LOG_FILE,true);
            // The finally block closes the writer even when write or flush throws. That exception
            // then reaches the outer catch, is printed, and saveRecord carries on normally.
            try {
                fw.write(new String(writeData.getBytes()));  
                fw.flush();  
            } finally {
                fw.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
		
		// Runs only after the passage row has been written, so in debug mode the sample row goes
		// to the malicious-website log file second.
		if(debugMode){
			 MaliciousWebsiteLogger mw=new MaliciousWebsiteLogger(this.context);
			 mw.setMaliciousWebsiteStartTime("2011-3-30 10:30:10");
			 mw.setVisitUrl("www.sample.example");
			 mw.setVisitUrlUsetime("123");
			 mw.setVisitNqserverUsetime("123");
			 mw.setClientReceiveNqserverUsetime("132");
			 mw.appendLog();
		}
	}

}
