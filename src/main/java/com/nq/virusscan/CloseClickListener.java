/*
 * Click handler that finishes the owning VirusScanList activity, closing that screen.
 */
package com.nq.virusscan;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
  final VirusScanList outer;

  CloseClickListener(VirusScanList owner) {
    outer = owner;
  }

  @Override
  public void onClick(View v) {
    outer.finish();
  }
}
