/*
 * Animation listener for the dashboard. It clears the showFirstItemDirectly flag while an
 * animation runs. When an animation ends, it sets the flag again and shows the most recently
 * queued scan item.
 */
package com.nq.virusscan;

import android.view.animation.Animation;

class DashboardAnimationListener implements Animation.AnimationListener {
  final NqmsSlidingDashboardOpt outer;

  DashboardAnimationListener(NqmsSlidingDashboardOpt owner) {
    outer = owner;
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    animation.reset();
    outer.showFirstItemDirectly = true;
    if(outer.pendingScanItems != null && outer.pendingScanItems.size() > 0) {
      int last = outer.pendingScanItems.size() - 1;
      AppEntry scanItem = (AppEntry)outer.pendingScanItems.get(last);
      outer.showScanItem(scanItem.getIcon(), scanItem.getPackageName());
      // The entry is removed only after it is shown, so the list acts as a stack: the newest item
      // is shown first, one per finished animation.
      outer.pendingScanItems.remove(last);
    }
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
    
  }

  @Override
  public void onAnimationStart(Animation animation) {
    outer.showFirstItemDirectly = false;
  }
}
