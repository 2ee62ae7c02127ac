/*
 * Binder that starts a scan on a background thread and forwards each scanner callback to the
 * registered ScanCallback listeners. addCallbackAndScan registers a listener and, if the service's
 * scanning flag is clear, resets the counters and launches ScanStarter, which hands this object to
 * the scan manager. During the scan, onLocalScanItem tallies packages, threats and size and posts
 * progress. onScanEnd saves a summary to AppPreferences unless cancelScan set the cancelled flag,
 * then clears the flag, drops all listeners and stops the service.
 */
package com.nq.virusscan;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;

import com.nq.optimizemyandroid.R;
import com.nq.preferences.AppPreferences;
import com.nq.sdk.scan.bean.ScanMode;
import com.nq.sdk.scan.bean.ScanResultStatus;
import com.nq.sdk.scan.bean.VirusItem;
import com.nq.sdk.scan.i.IScanningCallback;
import com.nq.utils.MemoryUtils;
import com.nq.utils.NotificationHelper;
import com.nq.windowtray.TrayView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Acts as a bridge between the Scan service and the UI.
 */
public class ScanBinder extends Binder implements ScanCallback {
  final NQScanService service;
  
  /**
   * Copy-on-write, so the callback loops can iterate while listeners are added or removed from
   * another thread.
   */
  private CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
  /**
   * Set by cancelScan and cleared when a new scan starts. onScanEnd and ScanEndedNotifier read it
   * to choose the cancelled outcome.
   */
  boolean cancelled = false;

  private int scannedCount = 0;
  /**
   * Installed-package count taken when the scan starts; it is the divisor of the progress value.
   */
  private int totalCount = 0;
  private int threatCount = 0;

  private double scannedSize;

  /**
   * Each entry is a package name and its virus details text joined by a semicolon.
   */
  private ArrayList threatNames = new ArrayList();

  private ArrayList scannedPackages = new ArrayList();

  public ScanBinder(NQScanService nqScanService) {
    service = nqScanService;
  }

  /**
   * Returns an empty list if the package manager throws, so a failure counts as zero packages.
   */
  private List queryInstalledPackages(Context applicationContext) {
    List packageInfos = new ArrayList();
    try {
      packageInfos = applicationContext.getPackageManager().getInstalledPackages(0);
      
    } catch (Exception e) {
      e.printStackTrace();
    }
    
    return packageInfos;
  }

  private void startScan(Handler handler, ScanMode mode) {
    // The counters are reset before the thread starts; the threat names, package list and size are
    // reset later, in onScanBegin.
    totalCount  = countInstalledPackages();
    scannedCount = 0;
    threatCount = 0;
    new Thread(new ScanStarter(this, mode, handler)).start();
  }

  private int countInstalledPackages() {
    List installedPackages = queryInstalledPackages(service.getApplicationContext());
    if(installedPackages != null)
      return installedPackages.size();
    return 0;
  }

  /**
   * The flag is raised before stopping, so the end-of-scan handling treats the scan as cancelled
   * and skips saving results.
   */
  public void cancelScan() {
    cancelled = true;
    if (service.scanManager != null)
      service.scanManager.stopScan();
  }

  /**
   * Progress from the scanner is ignored; onLocalScanItem computes and forwards its own value.
   */
  @Override
  public void onScanProgress(int progress) {

  }

  /**
   * Add a listener for callbacks and start a scan unless one is already running.
   */
  public void addCallbackAndScan(Handler handler, ScanCallback callback, ScanMode mode) {
    // The listener is added even when a scan is already running, so it receives that scan's
    // remaining callbacks.
    listeners.add(callback);


    if (!service.scanning) {
      cancelled = false;
      // Set here too, so a second caller before the scanner's onScanBegin does not start another.
      service.scanning = true;
      startScan(handler, mode);
    }
  }

  public void removeCallback(IScanningCallback callback) {
    for (IScanningCallback listener : (CopyOnWriteArrayList<IScanningCallback>) listeners) {
      if (listener == callback) {
        listeners.remove(listener);
        break;
      }
    }
  }

  @Override
  public void onCloudScanBegin() {
    for (ScanCallback listener : (CopyOnWriteArrayList<ScanCallback>) listeners) {
      listener.onCloudScanBegin();
    }
  }

  @Override
  public void onCloudScanEnd(ScanMode mode, ScanResultStatus resultstatus, ArrayList arraylist) {
    for (ScanCallback listener : (CopyOnWriteArrayList<ScanCallback>) listeners) {
      listener.onCloudScanEnd(mode, resultstatus, arraylist);
    }
  }

  @Override
  public void onLocalScanBegin() {
    for (ScanCallback listener : (CopyOnWriteArrayList<ScanCallback>) listeners) {
      listener.onLocalScanBegin();
    }
  }

