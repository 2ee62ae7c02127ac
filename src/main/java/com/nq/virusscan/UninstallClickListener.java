/*
 * Dialog button handler that asks the system to uninstall the threat's package, then closes the
 * dialog.
 */
package com.nq.virusscan;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

class UninstallClickListener implements View.OnClickListener {
  private final ThreatItem item;
  private final AlertDialog dialog;
  final VirusScanList outer;

  UninstallClickListener(VirusScanList owner, ThreatItem item, AlertDialog dialog) {
    outer = owner;
    this.item = item;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    Intent i = new Intent(Intent.ACTION_DELETE);
    // ACTION_DELETE with a package: URI opens the system uninstall prompt for that package.
    i.setData(Uri.parse("package:" + item.getPackageName()));
    outer.startActivity(i);
    dialog.cancel();
  }
}
