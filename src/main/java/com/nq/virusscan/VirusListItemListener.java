/*
 * Dismiss callback for the threat list. Instead of removing the row, it records the swiped item
 * and its position in scanState and shows its dialog.
 */
package com.nq.virusscan;

import android.widget.ListView;

import com.nq.utils.DismissCallback;

class VirusListItemListener implements DismissCallback {
  final VirusScanList outer;

  VirusListItemListener(VirusScanList owner) {
    outer = owner;
  }

  @Override
  public void onDismiss(ListView list, int[] reverseSortedPositions) {
    // Only the first reported position is used; every position may be dismissed.
    int position = reverseSortedPositions[0];
    outer.scanState.item = (AppItem) outer.threats.get(position);
    outer.scanState.index = position;
    outer.showVirusDialog(position);
  }

  @Override
  public boolean canDismiss(int position) {
    return true;
  }
}
