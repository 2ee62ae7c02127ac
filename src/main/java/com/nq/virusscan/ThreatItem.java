/*
 * AppItem that also carries a display label string.
 */
package com.nq.virusscan;

public class ThreatItem extends AppItem {

  private String label;

  public void setLabel(String string) {
    label = string;
  }

  public String getLabel() {
    return label;
  }

}
