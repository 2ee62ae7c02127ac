/*
 * Keeps the measurements of one malicious-website check in the private SharedPreferences file
 * "MaliciousWebsiteLog" and appends them as one line of quoted, comma-separated fields to a log
 * file under the app's files directory. Callers store the values through the setters first, each
 * of which commits synchronously, and then call appendLog, which reads them back. Any value never
 * stored comes out as "-1".
 */
package com.nq.sdk.scan.cloud;

import android.content.Context;
import android.content.SharedPreferences;

import com.jallaren.system.DeviceInfo;
import com.nq.sdk.NQUserManager;
import com.nq.sdk.common.util.CommonMethod;
import com.nq.sdk.net.config.NetConstants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;

public class MaliciousWebsiteLogger {
	private Context context =null;
	private SharedPreferences prefs;
	public MaliciousWebsiteLogger(Context context){
		this.context =context;
		// Every getter and setter goes through this one preferences file, so stored values outlive
		// this instance and stay until overwritten.
		prefs = this.context.getSharedPreferences("MaliciousWebsiteLog", Context.MODE_PRIVATE);
	}
	
	public String getMaliciousWebsiteStartTime(){
		return prefs.getString("malicious_website_start_time", "-1");
	}
	public void setMaliciousWebsiteStartTime(String time){
		prefs.edit().putString("malicious_website_start_time", time).commit();
	}
	
	public String getVisitUrl(){
		return prefs.getString("visit_url", "-1");
	}
	public void setVisitUrl(String url){
		prefs.edit().putString("visit_url", url).commit();
	}
	
	public String getVisitNqserverUsetime(){
		return prefs.getString("visit_nqserver_usetime", "-1");
	}
	public void setVisitUrlUsetime(String usetime){
		prefs.edit().putString("visit_url_usetime", usetime).commit();
	}
	
	public String getClientReceiveNqserverUsetime(){
		return prefs.getString("client_receive_nqserver_usetime", "-1");
	}
	public void setVisitNqserverUsetime(String usetime){
		prefs.edit().putString("visit_nqserver_usetime", usetime).commit();
	}
	
	public void setClientReceiveNqserverUsetime(String usetime){
		prefs.edit().putString("client_receive_nqserver_usetime", usetime).commit();
	}
	
	/**
	 * Writes seven columns in this order: start time, user id, a fixed "0", visited URL, local IP
	 * address, server visit time and client receive time. Values go inside the quotes exactly as
	 * stored, and the trailing newline makes each call add exactly one row.
	 */
	public void appendLog(){
		StringBuffer sb = new StringBuffer();
		sb.append('"').append(getMaliciousWebsiteStartTime()).append('"').append(",");
		String uid =NQUserManager.getUID(context);
		// An empty or missing UID is replaced by the IMEI.
		sb.append('"').append((uid == null || uid.length() == 0 ? CommonMethod.getImei(context) : uid)).append('"').append(",");
		sb.append('"').append("0").append('"').append(",");
		sb.append('"').append(getVisitUrl()).append('"').append(",");
		sb.append('"').append(DeviceInfo.getLocalIpAddress()).append('"').append(",");
		sb.append('"').append(getVisitNqserverUsetime()).append('"').append(",");
		sb.append('"').append(getClientReceiveNqserverUsetime()).append('"').append('\n');
		String log =sb.toString();
		// The constant is appended straight onto the directory path with no separator added, so it
		// has to supply its own leading separator.
		File f = new File(context.getFilesDir() + NetConstants.MALICIOUS_WEBSITE_LOG_FILE);
      try {
      	if(!f.exists())
           f.createNewFile();
           // The second argument opens the file in append mode, so earlier rows are kept. An
           // IOException from opening or writing is printed and swallowed, so appendLog never
           // reports a failure to its caller.
           FileWriter fw = new FileWriter(context.getFilesDir() + NetConstants.MALICIOUS_WEBSITE_LOG_FILE,true);
           fw.write(new String(log.getBytes()));  
           fw.flush();  
           fw.close();
       } catch (FileNotFoundException e) {
           e.printStackTrace();
       } catch (IOException e) {
           e.printStackTrace();
       }
	}
}
