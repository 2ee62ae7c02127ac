/*
 * Click handler that opens the VirusScanList screen from the dashboard, expecting a result under
 * request code 1.
 */
package com.nq.virusscan;

import android.content.Intent;
import android.view.View;

class ScanListOpenListener implements View.OnClickListener {
  final NqmsSlidingDashboardOpt outer;

  ScanListOpenListener(NqmsSlidingDashboardOpt owner) {
    outer = owner;
  }

  @Override
  public void onClick(View view) {
    Intent scanListIntent = new Intent(outer.getActivity(), VirusScanList.class);
    outer.startActivityForResult(scanListIntent, 1);
  }
}
