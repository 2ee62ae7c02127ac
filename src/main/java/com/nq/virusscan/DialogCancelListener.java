/*
 * Dialog button handler that refreshes the VirusScanList rows before cancelling the dialog.
 */
package com.nq.virusscan;

import android.app.AlertDialog;
import android.view.View;

class DialogCancelListener implements View.OnClickListener {
  private final AlertDialog dialog;
  final VirusScanList outer;

  DialogCancelListener(VirusScanList owner, AlertDialog dialog) {
    outer = owner;
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    // This redraws the rows from the current threats list, and is skipped when the list view has
    // not been set.
    if(outer.listView != null) {
      VirusListAdapter adapter = (VirusListAdapter) outer.listView.getAdapter();
      adapter.notifyDataSetChanged();
    }
    dialog.cancel();
  }
}
