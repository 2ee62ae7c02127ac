/*
 * Runs its own Looper that turns foreground-package and URL events into messages to
 * callbackHandler, all with what 2001 and an arg1 code picked by which protection category,
 * browser rule or payment URL matched. run() loads the payment URL substrings, creates loopHandler
 * and only then sets running. The public entry points post work to loopHandler only while both
 * exist, so calls made before the loop starts or after destroy() are dropped. Each event re-reads
 * three settings flags first. pidByProcess remembers the last pid seen per name so that one
 * process instance is reported once. A match also starts a separate thread that looks for virus
 * apps.
 */
package com.nq.sdk.protection;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.nq.sdk.NQUserManager;
import com.nq.sdk.ScanLog;
import com.nq.sdk.common.util.CommonMethod;
import com.nq.sdk.common.util.LeakCheckPrefs;
import com.nq.sdk.common.util.NQSPFManager.EnumIMConfig;
import com.nq.sdk.common.util.NQSPFManager.EnumJallaRen;
import com.nq.sdk.common.util.NQSPFManager.EnumSettingTag;
import com.nq.sdk.common.util.ScanSettings;
import com.nq.sdk.common.util.SettingPrefs;
import com.nq.sdk.protection.db.ProtectionDataManager;
import com.nq.sdk.protection.model.ProtectCategory;
import com.nq.sdk.scan.urlmonitor.UrlFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ProtectWorkThread extends Thread {
	
	private static final String TAG = "ProtectWorkThread";
	Context context = null;
	private ProtectionDataManager libStore;
	Handler callbackHandler = null;
	Handler loopHandler = null;
	boolean financeTipEnabled;
	boolean webBlockEnabled;
	/**
	 * Volatile because run() sets it on this thread while callers on other threads read it before
	 * posting.
	 */
	private volatile boolean running;
	/**
	 * URL substrings checked against incoming URLs; null before loading, after release, or if
	 * loading failed.
	 */
	private HashSet paymentUrls;
	/**
	 * Maps a process name to the last pid seen for it, with 0 meaning it was not running at that
	 * check.
	 */
	private Map pidByProcess = new HashMap();
	boolean financeProtect;
	private String appLabel;
	/**
	 * 创建一个新的工作线程实例
	 * @param context
	 * @param callbackHandler
	 */
	public ProtectWorkThread(Context context, Handler callbackHandler) {
		this.context = context;
		this.callbackHandler = callbackHandler;
		running = false;
		libStore = ProtectionDataManager.getInstance(this.context);
	}
	private void initPaymentUrls() {
		 loadPaymentUrls();
		
	}
	/**
	 * Returns at once when web blocking is off. Otherwise a non-empty name matching the browser
	 * pattern or the fixed substring sends arg1 3.
	 */
	final void handleBrowser(String foregroundPkgName)
	  {
	    if (!webBlockEnabled) {
	      return;
	    }
	    if (!TextUtils.isEmpty(foregroundPkgName) && (Pattern.compile("com.[a-zA-Z0-9.]*android.browser").matcher(foregroundPkgName).matches() || foregroundPkgName.contains("com.android.chrome")))
	    {
	      // This check also records the pid, so the first event from a new browser process sends
	      // the message and later events from the same pid do not.
	      if (isPidUnchanged(foregroundPkgName))
	        return;
	      this.callbackHandler.sendMessage(this.callbackHandler.obtainMessage(2001, 3, 0));
	      
	    }
	  }
	/**
	 * An empty pkgName means a URL event. Each payment substring found in the URL is compared with
	 * the stored isShowFloat value: if that value does not contain the substring, the URL is
	 * stored, arg1 4 is sent when tips are on, the worker starts and the loop moves on; if it
	 * does, the method returns. Example: substring "pay.x", URL ".../pay.x/a", stored "" stores
	 * the URL and reports; the same URL again finds "pay.x" stored and returns silently.
	 */
	final void handleEvent(String pkgName,String url) {
	    
		ScanLog.logDebug(TAG, "pkgName = "+pkgName);
	    if (TextUtils.isEmpty(pkgName)) {
	    	if(!TextUtils.isEmpty(url)){
	    		NQUserManager.isMember(context);
	    		if(paymentUrls != null){
	    			for(Object obj : paymentUrls){
	    				String proUrl = (String) obj;
	    				if(url.contains(proUrl)){
	    					String isShowFloat = ScanSettings.getString(context, EnumJallaRen.isShowFloat);
	    					String mDefaultBrowserPackage = UrlFilter.getDefaultBrowserPackage(context);
	    					// The result is discarded; the call serves only to record the default
	    					// browser's current pid.
	    					isPidUnchanged(mDefaultBrowserPackage);
	    					if(!isShowFloat.contains(proUrl)){
	    						ScanSettings.putString(context, EnumJallaRen.isShowFloat, url);
	    						if(financeTipEnabled)
	    							callbackHandler.sendMessage(callbackHandler.obtainMessage(2001, 4, 0));
	    						
	    						startWorker();
	    						continue;
	    					}
	    					return;
	    				}
	    			}
	    		}
	    	}
	      return;
	    }
	    // Package events are handled only when the user is a member and finance protection is on.
	    if (!(NQUserManager.isMember(context) && financeProtect)) {
	      return;
	    }
	    // Mixed membership is checked first, so an app listed under both finance and SNS sends
	    // arg1 6 rather than 2. Otherwise finance, SNS and game are tried in that order, sending
	    // arg1 2, 1 and 5.
	    if (isMixedProtect(pkgName)) {
	      if (!isPidUnchanged(pkgName)) {
	    	  ScanLog.logDebug(TAG, "MixProtect");
              if (financeTipEnabled)
                callbackHandler.sendMessage(callbackHandler.obtainMessage(2001, 6, 0));
              
              startWorker();
	      }
	    } else if (libStore.getNonSnsApp(pkgName, ProtectCategory.TYPE_FINANCE) != null) {
	      if (!isPidUnchanged(pkgName)) {
	    	  ScanLog.logDebug(TAG, "mPaymentSoftLibList");
              if (financeTipEnabled)
                callbackHandler.sendMessage(callbackHandler.obtainMessage(2001, 2, 0));
              
              startWorker();
	      }
	    } else if (libStore.getNonSnsApp(pkgName, ProtectCategory.TYPE_SNS) != null) {
	      if (!isPidUnchanged(pkgName)) {
	    	  ScanLog.logDebug(TAG, "mAccountSoftLibList");
	    	  PackageManager pm = context.getPackageManager();
	    	  try {
	    		  // If the package is not found, the exception is printed and appLabel keeps its
	    		  // previous value.
	    		  appLabel = pm.getApplicationInfo(pkgName, 1).loadLabel(pm).toString();
	    	  }
	    	  catch(NameNotFoundException e) {
	    		  e.printStackTrace();
	    	  }
              if (financeTipEnabled)
                callbackHandler.sendMessage(callbackHandler.obtainMessage(2001, 1, 0));
              
              startWorker();
	      }
	    }
	    else if(libStore.getNonSnsApp(pkgName, ProtectCategory.TYPE_GAME) != null)
    	{
    		  if(!isPidUnchanged(pkgName))
    		  {
    			  ScanLog.logDebug(TAG, "mGameSoftLibList");
    			  PackageManager pm = context.getPackageManager();
    			  try {
    				  appLabel = pm.getApplicationInfo(pkgName, 1).loadLabel(pm).toString();
    			  }
    			  catch(NameNotFoundException e) {
    				  e.printStackTrace();
    			  }
    			  if (financeTipEnabled)
    				  callbackHandler.sendMessage(callbackHandler.obtainMessage(2001, 5, 0));

    			  startWorker();
    		  }
    	}

	  }
	/**
	 * Runs on this thread once the loop has ended. Nulling pidByProcess is only sound because
	 * running is false by then, so no further work gets posted.
	 */
	private void release() {
		ScanLog.logDebug(TAG, "freeAll() ");
		if (pidByProcess != null) {
			pidByProcess.clear();
			pidByProcess = null;
		}
		clearPaymentUrls();
		running = false;
		this.loopHandler = null;
		  
	}
	
	
	/**
	 * 判断进程的pid与上次记录的是否相同，并更新记录
	 */
	private boolean isPidUnchanged(String pkgName) {
        // Worked cases (old, now → result): no record, 123 → records 123, false; 0, 123 → records
        // 123, true; 123, 123 → true; 123, 456 → records 456, false; 123, 0 → records 0, false; 0,
        // 0 → false.
        boolean res = false;

        // The map is keyed by process name, so pkgName matches only when the process name equals
        // it.
        Map runningTasks = getRunningProcessPids();
        int nowPid = 0;
        if (runningTasks.containsKey(pkgName))
            nowPid = Integer.valueOf(runningTasks.get(pkgName).toString()).intValue();

        if (this.pidByProcess.containsKey(pkgName)) {
            int oldPid = ((Integer)this.pidByProcess.get(pkgName)).intValue();
            if ((oldPid == 0) && (nowPid != 0)) {
                this.pidByProcess.put(pkgName, Integer.valueOf(nowPid));
                res = true;
            }
            else if ((nowPid == oldPid) && (nowPid != 0) && (oldPid != 0)) {
            	//pid相同
                res = true;
            } else {
                this.pidByProcess.put(pkgName, Integer.valueOf(nowPid));
            }
        } else {
            this.pidByProcess.put(pkgName, Integer.valueOf(nowPid));
        }
        return res;


    }
	final void loadPaymentUrls() {
		// Any failure is swallowed, leaving paymentUrls null; handleEvent then skips URL matching.
		try {
			clearPaymentUrls();
			paymentUrls = com.nq.sdk.protection.ProtectionDataManager.loadUrls(context);
			ScanLog.logDebug(TAG, "mPaymentUrlsLibList size = "+paymentUrls.size());
		} catch (Exception e) {}
		
	}
	/**
	 * True when the package appears in at least two of the three categories.
	 */
	private boolean isMixedProtect(String pkgName) {
		int cnt = 0;
		if(libStore.getNonSnsApp(pkgName, ProtectCategory.TYPE_SNS) != null)
		{
			cnt++;
		}
		if(libStore.getNonSnsApp(pkgName, ProtectCategory.TYPE_FINANCE) != null)
		{
			cnt++;
		}
		if(libStore.getNonSnsApp(pkgName, ProtectCategory.TYPE_GAME) != null)
		{
			cnt++;
		}
		
		if(cnt > 1)
		  return true;
		else 
			return false;
	}
	private void clearPaymentUrls() {
		if (paymentUrls != null) {
			paymentUrls.clear();
		    paymentUrls = null;
		 }
		
	}
	/**
	 * Spawns a new thread on every call, so the scan stays off the looper; arg2 carries the list
	 * size and obj the list itself.
	 */
	private void startWorker() {
		  new Thread() {
		    public void run() {
		      ArrayList virusList = CommonMethod.getVirusApps(context);
		      ScanLog.logDebug(TAG, "list.size()= "+virusList.size());
		      
		      if ((virusList != null) && (virusList.size() > 0)) {
		        Message msgRiskList = new Message();
		        msgRiskList.what = 2001;
		        msgRiskList.arg1 = 7;
		        msgRiskList.arg2 = virusList.size();
		        msgRiskList.obj = virusList;
		        callbackHandler.sendMessage(msgRiskList);
		      }
		    }
		  }
		  .start();
		
	}
	 private Map getRunningProcessPids()
	  {
	    ActivityManager am = (ActivityManager)this.context.getApplicationContext()
	      .getSystemService(Context.ACTIVITY_SERVICE);
	    List runningProcesses = am.getRunningAppProcesses();
	    Map runningTasks = new HashMap();
	    // If two processes share a name, the later entry's pid wins.
	    for (int i = 0; i < runningProcesses.size(); ++i) {
	        runningTasks.put(((ActivityManager.RunningAppProcessInfo)runningProcesses.get(i)).processName, Integer.valueOf(((ActivityManager.RunningAppProcessInfo)runningProcesses.get(i)).pid));
	    }
	    return runningTasks;
	  }
	 public void reloadPaymentUrls() {
		    if ((this.loopHandler != null) && (running)) {
		      this.loopHandler.post(new Runnable()
		      {
		        public void run()
		        {
		        	loadPaymentUrls();
		        }
		      });
		    }
		  }
	 public void onUrlChanged(final String newUrl) {
		    if ((this.loopHandler != null) && (this.running)) {
		      this.loopHandler.post(new Runnable()
		      {
		        public void run()
		        {
		        	// Flags are re-read on every event, so settings changes take effect without
		        	// restarting the thread.
		        	financeProtect = SettingPrefs.getBoolean(context, 
		              EnumSettingTag.finance_account_protection, 
		              true);
		          
		          financeTipEnabled = SettingPrefs.getBoolean(context, 
		              EnumSettingTag.finance_account_protection_tip, 
		              true);
		          
		          webBlockEnabled = LeakCheckPrefs.getBoolean(context, 
		              EnumIMConfig.IsRunWebBlock);
		          
		          
		          handleEvent("", newUrl);
		        }
		      });
		    }
		  }
	 public void onPackageEvent(final String pkgName,final String activityName) {
		    if ((this.loopHandler != null) && (this.running)) {
		      this.loopHandler.post(new Runnable()
		      {
		        public void run()
		        {
		        	financeTipEnabled = SettingPrefs.getBoolean(
		                context, 
		                EnumSettingTag.finance_account_protection_tip, 
		                true);
		          
		          financeProtect = SettingPrefs.getBoolean(context, 
		              EnumSettingTag.finance_account_protection, 
		              true);
		          
		          webBlockEnabled = LeakCheckPrefs.getBoolean(context, 
		              EnumIMConfig.IsRunWebBlock);
		          
		          
		          // activityName is passed in the url slot; with a non-empty pkgName, handleEvent
		          // takes the package path and ignores it.
		          handleEvent(pkgName, activityName);
		          handleBrowser(pkgName);
		          
		        }
		      });
		    }
		  }
	 /**
	  * 放弃并销毁此工作线程
	  */
	 public void destroy() {
		 ScanLog.logDebug(TAG, "destroy()");
		    if ((this.loopHandler != null) && (this.running)) {
		      // Cleared before posting quit so that no new work is posted, while events already
		      // queued still run before the looper exits.
		      this.running = false;
		      this.loopHandler.post(new Runnable()
		      {
		        public void run()
		        {
		        	loopHandler.getLooper().quit();
		        }
		      });
		    }
		  }
	 public void run() {
		    try {
		      // Must come before the Handler is created, because the no-argument Handler
		      // constructor binds to this thread's Looper.
		      Looper.prepare();
		      this.initPaymentUrls();
		      this.loopHandler = new Handler()
		      {
		        public void handleMessage(Message msg)
		        {
		          try {
		            // Only messages with what 2002 and a String obj are acted on; any exception in
		            // handling is dropped so the loop keeps running.
		            if (msg.what == 2002) {
		              String newUrl = (String)msg.obj;
		              ProtectWorkThread.this.financeProtect = SettingPrefs.getBoolean(context, 
		                EnumSettingTag.finance_account_protection, 
		                true);
		              
		              ProtectWorkThread.this.financeTipEnabled = SettingPrefs.getBoolean(context, 
		                EnumSettingTag.finance_account_protection_tip, 
		                true);
		              
		              ProtectWorkThread.this.webBlockEnabled = LeakCheckPrefs.getBoolean(context, 
		                EnumIMConfig.IsRunWebBlock);
		              
		              
		              ProtectWorkThread.this.handleEvent("", newUrl);
		              // After the URL check, the default browser is checked as if it had just come
		              // to the foreground.
		              String mDefaultBrowserPackage = UrlFilter.getDefaultBrowserPackage(context);
		              ProtectWorkThread.this.handleBrowser(mDefaultBrowserPackage);
		            }
		          }
		          catch (Exception localException)
		          {
		          }
		        }
		      };
		      // Set only after loopHandler exists, so the public methods never post to a null
		      // handler.
		      this.running = true;
		      ScanLog.logDebug(TAG, "start loop");
		      Looper.loop();
		    } catch (Exception e) {		    
		    	e.printStackTrace();
		    }
		    // Reached when quit() ends the loop or when setup throws, and clears state either way.
		    this.release();
		  }
}
