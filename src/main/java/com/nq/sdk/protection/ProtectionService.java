/*
 * Controls the protection worker as a process-wide singleton driven by block commands. start
 * creates a ProtectionHandler and a ProtectWorkThread that posts to it, registers for package
 * events, and on SDK 11 or later starts URL monitoring; stop undoes each of these steps. URL and
 * package events reach the worker only while it exists. resume either reloads payment URLs or
 * starts from scratch.
 */
package com.nq.sdk.protection;

import android.content.Context;
import android.content.Intent;

import com.jallaren.system.DeviceInfo;
import com.nq.sdk.scan.urlmonitor.UrlFilter;
import com.nq.sdk.service.ServiceRegistry;

/**
 * This is an API for Protection.
 */
public class ProtectionService implements ServiceRegistry.ServiceListener {
    private static ProtectionService instance = null;
    /**
     * Holds the Context from the first getInstance call for the life of the singleton, and any
     * context passed later is ignored.
     */
    Context context = null;

    private ProtectWorkThread worker = null;
    private boolean running= false;
    private ProtectionHandler handler = null;
    
    private ProtectionService(Context context) {
        this.context = context;
    }

    public synchronized static ProtectionService getInstance(Context c) {
        if (instance == null)
            instance = new ProtectionService(c);
        return instance;
    }

    /**
     * Handles the block command carried by the intent.
     * 
     * @param c Any {@link Context}
     */
    public static void onBlockCommand(Context c, Intent intent){
        // 1 = start, 2 = stop, 4 = refresh
        int cmd = intent.getIntExtra("BlockCommand", 1);

        // An intent without the extra starts protection because the default is 1. Values other
        // than 1, 2 and 4 do nothing.
        if (cmd == 1) {
            getInstance(c).start();
        }
        else if(cmd == 2) {
            getInstance(c).stop();
        }        
        else if(cmd == 4) {
            getInstance(c).resume();
        }
    }    

    private void startUrlMonitor(){
        UrlFilter.getInstance(context).startMonitoring();
    }    
    private void stopUrlMonitor(){
        UrlFilter.getInstance(context).stopIfNotNeeded();        
    }    

    /**
     * Forwards a URL to the worker thread, if it is running.
     * 
     * @param url the URL
     */
    public void sendMessage(String url) {
        if (worker != null) {
            worker.onUrlChanged(url);
        }
    }
    
    public boolean isRunning() {
        return running;
    }

    public void start() {
        // The running flag makes repeated start calls no-ops, so a second worker or a duplicate
        // registration is never created.
        if (running == false) {
            running = true;
            
            ServiceRegistry.getInstance(context).register(this);
            handler = new ProtectionHandler(this);
            // The worker is given the handler created just above, so the handler has to exist
            // first.
            worker = new ProtectWorkThread(context, handler);
            worker.start();

            if(DeviceInfo.getSdkVersion() >= 11){
                startUrlMonitor();
            }
        }
    }

    @Override
    public void onPackageEvent(String pkg) {
        if (worker != null) {
            worker.onPackageEvent(pkg, null);
        }
    }

    /**
     * Runs fully even when the service was never started. Nulling worker makes sendMessage and
     * onPackageEvent drop their input, and makes a later resume call start.
     */
    public void stop() {        
        ServiceRegistry.getInstance(context).unregister(this);
        if(worker != null){
            worker.destroy();
            worker = null;
        }
        
        if(DeviceInfo.getSdkVersion() >= 11){
            stopUrlMonitor();
        }
        
        running = false;
    }
    
    /**
     * When stopped this restarts protection; otherwise it keeps the worker and only has it reload
     * payment URLs.
     */
    public void resume() {
        if(worker != null){
            worker.reloadPaymentUrls();
        }else{
            start();
        }
    } 

    @Override
    public int getPriority() {
        return 100;
    }

    
}