  @Override
  public void onLocalScanEnd(ArrayList arraylist) {
    for (ScanCallback listener : (CopyOnWriteArrayList<ScanCallback>) listeners) {
      listener.onLocalScanEnd(arraylist);
    }

  }

  @Override
  public void onLocalScanItem(int itemCount, int itemDetectType, String itemName, String objectName, String strObjectInfo, VirusItem virusItem) {
    // Only items with both values equal to 2 count as a scanned package. A type of 2 with any
    // other count returns before progress is posted or listeners are told. Other types skip
    // counting but still report.
    if(itemDetectType == 2) {
      if(itemCount != 2)
        return;
      scannedCount++;
      if(virusItem != null) {
        threatCount++;
        threatNames.add(strObjectInfo + ";" + service.getResources().getString(MemoryUtils.getVirusDetailsId(virusItem.virusName)));
      }
      scannedPackages .add(strObjectInfo);
      PackageManager pm = service.getPackageManager();
      ApplicationInfo info;
      try {
        info = pm.getApplicationInfo(strObjectInfo, 0);
        // A package that is no longer installed adds nothing to the size but stays counted and
        // listed.
        scannedSize += service.getFileSizeMb(info.publicSourceDir);
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
      
    }
    
    
    // The local scan fills the first 90% of the progress; the end of the scan reports 100. With
    // no package counted at the start there is nothing to measure against.
    int progress = totalCount == 0 ? 0 : ((int)(scannedCount * 90.0)) / totalCount;
    // For example, 50 of 200 packages gives 4500 / 200 = 22 in integer division. Progress never
    // goes past 90 until the end reports 100.
    service.handler.post(new ProgressNotifier(this, progress));
    for (ScanCallback listener : (CopyOnWriteArrayList<ScanCallback>) listeners) {
      listener.onLocalScanItem(itemCount, itemDetectType, itemName, objectName, strObjectInfo, virusItem);
      listener.onScanProgress(progress);
    }

  }

  @Override
  public void onScanBegin() {
    // Empties the per-scan results, since startScan resets only the counters.
    if (threatNames != null)
      threatNames.clear();
    else
      threatNames = new ArrayList();
    
    if (scannedPackages != null)
      scannedPackages.clear();
    else
      scannedPackages = new ArrayList();
    
    scannedSize = 0;
    
    service.handler.post(new ScanStartedNotifier(this));
    service.scanning = true;
    for (ScanCallback listener : (CopyOnWriteArrayList<ScanCallback>) listeners) {
      listener.onScanBegin();
    }

  }

  @Override
  public void onScanEnd(ScanMode mode, long start, long end, long end_scan, ScanResultStatus resultstatus, ArrayList arraylist) {
    service.handler.post(new ScanEndedNotifier(this));
    if (cancelled == false) {
      // Pick up to five random scanned packages.
      HashSet appsToReview = new HashSet();
      Random ran = new Random();
      // Duplicates collapse in the set, so fewer than five may be saved. With no scanned packages,
      // nextInt throws on zero and the set stays empty.
      for (int i = 0; i < 5; i++) {
        try {
          int next = ran.nextInt(scannedPackages.size());
          appsToReview.add((String) scannedPackages.get(next));
        } catch(Exception e) {
          e.printStackTrace();
        }
      }
      AppPreferences.removeNotificationCache(service.getApplicationContext(), service.getResources().getString(R.string.tray_notification_dbupdated) + TrayView.separator + 50001);
      NotificationHelper.cancelNotification(service.getApplicationContext(), 10002);
      
      AppPreferences.setScanAppList(service.getApplicationContext(), appsToReview);
      if(threatNames != null && !threatNames.isEmpty()){
        HashSet virusApps = new HashSet(threatNames);
        AppPreferences.setVirusAppList(service.getApplicationContext(), virusApps);
      }
      else
        AppPreferences.setVirusAppList(service.getApplicationContext(), null);
      
      // Rounds to two decimals: 12.345 becomes 1234.5, rounds to 1235, divides to 12.35 and is
      // stored as 12.35MB.
      double roundOff = (double) Math.round(scannedSize * 100) / 100;
      AppPreferences.setScannedSize(service.getApplicationContext(), String.valueOf(roundOff + "MB"));
      long currentTimeMillis = System.currentTimeMillis();
      AppPreferences.setLastScanDate(service.getApplicationContext(), currentTimeMillis);
      AppPreferences.setThreatCount(service.getApplicationContext(), String.valueOf(threatCount));
     
    }
    service.scanning = false;
    
    for (ScanCallback listener : (CopyOnWriteArrayList<ScanCallback>) listeners) {
      listener.onScanEnd(mode, start, end, end_scan, resultstatus, arraylist);
      // Each listener gets 100 after its end callback, completing the 90 reached during the local
      // scan.
      listener.onScanProgress(100);
    }
    // Listeners are dropped and the service stops after every scan, so a caller must register
    // again through addCallbackAndScan for the next one.
    listeners.clear();
    service.stopSelf();

  }


}
