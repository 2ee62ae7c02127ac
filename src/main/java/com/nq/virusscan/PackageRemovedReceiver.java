/*
 * Broadcast receiver that removes an uninstalled package from VirusScanList's threats and redraws
 * the list.
 */
package com.nq.virusscan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PackageRemovedReceiver extends BroadcastReceiver {
  final VirusScanList outer;

  PackageRemovedReceiver(VirusScanList owner) {
    super();
    outer = owner;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // The scheme-specific part of the intent's data URI is taken as the package name.
    String packageName = intent.getData().getSchemeSpecificPart();
    int index = -1;
    
    if (outer.threats != null) {
      for (int i = 0; i < outer.threats.size(); i++) {
        // Only the first matching entry is removed, so a package listed twice keeps its later
        // entries.
        if (((AppItem) outer.threats.get(i)).getPackageName().equals(packageName)) {
          index = i;
          break;
        }
      }
      
      if (index != -1) {
        outer.threats.remove(index);
      }
    }
    
    if(outer.listView != null) {
      VirusListAdapter adapter = (VirusListAdapter) outer.listView.getAdapter();
      adapter.notifyDataSetChanged();
    }
  }
}
