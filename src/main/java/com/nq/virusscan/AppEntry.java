/*
 * Holds an app's icon and package name together, as queued by DashboardAnimationListener so
 * scanned items can be shown one at a time.
 */
package com.nq.virusscan;

import android.graphics.drawable.Drawable;

public class AppEntry {

  private Drawable icon;
  private String packageName;

  public Drawable getIcon() {
    return icon;
  }

  public void setIcon(Drawable icon) {
    this.icon = icon;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  public String getPackageName() {
    return packageName;
  }
}
