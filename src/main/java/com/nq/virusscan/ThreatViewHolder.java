/*
 * Caches the views of one threat list row, so VirusListAdapter can refill a recycled row without
 * looking the views up again.
 */
package com.nq.virusscan;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

public class ThreatViewHolder {

	TextView titleView;
	TextView summaryView;

	TextView descriptionView;

	ImageView iconView;
	final VirusListAdapter adapter;

	public ThreatViewHolder(VirusListAdapter adapter) {
		this.adapter = adapter;
	}

	public void setIcon(Drawable icon) {
		if (icon != null) {
			iconView.setBackgroundDrawable(icon);
		}

	}

	/**
	 * The same text goes into both the title view and the summary view.
	 */
	public void setTitle(String title) {
		titleView.setText(title);
		summaryView.setText(title);
	}

	public void setDescription(String desc) {
		descriptionView.setText(desc);
	}
}
